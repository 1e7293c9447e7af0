package com.player.panorama;

/**
 * Background colour of the GL surface, split from an ARGB int into its channels (0..255 as read;
 * GLRenderer scales them to 0..1).
 */
public class ClearColor {
    public float red;
    public float green;
    public float blue;
    public float alpha;

    public ClearColor(int argb) {
        this.alpha = (argb >>> 24) & 0xFF;
        this.red = (argb >> 16) & 0xFF;
        this.green = (argb >> 8) & 0xFF;
        this.blue = argb & 0xFF;
    }
}
