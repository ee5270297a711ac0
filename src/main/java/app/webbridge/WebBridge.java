/*
 * Exposes @JavascriptInterface methods to pages in the main activity's WebView and answers them
 * either by return value or by running a JavaScript callback on the UI thread. The constructor
 * stores the activity and its application context in static fields, which the image, callback,
 * storage and launch methods read, so a bridge must exist before they run. Key-value storage for
 * the page lives in the "domain_config" preferences. Image saving first stores the bytes and name
 * in static pending fields, so they survive until a document picker or permission request returns.
 * Adjust initialization and name-based tracking hold the AdjustManager.class lock.
 */
package app.webbridge;

import executor.UiThreadExecutor;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import playservices.PlayServicesAvailability;
import playservices.PlayServicesUnavailableException;
import app.adjust.AdjustEventTokens;
import app.adjust.AdjustManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solrinex.CommonWebViewActivity;
import com.solrinex.GameWebViewActivity;
import com.solrinex.main.MainActivity;

import notifications.NotificationChannels;
import dispatch.DispatchRunnable;
import permissionrequest.PermissionRequester;
import permissions.PermissionCheck;
import tasks.TaskSource;
import tasks.MainThreadExecutors;
import tasks.ListenerEntry;
import tasks.TaskState;
import appcore.CoreApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebBridge {
    /**
     * Set by the constructor and read by FcmTokenCallback and JsCallbackLoadTask, which post
     * scripts to this activity's webView. It stays null until a bridge is constructed.
     */
    public static MainActivity activity;
    /**
     * Application context used for preferences, system services and starting activities with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context appContext;
    /**
     * Image bytes held between savaBase64Img and the step that writes them, which may run only
     * after a picker or permission result. Each new save replaces them.
     */
    public static byte[] pendingImageBytes;
    /**
     * File name for the pending image, also offered as the suggested title in the create-document
     * picker.
     */
    public static String pendingImageName;
    /**
     * Callback for the image picker, cleared after it receives an empty answer when no chooser app
     * exists.
     */
    public static FcmTokenCallback pendingImageCallback;

    /**
     * Overwrites the shared static fields, so the most recently constructed bridge decides which
     * activity and context every static helper uses.
     */
    public WebBridge(MainActivity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    /**
     * Drops the call without error when there is no activity, context, callback name or webView.
     * The name is JSON-quoted into the script and data is embedded as a JSON literal. For example,
     * name "app.onDone" with {"ok":true} first tries window["app.onDone"], which finds nothing,
     * then eval("app.onDone") resolves the dotted path, and that function is called with the
     * object. If neither lookup gives a function, nothing runs.
     */
    public static void dispatchJsCallback(String callbackName, JSONObject data) {
        if (activity == null || appContext == null) {
            return;
        }
        if (callbackName == null || callbackName.isEmpty()) {
            return;
        }

        final WebView webView = activity.webView;

        if (webView == null) {
            return;
        }

        String script = "(function(){var callbackName=" + JSONObject.quote(callbackName)
                + ";var payload=" + data
                + ";var fn=null;try{fn=window[callbackName];}catch(e){}"
                + "if(typeof fn!=='function'){try{fn=eval(callbackName);}catch(e){}}"
                + "if(typeof fn==='function'){fn(payload);}})()";
        // Posted to the UI thread because JavascriptInterface methods, which call this, run on a
        // WebView background thread.
        activity.runOnUiThread(new DispatchRunnable(webView, script, 4));
    }

    /**
     * Copies each entry into a JSONObject, casting every key to String, so a non-String key throws
     * ClassCastException. The output's key order follows JSONObject, not the map.
     */
    public static String mapToJsonString(HashMap map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            jsonObject.put((String) entry.getKey(), entry.getValue());
        }
        return jsonObject.toString();
    }

    /**
     * Opens a system chooser for any openable image; the result comes back to the activity under
     * REQUEST_CODE_SELECT_IMAGES. If no app can handle it, a toast is shown and the pending
     * callback gets an empty string, then is cleared so it is answered only once.
     */
    public static void openImageChooser() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            Intent chooser = Intent.createChooser(intent, "选择图片");
            activity.startActivityForResult(chooser, MainActivity.REQUEST_CODE_SELECT_IMAGES);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到图片选择应用", Toast.LENGTH_SHORT).show();
            if (pendingImageCallback != null) {
                pendingImageCallback.sendEmptyTokenToJs();
                pendingImageCallback = null;
            }
        }
    }

    /**
     * Rebuilds the URL from scheme, authority and path only, dropping query and fragment, so a URL
     * ending in /a/b?x=1#top comes back ending in /a/b. Null in gives null out.
     */
    public static String sanitizeUrl(String url) {
        if (url == null) return null;
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = new Uri.Builder()
                    .scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .path(uri.getPath());
            return builder.build().toString();
        } catch (Exception e) {
            // The fallback cuts at the first '?' only when it lies past index 0, so "?a=1" is
            // returned unchanged.
            int queryIndex = url.indexOf('?');
            return (queryIndex > 0) ? url.substring(0, queryIndex) : url;
        }
    }

    /**
     * Asks the user where to create a JPEG document, proposing pendingImageName as its title. The
     * chosen location returns to the activity under REQUEST_CODE_SAVE_IMAGE, and pendingImageBytes
     * must still hold the data at that point. A failure to start only shows a toast.
     */
    public static void launchCreateDocument() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TITLE, pendingImageName);

        try {
            activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_SAVE_IMAGE);
        } catch (Exception e) {
            Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On Android 10 and later this delegates to MediaStore. Earlier versions write
     * pendingImageBytes to Pictures/LotteryApp/<pendingImageName> on shared storage, then
     * broadcast a media scan so galleries list the file. Both pending fields must be set before
     * calling.
     */
    public static void saveImageToPictures() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageToMediaStore(pendingImageName);
            } else {
                File picturesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                File appDir = new File(picturesDir, "LotteryApp");

                // If mkdirs fails, the save ends with a toast rather than attempting a write into
                // a folder that does not exist.
                if (!appDir.exists()) {
                    if (!appDir.mkdirs()) {
                        Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                File imageFile = new File(appDir, pendingImageName);
                // try-with-resources closes the stream even when write throws; the exception then
                // reaches the outer catch and its toast.
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    fos.write(pendingImageBytes);
                    Toast.makeText(activity, "Image saved!", Toast.LENGTH_SHORT).show();

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(imageFile));
                    activity.sendBroadcast(mediaScanIntent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes pendingImageBytes to a content URI. A null stream from the resolver ends the call
     * with no toast. The finally block closes the stream after either success or failure.
     */
    public static void writeImageToUri(Uri uri) {
        try {
            OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
            if (outputStream != null) {
                try {
                    outputStream.write(pendingImageBytes);
                    Toast.makeText(activity, "Image saved!", Toast.LENGTH_SHORT).show();
                } finally {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /** The image type that a saved file's extension names: .jpg is image/jpeg, .png image/png. */
    public static String imageMimeType(String filename) {
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
        // becomes the extension: "photo" gives "image/photo".
        String extension = filename.substring(filename.lastIndexOf('.') + 1);
        return extension.equals("jpg") ? "image/jpeg" : "image/" + extension;
    }

    /**
     * Inserts a row under Pictures/LotteryApp with the display name and type taken from filename,
     * then writes the bytes through the returned URI; a null URI ends the call silently.
     * RELATIVE_PATH needs Android 10, which is why both callers reach this only from Q on.
     */
    public static void saveImageToMediaStore(String filename) {
        try {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, imageMimeType(filename));
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/LotteryApp");

            Uri imageUri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (imageUri != null) {
                writeImageToUri(imageUri);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public boolean areNotificationsEnabled() {
        // Gives the same answer as checkNotificationPermission, under a second name visible to
        // JavaScript.
        return checkNotificationPermission();
    }

    @JavascriptInterface
    public boolean checkNotificationPermission() {
        NotificationManager mNotificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permission = PermissionCheck.check(appContext, Manifest.permission.POST_NOTIFICATIONS);
            Log.d("test", ("POST_NOTIFICATIONS = " + permission));
            Log.d("test", ("PERMISSION_GRANTED = " + PackageManager.PERMISSION_GRANTED));
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.d("test", "PERMISSION_GRANTEDinvoke = ");
                return false;
            }
        }
        Log.d("test", "PERMISSION_GRANTEDinvoke999");
        if (!mNotificationManager.areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels
                    .getChannel(mNotificationManager);
            if (channel != null) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
        }

        return true;
    }

    @JavascriptInterface
    public void clearAllStorage() {
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("domain_config", Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============ Adjust SDK Methods ============
    @JavascriptInterface
    public String getAdjustEventTokens() {
        // Serializes the event-name-to-token map as a JSON object string.
        JSONObject result = new JSONObject(AdjustEventTokens.EVENT_TOKENS);
        return result.toString();
    }

    @JavascriptInterface
    public String getAdjustStatus() {
        // Starts from AdjustManager.createResult(true) and adds the manager's current fields. A
        // JSONException stops further puts, and the fields added before it are still returned.
        JSONObject result = AdjustManager.createResult(true);
        try {
            result.put("initialized", AdjustManager.initialized);
            result.put("appToken", AdjustManager.appToken);
            result.put("environment", AdjustManager.environment);
            result.put("defaultTracker", AdjustManager.defaultTracker);
            result.put("attribution", AdjustManager.attribution);
            result.put("eventTokens", new JSONObject(AdjustEventTokens.EVENT_TOKENS));
        } catch (JSONException ignored) {
        }
        return result.toString();
    }

    @JavascriptInterface
    public String getAndroidId() {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns the empty string instead of null, so JavaScript always receives a string.
        return androidId != null ? androidId : "";
    }

    @JavascriptInterface
    public String getAppVersion() {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            JSONObject version = new JSONObject();
            version.put("versionName", packageInfo.versionName);
            version.put("versionCode", packageInfo.versionCode);
            version.put("packageName", packageInfo.packageName);
            String appName = "unknown";
            try {
                PackageManager packageManager = appContext.getPackageManager();
                ApplicationInfo ai = packageManager.getApplicationInfo(
                        appContext.getPackageName(), 0);
                appName = packageManager.getApplicationLabel(ai).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            version.put("appName", appName);
            return version.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"versionName\":\"unknown\",\"versionCode\":0,\"packageName\":\"unknown\",\"appName\":\"unknown\"}";
        }
    }

    @JavascriptInterface
    public void getFireBaseToken(String callbackName) {
        FirebaseMessaging firebaseMessaging;
        synchronized (FirebaseMessaging.class) {
            firebaseMessaging = FirebaseMessaging.getInstance(CoreApp.getDefault());
        }
        // Fetch the token asynchronously; the result is delivered to the JS callback
        TaskSource taskSource = new TaskSource();
        firebaseMessaging.executor.execute(new DispatchRunnable(firebaseMessaging, taskSource, 1));
        TaskState task = taskSource.task;
        FcmTokenCallback callback = new FcmTokenCallback(callbackName);
        UiThreadExecutor executor = MainThreadExecutors.mainThread;
        ListenerEntry getTokenListener = new ListenerEntry(executor, callback);
        task.listenerQueue.add(getTokenListener);
        task.flushListeners();
    }

    @JavascriptInterface
    public String getGID() {
        if (appContext == null) {
            Log.w("MyUtils", "getGID called before context initialization");
            return "";
        }

        int playServiceStatus = PlayServicesAvailability.instance
                .checkAvailability(appContext, PlayServicesAvailability.requiredVersion);
        if (playServiceStatus != 0) {
            Log.i("MyUtils", "Google Play services unavailable, skip GAID lookup: "
                    + playServiceStatus);
            return "";
        }

        try {
            AdvertisingIdClient.Info gmsAdId = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            if (gmsAdId != null && !gmsAdId.isLimitAdTrackingEnabled()) {
                return gmsAdId.getId();
            }
            return "";
        } catch (PlayServicesUnavailableException serviceUnavailable) {
            Log.i("MyUtils", "Unable to read GAID because Google Play services is unavailable", serviceUnavailable);
            return "";
        } catch (IOException e) {
            Log.w("MyUtils", "Unable to read GAID due to transient I/O issue", e);
            return "";
        } catch (Exception e) {
            Log.e("MyUtils", "Unexpected getGID failure", e);
            return "";
        }
    }

    @JavascriptInterface
    public void getInstallData() {
    }

    @JavascriptInterface
    public void getIntentData(String callbackName) {
        if (activity == null) {
            return;
        }
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("intent_date", 0);
        String string = sharedPreferences.getString("intent_date_json", "");
        sharedPreferences.edit().putString("intent_date_json", "").apply();
        final String script = "javascript:" + callbackName + "(" + JSONObject.quote(string) + ")";
        activity.runOnUiThread(new JsCallbackLoadTask(script, 1));
    }

    @JavascriptInterface
    public String getStorageKeys() {
        try {
            SharedPreferences sharedPrefs = appContext.getSharedPreferences("domain_config", Context.MODE_PRIVATE);
            Map<String, ?> allEntries = sharedPrefs.getAll();
            Set<String> keys = allEntries.keySet();
            JSONArray jsonArray = new JSONArray();

            for (String key : keys) {
                Object value = allEntries.get(key);
                if (value instanceof String && !((String) value).isEmpty()) {
                    jsonArray.put(key);
                }
            }

            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    @JavascriptInterface
    public String getStringInPrefs(String key) {
        SharedPreferences prefs = appContext.getSharedPreferences("domain_config", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @JavascriptInterface
    public void initAdjust(String appToken, String environment, String callbackName) {
        Context context = appContext;
        JSONObject result;
        synchronized (AdjustManager.class) {
            String defaultTracker = "DEFAULT_TRACKER_TOKEN";
            if (context != null) {
                String stored = context.getApplicationContext().getSharedPreferences("adjust_config", 0)
                        .getString("default_tracker", "");
                if (!TextUtils.isEmpty(stored)) {
                    defaultTracker = stored;
                }
                if (defaultTracker == null) {
                    defaultTracker = "";
                } else {
                    defaultTracker = defaultTracker.trim();
                }
            }
            result = AdjustManager.initialize(context, appToken, environment, defaultTracker);
        }
        dispatchJsCallback(callbackName, result);
    }

    @JavascriptInterface
    public boolean isAdjustInitialized() {
        return AdjustManager.initialized;
    }

    @JavascriptInterface
    public void openCommonActivity(String url, String name, String type) {
        Log.i("test", ("openCommonActivity: " + url));
        if (appContext == null) {
            Log.e("MyUtils", "Context not initialized!");
            return;
        }
        Intent intent = new Intent(appContext, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        intent.putExtra("cleanedUrl", type);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openGameActivity(String gameUrl, String isHorizontal, String targetKey, String showDialog) {
        Log.i("test", ("openGameActivity: " + gameUrl));
        if (appContext == null) {
            Log.e("MyUtils", "Context not initialized!");
            return;
        }
        Intent intent = new Intent(appContext, GameWebViewActivity.class);
        intent.putExtra("url", gameUrl);
        intent.putExtra("isVertical", Integer.parseInt(isHorizontal));
        intent.putExtra("cleanedUrl", targetKey);
        intent.putExtra("ShowDialog", Integer.parseInt(showDialog));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openImagePicker(String callbackName) {
        if (activity == null) return;

        pendingImageCallback = new FcmTokenCallback(callbackName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                PermissionCheck.check(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            openImageChooser();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                openImageChooser();
            } else {
                PermissionRequester.request(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MainActivity.REQUEST_CODE_SELECT_IMAGES);
            }
        }
    }

    @JavascriptInterface
    public void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openNotificationSetting() {
        Log.e("1111", "openNotificationSetting: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            PermissionRequester.request(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE,
                    activity.getPackageName());
            activity.startActivityForResult(intent, 1001);
        } else {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, 1001);
        }
    }

    @JavascriptInterface
    public void removeStorageKey(String key) {
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("domain_config", Context.MODE_PRIVATE);
            prefs.edit().remove(key).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void requestNotificationPermission(String callbackName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionCheck.check(appContext,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                long requestTime = System.currentTimeMillis();
                PermissionRequester.request(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                activity.pendingPermissionRequest = new PendingPermissionRequest(this, callbackName, requestTime);
                return;
            }
        }

        final String script = "javascript:" + callbackName + "('success')";
        activity.runOnUiThread(new JsCallbackLoadTask(script, 1));
    }

    @JavascriptInterface
    public void savaBase64Img(String base64ImageData) {
        try {
            int pos = base64ImageData.indexOf("base64,");
            String base64 = pos < 0 ? base64ImageData : base64ImageData.substring(pos + 7);
            byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);

            String filename = "image_" + System.currentTimeMillis() + ".jpg";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pendingImageBytes = imageBytes;
                pendingImageName = filename;
                launchCreateDocument();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // pendingImageName is not needed on this path because the name goes straight to
                // saveImageToMediaStore.
                pendingImageBytes = imageBytes;
                saveImageToMediaStore(filename);

            } else {
                pendingImageBytes = imageBytes;
                pendingImageName = filename;

                if (PermissionCheck.check(activity,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    PermissionRequester.request(activity,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MainActivity.REQUEST_CODE_SAVE_IMAGE);
                } else {
                    saveImageToPictures();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void setStringInPrefs(String key, String value) {
        SharedPreferences prefs = appContext.getSharedPreferences("domain_config", Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public void trackAdjustEvent(String eventToken, String obj, String callbackName) {
        dispatchJsCallback(callbackName, AdjustManager.trackEvent(eventToken, obj));
    }

    @JavascriptInterface
    public void trackAdjustEventByName(String eventName, String obj, String callbackName) {
        JSONObject error;
        synchronized (AdjustManager.class) {
            error = AdjustManager.createResult(false);

            String normalizedEvent = TextUtils.isEmpty(eventName) ? "" :
                    eventName.trim().toLowerCase(Locale.ROOT);
            Map<String, String> eventTokens = AdjustEventTokens.EVENT_TOKENS;
            String eventToken = eventTokens.get(normalizedEvent);
            if (TextUtils.isEmpty(eventToken)) {
                AdjustManager.fillErrorInfo("unknown eventName: " + eventName, error);
            } else {
                error = AdjustManager.trackEvent(eventToken, obj);
                try {
                    error.put("eventName", normalizedEvent);
                } catch (JSONException ignored) {
                }
            }
        }
        dispatchJsCallback(callbackName, error);
    }
}
