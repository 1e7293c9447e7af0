/*
 * Shows the terms of service page in a WebView and falls back to a refresh button when loading
 * fails. initData configures the view in injectViews before calling loadUrl, so the client and
 * settings are in place for the first request. onReceivedError only records the failure in
 * loadFailed, and onPageFinished uses that flag to choose between the page and the refresh
 * control. The refresh handler clears the flag and reloads.
 */
package com.lanlevan.main.ui.mine.user;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.libs.LogUtil;
import com.lanlevan.main.net.ServerSetting;
import com.lanlevan.main.ui.ActivityBase;

public class ActivityTerm extends ActivityBase {
    /**
     * Shared between the WebViewClient callbacks and the refresh handler; once set, it stays true
     * until the refresh handler clears it.
     */
    private boolean loadFailed = false;
    private final static String TAG = ActivityTerm.class.getSimpleName();

    /**
     * The annotation links this field to the R.id.mWebView view; it must be filled before
     * injectViews runs, or that method dereferences null.
     */
    @FieldTag(index = R.id.mWebView)
    WebView webView;
    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        setContentView(R.layout.activity_webview);
        setTitle(R.string.terms_title);
        injectViews();
        // Loads the address returned by ServerSetting.address for the service page URL.
        webView.loadUrl(ServerSetting.address("http://static.app.example/application/views/help/service.html"));
    }

    /**
     * Tagged with the R.id.refush view id; it clears the failure flag before reloading so a
     * successful retry shows the page again.
     */
    @MethodTag(index = R.id.refush)
    void initMenu() {
        loadFailed = false;
        findViewById(R.id.refush).setVisibility(View.GONE);
        webView.reload();
    }

    /**
     * 初始化控件
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void injectViews() {
        // Remote WebView debugging is turned on only on API 19 and above, where the call exists,
        // and only in builds marked debuggable.
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.getSettings().setBuiltInZoomControls(true);
        // Together with overview mode below, this lays the page out at its own viewport width and
        // then zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading()--->");
                // Loads every link inside this WebView and returns true, so navigation never
                // leaves the app for a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.i(TAG, "onLoadResource()--->");
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.i(TAG, "onPageStarted()--->");
                findViewById(R.id.pb).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.i(TAG, "onPageFinished()--->");
                // The page is shown only when no error was recorded for this load; otherwise the
                // refresh control is shown and the progress bar is always hidden.
                webView.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
                findViewById(R.id.refush).setVisibility(loadFailed ? View.VISIBLE : View.GONE);
                findViewById(R.id.pb).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.i(TAG, "onReceivedError()--->description-->" + description + "\n failingUrl" + failingUrl);
                // Only sets the flag; the visible switch happens in onPageFinished, which runs
                // after an error for the same load.
                loadFailed = true;
            }

        });
    }
}
