/*
 * Tries an ordered list of domains one request at a time, moving to the next domain whenever a
 * request fails or its reply cannot be parsed. The controller instance (type 2) holds the request
 * sender in owner and the DomainConfig in payload. Each attempt creates a listener instance of
 * type 0 (W2A config) or type 1 (device finger channel) that remembers the list, its position and
 * the controller, and calls back into the controller with position + 1. When the list runs out, a
 * failure runnable is posted to the activity's UI thread. A successful config reply updates the
 * stored web URL and API domain pool and moves the winning domain to the front; a successful
 * channel reply stores the link parameter and domain, then loads the initial URL.
 */
package domain;

import android.content.SharedPreferences;
import android.util.Log;

import callbacks.DomainCallback;
import callbacks.DomainErrorRunnable;

import events.EventConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.ThreadTask;

import app.webbridge.WebBridge;

public final class DomainController {

    // 0: listener for the W2A config request, 1: listener for the device finger channel request,
    // 2: the controller itself.
    public final int type;
    /**
     * The owning controller for listeners; the request sender for the controller.
     */
    public Object owner;
    /**
     * Listener 0: the domain being tried. Listener 1: the DomainCallback. Controller: the last
     * link parameter received.
     */
    public Object callback;
    /**
     * Listener 0: the DomainCallback. Listener 1: the request parameter map. Controller: the
     * DomainConfig.
     */
    public Object payload;
    public List urls;
    /**
     * For listeners, the position of the tried domain in urls; for the controller, reset to 0
     * after a success.
     */
    public int index;

    public DomainController() {
        // owner and payload stay null here and must be assigned before the try methods or
        // responses run, because those cast and dereference them.
        this.type = 2;
    }

    public static void updateApiWebUrl(DomainController controller, String newUrl) {
        DomainConfig configManager = (DomainConfig) controller.payload;
        String currentApiWebUrl = ((SharedPreferences) configManager.prefs)
                .getString("api_web_url", "");
        // Compared against the stored value, which defaults to an empty string when the key is
        // absent.
        if (newUrl.equals(currentApiWebUrl)) {
            Log.d("DomainController", "New API Web URL is same as current, no action needed");
        } else {
            Log.d("DomainController", "New API Web URL is different, processing URL pool");
            List webUrlPool = (List) configManager.webUrls;
            // The incoming URL is removed from the pool so it is not kept both as current and as a
            // fallback.
            if (webUrlPool.contains(newUrl)) {
                webUrlPool.remove(newUrl);
                Log.d("DomainController", "Removed new URL from pool: " + newUrl);
            }
            // On the first run there is no stored URL, so the pool is left unchanged and is not
            // saved.
            if (currentApiWebUrl != null && !currentApiWebUrl.isEmpty()) {
                String sanitizedCurrentUrl = WebBridge.sanitizeUrl(currentApiWebUrl);
                ((List) configManager.webUrls).remove(sanitizedCurrentUrl);
                ((List) configManager.webUrls).add(0, sanitizedCurrentUrl);
                // After the old URL is moved to the front, only 10 entries are kept, so the oldest
                // fall off.
                if (((List) configManager.webUrls).size() > 10)
                    configManager.webUrls = ((List) configManager.webUrls).subList(0, 10);

                configManager.saveDomains("web_urls", (List) configManager.webUrls);
                Log.d("DomainController", "Added old API URL to pool: " + currentApiWebUrl);
            }
            String sanitizedNewUrl = WebBridge.sanitizeUrl(newUrl);
            ((SharedPreferences) configManager.prefs).edit()
                    .putString("api_web_url", sanitizedNewUrl).apply();
            Log.d("DomainManager", "Saved API Web URL: " + sanitizedNewUrl);
            // Turns on the same flag that gates nested scroll dispatch on the config instance.
            configManager.nestedEnabled = true;
            Log.d("DomainManager", "Set should use API URL: true");
            Log.d("DomainController", "Saved new API Web URL and set flag: " + newUrl);
            controller.index = 0;
            Log.d("DomainController", "URL index reset to 0");
        }
    }

