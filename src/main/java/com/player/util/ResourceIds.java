package com.player.util;

import android.content.Context;

/**
 * Looks the player's resources up by name, so the engine needs no R class of the app. Returns 0
 * for a name the app does not declare.
 */
public class ResourceIds {

    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getRId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
