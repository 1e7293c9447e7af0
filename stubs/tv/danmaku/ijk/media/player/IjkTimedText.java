// Stand-in for ijkplayer's timed text (IjkTimedText); the player stand-in decodes no subtitles, so none is ever made.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private IjkTimedText() {
    }
}
