/*
 * Parses sport data for one video in a background task and shows it in two views: a preview view
 * refreshed on a handler loop during playback, and a watermark view. The watermark view is
 * rendered to bitmaps for burning into video. The usual order is startAnlyData or
 * startPlaySportVideo, then initWaterData, then startUpdataView. For watermarks, joinWaterBitmap
 * leads to startCreatBitmap, which re-runs analysis and then starts a chain of worker threads.
 * Each thread renders one bitmap into waterBitmapMap, keyed by milliseconds, and updataWaterBimap
 * takes them out and hands them to the video service. Producer and consumer share waterBitmapMap,
 * waterBitmapSize and isStopWaterBitmap, and refreshCount and refreshTime set the time scale for
 * both. Static helpers copy or crop sport files for edited videos, and GPS records can be appended
 * to a temp file and later copied to the track directory.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.model.SRCarData;
import com.bririrex.app.sdk.bz.ddsport.model.SRLoadData;
import com.bririrex.app.sdk.bz.ddsport.service.SRCardDataUtils;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.GprmcUtils;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ParsingSRCarAndRoadData;
import com.bririrex.app.ui.widget.SRProgressView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运动数据类
 */
public class SportHandlerMgr {
    private static final String TAG = "SportHandlerMgr";
    private static final String tempSportFileUrlName = "tempSportFileUrl.gpx";
    /**
     * Static, so every new instance overwrites it with the same cache path, and all instances
     * share one temp file.
     */
    private static String tempSportFileUrl;
    /**
     * GPS samples parsed for the current video. A non-empty list makes initWaterData push them to
     * both views.
     */
    private List<GpsRmcInfo> gpsRmcInfos;
    private SR_S_FEATURE_INFO srSFeatureInfo;
    private boolean isKeepQuality;
    private boolean isLanspace;
    private FileWriter fileWriter;
    /**
     * When false, joinWaterBitmap answers false at once, and the preview refresh loop is not
     * started or is cancelled.
     */
    private boolean isHasSprotData = true;
    public static final int TYPE_SPORT_NORMAL = 0;
    public static final int TYPE_SPORT_SR = 1;
    public static final int TYPE_SPORT_SRGPS = 2;
    public static final int TYPE_SPORT_MEASURE_SPEED = 3;
    private int sportType = TYPE_SPORT_NORMAL;

    /**
     * Car and road data read from the car_ and road_ .cw files. Both are null after
     * resetCarInfoData and empty maps when car/road parsing is skipped.
     */
    public Map<Integer, List<SRCarData>> carDataMap;
    public Map<Integer, SRLoadData> loadDataMap;
    /**
     * Samples per second of the loaded data. It is set to SR_RATE by SR analysis and may then be
     * overridden by GPS analysis. Values must stay between 1 and 1000, because 1000 / refreshCount
     * is used as a divisor.
     */
    int refreshCount = 1;// 刷新频率 帧/s
    /**
     * Milliseconds per sample. The initializer runs with refreshCount 1, giving 1000, so it must
     * be recomputed whenever the rate changes.
     */
    private int refreshTime = 1000 / refreshCount;// 每帧间隔 ms
    private long duration;// 视频时长ms
    private String videoPath;
    private static final int MSG_INIT_BITMAP = 1;
    private static final int BITMAP_ABLE_SIZE = 5;// 超过5个bitmap显示才有效
    private static final int BITMAP_LIST_SIZE = 10;// 最多创建 10个bitmap
    private int waterBimMaxNum = 10;
    int waterBitmapSize;//集合大小
    /**
     * Rendered watermarks waiting for the encoder, keyed by presentation time in ms. It is a
     * ConcurrentHashMap because worker threads insert while updataWaterBimap removes during
     * iteration.
     */
    private Map<Integer, Bitmap> waterBitmapMap;
    private boolean isSrSport = true;
    /**
     * Set to end the producer chain. The producer's wait loop and its next step both check it.
     */
    boolean isStopWaterBitmap;//是否结束生产水印
    /**
     * Set whenever the producer finishes or gives up. It releases the MSG_INIT_BITMAP poll even if
     * fewer than BITMAP_ABLE_SIZE bitmaps exist.
     */
    private boolean isInitOverlaySuccess;
    private SportHandlerView previewView;
    SportHandlerView waterView;
    int curCreatWaterIndex;//生产bitmap
    /**
     * Delay in ms for the preview refresh loop, the producer's back-pressure sleep and the
     * bitmap-ready poll.
     */
    long REFRESH_TIME = 30;
    /**
     * Last preview sample index shown. updateWaterView redraws only when the index computed from
     * playback time differs from it.
     */
    private int curProssIndex;
    private int curCarAndRoadPlay;
    public boolean isAnalysisOk = false;
    /**
     * Number of watermark steps, set by initWaterData as duration / 100 - 3. The producer renders
     * indices 0 through dataSizes.
     */
    public int dataSizes; //详情列表数据条数
    public static final int SR_RATE = 10;
    private static final int UPDATE_LOCAL_PROGRESS = 131074;//更新本地进度条进度
    private VCallBack callBack;
    private VideoOperateService videoMgr;
    private int dstWidth;
    private int dstHeight;
    private VideoOperateListener videoOperateListener;
    private       boolean  isNeedShowTotal   = true;
    private boolean  isStopPreview;
    private boolean isSharePreview;//在预览界面时，对字段赋值
    private AbsMediaPlayerLib mediaPlayerLib;

