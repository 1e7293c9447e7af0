package com.lanlevan.main.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;

import java.util.Arrays;
import java.util.List;

/**
 * A DTDialog at the bottom of the screen listing text items; a tap on an item reports the dialog,
 * the row and its position to the listener. Call setItems, then create, then show.
 */
public class DTListDialog extends DTDialog {

    private List<String> itemTitles;
    private OnItemClickListener itemClickListener;

    public DTListDialog(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
    }

    public DTListDialog setItems(String[] titles, OnItemClickListener listener) {
        itemTitles = Arrays.asList(titles);
        itemClickListener = listener;
        return this;
    }

    @Override
    public DTDialog create() {
        View view = View.inflate(getContext(), R.layout.layout_list_dialog, null);
        ListView listView = ViewUtil.findViewById(view, R.id.lv);
        // This dialog has no frame title, so the title and its separator stay hidden.
        ViewUtil.<View>findViewById(view, R.id.tv_frame_title).setVisibility(View.GONE);
        ViewUtil.<View>findViewById(view, R.id.view_separator).setVisibility(View.GONE);
        listView.setAdapter(new DTListDialogBackUp.DefaultDialogAdapter(getContext(), 0, itemTitles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (itemClickListener != null) itemClickListener.onItemClick(DTListDialog.this, row, position);
            }
        });
        setView(view);
        return super.create();
    }

    public interface OnItemClickListener {
        /**
         * position is the row index, which is the index of the title in setItems.
         */
        void onItemClick(DTListDialog dialog, View view, int position);
    }
}
