/*
 * Only type 2 acts: it runs DomainUiRunnable type 2 directly to hide the splash image. It must run
 * on the UI thread because it touches views, and the client's owner must be a MainActivity or the
 * cast throws.
 */
package tasks;

import android.webkit.WebView;

import app.webbridge.WebPageClient;

import callbacks.DomainUiRunnable;

import com.solrinex.main.MainActivity;

/**
 * Work posted after a page event; 2 = the main page finished: hide the splash.
 */
public final class DeferredAction implements Runnable {
    public final WebPageClient client;
    public final WebView view;
    public final String url;
    public final int type;

    public DeferredAction(WebPageClient client, WebView view, String url, int type) {
        this.client = client;
        this.view = view;
        this.url = url;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 2) {
            new DomainUiRunnable((MainActivity) client.owner, 2).run();
        }
    }
}
