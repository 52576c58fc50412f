/*
 * Downloads a clip of a connected camera's recording, starting at the playback position the caller
 * passes in, and then lets the user share, report or snapshot it. initData builds a device
 * download URL from the intent extras. PlaySurfaceView plays that URL with mProxyDownListener, so
 * the clip is saved while it plays. A self-rescheduling handler message updates progress, speed
 * and time once a second, and a CurrentTimeTask shows the recording's wall-clock time. When the
 * listener reports the finished file, onFinishDown renames it into the album, records it and
 * switches the screen to the finished state. mVideoCropStatus is shared by the handler, the click
 * handling and the disconnect and home-key receivers. Other downloads are paused in startDownload
 * and restored in onDestroy.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.player.VideoCropNewController;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.seekbar.DownPlaybackSeekBar;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.videolan.libvlc.EventHandler;

public class VideoCropNewActivity extends AbsActionbarActivity implements View.OnClickListener, IDeviceStateListener, NetworkSwitchListener {

    private static final String TAG = "VideoCropNewActivity";

    /**
     * Intent extra keys read by initData. A missing or empty URL, or a zero timestamp, finishes
     * the activity. The current time is a millisecond offset into the file named by the URL.
     */
    public static final String KEY_PLAYBACK_URL = "key_playback_url";
    public static final String KEY_PLAYBACK_CUR_TIMESTAMP = "key_playback_cur_timestamp";
    public static final String KEY_PLAYBACK_CUR_TIME = "key_playback_cur_time";

    /**
     * Private codes for mUiHandler. The same handler also receives numeric player event codes
     * through EventHandler, so these values must stay different from those.
     */
    private static final int MSG_CLICKABLE_FINISH_DOWNLOAD = 32;
    private static final int MSG_UPDATE_VIDEO_CROP_VIEWS = 64;

    /**
     * Clip length limits in seconds. getRealPlaybackDuration rejects clips shorter than the
     * minimum, and onFinishDown caps the saved duration at the maximum.
     */
    private static final long MIN_DOWN_SECONDS = 5;
    private static final long MAX_DOWN_SECONDS = 180;
    /**
     * Returned by getRealPlaybackDuration when the files after the start point add up to less than
     * MIN_DOWN_SECONDS. It is the only negative result that makes getDownloadFileUrl give up.
     */
    private static final int ERROR_DOWN_MIN = -100;

    /**
     * Values of mVideoCropStatus. Once the status is ERROR or CANCEL, the next message of any kind
     * on mUiHandler finishes the activity.
     */
    public static final int VIDEO_CROP_DOWNLOADING = 2;
    public static final int VIDEO_CROP_DOWNLOADED = 4;
    public static final int VIDEO_CROP_DOWNLOAD_ERROR = 8;
    public static final int VIDEO_CROP_DOWNLOAD_CANCEL = 16;

    public static final long TIMEZONE_OFFSET = TimeZone.getDefault().getRawOffset();

    private TextView mTvVideoCropTitle;
    private TextView mTvVideoCropQuit;

    /**
     * Starts at DOWNLOADING. onFinishDown sets DOWNLOADED (or ERROR on a failed rename) on a pool
     * thread, and the proxy listener sets ERROR or CANCEL. Clicks, the handler, the receivers and
     * the disconnect callbacks all read it.
     */
    private @VideoCropStatus
    int mVideoCropStatus = VIDEO_CROP_DOWNLOADING;
    private TextView mTvVideoCropTime;
    private ViewGroup mSurfaceViewLayout;
    private ViewGroup mOsdLayout;
    private PlaySurfaceView mPlaySurfaceView;
    private TextView mTvVideoCropDuration;
    private View mWaitProgress;
    private ViewGroup mDownMsgLayout;
    private DownPlaybackSeekBar mSeekBar;
    private TextView mTvVideoCropDownSpeed;
    private TextView mTvVideoCropDownTime;
    private TextView mTvVideoCropTips;
    private TextView mBtnVideoCrop;
    private TextView mBtnVideoCropReport;

    /**
     * Thumbnail of the last snapshot. It is shown for two seconds after snapShot succeeds, and
     * tapping it opens the saved image.
     */
    private ImageView thumImage;

    private VideoCropNewController mVideoCropOsdController;

    /**
     * Device file that holds the crop start point, chosen in getDownloadFileUrl.
     * setProgressEventData needs it to know where its file walk begins.
     */
    private DevFileInfo mStartFile;
    private String mPlaybackUrl;
    private String mDownloadUrl;
    /**
     * First read from the intent, where it only has to be nonzero. getDownloadFileUrl then
     * replaces it with the crop start in seconds, and setProgressEventData uses that value.
     */
    private long mPlaybackStartTimestamp;
    private long mPlaybackCurTime;
    /**
     * Player position in milliseconds, saved in onStop so restorePlayback can resume from the same
     * point.
     */
    private long mCurrentPlayTime;
    /**
     * Album path of the saved clip. It is set only after the temp file has been renamed, so a null
     * value means nothing has been saved yet.
     */
    private String mDownloadLocalUrl;
    /**
     * Seconds downloaded so far. It is updated from the player position each second and from the
     * real file length in onFinishDown.
     */
    private long mDownTimeLength;
    /**
     * Final clip length in milliseconds, capped at MAX_DOWN_SECONDS * 1000. The result intent, the
     * report button and the statistics buckets all use it.
     */
    private long mDownloadVideoDuration;
    /**
     * Name stem of the clip, "L_" plus the device start time in yyyyMMddHHmmss. Both the download
     * URL and the saved file name use it.
     */
    private String mStartDownName;
    /**
     * Byte counters for the download. Last is the value at the previous one-second tick, so the
     * difference is the speed. Length is clamped to max, which comes from onStart.
     */
    private long mDownFileLastLength;
    private long mDownFileLength;
    private long mDownFileMaxLength;

    private HttpServer.ProxyDownListener mProxyDownListener;

    private Device mDevice;
    private boolean mIsAppProcessQuitToBackground;

    /**
     * Expected clip length in seconds. getRealPlaybackDuration sets it first. The handler corrects
     * it from the player's total time on events 260 and 274, capped at MAX_DOWN_SECONDS.
     */
    private long mDownloadVideoMaxDuration;
    private VTimer mCurrentTimeTimer;

    // 用于多段下载的数据处理
    private List<DevFileInfo> mDownFileList = new ArrayList<>();
    private int mRefreshCount = 10;
    /**
     * True when the files counted for the clip include one whose compressRaito is not 1.
     * onFinishDown then names the saved file with the "f_shrink_" prefix.
     */
    private boolean mDownFileHasCompress;

    private SimpleDialog cancelDownloadSimDialog;

    private RelativeLayout cropLayout;
    private ImageView cropSnapIv;
    private TextView cropfinishTv;
    private TextView cropCancelTv;

    private String savePath;

    /**
     * -1 when no compressed file is in the clip. It is 0 when the start file itself is compressed.
     * Otherwise it holds the playback seconds counted before the first compressed file.
     */
    private long mCompressFileIndex = -1;

    /**
     * Image that the image DAO links to the saved clip. It is kept only if the image finished
     * downloading, and it then becomes the first report image.
     */
    private VImage mAttachImage;

    private RelativeLayout videoFinishLayout;

    private TextView cropVideoTips;

    /**
     * Set while a snapshot runs, so repeated taps do not start a second capture.
     */
    private boolean isTakingPictures;

    /**
     * Millisecond offset into the start file where the download begins. CurrentTimeTask adds it to
     * the player position so that position is measured from the start file's beginning.
     */
    private long mFirstDownOffset;

    /**
     * Allows one retry with a different player after an unsupported-player event; the second such
     * event finishes the activity.
     */
    private boolean isTrySwitchIjkLib = false;
    /**
     * Time the wait spinner was last shown. Message 515 hides the spinner only after it has been
     * visible for at least 500 ms, so it does not flicker.
     */
    private long mLastShowWaitingTime;

    /**
     * Reacts to the close-system-dialogs broadcast whose "reason" extra is "homekey". During a
     * download the activity simply finishes. Afterwards, playback stops, and the activity finishes
     * only if no saved clip exists yet.
     */
    private final BroadcastReceiver mAppProcessQuitToBackgroundReceiver = new BroadcastReceiver() {
        private final String SYS_KEY = "reason";
        private final String SYS_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (!intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return;
            }
            String action = intent.getStringExtra(SYS_KEY);
            if (action != null && action.equals(SYS_HOME_KEY)) {
                if (mVideoCropStatus == VIDEO_CROP_DOWNLOADING) {
                    finish();
                } else {
                    mPlaySurfaceView.stop();
                    if (mDownloadVideoDuration == 0 || mDownloadLocalUrl == null) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Finds the device file and offset for the playback position, computes the clip length, and
     * returns the device URL for the clip. It stores mStartFile, mStartDownName, mFirstDownOffset,
     * mPlaybackStartTimestamp and the compression flags as side effects. It returns null when no
     * start file is found or the clip would be too short.
     */
    private String getDownloadFileUrl() {
        String playingUrl = mPlaybackUrl;
        long curPlayTime = mPlaybackCurTime;

        String name = FileUtils.getFileName(playingUrl);
        DevFileInfo startFile = getDevFileByName(name,curPlayTime);
        if (startFile == null) {
            VLog.v(TAG, "start file is null");
            return null;
        }

        VLog.v(TAG, "playingUrl = " + playingUrl + "\nStartFile = " + startFile.toString());

        // The offset applies only if the lookup returned the same file, by plain name or by the
        // name without its S2 part. If it returned the next file, the clip starts at that file's
        // beginning.
        long fileNameOffset = startFile.name.equalsIgnoreCase(name) || startFile.name.equalsIgnoreCase(mDevice.delete_S2String(name)) ? curPlayTime : 0;
        // Backs off 500 ms and clamps at zero, so a position of 300 ms starts at 0. Example:
        // startTime 1,000 s and position 12,300 ms give an offset of 11,800 ms and
        // mPlaybackStartTimestamp = (1,000,000 + 11,800) / 1000 = 1011 s.
        long startOffset = (fileNameOffset - 500) < 0 ? 0 : (fileNameOffset - 500);
        // Reset here because getRealPlaybackDuration below sets it while walking the files.
        mCompressFileIndex = -1;

        mDownFileHasCompress = false;

        mFirstDownOffset = startOffset;

        // 计算裁剪开始时间
        mPlaybackStartTimestamp = (startFile.startTime * 1000 + startOffset) / 1000;

        VLog.v(TAG, "mPlaybackStartTimestamp = " + mPlaybackStartTimestamp);

        // Device time of the first frame, in ms. The playback offset is scaled by compressRaito
        // because a compressed file plays faster than it recorded. With a ratio of 8, a 10,000 ms
        // offset is 80,000 ms of recording.
        long downTime = startFile.startTime * 1000 + (long) (startOffset * startFile.compressRaito);

        // Formats downTime in GMT with a fixed US locale, so the digits are ASCII and no phone
        // time-zone shift is added to the stamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String StartDownTime = dateFormat.format(downTime);

        VLog.v(TAG, "StartDownTime = " + StartDownTime + ", offset = " + startOffset);

        // The result is in recording seconds, or negative: -2 when there are no device files, -1
        // when the walk throws, or ERROR_DOWN_MIN.
        long playDuration = getRealPlaybackDuration(startFile, startOffset, MIN_DOWN_SECONDS, MAX_DOWN_SECONDS);
        VLog.v(TAG, "realPlaybackDuration="+playDuration);
        // Read after the call because getRealPlaybackDuration sets mCompressFileIndex as it walks
        // the files.
        mDownFileHasCompress = mCompressFileIndex >= 0;
        if (playDuration < 0) {
            if (playDuration == ERROR_DOWN_MIN) {
                VToast.makeLong(R.string.play_live_file_too_small);
                return null;
            }
        }

        mStartFile = startFile;
        mStartDownName = "L_" + StartDownTime;

        // Local name built as "L_" + 14-digit time + "_" + seconds, plus "_A" for a post camera,
        // plus .flv or .mp4. For example, a 60 s mp4 clip from a post camera ends in "_60_A.mp4".
        String localUrl = mStartDownName + "_" + playDuration;
        if (mDevice.getCurOprDev().isPostCamDev()) {
            localUrl += "_A";
        }

        if (!mDevice.getCurOprDev().isSupportMp4()) {
            localUrl += ".flv";
        } else {
            localUrl += ".mp4";
        }

        String trunkPath = mDevice.getCurOprDev().getPlayBackFileUrl(localUrl, true);
        VLog.v(TAG, "download url = " + trunkPath);

        return trunkPath;
    }

    /**
     * Looks up the device file with this name, either exactly or with delete_S2String applied. It
     * returns that file if its recording length in ms is more than curPlayTime * compressRaito;
     * otherwise it returns the next file in the list, or null if the file is last. Example: a 60 s
     * file at ratio 1 is kept for 59,900 ms, but at 60,000 ms the next file is returned. Only the
     * first match is checked, and a thrown exception returns null.
     */
    private DevFileInfo getDevFileByName(String fileName, long curPlayTime) {
        DevFileInfo ret = null;
        try {
            List<DevFileInfo> devFiles;
            devFiles = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice.getCurOprDev());
            for (int i = 0; i < devFiles.size(); i++) {
                DevFileInfo file = devFiles.get(i);
                if (file != null && (file.name.equalsIgnoreCase(fileName) || file.name.equalsIgnoreCase(mDevice.delete_S2String(fileName)))) {
                    long duration = (file.endTime - file.startTime) * 1000;
                    if(duration > curPlayTime * file.compressRaito){
                        ret = file;
                    }else {
                        if ((i + 1) < devFiles.size()) {
                            ret = devFiles.get(i + 1);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // timer task section //
    private static final class CurrentTimeTask extends WeakTimerTask<VideoCropNewActivity> {

        private AbsMediaPlayerLib mediaPlayer;
        List<DevFileInfo> fileList;
        DevFileInfo currentFile;
        /**
         * End of currentFile in playback ms, counted from the start file's beginning. It grows by
         * one file's length each time playback crosses into the next file.
         */
        long currentFileEndMs;
        long timeOffset;

        /**
         * curPlayTime here is the crop start in seconds, as passed by calculateTime.
         * currentFileEndMs starts at the start file's full length, not its length minus the
         * offset, which is why timeOffset is added to the player time in onTick.
         */
        CurrentTimeTask(VideoCropNewActivity tContainer, AbsMediaPlayerLib mediaPlayer, List<DevFileInfo> fileList, long curPlayTime, long timeOffset) {
            super(tContainer);
            this.mediaPlayer = mediaPlayer;
            this.playedSeconds = curPlayTime;
            this.fileList = fileList;

            currentFile = getStartFile(curPlayTime);

            long duration = getDuration(currentFile);
            currentFileEndMs = duration * 1000;

            this.timeOffset = timeOffset;
        }

        /**
         * Playback seconds of a file: recording span divided by compressRaito, truncated. For
         * example, 60 s at ratio 8 gives 7.5, which becomes 7.
         */
        private long getDuration(DevFileInfo fileInfo) {
            return (long) ((fileInfo.endTime - fileInfo.startTime) / fileInfo.compressRaito);
        }

        /**
         * Returns the first file whose start time plus playback length contains timeSeconds, or
         * else the first file in the list. The list is never empty here, because onPostExecute
         * returns before calculateTime when it is empty.
         */
        private DevFileInfo getStartFile(long timeSeconds) {
            DevFileInfo ret = null;
            for (DevFileInfo file : fileList) {
                long duration = getDuration(file);
                if (timeSeconds >= file.startTime && timeSeconds <= duration + file.startTime) {
                    ret = file;
                    break;
                }
            }
            if (ret == null) {
                ret = fileList.get(0);
            }
            return ret;
        }

        /**
         * Returns the file after the one with the same name. If currentFile is last or not found,
         * it returns currentFile, so currentFileEndMs still grows by that file's length.
         */
        private DevFileInfo getNextFile(DevFileInfo currentFile) {
            DevFileInfo ret = currentFile;
            for (int i = 0; i < fileList.size(); i++) {
                DevFileInfo file = fileList.get(i);
                if (file.name.equals(currentFile.name)) {
                    i++;
                    ret = i >= fileList.size() ? currentFile : fileList.get(i);
                    break;
                }
            }
            return ret;
        }

        long playedSeconds;
        long lastPosition;

        /**
         * Takes the first underscore-separated part of the URL's file name that is exactly 14
         * numeric characters, the yyyyMMddHHmmss stamp. It returns null when there is none, and
         * then no time text is shown.
         */
        private String getFileTime(String fileName) {
            String fileTime = null;
            String name = FileUtils.getUrlFileName(fileName);
            String[] splits = name.split("_");
            for (String split : splits) {
                if (split.length() == 14 && StringUtils.isNumeric(split)) {
                    fileTime = split;
                    break;
                }
            }
            return fileTime;
        }

        /**
         * Parses the 14-digit stamp, adds the position within the file, and writes the formatted
         * time. It does this only while the weakly held activity is still there.
         */
        private void setCurrentTimeText(long addMs, String fileTime){
            long daTimeMs = TimeUtils.getComeTimeFromStr(fileTime, "yyyyMMddHHmmss") + addMs;

            String str = TimeUtils.getTimePlayBackSeekBar(daTimeMs, true);
            if (get() != null) {
                get().mTvVideoCropTime.setText(str);
            }
        }

        @Override
        protected void onTick(VideoCropNewActivity tContainer) {
            if (tContainer != null) {
                VApplication.getApplication().globalUiHanlder.post(() -> {
                    if(mediaPlayer != null) {
                        long curTime = mediaPlayer.getCurTime();
                        curTime += timeOffset;
                        if (curTime >= currentFileEndMs) {
                            currentFile = getNextFile(currentFile);
                            currentFileEndMs += getDuration(currentFile) * 1000;
                        }

                        String fileName = currentFile.name;
                        if (lastPosition == 0 || curTime == 0) {
                            lastPosition = curTime;
                            return;
                        }
                        float curPosition = curTime - lastPosition;
                        // For names that PlaybackFileInfo.isSFile accepts, the wall-clock label is
                        // hidden and not updated.
                        if (PlaybackFileInfo.isSFile(fileName)) {
                            if (tContainer.mTvVideoCropTime.getVisibility() == View.VISIBLE)
                                tContainer.mTvVideoCropTime.setVisibility(View.INVISIBLE);
                        } else {
                            if (tContainer.mTvVideoCropTime.getVisibility() == View.INVISIBLE)
                                tContainer.mTvVideoCropTime.setVisibility(View.VISIBLE);

                            playedSeconds += (curPosition / 1000);
                            String fileTime = getFileTime(fileName);
                            if (fileTime != null) {
                                setCurrentTimeText(getDuration(currentFile) * 1000 - (currentFileEndMs - curTime), fileTime);
                            }
                        }

                        lastPosition = curTime;
                    }
                });
            }
        }
    }

    /**
     * Builds, off the UI thread, the list of device files covering startTimeSeconds to
     * startTimeSeconds + duration, plus matching local videos. It gives the sorted list to the
     * seek bar and restarts CurrentTimeTask. An empty result finishes the activity. It runs from
     * startDownload and again whenever the handler corrects mDownloadVideoMaxDuration.
     */
    @SuppressLint("StaticFieldLeak")
    private void setProgressEventData(final long startTimeSeconds, long duration) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
            private List<DevFileInfo> downloadFileList = new ArrayList<>();

            // Adds already-saved local videos from this device's album that lie wholly within the
            // clip window, each with ratio 1. It skips this when video_download_mode is 1.
            // Example: window 1000 to 1060 s, and a video starting at 1010 s lasting 20,000 ms
            // covers 1010 to 1030, so it is added.
            private void addGSensorFile() {
                if (mDevice.getCurOprDev().params.video_download_mode == 1)
                    return;
                List<VVideo> urgentList = AppLib.getInstance().localResMgr.videoDao.queryAllExistByType(VAlbum.getIdByDevice(mDevice.getCurOprDev()), 0);
                if (urgentList == null || urgentList.isEmpty())
                    return;
                long playEndSeconds = startTimeSeconds + duration;
                for (VVideo item : urgentList) {
                    long urgentStartSeconds = SportUtils.getVideoStartTimeByName(SportUtils.getVideoNameNoExByPath(item.name)) / 1000;
                    long urgentEndSeconds = urgentStartSeconds + item.duration / 1000;
                    boolean isInRange = (urgentStartSeconds >= startTimeSeconds) && (urgentEndSeconds <= playEndSeconds);
                    if (isInRange) {
                        VLog.v(TAG, "urgent file = " + item);
                        DevFileInfo fileInfo = new DevFileInfo();
                        fileInfo.compressRaito = 1.0f;
                        fileInfo.name = item.name;
                        fileInfo.startTime = urgentStartSeconds;
                        fileInfo.endTime = urgentEndSeconds;
                        downloadFileList.add(fileInfo);
                    }
                }
            }

            @Override
            protected Void doInBackground(Object... params) {
                List<DevFileInfo> fileList = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice.getCurOprDev());
                if (fileList != null && !fileList.isEmpty()) {
                    long totalPlayDuration = 0;
                    boolean hasFindStart = false;
                    for (int i = 0; i < fileList.size(); i++) {
                        // 从选择的时间开始裁剪
                        if (!hasFindStart && mStartFile.equals(fileList.get(i))) {
                            // The first file counts its playback length minus the seconds already
                            // passed. A file spanning 1000 to 1060 at ratio 1, with a start of
                            // 1011, contributes 49.
                            totalPlayDuration = (long) (totalPlayDuration + (mStartFile.endTime - mStartFile.startTime) / mStartFile.compressRaito) - (startTimeSeconds - mStartFile.startTime);
                            downloadFileList.add(mStartFile);
                            hasFindStart = true;
                        }

                        // Every later file is added whole until the total reaches the requested
                        // duration, so the list can run past the window's end.
                        if (hasFindStart && !mStartFile.equals(fileList.get(i))) {
                            DevFileInfo fileInfo = fileList.get(i);
                            totalPlayDuration += (fileInfo.endTime - fileInfo.startTime) / fileInfo.compressRaito;
                            downloadFileList.add(fileInfo);
                        }
                        if (totalPlayDuration >= duration) {
                            break;
                        }
                    }
                    addGSensorFile();
                }
                // Sorted so that local videos added after the walk fall into time order with the
                // device files.
                Collections.sort(downloadFileList);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (downloadFileList.isEmpty()) {
                    VLog.v(TAG, "search download file list is empty");
                    finish();
                    return;
                }
                mSeekBar.setDataSource(downloadFileList, startTimeSeconds, startTimeSeconds + duration);

                calculateTime(startTimeSeconds, downloadFileList, mFirstDownOffset);
            }
        });
    }

    /**
     * For clips over 20 s, opens the filter screen in exposure mode. Shorter clips go to the
     * report editor with three images written to the TRAFFIC_IMAGE_PATH slots. The first image is
     * the attached photo, with its GPS data copied over, or else a frame from the clip. The other
     * two are frames passed as 2F and 8F.
     */
    private void exposureAction() {
        if (mDownloadLocalUrl == null)
            return;

        final String videoPath = mDownloadLocalUrl.replace("file://", "");
        if (mDownloadVideoDuration > 20000) {
            Intent intent = new Intent(this, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", videoPath);
            intent.putExtra("key_video_duration", mDownloadVideoDuration);
            intent.putExtra("key_is_share_exposure", true);
            IntentBean bean = new IntentBean();
            bean.intentFrom = 104;
            bean.intentStoryShareOptDuration = System.currentTimeMillis();
            bean.initIntentBean(intent);
            startActivity(intent);
        } else {
            // The attached image is used only if it finished downloading; otherwise the first
            // report image is taken from the video.
            mAttachImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(videoPath, true);
            if (mAttachImage != null && !mAttachImage.isDownFinish) {
                mAttachImage = null;
            }

            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                String resolution = null;
                @Override
                protected Integer doInBackground(Object... params) {
                    int ret = 0;
                    try {
                        // The probed resolution is used for frame extraction, with 1920x1080 as
                        // the fallback.
                        resolution = VideoOperateService.getVideoResolution(mDownloadLocalUrl, "1920x1080");
                        if (mAttachImage != null) {
                            JpegGpsInfo jpegGpsInfo = MapUtils.readGpsByJpegFile(mAttachImage.localUrl);
                            FileUtils.copyFile(mAttachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
                            MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, jpegGpsInfo);
                        } else {
                            ret = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, resolution, 5F);
                        }
                        AppLib.getInstance().videoMgr.notifyMessage(196612, null);
                        ret = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH2, resolution, 2F);
                        AppLib.getInstance().videoMgr.notifyMessage(196613, null);
                        ret = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH3, resolution, 8F);
                        AppLib.getInstance().videoMgr.notifyMessage(196614, null);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }

                    return ret;
                }

                @Override
                protected void onPostExecute(Integer ret) {
                    super.onPostExecute(ret);
                }
            });
            // Runs as soon as the task is queued rather than when it completes, so the report page
            // opens while the images are still being written.
            startEditPage();
        }

    }

    /**
     * Opens the filter screen in share mode for the saved clip. It enables watermarking only when
     * SportHandHelper finds local sport data for the file, which is a non-negative index. It does
     * nothing before a clip has been saved.
     */
    private void share() {
        if (mDownloadLocalUrl != null) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_GO_SHARE));
            final String localPath = mDownloadLocalUrl.replace("file://", "");
            //判断视频是否包含轨迹信息
            int index = SportHandHelper.isHasLoclSportData(localPath);
            boolean isSupportWater = index >= 0;
            //分享
            Intent intent = new Intent(this, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", localPath);
            intent.putExtra("key_video_duration", mDownloadVideoDuration);
            intent.putExtra("key_is_share_video", true);
            intent.putExtra("key_is_support_water", isSupportWater);
            IntentBean bean = new IntentBean();
            bean.intentFrom = 104;
            bean.intentStoryShareOptDuration = System.currentTimeMillis();
            bean.initIntentBean(intent);
            startActivity(intent);
            VLog.v(TAG, "isSupportWater = " + isSupportWater + ", path = " + localPath);
        }
    }

    /**
     * Called when the proxy reports a finished download. A missing temp file only shows an error.
     * If the activity is already finishing, the temp file is deleted. Otherwise, on a pool thread,
     * it measures the file, renames it into the album under its final name, and records it in the
     * video DAO. It then posts finishDownload to the main thread.
     */
    private void onFinishDown(final String originUrl, final String localUrl) {
        if (StringUtils.isEmpty(originUrl) || StringUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
            VToast.makeLong(R.string.play_live_crop_down_video_error);
            return;
        }

        // Activity已经退出移除临时文件和文件目录
        if (isFinishing()) {
            // Deletes both the "_part" and the "_temp" form of the name, whichever suffix the
            // reported path carries. For example, "x_temp.mp4" removes "x_part.mp4" and
            // "x_temp.mp4".
            String fileDir = FileUtils.getFileUrlNoName(localUrl) + "/";
            String fileName = FileUtils.getFileName(localUrl);
            String fileNameToPart = fileName.replace("_temp", "_part");
            String tempFileDirToPart = fileDir + fileNameToPart;
            String fileNameToTemp = fileName.replace("_part", "_temp");
            String tempFileDirToTemp = fileDir + fileNameToTemp;
            FileUtils.deleteFile(tempFileDirToPart);
            FileUtils.deleteFile(tempFileDirToTemp);
            return;
        }

        // 下载处理
        VThreadPool.start(new VRunnable("onFinishDown") {
            @Override
            public void vrun() {

                try {
                    if (mDevice == null) {
                        return;
                    }

                    String savePostCamName = mDevice.getCurOprDev().isPostCamDev() ? "_A" : "";

                    // The real file length replaces the player-based seconds when it can be read.
                    // For example, 63,400 ms becomes 63 s and a 63,000 ms duration, so the file is
                    // named with "_63"; a 200 s file is capped at 180,000.
                    long duration = VideoOperateService.getVideoDuration(localUrl);
                    if (duration > 0) {
                        mDownTimeLength = duration / 1000;
                    }
                    mDownloadVideoDuration = Math.min(mDownTimeLength * 1000, MAX_DOWN_SECONDS * 1000);
                    String saveName = mStartDownName + "_" + (mDownloadVideoDuration / 1000) + savePostCamName + "." + FileUtils.getFileExtension(originUrl);

                    // The "f_shrink_" prefix replaces "L_" only when a compressed file was counted
                    // while computing the clip length.
                    if (mDownFileHasCompress && mCompressFileIndex >= 0) {
                        // 含压缩文件时按压缩视频命名
                        saveName = saveName.replace("L_", "f_shrink_");
                    }
                    VLog.v(TAG, "saveName:" + saveName);
                    VVideo retInfo = new VVideo(saveName, mDevice.getCurOprDev());

                    VLog.v(TAG, "video:" + retInfo);
                    File localFile = new File(retInfo.localUrl);
                    VLog.v(TAG, "localFile:" + localFile);
                    VLog.v(TAG, "tempFilePath:" + localUrl);
                    // A rename, not a copy, so the temp file is gone after success. On failure the
                    // loop below retries up to three times, 200 ms apart. Before each retry it
                    // deletes any existing target and creates the parent folder.
                    boolean isCopyOk = new File(localUrl).renameTo(localFile);
                    VLog.v(TAG, "isCopyOk:" + isCopyOk);
                    // 如果第一次mv失败则尝试删除目标文件
                    int ifNoExistsCount = 0;
                    while (!isCopyOk && ifNoExistsCount < 3) {
                        if (localFile.exists()) {
                            VLog.v(TAG, "localFile.exists():" + localFile.exists());
                            localFile.delete();
                        }
                        VLog.v(TAG, "ifNoExists = :" + FileUtils.createIfNoExists(localFile.getParent()));
                        VThreadUtil.sleep(200);
                        ifNoExistsCount++;
                        isCopyOk = new File(localUrl).renameTo(localFile);
                        VLog.v(TAG, "isCopyOk = :" + isCopyOk);
                    }
                    // The row is inserted or updated depending on whether the path is already
                    // stored, so saving the same name twice replaces the record instead of
                    // duplicating it.
                    if (isCopyOk) {
                        retInfo.isDownFinish = true;
                        retInfo.duration = mDownloadVideoDuration;
                        retInfo.isAssociateFile = VerConstant.isSupportPostCam(mDevice);
                        retInfo.model = mDevice.getCurConnectDev().model;
                        mDownloadLocalUrl = retInfo.localUrl;
                        mVideoCropStatus = VIDEO_CROP_DOWNLOADED;
                        retInfo.updateCacheImgUrl();
                        //数据库已存在则更新，否则插入
                        if (AppLib.getInstance().localResMgr.videoDao.queryByFilePath(retInfo.localUrl) == null)
                            AppLib.getInstance().localResMgr.videoDao.insert(retInfo);
                        else
                            AppLib.getInstance().localResMgr.videoDao.updateByLocalUrl(retInfo);
                        AppLib.getInstance().localResMgr.videoDao.scanFileByPath(new String[]{retInfo.localUrl});
                        AppLib.getInstance().localResMgr.notifyMessage(197892, mDevice);
                        AppLib.getInstance().sportsTrackMgr.updateMotionTrack();

                        VLog.v(TAG, "saveName = " + saveName
                                + ", duration = " + mDownloadVideoDuration
                                + ", DownloadUrl = " + retInfo.localUrl
                                + ", sourceUrl = " + originUrl);

                        // Posted to the main thread because finishDownload touches views. It is
                        // skipped if the activity started finishing while the file was being
                        // moved.
                        AppLib.getInstance().globalHandler.post(() -> {
                            if (isFinishing()) return;
                            finishDownload();
                        });

                    } else {
                        VLog.v(TAG, "file copy failed");
                        // The ERROR status makes the next mUiHandler message finish the activity.
                        mVideoCropStatus = VIDEO_CROP_DOWNLOAD_ERROR;
                        VToast.makeLong(R.string.play_live_crop_down_video_error);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        });
    }

    /**
     * Walks the device file list from startFile and adds up playback seconds (recording span /
     * ratio), less the whole offset seconds, until maxPlayDuration is reached. Along the way it
     * fills mDownFileList and sets mCompressFileIndex and mDownloadVideoMaxDuration. It returns
     * the recording-time seconds the clip spans.
     */
    private long getRealPlaybackDuration(DevFileInfo startFile, long offset, long minPlayDuration, long maxPlayDuration) {
        List<DevFileInfo> devFiles = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice.getCurOprDev());
        if (devFiles == null || devFiles.isEmpty()) {
            return -2;
        }
        try {
            long realPlayDuration = 0;
            boolean hasFindStart = false;
            int i = 0;
            long offsetSeconds = offset / 1000;
            DevFileInfo endFile = null;
            for (; i < devFiles.size(); i++) {
                // 从选择的时间开始裁剪
                if (!hasFindStart && startFile.equals(devFiles.get(i))) {
                    // The long += float compound assignment truncates each added span. For
                    // example, 60 s at ratio 1 with an 11,800 ms offset adds 60 - 11 = 49.
                    realPlayDuration += (long) ((startFile.endTime - startFile.startTime) / startFile.compressRaito - offset / 1000);
                    mDownFileList.add(startFile);
                    if (startFile.compressRaito != 1 && mCompressFileIndex == -1) {
                        mCompressFileIndex = 0;
                    }
                    hasFindStart = true;
                    VLog.v(TAG, " start PlayDuration+=" + realPlayDuration + " " + startFile.name);
                }

                if (hasFindStart && !startFile.equals(devFiles.get(i))) {
                    if (devFiles.get(i).compressRaito != 1 && mCompressFileIndex == -1) {
                        // Records how many playback seconds come before the first compressed file.
                        // If the start file was already compressed, the index stays 0.
                        mCompressFileIndex = realPlayDuration;
                    }
                    realPlayDuration += (devFiles.get(i).endTime - devFiles.get(i).startTime) / devFiles.get(i).compressRaito;
                    mDownFileList.add(devFiles.get(i));
                    VLog.v(TAG, "totalPlayDuration+=" + realPlayDuration + " " + devFiles.get(i).name);
                }
                // Example: 49 from the start file, then two 600 s files at ratio 8 add 75 each.
                // The total reaches 199, which is at least 180, so the second of those files
                // becomes endFile.
                if (realPlayDuration >= maxPlayDuration) {
                    endFile = devFiles.get(i);
                    VLog.v(TAG, "has find  the end endFile=" + endFile.toString() + ",totalPlayDuration=" + realPlayDuration);
                    break;
                }
            }

            if (realPlayDuration < minPlayDuration) {
                VLog.v(TAG, "totalPlayDuration =" + realPlayDuration + ",minPlayDuration=" + minPlayDuration);
                return ERROR_DOWN_MIN;
            }
            // With no end file, the clip runs to the last device file's end, and the expected
            // length is the total counted.
            if (endFile == null) {
                mDownloadVideoMaxDuration = realPlayDuration;
                VLog.v(TAG, "endFile == null maxDuration = " + mDownloadVideoMaxDuration + ", offsetPlayDuration = " + offsetSeconds);
                return devFiles.get(devFiles.size() - 1).endTime - startFile.startTime - offsetSeconds;
            } else {
                mDownloadVideoMaxDuration = maxPlayDuration;
                VLog.v(TAG, "endFile != null maxDuration = " + mDownloadVideoMaxDuration + ", offsetPlayDuration = " + offsetSeconds);
                // Removes the overshoot in recording time. Continuing the example with files
                // running to 2260 s: 2260 - 1000 - 11 - (199 - 180) * 8 = 1097 recording seconds.
                return endFile.endTime - startFile.startTime - (long) (offsetSeconds * startFile.compressRaito) - (long) ((realPlayDuration - maxPlayDuration) * endFile.compressRaito);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Formats a millisecond length with TimeUtils.getDuration for the time labels.
     */
    private String getSeekTime(long totalTime) {
        return TimeUtils.getDuration(totalTime);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return mDevice != null && mDevice.devType == 1;
    }

    /**
     * Resolves the device by uuid and bssid and reads the playback extras. Any missing value, or a
     * failure to build the download URL, finishes the activity. It must run after initListener,
     * because startDownload passes mProxyDownListener to the player. The crop and finish buttons
     * stay disabled until updateDownloadingTime sees 5 s played.
     */
    private void initData() {
        String bssid = getIntent().getStringExtra("extra_bssid");
        String uuid = getIntent().getStringExtra("extra_uuid");
        if (bssid == null || uuid == null || StringUtils.isEmpty(bssid) || StringUtils.isEmpty(uuid)) {
            VLog.v(TAG, "bssid or uuid is null or empty");
            finish();
            return;
        }

        mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        if (mDevice == null) {
            VLog.v(TAG, "device is null");
            finish();
            return;
        }

        mPlaybackUrl = getIntent().getStringExtra(KEY_PLAYBACK_URL);
        if (mPlaybackUrl == null || StringUtils.isEmpty(mPlaybackUrl)) {
            VLog.v(TAG, "playback url is null or empty");
            finish();
            return;
        }

        mPlaybackStartTimestamp = getIntent().getLongExtra(KEY_PLAYBACK_CUR_TIMESTAMP, 0);
        if (mPlaybackStartTimestamp == 0) {
            VLog.v(TAG, "playback time is zero");
            finish();
            return;
        }
        mPlaybackCurTime = getIntent().getLongExtra(KEY_PLAYBACK_CUR_TIME, 0);

        mDownloadUrl = getDownloadFileUrl();
        if (mDownloadUrl == null || StringUtils.isEmpty(mDownloadUrl)) {
            VLog.v(TAG, "download url is null or empty");
            finish();
            return;
        }

        VLog.v(TAG, "mPlaybackStartTimestamp:" + mPlaybackStartTimestamp + "mPlaybackCurTime:" + mPlaybackCurTime);

        mBtnVideoCrop.setEnabled(false);
        mBtnVideoCrop.setClickable(false);
        cropfinishTv.setEnabled(false);
        cropfinishTv.setClickable(false);
        startDownload();

    }

    /**
     * Pauses other downloads first. If a device download manager exists, playback starts only in
     * its stop callback, after a 100 ms pause, along with a track download for a 180 s window.
     * Otherwise playback starts at once. It then builds the seek bar data and starts the
     * one-second view update loop.
     */
    private void startDownload() {
        AppLib.getInstance().fcMgr.updateData("cut");
        if (!stopOtherResourceDownloading(new DeviceDownloadMgr.OnDownLoadStopLitener() {
            @Override
            public void onDownLoadStopComplete() {
                VLog.v(TAG, "onDownloadStopComplete");
                VThreadUtil.sleep(100);
                runOnUiThread(() -> {
                    if (isFinishing())
                        return;
                    playVideo(mDownloadUrl, 0, mProxyDownListener);
                });
                long startTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(mDownloadUrl));
                AppLib.getInstance().trackMgr.trackDownMgr.downloadTrack(mDevice, startTime, startTime + MAX_DOWN_SECONDS * 1000);
            }

            @Override
            public void onImageDownLoadStop() {
                VLog.v(TAG, "onImageDownloadStop");
            }

            @Override
            public void onVideoDownLoadStop() {
                VLog.v(TAG, "onVideoDownloadStop");
            }
        }, true)) {
            playVideo(mDownloadUrl, 0, mProxyDownListener);
        }
        mCurProgressIndex = 0;
        setProgressEventData(mPlaybackStartTimestamp, mDownloadVideoMaxDuration);
        mUiHandler.sendEmptyMessage(MSG_UPDATE_VIDEO_CROP_VIEWS);
    }

    /**
     * Registers the click, player, device-state, network, player-event and home-key listeners. It
     * must run before initData, because mProxyDownListener is created here and startDownload
     * passes it to the player. onDestroy unregisters what is registered here.
     */
    private void initListener() {
        mTvVideoCropQuit.setOnClickListener(this);
        mBtnVideoCrop.setOnClickListener(this);
        mBtnVideoCropReport.setOnClickListener(this);
        cropCancelTv.setOnClickListener(this);
        cropfinishTv.setOnClickListener(this);
        cropSnapIv.setOnClickListener(this);
        thumImage.setOnClickListener(this);

        mVideoCropOsdController.setOnVideoCropOsdListener(mOnVideoCropOsdListener);
        mPlaySurfaceView.setOnPlayClickListener(mPlaySurfaceClickListener);

        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
        EventHandler.getInstance().addHandler(mUiHandler);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mAppProcessQuitToBackgroundReceiver, intentFilter);

        // 视频下载数据回调
        mProxyDownListener = new HttpServer.ProxyDownListener() {

            @Override
            public void onStart(String url, long size) {
                VLog.v(TAG, "onStart = " + size + " " + url);
                mDownFileMaxLength = size;

            }

            @Override
            public void onFinish(String url, String path, boolean isWholeVideo) {

                VLog.v(TAG, "onFinish");
                onFinishDown(url, path);
            }

            // Clamps progress to the size reported by onStart. For example, 10.2 MB reported
            // against a 10 MB size shows as 10 MB, so the secondary progress never goes past 100.
            @Override
            public void onDownloadProgressChanged(String url, long progress) {
                mDownFileLength = progress;
                if (mDownFileLength > (mDownFileMaxLength)) {
                    mDownFileLength = mDownFileMaxLength;
                }
            }

            // Marks the download as failed, and the next handler message closes the screen. The
            // toast is shown only while the app is not running in the background.
            @Override
            public void onDownError(String url) {
                VLog.v(TAG, "onDownError = " + url);

                mVideoCropStatus = VIDEO_CROP_DOWNLOAD_ERROR;
                if (!AppLib.getInstance().phoneMgr.statusMgr.isBgRunning()) {
                    VToast.makeLong(R.string.play_live_crop_down_video_error);
                }
            }

            @Override
            public void onCanceled(String url) {
                VLog.v(TAG, "onCanceled");
                mVideoCropStatus = VIDEO_CROP_DOWNLOAD_CANCEL;
            }
        };

    }

    /**
     * Finds the views and sizes the player, surface and OSD areas to 16:9 of the shorter screen
     * side; for example, 1080 px wide gives 607 px high. It adds a PlaySurfaceView that uses
     * hardware decoding and has looping and pausing off. The crop panel slides in after 800 ms.
     */
    private void initViews() {
        mTvVideoCropTitle = findViewById(R.id.tv_video_crop_title);
        mTvVideoCropQuit = findViewById(R.id.tv_video_crop_quit);
        mTvVideoCropTime = findViewById(R.id.tv_video_crop_time);
        mSurfaceViewLayout = findViewById(R.id.surface_view_layout);
        mOsdLayout = findViewById(R.id.ll_osd_layout);
        mTvVideoCropDuration = findViewById(R.id.tv_video_crop_duration);
        mWaitProgress = findViewById(R.id.wait_progress);
        mDownMsgLayout = findViewById(R.id.rl_down_msg_layout);
        mSeekBar = findViewById(R.id.video_crop_seek_bar);
        mTvVideoCropDownSpeed = findViewById(R.id.tv_video_crop_down_speed);
        mTvVideoCropDownTime = findViewById(R.id.tv_video_crop_down_time);
        mTvVideoCropTips = findViewById(R.id.tv_video_crop_tips);
        mBtnVideoCrop = findViewById(R.id.btn_video_crop);
        mBtnVideoCropReport = findViewById(R.id.btn_video_crop_report);
        cropLayout = findViewById(R.id.rl_ctrl_crop);
        cropSnapIv = findViewById(R.id.iv_crop_snapshot);
        cropfinishTv = findViewById(R.id.tv_crop_btn);
        cropCancelTv = findViewById(R.id.tv_crop_cancel);
        cropVideoTips = findViewById(R.id.tv_crop_video_tips);
        videoFinishLayout = findViewById(R.id.rl_video_finish);
        thumImage = findViewById(R.id.iv_snapshot_thumb);

        mBtnVideoCrop.setTextColor(ContextCompat.getColor(this,R.color.gray_4c4c4c));
        mBtnVideoCrop.setBackgroundResource(R.drawable.play_share_button_bg_unable);
        int paddingHor = (int) getResources().getDimension(R.dimen.crop_finish_btn_horizontal_padding);
        int paddingVer = (int) getResources().getDimension(R.dimen.crop_btn_vertical_padding);
        mBtnVideoCrop.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);


        ViewGroup playerLayout = findViewById(R.id.rl_player_layout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int minDp = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int maxDp = minDp * 9 / 16;
        ViewGroup.LayoutParams playerLP = playerLayout.getLayoutParams();
        ViewGroup.LayoutParams surfaceLP = mSurfaceViewLayout.getLayoutParams();
        ViewGroup.LayoutParams osdLP = mOsdLayout.getLayoutParams();

        if (playerLP != null) {
            playerLP.width = minDp;
            playerLP.height = maxDp;
            playerLayout.setLayoutParams(playerLP);
        }

        if (surfaceLP != null) {
            surfaceLP.width = minDp;
            surfaceLP.height = maxDp;
            mSurfaceViewLayout.setLayoutParams(surfaceLP);
        }

        if (osdLP != null) {
            osdLP.width = minDp;
            osdLP.height = maxDp;
            mOsdLayout.setLayoutParams(osdLP);
        }


        mPlaySurfaceView = new PlaySurfaceView(this, null);
        mPlaySurfaceView.setPlayCacheBtnBackground(R.drawable.play_video_button_selector);
        mPlaySurfaceView.setCacheWaitLayout(false);
        mPlaySurfaceView.setHwDecodeMode(true);
        mPlaySurfaceView.setPlayLoop(false);
        mPlaySurfaceView.setSupportPause(false);
        mPlaySurfaceView.setPlayback(true);
        mSurfaceViewLayout.addView(mPlaySurfaceView);
        View osdLayout = View.inflate(this, R.layout.video_crop_new_osd_layout, null);
        mOsdLayout.addView(osdLayout);
        mVideoCropOsdController = new VideoCropNewController(mPlaySurfaceView.getMediaPlayer(), mOsdLayout);

        DisplayUtils.keepScreenOn(this, true);
        runOnUiDelayed(() -> {
            VLog.v(TAG, "cropLayout setVisile");
            cropLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_right_into_show));
            cropLayout.setVisibility(View.VISIBLE);
        }, 800);

    }

    /**
     * Toggles play and pause from the OSD button and shows the icon for the action the next tap
     * will take.
     */
    private VideoCropNewController.OnVideoCropOsdListener mOnVideoCropOsdListener = new VideoCropNewController.OnVideoCropOsdListener() {
        @Override
        public void onPause() {
            AbsMediaPlayerLib player =  mPlaySurfaceView.getMediaPlayer();
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    mVideoCropOsdController.updatePauseResId(R.drawable.play_video_button_selector);
                } else {
                    player.play();
                    mVideoCropOsdController.updatePauseResId(R.drawable.pause_video_button_selector);
                }
            }
        }
    };


    /**
     * Keeps the OSD pause icon in step with the player after the surface's own play or pause
     * buttons are tapped. Tapping the surface toggles the OSD, but only once the clip has been
     * saved.
     */
    private PlaySurfaceView.OnPlayClickListener mPlaySurfaceClickListener = new PlaySurfaceView.OnPlayClickListener() {

        @Override
        public void onPlayBtnClick(View v, PlaySurfaceView surface) {
            AbsMediaPlayerLib player =  mPlaySurfaceView.getMediaPlayer();
            if (player != null) {
                if (player.isPlaying()) {
                    mVideoCropOsdController.updatePauseResId(R.drawable.pause_video_button_selector);
                } else {
                    mVideoCropOsdController.updatePauseResId(R.drawable.play_video_button_selector);
                }
            }
        }

        @Override
        public void onPauseBtnClick(View v, PlaySurfaceView surface) {
            AbsMediaPlayerLib player =  mPlaySurfaceView.getMediaPlayer();
            if (player != null) {
                if (player.isPlaying()) {
                    mVideoCropOsdController.updatePauseResId(R.drawable.pause_video_button_selector);
                } else {
                    mVideoCropOsdController.updatePauseResId(R.drawable.play_video_button_selector);
                }
            }
        }

        @Override
        public void onSurfaceClick(View v, PlaySurfaceView surface) {
            if (mVideoCropStatus == VIDEO_CROP_DOWNLOADED) {
                if (mVideoCropOsdController.isOsdShowing()) {
                    mVideoCropOsdController.hideOsd();
                } else {
                    mVideoCropOsdController.showOsd();
                }
            }
        }
    };

    /**
     * Shows the snapshot button only when VerConstant.supportCropPhoto allows it for this device.
     */
    private void refreshView() {
        cropSnapIv.setVisibility((VerConstant.supportCropPhoto(mDevice)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the saved clip's length in seconds as RESULT_OK and closes. It does nothing until
     * the download has finished.
     */
    private void finished() {
        if (mVideoCropStatus == VIDEO_CROP_DOWNLOADED) {
            Intent intent = new Intent();
            intent.putExtra("video_crop_duration", mDownloadVideoDuration / 1000);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Runs on the UI thread, because callers include the pool-thread download-stop callback.
     */
    private void playVideo(final String url, final long startTime, final HttpServer.ProxyDownListener listener) {
        runOnUi(() -> mPlaySurfaceView.playVideo(url,startTime,listener));
    }

    /* 恢复其他资源下载 */
    private void restoreOtherResourceDownloading() {
        if (mDevice != null && mDevice.getCurOprDev() != null) {
            VThreadPool.start(new SuperDownloadRunnable("super_download_thread",mDevice,false));

            DeviceDownloadMgr deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
            if (deviceDownloadMgr != null) {
                deviceDownloadMgr.cancelDownLoadStopLitener();
            }
            if (mDevice.getCurOprDev().canAutoDown() && deviceDownloadMgr != null) {
                deviceDownloadMgr.onStopDownLoadingLockVideo();
                if (mDevice.isAssociateByHard()) {
                    DeviceDownloadMgr otherDeviceDownloadMgr;
                    if(mDevice.getCurOprDev().isPostCamDev()){
                        otherDeviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice);
                    }else{
                        otherDeviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
                    }
                    if (otherDeviceDownloadMgr != null) {
                        otherDeviceDownloadMgr.onStopDownLoadingLockVideo();
                    }
                } else {
                    VLog.i(TAG, "deviceDownloadMgr==null restart all");
                    try {

                        // 重启下载管理器
                        AppLib.getInstance().localResMgr.downMgr.start(null);

                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }

            // 恢复自动下载
            PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurOprDev());
            if (playbackMgr != null) {
                playbackMgr.startDownloadThumbTask(mDevice.getCurOprDev());
            }
            // 恢复自动下载
            if(mDevice.isAssociateByHard()){
                PlaybackMgr otherPlaybackMgr;
                Device otherDevice;

                if(mDevice.getCurOprDev().isPostCamDev()){
                    otherPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                    otherDevice = mDevice;
                }else {
                    otherPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                    otherDevice = mDevice.getSlaveDev();
                }
                if(otherPlaybackMgr != null){
                    otherPlaybackMgr.startDownloadThumbTask(otherDevice);
                }
            }
        }
    }

    /**
     * Seeks the current URL to the saved position with mode 2 and then replays from it. It reuses
     * the surface's own download listener, so a download still in progress keeps reporting.
     * onResume and the player-switch retry use it.
     */
    private void restorePlayback() {
        String url = mPlaySurfaceView.getPlayingUrl();
        AbsMediaPlayerLib absMediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (absMediaPlayer != null && url != null && !StringUtils.isEmpty(url)) {
            absMediaPlayer.seekToPause(url, 2, mCurrentPlayTime);
        }
        HttpServer.ProxyDownListener listener = mPlaySurfaceView.getProxyDownListener();
        playVideo(url, mCurrentPlayTime, listener);
    }

    /**
     * 下载视频时，需要关闭的其他资源下载
     */
    private boolean stopOtherResourceDownloading(DeviceDownloadMgr.OnDownLoadStopLitener listener, boolean stopDownloadThumbTask) {
        if (mDevice == null || mDevice.getCurConnectDev() == null) {
            return false;
        }

        VThreadPool.start(new SuperDownloadRunnable("super_download_thread",mDevice,true));

        if (stopDownloadThumbTask) {
            // 取消自动下载
            PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurConnectDev());
            if (playbackMgr != null) {
                playbackMgr.stopDownloadThumbTask();
            }
            if (mDevice.isAssociateByHard()) {
                PlaybackMgr otherPlaybackMgr;
                if (mDevice.getCurOprDev().isPostCamDev()) {
                    otherPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                } else {
                    otherPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                }
                if (otherPlaybackMgr != null) {
                    otherPlaybackMgr.stopDownloadThumbTask();
                }
            }

        }
        if (!mDevice.isAssociated()) {
            AppLib.getInstance().localResMgr.downMgr.stop(null);
        }
        DeviceDownloadMgr deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
        if (deviceDownloadMgr != null) {
            deviceDownloadMgr.onStartDownLoadLockVideo(listener);
            if (mDevice.isAssociateByHard()) {
                DeviceDownloadMgr otherDeviceDownloadMgr;
                if (mDevice.getCurOprDev().isPostCamDev()) {
                    otherDeviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice);
                } else {
                    otherDeviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
                }
                if (otherDeviceDownloadMgr != null) {
                    otherDeviceDownloadMgr.onStartDownLoadLockVideo(null);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches super download for the connected device on or off on a pool thread and logs whether
     * the device accepted it.
     */
    private static final class SuperDownloadRunnable extends VRunnable{

        Device device;
        boolean openSuperDownload;
        SuperDownloadRunnable(String name,Device device,boolean openSuperDownload ){
            super(name);
            this.device = device;
            this.openSuperDownload = openSuperDownload;
        }

        @Override
        public void vrun() {
            boolean result = AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(), openSuperDownload);
            VLog.v(TAG, "isOpenSuperDownload = " + openSuperDownload + ", result = " + result);
        }
    }

    /**
     * Handles the private messages and the player events from EventHandler. Before anything else
     * it closes the screen if the download failed or was canceled, whatever message arrived.
     * Events 260 and 274 correct the expected length from the player's total time. For example,
     * 95,400 ms becomes 95 s, while 240,000 ms is capped at 180; either change rebuilds the seek
     * bar data.
     */
    private WeakHandler<VideoCropNewActivity> mUiHandler = new WeakHandler<VideoCropNewActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            if ((mVideoCropStatus == VIDEO_CROP_DOWNLOAD_ERROR || mVideoCropStatus == VIDEO_CROP_DOWNLOAD_CANCEL) && !isFinishing()) {
                finish();
                return;
            }
            switch (msg.what) {
                case 4097:
                    onPlayerUnSupport();
                    break;
                case 259:
                    // Event 259 carries a Bundle whose cache_value shows how full the buffer is.
                    // At 100 or more, a spinner that is showing is hidden 1.5 s later. Below 100,
                    // the spinner is shown while the clip is still downloading.
                    Bundle bundle = (Bundle) msg.obj;
                    int cacheValue = bundle.getInt("cache_value");
                    if (cacheValue >= 100) {
                        if (mWaitProgress.getVisibility() == View.VISIBLE) {
                            mUiHandler.sendEmptyMessageDelayed(515, 1500);
                        }
                        return;
                    }
                    if (mWaitProgress.getVisibility() == View.GONE && mVideoCropStatus != VIDEO_CROP_DOWNLOADED) {
                        mLastShowWaitingTime = System.currentTimeMillis();
                        mWaitProgress.setVisibility(View.VISIBLE);
                    }
                    break;
                case 265:
                    if (mVideoCropStatus == VIDEO_CROP_DOWNLOADED) {
                        mVideoCropOsdController.showOsd();
                        mVideoCropOsdController.updatePauseResId(R.drawable.play_video_button_selector);
                        if (mTvVideoCropDuration.getVisibility() == View.GONE) {
                            mTvVideoCropDuration.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Outside the finished state, event 265 ends the download at the current
                        // position as a playback-end stop.
                        stopDownload(true);
                    }
                    break;
                case 261:
                    if (mVideoCropStatus == VIDEO_CROP_DOWNLOADED && mTvVideoCropDuration.getVisibility() == View.GONE) {
                        mTvVideoCropDuration.setVisibility(View.VISIBLE);
                    }
                    break;
                case 260:
                case 274:
                    if (mVideoCropStatus == VIDEO_CROP_DOWNLOADED) {
                        if (mTvVideoCropDuration.getVisibility() == View.VISIBLE && msg.what == 260) {
                            mTvVideoCropDuration.setVisibility(View.GONE);
                        }
                    }
                    if (mVideoCropStatus != VIDEO_CROP_DOWNLOADED && mPlaySurfaceView.getMediaPlayer() != null) {
                        long totalTime = mPlaySurfaceView.getMediaPlayer().getTotalTime();
                        if (totalTime <= 0) {
                            return;
                        }
                        if (mDownloadVideoMaxDuration == 0 || (mDownloadVideoMaxDuration != totalTime / 1000)) {
                            mDownloadVideoMaxDuration = Math.min(totalTime / 1000, MAX_DOWN_SECONDS);
                            VLog.v(TAG, "getTotalTime to MaxDuration:" + mDownloadVideoMaxDuration);
                            setProgressEventData(mPlaybackStartTimestamp, mDownloadVideoMaxDuration);
                        }
                    }
                    if (mWaitProgress.getVisibility() == View.VISIBLE) {
                        mUiHandler.sendEmptyMessageDelayed(515, 1500);
                    }
                    break;
                case MSG_CLICKABLE_FINISH_DOWNLOAD: {
                    mBtnVideoCrop.setEnabled(true);
                    mBtnVideoCrop.setClickable(true);
                    mBtnVideoCrop.setTextColor(getResources().getColorStateList(R.color.textcolor_sel_white));
                    mBtnVideoCrop.setBackgroundResource(R.drawable.play_share_button_bg);
                }
                break;
                // Hides the spinner only if it has been visible for at least 500 ms. A spinner
                // shown more recently stays until the next hide request.
                case 515: {
                    if (mWaitProgress.getVisibility() == View.VISIBLE && System.currentTimeMillis() - mLastShowWaitingTime >= 500) {
                        mWaitProgress.setVisibility(View.GONE);
                    }
                    break;
                }
                case MSG_UPDATE_VIDEO_CROP_VIEWS: {
                    updateDownloadingVideoCropViews();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * One-second loop. Removing pending messages first keeps a single update chain, even though
     * both startDownload and the loop itself send the message. The last length is saved after the
     * speed is computed, so the next tick measures one second of bytes.
     */
    private void updateDownloadingVideoCropViews() {
        mUiHandler.removeMessages(MSG_UPDATE_VIDEO_CROP_VIEWS);
        mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_CROP_VIEWS, 1000);
        updateDownloadingProgress();
        updateDownloadingTime();
        updateDownloadingSpeed();

        mDownFileLastLength = mDownFileLength;
    }

    /**
     * The primary progress is the playback position as a share of the player's total time, and the
     * secondary progress is bytes downloaded as a share of the reported size. For example, 3 MB of
     * 12 MB gives 25.
     */
    private void updateDownloadingProgress() {
        AbsMediaPlayerLib player = mPlaySurfaceView.getMediaPlayer();
        if (player == null)
            return;
        float progress = ((float) mDownFileLength / (float) mDownFileMaxLength);
        float percent = ((float) player.getCurTime() / (float) player.getTotalTime());
        int currentPlayProgress = (int) (percent * 100);
        int downloadProgress = (int) (progress * 100);

        mSeekBar.setProgress(currentPlayProgress);
        mSeekBar.setSecondaryProgress(downloadProgress);
        VLog.v(TAG, "currentPlayProgress = " + currentPlayProgress + ", downloadProgress = " + downloadProgress);

    }

    /**
     * Bytes received since the last one-second tick, shown as a per-second speed. For example,
     * 2,500,000 now minus 1,000,000 before shows 1,500,000 bytes per second.
     */
    private void updateDownloadingSpeed() {
        long downLenght = mDownFileLength - mDownFileLastLength;
        String speed = FileUtils.showFileSize(downLenght) + "/S";
        VLog.v(TAG,"mDownFileLength:"+mDownFileLength+"mDownFileLastLength:"+mDownFileLastLength);
        mTvVideoCropDownSpeed.setText(speed);
    }

    /**
     * Shows played time against the expected length, capped at that length, and updates
     * mDownTimeLength to match. From 5 s of playback on, it enables the finish buttons. At the
     * full length, while still downloading, it clicks the crop button, which calls
     * stopDownload(false).
     */
    private void updateDownloadingTime() {
        AbsMediaPlayerLib player =  mPlaySurfaceView.getMediaPlayer();
        String maxTime = getSeekTime(mDownloadVideoMaxDuration * 1000);
        String curTime;
        if (player.getCurTime() >= mDownloadVideoMaxDuration * 1000) {
            mDownTimeLength = mDownloadVideoMaxDuration;
            curTime = getSeekTime(mDownloadVideoMaxDuration * 1000);
        } else {
            mDownTimeLength = player.getCurTime() / 1000;
            curTime = getSeekTime(player.getCurTime());
        }
        String downloadTime = curTime + "/" + maxTime;
        VLog.v(TAG, "当前下载时间：" + downloadTime + "curTime：" + player.getCurTime() + " MaxDuration：" + mDownloadVideoMaxDuration * 1000);
        mTvVideoCropDownTime.setText(downloadTime);

        if (player.getCurTime() >= 5 * 1000) {
            cropfinishTv.setEnabled(true);
            cropfinishTv.setClickable(true);
            mUiHandler.sendEmptyMessage(MSG_CLICKABLE_FINISH_DOWNLOAD);
            mTvVideoCropTips.setText(GlobalConfig.isSupportDdpaiCommunity() ? getString(R.string.video_crop_finish_download_tips) : "");
            cropfinishTv.setBackgroundResource(R.drawable.bg_btn_download_finish);
            cropVideoTips.setText(getString(R.string.title_save_video_tips));

            mSeekBar.adjust5SecondLocation();
        }

        if (player.getCurTime() >= mDownloadVideoMaxDuration * 1000 && mVideoCropStatus == VIDEO_CROP_DOWNLOADING) {
            mTvVideoCropDownSpeed.setVisibility(View.GONE);
            VToast.makeLong(getString(R.string.title_download_finish));
            mBtnVideoCrop.performClick();
        }
    }

    /**
     * Set to zero at download start and by stopHeartbeatTimer; nothing else in this class reads
     * it.
     */
    private int mCurProgressIndex;

    /**
     * Tells the surface to stop downloading at the current player position and records that
     * position in seconds. A manual stop also changes the button text to the saving label.
     * Exceptions, such as a missing player, are only logged.
     */
    private void stopDownload(boolean isPlayFinish) {
        try {
            long duration = mPlaySurfaceView.getMediaPlayer().getCurTime();
            if (duration > 0) {
                mDownTimeLength = duration / 1000;
            }
            if (isPlayFinish) {
                VLog.v(TAG, "down finish cause play end, duration = " + duration);
            } else {
                cropfinishTv.setText(getString(R.string.title_video_saving));
                VLog.v(TAG, "manual down finish, duration = " + duration);
            }
            mPlaySurfaceView.playStopDownFile(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopHeartbeatTimer();
    }

    /**
     * On the first unsupported-player event the surface switches players and playback resumes from
     * the saved position. A second event shows an error and finishes.
     */
    private void onPlayerUnSupport() {
        if (isTrySwitchIjkLib) {
            VToast.makeShort(R.string.player_playing_err);
            finish();
        } else {
            if (mPlaySurfaceView != null) {
                isTrySwitchIjkLib = true;
                mPlaySurfaceView.onPlayerUnSupport();
                restorePlayback();
            }
        }
    }

    private void stopCalculateTime() {
        if (mCurrentTimeTimer != null) {
            mCurrentTimeTimer.cancel();
            mCurrentTimeTimer = null;
        }
    }

    private void stopHeartbeatTimer() {
        mCurProgressIndex = 0;
    }

    /**
     * Replaces any running time task with one that starts at once and repeats every 1000 ms. It is
     * rebuilt each time setProgressEventData delivers a new file list.
     */
    private void calculateTime(final long startTimeSeconds, final List<DevFileInfo> list, long firstDownOffset) {
        if (mPlaySurfaceView == null) return;
        stopCalculateTime();
        mCurrentTimeTimer = new VTimer("current_timer");
        mCurrentTimeTimer.schedule(new CurrentTimeTask(VideoCropNewActivity.this, mPlaySurfaceView.getMediaPlayer(), list, startTimeSeconds, firstDownOffset), 0, 1000);

    }

    /**
     * Switches the screen to the finished state. It dismisses the cancel dialog and stops the
     * update loop and the time task. It swaps the crop panel for the finish panel, turns the crop
     * button into a share button, records statistics, and plays the saved file from 0 with no
     * download listener.
     */
    private void finishDownload() {
        VLog.v(TAG, "finishDownload");

        if (cancelDownloadSimDialog != null && cancelDownloadSimDialog.isShowing()) {
            cancelDownloadSimDialog.dismiss();
        }

        if (mUiHandler != null) {
            mUiHandler.removeMessages(MSG_CLICKABLE_FINISH_DOWNLOAD);
            mUiHandler.removeMessages(MSG_UPDATE_VIDEO_CROP_VIEWS);
        }
        mTvVideoCropTitle.setText(getString(R.string.tips_done_download));
        mTvVideoCropQuit.setVisibility(View.VISIBLE);
        mTvVideoCropTime.setVisibility(View.INVISIBLE);
        mOsdLayout.setVisibility(View.VISIBLE);
        mDownMsgLayout.setVisibility(View.GONE);
        mTvVideoCropDuration.setText(getSeekTime(mDownloadVideoDuration));
        // The tip text is shown only when GlobalConfig reports community support; otherwise it is
        // cleared.
        mTvVideoCropTips.setText(GlobalConfig.isSupportDdpaiCommunity() ? getString(R.string.video_crop_share_download_tips) : "");
        mBtnVideoCrop.setText(getString(R.string.play_local_share));
        mBtnVideoCrop.setTextColor(getResources().getColorStateList(R.color.textcolor_sel_white));
        mBtnVideoCrop.setBackgroundResource(R.drawable.play_share_button_bg);
        int paddingHor = (int) getResources().getDimension(R.dimen.crop_share_btn_horizontal_padding);
        int paddingVer = (int) getResources().getDimension(R.dimen.crop_btn_vertical_padding);
        mBtnVideoCrop.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        // The report button appears only when GlobalConfig.isChinese() is true.
        if (GlobalConfig.isChinese()) {
            mBtnVideoCropReport.setVisibility(View.VISIBLE);
        }
        stopCalculateTime();

        mPlaySurfaceView.setPlayLoop(false);
        mPlaySurfaceView.setSupportPause(false);
        mVideoCropOsdController.hideOsd();
        mWaitProgress.setVisibility(View.GONE);

        statisticsVideoCut();

        playVideo(mDownloadLocalUrl, 0, null);
        cropLayout.setVisibility(View.GONE);
        VLog.v(TAG, "cropLayout setGone");
        videoFinishLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the report editor with the saved clip, its probed resolution, with 1920x1080 as the
     * fallback, and the three image paths that exposureAction fills.
     */
    private void startEditPage() {
        String videoResolution = VideoOperateService.getVideoResolution(mDownloadLocalUrl, "1920x1080");
        Intent intent = new Intent(this, ReportEditActivity.class);
        intent.putExtra("extra_src_video_path", mDownloadLocalUrl);
        intent.putExtra("extra_video_duration", mDownloadVideoDuration);
        intent.putExtra("extra_video_resolution", videoResolution);
        intent.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
        intent.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
        intent.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
        IntentBean bean = new IntentBean();
        bean.intentFrom = 104;
        bean.intentStoryShareOptDuration = System.currentTimeMillis();
        bean.initIntentBean(intent);
        startActivity(intent);
    }

    /**
     * Logs three fixed counters and one duration bucket in whole seconds. Both ends of each range
     * are inclusive and the first match wins, so 30 s counts as 0 to 30. A length over 180 s logs
     * no bucket.
     */
    private void statisticsVideoCut() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_CUT));
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_AXIS_FINISH_TOTAL_DOWNLOAD));
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_DOWNLOAD));
        VLog.v(TAG, "video duration = " + mDownloadVideoDuration);
        long duration = mDownloadVideoDuration / 1000;
        if (duration >= 0 && duration <= 30) {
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
     * While downloading, asks for confirmation before closing, and confirming finishes the
     * activity. In any other state it closes at once.
     */
    private void cancelDownload() {
        if (mVideoCropStatus == VIDEO_CROP_DOWNLOADING) {
            cancelDownloadSimDialog = new SimpleDialog(this);
            cancelDownloadSimDialog.setSimpleDes(getString(R.string.video_crop_quit_download_dialog_content));
            cancelDownloadSimDialog.setSimpleConfirmTxt(getString(R.string.video_crop_quit));
            cancelDownloadSimDialog.setSimpleCancelTxt(getString(R.string.video_crop_continue_download));
            cancelDownloadSimDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                @Override
                public void onCancel(SimpleDialog dialog) {
                    super.onCancel(dialog);
                }

                @Override
                public void onConfirm(SimpleDialog dialog) {
                    super.onConfirm(dialog);
                    finish();
                }
            });
            cancelDownloadSimDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Opens the last snapshot in the image viewer. It does nothing before any snapshot has been
     * taken.
     */
    private void toImagePreViewActivity() {
        if (savePath == null) {
            return;
        }
        Intent intent = new Intent(this, ImageAndVideoActivity.class);
        intent.putExtra("key_download_images", new String[]{savePath});
        intent.putExtra("key_download_image_position", 0);
        startActivity(intent);
    }

    /**
     * Captures the current frame to the device's storage folder, named "B_" for a post camera or
     * "A_" otherwise, plus the local time and .jpg. The capture and album save run off the UI
     * thread. The result step shows the thumbnail for 2 s on success or a toast on failure, then
     * clears the busy flag.
     */
    private void snapShot() {
        if (isTakingPictures)
            return;
        isTakingPictures = true;
        Device mapping = mDevice.getCurOprDev().isPostCamDev() ? mDevice : mDevice.getCurOprDev();
        String prefix = mDevice.getCurOprDev().isPostCamDev() ? "B_" : "A_";
        savePath = StorageMgr.getTrunkPath(mapping, 0) + prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        final long curTime = mPlaySurfaceView.getMediaPlayer().getCurTime();
        new VTask<Object,Boolean>(){
            @Override
            protected Boolean doBackground(Object input) {
                boolean isOk = mPlaySurfaceView.getMediaPlayer().snapshot(savePath, curTime);
                File file = new File(savePath);
                if (isOk && file.exists()) {
                    AppLib.getInstance().localResMgr.saveDownFile(file, false, mDevice);
                    return true;
                }
                return false;
            }

            @Override
            protected void doPost(Boolean ok) {
                if (ok) {
                    thumImage.setImageDrawable(Drawable.createFromPath(savePath));
                    thumImage.setVisibility(View.VISIBLE);
                    runOnUiDelayed(() -> {
                        thumImage.setVisibility(View.GONE);
                    }, 2000);
                    AppLib.getInstance().localResMgr.notifyMessage(198145, savePath);
                } else {
                    VLog.v("snapshot_failed", "mPlaySurfaceView failed");
                    VToast.makeShort(getString(R.string.snapshot_failed));
                }
                isTakingPictures = false;
            }
        };
    }

    @Override
    public void onCameraWifiConnected(Device device) {

    }

    @Override
    public void connected(Device device) {

    }

    /**
     * Closes the screen only while downloading, and only when the disconnected device has the same
     * uuid as this one. After the clip is saved, the local file can still play.
     */
    @Override
    public void disconnected(Device device) {
        if (mVideoCropStatus == VIDEO_CROP_DOWNLOADING) {
            if (!isFinishing() && mDevice != null && device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
                VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
                finish();
            }
        }
    }

    /**
     * The order matters: initViews creates the views and player that initListener uses, and
     * initListener creates the download listener that initData passes on through startDownload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop_new);
        getSupportActionBar().hide();
        initViews();
        initListener();
        initData();
        refreshView();
    }

    /**
     * Stops the time task, detaches the handler and player, unregisters everything from
     * initListener, and restores the downloads that were paused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCalculateTime();
        if (mVideoCropOsdController != null) {
            mVideoCropOsdController.unregisterEventHandler();
        }
        if (mUiHandler != null) {
            EventHandler.getInstance().removeHandler(mUiHandler);
            mUiHandler.destroy();
            mUiHandler = null;
        }
        if (mPlaySurfaceView != null) {
            mPlaySurfaceView.destory();
            mPlaySurfaceView = null;
        }
        unregisterReceiver(mAppProcessQuitToBackgroundReceiver);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
        restoreOtherResourceDownloading();
    }

    /**
     * The crop and finish buttons stop the download while it runs and share the clip after it is
     * saved. The report button needs at least 5000 ms of saved clip and a clip that is not a
     * thumbnail video, then runs exposureAction after the share check calls back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_snapshot_thumb:
                toImagePreViewActivity();
                break;
            case R.id.tv_video_crop_quit:
                finished();
                break;
            case R.id.btn_video_crop:
            case R.id.tv_crop_btn:
                if (mVideoCropStatus == VIDEO_CROP_DOWNLOADING) {
                    stopDownload(false);
                } else {
                    share();
                }
                break;
            case R.id.btn_video_crop_report:
                if (mDownloadVideoDuration < 5000) {
                    VToast.makeShort(R.string.share_video_time_too_short);
                    return;
                }

                if (mDownloadLocalUrl != null && VVideo.isThumbVideo(mDownloadLocalUrl)) {
                    VToast.makeLong(R.string.report_select_video_is_smallstream);
                    return;
                }

                ShareUtils.checkShareEnable(this, new ServerUiUtils.OnLogonCallback() {

                    @Override
                    public void onLogon(boolean success) {
                        exposureAction();
                    }
                });
                break;
            case R.id.tv_crop_cancel:
                cancelDownload();
                break;
            case R.id.iv_crop_snapshot:
                snapShot();
                break;
            default:
                break;
        }
    }

    /**
     * Back behaves like the cancel button, so it asks for confirmation during a download.
     */
    @Override
    public void onBackPressed() {
        cancelDownload();
    }

    /**
     * Replays the saved clip from where onStop left it, but only after a trip to the background
     * and only once the download has finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsAppProcessQuitToBackground && mVideoCropStatus == VIDEO_CROP_DOWNLOADED) {
            mIsAppProcessQuitToBackground = false;
            restorePlayback();
        }
    }

    /**
     * Saves the player position and stops playback whenever the screen is hidden. onResume uses
     * the flag to resume a finished clip.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mIsAppProcessQuitToBackground = true;
        AbsMediaPlayerLib player = mPlaySurfaceView.getMediaPlayer();
        if (player != null) {
            mCurrentPlayTime = player.getCurTime();
            mPlaySurfaceView.stop();
        }
    }

    /**
     * Closes the screen when the camera Wi-Fi drops, unless the drop was already reported as
     * preDisConnected or the clip has been saved.
     */
    @Override
    public void onCameraWifiDisconnected(boolean preDisConnected) {
        //检测到disconnected
        if (!preDisConnected && !isFinishing() && mVideoCropStatus != VIDEO_CROP_DOWNLOADED) {
            VLog.v(TAG, "onCameraWifiDisconnected isPreDisConn = " + preDisConnected + ", camerawifi disconnect, finish activity.");
            finish();
        }
    }

    @Override
    public void onInternetConnected(WifiHandler handler) {

    }

    /**
     * Marker annotation on mVideoCropStatus. It declares no members, so it does not limit the
     * field's values.
     */
    private @interface VideoCropStatus {
    }

}
