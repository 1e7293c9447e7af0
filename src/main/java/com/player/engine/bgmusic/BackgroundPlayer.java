package com.player.engine.bgmusic;

/**
 * A music player registered with BackgroundMusicManager under its key: the global background
 * music, a scene's music or an mp3 hotspot's sound.
 */
public abstract class BackgroundPlayer {

    public enum PlaybackState {
        None, Playing, Pause, Stop
    }

    public PlaybackState state = PlaybackState.None;

    /**
     * Whether the music starts over when it ends. Read by prepare().
     */
    public boolean looping;

    public abstract String getKey();

    public abstract void prepare();

    public abstract boolean play();

    public abstract boolean stop();

    public abstract boolean pause();

    public abstract boolean playIfStopped();

    public abstract void release();

    public abstract void setVolume(float volume);

    public void setLoop(boolean loop) {
        this.looping = loop;
    }

    /**
     * Continues a paused player; a stopped or playing one is left as it is.
     */
    public void resume() {
        if (state == PlaybackState.Pause) {
            play();
        }
    }

    public void start() {
        play();
    }
}
