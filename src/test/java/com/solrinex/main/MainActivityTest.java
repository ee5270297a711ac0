/*
 * Covers how MainActivity chooses and loads its start page and keeps its domain settings in the
 * "domain_config" preferences. Tests seed those preferences, set per-path answers on AppStart's
 * local server with answer, and launch the activity. They then wait with idleUntil for the
 * background config refresh (getW2AConfig) or the channel request (queryDeviceFingerChannel), and
 * check what was stored, what the server received and which URL the WebView loaded. Load errors
 * are simulated by calling the WebView client's onReceivedError for the loaded page.
 */
package com.solrinex.main;

import static com.solrinex.AppStart.answer;
import static com.solrinex.AppStart.idleUntil;
import static com.solrinex.AppStart.launch;
import static com.solrinex.AppStart.request;
import static com.solrinex.AppStart.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;

import com.google.gson.Gson;
import com.solrinex.AppTestRunner;

import domain.DomainConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("domain_config", 0);
    }

    private String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private List<String> stored(String key) {
        // Lists are stored as Gson JSON arrays, and a missing key reads as an empty list.
        return new Gson().fromJson(prefs.getString(key, "[]"), List.class);
    }

    private boolean received(String path) {
        // Server log entries look like "POST <path> <body>", so the trailing space keeps one path
        // from matching a longer one.
        return server.received.stream().anyMatch(r -> r.startsWith("POST " + path + " "));
    }

    /**
     * A fixed error passed to onReceivedError; its values are carried through, not checked.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return -2; }
        public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void startUpLoadsStoredApiUrlWithParamAndTimestampOnce() throws Exception {
        prefs.edit().putString("api_web_url", "https://front.example/app").putString("key_param", "?ch=9").commit();
        MainActivity activity = launch();
        // The loaded URL is api_web_url, plus key_param, plus "&t=" and a number.
        assertTrue(lastUrl(activity), lastUrl(activity).matches("https://front\\.example/app\\?ch=9&t=\\d+"));

        activity.webView.loadUrl("about:blank");
        // Loading the same base URL again does nothing, since the WebView still shows about:blank.
        activity.loadUrl("https://front.example/app");
        assertEquals("about:blank", lastUrl(activity));
    }

    @Test
    public void startUpWithoutApiUrlTakesStoredWebUrlsThenFallbacks() throws Exception {
        // The refresh fails, so the stored values alone decide the start page.
        answer("/app/system/getW2AConfig", 500);
        prefs.edit().putString("web_urls", new Gson().toJson(List.of("https://w1.example/")))
                .putString("key_param", "?ch=1").commit();
        MainActivity activity = launch();
        assertTrue(lastUrl(activity).startsWith("https://w1.example/?ch=1&t="));
        activity.tryNextUrl();
        assertTrue(lastUrl(activity).startsWith("https://www.site.example/#/?ch=1&t="));
    }

    @Test
    public void refreshWalksDomainsUntilOneAnswersAndStoresItsConfig() throws Exception {
        // The domains answer in turn with an error, non-JSON text, JSON with an empty apiUrl list,
        // and finally a full config.
        answer("/down/app/system/getW2AConfig", 500);
        answer("/text/app/system/getW2AConfig", "not json");
        answer("/half/app/system/getW2AConfig", new JSONObject().put("apiUrl", new JSONArray()));
        answer("/app/system/getW2AConfig", new JSONObject()
                .put("apiUrl", new JSONArray().put(new JSONObject().put("url", "https://api2.example")))
                .put("frontUrl", "https://front.example/new?x=1"));
        String base = server.url();
        prefs.edit().putString("api_domains", new Gson().toJson(List.of(base + "/down", base + "/text", base + "/half", base)))
                .putString("api_web_url", "https://old.example/page?q=1").putString("key_param", "?p=1").commit();
        MainActivity activity = launch();

        assertEquals("https://front.example/new", idleUntil(() -> {
            String url = prefs.getString("api_web_url", "");
            return url.contains("new") ? url : null;
        }));
        List<String> domains = stored("api_domains");
        // The answering domain moves first, the apiUrl entries follow, and then the other stored
        // domains in their old order, with base appearing only once.
        assertEquals(List.of(base, "https://api2.example", base + "/down", base + "/text", base + "/half"), domains);
        // The previous api_web_url goes to the front of web_urls with its query stripped.
        assertEquals("https://old.example/page", stored("web_urls").get(0));
        assertTrue(((DomainConfig) activity.domainController.payload).nestedEnabled);
        List<String> order = new ArrayList<>(server.received);
        order.removeIf(r -> !r.contains("getW2AConfig"));
        // One request per domain: the walk starts at the first stored domain and stops at the
        // first usable config.
        assertEquals(4, order.size());
        assertTrue(order.get(0).startsWith("POST /down/app/system/getW2AConfig {\"configCode\":\"sv3bb\"}"));
    }

    @Test
    public void refreshThatFailsEverywhereKeepsStoredValues() throws Exception {
        answer("/down/app/system/getW2AConfig", 503);
        prefs.edit().putString("api_domains", new Gson().toJson(List.of(server.url() + "/down")))
                .putString("api_web_url", "https://old.example/").putString("key_param", "?p=1").commit();
        launch();
        // Waits for the request, then allows time for the failure to be handled before checking
        // that nothing changed.
        idleUntil(() -> received("/down/app/system/getW2AConfig") ? true : null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://old.example/", prefs.getString("api_web_url", ""));
        assertEquals(List.of(server.url() + "/down"), stored("api_domains"));
    }

    @Test
    public void channelAnswerIsStoredAndLoadedWithThePage() throws Exception {
        MainActivity activity = launch();
        String url = idleUntil(() -> lastUrl(activity));
        // Without key_param the channel request runs. Its answer becomes key_param, key_domain is
        // stored and the counter is set to 1.
        assertTrue(url, url.contains("?channel=demo&inviteCode=7&t="));
        assertEquals("?channel=demo&inviteCode=7", prefs.getString("key_param", ""));
        assertEquals("site.example", prefs.getString("key_domain", ""));
        assertEquals(1, prefs.getInt("key_is_get_channel_info", 0));
        String fix = server.received.stream().filter(r -> r.contains("queryDeviceFingerChannel")).findFirst().get();
        // The request body carries "fix", a JSON string of device properties.
        JSONObject device = new JSONObject(new JSONObject(fix.substring(fix.indexOf('{'))).getString("fix"));
        assertTrue(device.has("devicePixelRatio") && device.has("timezone") && device.has("hardwareConcurrency"));
    }

    @Test
    public void channelRequestStopsAfterThreeAnswersAndFailureStillLoads() throws Exception {
        // With key_is_get_channel_info at 4, no channel request is sent and the page loads with
        // only the t parameter.
        prefs.edit().putInt("key_is_get_channel_info", 4).commit();
        MainActivity counted = launch();
        assertTrue(lastUrl(counted).startsWith("https://www.site.example/#/?t="));
        Thread.sleep(300);
        assertFalse(received("/app/system/queryDeviceFingerChannel"));
    }

    @Test
    public void channelFailureEverywhereStillLoadsThePage() throws Exception {
        answer("/app/system/getW2AConfig", 500);
        answer("/app/system/queryDeviceFingerChannel", 500);
        MainActivity activity = launch();
        String url = idleUntil(() -> lastUrl(activity));
        assertTrue(url, url.startsWith("https://www.site.example/#/?t="));
        // When both requests fail, the page still loads, and the counter stays at 0.
        assertEquals(0, prefs.getInt("key_is_get_channel_info", 0));
    }

    /** Sends a main-frame error for the page the WebView loaded; true when that loaded another page. */
    private boolean failLoadedPage(MainActivity activity) throws InterruptedException {
        String failed = lastUrl(activity);
        // Lets the clock move, so a reload of the same base URL can differ from the failed URL.
        Thread.sleep(5);
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, request(failed, true), ERROR);
        return !failed.equals(lastUrl(activity));
    }

    @Test
    public void eachLoadErrorOnTheLoadedPageLoadsTheNextCandidateUntilAllTriedThenRefreshLoads() throws Exception {
        answer("/app/system/getW2AConfig", 500);
        prefs.edit().putString("api_web_url", "https://front.example/app").putString("key_param", "?p=1")
                .putString("web_urls", new Gson().toJson(List.of("https://w1.example/"))).commit();
        MainActivity activity = launch();
        // Waits for the refresh to fail, so the start page comes from api_web_url.
        idleUntil(() -> received("/app/system/getW2AConfig") ? true : null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl(activity).startsWith("https://front.example/app?p=1&t="));

        // Each error on the loaded main-frame page loads the next candidate: api_web_url again,
        // then the web_urls entry, then the fallback, with the splash kept visible.
        for (String next : List.of("https://front.example/app", "https://w1.example/", "https://www.site.example/#/")) {
            assertTrue(next, failLoadedPage(activity));
            assertTrue(lastUrl(activity), lastUrl(activity).startsWith(next + "?p=1&t="));
            assertEquals(View.VISIBLE, activity.splashImage.getVisibility());
        }
        // An error for a non-main-frame request does not count toward allUrlsTried.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, request(lastUrl(activity), false), ERROR);
        assertFalse(activity.allUrlsTried);
        // Once the last candidate has failed, another error loads nothing and sets allUrlsTried.
        assertFalse(failLoadedPage(activity));
        assertTrue(activity.allUrlsTried);
        assertEquals(View.VISIBLE, activity.splashImage.getVisibility());

        answer("/app/system/getW2AConfig", new JSONObject().put("apiUrl", new JSONArray())
                .put("frontUrl", "https://fresh.example/"));
        DomainConfig config = (DomainConfig) activity.domainController.payload;
        // A new refresh with a fresh frontUrl loads it and resets allUrlsTried.
        activity.domainController.tryApiDomains((List) config.domains, 0, new callbacks.DomainCallback(activity));
        String url = idleUntil(() -> lastUrl(activity).startsWith("https://fresh.example/") ? lastUrl(activity) : null);
        assertTrue(url.startsWith("https://fresh.example/?p=1&t="));
        assertFalse(activity.allUrlsTried);
        Thread.sleep(5);
        // loadInitialUrl does not reload a page that is already loaded.
        activity.loadInitialUrl();
        assertEquals(url, lastUrl(activity));
        assertTrue(failLoadedPage(activity));
        assertTrue(lastUrl(activity).startsWith("https://fresh.example/?p=1&t="));
        // This answer's empty apiUrl list leaves nestedEnabled false.
        assertFalse(config.nestedEnabled);
    }

    @Test
    public void finishedPageHidesSplash300msLater() throws Exception {
        prefs.edit().putString("key_param", "?p=1").commit();
        MainActivity activity = launch();
        activity.splashImage.setVisibility(View.VISIBLE);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "https://www.site.example/");
        // The splash is still visible at 250 ms and gone by 310 ms after onPageFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, activity.splashImage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(View.GONE, activity.splashImage.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() throws Exception {
        prefs.edit().putString("key_param", "?p=1").commit();
        MainActivity activity = launch();
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webUrlPoolKeepsTenAndDropsTheNewUrl() throws Exception {
        answer("/app/system/getW2AConfig", 500);
        List<String> pool = new ArrayList<>();
        // Twelve pool entries, w0 to w11.
        for (int i = 0; i < 12; i++) pool.add("https://w" + i + ".example/");
        prefs.edit().putString("web_urls", new Gson().toJson(pool)).putString("api_web_url", "https://cur.example/a?b=1")
                .putString("key_param", "?p=1").commit();
        MainActivity activity = launch();
        domain.DomainController.updateApiWebUrl(activity.domainController, "https://w3.example/");
        List<String> urls = stored("web_urls");
        assertEquals(10, urls.size());
        assertEquals("https://cur.example/a", urls.get(0));
        assertFalse(urls.contains("https://w3.example/"));
        assertEquals("https://w3.example/", prefs.getString("api_web_url", ""));
        assertEquals(0, activity.domainController.index);

        DomainConfig config = (DomainConfig) activity.domainController.payload;
        config.saveApiDomains(pool.subList(0, 12));
        // Nine new domains go first, followed by the 11 earlier ones not repeated among them,
        // making 20. w0 keeps index 8 from the new list and is not duplicated.
        config.saveApiDomains(List.of("https://a.example", "https://b.example", "https://c.example", "https://d.example",
                "https://e.example", "https://f.example", "https://g.example", "https://h.example", "https://w0.example/"));
        assertEquals(20, stored("api_domains").size());
        assertEquals("https://w0.example/", stored("api_domains").get(8));
    }
}
