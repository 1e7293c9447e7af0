/*
 * Feeds a RecyclerView grid of liked collections from a caller-owned list of CheckableLikeInfo,
 * binding each entry into a LikeViewHolder. The constructor sizes every tile once from the screen
 * width, and bindLikeView applies that size, loads the thumbnail and author avatar, and fills the
 * title and location. Row taps and long taps go to an optional ItemClickListener. A tap on the
 * avatar opens the author's homepage unless clickable is false. The list is read by position at
 * bind time, so callers that change it must notify the adapter themselves.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.content.Context;
import android.content.Intent;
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

public class HomepageLikeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams layoutParams;
    private List<CheckableLikeInfo> items;
    /**
     * Checked when the avatar is tapped; setting it false blocks opening the author page, for
     * example while the grid is in selection mode, and does not affect the row click listener.
     */
    public boolean clickable = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLikeView((LikeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLikeViewHolder(parent, viewType);
    }

    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The items list is kept by reference, not copied, so later changes to it show up on the next
     * bind.
     */
    public HomepageLikeAdapter(Context context, List<CheckableLikeInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // The height is half the display width; on a 1080-pixel-wide screen each tile is full
        // width by 540 pixels, and the image, video badge and selection overlay all share this one
        // LayoutParams object.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, point.x/2);
    }

    public LikeViewHolder createLikeViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = inflater.inflate(R.layout.item_mine_homepage_like, parent, false);
        LikeViewHolder viewHolder = new LikeViewHolder(itemLayout);
        return viewHolder;
    }

    /**
     * Rebinds every view each time a holder is reused, so each visible state (overlay, badge,
     * location text) must be set on both branches here.
     */
    public void bindLikeView(final LikeViewHolder holder, final int position) {
        // The listener must be set before binding starts; a holder bound while it is null keeps
        // whatever click handlers it had before.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time rather than captured from position, so
                    // the index stays correct after items move.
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
        // Passed an anonymous listener, so only onLoadingComplete acts; the other callbacks leave
        // the view as the loader left it.
        ImageLoader.getInstance().displayImage(items.get(position).getLikeInfo().getCollection().getThumburl(), holder.image,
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
                        // FIT_XY is set only once a bitmap arrives, stretching it to fill the
                        // fixed half-width tile.
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                });
        holder.title.setText(items.get(position).getLikeInfo().getCollection().getName());
        String location = items.get(position).getLikeInfo().getCollection().getAddress();
        // A null or empty address shows the address_unknow string instead of a blank line.
        if (StringUtil.isEmpty(location)) {
            holder.location.setText(R.string.address_unknow);
        } else {
            holder.location.setText(location);
        }
        ImageLoader.getInstance().displayImage(items.get(position).getLikeInfo().getCollection().getAuthor().getHeadphoto(), holder.headImage);
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION while the item is being removed or before
                // layout, and that case is skipped so items.get never gets -1.
                int pos = holder.getAdapterPosition();
                if(clickable && pos != RecyclerView.NO_POSITION) {
                    Intent intent = new Intent(context, ActivityOtherHomePage.class);
                    // The author's domain name and nickname are passed as extras under the keys
                    // "domainname" and "nickname" for ActivityOtherHomePage to read.
                    intent.putExtra("domainname", items.get(pos).getLikeInfo().getCollection().getAuthor().getDomainname());
                    intent.putExtra("nickname", items.get(pos).getLikeInfo().getCollection().getAuthor().getNickname());
                    context.startActivity(intent);
                }
            }
        });
        // The selection overlay follows the item's checked flag, so toggling an item and notifying
        // the adapter is enough to show or hide it.
        holder.selectLayout.setVisibility(items.get(position).isChecked() ? View.VISIBLE : View.GONE);
        // The video badge is shown only when picmode is exactly the string "6"; a null picmode
        // would throw here.
        holder.isVideoLayout.setVisibility(items.get(position).getLikeInfo().getCollection().getPicmode().equals("6") ? View.VISIBLE : View.GONE
        );
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so an empty list simply shows no tiles.
        return items.size();
    }

    /**
     * Both callbacks receive the whole item view and its layout position at the time of the tap.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
