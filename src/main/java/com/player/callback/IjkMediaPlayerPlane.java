/*
 * Wraps an IjkMediaPlayer so that its decoded video lands in an external OES texture, which a GL
 * renderer samples on each frame. openVideo configures the player and starts asynchronous
 * preparation. The prepared callback then queues a SurfaceTextureAttacher on the host's
 * pendingTasks, and that attacher later creates the SurfaceTexture and gives it to the player as
 * its output surface. The public controls, the player callbacks and renderFrame share playStatus,
 * state, frameAvailable and lastPosition, and many of them synchronize on this instance. A
 * hardware decoder error records a "hw_decoder" codec option set to "false" and reopens the
 * player, and NativeInvokeHandler reads that option back.
 */
package com.player.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.player.data.model.ImageInfo;
import com.player.data.model.PanoData;
import com.player.panorama.OptionCategory;
import com.player.panorama.PanoOption;
import com.player.panorama.PanoPlayer;
import com.player.panorama.VideoEventListener;
import com.player.util.AppLog;
import com.player.util.ParseUtils;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class IjkMediaPlayerPlane implements SurfaceTexture.OnFrameAvailableListener, IMediaPlayer.a_2, IMediaPlayer.b_2, IMediaPlayer.c_3, IMediaPlayer.d_2, IMediaPlayer.e, IMediaPlayer.f, IMediaPlayer.g, IMediaPlayer.h {
	
	private static final String TAG = IjkMediaPlayerPlane.class.getSimpleName();
	public static final int MODE_FIT = 0;
	public static final int MODE_FILL = 1;
	public static final int MODE_STRETCH = 2;
	public static final int MODE_ORIGINAL = 3;
	public static final int TEXTURE_EXTERNAL_OES = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
	/**
	 * Lifecycle codes held in state. isPlayerActive treats ERROR, IDLE and OPENED as inactive, so
	 * play, seek, duration and position reach the player only from PREPARED onward.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_OPENED = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_RESERVED = 4;
	private static final int STATE_COMPLETED = 5;
	private static final int STATE_STALLED = 6;
	private static final int STATE_SUSPENDED = 8;
	/**
	 * Lies below any non-negative whole-second position, so after a reset the next non-negative
	 * getCurrentPosition reading is accepted.
	 */
	private static final int NO_POSITION = -1;
	private int state = STATE_IDLE;
	/**
	 * Intent to play. openVideo and play set it, while pause, stop and releasePlayer clear it.
	 * onPrepared starts the player only while it is set.
	 */
	private boolean wantPlaying = false;
	/**
	 * Last accepted position in whole seconds. getCurrentPosition uses it to reject readings that
	 * go backwards, and open, pause, stop and seek reset it to NO_POSITION.
	 */
	private long lastPosition = NO_POSITION;
	IjkMediaPlayer player;
	private Context appContext;
	private PanoPlayer playerHost;
	private VideoEventListener statusListener;
	private PanoPlayer.VideoStatus playStatus;
	PanoData playerConfig;
	SurfaceTexture surfaceTexture;
	/**
	 * GL name of the OES texture made by createSurfaceTexture. -1 means none, and destroy deletes
	 * the texture only when the name is positive.
	 */
	private int textureId = -1;
	/**
	 * Set by the first frame callback and kept until the next openVideo. It lets renderFrame keep
	 * updating the texture while playing even without a fresh callback.
	 */
	private boolean frameReady = false;
	/**
	 * Last value of the buffering callback's third argument, read as a percent by
	 * getBufferedPosition and getBufferPercent.
	 */
	private float bufferPercent = 0;
	int retryCount = 0;
	private boolean started = false;
	/**
	 * Zero until the first texture update. That update only reads the transform scale, and every
	 * later update marks the renderer's frame as ready.
	 */
	private int frameCounter = 0;
	private float scaleY = 1;
	private float scaleX = 1;
	public boolean frameDirty = false;
	/**
	 * When this is set and the image device value is 4001, openVideo mutes the player. configure
	 * sets it back to true.
	 */
	public boolean muteOnStart = true;
	List<PanoOption> optionList;
	/**
	 * Holder stored by SurfaceCallback, and null after the surface is destroyed.
	 */
	SurfaceHolder surfaceHolder = null;

	SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
	private tv.danmaku.ijk.media.player.s nativeInvokeHandler = new NativeInvokeHandler(this);
	private boolean paused = false;
	private ReadyListener surfaceReadyListener;
	private PreparedListener preparedListener;
	/**
	 * A new frame is waiting in the SurfaceTexture. onFrameAvailable sets it and renderFrame
	 * consumes it. It is also cleared when the texture is attached or the view surface goes away.
	 */
	boolean frameAvailable;

	/**
	 * Builds a minimal PanoData that holds only the URL, with the media type as the image device
	 * value, then configures like the other constructor.
	 */
	public IjkMediaPlayerPlane(PanoPlayer playerHost, Context appContext, String videoUrl, int mediaType) {
		PanoData config = new PanoData();
		config.image = new ImageInfo();
		config.image.url = videoUrl;
		config.image.device = mediaType;
		configure(playerHost, appContext, config);
	}

	public void setOptionList(List<PanoOption> optionList) {
		this.optionList = optionList;
	}

	public IjkMediaPlayerPlane(PanoPlayer playerHost, Context appContext, PanoData config) {
		configure(playerHost, appContext, config);
	}

	/**
	 * Resets state to IDLE and records the host, context and config. An existing player is neither
	 * released nor reset here.
	 */
	public void configure(PanoPlayer playerHost, Context appContext, PanoData config) {
		this.state = STATE_IDLE;
		this.lastPosition = NO_POSITION;
		this.playerHost = playerHost;
		this.appContext = appContext;
		this.playerConfig = config;
		this.wantPlaying = false;
		this.muteOnStart = true;
	}

	/**
	 * Releases any earlier player, resets frame and position tracking, then builds a new player,
	 * applies options and starts preparation. The prepared callback continues the setup. A runtime
	 * or I/O failure goes to openFailed and leaves state at ERROR.
	 */
	public synchronized void openVideo() {
		if (player != null) {
			releasePlayer(false);
		}

		wantPlaying = true;
		started = false;
		frameReady = false;
		frameAvailable = false;
		frameCounter = 0;
		lastPosition = NO_POSITION;
		// Registers the surface callback so that losing the view surface pauses playback.
		playerHost.getSurfaceView().getHolder().addCallback(surfaceCallback);
		Log.d(TAG, "openVideo start");
		try {
			playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_UNPREPARED;
			player = new IjkMediaPlayer();
			IjkMediaPlayer.a(nativeInvokeHandler);

			// Category 4 is the one the option switch below maps PLAYER to. These four options
			// enable MediaCodec for all videos, AVC and HEVC.
			player.setOption(4, "mediacodec", 1L);
			player.setOption(4, "mediacodec_all_videos", 1L);
			player.setOption(4, "mediacodec_avc", 1L);
			player.setOption(4, "mediacodec_hevc", 1L);

			// SDL_FCC_YV12
			player.setOption(4, "overlay-format", 842225234L);
			// The player does not auto-start when prepared; onPrepared starts it only if
			// wantPlaying is still set.
			player.setOption(4, "start-on-prepared", 0L);
			player.setOption(1, "reconnect", 1L);
			// Live RTSP and RTMP streams turn packet buffering off and cap queued packets, with a
			// cap of 15 for RTSP and 90 for RTMP.
			if (this.playerConfig.image.url.startsWith("rtsp")) {
				player.setOption(4, "packet-buffering", 0L);
				player.setOption(4, "limit_packets", 15L);
			} else if (this.playerConfig.image.url.startsWith("rtmp")) {
				player.setOption(4, "packet-buffering", 0L);
				player.setOption(4, "limit_packets", 90L);
			}

			// For these two specific local RTSP sources, the transport is forced to TCP.
			if (this.playerConfig.image.url.equalsIgnoreCase(new StringBuilder().append("rtsp").append("://").append("192.168.42.1").append("/live").toString())
					|| this.playerConfig.image.url.startsWith(new StringBuilder().append("rtsp").append("://").append("192.168.42.1").append("/tmp").toString())) {
				player.setOption(1, "rtsp_transport", "tcp");
			}
			// Streams from one fixed local HTTP host and port also turn packet buffering off.
			if (this.playerConfig.image.url.startsWith(new StringBuilder().append("http").append("://").append("192.168.1.254").append(":").append(8192).toString())) {
				player.setOption(4, "packet-buffering", 0L);
			}

			if (playerHost.getVideoListener() != null) {
				playerHost.getVideoListener().onVideoLoading();
			}

			if ((this.playerConfig.image.device == 4001) && (this.muteOnStart)) {
				player.setVolume(0, 0);
			}
			// Caller options are applied after the built-in ones. hw_decoder is skipped here
			// because nativeInvokeHandler answers it.
			if (optionList != null) {
				for (PanoOption option : optionList) {
					if (option.isValid() && !option.key.equalsIgnoreCase("hw_decoder")) {
						// FORMAT maps to 1, CODEC to 2, SWS to 3 and PLAYER to 4. Any other
						// category keeps -1, and the option is dropped.
						int category = -1;
						switch (option.category) {
							case OPT_CATEGORY_FORMAT:
								category = 1;
								break;
							case OPT_CATEGORY_CODEC:
								category = 2;
								break;
							case OPT_CATEGORY_SWS:
								category = 3;
								break;
							case OPT_CATEGORY_PLAYER:
								category = 4;
								break;
						}
						if (category != -1) {
							// Long values are parsed first, and a parse failure is printed and
							// skips only that option. Values that are neither Long nor String are
							// ignored.
							if (Long.class.isAssignableFrom(option.valueType)) {
								try {
									player.setOption(category, option.key, ParseUtils.parseLong(option.value));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (String.class.isAssignableFrom(option.valueType)) {
								player.setOption(category, option.key, option.value);
							}
						}
					}
				}
			}

			player.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
			Uri videoUri = Uri.parse(playerConfig.image.url);
			player.setDataSource(appContext, videoUri);
			// Listeners are registered before prepareAsync so that the prepared callback reaches
			// this object.
			player.a((IMediaPlayer.f) this);
			player.a((IMediaPlayer.b_2) this);
			player.a((IMediaPlayer.d_2) this);
			player.a((IMediaPlayer.a_2) this);
			player.a((IMediaPlayer.g) this);
			player.a((IMediaPlayer.e) this);
			player.a((IMediaPlayer.c_3) this);
			// OPENED keeps isPlayerActive false until the prepared callback moves state to
			// PREPARED.
			this.state = STATE_OPENED;
			player.prepareAsync();
			Log.d(TAG, "openVideo end");
		} catch (RuntimeException e) {
			openFailed(e);
		} catch (IOException e) {
			openFailed(e);
		}
	}

	/**
	 * Releases the half-built player, marks ERROR and reports a network error status to the status
	 * listener, if one is set.
	 */
	private void openFailed(Exception e) {
		e.printStackTrace();
		releasePlayer(false);
		this.state = STATE_ERROR;
		if (statusListener != null) {
			statusListener.onVideoError(PanoPlayer.ErrorStatus.ERRORSTATUS_NERWORK, "视频格式错误，或者网络异常");
		}
	}

	public void setLogLevel(int level) {
		IjkMediaPlayer.native_setLogLevel(level);
	}

	/**
	 * Passes straight to the current player, which is null before openVideo and after a release.
	 */
	public void setStringOption(int category, String option, String value) {
		player.setOption(category, option, value);
	}

	public void setLongOption(int category, String option, long value) {
		player.setOption(category, option, value);
	}

	public void setStatusListener(VideoEventListener listener) {
		this.statusListener = listener;
	}

	/**
	 * Records the intent before the lock, so a player that is still preparing starts in
	 * onPrepared. An active player is started here and PLAYING is published.
	 */
	public void play() {
		wantPlaying = true;
		synchronized (this) {
			if(player!=null){
				if(this.isPlayerActive()){
					this.state = STATE_PLAYING;
					player.start();
					playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_PLAYING;
					if (statusListener != null) {
						statusListener.onVideoStatus(playStatus);
					}
					paused = false;
				}
			}
		}
	}

	/**
	 * Calls the player's pause at most once until play clears paused, but republishes PAUSE to the
	 * listener on every call while a player exists.
	 */
	public void pause() {
		lastPosition = NO_POSITION;
		wantPlaying = false;
		synchronized (this) {
			if(player!=null){
				player.isPlaying();
				if (!paused) {
					player.pause();
					paused = true;
				}
				playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_PAUSE;
				if (statusListener != null) {
					statusListener.onVideoStatus(playStatus);
				}
			}
		}
	}

	/**
	 * Drops the player only when it is active, then overrides the IDLE set by releasePlayer with
	 * SUSPENDED so that refresh can reopen it.
	 */
	public void suspend() {
		if (this.isPlayerActive()) {
			releasePlayer(false);
			this.state = STATE_SUSPENDED;
		}
	}

	/**
	 * Treats the call as a new frame, then rebuilds the player through openVideo when state is
	 * SUSPENDED.
	 */
	public void refresh() {
		this.onFrameAvailable(surfaceTexture);
		if ((surfaceHolder != null || this.state != STATE_STALLED) && this.state == STATE_SUSPENDED) {
			this.openVideo();
		}
	}

	public boolean isPlaying() {
		return isPlayerActive() && player.isPlaying();
	}

	/**
	 * True only with a player that has been prepared and has not failed, been stopped, released or
	 * reset.
	 */
	protected boolean isPlayerActive() {
		return player != null && this.state != STATE_ERROR && this.state != STATE_IDLE && this.state != STATE_OPENED;
	}

	protected boolean canResume() {
		return isPlayerActive() && wantPlaying;
	}

	/**
	 * Returns null unless the player is active and the parsed bundle has a non-null aG.
	 */
	synchronized public tv.danmaku.ijk.media.player.h getMetadata() {
		tv.danmaku.ijk.media.player.h res = null;
		if (this.isPlayerActive()) {
			Bundle bundle = player.D();
			if (bundle != null) {
				res = tv.danmaku.ijk.media.player.h.a(bundle);
				if (res != null && res.aG != null) {
					return res;
				}
			}
			res = null;
		}
		return res;
	}

	public synchronized void reopen() {
		this.openVideo();
	}

	/**
	 * Stops the player but keeps the object. IDLE makes it inactive, so play does nothing until
	 * openVideo builds a new player.
	 */
	public synchronized void stop() {
		wantPlaying = false;
		lastPosition = NO_POSITION;
		if (player != null) {
			player.stop();
			this.state = STATE_IDLE;
			playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_STOP;
			if (statusListener != null) {
				statusListener.onVideoStatus(playStatus);
			}
		}
	}

	/**
	 * A position of 0 is ignored, so this never asks the player to seek to 0.
	 */
	public synchronized void seekTo(int position) {
		lastPosition = NO_POSITION;
		if (position != 0 && this.isPlayerActive()) {
			player.seekTo(position);
		}
	}

	public synchronized int getDuration() {
		return (int) (this.isPlayerActive() ? player.getDuration() : 0);
	}

	/**
	 * Example: readings of 65400 ms then 64900 ms give 65 s then 64 s. The second is below
	 * lastPosition 65, so -1 is returned. Within one second, 65400 then 65100 both pass because 65
	 * <= 65. After completion, the duration is returned.
	 */
	public synchronized int getCurrentPosition() {
		if(this.isPlayerActive()&&this.state!=STATE_COMPLETED){
			long msec = player.getCurrentPosition();
			// whole seconds, used to drop positions that go backwards
			long relativeMsec = msec / 1000;
			if(lastPosition<=relativeMsec){
				lastPosition=relativeMsec;
				return (int)msec;
			}else
				return -1;
		}else if (this.state==STATE_COMPLETED){
			return (int) player.getDuration();
		}
		return -1;
	}

	public synchronized PanoPlayer.VideoStatus getPlayStatus() {
		return playStatus;
	}

	/**
	 * Makes GL calls, so it needs a current GL context on the calling thread. It creates an OES
	 * texture with edge clamping and linear filtering, wraps it in a SurfaceTexture and listens
	 * for its frames.
	 */
	final synchronized SurfaceTexture createSurfaceTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(TEXTURE_EXTERNAL_OES, textures[0]);
		GLES20.glTexParameteri(TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		this.textureId = textures[0];
		Log.d(TAG, "createSurfaceTexture textureName:" + this.textureId);
		SurfaceTexture texture = new SurfaceTexture(textures[0]);
		texture.setOnFrameAvailableListener(this);
		return texture;
	}

	/**
	 * Only sets flags and does no GL work; updateTexImage is left to renderFrame.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		this.frameAvailable = true;
		frameReady = true;
		if (this.frameDirty) {
			this.frameDirty = false;
		}
	}

	public boolean isFrameReady() {
		return frameReady;
	}

	/**
	 * Returns null when there is no player, the video width is 0 or the frame copy fails.
	 * Otherwise it fills a new ARGB bitmap at video size.
	 */
	public Bitmap captureFrame() {
		Bitmap bitmap = null;
		if (player == null || player.getVideoWidth() == 0) {
			return bitmap;
		}
		Bitmap temp = Bitmap.createBitmap(player.getVideoWidth(), player.getVideoHeight(), Bitmap.Config.ARGB_8888);
		if (player.getCurrentFrame(temp)) {
			bitmap = temp;
		}
		return bitmap;
	}

	/**
	 * Updates the texture when a frame is pending, publishes PLAYING once and reports progress.
	 * Because it calls updateTexImage and glBindTexture, it needs the texture's GL context.
	 */
	public void renderFrame() {
		synchronized (this) {

			// Once frames have arrived, playback forces an update on every call even without a new
			// frame callback.
			if (this.state == STATE_PLAYING && this.wantPlaying && frameReady && !frameAvailable) {
				this.frameAvailable = true;
			}
			if (frameAvailable) {
				frameAvailable = false;
				if (surfaceTexture != null) {
					surfaceTexture.updateTexImage();
					if (this.playerHost.renderer != null) {
						// The first update leaves videoFrameReady false and stores the absolute
						// diagonal scale. For example, matrix entries of -0.5 and 0.75 give scaleX
						// 0.5 and scaleY 0.75.
						if (frameCounter != 0) {
							this.playerHost.renderer.videoFrameReady = true;
						} else {
							this.playerHost.renderer.videoFrameReady = false;
							frameCounter++;
							float[] matrix = new float[16];
							surfaceTexture.getTransformMatrix(matrix);
							scaleX = Math.abs(matrix[0]);
							scaleY = Math.abs(matrix[5]);
						}
					}
				}
			}
			// PLAYING is sent at most once per open, on the first render, unless the status is
			// already PLAYING.
			if (!started) {
				if ((statusListener != null) && (playStatus != PanoPlayer.VideoStatus.VIDEO_STATUS_PLAYING)) {
					playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_PLAYING;
					statusListener.onVideoStatus(playStatus);
				}
				started = true;
			}
			// Sends position, buffered position and duration through onVideoSize only when
			// getCurrentPosition accepts the reading.
			if (statusListener != null) {
				if (isPlayerActive() && getCurrentPosition() != -1) {
					statusListener.onVideoSize(getCurrentPosition(), getBufferedPosition(), getDuration());
				}
			}
			// Binds the OES texture last, so it is left bound when this method returns.
			GLES20.glBindTexture(TEXTURE_EXTERNAL_OES, textureId);
		}
	}

	public PointF getTextureScale() {
		return new PointF(scaleX, scaleY);
	}

	/**
	 * The cast binds to bufferPercent alone, so 37.5 becomes 37. With a duration of 200000 ms, the
	 * result is 37 * 200000 / 100 = 74000.
	 */
	synchronized public int getBufferedPosition() {
		return (int) bufferPercent * getDuration() / 100;
	}

	synchronized public int getBufferPercent() {
		return (int) bufferPercent;
	}

	/**
	 * Releases the player, then deletes the texture through GL and releases the SurfaceTexture, so
	 * it needs the GL thread.
	 */
	synchronized public void destroy() {
		releasePlayer(true);
		if (this.textureId > 0) {
			int[] textures = new int[1];
			textures[0] = this.textureId;
			GLES20.glDeleteTextures(1, textures, 0);
			this.textureId = -1;
		}
		if (this.surfaceTexture != null) {
			this.surfaceTexture.release();
			this.surfaceTexture = null;
		}
	}

	/**
	 * Exceptions from the native teardown are swallowed, so the reference is cleared and state
	 * returns to IDLE whenever a player exists.
	 */
	synchronized public void releasePlayer(boolean cleanregistry) {
		this.wantPlaying = false;
		if (player != null) {
			Log.d(TAG, "release start");
			try {
				player.a();
				player.release();
			} catch (Exception dex) {
			}
			player = null;
			this.state = STATE_IDLE;
			Log.d(TAG, "release end");
		}
	}

	/**
	 * Keeps the player object but sets IDLE, so isPlayerActive stays false until a new prepare
	 * completes.
	 */
	synchronized public void resetPlayer(boolean cleanregistry) {
		if (player != null) {
			Log.d(TAG, "reset start");
			try {
				player.a();
				player.reset();
			} catch (Exception dex) {
			}
			this.state = STATE_IDLE;
			Log.d(TAG, "reset end");
		}
	}

	// Forwards the player's info object to the host's video listener.
	@Override
	public void a(IMediaPlayer mp, IjkTimedText what) {
		VideoEventListener listener = playerHost.getVideoListener();
		if (listener != null) {
			listener.onVideoInfo(what);
		}
	}

	/**
	 * Hook with an empty default body, called from the prepared callback after any start.
	 */
	public static class PreparedListener {
		public void notifyPrepared(IMediaPlayer mp) {
		}
	}

	public void setPreparedListener(PreparedListener listener) {
		this.preparedListener = listener;
	}

	// Player prepared.
	@Override
	synchronized public void a(IMediaPlayer mp) {
		AppLog.d(TAG, "onPrepared");
		surfaceReadyListener = new SurfaceTextureAttacher(this);
		this.playerHost.pendingTasks.add(surfaceReadyListener);
		playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_PREPARED;
		this.state = STATE_PREPARED;
		if (this.canResume()) {
			player.start();
		}
		if (preparedListener != null) {
			preparedListener.notifyPrepared(mp);
		}
		if (playerHost.getVideoListener() != null) {
			playerHost.getVideoListener().onPrepared();
		}
	}

	public boolean isHardwareDecoder() {
		return IjkMediaPlayer.ae;
	}

	// Playback completed.
	@Override
	synchronized public void b(IMediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		this.state = STATE_COMPLETED;
		if ((statusListener != null) && (playStatus != PanoPlayer.VideoStatus.VIDEO_STATUS_FINISH)) {
			playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_FINISH;
			statusListener.onVideoStatus(playStatus);
		}
	}

	// Buffering update.
	@Override
	synchronized public void a(IMediaPlayer arg0, int arg1, int arg2) {
		if (started) {
			if (playStatus != PanoPlayer.VideoStatus.VIDEO_STATUS_STOP) {
				bufferPercent = arg2;
				if (arg1 == 100) {
					if ((statusListener != null) && (playStatus == PanoPlayer.VideoStatus.VIDEO_STATUS_BUFFER_EMPTY)) {
						playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_PLAYING;
						statusListener.onVideoStatus(playStatus);
					}
				} else {
					if ((statusListener != null) && (playStatus == PanoPlayer.VideoStatus.VIDEO_STATUS_PLAYING)) {
						playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_BUFFER_EMPTY;
						statusListener.onVideoStatus(playStatus);
					}
				}
			}
		}
	}

	// Player error.
	@Override
	public boolean b(IMediaPlayer arg0, int arg1, int arg2) {
		Log.d(TAG, "mediaplayer error");
		// ERROR makes isPlayerActive false. The player is stopped and released here before the
		// reopen below.
		this.state = STATE_ERROR;
		Log.e("ceshi", "onError,arg1:" + arg1 + ",arg2:" + arg2);
		// Returns true only for the hardware decoder case, which is recovered by reopening.
		boolean handled = true;
		// hardware decoder failure
		if (arg2 == -1000) {
			if (statusListener != null) {
				statusListener.onVideoStatus(PanoPlayer.VideoStatus.VIDEO_STATUS_HW_TO_AVCODEC);
			}
			Log.e(TAG, "hw decoder failure, ready switch to avcodec!");
			//关闭当前播放器
			player.stop();
			player.release();

			// Creates the list if needed, then sets a matching hw_decoder codec option to "false"
			// or adds a new one, so nativeInvokeHandler answers false for the reopened player.
			if (optionList == null) {
				optionList = new ArrayList<PanoOption>(1);
			}

			PanoOption panoOption = null;
			for (PanoOption option : optionList) {
				if (option.isValid() && option.category == OptionCategory.OPT_CATEGORY_CODEC
						&& option.key.equalsIgnoreCase("hw_decoder")) {
					panoOption = option;
				}
			}
			if (panoOption == null) {
				panoOption = new PanoOption(OptionCategory.OPT_CATEGORY_CODEC, "hw_decoder", "false");
				optionList.add(panoOption);
			} else {
				panoOption.value = "false";
			}

			//重新打开视频
			openVideo();
		} else {
			handled = false;
			if (statusListener != null) {
				statusListener.onVideoError(PanoPlayer.ErrorStatus.ERRORSTATUS_NERWORK, "视频格式错误，或者网络异常");
			}
		}
		return handled;
	}

	// Seek completed.
	@Override
	public void c(IMediaPlayer mp) {
		Log.d(TAG, "onSeekComplete" + mp.getCurrentPosition());
	}

	/**
	 * Needs a player, which is null before openVideo and after a release.
	 */
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	// Player info event.
	@Override
	public boolean c(IMediaPlayer mp, int what, int extra) {
		if (playStatus != PanoPlayer.VideoStatus.VIDEO_STATUS_STOP) {
			switch (what) {
				case -1010:
					if (statusListener != null) {
						statusListener.onVideoError(PanoPlayer.ErrorStatus.ERRORSTATUS_FORMAT, "视频格式错误");
					}
					break;
				case -1004:
					if (statusListener != null) {
						statusListener.onVideoError(PanoPlayer.ErrorStatus.ERRORSTATUS_NERWORK, "网络异常");
					}
					break;
				case -110:
					if (statusListener != null) {
						statusListener.onVideoError(PanoPlayer.ErrorStatus.ERRORSTATUS_NERWORK, "网络异常");
					}
					break;
				case 3:
					Log.e(TAG, "video rendering start");
					break;
				case 701:
					if ((statusListener != null) && (playStatus == PanoPlayer.VideoStatus.VIDEO_STATUS_PLAYING)) {
						playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_BUFFER_EMPTY;
						statusListener.onVideoStatus(playStatus);
					}
					break;
				case 702:
					if ((statusListener != null) && (playStatus == PanoPlayer.VideoStatus.VIDEO_STATUS_BUFFER_EMPTY)) {
						playStatus = PanoPlayer.VideoStatus.VIDEO_STATUS_PLAYING;
						statusListener.onVideoStatus(playStatus);
					}
					break;
			}
		}
		return false;
	}

	// Video size changed.
	@Override
	public void a(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
		Log.d(TAG, "onVideoSizeChanged");

	}
}
