package com.lanlevan.main.ui.find;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevan.main.ui.BaseActivity;

/**
 * The advert of the old home feed: shows the page at the "adviceUrl" extra, following its links
 * in the same view.
 */
public class ShowAdviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView adviceWebView = new WebView(this);
		setContentView(adviceWebView);
		adviceWebView.getSettings().setJavaScriptEnabled(true);
		adviceWebView.setWebViewClient(new WebViewClient());
		adviceWebView.loadUrl(getIntent().getStringExtra("adviceUrl"));
	}
}
