/*
 * Controls the on-screen overlay of a video player page for device playback and local files. It
 * wires the overlay views, keeps the time labels and seek bars in step with the player, and runs
 * downloads, sharing, reporting, deletion and snapshots of the current file. The base class calls
 * initControllerViewExt, which runs initViews, initData and initListener in that order, because
 * the listener registration needs the download manager that initData fetches. Download callbacks
 * post codes to eventHandler, and handleExtraMessage applies them; setDevice pauses device-side
 * downloading in the background before queueing the current file, and destroy undoes timers, the
 * listener and that pause. State shared across these paths includes videoPath from the base class,
 * the position-to-path map of finished downloads, and the flags for a manual download and for a
 * pause caused by it.
 */
package com.bririrex.app.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.activity.ReportEditActivity;
import com.bririrex.app.ui.activity.VideoFilterActivity;
import com.bririrex.app.ui.fragment.LocalPlayerFragment;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.player.PlayerViewModel;
import com.bririrex.app.ui.widget.SRProgressView;
import com.bririrex.app.ui.widget.VideoPlaySpeedCtrlView;
import com.bririrex.app.ui.widget.VideoThumbSeekBar;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local media player controller.
 */
public class LocalNewMediaController extends VMediaController {
    private final static String TAG = LocalNewMediaController.class.getSimpleName();
    /**
     * Private codes posted to eventHandler and handled in handleExtraMessage; they share that
     * switch with the codes 2, 260 and 265, so new values must not collide with any of them.
     */
    private final static int MSG_VIDEO_PROGRESS_UPDATE = 0x11;
    private final static int MSG_DOWNLOAD_FINISH = 0x12;
    private final static int MSG_DOWNLOAD_PROGRESS_UPDATE = 0x13;
    private final static int MSG_DOWNLOAD_FINISH_DISMISS_DIALOG = 0x14;
    private final static int MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG = 0x15;

    /**
     * Highest playback position seen so far, as reported by the player's getCurTime;
     * setLocalPlaySeekBarProgress only ever raises it.
     */
    private long curPlayTime;
    private ViewGroup mOsdLayout;
    private ViewGroup mTitleBarLayout;
    private TextView mTvTransportRate;
    private ImageView mBtnMore;
    private ImageView mBtnPause;
    public SRProgressView mBtnSr;
    private TextView mTvCurRecordTime;
    private ImageView mBtnDownload;
    private ImageView mBtnShare;
    private ImageView mBtnSwitchLandscape;
    private ViewGroup mLandscapeButtonLayout;
    private DownloadMgr mDownloadMgr;
    private FileDownloadListener mFileDownloadListener;
    /**
     * Transfer-rate sampling state: RateTimerTask writes all three from its timer task and reads
     * mCurrentRate again inside a post through globalUiHanlder. A stored byte count of 0 makes the
     * next tick record a baseline without computing a rate.
     */
    private String mCurrentRate;
    private long mLastRate;
    private long mLastTime;
    /**
     * True while a CurrentTimeTask timer runs; the pause buttons use it in landscape to decide
     * whether to stop the counter or restart it.
     */
    private boolean mIsCalculatingTime;
    /**
     * Set by stop() so resume() knows the timers and playback were halted there and must be
     * restarted; resume() does nothing while it is false.
     */
    private boolean mIsStopCalculate;
    private VTimer mCurrentTimeTimer;
    private VTimer mRateTimer;
    /**
     * True from the moment the user starts a download of the current file until it finishes, is
     * canceled or fails. Only while it is set do progress updates reach the dialog and do cancel
     * and error callbacks restore playback and toast.
     */
    private boolean mIsManualDownload;
    private FileOperateProgressDialog mProgressDialog;
    private OnUpdateViewsListener mOnUpdateViewsListener;
    /**
     * Elapsed-time counter in seconds, written each tick by CurrentTimeTask as elapsedTime / 1000
     * and passed back into calculateTime when the pause buttons or resume() restart the counter.
     */
    private long mCurrentPlaybackTime;
    private View mPlayerWaitView;
    private VideoThumbSeekBar thumbSeekBar;
    private TextView thumbCurrentTimeTv;
    private TextView thumbTimeDivider;
    private TextView thumbTotalTimeTv;
    /**
     * Read from the activity intent first and, only when that is false, from the fragment
     * arguments; when true it disables auto-download and the download statistic event.
     */
    private boolean mIsSpecialCam;
    /**
     * Last state returned by sportHandlerMgr.previewSwitchShow; it starts true and picks the open
     * or closed icon for mBtnSr in onClick and updateMenu.
     */
    public boolean mIsSROpen = true;
    /**
     * Pixel sizes of the pause button for each orientation, converted from 25 dp and 35 dp in
     * initViews; both stay 0 until initViews runs.
     */
    private int PORTRAIT_PAUSE_SIZE = 0;
    private int LANDSCAPE_PAUSE_SIZE = 0;
    private Device mDevice;
    private LocalPlayerFragment mLocalPlayerFragment;
    private VideoPlaySpeedCtrlView speedCtrlView;

    private VVideo mVideo;
    private VImage mAttachImage;
    private boolean mIsExposure = false;
    private OnPlayFileChangedListener mOnPlayFileChangedListener;
    // 正在播放中已下载过的文件
    private SparseArray<String> mDownloadedVideoMap = new SparseArray<>();
    /**
     * Makes the first scheduleRefresh call choose, once, between the thumbnail seek bar for local
     * files and the plain time bar for remote or unknown paths.
     */
    private boolean isFirst = true;
    /**
     * Total duration from the player, refreshed on each scheduleRefresh; reportClick and
     * exposureAction treat it as milliseconds through their 5 * 1000 and 20 * 1000 limits.
     */
    private long mVideoDuration;
    /**
     * Path autoDownload saw on its previous call; when the file name changes, the download queued
     * for this older path is canceled before the new one is queued.
     */
    private String lastVideoPath;
    /**
     * True only when download() itself paused a running player, so restorePlay resumes playback
     * the user had running and leaves a video the user paused as it is.
     */
    private boolean mIsPausedByDownload;
    private final Context mContext;

    public LocalNewMediaController(AbsActionbarActivity activity, AbsMediaPlayerLib mpLib, View fragmentPlayerView, LocalPlayerFragment fragment) {
        super(activity, mpLib, fragmentPlayerView, false);
        mContext = activity;
        mIsSpecialCam = activity.getIntent().getBooleanExtra("is_special_cam", false);
        // playerFragment belongs to the base class and must be set here, because getFragment and
        // every path helper read it.
        playerFragment = fragment;
        Bundle bundle = fragment.getArguments();
        if (!mIsSpecialCam && bundle != null) {
            mIsSpecialCam = bundle.getBoolean("is_special_cam", false);
        }
    }

    private void autoDownload() {
        // Called from setDevice's onPostExecute after stopAutoDown found a connected device, so
        // mDevice is set here. It cancels the previous file's auto-download and queues the current
        // file, skipping files already in the downloaded map or already on the phone.
        boolean isAutoDown = isAutoDown();

        // 自动下载：忽略精简流和已下载文件
        if (isAutoDown && mDevice.supportSmallStream != 2) {
            // The map is keyed by position, so a file finished earlier in this session at the
            // current position returns before any cancel or queue.
            int curPos = getCurPos();
            String downloadedVideoPath = getDownloadedMap().get(curPos);

            if (downloadedVideoPath != null) {
                // 当前文件已下载过
                return;
            }

            // File names are compared rather than full paths, so two paths ending in the same file
            // name count as the same file and cancel nothing.
            if (lastVideoPath != null && !StringUtils.isEmpty(lastVideoPath)
                    && !FileUtils.getFileName(videoPath).equals(FileUtils.getFileName(lastVideoPath))) {
                String realVideoPath = getRealVideoPath(lastVideoPath);
                if (!StringUtils.isEmpty(realVideoPath)) {
                    VVideo VVideoPath = videoPlayBackMiniOneAndS601(lastVideoPath);
                    if (VVideoPath != null) {
                        List<VBaseFile> files = new ArrayList<>(1);
                        VVideoPath.isCheck = true;
                        files.add(VVideoPath);
                        mDownloadMgr.canel(files);
                        VLog.v(TAG, "cancel, last origin path = " + lastVideoPath + ", VVideoPath = " + VVideoPath.localUrl);
                    }
                }
            }
            // Recorded before queueing so the next call compares against this file even when
            // nothing is queued below.
            lastVideoPath = videoPath;
            if (mDevice.canAutoDownVideo()) {
                String currentVideoPath = getCurrentVideoPath();
                VVideo VVideoPath = videoPlayBackMiniOneAndS601(currentVideoPath);
                // A file that already exists at the current path is skipped, and so is a null
                // lookup result, which leaves nothing for the download manager to fetch.
                if (!FileUtils.isFileExist(currentVideoPath) && VVideoPath != null) {
                    List<VBaseFile> files = new ArrayList<>(1);
                    VVideoPath.isCheck = true;
                    files.add(VVideoPath);
                    mDownloadMgr.download(files);
                    VLog.v(TAG, "autoDown, origin path = " + currentVideoPath + ", VVideoPath = " + VVideoPath.localUrl);
                }
            }
        }
    }

