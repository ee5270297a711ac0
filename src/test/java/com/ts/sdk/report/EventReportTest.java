/*
 * Robolectric tests of the SDK's event reporting against AppStart's local test server, checked by
 * reading back the JSON bodies POSTed to /ts/event and filtering them by eventName. Startup
 * install and dau reports come from creating TsInitProvider, which relaunch repeats; direct
 * reports go through the EventReport singleton with a callback that appends "success" or "failure"
 * to outcomes. Waits use idleUntil with suppliers that return null until their condition holds.
 */
package com.ts.sdk.report;

import static com.solrinex.AppStart.answer;
import static com.solrinex.AppStart.idleUntil;
import static com.solrinex.AppStart.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.solrinex.AppTestRunner;
import com.ts.sdk.bean.Event;
import com.ts.sdk.provider.TsInitProvider;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EventReportTest {
    private Application app;
    /**
     * Copy-on-write, so the test can read the list while callbacks may still add to it.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    private final ReportCallback callback = new ReportCallback() {
        public void onSuccess() { outcomes.add("success"); }
        public void onFailure() { outcomes.add("failure"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private List<JSONObject> events(String name) {
        // The prefix "POST /ts/event " is 15 characters, so substring(15) leaves the JSON body; an
        // unparsable body fails the test.
        return server.received.stream().filter(r -> r.startsWith("POST /ts/event "))
                .map(r -> { try { return new JSONObject(r.substring(15)); } catch (Exception e) { throw new AssertionError(e); } })
                .filter(e -> e.optString("eventName").equals(name)).collect(Collectors.toList());
    }

    private List<JSONObject> awaitEvents(String name, int count) throws Exception {
        // Null until count matching events exist, then all of them, possibly more than count.
        return idleUntil(() -> events(name).size() >= count ? events(name) : null);
    }

    private void relaunch() throws Exception {
        // Creating the provider again repeats startup reporting; the sleep gives that work time
        // before queued main-looper tasks run.
        Robolectric.setupContentProvider(TsInitProvider.class, "com.solrinex.main.tsinitprovider");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences installCache() {
        return app.getSharedPreferences("install_cache", 0);
    }

    private void pointServer(String url) throws Exception {
        // Rewrites ts_server_url in the shadow package manager's package info so later reports go
        // to url; metaData must already exist.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ts_server_url", url);
    }

    @Test
    public void installIsReportedAtStartOnceUnlessFromPlayStore() throws Exception {
        assertEquals(1, awaitEvents("install", 1).size());
        // Waits until the install flag is stored, so the relaunch finds it and sends no second
        // install.
        assertEquals(true, idleUntil(() -> installCache().getBoolean("install_cache_key", false) ? true : null));
        relaunch();
        assertEquals(1, events("install").size());
        // With the Play Store as installer, the next launch reports install again despite the
        // flag.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        relaunch();
        assertEquals(2, awaitEvents("install", 2).size());
    }

    @Test
    public void dailyActiveIsReportedOnceADay() throws Exception {
        assertEquals(1, awaitEvents("dau", 1).size());
        relaunch();
        assertEquals(1, events("dau").size());
        // Backdates the last-active time by exactly one day, 86,400,000 ms, so the next launch
        // reports dau again.
        installCache().edit().putLong("active_cache_key", System.currentTimeMillis() - 86400000L).commit();
        relaunch();
        assertEquals(2, awaitEvents("dau", 2).size());
    }

    @Test
    public void reportBodyCarriesEventDeviceAndConfigFields() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-7");
        Event event = new Event("level", "LEVEL_1");
        event.setUid("u1");
        event.setCurrency("USD");
        EventReport.getInstance().reportEvent(event, callback);
        JSONObject body = awaitEvents("level", 1).get(0);
        assertEquals("LEVEL_1", body.getString("eventId"));
        assertEquals("com.solrinex.main", body.getString("pkg"));
        assertEquals("aid-7", body.getString("aid"));
        assertEquals("", body.getString("gaid"));
        // Joined, so this passes only if code, pn and channel are all empty.
        assertEquals("", body.getString("code") + body.getString("pn") + body.getString("channel"));
        // ts must equal the event's own time; timestamp may be equal or later.
        assertEquals(event.getTs(), body.getLong("ts"));
        assertTrue(body.getLong("timestamp") >= event.getTs());
        assertEquals(8, body.getString("nonce").length());
        assertEquals("SDK", body.getString("reportMethod"));
        // The expected text fixes key order: uid, then currency.
        assertEquals("{\"uid\":\"u1\",\"currency\":\"USD\"}", body.getJSONObject("eventParams").toString());
        assertEquals("share-1", new JSONObject(body.getString("ext")).getString("shareConfigId"));
        assertEquals(List.of("success"), idleUntil(() -> outcomes.isEmpty() ? null : outcomes));
    }

    @Test
    public void repostEventMergesTheCallersParams() throws Exception {
        Event event = new Event("deposit", "DEP_1");
        event.setUid("u2");
        event.setCurrency("USD");
        // The caller's map overrides the event's params: currency becomes EUR, amount is added,
        // uid stays u2.
        EventReport.getInstance().repostEvent(event, Map.of("currency", "EUR", "amount", 5), callback);
        JSONObject params = awaitEvents("deposit", 1).get(0).getJSONObject("eventParams");
        assertEquals("u2", params.getString("uid"));
        assertEquals("EUR", params.getString("currency"));
        assertEquals(5, params.getInt("amount"));
        assertEquals(List.of("success"), idleUntil(() -> outcomes.isEmpty() ? null : outcomes));
    }

    private List<JSONObject> sent(String eventId) {
        return events("login").stream().filter(e -> e.optString("eventId").equals(eventId)).collect(Collectors.toList());
    }

    /** Waits up to 40 s for a retry pass, which runs 20 s after the failure that scheduled it. */
    private void awaitPass(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
    }

    @Test
    public void failedReportsAreKeptAndRetriedInAPass20sAfterEachFailure() throws Exception {
        SharedPreferences cache = app.getSharedPreferences("event_cache", 0);
        // Lets the startup reports go out before the server is told to answer FAIL.
        awaitEvents("install", 1);
        awaitEvents("dau", 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A FAIL reply counts as failure and keeps the event in event_cache under its eventId.
        answer("/ts/event", new JSONObject().put("code", "FAIL"));
        EventReport.getInstance().reportEvent(new Event("login", "LOGIN_F1"), callback);
        assertEquals(List.of("failure"), idleUntil(() -> outcomes.isEmpty() ? null : outcomes));
        assertTrue(cache.contains("LOGIN_F1"));

        int closedPort;
        // Port 0 picks a free port; once closed, nothing listens, so this failure is a refused
        // connection, not a FAIL reply.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointServer("http://127.0.0.1:" + closedPort + "/ts/event");
        EventReport.getInstance().reportEvent(new Event("login", "LOGIN_F2"), callback);
        assertEquals(List.of("failure", "failure"), idleUntil(() -> outcomes.size() == 2 ? outcomes : null));
        assertTrue(cache.contains("LOGIN_F2"));

        pointServer(server.url() + "/ts/event");
        // An empty reply has no code: the retry pass resends both events, yet they stay cached.
        answer("/ts/event", new JSONObject());
        awaitPass(() -> sent("LOGIN_F1").size() >= 2 && sent("LOGIN_F2").size() >= 1);
        List<JSONObject> f1 = sent("LOGIN_F1");
        assertTrue(f1.size() >= 2 && sent("LOGIN_F2").size() >= 1);
        // The resend reuses the stored body, so its nonce matches the first attempt's.
        assertEquals(f1.get(0).getString("nonce"), f1.get(1).getString("nonce"));
        assertTrue(cache.contains("LOGIN_F1") && cache.contains("LOGIN_F2"));

        answer("/ts/event", new JSONObject().put("code", "FAIL"));
        long failedAt = System.currentTimeMillis();
        EventReport.getInstance().reportEvent(new Event("login", "LOGIN_F3"), callback);
        assertEquals(3, idleUntil(() -> outcomes.size() == 3 ? outcomes : null).size());
        answer("/ts/event", new JSONObject().put("code", "SUCCESS"));
        awaitPass(() -> cache.getAll().isEmpty());
        assertTrue(cache.getAll().isEmpty());
        // Checked right after the cache empties: at least 19 s have passed since the failure, one
        // second under the 20 s retry delay.
        assertTrue(System.currentTimeMillis() - failedAt >= 19000);
        // LOGIN_F3 went out exactly twice: the failed send and the successful retry.
        assertEquals(2, sent("LOGIN_F3").size());
    }
}
