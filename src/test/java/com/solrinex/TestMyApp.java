package com.solrinex;

import android.content.Context;

/**
 * Robolectric runs this in MyApp's place: before the providers start, the event-server setting
 * points at the stand-in server.
 */
public class TestMyApp extends MyApp {
    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so the base context exists before serve uses the package manager.
        super.attachBaseContext(base);
        AppStart.serve(this);
    }
}
