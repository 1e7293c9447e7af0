package com.player.data.model;

/**
 * The &lt;preview&gt; element of a scene: a preview image shown before the full image is loaded.
 */
public class PanoSourceInfo {
    public String type;
    public String previewUrl;
}