    public static String extractHost(String url) {
        if (url != null && !url.trim().isEmpty()) {
            try {
                if (url.startsWith("https://")) url = url.substring(8);
                else if (url.startsWith("http://")) url = url.substring(7);
                if (url.startsWith("www.")) url = url.substring(4);
                int slashIndex = url.indexOf('/');
                // A slash at index 0, or no slash, returns the stripped string whole.
                return slashIndex > 0 ? url.substring(0, slashIndex) : url;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestError(String message, int code) {
        // Only type 0 retries config domains; any other type retries the finger-channel list with
        // the stored parameters.
        switch (this.type) {
            case 0 -> {
                Log.e("DomainController", "API request failed: " + code + " - " + message);
                int nextIndex = this.index + 1;
                ((DomainController) this.owner).tryApiDomains(this.urls, nextIndex,
                        (DomainCallback) this.payload);
            }
            default -> {
                Log.e("DomainController", "API request failed: " + code + " - " + message);
                int nextIndex = this.index + 1;
                ((DomainController) this.owner).tryDeviceFingerDomains(
                        (HashMap) this.payload,
                        this.urls, nextIndex,
                        (DomainCallback) this.callback);
            }
        }
    }

    public void onResponse(JSONObject response) {
        switch (this.type) {
            case 0 -> {
                DomainCallback callback = (DomainCallback) this.payload;
                DomainController controller = (DomainController) this.owner;
                try {
                    JSONArray apiUrlsJson = response.getJSONArray("apiUrl");
                    List apiUrls = new ArrayList();
                    try {
                        // A bad entry stops the loop, but the URLs collected before it are kept.
                        // Entries without "url" are skipped.
                        for (int i = 0; i < apiUrlsJson.length(); i++) {
                            JSONObject item = apiUrlsJson.getJSONObject(i);
                            if (item.has("url")) {
                                apiUrls.add(item.getString("url"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing "frontUrl" or "apiUrl" throws, and the outer catch tries the next
                    // domain.
                    String frontUrl = response.getString("frontUrl");
                    updateApiWebUrl(controller, frontUrl);

                    ((DomainConfig) controller.payload).saveApiDomains(apiUrls);

                    String successUrl = (String) this.callback;
                    List currentDomains = (List) ((DomainConfig) controller.payload).domains;
                    // The domain that answered moves to the front. Saving the live list back
                    // merges it with itself, so the winner stays first under the cap of 20.
                    if (currentDomains.contains(successUrl)) currentDomains.remove(successUrl);
                    currentDomains.add(0, successUrl);
                    ((DomainConfig) controller.payload).saveApiDomains(currentDomains);

                    extractHost(frontUrl);
                    controller.index = 0;
                    Log.d("DomainController", "URL index reset to 0");

                    // Posted with 1; the exhausted-list path posts the same runnable type with 0.
                    Runnable callbackRunnable = new DomainErrorRunnable(callback, 1);
                    callback.activity.runOnUiThread(callbackRunnable);
                } catch (Exception e) {
                    Log.e("DomainController", "Failed to parse response", e);
                    int nextIndex = this.index + 1;
                    controller.tryApiDomains(this.urls, nextIndex, callback);
                }
            }
            default -> {
                DomainCallback callback = (DomainCallback) this.callback;
                DomainController controller = (DomainController) this.owner;
                try {
                    Log.i("DomainController", "onSuccess: ");
                    DomainConfig configManager = (DomainConfig) controller.payload;
                    // The counter is incremented with commit(), so it is written synchronously
                    // before the rest of the reply is handled.
                    int successCount = ((SharedPreferences) configManager.prefs)
                            .getInt("key_is_get_channel_info", 0);
                    int newCount = successCount + 1;
                    ((SharedPreferences) configManager.prefs).edit()
                            .putInt("key_is_get_channel_info", newCount).commit();
                    if (response.has("linkParam")) {
                        String param = response.getString("linkParam");
                        // Only the first "&" is replaced; for example, "&a=1&b=2" becomes
                        // "?a=1&b=2".
                        if (param != null && param.startsWith("&")) {
                            param = param.replaceFirst("&", "?");
                        }
                        ((SharedPreferences) ((DomainConfig) controller.payload).prefs).edit()
                                .putString("key_param", param).commit();
                        controller.callback = param;
                    }
                    if (response.has("domain")) {
                        DomainConfig configManager2 = (DomainConfig) controller.payload;
                        String domain = response.getString("domain");
                        ((SharedPreferences) configManager2.prefs).edit()
                                .putString("key_domain", domain).commit();
                    }
                    // Called on whatever thread delivers the response, not posted to the UI thread
                    // like the config path.
                    callback.activity.loadInitialUrl();
                } catch (Exception e) {
                    Log.e("DomainController", "Failed to parse response", e);
                    int nextIndex = this.index + 1;
                    controller.tryDeviceFingerDomains(
                            (HashMap) this.payload,
                            this.urls, nextIndex,
                            callback);
                }
            }
        }
    }

    public void tryApiDomains(List list, int position, DomainCallback callback) {
        // Reaching the end of the list, including an empty list, reports failure once on the UI
        // thread.
        if (position >= list.size()) {
            Log.e("DomainController", "All API domains failed");
            Runnable errorRunnable = new DomainErrorRunnable(callback, 0);
            callback.activity.runOnUiThread(errorRunnable);
        } else {
            String domain = (String) list.get(position);
            // The log counts from 1, so position 0 of 3 shows as [1/3].
            Log.d("DomainController", "Trying API domain [" + (position + 1) + "/" + list.size() + "]: " + domain);
            String apiUrl = domain + "/app/system/getW2AConfig";
            HashMap params = new HashMap();
            params.put("configCode", "sv3bb");
            // The listener keeps the tried domain so that, on success, it can be moved to the
            // front of the pool.
            DomainController listener = new DomainController(this, domain, callback, list, position, 0);
            ((EventConfig) this.owner).sendRequest(apiUrl, params, listener);
        }
    }

    public void tryDeviceFingerDomains(HashMap params, List list, int position, DomainCallback callback) {
        if (position >= list.size()) {
            Log.e("DomainController", "All API domains failed");
            Runnable failureTask = new ThreadTask(callback, 4);
            callback.activity.runOnUiThread(failureTask);
        } else {
            String domain = (String) list.get(position);
            Log.d("DomainController", "Trying API domain [" + (position + 1) + "/" + list.size() + "]: " + domain);
            String apiUrl = domain + "/app/system/queryDeviceFingerChannel";
            HashMap fixParam = new HashMap();
            try {
                // All parameters are sent as one JSON string under "fix". If serialization fails,
                // the request is still sent without that field.
                fixParam.put("fix", WebBridge.mapToJsonString(params));
            } catch (JSONException ignored) {
            }
            DomainController listener = new DomainController(this, callback, params, list, position, 1);
            ((EventConfig) this.owner).sendRequest(apiUrl, fixParam, listener);
        }
    }

    public DomainController(DomainController controller, Object callback, Object payload, List list, int index, int type) {
        this.type = type;
        this.owner = controller;
        this.callback = callback;
        this.payload = payload;
        this.urls = list;
        this.index = index;
    }
}
