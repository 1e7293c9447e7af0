/*
 * Builds each row of the sliding menu from an array of labels, and uses each label both as the
 * row's text and as the key that picks its icon. A caller marks one row with setSelectedPosition
 * and redraws with upDate. getView then styles the selected row with yellow text, a pressed
 * background and a yellow icon variant, and gives every other row white text on the normal grey
 * background. Row count comes from the label array alone.
 */
package com.lanlevan.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;

/**
 * 侧滑菜单适配器
 */
public class SlidingMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Menu labels in display order; getView compares each one to string resources to choose the
     * icon, so a label must equal one of those strings to get a specific image.
     */
    private String[] datas;

    /**
     * Rows are numbered from 0, so -1 means no row is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;

    public SlidingMenuAdapter(Context mContext, String[] datas) {
        this.context = mContext;
        this.datas = datas;
    }

    /**
     * 设置选中操作的Item为黄色高亮显示
     */
    public void setSelectedPosition(int position) {
        // Only stores the index; rows already drawn keep their old look until getView runs again,
        // so call upDate afterwards to restyle the visible rows.
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null or empty label array yields zero rows, so getView is never asked to index a
        // missing array.
        if (datas == null || datas.length == 0) {
            return 0;
        }
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so each attribute set below starts from the
        // layout defaults and no icon or colour carries over from another position.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.item_sliding_menu, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) convertView
                .findViewById(R.id.menu_adapter_iv);
        holder.text = (TextView) convertView.findViewById(R.id.menu_adapter_tv);
        convertView.setTag(holder);
        // The icon is chosen by comparing the label to each string resource in turn; the first
        // match wins, and a label matching none keeps the layout's default image.
        holder.text.setText(datas[position]);
        // 获取选中和正常操作图标
        if (context.getResources().getString(R.string.camera)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.photo));
        } else if (context.getResources().getString(R.string.album)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.geren));
        } else if (context.getResources().getString(R.string.image_mosaic)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.imagemosic_white));
        } else if (context.getResources().getString(R.string.find_people)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.findperson));
        } else if (context.getResources().getString(R.string.lottery)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.lottery_white));
        } else if (context.getResources().getString(R.string.find_text)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.find));
        } else if (context.getResources().getString(R.string.mine_text)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.mine));
        } else if (context.getResources().getString(R.string.setting)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.set));
        } else if (context.getResources().getString(R.string.telMe)
                .equals(datas[position])) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.topraise));
        }

        // When this row is the selected one, the text, background and icon are all replaced; the
        // same label comparisons pick the yellow variant of the icon.
        if (selectedPosition == position) {//操作图标
            // ARGB literal: alpha FF, red FF, green FF, blue 00, giving opaque yellow text.
            holder.text.setTextColor(0xFFFFFF00);
            holder.text.setBackgroundColor(context.getResources().getColor(R.color.grey_slide_press_bg));
            // 获取选中和正常条目操作图标
            if (context.getResources().getString(R.string.camera)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.takephoto_yellow));
            } else if (context.getResources().getString(R.string.image_mosaic)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.imagemosic_yellow));
            } else if (context.getResources().getString(R.string.lottery)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.lottery_yello));
            } else if (context.getResources().getString(R.string.album)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.geren));
            } else if (context.getResources().getString(R.string.find_people)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.findperson_yellow));
            } else if (context.getResources().getString(R.string.find_text)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.find_yellow));
            } else if (context.getResources().getString(R.string.mine_text)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.mine_yellow));
            } else if (context.getResources().getString(R.string.setting)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.set_yellow));
            } else if (context.getResources().getString(R.string.telMe)
                    .equals(datas[position])) {
                holder.image.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.topraise_yellow));
            }
        } else {
            // Non-selected rows get white text and the normal grey background; both branches set
            // colour and background explicitly.
            holder.text.setTextColor(context.getResources().getColor(R.color.white));
            holder.text.setBackgroundColor(context.getResources().getColor(R.color.grey_slide_bg));
        }
        return convertView;
    }

    /**
     * Only notifies observers; the label array from the constructor is kept, so this redraws the
     * same labels with the current selectedPosition.
     */
    public void upDate() {
        notifyDataSetChanged();
    }

    /**
     * Holds the row's icon and label views and is attached to the row as its tag.
     */
    static class ViewHolder {
        ImageView image;
        TextView text;
    }
}
