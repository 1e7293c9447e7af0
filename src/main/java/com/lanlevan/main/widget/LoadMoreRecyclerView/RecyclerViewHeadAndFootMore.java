/*
 * Wraps any RecyclerView adapter so that an optional header view sits at position 0 and a footer
 * view at the last position, and calls a LoadMoreListener when a downward scroll brings the last
 * position into view. The scroll listener installed in init reads the adapter count and the layout
 * manager's last visible position, then flips mIsLoadingMore to block repeat triggers. Callers
 * must later clear that flag with notifyMoreFinish or setFootNormal. The setFoot methods switch
 * the shared footer view between loading, error, no-more and hidden states, and isLoadMore decides
 * whether reaching the footer actually calls the listener.
 */
package com.lanlevan.main.widget.LoadMoreRecyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.WidgetStyleables.StyleableAttrs;

/**
 * 自动加载RecyclerView
 *
 */
public class RecyclerViewHeadAndFootMore extends RecyclerView {

    /**
     * View type codes. TYPE_LIST and TYPE_STAGGER mark ordinary rows by layout manager kind and
     * are handed to the wrapped adapter's onCreateViewHolder unchanged.
     */
    public static final  int TYPE_HEADER=1;
    public static final  int TYPE_FOOTER=2;
    public static final  int TYPE_NORMAL=0;
    public static final  int TYPE_LIST=3;
    public static final  int TYPE_STAGGER=4;


    /**
     * Set true when the footer is reached and left true until notifyMoreFinish or setFootNormal
     * resets it, so one scroll burst fires at most one load.
     */
    private boolean              mIsLoadingMore;
    private AutoLoadAdapter mAutoLoadAdapter;
    /**
     * Last visible position recorded at trigger time, which is the footer's index;
     * notifyMoreFinish and setFootNormal report a removal at it only when it is above 0.
     */
    private int                  mLoadMorePosition;
    private LoadMoreListener     mListener;

    private View FootView;

    private View HeadView;
    private ProgressBar footer_progressbar;
    private TextView footer_hint_text;
    /**
     * Each flag is cleared when its holder is first built, so only the first header or footer
     * request wraps the shared view; later requests of that type go to the wrapped adapter.
     */
    private boolean isFitstFoot = true;
    private boolean isFitstHead = true;

    private boolean mIsFooterEnable = true;

    private boolean mIsHeaderEnable = false;

    /**
     * When false, reaching the footer still sets mIsLoadingMore but skips onLoadMore. The error,
     * no-more and none states clear it, and setFootNormal sets it again.
     */
    private boolean         isLoadMore = true;

    private TypedArray ta ;

    AutoLoadAdapter.HeaderViewHolder headerViewHolder;


    public RecyclerViewHeadAndFootMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The typed array is kept in a field only until init reads and recycles it, so init must
        // follow this call in every constructor.
        ta =context.obtainStyledAttributes(attrs, StyleableAttrs.RecyclerViewHeadAndFootMore);
        init(context);
    }

    public RecyclerViewHeadAndFootMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        ta =context.obtainStyledAttributes(attrs, StyleableAttrs.RecyclerViewHeadAndFootMore);
        init(context);
    }

    public RecyclerViewHeadAndFootMore(Context context) {
        super(context);
        ta =context.obtainStyledAttributes( StyleableAttrs.RecyclerViewHeadAndFootMore);
        init(context);
    }

    private void init(final Context context) {
        // Styleable index 0 picks the horizontal footer layout; when the attribute is absent the
        // vertical layout is used.
        boolean isHor = ta.getBoolean(0, false);
        ta.recycle();
        if(isHor){
            FootView = View.inflate(context, R.layout.view_foot_h, null);
        }else{
            FootView = View.inflate(context, R.layout.view_foot_v, null);
        }

        FootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer_hint_text = (TextView)FootView.findViewById(R.id.footer_hint_text);
        footer_progressbar = (ProgressBar)FootView.findViewById(R.id.footer_progressbar);
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Bails out with no listener, while a load is pending, when the footer is
                // disabled, or when dy is not positive (upward or purely horizontal scrolls).
                if (mListener == null || mIsLoadingMore || dy <= 0||!mIsFooterEnable) {
                    return;
                }

                int lastItemPosition = getLastVisiblePosition();

                // Example: 10 data rows plus footer give a count of 11; once last visible position
                // 10 appears, 10 + 1 == 11 and loading starts.
                if (lastItemPosition + 1 == mAutoLoadAdapter.getItemCount()) {
                    mLoadMorePosition = lastItemPosition;
                    setLoadingMore(true);
                    if(isLoadMore){
                        mListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    public void setLoadingMore(boolean isLoadingMore) {
        mIsLoadingMore = isLoadingMore;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null argument keeps the previous wrapper. swapAdapter with true drops the existing
        // views instead of reusing them across adapters.
        if (null != adapter) {
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
        }
        super.swapAdapter(mAutoLoadAdapter, true);
    }

    public void switchLayoutManager(LayoutManager layoutManager){
        // Reads the first visible item before replacing the manager so the new manager can scroll
        // back to the same item.
        int firstVisiblePos = getFirstVisiblePosition();
        setLayoutManager(layoutManager);
        getLayoutManager().scrollToPosition(firstVisiblePos);
    }

    private int getFirstVisiblePosition() {
        int position = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // With staggered spans, the smallest first-visible index across all spans is the
            // topmost item.
            position = getMinPositions(layoutManager.findFirstVisibleItemPositions(new int[layoutManager.getSpanCount()]));
        }
        return position;
    }


    private int getMinPositions(int[] positions) {

        // Starts at MAX_VALUE so any span's index replaces it; an empty array returns MAX_VALUE.
        int minPosition = Integer.MAX_VALUE;
        for (int position : positions) {
            minPosition = Math.min(minPosition, position);
        }

        return minPosition;
    }

    private int getLastVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
            position = getMaxPosition(lastPositions);
        } else {
            // For any other layout manager, the last item is treated as visible, so any qualifying
            // downward scroll triggers loading.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }
    private int getMaxPosition(int[] positions) {
        // Example: spans reporting {7, 9} yield 9, the furthest item shown.
        int maxPosition = Integer.MIN_VALUE;
        for (int position : positions) {
            maxPosition = Math.max(maxPosition, position);
        }
        return maxPosition;
    }


    /**
     * Adapter wrapper. It adds one row for each enabled header and footer and delegates every
     * other row to the wrapped adapter.
     */
    public class AutoLoadAdapter extends Adapter<ViewHolder> {

        private Adapter mInternalAdapter;

        public AutoLoadAdapter(Adapter adapter) {
            mInternalAdapter = adapter;
        }



        @Override
        public int getItemViewType(int position) {
            // The header check comes first, so position 0 is the header whenever a header view is
            // set and enabled. The last index is the footer only while the footer is enabled.
            int loadItemIndex = getItemCount() - 1;
            int type = TYPE_NORMAL;
            if (HeadView != null && mIsHeaderEnable && 0 == position) {
                type = TYPE_HEADER;
            }else if (mIsFooterEnable && loadItemIndex == position) {
                type = TYPE_FOOTER;
            } else if(getLayoutManager() instanceof LinearLayoutManager){
                type = TYPE_LIST;
            }else if(getLayoutManager() instanceof StaggeredGridLayoutManager){
                type = TYPE_STAGGER;
            }


            return type;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (viewType == TYPE_HEADER && isFitstHead && HeadView!=null) {
                isFitstHead = false;
                holder = new HeaderViewHolder(HeadView);
            } else if(viewType == TYPE_FOOTER && isFitstFoot){
                isFitstFoot = false;
                holder = new FooterViewHolder(FootView);
            }else  {
                holder = mInternalAdapter.onCreateViewHolder(parent, viewType);
            }


            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The type is recomputed so header and footer rows are never bound by the wrapped
            // adapter. Other rows pass their position through unchanged.
            int type = getItemViewType(position);
            if (type != TYPE_FOOTER && type != TYPE_HEADER) {
                mInternalAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 10 wrapped items with footer and header both enabled give 12. The header
            // row is counted from its flag alone, even if no header view was added.
            int count=mInternalAdapter.getItemCount();
            if(mIsFooterEnable){
                count++;
            }
            if(mIsHeaderEnable){
                count++;
            }
            return count;
        }

        //Header
        public class HeaderViewHolder extends ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);

            }
        }


        //Foot
        public class FooterViewHolder extends ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);

            }
        }
    }

    /**
     * Only stores the view. It appears only after setHeaderEnable(true) and a rebind.
     */
    public void addHeaderView(View mHeadView){
        this.HeadView =mHeadView;
    }

    public void setHeaderEnable(boolean flag){
        this.mIsHeaderEnable=flag;
    }

    public void setAutoLoadMoreEnable(boolean flag){
        this.mIsFooterEnable=flag;
    }

    /**
     * Ends a load: it sets whether the footer stays enabled, notifies removal at the recorded
     * footer index, and clears the pending flag so the next scroll can trigger again.
     */
    public void notifyMoreFinish(boolean enable) {
        setAutoLoadMoreEnable(enable);
        if (mLoadMorePosition > 0) {
            getAdapter().notifyItemRemoved(mLoadMorePosition);
        }
        mIsLoadingMore = false;
    }

    public void notifyItemRemoved(int position){
        getAdapter().notifyItemRemoved(position);
    }
    public void notifyItemChanged(int position){
        getAdapter().notifyItemChanged(position);
    }


    /**
     * Resets to the loading state: it re-enables the footer and the listener call, clears the
     * pending flag, and shows the spinner with the loading hint. It also removes any click handler
     * left by the error state.
     */
    public void setFootNormal() {
        setAutoLoadMoreEnable(true);
        mIsLoadingMore = false;
        isLoadMore=true;
        if (mLoadMorePosition > 0) {
            getAdapter().notifyItemRemoved(mLoadMorePosition);
        }
        FootView.setVisibility(VISIBLE);
        footer_progressbar.setVisibility(VISIBLE);
        footer_hint_text.setText(R.string.footer_hint_loading);
        FootView.setOnClickListener(null);

    }
    /**
     * 显示加载出错,点击加载
     * */
    public void setFootError() {
        // The listener call is disabled, so the footer only loads again through the click below.
        // The click calls onLoadMore directly and switches the footer back to the loading look
        // without touching mIsLoadingMore.
        isLoadMore=false;
        footer_progressbar.setVisibility(INVISIBLE);
        FootView.setVisibility(VISIBLE);
        footer_hint_text.setVisibility(VISIBLE);
        footer_hint_text.setText(R.string.footer_hint_load_error);
        FootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoadMore();
                footer_progressbar.setVisibility(VISIBLE);
                footer_hint_text.setText(R.string.footer_hint_loading);
            }
        });
    }
    /**
     * 显示加载完成，提示没有更多数据
     * */
    public void setFootNoMore() {
        // The footer stays enabled so the no-more message row remains in the list, but reaching it
        // no longer calls the listener.
        setAutoLoadMoreEnable(true);
        isLoadMore=false;
        footer_progressbar.setVisibility(INVISIBLE);
        FootView.setVisibility(VISIBLE);
        footer_hint_text.setVisibility(VISIBLE);
        footer_hint_text.setText(R.string.footer_hint_load_none);
        FootView.setOnClickListener(null);
    }

    /**
     * Same as setFootNoMore(), except the caller's handler runs when the footer is tapped.
     */
    public void setFootNoMore(OnClickListener onClickListener) {
        setAutoLoadMoreEnable(true);
        isLoadMore=false;
        footer_progressbar.setVisibility(INVISIBLE);
        FootView.setVisibility(VISIBLE);
        footer_hint_text.setVisibility(VISIBLE);
        footer_hint_text.setText(R.string.footer_hint_load_none);
        FootView.setOnClickListener(onClickListener);
    }
    public void setFootNone() {
        // The footer row keeps its slot in the count but its view is GONE, so it takes no space.
        // Loading through the listener stays off.
        setAutoLoadMoreEnable(true);
        isLoadMore=false;
        FootView.setVisibility(GONE);
        FootView.setOnClickListener(null);
    }
    /**
     * 获得RecylerView的列表滑动Y的距离，没有做复杂分类效验，只能做单一循环滑动View的高通用。多出去的情况由用户考虑
     *
     * @param headY 单个ItemView对应的一个Header的高度,如果有的话
     */
    public int getScollYDistance(int headY) {
        // Casts to LinearLayoutManager, so other managers throw ClassCastException. Example: first
        // visible position 3, item height 100, headY 20, child top -40 gives 3 * 120 + 40 = 400.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * (itemHeight + headY ) - firstVisiableChildView.getTop();
    }

    /**
     * 获得RecylerView的列表滑动X的距离，没有做复杂分类效验，只能做单一循环滑动View的高通用。多出去的情况由用户考虑
     *
     * @param headX 具体宽度
     */
    public int getScollXDistance(int headX) {
        // Horizontal counterpart of getScollYDistance, using the child's width and left edge in
        // place of height and top.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getWidth();
        return (position) * (itemHeight + headX) - firstVisiableChildView.getLeft();
    }



    /**
     * Called from the scroll trigger and from the error footer's click. Callers report the outcome
     * through notifyMoreFinish or a setFoot method.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
