// Stand-in for ijkplayer's media player interface as the background music player and the prepared listeners name it: video size and the prepared callback.
package tv.danmaku.ijk.media.player;

public interface c_2 {
    /** Video width in pixels, 0 until the source is prepared. */
    int l();

    /** Video height in pixels, 0 until the source is prepared. */
    int m();

    /** Called once the data source is prepared. */
    interface f {
        void a(c_2 player);
    }
}
