/*
 * Shows the web page behind a discovery carousel item passed in the intent, and offers a share
 * popup for it. initData reads the carousel, rewrites pano show links to the m host, then loads
 * http(s) URLs into the WebView or hands other schemes to an external app and closes. The
 * WebViewClient sends each navigation through handleUrl, which may open the pano player, launch an
 * external app, drop the link or load it in place. The hasLoadError flag, set by main-frame
 * errors, decides on page finish whether the page or the refresh button is shown. The share icons
 * slide in through shakeY and out through shakeX, and three share flags gate clicks and the back
 * key while those animations run.
 */
package com.lanlevan.main.ui.find;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.NetworkUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.libs.TimeUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.libs.share.ShareManager;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.popopwindow.DTPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 仅用于显示发现-轮播背景图内容
 */
public class ActivityWebView extends ActivityBase implements DownloadListener{
    /**
     * Intent extra key. Its value must be a serializable NetFind.DataFindCarousel, which initData
     * reads before anything else.
     */
    public static final String	EXTRA_DATA	                = "data";
    /**
     * The annotation index is the layout id of the bound view. initData and initViews use mWebView
     * right after setContentView, so it must be bound by then.
     */
    @FieldTag(index = R.id.mWebView)
    WebView		           mWebView;
    @FieldTag(index = R.id.web_rl)
    RelativeLayout         web_rl;
    /**
     * Anchor view that showSharePopup passes to the popup's showAtLocation.
     */
    @FieldTag(index = R.id.tv_panel_anchor)
    TextView               panelAnchor;
    /**
     * Share API handle. It is created in initData, used by every share call, and forwarded
     * activity results in onActivityResult.
     */
    private UMShareAPI     shareApi;
    private static final String TAG = ActivityWebView.class.getSimpleName();

    /**
     * Carousel title, shown in the title bar and passed to each share. shareTitle is this title
     * plus the to_share_end string.
     */
    private String                        title;
    private String                        shareTitle;
    /**
     * imgUrl is the share thumbnail. targetUrl is the carousel URL as given, used for sharing and
     * copying. url is the possibly rewritten copy that the WebView loads.
     */
    private String                        imgUrl;
    private String                        targetUrl;
    private String url;

    private NetFind.DataFindCarousel carousel;
    private ImageView weiboView;
    private ImageView pengyouquanView;
    private ImageView weixinView;
    private ImageView qqzoneView;
    private ImageView qqView;
    private ImageView copyView;
    private DTPopupWindow             sharePopup;
    /**
     * isShareAnimating is true from the slide-in start until the follow-up shake_y ends.
     * isShareDismissing covers the exit animation. isShareVisible is true from slide-in until
     * dismissal, and onKeyDown uses it to decide what back does.
     */
    private boolean                   isShareAnimating          = false;
    private boolean                   isShareDismissing         = false;
    private boolean                   isShareVisible            = false;

    private boolean                   isLoading                      = false;
    /**
     * Set only for main-frame errors. It is cleared on page start, on refresh, and when handleUrl
     * consumes a URL.
     */
    private boolean                   hasLoadError                   = false;

    /**
     * The layout must be set before initViews touches mWebView. The empty-URL check runs before
     * any rewrite, so a carousel without a URL ends the activity with a parse-error toast.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        shareApi = UMShareAPI.get(this);
        setContentView(R.layout.activity_webview);
        carousel = (NetFind.DataFindCarousel) getIntent().getSerializableExtra(EXTRA_DATA);
        title    = carousel.getTitle();
        setTitleText(title);
        shareTitle    = title + getResources().getString(R.string.to_share_end);
        imgUrl   = carousel.getImg();
        targetUrl = carousel.getUrl();
        url = targetUrl;
        if (StringUtil.isEmpty(url))
        {
            showToastById(R.string.net_error_dataparse);
            finish();
            return;
        }

        // Pano show links on the www host switch to the m host and gain the traum=true query, so
        // .../pano/show/12 becomes m-host .../pano/show/12?traum=true.
        if(url.contains("http://www.lanlevan.com/pano/show/"))
        {
            url = url.replace("www", "m");
            url += "?traum=true";
        }

        initViews();

        // Only http(s) URLs are loaded here. Any other scheme closes the activity either way, with
        // a toast naming the URL when no app accepts it.
        if (URLUtil.isNetworkUrl(url)) {
            mWebView.loadUrl(url);
        } else {
            boolean success = tryOpenExternal(url);
            if (success) {
                finish();
            } else {
                showToast("链接无法识别:" + url);
                finish();
            }
        }
    }

    /**
     * MethodTag ties this to the view with id refush. Clearing the flag first lets onPageFinished
     * show the page again, unless the reload also fails on the main frame.
     */
    @MethodTag(index = R.id.refush)
    void initMenu()
    {
        hasLoadError = false;

        findViewById(R.id.refush).setVisibility(View.GONE);

        mWebView.reload();
    }

