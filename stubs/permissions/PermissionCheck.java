// Stand-in for AndroidX ContextCompat.checkSelfPermission.
package permissions;

import android.content.Context;
import android.os.Process;

public final class PermissionCheck {
    public static int check(Context context, String permission) {
        // No null-permission check here, unlike ContextCompat.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
