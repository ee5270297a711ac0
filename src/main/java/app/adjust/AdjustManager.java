/*
 * Wraps the Adjust SDK behind static calls that return a JSONObject with "success" and "message"
 * instead of throwing. initialize validates its input, starts the SDK, records the config in the
 * static fields and the "adjust_config" preferences, stores the default tracker as a fallback
 * channel and requests the current attribution. trackEvent works only after a successful
 * initialize and turns a JSON string into event settings. handleAttribution, reached from
 * AdjustAttributionListener, keeps the latest attribution as JSON and writes its tracker token as
 * the channel. That token overwrites the fallback, while the fallback never overwrites a stored
 * channel.
 */
package app.adjust;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import domain.DomainConfig;

import app.callbacks.AttributionChangeListener;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdjustManager {

    private static final String TAG = "AdjustManager";
    private static final String KEY_CHANNEL_INFO = "key_channel_info";
    private static final String PREFS_ADJUST_CONFIG = "adjust_config";
    private static final String KEY_APP_TOKEN = "app_token";
    private static final String KEY_ENVIRONMENT = "environment";
    private static final String KEY_DEFAULT_TRACKER = "default_tracker";

    /**
     * Set by initialize before the SDK starts; the channel-saving methods skip their preference
     * writes while it is null.
     */
    public static volatile Context appContext;
    /**
     * Becomes true only after Adjust.initSdk returns without throwing; trackEvent refuses to run
     * while it is false.
     */
    public static volatile boolean initialized;
    public static volatile String appToken = "";
    public static volatile String environment = "";
    public static volatile String defaultTracker = "";
    /**
     * Latest attribution as JSON; replaced by an empty object when handleAttribution gets null.
     */
    public static volatile JSONObject attribution = new JSONObject();

    /**
     * Every failure result carries the current initialized, appToken and environment values
     * through fillErrorInfo, so callers can see what state was kept.
     */
    public static synchronized JSONObject initialize(Context context, String token, 
            String env, String tracker) {
        JSONObject response = createResult(false);
        if (context == null) {
            fillErrorInfo("context is null", response);
            return response;
        }
        if (TextUtils.isEmpty(token)) {
            fillErrorInfo("appToken is required", response);
            return response;
        }
        // The environment is trimmed and lowercased before matching, so " Prod " becomes "prod"
        // and maps to production, while "staging" leaves parsedEnv empty and the call fails.
        String parsedEnv = "";
        if (!TextUtils.isEmpty(env)) {
            String normalized = env.trim().toLowerCase();
            if (AdjustConfig.ENVIRONMENT_SANDBOX.equals(normalized)) {
                parsedEnv = AdjustConfig.ENVIRONMENT_SANDBOX;
            } else if (AdjustConfig.ENVIRONMENT_PRODUCTION.equals(normalized) || "prod".equals(normalized)) {
                parsedEnv = AdjustConfig.ENVIRONMENT_PRODUCTION;
            }
        }
        if (TextUtils.isEmpty(parsedEnv)) {
            fillErrorInfo("environment must be sandbox or production", response);
            return response;
        }
        // A repeat call with the same token, environment and trimmed tracker reports success
        // without calling initSdk again; a null tracker compares as "". Any difference falls
        // through and starts the SDK again.
        if (initialized
                && TextUtils.equals(appToken, token)
                && TextUtils.equals(environment, parsedEnv)
                && TextUtils.equals(defaultTracker, tracker == null ? "" : tracker.trim())) {
            try {
                response.put("success", true);
                response.put("initialized", true);
                response.put("appToken", appToken);
                response.put("environment", environment);
                response.put("defaultTracker", defaultTracker);
                response.put("message", "Adjust already initialized");
            } catch (JSONException ignored) {
            }
            return response;
        }
        try {
            // The application context is kept so the stored reference outlives the caller's
            // activity.
            Context appContext = context.getApplicationContext();
            AdjustManager.appContext = appContext;
            Log.d(TAG, "Adjust init start appToken=" + token + ", environment=" + parsedEnv + ", defaultTracker=" + tracker);
            AdjustConfig config = new AdjustConfig(
                    appContext,
                    token,
                    AdjustConfig.ENVIRONMENT_PRODUCTION.equals(parsedEnv)
                            ? AdjustConfig.ENVIRONMENT_PRODUCTION
                            : AdjustConfig.ENVIRONMENT_SANDBOX
            );
            // A blank or null tracker leaves the SDK's default tracker unset.
            String normalizedDefaultTracker = tracker == null ? "" : tracker.trim();
            if (!TextUtils.isEmpty(normalizedDefaultTracker)) {
                config.setDefaultTracker(normalizedDefaultTracker);
                Log.d(TAG, "Adjust default tracker applied: " + normalizedDefaultTracker);
            }
            config.setOnAttributionChangedListener(new AttributionChangeListener(7));
            config.setLogLevel(LogLevel.VERBOSE);
            Adjust.initSdk(config);
            Log.d(TAG, "Adjust initSdk finished");
            // State is assigned only after initSdk succeeds, so an exception leaves the earlier
            // values; appContext, set above, is the one field already changed.
            initialized = true;
            appToken = token;
            environment = parsedEnv;
            defaultTracker = normalizedDefaultTracker;
            // apply writes these preferences asynchronously.
            appContext.getSharedPreferences(PREFS_ADJUST_CONFIG, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_APP_TOKEN, token)
                    .putString(KEY_ENVIRONMENT, parsedEnv)
                    .putString(KEY_DEFAULT_TRACKER, normalizedDefaultTracker)
                    .apply();
            // Needs appContext, which is already set by this point.
            saveFallbackChannel(normalizedDefaultTracker);
            // A failed attribution request is only logged, so initialization still reports
            // success.
            try {
                Log.d(TAG, "Adjust requestCurrentAttribution start");
                // The result arrives within 5000 ms on AdjustAttributionListener, which passes it
                // to handleAttribution.
                Adjust.getAttributionWithTimeout(
                        appContext,
                        5000L,
                        new AdjustAttributionListener()
                );
            } catch (Throwable e) {
                Log.w(TAG, "Failed to request current attribution", e);
            }

            response.put("success", true);
            response.put("initialized", true);
            response.put("appToken", appToken);
            response.put("environment", environment);
            response.put("defaultTracker", defaultTracker);
            response.put("message", "Adjust initialized");
            return response;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to initialize Adjust", e);
            fillErrorInfo(e.getMessage(), response);
            return response;
        }
    }

    /**
     * parameters is an optional JSON object string; invalid JSON throws inside
     * applyEventParameters and returns a failure that still names the eventToken.
     */
    public static synchronized JSONObject trackEvent(String eventToken, String parameters) {
        JSONObject response = createResult(false);
        if (!initialized) {
            fillErrorInfo("Adjust is not initialized", response);
            return response;
        }
        if (TextUtils.isEmpty(eventToken)) {
            fillErrorInfo("eventToken is required", response);
            return response;
        }
        try {
            AdjustEvent event = new AdjustEvent(eventToken);
            applyEventParameters(event, parameters);
            Adjust.trackEvent(event);
            response.put("success", true);
            response.put("eventToken", eventToken);
            response.put("message", "Adjust event tracked");
            return response;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to track Adjust event", e);
            try {
                response.put("eventToken", eventToken);
            } catch (JSONException ignored) {
            }
            fillErrorInfo(e.getMessage(), response);
            return response;
        }
    }

    /**
     * Writes the channel only when none is stored yet, so an earlier attribution token or fallback
     * is kept. commit writes synchronously.
     */
    public static void saveFallbackChannel(String defaultTracker) {
        Context context = appContext;
        String normalized = defaultTracker == null ? "" : defaultTracker.trim();
        if (context == null || TextUtils.isEmpty(normalized)) {
            return;
        }

        // The channel lives in the preferences that DomainConfig exposes, not in "adjust_config".
        DomainConfig domainConfig = new DomainConfig(context, null, null);
        String oldValue = ((SharedPreferences) domainConfig.prefs).getString(KEY_CHANNEL_INFO, "");
        if (!TextUtils.isEmpty(oldValue)) {
            return;
        }

        SharedPreferences prefs = (SharedPreferences) domainConfig.prefs;
        prefs.edit().putString(KEY_CHANNEL_INFO, normalized).commit();
        Log.d(TAG, "Adjust fallback channel saved: " + normalized);
    }

    /**
     * For a null source, clears the attribution and retries the fallback with the current
     * defaultTracker. For a non-null source, a non-empty tracker token overwrites the stored
     * channel with no check, so it takes precedence over any fallback.
     */
    public static void handleAttribution(AdjustAttribution source) {
        if (source == null) {
            attribution = new JSONObject();
            Log.d(TAG, "Adjust attribution changed: empty");
            saveFallbackChannel(defaultTracker);
            return;
        }

        JSONObject parsed = new JSONObject();
        // put with a null value drops the key, so missing fields are left out; a JSONException
        // stops the copying but keeps the fields already put.
        try {
            parsed.put("trackerToken", source.trackerToken);
            parsed.put("trackerName", source.trackerName);
            parsed.put("network", source.network);
            parsed.put("campaign", source.campaign);
            parsed.put("adgroup", source.adgroup);
            parsed.put("creative", source.creative);
            parsed.put("clickLabel", source.clickLabel);
            parsed.put("costType", source.costType);
            parsed.put("costAmount", source.costAmount);
            parsed.put("costCurrency", source.costCurrency);
            parsed.put("jsonResponse", source.jsonResponse);
        } catch (JSONException ignored) {
        }
        attribution = parsed;
        Context context = appContext;
        if (context != null) {
            // optString returns "" for a missing key, so an attribution without a token leaves the
            // channel alone.
            String trackerToken = parsed.optString("trackerToken", "");
            if (!TextUtils.isEmpty(trackerToken)) {
                DomainConfig domainConfig = new DomainConfig(context, null, null);
                SharedPreferences prefs = (SharedPreferences) domainConfig.prefs;
                prefs.edit().putString(KEY_CHANNEL_INFO, trackerToken).commit();
                Log.d(TAG, "Adjust attribution channel saved: " + trackerToken);
            }
        }
        Log.d(TAG, "Adjust attribution changed: " + parsed);
        Log.d(
                TAG,
                "Adjust attribution detail trackerToken="
                        + parsed.optString("trackerToken", "")
                        + ", trackerName="
                        + parsed.optString("trackerName", "")
                        + ", network="
                        + parsed.optString("network", "")
                        + ", campaign="
                        + parsed.optString("campaign", "")
                        + ", adgroup="
                        + parsed.optString("adgroup", "")
                        + ", creative="
                        + parsed.optString("creative", "")
                        + ", clickLabel="
                        + parsed.optString("clickLabel", "")
                        + ", costType="
                        + parsed.optString("costType", "")
                        + ", costAmount="
                        + parsed.optString("costAmount", "")
                        + ", costCurrency="
                        + parsed.optString("costCurrency", "")
                        + ", jsonResponse="
                        + parsed.optString("jsonResponse", "")
        );
    }

    /**
     * Revenue is set only when both "revenue" and "currency" are present. For example,
     * {"revenue":9.99,"currency":"USD","orderId":"A1"} leads to setRevenue(9.99, "USD") and
     * setOrderId("A1"). A non-numeric revenue gives NaN through optDouble.
     */
    public static void applyEventParameters(AdjustEvent event, String parameters)
            throws JSONException {
        // With null or empty parameters the event is tracked with its token only.
        if (TextUtils.isEmpty(parameters)) {
            return;
        }

        // Text that is not a JSON object throws JSONException, which reaches trackEvent's catch.
        JSONObject params = new JSONObject(parameters);
        if (params.has("revenue") && params.has("currency")) {
            event.setRevenue(params.optDouble("revenue"), params.optString("currency", ""));
        }

        String tmp;
        tmp = params.optString("orderId", "");
        if (!TextUtils.isEmpty(tmp)) {
            event.setOrderId(tmp);
        }
        tmp = params.optString("callbackId", "");
        if (!TextUtils.isEmpty(tmp)) {
            event.setCallbackId(tmp);
        }
        tmp = params.optString("deduplicationId", "");
        if (!TextUtils.isEmpty(tmp)) {
            event.setDeduplicationId(tmp);
        }
        tmp = params.optString("productId", "");
        if (!TextUtils.isEmpty(tmp)) {
            event.setProductId(tmp);
        }
        tmp = params.optString("purchaseToken", "");
        if (!TextUtils.isEmpty(tmp)) {
            event.setPurchaseToken(tmp);
        }

        // Each value is converted with optString, so numbers and nested objects are passed as
        // their JSON text.
        JSONObject callbackParameters = params.optJSONObject("callbackParameters");
        if (callbackParameters != null) {
            java.util.Iterator<String> iterator = callbackParameters.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                event.addCallbackParameter(key, callbackParameters.optString(key, ""));
            }
        }

        JSONObject partnerParameters = params.optJSONObject("partnerParameters");
        if (partnerParameters != null) {
            java.util.Iterator<String> iterator = partnerParameters.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                event.addPartnerParameter(key, partnerParameters.optString(key, ""));
            }
        }
    }

    /**
     * Leaves "success" as createResult set it and adds the current state to help diagnose the
     * failure.
     */
    public static void fillErrorInfo(String message, JSONObject target) {
        try {
            target.put("message", TextUtils.isEmpty(message) ? "unknown error" : message);
            target.put("initialized", initialized);
            target.put("appToken", appToken);
            target.put("environment", environment);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Starts every response; callers add the remaining fields.
     */
    public static JSONObject createResult(boolean success) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
        } catch (JSONException ignored) {
        }
        return result;
    }

}
