// Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player): decodes and plays nothing, but opens the data source, reads its size and length, reports prepared, size, seek, completion and errors as the player would, and posts a blank frame to its surface while playing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    private static final int OPT_CATEGORY_PLAYER = 4;
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    private static final int IJK_LOG_INFO = 4;
    private static final int TIMEOUT_MS = 10000;
    static final String KEY_VIDEO = "video";
    static final String KEY_WIDTH = "width";
    static final String KEY_HEIGHT = "height";
    static final String KEY_DURATION_US = "duration_us";

    /** Whether the video is decoded in hardware: never, since nothing is decoded here. */
    public static boolean ae;
    private static s nativeInvokeListener;
    private static int logLevel = IJK_LOG_INFO;

    /** Events go to the looper of the thread that made the player, or the main one. */
    private final Handler handler;
    private Context context;
    private Uri uri;
    private boolean looping;
    private boolean startOnPrepared = true;
    /** Raised by reset, so that a probe of an older source reports nothing. */
    private int generation;
    private boolean preparing;
    private boolean prepared;
    private boolean playing;
    private int videoWidth;
    private int videoHeight;
    private long durationMs;
    private long positionMs;
    private long playStartedAt;
    private Bundle mediaMeta;
    private Surface surface;

    // The buffering, info and timed text listeners and the native invoke listener are kept but
    // never called: nothing is streamed or decoded here.
    private IMediaPlayer.f preparedListener;
    private c_2.f simplePreparedListener;
    private IMediaPlayer.b_2 completionListener;
    private IMediaPlayer.a_2 bufferingListener;
    private IMediaPlayer.c_3 errorListener;
    private IMediaPlayer.d_2 infoListener;
    private IMediaPlayer.e seekListener;
    private IMediaPlayer.g timedTextListener;
    private IMediaPlayer.h sizeListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (looping) {
                positionMs = 0;
                playStartedAt = SystemClock.uptimeMillis();
                scheduleCompletion();
                return;
            }
            playing = false;
            positionMs = durationMs;
            if (completionListener != null) {
                completionListener.b(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Sets the listener the native decoder would ask about hardware decoding. */
    public static void a(s listener) {
        nativeInvokeListener = listener;
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    /** Only the player option start-on-prepared has an effect; the others tune decoding and streaming. */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    /**
     * Every string option is ignored here, while the real player hands it to its native layer to
     * tune demuxing, decoding and playback.
     */
    public void setOption(int category, String name, String value) {
    }

    /** The surface the decoder draws into: a playing video's frame is shown on it at once. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        showFrame();
    }

    /** Nothing is played, so there is no sound to set. */
    public void setVolume(float left, float right) {
    }

    /** Nothing is played, so nothing needs keeping awake. */
    public void setWakeMode(Context context, int mode) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (this.uri != null) {
            throw new IllegalStateException("data source already set");
        }
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    /** setDataSource */
    public void a(Context context, Uri uri) throws IOException {
        setDataSource(context, uri);
    }

    /** setLooping */
    public void b(boolean looping) {
        this.looping = looping;
    }

    public void a(IMediaPlayer.f listener) {
        preparedListener = listener;
    }

    public void a(c_2.f listener) {
        simplePreparedListener = listener;
    }

    public void a(IMediaPlayer.b_2 listener) {
        completionListener = listener;
    }

    public void a(IMediaPlayer.a_2 listener) {
        bufferingListener = listener;
    }

    public void a(IMediaPlayer.c_3 listener) {
        errorListener = listener;
    }

    public void a(IMediaPlayer.d_2 listener) {
        infoListener = listener;
    }

    public void a(IMediaPlayer.e listener) {
        seekListener = listener;
    }

    public void a(IMediaPlayer.g listener) {
        timedTextListener = listener;
    }

    public void a(IMediaPlayer.h listener) {
        sizeListener = listener;
    }

    /** resetListeners */
    public void a() {
        preparedListener = null;
        simplePreparedListener = null;
        completionListener = null;
        bufferingListener = null;
        errorListener = null;
        infoListener = null;
        seekListener = null;
        timedTextListener = null;
        sizeListener = null;
    }

    /** Opens the source off the calling thread; prepared or an error follows on the player's looper. */
    public void prepareAsync() {
        if (uri == null || preparing || prepared) {
            throw new IllegalStateException("no data source, or prepared already");
        }
        preparing = true;
        final int prepareGeneration = generation;
        final Uri source = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                probe(prepareGeneration, source);
            }
        }, TAG).start();
    }

    /** prepareAsync */
    public void g() {
        prepareAsync();
    }

    public void start() {
        if (prepared && !playing) {
            playing = true;
            playStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
            showFrame();
        }
    }

    /** start */
    public void h() {
        start();
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    /** pause */
    public void j() {
        pause();
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        positionMs = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
        if (playing) {
            playStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekListener != null) {
                    seekListener.c(IjkMediaPlayer.this);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        // Position here is clock time since start, not the decoded position the real player
        // reports. For example, positionMs 2000 with 1500 ms of uptime since start gives 3500,
        // capped at the duration when that is known.
        long position = positionMs + SystemClock.uptimeMillis() - playStartedAt;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int l() {
        return videoWidth;
    }

    @Override
    public int m() {
        return videoHeight;
    }

    /** No frame is ever decoded, so none can be copied. */
    public boolean getCurrentFrame(Bitmap bitmap) {
        return false;
    }

    /** getMediaMeta: null until prepared. */
    public Bundle D() {
        return mediaMeta;
    }

    public void reset() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        uri = null;
        preparing = false;
        prepared = false;
        playing = false;
        videoWidth = 0;
        videoHeight = 0;
        durationMs = 0;
        positionMs = 0;
        mediaMeta = null;
    }

    public void release() {
        reset();
        a();
    }

    /** release */
    public void p() {
        release();
    }

    /** Nothing is decoded, so the frame is blank; posting it tells the surface's consumer that a frame came. */
    private void showFrame() {
        if (playing && surface != null && surface.isValid()) {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            surface.unlockCanvasAndPost(canvas);
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (durationMs > 0) {
            // Completion comes from this timer when the probed length runs out, not from reaching
            // the end of the stream as in the real player. With duration 10000 and position 4000
            // it fires after 6000 ms; with no known length (0) it never fires.
            handler.postDelayed(completion, Math.max(0, durationMs - positionMs));
        }
    }

    /** Runs off the player's thread: checks that the source can be read and reads its size and length. */
    private void probe(final int prepareGeneration, Uri source) {
        int error = 0;
        int width = 0;
        int height = 0;
        long duration = 0;
        String scheme = source.getScheme();
        boolean network = "http".equals(scheme) || "https".equals(scheme);
        try {
            if (network) {
                URLConnection connection = new URL(source.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.getInputStream().close();
            } else if (scheme == null || "file".equals(scheme) || "content".equals(scheme)
                    || "android.resource".equals(scheme)) {
                if (scheme == null) {
                    source = Uri.fromFile(new File(source.toString()));
                }
                InputStream in = context.getContentResolver().openInputStream(source);
                if (in == null) {
                    throw new IOException("cannot open " + source);
                }
                in.close();
            } else {
                // Only http, https, file, content and android.resource URIs and paths without a
                // scheme open here. The real FFmpeg-based player also opens other protocols such
                // as rtmp, which end here in an IO error.
                throw new IOException("no " + scheme + " stream can be opened here");
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (network) {
                    retriever.setDataSource(source.toString(), new HashMap<String, String>());
                } else {
                    retriever.setDataSource(context, source);
                }
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                retriever.release();
            }
        } catch (IOException | SecurityException e) {
            log("cannot open " + source + ": " + e);
            error = MEDIA_ERROR_IO;
        } catch (RuntimeException e) {
            log("not a playable medium " + source + ": " + e);
            error = MEDIA_ERROR_UNSUPPORTED;
        }
        final int openError = error;
        final int videoWidth = width;
        final int videoHeight = height;
        final long duration2 = duration;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepareGeneration != generation) {
                    return;
                }
                preparing = false;
                if (openError != 0) {
                    if (errorListener == null || !errorListener.b(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, openError)) {
                        if (completionListener != null) {
                            completionListener.b(IjkMediaPlayer.this);
                        }
                    }
                    return;
                }
                onPrepared(videoWidth, videoHeight, duration2);
            }
        });
    }

    private void onPrepared(int width, int height, long duration) {
        videoWidth = width;
        videoHeight = height;
        durationMs = duration;
        positionMs = 0;
        mediaMeta = new Bundle();
        // Only the duration and the video width and height are filled in, unlike the real player's
        // metadata, which also holds the format, the bitrate and a list of streams.
        mediaMeta.putString(KEY_DURATION_US, String.valueOf(duration * 1000));
        if (width > 0 && height > 0) {
            Bundle video = new Bundle();
            video.putString(KEY_WIDTH, String.valueOf(width));
            video.putString(KEY_HEIGHT, String.valueOf(height));
            mediaMeta.putBundle(KEY_VIDEO, video);
            if (sizeListener != null) {
                // The sample aspect ratio is always reported as 1:1 here, whereas the real player
                // passes the stream's own ratio.
                sizeListener.a(this, width, height, 1, 1);
            }
        }
        prepared = true;
        if (preparedListener != null) {
            preparedListener.a(this);
        }
        if (simplePreparedListener != null) {
            simplePreparedListener.a(this);
        }
        if (startOnPrepared) {
            start();
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void log(String message) {
        if (logLevel <= IJK_LOG_INFO) {
            Log.i(TAG, message);
        }
    }
}
