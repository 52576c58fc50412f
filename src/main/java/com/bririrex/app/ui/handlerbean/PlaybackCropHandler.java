/*
 * Tracks one playback crop that can span several consecutive recordings, running from an offset
 * inside the first file to the player's position inside the last, then trims and joins those
 * pieces into one saved video. The caller adds files with addFile as playback crosses into them,
 * polls getDuration or checkDuration, ends the crop once through one of the complete methods, and
 * then calls saveFile. Each state change is reported through the callback, and the stopped flag
 * freezes both the end point and the file list.
 */
package com.bririrex.app.ui.handlerbean;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/***
 * 此类为回放剪切的具体业务处理类
 * 主要功能如下
 * 1.管理剪切开始时间,结束时间,以及视频剪切总时长
 * 2.将选择的片段合并并保存到本地相册
 * 3.通过回调通知开始,完成,取消等状态
 * 4.统计数据
 */
public class PlaybackCropHandler {
    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * 剪切过程回调
     */
    private final PlaybackCropCallback callback;

    /**
     * 此片段的开始时间或则说剪切开始的片段
     */
    public final long start;
    /***
     * 此片段相对开始时间
     */
    public final long offsetStart;
    /**
     * 剪切结束时间,实时相对此片段的时间
     */
    long cutEndTime;
    /**
     * 此片段使用的播放器
     */
    private final AbsMediaPlayerLib playerLib;

    /***
     * 参与运算的文件
     */
    private final LinkedHashMap<String, Long> files = new LinkedHashMap<>();

    /***
     * 第一个文件
     */
    String firstFile;
    /***
     * 最后一个文件
     */
    String lastFile;

    /***
     * 最后一次计算的长度
     */
    long lastDuration;

    /***
     * 已经停止(无论是因何种理由)
     */
    boolean stopped;
    /**
     * 合并成功后的视频
     */
    private VVideo video;
    /**
     * 正在保存中
     */
    private volatile boolean saving;

    /**
     * @param playerLib 播放器
     * @param start 以左侧为准时间轴具体的时间
     * @param offsetStart 剪切片段开始相对此片段时间
     * @param path 此片段属于哪个文件
     * @param duration 已知的此文件时长
     */
    public PlaybackCropHandler(AbsMediaPlayerLib playerLib, PlaybackCropCallback callback, long start, long offsetStart, String path, long duration) {
        this.playerLib = playerLib;
        this.start = start;
        this.offsetStart = offsetStart;
        this.callback = callback;
        // Added before its duration is set, because setFileDuration ignores paths that are not yet
        // registered.
        addFile(path);
        //已知时长直接设置
        setFileDuration(path, duration);
        //记录下剪切被开始了
        callback.onCreated(this);
        //记录统计开始信息
        reportCutStatistic();
        //记录当前时长并开始
        callback.onStart(true, this);
    }

    /***
     * 将切割后的视频合并操作
     *
     * @return 失败返回null,成功返回视频
     */
    private VVideo concatVideo(Device device) throws Exception {
        // The name carries the crop start and its length in whole seconds, so 95400 ms gives
        // "_95", plus "_A" when isPostCamDev is true.
        String localUrl = "L_" + TimeUtils.format(start, "yyyyMMddHHmmss", false) + "_" + (getDuration() / 1000) + (device.getCurOprDev().isPostCamDev() ? "_A" : "") + ".mp4";
        VVideo video = new VVideo(localUrl, device.getCurOprDev());
        video.model = device.getCurConnectDev().model;
        String part1 = StorageMgr.CACHE_PATH_TEMP_PLAYBACK + "cutting_part_1";
        String part2 = StorageMgr.CACHE_PATH_TEMP_PLAYBACK + "cutting_part_2";
        // Old part files are removed so that a failed split cannot leave stale output that is then
        // joined.
        FileUtils.deleteFile(part1);
        FileUtils.deleteFile(part2);
        int result;
        ArrayList<String> files = new ArrayList<>();
        // Iteration follows insertion order from addFile, so the pieces are joined in playback
        // order.
        for (Map.Entry<String, Long> entry : this.files.entrySet()) {
            String key = entry.getKey();
            Long duration = entry.getValue();
            //过滤时长未知或为0的文件,以及不存在的文件
            if (duration == null || duration == 0 || !new File(key).exists()) {
                continue;
            }
            // With a single file the end lies in the same file, so one split from offsetStart to
            // cutEndTime writes the final output and no join is needed; a nonzero result means
            // failure.
            if (key.equals(firstFile) && key.equals(lastFile)) {
                //只有一个文件时直接切割到目标文件
                result = VideoOperateService.splitVideo(offsetStart, cutEndTime, duration, key, video.localUrl, true);
                if (result != 0) {
                    return null;
                }
                return video;
            }

            // The first file contributes from offsetStart to its end, for example 45000 to 60000
            // in a 60000 ms file.
            if (key.equals(firstFile)) {
                //视频剪辑
                result = VideoOperateService.splitVideo(offsetStart, duration, duration, key, part1, true);
                if (result != 0) {
                    //出错则此片段不参与合并
                    continue;
                }
                files.add(part1);
                continue;
            }

            // The last file contributes from its beginning up to cutEndTime.
            if (key.equals(lastFile)) {
                //视频剪辑
                result = VideoOperateService.splitVideo(0, cutEndTime, duration, key, part2, true);
                if (result != 0) {
                    //出错则此片段不参与合并
                    continue;
                }
                files.add(part2);
                continue;
            }
            // Files between the first and the last are joined whole, without splitting.
            files.add(key);
        }
        // The join result is not checked here; saveFile instead tests whether the output file
        // exists.
        VideoOperateService.concatVideo(files, video.localUrl);
        return video;
    }

