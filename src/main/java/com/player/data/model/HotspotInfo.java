package com.player.data.model;

/**
 * One &lt;hotspot&gt; of a scene. type is the action (link, img, mp3, popup, url) and data its JSON
 * argument; style picks the view (graphic, linkpoint, or a plain hot view) and json holds the
 * style's JSON argument. yaw and pitch are the position in degrees.
 */
public class HotspotInfo {
    /**
     * The hotspot's name. Image hotspots find each other by it, and an mp3 hotspot's player is
     * registered under it.
     */
    public String source;
    public String type;
    public String data;
    public String style;
    public String json;
    public String locData;
    public float yaw;
    public float pitch;
    public float nextAth;
    public float nextAtv;
    public float nextFov;
    public float alpha = 1.0f;
    public float scale = 1.0f;
    public float verticalOffsetDp;
    public float x;
    public float y;
    public boolean hidden;
    public boolean checkRange;
    public boolean isVrTiles;
    public boolean hiddenByViewMode;
    public boolean blocking;
    public boolean resetDwell;
    public int currentLayout;
    public int defaultLayout;
}
