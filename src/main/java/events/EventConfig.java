/*
 * Acts in one of two roles set by its constructor. As a sender it runs each POST on
 * threadPoolConfig's executor, then posts either the parsed JSON reply or the error to the
 * DomainController through the main handler. Neither constructor sets threadPoolConfig, so it must
 * be assigned before sendRequest. As a report callback with type 22, a success stores the install
 * flag.
 */
package events;

import android.content.Context;
import android.util.Log;

import com.ts.sdk.provider.TsInitProvider;
import com.ts.sdk.report.ReportCallback;

import domain.DomainController;

import g1.CacheStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

import threading.ExecutorConfig;

/**
 * Either the JSON request sender (built with a timeout) or, built with an owner and a type, a
 * report callback: 22 = the install report.
 */
public final class EventConfig implements ReportCallback {
    public final int timeoutSeconds;
    public final boolean logging;
    public final Object owner;
    /**
     * -1 marks the sender form, so onSuccess does nothing for it.
     */
    public final int type;
    public ExecutorConfig threadPoolConfig;

    public EventConfig(int timeoutSeconds, boolean logging) {
        this.timeoutSeconds = timeoutSeconds;
        this.logging = logging;
        this.owner = null;
        this.type = -1;
    }

    public EventConfig(Object owner, int type) {
        this.timeoutSeconds = 0;
        this.logging = false;
        this.owner = owner;
        this.type = type;
    }

    /**
     * POSTs params as a JSON body off the main thread; the listener hears back on the main handler.
     */
    public void sendRequest(String url, HashMap params, DomainController listener) {
        threadPoolConfig.executorService.execute(() -> {
            // Stays -1 when the failure comes before any status, as with a refused connection or a
            // malformed URL.
            int code = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Seconds become milliseconds. A timeout of 0 makes HttpURLConnection wait without
                // limit.
                connection.setConnectTimeout(timeoutSeconds * 1000);
                connection.setReadTimeout(timeoutSeconds * 1000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                String body = new JSONObject(params).toString();
                if (logging) Log.d("EventConfig", "POST " + url + " " + body);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                // Error replies come from the error stream so their text reaches the exception
                // message. That stream can be null, hence the check below.
                InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(answer);
                    }
                }
                String text = answer.toString(StandardCharsets.UTF_8.name());
                if (logging) Log.d("EventConfig", code + " " + text);
                // For example, a 500 reply with body "oops" reaches the listener as
                // onRequestError("HTTP 500: oops", 500).
                if (code / 100 != 2) throw new java.io.IOException("HTTP " + code + ": " + text);
                // A 2xx body that is not a JSON object throws here, and the error carries its real
                // status, such as 200.
                JSONObject response = new JSONObject(text);
                threadPoolConfig.mainHandler.post(() -> listener.onResponse(response));
            } catch (Exception e) {
                // The lambda needs an effectively final copy because code is reassigned inside the
                // try.
                int errorCode = code;
                // String.valueOf turns a null exception message into "null".
                threadPoolConfig.mainHandler.post(() -> listener.onRequestError(String.valueOf(e.getMessage()), errorCode));
            }
        });
    }

    @Override
    public void onSuccess() {
        if (type == 22) {
            Context context = ((TsInitProvider) owner).getContext();
            CacheStore.open(context, "install_cache").prefs.edit().putBoolean("install_cache_key", true).apply();
        }
    }

    @Override
    public void onFailure() {
        // EventReport keeps the payload and retries it.
    }
}
