/*
 * Shows a page full screen in an orientation taken from the launching intent, with an exit button
 * that TouchListener drags. Back presses go through confirmExit. When the intent's ShowDialog
 * extra is 1, confirmExit first asks in a dialog with a ConfirmClickListener positive button and a
 * dismiss-only negative button.
 */
package com.solrinex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import alert.DialogParams;

import app.webbridge.ConfirmClickListener;
import app.webbridge.DismissClickListener;
import app.webbridge.TouchListener;
import app.webbridge.WebPageClient;

import base.BaseActivity;

import com.solrinex.main.R;

import dialog.DialogSpec;

/**
 * A full-screen game page with a draggable floating exit button.
 */
public class GameWebViewActivity extends BaseActivity {
    public GameWebViewActivity activity;
    public String cleanedUrl;
    /**
     * Copied from the ShowDialog extra, which defaults to 0. Only the value 1 turns on the exit
     * question.
     */
    public int showDialog;
    public int initialX;
    public int initialY;
    public float touchX;
    public float touchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        cleanedUrl = intent.getStringExtra("cleanedUrl");
        showDialog = intent.getIntExtra("ShowDialog", 0);
        // isVertical equal to 1 gives landscape. Anything else, including a missing extra that
        // reads as 0, gives portrait.
        setRequestedOrientation(intent.getIntExtra("isVertical", 0) == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);

        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page client gets this activity and type 1.
        webView.setWebViewClient(new WebPageClient(this, 1));
        findViewById(R.id.exit_button).setOnTouchListener(new TouchListener(this, 0));
        webView.loadUrl(intent.getStringExtra("url"));
    }

    /**
     * With ShowDialog 1 asks before leaving, else leaves at once.
     */
    public void confirmExit() {
        if (showDialog != 1) {
            defaultBackPressed();
            return;
        }
        DialogSpec spec = new DialogSpec(this);
        DialogParams params = (DialogParams) spec.data;
        params.title = getString(R.string.exit_title);
        params.message = getString(R.string.exit_message);
        params.positiveText = getString(R.string.exit_confirm);
        params.positiveListener = new ConfirmClickListener(this);
        params.negativeText = getString(R.string.exit_cancel);
        params.negativeListener = new DismissClickListener();
        spec.create().show();
    }

    @Override
    public void onBackPressed() {
        // confirmExit ends with defaultBackPressed, which calls Activity's own back handling.
        // Calling onBackPressed there would re-enter this override and loop.
        confirmExit();
    }
}
