/*
 * Feeds a RecyclerView grid of the user's own collections from a caller-owned list of
 * CollectionItem, binding each into a PanoViewHolder. Every tile gets the same half-screen-width
 * height, computed once in the constructor. Binding loads the thumbnail, sets the title and a
 * fallback for a missing address, and shows the selection overlay and video badge from the item.
 * Row taps and long taps are forwarded to an optional ItemClickListener; this adapter has no
 * avatar.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HomepagePanoAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams layoutParams;
    private List<CollectionItem> items;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPanoView((PanoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPanoViewHolder(parent, viewType);
    }
    public ItemClickListener itemClickListener;

    /**
     * Must be set before rows are bound; holders bound earlier keep their old handlers until they
     * are rebound.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Unlike the like adapter, the Context is used only here and not kept as a field.
     */
    public HomepagePanoAdapter(Context context, List<CollectionItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // For a 720-pixel-wide display the tile height becomes 360; the same params object is
        // shared by the image, badge and overlay of every row.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, point.x/2);
    }

    public PanoViewHolder createPanoViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = inflater.inflate(R.layout.item_mine_homepage_pano, parent, false);
        PanoViewHolder viewHolder = new PanoViewHolder(itemLayout);
        return viewHolder;
    }

    public void bindPanoView(final PanoViewHolder holder, final int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time, so a stale bound index is never reported.
                    itemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    return true;
                }
            });
        }
        holder.image.setLayoutParams(layoutParams);
        holder.isVideoLayout.setLayoutParams(layoutParams);
        holder.selectLayout.setLayoutParams(layoutParams);
        // The listener's only effect is to switch the image to FIT_XY when loading completes;
        // cancel, failure and start are ignored.
        ImageLoader.getInstance().displayImage(items.get(position).getCollection().getThumburl(), holder.image,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failreason) {

                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        ImageView img = (ImageView) view;
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                });
        holder.title.setText(items.get(position).getCollection().getName());
        String location = items.get(position).getCollection().getAddress();
        // Empty or null addresses fall back to address_unknow, so a reused holder never shows the
        // previous row's location.
        if (StringUtil.isEmpty(location)) {
            holder.location.setText(R.string.address_unknow);
        } else {
            holder.location.setText(location);
        }
        // Driven by CollectionItem.isChecked; call setChecked or toggle and then notify the
        // adapter to refresh the overlay.
        holder.selectLayout.setVisibility(items.get(position).isChecked() ? View.VISIBLE : View.GONE);
        holder.isVideoLayout.setVisibility(
                items.get(position).getCollection().getPicmode().equals("6") ? View.VISIBLE : View.GONE
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Positions are layout positions taken when the view is tapped.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
