/*
 * Builds background music players, picks the implementation from one switch, and registers each
 * new player with the owning BackgroundMusicManager under a string key. Keys come from a fixed
 * main key, from a panorama item's name with a prefix, or from a hotspot's source string. keyFor
 * recomputes the same key later, so callers can look the player up in the manager. The manager
 * must be set before any create call, since createPlayer registers through it.
 */
package com.player.engine.bgmusic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.player.data.model.AudioInfo;
import com.player.data.model.HotspotInfo;
import com.player.data.model.PanoData;
import com.player.engine.bgmusic.player.IjkBackgroundPlayer;
import com.player.engine.bgmusic.player.SysBackgroundPlayer;

public class BackgroundMusicFactory {
    /**
     * Example: an item named hall gets the key backgroundmusic_hall, the same string keyFor
     * returns for that item.
     */
    private static final String MAIN_KEY = "backgroundmusic_main";
    private static final String PREFIX_KEY = "backgroundmusic_";

    private BackgroundMusicManager manager;
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BackgroundMusicManager getManager() {
        return manager;
    }

    public void setManager(BackgroundMusicManager manager) {
        this.manager = manager;
    }

    public BackgroundPlayer createMainPlayer(Context context, AudioInfo audio) {
        return createPlayer(context, audio, MAIN_KEY, true);
    }

    /**
     * 自动产生key
     */
    public BackgroundPlayer createPlayerForItem(Context context, @NonNull PanoData item) {
        return createPlayer(context, item.music, PREFIX_KEY + item.name, true);
    }

    public BackgroundPlayer createPlayerForSource(Context context, AudioInfo audio, @NonNull HotspotInfo key) {
        return createPlayer(context, audio, key.source, true);
    }

    public BackgroundPlayer createPlayer(Context context, AudioInfo audio, String key, boolean looping) {
        BackgroundPlayer player;
        // Enabled selects SysBackgroundPlayer and disabled selects IjkBackgroundPlayer; both
        // branches type the player as HotMusic whatever its source.
        if (enabled) {
            player = new SysBackgroundPlayer(context, audio, key, looping, BackgroundMusicType.HotMusic);
        } else {
            player = new IjkBackgroundPlayer(context, audio, key, looping, BackgroundMusicType.HotMusic);
        }
        // Registration replaces any earlier entry under the same key in the manager's map.
        getManager().addPlayer(player);
        return player;
    }

    public String getMainKey() {
        return MAIN_KEY;
    }

    public String keyFor(@NonNull PanoData item) {
        return item != null ? PREFIX_KEY + item.name : null;
    }

    public String keyFor(@NonNull HotspotInfo source) {
        return source != null ? source.source : null;
    }
}
