/*
 * Shows a paged, selectable list of panorama collections fetched from the server for the domain
 * held in ActivityOtherHomePage.domainName, with pull-to-refresh, auto load-more, tap-to-play,
 * long-press delete and a multi-select delete mode. onRefresh calls loadCollections with id 0,
 * which replaces the list and the adapter. onLoadMore calls loadMoreCollections with the lastId
 * cursor, which appends to the same list. Behaviour depends on static state shared with
 * ActivityOtherHomePage (deleteMode, isOwnHomePage, deleteAllowed, instance) and
 * FragmentMinePano.instance. Other screens reach this fragment through the static current field.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.NewMine.FragmentMinePano;
import com.lanlevan.main.ui.NewMine.HomepageAdapter;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import android.support.v7.widget.DividerItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.NoItemAnimator;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentOtherPano extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {
    /**
     * Replaced by a new list on every first-page load and appended to by load-more; the adapter is
     * built on this same list, so appended rows appear after notifyDataSetChanged.
     */
    private List<CollectionItem> items = new ArrayList<>();
    /**
     * A page holding exactly pageSize items means more may follow; a shorter page ends paging,
     * e.g. 7 items leads to setFootNoMore.
     */
    private int pageSize = 10;
    /**
     * Paging cursor: the id of the last loaded item, parsed as an int and sent as fromId for the
     * next page.
     */
    private int lastId;
    /**
     * Set only when a panorama is opened in the player; renameItem later writes to this index.
     */
    private int clickedPosition;
    private HomepageAdapter adapter;
    public static FragmentOtherPano current;

    @FieldTag(index = R.id.swiperefreshlayout)
    SwipeRefreshLayout refreshLayout;
    @FieldTag(index = R.id.mLoadMoreRecyclerView)
    RecyclerViewHeadAndFootMore recyclerView;
    @FieldTag(index = R.id.refush)
    TextView refreshButton;
    @FieldTag(index = R.id.nothing_tv)
    TextView emptyText;
    @FieldTag(index = R.id.nothing_like_rl)
    RelativeLayout emptyLayout;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Exposes this instance statically so other screens can call renameItem, updateLikeState
        // and the delete methods.
        current = this;

        setContentView(R.layout.fragment_homepagecommon);

        // Vertical list with no item animations, so rows change in place when notified.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new NoItemAnimator());

        setupViews();
    }

    private void setupViews() {
        refreshLayout.setColorSchemeResources(R.color.themecolor);
        refreshLayout.setOnRefreshListener(this);
        // With auto load-more on, reaching the list footer triggers onLoadMore.
        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the refresh layout's queue so the spinner is shown and the load starts
                // after the click has been handled.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });
        emptyText.setText(R.string.nothingadapter_pano);
        // The first page is loaded once by posting onRefresh, so it runs after the views are
        // attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    /**
     * Renames the item at clickedPosition. clickedPosition must still point to the item that was
     * opened, because removals and reloads do not adjust it; an empty list is ignored.
     */
    public void renameItem(String newname) {
        if (items.size() == 0) return;
        items.get(clickedPosition).getCollection().name = newname;
        recyclerView.getAdapter().notifyItemChanged(clickedPosition);
    }

    /**
     * Both branches hide emptyLayout; only the empty-state text is toggled.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void loadCollections(int fromId, int count) {
        NetUserCollection.getUserAllCollection(fromId, ActivityOtherHomePage.domainName, count, new NetBase.JsonToDataListener<NetUserCollection.UserCollection>() {
            @Override
            public void onSuccess(int code, NetBase.NetData<NetUserCollection.UserCollection> data) {
                refreshLayout.setRefreshing(false);
                refreshButton.setVisibility(View.GONE);
                // Rebuilding the list drops every selection, so the delete bar is reset to a count
                // of 0 with no thumbnail.
                ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
                items = new ArrayList<>();
                for (NetUserCollection.UserCollection collection : data.getData()) {
                    CollectionItem item = new CollectionItem(collection, false);
                    items.add(item);
                }
                int size = items.size();
                // A fresh adapter is created on each first-page load, and the item listener below
                // is attached only when the page is non-empty.
                adapter = new HomepageAdapter(getActivity(), items);
                recyclerView.setAdapter(adapter);
                if (size == 0) {
                    recyclerView.setFootNone();
                    setEmptyVisible(true);
                } else {
                    setEmptyVisible(false);
                    // Item ids come as strings and must be numeric, because parseInt throws on
                    // anything else.
                    lastId = Integer.parseInt(items.get(items.size() - 1).getCollection().getId());
                    // Compares the first page with pageSize: 10 items keeps the footer loadable, 3
                    // shows the no-more footer.
                    if (size != pageSize)
                        recyclerView.setFootNoMore();
                    else
                        recyclerView.setFootNormal();
                    adapter.setItemListener(new HomepageAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // In delete mode a tap toggles the row's selection and its overlay
                            // instead of opening the panorama.
                            if (ActivityOtherHomePage.deleteMode) {
                                items.get(position).toggle();
                                RelativeLayout selectView = (RelativeLayout) ViewUtil.findViewById(view, R.id.mine_select);
                                selectView.setVisibility(items.get(position).isChecked() ? View.VISIBLE : View.GONE);
                                if (items.get(position).isChecked()) {
                                    // Reports the new checked count together with the thumbnail of
                                    // the item just checked.
                                    ActivityOtherHomePage.instance.updateDeleteInfo(countChecked(), items.get(position).getCollection().getThumburl());
                                } else {
                                    // Walks from the end to find the last item still checked and
                                    // shows its thumbnail. Each unchecked item passed on the way
                                    // reports (0, ""). With items [A checked, B, C], i=2 and i=1
                                    // report (0, ""), then i=0 reports (1, A's thumbnail).
                                    for (int i = items.size() - 1; i > -1; i--) {
                                        if (items.get(i).isChecked()) {
                                            ActivityOtherHomePage.instance.updateDeleteInfo(countChecked(), items.get(i).getCollection().getThumburl());
                                            break;
                                        }
                                        ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
                                    }
                                }
                            } else {
                                NetUserCollection.UserCollection collection = items.get(position).getCollection();
                                // Only collections with syncstatus 2 can open; picmode "6" shows a
                                // no-video toast, "3" opens the player, and other picmodes do
                                // nothing.
                                if (collection.getSyncstatus() != 2)
                                    Toast.makeText(getActivity(), R.string.pano_error, Toast.LENGTH_SHORT).show();
                                else if (collection.getPicmode().equals("6"))
                                    Toast.makeText(getActivity(), R.string.novideo, Toast.LENGTH_SHORT).show();
                                else if (collection.getPicmode().equals("3")) {
                                    clickedPosition = position;
                                    Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                    intent.putExtra("data", collection);
                                    // Source is 0 on the user's own homepage and 1 on someone
                                    // else's.
                                    intent.putExtra("source", ActivityOtherHomePage.isOwnHomePage ? 0 : 1);
                                    intent.putExtra("isMyself", ActivityOtherHomePage.isOwnHomePage);
                                    startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, final int position) {
                            // Long-press delete is offered only on the own homepage.
                            if (ActivityOtherHomePage.isOwnHomePage) {
                                new DTChoiseDialog(getActivity())
                                        .setTitle(R.string.dialog_delete_title)
                                        .setLeft(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Deletion goes ahead only while
                                                // ActivityOtherHomePage.deleteAllowed is set;
                                                // otherwise a toast is shown.
                                                if(ActivityOtherHomePage.deleteAllowed)
                                                    deleteCollection(items.get(position).getCollection().getId(), position);
                                                else
                                                    showToastById(R.string.mine_delete_inpossible);
                                            }
                                        })
                                        .setRight(new View.OnClickListener() {
                                            // The right button's listener performs no action.
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                super.onFailure(code, e);
                // On failure the refresh button reappears and the empty text is hidden; rows
                // already loaded stay as they were.
                refreshLayout.setRefreshing(false);
                refreshButton.setVisibility(View.VISIBLE);
                setEmptyVisible(false);
            }
        });
    }

    /**
     * Appends the next page after fromId to the existing list and adapter.
     */
    private void loadMoreCollections(int fromId, int count) {
        NetUserCollection.getUserAllCollection(fromId, ActivityOtherHomePage.domainName, count, new NetBase.JsonToDataListener<NetUserCollection.UserCollection>() {
            @Override
            public void onSuccess(int code, NetBase.NetData<NetUserCollection.UserCollection> data) {
                for (NetUserCollection.UserCollection collection : data.getData()) {
                    CollectionItem item = new CollectionItem(collection, false);
                    items.add(item);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                // If the page comes back empty, this re-reads the current last item, so lastId
                // stays the same.
                lastId = Integer.parseInt(items.get(items.size() - 1).getCollection().getId());
                // Checks the size of the returned page, not the total: a short page ends paging.
                if (data.getData().size() != pageSize)
                    recyclerView.setFootNoMore();
                else
                    recyclerView.setFootNormal();
            }

            @Override
            public void onFailure(int code, Throwable e) {
                super.onFailure(code, e);
                // A failed page switches the footer to its error state and leaves the list
                // unchanged.
                recyclerView.setFootError();
            }
        });
    }

    /**
     * Deletes one collection by id, then removes the row at deleteIndex, which must still match
     * that item when the response arrives.
     */
    private void deleteCollection(String collection_id, final int deleteIndex) {
        NetUserCollection.DeleteUserCollections(collection_id, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int i, NetBase.NetData<Void> voidNetData) {
                ActivityOtherHomePage.deleteAllowed = true;
                items.remove(deleteIndex);
                recyclerView.notifyItemRemoved(deleteIndex);
                // Deleting the last row reloads from the first page so the empty state is shown.
                if (items.size() == 0)
                    onRefresh();
                // The other collection list is refreshed as well so it reflects the deletion.
                FragmentMinePano.instance.onRefresh();
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                super.onFailure(i, throwable);

            }
        });
    }

    public void deleteSelected() {
        int size = items.size();
        // Comma-separated ids of the checked items
        String ids = "";
        // Builds the ids from the end, e.g. checked items at 0 and 2 with ids "11" and "13" give
        // "13,11".
        for (int i = size - 1; i > -1; i--) {
            ids = items.get(i).isChecked() ? (ids.isEmpty() ? items.get(i).getCollection().getId() : ids + "," + items.get(i).getCollection().getId()) : ids;
        }
        NetUserCollection.DeleteUserCollections(ids, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int i, NetBase.NetData<Void> voidNetData) {
                ActivityOtherHomePage.deleteAllowed = true;
                // Removes from the end so indices still to be visited are not shifted by earlier
                // removals.
                for (int j = items.size() - 1; j > -1; j--) {
                    if (items.get(j).isChecked()) {
                        items.remove(j);
                        recyclerView.notifyItemRemoved(j);
                    }
                }
                ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
                ActivityOtherHomePage.instance.exitDeleteMode();
                FragmentMinePano.instance.onRefresh();
                // After leaving delete mode, reloads the first page so paging restarts from id 0.
                onRefresh();
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                super.onFailure(i, throwable);

            }
        });
    }

    /**
     * Updates the overlays of attached child views by index, then the model. Child index i matches
     * item i only while the list is scrolled to the top.
     */
    public void setAllChecked(boolean check) {
        if (items != null) {
            if (items.size() > 0)
                for (int i = 0; i < items.size(); i++) {
                    View view = recyclerView.getChildAt(i);
                    if (view != null && view instanceof RelativeLayout) {
                        View selectView = view.findViewById(R.id.mine_select);
                        selectView.setVisibility(check ? View.VISIBLE : View.GONE);
                    }
                }
            else
                ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
            if (check) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(true);
                    recyclerView.notifyItemChanged(i);
                    // Each call reports i+1, so the last call leaves the bar at items.size() with
                    // the last item's thumbnail.
                    ActivityOtherHomePage.instance.updateDeleteInfo(i + 1, items.get(i).getCollection().getThumburl());
                }
            } else {
                for (int i = items.size() - 1; i > -1; i--) {
                    items.get(i).setChecked(false);
                    recyclerView.notifyItemChanged(i);
                    ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
                }
            }
        }
    }

    /**
     * Linear scan over all items; used to report the selection count after each toggle.
     */
    private int countChecked() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked())
                count++;
        }
        return count;
    }

    /**
     * The first parameter is compared with collection ids, so it carries an id rather than a
     * position; every matching row is updated.
     */
    public void updateLikeState(String posotion, boolean islike) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCollection().getId().equals(posotion)) {
                    items.get(i).getCollection().is_like = islike;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        loadCollections(0, pageSize);
    }

    @Override
    public void onLoadMore() {
        loadMoreCollections(lastId, pageSize);
    }

    public void setRefreshEnabled(boolean enabled) {
        // Turns the pull-to-refresh gesture on or off without affecting load-more.
        refreshLayout.setEnabled(enabled);
    }


}
