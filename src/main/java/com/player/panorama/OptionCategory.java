/*
 * Groups a PanoOption by the component its key applies to.
 */
package com.player.panorama;

public enum OptionCategory {
    OPT_CATEGORY_FORMAT,
    OPT_CATEGORY_CODEC,
    OPT_CATEGORY_SWS,
    OPT_CATEGORY_PLAYER
}
