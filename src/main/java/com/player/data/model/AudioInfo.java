package com.player.data.model;

/**
 * A background music source: the global or scene &lt;backgroundmusic&gt; element, or the target of
 * an mp3 hotspot.
 */
public class AudioInfo {
    public String url;
    public float volume = 1.0f;
    public boolean autoPlay;
    public boolean loop;
}
