// Stand-in for ijkplayer's IMediaPlayer: the player interface and its event listeners.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer extends c_2 {
    long getCurrentPosition();

    /** Buffering progress. */
    interface a_2 {
        void a(IMediaPlayer player, int percent, int extra);
    }

    /** Playback completed. */
    interface b_2 {
        void b(IMediaPlayer player);
    }

    /** Error; true when handled, otherwise completion follows. */
    interface c_3 {
        boolean b(IMediaPlayer player, int what, int extra);
    }

    /** Info event. */
    interface d_2 {
        boolean c(IMediaPlayer player, int what, int extra);
    }

    /** Seek completed. */
    interface e {
        void c(IMediaPlayer player);
    }

    /** Prepared. */
    interface f {
        void a(IMediaPlayer player);
    }

    /** Timed text. */
    interface g {
        void a(IMediaPlayer player, IjkTimedText text);
    }

    /** Video size known or changed. */
    interface h {
        void a(IMediaPlayer player, int width, int height, int sarNum, int sarDen);
    }
}
