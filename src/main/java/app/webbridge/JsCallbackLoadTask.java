/*
 * Runnable posted through runOnUiThread that loads a javascript: URL into WebBridge.activity's
 * WebView, because WebView calls must be made on the UI thread.
 */
package app.webbridge;

public final class JsCallbackLoadTask implements Runnable {
    public final int mode;
    public final String script;

    public JsCallbackLoadTask(String script, int mode) {
        this.mode = mode;
        this.script = script;
    }

    @Override
    public final void run() {
        WebBridge.activity.webView.loadUrl(script);
    }
}
