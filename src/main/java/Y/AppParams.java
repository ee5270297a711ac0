/*
 * Supplies the reporting SDK's server URL and share config id by reading string entries from the
 * application's manifest meta-data. Any lookup failure is logged and becomes an empty string.
 */
package Y;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ts.sdk.report.EventReport;

import g1.ConfigParams;
import g1.SdkUtils;

/**
 * The report server and share config id, from the application's manifest meta-data.
 */
public final class AppParams extends ConfigParams {
    public final int type;

    public AppParams(int type) {
        this.type = type;
    }

    /**
     * Each call asks the package manager again for the app's own ApplicationInfo with meta-data. A
     * missing bundle, a missing key or a non-string value all yield "" instead of null.
     */
    private String metaData(String key) {
        try {
            Context context = EventReport.getInstance().getContext();
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? "" : data.getString(key, "");
        } catch (Exception e) {
            SdkUtils.log("meta-data " + key + ": " + e.getMessage());
            return "";
        }
    }

    @Override
    public String getServerUrl() {
        return metaData("ts_server_url");
    }

    @Override
    public String getShareConfigId() {
        return metaData("ts_share_config_id");
    }
}
