/*
 * Shows a RecyclerView grid of local pictures and videos from a FileInfo list. Each cell loads its
 * thumbnail from a media content URI and overlays select and already markers. The constructor
 * computes one cell size for two columns. The RecyclerView calls onCreateViewHolder to inflate
 * item_local and onBindViewHolder to fill a recycled holder. Clicks and long clicks go to an
 * ItemClickListener with the holder's current position, and the listener must be set before items
 * are bound to have any effect.
 */
package com.lanlevan.main.ui.NewMine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.application.ImageOptions;
import com.lanlevan.main.entity.mine.FileInfo;
import com.lanlevan.main.libs.DTUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<LocalFileViewHolder>{
    private LayoutInflater inflater;
    private List<FileInfo> files;
    private RelativeLayout.LayoutParams itemLayoutParams;

    public LocalFileAdapter(Context ctx, List<FileInfo> files) {
        this.files = files;
        this.inflater = LayoutInflater.from(ctx);

        int itemSpace = ctx.getResources().getDimensionPixelOffset(R.dimen._5dp);
        int columnCount = 2;
        // Subtracts three gaps for two columns from the screen width and halves the rest; with a
        // 1080 px screen and 10 px gap, (1080 - 30) / 2 gives 525 px wide and 525 / 2 gives 262 px
        // high by integer division.
        int parentWidth = (DTUtils.getScreenWidth() - itemSpace * (columnCount + 1)) / columnCount;
        int parentHeight = parentWidth/2;
        // One LayoutParams instance is shared by every bound view, so changing its fields resizes
        // all cells at once.
        this.itemLayoutParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
    }

    @Override
    public LocalFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(LocalFileViewHolder localFileViewHolder, int i) {
        bindItemViewHolder(localFileViewHolder, i);
    }

    public LocalFileViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_local, parent, false);
        LocalFileViewHolder holder = new LocalFileViewHolder(view);

        return holder;
    }

    public void bindItemViewHolder(final LocalFileViewHolder holder, int position) {
        if(listener !=null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // the holder after it is recycled or moved.
                    listener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.itemView,holder.getLayoutPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        holder.image.setLayoutParams(itemLayoutParams);
        holder.selectLayout.setLayoutParams(itemLayoutParams);
        holder.alreadyLayout.setLayoutParams(itemLayoutParams);

        FileInfo file = files.get(position);
        String uri = null;
        switch (file.getLocalFileType()){
            case PIC:
                uri = "content://media/external/images/media/" + file.getId();
                break;
            case VIDEO:
                uri = "content://media/external/video/media/" + file.getId();
                break;
        }
        ImageLoader.getInstance().displayImage(uri, holder.image, ImageOptions.getRgbOptions());
        // Both overlays are set on every bind because a recycled holder keeps the visibility of
        // the item it last showed.
        holder.selectLayout.setVisibility(file.isSelect() ? View.VISIBLE : View.GONE);
        holder.alreadyLayout.setVisibility(file.isAlready() ? View.VISIBLE : View.GONE);
    }


    @Override
    public int getItemCount() {
        return files.size();
    }


    public ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener{
        public void onItemClick(View view, int postion);
        public void onItemLongClick(View view , int postion);
    }
}
