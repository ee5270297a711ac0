/*
 * With type 0, reports the install, flagged true only when the installer package is
 * com.android.vending, and then the daily-active report. A null installer, as with many sideloaded
 * installs, gives false.
 */
package startup;

import android.content.Context;

import com.ts.sdk.provider.TsInitProvider;

public final class InstallTask implements Runnable {
    public final TsInitProvider provider;
    public final int type;

    public InstallTask(TsInitProvider provider, int type) {
        this.provider = provider;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 0) {
            Context context = provider.getContext();
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            provider.reportInstall("com.android.vending".equals(installer));
            provider.reportDailyActive();
        }
    }
}
