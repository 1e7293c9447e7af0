/*
 * Shows the signed-in user's liked items in a paged, pull-to-refresh list and lets the user remove
 * likes one at a time or in bulk. A refresh can come from the swipe gesture, the retry text or the
 * first time the page becomes visible. It fetches the first page and builds a fresh likeItems list
 * and adapter. Reaching the footer fetches the next page, starting from lastId, and appends it to
 * the same list. Each item carries a checked flag: in NewFragmentMine's delete mode, taps toggle
 * it and the checked count and a thumbnail url are pushed back to NewFragmentMine. Successful
 * deletions update NewFragmentFind and, when it is running, NewActivityFindList, then drop the
 * checked rows and reload.
 */
package com.lanlevan.main.ui.NewMine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.Newfind.NewActivityFindList;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.mine.homepage.CheckableLikeInfo;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import android.support.v7.widget.DividerItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.NoItemAnimator;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the current user's likes.
 */
public class FragmentMineLike extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewHeadAndFootMore.LoadMoreListener {

    // for update in edit mode
    public static FragmentMineLike instance;
    // for view pager: load once when first shown
    public static boolean needLoad = true;
    /**
     * The five annotated view fields are tagged with their layout ids; initView also looks up the
     * refresh text and both empty views again by id after setContentView.
     */
    @FieldTag(index = R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @FieldTag(index = R.id.mLoadMoreRecyclerView)
    RecyclerViewHeadAndFootMore recyclerView;
    @FieldTag(index = R.id.refush)
    TextView refreshTv;
    @FieldTag(index = R.id.nothing_tv)
    TextView emptyTv;
    @FieldTag(index = R.id.nothing_like_rl)
    RelativeLayout emptyLayout;
    /**
     * Re-read from UserSession before every request; only its domain name is sent.
     */
    private NetIdentity.DataUserInfo userInfo;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by a new instance on every successful first-page load, which also drops the item
     * listener set on the previous one.
     */
    private CollectionAdapter adapter;
    /**
     * Backing list shared by the adapter and every tap, select and delete handler; adapter
     * positions index into it directly.
     */
    private List<CheckableLikeInfo> likeItems;
    /**
     * Page size for every request; a page shorter than this is taken as the last one, e.g. 7 items
     * returned against 10 shows the no-more footer.
     */
    private int pageSize = 10;
    /**
     * Parsed from the id of the last loaded item and passed as the start argument of the next page
     * request.
     */
    private int lastId;
    public boolean autoLoad = true;

    /**
     * Sets the static instance and resets needLoad so that a newly built view loads again when
     * next shown, then configures the list before initViews wires the listeners.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        instance = this;
        setContentView(R.layout.fragment_homepagecommon);

        // Reset here because the flag is static and therefore shared with any earlier instance of
        // this fragment.
        needLoad = true;

        // recycler view
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoItemAnimator());   // 防止item闪烁

        // refresh view
        refreshTv = ((TextView) findViewById(R.id.refush));

        // empty view
        emptyTv = (TextView) findViewById(R.id.nothing_tv);
        emptyLayout = (RelativeLayout) findViewById(R.id.nothing_like_rl);

        initViews();
    }

    /**
     * Wires refresh, automatic load-more and the divider; it dereferences the views, so it must
     * run after they are looked up in initView.
     */
    private void initViews() {
        swipeRefreshLayout.setColorSchemeResources(R.color.themecolor);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(this);
        // 1 is the vertical orientation constant of the support DividerItemDecoration, matching
        // the vertical layout manager.
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), 1);
        recyclerView.addItemDecoration(decoration);

        refreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to the view's queue defers the spinner and reload until the view has
                // processed pending layout; the retry text is hidden before the request starts.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTv.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });

