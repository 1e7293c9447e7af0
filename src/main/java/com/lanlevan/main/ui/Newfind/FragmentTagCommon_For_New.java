/*
 * Shows the newest collections as a list that refreshes on demand and keeps loading as the user
 * scrolls. Setup posts a refresh, which fetches the first page, replaces the collection list and
 * builds a new compact FindCollectionAdapter whose taps open the panorama player. Scrolling to the
 * end calls onLoadMore, which requests the next page starting from lastId (the id of the last
 * loaded item), appends to the same list and sets the footer state. The hosting activity pushes
 * like changes and renamed titles back in through updateLikeStatus, resetLikeStatus and
 * updateItemName, which edit items in place and notify the adapter.
 */
package com.lanlevan.main.ui.Newfind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import android.support.v7.widget.DividerItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;

import java.util.ArrayList;
import java.util.List;

public class FragmentTagCommon_For_New extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerViewHeadAndFootMore loadMoreRecyclerView;
    private FindCollectionAdapter adapter;
    private TextView refreshTip;
    /**
     * Index of the item last opened in the player, used by updateItemName; it starts at 0.
     */
    private int clickedPosition;
    public String tag = "";
    /**
     * Shared with the adapter. A refresh swaps in a new list and a new adapter, while loading more
     * appends to the current list.
     */
    private List<Collection> collections = new ArrayList<>();

    /**
     * Requested page size; a returned page of any other length marks the end of the data.
     */
    private int pageSize = 10;
    private boolean hasMoreData = true;
    /**
     * Id of the last loaded item, used as the starting point of the next page; it stays 0 until a
     * non-empty page arrives.
     */
    private int lastId = 0;
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_findcommon);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
        loadMoreRecyclerView=(RecyclerViewHeadAndFootMore)findViewById(R.id.mLoadMoreRecyclerView);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        refreshTip=(TextView)findViewById(R.id.refush);
       setupList();
    }

    private void setupList() {
        // Overwrites the public tag field with a string resource.
        tag=getResources().getString(R.string.find_tag_new);
        refreshLayout.setColorSchemeResources(R.color.themecolor);
        refreshLayout.setOnRefreshListener(this);
        loadMoreRecyclerView.setAutoLoadMoreEnable(true);
        loadMoreRecyclerView.setLoadMoreListener(this);
        // 1 is the vertical orientation value for DividerItemDecoration.
        loadMoreRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),1));
        refreshTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting runs the refresh on the UI thread after the current event; the tip stays
                // hidden until a refresh fails again.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTip.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        });
        // The initial load is posted the same way, so the first page is requested after the setup
        // above has finished.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }
    private void loadFirstPage(int from, final int limit) {
        NetFind.getFindCollectionBy(from, limit, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int totalCount, NetBase.NetData<Collection> data) {
                // The spinner and the retry tip are reset before the data is processed.
                refreshLayout.setRefreshing(false);
                refreshTip.setVisibility(View.GONE);
                // A fresh list discards all earlier pages. The adapter built below holds this
                // list, so later appends and in-place edits reach the displayed rows.
                collections = new ArrayList<Collection>();
                for (Collection collection : data.getData()) {
                    collections.add(collection);
                }
                // An empty page leaves lastId at its previous value, and getId must parse as an
                // int. For example, a last item with id "57" gives lastId 57, so the next load
                // starts from 57.
                if (!collections.isEmpty()) {
                    lastId=Integer.parseInt(collections.get(collections.size() - 1).getId());
                }
                adapter=new FindCollectionAdapter(getActivity(),collections,FindCollectionAdapter.TYPE_COMPACT);
                loadMoreRecyclerView.setAdapter(adapter);
                adapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // Items are looked up by position in collections, which is the same list
                        // the adapter displays.
                        Collection collection = collections.get(pos);
                        // Checks run in order: a sync status other than 2 shows an error, picmode
                        // "6" shows a no-video toast and picmode "3" opens the player. Any other
                        // mode does nothing.
                        if (collection.getSyncstatus() != 2) {
                            showToastById(R.string.pano_error);
                        } else if(collection.getPicmode().equals("6")){
                            showToastById(R.string.novideo);	//video模式，不能播放
                        }else if(collection.getPicmode().equals("3")){//全景相片
                            clickedPosition=pos;
                            Intent intent=new Intent(getActivity(), ActivityPanoPlayer.class);
                            intent.putExtra("data", collection);
                            intent.putExtra("source", 2);
                            // isMyself is true only when stored user info exists and the current
                            // user's domain name equals the author's.
                            intent.putExtra("isMyself", (AppPrefs.hasUserInfo()&&UserSession.getCurrentUser().getDomainname().equals(collection.getAuthor().getDomainname())));
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onItemLongClick(View view, int pos) {

                    }
                });
            }
            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                refreshLayout.setRefreshing(false);
                // The tip becomes visible so the user can tap it to retry.
                refreshTip.setVisibility(View.VISIBLE);
            }
        });
    }
    private void loadMoreCollections(int from, final int limit) {
        NetFind.getFindCollectionBy(from, limit, new NetBase.JsonToDataListener<Collection>() {
            @Override
            public void onSuccess(int totalCount, NetBase.NetData<Collection> data) {
                // Appends to the list the current adapter already holds.
                for (Collection collection : data.getData()) {
                    collections.add(collection);
                }
                if (!collections.isEmpty()) {
                    lastId=Integer.parseInt(collections.get(collections.size() - 1).getId());
                }
                // With pageSize 10, for example, a page of 7 shows the no-more footer, while a
                // page of exactly 10 keeps the footer ready for another load.
                if (data.getData().size()!=pageSize) {
                    loadMoreRecyclerView.setFootNoMore();
                } else {
                    loadMoreRecyclerView.setFootNormal();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                // A failed page sets the footer to its error state; lastId and the list stay
                // unchanged.
                loadMoreRecyclerView.setFootError();
            }
        });
    }
    /**
     * Every item with a matching id is updated and its row redrawn. Before the first page loads
     * the list is empty, so nothing happens.
     */
    public void updateLikeStatus(String collectionId, boolean isLike) {
        if (collections != null) {
            for (int i = 0; i < collections.size(); i++) {
                if (collections.get(i).getId().equals(collectionId)) {
                    collections.get(i).setIs_like(isLike);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
    /**
     * Clears the like flag of each listed id, scanning the whole list once per id.
     */
    public void resetLikeStatus(List<String> likeCollectionIds) {
        if (collections != null) {
            for (int j = 0; j < likeCollectionIds.size(); j++) {
                final String collectionId = likeCollectionIds.get(j);
                for (int i = 0; i < collections.size(); i++) {
                    if (collections.get(i).getId().equals(collectionId)) {
                        collections.get(i).setIs_like(false);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }
    /**
     * Renames the item at clickedPosition, which is the one last opened in the player; does
     * nothing while the list is empty.
     */
    public void updateItemName(String name) {
        if (collections.size() != 0) {
            collections.get(clickedPosition).setName(name);
            adapter.notifyItemChanged(clickedPosition);
        }
    }
    @Override
    public void onRefresh() {
        // A refresh always restarts from 0, unlike onLoadMore, which continues from lastId.
        loadFirstPage(0, pageSize);
    }
    @Override
    public void onLoadMore() {
        loadMoreCollections( lastId, pageSize);
    }
}
