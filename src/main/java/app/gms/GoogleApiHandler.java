/*
 * Posts a Play services availability notification from a message handler. Only message code 1 is
 * acted on: it re-checks availability against the required version and, for the statuses listed
 * below, builds an optional resolution PendingIntent and passes it with the status to
 * showErrorNotification. Any other code is logged and dropped.
 */
package app.gms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import gmsbase.MessageHandler;
import playservices.PlayServicesAvailability;

public final class GoogleApiHandler extends MessageHandler {

    public final PlayServicesAvailability availability;
    public final Context appContext;

    public GoogleApiHandler(PlayServicesAvailability availability, Context context) {
        // Binds to the calling thread's looper when it has one and otherwise to the main looper,
        // so a handler built on a thread without a looper still receives messages.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = availability;
        appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 1) {
            Log.w(
                    "GoogleApiAvailability",
                    "Don't know how to handle this message: " + msg.what);
            return;
        }

        int status = availability.checkAvailability(appContext, PlayServicesAvailability.requiredVersion);
        // Only user-resolvable status codes get a notification
        boolean shouldNotify =
                status == 1
                        || status == 2
                        || status == 3
                        || status == 9;

        if (shouldNotify) {
            // Stays null when there is no resolution intent, and the notification is then shown
            // with a null intent.
            PendingIntent intent = null;
            Intent ri = this.availability.getErrorResolutionIntent(status, appContext, "n");
            // An immutable flag is required for PendingIntents on recent Android versions.
            if (ri != null) intent = PendingIntent.getActivity(appContext, 0, ri,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            this.availability.showErrorNotification(appContext, status, intent);
        }
    }
}
