/*
 * Bridges a content download to PanoXmlBuilder: when the text arrives, it is parsed into
 * ManagerData using the builder's xmlSource and handed to the waiting ResultCallback, on whichever
 * thread the loader calls back.
 */
package com.player.panorama;

import com.player.callback.ContentLoader.ContentCallback;
import com.player.data.ManagerData;
import com.player.xml.ManagerDataParser;

class ResourceLoadAdapter extends ContentCallback {
    final PanoXmlBuilder outer;
    final PanoXmlBuilder.ResultCallback listener;

    ResourceLoadAdapter(PanoXmlBuilder builder, PanoXmlBuilder.ResultCallback listener) {
        this.outer = builder;
        this.listener = listener;
    }

    @Override
    public void onContentLoaded(String result) {
        ManagerData config = new ManagerDataParser().parse(result, this.outer.xmlSource);
        this.listener.onResult(config);
    }
}
