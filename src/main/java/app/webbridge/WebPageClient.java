/*
 * A WebViewClient whose behavior is chosen by type, with each type expecting a different owner.
 * Type 0, owned by a PopupChromeClient, redirects every popup navigation to an external browser.
 * Type 1, owned by a GameWebViewActivity, intercepts links to the configured site. Type 2, owned
 * by MainActivity, schedules post-load work and drives the retry path after a main-frame load
 * error. Other types keep the base behavior.
 */
package app.webbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrinex.CommonWebViewActivity;
import com.solrinex.GameWebViewActivity;
import com.solrinex.main.MainActivity;

import domain.DomainConfig;
import tasks.DeferredAction;

public final class WebPageClient extends WebViewClient {

    public final Object owner;
    public final int type;

    public WebPageClient(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (type) {
            case 0:
                // The popup is never allowed to load anything: a non-empty URL opens externally,
                // popupView is dropped, and returning true stops the load.
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    CommonWebViewActivity.openInExternalBrowser(((PopupChromeClient) owner).activity , url);
                }

                ((PopupChromeClient) owner).popupView = null;
            return true;

            case 1:
                String url1 = request.getUrl().toString();
                GameWebViewActivity game = (GameWebViewActivity) owner;

                // 检查是否是彩票站点URL
                if (url1.startsWith("https://" + game.cleanedUrl) || url1.startsWith("https://www." + game.cleanedUrl)) {
                    game.activity.confirmExit();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);

            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        switch (type) {
            case 2:
                super.onPageFinished(view, url);
                Log.d("MainActivity", "页面加载完成: " + url);

                // 延迟执行后续处理
                view.postDelayed(new DeferredAction(this, view, url, 2), 300);
            break;

            default:
                super.onPageFinished(view, url);
            break;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (type) {
            case 2:
                super.onReceivedError(view, request, error);
                // Only a failure of the main document triggers recovery; errors for images,
                // scripts and other subresources are only logged.
                if (request.isForMainFrame()) {
                    String url = request.getUrl().toString();
                    Log.e("MainActivity", "页面加载错误: " + error.getErrorCode() + " - "
                            + error.getDescription().toString() + " - " + url);

                    // 显示启动页
                    MainActivity mainActivity = (MainActivity) owner;
                    mainActivity.showSplash();

                    Log.w("MainActivity", "页面加载失败: " + url);
                    // The failed page never loaded, so the same-URL guard in loadUrl must not hold back its retry.
                    mainActivity.currentUrl = null;

                    // Retries go in two stages. While nestedEnabled is set, it is switched off and
                    // loadInitialUrl runs again, so the next main-frame failure moves on through
                    // tryNextUrl.
                    if (((DomainConfig) mainActivity.domainController.payload).nestedEnabled) {
                        Log.d("MainActivity", "使用API链接重试");
                        ((DomainConfig) mainActivity.domainController.payload).nestedEnabled = false;
                        Log.d("DomainManager", "Set should use API URL: false");
                        Log.d("DomainController", "Cleared API URL flag");
                        mainActivity.loadInitialUrl();
                    } else {
                        // API链接已经尝试过，现在尝试普通域名
                        mainActivity.tryNextUrl();
                    }
                } else {
                    Log.w("MainActivity", "资源加载错误: " + error.getErrorCode() + " - " + request.getUrl());
                }
            break;

            default:
                super.onReceivedError(view, request, error);
            break;
        }
    }

}
