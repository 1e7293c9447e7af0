/*
 * Shows a list of CheckableLikeInfo entries as RecyclerView rows. Each row has a thumbnail loaded
 * through the universal image loader, a name, and a selection overlay shown only while the entry
 * is checked. The constructor reads the screen width once and builds the size parameters that
 * every bind applies, so all rows get the same dimensions. onCreateViewHolder and onBindViewHolder
 * just delegate to inflateViewHolder and bindItem. Clicks go to the optional ItemClickListener,
 * which only reaches rows bound after it is set.
 */
package com.lanlevan.main.ui.NewMine;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.mine.homepage.CheckableLikeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<CheckableLikeInfo> items;

    private LayoutInflater inflater;

    public ItemClickListener itemListener;

    private LinearLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams headerParams;
    private RelativeLayout.LayoutParams wrapParams;
    private RelativeLayout.LayoutParams cardParams;

    public void setItemListener(ItemClickListener listener){
        this.itemListener = listener;
    }

    public CollectionAdapter(Context context, List<CheckableLikeInfo> items){
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);

        // Sizes come from the display width by integer division. For a width of 1080, the image
        // and the overlay are 540 high and the title strip is 540 / 4 = 135.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        imageParams = new LinearLayout.LayoutParams(MATCH_PARENT, point.x / 2);
        headerParams = new LinearLayout.LayoutParams(MATCH_PARENT, (point.x / 2) / 4);
        wrapParams = new RelativeLayout.LayoutParams(MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams = new RelativeLayout.LayoutParams(MATCH_PARENT, point.x / 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public MineViewHolder inflateViewHolder(ViewGroup viewGroup, int i){
        View view = inflater.inflate(R.layout.item_minenew, viewGroup, false);
        MineViewHolder viewHolder = new MineViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((MineViewHolder) viewHolder, i);
    }

    /**
     * The index passed in is replaced by the holder's layout position, so the entry read from
     * items follows where the row sits now. The listeners also read the layout position at click
     * time instead of keeping the bound index.
     */
    public void bindItem(final MineViewHolder holder, int i){
        i = holder.getLayoutPosition();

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
                    // Returning true consumes the long press, so a plain click is not also
                    // delivered for it.
                    return true;
                }
            });
        }

        holder.image.setLayoutParams(imageParams);

        holder.titleLayout.setLayoutParams(headerParams);
        holder.contentLayout.setLayoutParams(wrapParams);
        holder.selectLayout.setLayoutParams(cardParams);

        ImageLoader.getInstance().displayImage(items.get(i).getLikeInfo().getCollection().getThumburl(), holder.image);
        holder.title.setText(items.get(i).getLikeInfo().getCollection().getName());
        // GONE rather than INVISIBLE means an unchecked row gives the overlay no layout space.
        holder.selectLayout.setVisibility(items.get(i).isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the row view and its layout position at the moment of the click or long press.
     */
    public interface ItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