    private void initViews() {
        // Remote debugging of web contents is enabled only on API 19 and later, and only in
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // JavaScript is on, and wide viewport with overview mode fits the page to the screen
        // width. Pinch zoom works, but the on-screen zoom buttons are hidden.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(chromeClient);

        // Download links go to onDownloadStart instead of being fetched inside the WebView.
        mWebView.setDownloadListener(this);
    }

    WebViewClient webViewClient = new WebViewClient() {

        // True means handleUrl consumed the navigation and the WebView loads nothing itself.
        // Otherwise the default handling lets the WebView load the URL.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            if (handleUrl(url, view)) {
                hasLoadError = false;
                result = true;
            } else
            {
                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new page clears any earlier error and shows the progress bar pb until
            // onPageFinished hides it.
            hasLoadError = false;
            findViewById(R.id.pb).setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            findViewById(R.id.pb).setVisibility(View.GONE);

            // On a main-frame error the WebView is hidden and the refresh button shown. Otherwise
            // the reverse.
            mWebView.setVisibility(hasLoadError ? View.GONE : View.VISIBLE);

            findViewById(R.id.refush).setVisibility(hasLoadError ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures count, so a broken image or script leaves the page visible.
            // The WebView calls this overload only on API 23 and later.
            if (request.isForMainFrame()) {
                hasLoadError = true;
            }
        }
    };


    /**
     * Only defers to the default, so page titles never replace the carousel title.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Returns true only when the URL is not http(s) and some app resolves a browsable VIEW intent
     * for it, which is then started. A mailto link with a mail app installed is one such case.
     * http(s) URLs always return false.
     */
    public boolean tryOpenExternal(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
        }

