/*
 * Builds a list dialog, with bottom gravity by default, on top of DTDialogBackup. Builder collects
 * a title, gravity, width percentage, cancelable flag, and either an adapter or an array of item
 * strings, along with a listener. create inflates layout_list_dialog, fills its ListView, and
 * shows or hides the title row. It then builds the dialog through DTDialogBackup.Builder and
 * routes list clicks to the listener, passing that dialog as the first argument.
 * DefaultDialogAdapter renders plain strings with item_list_dialog and uses a ViewHolder when rows
 * are reused.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;

import java.util.Arrays;
import java.util.List;

public class DTListDialogBackUp extends DTDialogBackup {
    public DTListDialogBackUp(Context context) {
        super(context);
    }

    public DTListDialogBackUp(Context context, int themeResId) {
        super(context, themeResId);
    }


    public interface OnItemClickListener {

        public void onItemClick(DTDialogBackup dialog, View v, int position);

    }

    public static class Builder {

        private Context mContext;

        private int mGravity = Gravity.BOTTOM;

        private boolean mCancelable = true;

        /**
         * Stays 0 unless setWidthPercentage is called, and is passed unchanged to
         * DTDialogBackup.Builder.
         */
        private float mWidthPercentage;

        private String mFrameTitle;

        private List<String> mItemTitles;

        /**
         * Written by both setItems and setAdapter, so whichever of them is called last supplies
         * the listener.
         */
        private OnItemClickListener mItemClickListener;

        private ListAdapter mAdapter;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setFrameTitle(String title) {
            this.mFrameTitle = title;
            return this;
        }

        public Builder setFrameTitle(int id) {
            return setFrameTitle(mContext.getString(id));
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.mGravity = gravity;
            return this;
        }

        public Builder setWidthPercentage(float widthPercentage) {
            this.mWidthPercentage = widthPercentage;
            return this;
        }

        public Builder setItems(String[] titles, OnItemClickListener listener) {
            // Arrays.asList wraps the array without copying it, so later writes to titles also
            // change the list.
            this.mItemTitles = Arrays.asList(titles);
            this.mItemClickListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnItemClickListener listener) {
            this.mAdapter = adapter;
            this.mItemClickListener = listener;
            return this;
        }

        public DTDialogBackup create() {
            View view = View.inflate(mContext, R.layout.layout_list_dialog, null);
            ListView listView = (ListView) ViewUtil.findViewById(view, R.id.lv);
            TextView tvFrameTitle = (TextView) ViewUtil.findViewById(view, R.id.tv_frame_title);
            View separate = ViewUtil.findViewById(view, R.id.view_separator);

            // An adapter from setAdapter takes precedence over titles from setItems, even when
            // both were called.
            listView.setAdapter(mAdapter != null ? mAdapter : new DefaultDialogAdapter(mContext, 0, mItemTitles));
            // The separator is shown or hidden together with the title, so no divider sits above
            // the list when there is no title.
            if (mFrameTitle != null) {
                tvFrameTitle.setVisibility(View.VISIBLE);
                separate.setVisibility(View.VISIBLE);
                tvFrameTitle.setText(mFrameTitle);
            } else {
                tvFrameTitle.setVisibility(View.GONE);
                separate.setVisibility(View.GONE);
            }

            final DTDialogBackup dialog = new DTDialogBackup.Builder(mContext).setCancelable(mCancelable).setGravity(mGravity).setWidthPercentage(mWidthPercentage).setView(view).create();
            // Set after the dialog is built because the handler has to capture the dialog to pass
            // it on; the listener field is read at click time.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mItemClickListener != null) mItemClickListener.onItemClick(dialog, view, position);
                }
            });

            return dialog;
        }

    }

    public static class DefaultDialogAdapter extends ArrayAdapter<String> {

        public DefaultDialogAdapter(Context context, int textViewResourceId, List<String> objects) {
            // create passes 0 for textViewResourceId; the overridden getView inflates its own row
            // layout instead.
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // Only new rows inflate and cache the title TextView; recycled rows read their
            // ViewHolder back from the tag.
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.item_list_dialog, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) ViewUtil.findViewById(view, R.id.tv_title);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            String title = getItem(position);
            viewHolder.tvTitle.setText(title);

            return view;
        }

    }

    /**
     * Keeps the row's title view so that recycled rows skip the view lookup.
     */
    private static class ViewHolder {
        TextView tvTitle;
    }

}
