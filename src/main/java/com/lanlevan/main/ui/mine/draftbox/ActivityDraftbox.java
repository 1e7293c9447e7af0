/*
 * Lists locally saved panorama drafts, newest order reversed from the DAO, in a swipe-menu list.
 * injectViews reloads the list from the photo DAO and builds a fresh adapter on setup and on every
 * resume, toggling an empty-state view. Swiping a row reveals a single delete item that removes
 * the database row, both image files and the list entry. Tapping a row opens the player, and the
 * empty-state button opens the capture screen.
 */
package com.lanlevan.main.ui.mine.draftbox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.widget.swipe.SwipeMenu;
import com.lanlevan.main.widget.swipe.SwipeMenuCreator;
import com.lanlevan.main.widget.swipe.SwipeMenuItem;
import com.lanlevan.main.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityDraftbox extends ActivityBase{
    

    private SwipeMenuListView draftListView;
    /**
     * Replaced wholesale by injectViews; the same list object is given to the adapter, so any
     * removal here must be followed by a notify call.
     */
    private ArrayList<TablePicEntity> drafts = new ArrayList<>();
    private DraftboxAdapter adapter = null;

    private TextView emptyText;
    private Button emptyPanoButton;
    private RelativeLayout emptyLikeLayout;

    /**
     * Holds the object built by initMenu; volatile lets the double-checked locking there publish
     * the reference safely across threads.
     */
    private static volatile ActivityDraftbox instance;
    /**
     * Double-checked locking: the unsynchronized check skips the lock once set, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static ActivityDraftbox initMenu(){
        if (instance == null){
            synchronized (ActivityDraftbox.class){
                if (instance == null)
                    instance = new ActivityDraftbox();
            }
        }
        return instance;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_draftbox);

        setTitle(R.string.draftBox);

        draftListView = (SwipeMenuListView) findViewById(R.id.draftbox_listView);
        emptyText = (TextView) findViewById(R.id.nothing_tv);
        emptyPanoButton = (Button) findViewById(R.id.nothing_pano_btn);
        emptyLikeLayout = (RelativeLayout) findViewById(R.id.nothing_like_rl);
        
        initViews();
    }

    private void initViews(){
        emptyText.setText(R.string.nothingadapter_draftbox);
        // The empty-state button starts ActivityPano with takephotomodel set to 0.
        emptyPanoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDraftbox.this, ActivityPano.class);
                intent.putExtra("takephotomodel", 0);
                startActivity(intent);
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(53, 55, 60)));
                // The delete button is 1.3 times the row-height dimension, truncated to int, for
                // example 100 px becomes 130 px.
                deleteItem.setWidth((int) (getResources()
                        .getDimensionPixelSize(R.dimen.draftBoxIteamHeight) * 1.3));// 设置宽度
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(getResources().getColor(
                        R.color.color_ff2832));
                menu.addMenuItem(deleteItem);
            }
        };

        draftListView.setMenuCreator(creator);
        draftListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds exactly one item, so index 0 is always delete.
                switch (index) {
                    case 0:
                        // The row is read three times before removal because the DAO delete uses
                        // its creation time as the key and both file paths come from it.
                        AppController.getInstance().getPhotoDao().deleteById(drafts.get(position).getCreateTime());
                        
                        FileUtil.deleteFile(drafts.get(position).getPicpath());
                        FileUtil.deleteFile(drafts.get(position).getSmallPicPath());

                        // Removal comes last; removing first would shift positions and make the
                        // reads above hit the next draft or run past the end.
                        drafts.remove(position);
                        // Both branches refresh the adapter; only the empty-state visibility
                        // differs, showing it once the last draft is gone.
                        if (drafts.size() > 0) {
                            adapter.notifyDataSetChanged();
                            showEmptyState(false);
                        }else{
                            adapter.notifyDataSetChanged();
                            showEmptyState(true);
                        }
                        break;
                }

            }
        });

        draftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TablePicEntity entity;

                entity = drafts.get(position);

                Intent intent = new Intent(ActivityDraftbox.this, ActivityPanoPlayer.class);
                intent.putExtra("data", entity);
                // The player gets the draft itself plus source 3, the same values the adapter's
                // thumbnail click sends.
                intent.putExtra("source", 3);
                startActivity(intent);

            }
        });

        injectViews();
    }

    @Override
    protected void onResume() {
        // Reloading on each resume picks up drafts added, edited or removed on other screens since
        // this one was last shown.
        injectViews();
        super.onResume();

    }

    /**
     * The shared empty layout includes a like-page block that is always hidden here, whether or
     * not the list is empty.
     */
    private void showEmptyState(boolean show){
        emptyText.setVisibility(show ? View.VISIBLE : View.GONE);

        emptyPanoButton.setVisibility(show ? View.VISIBLE : View.GONE);

        emptyLikeLayout.setVisibility(View.GONE);
    }

    private void injectViews(){
        // The cast requires the DAO to return an ArrayList, and the reverse then flips its order
        // in place.
        drafts = (ArrayList<TablePicEntity>) AppController.getInstance().getPhotoDao().queryAll();
        Collections.reverse(drafts);
        adapter = new DraftboxAdapter(drafts, this);
        draftListView.setAdapter(adapter);

        if (drafts.size() > 0)
            showEmptyState(false);
        else
            showEmptyState(true);
    }

    @Override
    protected void onPause() {
        // Only invalidated when there are rows; an empty list needs no redraw.
        if (drafts.size() > 0)
            adapter.notifyDataSetInvalidated();
        super.onPause();
    }
}
