package callbacks;

import android.util.Log;

/**
 * Completion of the API domain walk, on the UI thread: 0 = every API domain failed, 1 = the config
 * was refreshed.
 */
public final class DomainErrorRunnable implements Runnable {
    public final DomainCallback callback;
    public final int type;

    public DomainErrorRunnable(DomainCallback callback, int type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void run() {
        // Type 1 reloads only when every candidate URL had already failed. Otherwise the page
        // already loaded is left alone.
        if (type == 0) {
            Log.w("DomainController", "All API domains failed, keeping the stored URLs");
        } else if (callback.activity.allUrlsTried) {
            // Every candidate had failed before the refresh; the new URLs get their turn.
            callback.activity.allUrlsTried = false;
            callback.activity.loadInitialUrl();
        }
    }
}
