// Stand-in for Google Play services' GoogleApiAvailability: reads the installed com.google.android.gms package.
package playservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class PlayServicesAvailability {
    public static final PlayServicesAvailability instance = new PlayServicesAvailability();
    public static final int requiredVersion = 12451000;
    static final String PACKAGE = "com.google.android.gms";

    /**
     * 0 ok, 1 missing, 2 older than minVersion, 3 disabled.
     */
    public int checkAvailability(Context context, int minVersion) {
        // Unlike GoogleApiAvailability, this never checks that the package is signed by Google, so
        // status 9 (invalid) never comes back; only 0 to 3 do.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            if (info.applicationInfo != null && !info.applicationInfo.enabled) return 3;
            return info.versionCode < minVersion ? 2 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /**
     * Where the user can mend the status: the store page to install or update, the settings to enable.
     */
    public Intent getErrorResolutionIntent(int status, Context context, String tag) {
        switch (status) {
            case 1:
            case 2:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE + "&referrer=" + tag))
                        .setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            case 3:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", PACKAGE, null));
            default:
                return null;
        }
    }

    public void showErrorNotification(Context context, int status, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(PACKAGE + ".availability",
                "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
        String text = status == 3 ? "Enable Google Play services" : status == 2
                ? "Update Google Play services" : "Get Google Play services";
        Notification notification = new Notification.Builder(context, PACKAGE + ".availability")
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(text)
                .setContentText("This app needs Google Play services.")
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        manager.notify(39789, notification);
    }
}