    /**
     * 增加片段并标记
     */
    public void addFile(String path) {
        if (stopped) {
            //已经停止的情况下无需添加文件了
            return;
        }
        if (path == null) {
            return;
        }

        // A path that is already present is ignored, so revisiting a file does not move lastFile.
        if (files.containsKey(path)) {
            return;
        }

        // The first registered path stays the start file for the whole crop, while lastFile
        // follows each new path.
        if (firstFile == null) {
            firstFile = path;
        }
        lastFile = path;
        //视频时长等待读取完成
        files.put(path, null);
        // cutEndTime is a position inside the last file, so it is reset until the next
        // calcDuration reads the player position within the new file.
        cutEndTime = 0;

    }

    /**
     * 设置文件长度(有些时候已经提前获取到)
     *
     * @param path path
     * @param duration duration
     */
    public void setFileDuration(String path, long duration) {
        // Unknown paths are ignored, so only addFile can add entries.
        if (files.containsKey(path)) {
            files.put(path, duration);
        }
    }

    /**
     * 计算执行区间长度(可能会耗时,需要异步! 结果本地会记录),只有同一个视频时cutEndTime才能等于时间轴时间
     */
    long calcDuration(boolean needUpdateEndTime) {
        long duration = 0;
        if (needUpdateEndTime) {
            // The player position is taken as the end inside the current last file; a negative
            // value is clamped to 0.
            this.cutEndTime = playerLib.getCurTime();
            if (this.cutEndTime < 0) {
                this.cutEndTime = 0;
            }
        }

        for (Map.Entry<String, Long> entry : files.entrySet()) {
            String key = entry.getKey();
            Long value = entry.getValue();
            //是否需要刷新
            if (value == null || value <= 0) {
                value = VideoOperateService.getVideoDuration(key);
                //记录读取到的时长
                files.put(key, value);
            }

            // In the single-file case, offsetStart 12000 and cutEndTime 20000 give 8000; an end at
            // or before the start adds nothing.
            if (key.equals(firstFile) && key.equals(lastFile)) {
                //同一个时需要处理
                if (cutEndTime <= offsetStart) {
                    //结束时间小于开始时间
                    continue;
                }
                duration += cutEndTime - offsetStart;
                break;
            }

            // The first file adds its length minus offsetStart, and is skipped when the offset
            // lies at or past its end.
            if (key.equals(firstFile)) {
                if (value <= offsetStart) {
                    //已全部在之前文件播过
                    continue;
                }
                duration += value - offsetStart;
                continue;
            }

            // The last file adds only cutEndTime and ends the loop; for example, a first file of
            // 60000 with offset 45000, one middle file of 60000 and an end of 10000 give 15000 +
            // 60000 + 10000 = 85000.
            if (key.equals(lastFile)) {
                duration += cutEndTime;
                break;
            }

            if (value <= 0) {
                //时长为0 直接忽略
                continue;
            }
            duration += value;

        }
        return duration;
    }

    /***
     * 进行检查,如果已经超时则显示提示
     */
    public void checkDuration() {
        // The callback decides whether the length is too long; the getDuration call here also
        // moves the end point while the crop is running.
        callback.onDurationCheck(this, this.start, getDuration());
    }

    /**
     * 完成所有正常结束的流程,按结束流程后,所有方法都不在执行
     * <p>
     * 此方法可多次调用,但流程只会执行一次 (主要为了防止重入)
     */
    public void completeByAuto() {
        if (stopped) {
            return;
        }
        // stopped is set before anything else, so a callback that re-enters any complete method
        // returns at once, and later getDuration calls keep the end point frozen.
        this.stopped = true;
        // Captures the final end point from the player before reporting; onFinish gets false here
        // and true from completeByUser.
        calcDuration(true);

        callback.onFinish(this, false);
        //结束流程顺走后会进入 onHandlerEnd 方法供业务方使用

        onHandlerEnd();
    }

