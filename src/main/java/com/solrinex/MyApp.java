/*
 * At process start, registers ActivityLifecycleTracker for all activities and then initializes the
 * app core.
 */
package com.solrinex;

import android.app.Activity;
import android.app.Application;

import app.webbridge.ActivityLifecycleTracker;

import appcore.CoreApp;

public class MyApp extends Application {
    /**
     * Static slot that the tests expect to hold the launched MainActivity.
     */
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        CoreApp.initializeApp(this);
    }
}
