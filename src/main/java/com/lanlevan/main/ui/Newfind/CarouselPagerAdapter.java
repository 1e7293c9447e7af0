/*
 * Feeds a ViewPager with one image per carousel item and makes the carousel appear endless. The
 * constructor inflates an ImageView for each item, queues its image load on the UI thread, and
 * then wires a click handler for each position through bindClickListener. Once any views exist,
 * getCount reports Integer.MAX_VALUE, and instantiateItem folds each pager position back onto the
 * small fixed set of views. destroyItem never detaches or drops anything, so the same few
 * ImageViews serve every position.
 */
package com.lanlevan.main.ui.Newfind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetCollectionById;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.find.ActivityWebView;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图的适配器
 */
public class CarouselPagerAdapter extends PagerAdapter {
    /**
     * Must be an Activity, because the constructor casts it to call runOnUiThread.
     */
    private Context context;
    /**
     * Null when the item list was empty; getCount uses that null to report zero pages.
     */
    private ArrayList<ImageView> imageViews;
    private List<NetFind.DataFindCarousel> carouselItems;
    /**
     * Stored only so callers can read it back through getCarouselType; the adapter itself does not
     * branch on it.
     */
    private int carouselType;

    public CarouselPagerAdapter(final Context context, final List<NetFind.DataFindCarousel> carouselItems, int carouselType) {
        this.context = context;
        this.carouselItems = carouselItems;
        this.carouselType = carouselType;
        // With no items, imageViews stays null and no views or listeners are created.
        if (carouselItems.size() > 0) {
            imageViews = new ArrayList<>();
            for (int i = 0; i < carouselItems.size(); i++) {
                final ImageView imageView = (ImageView) View.inflate(context, R.layout.view_iamgeview, null);
                final int finalI = i;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(carouselItems.get(finalI).getImg(), imageView);
                    }
                });
                imageViews.add(imageView);
            }

            // Listeners are bound only after all views exist, and index i refers to the same entry
            // in both imageViews and carouselItems.
            for (int i = 0; i < imageViews.size(); i++) {
                bindClickListener(i, imageViews.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the pager keep advancing without reaching an end, while a null
        // view list yields an empty pager.
        return imageViews == null ? 0 : Integer.MAX_VALUE;
    }

    public int getCarouselType() {
        return carouselType;
    }

    /**
     * Does nothing, so the view stays attached and stays in imageViews; instantiateItem detaches
     * it before adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps any pager position onto a real image. For example, with 3 images, position 7 gives
        // 7 % 3 = 1, which is the second image.
        int newPosition = position % imageViews.size();
        View view = imageViews.get(newPosition);
        // A view reused for a new position may still sit in this container from an earlier
        // position, so it is removed before being added again.
        if (container.equals(view.getParent())) {
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page object, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    private void bindClickListener(final int position, final ImageView imageView) {
        // Items of any type other than local and online get no click listener, and getType must
        // not return null.
        if (carouselItems.get(position).getType().equals("local")) {  //轮播控件为本地
            // The collection id is the URL with the fixed prefix removed; for example, that prefix
            // followed by 42 yields 42. Any non-numeric remainder makes parseInt throw
            // NumberFormatException inside the constructor.
            NetCollectionById.getCollectionById(Integer.parseInt(carouselItems.get(position).getUrl().replace("detumain://collection?id=", "")), new NetBase.JsonToDataListener<Collection>() {
                @Override
                public void onSuccess(int totalCount, final NetBase.NetData<Collection> data) {
                    // The listener is attached only after the lookup succeeds, so the image cannot
                    // be clicked until then, and never if the request fails.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the first returned collection is consulted, and sync status 2
                            // is required to open it.
                            if (data.getData().get(0).getSyncstatus() != 2) {
                                Toast.makeText(context, R.string.pano_error, Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = null;
                                // Picmode 6 only shows a toast and picmode 3 opens the panorama
                                // player with source 2. Any other mode leaves intent null, so
                                // nothing starts.
                                if (Integer.parseInt(data.getData().get(0).getPicmode()) == 6) {
                                    Toast.makeText(context, R.string.novideo, Toast.LENGTH_SHORT).show();
                                } else if (Integer.parseInt(data.getData().get(0).getPicmode()) == 3) { //全景图
                                    intent = new Intent(context, ActivityPanoPlayer.class);
                                    intent.putExtra("data", data.getData().get(0));
                                    intent.putExtra("source", 2);
                                }
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);

                }
            });
        } else if (carouselItems.get(position).getType().equals("online")) { //轮播控件的链接为在线
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ActivityWebView.class);
                    intent.putExtra("data", carouselItems.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }
}
