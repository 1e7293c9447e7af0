/*
 * Shows a pull-to-refresh feed of network photos with three filters (all, followed, recommended)
 * and routes taps to photo or advert detail screens. onCreate runs a once-per-day update check,
 * onResume handles first-use work, and initView wires the views and requests the first page.
 * Pull-down, pull-up and filter taps all go through homepageModel.RequestData with a getHPDataback
 * callback. The callback either replaces or extends datalists, depending on requestType, then
 * feeds the shared list to the NetPicAdapter and back to the model. onItemClick reads the same
 * datalists by position.
 */
package com.lanlevan.main.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.app.CopyWritingUtils;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.homepage.AdvicePageData;
import com.lanlevan.main.entity.homepage.HomePageEntity;
import com.lanlevan.main.entity.mine.NetData;
import com.lanlevan.main.manager.HomepageModel;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.adapter.NetPicAdapter;
import com.lanlevan.main.ui.adapter.NetPicAdapter.onItemEventListener;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.setting.FeedFragemnt;
import com.lanlevan.main.ui.setting.LoginToActivity;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.ui.takephoto.ShowNetPhotoActivity;
import com.lanlevan.main.ui.update.AppUpdater;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.libs.DateUtil;
import com.lanlevan.main.util.DialogUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageFragment extends Fragment implements OnClickListener,
        onItemEventListener {
    /**
     * Request kinds passed to RequestData and kept in requestType; REQUEST_REFRESH makes the
     * callback start a new list, and REQUEST_MORE makes it append.
     */
    public static final int REQUEST_REFRESH = 1;
    public static final int REQUEST_MORE = 2;

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The list shown by the adapter and read by onItemClick; a refresh response replaces the
     * reference, while a load-more response appends to it in place.
     */
    private ArrayList<NetData> datalists;
    private NetPicAdapter adapter;
    private Context context;
    private View view_stylepop;
    private RelativeLayout homepage_rl;

    private ImageView title_menu, title_more;
    private TextView title_text;

    /**
     * Replaced with a new instance each time a filter is chosen; the callback hands it the current
     * list after each successful load.
     */
    private HomepageModel homepageModel;
    /** 记录请求类型 */
    private int requestType;
    /**
     * Typed parse of the last successful response; onLoadSuccess uses its list only to read each
     * entry's type.
     */
    private HomePageEntity homePageEntity;
    private TextView hp_pop_all, hp_pop_guanzhu, hp_pop_tuijian;
    private LinearLayout home_nodata;
    // 0 全部, 1 关注, 2 推荐
    private int type;

    private ImageView homepage_totakephone;
    /** Holds the first-use runnable posted in onResume; onPause drops it. */
    private Handler myHandler;

    public HomepageFragment() {
        super();
        // Feed starts on filter 0 (all), which matches the "all" label being coloured yellow in
        // initView.
        type = 0;
    }

    /**
     * Time of the last successful load in milliseconds; -1 means nothing has loaded yet, and then
     * the pull header shows an empty label.
     */
    private long lastRefrashTime = -1;

    public static HomepageFragment newInstance() {
        HomepageFragment h = new HomepageFragment();
        return h;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        homepageModel = new HomepageModel(true, context);
        Log.i("updateInfo",
                getClass().getName() + "  :  " + "开始运行监测更新...");
        // The update check runs only when today's date differs from the stored date and a network
        // is available; the stored date is only read here.
        String currentDate = DateUtil.getCurrentDate();
        String nativeDate = SharepreferenceUtil.getUpdateInfo(context);
        if (!currentDate.equals(nativeDate)
                && Util.isNetworkAvaliable(getActivity())) {
            AppUpdater.getInstance().fetchVersionInfo();
            // Copy-writing refresh and clearing of the temp directory happen only when external
            // storage is mounted, because both touch files there.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                new CopyWritingUtils().updateCopyWriting(context);
                FileUtil.removeDir(FileUtil.getTempFile());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 首次使用时，打开侧滑菜单
     */
    @Override
    public void onResume() {
        super.onResume();
        // A new handler each resume; onPause clears everything posted to it, and the fragment
        // lifecycle always runs onResume before onPause, so the field is set by then.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // On first use this reports gyroscope support and opens the sliding menu after 2000 ms.
        // The first-use flag is cleared only inside the delayed runnable. A pause within those 2 s
        // drops the runnable, so the next resume sends the report again and posts it anew.
        if (SharepreferenceUtil.getFirstUse(context)) {
            String msg = "";
            if (DeTuApplication.isDeviceSupportGyro(context)) {
                msg = "支持陀螺仪";
            } else {
                msg = "不支持陀螺仪";
            }
            new FeedFragemnt().sendTelMeNsg(false,msg,"",context);
            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((ActivityMain)getActivity()).setSlidingToggle();
                    SharepreferenceUtil.setFirstUse(context, false);

                }
            }, 2000);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending runnable and message, which cancels the first-use
        // menu opening if the user leaves within the delay.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // the fragment container attaches the view.
        View v = inflater.inflate(R.layout.fragment_list_homepage, null);
        initView(v);

        return v;
    }

    private void initView(View v) {
        View titleView = v.findViewById(R.id.hoemPage_title);
        title_menu = (ImageView) titleView.findViewById(R.id.iv_menu_left);
        title_more = (ImageView) titleView.findViewById(R.id.iv_menu_right);
        title_text = (TextView) titleView.findViewById(R.id.tv_title);
        title_menu.setOnClickListener(this);
        title_more.setOnClickListener(this);
        title_text.setText(context.getResources().getString(R.string.find_text));

        mPullToRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.refresh_listView);
        homepage_rl = (RelativeLayout) v.findViewById(R.id.homepage_rl);
        view_stylepop = v.findViewById(R.id.view_stylepop);
        // 点击空白处退出
        view_stylepop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                homepage_rl.setVisibility(View.GONE);

            }
        });

        mPullToRefreshListView.setOnPullEventListener(onPullEventListener);
        mPullToRefreshListView.setOnRefreshListener(onRefreshListener);
        // Mode.BOTH enables both gestures: pulling down triggers a refresh and pulling up loads
        // more through refushList.
        mPullToRefreshListView.setMode(Mode.BOTH);
        // The first page is requested only with a network; otherwise the list stays empty until
        // the user pulls down.
        if (Util.isNetworkAvaliable(getActivity())) {
            homepageModel.RequestData(REQUEST_REFRESH, type,
                    new getHPDataback(context, mPullToRefreshListView));
        }
        // Set after the request starts; onLoadSuccess reads it to decide between replacing and
        // appending.
        requestType = REQUEST_REFRESH;
        datalists = new ArrayList<NetData>();

        homepage_totakephone = (ImageView) v
                .findViewById(R.id.homepage_totakephone);
        homepage_totakephone.setOnClickListener(this);

        hp_pop_all = (TextView) v.findViewById(R.id.hp_pop_all);
        // "All" starts highlighted because type starts at 0; onClick moves the yellow colour to
        // whichever filter is chosen.
        hp_pop_all
                .setTextColor(context.getResources().getColor(R.color.yellow));
        hp_pop_guanzhu = (TextView) v.findViewById(R.id.hp_pop_guanzhu);
        hp_pop_tuijian = (TextView) v.findViewById(R.id.hp_pop_tuijian);
        hp_pop_all.setOnClickListener(this);
        hp_pop_guanzhu.setOnClickListener(this);
        hp_pop_tuijian.setOnClickListener(this);

        home_nodata = (LinearLayout) v.findViewById(R.id.home_nodata);

    }

    /**
     * 下拉刷新的监听事件
     */
    private OnPullEventListener<ListView> onPullEventListener = new OnPullEventListener<ListView>() {

        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                State state, Mode direction) {
            // Updates the header text only while in the pull-to-refresh state with a network,
            // showing the relative time since lastRefrashTime, such as the label followed by
            // DateUtil's "from now" text.
            if (state == State.PULL_TO_REFRESH
                    && Util.isNetworkAvaliable(getActivity())) {
                if (lastRefrashTime != -1) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getActivity().getString(
                                    R.string.last_refresh_time)
                                    + DateUtil.FromNowString(lastRefrashTime,
                                    getActivity()));
                } else {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                }
            }
        }

    };
    /** 监听上拉，下拉 */
    private OnRefreshListener2<ListView> onRefreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Guards against a null list before a refresh response arrives; onLoadSuccess creates
            // a new list for refreshes anyway.
            if (datalists == null) {
                datalists = new ArrayList<NetData>();
            }
            if (Util.isNetworkAvaliable(getActivity())) {
                homepageModel.RequestData(REQUEST_REFRESH, type,
                        new getHPDataback(context, mPullToRefreshListView));

            } else {
                // Without a network no callback will run, so the header is released after 600 ms,
                // and requestType is still set to refresh below.
                mPullToRefreshListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }, 600);
            }
            requestType = REQUEST_REFRESH;
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refushList();
        }
    };

    /**
     * Load-more for pull-up: asks for the next batch of the current filter type, and requestType
     * becomes REQUEST_MORE so the response is appended to the current list.
     */
    void refushList() {
        if (Util.isNetworkAvaliable(getActivity())) {
            homepageModel.RequestData(REQUEST_MORE, type,
                    new getHPDataback(context, mPullToRefreshListView));
        } else {
            mPullToRefreshListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete();

                }
            }, 600);

        }
        requestType = REQUEST_MORE;

    }

    /**
     * Returns true only when the filter panel was open and has just been hidden, telling the
     * caller the key was handled; otherwise the fragment leaves the key to the caller.
     */
    public boolean dealWithOnKeydown() {
        if (homepage_rl != null && homepage_rl.getVisibility() == View.VISIBLE) {
            homepage_rl.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hp_pop_all:
                // Each filter first empties the shown list, so old items vanish before the new
                // request returns. requestType is not reset here, but because the list is already
                // empty a response handled as REQUEST_MORE still ends up holding only the new
                // items.
                datalists = new ArrayList<NetData>();
                if (adapter != null) {
                    adapter.upDate(datalists);
                }
                type = 0;
                homepageModel = new HomepageModel(true, context);
                if (Util.isNetworkAvaliable(getActivity())) {
                    homepageModel.RequestData(REQUEST_REFRESH, type,
                            new getHPDataback(context, mPullToRefreshListView));
                }
                // The filter labels sit inside the panel, which is visible when they are tapped,
                // so this toggle hides it.
                setPopVisibly();
                hp_pop_all.setTextColor(context.getResources().getColor(
                        R.color.yellow));
                hp_pop_guanzhu
                        .setTextColor(context.getResources().getColor(R.color.white));
                hp_pop_tuijian
                        .setTextColor(context.getResources().getColor(R.color.white));

                break;
            case R.id.hp_pop_guanzhu:
                // The followed filter needs a login; without one, type, list and panel stay
                // unchanged and a dialog offers the login screen.
                if (CommonUtil.isLogin(context)) {
                    datalists = new ArrayList<NetData>();
                    if (adapter != null) {
                        adapter.upDate(datalists);
                    }
                    type = 1;
                    homepageModel = new HomepageModel(true, context);
                    if (Util.isNetworkAvaliable(getActivity())) {
                        homepageModel.RequestData(REQUEST_REFRESH, type,
                                new getHPDataback(context,
                                        mPullToRefreshListView));
                    }
                    setPopVisibly();
                    hp_pop_all.setTextColor(context.getResources().getColor(
                            R.color.white));
                    hp_pop_guanzhu.setTextColor(context.getResources().getColor(
                            R.color.yellow));
                    hp_pop_tuijian.setTextColor(context.getResources().getColor(
                            R.color.white));
                } else {
                    DialogUtil.alertDialog(context, getResources()
                            .getString(R.string.login_title), getResources()
                            .getString(R.string.login_msg), getResources()
                            .getString(R.string.login), getResources()
                            .getString(R.string.cancel), new DialogCallBack() {

                        @Override
                        public void clickPoisitiveBtn() {
                            Intent intent = new Intent();
                            intent.setClass(context, LoginToActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void clickNegativBtn() {
                        }
                    });
                }

                break;
            case R.id.hp_pop_tuijian:
                datalists = new ArrayList<NetData>();
                if (adapter != null) {
                    adapter.upDate(datalists);
                }
                type = 2;
                homepageModel = new HomepageModel(true, context);
                if (Util.isNetworkAvaliable(getActivity())) {
                    homepageModel.RequestData(REQUEST_REFRESH, type,
                            new getHPDataback(context, mPullToRefreshListView));
                }
                setPopVisibly();
                hp_pop_all.setTextColor(context.getResources().getColor(
                        R.color.white));
                hp_pop_guanzhu
                        .setTextColor(context.getResources().getColor(R.color.white));
                hp_pop_tuijian.setTextColor(context.getResources().getColor(
                        R.color.yellow));
                break;

            case R.id.homepage_totakephone:
                Intent intent = new Intent();
                intent.setClass(context, ActivityPano.class);
                // Opens the capture screen with request code 100 and a zoom transition.
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.zoomin,
                        R.anim.zoomout);
                break;

            case R.id.iv_menu_left:
                ((ActivityMain)getActivity()).setSlidingToggle();
                break;
            case R.id.iv_menu_right:
                // The right title button opens or closes the filter panel; the same toggle is used
                // after a filter is chosen.
                setPopVisibly();
                break;

            default:
                break;
        }

    }

    /**
     * Toggles the filter panel: visible becomes GONE, and anything else becomes VISIBLE.
     */
    private void setPopVisibly() {
        if (homepage_rl.getVisibility() == View.VISIBLE) {
            homepage_rl.setVisibility(View.GONE);
        } else {
            homepage_rl.setVisibility(View.VISIBLE);

        }

    }

    /** 首页 data 回调 */
    private class getHPDataback extends DuomaiJsonHttpResponseHandler {

        public getHPDataback(Context context,
                             PullToRefreshListView mPullToRefreshListView) {
            super(context, mPullToRefreshListView);
        }

        @Override
        public void onLoadSuccess(JSONObject result) {
            // Releases the pull header and any progress dialog before parsing, so both end even if
            // parsing fails part way.
            mPullToRefreshListView.onRefreshComplete();
            CommDialog.stopProgressDialog();
            // The same response is parsed twice: typed here for item types, and as raw JSON below
            // for item payloads; index i in the loop refers to the same entry in both.
            homePageEntity = StringUtil.Resolve(
                    result.toString(), HomePageEntity.class);
            JSONArray adviceList = null;
            JSONArray lists = null;
            try {
                if (result.has("list")) {
                    lists = result.getJSONArray("list");
                }
                if (result.has("temp_adlist")) {
                    adviceList = result.getJSONArray("temp_adlist");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A refresh starts a new list; load-more keeps the current one, so new items are
            // appended after the old ones.
            if (requestType == REQUEST_REFRESH) {
                datalists = new ArrayList<NetData>();
            }
            Gson gson = new Gson();
            try {
                JSONObject item;
                // Entries whose type is "actors" are skipped, and every other entry's "data"
                // object becomes a NetData. For example, three entries with the second of type
                // "actors" add two items.
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    if (!"actors"
                            .equals(homePageEntity.getList().get(i).getType())) {
                        item = (JSONObject) lists.get(i);
                        item = (JSONObject) item.get("data");
                        NetData hpld = gson.fromJson(item.toString(),
                                NetData.class);
                        datalists.add(hpld);
                    }
                }
                // Only the first advert entry is used, and it is inserted at index 0 with its
                // thumbnail, URL and type. Three feed items plus an advert therefore give four
                // rows, with the advert first.
                if (adviceList != null && adviceList.length() > 0) {
                    JSONObject firstObj = (JSONObject) adviceList.get(0);
                    JSONObject data = (JSONObject) firstObj.get("data");
                    String type = (String) firstObj.get("type");
                    AdvicePageData apd = gson.fromJson(data.toString(),
                            AdvicePageData.class);
                    NetData adviceItem = new NetData();

                    adviceItem.setThumburl(apd.getThumb());
                    adviceItem.setServerurl(apd.getUrl());
                    adviceItem.setType(type);
                    datalists.add(0, adviceItem);
                }

            } catch (JsonSyntaxException e) {

                // A malformed item ends the loop; items added before it stay in the list, and the
                // rest of the method still runs.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Recorded on every successful load, including one that adds no items, and shown by
            // the pull listener as the time since the last refresh.
            lastRefrashTime = System.currentTimeMillis();

            // The list is shown and the empty view hidden only when items exist; an empty result
            // leaves both views as they were.
            if (datalists.size() > 0) {
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                home_nodata.setVisibility(View.GONE);
            }
            // The adapter is created on the first successful load, with the fragment as its item
            // listener; later loads pass the current list, which may be a new reference after a
            // refresh.
            if (adapter == null) {
                adapter = new NetPicAdapter(context, datalists);
                adapter.setOnItemLongClickListener(HomepageFragment.this);
                mPullToRefreshListView.setAdapter(adapter);
            } else {
                adapter.upDate(datalists);
            }
            // Gives the model the same list the adapter shows.
            homepageModel.setUpdateListData(datalists);
        }

        @Override
        public void onLoadSuccessNoData() {

        }

        @Override
        public void onLoadFail(JSONObject result) {
            // Server-side failure: the progress dialog stops and the server's "msg" is shown, and
            // a response without "msg" is only logged.
            CommDialog.stopProgressDialog();
            try {
                Toast.makeText(context, result.getString("msg"),
                        Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }
    }

    @Override
    public void onItemClick(int pos) {
        Intent intent = new Intent();
        // pos indexes datalists, the list the adapter was given, so when an advert is present
        // position 0 is the advert.
        NetData item = datalists.get(pos);
        String type = item.getType();
        // Items of type "link" are adverts; one with a null or empty URL does nothing, and others
        // open the advert screen with that URL.
        if (type != null
                && type.equals("link")) {
            String adUrl = item.getServerurl();
            if (adUrl == null || adUrl.length() == 0) {
                return;
            }
            intent.setClass(context, ShowAdviceActivity.class);
            intent.putExtra("adviceUrl", adUrl);
        } else {
            // Every other item opens the photo viewer, with the photo, author and location fields
            // passed as extras.
            intent.setClass(context, ShowNetPhotoActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("url", item.getMobile_preview());
            intent.putExtra("name", item.getAuthor().getNickname());
            intent.putExtra("time", item.getCreate_date());
            intent.putExtra("head", item.getAuthor().getHeadphoto());
            intent.putExtra("addressx", item.getAddressx());
            intent.putExtra("addressy", item.getAddressy());
            intent.putExtra("thumburl", item.getThumburl());
            intent.putExtra("domain", item.getAuthor().getDomain());
            intent.putExtra("info", item.getAuthor().getPersonalinfo());
            intent.putExtra("realname", item.getAuthor().getRealname());
            intent.putExtra("picname", item.getPicname());
            intent.putExtra("wap_path", item.getWap_path());
        }
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int pos) {
    }
}
