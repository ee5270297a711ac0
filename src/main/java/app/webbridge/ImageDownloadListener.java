/*
 * Handles WebView downloads. Base64 data URLs are decoded to image bytes and saved by a path
 * chosen by Android version, and every other URL opens in an external browser. On Android 13 and
 * up, and on Android 9 and below, the bytes and name are parked on the activity's imageBytes and
 * fileName fields before the document picker (request 1002) or the permission request (request
 * 1001) starts, so they outlive this call.
 */
package app.webbridge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.widget.Toast;

import permissionrequest.PermissionRequester;
import com.solrinex.CommonWebViewActivity;
import permissions.PermissionCheck;

public final class ImageDownloadListener implements DownloadListener {

    public final CommonWebViewActivity activity;

    public ImageDownloadListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // 处理 base64 图片
        if (url != null && url.startsWith("data:") && url.contains("base64,")) {
            try {
                // Everything after the first "base64," marker is the payload, and 7 is that
                // marker's length, so "data:image/png;base64,AAAA" yields "AAAA".
                String base64Data = url.substring(url.indexOf("base64,") + 7);
                byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);

                // 获取文件扩展名
                String extension = ".jpg";
                // The extension falls back to .jpg when mimeType is null or names none of the four
                // types. Matching is by substring, so "image/png" gives .png.
                if (mimeType != null) {
                    if (mimeType.contains("jpeg")) extension = ".jpg";
                    else if (mimeType.contains("png")) extension = ".png";
                    else if (mimeType.contains("gif")) extension = ".gif";
                    else if (mimeType.contains("webp")) extension = ".webp";
                }

                // The current time in milliseconds keeps successive names distinct, giving names
                // such as image_<millis>.png.
                String fileName = "image_" + System.currentTimeMillis() + extension;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13+
                    activity.imageBytes = imageBytes;
                    activity.fileName = fileName;

                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker is offered the type that the name's extension carries.
                    intent.setType(WebBridge.imageMimeType(fileName));
                    intent.putExtra(Intent.EXTRA_TITLE, activity.fileName);
                    try {
                        // If starting the picker throws, only a toast is shown, and imageBytes
                        // stays set on the activity.
                        activity.startActivityForResult(intent, 1002);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10-12
                    activity.saveImageToMediaStore(imageBytes, fileName);
                } else {
                    // Android 9 及以下：保存到公共图片目录
                    activity.imageBytes = imageBytes;
                    activity.fileName = fileName;

                    // Write permission is checked only on this pre-Q path. Without it, the save
                    // waits on the request with code 1001; otherwise it runs at once from the
                    // parked fields.
                    if (PermissionCheck.check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.request(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1001);
                    } else {
                        activity.saveImageToPublicFolder(activity.imageBytes, activity.fileName);
                    }
                }

            } catch (Exception e) {
                // A malformed base64 payload or any save error lands here; it is printed and
                // reported by a toast.
                e.printStackTrace();
                Toast.makeText(activity, "Save failed!", Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // 处理 HTTP 下载
        CommonWebViewActivity.openInExternalBrowser(activity, url);
    }

}
