/*
 * Lists collections from the find service filtered by a tag passed in the arguments, with
 * pull-to-refresh and automatic load-more in a vertical RecyclerView. A pull, the one-time post at
 * setup or the retry button starts a refresh, which fetches start 1, rebuilds the collections list
 * and adapter, and sets page to 2. Each load-more fetches page and appends to that same list. The
 * footer shows no-more whenever a response's size differs from pageSize, and updateLikeState and
 * resetLikes edit the shared list in place and notify the adapter.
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
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.find.FindChannel;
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
public class FragmentTagCommon extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerViewHeadAndFootMore listView;
	private List<Collection> collections;
	private FindCollectionAdapter adapter;
	private TextView refreshButton;
	public String tag = "";
	/**
	 * Start value for the next load-more request; it is 0 until the first page arrives, then 2,
	 * and it rises by one per non-empty page.
	 */
	private int page;
	private int pageSize = 10;
	private int subjectType = 23;
	private boolean firstLoad = true;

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
		// Needs an arguments Bundle, or getArguments returns null and this throws; a Bundle
		// without "tag" leaves tag null, which is then sent with every request.
		tag = getArguments().getString("tag");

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
		// View.post queues the first refresh on the view's message queue, so it runs after
		// initView has returned.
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
		loadFirstPage(FindChannel.recommend.name(), 1, pageSize);
	}

	private void loadFirstPage(String channel, int start, int pageSize) {
		NetFind.getSubjectCollection(subjectType, start, pageSize, channel, tag, new NetBase.JsonToDataListener<Collection>() {

			@Override
			public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
				refreshLayout.setRefreshing(false);
				refreshButton.setVisibility(View.GONE);
				// A response of exactly pageSize items keeps the footer ready for more; 7 items,
				// or 12, marks the end.
				if (netData.getData().size() != FragmentTagCommon.this.pageSize) {
					listView.setFootNoMore();
				} else {
					listView.setFootNormal();
				}

				page = 2;
				// Each refresh replaces the list and adapter, dropping items appended by earlier
				// load-mores.
				collections = new ArrayList<Collection>();
				for (Collection setp : netData.getData()){
					collections.add(setp);
				}
				adapter = new FindCollectionAdapter(getActivity(), collections, FindCollectionAdapter.TYPE_COMPACT);
				listView.setAdapter(adapter);
				if (collections.size() < 10) {
					listView.setFootNoMore();
				}
				adapter.setClickListener(new FindCollectionAdapter.OnItemClickListener() {

					@Override
					public void onItemLongClick(View v, int pos) {

					}

					@Override
					public void onItemClick(View v, int pos) {
						Collection rowsEntity = collections.get(pos);
						// Checks run in order: a sync status other than 2 shows pano_error, then
						// picmode "6" shows novideo, and only picmode "3" opens the player; any
						// other picmode does nothing.
						if (rowsEntity.getSyncstatus() != 2) {
							showToastById(R.string.pano_error);
						} 
						else if (rowsEntity.getPicmode().equals("6")) {
							showToastById(R.string.novideo);
						} else if (rowsEntity.getPicmode().equals("3")) {
							Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
							intent.putExtra("data", rowsEntity);
							intent.putExtra("source", 2);
							intent.putExtra("isMyself", false);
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
		loadNextPage(FindChannel.recommend.name(), page, pageSize);
	}

	private void loadNextPage(String channel, int start, int pageSize) {
		NetFind.getSubjectCollection(subjectType, start, pageSize, channel, tag, new NetBase.JsonToDataListener<Collection>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<Collection> netData) {
				for (Collection setp : netData.getData()){
					collections.add(setp);
				}
				int LoadSize = netData.getData().size();
				// page advances only for a non-empty reply, so the next load-more asks for the
				// same page again.
				if (LoadSize != 0){
					page ++;
				}
				if (LoadSize != FragmentTagCommon.this.pageSize){
					listView.setFootNoMore();
				} 
				else {
					listView.setFootNormal();
				}
			}

			@Override
			public void onFailure(int statuscode, Throwable e) {
				super.onFailure(statuscode, e);
				// page is left unchanged on failure, so a retry requests the same page.
				listView.setFootError();
			}
		});
	}

	/**
	 * Scans the whole list and updates every item with a matching id, not just the first; it does
	 * nothing before the first page has loaded, since collections is still null.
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
	 * For each id, scans every item and clears its like flag, so 3 ids over 20 items cost 60
	 * comparisons; unknown ids are skipped.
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
}
