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
import com.lanlevan.main.application.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MineItemAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<CheckablePic> photos;

    private LayoutInflater inflater;

    /**
     * Optional callbacks, attached to views only while a row is bound; ThumbClickListener serves
     * the share button.
     */
    public ItemClickListener itemListener;
    public ThumbClickListener thumbListener;
    public CellClickListener cellListener;
    public TouchListener touchListener;

    private LinearLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams headerParams;
    private RelativeLayout.LayoutParams wrapParams;
    private RelativeLayout.LayoutParams cardParams;
    private LinearLayout.LayoutParams hiddenParams;
    private RelativeLayout.LayoutParams hiddenTopParams;
    private RelativeLayout.LayoutParams hiddenBottomParams;
    private RelativeLayout.LayoutParams collapsedParams;

    private int collapsedHeight;
    private int expandedHeight;
    /**
     * Scratch index into photos, rewritten by each bind before it is read. The click listeners
     * never read it and compute their own index from the layout position.
     */
    private int position;

    public void setItemListener(ItemClickListener listener){
        this.itemListener = listener;
    }

    public void setThumbListener(ThumbClickListener listener){
        this.thumbListener = listener;
    }

    public void setCellListener(CellClickListener listener){
        this.cellListener = listener;
    }

    public void setTouchListener(TouchListener listener){
        this.touchListener = listener;
    }

    public MineItemAdapter(Context context, List<CheckablePic> photos){
        this.context = context;
        this.photos = photos;

        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        // For a width of 1080, collapsed is 1080 / 7 = 154 after integer division, and expanded is
        // 540 + 135 = 675, the image plus the title strip.
        collapsedHeight = point.x / 7;
        expandedHeight = (point.x / 2) + ((point.x / 2) / 4);

        imageParams = new LinearLayout.LayoutParams(MATCH_PARENT, point.x / 2);
        headerParams = new LinearLayout.LayoutParams(MATCH_PARENT, (point.x / 2) / 4);
        wrapParams = new RelativeLayout.LayoutParams(MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams = new RelativeLayout.LayoutParams(MATCH_PARENT, point.x / 2);

        // Zero-height parameters let the image take no space inside the collapsed cell.
        hiddenParams = new LinearLayout.LayoutParams(MATCH_PARENT, 0);
        hiddenTopParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
        hiddenBottomParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
        collapsedParams = new RelativeLayout.LayoutParams(MATCH_PARENT, collapsedHeight);
    }

    public MineViewHolder inflateViewHolder(ViewGroup viewGroup, int i){
        View view = inflater.inflate(R.layout.item_minenew, viewGroup, false);
        MineViewHolder viewHolder = new MineViewHolder(view);

        return viewHolder;
    }

    /**
     * Visibility is reset first because the empty-list branch may have hidden this recycled
     * holder.
     */
    public void bindItem(final MineViewHolder holder, int i){
        holder.rootLayout.setVisibility(View.VISIBLE);
        // Delete-mode layout by position: 0 gets only the shared setup above, 1 shows photos[0], 2
        // is the collapsed cell, and n >= 3 shows photos[n - 2]. With three photos the count is 4,
        // so positions 1 and 3 show photos[0] and photos[1].
        if (NewFragmentMine.draftDeleteMode){
            holder.titleLayout.setLayoutParams(headerParams);
            holder.contentLayout.setLayoutParams(wrapParams);
            holder.selectLayout.setLayoutParams(cardParams);
            // The cell height is applied to every row here, but it only matters at position 2,
            // where nearbyText is shown.
            holder.nearbyText.setLayoutParams(collapsedParams);

            if (touchListener != null){
                holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return touchListener.onItemTouch(v, event);
                    }
                });
            }

            // This handler reports layout position minus one. It stays on rows that the switch
            // does not rewire (positions 0 and 2) and is replaced in case 1 and the default case.
            if (thumbListener != null){
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        thumbListener.onThumbClick(holder.shareButton, holder.getLayoutPosition() - 1);
                    }
                });
            }

            // With no photos the count is 1, and that only row is hidden entirely.
            if (photos.size() > 0) {
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        position = 0;
                        holder.image.setLayoutParams(imageParams);
                        RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                        params2.height = expandedHeight;
                        holder.rootLayout.setLayoutParams(params2);

                        holder.nearbyText.setVisibility(View.GONE);

                        if (photos.get(position).getPic().getSmallPicPath().startsWith("content://media/external/images/media/")) {
                            ImageLoader.getInstance().displayImage(photos.get(position).getPic().getSmallPicPath(), holder.image,
                                    ImageOptions.getRgbOptions());
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + photos.get(position).getPic().getSmallPicPath(), holder.image);
                        }

                        holder.title.setText(photos.get(position).getPic().getPicName());
                        holder.selectLayout.setVisibility(photos.get(position).isChecked() ? View.VISIBLE : View.GONE);
                        holder.selectLayout.setVisibility(photos.get(position).isChecked() ? View.VISIBLE : View.GONE);
                        if (itemListener != null) {
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Position 1 reports 0, the index of photos[0].
                                    itemListener.onItemClick(holder.itemView, holder.getLayoutPosition() - 1);
                                }
                            });
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    itemListener.onItemLongClick(holder.itemView, holder.getLayoutPosition() - 1);
                                    return true;
                                }
                            });
                        }
                        if (thumbListener != null) {
                            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    thumbListener.onThumbClick(holder.shareButton, holder.getLayoutPosition() - 1);
                                }
                            });
                        }
                        // The zoomed share button is INVISIBLE and keeps its space. The plain
                        // share button and the content come back into view, since the cell case
                        // may have hidden them on a recycled holder.
                        holder.shareZoomButton.setVisibility(View.INVISIBLE);
                        holder.shareButton.setVisibility(View.VISIBLE);
                        holder.contentLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        RecyclerView.LayoutParams params3 = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                        holder.image.setLayoutParams(hiddenParams);
                        // Inside this branch the flag has just been checked, so this evaluates to
                        // collapsedHeight.
                        params3.height = NewFragmentMine.draftDeleteMode ? collapsedHeight : 0;
                        holder.rootLayout.setLayoutParams(params3);

                        holder.contentLayout.setVisibility(View.GONE);
                        holder.selectLayout.setVisibility(View.GONE);
                        holder.nearbyText.setVisibility(NewFragmentMine.draftDeleteMode ? View.VISIBLE : View.GONE);

                        // Each bind of this cell schedules another shake, 500 ms later.
                        shake(holder.nearbyText);

                        // Clears the old image and title so a recycled card's content does not
                        // linger in the cell.
                        holder.image.setImageResource(0);
                        holder.title.setText("");
                        if (cellListener != null) {
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cell reports its raw layout position, not a photo index.
                                    cellListener.onCellClick(holder.itemView, holder.getLayoutPosition());
                                }
                            });
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    cellListener.onCellLongClick(holder.itemView, holder.getLayoutPosition());
                                    return true;
                                }
                            });
                        }
                        // Both share buttons are GONE, so the collapsed cell shows only
                        // nearbyText.
                        holder.shareZoomButton.setVisibility(View.GONE);

                        holder.shareButton.setVisibility(View.GONE);
                        break;
                    default:
                        // Uses the holder's layout position rather than i; at position 3 this
                        // gives photos[1].
                        position = holder.getLayoutPosition() - 2;

                        holder.image.setLayoutParams(imageParams);

                        holder.nearbyText.setVisibility(View.GONE);

                        RecyclerView.LayoutParams params4 = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                        params4.height = expandedHeight;
                        holder.rootLayout.setLayoutParams(params4);

                        if (photos.get(position).getPic().getSmallPicPath().startsWith("content://media/external/images/media/")) {
                            ImageLoader.getInstance().displayImage(photos.get(position).getPic().getSmallPicPath(), holder.image,
                                    ImageOptions.getRgbOptions());
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + photos.get(position).getPic().getSmallPicPath(), holder.image);
                        }

                        holder.title.setText(photos.get(position).getPic().getPicName());
                        holder.selectLayout.setVisibility(photos.get(position).isChecked() ? View.VISIBLE : View.GONE);

                        if (itemListener != null) {
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is read at click time. In delete mode, position 3
                                    // reports 1, its photos index; otherwise the offset is one.
                                    itemListener.onItemClick(holder.itemView, NewFragmentMine.draftDeleteMode ? holder.getLayoutPosition() - 2 : holder.getLayoutPosition() - 1);
                                }
                            });
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    itemListener.onItemLongClick(holder.itemView, NewFragmentMine.draftDeleteMode ? holder.getLayoutPosition() - 2 : holder.getLayoutPosition() - 1);
                                    return true;
                                }
                            });
                        }
                        if (thumbListener != null) {
                            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    thumbListener.onThumbClick(holder.shareButton, NewFragmentMine.draftDeleteMode ? holder.getLayoutPosition() - 2 : holder.getLayoutPosition() - 1);
                                }
                            });
                        }
                        holder.shareZoomButton.setVisibility(View.INVISIBLE);
                        holder.shareButton.setVisibility(View.VISIBLE);
                        holder.contentLayout.setVisibility(View.VISIBLE);

                        break;
                }
            }
            else {
                holder.rootLayout.setVisibility(View.GONE);
            }
        }
        else{
            // Normal mode maps position n to photos[n - 1] through the layout position, so
            // position 1 reads photos[0].
            position = holder.getLayoutPosition() - 1;
            holder.image.setLayoutParams(imageParams);

            holder.titleLayout.setLayoutParams(headerParams);
            holder.contentLayout.setLayoutParams(wrapParams);
            holder.selectLayout.setLayoutParams(cardParams);

            // Restores the full card height, which a holder recycled from the cell may still have
            // set to collapsedHeight.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
            params.height = expandedHeight;
            holder.rootLayout.setLayoutParams(params);

            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.nearbyText.setVisibility(View.GONE);

            if (photos.get(position).getPic().getSmallPicPath().startsWith("content://media/external/images/media/")){
                ImageLoader.getInstance().displayImage(photos.get(position).getPic().getSmallPicPath(), holder.image,
                        ImageOptions.getRgbOptions());
            }
            else {
                ImageLoader.getInstance().displayImage("file://" + photos.get(position).getPic().getSmallPicPath(), holder.image);
            }

            holder.title.setText(photos.get(position).getPic().getPicName());
            holder.selectLayout.setVisibility(photos.get(position).isChecked() ? View.VISIBLE : View.GONE);
            holder.shareZoomButton.setVisibility(View.INVISIBLE);
            holder.shareButton.setVisibility(View.VISIBLE);


            // These listeners report layout position minus one, the same index used for binding
            // above.
            if (itemListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onItemClick(holder.itemView, holder.getLayoutPosition() - 1);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemListener.onItemLongClick(holder.itemView, holder.getLayoutPosition() - 1);
                        return true;
                    }
                });
            }
            if (thumbListener != null){
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        thumbListener.onThumbClick(holder.shareButton, holder.getLayoutPosition() - 1);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount(){
        // Delete mode adds one row to the photo count, and bindItem places the collapsed cell at
        // position 2.
        return NewFragmentMine.draftDeleteMode ? photos.size() + 1 : photos.size();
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
     * Receives the row view and a photos index derived from the layout position at tap time.
     */
    public interface ItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Called from the share button with the same kind of photos index.
     */
    public interface ThumbClickListener{
        void onThumbClick(View view, int position);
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
     * Only the latest handler is kept. Each shake call makes a new one bound to the calling
     * thread's looper, so earlier pending shakes still run.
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
