package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {

    /**
     * The channel push notifications land in when the app names none, or null.
     */
    public static NotificationChannel getChannel(NotificationManager manager) {
        // Returns null until a channel with this id has been created.
        return manager.getNotificationChannel("fcm_fallback_notification_channel");
    }
}
