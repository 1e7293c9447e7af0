/*
 * Wraps whatever adapter it is given in an inner adapter that adds an optional header slot and a
 * trailing footer slot, and fires a load-more callback when a downward scroll reaches the footer.
 * init inflates and sizes the footer, then registers the scroll listener. setAdapter installs the
 * wrapper, so while the header is enabled the wrapped adapter sees positions shifted down by one.
 * The flags mIsLoadingMore, isLoadMore and mIsFooterEnable are shared by the scroll listener, the
 * setFoot* state methods and the wrapper's item count, so after each load the caller clears the
 * loading state with notifyMoreFinish or setFootNormal.
 */
package com.lanlevan.main.widget.LoadMoreRecyclerView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.WidgetStyleables.StyleableAttrs;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.ui.Newfind.NewActivityFindList;

public class RecyclerViewAddFootView extends RecyclerView {

    /**
     * View types that the wrapper reports for every row; the wrapped adapter's own getItemViewType
     * is never consulted, so it receives these values in onCreateViewHolder.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_LIST = 3;
    public static final int TYPE_STAGGER = 4;

    /**
     * Cleared after the first header or footer holder is built, because the single HeadView or
     * FootView instance can belong to only one holder.
     */
    private boolean isFitstFoot = true;
    private boolean isFitstHead = true;
    private boolean mIsFooterEnable = true;
    private boolean mIsHeaderEnable = false;
    private boolean isLoadMore = true;

    /**
     * Set when a load is triggered and cleared by notifyMoreFinish or setFootNormal; while true,
     * further scrolls cannot trigger another load.
     */
    private boolean mIsLoadingMore;
    /**
     * Wrapper position of the footer at the moment the last load was triggered.
     */
    private int mLoadMorePosition;
    private AutoLoadAdapter mAutoLoadAdapter;

    private View FootView;
    private View HeadView;

    private LoadMoreListener mListener;   
    private TypedArray styleAttributes;

    public RecyclerViewAddFootView(Context context) {
        super(context);
        // The styled attributes are recycled as soon as init returns.
        styleAttributes = context.obtainStyledAttributes(StyleableAttrs.RecyclerViewHeadAndFootMore);
        init(context);
        styleAttributes.recycle();
    }

