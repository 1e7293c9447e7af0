/*
 * Shows locally stored pictures from the photo DAO as a vertical list behind a short header row,
 * or a large empty-state head when there are none. onResume consumes the static needRefresh flag
 * and sends REFRESH to the handler, which starts the spinner and calls onRefresh, and onRefresh
 * calls loadData to rebuild items and a fresh adapter. Taps first check the static delete-mode
 * flags on NewFragmentMine: a set flag is cleared and the rows are redrawn instead of acting. In
 * multi-select mode, toggles report the checked count to NewFragmentMine, and deleteChecked
 * removes rows from both the DAO and the list, offsetting adapter positions by one for the header.
 */
package com.lanlevan.main.ui.NewMine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.SystemUtils;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.Newfind.NewActivityFindList;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.takephoto.ActivityPhotoEdit;
import android.support.v7.widget.DividerItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.NoItemAnimator;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draft box tab of the Mine page. It lists locally stored pictures from table_pic and lets the
 * user open, edit or delete them. Delete-mode flags live as statics on NewFragmentMine and are
 * shared with the pano tab.
 */
public class FragmentMineDraftbox extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in initView to the most recently created fragment, so adapter callbacks and other
     * screens can reach it statically.
     */
    public static FragmentMineDraftbox instance;
    /**
     * Checkable wrappers in reverse DAO order; item i sits at adapter position i + 1 when the
     * header row is present.
     */
    private List<CheckablePic> items;
    private static final int REFRESH = 1;
    private static final int DELETE_DRAFTS = 2;

    private int pageIndex;
    private int pageSize = 10;
    private NetIdentity.DataUserInfo userInfo;
    private View headerView;
    /**
     * Gates both the thumb-to-editor launch and the header-to-ActivityLocal launch; each selection
     * toggle in multi-select mode sets it false.
     */
    private boolean enabled = true;
    private TextView refreshText;
    private LinearLayoutManager layoutManager;
    private RecyclerViewHeadAndFootMore recyclerView;
    private RelativeLayout emptyLikeLayout, draftboxHeadLayout;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * Static so other code can request a reload; initView sets it true and onResume resets it once
     * consumed.
     */
    public static boolean needRefresh = true;
    private MineItemAdapter adapter;
    /**
     * True only after loadData found at least one picture and installed the header, so
     * refreshHeader skips notifying when the empty state is showing.
     */
    private boolean headerAdded = false;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Overwritten on every view creation, so the static always points at the latest fragment.
        instance = this;
        setContentView(R.layout.fragment_homepagecommon);
        // Forces the first onResume of this view to load, even if an earlier instance already
        // cleared the flag.
        needRefresh = true;
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        recyclerView = (RecyclerViewHeadAndFootMore) findViewById(R.id.mLoadMoreRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoItemAnimator());
        refreshText = (TextView) findViewById(R.id.refush);
        emptyText = (TextView) findViewById(R.id.nothing_tv);
        emptyImage = (ImageView) findViewById(R.id.nothing_iv);
        emptyLikeLayout = (RelativeLayout) findViewById(R.id.nothing_like_rl);
        draftboxHeadLayout = (RelativeLayout) findViewById(R.id.mine_draftbox_head_large);
        setupViews();
    }

    private void setupViews() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) draftboxHeadLayout.getLayoutParams();
        // The empty-state head is half the screen width tall, e.g. 540 px on a 1080 px wide
        // screen.
        layoutParams.height = DTUtils.getScreenWidth() / 2;
        draftboxHeadLayout.setLayoutParams(layoutParams);
        swipeRefresh.setColorSchemeResources(R.color.themecolor);
        swipeRefresh.setOnRefreshListener(this);
        // Auto load-more is off because loadData reads the whole table at once.
        recyclerView.setAutoLoadMoreEnable(false);
        // Orientation value 1 is DividerItemDecoration.VERTICAL, matching the vertical layout
        // manager.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list while draft delete mode is on only exits the mode;
                // returning true consumes the event so that same gesture does not also open or
                // select a row.
                if (NewFragmentMine.draftDeleteMode){
                    NewFragmentMine.draftDeleteMode = false;
                    refreshHeader();
                    return true;
                }
                return false;
            }
        });

        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to swipeRefresh defers the work to the view's message queue, the same
                // sequence the REFRESH handler case runs.
                swipeRefresh.post(new Runnable() {
                    @Override public void run() {
                        refreshText.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });
        emptyText.setText(R.string.nothingadapter_draftbox);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current user is re-read on every resume, whether or not a reload happens.
        userInfo = UserSession.getCurrentUser();
        if (needRefresh) {
            // Cleared before sending, so later resumes do not reload until something sets the flag
            // again.
            needRefresh = false;
            handler.sendEmptyMessage(REFRESH);
        }
    }

    /**
     * Passing true means the list is empty: the large draftbox head shows while the generic empty
     * text, image and layout are always hidden.
     */
    private void showHead(boolean show) {
        emptyText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyLikeLayout.setVisibility(View.GONE);
        draftboxHeadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The main activity's empty hint is changed only while the Mine tab is selected and its
        // pager sits on page index 2.
        if (ActivityMain.instance.isMineTabSelected() && NewFragmentMine.instance.getViewPager().getCurrentItem() == 2)
            ActivityMain.instance.setEmptyHintVisible(show);
        ActivityMain.guideAllowed = show;
    }

    public void loadData() {
        // Each call replaces items and the adapter, so row check states never survive a reload.
        items = new ArrayList<>();
        List<TablePicEntity> picList = AppController.getInstance().getPhotoDao().queryAll();
        for (int i = 0; i < picList.size(); i++){
            CheckablePic checkablePic = new CheckablePic(picList.get(i),false);
            items.add(checkablePic);
        }
        // Reversing flips the DAO order, e.g. a query returning A, B, C displays C, B, A.
        Collections.reverse(items);
        adapter = new MineItemAdapter(getContext(), items);
        if (picList.size() > 0) {
            showHead(false);
            // A fresh non-empty load starts with zero items selected, so the parent's delete count
            // is reset.
            NewFragmentMine.instance.updateDeleteCount(0, "");
            headerView = getActivity().getLayoutInflater().inflate(R.layout.view_mine_draftbox_head, recyclerView, false);
            recyclerView.addHeaderView(headerView);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerView.getLayoutParams();
            // The header row is one seventh of the screen width, e.g. 1080 / 7 = 154 px after
            // integer division.
            layoutParams.height = DTUtils.getScreenWidth() / 7;
            headerView.setLayoutParams(layoutParams);
            recyclerView.setHeaderEnable(true);
            recyclerView.setAdapter(adapter);
            headerAdded = true;
            NewFragmentMine.instance.updateMainTabState();
            // Clears whichever delete mode is on; returning false lets the header's click listener
            // still fire.
            headerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (NewFragmentMine.draftDeleteMode) {
                        NewFragmentMine.draftDeleteMode = false;
                        refreshHeader();
                    }
                    if (NewFragmentMine.panoDeleteMode) {
                        NewFragmentMine.panoDeleteMode = false;
                        refreshHeader();
                    }
                    return false;
                }
            });

            adapter.setItemListener(new MineItemAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    // Only one branch runs per tap, in this order: pano delete mode, draft delete
                    // mode, multi-select, then a plain open.
                    if (NewFragmentMine.panoDeleteMode){
                        NewFragmentMine.panoDeleteMode = false;
                        FragmentMinePano.instance.resetSelectMode();
                    }else if (NewFragmentMine.draftDeleteMode) {
                        NewFragmentMine.draftDeleteMode = false;
                        FragmentMineDraftbox.instance.refreshHeader();

                    }else if (NewFragmentMine.isDeleteMode) {
                        // Blocks thumb and header launches until setEditable(true) is called
                        // elsewhere.
                        setEditable(false);
                        items.get(position).toggle();
                        ((RelativeLayout)ViewUtil.findViewById(v,R.id.mine_select)).setVisibility(items.get(position).isChecked()?View.VISIBLE:View.GONE);
                        if (!items.get(position).isChecked()){
                            // After an uncheck, this scans from the end for any still-checked row;
                            // the first one found reports the new count with the tapped row's path
                            // and returns. Every unchecked row passed before that reports 0 with
                            // an empty path, e.g. three rows with only index 0 still checked
                            // report 0 twice and then 1.
                            for (int i = items.size()-1; i>-1;i--){
                                if (items.get(i).isChecked()){
                                    if (items.get(position).getPic().getSmallPicPath().startsWith("content://media/external/images/media/")){
                                        NewFragmentMine.instance.updateDeleteCount(countChecked(), items.get(position).getPic().getSmallPicPath());
                                    }else {
                                        NewFragmentMine.instance.updateDeleteCount(countChecked(), "file://" +items.get(position).getPic().getSmallPicPath());
                                    }

                                    return;
                                }
                                else {
                                    NewFragmentMine.instance.updateDeleteCount(0,"");
                                }
                            }
                        }else {
                            if (items.get(position).getPic().getSmallPicPath().startsWith("content://media/external/images/media/")){
                                NewFragmentMine.instance.updateDeleteCount(countChecked(), items.get(position).getPic().getSmallPicPath());
                            }else {
                                NewFragmentMine.instance.updateDeleteCount(countChecked(),"file://" +items.get(position).getPic().getSmallPicPath());
                            }

                        }


                    }else {
                        // A plain tap opens the player with the entity under "data" and source 3;
                        // putExtra needs the entity to be Serializable or Parcelable.
                        TablePicEntity cityUnitScene = items.get(position).getPic();
                        Intent i2 = new Intent(getActivity(), ActivityPanoPlayer.class);
                        i2.putExtra("data", cityUnitScene);
                        i2.putExtra("source", 3);
                        startActivity(i2);
                    }
                }


                @Override
                public void onItemLongClick(View v, final int position) {
                    // Long press also clears the pano or draft delete mode first; only when both
                    // are off does it offer deletion.
                    if (NewFragmentMine.panoDeleteMode) {
                        NewFragmentMine.panoDeleteMode = false;
                        FragmentMinePano.instance.resetSelectMode();
                    } else if (NewFragmentMine.draftDeleteMode) {
                        NewFragmentMine.draftDeleteMode = false;
                        FragmentMineDraftbox.instance.refreshHeader();
                    }else {
                            DTChoiseDialog dialog = new DTChoiseDialog(getActivity());
                            dialog.setTitle(R.string.dialog_delete_title).setLeft(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The picture's createTime serves as the DAO delete key, and
                                    // position is the value captured when the long press happened.
                                    AppController.getInstance().getPhotoDao().deleteById(items.get(position).getPic().getCreateTime());
                                    items.remove(position);
                                    // One is added because the header occupies adapter position 0.
                                    recyclerView.notifyItemRemoved(position + 1);
                                    if (items.size() == 0) {
                                        // Removing the last row reloads, which switches to the
                                        // empty-state head.
                                        onRefresh();
                                    }
                                }
                            }).setRight(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    }
            });
            // Opens the photo editor with source 1, but only outside both delete modes and while
            // enabled is true.
            adapter.setThumbListener(new MineItemAdapter.ThumbClickListener() {
                @Override
                public void onThumbClick(View v, int position) {
                    if (NewFragmentMine.panoDeleteMode){
                        NewFragmentMine.panoDeleteMode = false;
                        FragmentMinePano.instance.resetSelectMode();
                    }else if (NewFragmentMine.draftDeleteMode) {
                        NewFragmentMine.draftDeleteMode = false;
                        FragmentMineDraftbox.instance.refreshHeader();
                    }else if (enabled){

                        TablePicEntity cityUnitScene = items.get(position).getPic();
                        Intent i2 = new Intent(getActivity(), ActivityPhotoEdit.class);
                        i2.putExtra("data", cityUnitScene);
                        i2.putExtra("source", 1);
                        startActivity(i2);
                    }
                }
            });
            adapter.setCellListener(new MineItemAdapter.CellClickListener() {
                @Override
                public void onCellClick(View v, int position) {
                        // The position is ignored: the cell opens the nearby list if location is
                        // available, otherwise the permission screen, and draft delete mode is
                        // cleared either way.
                        if (NewFragmentFind.locationAvailable) {
                            Intent intent = new Intent(getActivity(), NewActivityFindList.class);
                            intent.putExtra("tag", getResources().getString(R.string.find_tag_nearby));
                            getActivity().startActivity(intent);
                        } else {
                            SystemUtils.startToPermission(getContext());
                        }
                    NewFragmentMine.draftDeleteMode = false;
                    refreshHeader();
                }

                @Override
                public void onCellLongClick(View v, int position) {

                }
            });
            adapter.setTouchListener(new MineItemAdapter.TouchListener() {
                @Override
                public boolean onItemTouch(View v, MotionEvent event) {
                    // Runs on every touch event of a row; it clears both delete modes and
                    // refreshes the main tab state, then returns false so the row's clicks are
                    // still dispatched.
                    if (NewFragmentMine.draftDeleteMode){
                        NewFragmentMine.draftDeleteMode = false;
                        refreshHeader();
                    }
                    if (NewFragmentMine.panoDeleteMode){
                        NewFragmentMine.panoDeleteMode = false;
                        refreshHeader();
                    }
                    NewFragmentMine.instance.updateMainTabState();
                    return false;
                }
            });
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header row opens ActivityLocal only while enabled is true.
                    if (enabled) {

                        Intent i = new Intent(getActivity(), ActivityLocal.class);
                        startActivity(i);
                    }
                }
            });
        } else {
            headerAdded = false;
            showHead(true);
            recyclerView.setHeaderEnable(false);
            recyclerView.setAdapter(adapter);
        }
            // Set on every load in both branches, so the large head always opens ActivityLocal
            // while enabled is true.
            draftboxHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enabled) {
                        Intent i = new Intent(getActivity(), ActivityLocal.class);
                        startActivity(i);
                    }
                }
            });
    }


    public void deleteChecked() {
            // Walking backwards means removing index i never shifts the rows not yet visited; with
            // rows 1 and 3 checked, 3 goes first and 1 stays valid.
            for (int i = items.size()-1; i>-1; i--){
                if (items.get(i).isChecked()){
                    AppController.getInstance().getPhotoDao().deleteById(items.get(i).getPic().getCreateTime());
                    items.remove(i);
                    // Offset by one for the header row, as in the long-press delete.
                    recyclerView.notifyItemRemoved(i+1);
                }
            }
            // After removal, the parent's count is zeroed and its delete mode is ended before any
            // reload.
            NewFragmentMine.instance.updateDeleteCount(0,"");
            NewFragmentMine.instance.exitDeleteMode();
        // An emptied list reloads so the empty-state head appears.
        if (items.size() == 0) {
            onRefresh();
        }
    }

    public void selectAll(boolean select){
        // A null items list means loadData has not run yet, so nothing happens.
        if (items!=null){
            if (items.size()>0){
                for (int i = 0; i < items.size(); i++){
                    items.get(i).setChecked(select);
                    // Each row is rebound at i + 1 to account for the header.
                    recyclerView.notifyItemChanged(i+1);
                }
            }
            else {
                NewFragmentMine.instance.updateDeleteCount(0,"");
            }
            if (select) {
                // countChecked runs after every flag is set, so each call passes the full total;
                // the last call wins, e.g. three rows end with a count of 3 and the path of index
                // 2.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPic().getSmallPicPath().startsWith("content://media/external/images/media/")){
                        NewFragmentMine.instance.updateDeleteCount(countChecked(), items.get(i).getPic().getSmallPicPath());
                    }else {
                        NewFragmentMine.instance.updateDeleteCount(countChecked(),"file://" + items.get(i).getPic().getSmallPicPath());
                    }
                }
            } else {
                NewFragmentMine.instance.updateDeleteCount(0,"");
            }}
            }

    /**
     * Linear scan over items; this is the only source of the selected count reported to
     * NewFragmentMine.
     */
    private int countChecked(){
        int count = 0;
        for (int i = 0; i < items.size(); i++){
            if (items.get(i).isChecked()){
                count += 1;
            }
        }
        return count;
    }

    public void setEditable(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void onRefresh() {
        // Loads synchronously from the DAO on the calling thread, then stops the spinner;
        // deletions call it directly to rebuild the list.
        loadData();
        swipeRefresh.setRefreshing(false);
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefresh.setEnabled(enabled);
    }

    /**
     * Rebinds every row so a change to a delete-mode flag is redrawn; does nothing while the empty
     * state has no header.
     */
    public void refreshHeader() {
        if(headerAdded){
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }


    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the fragment.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // Same deferred spinner-and-reload sequence as the refresh text click.
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshText.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(true);
                            onRefresh();
                        }
                    });
                    break;



                case DELETE_DRAFTS:
                    // Rebinds all rows without reloading from the DAO.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };
}
