/*
 * Keeps the playback map's GPS track in step with what is playing and with live data from the
 * track service. It registers for five message ids, re-posts each arriving message to the main
 * thread, and there updates the map through PlaybackMapviewHandler and reports changes through
 * TrackCallback. playTrack is shared between message handling and updatePlaytime, which looks it
 * up again whenever the play time leaves it or its live state changes. Construction registers and
 * loads the initial track at once, and destroy stops new messages and unregisters.
 */
package com.bririrex.app.ui.handlerbean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsLiveCacheTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;
import java.util.TimeZone;

/**
 * 播放界面轨迹相关处理类
 */
public class PlaybackTrackHandler implements IMsgObserver {
    private static final String TAG = "PlaybackTrackHandler";
    /**
     * Read once at class load; a raw offset excludes daylight saving, so the shift stays fixed
     * while the app runs.
     */
    private static final long TIMEZONE_OFFSET = TimeZone.getDefault().getRawOffset();
    private TrackCallback callback;
    private Device device;
    private PlaybackMapviewHandler mapHandler;
    private GpsTrack playTrack;
    private TrackService trackMgr = AppLib.getInstance().trackMgr;
    private boolean isFinish = false;
    /**
     * Posts onto the main looper; all map and callback work in this class runs through it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * callback must be non-null, because initData calls it before the constructor returns.
     */
    public PlaybackTrackHandler(Device device, PlaybackMapviewHandler mapHandler, TrackCallback callback) {
        this.device = device;
        this.mapHandler = mapHandler;
        this.callback = callback;
        init();
        initData();
    }

    /**
     * The same observer is registered for each id, and onMsg switches on exactly these ids.
     */
    private void init() {
        trackMgr.register(720898, this);
        trackMgr.register(721153, this);
        trackMgr.register(721154, this);
        trackMgr.register(721155, this);
        trackMgr.register(721157, this);
    }

    private void initData() {
        // Looks up the track for a very large timestamp, draws any cached live line, and hands the
        // result (possibly null) to the callback.
        playTrack = trackMgr.findTrackByTime(2147483647000L);
        // 初始化实时地图数据
        updateOverlayLiveCache();
        callback.onReinitPreviewTrack(playTrack);
    }

    /**
     * Hides live overlays only when a recorded, non-live track is loaded and the screen is not in
     * preview; with no track or no callback they stay visible.
     */
    private boolean isTrackLiveShow() {
        boolean isVisible = true;
        if (playTrack != null && callback != null && !callback.isPreview() && !playTrack.isLive()) {
            isVisible = false;
        }
        return isVisible;
    }

    /**
     * Always runs on the main thread, posted from msgArrival.
     */
    private void onMsg(int msgId, Object obj) {
        switch (msgId) {
            case 720898:
                // Location fixes move the map marker only in preview mode and are otherwise
                // ignored.
                if (callback.isPreview()) {
                    GpsRmcInfo rmcInfo = (GpsRmcInfo) obj;
                    mapHandler.updateLocation(rmcInfo.getLatLng(), 0);
                    callback.onCurrGprmcinfo(rmcInfo);
                }
                break;
            case 721153:
                // 不是当前正在预览的轨迹,直接丢掉
                if (playTrack != null) {
                    // A message for any other track, or with a null object, leaves the map
                    // untouched.
                    if (obj == null || !obj.equals(playTrack)) {
                        break;
                    }
                    OptionLine optionLine = playTrack != null ? OverlayFactory.getOptionLine(playTrack) : null;
                    List<TrackPointData> eventDatas = playTrack != null ? playTrack.getEventDatas(device) : null;
                    if (playTrack != null) {
                        mapHandler.setTrackByFile(optionLine, eventDatas, playTrack.isLive());
                    }
                    if (playTrack != null) {
                        callback.onUpdateTrack(playTrack);
                    }

                } else if (callback.isPreview()) {
                    // 当前正在使用的轨迹被删除了
                    this.playTrack = trackMgr.findTrackByTime(2147483647000L);
                    // 显示实时画面
                    updateOverlayLiveCache();
                    callback.onReinitPreviewTrack(this.playTrack);
                }
                break;
            case 721154:
                GpsLiveCacheTrack liveCacheTrack = (GpsLiveCacheTrack) obj;
                // When the map cannot append the newest point to its live line, the line is
                // rebuilt from the whole cache.
                if (!mapHandler.addTrackLivePoint(liveCacheTrack.getLast(), isTrackLiveShow())) {
                    updateOverlayLiveCache();
                }
                break;
            case 721155:
                updateOverlayLiveCache();
                break;
            case 721157:
                TrackPointData eventModel = (TrackPointData) obj;
                // Event markers follow the same visibility rule as the live line.
                mapHandler.addTrackLiveData(eventModel, isTrackLiveShow());
                break;
            default:
                break;
        }
    }