    public RecyclerViewAddFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleAttributes = context.obtainStyledAttributes(StyleableAttrs.RecyclerViewHeadAndFootMore);
        init(context);
        styleAttributes.recycle();
    }

    public RecyclerViewAddFootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        styleAttributes = context.obtainStyledAttributes(StyleableAttrs.RecyclerViewHeadAndFootMore);
        init(context);
        styleAttributes.recycle();
    }
		
    @TargetApi(Build.VERSION_CODES.M)
	private void init(Context context) {
		// Integer division at each step, e.g. a 1080 px screen gives 1080/2 = 540, 540/4 = 135,
		// then 135*3 = 405.
		int width= DTUtils.getScreenWidth()/2/4*3;
		
    	FootView=View.inflate(context, R.layout.view_foot, null);
    	// A fixed width with full parent height, so the footer sits as one column beside the
    	// items.
    	LayoutParams footlp=new LayoutParams(width,LayoutParams.MATCH_PARENT);
    	FootView.setLayoutParams(footlp);
    	
    	View view_top=FootView.findViewById(R.id.view_foot_top);
    	// The top part is a square of width, the bottom strip is width/4 tall, and the text area
    	// is width/2 tall and pinned to the footer's bottom; with width 405 these are 405, 101 and
    	// 202.
    	LinearLayout.LayoutParams top_lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,width);
    	view_top.setLayoutParams(top_lp);
    	
    	View view_bottom=FootView.findViewById(R.id.view_foot_bottom);
    	LinearLayout.LayoutParams bottom_lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,width/4);
    	view_bottom.setLayoutParams(bottom_lp);
    	
    	View view_text=FootView.findViewById(R.id.view_foot_text_rl);
    	RelativeLayout.LayoutParams text_lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,width/2);
    	text_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	view_text.setLayoutParams(text_lp);
    	
    	super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a positive dy counts, so loading starts only on vertical forward scrolling,
                // never while a load is pending or while the footer slot is disabled.
                if (mListener != null && !mIsLoadingMore && dy > 0 && mIsFooterEnable) {
                    int lastPosition = getLastVisiblePosition();
                    // True when the footer row is visible, e.g. 10 wrapped items plus a footer
                    // give a count of 11, so last visible position 10 triggers.
                    if (lastPosition + 1 == mAutoLoadAdapter.getItemCount()) {
                        mLoadMorePosition = lastPosition;
                        // The flag is set before the callback so that scroll events arriving
                        // during the load do not fire it again; when isLoadMore is false the flag
                        // is still set but the listener is not called.
                        setLoadingMore(true);                      
                        if(isLoadMore) mListener.onLoadMore();
                    }
                }
            }
        });
    }
	
    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }
    
    public void setLoadingMore(boolean flag) {
        mIsLoadingMore = flag;
    }

    /**
     *  包装adapter
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // With a null adapter the previous wrapper, or null, is swapped in again; swapAdapter with
        // true removes and recycles all existing views.
        if (null != adapter) {
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
        }
        super.swapAdapter(mAutoLoadAdapter, true);
    }
    
    /**
     * Keeps the first visible row in place across a layout change, e.g. switching between list and
     * staggered grid.
     */
    public void switchLayoutManager(LayoutManager layout) {
        int firstPosition = getFirstVisiblePosition();
        setLayoutManager(layout);
        getLayoutManager().scrollToPosition(firstPosition);
    }

    private int getFirstVisiblePosition() {
        int firstVisibleItemPosition = 0;
        // GridLayoutManager is a subclass of LinearLayoutManager, so grids are handled by this
        // first branch.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager())
                    .findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            firstVisibleItemPosition = ((GridLayoutManager) getLayoutManager())
                    .findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // Holds the first visible position of each span; the smallest one is the topmost row.
            int[] lastPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
            firstVisibleItemPosition = getMinPositions(lastPositions);
        }
        return firstVisibleItemPosition;
    }

    private int getMinPositions(int[] positions) {
        int size = positions.length;
        // Starts at Integer.MAX_VALUE, which is also the result for an empty array.
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            minPosition = Math.min(minPosition, positions[i]);
        }
        return minPosition;
    }

    private int getLastVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
            position = getMaxPosition(lastPositions);
        } else {
            // For any other layout manager the last item is assumed to be visible.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    private int getMaxPosition(int[] positions) {
        int size = positions.length;
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }
    
	/**
	 * Stores the view only; the header row appears only once setHeaderEnable(true) is also called.
	 */
	public void addHeaderView(View headView) {
		this.HeadView = headView;

	}

	public void setHeaderEnable(boolean flag) {
		mIsHeaderEnable = flag;
	}
	
    public void setAutoLoadMoreEnable(boolean flag) {
        mIsFooterEnable = flag;
    }
    
    /**
     * Removes the row at the stored footer position, skipping position 0, then clears the loading
     * flag so a later scroll can trigger again.
     */
    public void notifyMoreFinish(boolean enable) {
        setAutoLoadMoreEnable(enable);
        if (mLoadMorePosition > 0) {
            getAdapter().notifyItemRemoved(mLoadMorePosition);
        }
        mIsLoadingMore = false;
    }

	/**
	 * Positions are wrapper positions, so they include the header row when it is enabled.
	 */
	public void notifyItemRemoved(int position) {
		getAdapter().notifyItemRemoved(position);
	}

   public void notifyItemChanged(int position) {
        getAdapter().notifyItemChanged(position);
    }
  
   /**
    * Tapping the footer opens NewActivityFindList with the given tag as the "tag" extra; every
    * setFoot* method replaces this listener.
    */
   public void setFootViewToStart(final Activity activity,final String tag) {
		FootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent activity_find_list = new Intent(activity,
						NewActivityFindList.class);
				activity_find_list.putExtra("tag", tag);			
				activity.startActivity(activity_find_list);
			}
		});
	}
  
   /**
    * Restores full auto-loading and rebinds the footer row recorded at the last trigger.
    */
   public void setFootNormal(){
	   setAutoLoadMoreEnable(true);
	   mIsLoadingMore=false;
	   isLoadMore=true;
	   if (mLoadMorePosition > 0) {
           getAdapter().notifyItemChanged(mLoadMorePosition);
       }
	   FootView.setVisibility(View.VISIBLE);
	   FootView.setOnClickListener(null);
   }

   /**
    * Auto-loading is suspended and a tap on the footer retries; the tap calls mListener directly,
    * so a listener must already be set.
    */
   public void setFootError(){
	   isLoadMore=false;
	   FootView.setVisibility(View.VISIBLE);
	   FootView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				mListener.onLoadMore();
				
			}
		});
   }
   
   /**
    * The footer stays visible and in the item count, but scrolling no longer calls the listener.
    */
   public void setFootNoMore(){
	   setAutoLoadMoreEnable(true);
	   isLoadMore=false;
	   FootView.setVisibility(View.VISIBLE);
	   FootView.setOnClickListener(null);
   }
   
   /**
    * The footer slot is still counted because mIsFooterEnable stays true; only its view is hidden.
    */
   public void setFootNone(){
	   setAutoLoadMoreEnable(true);
	   isLoadMore=false;
	   FootView.setVisibility(View.GONE);
	   FootView.setOnClickListener(null);
   }
   
    public interface LoadMoreListener {
        public void onLoadMore();
    }

	/**
	 * Estimates scroll distance by assuming that every row above the first visible one has its
	 * height plus item_height, e.g. position 3, height 200, item_height 10 and top -50 give 3*210
	 * + 50 = 680; this needs a LinearLayoutManager and at least one laid-out child.
	 */
	public int getScollYDistance(int item_height) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
		int position = layoutManager.findFirstVisibleItemPosition();
		View firstVisiableChildView = layoutManager.findViewByPosition(position);
		int itemHeight = firstVisiableChildView.getHeight()+item_height;
		return (position) * itemHeight - firstVisiableChildView.getTop();
	}
	
	/**
	 * Horizontal counterpart of getScollYDistance, using widths and the left edge of the first
	 * visible child.
	 */
	public int getScollXDistance(int item_width) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
		int position = layoutManager.findFirstVisibleItemPosition();
		View firstVisiableChildView = layoutManager.findViewByPosition(position);
		int itemWidth = firstVisiableChildView.getWidth()+item_width;
		return (position) * itemWidth - firstVisiableChildView.getLeft();
	}
    
    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter mInternalAdapter;

        public AutoLoadAdapter(RecyclerView.Adapter adapter) {
            mInternalAdapter = adapter;
        }       
        public class HeaderViewHolder extends ViewHolder {

			public HeaderViewHolder(View itemView) {
				super(itemView);

			}
		}

        public class FooterViewHolder extends ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);              
            }
        }
        @Override
        public int getItemViewType(int position) {
        	int type=TYPE_NORMAL;
        	// The footer is always the last wrapper position when enabled, and the header is
        	// always position 0.
        	int lastPostion = getItemCount()-1;
        	// A header needs both the enable flag and a stored view; with only the flag set,
        	// position 0 falls through to an ordinary row.
        	if(0==position&&mIsHeaderEnable&&null!=HeadView){
        	    type=TYPE_HEADER;
        	}
        	else if(lastPostion==position&&mIsFooterEnable){
			    type=TYPE_FOOTER;
			}
        	else{
        	    if (getLayoutManager() instanceof LinearLayoutManager) {
                    type=TYPE_LIST;
                } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    type=TYPE_STAGGER;
                }
        	}
        	
            return type;
        };

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	// The header and footer holders are each built once; a later request for these types
        	// goes to the wrapped adapter with that viewType.
        	if(viewType==TYPE_HEADER&&isFitstHead&&null!=HeadView){
        		isFitstHead=false;
                return new HeaderViewHolder(HeadView);
            }else if(viewType == TYPE_FOOTER &&isFitstFoot){
            	isFitstFoot=false;
                return new FooterViewHolder(FootView);
            }
        	else{
        		return mInternalAdapter.onCreateViewHolder(parent, viewType);
        	}
        	
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {      
            
            int type = getItemViewType(position);
            if(type!=TYPE_FOOTER&&type!=TYPE_HEADER){
            	// Converts wrapper positions to wrapped positions, e.g. with the header enabled
            	// wrapper position 1 becomes 0.
            	mInternalAdapter.onBindViewHolder(holder, mIsHeaderEnable ? position - 1 : position);
            }     
            
        }

        @Override
        public int getItemCount() {
            // For example 10 wrapped items plus the footer and the header give 12.
            int internalCount = mInternalAdapter.getItemCount();
            if (mIsFooterEnable) {
            	internalCount++;
            }
            if(mIsHeaderEnable){
            	internalCount++;
            }
            return internalCount;
        }
    }
    
}
