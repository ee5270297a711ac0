// Stand-in for FirebaseApp: the default app, set up with the application context.
package appcore;

import android.content.Context;

public final class CoreApp {
    private static CoreApp defaultApp;
    public final Context context;

    private CoreApp(Context context) {
        this.context = context;
    }

    public static synchronized CoreApp initializeApp(Context context) {
        // Replaces any earlier default; FirebaseApp.initializeApp(Context) returns the existing
        // one.
        defaultApp = new CoreApp(context.getApplicationContext());
        return defaultApp;
    }

    public static synchronized CoreApp getDefault() {
        if (defaultApp == null) throw new IllegalStateException("Default CoreApp is not initialized");
        return defaultApp;
    }
}
