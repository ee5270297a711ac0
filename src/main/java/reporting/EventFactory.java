/*
 * Only type 9 produces output: a debug line on success and a warning on failure. Other types
 * ignore both callbacks.
 */
package reporting;

import android.util.Log;

import com.ts.sdk.report.ReportCallback;

/**
 * Report callback by type: 9 = the daily-active report.
 */
public final class EventFactory implements ReportCallback {
    public final int type;

    public EventFactory(int type) {
        this.type = type;
    }

    @Override
    public void onSuccess() {
        if (type == 9) Log.d("EventReport", "dau report succeeded");
    }

    @Override
    public void onFailure() {
        if (type == 9) Log.w("EventReport", "dau report failed");
    }
}
