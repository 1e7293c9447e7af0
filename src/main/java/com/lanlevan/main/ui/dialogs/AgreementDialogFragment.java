/*
 * Shows the registration agreement as a web page inside a full-width, centered, non-cancelable
 * dialog. onCreateDialog builds the inner AgreementDialog. Its create() inflates the layout,
 * configures the WebView and starts loading the page, and the fragment then receives the wrapped
 * Dialog. A progress bar is visible while the page loads, and an error reported by the WebView
 * hides the page once loading ends. The back button closes this dialog and passes a new fragment
 * transaction to AppController.showConfirmDialog.
 */
package com.lanlevan.main.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.net.ServerSetting;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.dialog.DTDialog_agreement;

public class AgreementDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create() wires the views and starts the page load; getDialog() then returns the platform
        // Dialog that the fragment manages.
        AgreementDialog dialog = (AgreementDialog) new AgreementDialog(getActivity()).create();
        dialog.setCancelable(false);
        dialog.setWidthPercentage(1.0F);
        dialog.setGravity(Gravity.CENTER);
        return dialog.getDialog();
    }
    
    /**
     * Holds the views found in create() and the error flag that the WebViewClient callbacks share.
     */
    private class AgreementDialog extends DTDialog_agreement implements View.OnClickListener {
        private DTMenuItem backButton;
        private WebView webView;
        private ProgressBar progressBar;
        /**
         * Set by onReceivedError and read in onPageFinished to decide whether the page is shown.
         */
        private boolean loadError = false;
        
        public AgreementDialog(Context context) {
            super(context);
        }
        
        @Override
        public DTDialog_agreement create() {
            View view = View.inflate(getContext(), R.layout.layout_dialog_registeragreement, null);
            backButton = (DTMenuItem) view.findViewById(R.id.dialog_back);
            webView = (WebView) view.findViewById(R.id.mWebView);
            progressBar = (ProgressBar) view.findViewById(R.id.pb);
            
            backButton.setOnClickListener(this);
            setView(view);
            
            initWebView();
            // initWebView runs first so the settings and client are in place before loadUrl starts
            // the request. The address passes through ServerSetting.address before loading.
            webView.loadUrl(ServerSetting.address("http://oss-static.vendor.example/application/views/help/agreement.html"));
            return super.create();
        }
        
        @SuppressLint("CommitTransaction")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_back:
                    dismiss();
                    // The dialog is dismissed before the next one is requested. getActivity() must
                    // still be attached here, because its fragment manager supplies the
                    // transaction.
                    AppController.getInstance().showConfirmDialog(AgreementDialogFragment.this.getActivity().getSupportFragmentManager().beginTransaction());
                    break;
                default:
                    break;
            }
            
        }
        
        private void initWebView() {
            // setWebContentsDebuggingEnabled exists only from KitKat on, and the flag check limits
            // remote debugging to debuggable builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            
            webView.getSettings().setJavaScriptEnabled(true);
            // 默认缓存策略
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // 网页加载优先级--正常
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
            // 系统内置缩放控件生效
            webView.getSettings().setBuiltInZoomControls(true);
            
            // 自适应屏幕大小
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            
            // 不显示系统缩放控件
            webView.getSettings().setDisplayZoomControls(false);
            // 滚动条覆盖在内容内侧
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            // WebViewClient callbacks run on the UI thread, so they can change the progress bar
            // and the WebView directly.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded in this WebView, and returning true keeps navigation
                    // inside the dialog instead of handing the URL to another app.
                    view.loadUrl(url);
                    return true;
                }
                
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // 显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    // 加载出错时隐藏网页
                    webView.setVisibility(loadError ? View.GONE : View.VISIBLE);
                    // View.findViewById returns the view itself when its own id matches, so this
                    // hides the same bar that was found under R.id.pb.
                    progressBar.findViewById(R.id.pb).setVisibility(View.GONE);
                }
                
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only records the failure; the page is hidden later, when onPageFinished
                    // runs.
                    loadError = true;
                }
            });
        }
    }
}
