/*
 * Hosts a WebView that shows a remote page and chooses which URL to load. onCreate first gathers
 * screen size, CPU count and time zone. It then builds a DomainController whose DomainConfig
 * payload carries the API domains, fallback URLs and preferences, sets up the WebView with a
 * JavaScript bridge, and starts querying the API domains through a DomainCallback. If no parameter
 * string is cached yet and the stored channel-info counter is at most 3, it also sends the device
 * details through tryDeviceFingerDomains; otherwise it goes straight to loadInitialUrl. tryNextUrl
 * walks an ordered list of candidate URLs using domainController.index as its cursor, and loadUrl
 * appends stored parameters and a timestamp before loading. Activity and permission results are
 * passed back to the page through WebBridge's static fields.
 */
package com.solrinex.main;

import threading.ExecutorConfig;

import tasks.ThreadTask;

import events.EventConfig;

import app.webbridge.EmptyChromeClient;
import app.webbridge.PendingPermissionRequest;
import app.webbridge.WebBridge;
import app.webbridge.WebPageClient;

import domain.DomainConfig;
import domain.DomainController;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import base.BaseActivity;
import alert.LoadingDialog;

import callbacks.DomainCallback;
import callbacks.DomainErrorRunnable;
import callbacks.DomainUiRunnable;

