/*
 * Shows the panorama pictures found in the device media store in a two-column grid, lets the user
 * select the ones not yet saved, and writes them to the photo DAO. Media store queries run on a
 * plain background thread, and each result is handed to the UI thread through runOnUiThread, where
 * the shared fileInfos list is swapped and the views are updated. A pull-to-refresh starts a media
 * scan. When the scan finishes, the scan listener or the scanner-finished broadcast calls
 * refreshLocalList, which reloads the list and resets the selection. The import button inserts or
 * updates one record per selected item, keyed by create time, refreshes the draft box fragment and
 * closes the activity.
 */
package com.lanlevan.main.ui.NewMine;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.ImageOptions;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.entity.mine.FileInfo;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.MediaUtils;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.widget.LoadMoreRecyclerView.GridSpacingItemDecoration;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityLocal extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener{

    private final static String TAG = ActivityLocal.class.getSimpleName();

    @FieldTag(index = R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @FieldTag(index = R.id.mLoadMoreRecyclerView)
    RecyclerViewHeadAndFootMore recyclerView;

    @FieldTag(index = R.id.lc_rl)
    RelativeLayout lcLayout;
    @FieldTag(index = R.id.lc_tv)
    TextView lcText;

    @FieldTag(index = R.id.local_nothing)
    RelativeLayout emptyView;

    @FieldTag(index = R.id.import_rl)
    RelativeLayout importLayout;

    @FieldTag(index = R.id.import_select_rl)
    RelativeLayout importSelectLayout;
    @FieldTag(index = R.id.import_select_image)
    RoundedImageView importSelectImage;
    @FieldTag(index = R.id.import_select_num)
    TextView importSelectNum;
    @FieldTag(index = R.id.shadow)
    View shadow;
    @FieldTag(index = R.id.pb)
    ProgressBar progressBar;


    /**
     * Cached in initData and used by loadImages and loadVideos, which run on background threads.
     */
    private ContentResolver contentResolver;
    private LocalFileAdapter adapter;
    /**
     * Backing list shared with the adapter by reference. It is cleared, refilled and reselected
     * only inside code that runs on the UI thread, so the adapter never sees a half-filled list.
     * Background threads only read its size and entries.
     */
    private List<FileInfo> fileInfos;
    /**
     * Snapshot of the saved photo records, read once in initData before the first load. loadImages
     * uses it to mark entries as already imported, so it must be set before any load runs.
     */
    private List<TablePicEntity> savedPics;

    private boolean isFirstLoad = true;
    /**
     * Last create time handed out by loadImages or loadVideos. It lets the loaders stamp several
     * items read within one millisecond.
     */
    private long lastCreateTime = 0;
    private boolean needsRefresh = false;

    /**
     * Only a weak reference is passed to the scanner. The scanCompletedListener field keeps the
     * listener reachable for as long as the activity is.
     */
    private WeakReference<MediaScannerConnection.OnScanCompletedListener> scanListenerRef;


    /**
     * Receives the scanner-finished broadcast for the file scheme. On older platforms this is how
     * the end of the broadcast-triggered scan in scanMedia is detected.
     */
    private BroadcastReceiver mediaScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLocalList();
        }
    };

    /**
     * Called by MediaScannerConnection once the path given in scanMedia has been scanned. This is
     * the newer-platform counterpart of mediaScanReceiver.
     */
    private MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            refreshLocalList();
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.local_title);

        setContentView(R.layout.activity_local);
        contentResolver = getContentResolver();
        scanListenerRef = new WeakReference<MediaScannerConnection.OnScanCompletedListener>(scanCompletedListener);
        // Without the file data scheme, the filter would not match the scanner broadcasts, because
        // those carry a file URI. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        registerReceiver(mediaScanReceiver, intentFilter);

        fileInfos = new ArrayList<>();
        swipeRefreshLayout.setColorSchemeResources(R.color.themecolor);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
         recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,getResources().getDimensionPixelOffset(R.dimen._5dp),true));
        recyclerView.setAutoLoadMoreEnable(false);

        // The adapter holds the same list instance, so later clear and addAll calls followed by
        // notifyDataSetChanged are all it needs.
        adapter = new LocalFileAdapter(this, fileInfos);

        recyclerView.setAdapter(adapter);
        adapter.setListener(new LocalFileAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Items already saved cannot be toggled, so they never count toward the import.
                if (!fileInfos.get(position).isAlready()){
                    fileInfos.get(position).toggleSelect();
                    RelativeLayout select = (RelativeLayout) ViewUtil.findViewById(view, R.id.select);
                    select.setVisibility(fileInfos.get(position).isSelect() ? View.VISIBLE : View.GONE);
                    if (fileInfos.get(position).isSelect()) {
                        // The preview shows the item just selected. Its media store id is appended
                        // to the images URI; an id of 42, for example, gives the URI ending in
                        // /media/42.
                        updateSelection(countSelected(), "content://media/external/images/media/" + fileInfos.get(position).getId());
                    } else {
                        // After a deselect, the list is walked from the end. Each unselected item
                        // resets the bar to zero, and the first selected item found overwrites
                        // that with the current count and its own thumbnail. If nothing is left
                        // selected, the bar ends at zero with an empty image path.
                        for (int i = fileInfos.size() - 1; i > -1; i--) {
                            if (fileInfos.get(i).isSelect()) {
                                updateSelection(countSelected(), "content://media/external/images/media/" + fileInfos.get(i).getId());
                                break;
                            } else {
                                updateSelection(0, "");
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        importSelectNum.setText(this.getResources().getString(R.string.delete_num) + "0");
        // Must run before reloadImages, because loadImages reads savedPics to set the already
        // flag.
        savedPics = AppController.getInstance().getPhotoDao().queryAll();
        reloadImages();
    }

    private void scanMedia() {
        /*
         * 检索SD卡所有图片，视频
         */
        try {
            // From API 19 on, the external storage root is scanned directly with a completion
            // listener. Older platforms get a media-mounted broadcast, and their completion
            // arrives through mediaScanReceiver.
            if (Build.VERSION.SDK_INT >= 19) {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
                        new String[]{"image/*", "video/*"}, scanListenerRef.get());
            } else {
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception from starting the scan is caught here and not rethrown.
            e.getMessage();
        }
    }

    private void reloadImages(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Runs off the UI thread because every image is opened by MediaUtils.isPanoPic.
                final List<FileInfo> imageFiles = loadImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted before initViews posts its own runnable from the same thread, so
                        // the list is swapped before notifyDataSetChanged runs.
                        fileInfos.clear();
                        fileInfos.addAll(imageFiles);
                    }
                });
                initViews();
            }
        }.start();
    }

    private void refreshLocalList(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Builds a fresh list on this background thread while the shown list stays
                // untouched until the posted swap.
                final List<FileInfo> tempList = loadImages();
                if (tempList.size() == fileInfos.size()){
                    List<FileInfo> shownList = new ArrayList<>(fileInfos);
                    for (int i = tempList.size() - 1; i > -1; i--){
                        for (int j = shownList.size() - 1; j > -1; j--){
                            if (tempList.get(i).getFilePath().equals(shownList.get(j).getFilePath())){
                                shownList.remove(j);
                            }
                        }
                    }
                }else{
                    needsRefresh = true;
                }
                // A rebuild follows when the item count changed or the new query found any
                // picture. When both lists are empty, only the spinner is stopped.
                if (tempList.size() > 0){
                    needsRefresh = true;
                }
                if (needsRefresh) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The swap, initViews, injectViews, clearSelection and updateSelection
                            // are all posted from this thread in this order. Each therefore sees
                            // the new list, and the selection count and preview end up reset to
                            // zero.
                            fileInfos.clear();
                            fileInfos.addAll(tempList);
                        }
                    });
                    initViews();
                    injectViews();
                    clearSelection();
                    updateSelection(0, "");
                }
                stopRefreshing();
            }
        }.start();
    }

    private void stopRefreshing(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the shadow and import bar when there are items, otherwise the empty view. It also
     * hides the initial progress bar and stops the refresh spinner.
     */
    void initViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shadow.setVisibility(fileInfos.size() > 0 ? View.VISIBLE : View.GONE);
                importLayout.setVisibility(fileInfos.size() > 0 ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(fileInfos.size() > 0 ? View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                stopRefreshing();
            }
        });
    }

    void injectViews(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selection preview is set INVISIBLE rather than GONE, so it keeps its space
                // in the layout.
                lcLayout.setVisibility(fileInfos.size() > 0 ? View.VISIBLE : View.GONE);

                swipeRefreshLayout.setRefreshing(false);
                importSelectLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Counts the items currently selected. In onItemClick it runs on the UI thread after the
     * toggle, so the new state is already included.
     */
    private int countSelected(){
        int count = 0;
        for (int i = 0; i < fileInfos.size(); i++){
            if (fileInfos.get(i).isSelect()){
                count += 1;
            }
        }
        return count;
    }

    void hideEmptyView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    @MethodTag(index = R.id.import_bt)
    void importSelected(){
        for (int i = 0; i < fileInfos.size(); i++){
            FileInfo info = fileInfos.get(i);
            if (info.isSelect()){
                TablePicEntity entity = new TablePicEntity();
                entity.setAddress("");
                String picName = fileInfos.get(i).getFileName();
                // Drops the dot and the extension returned by MediaUtils.getExtensionName from the
                // display name. String.replace removes every occurrence of that text, not only the
                // last one.
                entity.setPicName(picName.replace("." + MediaUtils.getExtensionName(picName), ""));
                entity.setTags("");
                entity.setPicpath(info.getFilePath());
                entity.setSmallPicPath("content://media/external/images/media/" + fileInfos.get(i).getId());
                entity.setCreateTime(info.getCreatetime());
                entity.setThumbnailRect("");
                // Create time is the key: if a saved record has the same create time it is updated
                // by that value, otherwise a new record is inserted. isImported queries the whole
                // table again for each selected item.
                if (isImported(entity.getCreateTime())){
                    AppController.getInstance().getPhotoDao().updateById(entity.getCreateTime(), entity);
                }else {
                    AppController.getInstance().getPhotoDao().insert(entity);
                }
            }
        }
        // The draft box fragment is refreshed through its static instance before the activity
        // closes.
        FragmentMineDraftbox.instance.onRefresh();
        finish();
    }

    private boolean isImported(long createTime){
        // Casts the DAO result to ArrayList, so queryAll must return that type or a
        // ClassCastException is thrown.
        ArrayList<TablePicEntity> savedPics = (ArrayList<TablePicEntity>) AppController.getInstance().getPhotoDao().queryAll();
        boolean isContains = false;
        for (int i = 0; i < savedPics.size(); i++){
            if (savedPics.get(i).getCreateTime() == createTime){
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * Safe to call from any thread, since the work is posted to the UI thread. A count of 0 hides
     * the bar but keeps its space, and an empty pathId is passed to the image loader unchanged.
     */
    public void updateSelection(final int count, final String pathId){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                importSelectNum.setText(getResources().getString(R.string.delete_num) + count);
                importSelectLayout.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                ImageLoader.getInstance().displayImage(pathId, importSelectImage, ImageOptions.getRgbOptions());
            }
        });

    }

    void notifyItemAdded(final int position){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(position);
            }
        });
    }

    public List<FileInfo> loadVideos() {
        List<FileInfo> videos;
        videos = new ArrayList<>();
        ContentResolver mContentResolver = null;
        Cursor cursor = null;
        try {
            mContentResolver = contentResolver;
            cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                // The whole loop is inside the try block. Any exception, such as a null first
                // frame, ends the scan and returns only the videos gathered up to that point.
                while (cursor.moveToNext()) {

                /*
                 * 过滤出全景视频
                 */
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(path);
                    Bitmap firstframe = mediaMetadataRetriever.getFrameAtTime();
                    int w = firstframe.getWidth();
                    int h = firstframe.getHeight();

                    // Integer division, so a width from exactly twice the height up to just under
                    // three times passes. For example, 4000/2000 and 5000/2000 both give 2.
                    if (w > 0 && h > 0 && w / h == 2) {
                        FileInfo info = new FileInfo();
                        info.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                        info.setFilePath(path);
                        info.setFileName(cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                        info.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                        info.setLocalFileType(FileInfo.LocalFileType.VIDEO);
                        // When the clock still reads the stored value, the video gets that value
                        // plus one and lastCreateTime is left unchanged.
                        if (lastCreateTime == System.currentTimeMillis()) {
                            info.setCreatetime(lastCreateTime + 1);
                        } else {
                            lastCreateTime = System.currentTimeMillis();
                            info.setCreatetime(lastCreateTime);
                        }
                        info.setSelect(false);
                        videos.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    public List<FileInfo> loadImages() {
        List<FileInfo> images = new ArrayList<>();
        ContentResolver mContentResolver;
        Cursor cursor = null;
        try {
            mContentResolver = contentResolver;
            cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                // As in loadVideos, an exception on any row stops the loop, and the pictures
                // collected so far are returned.
                while (cursor.moveToNext()) {
                /*
                 * 过滤出全景图片
                 */
                if (MediaUtils.isPanoPic(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))))) {
                    FileInfo info = new FileInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    info.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    info.setFileName(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                    info.setLocalFileType(FileInfo.LocalFileType.PIC);
                    // Each stamp is later than the previous one. importSelected matches existing
                    // records by this create time.
                    if (lastCreateTime >= System.currentTimeMillis()){
                        // While lastCreateTime is at or ahead of the clock, it is advanced by one.
                        // For example, three pictures read at millisecond 1000 get 1000, 1001 and
                        // 1002, and the next one still gets 1003 if the clock has not yet passed
                        // 1002.
                        info.setCreatetime(++lastCreateTime);
                    }else {
                        lastCreateTime = System.currentTimeMillis();
                        info.setCreatetime(lastCreateTime);
                    }
                    info.setSelect(false);
                    info.setAlready(false);
                    // A picture counts as already imported when its file path equals the stored
                    // picpath of any saved record.
                    for (int i = 0; i < savedPics.size(); i++){
                        if (info.getFilePath().equals(savedPics.get(i).getPicpath())){
                            info.setAlready(true);
                            break;
                        }
                    }
                    images.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    private void clearSelection(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileInfos.size() > 0){
                    // Every item is deselected and notified one by one. This also clears
                    // checkmarks left on recycled views.
                    for (int i = fileInfos.size() - 1; i > -1; i--){
                        fileInfos.get(i).setSelect(false);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(mediaScanReceiver);
    }

    @Override
    public void onRefresh() {
        // The spinner started by the swipe is stopped later by stopRefreshing, once
        // refreshLocalList runs from one of the scan-completion callbacks.
        showToastById(R.string.scanfiles);
        scanMedia();
    }

}