    private void calculateRate() {
        // Taking the baseline now lets the first tick, 500 ms later, already compute a rate; later
        // ticks follow every 2000 ms. stop() cancels the timer before resume() calls this again.
        mLastRate = TrafficStats.getTotalRxBytes();
        mLastTime = System.currentTimeMillis();
        mRateTimer = new VTimer("rate_timer");
        mRateTimer.schedule(new RateTimerTask(this), 500, 2000);
    }

    private void calculateTime(long playedTime) {
        // Stopping first keeps a single counter running; the new task fires at once and then every
        // 1000 ms, starting its elapsed count at playedTime.
        stopCalculateTime();
        mCurrentTimeTimer = new VTimer("current_timer");
        mCurrentTimeTimer.schedule(new CurrentTimeTask(this, playedTime), 0, 1000);
        mIsCalculatingTime = true;
    }

    private void cancelDownload() {
        // restorePlay runs first so playback and the cover are restored even when the path cannot
        // be resolved and nothing is canceled. The dialog is closed later by onCanceled through
        // MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG.
        restorePlay();
        String videoPath = getRealVideoPath(this.videoPath);
        if (StringUtils.isEmpty(videoPath)) {
            // nothing to do
            VLog.v(TAG, "cancel download, real video path is empty");
            return;
        }
        VVideo VVideoPath = videoPlayBackMiniOneAndS601(videoPath);
        if (VVideoPath != null) {
            List<VBaseFile> files = new ArrayList<>(1);
            VVideoPath.isCheck = true;
            files.add(VVideoPath);
            mDownloadMgr.canel(files);
        }
    }

    private void changeMediaCtrlButtonSize(int newConfig) {
        // Portrait uses PORTRAIT_PAUSE_SIZE; any other orientation value uses the landscape size.
        boolean isPort = (newConfig == Configuration.ORIENTATION_PORTRAIT);
        changeSize(mBtnPause, isPort ? PORTRAIT_PAUSE_SIZE : LANDSCAPE_PAUSE_SIZE);
    }

