/*
 * Holds references to the views of one list item, resolved once by id when the holder is created,
 * so binding code can reach them directly through public fields.
 */
package com.lanlevan.main.ui.NewMine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;

public class MineViewHolder extends RecyclerView.ViewHolder{
    public RelativeLayout rootLayout;
    public LinearLayout contentLayout;
    public RelativeLayout titleLayout,selectLayout;
    public ImageView image,shareZoomButton, shareButton;
    public TextView title, nearbyText;

    public MineViewHolder(View view) {
        super(view);
        // Each cast needs the layout to declare that view type under that id, or construction
        // fails with ClassCastException; an id the layout lacks leaves its field null.
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.mine_rl);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.mine_ll);
        this.titleLayout = (RelativeLayout) view.findViewById(R.id.mine_title_rl);
        this.image = (ImageView) view.findViewById(R.id.mine_image);
        this.title = (TextView) view.findViewById(R.id.mine_title);
        this.shareButton = (ImageView) view.findViewById(R.id.mine_share);
        this.selectLayout = (RelativeLayout) view.findViewById(R.id.mine_select);
        this.shareZoomButton = (ImageView) view.findViewById(R.id.mine_share_z);
        this.nearbyText = (TextView) view.findViewById(R.id.mine_nearby);
    }
}
