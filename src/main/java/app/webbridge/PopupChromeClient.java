/*
 * Serves new-window requests by creating a bare WebView, handing it back through the
 * WebViewTransport in the result message, and keeping it in popupView. Its WebPageClient of type 0
 * sends the popup's navigations to an external browser and clears popupView.
 */
package app.webbridge;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrinex.CommonWebViewActivity;

public final class PopupChromeClient extends WebChromeClient {

    public final CommonWebViewActivity activity;
    public WebView popupView;

    public PopupChromeClient(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {

        popupView = new WebView(activity);
        popupView.setWebViewClient(new WebPageClient(PopupChromeClient.this, 0));

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupView);
        resultMsg.sendToTarget();

        return true;
    }

}
