/*
 * Drives the JavaScript bridge that the launched MainActivity exposes as "androidUtils" and checks
 * Adjust handling through what comes back. The checks cover the JSON payload in the last script
 * evaluated on the WebView, the Adjust log lines, the channel stored in domain_config and the
 * status getters.
 */
package app.adjust;

import static com.solrinex.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import app.webbridge.WebBridge;

import com.solrinex.AppTestRunner;
import com.solrinex.MyApp;
import com.solrinex.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class AdjustBridgeTest {
    private Application app;
    private MainActivity activity;
    private WebBridge bridge;
    private SharedPreferences domainPrefs;

    @Before
    public void setUp() {
        // AdjustManager keeps static state that survives between tests in one process. Resetting
        // it makes every test start uninitialized.
        AdjustManager.initialized = false;
        app = RuntimeEnvironment.getApplication();
        domainPrefs = app.getSharedPreferences("domain_config", 0);
        // commit writes synchronously, so key_param is in place before launch() starts the
        // activity.
        domainPrefs.edit().putString("key_param", "?p=1").commit();
        activity = launch();
        bridge = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("androidUtils");
    }

    /** The payload handed to the page's callback by the last dispatched script. */
    private JSONObject result() throws Exception {
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // Takes the text between "var payload=" and ";var fn=". 12 is the length of "var
        // payload=", so parsing starts right after the equals sign.
        return new JSONObject(script.substring(script.indexOf("var payload=") + 12, script.indexOf(";var fn=")));
    }

    private void storeTracker(String tracker) {
        // Seeds adjust_config's default_tracker, which a successful init echoes back as
        // defaultTracker.
        app.getSharedPreferences("adjust_config", 0).edit().putString("default_tracker", tracker).commit();
    }

    @Test
    public void initAdjustValidatesAndSavesTheTrackerAsChannel() throws Exception {
        storeTracker("trk1");
        bridge.initAdjust("tok1", "sandbox", "onInit");
        JSONObject init = result();
        assertTrue(init.getBoolean("success"));
        assertEquals("Adjust initialized", init.getString("message"));
        assertEquals("trk1", init.getString("defaultTracker"));
        // A successful init also stores the tracker as the channel in domain_config.
        assertEquals("trk1", domainPrefs.getString("key_channel_info", ""));
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("\"onInit\""));

        // A repeat call, here with a padded and capitalised environment, is answered as already
        // initialized.
        bridge.initAdjust("tok1", " Sandbox ", "onInit");
        assertEquals("Adjust already initialized", result().getString("message"));

        // result() is called twice below, and both calls parse the same last script.
        bridge.initAdjust("", "sandbox", "onInit");
        assertFalse(result().getBoolean("success"));
        assertEquals("appToken is required", result().getString("message"));

        bridge.initAdjust("tok1", "staging", "onInit");
        // Only sandbox and production are accepted; "staging" is rejected.
        assertEquals("environment must be sandbox or production", result().getString("message"));

        // "prod" is accepted, and the reply reports the full name "production".
        bridge.initAdjust("tok1", "prod", "onInit");
        assertEquals("Adjust initialized", result().getString("message"));
        assertEquals("production", result().getString("environment"));
    }

    @Test
    public void eventsReachTheSdkWithTheirParameters() throws Exception {
        // Tracking before any init is refused with its own message.
        bridge.trackAdjustEvent("ev1", "", "onEvent");
        assertEquals("Adjust is not initialized", result().getString("message"));

        bridge.initAdjust("tok2", "sandbox", "onInit");
        // Clearing the log makes get(0) below the line this event produces.
        ShadowLog.clear();
        // Sends revenue, currency, order id, an empty productId and two parameter maps in one JSON
        // string.
        bridge.trackAdjustEvent("ev1", "{\"revenue\":1.5,\"currency\":\"USD\",\"orderId\":\"o1\",\"productId\":\"\","
                + "\"callbackParameters\":{\"k\":\"v\"},\"partnerParameters\":{\"p\":2}}", "onEvent");
        JSONObject tracked = result();
        assertTrue(tracked.getBoolean("success"));
        assertEquals("ev1", tracked.getString("eventToken"));
        String sdkLog = ShadowLog.getLogsForTag("Adjust").get(0).msg;
        assertTrue(sdkLog, sdkLog.contains("token=ev1 revenue=1.5 currency=USD orderId=o1"));
        // An empty productId reaches the SDK as null, not as an empty string.
        assertTrue(sdkLog, sdkLog.contains("productId=null"));
        assertTrue(sdkLog, sdkLog.contains("callbackParameters={k=v} partnerParameters={p=2}"));

        // Names are matched after trimming and lowercasing: " LOGIN " resolves to eventName
        // "login" and token LOGIN_EVENT_TOKEN.
        bridge.trackAdjustEventByName(" LOGIN ", "", "onEvent");
        assertEquals("LOGIN_EVENT_TOKEN", result().getString("eventToken"));
        assertEquals("login", result().getString("eventName"));

        bridge.trackAdjustEventByName("nope", "", "onEvent");
        assertEquals("unknown eventName: nope", result().getString("message"));

        bridge.trackAdjustEvent("", "", "onEvent");
        assertEquals("eventToken is required", result().getString("message"));

        // Malformed extra JSON fails the call, but the reply still echoes the event token.
        bridge.trackAdjustEvent("ev2", "{bad", "onEvent");
        assertFalse(result().getBoolean("success"));
        assertEquals("ev2", result().getString("eventToken"));
    }

    @Test
    public void statusReportsTheCurrentState() throws Exception {
        // Launching the activity makes it MyApp.currentActivity.
        assertSame(activity, MyApp.currentActivity);
        assertFalse(bridge.isAdjustInitialized());
        // getAdjustStatus returns JSON text, so it is parsed before reading fields.
        assertFalse(new JSONObject(bridge.getAdjustStatus()).getBoolean("initialized"));
        bridge.initAdjust("tok3", "sandbox", "onInit");
        assertTrue(bridge.isAdjustInitialized());
        JSONObject status = new JSONObject(bridge.getAdjustStatus());
        assertEquals("tok3", status.getString("appToken"));
        assertEquals("sandbox", status.getString("environment"));
        // eventTokens maps event names to fixed tokens, such as purchase to PURCHASE_EVENT_TOKEN.
        assertEquals("PURCHASE_EVENT_TOKEN", status.getJSONObject("eventTokens").getString("purchase"));
        assertEquals("REGISTER_EVENT_TOKEN", new JSONObject(bridge.getAdjustEventTokens()).getString("register"));
    }

    @Test
    public void attributionIsKeptAndReplacesTheFallbackChannel() throws Exception {
        // Presets a channel so the test can see it replaced.
        domainPrefs.edit().putString("key_channel_info", "old").commit();
        storeTracker("trk4");
        bridge.initAdjust("tok4", "sandbox", "onInit");
        // Right after init the channel is still "old". The update waits on the main looper and
        // shows only after idle() runs the queued work.
        assertEquals("old", domainPrefs.getString("key_channel_info", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("trk4", AdjustManager.attribution.getString("trackerToken"));
        assertEquals("trk4", domainPrefs.getString("key_channel_info", ""));
        // The status JSON exposes the stored attribution under "attribution".
        assertEquals("trk4", new JSONObject(bridge.getAdjustStatus()).getJSONObject("attribution").getString("trackerToken"));
    }
}
