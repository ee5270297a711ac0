/*
 * Carries two untyped objects whose meaning depends on type. Type 4 needs a WebView and a script
 * string, and type 1 needs a FirebaseMessaging instance and a TaskSource; other pairings fail at
 * the casts.
 */
package dispatch;

import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskSource;

/**
 * 4 = evaluate a script in a WebView; 1 = fetch the push token into a TaskSource.
 */
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int type;

    public DispatchRunnable(Object first, Object second, int type) {
        this.first = first;
        this.second = second;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 4) {
            ((WebView) first).evaluateJavascript((String) second, null);
        } else if (type == 1) {
            TaskSource source = (TaskSource) second;
            try {
                // blockingGetToken waits for the token, so this branch belongs on a worker thread.
                // Any failure goes to the TaskSource instead of being thrown.
                source.setResult(((FirebaseMessaging) first).blockingGetToken());
            } catch (Exception e) {
                source.setException(e);
            }
        }
    }
}
