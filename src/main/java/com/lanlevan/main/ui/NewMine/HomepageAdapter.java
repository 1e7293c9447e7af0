/*
 * Binds a list of CollectionItem entries into RecyclerView rows, with two layouts chosen by the
 * static flag NewFragmentMine.panoDeleteMode. In normal mode each position maps straight to items,
 * and every row is an expanded card with thumbnail, name and selection overlay. In delete mode
 * getItemCount adds one row, and bindItem puts a collapsed cell (nearbyText) at position 1. That
 * cell shakes after binding and reports to the CellClickListener, while the data rows after it
 * shift by one and report to the ItemClickListener. Heights come from the screen width, read once
 * in the constructor. Because the count changes with the flag, the list needs a refresh after the
 * flag is toggled.
 */
package com.lanlevan.main.ui.NewMine;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.mine.homepage.CollectionItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomepageAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<CollectionItem> items;

    private LayoutInflater inflater;

    /**
     * Optional callbacks that are only attached to views inside bindItem, so one set later reaches
     * only rows bound afterwards.
     */
    public ItemClickListener itemListener;
    public CellClickListener headerListener;
    public TouchListener touchListener;

    private LinearLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams headerParams;
    private RelativeLayout.LayoutParams wrapParams;
    private RelativeLayout.LayoutParams cardParams;
    private RelativeLayout.LayoutParams collapsedParams;
    private LinearLayout.LayoutParams hiddenParams;
    private RelativeLayout.LayoutParams hiddenTopParams;
    private RelativeLayout.LayoutParams hiddenBottomParams;

    private int collapsedHeight;
    private int expandedHeight;

    public void setItemListener(ItemClickListener listener){
        this.itemListener = listener;
    }

    public void setHeaderListener(CellClickListener listener){
        this.headerListener = listener;
    }

    public void setTouchListener(TouchListener listener){
        this.touchListener = listener;
    }

    public HomepageAdapter(Context context, List<CollectionItem> items){
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        // Integer division on the display width. For 1080, the collapsed cell is 1080 / 8 = 135
        // and an expanded card is 540 + 540 / 4 = 675, the image plus the title strip.
        collapsedHeight = point.x / 8;
        expandedHeight = (point.x / 2) + ((point.x / 2) / 4);

        imageParams = new LinearLayout.LayoutParams(MATCH_PARENT, point.x / 2);
        headerParams = new LinearLayout.LayoutParams(MATCH_PARENT, (point.x / 2) / 4);
        wrapParams = new RelativeLayout.LayoutParams(MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams = new RelativeLayout.LayoutParams(MATCH_PARENT, point.x / 2);
        collapsedParams = new RelativeLayout.LayoutParams(MATCH_PARENT, collapsedHeight);

        // Zero-height parameters let the image take no space inside the collapsed cell.
        hiddenParams = new LinearLayout.LayoutParams(MATCH_PARENT, 0);
        hiddenTopParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
        hiddenBottomParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
    }

    public MineViewHolder inflateViewHolder(ViewGroup viewGroup, int i){
        View view = inflater.inflate(R.layout.item_minenew, viewGroup, false);
        MineViewHolder viewHolder = new MineViewHolder(view);

        return viewHolder;
    }

    /**
     * Visibility is reset first because a recycled holder may have been hidden by the empty-list
     * branch below.
     */
    public void bindItem(final MineViewHolder holder, int i){
        holder.rootLayout.setVisibility(View.VISIBLE);
        // Delete-mode layout by position: 0 is items[0], 1 is the collapsed cell, and n >= 2 is
        // items[n - 1]. With three items the count is 4, and positions 0 to 3 show item 0, the
        // cell, item 1 and item 2.
        if (NewFragmentMine.panoDeleteMode){
            // 管理模式下,设置高度
            holder.titleLayout.setLayoutParams(headerParams);
            holder.contentLayout.setLayoutParams(wrapParams);
            holder.selectLayout.setLayoutParams(cardParams);

            // The cell height is applied to every row here, but it only shows at position 1, where
            // nearbyText is made visible.
            holder.nearbyText.setLayoutParams(collapsedParams);
            // The touch listener goes on rootLayout, not itemView, and whatever onItemTouch
            // returns decides whether the touch is consumed.
            if (touchListener != null){
                holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return touchListener.onItemTouch(v, event);
                    }
                });
            }

            // With no items the count is still 1, so that single cell row is hidden entirely
            // rather than shown alone.
            if (items.size() > 0) {
                switch (i){
                    case 0:
                        // Content and the full image size are restored because a holder recycled
                        // from the cell case has them hidden or zero-sized.
                        holder.contentLayout.setVisibility(View.VISIBLE);

                        holder.image.setLayoutParams(imageParams);
                        // 设定高度
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                        params.height = expandedHeight;
                        holder.rootLayout.setLayoutParams(params);
                        holder.nearbyText.setVisibility(View.GONE);

                        ImageLoader.getInstance().displayImage(items.get(i).getCollection().getThumburl(), holder.image);
                        holder.title.setText(items.get(i).getCollection().getName());
                        holder.selectLayout.setVisibility(items.get(i).isChecked() ? View.VISIBLE : View.GONE);

                        // Position 0 needs no offset, so the raw layout position is already the
                        // items index.
                        if (itemListener != null){
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    itemListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                                }
                            });
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    itemListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                                    return true;
                                }
                            });
                        }
                        break;
                    case 1:
                        holder.image.setLayoutParams(hiddenParams);
                        RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                        // Inside this branch the flag has just been checked, so this evaluates to
                        // collapsedHeight.
                        params2.height = NewFragmentMine.panoDeleteMode ? collapsedHeight : 0;
                        holder.rootLayout.setLayoutParams(params2);

                        holder.contentLayout.setVisibility(View.GONE);
                        holder.selectLayout.setVisibility(View.GONE);
                        holder.nearbyText.setVisibility(NewFragmentMine.panoDeleteMode ? View.VISIBLE : View.GONE);

                        // Each bind of this cell schedules another shake, which starts 500 ms
                        // later once the row is laid out.
                        shake(holder.nearbyText);

                        // Clears the old image and title so a recycled card's content does not
                        // linger in the cell.
                        holder.image.setImageResource(0);
                        holder.title.setText("");

                        // The cell reports its raw layout position, normally 1, not an items
                        // index.
                        if (headerListener != null){
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    headerListener.onCellClick(holder.itemView, holder.getLayoutPosition());
                                }
                            });
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    headerListener.onCellLongClick(holder.itemView, holder.getLayoutPosition());
                                    return true;
                                }
                            });
                        }
                        break;
                    default:
                        holder.contentLayout.setVisibility(View.VISIBLE);
                        holder.nearbyText.setVisibility(View.GONE);

                        RecyclerView.LayoutParams params3 = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                        params3.height = expandedHeight;
                        holder.rootLayout.setLayoutParams(params3);

                        holder.image.setLayoutParams(imageParams);

                        // Rows after the cell are shifted by one, so position 3 reads items[2].
                        ImageLoader.getInstance().displayImage(items.get(i - 1).getCollection().getThumburl(), holder.image);
                        holder.title.setText(items.get(i - 1).getCollection().getName());
                        holder.selectLayout.setVisibility(items.get(i - 1).isChecked() ? View.VISIBLE : View.GONE);

                        if (itemListener != null){
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is read when the click happens, not at bind time.
                                    // In delete mode, a row at position 3 reports 2, its index
                                    // into items.
                                    itemListener.onItemClick(holder.itemView, NewFragmentMine.panoDeleteMode ? holder.getLayoutPosition() - 1 : holder.getLayoutPosition());
                                }
                            });
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    itemListener.onItemLongClick(holder.itemView, NewFragmentMine.panoDeleteMode ? holder.getLayoutPosition() - 1 : holder.getLayoutPosition());
                                    return true;
                                }
                            });
                        }
                        break;
                }

            }
            else {
                holder.rootLayout.setVisibility(View.GONE);
            }
        }
        else {
            // 初始化
            holder.image.setLayoutParams(imageParams);

            // Normal mode reapplies the full card sizes and height on every bind, since a holder
            // recycled from delete mode may still carry the collapsed height or hidden parameters.
            holder.titleLayout.setLayoutParams(headerParams);
            holder.contentLayout.setLayoutParams(wrapParams);
            holder.selectLayout.setLayoutParams(cardParams);

            // 设定高度
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
            params.height = expandedHeight;
            holder.rootLayout.setLayoutParams(params);

            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.nearbyText.setVisibility(View.GONE);

            // 正常逻辑
            ImageLoader.getInstance().displayImage(items.get(i).getCollection().getThumburl(), holder.image);
            // The index is the i passed in.
            holder.title.setText(items.get(i).getCollection().getName());
            holder.selectLayout.setVisibility(items.get(i).isChecked() ? View.VISIBLE : View.GONE);

            // Outside delete mode, positions map one to one, so the raw layout position is the
            // items index.
            if (itemListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount(){
        // Delete mode adds one row for the collapsed cell at position 1.
        return NewFragmentMine.panoDeleteMode ? items.size() + 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((MineViewHolder) viewHolder, i);
    }

    /**
     * Receives the row view and an index into items, already shifted past the cell in delete mode.
     */
    public interface ItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Receives the collapsed cell's view and its raw layout position.
     */
    public interface CellClickListener{
        void onCellClick(View view, int position);
        void onCellLongClick(View view, int position);
    }

    /**
     * Its return value is returned from the row's OnTouchListener, so true consumes the event.
     */
    public interface TouchListener{
        boolean onItemTouch(View view, MotionEvent motionEvent);
    }

    /**
     * Holds only the most recent handler. Each shake call makes a new one bound to the calling
     * thread's looper, so an earlier pending shake still runs.
     */
    private Handler shakeHandler;

    // Shakes the view once, half a second after the call
    void shake(final View view){
        shakeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        YoYo.with(Techniques.Shake)
                                .duration(1000)
                                .playOn(view);
                        break;
                    default:
                        break;
                }
            }
        };
        // Message code 1 is the only one handleMessage turns into a YoYo Shake lasting 1000 ms.
        shakeHandler.sendEmptyMessageDelayed(1, 500);
    }
}
