/*
 * Positions a hotspot for the left eye of a split-screen layout and narrows the scroll view as the
 * hotspot nears the screen's vertical midline, so the content stops at the right half.
 */
package com.player.hotspot.view;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.render.PanoramaRenderer;

class LayoutRunnable implements Runnable  {

    final HotspotView view;

    LayoutRunnable(HotspotView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.player != null) {
            PointF point;
            if (view.player.renderer instanceof PanoramaRenderer)
                point = view.player.getLeftScreenPoint(view.hotspot.yaw + 90.0f,
                        view.hotspot.pitch, view.width, view.height + (int)view.verticalOffset);
            else
                point = view.player.getLeftScreenPoint(view.hotspot.yaw,
                        view.hotspot.pitch, view.width, view.height + (int)view.verticalOffset);

            point.y += view.verticalOffset;

            view.layoutAt(point);

            //当热点图标靠近显示器中线时开始裁剪。中线的1/2处热点文字布局完全消失
            if (point.x != -2147483648 && point.x + view.width >= view.player.renderer.viewWidth / 2) {
                int crop_x = view.player.renderer.viewWidth / 2 + view.width / 2 - ( int)point.x;
                if (crop_x < 0) {
                    view.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams lp_m = new RelativeLayout.LayoutParams(crop_x, view.height);
                    view.scrollView.setLayoutParams(lp_m);
                }

            } else {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.width, view.height);
                view.scrollView.setLayoutParams(lp);
            }

        }
    }
}
