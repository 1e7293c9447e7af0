/*
 * Builds a home feed screen with a banner carousel, five subject rows, a latest row, a nearby row
 * and a tag group, and keeps them in sync with network results and location fixes. initView lays
 * out the views and posts a refresh, and onRefresh then starts the carousel and subject requests
 * in parallel. Each request callback sets its own done and failed flags and calls
 * updateLoadingState, which decides whether the spinner, the content or the retry prompt shows.
 * onResume reloads the latest row and requests a location, and the first fix of each request loads
 * the nearby row and fills the static coordinates. A four-message handler chain runs a first-run
 * guide, and the public update methods let outside code patch row items through the static
 * instance.
 */
package com.lanlevan.main.ui.Newfind;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.LocationHelper2;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.SystemUtils;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.find.FindChannel;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.widget.DTBannerView;
import com.lanlevan.main.widget.GuideView.GuideView;
import android.support.v7.widget.DividerItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewAddFootView;
import com.lanlevan.main.widget.TAG.TagGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing OnRefreshListener makes onRefresh the single entry point for both a pull-down
 * gesture and the programmatic refresh that loadData posts.
 */
public class NewFragmentFind extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned to this fragment in initView, so a later initView replaces it; outside callers
     * reach updateLikeState, clearLikeState and updateLatestName through it.
     */
    public static NewFragmentFind instance;
    /**
     * Set true when a location callback delivers a fix and false when location is reported
     * unavailable; initView resets it to false.
     */
    public static boolean locationAvailable;
    /**
     * Zeroed in initView and overwritten only by the first fix of each requestLocation call,
     * narrowed from the double the location callback provides.
     */
    public static float latitude;
    public static float longitude;
    /**
     * Its height is set to the status bar height on API 19 and up; scrollToTop carries the same
     * view id in its MethodTag.
     */
    @FieldTag(index = R.id.find_returntop)
    View returnTopView;
    @FieldTag(index = R.id.find_location)
    TextView locationView;
    /**
     * Shown by onLocationUnavailable and hidden on a fix; openPermissionSettings is tagged with
     * the same id.
     */
    @FieldTag(index = R.id.toPermission_rl)
    RelativeLayout permissionLayout;
    /**
     * Sized in initViews to three eighths of the screen width, the same height as permissionIcon.
     */
    @FieldTag(index = R.id.toPermission_rlx)
    RelativeLayout permissionLayoutAlt;
    @FieldTag(index = R.id.toPermission_iv)
    ImageView permissionIcon;
    @FieldTag(index = R.id.toPermission_tv)
    TextView permissionText;
    /**
     * Replaced by each requestLocation call; the callbacks stop the helper they captured, not
     * whatever this field holds at that moment.
     */
    private LocationHelper2 locationHelper;
    /**
     * Page size for the five subject requests; the latest and nearby requests pass 10 directly
     * instead of reading this field.
     */
    private int pageSize = 10;
    /**
     * Every subject row requests this same subject id, so the rows differ only by the tag string
     * passed from onRefresh.
     */
    private int subjectId = 23;
    /**
     * Number of banner items the server returned, before loadCarousel pads the list; it stays 0
     * until the first carousel success and gates auto-swap both there and in setUserVisibleHint.
     */
    private int carouselCount;
    // Recycler Adapters
    private FindCollectionAdapter firstAdapter;
    private FindCollectionAdapter secondAdapter;
    private FindCollectionAdapter thirdAdapter;
    private FindCollectionAdapter fourthAdapter;
    private FindCollectionAdapter fifthAdapter;
    private FindCollectionAdapter newAdapter;
    private FindCollectionAdapter nearbyAdapter;

    /**
     * Each list backs the adapter of the same row, and each onSuccess assigns the list and then
     * its adapter in the same callback, so once a list is non-null its adapter is set too;
     * updateLikeState and clearLikeState rely on that pairing.
     */
    private List<Collection> firstCollections;
    private List<Collection> secondCollections;
    private List<Collection> thirdCollections;
    private List<Collection> fourthCollections;
    private List<Collection> fifthCollections;
    private List<Collection> newCollections;
    private List<Collection> nearbyCollections;

    /**
     * After a carousel success this holds the server items, padded to at least three when only one
     * or two came back.
     */
    private List<NetFind.DataFindCarousel> carouselItems;
    /**
     * Index in newCollections of the last item opened from the latest or nearby row, or -1 when a
     * nearby item is not in the latest row; updateLatestName uses it.
     */
    private int lastClickedIndex;
    // Guide
    private GuideView guideViewStep1, guideViewStep2, guideViewStep3;
    /**
     * These views are created anew by each guide step in guideHandler and handed to that step's
     * GuideView.
     */
    private ImageView guideImage1, guideKnowButton1;
    private ImageView guideImage2, guideKnowButton2;
    private ImageView guideImage3, guideKnowButton3;

    // Loading state
    private boolean carouselDone = false;
    /**
     * A Done flag means its request has answered, with success or failure; a Failed flag means its
     * last answer was a failure. onRefresh clears the carousel and subject Done flags on each call
     * but no Failed flag, so each Failed flag is cleared only when its request next succeeds.
     */
    private boolean firstListDone = false;
    private boolean secondListDone = false;
    private boolean thirdListDone = false;
    private boolean fourthListDone = false;
    private boolean fifthListDone = false;
    private boolean newListDone = false;
    private boolean carouselFailed = false;
    private boolean firstListFailed = false;
    private boolean secondListFailed = false;
    private boolean thirdListFailed = false;
    private boolean fourthListFailed = false;
    private boolean fifthListFailed = false;
    private boolean newListFailed = false;
    /**
     * True from initView until the first onRefresh, which uses it to skip the latest and location
     * requests that onResume already issues.
     */
    private boolean firstLoad;
    /**
     * Raised by each requestLocation call and cleared after the first fix has loaded the nearby
     * row, so later fixes delivered to the same request only refresh the location label.
     */
    private boolean needsLocationUpdate;
    // Views
    @FieldTag(index = R.id.find_scrollview)
    ScrollView scrollView;
    /**
     * Its spinner is started by loadData and stopped by updateLoadingState once all seven tracked
     * requests have answered.
     */
    @FieldTag(index = R.id.swiperefreshlayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Each row recycler is sized to half the screen width and given a horizontal layout in
     * initViews, and bindScrollEffect attaches the fade listener to each.
     */
    @FieldTag(index = R.id.mLoadMoreRecyclerView1)
    RecyclerViewAddFootView firstRecycler;
    @FieldTag(index = R.id.mLoadMoreRecyclerView2)
    RecyclerViewAddFootView secondRecycler;
    @FieldTag(index = R.id.mLoadMoreRecyclerView3)
    RecyclerViewAddFootView thirdRecycler;
    @FieldTag(index = R.id.mLoadMoreRecyclerView4)
    RecyclerViewAddFootView fourthRecycler;
    @FieldTag(index = R.id.mLoadMoreRecyclerView5)
    RecyclerViewAddFootView fifthRecycler;
    @FieldTag(index = R.id.mLoadMoreRecyclerView_New)
    RecyclerViewAddFootView newRecycler;
    @FieldTag(index = R.id.mLoadMoreRecyclerView_Nearby)
    RecyclerViewAddFootView nearbyRecycler;
    /**
     * Filled by initTags from a string array; a tag click opens NewActivityFindList with that tag
     * as the "tag" extra.
     */
    @FieldTag(index = R.id.TagGroup)
    TagGroup tagGroup;
    @FieldTag(index = R.id.find_ll)
    LinearLayout contentLayout;
    /**
     * Visible only when all seven tracked requests failed; updateLoadingState always sets it
     * opposite to contentLayout.
     */
    @FieldTag(index = R.id.refush_rl)
    RelativeLayout refreshPromptLayout;
    @FieldTag(index = R.id.refush)
    TextView refreshPromptText;
    /**
     * Its height enters both the scroll target and the offset computed in guide step 3.
     */
    @FieldTag(index = R.id.tag1)
    TextView tagOneView;
    /**
     * Target of guide step 3, which highlights it with an ellipse whose width is half this view's
     * width.
     */
    @FieldTag(index = R.id.tag_new)
    TextView tagNewView;
    /**
     * The anchor heights size the guide overlays and are read only when a handler step runs;
     * View.getHeight returns 0 before layout, so these reads depend on the views having been laid
     * out by then.
     */
    @FieldTag(index = R.id.guideImageView1_sim)
    ImageView guideAnchor1;
    @FieldTag(index = R.id.guideImageView2_sim)
    ImageView guideAnchor2;
    @FieldTag(index = R.id.guideImageView3_sim)
    ImageView guideAnchor3;
    /**
     * Guide step 2 changes its bottom margin and then uses it as that step's target.
     */
    @FieldTag(index = R.id.center)
    View centerView;
    @FieldTag(index = R.id.clickview_sim)
    ImageView clickAnchorView;
    @FieldTag(index = R.id.find_head_rl)
    RelativeLayout headLayout;
    /**
     * Height set to half the screen width; swapping is enabled only when more than one real item
     * came back.
     */
    @FieldTag(index = R.id.banner_view)
    DTBannerView bannerView;

    /**
     * Runs the first-run guide as messages 1 to 4. showFirstGuide posts step 1 with a 1000 ms
     * delay; the know button of steps 1 and 2 hides its overlay and sends the next message; step 3
     * scrolls the page and posts step 4 500 ms later; step 4's button clears the first-watch flag.
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * fragment.
     */
    Handler guideHandler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message msg) {
            // Any other message value falls through the switch and does nothing.
            switch (msg.what) {
                case 1:
                    // Step 1 builds a fresh know button and guide image and highlights
                    // firstRecycler with a rectangle, placing the image below it.
                    guideKnowButton1 = new ImageView(getActivity());
                    guideKnowButton1.setImageResource(R.drawable.guide_know);

                    guideImage1 = new ImageView(getActivity());
                    guideImage1.setImageResource(R.drawable.guide_1);

                    guideKnowButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overlay is hidden and emptied before message 2 is sent, so step
                            // 2 starts only from this click and never overlaps step 1.
                            guideViewStep1.hide();
                            guideViewStep1.removeAllViews();
                            guideHandler.sendEmptyMessage(2);
                        }
                    });

                    // The click view height is 0 here, while the guide image height comes from
                    // guideAnchor1 as laid out when this message runs.
                    guideViewStep1 = GuideView.Builder
                            .newInstance(getActivity())
                            .setTargetView(firstRecycler)
                            .setCustomGuideView(guideImage1)
                            .setClickView(guideKnowButton1)
                            .setClickViewheight(0)
                            .setCustomGuideViewHeight((guideAnchor1.getHeight()))
                            .setCustomGuideViewIsHorizontal(true)
                            .setDirction(GuideView.Direction.BOTTOM)
                            .setShape(GuideView.MyShape.RECTANGLES)
                            .build();
                    guideViewStep1.show();
                    break;
                case 2:
                    // Moves centerView up by setting its bottom margin before the step 2 guide
                    // targets it; for example a 60 px click anchor and a 200 px guide anchor give
                    // 60 × 2 + 200 = 320 px.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerView.getLayoutParams();
                    params.setMargins(0, 0, 0, clickAnchorView.getHeight() * 2 + guideAnchor2.getHeight());
                    centerView.setLayoutParams(params);

                    guideKnowButton2 = new ImageView(getActivity());
                    guideKnowButton2.setImageResource(R.drawable.guide_know);

                    guideImage2 = new ImageView(getActivity());
                    guideImage2.setImageResource(R.drawable.guide_2);

                    guideKnowButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing step 2 sends message 3, which scrolls the page before the
                            // last guide appears.
                            guideViewStep2.hide();
                            guideViewStep2.removeAllViews();
                            guideHandler.sendEmptyMessage(3);
                        }
                    });

                    guideViewStep2 = GuideView.Builder
                            .newInstance(getActivity())
                            .setTargetView(centerView)
                            .setCustomGuideView(guideImage2)
                            .setClickView(guideKnowButton2)
                            .setClickViewheight((clickAnchorView.getHeight()))
                            .setCustomGuideViewHeight(guideAnchor2.getHeight())
                            .setCustomGuideViewIsHorizontal(true)
                            .setDirction(GuideView.Direction.BOTTOM)
                            .setShape(GuideView.MyShape.NULL)
                            .build();
                    guideViewStep2.show();
                    break;
                case 3:
                    // The scroll target starts from 3.5 screen widths plus five 10dp gaps plus
                    // five tag heights, cast to int before the screen height, status bar height,
                    // title bar height and 5dp are subtracted.
                    int height = (int) (DTUtils.getScreenWidth() * 3.5 +
                            (getResources()).getDimensionPixelOffset(R.dimen._10dp) * 5 +
                            tagOneView.getHeight() * 5) -
                            DTUtils.getScreenHeight() -
                            DTUtils.getStatusHeight() -
                            getResources().getDimensionPixelOffset(R.dimen.titleBar_height) -
                            getResources().getDimensionPixelOffset(R.dimen._5dp);

                    // The offset adds half the screen width, one tag height and a 10dp gap; with a
                    // 1080 px wide screen, a 60 px tag and a 30 px gap it is 540 + 60 + 30 = 630
                    // px, added to the target above.
                    int offset = DTUtils.getScreenWidth() / 2 + tagOneView.getHeight() + (getResources()).getDimensionPixelOffset(R.dimen._10dp);

                    // ScrollView.smoothScrollTo clamps the target to the scroll range; message 4
                    // is posted 500 ms after the smooth scroll starts.
                    scrollView.smoothScrollTo(0, height + offset);
                    guideHandler.sendEmptyMessageDelayed(4, 500);
                    break;
                case 4:
                    // Step 4 is the last step: it highlights tagNewView with an ellipse, places
                    // the image to its right, adds 20 px to the anchor height and offsets the
                    // image by -10 and 40.
                    guideKnowButton3 = new ImageView(getActivity());
                    guideKnowButton3.setImageResource(R.drawable.guide_know);

                    guideImage3 = new ImageView(getActivity());
                    guideImage3.setImageResource(R.drawable.guide_3);

                    guideKnowButton3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first-watch flag is cleared only here, so a user who leaves
                            // before finishing step 4 sees the guide again the next time initViews
                            // runs.
                            AppPrefs.clearFirstWatchFind();
                            guideViewStep3.hide();
                            guideViewStep3.removeAllViews();
                        }
                    });

                    guideViewStep3 = GuideView.Builder
                            .newInstance(getActivity())
                            .setTargetView(tagNewView)
                            .setCustomGuideView(guideImage3)
                            .setClickView(guideKnowButton3)
                            .setCustomGuideViewHeight(guideAnchor3.getHeight() + 20)
                            .setTargetView_width_for_ELLIPSE(tagNewView.getWidth() / 2)
                            .setOffset(-10, 40)
                            .setDirction(GuideView.Direction.RIGHT)
                            .setShape(GuideView.MyShape.ELLIPSE)
                            .build();
                    guideViewStep3.show();
                    break;
            }
        }
    };

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the statics and firstLoad are reset, then setContentView, then
        // initViews, which reads the tagged view fields, then initTags, and loadData last because
        // it starts the refresh.
        super.initView(inflater, container, savedInstanceState);
        instance = this;
        // Data
        latitude = 0;
        longitude = 0;
        firstLoad = true;
        locationAvailable = false;

        // setContentView must come before initViews and initTags, which both dereference the
        // tagged view fields.
        setContentView(R.layout.fragment_findnew);
        setTitleTextById(R.string.app_name);

        initViews();
        initTags();
        loadData();
    }

    /**
     * Posting defers the work to the UI queue after the current message.
     * SwipeRefreshLayout.setRefreshing(true) does not call the refresh listener, so onRefresh is
     * invoked explicitly right after it.
     */
    @MethodTag(index = R.id.content_flash)
    void loadData() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Configures the spinner, tag clicks, status bar spacing, the size and orientation of every
     * row and the permission area, starts the guide on first use, and attaches the scroll fade to
     * all seven rows.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        refreshLayout.setColorSchemeResources(R.color.themecolor);
        refreshLayout.setOnRefreshListener(this);

        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // A tag click opens the list activity for that tag; the same string becomes the
                // "tag" extra.
                Intent intent = new Intent(getActivity(), NewActivityFindList.class);
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        });
        // Adjust UI
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
            headParams.setMargins(0, DTUtils.getStatusHeight(), 0, 0);
            headLayout.setLayoutParams(headParams);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams returnTopParams = (RelativeLayout.LayoutParams) returnTopView.getLayoutParams();
            returnTopParams.height = DTUtils.getStatusHeight();
            returnTopView.setLayoutParams(returnTopParams);
        }
        // The banner is half the screen width tall, for example 540 px on a 1080 px wide screen.
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        bannerParams.height = DTUtils.getScreenWidth() / 2;
        bannerView.setLayoutParams(bannerParams);

        // Each of the six LinearLayout rows gets the same setup: half the screen width as height,
        // a horizontal LinearLayoutManager, a DividerItemDecoration with orientation 0, which is
        // its HORIZONTAL value, and a foot view labelled with the row's tag string.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstRecycler.getLayoutParams();
        params.height = DTUtils.getScreenWidth() / 2;
        firstRecycler.setLayoutParams(params);
        firstRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        firstRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        firstRecycler.setFootViewToStart(getActivity(), getResources().getString(R.string.find_tag1));

        params = (LinearLayout.LayoutParams) secondRecycler.getLayoutParams();
        params.height = DTUtils.getScreenWidth() / 2;
        secondRecycler.setLayoutParams(params);
        secondRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        secondRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        secondRecycler.setFootViewToStart(getActivity(), getResources().getString(R.string.find_tag2));

        params = (LinearLayout.LayoutParams) thirdRecycler.getLayoutParams();
        params.height = DTUtils.getScreenWidth() / 2;
        thirdRecycler.setLayoutParams(params);
        thirdRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        thirdRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        thirdRecycler.setFootViewToStart(getActivity(), getResources().getString(R.string.find_tag3));

        params = (LinearLayout.LayoutParams) fourthRecycler.getLayoutParams();
        params.height = DTUtils.getScreenWidth() / 2;
        fourthRecycler.setLayoutParams(params);
        fourthRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fourthRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        fourthRecycler.setFootViewToStart(getActivity(), getResources().getString(R.string.find_tag4));

        params = (LinearLayout.LayoutParams) fifthRecycler.getLayoutParams();
        params.height = DTUtils.getScreenWidth() / 2;
        fifthRecycler.setLayoutParams(params);
        fifthRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fifthRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        fifthRecycler.setFootViewToStart(getActivity(), getResources().getString(R.string.find_tag5));

        params = (LinearLayout.LayoutParams) newRecycler.getLayoutParams();
        params.height = DTUtils.getScreenWidth() / 2;
        newRecycler.setLayoutParams(params);
        newRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        newRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        newRecycler.setFootViewToStart(getActivity(), getResources().getString(R.string.find_tag_new));

        // Integer division truncates before the multiply: a 1080 px screen gives 540 / 4 = 135,
        // then 135 × 3 = 405 px for the alt layout and icon and 135 px for the text; a 1082 px
        // screen gives 541 / 4 = 135 as well, so the heights are the same.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) permissionLayoutAlt.getLayoutParams();
        relativeParams.height = DTUtils.getScreenWidth() / 2 / 4 * 3;
        permissionLayoutAlt.setLayoutParams(relativeParams);
        relativeParams = (RelativeLayout.LayoutParams) permissionIcon.getLayoutParams();
        relativeParams.height = DTUtils.getScreenWidth() / 2 / 4 * 3;
        permissionIcon.setLayoutParams(relativeParams);
        relativeParams = (RelativeLayout.LayoutParams) permissionText.getLayoutParams();
        relativeParams.height =DTUtils.getScreenWidth() / 2 / 4;
        permissionText.setLayoutParams(relativeParams);

        // The nearby row sits in a RelativeLayout, so its params are cast differently from the six
        // rows above, but it gets the same height, layout manager, divider and foot view.
        relativeParams = (RelativeLayout.LayoutParams) nearbyRecycler.getLayoutParams();
        relativeParams.height = DTUtils.getScreenWidth() / 2;
        nearbyRecycler.setLayoutParams(relativeParams);
        nearbyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        nearbyRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        nearbyRecycler.setFootViewToStart(getActivity(), getResources().getString(R.string.find_tag_nearby));

        // The guide starts only while the first-watch flag is set; step 4's button clears it.
        if (AppPrefs.isFirstWatchFind()) {
            showFirstGuide();
        }

        // Every one of the seven rows, nearby included, gets the same fade listener.
        bindScrollEffect(firstRecycler);
        bindScrollEffect(secondRecycler);
        bindScrollEffect(thirdRecycler);
        bindScrollEffect(fourthRecycler);
        bindScrollEffect(fifthRecycler);
        bindScrollEffect(newRecycler);
        bindScrollEffect(nearbyRecycler);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLatestCollections();
        requestLocation();
    }

    @Override
    public void onDestroyView() {
        // Removing every pending message, delayed steps 1 and 4 included, keeps the handler from
        // building guides against views that are being torn down.
        guideHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Fades the person-info view of attached children as a row scrolls. itemWidth is three eighths
     * of the screen width, and itemTotalWidth is two of them plus a 10dp gap. xSize is the scroll
     * distance minus the first visible position times itemTotalWidth. With a 1080 px screen and a
     * 30 px gap: itemWidth 405, itemTotalWidth 840, threshold 840 / 4 × 3 = 630.
     */
    private void bindScrollEffect(final RecyclerViewAddFootView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                int itemWidth = DTUtils.getScreenWidth() / 2 / 4 * 3;
                int itemTotalWidth = itemWidth * 2 + getResources().getDimensionPixelOffset(R.dimen._10dp);
                int xSize = recyclerView.getScollXDistance(getResources().getDimensionPixelOffset(R.dimen._10dp)) -
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() *
                                itemTotalWidth;

                // Non-short-circuit & gives the same boolean result as && here. With the example
                // numbers this branch covers xSize 0 to 630.
                if ((xSize >= 0) & (xSize <= itemTotalWidth / 4 * 3)) {
                    // scale falls from 1 at xSize 0 to 0 at the threshold, so the second child's
                    // alpha rises from 0 to 1; at xSize 315, scale is 0.5 and the alpha is 0.5.
                    float scale = 1.0f - ((float) xSize / (itemTotalWidth / 4 * 3));
                    // getChildAt counts attached child views in layout order, not adapter
                    // positions, and returns null past the child count; the instanceof checks skip
                    // nulls and any child that is not a RelativeLayout.
                    View firstView = recyclerView.getChildAt(0);
                    if (firstView instanceof RelativeLayout) {
                        firstView.findViewById(R.id.find_persioninfo).setAlpha(1.0f);
                    }
                    View secondView = recyclerView.getChildAt(1);
                    if (secondView instanceof RelativeLayout) {
                        secondView.findViewById(R.id.find_persioninfo).setAlpha(1 - scale);
                    }
                } else if ((itemTotalWidth / 4 * 3 < xSize) & (xSize < itemTotalWidth)) {
                    View thirdView = recyclerView.getChildAt(2);
                    if (thirdView instanceof RelativeLayout) {
                        thirdView.findViewById(R.id.find_persioninfo).setAlpha(0.0f);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Each call creates a new helper and raises needsLocationUpdate, so only the first fix after
     * this call reloads the nearby row and the coordinates.
     */
    private void requestLocation() {
        needsLocationUpdate = true;

        final LocationHelper2 helper = new LocationHelper2();
        locationHelper = helper;
        helper.locate(new LocationHelper2.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {
                // The helper that delivered the result is stopped on success and on failure alike,
                // so each request yields at most one round of UI updates from that helper's
                // callbacks.
                locationAvailable = true;
                helper.stop();
                permissionLayout.setVisibility(View.GONE);
                // The coordinates and nearby request are handled once per requestLocation call;
                // the flag is lowered only after loadNearbyCollections has been called.
                if (needsLocationUpdate) {
                    // Global vars
                    latitude = (float) location.getLatitude();
                    longitude = (float) location.getLongitude();
                    // Nearby collections
                    loadNearbyCollections(
                            (float) location.getLatitude(),
                            (float) location.getLongitude());
                    needsLocationUpdate = false;
                }
                // Location Name
                locationView.setVisibility(View.VISIBLE);
                // The label shows the city and district separated by a tab and is updated on every
                // fix, even when the nearby row is not reloaded.
                locationView.setText(location.getCity() + "\t" + location.getDistrict());
            }

            @Override
            public void onLocationUnavailable() {
                // On failure the permission prompt appears and the label hides; latitude and
                // longitude keep whatever values they held before.
                locationAvailable = false;
                helper.stop();
                permissionLayout.setVisibility(View.VISIBLE);
                locationView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Tagged with the same id as returnTopView.
     */
    @MethodTag(index = R.id.find_returntop)
    public void scrollToTop() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Tagged with the same id as permissionLayout, which becomes visible when location is
     * unavailable.
     */
    @MethodTag(index = R.id.toPermission_rl)
    public void openPermissionSettings() {
        SystemUtils.startToPermission(getContext());
    }

    private void showFirstGuide() {
        // Step 1 is delayed 1000 ms; guideHandler builds each later step from this one.
        guideHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Stops the spinner only when all seven tracked requests have answered; the nearby request is
     * not tracked, so it never holds the spinner.
     */
    @UiThread
    private void updateLoadingState() {
        if (carouselDone && firstListDone && secondListDone && thirdListDone && fourthListDone && fifthListDone && newListDone) {
            refreshLayout.setRefreshing(false);
        }

        // Content is hidden only when all seven requests failed, so one success anywhere keeps it
        // visible; the two conditions are identical, so content and refresh prompt are always
        // shown opposite each other.
        if (carouselFailed && firstListFailed && secondListFailed && thirdListFailed && fourthListFailed && fifthListFailed && newListFailed) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

        if (carouselFailed && firstListFailed && secondListFailed && thirdListFailed && fourthListFailed && fifthListFailed && newListFailed) {
            refreshPromptLayout.setVisibility(View.VISIBLE);
        } else {
            refreshPromptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tags keep the order of the string array; an empty array leaves the group empty.
     */
    private void initTags() {
        List<String> tags = new ArrayList<>();
        Collections.addAll(tags, getResources().getStringArray(R.array.find_taggroup));
        tagGroup.setTags(tags);
    }

    /**
     * Flags are set and updateLoadingState runs before the banner is built, on both success and
     * failure.
     */
    private void loadCarousel() {
        NetFind.getFindCarousel(new NetBase.JsonToDataListener<NetFind.DataFindCarousel>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetFind.DataFindCarousel> netData) {
                carouselDone = true;
                carouselFailed = false;
                updateLoadingState();


                carouselItems = netData.getData();
                // Duplicate the items when fewer than three are returned
                carouselCount = carouselItems.size();
                // Auto-swap is enabled only with more than one real item, matching the check in
                // setUserVisibleHint.
                bannerView.setEnableSwap(carouselCount > 1);
                if (carouselCount == 1) {
                    carouselItems.add(netData.getData().get(0));
                }
                if (carouselCount == 2) {
                    carouselItems.add(netData.getData().get(0));
                    carouselItems.add(netData.getData().get(1));
                }

                CarouselPagerAdapter adapter = new CarouselPagerAdapter(getContext(), carouselItems, carouselCount);
                bannerView.setDatas(adapter, carouselCount);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                carouselDone = true;
                carouselFailed = true;
                updateLoadingState();
            }
        });
    }

    /**
     * This can be called before views exist. The stop branch null-checks bannerView, and the start
     * branch relies on carouselCount being above 1, which only a carousel success sets, after the
     * views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (carouselCount > 1) {
                bannerView.onStart();
            }
        } else {
            if (bannerView != null) {
                bannerView.onStop();
            }
        }
    }

    /**
     * Each subject row follows the same pattern: request with subjectId, the page, the size, the
     * channel and the tag, copy the result into a fresh list, and replace the row's adapter. The
     * five loaders differ only in the fields they touch, so a change to one usually belongs in all
     * five.
     */
    private void loadFirstSubject(String channel, int page, int size, String tag) {
        NetFind.getSubjectCollection(subjectId, page, size, channel, tag, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
                firstListDone = true;
                firstListFailed = false;
                updateLoadingState();

                firstCollections = new ArrayList<>();
                for (Collection collection : netData.getData()) {
                    firstCollections.add(collection);
                }
                firstAdapter = new FindCollectionAdapter(getActivity(), firstCollections, FindCollectionAdapter.TYPE_LARGE);
                firstRecycler.setAdapter(firstAdapter);
                firstAdapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Click rule shared by every row: a syncstatus other than 2 shows the
                        // pano_error toast; picmode "6" shows the novideo toast; picmode "3" opens
                        // ActivityPanoPlayer with the collection and source 2; any other picmode
                        // does nothing.
                        Collection collection = firstCollections.get(position);
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else {
                            if (collection.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else {
                                if (collection.getPicmode().equals("3")) {
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    intent.putExtra("source", 2);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // On failure the row keeps whatever list and adapter an earlier success left, and
                // only the flags change.
                super.onFailure(statusCode, error);
                firstListDone = true;
                firstListFailed = true;
                updateLoadingState();
            }
        });
    }

    private void loadSecondSubject(String channel, int page, int size, String tag) {
        NetFind.getSubjectCollection(subjectId, page, size, channel, tag, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
                secondListDone = true;
                secondListFailed = false;
                updateLoadingState();

                // A fresh list on each success means older click listeners, which read this field,
                // see the newest data.
                secondCollections = new ArrayList<>();
                for (Collection collection : netData.getData()) {
                    secondCollections.add(collection);
                }
                secondAdapter = new FindCollectionAdapter(getActivity(), secondCollections, FindCollectionAdapter.TYPE_LARGE);
                secondRecycler.setAdapter(secondAdapter);
                secondAdapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position indexes secondCollections, the same list the adapter was built
                        // from.
                        Collection collection = secondCollections.get(position);
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else {
                            if (collection.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else {
                                if (collection.getPicmode().equals("3")) {
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    intent.putExtra("source", 2);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                secondListDone = true;
                secondListFailed = true;
                updateLoadingState();
            }
        });
    }

    private void loadThirdSubject(String channel, int page, int size, String tag) {
        NetFind.getSubjectCollection(subjectId, page, size, channel, tag, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
                thirdListDone = true;
                thirdListFailed = false;
                updateLoadingState();

                // The row is rebuilt from scratch on each success; page 1 and pageSize come from
                // onRefresh.
                thirdCollections = new ArrayList<>();
                for (Collection collection : netData.getData()) {
                    thirdCollections.add(collection);
                }
                thirdAdapter = new FindCollectionAdapter(getActivity(), thirdCollections, FindCollectionAdapter.TYPE_LARGE);
                thirdRecycler.setAdapter(thirdAdapter);
                thirdAdapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Same click rule as the first row, reading thirdCollections at the
                        // clicked position.
                        Collection collection = thirdCollections.get(position);
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else {
                            if (collection.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else {
                                if (collection.getPicmode().equals("3")) {
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    intent.putExtra("source", 2);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                thirdListDone = true;
                thirdListFailed = true;
                updateLoadingState();
            }
        });
    }

    private void loadFourthSubject(String channel, int page, int size, String tag) {
        NetFind.getSubjectCollection(subjectId, page, size, channel, tag, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
                fourthListDone = true;
                fourthListFailed = false;
                updateLoadingState();

                // Same copy-then-adapter order as the other subject rows, so updateLikeState finds
                // list and adapter together.
                fourthCollections = new ArrayList<>();
                for (Collection collection : netData.getData()) {
                    fourthCollections.add(collection);
                }
                fourthAdapter = new FindCollectionAdapter(getActivity(), fourthCollections, FindCollectionAdapter.TYPE_LARGE);
                fourthRecycler.setAdapter(fourthAdapter);
                fourthAdapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Same click rule, with no isMyself extra, unlike the latest and nearby
                        // rows.
                        Collection collection = fourthCollections.get(position);
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else {
                            if (collection.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else {
                                if (collection.getPicmode().equals("3")) {
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    intent.putExtra("source", 2);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                fourthListDone = true;
                fourthListFailed = true;
                updateLoadingState();
            }
        });
    }

    private void loadFifthSubject(String channel, int page, int size, String tag) {
        NetFind.getSubjectCollection(subjectId, page, size, channel, tag, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
                fifthListDone = true;
                fifthListFailed = false;
                updateLoadingState();

                // The last subject row repeats the pattern with the fifth tag string passed from
                // onRefresh.
                fifthCollections = new ArrayList<>();
                for (Collection collection : netData.getData()) {
                    fifthCollections.add(collection);
                }
                fifthAdapter = new FindCollectionAdapter(getActivity(), fifthCollections, FindCollectionAdapter.TYPE_LARGE);
                fifthRecycler.setAdapter(fifthAdapter);
                fifthAdapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Same click rule, reading fifthCollections at the clicked position.
                        Collection collection = fifthCollections.get(position);
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else {
                            if (collection.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else {
                                if (collection.getPicmode().equals("3")) {
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    intent.putExtra("source", 2);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                fifthListDone = true;
                fifthListFailed = true;
                updateLoadingState();
            }
        });
    }

    /**
     * Requests with arguments 0 and 10 and uses the returned list directly, without copying it. It
     * runs from onResume and from every onRefresh after the first.
     */
    private void loadLatestCollections() {
        NetFind.getFindCollectionBy(0, 10, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
                newListDone = true;
                newListFailed = false;
                updateLoadingState();

                newCollections = netData.getData();

                newAdapter = new FindCollectionAdapter(getContext(), newCollections, FindCollectionAdapter.TYPE_LARGE);
                newRecycler.setAdapter(newAdapter);
                newAdapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Collection collection = newCollections.get(position);
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else {
                            if (collection.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else {
                                if (collection.getPicmode().equals("3")) {
                                    // Recorded before the player starts, so updateLatestName can
                                    // find the item afterwards.
                                    lastClickedIndex = position;
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    intent.putExtra("source", 2);
                                    // isMyself is true only when user info exists and the current
                                    // user's domain name equals the author's; && short-circuits,
                                    // so getCurrentUser is not reached without user info.
                                    intent.putExtra("isMyself", AppPrefs.hasUserInfo() && UserSession.getCurrentUser().getDomainname().equals(collection.getAuthor().getDomainname()));
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                newListDone = true;
                newListFailed = true;
                updateLoadingState();
            }
        });
    }

    /**
     * The nearby row is not part of the Done and Failed flags. Its click rule matches the other
     * rows, but it records the item's position in the latest row instead of its own position.
     */
    private void loadNearbyCollections(float latitude, float longitude) {
        NetFind.getNearby(1, 10, latitude, longitude, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
                nearbyCollections = netData.getData();

                nearbyAdapter = new FindCollectionAdapter(getContext(), nearbyCollections, FindCollectionAdapter.TYPE_LARGE);
                nearbyRecycler.setAdapter(nearbyAdapter);
                nearbyAdapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Collection collection = nearbyCollections.get(position);
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else {
                            if (collection.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else {
                                if (collection.getPicmode().equals("3")) {
                                    // The same index field as the latest row, set to this item's
                                    // position in the latest row, or -1 if it is not there.
                                    lastClickedIndex = indexInLatest(collection.getId());
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    intent.putExtra("source", 2);
                                    // Same isMyself rule as the latest row, with getCurrentUser
                                    // reached only when user info exists.
                                    intent.putExtra("isMyself", AppPrefs.hasUserInfo() && UserSession.getCurrentUser().getDomainname().equals(collection.getAuthor().getDomainname()));
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Failure only calls the listener's default handling; the nearby row keeps its
                // previous content and no loading flag changes.
                super.onFailure(statusCode, error);
            }
        });
    }

    /**
     * Scans all seven rows and updates every entry whose id equals PID, including the same item
     * repeated within a row or across rows, and notifies the adapter at each matching position.
     * Rows that have never loaded are skipped through the null checks.
     */
    public void updateLikeState(String PID, boolean liked) {
        if (firstCollections != null) {
            for (int i = 0; i < firstCollections.size(); i++) {
                if (firstCollections.get(i).getId().equals(PID)) {
                    firstCollections.get(i).setIs_like(liked);
                    firstAdapter.notifyItemChanged(i);
                }
            }
        }
        if (secondCollections != null) {
            for (int i = 0; i < secondCollections.size(); i++) {
                if (secondCollections.get(i).getId().equals(PID)) {
                    secondCollections.get(i).setIs_like(liked);
                    secondAdapter.notifyItemChanged(i);
                }
            }
        }
        if (thirdCollections != null) {
            for (int i = 0; i < thirdCollections.size(); i++) {
                if (thirdCollections.get(i).getId().equals(PID)) {
                    thirdCollections.get(i).setIs_like(liked);
                    thirdAdapter.notifyItemChanged(i);
                }
            }
        }
        if (fourthCollections != null) {
            for (int i = 0; i < fourthCollections.size(); i++) {
                if (fourthCollections.get(i).getId().equals(PID)) {
                    fourthCollections.get(i).setIs_like(liked);
                    fourthAdapter.notifyItemChanged(i);
                }
            }
        }
        if (fifthCollections != null) {
            for (int i = 0; i < fifthCollections.size(); i++) {
                if (fifthCollections.get(i).getId().equals(PID)) {
                    fifthCollections.get(i).setIs_like(liked);
                    fifthAdapter.notifyItemChanged(i);
                }
            }
        }
        if (newCollections != null) {
            for (int i = 0; i < newCollections.size(); i++) {
                if (newCollections.get(i).getId().equals(PID)) {
                    newCollections.get(i).setIs_like(liked);
                    newAdapter.notifyItemChanged(i);
                }
            }
        }
        if (nearbyCollections != null) {
            for (int i = 0; i < nearbyCollections.size(); i++) {
                if (nearbyCollections.get(i).getId().equals(PID)) {
                    nearbyCollections.get(i).setIs_like(liked);
                    nearbyAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Sets the like state to false for each id in PID across all seven rows, notifying each
     * matching position. An empty list changes nothing; the cost is the id count times the item
     * count per row.
     */
    public void clearLikeState(List<String> PID) {
        if (firstCollections != null) {
            for (int j = 0; j < PID.size(); j++) {
                String Pid = PID.get(j);
                for (int i = 0; i < firstCollections.size(); i++) {
                    if (firstCollections.get(i).getId().equals(Pid)) {
                        firstCollections.get(i).setIs_like(false);
                        firstAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        if (secondCollections != null) {
            for (int j = 0; j < PID.size(); j++) {
                String Pid = PID.get(j);
                for (int i = 0; i < secondCollections.size(); i++) {
                    if (secondCollections.get(i).getId().equals(Pid)) {
                        secondCollections.get(i).setIs_like(false);
                        secondAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        if (thirdCollections != null) {
            for (int j = 0; j < PID.size(); j++) {
                String Pid = PID.get(j);
                for (int i = 0; i < thirdCollections.size(); i++) {
                    if (thirdCollections.get(i).getId().equals(Pid)) {
                        thirdCollections.get(i).setIs_like(false);
                        thirdAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        if (fourthCollections != null) {
            for (int j = 0; j < PID.size(); j++) {
                String Pid = PID.get(j);
                for (int i = 0; i < fourthCollections.size(); i++) {
                    if (fourthCollections.get(i).getId().equals(Pid)) {
                        fourthCollections.get(i).setIs_like(false);
                        fourthAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        if (fifthCollections != null) {
            for (int j = 0; j < PID.size(); j++) {
                String Pid = PID.get(j);
                for (int i = 0; i < fifthCollections.size(); i++) {
                    if (fifthCollections.get(i).getId().equals(Pid)) {
                        fifthCollections.get(i).setIs_like(false);
                        fifthAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        if (newCollections != null) {
            for (int j = 0; j < PID.size(); j++) {
                String Pid = PID.get(j);
                for (int i = 0; i < newCollections.size(); i++) {
                    if (newCollections.get(i).getId().equals(Pid)) {
                        newCollections.get(i).setIs_like(false);
                        newAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        if (nearbyCollections != null) {
            for (int j = 0; j < PID.size(); j++) {
                String Pid = PID.get(j);
                for (int i = 0; i < nearbyCollections.size(); i++) {
                    if (nearbyCollections.get(i).getId().equals(Pid)) {
                        nearbyCollections.get(i).setIs_like(false);
                        nearbyAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Starts the carousel and five subject requests in parallel; their callbacks may arrive in any
     * order, and updateLoadingState waits until all have answered.
     */
    @Override
    public void onRefresh() {
        // Only Done flags are reset here, so the prompt and content stay as they were until the
        // new answers arrive.
        carouselDone = false;
        firstListDone = false;
        secondListDone = false;
        thirdListDone = false;
        fourthListDone = false;
        fifthListDone = false;
        loadCarousel();
        loadFirstSubject(FindChannel.recommend.name(), 1, pageSize, getResources().getString(R.string.find_tag1));
        loadSecondSubject(FindChannel.recommend.name(), 1, pageSize, getResources().getString(R.string.find_tag2));
        loadThirdSubject(FindChannel.recommend.name(), 1, pageSize, getResources().getString(R.string.find_tag3));
        loadFourthSubject(FindChannel.recommend.name(), 1, pageSize, getResources().getString(R.string.find_tag4));
        loadFifthSubject(FindChannel.recommend.name(), 1, pageSize, getResources().getString(R.string.find_tag5));
        // The first call skips the latest and location requests because onResume issues them;
        // every later refresh resets newListDone and reissues both, so the spinner also waits for
        // the latest row.
        if (!firstLoad) {
            newListDone = false;
            loadLatestCollections();
            requestLocation();
        } else {
            firstLoad = false;
        }
    }

    /**
     * Requires the latest row to be loaded and lastClickedIndex to be a position in it. Does
     * nothing when lastClickedIndex is -1.
     */
    public void updateLatestName(String newName) {
        // The index stays until the next click; if the latest row is reloaded in between, it
        // points into the new list.
        if (lastClickedIndex < 0) {
            return;
        }
        newCollections.get(lastClickedIndex).setName(newName);
        newAdapter.notifyItemChanged(lastClickedIndex);
    }

    /**
     * Linear search that returns the first match, so an id at positions 0 and 3 gives 0; a null
     * list or no match gives -1.
     */
    private int indexInLatest(String id) {
        if (newCollections != null) {
            for (int i = 0; i < newCollections.size(); i++) {
                if (newCollections.get(i).getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
