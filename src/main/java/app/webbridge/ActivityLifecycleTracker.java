/*
 * Keeps MyApp.currentActivity pointing at the activity most recently created, started or resumed,
 * and clears it when that same activity pauses, stops or is destroyed. Pause and resume are also
 * forwarded to the Adjust SDK, but only once AdjustManager.initialized is set, and any Throwable
 * from that call is logged instead of thrown.
 */
package app.webbridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.adjust.AdjustManager;

import com.adjust.sdk.Adjust;
import com.solrinex.MyApp;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MyApp.currentActivity = activity;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // The identity check stops a late callback from an older activity from clearing a newer
        // one. For example, if B resumed before A was destroyed, A's destroy leaves B in place.
        if (MyApp.currentActivity == activity) {
            MyApp.currentActivity = null;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (AdjustManager.initialized) {
            try {
                Adjust.onPause();
            } catch (Throwable tr) {
                Log.w("AdjustManager", "Failed to notify Adjust onPause", tr);
            }
        }
        // Cleared on pause, so no activity is held from this pause until the next create, start or
        // resume sets one again.
        if (MyApp.currentActivity == activity) {
            MyApp.currentActivity = null;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        MyApp.currentActivity = activity;
        if (AdjustManager.initialized) {
            try {
                Adjust.onResume();
            } catch (Throwable tr) {
                Log.w("AdjustManager", "Failed to notify Adjust onResume", tr);
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        MyApp.currentActivity = activity;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if (MyApp.currentActivity == activity) {
            MyApp.currentActivity = null;
        }
    }
}
