/*
 * Exercises the JavaScript interface that MainActivity registers on its WebView as "androidUtils".
 * Each test calls bridge methods directly, then reads the outcome from preferences, started
 * intents, toasts, or the last "javascript:" URL the WebView loaded, which is how answers reach
 * page callbacks. Results that arrive after a permission dialog or a picker are driven by calling
 * the activity's onRequestPermissionsResult and onActivityResult with the request codes the bridge
 * used: 1001 for notifications, 1002 for saving a document, and 1003 for image picking and its
 * storage permission. Asynchronous answers are awaited with AppStart.idleUntil, which runs the
 * main looper until the expected URL shows up.
 */
package app.webbridge;

import static com.solrinex.AppStart.idleUntil;
import static com.solrinex.AppStart.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solrinex.AppTestRunner;
import com.solrinex.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import playservices.PlayServicesAvailability;

import store.TokenStore;

@RunWith(AppTestRunner.class)
public class WebBridgeTest {
    /**
     * Single-entry result arrays, matching the one permission that each simulated request passes.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private Application app;
    private MainActivity activity;
    private WebBridge bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before launch because the activity reads domain_config while it starts up.
        app.getSharedPreferences("domain_config", 0).edit().putString("key_param", "?p=1").commit();
        activity = launch();
        // The bridge is taken from the WebView's registered interfaces, so it is the same instance
        // the activity answers through.
        bridge = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("androidUtils");
    }

    /**
     * Callbacks are delivered as loadUrl("javascript:name('value')"), so each answer is read from
     * the last loaded URL.
     */
    private String lastUrl() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void storageKeepsStringsInDomainConfig() throws Exception {
        bridge.setStringInPrefs("token", "abc");
        // The empty value is stored, but it must not appear in getStorageKeys, as the check below
        // shows.
        bridge.setStringInPrefs("blank", "");
        // An int entry in the same file sits beside the string keys that getStorageKeys must list.
        app.getSharedPreferences("domain_config", 0).edit().putInt("key_is_get_channel_info", 2).commit();
        assertEquals("abc", bridge.getStringInPrefs("token"));
        JSONArray keys = new JSONArray(bridge.getStorageKeys());
        assertTrue(keys.toString().contains("\"token\""));
        assertFalse(keys.toString().contains("blank"));
        bridge.removeStorageKey("token");
        // A removed key reads back as the empty string, not null.
        assertEquals("", bridge.getStringInPrefs("token"));
        bridge.clearAllStorage();
        // clearAllStorage empties the whole domain_config file, including the int entry and
        // key_param.
        assertTrue(app.getSharedPreferences("domain_config", 0).getAll().isEmpty());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        // ANDROID_ID is written directly so getAndroidId can be compared with a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", bridge.getAndroidId());
        JSONObject version = new JSONObject(bridge.getAppVersion());
        assertEquals("1.0", version.getString("versionName"));
        assertEquals(1, version.getInt("versionCode"));
        assertEquals("com.solrinex.main", version.getString("packageName"));
        assertEquals("WebView Shell", version.getString("appName"));
    }

    @Test
    public void notificationStateFollowsPermissionSwitchAndChannel() {
        // Before POST_NOTIFICATIONS is granted, the check reports false.
        assertFalse(bridge.checkNotificationPermission());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Granting the permission alone is enough for areNotificationsEnabled.
        assertTrue(bridge.areNotificationsEnabled());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A channel with this id at IMPORTANCE_NONE turns checkNotificationPermission false even
        // though the permission is granted.
        manager.createNotificationChannel(new NotificationChannel("fcm_fallback_notification_channel", "Push",
                NotificationManager.IMPORTANCE_NONE));
        assertFalse(bridge.checkNotificationPermission());
        manager.deleteNotificationChannel("fcm_fallback_notification_channel");
        // With the channel gone, turning off the app's notifications in NotificationManager also
        // makes the check false.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(bridge.checkNotificationPermission());
    }

