/*
 * Shows the upload-time feed as a swipe-to-refresh list with no header, loaded lazily. The first
 * time the tab becomes visible, or whenever pendingRefresh is set, setUserVisibleHint posts a
 * refresh. loadFirstPage fetches the home channels, keeps the first channel's id and loads page 1
 * into a new list and FindImageAdapter; loadNextPage appends further pages using the stored id and
 * page number. Pull-to-refresh and the retry text both go through onRefresh. With no header, list
 * positions equal indexes into collections.
 */
package com.lanlevan.main.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;

import java.util.ArrayList;
import java.util.List;

public class FragmentUploadtime extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {
	/**
	 * Static handle to the most recently created fragment, used to reach updateLikeState and
	 * resetLikes.
	 */
	public static FragmentUploadtime instance;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerViewHeadAndFootMore recyclerView;
	private List<Collection> collections;
	/**
	 * Next page number to request; set to 2 after page 1 loads and advanced only when a later page
	 * returns items.
	 */
	private int page;//页码
	private int channelId;
	private FindImageAdapter adapter;
	private TextView retryView;
	private int pageSize = 10;
	/**
	 * True until the tab is first shown; it makes that first visibility trigger the initial load,
	 * since setupViews loads nothing.
	 */
	private boolean firstLoad = true;
	public static boolean pendingRefresh = false;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		super.initView(inflater, viewGroup, bundle);
		instance = this;
		setTitleBarVisible(false);
		setContentView(R.layout.fragment_findcommon);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		recyclerView = (RecyclerViewHeadAndFootMore) findViewById(R.id.mLoadMoreRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		retryView = (TextView) findViewById(R.id.refush);
		setupViews();
	}

	private void setupViews() {
		refreshLayout.setColorSchemeResources(R.color.color_3cb9a0);
		refreshLayout.setOnRefreshListener(this);
		recyclerView.setAutoLoadMoreEnable(true);
		recyclerView.setLoadMoreListener(this);
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						retryView.setVisibility(View.GONE);
						refreshLayout.setRefreshing(true);
						onRefresh();
					}
				});
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			// Both flags are cleared before posting, so repeated visibility calls start one load
			// per set flag, not one per call.
			if(firstLoad || pendingRefresh) {
				firstLoad = false;
				pendingRefresh = false;
				// This uses refreshLayout, so initView must have run before the tab first becomes
				// visible.
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(true);
						onRefresh();
					}
				});
			}
		}
	}

	/**
	 * 首页频道加载第一页数据
	 */
	private void loadFirstPage(final String uploadtime, final int pageIndex, final int size) {
		NetFind.getHomeChannels(new NetBase.JsonToDataListener<NetFind.FindInfo>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<NetFind.FindInfo> data) {
				// Only the first channel returned is used; its id is parsed to int and kept for
				// loadNextPage.
				channelId = Integer.parseInt(data.getData().get(0).getId());
				NetFind.getSubjectCollection(channelId, pageIndex, size, uploadtime, "", new NetBase.JsonToDataListener<Collection>() {
					@Override
					public void onSuccess(int statuCode, NetBase.NetData<Collection> data) {
						refreshLayout.setRefreshing(false);
						retryView.setVisibility(View.GONE);
						// Page 1 is loaded, so the next load-more asks for page 2; the new list
						// and adapter drop all earlier pages.
						page = 2;
						collections = new ArrayList<Collection>();
						for (Collection collection : data.getData()) {
							collections.add(collection);
						}
						adapter = new FindImageAdapter(getActivity(), collections);
						recyclerView.setAdapter(adapter);
						adapter.setItemClickListener(new FindImageAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// With no header, the row position is the collection index
								// directly.
								Collection collection = collections.get(position);
								if (collection.getSyncstatus() != 2) {
									showToastById(R.string.pano_error);
								} else if (collection.getPicmode().equals("6")) {
									showToastById(R.string.novideo);
								} else if(collection.getPicmode().equals("3")){
									Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
									intent.putExtra("data", collection);
									intent.putExtra("source", 2);
									startActivity(intent);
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
						refreshLayout.setRefreshing(false);
						retryView.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				refreshLayout.setRefreshing(false);
				retryView.setVisibility(View.VISIBLE);
			}
		});
	}


	/**
	 * 加载后面的页的数据
	 */
	private void loadNextPage(final String uploadtime, final int pageIndex, final int size) {
		NetFind.getSubjectCollection(channelId, pageIndex, size, uploadtime, "", new NetBase.JsonToDataListener<Collection>() {
			@Override
			public void onSuccess(int state, NetBase.NetData<Collection> data) {
				for (Collection collection : data.getData()) {
					collections.add(collection);
				}
				int count = data.getData().size();
				// An empty page keeps page unchanged so the same number is retried; any count
				// other than pageSize, e.g. 7 of 10, shows the no-more footer.
				if (count != 0) {
					page++;
				}
				if (count != pageSize) {
					recyclerView.setFootNoMore();
				} else {
					recyclerView.setFootNormal();
				}
			}

			@Override
			public void onFailure(int state, Throwable error) {
				super.onFailure(state, error);
				// page is not advanced, so the next load-more after the error footer asks for the
				// same page.
				recyclerView.setFootError();
			}
		});
	}

	public void updateLikeState(String collectionId, boolean isLike) {
		if (collections != null) {
			for (int i = 0; i < collections.size(); i++) {
				if (collections.get(i).getId().equals(collectionId)) {
					collections.get(i).setIs_like(isLike);
					// Notifies row i itself because there is no header offset; every entry with
					// the id is updated.
					this.adapter.notifyItemChanged(i);
				}
			}
		}
	}

	/**
	 * For each id, clears the like flag on every matching entry and refreshes its row.
	 */
	public void resetLikes(List<String> ids) {
		if (collections != null) {
			for (int j = 0; j < ids.size(); j++) {
				String id = ids.get(j);
				for (int i = 0; i < collections.size(); i++) {
					if (collections.get(i).getId().equals(id)) {
						collections.get(i).setIs_like(false);
						this.adapter.notifyItemChanged(i);
					}
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Always reloads from page 1 using the uploadtime name.
		loadFirstPage(FindChannel.uploadtime.name(), 1, pageSize);
	}

	@Override
	public void onLoadMore() {
		loadNextPage(FindChannel.uploadtime.name(), page, pageSize);
	}
}