        return false;
    }

    /**
     * Checks run in order: external app found (finish), other non-network scheme (swallowed), www
     * pano show link (player), then in-place loading. Returns false for a non-numeric pano id, or
     * when the in-place branch is skipped, so the WebView loads the URL itself.
     */
    public boolean handleUrl(String url, WebView view) {
        boolean handled = false;

        if (tryOpenExternal(url)) {
            // Close this activity.
            finish();
            handled = true;
        } else if (!URLUtil.isNetworkUrl(url)) { // Don't try to open email /
            // sms / etc links embedded in
            // the page.
            handled = true;
        } else if(url.startsWith("http://www.lanlevan.com/pano/show/")) {     //判断是不是全景地址
            int panoId;
            try {
                // Example: .../pano/show/123?x=1 leaves 123?x=1, and splitting at the first /, ?
                // or # gives 123. An empty or non-numeric id such as abc throws and returns false.
                panoId = Integer.parseInt(url.replace("http://www.lanlevan.com/pano/show/","").split("[/?#]", -1)[0]);
            } catch (NumberFormatException e) {
                return false;
            }
            Intent intent = new Intent(this, ActivityPanoPlayer.class);
            intent.putExtra("id", panoId);
            intent.putExtra("source", 4);
            startActivity(intent);
            handled = true;
        }
        else {
            // m-host pano links get traum=true unless it is already present, matching the rewrite
            // in initData.
            if(url.contains("http://m.lanlevan.com/pano/show/"))                  //判断是不是全景地址
            {
                if (!url.contains("?traum=true")) {
                    url += "?traum=true";
                }
            }
            // Only a null hit test result makes this method load the URL itself. Otherwise handled
            // stays false and the WebView loads it normally.
            WebView.HitTestResult result = view.getHitTestResult();

            if (!TextUtils.isEmpty(url)) {
                if (result == null) {
                    boolean bLoadUrl = false;
                    // bLoadUrl is true when there is no network. In that case the URL is not
                    // loaded, the WebView is hidden and the refresh button shown. With a network
                    // the URL is loaded and the WebView shown.
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        view.loadUrl(url);
                    } else {
                        bLoadUrl = true;
                    }

                    if (bLoadUrl) {
                        if (mWebView.getVisibility() != View.GONE) {
                            mWebView.setVisibility(View.GONE);
                        }
                    } else {
                        if (mWebView.getVisibility() != View.VISIBLE) {
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    }
                    findViewById(R.id.refush).setVisibility(bLoadUrl?View.VISIBLE:View.GONE);

                    handled = true;
                }
            }
        }

        return handled;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if(intent.resolveActivity(getPackageManager())!=null){
            startActivity(intent);   //如果你想让浏览器下载
        }
        else
        {
            showToast("无法下载此文件");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        injectViews();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void injectViews()
    {
        // Landscape hides the title bar and system bars in immersive mode and lets content extend
        // past window limits. Portrait passes View.VISIBLE, which is 0 and clears every system UI
        // flag, and restores the title bar.
        if(DTUtils.isLandscape(this))
        {
            setTitleBarVisible(false);
            setTitleBarHidden(true);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        else
        {
            setTitleBarVisible(true);
            setTitleBarHidden(false);
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected boolean shouldShowRight(DTMenuItem menuItem) {
        menuItem.setImageResource(R.drawable.pano_share_black);
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem menuItem) {
        // Each tap builds a brand-new popup through showSharePopup.
        menuItem.setImageResource(R.drawable.pano_share_black);
        showSharePopup();
    }

    /**
     * Loads the thumbnail asynchronously. On success the share carries the bitmap. On failure it
     * still shares title, shareTitle and targetUrl with a null bitmap.
     */
    private void shareToTarget(final SHARE_MEDIA media) {
        ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ShareManager.shareToTargetForBitmap(shareApi,ActivityWebView.this, media,title,shareTitle,loadedImage, targetUrl,shareListener);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ShareManager.shareToTargetForBitmap(shareApi,ActivityWebView.this, media,title,shareTitle,null, targetUrl,shareListener);
            }
        });
    }

    /**
     * Inflates a fresh layout on each call and rebinds the six icon fields, which shakeX and
     * onKeyDown later animate. One listener serves both the icons and the surrounding background.
     */
    private void showSharePopup() {
        View      view    = View.inflate(this, R.layout.layout_player_share, null);

        sharePopup = new DTPopupWindow(view, getScreenWidth(), getScreenHeight(), false);

        pengyouquanView = (ImageView) ViewUtil.findViewById(view,R.id.iv_pengyouquan);
        weixinView = (ImageView) ViewUtil.findViewById(view,R.id.iv_weixin);
        qqzoneView = (ImageView) ViewUtil.findViewById(view,R.id.iv_qqzone);
        qqView = (ImageView) ViewUtil.findViewById(view,R.id.iv_qq);
        weiboView = (ImageView) ViewUtil.findViewById(view,R.id.iv_weibo);
        copyView = (ImageView) ViewUtil.findViewById(view,R.id.iv_copy);

        // Every icon starts its slide-up at once. shakeY staggers the durations so they arrive one
        // after another.
        shakeY(weiboView, 500);
        shakeY(pengyouquanView, 500);
        shakeY(weixinView, 500);
        shakeY(qqzoneView, 500);
        shakeY(qqView, 500);
        shakeY(copyView, 500);


        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The background view's id matches no case, so tapping outside the icons only
                // dismisses.
                switch (view.getId()){

                    case R.id.iv_pengyouquan:
                        shareToTarget(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.iv_weixin:
                        shareToTarget(SHARE_MEDIA.WEIXIN);
                        break;
                    case R.id.iv_qqzone:
                        shareToTarget(SHARE_MEDIA.QZONE);
                        break;
                    case R.id.iv_qq:
                        shareToTarget(SHARE_MEDIA.QQ);
                        break;
                    case R.id.iv_weibo:
                        shareToTarget(SHARE_MEDIA.SINA);
                        break;
                    case R.id.iv_copy:
                        StringUtil.toCopy(ActivityWebView.this, targetUrl);
                        showToastById(R.string.pano_copy);
                        break;
                }

                //判断不快速点击
                if (!TimeUtil.isFastClick() && !isShareAnimating && !isShareDismissing) {
                    shakeX(weiboView, 500);
                    shakeX(pengyouquanView, 500);
                    shakeX(weixinView, 500);
                    shakeX(qqzoneView, 500);
                    shakeX(qqView, 500);
                    shakeX(copyView, 500);
                }
            }
        };
        //外围，消失弹出框
        view.setOnClickListener(shareClickListener);

        weiboView.setOnClickListener(shareClickListener);
        pengyouquanView.setOnClickListener(shareClickListener);
        weixinView.setOnClickListener(shareClickListener);
        qqzoneView.setOnClickListener(shareClickListener);
        qqView.setOnClickListener(shareClickListener);
        copyView.setOnClickListener(shareClickListener);


        sharePopup.showAtLocation(panelAnchor);
    }

    /**
     * Slides the view up from one screen height below into place, then plays shake_y. With
     * duration 500, the total runs from 500 ms (pengyouquan) to 700 ms (copy). Both qqzone and qq
     * get 600 ms.
     */
    private void shakeY(final View view,final long duration){

        final Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,getScreenHeight(),
                Animation.ABSOLUTE,0);

        set.addAnimation(translateAnimation);
        switch (view.getId()){

            case R.id.iv_pengyouquan:
                set.setDuration(duration);
                break;
            case R.id.iv_weixin:
                set.setDuration(duration+50);
                break;
            case R.id.iv_qqzone:
                set.setDuration(duration+100);
                break;
            case R.id.iv_qq:
                set.setDuration(duration+100);
                break;
            case R.id.iv_weibo:
                set.setDuration(duration+150);
                break;
            case R.id.iv_copy:
                set.setDuration(duration+200);
                break;

            default:
                set.setDuration(duration);
        }
        set.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Every icon sets both flags. isShareAnimating drops back to false when any icon's
                // shake_y ends.
                isShareAnimating = true;
                isShareVisible = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(shakeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShareAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Exit runs in reverse order: shake_x first, then a slide down by one screen height. The slide
     * lasts duration + 100 for the first three icons and duration for the rest.
     */
    private void shakeX(final View view, final long duration){
        final Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        final AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,getScreenHeight());
        set.addAnimation(translateAnimation);

        switch (view.getId()){

            case R.id.iv_pengyouquan:
                set.setDuration(duration+100);
                break;
            case R.id.iv_weixin:
                set.setDuration(duration+100);
                break;
            case R.id.iv_qqzone:
                set.setDuration(duration+100);
                break;
            case R.id.iv_qq:
                set.setDuration(duration);
                break;
            case R.id.iv_weibo:
                set.setDuration(duration);
                break;
            case R.id.iv_copy:
                set.setDuration(duration);
                break;

            default:
                set.setDuration(duration);
        }
        set.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(shakeAnimation);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isShareDismissing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(set);
                // Each of the six calls posts its own dismiss duration ms after its shake ends,
                // whatever the per-icon slide length. It resets the menu icon and clears both
                // flags.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRightMenuItem().setImageResource(R.drawable.pano_share_black);
                        sharePopup.dismiss();
                        isShareDismissing = false;
                        isShareVisible = false;
                    }
                }, duration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the flags again when the slide ends, in case it finishes after the posted
                // dismiss.
                isShareDismissing = false;
                isShareVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isHandled = false;


        // While the popup animates, or on a fast repeat, returns false without calling super, so
        // back and other keys do nothing here.
        if (TimeUtil.isFastClick() || isShareAnimating || isShareDismissing) {
            return isHandled;
        }

        //判断返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isShareVisible) {
            shakeX(weiboView, 500);
            shakeX(pengyouquanView, 500);
            shakeX(weixinView, 500);
            shakeX(qqzoneView, 500);
            shakeX(qqView, 500);
            shakeX(copyView, 500);
            isHandled = true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }

        return isHandled;
    }

    /**
     * Every callback is empty, so share results, errors and cancels are not reported to the user.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share flows that return through another activity complete only when their result is
        // forwarded here.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
        // resumes them.
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mWebView.loadUrl("");
        // The WebView is detached from its parent before destroy, which must not be called while
        // it is still in the view hierarchy.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
