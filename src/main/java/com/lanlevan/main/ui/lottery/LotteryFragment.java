/*
 * Shows a web page in a WebView with back, reload and side-menu buttons. onCreateView reuses one
 * cached root view, then runs initview, initWebView, settingWebView and loadUrl in that order,
 * since the later steps use the widgets initview binds. loadUrl loads the static targetUrl once
 * and clears it, or loads the default page when nothing is loaded yet; setUserVisibleHint repeats
 * this whenever the tab becomes visible. The WebViewClient keeps same-host links inside, drives a
 * progress dialog and sets the title, and a JavaScript bridge named lotteryCallback lets the page
 * fetch the stored user code, show a toast or open ActivityPano.
 */
package com.lanlevan.main.ui.lottery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.application.network.RequestUrl;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.libs.CommDialog;

public class LotteryFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = LotteryFragment.class.getSimpleName();

	/**
	 * Root view kept across onCreateView calls so the WebView and its loaded page survive; it is
	 * also non-null only once the widgets exist.
	 */
	private View view;

	private WebView show_lotteryWeb;
	private Context context;
	private ImageView wbeBackIv;
	private ImageView refushIv;

	private static final String APP_CACAHE_DIRNAME = "/webcache";

	/**
	 * Static, so it can be set before this fragment is built or shown; loadUrl loads it once and
	 * then sets it back to null.
	 */
	public static String targetUrl;

	/**
	 * An instance method, so a caller needs an existing fragment to reach it; it returns a fresh
	 * fragment with no arguments.
	 */
	public LotteryFragment newInstance() {

		LotteryFragment lf = new LotteryFragment();

		return lf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive before onCreateView, when show_lotteryWeb is still null,
		// so loading waits until the view exists.
		if (isVisibleToUser && view != null) {
			loadUrl();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a repeat call the cached view may still sit in its old container; a view can have
		// only one parent, so it is detached before being returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragemnt_lottery, container, false);
		} else if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {

				parent.removeView(view);
			}
		}
		// initview must run first because the next three calls use show_lotteryWeb and titleTx,
		// which it assigns.
		initview(view);
		initWebView();
		settingWebView();
		loadUrl();
		return view;
	}

	/**
	 * For example, with targetUrl set it loads that URL and clears it; on the next call targetUrl
	 * is null and getUrl is non-null, so the current page stays; a never-loaded WebView gets
	 * DEFUT_LOTTERY.
	 */
	private void loadUrl() {
		if (targetUrl != null) {
			show_lotteryWeb.loadUrl(targetUrl);
			targetUrl = null;
		} else if (show_lotteryWeb.getUrl()==null){
			show_lotteryWeb.loadUrl(RequestUrl.DEFUT_LOTTERY);
		}
	}

	@Override
	public void onStart() {
		// Writes 2 to standard output as a lifecycle marker; onResume, onPause, onDestroyView and
		// onDestroy write 3 to 6 the same way.
		System.out.println(2);
		super.onStart();
	}

	@Override
	public void onResume() {
		System.out.println(3);
		super.onResume();
	}

	@Override
	public void onPause() {
		System.out.println(4);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		System.out.println(5);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println(6);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wbeBackIv:
			show_lotteryWeb.goBack();
			break;
		case R.id.refushIv:
			show_lotteryWeb.reload();
			break;
		case R.id.iv_menu_left:
			((ActivityMain) getActivity()).setSlidingToggle();
			break;

		default:
			break;
		}
	}

	private void initview(View v) {

		View titleView = v.findViewById(R.id.lotterTitleBar);
		// The right title-bar button is hidden on this screen; only the left menu button is used.
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		show_lotteryWeb = (WebView) v.findViewById(R.id.show_lotteryWeb);
		wbeBackIv = (ImageView) v.findViewById(R.id.wbeBackIv);
		refushIv = (ImageView) v.findViewById(R.id.refushIv);
		title_menu = (ImageView) titleView.findViewById(R.id.iv_menu_left);

		titleTx = (TextView) titleView.findViewById(R.id.tv_title);

		title_menu.setOnClickListener(this);
		wbeBackIv.setOnClickListener(this);
		refushIv.setOnClickListener(this);
	}

	private ImageView title_menu;
	private TextView titleTx;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {

		// 如果图片不显示，只需要在WebView初始化时加上：
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			show_lotteryWeb.getSettings().setLoadsImagesAutomatically(true);
		}else{
			show_lotteryWeb.getSettings().setLoadsImagesAutomatically(false);
		}
		// Remote debugging of the page is turned on only when the app is built debuggable.
		if (Build.VERSION.SDK_INT >= 19 && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {// 如果SDK版本>= 19 则可以开启调试H5页面模式
			WebView.setWebContentsDebuggingEnabled(true);
		}
		show_lotteryWeb.getSettings().setJavaScriptEnabled(true);
		show_lotteryWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		show_lotteryWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
		show_lotteryWeb.getSettings().setDomStorageEnabled(true);
		show_lotteryWeb.getSettings().setDatabaseEnabled(true);
		show_lotteryWeb.getSettings().setAppCacheEnabled(true);

	}
	
	@SuppressLint("JavascriptInterface") 
	private void settingWebView() {
		
		// Enabled here as well, so the bridge added below works even without initWebView having
		// run.
		show_lotteryWeb.getSettings().setJavaScriptEnabled(true);
		show_lotteryWeb.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the lottery page's own host loads here, where lotteryCallback answers the page;
				// a link to another site opens in the browser.
				String host = Uri.parse(url).getHost();
				// A tel: or mailto: link has no host, so it takes the intent branch; if no app can
				// handle the intent, the click is dropped.
				if (host != null && host.equals(Uri.parse(view.getUrl()).getHost())) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					if (intent.resolveActivity(context.getPackageManager()) != null) {
						startActivity(intent);
					}
				}
				// Returning true in both branches means the WebView never follows the link on its
				// own.
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Log.i(TAG, "onLoadResource url=" + url);
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e(TAG, "onPageStarted");
				// Each page start shows the progress dialog; onPageFinished and onReceivedError
				// close it.
				CommDialog.startProgressDialog(context, true);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Only matters on the pre-KITKAT path, where images were held back until now.
				if(!show_lotteryWeb.getSettings().getLoadsImagesAutomatically()){
					show_lotteryWeb.getSettings().setLoadsImagesAutomatically(true);
				}
				
				String title = view.getTitle();
				// The page's own title replaces the text in the title bar.
				titleTx.setText(title);
				Log.e(TAG, "onPageFinished " + "WebView title=" + title);
				CommDialog.stopProgressDialog();

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Without this the progress dialog opened in onPageStarted could stay over a
				// failed load.
				CommDialog.stopProgressDialog();

			}
		})            ;
		
		show_lotteryWeb.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning false leaves the WebView to show its default alert; confirm and prompt
				// below are logged and passed to the default handling.
				Log.e(TAG, "onJsAlert " + message);
				return false;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				Log.e(TAG, "onJsConfirm " + message);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				Log.e(TAG, "onJsPrompt " + url);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		
		// Visible to page script as window.lotteryCallback; only the methods marked with
		// @JavascriptInterface can be called from it.
		show_lotteryWeb.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid(String order) {
				
			}
            @JavascriptInterface
            public String sendUserCode(){
                // Returns whatever user code SharepreferenceUtil has stored for this context, and
                // logs it.
                String userCode=SharepreferenceUtil.getUserCode(context);
                Log.i("sendUserCode","sendUserCode------"+userCode);

                return userCode;
            }

            @JavascriptInterface
            public void clickWrongInfo(String msg){
                // The message text comes from the page and is shown as a long toast.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

            }
            @JavascriptInterface
            public void openCamera(){
                Intent intent=new Intent();
                intent.setClass(context, ActivityPano.class);
                // Request code 100 tags this launch of ActivityPano when its result returns to
                // this fragment.
                startActivityForResult(intent, 100);

            }
		
		}, "lotteryCallback");
	}
	
	


}