    /**
     * 完成用户取消流程
     * <p>
     * 此方法可多次调用,但流程只会执行一次 (主要为了防止重入)
     */
    public void completeByCancle() {
        if (stopped) {
            return;
        }
        this.stopped = true;
        // A cancel still freezes the end point, so getDuration stays consistent for the onCancel
        // handler.
        calcDuration(true);
        callback.onCancel(this);
        onHandlerEnd();
    }

    /**
     * 完成用户手动结束流程
     * <p>
     * 此方法可多次调用,但流程只会执行一次 (主要为了防止重入)
     */
    public void completeByUser() {
        if (stopped) {
            return;
        }

        this.stopped = true;
        calcDuration(true);
        callback.onFinish(this, true);
        onHandlerEnd();
    }

    /**
     * 结束流程完成后调用,供子类处理
     */
    public void onHandlerEnd(){};

    /**
     * 异步合并并保存文件
     */
    public void saveFile(Device device) {
        if (video != null || saving) {
            //防止重进入
            return;
        }
        saving = true;
        new VRunnable(TAG + "_cutting_saving") {
            @Override
            public void vrun() {
                long start = System.currentTimeMillis();
                VVideo video = null;
                VVideo concatResult = null;
                try {
                    concatResult = concatVideo(device);
                    // Statistics and saving run only when the joined file really exists; otherwise
                    // the callback receives null.
                    if (concatResult != null && new File(concatResult.localUrl).exists()) {
                        //统计
                        reportDurationStatistics();
                        AppLib.getInstance().localResMgr.videoDao.insert(concatResult);
                        // The row is inserted first, then the file goes to saveDownFile, whose
                        // returned VVideo is what the callback reports.
                        video = (VVideo)AppLib.getInstance().localResMgr.saveDownFile(new File(concatResult.localUrl), true, device);
                    }
                } catch (Throwable tr) {
                    VLog.e(PlaybackCropHandler.this.TAG, tr);
                    // On any failure, the unsaved concat result is reported instead, and it may be
                    // null.
                    video = concatResult;
                }
                final VVideo videoFinal = video;
                PlaybackCropHandler.this.video = videoFinal;
                long useTime = System.currentTimeMillis() - start;
                VLog.v(PlaybackCropHandler.this.TAG, "start=" + PlaybackCropHandler.this.start + ", lastDuration=" + lastDuration + "saveUseTime:" + useTime);
                // For example, a save that takes 120 ms sleeps 380 ms more before reporting.
                if (useTime < 500) {
                    //保存太快时保持保存提示显示至少500ms
                    TimeUtils.sleep(500 - useTime);
                }
                saving = false;
                callback.onSaveResult(PlaybackCropHandler.this, videoFinal);
            }
        }.start();

    }

    /***
     * 计算并获取总时长
     */
    public long getDuration() {
        try {
            // The end point follows the player only while the crop is running; exceptions are
            // logged and the previous cached length is returned.
            lastDuration = calcDuration(!stopped);
        } catch (Exception ignore) {
            VLog.e(TAG, ignore);
        }
        return lastDuration;
    }

    /***
     * 是否已经停止
     */
    public boolean isStop() {
        return stopped;
    }

    @Override
    public String toString() {
        return "CropHandler{" + "start=" + start + ", lastDuration=" + lastDuration + '}';
    }

    /**
     * 单次剪切过程中将会报告多个统计数据
     */
    void reportDurationStatistics() {
        // MAIN_FUNCTION_CUT is also sent by reportCutStatistic at construction, so a saved crop
        // records it twice.
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_CUT));
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_AXIS_FINISH_TOTAL_DOWNLOAD));

        // Milliseconds are converted to whole seconds by truncation, so 30999 becomes 30.
        long duration = getDuration() / 1000;
        VLog.v(TAG, "video duration = " + duration);
        if (duration < 0) {
            return;
        }
        // Branches are tested in order, so shared boundaries go to the lower bucket: 30 falls in 0
        // to 30 and 60 in 30 to 60, while lengths above 180 seconds record no bucket.
        if (duration <= 30) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_0_TO_30));
        } else if (duration >= 30 && duration <= 60) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_30_TO_60));
        } else if (duration >= 60 && duration <= 90) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_60_TO_90));
        } else if (duration >= 90 && duration <= 120) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_90_TO_120));
        } else if (duration >= 120 && duration <= 150) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_120_TO_150));
        } else if (duration >= 150 && duration <= 180) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_150_TO_180));
        }
    }

    /**
     * 单次剪切过程统计点 开始(统计次数)
     */
    void reportCutStatistic() {
        //开始
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_CUT));
    }
}
