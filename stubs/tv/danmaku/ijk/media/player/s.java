// Stand-in for ijkplayer's native invoke listener: asked by the native decoder whether it may use a named hardware facility.
package tv.danmaku.ijk.media.player;

public interface s {
    boolean a(String name, int arg1, int arg2, String extra);
}
