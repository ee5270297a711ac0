package g1;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ts.sdk.report.EventReport;

public final class GaidHelper {

    /**
     * The advertising id, or "" when Play services can't give one or ad tracking is limited.
     */
    public static String getGaid() {
        try {
            // Blocks on Play services, so it must not run on the main thread; there it throws and
            // "" comes back.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(EventReport.getInstance().getContext());
            return info.isLimitAdTrackingEnabled() ? "" : info.getId();
        } catch (Exception e) {
            SdkUtils.log("gaid unavailable: " + e.getMessage());
            return "";
        }
    }
}
