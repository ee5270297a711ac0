// Stand-in for the Adjust SDK's AdjustConfig.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    String defaultTracker;
    OnAttributionChangedListener attributionChangedListener;
    LogLevel logLevel = LogLevel.INFO;

    public AdjustConfig(Context context, String appToken, String environment) {
        // Stores values unchecked; the SDK's AdjustConfig validates the app token and environment.
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionChangedListener = listener;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
