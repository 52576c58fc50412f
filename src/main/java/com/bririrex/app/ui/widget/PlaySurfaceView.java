/*
 * Video player view that stacks a SurfaceView, a cover image, a buffering spinner and a centred
 * play button, and drives an AbsMediaPlayerLib created by MediaPlayerFactory. playVideo gives the
 * player a local path, a remote URL or, for an http URL with a download listener, a local proxy
 * URL, then starts a main-thread poller that compares the player status with the last one seen
 * every POLL_INTERVAL_MS. Only status changes update the spinner and button and reach
 * OnPlayStateListener; end states either replay when looping or stop the poller. Settings are kept
 * in fields so a player recreated by onPlayerUnSupport gets them again.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.networkvideo.HttpProxyServer;
import com.bumptech.glide.Glide;

/**
 * 视频播放控件：画面、封面、缓冲提示和中间的播放按钮；播放状态变化时回调监听
 */
public class PlaySurfaceView extends FrameLayout {

    public interface OnPlayClickListener {
        /** After the play button restarted playback. */
        void onPlayBtnClick(View v, PlaySurfaceView surface);

        /** After a tap on the picture paused playback. */
        void onPauseBtnClick(View v, PlaySurfaceView surface);

        void onSurfaceClick(View v, PlaySurfaceView surface);
    }

    public interface OnPlayStateListener {
        void onPlaying(AbsMediaPlayerLib mediaPlayerLib);

        void onPlayPause(AbsMediaPlayerLib mediaPlayerLib);

        void onPlayEnd(AbsMediaPlayerLib mediaPlayerLib);
    }

    /** 本地/网络文件播放器；不支持时改用兼容播放器 */
    private static final int PLAYER_TYPE_DEFAULT = 16;
    private static final int PLAYER_TYPE_COMPAT = 4;
    private static final long POLL_INTERVAL_MS = 300;

    private final SurfaceView surfaceView;
    private final ImageView coverView;
    private final ImageView playButton;
    private final ProgressBar cacheWait;
    /**
     * Bound to the main looper, so the poller and the view changes it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-read after onPlayerUnSupport, which destroys this instance and assigns a new one.
     */
    public AbsMediaPlayerLib mediaPlayer;
    private OnPlayClickListener onPlayClickListener;
    private OnPlayStateListener onPlayStateListener;
    private HttpServer.ProxyDownListener proxyDownListener;
    private HttpProxyServer proxy;
    /**
     * Status seen by the previous poll. playVideo sets it to null so the first poll always
     * reports, and the click handlers read it to choose between pause, resume and replay.
     */
    private AbsMediaPlayerLib.PLAYER_STATUS lastStatus;
    private String playingUrl;
    private boolean playLoop;
    private boolean supportPause = true;
    private boolean showCacheWait = true;
    /**
     * hwDecode and playback are stored so createPlayer can apply them to a replacement player.
     */
    private boolean hwDecode;
    private boolean playback;
    /**
     * Playable length in ms once the proxy download has stopped; -1 means no limit, and playVideo
     * resets it.
     */
    private long downFileDurationMs = -1;

