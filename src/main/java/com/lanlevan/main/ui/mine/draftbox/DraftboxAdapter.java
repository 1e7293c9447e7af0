/*
 * Binds each saved draft to a list row showing its thumbnail, name and formatted creation time.
 * getView reuses recycled rows through a ViewHolder stored in the view tag, then rebinds data and
 * click listeners on every call. The thumbnail opens the panorama player and the share area opens
 * the photo editor, each given the draft entity and a source code. The list is the caller's own
 * object, so changes made by the activity show after a notify call.
 */
package com.lanlevan.main.ui.mine.draftbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.DateUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.takephoto.ActivityPhotoEdit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DraftboxAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * A reference to the list the activity owns, not a copy; removals there change what getCount
     * and getView see.
     */
    private ArrayList<TablePicEntity> items;

    private Context context;

    public DraftboxAdapter(ArrayList<TablePicEntity> items, Context context) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an earlier row is deleted.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row view is built only when none is recycled; its child views are looked up once and
        // kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflating with no parent means the item root's own layout params from XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_activity_draftbox, null);

            holder.thumbnail = ViewUtil.findViewById(convertView, R.id.draftbox_thumber);

            holder.shareLayout = ViewUtil.findViewById(convertView, R.id.draftbox_share);

            holder.titleText = ViewUtil.findViewById(convertView, R.id.draftbox_share_title);
            holder.timeText = ViewUtil.findViewById(convertView, R.id.draftbox_share_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage("file://" + items.get(position).getSmallPicPath(), holder.thumbnail);
        holder.titleText.setText(items.get(position).getPicName());
        // The creation time shown here is the same value the activity uses as the DAO key when
        // deleting.
        holder.timeText.setText(DateUtil.getDateToStringYMDHM(items.get(position).getCreateTime()));

        // Listeners are set anew on every bind so a recycled row opens the draft at its current
        // position, not the one it first showed.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TablePicEntity entity;

                entity = items.get(position);

                Intent intent = new Intent(context, ActivityPanoPlayer.class);
                intent.putExtra("data", entity);
                intent.putExtra("source", 3);
                context.startActivity(intent);
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TablePicEntity entity;

                entity = items.get(position);

                Intent intent = new Intent(context, ActivityPhotoEdit.class);
                intent.putExtra("data", entity);
                // The editor gets source 1, while the thumbnail path sends the player source 3.
                intent.putExtra("source", 1);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so rebinding needs no repeated view lookups.
     */
    public class ViewHolder {
        ImageView thumbnail;

        RelativeLayout shareLayout;

        TextView titleText;
        TextView timeText;
    }

}