    private void changeSize(View view, int sizeDp) {
        // Despite the parameter name, the value is applied directly as layout width and height in
        // pixels, which is what initViews computes; a null view or a view without layout params is
        // left as is.
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = sizeDp;
                params.height = sizeDp;
                view.setLayoutParams(params);
            }
        }
    }

    private void changeViewsShow(int newConfig) {
        // In portrait the title bar and landscape buttons are hidden and only the
        // switch-to-landscape button shows. The total-time label falls back to mVideoDuration when
        // the player reports 0 or less, and the overlay is shown at the end.
        boolean isPort = newConfig == Configuration.ORIENTATION_PORTRAIT;
        mTitleBarLayout.setVisibility(isPort ? View.GONE : View.VISIBLE);
        mLandscapeButtonLayout.setVisibility(isPort ? View.GONE : View.VISIBLE);
        mBtnSwitchLandscape.setVisibility(isPort ? View.VISIBLE : View.GONE);
        VLog.v(TAG, "changeViewsShow orientation = " + newConfig + ", mpLib.getTotalTime() = " + mediaPlayerLib.getTotalTime() + ", mVideoDuration = " + mVideoDuration);
        formatTimeText(secondaryText, mediaPlayerLib.getTotalTime() > 0 ? mediaPlayerLib.getTotalTime() : mVideoDuration);
        formatTimeText(seekTimeText, mediaPlayerLib.getCurTime());
        changeMediaCtrlButtonSize(newConfig);
        setOsdMenuVisible(true);
    }

    private void delete() {
        // The path is captured when the dialog is built, so the file deleted is the one current at
        // that moment even if playback moves on. The confirm handler casts activity to
        // ImageAndVideoActivity, so this flow requires that host.
        final String curVideoPath = getCurrentVideoPath();
        SimpleDialog exitDlg = new SimpleDialog(activity);
        exitDlg.isBackCancel = true;
        exitDlg.setSimpleDes(R.string.album_con_confirm_delete_file);
        exitDlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog simpleDialog) {
                super.onConfirm(simpleDialog);
                //执行删除逻辑
                if(((ImageAndVideoActivity)activity).isCloudAlbum){
                    doDeleteCouldAlbum();
                } else {
                    // A successful local delete notifies the local resource manager and closes the
                    // page; on failure the page stays open with an error toast.
                    if (AppLib.getInstance().localResMgr.delteVideoFileByPath(curVideoPath)) {
                        AppLib.getInstance().localResMgr.notifyMessage(197892, null);
                        VToast.makeShort(R.string.album_msg_all_file_deleted);
                        activity.finish();
                    } else {
                        VToast.makeShort(R.string.comm_file_del_failed);
                    }
                }
            }
        });
        exitDlg.show();
    }

    private void dismissDialog() {
        // Nulling the reference makes later progress or finish messages skip the dialog; a dialog
        // that is not showing keeps its reference.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void doDeleteCouldAlbum(){
        // The request body is a JSON object whose ids array holds the single cloudAlbumId.
        // activity.finish() runs right after the task is queued, so the page closes without
        // waiting and the toast and notification come from onPostExecute afterwards.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object[] params) {
                JSONObject objectJson= new JSONObject();
                JSONArray idArray = new JSONArray();
                idArray.put(((ImageAndVideoActivity)activity).cloudAlbumId);
                try {
                    // A failure to put the array is only logged; the request then goes out with
                    // whatever the object holds.
                    objectJson.put("ids",idArray);
                } catch (Exception e) {
                    VLog.v(TAG, e.getMessage());
                }
                return new CloudAlbumDao().deleteCloudAlbum(objectJson.toString());
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if(aBoolean){
                    VToast.makeLong(activity.getString(R.string.item_del_success_msg));
                    VLog.v(TAG, "delete success");
                    AppLib.getInstance().localResMgr.notifyMessage(2293763, ((ImageAndVideoActivity)activity).cloudAlbumId);

                } else {
                    VLog.v(TAG, "delete fail");
                    VToast.makeLong(activity.getString(R.string.item_del_fail_msg));
                }
            }
        });
        activity.finish();
    }

    private void download() {
        // Starts a user download of the current file with a progress dialog and pauses playback
        // while it runs; finishing, canceling and failing are handled by the listener registered
        // in initListener.
        if (!mIsSpecialCam) {
            //GA event
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
        }
        String videoPath = getRealVideoPath(this.videoPath);
        if (StringUtils.isEmpty(videoPath)) {
            // nothing to do
            VLog.v(TAG, "download, real video path is empty");
            return;
        }
        VVideo VVideoPath = videoPlayBackMiniOneAndS601(videoPath);
        // Cloud-album files are marked with type 7 and isUrgentFile before being queued.
        if (((ImageAndVideoActivity)activity).isCloudAlbum && VVideoPath != null){
            VVideoPath.type = 7;
            VVideoPath.isUrgentFile = true;
        }
        if (VVideoPath != null) {
            List<VBaseFile> files = new ArrayList<>(1);
            VVideoPath.isCheck = true;
            files.add(VVideoPath);
            // The dialog is shown only once a file is queued.
            showDownloadVideoDialog();
            // The flag is set before the download call so the first callbacks for this file
            // already see a manual download.
            mIsManualDownload = true;
            mDownloadMgr.download(files);

            VLog.v(TAG, "download, origin path = " + this.videoPath + ", VVideoPath = " + VVideoPath.localUrl);

            AbsMediaPlayerLib.PLAYER_STATUS playerStatus = mediaPlayerLib.getStatus();
            // Only a player in some other state, such as playing, is paused and flagged as paused
            // by the download; paused, ended, stopped or playback-ended players are left alone, so
            // restorePlay will not start them.
            if (playerStatus != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE
                    && playerStatus != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END
                    && playerStatus != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_STOP
                    && playerStatus!= AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYBACK_END) {
                mediaPlayerLib.pause();
                mIsPausedByDownload = true;
                getFragment().showVideoCover(true, null, null, 0, 0);
                if(mPlayerWaitView != null)mPlayerWaitView.setVisibility(View.GONE);
            } else {
                VLog.v(TAG, "media player already pause");
                mIsPausedByDownload = false;
            }
        }
    }

    private void exit() {
        // Only shows an informational dialog with the sport-overlay tip, closed by its confirm
        // button or back; setLandscapeOrVertical calls it instead of rearranging views while a
        // sport overlay is being added.
        InfoSimpleDlg infoSimpleDlg = DialogUitls.createConfirmDlg(activity, activity.getString(R.string.sr_adding_text_tip));
        infoSimpleDlg.setConfirmListener(v -> infoSimpleDlg.dismiss());
        infoSimpleDlg.isBackCancel = true;
        infoSimpleDlg.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void exposureAction() {
        // Set first so further report taps are ignored by reportClick until startEditPage or the
        // long-video branch clears it.
        mIsExposure = true;
        String videoPath = this.videoPath.replace("file://", "");

        initVideo();

        // Videos over 20 000 ms, for example 25 000 ms, go to VideoFilterActivity with the path
        // and a duration read from the file instead of the report editor; mIsExposure is cleared
        // there because no frames are extracted.
        if (mVideoDuration > 20 * 1000) {
            long duration = VideoOperateService.getVideoDuration(getCurrentVideoPath());
            Intent intent = new Intent(activity, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", videoPath);
            intent.putExtra("key_video_duration", duration);
            intent.putExtra("key_is_share_exposure", true);
            activity.startActivity(intent);
            mIsExposure = false;
            return;
        }

        mAttachImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(videoPath, true);
        // An attached image counts only when fully downloaded; otherwise the first report image is
        // extracted from the video.
        if (mAttachImage == null || !mAttachImage.isDownFinish) {
            mAttachImage = null;
        }

        // The three report images are written in the background while startEditPage below opens
        // the editor at once, without waiting for this task.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            String resolution = null;

            @Override
            protected Integer doInBackground(Object... params) {
                int rst = 0;
                try {
                    // With mVideo null no images are written and 0 is returned.
                    if (mVideo != null) {
                        resolution = VideoOperateService.getVideoResolution(mVideo.localUrl, "1920x1080");
                        // 为了保持经纬度信息，需要保持源图片的信息
                        if (mAttachImage != null) {
                            JpegGpsInfo info = MapUtils.readGpsByJpegFile(mAttachImage.localUrl);
                            FileUtils.copyFile(mAttachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
                            MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, info);
                        } else {
                            // The three extractions pass the values 5.0, 2.0 and 8.0 for their
                            // target paths; rst is overwritten each time, so the returned value
                            // reflects only the last extraction.
                            rst = VideoOperateService.extractImgFromVideo(mVideo.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, resolution, 5.0f);
                        }

                        AppLib.getInstance().videoMgr.notifyMessage(196612, null);

                        rst = VideoOperateService.extractImgFromVideo(mVideo.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH2, resolution, 2.0f);
                        AppLib.getInstance().videoMgr.notifyMessage(196613, null);

                        rst = VideoOperateService.extractImgFromVideo(mVideo.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH3, resolution, 8.0f);
                        AppLib.getInstance().videoMgr.notifyMessage(196614, null);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                return rst;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        });
        startEditPage();
    }

    private void finishDownload() {
        // Replaces the dialog text with the finished message and leaves closing to the dialog's
        // dismissTimeOut; the reference is dropped at once so later progress messages skip it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.changeViewsWhenFinish(mContext.getString(R.string.dialog_download_finish_des));
            mProgressDialog.dismissTimeOut();
            mProgressDialog = null;
        }
    }

    private int getCurPos() {
        return getFragment().getCurPos();
    }

    private String getCurrentVideoPath() {
        return getFragment().getCurrentVideoPath();
    }

    private SparseArray<String> getDownloadedMap() {
        // Recreates the map when destroy has nulled it, so late callers get an empty map instead
        // of a NullPointerException.
        if (mDownloadedVideoMap == null) {
            mDownloadedVideoMap = new SparseArray<>();
        }
        return mDownloadedVideoMap;
    }

    private LocalPlayerFragment getFragment() {
        return playerFragment;
    }

    private String getRealVideoPath(String curVideoPath) {
        if (curVideoPath == null || StringUtils.isEmpty(curVideoPath)) return "";

        curVideoPath = curVideoPath.replace("file://", "");
        // first judge this video is a local video, if true return itself
        if (!curVideoPath.startsWith("http")) {
            return curVideoPath;
        }

        String[] playbackUrls = getFragment().getVideoPaths();
        String currentFileName;
        if (playbackUrls != null && playbackUrls.length > 0) {
            currentFileName = FileUtils.getFileName(curVideoPath);
            // Cloud albums match on equal file names and skip the router check; other sources ask
            // deviceRouter.isReturnPath with both names and the fragment's playbackVideos, and the
            // first match wins.
            for (String playbackUrl : playbackUrls) {
                String playbackFileName = FileUtils.getFileName(playbackUrl);
                // 云相册内采用真实文件名比较的形式
                if (((ImageAndVideoActivity)activity).isCloudAlbum) {
                    if(currentFileName.equals(playbackFileName)) {
                        return playbackUrl;
                    } else {
                        continue;
                    }
                }
                if (DeviceRouterService.getInstance().deviceRouter.isReturnPath(playbackFileName, currentFileName, getFragment().playbackVideos)) {
                    return playbackUrl;
                }
            }
        }
        return "";
    }

    private void initData() {
        // download
        mDownloadMgr = AppLib.getInstance().localResMgr.downMgr;

        final String videoPath = getCurrentVideoPath();
        int curPos = getCurPos();
        if (isVideoDownloaded(videoPath)) {
            getDownloadedMap().put(curPos, videoPath);
        }

        // transport rate
        calculateRate();

        // show default
        show();
    }

    private void initListener() {
        // The speed control's three callbacks set playback speeds 1.0, 0.5 and 2.0. The download
        // listener is registered last and removed in destroy; its callbacks change views only
        // through eventHandler messages or restorePlay's post.
        final LocalPlayerFragment fragmentPlayer = getFragment();
        PlayerViewModel viewModel = ViewModelUtils.getViewModel(fragmentPlayer, PlayerViewModel.class);
        speedCtrlView.initView(fragmentPlayer, viewModel.getIsSlowPlaySpeed(),
                () -> setSpeedinessPlay(1.0f),
                () -> setSpeedinessPlay(0.5f),
                () -> setSpeedinessPlay(2.0f));
        mOsdLayout.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mBtnSr.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnSwitchLandscape.setOnClickListener(this);
        playBackgroundImg.setOnClickListener(this);
        fullAdaterImg.setOnClickListener(this);
        mFileDownloadListener = new FileDownloadListener() {

            @Override
            public void onStart(FileLoadInfo fileLoadInfo) {
            	VLog.v(TAG,"mFileDownloadListener FileLoadInfo remotePath:"+fileLoadInfo.remotePath);
            }

            @Override
            public void onFinish(FileLoadInfo fileLoadInfo) {
                // Lock files are ignored by each callback here, so their downloads do not touch
                // the dialog or the playing file.
                if (fileLoadInfo.isLockFile()) {
                    return;
                }

                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_DOWNLOAD));

                // 通知本地相册去scan一下
                AppLib.getInstance().localResMgr.notifyMessage(197892, null);
                String currentVideoPath = getCurrentVideoPath();
                String downloadVideoName = FileUtils.getFileName(fileLoadInfo.localPath);
                String currentVideoName = FileUtils.getFileName(currentVideoPath);

                VLog.v(TAG, "downloaded downloadVideoName= " + downloadVideoName + " currentVideoName=" + currentVideoName);

                // Only a download of the file now playing, matched by file name, updates this
                // page; others only trigger the rescan above and the statistic.
                if (downloadVideoName.equals(currentVideoName)) {
                    if (mIsManualDownload) {
                        mIsManualDownload = false;
                        eventHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
                    }

                    // update download
                    int curPos = getCurPos();
                    getDownloadedMap().put(curPos, fileLoadInfo.localPath);
                    videoPath = "file://" + fileLoadInfo.localPath;

                    eventHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
                }
            }

            @Override
            public void onDownloadSizeChanged(FileLoadInfo fileLoadInfo) {
                if (fileLoadInfo.isLockFile()) {
                    return;
                }

                String currentVideoName = FileUtils.getFileName(getCurrentVideoPath());
                String downloadVideoName = FileUtils.getFileName(fileLoadInfo.localPath);
                // Progress is forwarded only for a manual download of the current file; arg1
                // carries the value that updateDownloadVideoDialog shows against the dialog's
                // maximum of 100.
                if (mIsManualDownload && downloadVideoName.equals(currentVideoName)) {
                    Message msg = Message.obtain();
                    msg.what = MSG_DOWNLOAD_PROGRESS_UPDATE;
                    msg.arg1 = fileLoadInfo.getProgress();
                    eventHandler.sendMessage(msg);
                }
            }

            @Override
            public void onCanceled(FileLoadInfo fileLoadInfo) {
                if (fileLoadInfo.isLockFile()) {
                    return;
                }
                // Cancels and errors of auto-downloads are ignored; for a manual one playback is
                // restored, the flag cleared and the dialog closed through the handler.
                if (mIsManualDownload) {
                    restorePlay();
                    mIsManualDownload = false;
                    eventHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
                    VToast.makeShort(MessageFormat.format(mContext.getString(R.string.download_msg_cancel_down_success), FileUtils.getFileName(fileLoadInfo.localPath)));
                }
            }

            @Override
            public void onDownError(FileLoadInfo fileLoadInfo) {
                if (fileLoadInfo.isLockFile()) {
                    return;
                }
                if (mIsManualDownload) {
                    restorePlay();
                    mIsManualDownload = false;
                    eventHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
                    VToast.makeShort(MessageFormat.format(mContext.getString(R.string.download_msg_fiel_down_error), FileUtils.getFileName(fileLoadInfo.localPath)));
                }
            }
        };
        mDownloadMgr.registerListener(mFileDownloadListener);
    }

    private void initVideo() {
        // Re-queries the VVideo only when the stripped path differs from the cached localUrl, so
        // repeated share or report taps reuse it; a null videoPath keeps the old value.
        if (videoPath == null) {
            return;
        }
        String path = videoPath.replace("file://", "");
        if (mVideo == null || !path.equals(mVideo.localUrl)) {
            mVideo = videoPlayBackMiniOneAndS601(path);
        }
    }

    private void initViews() {
        // The base class's mOsdRoot must already be inflated. The pause sizes are converted from
        // dp with the display metrics, e.g. 25 dp at density 2.0 gives 50 px.
        mOsdLayout = mOsdRoot.findViewById(R.id.rl_player_osd_root);
        mTitleBarLayout = mOsdRoot.findViewById(R.id.rl_player_title_bar);
        mTvTransportRate = mOsdRoot.findViewById(R.id.tv_transport_rate);
        mTvCurRecordTime = mOsdRoot.findViewById(R.id.tv_current_record_time);
        mBtnMore = mOsdRoot.findViewById(R.id.btn_player_more);
        mBtnSr = mOsdRoot.findViewById(R.id.btn_player_sr);
        mLandscapeButtonLayout = mOsdRoot.findViewById(R.id.ll_landscape_button_layout);
        mBtnDownload = mOsdRoot.findViewById(R.id.btn_player_download);
        mBtnShare = mOsdRoot.findViewById(R.id.btn_player_share);
        mBtnPause = mOsdRoot.findViewById(R.id.pause);
        seekTimeText = mOsdRoot.findViewById(R.id.tv_player_current_time);
        secondaryText = mOsdRoot.findViewById(R.id.tv_player_total_time);
        thumbTimeDivider = mOsdRoot.findViewById(R.id.tv_player_time_divider);
        thumbCurrentTimeTv = mOsdRoot.findViewById(R.id.tv_player_thumb_current_time);
        thumbTotalTimeTv = mOsdRoot.findViewById(R.id.tv_player_thumb_total_time);
        mBtnSwitchLandscape = mOsdRoot.findViewById(R.id.btn_player_switch_landscape);

        thumbSeekBar = mOsdRoot.findViewById(R.id.vtsb_local_player);
        speedCtrlView = mOsdRoot.findViewById(R.id.vpscv_local_player);
        playBackgroundImg = mOsdRoot.findViewById(R.id.iv_local_player_osd_portrait);
        fullAdaterImg = mOsdRoot.findViewById(R.id.full_srceen_adater_img);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        PORTRAIT_PAUSE_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);
        LANDSCAPE_PAUSE_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm);
        if (videoSeekBar != null) {
            videoSeekBar.setProgress(0);
        }
        if (timeSeekBar != null) {
            timeSeekBar.setProgress(0);
        }
    }

    private boolean isAutoDown() {
        // Auto-download applies only when the Wi-Fi video auto-download setting is on and the page
        // is neither for a special camera nor a cloud album; the cast needs an
        // ImageAndVideoActivity host.
        return AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi && !mIsSpecialCam && !((ImageAndVideoActivity)activity).isCloudAlbum;
    }

    private boolean isVideoDownloaded(String videoPath) {
        return getFragment().isVideoDownloaded(videoPath);
    }

    public boolean isManualDownloading() {
        return mIsManualDownload;
    }

    public boolean isSupportReport(String path) {
        boolean isSystied = false;
        // Only local paths can be reported, only while GlobalConfig.isChinese() holds, and only if
        // the file name contains none of the four listed markers. For example "/sdcard/abc.mp4"
        // gives true there, while an http path or a name containing "f_sport_" gives false.
        if (path != null && !path.startsWith("http") && GlobalConfig.isChinese()) {
            String fileName = FileUtils.getFileName(path.replace("file://", ""));
            VLog.v(TAG, "isSupportReportPath = " + fileName);
            if (fileName.contains("f_video_")
                    || fileName.contains("f_network_")
                    || fileName.contains("f_sport_")
                    || fileName.contains("f_share_")) {
                isSystied = false;
            } else {
                isSystied = true;
            }
        }


        return isSystied;
    }

    private void reportClick() {
        // Clips under 5 000 ms, thumbnail videos and sport files are rejected with a toast. The
        // callback runs exposureAction whatever its success flag, and a tap while mIsExposure is
        // set does nothing.
        if (mVideoDuration < 5 * 1000L) {
            VToast.makeShort(R.string.share_video_time_too_short);
            return;
        }
        if (VVideo.isThumbVideo(videoPath)
                || videoPath.contains("f_sport_")) {
            VToast.makeLong(R.string.report_select_video_is_smallstream);
            return;
        }
        if (!mIsExposure) {
            ShareUtils.checkShareEnable(activity, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean success) {
                    exposureAction();
                }
            });
        }
    }

    private void restoreAutoDown() {
        // Runs on VThreadPool and does nothing before setDevice has set mDevice. It re-enables
        // auto-download flags and restarts the device work that stopAutoDown paused.
        VThreadPool.start(new VRunnable("restoreAutoDown_thread") {

            @Override
            public void vrun() {
                if (mDevice != null) {
                    if (isAutoDown()) {
                        updateAutoDown(true);
                    }
                    restoreOtherResourceDownloading();
                }
            }
        });
    }

    private void restoreOtherResourceDownloading(){
        //重新连接过在线回放，需要恢复相关下载
        if(mDevice == null || mDevice.getCurOprDev() == null)return;
        // Undoes stopOtherResourceDownloading: super download is set to false, the device download
        // managers get cancelDownLoadStopLitener and onStopDownLoadingLockVideo, and thumbnail
        // tasks restart. For a hardware-associated pair the other camera is mDevice itself when
        // the operated one is the post camera, otherwise the slave device.
        VThreadPool.start(new SuperDownloadRunnable("super_download", mDevice, false));
        DeviceDownloadMgr deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
        if(deviceDownloadMgr!=null)deviceDownloadMgr.cancelDownLoadStopLitener();
        //开始主设备的自动下载
        if(mDevice.getCurOprDev().canAutoDown() && deviceDownloadMgr != null) {
            deviceDownloadMgr.onStopDownLoadingLockVideo();
            //开始从设备的自动下载
            if(mDevice.isAssociateByHard()) {
                if(mDevice.getCurOprDev().isPostCamDev()){
                    deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice);
                }else{
                    deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
                }
                if (deviceDownloadMgr != null) {
                    deviceDownloadMgr.onStopDownLoadingLockVideo();
                }
            }else{//如果与另外方式的则全部重新恢复一下自动下载状态
                VLog.i(TAG, "deviceDownloadMgr==null restart all");
                try {
                    // Without a hardware association the whole download manager is restarted, and
                    // a failure there is only logged.
                    AppLib.getInstance().localResMgr.downMgr.start(null);
                } catch (Exception er) {
                    VLog.e(TAG,er);
                }
            }
        }
        PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurOprDev());
        if (playbackMgr != null) {
            playbackMgr.startDownloadThumbTask(mDevice.getCurOprDev());
        }
        //主设备恢复后从设备也需要恢复
        if(mDevice.isAssociateByHard()) {
            PlaybackMgr slavePlaybackMgr = null;
            Device slaveDevice = mDevice;
            if(mDevice.getCurOprDev().isPostCamDev()){
                slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
            }else {
                slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                slaveDevice = mDevice.getSlaveDev();
            }
            if (slavePlaybackMgr != null) {
                slavePlaybackMgr.startDownloadThumbTask(slaveDevice);
            }
        }

    }

    private void restorePlay() {
        // Posted through globalUiHanlder so download callbacks can call it. Playback resumes only
        // if download() paused it, and the flag is cleared first so a second call does not resume
        // again; the cover is hidden every time.
        VApplication.getApplication().globalUiHanlder.post(()->{
            if (mIsPausedByDownload) {
                mIsPausedByDownload = false;
                mediaPlayerLib.play();
            }
            getFragment().showVideoCover(false, null, null, 0, 0);
        });
    }

    private void setLocalPlaySeekBarProgress(long currentPlayBackTime) {
        // Keeps the maximum: with curPlayTime at 4000, a value of 6000 raises it and 3000 leaves
        // it.
        if(currentPlayBackTime > curPlayTime && currentPlayBackTime >= 0) {
            curPlayTime = currentPlayBackTime;
        }
    }

    private void setSpeedinessPlay(float rateType) {
        if (mediaPlayerLib != null) {
            mediaPlayerLib.setSpeedinessPlay(rateType, 1);
        }
    }

    private void share() {
        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);//开启网络

        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_GO_SHARE));
        //GA event
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_SHARE));

        initVideo();
        if (videoPath == null) {
            VLog.e(TAG, "videoPath==null");
            return;
        }
        String path = videoPath.replace("file://", "");

        long duration = VideoOperateService.getVideoDuration(path);
        boolean isSupportWater = SportHandHelper.isHasLoclSportData(path) >= 0;

        if (!GlobalConfig.isSupportDdpaiCommunity()) {
            ShareUtils.getInstance().showShare(activity, false, "", Uri.parse(videoPath), mVideoDuration, ShareUtils.SHARE_TYPE_VIDEO);

        } else {
            Intent intent = new Intent(activity, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", path);
            intent.putExtra("key_video_duration", duration);
            intent.putExtra("key_is_share_video", true);
            intent.putExtra("key_is_support_water", isSupportWater);
            activity.startActivity(intent);
            VLog.v(TAG, "isSupportWater = " + isSupportWater + ", path = " + path);
        }
    }

    private void showButtomMenu() {
        // The sheet is built once and reused, so its report row keeps the visibility decided from
        // videoPath at first display. Any tap runs its action and then dismisses the sheet.
        if (bottomDialog == null) {
            View.OnClickListener listener = v -> {
                switch (v.getId()) {
                    case R.id.tv_local_player_bottom_delete://删除
                        delete();
                        break;
                    case R.id.tv_local_player_bottom_traffic://事故
                        reportClick();
                        break;
                }
                bottomDialog.dismiss();
            };
            View view = View.inflate(activity, R.layout.local_activity_bottom_layout, null);
            View deleteView = view.findViewById(R.id.tv_local_player_bottom_delete);
            View reportView = view.findViewById(R.id.tv_local_player_bottom_traffic);
            deleteView.setOnClickListener(listener);
            reportView.setOnClickListener(listener);
            reportView.setVisibility(isSupportReport(videoPath) ? View.VISIBLE : View.GONE);
            bottomDialog = new BottomDialog(activity, view);
            bottomDialog.setOutsideTouchDismiss(true);
        }
        bottomDialog.show();
    }

    private void showDownloadVideoDialog() {
        // A maximum of 100 and a 0% title make progress values direct percentages. Both the close
        // button and a back key release cancel the download; the key listener returns false so the
        // dialog still handles back itself.
        mProgressDialog = new FileOperateProgressDialog(mContext, true);
        mProgressDialog.setCloseVisible(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressTitle(MessageFormat.format(mContext.getString(R.string.operate_file_percent), 0));
        mProgressDialog.setProgressDes(MessageFormat.format(mContext.getString(R.string.dialog_operate_file_des), mContext.getString(R.string.dialog_operate_file_download)));
        mProgressDialog.setCloseCallback(o -> {
            cancelDownload();
            return null;
        });
        mProgressDialog.setOnKeyListener((di, keyCode, event)->{
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                cancelDownload();
            }
            return false;
        });
        mProgressDialog.show();
    }

    private void startEditPage() {
        // Clears mIsExposure whether or not mVideo exists; the editor gets the three fixed image
        // paths exposureAction writes to, possibly before the background task has written them.
        mIsExposure = false;
        if (mVideo != null) {
            String resolution = VideoOperateService.getVideoResolution(mVideo.localUrl, "1920x1080");
            Intent i = new Intent(activity, ReportEditActivity.class);
            i.putExtra("extra_src_video_path", mVideo.localUrl);
            i.putExtra("extra_video_duration", mVideo.duration);
            i.putExtra("extra_video_resolution", resolution);
            i.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
            i.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
            i.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
            activity.startActivity(i);
        }
    }

    private boolean stopAutoDown() {
        // Called from setDevice's background task. When auto-download is on it clears the flags on
        // all devices and cancels a download for every playback URL, building a VVideo from each
        // file name and mDevice; it returns stopOtherResourceDownloading's result, or false with
        // no device.
        if (mDevice != null) {
            if (isAutoDown()) {
                // 与AutoDow互斥,禁止自动下载
                updateAutoDown(false);
                //indeed stop
                List<VBaseFile> autoDownfiles;
                String[] playbackUrls = getFragment().getVideoPaths();
                // getVideoPaths must not return null here, since its length sizes the list.
                autoDownfiles = new ArrayList<>(playbackUrls.length);
                for (String playbackUrl : playbackUrls) {
                    VVideo playbackVideo = new VVideo(FileUtils.getFileName(playbackUrl), mDevice);
                    playbackVideo.isCheck = true;
                    autoDownfiles.add(playbackVideo);
                }
                mDownloadMgr.canel(autoDownfiles);
            }
            return stopOtherResourceDownloading(true);
        }
        return false;
    }

    private void stopCalculateRate() {
        if (mRateTimer != null) {
            mRateTimer.cancel();
            mRateTimer = null;
        }
    }

    /**
     * Stops super download, thumbnail tasks and the downloader.
     * @return false when there is no connected device
     */
    private boolean stopOtherResourceDownloading(boolean needResetTransCache){
        // Returning false here makes setDevice skip autoDownload. Super download is turned on in
        // the background, thumbnail tasks stop when needResetTransCache is true, and the whole
        // download manager stops last.
        if(mDevice == null || mDevice.getCurConnectDev() == null)return false;
        VThreadPool.start(new SuperDownloadRunnable("super_download", mDevice, true));
        //停止从设备的预览缩略图开启
        if(needResetTransCache) {
            PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurConnectDev());
            if (playbackMgr != null) {
                // 停止缩略图下载器
                playbackMgr.stopDownloadThumbTask();
            }
            //停止从设备的缩略图下载
            if(mDevice.isAssociateByHard()) {
                PlaybackMgr slavePlaybackMgr;
                // The associated camera is chosen from getCurOprDev, not the connected device
                // checked above: mDevice itself when the operated one is the post camera,
                // otherwise the slave.
                if(mDevice.getCurOprDev().isPostCamDev()){
                    slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                }else {
                    slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                }
                if (slavePlaybackMgr != null) {
                    slavePlaybackMgr.stopDownloadThumbTask();
                }
            }
        }
        //停止下载器
        AppLib.getInstance().localResMgr.downMgr.stop(null);
        return true;
    }

    private void updateAutoDown(boolean status) {
        DeviceService deviceService = AppLib.getInstance().devMgr;
        // With status false both flags go off; with true they follow the config, e.g. video on and
        // image off gives updateAutoDownloadFlag(false, true). Devices that are their own
        // association parent also update their first associated device, and a null or empty device
        // list changes nothing.
        if (deviceService.getDevs() != null && deviceService.getDevs().size() > 0) {
            boolean videoStatus = status && AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
            boolean imgStatus = status && AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
            for (Device device : deviceService.getDevs()) {
                device.updateAutoDownloadFlag(imgStatus, videoStatus);
                if (device.isAssociaParentSelf()) {
                    device.getFirstAssociationDev().updateAutoDownloadFlag(imgStatus, videoStatus);
                }
            }
        }
    }

    private void updateCurTime(long curTime) {
        // Hidden labels are skipped, so only the label set chosen in scheduleRefresh is updated.
        if(seekTimeText!=null && seekTimeText.getVisibility() == View.VISIBLE) formatTimeText(seekTimeText, curTime);
        if(thumbCurrentTimeTv!=null && thumbCurrentTimeTv.getVisibility() == View.VISIBLE) formatTimeText(thumbCurrentTimeTv, curTime);
    }

    private void updateDownloadVideoDialog(int progress) {
        // Ignored once the dialog is gone or no longer showing; progress is used both as the bar
        // value and in the formatted percent title.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            String percent = MessageFormat.format(mContext.getString(R.string.operate_file_percent), progress);
            mProgressDialog.setProgress(progress, percent);
        }
    }

    private void updateTotalTime(long totalTime) {
        if(secondaryText!=null && secondaryText.getVisibility() == View.VISIBLE) formatTimeText(secondaryText, totalTime);
        if(thumbTotalTimeTv!=null && thumbTotalTimeTv.getVisibility() == View.VISIBLE) formatTimeText(thumbTotalTimeTv, totalTime);
    }

    private VVideo videoPlayBackMiniOneAndS601(String videoPath) {
        // Looks the path up in the video database but prefers an entry of the fragment's
        // playbackVideos whose localUrl equals the path exactly. That entry is returned as the
        // shared list object with cacheImgUrl cleared; without a match the database result,
        // possibly null, is returned.
        VVideo VVideoPath = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
        if (getFragment().playbackVideos != null && getFragment().playbackVideos.size() > 0) {
            // 需要从回放列表中匹配
            for (VBaseFile bFile : getFragment().playbackVideos) {
                if (bFile.localUrl.equals(videoPath)) {
                    VVideoPath = (VVideo) bFile;
                    VVideoPath.cacheImgUrl = "";
                    return VVideoPath;
                }
            }
        }
        return VVideoPath;
    }

    @Override
    public void deleteVideo() {
        delete();
    }

    @Override
    public void reportVideo() {
        reportClick();
    }

    @Override
    public void destroy() {
        // Order: base teardown, dialog, both timers, then the listener is unregistered so no
        // callback reaches a torn-down page; restoreAutoDown then undoes what setDevice stopped.
        // mDownloadMgr must have been set by initData.
        super.destroy();
        dismissDialog();
        stopCalculateRate();
        stopCalculateTime();
        mDownloadMgr.unRegisterListener(mFileDownloadListener);

        restoreAutoDown();

        if (mDownloadedVideoMap != null) {
            mDownloadedVideoMap.clear();
            mDownloadedVideoMap = null;
        }
        thumbSeekBar.destroy();
    }

    /**
     * @param fileFullPath 文件路径
     **/
    public String getRecordTime(String fileFullPath){

        // With a 13-character edited timestamp the millisecond value is formatted as date and
        // time; otherwise the title comes from the name without extension, using the edited or
        // creation time by file type. A name made only of underscores splits into an empty array
        // and gives "".
        if(StringUtils.isEmpty(fileFullPath)){
            return "";
        }
        // 获取运动视频的真实时间
        String fileTimestamp = SportUtils.getEditedFileTimestamp(fileFullPath);
        if(fileTimestamp != null && fileTimestamp.length() == 13) {
            VLog.v(TAG, "isEdited, time = " + fileTimestamp);
            long time = Long.valueOf(fileTimestamp);
            String lfDate = TimeUtils.format(time, "yyyy/MM/dd", true);
            String lfTime = SportUtils.getStringTimeSlot("HH:mm:ss", time);

            return lfDate + " " + lfTime;
        } else {
            String name = SportUtils.getVideoNameNoExByPath(fileFullPath);
            if(StringUtils.isEmpty(name)){
                return "";
            }
            long time;
            if (SportUtils.isEditedFile(fileFullPath)) {
                time = SportUtils.getVideoEditedTimeByName(name);
            } else {
                time = SportUtils.getVideoCreateTimeByName(name);
            }
            String nameSpan[] = name.split("_");
            if (nameSpan.length > 0) {
                return SportUtils.getFileTitle(nameSpan[0], time);
            }
        }

        return  "";
    }

    @Override
    public void hide(boolean iAudoHide) {
        // While the thumbnail seek bar is visible and being dragged the overlay stays up.
        if(thumbSeekBar.getVisibility() == View.VISIBLE && thumbSeekBar.isDrag()){
            return;
        }
        setOsdMenuVisible(false);
    }

    @Override
    protected void initControllerViewExt() {
        // initListener must come after initData, which fetches mDownloadMgr.
        initViews();
        initData();
        initListener();
    }

    @Override
    protected void handleExtraMessage(Message message) {

        // Code 2 writes arg1 to the current-time label, 260 starts the progress loop, and 265
        // stops it, zeroes the bars and label, stops the time counter and shows the overlay.
        switch (message.what) {
            case 2:
                formatTimeText(seekTimeText, message.arg1);
                break;
            case 260:
                eventHandler.sendEmptyMessage(MSG_VIDEO_PROGRESS_UPDATE);
                break;
            case 265:
                // 进度归零
                eventHandler.removeMessages(MSG_VIDEO_PROGRESS_UPDATE);
                if (thumbSeekBar.getVisibility() == View.VISIBLE) {
                    thumbSeekBar.seekTo(0);
                }
                if (timeSeekBar.getVisibility() == View.VISIBLE) {
                    timeSeekBar.setProgress(0);
                }
                if (videoSeekBar != null) {
                    videoSeekBar.setProgress(0);
                }
                formatTimeText(seekTimeText, 0);

                mIsCalculatingTime = false;
                stopCalculateTime();
                show();
                break;
            case MSG_VIDEO_PROGRESS_UPDATE:
                // Removing before re-posting keeps one pending message, so this code reposts
                // itself every 1000 ms until 265 removes it.
                eventHandler.removeMessages(MSG_VIDEO_PROGRESS_UPDATE);
                eventHandler.sendEmptyMessageDelayed(MSG_VIDEO_PROGRESS_UPDATE, 1000);
                break;
            case MSG_DOWNLOAD_FINISH:
                eventHandler.removeMessages(MSG_DOWNLOAD_FINISH);
                // The listener gets videoPath already switched to the downloaded file, and views
                // are redrawn for the current orientation.
                if (mOnUpdateViewsListener != null) {
                    mOnUpdateViewsListener.onViewsUpdate(videoPath);
                }
                // 强制调用最新的视图状态
                int newConfig = activity.getResources().getConfiguration().orientation;
                changeViewsShow(newConfig);
                break;
            case MSG_DOWNLOAD_PROGRESS_UPDATE:
                eventHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_UPDATE);
                updateDownloadVideoDialog(message.arg1);
                break;
            case MSG_DOWNLOAD_FINISH_DISMISS_DIALOG:
                eventHandler.removeMessages(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
                finishDownload();
                break;
            case MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG:
                eventHandler.removeMessages(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
                dismissDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void scheduleRefresh(boolean iAudoHide) {
        super.scheduleRefresh(iAudoHide);

        // Nothing moves while the user drags a seek bar; the duration bar's maximum is reset only
        // when it is visible and changed.
        if (isTrackingTouch) {
            return;
        }
        mVideoDuration = mediaPlayerLib.getTotalTime();
        updateTotalTime(mVideoDuration);
        if (timeSeekBar.getVisibility() == View.VISIBLE && mVideoDuration != timeSeekBar.getMax()) {
            timeSeekBar.setMax((int) mVideoDuration);
        }
        long curTime = mediaPlayerLib.getCurTime();
        // The position is capped at the duration, e.g. 10 050 against 10 000 shows 10 000.
        if (curTime > mVideoDuration) {
            curTime = mVideoDuration;
        }
        updateCurTime(curTime);

        if (thumbSeekBar.getVisibility() == View.VISIBLE) {
            thumbSeekBar.seekTo(curTime);
        }
        if (timeSeekBar.getVisibility() == View.VISIBLE) {
            timeSeekBar.setProgress((int) curTime);
        }
        if(videoSeekBar != null){
            videoSeekBar.setProgress((int) curTime);
        }
        setLocalPlaySeekBarProgress(curTime);

        // Runs on the first refresh only. The path is the current file when the fragment's file
        // finished downloading, otherwise getStrVideoPath; a null current file leaves it null.
        if (isFirst) {

            isFirst = false;
            String path = null;
            if (getFragment().curVideoFile != null) {
                if (getFragment().curVideoFile.isDownFinish) {
                    path = getCurrentVideoPath();
                } else {
                    path = getFragment().getStrVideoPath();
                }
           }

            // Empty or http paths use the plain time bar and labels; local ones use the thumbnail
            // bar, whose callback seeks and starts playback if the player is not playing.
            if (TextUtils.isEmpty(path) || path.startsWith("http")) {
                seekTimeText.setVisibility(View.VISIBLE);
                secondaryText.setVisibility(View.VISIBLE);
                timeSeekBar.setVisibility(View.VISIBLE);
                thumbSeekBar.setVisibility(View.GONE);
                thumbCurrentTimeTv.setVisibility(View.GONE);
                thumbTotalTimeTv.setVisibility(View.GONE);
                thumbTimeDivider.setVisibility(View.GONE);
            } else {
                seekTimeText.setVisibility(View.GONE);
                secondaryText.setVisibility(View.GONE);
                timeSeekBar.setVisibility(View.GONE);
                thumbCurrentTimeTv.setVisibility(View.VISIBLE);
                thumbTotalTimeTv.setVisibility(View.VISIBLE);
                thumbTimeDivider.setVisibility(View.VISIBLE);
                thumbSeekBar.setVisibility(View.VISIBLE);
                long totalTime = mediaPlayerLib.getTotalTime();
                thumbSeekBar.updateVideoAndListener(getFragment(), path, totalTime, time -> {
                    mediaPlayerLib.seekTo(time);
                    if (!mediaPlayerLib.isPlaying()) {
                        mediaPlayerLib.play();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.pause:
                // In landscape the pause button also toggles the CurrentTimeTask counter,
                // restarting it from mCurrentPlaybackTime; in portrait only the base class handles
                // the tap.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mIsCalculatingTime) {
                        stopCalculateTime();
                    } else {
                        calculateTime(mCurrentPlaybackTime);
                    }
                }
                break;
            case R.id.rl_player_osd_root:
                hide(true);
                break;
            case R.id.btn_player_more:

                PlayerFrameLayout frameLayout = playerFrameLayout;
                // The bubble offers reporting only for a downloaded file that isSupportReport
                // accepts.
                if(frameLayout != null && frameLayout.frameSurface != null){
                    String currentVideoPath = getCurrentVideoPath();
                    if (isVideoDownloaded(currentVideoPath)) {
                        frameLayout.frameSurface.showMoreBubble(mBtnMore, isSupportReport(currentVideoPath));
                    } else {
                        frameLayout.frameSurface.showMoreBubble(mBtnMore, false);
                    }
                }
                break;
            case R.id.btn_player_download:
                download();
                break;
            case R.id.btn_player_switch_landscape:
                setLandscapeOrVertical(true);
                break;
            case R.id.btn_player_sr:
                // Does nothing until setSportHandlerMgr has been called.
                if(sportHandlerMgr != null){
                    mIsSROpen = sportHandlerMgr.previewSwitchShow();
                    mBtnSr.setBackgroundResource(mIsSROpen ? R.drawable.ic_sr_open : R.drawable.ic_sr_close);
                }
                break;
            case R.id.btn_player_share:
                share();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPerformClick(View view, VCallBack callBack) {
        // Actions forwarded from other views; unknown ids go to the base class.
        switch (view.getId()) {
            case R.id.iv_snapshot_btn:
            case R.id.menu_snapshot:
                snapshot();
                break;
            case R.id.iv_sr_btn:
                if(sportHandlerMgr != null){
                    mIsSROpen = sportHandlerMgr.previewSwitchShow();
                    if(callBack != null) callBack.callBack(mIsSROpen);
                }
                break;
            case R.id.menu_down_new:
                download();
                break;
            case R.id.btn_delete:
                showButtomMenu();
                break;
            case R.id.tv_player_share_btn:
                share();
                break;
            case R.id.play_pause:
                playPause();
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mIsCalculatingTime) {
                        stopCalculateTime();
                    } else {
                        calculateTime(mCurrentPlaybackTime);
                    }
                }
                // The callback gets the visibility for a play overlay: VISIBLE only when paused,
                // GONE when playing or in any other state.
                if (callBack != null) {
                    if (mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                        callBack.callBack(View.GONE);
                    } else if (mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
                        callBack.callBack(View.VISIBLE);
                    } else {
                        callBack.callBack(View.GONE);
                    }
                }
                break;
            default:
                super.onPerformClick(view, callBack);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The speed control shows only in landscape, and time labels use white_full in landscape
        // and color_bfbfbf otherwise.
        boolean isOriLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(thumbSeekBar.getVisibility() == View.VISIBLE){
            thumbSeekBar.onConfigurationChanged();
        }
        ViewUtils.fillVisibleOrGone(isOriLand, speedCtrlView);
        ViewUtils.fillTextColor(mContext.getResources().getColor(isOriLand ? R.color.white_full : R.color.color_bfbfbf), thumbCurrentTimeTv,
                thumbTimeDivider, thumbTotalTimeTv, seekTimeText, secondaryText);
    }

    @Override
    protected int getPauseIconRes() {
        return R.drawable.pause_video_button_selector;
    }

    @Override
    protected int getPlayIconRes() {
        return R.drawable.play_video_button_selector;
    }

    public void resume() {
        // Does nothing unless stop() ran before, so repeated calls do not stack timers or restart
        // playback.
        if (mIsStopCalculate) {
            mIsStopCalculate = false;
            calculateRate();
            calculateTime(mCurrentPlaybackTime);
            mediaPlayerLib.play();//重新恢复自动播放
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void setDevice(Device device) {
        mDevice = device;
        // stopAutoDown runs in doInBackground, and autoDownload runs in onPostExecute only when it
        // returned true, which needs a connected device.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object[] objects) {
                return stopAutoDown();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    autoDownload();
                }
            }
        });
    }

    public void setFragment(LocalPlayerFragment fragment) {
        // snapshot uses this fragment to show the captured thumbnail, so it must be set before a
        // snapshot succeeds.
        mLocalPlayerFragment = fragment;
    }

    @Override
    public void setLandscapeOrVertical(boolean isLandscape) {
        // The base orientation change runs first; while a sport overlay is being added only the
        // tip appears. Otherwise the overlay is hidden, views are laid out for the target
        // orientation, which shows the overlay again, and the activity's bars are hidden in
        // landscape.
        super.setLandscapeOrVertical(isLandscape);

        if (isAddSportOverlay) {
            exit();
            return;
        }

        hide(true);

        int newConfig = isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        changeViewsShow(newConfig);
        if(activity instanceof ImageAndVideoActivity){
            ImageAndVideoActivity imageAndVideoActivity = (ImageAndVideoActivity)activity;
            imageAndVideoActivity.setTitleAndBottomLayoutVisibility(isLandscape ? View.GONE : View.VISIBLE, isLandscape);
        }
    }

    public void setOnPlayFileChangedListener(OnPlayFileChangedListener listener) {
        mOnPlayFileChangedListener = listener;
    }

    public void setOnUpdateViewsListener(OnUpdateViewsListener listener) {
        mOnUpdateViewsListener = listener;
    }

    @Override
    public void setOsdMenuVisible(boolean visible) {
        super.setOsdMenuVisible(visible);
    }

    public void setPlayerWaitView(View playerWaitView) {
        this.mPlayerWaitView = playerWaitView;
    }

    public void setProgress(int progress) {
        // Both this and setProgressVisibility delegate to mBtnSr, which initViews must have found.
        mBtnSr.setProgress(progress);
    }

    public void setProgressVisibility(int visibility) {
        mBtnSr.setProgressVisibility(visibility);
    }

    public void setSportHandlerMgr(SportHandlerMgr sportHandlerMgr) {
        this.sportHandlerMgr = sportHandlerMgr;
    }

    @Override
    public void showPre() {
        super.showPre();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void snapshot() {
        // Requires an ImageAndVideoActivity host. The snapshot is skipped when the activity's
        // current path differs from the fragment's special-camera file or current file, so no
        // frame is taken for a file that is no longer shown.
        ImageAndVideoActivity imageAndVideoActivity = (ImageAndVideoActivity) playerFragment.getActivity();
        VBaseFile isSpecialCamCurrentVbaseFile = playerFragment.isSpecialCamCurrentVbaseFile;
        if(null != isSpecialCamCurrentVbaseFile && !imageAndVideoActivity.mCurrentVBaseFilePath.equals(isSpecialCamCurrentVbaseFile.localUrl))return;
        VBaseFile curVideoFile = playerFragment.curVideoFile;
        if(null != curVideoFile && !imageAndVideoActivity.mCurrentVBaseFilePath.equals(curVideoFile.localUrl))return;
        //没有sd卡
        if(!CommonUtil.sdCardIsAvailable()){
            VToast.makeLong(R.string.no_sdcard_des);
            return;
        }
        AppLib.getInstance().fcMgr.updateData("appPicture");
        playerFrameLayout.surfaceSnapshotView.setVisibility(View.VISIBLE);
        // A flash: the snapshot overlay fades from 0.5 to 0 alpha over 750 ms and is hidden when
        // the animation ends.
        AlphaAnimation animation = new AlphaAnimation(0.5f, 0f);
        animation.setDuration(750);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        playerFrameLayout.surfaceSnapshotView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                playerFrameLayout.surfaceSnapshotView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The position is read now, so the frame matches the moment of the tap rather than when
        // the task runs.
        final long curTime = mediaPlayerLib.getCurTime();

		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			String savePath = "";
			boolean isAssociate;
			@Override
			protected Integer doInBackground(Object[] params) {
				// savePath was set in onPreExecute, which runs before this. The file is stored
				// through saveDownFile only when the player reports success and the file exists; 0
				// means success and -1 failure.
				boolean rst = mediaPlayerLib.snapshot(savePath, curTime);
				File downedFile = new File(savePath);
				VLog.v(TAG, "snapshot:rst=" + rst + "," + savePath + ",downedFile.exists()" + downedFile.exists());

				if (rst && downedFile.exists()) {
					AppLib.getInstance().localResMgr.saveDownFile(downedFile, false, mDevice);
					return 0;
				}
				return -1;
			}

            @Override
            protected void onPostExecute(Integer result) {
                if (result != 0) {
                    VLog.v("snapshot_failed", "onPostExecute not ok");
                    VToast.makeLong(R.string.snapshot_failed);
                } else {
                    if(GlobalConfig.isDdpaiCustom()){
                        VToast.makeLong(R.string.player_snapshot_toast);
                    }
                    // The thumbnail is shown only while the activity is visible and not finishing.
                    if (activity.isActivityShow() && !activity.isFinishing()) {
                        // 交由播放器去统一处理缩略图加载
                        mLocalPlayerFragment.showCaptureThumb(savePath);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                // 采用路径判断区分前后镜头
                String videoPath = getRealVideoPath(LocalNewMediaController.this.videoPath);
				if (!StringUtils.isEmpty(videoPath)) {
					VBaseFile queryByFilePath = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
					isAssociate = queryByFilePath != null && queryByFilePath.isAssociateFile;
                    String fileName = FileUtils.getFileName(videoPath);
					VLog.v(TAG, "snapshot, current video path = " + fileName + ", isAssociateFile = " + isAssociate);

                    if (isAssociate || VBaseFile.isTagFile(fileName)) {
						isAssociate = true;
                        String fileType = VBaseFile.isRearCamFile(fileName) ? "B_" : "A_";
                        savePath = StorageMgr.getTrunkPath(null, 0) + fileType + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
                    } else {
                        savePath = StorageMgr.getTrunkPath(null, 0) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
                    }
                } else {
                    savePath = StorageMgr.getTrunkPath(null, 0) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
                }
            }
        });
    }

    public void startCalculateTime(String path) {
        // The counter starts at the creation time parsed from the file name plus the current
        // player position.
        String name = SportUtils.getVideoNameNoExByPath(path);
        long playedTime = SportUtils.getVideoCreateTimeByName(name)+mediaPlayerLib.getCurTime();
        calculateTime(playedTime);
    }

    public void stop() {
        // mIsStopCalculate is set after both timers stop so a later resume() restarts them and
        // playback.
        stopCalculateRate();
        stopCalculateTime();
        mIsStopCalculate = true;
        mediaPlayerLib.pause();
    }

    public void stopCalculateTime() {
        // Cleared first so the flag is false even when no timer exists.
        mIsCalculatingTime = false;
        if (mCurrentTimeTimer != null) {
            mCurrentTimeTimer.cancel();
            mCurrentTimeTimer = null;
        }
    }

    @Override
    protected void updatePlayButton(AbsMediaPlayerLib.PLAYER_STATUS playerStatus) {
        // Playing shows the background icon and paused the default play icon on playBackgroundImg,
        // with mBtnPause hidden; at the end mBtnPause shows in landscape and playBackgroundImg in
        // portrait. Other states keep the base class's result.
        super.updatePlayButton(playerStatus);
        boolean isOnLandscape = DisplayUtils.isLandscape(mContext);
        switch (playerStatus){
            case PLAYER_PLAYING:
                ViewUtils.fillVisibleOrGone(false, mBtnPause);
                ViewUtils.fillVisibleOrGone(true, playBackgroundImg);
                playBackgroundImg.setBackgroundResource(getBackgroundIconRes());
                break;
            case PLAYER_PAUSE:
                ViewUtils.fillVisibleOrGone(false, mBtnPause);
                ViewUtils.fillVisibleOrGone(true, playBackgroundImg);
                playBackgroundImg.setBackgroundResource(getDefaultPlayIconRes());
                break;
            case PLAYER_END:
                ViewUtils.fillVisibleOrGone(isOnLandscape, mBtnPause);
                ViewUtils.fillVisibleOrGone(!isOnLandscape, playBackgroundImg);
                playBackgroundImg.setBackgroundResource(getDefaultPlayIconRes());
                break;
            default:
                break;
        }
    }

    /**
     * update play menu
     */
    public void updateMenu(boolean isSportVideo, boolean isSupportSr, boolean isSupportExposure) {
        // Sport videos show share and, when supported, the SR button with its icon from mIsSROpen;
        // other videos show only download. The more button follows isSupportExposure, and the
        // layout is refreshed for the current orientation.
        if (isSportVideo) {   //运动类型
            mBtnDownload.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.VISIBLE);
            if(isSupportSr){
                mBtnSr.setBackgroundResource(mIsSROpen ? R.drawable.ic_sr_open : R.drawable.ic_sr_close);
                mBtnSr.setVisibility(View.VISIBLE);
            }else{
                mBtnSr.setVisibility(View.GONE);
            }
        } else { //非运动视频
          mBtnDownload.setVisibility(View.VISIBLE);
          mBtnShare.setVisibility(View.GONE);
          mBtnSr.setVisibility(View.GONE);
        }
        mBtnMore.setVisibility(isSupportExposure ? View.VISIBLE : View.GONE);
        // 强制调用最新的视图状态
        int newConfig = activity.getResources().getConfiguration().orientation;
        changeViewsShow(newConfig);
    }

    public interface OnPlayFileChangedListener {
        void onPlayFileChanged(String videoPath);
    }

    /**
     * Called from MSG_DOWNLOAD_FINISH handling with videoPath already switched to the downloaded
     * local file URI.
     */
    public interface OnUpdateViewsListener {
        void onViewsUpdate(String videoPath);
    }

    /**
     * A 1000 ms timer task that keeps the record-time label in step with playback. It holds the
     * controller weakly so a running timer does not keep it alive, and does its work in a post
     * through globalUiHanlder.
     */
    private static final class CurrentTimeTask extends TimerTask {
        WeakReference<LocalNewMediaController> controllerRef;
        long elapsedTime;
        long lastPlayTime;

        CurrentTimeTask(LocalNewMediaController controller, long playedTime) {
            controllerRef = new WeakReference<>(controller);
            elapsedTime = playedTime;
        }

        private void setCurrentTimeText(String path, long curPlayTime) {
            //根据路径判断是否是合并文件
            if (SportUtils.isEditedFile(path)) {
                String time = SportUtils.getEditedFileTimestamp(path);

                if (time != null) {
                    VLog.v(TAG, "isEdited, time = " + time);
                    String fileDate = null;

                    // A 13-character value is read as epoch milliseconds and a 14-character one
                    // parsed as yyyyMMddHHmmss; other lengths or a parse error leave the label
                    // unchanged, while a null timestamp clears it.
                    if (time.length() == 13) {
                        // 毫秒时间戳，e.g：1570000000000
                        fileDate = TimeUtils.getTimePlayBackSeekBar(Long.valueOf(time), true);
                    } else if(time.length() == 14) {
                        // 精确到秒（yyyyMMddHHmmss）
                            try {
                                long timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(time).getTime();
                                fileDate = TimeUtils.getTimePlayBackSeekBar(timestamp, !controllerRef.get().mIsSpecialCam);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                    }
                    if (fileDate != null) {
                        controllerRef.get().mTvCurRecordTime.setText(fileDate);
                    }
                } else {
                    controllerRef.get().mTvCurRecordTime.setText("");
                }
            }
            //非合并文件
            else {
                String name = SportUtils.getVideoNameNoExByPath(path);
                long time = SportUtils.getVideoCreateTimeByName(name) + curPlayTime;
                String fileDate = TimeUtils.getTimePlayBackSeekBar(time, true);
                controllerRef.get().mTvCurRecordTime.setText(fileDate);
            }
        }

        @Override
        public void run() {
            //in the ui thread
            VApplication.getApplication().globalUiHanlder.post(()->{
                if (controllerRef.get() == null || controllerRef.get().mediaPlayerLib == null) {
                    return;
                }
                long curPlayTime = controllerRef.get().mediaPlayerLib.getCurTime();
                String path = null;
                // The path comes from the activity's current file when the host is an
                // ImageAndVideoActivity, else from the fragment; it stays null if neither applies.
                if (controllerRef.get().activity instanceof ImageAndVideoActivity) {
                    ImageAndVideoActivity activity = (ImageAndVideoActivity)controllerRef.get().activity;
                    path = activity.mCurrentVBaseFilePath.replace("file://", "");
                } else if(controllerRef.get().playerFragment != null) {
                    path = controllerRef.get().playerFragment.getCurrentVideoPath().replace("file://", "");
                }
                // The first tick and any tick at position 0 only record lastPlayTime. For isSFile
                // paths a step between 0 and 2000 counts 30 times, e.g. last 1000 and current 2000
                // add 30 000 to elapsedTime and label with 60 000; other files add the step
                // itself.
                float timeSpan = curPlayTime - lastPlayTime;
                if (lastPlayTime != 0 && curPlayTime != 0) {
                    if (PlaybackFileInfo.isSFile(path)) {
                        if (timeSpan < 2000 && timeSpan>0){
                            elapsedTime = (long) (elapsedTime + timeSpan * 30);
                            setCurrentTimeText(path, 30*curPlayTime);
                        }
                    } else {
                        elapsedTime = (long) (elapsedTime + timeSpan);
                        setCurrentTimeText(path, curPlayTime);
                    }
                }
                lastPlayTime = curPlayTime;
                // Stored in whole seconds, e.g. 61 500 becomes 61.
                controllerRef.get().mCurrentPlaybackTime = elapsedTime / 1000;
            });
        }
    }

    /**
     * Samples total received bytes every 2000 ms and shows the rate per second. For example 1 000
     * 000 new bytes over 2000 ms gives 1 000 000 * 1000 / 2000 = 500 000 bytes per second,
     * formatted by FileUtils.showFileSize with "/S".
     */
    private static final class RateTimerTask extends TimerTask {
        WeakReference<LocalNewMediaController> controllerRef;

        RateTimerTask(LocalNewMediaController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            LocalNewMediaController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            long transToTalBytes = TrafficStats.getTotalRxBytes();
            long currentTime = System.currentTimeMillis();
            if (controller.mLastRate != 0L) {
                long timeSlot = currentTime - controller.mLastTime;
                // A zero or negative interval falls back to 2000 ms so the division cannot fail.
                timeSlot = timeSlot > 0L ? timeSlot : 2000L;
                long rate = transToTalBytes - controller.mLastRate;
                controller.mCurrentRate = FileUtils.showFileSize(rate * 1000 / timeSlot) + "/S";
            }
            controller.mLastRate = transToTalBytes;
            controller.mLastTime = currentTime;
            // Only the label update is posted; the rate is computed in the timer task, and the
            // controller is read again inside the post in case it was collected meanwhile.
            VApplication.getApplication().globalUiHanlder.post(()->{
                LocalNewMediaController current = controllerRef.get();
                if (current == null) {
                    return;
                }
                VLog.v(TAG, "current transport rate = " + current.mCurrentRate);
                current.mTvTransportRate.setText(current.mCurrentRate);
            });
        }
    }

    /**
     * Sets the super-download switch of the device's connected device on VThreadPool and logs the
     * outcome; stopOtherResourceDownloading passes true and restoreOtherResourceDownloading false.
     */
    private static final class SuperDownloadRunnable extends VRunnable {
        Device device;
        boolean openSuperDownload;
        SuperDownloadRunnable(String name, Device deviceTest, boolean isOpen) {
            super(name);
            this.device = deviceTest;
            this.openSuperDownload = isOpen;
        }

        @Override
        public void vrun() {
            boolean rst = AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(), openSuperDownload);
            VLog.v(TAG, "isOpenSuperDownload = " + openSuperDownload + ", result = " + rst);
        }
    }
}