    private final Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            // Reposts before checking, so the loop runs until the callback is removed; when
            // checkStatus removes it on a non-looping end, that removal comes after this post and
            // cancels it.
            handler.postDelayed(this, POLL_INTERVAL_MS);
            checkStatus();
        }
    };

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cacheWait = new ProgressBar(context);
        cacheWait.setVisibility(GONE);
        addView(cacheWait, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton = new ImageView(context);
        playButton.setVisibility(GONE);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // With a URL set, resumes from pause or replays from the start; the listener is told even
        // if nothing was ever played.
        playButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(playingUrl)) {
                resumeOrReplay();
            }
            if (onPlayClickListener != null) {
                onPlayClickListener.onPlayBtnClick(v, this);
            }
        });
        surfaceView.setOnClickListener(v -> {
            // Pauses only when the last polled status was playing; the pause reaches
            // OnPlayStateListener through the next poll, not from here.
            if (supportPause && lastStatus == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                mediaPlayer.pause();
                if (onPlayClickListener != null) {
                    onPlayClickListener.onPauseBtnClick(v, this);
                }
            }
            if (onPlayClickListener != null) {
                onPlayClickListener.onSurfaceClick(v, this);
            }
        });
        createPlayer(PLAYER_TYPE_DEFAULT);
    }

    private void createPlayer(int type) {
        // The context is cast to Activity, so this view must be created with an Activity context.
        // The first call comes from the constructor before any setter, so that player gets
        // hwDecode and playback as false.
        mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(surfaceView, (Activity) getContext(), type, hwDecode);
        mediaPlayer.init();
        mediaPlayer.setHwDecodeMode(hwDecode);
        mediaPlayer.setPlayBack(playback);
    }

    public AbsMediaPlayerLib getMediaPlayer() {
        return mediaPlayer;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public HttpServer.ProxyDownListener getProxyDownListener() {
        return proxyDownListener;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.onPlayClickListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.onPlayStateListener = listener;
    }

    public void setPlayCacheBtnBackground(int resId) {
        playButton.setImageResource(resId);
    }

    /** 缓冲时是否显示等待圈 */
    public void setCacheWaitLayout(boolean show) {
        this.showCacheWait = show;
        if (!show) cacheWait.setVisibility(GONE);
    }

    public void setHwDecodeMode(boolean hwDecode) {
        this.hwDecode = hwDecode;
        mediaPlayer.setHwDecodeMode(hwDecode);
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
        mediaPlayer.setPlayBack(playback);
    }

    public void setPlayLoop(boolean loop) {
        this.playLoop = loop;
    }

    /** 点击画面是否暂停 */
    public void setSupportPause(boolean supportPause) {
        this.supportPause = supportPause;
    }

    public void setMute(boolean mute) {
        mediaPlayer.setMute(mute);
    }

    /** 显示封面（本地路径或网络地址），show为false时隐藏 */
    public void setPlaybackCover(String coverPath, boolean show) {
        coverView.setVisibility(show ? VISIBLE : GONE);
        if (show && !TextUtils.isEmpty(coverPath)) {
            Glide.with(getContext()).load(coverPath).into(coverView);
        }
    }

    /**
     * @param url       本地路径或http地址
     * @param startTime 起始位置（毫秒）
     * @param listener  边下边播时的代理下载回调
     */
    public void playVideo(String url, long startTime, HttpServer.ProxyDownListener listener) {
        // An empty URL is ignored and current playback goes on unchanged.
        if (TextUtils.isEmpty(url)) return;
        playingUrl = url;
        proxyDownListener = listener;
        // Clearing lastStatus makes the first poll report the new playback even if its status
        // equals the old one.
        downFileDurationMs = -1;
        lastStatus = null;
        coverView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        if (showCacheWait) cacheWait.setVisibility(VISIBLE);
        // The previous call's proxy is stopped before a new one may be made.
        if (proxy != null) proxy.stop();
        // 边下边播: 经本地代理播放, 代理下载的同时回调listener
        proxy = listener != null && url.startsWith("http") ? new HttpProxyServer(url, null) : null;
        if (proxy != null) proxy.addProxyDownListener(listener);
        try {
            // Through the proxy the player gets a loopback URL with the proxy port and the
            // original URL as its path; the second argument is 1 for http sources and 2 otherwise.
            mediaPlayer.setMediaPath(proxy != null ? String.format("http://127.0.0.1:%s/%s", proxy.getPort(), url) : url,
                    url.startsWith("http") ? 1 : 2);
        } catch (UnsupportPlayerException e) {
            // On an unsupported source the proxy is discarded and the play button shows instead of
            // the spinner; the poller is not started.
            VLog.e("PlaySurfaceView", "playVideo " + url, e);
            if (proxy != null) proxy.stop();
            proxy = null;
            cacheWait.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
            return;
        }
        // The seek comes before play, and only for a positive start position.
        if (startTime > 0) {
            mediaPlayer.seekTo((int) startTime);
        }
        mediaPlayer.play();
        // Removing before posting keeps a single poller chain when playVideo runs while one is
        // already active.
        handler.removeCallbacks(statusPoller);
        handler.post(statusPoller);
    }

    public void seekTo(long position) {
        // With 30000 ms downloaded, a seek to 45000 goes to 30000; a negative limit means no
        // clamp.
        if (downFileDurationMs >= 0 && position > downFileDurationMs) {
            position = downFileDurationMs;
        }
        mediaPlayer.seekTo((int) position);
    }

    /** 边下边播的下载已停止，之后只能在已下载的durationMs内播放 */
    public void playStopDownFile(long durationMs) {
        this.downFileDurationMs = durationMs;
    }

    /** 当前播放器不支持该视频时改用兼容播放器 */
    public void onPlayerUnSupport() {
        // The new player gets no media path here; a later playVideo call supplies one.
        mediaPlayer.destory();
        createPlayer(PLAYER_TYPE_COMPAT);
    }

    public void stop() {
        // The poller is removed first, so this stop is never reported through OnPlayStateListener.
        handler.removeCallbacks(statusPoller);
        mediaPlayer.stop();
        cacheWait.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
    }

    /** 停止并显示封面 */
    public void stopPlay() {
        stop();
        // The cover reappears only if an image was loaded into it.
        if (coverView.getDrawable() != null) coverView.setVisibility(VISIBLE);
    }

    public void destory() {
        handler.removeCallbacks(statusPoller);
        // Unlike stop(), this also stops the proxy.
        if (proxy != null) proxy.stop();
        proxy = null;
        mediaPlayer.destory();
    }

    private void resumeOrReplay() {
        // After a pause, play continues from the current position; in any other state, end and
        // error included, the URL is played again from 0 with the same download listener.
        if (lastStatus == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
            mediaPlayer.play();
            playButton.setVisibility(GONE);
            handler.removeCallbacks(statusPoller);
            handler.post(statusPoller);
        } else {
            playVideo(playingUrl, 0, proxyDownListener);
        }
    }

    private void checkStatus() {
        AbsMediaPlayerLib.PLAYER_STATUS status = mediaPlayer.getStatus();
        // A status that stays the same across polls triggers nothing.
        if (status == lastStatus) return;
        lastStatus = status;
        if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            cacheWait.setVisibility(GONE);
            playButton.setVisibility(GONE);
            if (onPlayStateListener != null) onPlayStateListener.onPlaying(mediaPlayer);
        } else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
            playButton.setVisibility(VISIBLE);
            if (onPlayStateListener != null) onPlayStateListener.onPlayPause(mediaPlayer);
        } else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END || status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYBACK_END
                || status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR) {
            cacheWait.setVisibility(GONE);
            if (onPlayStateListener != null) onPlayStateListener.onPlayEnd(mediaPlayer);
            // Errors never loop. A looping end restarts from 0 through playVideo, which clears
            // lastStatus and keeps the poller running.
            if (playLoop && status != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR) {
                playVideo(playingUrl, 0, proxyDownListener);
            } else {
                playButton.setVisibility(VISIBLE);
                handler.removeCallbacks(statusPoller);
            }
        }
    }
}
