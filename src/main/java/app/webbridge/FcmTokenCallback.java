/*
 * Completion listener that turns a finished task's string result into a JavaScript call,
 * callbackName('token'), loaded into the main activity's WebView on the UI thread. A failed task
 * yields an empty string. sendEmptyTokenToJs sends the same empty call without any task.
 */
package app.webbridge;

import android.util.Log;

import tasks.CompletionListener;
import tasks.TaskState;

public final class FcmTokenCallback implements CompletionListener {
    public final String callbackName;

    public FcmTokenCallback(String callbackName) {
        this.callbackName = callbackName;
    }

    public void sendEmptyTokenToJs() {
        final String script = "javascript:" + callbackName + "('')";
        WebBridge.activity.runOnUiThread(new JsCallbackLoadTask(script, 1));
    }

    @Override
    public void onComplete(TaskState task) {
        String token;
        if (!task.isSuccessful()) {
            Log.w("test", "Fetching FCM registration token failed", task.getException());
            token = "";
        } else {
            String result = (String) task.getResult();
            token = result;
            Log.d("test", "FCM Token: " + token);
        }
        // Skipped when no activity is bound or no callback name was given, so the result is then
        // only logged.
        if (WebBridge.activity != null && callbackName != null) {
            final String script = "javascript:" + callbackName + "('" + token + "')";
            WebBridge.activity.runOnUiThread(new JsCallbackLoadTask(script, 0));
        }
    }
}
