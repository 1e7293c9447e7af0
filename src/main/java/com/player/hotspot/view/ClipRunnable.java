/*
 * Positions a hotspot for the right eye of a split-screen layout and clips it at the screen's
 * vertical midline; the scroll view's width and scroll position decide which part of the content
 * stays visible.
 */
package com.player.hotspot.view;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.render.PanoramaRenderer;

class ClipRunnable implements Runnable {

    final HotspotView view;

    ClipRunnable(HotspotView view) {
        this.view = view;
    }

    @Override
    public void run() {
        PointF point;
        if (view.player == null)
            return;

        // A PanoramaRenderer needs 90 degrees added to the yaw; the height passed includes
        // verticalOffset.
        if (view.player.renderer instanceof PanoramaRenderer)
            point = view.player.getRightScreenPoint(view.hotspot.yaw + 90.0f,
                    view.hotspot.pitch, view.width, view.height + (int)view.verticalOffset);
        else
            point = view.player.getRightScreenPoint(view.hotspot.yaw,
                    view.hotspot.pitch, view.width, view.height + (int)view.verticalOffset);

        point.y += view.verticalOffset;

        view.layoutAt(point);

        RelativeLayout.LayoutParams mlp;
        //当热点图标靠近显示器中线时开始裁剪
        if (point.x != -2147483648 && point.x + view.width / 2 >= view.player.renderer.viewWidth / 2) {
            int crop_x = (int) (point.x + view.width / 2 - view.player.renderer.viewWidth / 2);
            if (crop_x >= view.width) {
                mlp = new RelativeLayout.LayoutParams(view.width, view.height);
                view.scrollView.setLayoutParams(mlp);
                view.scrollView.scrollTo(0, 0);
                view.scrollView.setX(0);
            } else {
                mlp = new RelativeLayout.LayoutParams(crop_x, view.height);
                view.scrollView.setLayoutParams(mlp);
                view.scrollView.scrollTo(view.width - crop_x, 0);
                view.scrollView.setX(view.width - crop_x);
            }
        } else {
            view.setVisibility(View.GONE);
        }

    }
}
