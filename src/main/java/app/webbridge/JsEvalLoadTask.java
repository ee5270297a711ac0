package app.webbridge;

public final class JsEvalLoadTask implements Runnable {
    public final int mode;
    public final String script;

    public JsEvalLoadTask(String script, int mode) {
        this.mode = mode;
        this.script = script;
    }

    @Override
    public final void run() {
        WebBridge.activity.webView.loadUrl(script);
    }
}
