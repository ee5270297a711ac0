/*
 * Logs under the report SDK's tag and reads the device's ANDROID_ID, turning null into "". Both
 * depend on EventReport's context being set.
 */
package g1;

import android.provider.Settings;
import android.util.Log;

import com.ts.sdk.report.EventReport;

public final class SdkUtils {

    public static void log(String message) {
        Log.d(EventReport.TAG, message);
    }

    public static String getAid() {
        String aid = Settings.Secure.getString(EventReport.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return aid == null ? "" : aid;
    }
}
