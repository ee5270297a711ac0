// Stand-in for the Adjust SDK (the served 5.0.1 lacks getAttributionWithTimeout and jsonResponse). With no
// attribution server here, the attribution is the configured default tracker, or none without one.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        // Throws here; the Adjust SDK logs an error and skips initialising.
        if (adjustConfig.appToken == null || adjustConfig.appToken.isEmpty()) {
            throw new IllegalArgumentException("Missing App Token");
        }
        config = adjustConfig;
        log("SDK initialised: appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
        AdjustAttribution attribution = attribution();
        if (attribution != null && adjustConfig.attributionChangedListener != null) {
            OnAttributionChangedListener listener = adjustConfig.attributionChangedListener;
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(attribution));
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) throw new IllegalStateException("Adjust not initialised");
        log("Event tracked: " + event);
    }

    public static synchronized void onResume() {
        log("onResume");
    }

    public static synchronized void onPause() {
        log("onPause");
    }

    /**
     * Ignores context and timeoutMillis, where the SDK waits up to the timeout, and posts the
     * attribution at once.
     */
    public static void getAttributionWithTimeout(Context context, long timeoutMillis, OnAttributionReadListener listener) {
        AdjustAttribution attribution;
        synchronized (Adjust.class) {
            attribution = attribution();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionRead(attribution));
    }

    private static AdjustAttribution attribution() {
        if (config == null || config.defaultTracker == null || config.defaultTracker.isEmpty()) return null;
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = config.defaultTracker;
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        attribution.jsonResponse = "{\"tracker_token\":\"" + config.defaultTracker + "\"}";
        return attribution;
    }

    private static void log(String message) {
        if (config != null && config.logLevel.ordinal() <= LogLevel.INFO.ordinal()) Log.d(TAG, message);
    }
}
