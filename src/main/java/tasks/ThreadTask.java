/*
 * Type 4 restarts loading through the DomainCallback's activity. Any other type reads the picked
 * image from an Intent's Uri on the calling thread and encodes it as a base64 data URL. A script
 * calling the pending callback with it is then loaded on the UI thread, and
 * WebBridge.pendingImageCallback is cleared.
 */
package tasks;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import app.webbridge.FcmTokenCallback;
import app.webbridge.JsCallbackLoadTask;
import app.webbridge.WebBridge;

import callbacks.DomainCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 4 = the channel request failed everywhere: load the page anyway. 3 = (background thread) read the
 * picked image and hand it to the pending JS callback as a data URL.
 */
public final class ThreadTask implements Runnable {
    public final Object target;
    public final int type;

    public ThreadTask(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 4) {
            ((DomainCallback) target).activity.loadInitialUrl();
            return;
        }
        FcmTokenCallback callback = WebBridge.pendingImageCallback;
        // With no pending callback there is nothing to deliver, so the file isn't read.
        if (callback == null) return;
        try {
            Uri uri = ((Intent) target).getData();
            String mime = WebBridge.activity.getContentResolver().getType(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = WebBridge.activity.getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // Falls back to image/jpeg when the content resolver reports no type.
            String dataUrl = "data:" + (mime == null ? "image/jpeg" : mime) + ";base64,"
                    + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // The data URL sits inside single quotes in the script. NO_WRAP base64 contains no
            // newlines or quotes that could break the call.
            String script = "javascript:" + callback.callbackName + "('" + dataUrl + "')";
            WebBridge.activity.runOnUiThread(new JsCallbackLoadTask(script, 0));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null Uri or stream, makes the page's callback go through
            // sendEmptyTokenToJs instead.
            callback.sendEmptyTokenToJs();
        }
        // Cleared on both paths so a later pick cannot reuse this callback.
        WebBridge.pendingImageCallback = null;
    }
}
