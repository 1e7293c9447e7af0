/*
 * Plays one audio source through Android's MediaPlayer and starts asynchronous preparation as soon
 * as the object is built. Calls to play before onPrepared return false but record the request.
 * onPrepared then applies source.volume and starts playback if the source loops or play was
 * requested; otherwise it rewinds and stays stopped. stop and pause act only on a Playing state,
 * and after release a new prepare call is needed before play can succeed.
 */
package com.player.engine.bgmusic.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.player.data.model.AudioInfo;
import com.player.engine.bgmusic.BackgroundMusicType;
import com.player.engine.bgmusic.BackgroundPlayer;
import com.player.util.AppLog;

/**
 * 背景音乐播放，场景播放
 * 
 */
public class SysBackgroundPlayer extends BackgroundPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = "SysMediaPlayer";

	public MediaPlayer mediaPlayer;
	private float leftVolume;
	private float rightVolume;

	private AudioInfo source;
	private boolean playRequested = false;
	private boolean prepared = false;

	public Context context;
	public String key;
	public BackgroundMusicType type;

	public SysBackgroundPlayer(Context context, AudioInfo source, String key,
                               boolean loop, BackgroundMusicType type) {
		this.context = context;
		this.source = source;

		this.key = key;
		this.type = type;
		leftVolume = source.volume;
		rightVolume = source.volume;

		this.state = PlaybackState.Stop;

		this.looping = loop;
		// Preparing here makes a factory-built player start loading at once; play called right
		// after creation returns false, and onPrepared starts playback instead.
		prepare();
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * Always allocates a new MediaPlayer. Calling this again while one exists replaces the
	 * reference without releasing the previous one. Any failure is logged, and the partly set up
	 * mediaPlayer is then released and cleared.
	 */
	@Override
	public void prepare() {
		try {
			// Reset so play refuses to start the new player until its own onPrepared arrives.
			prepared = false;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(source.url);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setLooping(looping);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	@Override
	public boolean play() {
		boolean result;

		playRequested = true;
		// play never calls prepare, so after release or a failed prepare mediaPlayer stays null
		// and this returns false.
		if (mediaPlayer != null && prepared && !isPlaying()) {
			mediaPlayer.start();
			this.state = PlaybackState.Playing;
			AppLog.info(TAG, "startBackgroundMusic");
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public boolean stop() {
		boolean result;

		if (mediaPlayer != null && isPlaying()) {
			// Using pause plus seekTo(0) instead of MediaPlayer.stop keeps the player in the
			// prepared state, so start can be called again without preparing anew.
			mediaPlayer.pause();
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
			mediaPlayer.pause();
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

		if (!isPlaying()) {
			result = play();
		} else {
			result = false;
		}

		return result;
	}

	public synchronized boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	@Override
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();

			// State None is neither Stop nor Playing, so stop and pause return false until prepare
			// and onPrepared run again.
			this.state = PlaybackState.None;
			mediaPlayer = null;
		}
	}

	@Override
	public void setVolume(float volume) {
		this.rightVolume = volume;
		this.leftVolume = volume;
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// Ignored when release already dropped the player before preparation finished.
		if (mediaPlayer != null) {
			prepared = true;
			setVolume(source.volume);
			if (source.loop || playRequested) {
				mediaplayer.start();
				playRequested = false;
				this.state = PlaybackState.Playing;
			} else {
				mediaplayer.seekTo(0);
				this.state = PlaybackState.Stop;
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaplayer, int i, int j) {
		AppLog.error(TAG, "onError() :what-->" + i + "\textra-->" + j);
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call an
		// OnCompletionListener.
		return true;
	}
}
