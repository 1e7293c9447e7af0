/*
 * Lists collections near a location, read from NewFragmentFind.latitude and longitude at each
 * request, with pull-to-refresh and automatic load-more in a vertical RecyclerView. A pull, the
 * one-time post at setup or the retry button starts a refresh, which requests start 0, rebuilds
 * the collections list and adapter, and sets page to 2. Each load-more requests page and appends
 * to that list. Opening the player records clickedPosition so updateClickedName can later rename
 * that item, while updateLikeState and resetLikes edit like flags in place and notify the adapter.
 */
package com.lanlevan.main.ui.Newfind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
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

/**
 * 标签Fragment
 * 
 * 
 */
public class FragmentTagCommon_For_Nearby extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerViewHeadAndFootMore listView;
	/**
	 * Starts empty rather than null, so updateClickedName's size check returns early before any
	 * load.
	 */
	private List<Collection> collections = new ArrayList<>();
	private FindCollectionAdapter adapter;
	private TextView refreshButton;
	public String tag = "";
	private int pageSize = 10;
	private boolean firstLoad = true;
	private int page = 1;
	/**
	 * Index of the item last opened in the player, 0 until one is opened; it indexes whichever
	 * list collections holds, and a refresh replaces that list.
	 */
	private int clickedPosition;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		setContentView(R.layout.fragment_findcommon);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		listView = (RecyclerViewHeadAndFootMore) findViewById(R.id.mLoadMoreRecyclerView);
		listView.setLayoutManager(new LinearLayoutManager(getActivity(), StaggeredGridLayoutManager.VERTICAL, false));
		refreshButton = (TextView) findViewById(R.id.refush);
		setUpViews();
	}

	private void setUpViews() {
		// tag comes from a string resource here, not from the arguments.
		tag = getResources().getString(R.string.find_tag_nearby);

		refreshLayout.setColorSchemeResources(R.color.themecolor);
		refreshLayout.setOnRefreshListener(this);

		listView.setAutoLoadMoreEnable(true);
		listView.setLoadMoreListener(this);
		listView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				onRefresh();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Coordinates are read at call time, so a refresh uses whatever values NewFragmentFind
		// holds then.
		loadFirstPage(0, pageSize, NewFragmentFind.latitude, NewFragmentFind.longitude);
	}

	private void loadFirstPage(int start, int pageSize, float lat, float lon) {
		NetFind.getNearby(start, pageSize, lat, lon, new NetBase.JsonToDataListener<Collection>() {


			@Override
			public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
				refreshLayout.setRefreshing(false);
				refreshButton.setVisibility(View.GONE);
				// Exactly pageSize items keeps the footer ready for more; any other count, such as
				// 4, marks the end.
				if (netData.getData().size() != FragmentTagCommon_For_Nearby.this.pageSize) {
					listView.setFootNoMore();
				} else {
					listView.setFootNormal();
				}

				// page becomes 2, the start value of the next load-more.
				page = 2;
				collections = new ArrayList<Collection>();
				for (Collection setp : netData.getData()){
					collections.add(setp);
				}
				adapter = new FindCollectionAdapter(getActivity(), collections, FindCollectionAdapter.TYPE_COMPACT);
				listView.setAdapter(adapter);
				adapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {

					@Override
					public void onItemLongClick(View v, int pos) {

					}

					@Override
					public void onItemClick(View v, int pos) {
						Collection rowsEntity = collections.get(pos);
						if (rowsEntity.getSyncstatus() != 2) {
							showToastById(R.string.pano_error);
						}
						else if (rowsEntity.getPicmode().equals("6")) {
							showToastById(R.string.novideo);
						} else if (rowsEntity.getPicmode().equals("3")) {
							// Recorded only on this branch, so the toast cases leave
							// clickedPosition unchanged.
							clickedPosition = pos;
							Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
							intent.putExtra("data", rowsEntity);
							intent.putExtra("source", 2);
							// isMyself is true only when user info is stored and the current
							// user's domain name equals the author's; the && skips getCurrentUser
							// when no user info exists.
							intent.putExtra("isMyself", AppPrefs.hasUserInfo() && UserSession.getCurrentUser().getDomainname().equals(rowsEntity.getAuthor().getDomainname()));
							startActivity(intent);
						}
					}
				});
			}

			@Override
			public void onFailure(int statuscode, Throwable e) {
				super.onFailure(statuscode, e);
				refreshLayout.setRefreshing(false);
				refreshButton.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onLoadMore() {
		loadNextPage(page, pageSize, NewFragmentFind.latitude, NewFragmentFind.longitude);
	}

	private void loadNextPage(int start, int pageSize, float lat, float lon) {
		NetFind.getNearby(start, pageSize, lat, lon, new NetBase.JsonToDataListener<Collection>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
				for (Collection setp : netData.getData()){
					collections.add(setp);
				}
				int LoadSize = netData.getData().size();
				// page advances only for a non-empty reply, so an empty one leaves the next
				// load-more on the same page.
				if (LoadSize != 0){
					page ++;
				}
				if (LoadSize != FragmentTagCommon_For_Nearby.this.pageSize){
					listView.setFootNoMore();
				}
				else {
					listView.setFootNormal();
				}
			}

			@Override
			public void onFailure(int statuscode, Throwable e) {
				super.onFailure(statuscode, e);
				// Failure leaves page unchanged, so the retry asks for the same page.
				listView.setFootError();
			}
		});
	}
	/**
	 * Updates every item whose id matches and notifies each changed row; an empty list does
	 * nothing.
	 */
	public void updateLikeState(String id, boolean isLike) {
		if (collections != null) {
			for (int i = 0; i < collections.size(); i++) {
				if (collections.get(i).getId().equals(id)) {
					collections.get(i).setIs_like(isLike);
					adapter.notifyItemChanged(i);
				}
			}
		}
	}

	/**
	 * Clears the like flag of every item whose id is in ids, comparing each id with every item.
	 */
	public void resetLikes(List<String> ids) {
		if (collections != null) {
			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				for (int k = 0; k < collections.size(); k++) {
					if (collections.get(k).getId().equals(id)) {
						collections.get(k).setIs_like(false);
						adapter.notifyItemChanged(k);
					}
				}
			}
		}
	}

	/**
	 * Renames the item at clickedPosition and refreshes that row; an empty list skips the work.
	 */
	public void updateClickedName(String name) {
		if (collections.size() != 0) {
			collections.get(clickedPosition).setName(name);
			adapter.notifyItemChanged(clickedPosition);
		}
	}
}
