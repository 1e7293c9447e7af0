/*
 * Feeds GestureEvent data to a SinglePanoPlugin's effect as a texture. The first event after
 * setConfig takes its width and height, switches the effect to YUV420 input and sets it up; later
 * events only upload data. The loaded flag is shared with PanoBitmapTask, so whichever input
 * arrives first does the setup.
 */
package com.player.engine.panorama;

import com.player.callback.GestureEvent;
import com.player.callback.ReadyListener;

class RenderDataTask implements ReadyListener {
    final SinglePanoPlugin owner;
    final GestureEvent data;
    RenderDataTask(SinglePanoPlugin owner, GestureEvent data) {
        this.owner = owner;
        this.data = data;
    }
    @Override
    public void onReady() {
        if (!owner.loaded) {
                    owner.config.image.width = data.width;
                    owner.config.image.height = data.height;
                    owner.loaded = true;
                    owner.effect.isYuv420 = true;
                    owner.effect.loadTexture(data);
                    owner.effect.setSphereConfig(owner.config.image);
                    owner.effect.prepare(owner.context);
                } else {
                    owner.effect.loadTexture(data);
                }
    }
}
