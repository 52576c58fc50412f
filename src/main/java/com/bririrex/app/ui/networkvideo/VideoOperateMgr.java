/*
 * Plays videos for many registered VVideoView instances through one shared media player and one
 * shared AudioPlayer, so only one view holds playback at a time. Activities register first, and
 * each of their views is then wrapped in a VideoOperateBean. curVideoView marks which bean
 * currently owns the player, and getCurOperate resolves it. reInitVideoView loads a URL into a
 * bean, and startPlay binds the player to that bean's surface. startPlay feeds the player either a
 * local or cached file, or, for network URLs, a local proxy address once connectivity is reported.
 * Player events arrive on uiHandler, which updates the current bean, polls the playback time and
 * pauses or stops the bean; lifecycle calls must be forwarded so beans are stopped and dropped
 * with their activity.
 */
package com.bririrex.app.ui.networkvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.AudioPlayer;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.widget.VVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.videolan.libvlc.EventHandler;

public class VideoOperateMgr {
    private static final String TAG = "VideoOperateMgr";
    /**
     * Created lazily by getInstance; every caller shares this one player, bean set and handler.
     */
    private static VideoOperateMgr mgr;
    /**
     * Set only by init, and only if AppLib is already initialised; while it is null, uncached
     * network videos are never loaded.
     */
    private static NetworkMgr netMgr;
    /**
     * The bean most recently passed to startPlay. unSupportLocalPlay retries it, and cache
     * progress (onCache) is reported on it. It is cleared when its activity is destroyed.
     */
    private VideoOperateBean lastVideoBean;
    /**
     * View whose bean currently owns the player; null means nothing is current. stopPlay clears
     * it, and the handler and the connectivity callbacks check it before acting.
     */
    private VVideoView curVideoView;
    /**当前视频url*/
    private String curVideoUrl;
    /**
     * At most one proxy exists; startProxy stops the previous one before creating another, and
     * stopPlay stops it too.
     */
    private HttpProxyServer proxy;
    private OnSeekBarOperationListener onSeekBarOperationListener;
    /**
     * Limits the player fallback in unSupportLocalPlay to one attempt; message 274 resets it to 0.
     */
    private int errorCount;
    /**
     * Attached to each proxy created afterwards; it is cleared when any registered activity is
     * destroyed.
     */
    private HttpServer.ProxyDownListener proxyDownListener;
    /**
     * Self-posted message that drives position polling; each tick reposts itself after
     * REFRESH_CHANGED_POS milliseconds until the bean allows a stop.
     */
    public static final int MediaPlayerPositionChanged = 4068;
    //刷新时间计数
    public static final int REFRESH_CHANGED_POS = 300;
    @SuppressLint("HandlerLeak")
    private WeakHandler<VideoOperateMgr> uiHandler = new WeakHandler<VideoOperateMgr>(this) {
        @Override
        public void handleMessage(Message msg) {
            VideoOperateBean videoOperateBean = getCurOperate();
            if (videoOperateBean == null) {
                return;
            }
            switch (msg.what) {
                case 259:
                    // msg.obj must be a Bundle carrying the int "cache_value"; the value goes
                    // straight to the bean.
                    int cacheValue = ((Bundle) msg.obj).getInt("cache_value");
                    videoOperateBean.onCache(cacheValue);
                    break;
                case 260:
                    videoOperateBean.onPlay();
                    // Mute is applied to the video before the bean's separate audio URL starts, so
                    // muted videos let only the side track be heard.
                    mute(videoOperateBean);
                    audioPlayer.play(videoOperateBean.audioUrl, true);
                    // Starts the polling loop; cases 265 and 268 and the loop itself remove it
                    // again.
                    uiHandler.sendEmptyMessage(MediaPlayerPositionChanged);
                    break;
                case 261:
                    pausePlay(videoOperateBean);
                    break;
                case 265:
                    VLog.v(TAG, "MediaPlayerEndReached");
                    stopPlay(videoOperateBean);
                    uiHandler.removeMessages(MediaPlayerPositionChanged);
                    break;
                case 266:
                    // Also reached from proxyCallback on network or proxy errors. It pauses only
                    // when the bean's isAllowStopNow accepts the player's current time.
                    if (videoOperateBean.isAllowStopNow(mediaPlayer.getCurTime())) {
                        pausePlay(videoOperateBean);
                    }
                    break;
                case 268:
                    VLog.i(TAG, "MediaPlayerEndReached");
                    stopPlay(videoOperateBean);
                    uiHandler.removeMessages(MediaPlayerPositionChanged);
                    break;
                case 274:
                    // Zoom is recalculated from the view's current size before the bean is
                    // notified. viewOut follows 200 ms later through message 515.
                    updateZoomMode(videoOperateBean);
                    videoOperateBean.onPlay();
                    uiHandler.sendEmptyMessageDelayed(515, 200);
                    mute(videoOperateBean);
                    audioPlayer.play(videoOperateBean.audioUrl, true);
                    // Resetting the counter lets a later 4097 trigger one more player fallback.
                    errorCount = 0;
                    break;
                case 515:
                    videoOperateBean.viewOut();
                    break;
                case MediaPlayerPositionChanged:
                    // Example: each tick checks the current time; while isAllowStopNow is false it
                    // reposts after 300 ms. Once it is true the bean is stopped and pending ticks
                    // are removed.
                    if (videoOperateBean.isAllowStopNow(mediaPlayer.getCurTime())) {
                        stopPlay(videoOperateBean);
                        uiHandler.removeMessages(MediaPlayerPositionChanged);
                    }else {
                        uiHandler.sendEmptyMessageDelayed(MediaPlayerPositionChanged, REFRESH_CHANGED_POS);
                    }
                    break;
                case 4097:
                    unSupportLocalPlay();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both error callbacks become message 266 posted to uiHandler, so the pause decision runs in
     * handleMessage rather than in the proxy's callback.
     */
    private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack() {

        @Override
        public void onNetError() {
            Message msg = Message.obtain();
            msg.what = 266;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void notifyMessage(String message) {

        }

        @Override
        public void onError() {
            Message msg = Message.obtain();
            msg.what = 266;
            uiHandler.sendMessage(msg);
        }
    };

    private AbsMediaPlayerLib mediaPlayer;
    /**
     * One bean per registered view. Lookups are linear scans comparing videoView with equals.
     */
    private HashSet<VideoOperateBean> operateBeans = new HashSet<VideoOperateBean>();
    /**
     * Looked up by exact video URL string; setAudioMixInfo keeps at most one entry per URL.
     */
    private HashSet<AudioMixInfo> audioMixInfos = new HashSet<AudioMixInfo>();
    /**
     * One listener per activity; a later registration replaces the earlier one.
     */
    HashMap<Activity, OnVideoOperateListener> operateListeners = new HashMap<Activity, OnVideoOperateListener>();
    /**
     * Gate for registration: views and listeners from activities not added by onActivityCreate are
     * ignored.
     */
    private HashSet<Activity> operateActivitys = new HashSet<Activity>();

    private AudioPlayer audioPlayer;

    /**
     * Per-video audio settings. reInitVideoView copies audio and mute into the bean whose URL
     * matches video.
     */
    public static class AudioMixInfo {
        public String video;
        public String audio;
        public boolean mute;
        public boolean isKeepQuality;
        public String videoResolution;

        public AudioMixInfo(String video, String audio, boolean mute, boolean isKeepQuality, String videoSolution) {
            this.video = video;
            this.audio = audio;
            this.mute = mute;
            this.isKeepQuality = isKeepQuality;
            this.videoResolution = videoSolution;
        }
    }

    private VideoOperateMgr() {
        // The shared player is built once here; startPlay and unSupportLocalPlay later replace it
        // with new factory instances.
        mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(null, VApplication.getContext(), 16, false);
        audioPlayer = AudioPlayer.getInstance();
    }

    /**
     * Must run after AppLib is initialised for network playback to work; calling it earlier leaves
     * netMgr null.
     */
    public static final void init() {
        if (AppLib.getInstance().isInit()) {
            netMgr = AppLib.getInstance().phoneMgr.netMgr;
        }
    }

    public static VideoOperateMgr getInstance() {
        if (mgr == null) {
            synchronized (VideoOperateMgr.class) {
                mgr = new VideoOperateMgr();
            }
        }
        return mgr;
    }

    /**
     * Returns null when no view is current, or when the current view has no registered bean.
     */
    public VideoOperateBean getCurOperate() {
        if (curVideoView == null) {
            return null;
        }
        for (Iterator<VideoOperateBean> it = operateBeans.iterator(); it.hasNext(); ) {
            VideoOperateBean videoOperateBean = it.next();
            if (curVideoView.equals(videoOperateBean.videoView)) {
                return videoOperateBean;
            }
        }
        return null;
    }


    public void onActivityCreate(Activity activity) {
        operateActivitys.add(activity);
    }

    /**
     * Stops and drops every bean of this activity. The beans are collected first and removed after
     * the loop, because removing from a HashSet while iterating it would throw
     * ConcurrentModificationException.
     */
    public void onActivityDestroy(Activity activity) {
        operateActivitys.remove(activity);
        ArrayList<VideoOperateBean> removeOperateBeans = new ArrayList<VideoOperateBean>();
        for (Iterator<VideoOperateBean> iterator = operateBeans.iterator();
             iterator.hasNext(); ) {
            VideoOperateBean videoOperateBean = (VideoOperateBean) iterator.next();
            if (videoOperateBean.activity == activity) {
                stopPlay(videoOperateBean);
                removeOperateBeans.add(videoOperateBean);
            }
        }
        // The shared player is destroyed and detached from its surface only when this activity
        // owned the last started bean.
        if (lastVideoBean != null && lastVideoBean.activity == activity) {
            lastVideoBean = null;
            if (mediaPlayer != null) {
                mediaPlayer.destory();
                mediaPlayer.updateSurfaceView(null);
            }
        }
        operateListeners.remove(activity);
        operateBeans.removeAll(removeOperateBeans);
        uiHandler.destroy();
        proxyDownListener = null;
    }

    /**
     * Stops the current bean if it belongs to this activity, then calls onStop on every bean of
     * that activity, so the current one also receives onStop through stopPlay.
     */
    public void onPause(Activity activity) {
        VideoOperateBean curOperateBean = getCurOperate();
        if (curOperateBean != null && curOperateBean.activity == activity) {
            stopPlay(getCurOperate());
        }
        for (Iterator<VideoOperateBean> iterator = operateBeans.iterator(); iterator.hasNext(); ) {
            VideoOperateBean videoOperateBean = (VideoOperateBean) iterator.next();
            if (activity == videoOperateBean.activity) {
                videoOperateBean.onStop();
            }
        }
    }

    public void onResume(Activity activity) {
    }

    /**
     * Creates a new bean on each call; nothing happens if the activity was not registered by
     * onActivityCreate.
     */
    public void registerVideoView(Activity activity, VVideoView videoView) {
        if (operateActivitys.contains(activity)) {
            VideoOperateBean operateBean = new VideoOperateBean(this, activity, videoView);
            operateBeans.add(operateBean);
        }
    }

    /**
     * Same as the two-argument form, but the bean's mute flag is set before it is stored.
     */
    public void registerVideoView(Activity activity, VVideoView videoView, boolean mute) {
        if (operateActivitys.contains(activity)) {
            VideoOperateBean operateBean = new VideoOperateBean(this, activity, videoView);
            operateBean.setMute(mute);
            operateBeans.add(operateBean);
        }
    }

    /**
     * A null video acts on whatever bean is current; otherwise it acts only when that view is the
     * current one. isPause keeps the player loaded for a later resume, while stop releases the
     * view.
     */
    public void forceStopVideoPlay(VVideoView video, boolean isPause) {
        VideoOperateBean operateBean = getCurOperate();
        if (operateBean == null) {
            return;
        }

        if (video == null) {
            if (isPause) {
                pausePlay(operateBean);
            } else {
                stopPlay(operateBean);
            }
        } else {
            if (video.equals(operateBean.videoView)) {
                if (isPause) {
                    pausePlay(operateBean);
                } else {
                    stopPlay(operateBean);
                }
            }
        }
    }


    /**
     * The shorter overloads forward to the full form, passing a null postId, an empty purl and a
     * video_size of 0 where they lack them.
     */
    public void reInitVideoView(VVideoView videoView, String videoUrl, int quality, boolean isCompressed, long duration, String videoName, String averageColor,
                                int allowPlayDurationTime, int bufferTime, boolean isVideoCompress) {
        reInitVideoView(videoView, null, videoUrl, "", quality, isCompressed, duration, videoName, averageColor, 0, allowPlayDurationTime,
                bufferTime, isVideoCompress);
    }

    public void reInitVideoView(VVideoView videoView, String postId, String videoUrl, int quality, boolean isCompressed, long duration, String videoName, String averageColor,
                                int video_size, int allowPlayDurationTime, int bufferTime, boolean isVideoCompress) {
        reInitVideoView(videoView, postId, videoUrl, "", quality, isCompressed, duration, videoName, averageColor, video_size, allowPlayDurationTime,
                bufferTime, isVideoCompress);
    }

    public void reInitVideoView(VVideoView videoView, String postId, String videoUrl, String purl, ResObj resObj, String videoName, int allowPlayDurationTime, int bufferTime, boolean isVideoCompress) {
        // resObj must be non-null; quality, compression, duration and average colour are read from
        // it.
        reInitVideoView(videoView, postId, videoUrl, purl, resObj.quality, resObj.isCompressed, resObj.duration, videoName, resObj.averageColor, 0, allowPlayDurationTime,
                bufferTime, isVideoCompress);
    }

    public void reInitVideoView(VVideoView videoView, String postId, String videoUrl, String purl, int quality, boolean isCompressed, long duration, String videoName, String averageColor,
                                int video_size, int allowPlayDurationTime, int bufferTime, boolean isVideoCompress) {
        if (!StringUtils.isEmpty(videoUrl) && !StringUtils.isNetworkUrl(videoUrl) && !videoUrl.startsWith("file://")) {
            videoUrl = "file://" + videoUrl;
        }

        VideoOperateBean curOperateBean = getCurOperate();
        // If the view being re-initialised is playing, it is stopped first so the player does not
        // keep running the old URL.
        if (curOperateBean != null && curOperateBean.videoView.equals(videoView)) {
            stopPlay(curOperateBean);
        }

        for (Iterator<VideoOperateBean> iterator = operateBeans.iterator(); iterator.hasNext(); ) {
            VideoOperateBean videoOperateBean = (VideoOperateBean) iterator.next();
            // videoView must be non-null, since equals is called on it. Only the first matching
            // bean is updated.
            if (videoView.equals(videoOperateBean.videoView)) {
                videoOperateBean.reInitVideoView(videoUrl, postId, purl, duration, quality, isCompressed, videoName, averageColor, video_size, allowPlayDurationTime, bufferTime,
                        isVideoCompress);
                AudioMixInfo audioMixInfo = getAudioMixInfo(videoUrl);
                if (audioMixInfo != null) {
                    videoOperateBean.audioUrl = audioMixInfo.audio;
                    videoOperateBean.mute = audioMixInfo.mute;
                }
                break;
            }
        }
    }

    /**
     * Exact string match on the video URL; null or empty input returns null.
     */
    public AudioMixInfo getAudioMixInfo(String videoUrl) {
        if (videoUrl == null || videoUrl.isEmpty()) {
            return null;
        }
        for (Iterator<AudioMixInfo> iterator = audioMixInfos.iterator(); iterator.hasNext(); ) {
            AudioMixInfo audioMixInfo = (AudioMixInfo) iterator.next();
            if (audioMixInfo.video.equals(videoUrl)) {
                return audioMixInfo;
            }
        }
        return null;
    }

    /**
     * Updates the existing entry for this URL in place, or adds one; null or empty URLs are
     * ignored.
     */
    public void setAudioMixInfo(String videoUrl, String audioUrl, boolean mute, boolean isKeepQuality, String videoResolution) {
        if (videoUrl == null || videoUrl.isEmpty()) {
            return;
        }
        boolean isExsit = false;
        for (Iterator<AudioMixInfo> iterator = audioMixInfos.iterator(); iterator.hasNext(); ) {
            AudioMixInfo audioMixInfo = (AudioMixInfo) iterator.next();
            if (audioMixInfo.video.equals(videoUrl)) {
                audioMixInfo.audio = audioUrl;
                audioMixInfo.mute = mute;
                audioMixInfo.isKeepQuality = isKeepQuality;
                audioMixInfo.videoResolution = videoResolution;
                isExsit = true;
                break;
            }
        }
        if (!isExsit) {
            audioMixInfos.add(new AudioMixInfo(videoUrl, audioUrl, mute, isKeepQuality, videoResolution));
        }
    }

    public boolean seekPlay(VVideoView videoView, String videoUrl, long curPlayPos, long limitPlayTime) {
        if (StringUtils.isEmpty(videoUrl)) {
            return false;
        }

        // Same normalisation as reInitVideoView, applied after the empty check, so an empty URL
        // returns false first.
        if (!StringUtils.isNetworkUrl(videoUrl) && !videoUrl.startsWith("file://")) {
            videoUrl = "file://" + videoUrl;
        }

        boolean result = false;
        for (Iterator<VideoOperateBean> iterator = operateBeans.iterator(); iterator.hasNext(); ) {
            VideoOperateBean videoOperateBean = (VideoOperateBean) iterator.next();
            // Returns true as soon as a matching bean is found, whatever startPlay then returns;
            // an unregistered view yields false.
            if (videoView.equals(videoOperateBean.videoView)) {
                videoOperateBean.videoUrl = videoUrl;
                videoOperateBean.allowPlayDurationTime = limitPlayTime;
                startPlay(videoOperateBean, curPlayPos, false);
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean seekPause(VVideoView videoView, String videoUrl, long curPlayPos) {
        // Always returns false without touching the player.
        return false;
    }

    public void autoPlay(Activity activity) {

    }

    /**
     * Ignored unless the activity was registered through onActivityCreate.
     */
    public void registerVideoOperateListener(Activity activity, OnVideoOperateListener operateListener) {
        if (operateActivitys.contains(activity)) {
            operateListeners.put(activity, operateListener);
        }
    }

    /**
     * 参数为空就不用处理
     */
    boolean startPlay(VideoOperateBean videoOperateBean, long seekTime, boolean isRetry) {
        // A bean without a URL is never started and yields false.
        if (StringUtils.isEmpty(videoOperateBean.videoUrl)) {
            return false;
        }
        try {
            VideoOperateBean curOperateBean = getCurOperate();
            // Set before stopping the old bean, so retries and cache progress target the bean
            // being started.
            lastVideoBean = videoOperateBean;
            // Full setup runs when switching to another bean or on a retry; starting the bean that
            // is already current only seeks and resumes.
            if (curOperateBean != videoOperateBean || isRetry) {
                // A null current bean is ignored by stopPlay. On a retry this stops the same bean,
                // clearing curVideoView before it is bound again.
                stopPlay(curOperateBean);

                if (!isRetry) {
                    // An Ijk player is rebuilt on each switch. A retry keeps the player that
                    // unSupportLocalPlay has just created.
                    if (mediaPlayer instanceof IjkMediaPlayerLib) {
                        mediaPlayer.destory();
                        mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(null, VApplication.getContext(), 16, false);
                    }
                }
                lastVideoBean.videoView.setMediaPlayer(mediaPlayer);
                // Connects player events to uiHandler; stopPlay disconnects it.
                EventHandler.getInstance().addHandler(uiHandler);
                videoOperateBean.videoView.setSurfaceViewEnable(true);
                curVideoUrl = videoOperateBean.videoUrl;
                curVideoView = videoOperateBean.videoView;
                // curVideoView must be set before init, because init uses its surface view.
                mediaPlayer.init(curVideoView.surfaceView);
                mediaPlayer.setHwDecodeMode(true);
                VLog.v(TAG, "StringUtils.isNetworkUrl(videoOperateBean.videoUrl) = " + StringUtils.isNetworkUrl(videoOperateBean.videoUrl) + ", videoOperateBean.videoUrl = " + videoOperateBean.videoUrl);
                if (StringUtils.isNetworkUrl(videoOperateBean.videoUrl)) {
                    //网络视频
                    startProxy(videoOperateBean);
                } else {
                    //非网络视频
                    if (seekTime >= 0) {
                        // The seek is issued before the path is set. A negative value, such as the
                        // -1 passed on retries, skips it.
                        mediaPlayer.seekTo(seekTime);
                    }
                    VLog.v(TAG, "setMediaPath videoOperateBean.videoUrl = " + videoOperateBean.videoUrl);
                    // The CDN mapping is applied to local paths as well, and its result is what
                    // the player opens.
                    String videoCdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(videoOperateBean.videoUrl);
                    mediaPlayer.setMediaPath(videoCdnPath, 2);
                }
            } else {
                // Resume path for the current bean, e.g. after pausePlay. The handler is added
                // again, and the player seeks and plays on the media it already holds.
                VLog.v(TAG, "videoOperateBean:" + videoOperateBean.videoUrl + ",seekTime:" + seekTime);
                EventHandler.getInstance().addHandler(uiHandler);
                videoOperateBean.videoView.setSurfaceViewEnable(true);
                mediaPlayer.seekTo(seekTime);
                mediaPlayer.play();
            }
            return true;
        } catch (Exception e) {
            // Any failure during setup is logged and reported as false instead of propagating.
            VLog.e(TAG, e);
            return false;
        }
    }

    public void playAudio(String purl, boolean isRetry) {
        // isRetry is not used; the URL always goes to the shared AudioPlayer.
        audioPlayer.play(purl, true);
    }

    private void startNoProxy(String url, boolean isVideoCompress) throws
            UnsupportPlayerException {
        // The cache file name is the MD5 of the URL under the video cache directory, so a
        // completed download is reused without any network.
        File cachePath = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils
                .md5hash(url));
        if (cachePath.exists()) {
            mediaPlayer.setMediaPath(VVideo.makeFileUrl(cachePath
                    .getAbsolutePath()), 2);
        } else {
            if (null != netMgr) {
                // Reports zero progress on the last started bean before waiting for connectivity.
                lastVideoBean.onCache(0);
                netMgr.startInternetConnectTask(new NetworkConnectListener() {

                    @Override
                    public void onException(int reason) {

                    }

                    @Override
                    public boolean onPreConn(boolean isInternetConnected, boolean shouldRetry) {
                        // When playback has been stopped meanwhile, the listener returns without
                        // loading anything.
                        if (curVideoView == null) {
                            return true;
                        }
                        if (isInternetConnected) {
                            try {
                                // A compressed video uses the smaller buffer value, 2500 instead
                                // of 3000.
                                int buffer = isVideoCompress ? 2500 : 3000;
                                mediaPlayer.setMediaPath(url,
                                        3,
                                        buffer);
                            } catch (Exception e) {
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onConnecting() {
                        // Returns true once no view is current, which is the only check this
                        // callback makes.
                        return curVideoView == null;
                    }

                    @Override
                    public void onConnectResult(boolean conn, boolean shouldRetry) {
                        if (conn && curVideoView != null) {
                            try {
                                int buffer = isVideoCompress ? 2500 : 3000;
                                mediaPlayer.setMediaPath(url,
                                        3, buffer);
                            } catch (Exception e) {
                            }
                        }
                    }

                });
            }
        }
    }

    private void startProxy(final VideoOperateBean videoOperateBean) throws
            UnsupportPlayerException {
        final String videoUrl = videoOperateBean.videoUrl;
        final boolean isVideoCompress = videoOperateBean.isVideoCompress;
        // Any earlier proxy is stopped first, so its pending connectivity callbacks see it as
        // stopped and skip loading.
        if (null != proxy) {
            proxy.stop();
            proxy = null;
        }

        File cachePath = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils
                .md5hash(videoUrl));
        if (cachePath.exists()) {
            mediaPlayer.setMediaPath(VVideo.makeFileUrl(cachePath
                    .getAbsolutePath()), 2);
        } else {
            if (null != netMgr) {
                lastVideoBean.onCache(0);
                String videoUrlCdn = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(videoUrl);
                // The proxy is built for the CDN form of the URL and reports errors through
                // proxyCallback as message 266.
                proxy = new HttpProxyServer(videoUrlCdn, proxyCallback);
                if (null != proxyDownListener) {
                    proxy.addProxyDownListener(proxyDownListener);
                }

                netMgr.startInternetConnectTask(new NetworkConnectListener() {

                    // Captures the proxy that exists now. If startProxy or stopPlay later stops
                    // it, this listener's callbacks detect that through isStopped and do nothing.
                    private HttpProxyServer proxyServer = proxy;

                    @Override
                    public void onException(int reason) {

                    }

                    @Override
                    public boolean onPreConn(boolean isInternetConnected, boolean shouldRetry) {
                        if (proxyServer == null || proxyServer.isStopped()) {
                            return true;
                        }
                        // A bean with videoSourceType 1 is loaded even when connectivity is not
                        // reported.
                        if (videoOperateBean.videoSourceType == 1 || isInternetConnected) {
                            try {
                                // A compressed video uses the smaller buffer value, 3500 instead
                                // of 4500.
                                int buffer = isVideoCompress ? 3500 : 4500;
                                String videoCdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(videoUrl);
                                VLog.v(TAG, "setMediaPath videoCdnPath = " + videoCdnPath);
                                // The player opens the loopback host at the proxy's port, with the
                                // whole CDN URL appended as the path. For example, port 8080 and
                                // CDN URL U give host:8080/U.
                                mediaPlayer.setMediaPath(
                                        String.format("http://127.0.0.1:%s/%s",
                                                proxyServer.getPort(), videoCdnPath),
                                        3, buffer);
                            } catch (Exception e) {
                                VLog.e(TAG, e.toString());
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onConnecting() {
                        // Returns true once this listener's proxy is missing or stopped.
                        return proxyServer == null || proxyServer.isStopped();
                    }

                    @Override
                    public void onConnectResult(boolean conn, boolean shouldRetry) {
                        // Loads only if connected and this listener's own proxy is still running.
                        if (conn && proxyServer != null && !proxyServer.isStopped()) {
                            try {
                                int buffer = isVideoCompress ? 3500 : 4500;
                                String videoCdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(videoUrl);
                                VLog.v(TAG, "setMediaPath videoCdnPath = " + videoCdnPath);
                                mediaPlayer.setMediaPath(
                                        String.format("http://127.0.0.1:%s/%s",
                                                proxyServer.getPort(), videoCdnPath),
                                        3, buffer);
                            } catch (Exception e) {
                                VLog.e(TAG, e.toString());
                            }
                        }
                    }

                });
            }
        }
    }

    void stopPlay(VideoOperateBean videoOperateBean) {
        // Acts only on the current bean; a null bean, or one that is not current, is ignored.
        if (videoOperateBean != null && curVideoView != null && curVideoView
                .equals(videoOperateBean.videoView)) {
            // Cleared first, so handler messages and network callbacks that arrive afterwards find
            // nothing current.
            curVideoView = null;
            EventHandler.getInstance().removeHandler(uiHandler);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            videoOperateBean.onStop();
            audioPlayer.pause();

            // The proxy is released with playback; startProxy creates a new one on the next
            // network start.
            if (proxy != null) {
                proxy.stop();
                proxy = null;
            }
        }
    }

    /**
     * 暂停
     */
    void pausePlay(VideoOperateBean videoOperateBean) {
        // Like stopPlay, it acts only on the current bean. Unlike stopPlay, it keeps curVideoView,
        // the event handler and the proxy, so startPlay can resume through its seek-and-play path.
        if (videoOperateBean != null && curVideoView != null && curVideoView
                .equals(videoOperateBean.videoView)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            videoOperateBean.onPause();
            audioPlayer.pause();
        }
    }

    private void unSupportLocalPlay() {
        VLog.e(TAG, "unSupportLocalPlay");
        // The first call raises errorCount to 1 and retries; further calls return until message
        // 274 resets the counter.
        if (errorCount < 1) {
            errorCount++;
        } else {
            return;
        }
        mediaPlayer.destory();
        // The player is rebuilt with a different factory argument (4 instead of 16) and then
        // initialised.
        mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(null, VApplication.getContext(), 4, false);
        mediaPlayer.init();
        // isRetry forces full setup for the same bean, and -1 skips the seek on local files.
        startPlay(lastVideoBean, -1, true);
    }

    private void updateZoomMode(VideoOperateBean videoOperateBean) {
        // Runs on message 274, when the view is laid out, so getWidth and getHeight give its real
        // pixel size for the surface's parent.
        mediaPlayer.setCurAspectRatio(2);
        mediaPlayer.setShowSurfaceViewBottom(true);

        int parentWidth = videoOperateBean.videoView.getWidth();
        int parentHeight = videoOperateBean.videoView.getHeight();
        mediaPlayer.setSurfaceParentWidth(parentWidth);
        mediaPlayer.setSurfaceParentHeight(parentHeight);
    }

    public VideoOperateBean getLastVideoBean() {
        return lastVideoBean;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public AbsMediaPlayerLib getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean snapShot(String savePath) {
        // Delegates to the player; its result is returned unchanged.
        return mediaPlayer.snapshot(savePath);
    }

    public OnSeekBarOperationListener getOnSeekBarOperationListener() {
        return onSeekBarOperationListener;
    }

    public void setOnSeekBarOperationListener(OnSeekBarOperationListener onSeekBarOperationListener) {
        this.onSeekBarOperationListener = onSeekBarOperationListener;
    }

    public void setProxyDownListener(HttpServer.ProxyDownListener proxyDownListener) {
        // Affects only proxies created after this call; a running proxy keeps its listener.
        this.proxyDownListener = proxyDownListener;
    }

    /**
     * Applies the bean's own mute flag to the shared player; a null bean changes nothing.
     */
    public void mute(VideoOperateBean videoOperateBean) {
        if (videoOperateBean == null) {
            return;
        }
        mediaPlayer.setMute(videoOperateBean.isMute());
    }

    /**
     * Only stored and returned by this class; callers that share the manager use it to react to
     * seek bar drags.
     */
    public interface OnSeekBarOperationListener {
        void onSeekBarStart();

        void onSeekBarEnd();
    }
}