    @Test
    public void requestNotificationPermissionAnswersThroughTheCallback() throws Exception {
        bridge.requestNotificationPermission("onPerm");
        // The bridge asks for the permission under request code 1001, which the results below
        // reuse.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.POST_NOTIFICATIONS}, GRANTED);
        assertEquals("javascript:onPerm('success')", lastUrl());

        bridge.requestNotificationPermission("onPerm");
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.POST_NOTIFICATIONS}, DENIED);
        // A plain denial does not answer the callback yet; it opens the app notification settings
        // screen for a result instead.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextForResult().intent.getAction());

        // A pending request stamped 5 s in the past is answered with 'error' when denied, and the
        // pending request is cleared rather than sent to settings.
        activity.pendingPermissionRequest = new PendingPermissionRequest(bridge, "late", System.currentTimeMillis() - 5000);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.POST_NOTIFICATIONS}, DENIED);
        assertEquals("javascript:late('error')", lastUrl());
        assertNull(activity.pendingPermissionRequest);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The call is made from a non-main thread, as WebView calls JavaScript interfaces, with
        // the permission already granted. The 'success' answer is posted to the main looper, so
        // the URL only changes after the looper is idled.
        Thread bridgeThread = new Thread(() -> bridge.requestNotificationPermission("granted"));
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("javascript:late('error')", lastUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:granted('success')", lastUrl());
    }

    @Test
    public void pushTokenReachesTheCallbackOrEmptyOnFailure() throws Exception {
        bridge.getFireBaseToken("onToken");
        // The token arrives asynchronously, so the test waits until the onToken callback URL
        // appears.
        String url = idleUntil(() -> lastUrl().startsWith("javascript:onToken") ? lastUrl() : null);
        // The same token must be stored under "token" in the com.google.android.gms.appid prefs;
        // the length check only rules out an empty or trivial value.
        String token = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("token", "");
        assertTrue(token.length() > 20);
        assertEquals("javascript:onToken('" + token + "')", url);

        TokenStore store = FirebaseMessaging.store;
        // Nulling FirebaseMessaging.store makes retrieval fail, and that must still answer with an
        // empty string; the finally block restores the store for later tests.
        FirebaseMessaging.store = null;
        try {
            bridge.getFireBaseToken("onFail");
            assertEquals("javascript:onFail('')", idleUntil(() -> lastUrl().startsWith("javascript:onFail") ? lastUrl() : null));
        } finally {
            FirebaseMessaging.store = store;
        }
    }

    @Test
    public void advertisingIdNeedsPlayServices() {
        // Without a Play Services package, getGID returns the empty string.
        assertEquals("", bridge.getGID());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // versionCode is set to requiredVersion so the installed package passes the availability
        // check.
        gms.versionCode = PlayServicesAvailability.requiredVersion;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(gms);
        String id = bridge.getGID();
        // 36 characters is the textual UUID length, and a second call must return the same id
        // rather than a new one.
        assertEquals(36, id.length());
        assertEquals(id, bridge.getGID());
    }

    @Test
    public void imagePickerReturnsDataUrlOrEmptyOnCancel() throws Exception {
        File image = File.createTempFile("pick", ".jpg");
        // Four known bytes, so the expected data URL can be built with Base64 below.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        bridge.openImagePicker("onImage");
        ShadowActivity.IntentForResult chooser = nextForResult();
        assertEquals(1003, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picked file's Uri comes back under 1003, and the data URL is delivered
        // asynchronously.
        activity.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String url = idleUntil(() -> lastUrl().startsWith("javascript:onImage") ? lastUrl() : null);
        assertEquals("javascript:onImage('data:image/jpeg;base64," + Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.NO_WRAP) + "')", url);
        // The static pendingImageCallback must be cleared once answered, so a later result cannot
        // reach an old callback.
        assertNull(WebBridge.pendingImageCallback);

        bridge.openImagePicker("onCancel");
        // A cancelled pick answers the callback with an empty string.
        activity.onActivityResult(1003, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onCancel('')", lastUrl());

        bridge.openImagePicker("afterAsk");
        // Discards the chooser started by the call itself, so the next check sees only the one
        // started after the grant.
        nextForResult();
        // A granted storage permission under 1003 starts the picker again; a denied one answers
        // the callback with an empty string.
        activity.onRequestPermissionsResult(1003, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GRANTED);
        assertEquals(1003, nextForResult().requestCode);
        activity.onRequestPermissionsResult(1003, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, DENIED);
        assertEquals("javascript:afterAsk('')", lastUrl());
    }

    @Test
    public void base64ImageIsSavedToTheChosenDocument() throws Exception {
        bridge.savaBase64Img("data:image/jpeg;base64," + Base64.encodeToString(new byte[]{9, 8, 7}, Base64.NO_WRAP));
        // The bridge first requests a document under 1002 with a title of the form
        // image_<digits>.jpg. The bytes are written only once the chosen Uri comes back.
        ShadowActivity.IntentForResult create = nextForResult();
        assertEquals(1002, create.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE).matches("image_\\d+\\.jpg"));
        Uri target = Uri.parse("content://documents/saved.jpg");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures whatever the activity writes to the chosen Uri.
        shadowOf(activity.getContentResolver()).registerOutputStream(target, written);
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(target));
        assertArrayEquals(new byte[]{9, 8, 7}, written.toByteArray());
        assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());

        // Undecodable base64 ends with the "Save failed!" toast.
        bridge.savaBase64Img("data:image/png;base64,@@not base64@@");
        assertEquals("Save failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserAndIntentData() {
        bridge.openInBrowser("https://open.example/x");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://open.example/x", view.getDataString());

        // getIntentData reads intent_date_json, passes it JSON-quoted as a single string argument,
        // then resets it to "" so the data is delivered once.
        app.getSharedPreferences("intent_date", Context.MODE_PRIVATE).edit().putString("intent_date_json", "{\"a\":1}").commit();
        bridge.getIntentData("onIntent");
        assertEquals("javascript:onIntent(" + JSONObject.quote("{\"a\":1}") + ")", lastUrl());
        assertEquals("", app.getSharedPreferences("intent_date", 0).getString("intent_date_json", "x"));
    }
}
