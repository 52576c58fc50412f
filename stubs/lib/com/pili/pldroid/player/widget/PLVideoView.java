// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays a local file or an http(s) url with MediaPlayer onto a TextureView sized by the display
 * aspect ratio. With the "video-data-callback" option, up to five frames a second are copied as
 * I420 to the video frame listener on a worker thread.
 */
public class PLVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    private static final String TAG = "PLVideoView";

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService frameWorker;
    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean prepared;
    private boolean startRequested;
    private long openTime;
    private long lastFrameTime;
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    private float playSpeed = 1f;
    private AVOptions options = new AVOptions();
    private View bufferingIndicator;
    private PLOnInfoListener onInfoListener;
    private PLOnErrorListener onErrorListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnPreparedListener onPreparedListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;
    private PLOnVideoFrameListener onVideoFrameListener;
    private final Runnable timeout = () -> fail(PLOnErrorListener.ERROR_CODE_TIMEOUT, "prepare timeout");

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public View getSurfaceView() {
        return textureView;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnVideoFrameListener(PLOnVideoFrameListener listener) {
        onVideoFrameListener = listener;
    }

    public void setVideoPath(String path) {
        release();
        this.path = path;
        openTime = SystemClock.elapsedRealtime();
        if (surface != null) {
            open();
        }
    }

    public void start() {
        startRequested = true;
        if (prepared && !player.isPlaying()) {
            player.start();
            applySpeed();
        }
    }

    public void pause() {
        startRequested = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        release();
        path = null;
    }

    public void setPlaySpeed(float speed) {
        playSpeed = speed;
        if (prepared && player.isPlaying()) {
            applySpeed();
        }
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        applyAspectRatio();
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M this stub leaves the speed unchanged, because MediaPlayer takes a
            // speed only through PlaybackParams from M on; PLDroid applies setPlaySpeed with its
            // own decoder on older Android versions too.
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(playSpeed));
        }
    }

    private void open() {
        log("open " + path);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            handler.removeCallbacks(timeout);
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - openTime));
            }
            if (startRequested) {
                mp.start();
                applySpeed();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            applyAspectRatio();
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (bufferingIndicator != null && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                bufferingIndicator.setVisibility(what == MediaPlayer.MEDIA_INFO_BUFFERING_START ? VISIBLE : GONE);
            }
            if (onInfoListener != null) {
                onInfoListener.onInfo(what, extra, null);
            }
            return true;
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            int code = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? PLOnErrorListener.ERROR_CODE_PLAYER_DIED
                    : extra == MediaPlayer.MEDIA_ERROR_IO ? PLOnErrorListener.ERROR_CODE_IO_ERROR
                    : extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? PLOnErrorListener.ERROR_CODE_TIMEOUT
                    : extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED
                    ? PLOnErrorListener.ERROR_CODE_UNSUPPORTED : PLOnErrorListener.MEDIA_ERROR_UNKNOWN;
            fail(code, what + "/" + extra);
            return true;
        });
        try {
            player.setDataSource(path);
            player.setSurface(surface);
            player.prepareAsync();
            handler.postDelayed(timeout, options.getInteger("timeout", 10000));
        } catch (Exception e) {
            fail(PLOnErrorListener.ERROR_CODE_IO_ERROR, e.getMessage());
        }
    }

    private void fail(int code, Object extra) {
        log("error " + code + " " + extra);
        release();
        if (onErrorListener != null) {
            onErrorListener.onError(code, extra);
        }
    }

    private void release() {
        handler.removeCallbacks(timeout);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void log(String message) {
        if (options.getInteger("log-level", 5) < 4) {
            Log.d(TAG, message);
        }
    }

    /** Sizes the texture: video size (origin), fitted inside, or covering the view (paved). */
    private void applyAspectRatio() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int w = width;
        int h = height;
        // Only the origin, fit and paved modes get their own handling here; any other value, such
        // as the 16:9 and 4:3 ratios that PLDroid also offers, falls into the fit branch below.
        if (aspectRatio == ASPECT_RATIO_ORIGIN) {
            w = videoWidth;
            h = videoHeight;
        } else {
            float scale = aspectRatio == ASPECT_RATIO_PAVED_PARENT
                    ? Math.max((float) width / videoWidth, (float) height / videoHeight)
                    : Math.min((float) width / videoWidth, (float) height / videoHeight);
            w = Math.round(videoWidth * scale);
            h = Math.round(videoHeight * scale);
        }
        textureView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(this::applyAspectRatio);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        } else if (path != null) {
            open();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        long now = SystemClock.elapsedRealtime();
        // This stub reads back the already rendered texture at most once per 200 ms and converts
        // it to I420 in Java, so a listener sees at most five frames a second; PLDroid hands over
        // each frame as it is decoded.
        if (onVideoFrameListener == null || options.getInteger("video-data-callback", 0) != 1 || now - lastFrameTime < 200) {
            return;
        }
        lastFrameTime = now;
        Bitmap frame = videoWidth > 0 ? textureView.getBitmap(videoWidth, videoHeight) : textureView.getBitmap();
        if (frame == null) {
            return;
        }
        if (frameWorker == null) {
            frameWorker = Executors.newSingleThreadExecutor();
        }
        PLOnVideoFrameListener listener = onVideoFrameListener;
        frameWorker.execute(() -> {
            byte[] i420 = toI420(frame);
            listener.onVideoFrameAvailable(i420, i420.length, frame.getWidth(), frame.getHeight(), AVOptions.VIDEO_FORMAT_I420, now);
        });
    }

    private static byte[] toI420(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] out = new byte[width * height * 3 / 2];
        int uIndex = width * height;
        int vIndex = uIndex + uIndex / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                out[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    out[uIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[vIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }
}
