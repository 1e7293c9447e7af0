/*
 * Shows the recommended feed as a swipe-to-refresh list whose header is an endlessly swiping image
 * banner. The list and banner load once from setupViews, and the list reloads on pull, on retry
 * and when a pending refresh is seen as the tab becomes visible. loadFirstPage first fetches the
 * home channels, keeps the first channel's id and then fetches page 1, rebuilding the list and
 * adapter; loadNextPage appends later pages using the stored channelId and page. loadCarousel
 * builds one dot and one ImageView per banner entry, and a shared Handler advances the banner
 * every five seconds. Because the banner is header row 0, list positions are one more than indexes
 * into collections.
 */
package com.lanlevan.main.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetCollectionById;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.ViewPagerScroller;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentRecommend extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerViewHeadAndFootMore recyclerView;
	private View bannerView;
	private ViewPager bannerPager;
	private LinearLayout dotsLayout;
	private View dotTemplate;

	/**
	 * Static handle to the most recently created fragment, used to reach updateLikeState and
	 * resetLikes; onDestroy clears it only when it still refers to this one, so destroying an
	 * older instance leaves a newer one reachable.
	 */
	public static FragmentRecommend instance;
	private List<Collection> collections;
	private List<NetFind.DataFindCarousel> carousels;
	/**
	 * Number of carousel entries from the last successful load; also the modulus that maps banner
	 * pager positions to dots.
	 */
	private int bannerCount;
	private List<View> dotViews;
	private List<ImageView> bannerImages;
	/**
	 * Next page number to request; set to 2 after page 1 loads and advanced only when a later page
	 * returns items.
	 */
	private int page;//页码
	/**
	 * Id of the first home channel, taken in loadFirstPage and reused by every loadNextPage call.
	 */
	private int channelId;
	private FindAdapter adapter;
	private TextView retryView;
	private Handler handler = new Handler();
	/**
	 * Items asked for per page; a page returning any other count marks the end of the list.
	 */
	private int pageSize = 10;
	/**
	 * When true at the moment the tab becomes visible and the views exist, one refresh runs and
	 * the flag is cleared.
	 */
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
		// Inflated against the list for layout params but not attached; setupViews adds it as the
		// list header, which takes adapter position 0.
		bannerView = getActivity().getLayoutInflater().inflate(R.layout.bannerview, recyclerView, false);
		bannerPager = (ViewPager) bannerView.findViewById(R.id.banner_vp);
		dotsLayout = (LinearLayout) bannerView.findViewById(R.id.dots_ll);
		dotTemplate = bannerView.findViewById(R.id.dot_sim);
		retryView = (TextView) findViewById(R.id.refush);
		setupViews();
	}

	private void setupViews() {
		refreshLayout.setColorSchemeResources(R.color.color_3cb9a0);
		refreshLayout.setOnRefreshListener(this);
		recyclerView.setAutoLoadMoreEnable(true);
		recyclerView.setHeaderEnable(true);
		recyclerView.addHeaderView(bannerView);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerPager.getLayoutParams();
		// Banner height is 1.1 times half the screen width, e.g. 540 * 1.1 = 594 pixels for a
		// 1080-wide screen.
		layoutParams.height = (int) (DTUtils.getScreenWidth()/2 * 1.1);
		bannerPager.setLayoutParams(layoutParams);
		// Posting defers the spinner and the first list and banner loads to the view's message
		// queue, after initView has finished.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				onRefresh();
				loadCarousel();
			}
		});

		recyclerView.setLoadMoreListener(this);

		// Retry repeats the startup refresh and banner reload and hides itself; a failure in
		// loadFirstPage shows it again.
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						retryView.setVisibility(View.GONE);
						refreshLayout.setRefreshing(true);
						onRefresh();
						loadCarousel();
					}
				});
			}
		});
	}

	/**
	 * 首页频道加载第一页数据
	 */
	private void loadFirstPage(final String hotChannel, final int pageIndex, final int size) {
		NetFind.getHomeChannels(new NetBase.JsonToDataListener<NetFind.FindInfo>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<NetFind.FindInfo> data) {
				// Only the first channel returned is used; its string id is parsed to int and kept
				// for paging.
				channelId = Integer.parseInt(data.getData().get(0).getId());
				NetFind.getSubjectCollection(channelId, pageIndex, size, hotChannel, "", new NetBase.JsonToDataListener<Collection>() {
					@Override
					public void onSuccess(int statuCode, NetBase.NetData<Collection> data) {
						refreshLayout.setRefreshing(false);
						retryView.setVisibility(View.GONE);
						// Page 1 was just loaded, so the next load-more asks for page 2.
						page = 2;
						// A fresh list and adapter replace the old ones, so a refresh drops every
						// page appended by loadNextPage.
						collections = new ArrayList<Collection>();
						for (Collection collection : data.getData()) {
							collections.add(collection);
						}
						adapter = new FindAdapter(getActivity(), collections);
						recyclerView.setAdapter(adapter);
						adapter.setItemClickListener(new FindAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// Position 0 is the banner header, so row n maps to collections
								// index n - 1; e.g. tapping row 3 opens the item at index 2.
								if (position != 0) {
									Collection collection = collections.get(position - 1);
									// Sync status other than 2 only shows an error toast, picmode
									// 6 shows a no-video toast, and only picmode 3 opens the
									// player with source 2; any other picmode does nothing.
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
	private void loadNextPage(final String hotChannel, final int pageIndex, final int size) {
		NetFind.getSubjectCollection(channelId, pageIndex, size, hotChannel, "", new NetBase.JsonToDataListener<Collection>() {
			@Override
			public void onSuccess(int state, NetBase.NetData<Collection> data) {
				for (Collection collection : data.getData()) {
					collections.add(collection);
				}
				// An empty page leaves page unchanged so the same number is asked again; any count
				// other than pageSize, e.g. 7 of 10, shows the no-more footer.
				int count = data.getData().size();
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
				// page was not advanced, so the next load-more after the error footer asks for the
				// same page.
				recyclerView.setFootError();
			}
		});
	}

	/**
	 * Moves the banner one page forward; onPageSelected then re-posts it, so each page change
	 * restarts a five-second timer and auto-scroll continues as a chain.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (carousels != null && carousels.size() >= 1) {
				bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
			}
		}
	};


	/**
	 * 加载轮播图
	 */
	private void loadCarousel() {
		NetFind.getFindCarousel(new NetBase.JsonToDataListener<NetFind.DataFindCarousel>() {
			@Override
			public void onSuccess(int statusCode, NetBase.NetData<NetFind.DataFindCarousel> data) {
				carousels = data.getData();
				bannerCount = data.getData().size();
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dotTemplate.getLayoutParams();

				dotViews = new ArrayList<>();
				// Old dots are cleared before a reload adds new ones; each new dot copies the
				// template's size and horizontal margins.
				dotsLayout.removeAllViews();
				for(int i = 0; i < bannerCount; i++) {
					View dotView = new View(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height);
					params.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
					dotView.setLayoutParams(params);
					// The first dot starts focused to match the start page chosen below.
					if(i == 0) {
						dotView.setBackgroundResource(R.drawable.dot_focused);
					} else {
						dotView.setBackgroundResource(R.drawable.dot_normal);
					}
					dotsLayout.addView(dotView);
					dotViews.add(dotView);
				}

				bannerImages = new ArrayList<>();
				for (int i = 0; i < bannerCount; i++) {
					final ImageView imageView = new ImageView(getActivity());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageLoader.getInstance().displayImage(carousels.get(i).getImg(), imageView);
					bannerImages.add(imageView);
					// Each image's click behaviour is bound from its carousel entry's type.
					bindCarouselItem(i, imageView);
				}
				bannerPager.setAdapter(new ImageBannerAdapter(bannerImages));
				// Starts far from position 0 on a multiple of bannerCount so the user can swipe
				// back and the first image shows; with 4 entries it starts at 400, and 400 % 4 =
				// 0.
				bannerPager.setCurrentItem(bannerCount * 100);
				ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
				scroller.initViewPagerScroll(bannerPager);
				bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Every dot is reset to normal and the dot at position % bannerCount is
						// focused, e.g. position 402 with 4 entries focuses dot 2.
						for(int i = 0; i < bannerCount; i++) {
							dotViews.get(i).setBackgroundResource(R.drawable.dot_normal);
							dotViews.get(position % bannerCount).setBackgroundResource(R.drawable.dot_focused);
						}
						// Removing before posting keeps at most one pending auto-scroll task.
						handler.removeCallbacks(autoScrollTask);
						handler.postDelayed(autoScrollTask, 5000);
					}

					@Override
					public void onPageScrollStateChanged(int i) {
					}
				});
				// Starts the auto-scroll chain for the freshly loaded banner.
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, 5000);
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
			}
		});
	}

	private void bindCarouselItem(final int index, final ImageView imageView) {
		// A local entry carries a collection link; the fixed prefix is stripped and the rest
		// parsed as the id, and the click listener is attached only after that collection is
		// fetched, so until then a tap does nothing.
		if(carousels.get(index).getType().equals("local")) {
			int id = Integer.parseInt(carousels.get(index).getUrl().replace("detumain://collection?id=",""));
			NetCollectionById.getCollectionById(id, new NetBase.JsonToDataListener<Collection>() {
				@Override
				public void onSuccess(int statusCode, final NetBase.NetData<Collection> data) {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = null;
							// Uses the first collection in the response and applies the same sync
							// status and picmode rules as list rows.
							if (data.getData().get(0).getSyncstatus() != 2) {
								showToastById(R.string.pano_error);
							} else if (Integer.parseInt(data.getData().get(0).getPicmode()) == 6) {
								showToastById(R.string.novideo);
							} else if(Integer.parseInt(data.getData().get(0).getPicmode()) == 3) {
								intent = new Intent(getActivity(), ActivityPanoPlayer.class);
								intent.putExtra("data", (Serializable) data.getData().get(0));
								intent.putExtra("source", 2);
							}
							if (intent != null) {
								startActivity(intent);
							}
						}
					});
				}
			});
		} else if(carousels.get(index).getType().equals("online")) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityWebView.class);
					intent.putExtra("data", (Serializable) carousels.get(index));
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Always reloads from page 1 of the recommend channel; the banner is reloaded separately.
		loadFirstPage(FindChannel.recommend.name(), 1, pageSize);
	}

	@Override
	public void onLoadMore() {
		loadNextPage(FindChannel.recommend.name(), page, pageSize);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending auto-scroll tasks are dropped so the handler does not move the banner after
		// destruction.
		handler.removeCallbacks(autoScrollTask);
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Auto-scroll runs only while the tab is visible: showing restarts the five-second timer
		// and hiding cancels it.
		if(isVisibleToUser) {
			handler.removeCallbacks(autoScrollTask);
			handler.postDelayed(autoScrollTask, 5000);
		} else {
			handler.removeCallbacks(autoScrollTask);
		}
		// refreshLayout is null before initView, so a pending refresh waits for a visible call
		// after the views exist.
		if(isVisibleToUser && pendingRefresh && refreshLayout != null) {
			pendingRefresh = false;
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					retryView.setVisibility(View.GONE);
					refreshLayout.setRefreshing(true);
					onRefresh();
				}
			});
		}
	}

	/**
	 * Updates every entry with the id, not just the first, and notifies row i + 1 because of the
	 * banner header.
	 */
	public void updateLikeState(String collectionId, boolean isLike) {
		if (collections != null) {
			for (int i = 0; i < collections.size(); i++) {
				if (collections.get(i).getId().equals(collectionId)) {
					collections.get(i).setIs_like(isLike);
					adapter.notifyItemChanged(i + 1);
				}
			}
		}
	}

	/**
	 * For each id, clears the like flag on every matching entry; the work grows with ids times
	 * items.
	 */
	public void resetLikes(List<String> ids) {
		if (collections != null) {
			for (int j = 0; j < ids.size(); j++) {
				String id = ids.get(j);
				for (int i = 0; i < collections.size(); i++) {
					if (collections.get(i).getId().equals(id)) {
						collections.get(i).setIs_like(false);
						adapter.notifyItemChanged(i + 1);
					}
				}
			}
		}
	}

}