import picker.ImagePickRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity {
    public WebView webView;
    public ImageView splashImage;

    /**
     * Read only by tryNextUrl once every candidate has been used. While false, running out of URLs
     * only sets allUrlsTried.
     */
    public Boolean showErrorOnFailure = false;
    /**
     * Holds the request waiting on code 1001. onRequestPermissionsResult reads its callback name,
     * bridge and request time, then clears it, so each stored request gets one answer.
     */
    public PendingPermissionRequest pendingPermissionRequest;
    /**
     * When non-empty, onCreate writes it to key_domain and skips the device-details query, going
     * straight to loadInitialUrl.
     */
    public final String initialDomain = "";
    /**
     * Both this and tasyeeEvent are added to the URL by loadUrl only when non-empty.
     */
    public final String invitationCode = "";
    public final String tasyeeEvent = "";
    /**
     * Handed to DomainConfig together with fallbackUrls. onCreate reads the domains back from the
     * config rather than from this field.
     */
    public final List<String> apiDomains = Arrays.asList("https://api.service.example");
    /**
     * Also stored as domainController.urls, the last group of candidates that tryNextUrl
     * considers.
     */
    public final List<String> fallbackUrls = Arrays.asList("https://www.site.example/#/");
    /**
     * The URL as passed to loadUrl, before parameters are added. A later call with the same value
     * is ignored.
     */
    public String currentUrl;  // 当前加载的URL
    public boolean allUrlsTried = false;
    public DomainController domainController;
    public LoadingDialog loadingDialog;
    /**
     * The two request codes are shared by onActivityResult and onRequestPermissionsResult. The
     * notification permission uses the literal 1001 instead.
     */
    public static final int REQUEST_CODE_SAVE_IMAGE = 1002;
    public static final int REQUEST_CODE_SELECT_IMAGES = 1003;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Order matters: the content view is set before findViewById, and domainController with its
     * DomainConfig is built before anything below reads payload.prefs or payload.domains.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取设备信息
        HashMap<String, Object> deviceInfo = new HashMap<>();
        // A failure here is only logged and can leave deviceInfo partly filled. The later
        // device-details query still receives whatever was stored.
        try {
            // Sizes are in density-independent units, rounded up. A 1080x2400 pixel screen at
            // density 2.75 gives width ceil(392.7)=393 and height ceil(872.7)=873.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float dpr = dm.density;
            double width = Math.ceil(dm.widthPixels / dpr);
            double height = Math.ceil(dm.heightPixels / dpr);

            deviceInfo.put("devicePixelRatio", dpr);
            deviceInfo.put("width", width);
            deviceInfo.put("height", height);
            deviceInfo.put("hardwareConcurrency", Runtime.getRuntime().availableProcessors());
            deviceInfo.put("timezone", TimeZone.getDefault().getID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("MainActivity", "onCreate: ------------------------------------");
        Log.i("MainActivity", deviceInfo.toString());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        EventConfig eventConfig = new EventConfig(
                15,
                false
        );

        // 配置线程池
        ExecutorConfig threadPoolConfig = new ExecutorConfig(16);
        // Assigned after construction, so these are the pool and main-thread handler that
        // eventConfig carries to domainController.owner.
        threadPoolConfig.executorService = Executors.newCachedThreadPool();
        threadPoolConfig.mainHandler = new Handler(Looper.getMainLooper());
        eventConfig.threadPoolConfig = threadPoolConfig;

        // 创建域名控制器
        domainController = new DomainController();
        // index is the cursor that tryNextUrl advances through its candidate list. Starting at 0
        // means the first candidate is tried first.
        domainController.index = 0;
        // callback also serves as the parameter string loadUrl appends when no key_param is
        // stored. While it is empty, nothing is appended.
        domainController.callback = "";
        domainController.urls = fallbackUrls;
        // 创建域名控制器配置
        domainController.payload = new DomainConfig(
                this,
                apiDomains,
                fallbackUrls
        );
        domainController.owner = eventConfig;

        // 初始化WebView
        webView = findViewById(R.id.webview);
        splashImage = findViewById(R.id.splash_image);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A failure while configuring the WebView is only logged. The domain lookup below still
        // runs.
        try {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 1. 配置WebView设置
            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);

            // 2. 配置WebView功能
            webSettings.setUseWideViewPort(true);           // 同时支持viewport标签
            webSettings.setLoadWithOverviewMode(true);      // 图片自适应屏幕
            webSettings.setSupportMultipleWindows(true);    // 支持多窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS打开窗口

            // 3. 配置媒体支持
            webSettings.setMediaPlaybackRequiresUserGesture(false);  // 允许视频自动播放

            // 4. 额外的兼容性设置
            webSettings.setAllowFileAccessFromFileURLs(false);      // 禁止文件协议页面访问其他文件
            webSettings.setAllowUniversalAccessFromFileURLs(false); // 禁止文件协议页面跨域访问

            // 5. 配置WebView客户端
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setWebChromeClient(new EmptyChromeClient());
            // The page client and the androidUtils bridge both receive this activity as their
            // handle back into it.
            webView.setWebViewClient(new WebPageClient(this, 2));

            // 6. 添加JavaScript接口
            webView.addJavascriptInterface(new WebBridge(this), "androidUtils");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 开始获取域名
        DomainCallback domainCallback = new DomainCallback(this);
        // The casts are needed because payload and domains are held as general types. An empty
        // list skips the network and posts DomainErrorRunnable on the UI thread instead.
        List<String> apiDomainList = (List<String>) ((DomainConfig) domainController.payload).domains;
        if (apiDomainList.isEmpty()) {
            Log.e("DomainController", "No available API domains");
            runOnUiThread(new DomainErrorRunnable(domainCallback, 0));
        } else {
            Log.d("DomainController", "Starting domain update with " + apiDomainList.size() + " API domains");
            // Querying starts at position 0 of the list, and results come back through
            // domainCallback.
            domainController.tryApiDomains(apiDomainList, 0, domainCallback);
        }
        // 判断是否存在初始域名，如果存在初始域名则直接缓存初始域名
        if (!Objects.equals(initialDomain, "")) {
            ((SharedPreferences) ((DomainConfig) domainController.payload).prefs).edit().putString("key_domain", initialDomain).commit();
        }
        // The device-details query runs only when no initialDomain is set, key_is_get_channel_info
        // is at most 3 and no key_param is cached. The defaults are 0 and empty, so a first launch
        // takes this branch. A stored count of 4, or any saved key_param, sends control to
        // loadInitialUrl instead. In the query branch, loadInitialUrl is not called here.
        if (Objects.equals(initialDomain, "")
                && ((SharedPreferences) ((DomainConfig) domainController.payload).prefs).getInt("key_is_get_channel_info", 0) <= 3
                && Objects.equals(((SharedPreferences) ((DomainConfig) domainController.payload).prefs).getString("key_param", ""), "")
        ) {
            DomainCallback paramsCallback = new DomainCallback(this);
            List<String> paramsApiDomains = (List<String>) ((DomainConfig) domainController.payload).domains;
            if (paramsApiDomains.isEmpty()) {
                Log.e("DomainController", "No available API domains");
                runOnUiThread(new ThreadTask(paramsCallback, 4));
            } else {
                Log.d("DomainController", "Starting domain update with " + paramsApiDomains.size() + " API domains");
                domainController.tryDeviceFingerDomains(deviceInfo, paramsApiDomains, 0, paramsCallback);
            }
        } else {
            loadInitialUrl();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A save-image result hands the chosen destination URI to WebBridge. Results without a URI
        // are dropped.
        if (requestCode == REQUEST_CODE_SAVE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri sourceUri = data.getData();
            WebBridge.writeImageToUri(sourceUri);
        }
        // A picked image is processed on a new background thread. A cancelled or empty pick still
        // answers the page with an empty token and clears pendingImageCallback, so a later pick
        // starts fresh.
        if (requestCode == REQUEST_CODE_SELECT_IMAGES) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                new Thread(new ThreadTask(data, 3)).start();

            } else {
                // 用户取消或 data 为空，也要通知 JS
                if (WebBridge.pendingImageCallback != null) {
                    WebBridge.pendingImageCallback.sendEmptyTokenToJs();
                    WebBridge.pendingImageCallback = null;
                }
            }
        }
    }

    /**
     * Back steps through the WebView history first and leaves the activity only when there is no
     * earlier page.
     */
    @Override
    public final void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        dismissLoadingDialog();
        showSplash();
        webView.destroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1001 answers the page by calling its named JavaScript function with 'success' or
        // 'error'. The call happens only if a request is still pending.
        if (requestCode == 1001) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (pendingPermissionRequest != null) {
                String js;
                if (granted) {
                    js = "javascript:" + pendingPermissionRequest.callbackName + "('success')";
                } else {
                    js = "javascript:" + pendingPermissionRequest.callbackName + "('error')";
                }
                long now = System.currentTimeMillis();
                // A denial that arrives within 3000 ms of the request opens the notification
                // settings through the bridge instead of calling back. For example, a request at
                // time t denied at t+1200 goes to settings, while a denial at t+5000 calls
                // name('error'). A grant always calls back.
                if (!granted && now - pendingPermissionRequest.requestTime < 3000) {
                    // 跳转系统设置页
                    pendingPermissionRequest.bridge.openNotificationSetting();
                } else {
                    // 回调 JS
                    MainActivity activity = WebBridge.activity;
                    activity.webView.loadUrl(js);
                }
                // Cleared on every path, so a later 1001 result does nothing unless a new request
                // has been stored.
                pendingPermissionRequest = null;

            }
        }
        // Once storage permission is granted, the save is retried through WebBridge. A denial only
        // shows a toast.
        if (requestCode == REQUEST_CODE_SAVE_IMAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WebBridge.saveImageToPictures();
            } else {
                Toast.makeText(this, "Storage permission is required to save the image!", Toast.LENGTH_SHORT).show();
            }
        }
        // When granted, the picker runs on the UI thread of WebBridge.activity. When denied, the
        // page gets an empty token, the callback is cleared and a toast is shown.
        if (requestCode == REQUEST_CODE_SELECT_IMAGES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Activity activity = WebBridge.activity;
                if (activity != null) {
                    activity.runOnUiThread(new ImagePickRunnable(1));
                }
            } else {
                if (WebBridge.pendingImageCallback != null) {
                    WebBridge.pendingImageCallback.sendEmptyTokenToJs();
                    WebBridge.pendingImageCallback = null;
                }
                Toast.makeText(WebBridge.activity, "Storage permission is required to select images!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when there is no dialog or it is already hidden. Dropping the reference means
     * tryNextUrl's check then sees no dialog.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Posts DomainUiRunnable with mode 1 instead of touching views directly, so it can be called
     * from off the UI thread.
     */
    public final void showSplash() {
        runOnUiThread(new DomainUiRunnable(this, 1));
    }


    public final void loadUrl(String url) {
        dismissLoadingDialog();
        // A blank URL returns after the dialog has been dismissed, leaving currentUrl unchanged.
        if (url.trim().isEmpty()) {
            return;
        }

        // 确保URL只加载一次
        if (Objects.equals(currentUrl, url)) {
            // 如果当前已经是该URL，无需重复加载
            Log.d("MainActivity", "当前已经是该URL，无需重复加载: " + url);
            return;
        }

        // Recorded before parameters are appended, so the changing timestamp does not defeat the
        // duplicate check.
        currentUrl = url;
        Log.d("MainActivity", "开始加载页面: " + url);

        // 获取链接参数
        String params = Objects.equals(((SharedPreferences) ((DomainConfig) domainController.payload).prefs).getString("key_param", ""), "")
                ? (String) domainController.callback
                : ((SharedPreferences) ((DomainConfig) domainController.payload).prefs).getString("key_param", "");
        url += params;
        // 添加时间戳参数
        try {
            // The separator depends on whether the parameters already added a '?'. The timestamp
            // makes each load a distinct address.
            String separator = url.contains("?") ? "&" : "?";
            long timestamp = System.currentTimeMillis();
            String uniqueParams = "t=" + timestamp;
            url = url + separator + uniqueParams;
        } catch (Exception e) {
            // 忽略添加参数异常
        }
        // 添加邀请码
        if (!Objects.equals(invitationCode, "")) {
            // Always joined with '&', because the timestamp step has already put a query separator
            // into the URL.
            url += "&invitationCode=" + invitationCode;
        }
        // 添加TASYEE事件
        if (!Objects.equals(tasyeeEvent, "")) {
            url += "&tasyeeEvent=" + tasyeeEvent;
        }
        // 添加Adjust参数
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty("")) {
            // 检查URL是否已有adjust_token参数
            boolean hasParam = Uri.parse(url).getQueryParameter("adjust_token") != null;

            if (!hasParam) {
                // 查找URL的fragment部分
                String[] urlParts = url.split("#", 2);
                String mainUrl = urlParts[0];

                // 添加参数到主URL部分
                String separator = mainUrl.contains("?") ? "&" : "?";
                mainUrl += separator + "adjust_token=" + Uri.encode("");

                // 重新组合URL
                if (urlParts.length > 1) {
                    url = mainUrl + "#" + urlParts[1];
                } else {
                    url = mainUrl;
                }
            }
        }

        // 加载URL
        webView.loadUrl(url);
    }

    /**
     * Candidates come in this order: the cached api_web_url, then DomainConfig.webUrls, then
     * domainController.urls. LinkedHashSet drops repeats but keeps each URL at its first position.
     * index counts how many candidates have been handed out. With list [A, B] and index 0, the
     * first call loads A and sets index to 1, the second loads B, and the third finds none and
     * sets allUrlsTried.
     */
    public final void tryNextUrl() {
        String nextUrl = null;
        // 候选链接：API 链接、配置中的链接、后备链接（去重）
        Set<String> candidates = new LinkedHashSet<>();
        DomainConfig config = (DomainConfig) domainController.payload;
        String apiWebUrl = ((SharedPreferences) config.prefs).getString("api_web_url", "");
        if (apiWebUrl != null && !apiWebUrl.isEmpty()) {
            candidates.add(apiWebUrl);
        }
        candidates.addAll((List<String>) config.webUrls);
        candidates.addAll(domainController.urls);
        // The list is rebuilt on every call, so a change to api_web_url between calls shifts which
        // URL sits at the current index.
        ArrayList<String> candidateList = new ArrayList<>(candidates);
        // 按顺序取下一个未尝试的链接
        if (candidateList.isEmpty()) {
            Log.e("DomainController", "No candidate URLs available");
        } else if (domainController.index < candidateList.size()) {
            nextUrl = candidateList.get(domainController.index);
            domainController.index++;
            Log.d("DomainController", "Selected URL [" + domainController.index + "/" + candidateList.size() + "]: " + nextUrl);
        }
        if (nextUrl != null) {
            loadUrl(nextUrl);
        } else {
            // 所有候选链接都已尝试，将 allUrlsTried 设置为 true
            allUrlsTried = true;
            if (showErrorOnFailure) {
                runOnUiThread(new DomainUiRunnable(this, 2));
                if (!(loadingDialog != null && loadingDialog.isShowing())) {
                    runOnUiThread(new DomainUiRunnable(this, 0));
                }
            }
        }
    }

    /**
     * A cached api_web_url is loaded directly without advancing domainController.index. Without
     * one, tryNextUrl picks the first candidate.
     */
    public final void loadInitialUrl() {
        // 加载链接逻辑，先判断是否存在缓存域名，如果存在域名，则直接加载
        String cachedUrl = ((SharedPreferences) ((DomainConfig) domainController.payload).prefs).getString("api_web_url", "");
        if (cachedUrl != null && !cachedUrl.isEmpty()) {
            Log.d("MainActivity", "使用API链接加载: " + cachedUrl);
            loadUrl(cachedUrl);
        } else {
            tryNextUrl();
        }
    }
}
