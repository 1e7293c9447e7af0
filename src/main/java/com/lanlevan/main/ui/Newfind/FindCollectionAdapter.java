/*
 * Binds a list of collections into RecyclerView cards, using one of two layouts fixed at
 * construction. The constructor computes shared layout params from the screen width.
 * bindCollection applies those params to every holder, then fills the thumbnail and title and, in
 * the large layout, the author avatar and nickname through ImageLoader. Taps and long presses are
 * forwarded to an OnItemClickListener if one was set before the row is bound. The collection list
 * is held by reference rather than copied, so items the owner appends show up in getItemCount.
 */
package com.lanlevan.main.ui.Newfind;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.libs.DTUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 作品集列表的Adapter
 */
public class FindCollectionAdapter extends RecyclerView.Adapter<FindViewHolder> {

    /**
     * Passed as largeOrCompact; any value other than TYPE_LARGE selects the compact layout.
     */
    public static int TYPE_LARGE = 1, TYPE_COMPACT = 2;

    private LayoutInflater inflater;
    public OnItemClickListener clickListener;
    private Context context;
    private List<Collection> collections;
    /**
     * Grid unit for the large layout, equal to one eighth of the screen width; it stays 0 in the
     * compact layout.
     */
    private int itemUnit = 0;

    /**
     * Built once in the constructor and shared by every bound row.
     */
    private LinearLayout.LayoutParams imageLayoutParams, titleLayoutParams;
    private RelativeLayout.LayoutParams cardLayoutParams, authorLayoutParams;

    private boolean hideAuthor;

    public FindCollectionAdapter(Context context, List<Collection> collections, int largeOrCompact) {
        this.context = context;
        this.collections = collections;
        // With a null context, neither the inflater nor any layout params are created.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            if (largeOrCompact == TYPE_LARGE) {
                // For example, a 1080px-wide screen gives itemUnit 1080/2/4 = 135, so the
                // thumbnail is 810×405, the title 810×135 and the author row 810 wide.
                itemUnit = DTUtils.getScreenWidth() / 2/ 4;
                imageLayoutParams = new LinearLayout.LayoutParams(
                        itemUnit * 6, itemUnit * 3);
                titleLayoutParams = new LinearLayout.LayoutParams(
                        itemUnit * 6, itemUnit );
                cardLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                authorLayoutParams = new RelativeLayout.LayoutParams(
                        itemUnit * 6, ViewGroup.LayoutParams.WRAP_CONTENT);
                hideAuthor = false;
            } else {
                // In the compact layout the thumbnail fills the width and is half the screen width
                // tall (540 on a 1080px screen); the title is an eighth tall (135).
                imageLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DTUtils.getScreenWidth()/2);
                titleLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DTUtils.getScreenWidth()/2/4);
                cardLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                authorLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hideAuthor = true;
            }
        }
    }

    @Override
    public void onBindViewHolder(FindViewHolder holder, int position) {
        bindCollection(holder, position);
    }
    @Override
    public FindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Relies on inflater, which exists only when the adapter was built with a non-null context.
     */
    public FindViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_findnew, parent, false);
        return new FindViewHolder(v);
    }

    public void bindCollection(final FindViewHolder holder, final int position) {
        // The listener is attached at bind time, so setClickListener must be called before rows
        // are bound for their taps to be forwarded.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the index matches the row's
                    // current place even if items shifted after binding.
                    clickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });

        }
        // The same shared param instances are applied on every bind, giving all rows an identical
        // size.
        holder.thumbnail.setLayoutParams(imageLayoutParams);
        holder.titleView.setLayoutParams(titleLayoutParams);
        holder.titleView.setMaxWidth(itemUnit);
        holder.textContainer.setLayoutParams(cardLayoutParams);
        holder.authorLayout.setLayoutParams(authorLayoutParams);

        ImageLoader.getInstance().displayImage(collections.get(position).getThumburl(), holder.thumbnail);
        // The large layout reads the author, so every collection must carry one in that mode.
        if (!hideAuthor) {
            ImageLoader.getInstance().displayImage(collections.get(position).getAuthor().getHeadphoto(), holder.avatarView);
            holder.nicknameView.setText(collections.get(position).getAuthor().getNickname());
        } else {
            // hideAuthor is fixed for each adapter, so these views never need to be made visible
            // again.
            holder.avatarView.setVisibility(View.GONE);
            holder.nicknameView.setVisibility(View.GONE);
        }
        holder.titleView.setText(collections.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public OnItemActionListener actionListener;

    public void setActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * pos is the holder's layout position at the moment of the gesture.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }

    public interface OnItemActionListener {
        void onItemTap(View view, int pos);
        void onItemHold(View view, int pos);
    }

}
