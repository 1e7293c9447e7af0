package com.player.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene of the player configuration: the &lt;scene&gt; element of the XML with its preview,
 * image, view, hotspots and scene music. Plugins, renderers and listeners all read this one class.
 */
public class PanoData {
    /**
     * Scene name; the initial scene and link hotspots select a scene by it, and the scene music
     * player is keyed by it.
     */
    public String name;
    public String title;
    public String thumbUrl;
    public ViewInfo viewData = new ViewInfo();
    public PanoSourceInfo preview = new PanoSourceInfo();
    public ImageInfo image = new ImageInfo();
    public List<HotspotInfo> hotspots = new ArrayList<>();
    /**
     * Scene music; null when the scene has none.
     */
    public AudioInfo music;
}
