// Stand-in for AndroidX ActivityCompat.requestPermissions.
package permissionrequest;

import android.app.Activity;

public final class PermissionRequester {
    public static void request(Activity activity, String[] permissions, int requestCode) {
        // No pre-Android-6 fallback here, unlike ActivityCompat.
        activity.requestPermissions(permissions, requestCode);
    }
}
