/*
 * Sends analytics events to a server URL and keeps failed payloads for retry. reportEvent and
 * repostEvent hand the work to a background executor. There getJson builds the payload,
 * sendJsonData posts it and maps the reply's code to a ResultCode, and the callback then runs on
 * the main handler. A failure stores the payload by event id in a map and in a preference store.
 * reportCache then schedules doReportCache twenty seconds later, which resends each stored payload
 * and removes it from both places on success. init must run first, because the context supplies
 * the package name and opens the store.
 */
package com.ts.sdk.report;

import Y.AppParams;

import android.content.Context;
import android.text.TextUtils;

import com.ts.sdk.bean.Event;

import e1.HttpRequest;
import e1.ResultCode;

import g1.CacheStore;
import g1.ConfigParams;
import g1.GaidHelper;
import g1.NamedThreadFactory;
import g1.SdkUtils;
import g1.StringUtils;
import g1.TaskExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReport {

    private static final String LOCAL_CACHE_FILE_NAME = "event_cache";
    /**
     * This is null until init sets it; getJson and every cache method dereference it.
     */
    private Context mContext;


    private HttpRequest request;
    public static final String TAG = "EventReport";

    /**
     * It is volatile because doReportCache clears it on a scheduler thread without taking the lock
     * that reportCache holds.
     */
    private volatile boolean isStartedScheduled = false;

    /**
     * Holds pending payloads keyed by event id, mirroring the event_cache store. A later failure
     * for the same id replaces the earlier payload. ConcurrentHashMap lets doReportCache remove
     * entries while iterating as other threads add them.
     */
    private ConcurrentHashMap<String, String> eventCache;

    private EventReport() {
        request = new HttpRequest();
        eventCache = new ConcurrentHashMap<>();
    }

    /**
     * options is never read; EventReportHolder passes null.
     */
    EventReport(ReportOptions options) {
        this();
    }

    public static EventReport getInstance() {
        return EventReportHolder.INSTANCE;
    }

    /**
     * nonce is a fresh random 8-character string on every call, so two builds of the same event
     * differ.
     */
    private String getJson(Event event, Map<String, Object> eventParams) {
        String nonce = StringUtils.randomString(8);
        // Read from memory first, then the local store, then parse from the config data
        String code;
        // The lock is shared by the code, pn and channel lookups, so concurrent builds cannot
        // parse and persist at once. For example, with an empty field, an empty stored key and
        // non-empty configData, the parsed value is cached in both places, and later calls stop at
        // the first check.
        synchronized (StringUtils.class) {
            if (!TextUtils.isEmpty(StringUtils.cachedCode)) {
                code = StringUtils.cachedCode;
            } else {
                code = StringUtils.store().prefs.getString("key_cached_code", "");
                if (!TextUtils.isEmpty(code)) {
                    StringUtils.cachedCode = code;
                } else if (!TextUtils.isEmpty(StringUtils.configData)) {
                    // If parsing yields null, "" is stored but code stays null for this call.
                    // JSONObject.put then leaves the code key out.
                    StringUtils.cachedCode = (String) StringUtils.parseValue(StringUtils.configData, "code", String.class);
                    StringUtils.store().put("key_cached_code", StringUtils.cachedCode == null ? "" : StringUtils.cachedCode);
                    SdkUtils.log("code = " + StringUtils.cachedCode);
                    code = StringUtils.cachedCode;
                } else {
                    code = "";
                }
            }
        }
        String pn;
        synchronized (StringUtils.class) {
            if (!TextUtils.isEmpty(StringUtils.cachedPn)) {
                pn = StringUtils.cachedPn;
            } else {
                pn = StringUtils.store().prefs.getString("key_cached_pn", "");
                if (!TextUtils.isEmpty(pn)) {
                    StringUtils.cachedPn = pn;
                } else if (!TextUtils.isEmpty(StringUtils.configData)) {
                    StringUtils.cachedPn = (String) StringUtils.parseValue(StringUtils.configData, "pn", String.class);
                    StringUtils.store().put("key_cached_pn", StringUtils.cachedPn == null ? "" : StringUtils.cachedPn);
                    SdkUtils.log("pn = " + StringUtils.cachedPn);
                    pn = StringUtils.cachedPn;
                } else {
                    pn = "";
                }
            }
        }
        String pkg = mContext.getPackageName();
        String channel;
        synchronized (StringUtils.class) {
            if (!TextUtils.isEmpty(StringUtils.cachedChannel)) {
                channel = StringUtils.cachedChannel;
            } else {
                channel = StringUtils.store().prefs.getString("key_cached_channel", "");
                if (!TextUtils.isEmpty(channel)) {
                    StringUtils.cachedChannel = channel;
                } else if (!TextUtils.isEmpty(StringUtils.configData)) {
                    StringUtils.cachedChannel = (String) StringUtils.parseValue(StringUtils.configData, "channel", String.class);
                    StringUtils.store().put("key_cached_channel", StringUtils.cachedChannel == null ? "" : StringUtils.cachedChannel);
                    SdkUtils.log("channel = " + StringUtils.cachedChannel);
                    channel = StringUtils.cachedChannel;
                } else {
                    channel = "";
                }
            }
        }
        String aid = SdkUtils.getAid();
        String gaid = GaidHelper.getGaid();
        long ts = event.getTs();
        long currentTimeMillis = System.currentTimeMillis();
        EventInternalBean eventInternalBean = new EventInternalBean(event, nonce, code, pn, pkg, channel, aid, gaid, ts, currentTimeMillis);
        // Caller entries are written after the constructor's uid and currency, so a same-named key
        // wins. For example, Event uid "u1" with {"uid":"u2"} sends "u2". A JSONException ends the
        // loop and keeps the entries already added.
        if (!eventParams.isEmpty()) {
            JSONObject oldEventParams = eventInternalBean.getEventParams();

            try {
                for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
                    oldEventParams.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventId", eventInternalBean.getEventId());
            jsonObject.put("eventName", eventInternalBean.getEventName());
            jsonObject.put("code", eventInternalBean.getCode());
            jsonObject.put("pn", eventInternalBean.getPn());
            jsonObject.put("pkg", eventInternalBean.getPkg());
            jsonObject.put("channel", eventInternalBean.getChannel());
            jsonObject.put("aid", eventInternalBean.getAid());
            jsonObject.put("gaid", eventInternalBean.getGaid());
            jsonObject.put("ts", eventInternalBean.getTs());
            // Nothing here calls setUid, so this value is null and JSONObject.put drops the
            // top-level uid key.
            jsonObject.put("uid", eventInternalBean.getUid());
            jsonObject.put("eventParams", eventInternalBean.getEventParams());
            jsonObject.put("timestamp", eventInternalBean.getTimestamp());
            jsonObject.put("nonce", eventInternalBean.getNonce());
            jsonObject.put("reportMethod", "SDK");
            JSONObject extJsonObject = new JSONObject();
            extJsonObject.put("shareConfigId", getParams().getShareConfigId());
            // ext goes into the payload as a JSON string, not a nested object.
            jsonObject.put("ext", extJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A missing msg or code leaves that field unset, and unparseable text gives a bean with
     * nothing set. The callers' ResultCode.valueOf then throws, which they treat as a failure.
     */
    private ResponseBean jsonToBean(String jsonStr) {
        ResponseBean responseBean = new ResponseBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("msg")) {
                responseBean.setMsg(jsonObject.getString("msg"));
            }

            if (jsonObject.has("code")) {
                responseBean.setCode(jsonObject.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseBean;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A new AppParams is created on every call; the server URL and the share config id are read
     * through it.
     */
    public ConfigParams getParams() {
        return new AppParams(9);
    }

    /**
     * Keeps the application context rather than the passed one, so the singleton holds no
     * Activity.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        SdkUtils.log("init");
    }

    private void doReportCache() {
        // The flag is cleared first, so a failure saved during this pass can schedule the next
        // one.
        isStartedScheduled = false;
        for (String key : eventCache.keySet()) {
            String val = eventCache.get(key);
            if (TextUtils.isEmpty(val)) continue;
            try {
                String post = request.post(getParams().getServerUrl(), val);
                ResponseBean responseBean = jsonToBean(post);
                // valueOf throws for an unknown or missing code; the catch keeps that entry and the
                // pass goes on.
                ResultCode resultCode = ResultCode.valueOf(responseBean.getCode());
                // Only SUCCESS removes the entry from memory and the store. Other codes and
                // exceptions keep it, and it is retried only when reportCache is called again.
                if (resultCode == ResultCode.SUCCESS) {
                    eventCache.remove(key);
                    CacheStore cacheStore = CacheStore.open(getContext(), LOCAL_CACHE_FILE_NAME);
                    cacheStore.prefs.edit().remove(key).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SdkUtils.log("reportCache exception:" + e.getMessage());
            }
        }
    }

    /**
     * The flag makes at most one retry pass pending at a time; the pass clears it as it starts, so
     * a later failure schedules the next one.
     */
    public synchronized void reportCache() {
        if (isStartedScheduled) {
            return;
        }
        CacheStore cacheStore = CacheStore.open(getContext(), LOCAL_CACHE_FILE_NAME);
        // Entries already in memory win over the stored copy, and empty stored values are skipped.
        Map<String, String> allEventCache = (Map<String, String>) cacheStore.prefs.getAll();
        SdkUtils.log("resetReportCache SP cache size: " + allEventCache.size());
        for (String key : allEventCache.keySet()) {
            String val = allEventCache.get(key);
            if (eventCache.containsKey(key) || TextUtils.isEmpty(val)) continue;
            eventCache.put(key, val);
        }
        SdkUtils.log("resetReportCache size: " + eventCache.size());
        // A pass is scheduled only when there is something to send and a server URL exists;
        // otherwise the shared scheduler is shut down.
        if (!eventCache.isEmpty() && !TextUtils.isEmpty(getParams().getServerUrl())) {
            isStartedScheduled = true;
            // A shut-down executor rejects new tasks, so it is recreated with four threads.
            if (TaskExecutor.scheduler.isShutdown()) {
                TaskExecutor.scheduler = Executors.newScheduledThreadPool(4, new NamedThreadFactory("Taurus_ScheduledThreadPool", 0));
            }
            TaskExecutor.scheduler.schedule(this::doReportCache, 20L, TimeUnit.SECONDS);
        } else {
            if (!TaskExecutor.scheduler.isShutdown()) {
                TaskExecutor.scheduler.shutdown();
            }
            isStartedScheduled = false;
        }
    }

    private void doReportEvent(Event event, ReportCallback reportCallback) {
        String json = getJson(event, new HashMap<>());
        sendJsonData(event.getEventId(), json, reportCallback);
    }

    /**
     * This runs on the main handler's thread, so on failure saveLocalCache, its store write and
     * reportCache run there too.
     */
    private void handleSendResult(ResultCode result, ReportCallback reportCallback, String eventId, String json) {
        if (result == ResultCode.SUCCESS) {
            reportCallback.onSuccess();
        } else {
            SdkUtils.log("reportEvent failed name:" + result.name());
            reportCallback.onFailure();
            saveLocalCache(eventId, json);
        }
    }

    /**
     * Writes to memory before the store, then calls reportCache, which does nothing while a pass
     * is already pending.
     */
    private void saveLocalCache(String eventId, String json) {
        eventCache.put(eventId, json);
        CacheStore cacheStore = CacheStore.open(getContext(), LOCAL_CACHE_FILE_NAME);
        cacheStore.put(eventId, json);
        reportCache();
    }

    /**
     * Runs on TaskExecutor.executor; callbacks are delivered on the main handler.
     */
    public void reportEvent(Event event, ReportCallback reportCallback) {
        TaskExecutor.executor.execute(() -> doReportEvent(event, reportCallback));
    }

    /**
     * On any exception the payload is cached and reportCallback gets onFailure, as for a FAIL code.
     */
    private void sendJsonData(String eventId, String json, ReportCallback reportCallback) {
        try {
            String resultStr = request.post(getParams().getServerUrl(), json);
            ResponseBean responseBean = jsonToBean(resultStr);
            // Enum.valueOf throws for a null or unrecognised code, so such a reply takes the catch
            // path.
            ResultCode result = ResultCode.valueOf(responseBean.getCode());
            TaskExecutor.mainHandler.post(() -> handleSendResult(result, reportCallback, eventId, json));
        } catch (Exception e) {
            SdkUtils.log("reportEvent map exception:" + e.getMessage());
            saveLocalCache(eventId, json);
            // Unlike the result path, the save here happens on the executor thread, before the
            // callback is posted.
            TaskExecutor.mainHandler.post(reportCallback::onFailure);
            e.printStackTrace();
        }
    }

    /**
     * Takes the same path as reportEvent, with eventParams merged into the payload. Pass an empty
     * map for none, since getJson calls isEmpty on it.
     */
    public void repostEvent(Event event, Map<String, Object> eventParams, ReportCallback reportCallback) {
        TaskExecutor.executor.execute(() -> {
            String json = getJson(event, eventParams);
            sendJsonData(event.getEventId(), json, reportCallback);
        });
    }
}
