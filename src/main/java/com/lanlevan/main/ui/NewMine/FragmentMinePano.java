/*
 * Shows the signed-in user's panorama collections as a paged, pull-to-refresh list, and handles
 * opening, renaming, single and batch deletion, and select-all for them. The first load starts
 * when the fragment first becomes visible: the handler posts a refresh, which fetches page one
 * from offset id 0, rebuilds the item list and creates a fresh adapter. Further pages are appended
 * using the id of the last loaded item as the cursor. Selection and delete state is shared through
 * static flags and the instance of NewFragmentMine, which this fragment both reads and clears on
 * most touches. Deletions are sent to the server first, and local rows are removed only on
 * success.
 */
package com.lanlevan.main.ui.NewMine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.libs.SystemUtils;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.Newfind.NewActivityFindList;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.mine.homepage.CollectionItem;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import android.support.v7.widget.DividerItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.NoItemAnimator;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentMinePano extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {
    /**
     * Set back to true on every initView, and consumed by the first visible setUserVisibleHint so
     * that the initial refresh runs once per view creation.
     */
    public static boolean firstLoadPending;

    @FieldTag(index = R.id.swiperefreshlayout)
    SwipeRefreshLayout refreshLayout;
    @FieldTag(index = R.id.mLoadMoreRecyclerView)
    RecyclerViewHeadAndFootMore recyclerView;
    @FieldTag(index = R.id.refush)
    TextView refreshHint;
    @FieldTag(index = R.id.nothing_tv)
    TextView emptyText;//空页面
    @FieldTag(index = R.id.nothing_like_rl)
    RelativeLayout emptyLayout;

    /**
     * Replaced by a new instance on every successful first-page load; load-more and other updates
     * reach it through recyclerView.getAdapter().
     */
    private HomepageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter; every index used by click, delete and select code
     * refers to positions in this list.
     */
    private List<CollectionItem> items = new ArrayList<>();

    /**
     * Page length requested from the server, and also the test for whether more pages exist: a
     * page shorter than this ends the list.
     */
    private int pageSize = 10;
    /**
     * Paging cursor: the numeric id of the last item currently loaded, parsed from its id string,
     * so ids must be decimal integers or Integer.parseInt throws.
     */
    private int lastItemId;
    /**
     * True only after a successful first-page load and false again after a failed one;
     * resetSelectMode does nothing while it is false.
     */
    private boolean loaded = false;
    /**
     * Set only when a picmode "3" item is opened in the player; renameCurrent later renames the
     * item at this index, which defaults to 0.
     */
    private int clickedPosition;
    private NetIdentity.DataUserInfo userInfo;
    /**
     * Static handle to the latest created view of this fragment, assigned in initView.
     */
    public static FragmentMinePano instance;

    /**
     * The layout must be set before setupViews, because setupViews dereferences the FieldTag view
     * fields.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        instance = this;
        setContentView(R.layout.fragment_homepagecommon);
        firstLoadPending = true;

        //recycler view
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoItemAnimator());
        setupViews();
    }

    /**
     * Wires the refresh and load-more callbacks, and makes touches on the list and taps on the
     * retry hint leave pano delete mode or retry loading.
     */
    private void setupViews() {
        refreshLayout.setColorSchemeResources(R.color.themecolor);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // Returning true consumes the touch only when it leaves pano delete mode, so that touch
        // does not also reach the list; otherwise the touch passes through.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = false;
                if (NewFragmentMine.panoDeleteMode) {
                    NewFragmentMine.panoDeleteMode = false;
                    resetSelectMode();
                    consume = true;
                }
                return consume;
            }
        });
        // Tap-to-retry hint shown after a failed load; it repeats the same spinner-and-refresh
        // sequence as handler message 1.
        refreshHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to the refresh layout defers setRefreshing until the layout is attached
                // and laid out.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshHint.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });

        emptyText.setText(R.string.nothingadapter_pano);
    }

    //重命名
    public void renameCurrent(String newName) {
        if (items.size() != 0) {
            items.get(clickedPosition).getCollection().name = newName;
            recyclerView.getAdapter().notifyItemChanged(clickedPosition);
        }
    }

    /**
     * Main-thread handler: message 1 starts a visible refresh and message 2 redraws the whole
     * list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshHint.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(true);
                            onRefresh();
                        }
                    });
                    break;

                case 2:
                    recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };


    /**
     * Triggers the first load lazily, the first time the fragment is shown after initView, instead
     * of when it is created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoadPending) {
            firstLoadPending = false;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Toggles only the text empty view; the other empty layout is always hidden.
     */
    private void showEmptyView(boolean enabled) {
        emptyText.setVisibility(enabled ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    //加载全景列表数据
    private void loadCollections(int id, final int size) {
        // Fetches the first page and replaces the whole list. On success it rebuilds the adapter
        // and its listeners, sets the footer state and records the paging cursor. On failure it
        // shows the retry hint.
        userInfo = UserSession.getCurrentUser();
        NetUserCollection.getUserAllCollection(id, userInfo.getDomainname(), size, new NetBase.JsonToDataListener<NetUserCollection.UserCollection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetUserCollection.UserCollection> resp) {
                loaded = true;
                refreshLayout.setRefreshing(false);
                refreshHint.setVisibility(View.GONE);

                // A reload drops all selections, so the delete counter in the parent is reset to
                // zero.
                NewFragmentMine.instance.updateDeleteCount(0, "");

                //先清空再添加
                for (int i = items.size() - 1; i > -1; i--) {
                    // Old rows are reported removed from the last index down to 0 before the list
                    // is cleared, so every index still matches a row at notify time.
                    adapter.notifyItemRemoved(i);
                }
                items.clear();
                for (NetUserCollection.UserCollection item : resp.getData()) {
                    CollectionItem collectionItem = new CollectionItem(item, false);
                    items.add(collectionItem);
                }

                int realsize = items.size();
                // A new adapter is made on each reload, so the item, header and touch listeners
                // below must be registered again every time.
                adapter = new HomepageAdapter(getActivity(), items);
                recyclerView.setAdapter(adapter);
                if (realsize == 0) {
                    recyclerView.setFootNone();
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                    // For example, if page one holds 10 items and the last id is "57", the next
                    // load-more requests items after 57.
                    lastItemId = Integer.parseInt(items.get(items.size() - 1).getCollection().getId());
                    // A short page means the end of the data: 7 of 10 items shows the no-more
                    // footer, while exactly 10 keeps the normal footer so load-more can fire.
                    // Tapping the no-more footer also leaves pano delete mode.
                    if (realsize != pageSize) {
                        recyclerView.setFootNoMore(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NewFragmentMine.panoDeleteMode) {
                                    NewFragmentMine.panoDeleteMode = false;
                                    resetSelectMode();
                                }
                            }
                        });
                    } else {
                        recyclerView.setFootNormal();
                    }
                    // Item click and long-click handlers are attached only when the list is
                    // non-empty.
                    adapter.setItemListener(new HomepageAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos) {
                            // Priority order: a tap first leaves pano delete mode, then toggles
                            // selection in delete mode, and otherwise tries to open the item.
                            if (NewFragmentMine.panoDeleteMode) {
                                NewFragmentMine.panoDeleteMode = false;
                                resetSelectMode();
                                return;
                            }
                            if (NewFragmentMine.isDeleteMode) {
                                items.get(pos).toggle();
                                RelativeLayout mineselect = (RelativeLayout) ViewUtil.findViewById(v, R.id.mine_select);
                                mineselect.setVisibility(items.get(pos).isChecked() ? View.VISIBLE : View.GONE);
                                // After unchecking, the scan goes from the end and reports the
                                // current count with the thumbnail of the last checked item. With
                                // A, B and C where B and C were checked, unchecking C reports 0
                                // for C, then 1 with B's thumbnail, then stops. If none is left
                                // checked, the last report is 0.
                                if (!items.get(pos).isChecked()) {
                                    for (int n = items.size() - 1; n > -1; n--) {
                                        if (items.get(n).isChecked()) {
                                            NewFragmentMine.instance.updateDeleteCount(getCheckedCount(), items.get(n).getCollection().getThumburl());
                                            return;
                                        } else {
                                            NewFragmentMine.instance.updateDeleteCount(0, "");
                                        }
                                    }
                                } else {
                                    // A newly checked item becomes the thumbnail shown alongside
                                    // the updated count.
                                    NewFragmentMine.instance.updateDeleteCount(getCheckedCount(), items.get(pos).getCollection().getThumburl());
                                }
                                return;
                            }
                            NetUserCollection.UserCollection user = items.get(pos).getCollection();
                            // Only items with sync status 2 can be opened; picmode "6" shows a
                            // no-video toast; only picmode "3" opens the player; other picmodes do
                            // nothing.
                            if (user.getSyncstatus() != 2) {
                                Toast.makeText(getActivity(), R.string.pano_error, Toast.LENGTH_SHORT).show();
                            } else if (user.getPicmode().equals("6")) {
                                showToastById(R.string.novideo);
                            } else if (user.getPicmode().equals("3")) {
                                // Remembered so that a rename coming back from the player updates
                                // this row.
                                clickedPosition = pos;
                                Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                intent.putExtra("data", user);
                                intent.putExtra("source", 0);
                                intent.putExtra("isMyself", true);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onItemLongClick(View v, final int pos) {
                            // A long press while in pano delete mode only leaves that mode;
                            // otherwise it asks for confirmation before a single delete.
                            if (NewFragmentMine.panoDeleteMode) {
                                NewFragmentMine.panoDeleteMode = false;
                                resetSelectMode();
                            } else
                                new DTChoiseDialog(getActivity()).
                                        setTitle(R.string.dialog_delete_title).
                                        setLeft(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The position is the one captured at the long
                                                // press; the delete is refused with a toast while
                                                // the parent's deleteAllowed flag is false.
                                                if (NewFragmentMine.deleteAllowed)
                                                    deleteCollection(items.get(pos).getCollection().getId(), pos);
                                                else
                                                    showToastById(R.string.mine_delete_inpossible);
                                            }
                                        }).
                                        setRight(new View.OnClickListener() {
                                            // The right button has an empty handler and performs
                                            // no action of its own.
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                        }
                    });
                }
                // The header cell opens the nearby-find list when location is available, otherwise
                // the permission screen; either way pano delete mode is cleared.
                adapter.setHeaderListener(new HomepageAdapter.CellClickListener() {
                    @Override
                    public void onCellClick(View v, int pos) {
                        if (NewFragmentFind.locationAvailable) {
                            Intent i = new Intent(getActivity(), NewActivityFindList.class);
                            i.putExtra("tag", getResources().getString(R.string.find_tag_nearby));
                            getActivity().startActivity(i);
                        } else {
                            SystemUtils.startToPermission(getContext());
                        }
                        NewFragmentMine.panoDeleteMode = false;
                        resetSelectMode();
                    }

                    @Override
                    public void onCellLongClick(View v, int pos) {
                    }
                });
                // Any touch on an item clears both draft and pano delete modes and refreshes the
                // parent's tab state; returning false lets the item handle the touch normally.
                adapter.setTouchListener(new HomepageAdapter.TouchListener() {
                    @Override
                    public boolean onItemTouch(View v, MotionEvent event) {
                        if (NewFragmentMine.draftDeleteMode) {
                            NewFragmentMine.draftDeleteMode = false;
                            resetSelectMode();
                        }
                        if (NewFragmentMine.panoDeleteMode) {
                            NewFragmentMine.panoDeleteMode = false;
                            resetSelectMode();
                        }
                        NewFragmentMine.instance.updateMainTabState();
                        return false;
                    }
                });
                // If pano delete mode survived the reload, row 1 of the new adapter is redrawn to
                // show it.
                if (NewFragmentMine.panoDeleteMode) {
                    recyclerView.getAdapter().notifyItemChanged(1);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Marks the list as not loaded so resetSelectMode cannot notify rows of an adapter
                // that may not exist.
                loaded = false;
                super.onFailure(statusCode, error);
                refreshLayout.setRefreshing(false);
                refreshHint.setVisibility(View.VISIBLE);
                showEmptyView(false);
            }
        });
    }

    /**
     * 加载更多时请求网络的方法
     */
    private void loadMoreCollections(int id, final int size) {
        // Appends the page after cursor id to the current list. Success moves the cursor and sets
        // the footer from the page length; failure shows the error footer.
        userInfo = UserSession.getCurrentUser();
        NetUserCollection.getUserAllCollection(id, userInfo.getDomainname(), size, new NetBase.JsonToDataListener<NetUserCollection.UserCollection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetUserCollection.UserCollection> resp) {
                for (NetUserCollection.UserCollection item : resp.getData()) {
                    CollectionItem collectionItem = new CollectionItem(item, false);
                    items.add(collectionItem);
                }
                // The appended rows are drawn through whichever adapter the last first-page load
                // installed.
                recyclerView.getAdapter().notifyDataSetChanged();

                // Reads the last element of the whole list, so an empty page leaves the cursor on
                // the previous last item.
                lastItemId = Integer.parseInt(items.get(items.size() - 1).getCollection().getId());
                if (resp.getData().size() != pageSize) {
                    recyclerView.setFootNoMore();
                } else {
                    recyclerView.setFootNormal();
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                recyclerView.setFootError();
            }
        });
    }

    /**
     * 单独删除
     */
    private void deleteCollection(String ids, final int position) {
        // Deletes one collection on the server; the local row at position is removed only after
        // the server call succeeds.
        NetUserCollection.DeleteUserCollections(ids, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> resp) {
                // A successful delete turns deleteAllowed back on in the parent.
                NewFragmentMine.deleteAllowed = true;
                items.remove(position);
                recyclerView.notifyItemRemoved(position);
                // When the last row is deleted, a refresh reloads the list or shows the empty
                // view.
                if (items.size() == 0) {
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
     * 批量删除
     */
    public void deleteSelected() {
        // Sends every checked id in one request, then removes the checked rows locally and leaves
        // delete mode.
        int size = items.size();
        String ids = "";
        // Ids are joined with commas in reverse list order; for example, checked ids 5 and 9 at
        // indices 0 and 2 give "9,5".
        for (int i = size - 1; i > -1; i--) {
            if (items.get(i).isChecked()) {
                if (ids.isEmpty()) ids = items.get(i).getCollection().getId();
                else ids = ids + "," + items.get(i).getCollection().getId();
            }
        }
        NetUserCollection.DeleteUserCollections(ids, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> resp) {
                NewFragmentMine.deleteAllowed = true;
                // Removing from the end keeps the indices of the rows not yet visited unchanged
                // while rows are taken out.
                for (int i = items.size() - 1; i > -1; i--) {
                    if (items.get(i).isChecked()) {
                        items.remove(i);
                        recyclerView.notifyItemRemoved(i);
                    }
                }
                NewFragmentMine.instance.updateDeleteCount(0, "");
                // Batch delete always returns the parent to normal mode with a zero count after
                // success.
                NewFragmentMine.instance.exitDeleteMode();
                if (items.size() == 0) {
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
     * Checks or unchecks every item and keeps the parent's delete counter in step with the result.
     */
    public void selectAll(boolean isSelect) {
        int i = 0;

        if (items == null) {
            return;
        }

        if (items.size() <= 0) {
            NewFragmentMine.instance.updateDeleteCount(0, "");
        }

        // Each iteration reports a count, so the last report wins: with 3 items the parent ends at
        // count 3 with the third item's thumbnail.
        if (isSelect) {
            for (i = 0; i < items.size(); i++) {
                items.get(i).setChecked(true);
                NewFragmentMine.instance.updateDeleteCount(i + 1, items.get(i).getCollection().getThumburl());
            }
            for (i = 0; i < items.size(); i++) {
                recyclerView.notifyItemChanged(i);
            }
        } else {
            for (i = 0; i < items.size(); i++) {
                items.get(i).setChecked(false);
            }
            // Deselecting reports zero once, before the rows are redrawn from the end.
            NewFragmentMine.instance.updateDeleteCount(0, "");
            for (i = items.size() - 1; i > -1; i--) {
                recyclerView.notifyItemChanged(i);
            }
        }
    }

    /**
     * 遍历所有item,返回选择项个数
     */
    private int getCheckedCount() {
        // Counts checked items with a full linear pass; it is called again after each toggle.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Entry point for swipe, retry and first-show loads; the first page is always requested from
     * offset id 0.
     */
    @Override
    public void onRefresh() {
        if (AppPrefs.hasUserInfo()) {
            loadCollections(0, pageSize);
        } else {
            // Without stored user info no request is made: the spinner stops and the empty view is
            // shown with no footer.
            refreshLayout.setRefreshing(false);
            refreshHint.setVisibility(View.GONE);
            recyclerView.setFootNone();
            showEmptyView(true);
        }
    }

    /**
     * Requests the next page after the current cursor; the list calls this when auto load-more
     * fires.
     */
    @Override
    public void onLoadMore() {
        loadMoreCollections(lastItemId, pageSize);
    }

    /**
     * Lets the parent turn pull-to-refresh off, for example while a mode that should not reload is
     * active.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void resetSelectMode() {
        // Guarded by loaded so it acts only after a successful first-page load, on row 1 of the
        // list.
        if (loaded)
            recyclerView.notifyItemRemoved(1);
    }
}
