// Stand-in for FirebaseMessaging: hands out the device's push token from the TokenStore.
package com.google.firebase.messaging;

import appcore.CoreApp;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import store.TokenStore;

public final class FirebaseMessaging {
    public static TokenStore store = new TokenStore();
    private static FirebaseMessaging instance;
    public final CoreApp app;
    public final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseMessaging(CoreApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(CoreApp app) {
        if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    /**
     * Firebase gets the token from its server; this stub makes one on the device and keeps it.
     */
    public String blockingGetToken() {
        return store.getToken(app.context);
    }
}
