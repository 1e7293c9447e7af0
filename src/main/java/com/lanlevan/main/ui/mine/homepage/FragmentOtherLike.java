/*
 * Shows a paged list of liked items for the home page whose domain is in
 * ActivityOtherHomePage.domainName, with pull-to-refresh, automatic load-more and single or
 * multiple deletion. onRefresh asks for the first page and builds a fresh list and adapter, while
 * onLoadMore asks for the page after the lastId cursor and appends to the same list. Delete mode,
 * own-page and delete-permission flags are read from static fields on ActivityOtherHomePage. Each
 * row's selection lives in its CheckableLikeInfo. After a successful delete, the like state is
 * pushed to the other screens through their static instances and the list is reloaded.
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
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.NewMine.CollectionAdapter;
import com.lanlevan.main.ui.NewMine.FragmentMineLike;
import com.lanlevan.main.ui.Newfind.NewActivityFindList;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import android.support.v7.widget.DividerItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.NoItemAnimator;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentOtherLike extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener{
	@FieldTag(index = R.id.swiperefreshlayout)
	SwipeRefreshLayout swipeRefresh;

	@FieldTag(index = R.id.mLoadMoreRecyclerView)
	RecyclerViewHeadAndFootMore recyclerView;

	@FieldTag(index=R.id.refush)
	TextView refreshText;

	@FieldTag(index = R.id.nothing_tv)
	TextView emptyText;

	@FieldTag(index = R.id.nothing_like_rl)
	RelativeLayout emptyLayout;

	/**
	 * Page size sent with every request; a page that comes back shorter than this marks the end of
	 * the list.
	 */
	private int pageSize = 10;

	/**
	 * Paging cursor: the numeric id of the last loaded row. A refresh always sends 0 in its place.
	 */
	private int lastId;

	/**
	 * Null until the first successful refresh, and replaced by a new list on every refresh, so
	 * earlier selections are dropped.
	 */
	private List<CheckableLikeInfo> items;

	protected  CollectionAdapter adapter;

	/**
	 * Set in initView so that the next setUserVisibleHint call loads data even when the fragment
	 * is not visible.
	 */
	private boolean loadPending;

	/**
	 * Set in initView to the most recently created fragment; other screens call into the list
	 * through it.
	 */
	public static FragmentOtherLike instance;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		instance = this;
		setContentView(R.layout.fragment_homepagecommon);
		// Makes sure the list loads once even if the pager never reports this page as visible.
		loadPending = true;
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setItemAnimator(new NoItemAnimator());
		setupViews();
	}

	private void setupViews(){
		swipeRefresh.setColorSchemeResources(R.color.themecolor);
		swipeRefresh.setOnRefreshListener(this);
		recyclerView.setAutoLoadMoreEnable(true);
		recyclerView.setLoadMoreListener(this);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

		refreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting runs the refresh after the current layout pass, so the spinner can be
				// shown before the request starts.
				swipeRefresh.post(new Runnable() {
					@Override
					public void run() {
						refreshText.setVisibility(View.GONE);
						swipeRefresh.setRefreshing(true);
						onRefresh();
					}
				});
			}
		});
		emptyText.setText(R.string.nothingadapter_like);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		// Loads on the first call after initView and again each time the page becomes visible.
		if (loadPending || isVisibleToUser){
			// Views are not bound yet before initView. loadPending stays true in that case, so a
			// later call still loads.
			if (swipeRefresh == null){
				return;
			}
			loadPending = false;

			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					swipeRefresh.setRefreshing(true);
					onRefresh();
				}
			});
		}
	}

	/**
	 * Only the text view shows the empty state; emptyLayout is hidden in both cases.
	 */
	private void showEmpty(boolean show){
		emptyText.setVisibility(show ? View.VISIBLE : View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	private void requestLikes(int lastId, int pagesize){
		// Shared by refresh only: the result replaces the list and the adapter, and the paging
		// footer is set from the page size.
		NetLikes.getLikeList(lastId, pagesize,ActivityOtherHomePage.domainName, new NetBase.JsonToDataListener<NetLikes.LikeInfo>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<NetLikes.LikeInfo> netData) {
				swipeRefresh.setRefreshing(false);
				refreshText.setVisibility(View.GONE);
				// The whole list is rebuilt, so the delete bar's count and thumbnail are cleared.
				ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
				items = new ArrayList<CheckableLikeInfo>();

				for (NetLikes.LikeInfo likeinfo : netData.getData()) {
					CheckableLikeInfo linfo = new CheckableLikeInfo(likeinfo, false);
					items.add(linfo);
				}
				int size = items.size();

				// When the fragment is detached, the new list is kept but no adapter or footer is
				// set.
				if (getActivity() != null) {
					adapter = new CollectionAdapter(getActivity(), items);
					recyclerView.setAdapter(adapter);
					if (size == 0) {
						recyclerView.setFootNone();
						showEmpty(true);
					} else {
						showEmpty(false);
						// The cursor comes from the last row's id. For example, if ten rows arrive
						// and the last has id "57", lastId becomes 57 and the next load-more sends
						// 57.
						FragmentOtherLike.this.lastId = Integer.parseInt((items.get(items.size() - 1)).getLikeInfo().getId());
						// With pageSize 10, a page of 7 rows shows the no-more footer. A page of
						// exactly 10 keeps loading enabled, even if nothing follows.
						if (size != pageSize) {
							recyclerView.setFootNoMore();
						} else {
							recyclerView.setFootNormal();
						}
					}

					adapter.setItemListener(new CollectionAdapter.ItemClickListener() {
						@Override
						public void onItemClick(View view, final int position) {
							if (ActivityOtherHomePage.deleteMode){
								// toggle selection and report the checked count with the thumbnail of the last checked item
								items.get(position).toggle();
								ViewUtil.<View>findViewById(view, R.id.mine_select).setVisibility(items.get(position).isChecked() ? View.VISIBLE : View.GONE);
								// When a row is unchecked, the list is scanned from the end for
								// the last row still checked, and its thumbnail is reported. If
								// none is left, (0, "") is reported.
								if (!items.get(position).isChecked()) {
									for (int i = items.size() - 1; i > -1; i--) {
										if (items.get(i).isChecked()) {
											ActivityOtherHomePage.instance.updateDeleteInfo(getCheckedCount(), items.get(i).getLikeInfo().getCollection().getThumburl());
											return;
										} else {
											ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
										}
									}
								} else {
									ActivityOtherHomePage.instance.updateDeleteInfo(getCheckedCount(), items.get(position).getLikeInfo().getCollection().getThumburl());
								}
							}else{
								NetLikes.LikeInfo likeinfo = items.get(position).getLikeInfo();
								// A row opens only when syncstatus is 2 and picmode is "3". Mode
								// "6" and failed sync show a toast; any other mode does nothing.
								if (likeinfo.getCollection().getSyncstatus() !=2){
									Toast.makeText(getActivity(), R.string.pano_error, Toast.LENGTH_SHORT).show();
								}else if (likeinfo.getCollection().getPicmode().equals("6")){
									Toast.makeText(getActivity(), R.string.novideo, Toast.LENGTH_SHORT).show();
								}else  if ((likeinfo.getCollection().getPicmode().equals("3"))) {
									Intent intentplayer = new Intent(getActivity(), ActivityPanoPlayer.class);
									intentplayer.putExtra("data", likeinfo);
									// Source is 0 on the user's own page and 1 on someone else's.
									intentplayer.putExtra("source",ActivityOtherHomePage.isOwnHomePage? 0:1);
									intentplayer.putExtra("isMyself",ActivityOtherHomePage.isOwnHomePage);
									startActivity(intentplayer);
								}
							}
						}

						@Override
						public void onItemLongClick(View view,final int position) {
							// Long-press deletion is offered only on the user's own page, and it
							// runs only while deleteAllowed is set.
							if (ActivityOtherHomePage.isOwnHomePage ){
								new DTChoiseDialog(getActivity()).setTitle(R.string.dialog_delete_title).setLeft(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										if (ActivityOtherHomePage.deleteAllowed) {
											deleteLike(items.get(position).getLikeInfo().getRelationid(), position);
										}else{
											showToastById(R.string.mine_delete_inpossible);
										}
									}
								}).setRight(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						}
					});
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				swipeRefresh.setRefreshing(false);
				// The refresh text acts as a retry button; tapping it hides it and refreshes
				// again.
				refreshText.setVisibility(View.VISIBLE);
				showEmpty(false);
			}
		});
	}

	private void appendLikes(int lastId, int pagesize){
		// Appends to items, so it relies on a successful refresh having created the list.
		NetLikes.getLikeList(lastId, pagesize, ActivityOtherHomePage.domainName, new NetBase.JsonToDataListener<NetLikes.LikeInfo>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<NetLikes.LikeInfo> netData) {
				for (NetLikes.LikeInfo likeinfo : netData.getData()) {
					CheckableLikeInfo linfo = new CheckableLikeInfo(likeinfo, false);
					items.add(linfo);
				}
				// The whole adapter is notified, because the new rows' range is not tracked.
				recyclerView.getAdapter().notifyDataSetChanged();
				// If the page is empty, the last row is unchanged and lastId stays the same.
				FragmentOtherLike.this.lastId = Integer.parseInt((items.get(items.size() - 1)).getLikeInfo().getId());
				if (netData.getData().size() != pageSize) {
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
	 * favorId is the row's relation id. The row is removed at the position captured when it was
	 * long-pressed, and the list reloads only when it becomes empty, so the empty state can show.
	 */
	public void deleteLike(final String favorId,final int position) {
		NetLikes.setLikes(favorId,new NetBase.JsonToDataListener<Void>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<Void> netData) {
				NewFragmentFind.instance.updateLikeState(favorId, false);
				// The find list screen is updated only while it is running; the find fragment and
				// the mine-like fragment are reached through their static instances.
				if (NewActivityFindList.isRunning){
					NewActivityFindList.instance.updateLikeStatus(favorId, false);
				}
				items.remove(position);
				recyclerView.notifyItemRemoved(position);
				if (items.size()==0){
					onRefresh();
				}
				FragmentMineLike.instance.onRefresh();
			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
			}
		});
	}

	public void deleteLikes(final List<String> ids) {
		// Joins the ids with commas, so ["4","9"] becomes "4,9". An empty list gives an empty
		// parameter.
		String idsParam = "";
		for (int i = 0; i < ids.size(); i++){
			if (i == 0){
				idsParam = ids.get(0);
			}else{
				idsParam += ("," +ids.get(i));
			}
		}
		NetLikes.setLikes(idsParam,new NetBase.JsonToDataListener<Void>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<Void> netData) {
				NewFragmentFind.instance.clearLikeState(ids);
				if (NewActivityFindList.isRunning){
					NewActivityFindList.instance.resetLikeStatus(ids);
				}
				// Checked rows are removed with removal notices; onRefresh below replaces
				// the whole list from the server.
				for (int i = items.size()-1; i > -1; i--){
					if (items.get(i).isChecked()){
						items.remove(i);
						recyclerView.notifyItemRemoved(i);
					}
				}
				// Clears the delete bar and leaves delete mode before the reload rebuilds the
				// list.
				ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
				ActivityOtherHomePage.instance.exitDeleteMode();
				FragmentMineLike.instance.onRefresh();
				onRefresh();
			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
			}
		});
	}

	/**
	 * Collects relation ids of the checked rows from last to first, so the ids go out in reverse
	 * list order, then joins them as deleteLikes does.
	 */
	public void deleteSelected() {
		int size = items.size();
		List<String> ids = new ArrayList<String>();
		for (int i = size-1; i > -1; i--){
			if (items.get(i).isChecked()){
				ids.add(items.get(i).getLikeInfo().getRelationid());
			}
		}

		String idsParam = "";
		for (int i = 0; i < ids.size(); i++){
			if (i == 0){
				idsParam = ids.get(0);
			}else{
				idsParam += ("," +ids.get(i));
			}
		}

		final List<String> finalIds = ids;
		NetLikes.setLikes(idsParam,new NetBase.JsonToDataListener<Void>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<Void> netData) {
				NewFragmentFind.instance.clearLikeState(finalIds);
				if (NewActivityFindList.isRunning){
					NewActivityFindList.instance.resetLikeStatus(finalIds);
				}
				// The checked rows are removed from the end so that removing one does not shift
				// the indexes still to be visited.
				for (int i = items.size()-1; i > -1; i--){
					if (items.get(i).isChecked()){
						items.remove(i);
						recyclerView.notifyItemRemoved(i);
					}
				}
				ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
				ActivityOtherHomePage.instance.exitDeleteMode();
				FragmentMineLike.instance.onRefresh();
				onRefresh();
			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
			}
		});

	}

	/**
	 * When checking, the running count i + 1 is reported at each step, so the final report is the
	 * full size and the last row's thumbnail. When unchecking, (0, "") is reported for every row.
	 * A null list does nothing.
	 */
	public void setAllChecked(boolean checked){
		if (items != null){
			// With an empty list, neither loop runs, so this is the only report made.
			if (items.size() <= 0){
				ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
			}
			if (checked) {
				for (int i = 0; i < items.size(); i++) {
					items.get(i).setChecked(true);
					recyclerView.notifyItemChanged(i);
					ActivityOtherHomePage.instance.updateDeleteInfo(i + 1, items.get(i).getLikeInfo().getCollection().getThumburl());
				}
			}else{
				for (int i = items.size()-1; i > -1; i--){
					items.get(i).setChecked(false);
					recyclerView.notifyItemChanged(i);
					ActivityOtherHomePage.instance.updateDeleteInfo(0, "");
				}
			}
		}
	}

	/**
	 * Counts by a full scan on each call, with no cached total.
	 */
	private int getCheckedCount(){
		int checkedCount = 0;
		for (int i = 0; i < items.size(); i++){
			if (items.get(i).isChecked()){
				checkedCount++;
			}
		}
		return checkedCount;
	}

	/**
	 * Matches on the like info id, the same id used as the paging cursor, and updates every row
	 * that matches. This does nothing before the first refresh.
	 */
	public void setLiked(String collectionID, boolean isLike){
		if (items != null){
			for (int i = 0; i < items.size(); i++){
				if (items.get(i).getLikeInfo().getId().equals(collectionID)){
					items.get(i).getLikeInfo().getCollection().setIs_like(isLike);
					adapter.notifyItemChanged(i);
				}
			}
		}
	}

	/**
	 * Always starts from cursor 0 and replaces the list.
	 */
	@Override
	public void onRefresh() {
		requestLikes(0, pageSize);
	}

	@Override
	public void onLoadMore() {
		appendLikes(lastId,pageSize);
	}

	/**
	 * Lets the host screen switch off pull-to-refresh, for example while a delete selection is in
	 * progress.
	 */
	public void setRefreshEnabled(boolean enabled){
		swipeRefresh.setEnabled(enabled);
	}
}
