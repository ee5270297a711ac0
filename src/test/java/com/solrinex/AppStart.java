package com.solrinex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.google.gson.Gson;
import com.solrinex.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start: the stand-in server on a free loopback port, the app's settings pointed at it, then
 * MainActivity launched as Android launches it. Prints the loaded URL and what the server received.
 */
@RunWith(AppTestRunner.class)
public class AppStart {
    /**
     * Created on the first attach and reused afterwards. serve resets its config and request log
     * on each attach.
     */
    public static StandInServer server;

    /** Called as the app attaches, before TsInitProvider starts. */
    static void serve(Context app) {
        try {
            if (server == null) {
                server = new StandInServer(File.createTempFile("server", ".json"));
            }
            // Each attach starts from the default config and an empty log, so a test sees only the
            // requests it caused.
            write(Files.readString(new File("stubs/standin/server.json").toPath()));
            server.received.clear();
            // The meta-data is set on the package manager's own package info, before the providers
            // read ts_server_url.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("ts_server_url", server.url() + "/ts/event");
        } catch (Exception e) {
            // attachBaseContext cannot throw checked exceptions, so they are wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until value gives non-null, for at most 10 s. */
    public static <T> T idleUntil(Supplier<T> value) throws InterruptedException {
        // If the deadline passes, the last value is returned, possibly null. The sleep gives
        // background threads time between idles.
        long deadline = System.currentTimeMillis() + 10000;
        T result;
        while ((result = value.get()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    /** Makes the stand-in server answer path with value (see StandInServer). */
    public static void answer(String path, Object value) throws Exception {
        // Reads the whole config and changes only the one path key.
        JSONObject config = new JSONObject(Files.readString(server.config.toPath()));
        write(config.put(path, value).toString());
    }

    /** Replaces the config in one step, so that a request never reads half a file. */
    private static void write(String config) throws Exception {
        // The temporary file sits beside the config, so the move stays on one file system, as
        // ATOMIC_MOVE needs.
        File next = new File(server.config.getPath() + ".next");
        Files.writeString(next.toPath(), config);
        Files.move(next.toPath(), server.config.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * A GET request with a gesture and no headers, for calling WebViewClient methods directly.
     */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * The server URL is stored as the only API domain unless a test already stored its own list.
     * The package's launch intent starts the activity as the launcher would.
     */
    public static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("domain_config", 0);
        if (!prefs.contains("api_domains")) {
            prefs.edit().putString("api_domains", new Gson().toJson(List.of(server.url()))).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        String url = idleUntil(() -> shadowOf(activity.webView).getLastLoadedUrl());
        // Leaves time for requests sent after the page load to reach the log.
        Thread.sleep(500);
        System.out.println("Loaded URL: " + url);
        for (String request : server.received) System.out.println("Server received: " + request);
    }
}
