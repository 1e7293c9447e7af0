/*
 * Plays one audio source through an IjkMediaPlayer and records progress in the inherited state
 * field. The native player is built lazily by prepare, which play calls every time. Until the
 * prepared callback a(c_2) runs, play only records the request; the callback then marks the player
 * prepared, applies source.volume and starts playback through play when the source loops or a play
 * was requested. stop, pause and isPlaying act on the state field, and release drops the native
 * player so a later play rebuilds it.
 */
package com.player.engine.bgmusic.player;

import android.content.Context;
import android.net.Uri;

import com.player.data.model.AudioInfo;
import com.player.engine.bgmusic.BackgroundMusicType;
import com.player.engine.bgmusic.BackgroundPlayer;
import com.player.util.AppLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.c_2;

/**
 * 背景音乐播放器
 * 
 */
public class IjkBackgroundPlayer extends BackgroundPlayer implements c_2.f {
    private static final String TAG = IjkBackgroundPlayer.class.getSimpleName();

    private IjkMediaPlayer mediaPlayer;
    private float leftVolume;
    private float rightVolume;
    private AudioInfo source;
    private boolean playRequested = false;
    private boolean prepared = false;
    public Context context;
    public String key;
    public BackgroundMusicType type;

    /**
     * source must be non-null because its volume is read here; unlike SysBackgroundPlayer, nothing
     * is prepared until play or prepare is called.
     */
    public IjkBackgroundPlayer(Context context, AudioInfo source, String key, boolean loop, BackgroundMusicType type) {
        this.context = context;
        this.source = source;
        this.type = type;
        this.key = key;
        leftVolume = source.volume;
        rightVolume = source.volume;

        this.state = BackgroundPlayer.PlaybackState.Stop;

        this.looping = loop;
    }

    public AudioInfo getSource() {
        return source;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * The null check makes repeated calls do nothing, so play() can call this on every invocation.
     * After release() clears mediaPlayer, the next call builds a new player. Exceptions are
     * printed, and any player created before the failure is released and cleared.
     */
    @Override
    public void prepare() {
        try {


            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.b(this.looping);
                Uri mUri = Uri.parse(source.url);
                mediaPlayer.a(context, mUri);

                mediaPlayer.a(this);
                mediaPlayer.g();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            discardPlayer();
        } catch (SecurityException e) {
            e.printStackTrace();
            discardPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            discardPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            discardPlayer();
        }
    }

    @Override
    public boolean play() {
        boolean result;

        // Set first so the prepared callback, which checks this flag, starts playback if
        // preparation finishes after this call returns.
        playRequested = true;
        prepare();
        if (mediaPlayer != null && !prepared) {
            // Started by the prepared callback once preparation completes.
            result = true;
        } else if (mediaPlayer != null && !isPlaying()) {
            mediaPlayer.h();
            this.state = PlaybackState.Playing;
            AppLog.info(TAG, "startBackgroundMusic");
            result = true;
        } else {
            // Reached when prepare left mediaPlayer null or when the state is already Playing.
            result = false;
        }

        return result;
    }

    @Override
    public boolean stop() {
        boolean result;

        // Only a Playing player is stopped; a paused one keeps its position and this returns
        // false.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.j();
            // Rewinding makes the next play start from the beginning, which is what separates stop
            // from pause.
            mediaPlayer.seekTo(0);
            this.state = PlaybackState.Stop;
            AppLog.info(TAG, "stopBackgroundMusic");
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean pause() {
        boolean result;

        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.j();
            this.state = PlaybackState.Pause;
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean playIfStopped() {
        boolean result;

        // A Paused state also counts as not playing, so this resumes a paused player too.
        if (!isPlaying()) {
            result = play();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Reads only the state field, not the native player, so it reports what this class last
     * recorded.
     */
    public synchronized boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.a();
            mediaPlayer.p();

            this.state = PlaybackState.None;
            // Clearing the reference and prepared together makes the next play go through prepare
            // and wait for a new prepared callback.
            mediaPlayer = null;
            prepared = false;
        }
    }

    /**
     * Cleanup after a failed prepare: drops the half-built player but leaves state untouched, and
     * the next play retries prepare from scratch.
     */
    private void discardPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.p();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void setVolume(float volume) {
        // A value set before preparation finishes does not last, because the prepared callback
        // calls this again with source.volume.
        this.rightVolume = volume;
        this.leftVolume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    // called once the player has been prepared
    @Override
    public synchronized void a(c_2 iMediaPlayer) {
        if (mediaPlayer != null) {
            prepared = true;
            setVolume(source.volume);
            // playRequested is cleared only after play returns, because play itself sets it to
            // true again.
            if (source.loop || playRequested) {
                play();
                playRequested = false;
            } else {
                // With no request and no looping, the freshly prepared player stays idle, since
                // stop acts only when the state is Playing.
                this.stop();
            }
        }
    }
}
