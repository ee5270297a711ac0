/*
 * Tests the two secondary web screens opened from the bridge: CommonWebViewActivity for ordinary
 * pages and GameWebViewActivity for full-screen games. Each test launches MainActivity, takes its
 * "androidUtils" bridge, calls openCommonActivity or openGameActivity, and builds the target
 * activity from the intent that call started, so the extras are exactly those the bridge wrote.
 * Behaviour is then driven through the screens' WebView clients, download listener, drag listener
 * and back handling. Results are read back from started intents, toasts, dialogs and view
 * positions.
 */
package com.solrinex;

import static com.solrinex.AppStart.launch;
import static com.solrinex.AppStart.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.webbridge.ImageDownloadListener;
import app.webbridge.PopupChromeClient;
import app.webbridge.WebBridge;

import com.solrinex.main.R;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class WebScreensTest {
    private Application app;
    private WebBridge bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("domain_config", 0).edit().putString("key_param", "?p=1").commit();
        bridge = (WebBridge) shadowOf(launch().webView).getJavascriptInterface("androidUtils");
        // Clears intents started during MainActivity's launch, so getNextStartedActivity in the
        // helpers returns the one the bridge started.
        shadowOf(app).clearNextStartedActivities();
    }

    private CommonWebViewActivity openCommon() {
        // Arguments are URL, title and domain; "site.example" is the domain that later decides
        // which links close the page.
        bridge.openCommonActivity("https://pay.example/start", "Pay", "site.example");
        return Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private GameWebViewActivity openGame(String horizontal, String showDialog) {
        // horizontal "1" gives landscape and "0" portrait; showDialog "1" makes leaving ask first,
        // while "0" leaves at once.
        bridge.openGameActivity("https://game.example/play", horizontal, "site.example", showDialog);
        return Robolectric.buildActivity(GameWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Zero times and no meta state; the tests vary only the action and the coordinates.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void commonPageShowsTitleLoadsUrlAndCloses() {
        CommonWebViewActivity page = openCommon();
        assertEquals("Pay", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("https://pay.example/start", shadowOf(page.webView).getLastLoadedUrl());
        // With history, back calls goBack and keeps the page; without history, back finishes it.
        shadowOf(page.webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(page.webView).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // performClick returns true only when a click listener is set, so this shows the back
        // button has one.
        assertTrue(openCommon().findViewById(R.id.back_button).performClick());
        CommonWebViewActivity closed = openCommon();
        closed.findViewById(R.id.close_button).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void commonPageLinksOpenAppsStoreOrCloseOrStay() {
        CommonWebViewActivity page = openCommon();
        WebView web = page.webView;
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, request("upi://pay?pa=shop", true)));
        Intent upi = shadowOf(page).getNextStartedActivity();
        assertEquals("upi://pay?pa=shop", upi.getDataString());
        // The intent carries exactly NEW_TASK, NO_HISTORY and the 1024 bit, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | 1024, upi.getFlags());

        // With activity checks on, starting an unresolvable intent throws, yet the unknown phonepe
        // scheme is still reported as handled.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("phonepe://pay", true)));
        String store = "https://play.google.com/store/apps/details?id=x.y";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        // Because a browser resolves the Play web URL, it is opened as a plain VIEW intent with no
        // package set.
        assertTrue(client.shouldOverrideUrlLoading(web, request(store, true)));
        Intent storeIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(store, storeIntent.getDataString());
        assertNull(storeIntent.getPackage());
        shadowOf(app).checkActivities(false);
        // With checks off again, a market: link is started with its package set to
        // com.android.vending.
        assertTrue(client.shouldOverrideUrlLoading(web, request("market://details?id=x.y", true)));
        assertEquals("com.android.vending", shadowOf(page).getNextStartedActivity().getPackage());

        assertFalse(client.shouldOverrideUrlLoading(web, request("https://other.example/", true)));
        assertFalse(page.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.site.example/home", true)));
        assertTrue(page.isFinishing());
    }

    @Test
    public void popupWindowsOpenInTheExternalBrowser() {
        CommonWebViewActivity page = openCommon();
        PopupChromeClient chrome = (PopupChromeClient) shadowOf(page.webView).getWebChromeClient();
        // The transport carries the popup WebView back to the caller inside the message, following
        // WebView's window-creation protocol.
        WebView.WebViewTransport transport = page.webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(page.webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        // popupView holds the popup until its first navigation, which goes to the external browser
        // and then clears popupView.
        assertSame(chrome.popupView, popup);
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("https://pop.example/", true)));
        assertEquals("https://pop.example/", shadowOf(page).getNextStartedActivity().getDataString());
        assertNull(chrome.popupView);
    }

    @Test
    public void downloadsSaveDataImagesOrOpenTheBrowser() {
        CommonWebViewActivity page = openCommon();
        ImageDownloadListener downloads = (ImageDownloadListener) shadowOf(page.webView).getDownloadListener();
        // The data URL's payload is decoded into imageBytes, and an image_<digits>.png name is
        // derived from the mimetype before a document with that title is requested.
        downloads.onDownloadStart("data:image/png;base64,AQID", "ua", "", "image/png", 3);
        assertArrayEquals(new byte[]{1, 2, 3}, page.imageBytes);
        assertTrue(page.fileName, page.fileName.matches("image_\\d+\\.png"));
        Intent create = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals(page.fileName, create.getStringExtra(Intent.EXTRA_TITLE));
        Uri target = Uri.parse("content://documents/picked.png");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(page.getContentResolver()).registerOutputStream(target, written);
        // Request code 1002 delivers the chosen Uri, and the held bytes are written there.
        page.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(target));
        assertArrayEquals(new byte[]{1, 2, 3}, written.toByteArray());

        // With a null mimetype the name ends in .jpg even though the data URL says gif, so the
        // extension follows the mimetype argument.
        downloads.onDownloadStart("data:image/gif;base64,R0lG", "ua", "", null, 3);
        assertTrue(page.fileName.endsWith(".jpg"));
        downloads.onDownloadStart("data:image/png;base64,@@not base64@@", "ua", "", "image/png", 2);
        assertEquals("Save failed!", ShadowToast.getTextOfLatestToast());
        // A denied storage permission under request 1001 shows the permission toast.
        page.onRequestPermissionsResult(1001, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        assertEquals("Storage permission is required to save the image!", ShadowToast.getTextOfLatestToast());

        // A URL that is not a data URL is opened in the browser with ACTION_VIEW.
        downloads.onDownloadStart("https://files.example/a.zip", "ua", "", "application/zip", 10);
        assertEquals("https://files.example/a.zip", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void gamePageLoadsFullScreenInTheAskedOrientationWithADraggableButton() {
        GameWebViewActivity game = openGame("1", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // The game window must carry FLAG_FULLSCREEN.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WebView web = game.findViewById(R.id.webview);
        assertEquals("https://game.example/play", shadowOf(web).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openGame("0", "1").getRequestedOrientation());

        View button = game.findViewById(R.id.exit_button);
        View.OnTouchListener drag = shadowOf(button).getOnTouchListener();
        int shownX = button.getLeft();
        int shownY = button.getTop();
        // Trace: a press at (100,100) and a move to (130,160) shift the button by +30 and +60 from
        // where it was shown. The new layout applies once the main looper idles.
        drag.onTouch(button, touch(MotionEvent.ACTION_DOWN, 100, 100));
        drag.onTouch(button, touch(MotionEvent.ACTION_MOVE, 130, 160));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shownX + 30, button.getLeft());
        assertEquals(shownY + 60, button.getTop());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        // A move far past the edges clamps the margins: left to screen width minus button width,
        // and top to 0.
        drag.onTouch(button, touch(MotionEvent.ACTION_MOVE, 9000, -9000));
        int width = game.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width - button.getWidth(), params.leftMargin);
        assertEquals(0, params.topMargin);
        drag.onTouch(button, touch(MotionEvent.ACTION_UP, 9000, -9000));
        // Releasing after a drag opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        drag.onTouch(button, touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A press at (50,50) released at (55,58) moves only 5 and 8 pixels, is treated as a tap,
        // and opens the exit dialog.
        drag.onTouch(button, touch(MotionEvent.ACTION_UP, 55, 58));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void exitAsksFirstOnlyWithShowDialog() {
        GameWebViewActivity game = openGame("0", "1");
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave this page?", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and keeps the game running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        WebView web = game.findViewById(R.id.webview);
        // A navigation to the configured domain is intercepted and asks again with a new dialog;
        // the positive button then finishes the game.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://site.example/lobby", true)));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());

        GameWebViewActivity direct = openGame("0", "0");
        // With showDialog "0", back finishes at once with no dialog.
        direct.onBackPressed();
        assertTrue(direct.isFinishing());
    }
}