        emptyTv.setText(R.string.nothingadapter_like);
    }

    /**
     * Starts the first automatic load once the page becomes visible, e.g. inside a view pager;
     * needLoad is cleared first, so later visibility changes do not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && needLoad) {
            needLoad = false;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Handles message 1 by running the same spinner-then-refresh sequence as the retry text; any
     * other message code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTv.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        }
    };

    /**
     * The empty hint text and its container are always shown or hidden together.
     */
    private void showEmpty(boolean show) {
        emptyTv.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * load from network
     */
    private void loadLikes(int startIndex, int pageSize) {
        // Used for the first page: on success it discards the old list and adapter and builds new
        // ones, so a refresh resets paging and every checked flag.
        userInfo = UserSession.getCurrentUser();

        NetLikes.getLikeList(startIndex, pageSize, userInfo.getDomainname(), new NetBase.JsonToDataListener<NetLikes.LikeInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetLikes.LikeInfo> data) {
                swipeRefreshLayout.setRefreshing(false);
                refreshTv.setVisibility(View.GONE);
                // Reports a zero delete count to NewFragmentMine, since every reloaded item starts
                // unchecked.
                NewFragmentMine.instance.updateDeleteCount(0, "");

                likeItems = new ArrayList<CheckableLikeInfo>();
                for (NetLikes.LikeInfo likeInfo : data.getData()) {
                    CheckableLikeInfo checkableLikeInfo = new CheckableLikeInfo(likeInfo, false);
                    likeItems.add(checkableLikeInfo);
                }
                int count = likeItems.size();

                adapter = new CollectionAdapter(getActivity(), likeItems);
                recyclerView.setAdapter(adapter);

                // Footer state follows the page size: 0 items hides the footer and shows the empty
                // hint; 10 of 10 keeps the normal footer for further loading; 1 to 9 shows
                // no-more.
                if (count == 0) { // show empty hint
                    recyclerView.setFootNone();
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // Taken from the last item so that the next onLoadMore continues after it.
                    lastId = Integer.parseInt(likeItems.get(likeItems.size() - 1).getLikeInfo().getId());
                    if (count != FragmentMineLike.this.pageSize) {
                        recyclerView.setFootNoMore();
                    } else {
                        recyclerView.setFootNormal();
                    }

                    // Click handling is attached only when the page is non-empty.
                    adapter.setItemListener(new CollectionAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                            // In delete mode a tap toggles the checked flag and shows or hides the
                            // row's selection overlay in place, without rebinding the row.
                            if (NewFragmentMine.isDeleteMode) {
                                likeItems.get(postion).toggle();
                                RelativeLayout statusLayout = (RelativeLayout) ViewUtil.findViewById(view, R.id.mine_select);
                                statusLayout.setVisibility(likeItems.get(postion).isChecked() ? View.VISIBLE : View.GONE);

                                // After unchecking, the loop scans from the end for the last
                                // still-checked item and reports its thumbnail with the new count;
                                // each unchecked item passed on the way reports 0. E.g. items 0
                                // and 2 are checked and 2 is unchecked: indexes 2 and 1 report 0,
                                // then index 0 reports count 1 with its thumbnail.
                                if (likeItems.get(postion).isChecked() == false) {
                                    for (int i = likeItems.size() - 1; i > -1; i--) {
                                        if (likeItems.get(i).isChecked()) {
                                            NewFragmentMine.instance.updateDeleteCount(getCheckedCount(), likeItems.get(i).getLikeInfo().getCollection().getThumburl());
                                            break;
                                        } else {
                                            NewFragmentMine.instance.updateDeleteCount(0, "");
                                        }
                                    }
                                } else {
                                    // On checking, the tapped item's thumbnail is reported with
                                    // the total checked count.
                                    NewFragmentMine.instance.updateDeleteCount(getCheckedCount(), likeItems.get(postion).getLikeInfo().getCollection().getThumburl());
                                }
                            } else {
                                // Outside delete mode only items whose sync status is 2 go
                                // further. Picmode "6" shows a toast, and "3" opens the panorama
                                // player with the LikeInfo in the "data" extra. Any other picmode
                                // value does nothing.
                                NetLikes.LikeInfo item = likeItems.get(postion).getLikeInfo();
                                if (item.getCollection().getSyncstatus() != 2) {
                                    Toast.makeText(getActivity(), R.string.pano_error, Toast.LENGTH_SHORT).show();
                                } else if (item.getCollection().getPicmode().equals("6")) {
                                    showToastById(R.string.novideo);
                                } else if (item.getCollection().getPicmode().equals("3")) {
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", item);
                                    intent.putExtra("source", 0);
                                    intent.putExtra("isMyself", false);
                                    startActivity(intent);
                                }
                            }
                        }

                        // A long press asks for confirmation. The left button deletes that single
                        // like if NewFragmentMine allows deletion; the right button's handler does
                        // nothing.
                        @Override
                        public void onItemLongClick(View view, final int position) {
                            new DTChoiseDialog(getActivity())
                                    .setTitle(R.string.dialog_delete_title)
                                    .setLeft(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (NewFragmentMine.deleteAllowed) {
                                                         // position is captured when the dialog opens, and
                                                         // deleteLike removes that index once the server
                                                         // responds with success.
                                                         deleteLike(likeItems.get(position).getLikeInfo().getRelationid(), position);
                                                     } else {
                                                         showToastById(R.string.mine_delete_inpossible);
                                                     }
                                                 }
                                             }
                                    )
                                    .setRight(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        }
                    });
                }
            }

            // On failure the retry text is shown and the empty hint is hidden, leaving any
            // previously loaded list and adapter in place.
            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                swipeRefreshLayout.setRefreshing(false);
                refreshTv.setVisibility(View.VISIBLE);
                showEmpty(false);
            }
        });
    }

    /**
     * load more from network
     */
    private void loadMoreLikes(int startIndex, int pageSize) {
        // Appends the next page to likeItems and notifies the existing adapter; unlike loadLikes,
        // it keeps the checked flags of items already shown.
        userInfo = UserSession.getCurrentUser();

        NetLikes.getLikeList(startIndex, pageSize, userInfo.getDomainname(), new NetBase.JsonToDataListener<NetLikes.LikeInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetLikes.LikeInfo> data) {
                for (NetLikes.LikeInfo likeInfo : data.getData()) {
                    CheckableLikeInfo checkableLikeInfo = new CheckableLikeInfo(likeInfo, false);
                    likeItems.add(checkableLikeInfo);
                }
                recyclerView.getAdapter().notifyDataSetChanged();

                lastId = Integer.parseInt(likeItems.get(likeItems.size() - 1).getLikeInfo().getId());
                // Same footer rule as the first load, judged on this page's size alone.
                if (data.getData().size() != FragmentMineLike.this.pageSize) {
                    recyclerView.setFootNoMore();
                } else {
                    recyclerView.setFootNormal();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                // A failed page only switches the footer to its error state; lastId is unchanged,
                // so a retry requests the same page.
                recyclerView.setFootError();
            }
        });
    }

    /**
     * delete
     *
     * @param relationid post's relationid
     */
    public void deleteLike(final String relationid, final int position) {
        // Sends the single relationid to NetLikes.setLikes. On success it clears that like state
        // in NewFragmentFind and, if running, in NewActivityFindList, then removes the row
        // locally. Removing the last row triggers onRefresh, which resets the footer and shows the
        // empty hint.
        NetLikes.setLikes(relationid, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> data) {
                NewFragmentFind.instance.updateLikeState(relationid, false);
                if (NewActivityFindList.isRunning) {
                    NewActivityFindList.instance.updateLikeStatus(relationid, false);
                }

                likeItems.remove(position);
                recyclerView.notifyItemRemoved(position);

                if (likeItems.size() == 0) {
                    onRefresh();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
            }
        });
    }

    /**
     * Joins the ids with commas into one request, e.g. [a, b, c] becomes "a,b,c". On success it
     * removes every checked row rather than the rows named by ids, so the checked flags must match
     * the ids passed in.
     */
    public void deleteLikes(final List<String> ids) {
        String str = "";

        for (int i = 0; i < ids.size(); i++) {
            if (i == 0) {
                str = ids.get(0);
            } else {
                str = str + "," + ids.get(i);
            }
        }

        NetLikes.setLikes(str, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> data) {
                NewFragmentFind.instance.clearLikeState(ids);
                if (NewActivityFindList.isRunning) {
                    NewActivityFindList.instance.resetLikeStatus(ids);
                }

                // Walking backwards keeps the indexes of rows not yet visited valid while rows are
                // removed.
                for (int i = likeItems.size() - 1; i > -1; i--) {
                    if (likeItems.get(i).isChecked()) {
                        likeItems.remove(i);
                        recyclerView.notifyItemRemoved(i);
                    }
                }

                // Clears the count and leaves delete mode, then reloads the first page from the
                // server.
                NewFragmentMine.instance.updateDeleteCount(0, "");
                NewFragmentMine.instance.exitDeleteMode();
                // The list is then rebuilt from the server.
                onRefresh();
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
            }
        });
    }

    /**
     * Collects the relation ids of checked items from last to first, so the ids are in reverse
     * list order, then sends the same comma-joined request and runs the same success handling as
     * deleteLikes.
     */
    public void deleteChecked() {
        int count = likeItems.size();
        final List<String> ids = new ArrayList<String>();
        for (int i = count - 1; i > -1; i--) {
            if (likeItems.get(i).isChecked()) {
                ids.add(likeItems.get(i).getLikeInfo().getRelationid());

            }
        }
        String str = "";

        for (int i = 0; i < ids.size(); i++) {
            if (i == 0) {
                str = ids.get(0);
            } else {
                str = str + "," + ids.get(i);
            }
        }

        NetLikes.setLikes(str, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> data) {
                NewFragmentFind.instance.clearLikeState(ids);
                if (NewActivityFindList.isRunning) {
                    NewActivityFindList.instance.resetLikeStatus(ids);
                }

                for (int i = likeItems.size() - 1; i > -1; i--) {
                    if (likeItems.get(i).isChecked()) {
                        likeItems.remove(i);
                        recyclerView.notifyItemRemoved(i);
                    }
                }

                NewFragmentMine.instance.updateDeleteCount(0, "");
                NewFragmentMine.instance.exitDeleteMode();
                onRefresh();
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
            }
        });
    }


    /**
     * Checks or unchecks every item and notifies each row. Selecting reports a running count, so
     * the last report is the full size with the last item's thumbnail: 3 items end with count 3.
     * Clearing reports 0 with an empty url, and a null list is ignored.
     */
    public void selectAll(boolean isAll) {
        if (isAll) {
            if (likeItems == null) return;
            if (likeItems.size() <= 0) {
                NewFragmentMine.instance.updateDeleteCount(0, "");
            }

            for (int i = 0; i < likeItems.size(); i++) {
                likeItems.get(i).setChecked(true);
                recyclerView.notifyItemChanged(i);
                NewFragmentMine.instance.updateDeleteCount(i + 1, likeItems.get(i).getLikeInfo().getCollection().getThumburl());
            }
        } else {
            if (likeItems == null) return;
            if (likeItems.size() <= 0) {
                NewFragmentMine.instance.updateDeleteCount(0, "");
            }
            for (int i = likeItems.size() - 1; i > -1; i--) {
                likeItems.get(i).setChecked(false);
                recyclerView.notifyItemChanged(i);
                NewFragmentMine.instance.updateDeleteCount(0, "");
            }
        }
    }

    /**
     * Counts checked flags over the whole list; it is recomputed on every tap in delete mode.
     */
    private int getCheckedCount() {
        int count = 0;
        for (int i = 0; i < likeItems.size(); i++) {
            if (likeItems.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onRefresh() {
        if (AppPrefs.hasUserInfo()) {
            loadLikes(0, pageSize);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            refreshTv.setVisibility(View.GONE);
            recyclerView.setFootNone();
            showEmpty(true);
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreLikes(lastId, pageSize);
    }

    /**
     * Only turns the swipe gesture on or off; the retry text and direct onRefresh calls keep
     * working.
     */
    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }
}