    /**
     * Posted rather than run directly, so the cache is read on the main thread when the task runs,
     * not at the moment of the call.
     */
    private void updateOverlayLiveCache() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GpsRmcInfo> liveCacheTracks = trackMgr.getLiveCacheTrack().getCache();
                // A line needs at least two fixes; with zero or one cached point the map is left
                // unchanged.
                if (liveCacheTracks.size() < 2) {
                    return;
                }
                OverlayLine optionLive = mapHandler.getTrackLiveCache();
                // The first call creates the live overlay from the cache and its events; later
                // calls only replace its points and visibility.
                if (optionLive == null) {
                    List<TrackPointData> eventDatas = trackMgr.getLiveCacheTrack().getEventDatas();
                    mapHandler.setTrackByLiveCache(OverlayFactory.getOptionLine(liveCacheTracks), eventDatas, isTrackLiveShow());
                } else {
                    try {
                        optionLive.setPoints(MapUtils.getLatlngs(liveCacheTracks));
                        optionLive.setVisible(isTrackLiveShow());
                    }catch (Exception e){
                        VLog.v(TAG,e.toString());
                    }
                }
            }
        });
    }

    /**
     * Tasks posted before destroy still reach onMsg, because only msgArrival checks isFinish.
     */
    public void destroy() {
        isFinish = true;
        trackMgr.unRegister(this);
    }

    @Override
    public boolean msgArrival(final int msgId, final Object obj) {
        if (isFinish) {
            return false;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                onMsg(msgId, obj);
            }
        });
        return false;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Does nothing for devices without GPS. For example, playTime 1700000123456 with an offset of
     * 28800000 becomes 1699971323456, which is then truncated to 1699971323000.
     */
    public void updatePlaytime(long playTime) {
        if (!device.isSupportGps) {
            return;
        }
        // The live test uses the raw argument, before the offset and rounding change it.
        boolean isLive = (playTime == 2147483647L);
        playTime = playTime - TIMEZONE_OFFSET; // 时间转换
        // 取整到秒
        playTime = (playTime / 1000L) * 1000L;

        // The track is looked up again when none is loaded, when its live state differs from the
        // request, or when the time falls outside it. With start 1000000 and duration 60000, a
        // time of 1061000 is past 1060000 and triggers a new lookup.
        if (playTrack == null) {
            playTrack = trackMgr.findTrackByTime(playTime);
        } else if (isLive != playTrack.isLive()) {
            playTrack = trackMgr.findTrackByTime(playTime);
        } else if (playTime < playTrack.start || playTrack.start + playTrack.duration < playTime) {
            playTrack = trackMgr.findTrackByTime(playTime);
        }

        // The point is looked up on every call; a null point leaves the marker where it was, but
        // the callback still receives the null.
        GpsRmcInfo rmcInfo = trackMgr.findPointByTime(playTime);
        if (rmcInfo != null) {
            mapHandler.updateLocation(rmcInfo.getLatLng(), 0);
        }
        callback.updatePlaytime(playTrack, rmcInfo, isLive,playTime);
    }

    /**
     * Implemented by the playback screen; updatePlaytime receives the adjusted, second-rounded
     * time rather than the value the caller passed in.
     */
    public static abstract class TrackCallback {
        public abstract boolean isPreview();
        public abstract void updatePlaytime(GpsTrack playTrack, GpsRmcInfo rmcInfo, boolean isLive,long playTime);
        public abstract void onReinitPreviewTrack(GpsTrack playTrack);
        public abstract void onCurrGprmcinfo(GpsRmcInfo rmcInfo);
        public abstract void onUpdateTrack(GpsTrack playTrack);
    }

}
