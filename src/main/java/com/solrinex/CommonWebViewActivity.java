/*
 * Hosts a secondary page in a WebView under a titled bar, and leaves links, popups and downloads
 * to app.webbridge helpers. Image saves go through WebBridge's static pending fields, so each
 * helper sets those fields just before calling WebBridge. Permission result 1001 and picker result
 * 1002 resume a save from imageBytes and fileName.
 */
package com.solrinex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.webbridge.ActivityClickListener;
import app.webbridge.ImageDownloadListener;
import app.webbridge.PopupChromeClient;
import app.webbridge.UrlOverrideClient;
import app.webbridge.WebBridge;

import base.BaseActivity;

import com.solrinex.main.R;

/**
 * A page opened from the bridge under a title bar with back and close buttons.
 */
public class CommonWebViewActivity extends BaseActivity {
    public CommonWebViewActivity activity;
    public String cleanedUrl;
    /**
     * The 1001 and 1002 result handlers read imageBytes and fileName, so both must hold the image
     * before that permission request or picker starts.
     */
    public byte[] imageBytes;
    public String fileName;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_common);
        Intent intent = getIntent();
        cleanedUrl = intent.getStringExtra("cleanedUrl");
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        // The int selects the listener's action: 0 for the back button and 1 for the close button.
        findViewById(R.id.back_button).setOnClickListener(new ActivityClickListener(this, 0));
        findViewById(R.id.close_button).setOnClickListener(new ActivityClickListener(this, 1));

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With multiple windows and automatic opening allowed, a window.open call from page script
        // goes to PopupChromeClient's window callback instead of navigating this page.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new UrlOverrideClient(this));
        webView.setWebChromeClient(new PopupChromeClient(this));
        webView.setDownloadListener(new ImageDownloadListener(this));
        webView.loadUrl(intent.getStringExtra("url"));
    }

    /**
     * NEW_TASK lets any Context, not only an activity, start the view. When no app handles the
     * URL, a short toast appears instead of a crash.
     */
    public static void openInExternalBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The bytes travel through WebBridge.pendingImageBytes because saveImageToMediaStore takes
     * only the name.
     */
    public void saveImageToMediaStore(byte[] bytes, String name) {
        WebBridge.pendingImageBytes = bytes;
        WebBridge.saveImageToMediaStore(name);
    }

    public void saveImageToPublicFolder(byte[] bytes, String name) {
        WebBridge.pendingImageBytes = bytes;
        WebBridge.pendingImageName = name;
        WebBridge.saveImageToPictures();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries a Uri writes imageBytes there. A cancelled or empty
        // result saves nothing.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            WebBridge.pendingImageBytes = imageBytes;
            WebBridge.writeImageToUri(data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, counts as a denial and
        // shows the toast.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageToPublicFolder(imageBytes, fileName);
            } else {
                Toast.makeText(this, "Storage permission is required to save the image!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Page history is walked back first. defaultBackPressed leaves only from the first page,
        // and it goes straight to Activity's back so this override doesn't call itself.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            defaultBackPressed();
        }
    }
}