    @SuppressLint("HandlerLeak")
    private WeakHandler<SportHandlerMgr> uiHandler = new WeakHandler<SportHandlerMgr>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_LOCAL_PROGRESS:
                if (mediaPlayerLib == null) {
                    VLog.v(TAG, "mediaPlayerLib == null");
                    break;
                }
                // Skips the redraw once the player reports end, but the loop keeps running so a
                // restart is picked up.
                if (isAnalysisOk && mediaPlayerLib.getStatus()!=AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END) {
                    updateWaterView(mediaPlayerLib.getCurTime());
                }
                if (!isStopPreview) {
                    uiHandler.sendEmptyMessageDelayed(UPDATE_LOCAL_PROGRESS, REFRESH_TIME);
                }
                break;
            case MSG_INIT_BITMAP:
                // Clears any other queued poll so only one poll chain is ever pending.
                uiHandler.removeMessages(MSG_INIT_BITMAP);
                VLog.v(TAG, "MSG_INIT_BITMAP   waterBitmapMap.size():" + waterBitmapMap.size());

                // For example, with 3 bitmaps and production still running, it waits another 30
                // ms. With 5 bitmaps, or after the producer stopped, the caller of joinWaterBitmap
                // is told true.
                if (waterBitmapMap.size() < BITMAP_ABLE_SIZE && !isInitOverlaySuccess) {
                    uiHandler.sendEmptyMessageDelayed(MSG_INIT_BITMAP, REFRESH_TIME);
                    break;
                }

