// Stand-in for ijkplayer's IjkMediaMeta: the media's metadata bundle with its video stream.
package tv.danmaku.ijk.media.player;

import android.os.Bundle;

public class h {
    private final Bundle mediaMeta;
    /** The video stream's entries; null when the media has no video stream. */
    public final Bundle aG;

    private h(Bundle mediaMeta) {
        this.mediaMeta = mediaMeta;
        this.aG = mediaMeta.getBundle(IjkMediaPlayer.KEY_VIDEO);
    }

    /** Parses the player's metadata bundle. */
    public static h a(Bundle mediaMeta) {
        return mediaMeta == null ? null : new h(mediaMeta);
    }

    /** A string entry of the media, e.g. a format tag; null when absent. */
    public String a(String key) {
        return mediaMeta.getString(key);
    }
}
