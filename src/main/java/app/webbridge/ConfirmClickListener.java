/*
 * Dialog button handler that runs the game activity's default back handling, whichever button was
 * pressed.
 */
package app.webbridge;

import android.content.DialogInterface;

import com.solrinex.GameWebViewActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final GameWebViewActivity activity;

    public ConfirmClickListener(GameWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.defaultBackPressed();
    }

}