                callBack.callBack(true);
                break;
            }
        }
    };
    
    public SportHandlerMgr(SportHandlerView previewView, SportHandlerView waterView, AbsMediaPlayerLib mediaPlayerLib) {
        this.previewView = previewView;
        this.waterView = waterView;
        this.mediaPlayerLib = mediaPlayerLib;
        // The temp GPS file path is built from the cache sport directory, and init leaves
        // production unstopped and progress at zero.
        tempSportFileUrl = StorageMgr.CACHE_PATH_SPORT + tempSportFileUrlName;
        init();
    }

    private void init () {
        isStopWaterBitmap = false;
        isInitOverlaySuccess = false;
        curProssIndex = 0;
    }

    /**
     * Produces one watermark per index and chains itself. It posts updateBackData for the index to
     * the UI thread. That callback starts a new thread, which renders the bitmap, waits while
     * BITMAP_LIST_SIZE bitmaps are queued, and then calls this method for the next index. Only one
     * bitmap is in flight at a time, and the chain ends once the index passes dataSizes or the
     * stop flag is set.
     */
    final void createWaterBitmap (final int index) {
        if (this.waterView == null){
            VLog.i(TAG, "createWaterBitmap fail,waterView == null");
            isInitOverlaySuccess = true;
            isStopWaterBitmap = true;
            return;
        }
        if (dataSizes == 0 || this.waterView == null) {
            isInitOverlaySuccess = true;
            isStopWaterBitmap = true;

            // With no data, a single bitmap keyed 0 is still rendered, so the encoder has one
            // overlay to use from the start.
            makeBitmapFromView(0);
            VLog.i(TAG, "createWaterBitmap fail, dataSizes == 0");
            return;
        }
        if (index > dataSizes || isStopWaterBitmap){
            isStopWaterBitmap = true;
            isInitOverlaySuccess = true;
            return;
        }

        // Duration and step count are pushed before each step so the view lays out the index
        // against the current totals.
        waterView.setVideoDuration(duration,dataSizes);

        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {


                waterView.updateBackData(index,refreshCount,new VCallBack() {
                    @Override
                    public Object callBack(Object obj) {
                        new VRunnable("makeBitmapFromView") {
                            @Override public void vrun() {
                                makeBitmapFromView(index);
                                if (isStopWaterBitmap) return;
                                // 缓存的bitmap过多时等待消费
                                while (waterBitmapSize >= BITMAP_LIST_SIZE && !isStopWaterBitmap) VThreadUtil.sleep(REFRESH_TIME);
                                // The index only advances after the previous bitmap was stored, or
                                // skipped if rendering returned null, so keys stay in order.
                                curCreatWaterIndex++;
                                createWaterBitmap(curCreatWaterIndex);
                            }
                        }.start();

                        return null;
                    }
                });

            }

        });



    }


    /**
     * Renders waterView at dstWidth by dstHeight and stores it under a time key. At 1 sample per
     * second (refreshTime 1000), index 12 gives key 1000*12/10 = 1200, so keys fall on 100 ms
     * steps. At 10 per second (refreshTime 100), index 12 gives 100*12 = 1200 as well. A null
     * render leaves a gap at that key.
     */
    final void makeBitmapFromView(final int index){
        VLog.v(TAG, "makeBitmapFromView start");
        Bitmap bitmap = MapUtils.makeBitmapFromView(waterView, dstWidth, dstHeight, videoOperateListener);
        if(bitmap == null){
            VLog.v(TAG, "null == bitmap："+index);
            return;
        }
        if (refreshCount==1) waterBitmapMap.put(refreshTime * index / SR_RATE, bitmap);
        else waterBitmapMap.put(refreshTime * index, bitmap);
        // The cached count is read by the producer's wait loop and updated by both producer and
        // consumer.
        waterBitmapSize = waterBitmapMap.size();
        VLog.v(TAG, "makeBitmapFromView   waterBitmapSize:" + waterBitmapSize
                + " index:" + index
                + " key:" + refreshTime * index
                + " dataSizes:" + dataSizes);
    }

    /**
     * 更新水印数据
     *
     * @param presentationTime VideoBuffer的Timestamp 当前时间戳
     */
    public void updataWaterBimap(long presentationTime,long maxTime) {
        VLog.v(TAG, "presentationTime:" + presentationTime + "  maxTime:" + maxTime);
        int maxInxex = 0;
        if (waterBitmapMap == null) return;
        for (Map.Entry<Integer, Bitmap> entry : waterBitmapMap.entrySet()) {
            int key = entry.getKey();
            long keyCurTime;
            if (refreshCount==1) keyCurTime = presentationTime/(refreshTime/10)*(refreshTime/10);
            else keyCurTime = presentationTime/refreshTime*refreshTime%maxTime;
            if (maxInxex <= key) maxInxex = key;
            // A rounded time of 0 also matches any key not later than the raw time, so early
            // frames, including the lone key-0 bitmap made when there is no data, get an overlay.
            if (key == keyCurTime || (keyCurTime == 0 && presentationTime >= key)) {//就用bitmap水印
                Bitmap bitmap = waterBitmapMap.remove(key);
                if (videoMgr != null) {
                    videoMgr.setAddOverlayBitmap(bitmap);
                }
            } else if (key < keyCurTime) {//移除过期的bitmap水印
                waterBitmapMap.remove(key);
            }


            waterBitmapSize = waterBitmapMap.size();
        }
    }
    /**
     * 保存运动文件
     */
    public void saveSportFile(String sourcePath, String videoFilePath) {
        // Copies the cached track for the video into the external track directory, preferring the
        // sr_ file over the normal_ file. If neither exists in the cache, it does nothing.
        String videoName = SportUtils.getVideoNameNoExByPath(videoFilePath);
        String sportPath = StorageMgr.getExtTrackSportDir();
        String cacheSportPath = StorageMgr.CACHE_PATH_SPORT;
        if (new File(cacheSportPath + "sr_" + videoName + ".gpx").exists()) {
            String desActPath = sportPath + "sr_" + videoName + ".gpx";
            String resAtcPath = cacheSportPath + "sr_" + videoName + ".gpx";
            SportHandHelper.saveSportFile(resAtcPath, desActPath);
        } else if (new File(cacheSportPath + "normal_" + videoName + ".gpx").exists()) {
            String desActPath = sportPath + "normal_" + videoName + ".gpx";
            String resAtcPath = cacheSportPath + "normal_" + videoName + ".gpx";
            SportHandHelper.saveSportFile(resAtcPath, desActPath);
        }
    }
    
    /**
     * 保存运动文件
     */
    public void saveNomalSportDate(String sourcePath) {
        // Writes the end marker to the open temp GPS file, closes it and copies it to a normal
        // track file named from sourcePath. If the marker write fails, the catch calls
        // deleteTempSportFile while the writer is still set, so the temp file is deleted and
        // nothing is copied.
        if (fileWriter != null && isHasSprotData) {
            try {
                SportHandHelper.saveGpsRmcInfoEndFlg(fileWriter, refreshCount);
            } catch (IOException e) {
                IoUtils.closeSilently(fileWriter);
                deleteTempSportFile();
                return;
            } finally {
                IoUtils.closeSilently(fileWriter);
                fileWriter = null;
            }
            String sportPath = StorageMgr.getExtTrackSportDir();
            String videoName = sourcePath;
            String savePath = sportPath + SportHandHelper.creatSportFileName( TYPE_SPORT_NORMAL, videoName);
            VLog.v(TAG, "savePath=" + savePath);
            SportHandHelper.saveSportFile(tempSportFileUrl, savePath);
        }
    }
    
    public void setSportType(int type) {
        this.sportType = type;
        // Without a preview view the watermark view is not updated either, though the type is
        // still stored.
        if (previewView == null) return;
        previewView.setSportType(this.sportType);
        if (waterView != null) {
            waterView.setSportType(this.sportType);
        }
    }
    
    public void setNeedShowTrack(boolean isNeedShowTrack) {
        this.previewView.setNeedShowTrack(isNeedShowTrack);
    }
    
    /**
     * Only stores the rate. Preview indices pick it up on the next tick, while watermark keys use
     * refreshTime, which startCreatBitmap recomputes.
     */
    public void setRefreshCount(int refreshCount) {
        this.refreshCount = refreshCount;
    }

    public void setKeepQuality(boolean keepQuality) {
        isKeepQuality = keepQuality;
    }

    public void setLanspace(boolean lanspace) {
        isLanspace = lanspace;
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }
    
    public void setHasSprotData(boolean isHasSprotData) {
        this.isHasSprotData = isHasSprotData;
        // Turning sport data off also cancels the pending preview tick, so the loop stops at once.
        if (!isHasSprotData) {
            uiHandler.removeMessages(UPDATE_LOCAL_PROGRESS);
        }
    }
    
    public void setNeedShowTotal(boolean needShowTotal) {
        isNeedShowTotal = needShowTotal;
    }
    
    public void setAnalysisOk(boolean isAnalysisOk) {
        this.isAnalysisOk = isAnalysisOk;
    }

    public void setVideoOperateListener(VideoOperateListener videoOperateListener) {
        this.videoOperateListener = videoOperateListener;
    }

    public void setVideoMgr(VideoOperateService videoMgs) {
        this.videoMgr = videoMgs;
    }

    /**
     * 加载视频轨迹文件
     */
    public void joinWaterBitmap(VCallBack callback) {
        // Stores the callback for the MSG_INIT_BITMAP poll, which calls it later. A null callback
        // aborts silently, and no sport data answers false without rendering.
        this.callBack = callback;
        if (this.callBack == null) {
            VLog.v(TAG, "joinWaterBitmap callBack is null");
            return;
        }
        if (!isHasSprotData) {
            callBack.callBack(false);
            return;
        }
        startCreatBitmap();
    }
    
    private void resetCarInfoData() {
        // Clears car/road data in both the fields and the preview, so data from a previous video
        // cannot be drawn while the new one is parsed.
        loadDataMap = null;
        carDataMap = null;
        curProssIndex = 0;
        if (previewView != null) {
            previewView.setCarInfoData(null, null);
        }
    }
    
    /**
     * 解析轨迹文件
     */
    private void AnalysisCarRoadInfo(String videoPath) {
        // Reads car and road data from the car_ and road_ .cw files that share the video's base
        // name in the external track directory.
        String sportPath = StorageMgr.getExtTrackSportDir();
        String videoName = SportUtils.getVideoNameNoExByPath(videoPath);
        String carPath = sportPath + "car_" + videoName + ".cw";
        String loadPath = sportPath + "road_" + videoName + ".cw";
        loadDataMap = SRCardDataUtils.getSRLoadDataByFlie(loadPath);
        carDataMap = SRCardDataUtils.getSRCarDataByFlie(carPath); 
        VLog.v(TAG, "CarRoadInfo loadDataMap size:" + loadDataMap.size() + " carDataMap size:" + carDataMap.size());
    }
    
    /**
     * 解析轨迹文件
     */
    private List<GpsRmcInfo> AnalysisNormalData(String videoPath, String actPath) {
        // Loads GPS samples. If actPath is empty, or lies in the cache sport directory while the
        // helper reports 8, samples are rebuilt from the video itself and the rate becomes 1, with
        // an empty result giving null. Otherwise the rate comes from the file, and samples are
        // parsed against the creation time from the video name and the duration, then checked.
        int i = SportHandHelper.isHasGPSLoclSportData(videoPath, isSharePreview);
        boolean actSR2 = (!StringUtils.isEmpty(actPath) && actPath.contains(StorageMgr.CACHE_PATH_SPORT)
                                  && i == 8);
        if (StringUtils.isEmpty(actPath) || actSR2) {
            List<GpsRmcInfo> gpsRmcInfos = SportHandHelper.saveNormalData(videoPath);
            if (gpsRmcInfos != null && !gpsRmcInfos.isEmpty()) {
                setRefreshCount(1);
                return gpsRmcInfos;
            } else {
                return null;
            }
        }
        if (StringUtils.isEmpty(actPath)) {
            return null;
        }
        setRefreshCount(SportHandHelper.getFileRefreshCount(actPath));
        // 解析gps数据(轨迹文件)
        String videoName = SportUtils.getVideoNameNoExByPath(videoPath);
        long createTime = SportUtils.getVideoCreateTimeByName(videoName);
        List<GpsRmcInfo> gpsRmcInfos = SportHandHelper.AnalysisNormalData(actPath, createTime, duration);
        return GprmcUtils.checkoutGpsInfo(gpsRmcInfos, createTime, duration, refreshCount);
    }

    public SR_S_FEATURE_INFO AnalysisSrData(String videoPath, String srPath,boolean saveFile) {
        // The rate is set before the helper call so the helper receives SR_RATE. In startAnlyData
        // this runs before GPS analysis, so the final rate is the GPS one unless GPS analysis
        // returns before setting it.
        setRefreshCount(SR_RATE);
        return SportHandHelper.AnalysisSrData(videoPath, srPath, refreshCount,saveFile);
    }
    
    /***
     * 开始解析本地运动视频
     * 
     * @param videoPath
     * @param callBack
     */
    public void AnalysisSrDataPreview(final Device device, final String videoPath, final long createTime, final boolean isGps,
            final VCallBack callBack) {
        // Parses SR data from the device's track cache and, if it succeeds, lets the callback's
        // Boolean answer decide preview visibility. It then loads both views and starts the
        // refresh loop. An empty path, test mode or failed parsing answers false. A creation time
        // of zero or less is taken from the video name.
        if (StringUtils.isEmpty(videoPath)) {
            VLog.e(TAG, "initData faile:" + videoPath);
            callBack.callBack(false);
            return;
        }
        //单独测试，不加载存储在本地的数据
        if (SportUtils.isTest) {
            callBack.callBack(false);
            return;
        }
        new VTask<Object, Object>() {
            @Override
            protected Object doBackground(Object param) {     
                String path = videoPath;
                String sportPath = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid);
                // isGps is passed as the save-file flag of the SR helper.
                SR_S_FEATURE_INFO srInfo = AnalysisSrData(path, sportPath, isGps);
                return srInfo;
            }

            @Override
            protected void doPost(Object result) {
                VLog.v(TAG, "AnalysisSrDataPreview --> " + (result != null));
                if (result != null && SportHandlerMgr.this.previewView != null ) {
                    boolean hashSprotData = (Boolean) callBack.callBack(true);
                    SportHandlerMgr.this.previewView.setVisibility(hashSprotData ? View.VISIBLE : View.GONE);
                    long videoCreateTime = createTime <= 0? SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoPath)):createTime;
                    initWaterData(videoPath,videoCreateTime);

                    isHasSprotData = true;
                    isAnalysisOk = true;
                    startUpdataView();
                } else {
                    callBack.callBack(false);
                }
            }
        };


    }

    /**
     * No road map means there is nothing left to parse, so the answer is true. An empty map
     * answers false. Otherwise the entry under key size()-1 decides, which is the last entry only
     * when keys run from 0 without gaps.
     */
    public boolean isParsingSRCarAndLoadEnd() {
        if (loadDataMap == null){
            return true;
        }
        if(loadDataMap.size()>0){
            SRLoadData  loadData = loadDataMap.get(loadDataMap.size() - 1);
            if (loadData ==null){
                return false;
            }else {
                return loadData.isParsingSRCarAndLoadEnd();
            }
        }
        return false;
    }

    public void startPlaySportVideo(String videoPath, @Nullable String sportUrl, long duration, boolean isCarRoadSkip, VCallBack callback) {
        if (StringUtils.isEmpty(videoPath)) {
            callback.callBack(false);
            return;
        }
        this.duration = duration;
        // A negative helper result means no local sport data, so the track archive is fetched from
        // sportUrl instead.
        int result = SportHandHelper.isHasLoclData(videoPath);
        boolean hasLocl = result >= 0;
        if (hasLocl) {
            startAnlyData(videoPath, sportUrl, duration, isCarRoadSkip, callback);
        } else {
            downSportFile(videoPath, sportUrl, callback);
        }
    }

    /**
     * The cached archive path is the cache sport directory plus the URL's file name. A fresh
     * download goes straight to analysis with the callback's argument unchecked, and duration 0
     * keeps the stored duration.
     */
    private void downSportFile(final String videoFilePath, @Nullable final String sportUrl, final VCallBack back){
        final String sportFilePath = StorageMgr.CACHE_PATH_SPORT + FileUtils.getFileName(sportUrl);
        File sportFile = new File(sportFilePath);
        if (sportFile.exists()) {
            // A cached archive that fails to unzip is deleted so it is not reused, and the caller
            // gets false. Otherwise the unzipped data is parsed and the caller is answered once,
            // without downloading again.
            if (!CommonUtil.unZip(sportFilePath, StorageMgr.CACHE_PATH_SPORT, true)) {
                FileUtils.deleteFile(sportFilePath);
                VLog.e(TAG, sportFilePath + " unTar fail. delete it.");
                back.callBack(false);
                return;
            }
            startAnlyData(videoFilePath, sportFilePath, 0, back);
            return;
        } else {
            if (StringUtils.isEmpty(sportUrl)) {
                back.callBack(false);
                return;
            }
        }
        SportHandHelper.downFile(sportUrl, sportFile, new VCallBack() {
            @Override
            public Object callBack(Object o) {
                startAnlyData(videoFilePath, sportFilePath, 0, back);
                return false;
            }
        });
    }
    /**
     * 开始解析本地运动视频
     * 
     * @param videoPath
     * @param callBack
     */
    public void startAnlyData(String videoPath, String sportPath, long duration, VCallBack callBack) {
        // Car and road data are always parsed on this path.
        startAnlyData(videoPath, sportPath, duration, false, callBack);
    }
    
    /**
     * Returns true at once if analysis already succeeded, so a new video needs isAnalysisOk
     * cleared first, as onDestry does. Otherwise it clears old car/road data and parses in the
     * background. The post step loads the views and starts the preview loop. A duration of 0 keeps
     * the stored value, and the video file is queried if that is still 0.
     */
    public void startAnlyData(String videoPath, String sportPath, long duration, boolean isCarRoadSkip,
            VCallBack callback) {
        if (StringUtils.isEmpty(videoPath)) {
            VLog.e(TAG, "initData faile:" + this.duration + " " + videoPath + " " + sportPath);
            callback.callBack(false);
            return;
        }
        
        if (isAnalysisOk) {
            callback.callBack(true);
            return;
        }
        
        this.videoPath = videoPath;
        if (0 != duration) {
            this.duration = duration;
        }
        resetCarInfoData();
        
        new VTask<Object, Integer>() {
            
            @Override
            protected Integer doBackground(Object param) {
                // A negative result means the video has no local sport files, so the UI step
                // reports failure.
                int result = SportHandHelper.isHasLoclSportData(videoPath, isSharePreview);
                VLog.v(TAG, "startAnlyData = " + result + " videoPath:" + videoPath + " " + isSharePreview
                        + " gpxPath:" + sportPath);
                if (result < 0) {
                    return -1;
                }
                isHasSprotData = true;
                if (SportHandlerMgr.this.duration == 0) {
                    SportHandlerMgr.this.duration = VideoOperateService.getVideoDuration(videoPath);
                }
                // 解析sr
                String srPath = SportHandHelper.getSRSportPathByVideoPath(videoPath);
                srSFeatureInfo = AnalysisSrData(videoPath, srPath,true);
                // 解析gps数据
                String actPath = SportHandHelper.getGPSSportPathByVideoPath(videoPath);
                gpsRmcInfos = AnalysisNormalData(videoPath, actPath);

                if (!isCarRoadSkip){
                    // 解析路况和车辆
                    AnalysisCarRoadInfo(videoPath);
                }else {
                    // Empty maps instead of null make isParsingSRCarAndLoadEnd answer false and
                    // keep the views' car/road drawing fed with non-null data.
                    loadDataMap = new HashMap<>();
                    carDataMap = new HashMap<>();
                }
                return 0;
            }
            
            @Override
            protected void doPost(Integer result) {
                VLog.v(TAG, "startAnlyData " + result);
                if (result == 0 && SportHandlerMgr.this.previewView != null ) {
                    // A null return from the callback counts as visible. Any other value must be a
                    // Boolean.
                    Object obj = callback.callBack(true);
                    boolean   isVisible =  obj == null ? true : (Boolean) obj;
                    SportHandlerMgr.this.previewView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    long videoCreateTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoPath));
                    initWaterData(videoPath, videoCreateTime);
                } else {
                    if (SportHandlerMgr.this.previewView != null ) {
                        SportHandlerMgr.this.previewView.setVisibility(View.GONE);
                    }
                    callback.callBack(false);
                }

                if (result == 0 && waterView != null) {

                    long videoCreateTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoPath));
                    // initWaterData runs only once per success: here only when there is no preview
                    // view, because the branch above already ran it.
                    if (SportHandlerMgr.this.previewView == null) initWaterData(videoPath, videoCreateTime);
                } else {
                    if (waterView != null){
                        waterView.setVisibility(View.INVISIBLE);
                    }

                }

            }
        };
    }
    
    public void setPreviewView(boolean isSharePreview) {
        this.isSharePreview = isSharePreview;
    }

    public static void AnalysisCropVideo(String videoPath, String originVideo, VVideo item) {
        // Takes the creation time from the second-to-last underscore-separated part of the local
        // file name in yyyyMMddHHmmss form. Any parse or index failure is logged and leaves
        // createTime unchanged. It then derives both track files for the cropped video.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        //获取时间戳
        try {
            String[] videoTime = item.localUrl.split("_");
            item.createTime = sdf.parse(videoTime[videoTime.length - 2]).getTime();
        }catch (Exception e) {
            VLog.e("SportHandlerMgr", e.toString());
        }

        AnalysisCropVideoNormalData(videoPath, originVideo, item);
        AnalysisCropVideoSRData(videoPath, originVideo );
    }

    private static boolean AnalysisCropVideoNormalData(String videoPath, String originVideo, VVideo item) {
        // A negative result means nothing to copy. The result, compared with 3, also chooses the
        // lookup the path helper uses.
        int i = SportHandHelper.isHasLoclData(videoPath);
        if (i < 0) return true;
        String srcActPath = SportHandHelper.getSportPathByVideoPath(SportHandlerMgr.TYPE_SPORT_NORMAL, videoPath, i < 3);
        VLog.v(TAG, "AnalysisCropVideo srcVideoPath:" + videoPath + " saveNamePath:" + originVideo + " sportPath:" + srcActPath);
        if (StringUtils.isEmpty(srcActPath) || !new File(srcActPath).exists()) return true;
        String fileName = FileUtils.getFileName(srcActPath);
        // Only normal_ tracks are re-cut to the item's time range and saved under the new video's
        // name, keeping the source file's rate. It returns true when nothing was copied, but the
        // caller ignores the result.
        if (fileName.contains("normal_")) {
            List<GpsRmcInfo> list = SportHandHelper.AnalysisNormalData(srcActPath, item);
            int interval = SportHandHelper.getFileRefreshCount(srcActPath);
            String savePath = StorageMgr.getExtTrackSportDir() + SportHandHelper.creatSportFileName(TYPE_SPORT_NORMAL, originVideo);
            SportHandHelper.saveSportDataNoThread(savePath, list, interval);
        }
        return false;
    }

    private static void AnalysisCropVideoSRData(String videoPath, String originVideo  ) {
        int i = SportHandHelper.isHasLoclData(videoPath);
        if (i < 0) return ;
        String srcActPath = SportHandHelper.getSportPathByVideoPath(SportHandlerMgr.TYPE_SPORT_SR, videoPath, i < 3);
        VLog.v(TAG, "AnalysisCropVideo srcVideoPath:" + videoPath + " saveNamePath:" + originVideo + " sportPath:" + srcActPath);
        if (StringUtils.isEmpty(srcActPath) || !new File(srcActPath).exists()) return;
        String fileName = FileUtils.getFileName(srcActPath);
        // Only sr_ tracks are cut for the new video, at SR_RATE.
        if (fileName.contains("sr_")) {
            SportHandHelper.shareVideoCropSrData(originVideo, srcActPath, SR_RATE, true);
        }
    }

    public void AnalysisCropVideoSR2Data(String videoPath, long startTime, String originVideo, VVideo item,long endTime) {
        // Car and road slices between startTime and endTime are copied only when the loaded road
        // data reached its end marker. Both are read from files named after item.localUrl and
        // written under the name of videoPath.
        if (fileHasEndNodeAndHasData()){
            analysisCropVideoSR2CarData(videoPath,startTime,originVideo,item,endTime);
            analysisCropVideoSR2RoadData(videoPath,startTime,originVideo, item,endTime);

        }
    }
    private static void  analysisCropVideoSR2CarData(String videoPath, long startTime, String originVideo, VVideo item,long endTime){
        //源视频运动轨迹文件名字
        String sourceCarVideoName = SportUtils.getVideoNameNoExByPath(item.localUrl);

        //运动轨迹文件夹路径
        String sportPath = StorageMgr.getExtTrackSportDir();
        String carSportPath = sportPath + "car_" + sourceCarVideoName + ".cw";

        //目标视频运动轨迹文件路径
        String targetCarSportPath = sportPath + "car_" + SportUtils.getVideoNameNoExByPath(videoPath) + ".cw";
        SRCardDataUtils.writeSRCarDataToFile(targetCarSportPath,startTime,carSportPath,item.duration,endTime);
    }
    private static void analysisCropVideoSR2RoadData(String videoPath, long startTime, String originVideo, VVideo item,long endTime) {

        //源视频运动轨迹文件名字
        String sourceRoadVideoName = SportUtils.getVideoNameNoExByPath(item.localUrl);

        //运动轨迹文件夹路径
        String sportPath = StorageMgr.getExtTrackSportDir();
        String roadSportPath = sportPath + "road_" + sourceRoadVideoName + ".cw";

        //目标视频运动轨迹文件路径
        String targetRoadSportPath = sportPath + "road_" + SportUtils.getVideoNameNoExByPath(videoPath) + ".cw";
        SRCardDataUtils.writeSRRoadDataToFile(targetRoadSportPath,startTime,roadSportPath,item.duration,endTime);

    }

    public void stopCreateBitmap(){
        // Setting the flag lets the producer thread leave its wait loop and end the chain.
        // Clearing the map drops queued bitmaps so the encoder gets no more overlays.
        isStopWaterBitmap = true;
        if(waterBitmapMap != null){
            waterBitmapMap.clear();
        }
    }

    public void refreshEndIndex()  {
        // Advances the preview one step past the last drawn index unless at the end. For example,
        // a 60000 ms duration gives a limit of 60, so index 59 is drawn as 60 and index 60 is left
        // alone.
        if (!isAnalysisOk || previewView ==null|| curProssIndex >= duration / 1000) return;
        previewView.updateSrView(curProssIndex+1);
    }
    
    public void clearData(long createTime) {
        if (previewView != null) {
            previewView.clearData();
            previewView.setCreateTime(createTime);
        }
        
        if (waterView != null) {
            waterView.clearData();
            waterView.setCreateTime(createTime);
        }
        // A zero duration makes updateWaterView read the total from the player on its next tick.
        duration = 0;
    }
    
    /**
     * 设置预览界面显示隐藏
     */
    public void setPreviewVisible(boolean visible) {
        // Requires a preview view. There is no null check here.
        previewView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置预览界面显示隐藏 （开关）
     */
    public boolean previewSwitchShow() {
        if (previewView.getVisibility() == View.VISIBLE) {
            previewView.setVisibility(View.GONE);
            return false;
        } else {
            previewView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    public void reSetPlayProgress() {
        // Resyncs the preview to the player's position. For example, 2500 ms at 10 samples per
        // second gives 2500 / 100 = 25. It then restarts the refresh loop, since startUpdataView
        // removes any queued tick before sending a new one.
        curProssIndex = 0;
        if (previewView != null) {
            long curTime = mediaPlayerLib.getCurTime();
            int refCount = refreshCount;
            int progress = (int) (curTime/(1000/refCount));//毫秒/帧;
            previewView.updateBackData(progress,refCount,null);
            previewView.resetData();
        }
        startUpdataView();
    }
    
    public void setStopPreview() {
        this.isStopPreview = true;
        uiHandler.removeMessages(UPDATE_LOCAL_PROGRESS);
    }
    
    private void startUpdataView() {
        // Removing pending ticks first keeps a single loop running even when this is called
        // repeatedly.
        isStopPreview = false;
        uiHandler.removeMessages(UPDATE_LOCAL_PROGRESS);
        if (!isHasSprotData || !isAnalysisOk) {
            return;
        }
        uiHandler.sendEmptyMessage(UPDATE_LOCAL_PROGRESS);
    }

    private void updateWaterView(long currTime){
        // Converts player time into a sample index at refreshCount and a car/road index in 100 ms
        // steps, and redraws only when either changes. For example, 3450 ms at rate 10 gives
        // indices 34 and 34, while at rate 1 it gives 3 and 34.
        if (!isAnalysisOk || previewView == null || !mediaPlayerLib.isPlaying())
            return;
        int curProgress = (int) (currTime / (1000 / refreshCount));//毫秒转换到当前刷新帧数 xxxfps/s
        // Time 0 means playback restarted, so the preview is reset before drawing.
        if (currTime ==0) reSetPlayProgress();//当前播放时间为0时，重置进度
        if (duration == 0) duration = mediaPlayerLib.getTotalTime();
        int curCarAndRoadProgress = (int) (currTime /100);//毫秒转换到当前刷新帧数 10fps/s
        previewView.updateDataPerMsg(currTime);

        if (curProgress != curProssIndex || curCarAndRoadProgress != curCarAndRoadPlay) {
            if (isStopPreview) return;
            previewView.setVideoDuration(duration, dataSizes);
            curProssIndex = curProgress;
            curCarAndRoadPlay = curCarAndRoadProgress;
            if (isSrSport) {
                previewView.updateSrView(curProgress);
                // With a 60000 ms duration the total dialog shows for times from 58000 up to 61999
                // and is hidden otherwise.
                if (isNeedShowTotal && duration > 0 && currTime + 2000 >= duration && currTime - 2000 < duration)
                    previewView.totalDlgShow();
                else
                    previewView.totalDlgHide();
                previewView.updateCarRoadData(curCarAndRoadPlay, mediaPlayerLib, this);
            }

        }
    }

    
    private void initVideoWH(String videoPath) {
        // Sets the watermark render size from the video's metadata, or from the view when there is
        // no path. A metadata failure reports onError and returns before clamping or layout.
        if (videoPath == null) {
            dstWidth = waterView.getWidth();
            dstHeight = waterView.getHeight();
        } else {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever(); // 获得视频的宽度和高度
                retriever.setDataSource(videoPath);
                dstWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                dstHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                VLog.v(TAG, "srcWidth：" + dstWidth + " srcHeight" + dstHeight);
            }catch (Exception e){
                VLog.d(TAG,"srcWidth Exception");
                if(videoOperateListener != null) {
                    videoOperateListener.onError(videoPath);
                }
                return;
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        VLog.d(TAG, "retriever release Exception");
                    }
                }
            }
        }
        // Each side is clamped on its own unless keeping quality, so 3840x2160 becomes 1920x1080
        // and 1080x1920 becomes 1080x1080.
        int maxWidth = Math.min(dstWidth, 1920);
        int maxHeight = Math.min(dstHeight, 1080);
        if (!isKeepQuality) {
            dstWidth = maxWidth;
            dstHeight = maxHeight;
        }
        if (isLanspace) {
            // In landscape with a virtual bar taller than 10 px, the watermark view is resized to
            // the screen's aspect ratio. On full-screen devices it uses screen height with a 16:9
            // width, so a 1080 px high screen gives 1920, and the right offset takes the width
            // difference.
            int virtualBarHeight = DisplayUtils.getVirtualBarHeight(AppLib.getInstance().appContext,  true);
            if(virtualBarHeight > 10) {
                DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(AppLib.getInstance().appContext);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) waterView.getLayoutParams();
                layoutParams.width = waterView.getWidth();
                layoutParams.height = waterView.getWidth() * displayMetrics.heightPixels / displayMetrics.widthPixels;
                if(PhoneMgr.IS_FULL_SCREEN){
                    layoutParams.height = displayMetrics.heightPixels;
                    layoutParams.width = displayMetrics.heightPixels * 16 / 9;
                    waterView.setRightLayout(waterView.getWidth() - layoutParams.width);
                }else{
                    waterView.setRightLayout(virtualBarHeight);
                }
                waterView.setLayoutParams(layoutParams);
                // The view is unfixed while its size is set and fixed again afterwards.
                waterView.setFixationView(false);
                waterView.setViewWidthAndHeight(layoutParams.width, layoutParams.height);
                waterView.setFixationView(true);
            }
        }
    }

    /**
     * Pushes parsed GPS, SR and car/road data plus the rate into both views, then marks analysis
     * done and starts the preview loop. When both GPS and SR data exist, the SR step runs last, so
     * the total dialog is enabled.
     */
    private void initWaterData(String videoPath, long videoCreateTime) {
        VLog.v(TAG, "initWaterData:" + videoPath);
        if(gpsRmcInfos != null && gpsRmcInfos.size()>0) {
            if (previewView != null) previewView.setNormalData(gpsRmcInfos, videoCreateTime);
            if (waterView != null) {
                waterView.setNormalData(gpsRmcInfos, videoCreateTime);
            }
            isSrSport = true;
            isNeedShowTotal = false;
        }
        if(srSFeatureInfo != null){
            if (previewView != null) previewView.setSrData(srSFeatureInfo,videoCreateTime);
            if (waterView != null){
                waterView.setSrData(srSFeatureInfo,videoCreateTime);
            }
            isSrSport = true;
            isNeedShowTotal = true;
        }
        if (previewView != null) previewView.setFrameRate(refreshCount);
        if (waterView != null){
            waterView.setFrameRate(refreshCount);
        }
        // Counts 100 ms steps minus three. For example, a 60000 ms duration gives 597, and a zero
        // duration gives -3, which stops the producer at its first index.
        dataSizes = (int) ((duration/100)-1-2);
        if (previewView != null) previewView.setCarInfoData(loadDataMap, carDataMap);
        if (waterView != null){
            waterView.setCarInfoData(loadDataMap, carDataMap);
        }
        isAnalysisOk = true;
        startUpdataView();
    }

    private void startCreatBitmap(){
        // With no watermark view the caller is answered false at once. Otherwise the map is
        // reused, the size is read, the view is measured and laid out at its current size so it
        // can be drawn offscreen, and analysis runs for the stored videoPath.
        if (waterView == null){
            VLog.d(TAG,"null==waterView");
            callBack.callBack(false);
            return;
        }
        if (waterBitmapMap == null){
            this.waterBitmapMap = new ConcurrentHashMap<>();
        }else {
            waterBitmapMap.clear();
        }
        initVideoWH(videoPath);
        waterBitmapSize = 0;
        curCreatWaterIndex = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(waterView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(waterView.getHeight(), View.MeasureSpec.EXACTLY);
        waterView.measure(widthMeasureSpec, heightMeasureSpec);
        waterView.layout(0,0,waterView.getMeasuredWidth(), waterView.getMeasuredHeight());
        waterView.totalDlgHide();//隐藏总计信息
        isStopWaterBitmap = false;
        isInitOverlaySuccess = false;
        // refreshTime was fixed from refreshCount 1 at construction. It is recomputed here from
        // the current rate, and again once analysis has set the rate, before any keys are built.
        refreshTime = 1000/refreshCount;
        // Success or failure, the producer is started with the rate analysis set, and the ready
        // poll begins after 90 ms.
        startAnlyData(videoPath, null, 0L, new VCallBack() {
            @Override public Object callBack(Object obj) {

                if (!(Boolean) obj){
                    VLog.v(TAG,"读取失败啦");
                }

                refreshTime = 1000/refreshCount;
                new VRunnable("create_water_bitmap_thread") {
                    @Override public void vrun() {
                        createWaterBitmap(curCreatWaterIndex);
                    }
                }.start();
                VLog.v(TAG,"uiHandler.sendEmptyMessageDelayed(MSG_INIT_BITMAP, REFRESH_TIME * 3);");
                uiHandler.sendEmptyMessageDelayed(MSG_INIT_BITMAP, REFRESH_TIME * 3);
                return null;
            }
        });
    }
    
    /**
     * Unlike isParsingSRCarAndLoadEnd, a missing or empty road map answers false here. It is true
     * only when the entry under key size()-1 carries the end flag.
     */
    private boolean fileHasEndNodeAndHasData() {
        if(loadDataMap == null || loadDataMap.isEmpty()) return false;
        SRLoadData srLoadData = loadDataMap.get(loadDataMap.size() - 1);
        if (srLoadData == null)
            return false;

        return srLoadData.isParsingSRCarAndLoadEnd();

    }
    public void videoParsingSR(View... views) {
        // While road data is incomplete, it shows the given views with their progress bars and
        // decodes car/road data from the video into the shared maps on a new thread. Once
        // complete, it hides progress, shows images only if data exists, and hides the other
        // views.
        if (!isParsingSRCarAndLoadEnd()) {
            if (views != null) {
                for (View v : views) {
                    v.setVisibility(View.VISIBLE);
                    if (v instanceof SRProgressView) {
                        ((SRProgressView) v).setProgressVisibility(View.VISIBLE);
                    }
                }
            }
            new VRunnable("videoDecodeSR2.0") {
                @Override public void vrun() {

                    ParsingSRCarAndRoadData.getInstance().videoDecode(videoPath, carDataMap, loadDataMap);
                }
            }.start();

        } else {//SR2.0文件读取完毕,直接显示结果
            for (View v : views) {
                if (v instanceof SRProgressView) {
                    ((SRProgressView) v).setProgressVisibility(View.GONE);
                } else if (v instanceof ImageView){
                    if (fileHasEndNodeAndHasData()){
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }

    }

    public void deleteTempSportFile(){
        // Closes the writer and deletes the temp GPS file only while a writer is open. Once
        // saveNomalSportDate has closed it, the file is left in place.
        if (fileWriter!= null && isHasSprotData){
            IoUtils.closeSilently(fileWriter);
            fileWriter = null;
            FileUtils.deleteFile(tempSportFileUrl);
        }

    }
    public void onDestry() {
        // Stops production and releases the views, the handler and the player, so mediaPlayerLib
        // must be non-null. Clearing isAnalysisOk lets a later startAnlyData parse again.
        isStopWaterBitmap = true;
        if (waterBitmapMap != null)
            waterBitmapMap.clear();
        if (previewView != null) {
            previewView.onDestroy();
        }
        if (waterView != null) {
            waterView.totalDlgHide();
            waterView.onDestroy();
        }
        waterBitmapSize = 0;
        curCreatWaterIndex = 0;
        uiHandler.destroy();
        mediaPlayerLib.destory();
        isAnalysisOk = false;
        deleteTempSportFile();
    }

    public void updateCropVideoNormal(GpsRmcInfo gpsRmcInfo,boolean mustSave){

        if (gpsRmcInfo == null) return;
        VLog.v(TAG,"updateCropVideoNormal:"+gpsRmcInfo.toString());
        if (previewView != null && !mustSave) {
            return ;
        }
        try {
            if (fileWriter == null){
                fileWriter = new FileWriter(tempSportFileUrl, true);
            }
            SportHandHelper.saveGpsRmcInfo(fileWriter,gpsRmcInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
