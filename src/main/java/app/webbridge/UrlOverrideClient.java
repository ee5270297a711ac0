/*
 * Decides whether a WebView navigation leaves the app. Links with one of the listed payment-app
 * schemes go to an external app, and Play Store links go to the store app. Links to the activity's
 * own cleanedUrl host trigger the default back handling of the activity's activity field.
 * Everything else loads normally. Both shouldOverrideUrlLoading overloads apply the same rules,
 * covering the request-based and string-based callbacks.
 */
package app.webbridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrinex.CommonWebViewActivity;

import java.util.Arrays;
import java.util.List;

public final class UrlOverrideClient extends WebViewClient {

    public final CommonWebViewActivity activity;
    /**
     * Matching is a plain prefix test in list order, so a URL must start with the scheme text
     * exactly, including its case.
     */
    public final List<String> schemes = Arrays.asList(
            "rupeelink://",
            "bgpaybridge://",
            "paytmmp://",
            "phonepe://",
            "upi://",
            "bhim://"
    );

    public UrlOverrideClient(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    public final boolean handleExternalUrl(String url) {
        // A null or empty URL is never handled here and falls through to the caller's other
        // checks.
        if (TextUtils.isEmpty(url)) return false;

        for (String scheme : schemes) {
            if (url.startsWith(scheme)) {
                // 交给外部应用打开
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // FLAG_ACTIVITY_REQUIRE_NON_BROWSER is available from API 30; older levels
                    // get FLAG_ACTIVITY_REQUIRE_DEFAULT instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_DEFAULT);
                    }
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("WebView", "没有找到处理此链接的应用: ".concat(url));
                } catch (Exception e) {
                    Log.e("WebView", "启动应用失败", e);
                }
                // A matched scheme reports the URL as handled even when no app could open it, so
                // the WebView never tries to load it itself.
                return true;
            }
        }

        // Store links are matched by substring anywhere in the URL. The view intent is first
        // pinned to the Play Store package; if no activity there can take it, the intent is
        // retried without a package so any app may open it.
        if (url.contains("play.google.com/store/apps")
                || url.contains("market.android.com")
                || url.contains("market://")) {
            try {
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                playStoreIntent.setPackage("com.android.vending");
                activity.startActivity(playStoreIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (handleExternalUrl(url)) {
            return true;
        }

        if (url.startsWith("https://" + activity.cleanedUrl)
                || url.startsWith("https://www." + activity.cleanedUrl)) {
            activity.activity.defaultBackPressed();
            return true;
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (handleExternalUrl(url)) {
            return true;
        }

        if (url.startsWith("https://" + activity.cleanedUrl)
                || url.startsWith("https://www." + activity.cleanedUrl)) {
            activity.activity.defaultBackPressed();
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

}
