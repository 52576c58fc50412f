/*
 * Wraps an android.media.MediaPlayer that draws on a SurfaceView, keeps a status value and reports
 * changes as EventHandler events. init creates the player and its listeners and binds the surface.
 * setMediaPath resets the player and starts asynchronous preparation; onPrepared then applies any
 * pending seek and either starts playback or reports a pause. The surface view is followed through
 * a SurfaceHolder callback, and the view is resized from the parent size, margins and video size.
 * Frames are captured with PixelCopy or MediaMetadataRetriever, and time spent playing is added up
 * to turn the player's frame metrics into rates.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoder;

import org.videolan.libvlc.EventHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 播放器: 由 android.media.MediaPlayer 播放到 SurfaceView, 事件经 EventHandler 发出
 * (播放中/暂停/停止/结束/出错/首帧). 各具体播放器类型共用这一实现.
 */
public abstract class AbsMediaPlayerLib {
    /**
     * Uses the concrete subclass name, so logs show which player type wrote them.
     */
    protected final String TAG = getClass().getSimpleName();

    public enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARED, PLAYER_PLAYING, PLAYER_PAUSE, PLAYER_STOP, PLAYER_END, PLAYER_PLAYBACK_END, PLAYER_ERR
    }

    protected final Context context;
    protected SurfaceView surfaceView;
    protected MediaPlayer player;
    /**
     * Written by player listeners and by callers through setStatus; volatile, so a read from
     * another thread sees the latest value.
     */
    protected volatile PLAYER_STATUS status = PLAYER_STATUS.PLAYER_IDLE;
    protected boolean hwDecode;
    protected String mediaPath;
    protected int mediaType;
    protected boolean isPlayBack;
    protected boolean mute;
    protected int avDataPort;
    protected int streamEncType;
    /**
     * Position in ms to apply once preparation finishes; -1 means there is none.
     */
    protected long pendingSeek = -1;
    /**
     * When true, onPrepared reports a pause instead of starting, and then clears the flag.
     */
    protected boolean pauseAfterPrepared;
    /**
     * True from onPrepared until the next setMediaPath, stop or release; the getters, seek, pause
     * and speed calls check it before touching the player.
     */
    private boolean prepared;
    private int aspectRatio;
    private int parentWidth;
    private int parentHeight;
    /**
     * Left, top, right and bottom margins, in that index order.
     */
    private final int[] margin = new int[4];
    /**
     * Wall-clock start of the current playing stretch, or 0 when not playing; playingMs adds up
     * the stretches already finished.
     */
    private long playingSince;
    private long playingMs;
    private VCallBack<Object> videoSizeCallback;
    /**
     * The holder that surfaceCallback is registered on, kept so the callback can be removed when
     * the view changes.
     */
    private SurfaceHolder callbackHolder;
    private SurfaceHolder.Callback surfaceCallback;

    /** 最近一帧的截图, 供截取封面 */
    public final IDecoder decoder = new IDecoder() {
        @Override
        public CacheBitmap getShowCacheBitmap() {
            // Captures on demand through grabFrame, so this is null on the main thread or while
            // the video size is unknown.
            Bitmap b = grabFrame();
            return b == null ? null : new CacheBitmap(b);
        }
    };

    public AbsMediaPlayerLib(SurfaceView surfaceView, Context context, boolean hwDecode) {
        this.surfaceView = surfaceView;
        this.context = context;
        this.hwDecode = hwDecode;
    }

    /**
     * Sends an event with an empty Bundle; only the end-of-media event carries data.
     */
    protected void post(int event) {
        EventHandler.getInstance().callback(event, new Bundle());
    }

    public void init() {
        // Releases any earlier player first, so calling init again drops the old player and its
        // pending preparation.
        release();
        player = new MediaPlayer();
        prepared = false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                status = PLAYER_STATUS.PLAYER_PREPARED;
                // Resizes the view now that the video size is known.
                updateZoomMode();
                if (pendingSeek >= 0) {
                    // A seek asked for before preparation is applied here, before playback starts.
                    mp.seekTo((int) pendingSeek);
                    pendingSeek = -1;
                }
                // This is where pauseWhenReady takes effect: the player is prepared but not
                // started, and the status reads as paused.
                if (pauseAfterPrepared) {
                    pauseAfterPrepared = false;
                    status = PLAYER_STATUS.PLAYER_PAUSE;
                    post(EventHandler.MediaPlayerPaused);
                    return;
                }
                startPlayer();
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    post(EventHandler.MediaPlayerVout);
                }
                // Returning false marks the info as not handled here.
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the playing-time clock, so the frame-rate averages leave out time after
                // the end.
                accountPlaying();
                // isPlayBack only chooses which end status is set; the event is the same in both
                // cases.
                status = isPlayBack ? PLAYER_STATUS.PLAYER_PLAYBACK_END : PLAYER_STATUS.PLAYER_END;
                Bundle end = new Bundle();
                // The end event carries the file name of mediaPath under the key "url".
                end.putString("url", FileUtils.getFileName(mediaPath));
                EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, end);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VLog.e(TAG, "onError " + what + "/" + extra + " " + mediaPath);
                accountPlaying();
                status = PLAYER_STATUS.PLAYER_ERR;
                // MEDIA_ERROR_UNSUPPORTED can arrive in either what or extra; both give the
                // unsupported event, and every other error gives the general error event.
                post(what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                        ? EventHandler.MediaPlayUnsupport : EventHandler.MediaPlayerEncounteredError);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                onVideoSize(width, height);
            }
        });
        // Applies a mute setting that may have been made before this player existed.
        player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        attachSurface();
    }

    public void init(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        init();
    }

    /** 视频尺寸确定后报告是否有画面 */
    public void setVideoSizeCallback(VCallBack<Object> callback) {
        videoSizeCallback = callback;
    }

    /** 视频尺寸已知(或为0表示没有画面)时调用 */
    protected void onVideoSize(int width, int height) {
        updateZoomMode();
        if (videoSizeCallback != null) {
            // Reports true only when both sizes are positive; an audio-only source gives 0x0 and
            // false.
            videoSizeCallback.callBack(width > 0 && height > 0);
        }
    }

    public void updateSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        attachSurface();
    }

    private void attachSurface() {
        // Without a player there is nothing to bind; init calls this again once a player exists.
        if (player == null) {
            return;
        }
        if (surfaceView == null) {
            player.setDisplay(null);
            return;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        // Binds now only if the surface already exists; otherwise surfaceCreated binds it later.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setDisplay(holder);
        }
        // Removes the callback from the old holder, so a previous view can no longer rebind or
        // clear the display.
        if (callbackHolder != null) {
            callbackHolder.removeCallback(surfaceCallback);
        }
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                // The holder check ignores callbacks from a holder that no longer belongs to the
                // current view.
                if (player != null && surfaceView != null && surfaceView.getHolder() == h) {
                    player.setDisplay(h);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                if (player != null && surfaceView != null && surfaceView.getHolder() == h) {
                    // Clearing the display when the surface goes away stops the player from
                    // drawing on a destroyed surface.
                    player.setDisplay(null);
                }
            }
        };
        holder.addCallback(surfaceCallback);
        callbackHolder = holder;
    }

    /** type: 调用方对来源的分类(本地/网络等), 只用于日志 */
    public void setMediaPath(String path, int type) throws UnsupportPlayerException {
        // Creates the player on first use, so setMediaPath works without an earlier init.
        if (player == null) {
            init();
        }
        mediaPath = path;
        mediaType = type;
        // Cleared before reset, so getters and seeks leave the player alone during the switch; a
        // seek made now is kept in pendingSeek.
        prepared = false;
        try {
            // reset returns the player to idle so a new source can be set; volume and surface are
            // applied again after it.
            player.reset();
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
            attachSurface();
            player.setDataSource(path.startsWith("file://") ? path.substring(7) : path);
            status = PLAYER_STATUS.PLAYER_IDLE;
            // callers set a path and seek or wait for onPlay: preparing starts it (pauseWhenReady stops it there)
            player.prepareAsync();
        } catch (Exception e) {
            VLog.e(TAG, "setMediaPath " + path + " type " + type, e);
            status = PLAYER_STATUS.PLAYER_ERR;
            // Any failure sets the error status and is thrown again as UnsupportPlayerException
            // with the path and cause.
            throw new UnsupportPlayerException(path + ": " + e);
        }
    }

    /** bufferMs: 缓冲时长, 系统播放器自行管理; 从头播放 */
    public void setMediaPath(String path, int type, int bufferMs) throws UnsupportPlayerException {
        setMediaPath(path, type);
    }

    public void setMediaPath(String path, int type, boolean pauseWhenReady) throws UnsupportPlayerException {
        setMediaPath(path, type);
        // Set right after preparation is started; onPrepared reads the flag when preparation
        // finishes.
        pauseAfterPrepared = pauseWhenReady;
    }

    public void play() {
        // Does nothing before a path has been set.
        if (player == null || mediaPath == null) {
            return;
        }
        // Once prepared, playback starts directly; otherwise preparation is requested, and
        // onPrepared starts playback.
        if (prepared) {
            startPlayer();
            return;
        }
        try {
            // After stop, for example, the player must be prepared again, and onPrepared then
            // starts it.
            player.prepareAsync();
        } catch (IllegalStateException e) {
            VLog.e(TAG, "play", e);
        }
    }

    /**
     * Starts the clock used for frame-rate averaging and reports that playback is running.
     */
    private void startPlayer() {
        player.start();
        status = PLAYER_STATUS.PLAYER_PLAYING;
        playingSince = System.currentTimeMillis();
        post(EventHandler.MediaPlayerPlaying);
    }

    private void accountPlaying() {
        // Adds the current stretch once, then clears its start, so a pause followed by a stop does
        // not count it twice.
        if (playingSince > 0) {
            playingMs += System.currentTimeMillis() - playingSince;
            playingSince = 0;
        }
    }

    public void pause() {
        // Pauses only while actually playing, so a second pause posts no extra event.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            accountPlaying();
            status = PLAYER_STATUS.PLAYER_PAUSE;
            post(EventHandler.MediaPlayerPaused);
        }
    }

    public void stop() {
        if (player != null) {
            try {
                // The stopped event is posted even when the stop call itself throws.
                player.stop();
            } catch (IllegalStateException ignored) {
                // 未准备好时
            }
            // A stopped player must be prepared again before it can start, so prepared is cleared
            // and play will call prepareAsync.
            prepared = false;
            accountPlaying();
            status = PLAYER_STATUS.PLAYER_STOP;
            post(EventHandler.MediaPlayerStopped);
        }
    }

    private void release() {
        if (player != null) {
            // A released player cannot be used again, so the field is cleared; later calls take
            // the null path or create a new player.
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void destory() {
        accountPlaying();
        release();
        // Returns the status to idle, so isPause and getStatus stop reporting the old state.
        status = PLAYER_STATUS.PLAYER_IDLE;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isPause() {
        // Reads only the status, so it also reflects anything set through setStatus.
        return status == PLAYER_STATUS.PLAYER_PAUSE;
    }

    public PLAYER_STATUS getStatus() {
        return status;
    }

    public void setStatus(PLAYER_STATUS status) {
        this.status = status;
    }

    public long getCurTime() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long getTotalTime() {
        // getDuration can be -1 when the length is unknown, which is clamped to 0.
        return player != null && prepared ? Math.max(0, player.getDuration()) : 0;
    }

    /**
     * Before preparation the position is stored for onPrepared, and a later call replaces an
     * earlier one.
     */
    public void seekTo(long ms) {
        if (player != null && prepared) {
            player.seekTo((int) ms);
        } else {
            pendingSeek = ms;
        }
    }

    public void seekTo(int ms) {
        seekTo((long) ms);
    }

    /** 打开path并停在ms处 */
    public void seekToPause(String path, int type, long ms) {
        try {
            setMediaPath(path, type, true);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, "seekToPause " + path, e);
            return;
        }
        // Stored after opening, so onPrepared seeks there and then, because pauseWhenReady is set,
        // reports a pause instead of starting.
        pendingSeek = ms;
        play();
    }

    /** 缓存量 (callers pass a cache amount, as to setCachaBtimapFrame); playback starts at 0 */
    public void setPercent2Start(int percent) {
    }

    /** 倍速播放 */
    public void setSpeedinessPlay(float speed, int unused) {
        // PlaybackParams needs API 23; on older systems or before preparation the speed is
        // ignored, and the second argument is never read.
        if (player != null && prepared && Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            // Applies at once to an existing player; otherwise init or setMediaPath applies the
            // stored flag later.
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }

    private float metricsFps(boolean output) {
        // getMetrics needs API 26.
        if (player == null || Build.VERSION.SDK_INT < 26) {
            return 0;
        }
        // Total playing time includes the stretch that is still running.
        long ms = playingMs + (playingSince > 0 ? System.currentTimeMillis() - playingSince : 0);
        PersistableBundle m = player.getMetrics();
        if (m == null || ms <= 0) {
            return 0;
        }
        long frames = m.getLong(MediaPlayer.MetricsConstants.FRAMES, 0);
        long dropped = output ? m.getLong(MediaPlayer.MetricsConstants.FRAMES_DROPPED, 0) : 0;
        // 900 frames over 30000 ms of playing is 30 fps; the output rate subtracts dropped frames,
        // so 60 dropped gives 28.
        return (frames - dropped) * 1000f / ms;
    }

    public float getVideoDecodeFramesPerSecond() {
        return metricsFps(false);
    }

    public float getVideoOutputFramesPerSecond() {
        return metricsFps(true);
    }

    /** 1 软解, 2 硬解 (系统播放器由系统选解码器, 按设置报告) */
    public int getDecodeRType() {
        return hwDecode ? 2 : 1;
    }

    public void setHwDecodeMode(boolean hw) {
        hwDecode = hw;
    }

    public void setPlayBack(boolean playBack) {
        isPlayBack = playBack;
    }

    public void setAvDataPort(int port) {
        avDataPort = port;
    }

    /** 预览码流的编码类型(设备参数) */
    public void setStreamEncType(int type) {
        streamEncType = type;
    }

    /** 以下为解码缓存/帧率等调优参数, 系统播放器自行管理 */
    public void setCachaBtimapFrame(int frames, int seconds) {
    }

    public void setPreViewFrameRate(int fps) {
    }

    public void setPreviewCodeStreamExToCallBack(boolean ex) {
    }

    public void setPlaybackShowCache(boolean show) {
    }

    /** 0 铺满父布局, 其余按视频比例缩放 */
    public void setCurAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setShowSurfaceViewBottom(boolean bottom) {
        if (surfaceView != null) {
            // Media-overlay Z order places the surface above other media surfaces; bottom = true
            // turns that off.
            surfaceView.setZOrderMediaOverlay(!bottom);
        }
    }

    public void setSurfaceParentWidth(int w) {
        parentWidth = w;
    }

    public void setSurfaceParentHeight(int h) {
        parentHeight = h;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        margin[0] = left;
        margin[1] = top;
        margin[2] = right;
        margin[3] = bottom;
    }

    /** 按父布局大小与视频比例设置画面大小 */
    public void updateZoomMode() {
        final SurfaceView sv = surfaceView;
        // Needs a parent size; no resize happens until both width and height are set.
        if (sv == null || parentWidth <= 0 || parentHeight <= 0) {
            return;
        }
        // The space available is the parent size minus the margins.
        int w = parentWidth - margin[0] - margin[2];
        int h = parentHeight - margin[1] - margin[3];
        int vw = getVideoWidth();
        int vh = getVideoHeight();
        // Fits the video inside that space while keeping its ratio: for a 1000x500 space and
        // 1280x720 video, 720000 > 640000, so w = 500 × 1280 / 720 = 888 and the view is 888x500.
        // The products are computed as long.
        if (aspectRatio != 0 && vw > 0 && vh > 0) {
            if ((long) w * vh > (long) h * vw) {
                w = h * vw / vh;
            } else {
                h = w * vh / vw;
            }
        }
        final int fw = w;
        final int fh = h;
        // The layout change is posted, so it runs on the view's UI thread whichever thread calls
        // this.
        sv.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = sv.getLayoutParams();
                // A view that is not yet attached has no layout params and is left alone.
                if (lp == null) {
                    return;
                }
                lp.width = fw;
                lp.height = fh;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(margin[0], margin[1], margin[2], margin[3]);
                }
                sv.setLayoutParams(lp);
            }
        });
    }

    /** 从画面拷出当前帧(在后台线程调用) */
    protected Bitmap grabFrame() {
        final SurfaceView sv = surfaceView;
        int vw = getVideoWidth();
        int vh = getVideoHeight();
        // Returns null on the main thread because this method blocks waiting for the copy, and
        // before API 24 because PixelCopy is not available; the bitmap has the video's size, so
        // the copy is scaled to it.
        if (sv == null || vw <= 0 || vh <= 0 || Build.VERSION.SDK_INT < 24 || Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        final Bitmap bmp = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        // The result is delivered on its own thread, so this thread can wait on the latch.
        HandlerThread t = new HandlerThread("PixelCopy");
        t.start();
        try {
            PixelCopy.request(sv, bmp, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int result) {
                    ok[0] = result == PixelCopy.SUCCESS;
                    done.countDown();
                }
            }, new Handler(t.getLooper()));
            // Waits at most 2 s; on timeout ok stays false and null is returned.
            done.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            VLog.e(TAG, "grabFrame", e);
        } finally {
            t.quitSafely();
        }
        return ok[0] ? bmp : null;
    }

    public boolean snapshot(String savePath) {
        Bitmap b = grabFrame();
        // Saves at quality 90, and returns false when no frame was captured or saving failed.
        return b != null && FileUtils.saveBitmapToFile(b, 90, savePath);
    }

    /** 截取timeMs处的画面 */
    public boolean snapshot(String savePath, long timeMs) {
        // Local files are decoded at the requested time; network sources, or a failed decode, fall
        // back to copying the frame on screen.
        if (mediaPath != null && !StringUtils.isNetworkUrl(mediaPath)) {
            android.media.MediaMetadataRetriever r = new android.media.MediaMetadataRetriever();
            try {
                r.setDataSource(mediaPath.startsWith("file://") ? mediaPath.substring(7) : mediaPath);
                // getFrameAtTime takes microseconds, hence ms × 1000; OPTION_CLOSEST picks the
                // nearest frame, not only a key frame.
                Bitmap b = r.getFrameAtTime(timeMs * 1000, android.media.MediaMetadataRetriever.OPTION_CLOSEST);
                return b != null && FileUtils.saveBitmapToFile(b, 90, savePath);
            } catch (Exception e) {
                VLog.e(TAG, "snapshot " + timeMs, e);
            } finally {
                try {
                    // Released in finally, so the retriever is freed on every path.
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached for network sources and after a decode failure.
        return snapshot(savePath);
    }
}
