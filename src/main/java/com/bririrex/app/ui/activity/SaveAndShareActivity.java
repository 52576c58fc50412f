/*
 * Shows an edited video or a still image in a fixed 16:9 preview and shares it to the platform the
 * user picks from a grid. onCreate reads the intent extras, builds the preview and the grid, and
 * starts sport-data analysis, in that order. For a video, the first grid tap does not share. It
 * opens a progress dialog and, on a worker thread, can first produce an overlay-free intermediate
 * file. It then waits for SR parsing, fuses the data and hands off to
 * SportHandlerMgr.joinWaterBitmap, whose callback starts the final zipVideo. When that zip
 * finishes, the result is copied into the album if edited, and the stored tap is replayed so that
 * the share itself runs. Listener callbacks and the worker thread share state through plain
 * fields: the output paths and the flags that the worker polls.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SRCardDataUtils;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.LocalVideoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.logonshare.Platform;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.ParsingSRCarAndRoadData;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.SRProgressView;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog.OnSimpleDialogClickListenerAdapter;
import com.bririrex.app.ui.widget.gridview.NoScrollGridView;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 编辑分享页
 */
public class SaveAndShareActivity extends AbsActionbarActivity implements OnClickListener {

    public static final String EXTRA_IMAGE_PATH        = "extra_image_path";
    public static final String EXTRA_SRC_VIDEO_PATH    = "extra_src_video_path";
    public static final String EXTRA_ZIP_VIDEO_PATH    = "extra_zip_video_path";
    public static final String EXTRA_VIDEO_FLAG        = "extra_video_flag";
    public static final String EXTRA_VIDEO_COVER       = "extra_video_cover";
    public static final String EXTRA_VIDEO_RESOLUTION  = "extra_video_resolution";
    public static final String EXTRA_VIDEO_DURATION    = "extra_video_duration";
    public static final String EXTRA_VIDEO_FILTERED    = "extra_video_filtered";
    public static final String EXTRA_IS_OPEN_SPORT     = "extra_is_open_sport";
    public static final String TOPIC_INTENT            = "topic_intent";
    public static final String  SAME_CITY			   = "same_city";
    public static final String               TOPIC_ID          = "topic_id";
    private static final String TAG              = "SaveAndShareActivity";

    private VideoOperateService    mVideoMgr;
    private SportHandlerMgr        mSportHandlerMgr;

    private boolean isVideo,isPreSr;
    /**
     * Target resolution used whenever the original quality is not kept. initIntent raises it to
     * 2560x1440 for one quality level of the source.
     */
    private String                 mDefaultResolution   = "1920x1080";
    private    NoScrollGridView            gridView;
    private MyGridAdapter          adapter;
    /**
     * Grid entries, filled once in initData. The adapter reads this list directly, so the grid
     * position equals the list index.
     */
    private ArrayList<MyGridHolder> platforms          = new ArrayList<>();
    private   ImageView                imageView;
    private   PlaySurfaceView          videoView;
    private View flPlaySurfaceView,rlSrContainer;
    private String                 srcVideoPath , imagePath,videoCoverPath;
    private int                 width, height;
    /**
     * clickView and clickPosition remember the grid tap that started synthesis, so that
     * mSportVideoOperateListener.onFinish can replay the same tap once the file exists.
     */
    private View clickView,tvSrTips;
    private int  clickPosition;

    private VVideo originVideo;

    private long               measureSpeedId ; //测速Id
    private double     startOffset      = 0;     //测速起始时间

    private String               mSrcVideoPath,mMixAudioPath,mTargetCropFile;
    /**
     * zipOutputPathCache stays null until the first synthesis starts. Once set, and while the
     * output file exists, doVideoOperation lets grid taps go straight to sharing.
     */
    private String                           mZipOutputFile,zipOutputPathCache = null;
    /**
     * Outputs of the overlay-free pass in zipVideoWhenOverlay: one for the plain pass and one for
     * the mixed-audio pass. They are cleared on any zip error so that a retry runs the pass again.
     */
    private String                          mZipOutputFileWhenOverlay,mZipOutputMixFileWhenOverlay;
    private String                          currentVideoPath;
    private long                    mCropVideoDuration;
    /**
     * mIsZipWhenOverlay and mIsMixWhenOverlay are the busy flags the worker thread polls. Only the
     * matching listener clears them, on finish, error or interrupt.
     */
    private boolean                            mIsCropSuccess,mIsZipSuccess,mIsMixWhenOverlay,mIsZipWhenOverlay;
    private boolean                              isMute,isCropped;
    /**
     * mIsEncodeEx is set when any zip reports a non-empty H.265 message through onEncodeEx. It
     * then steers the file renaming in checkCodecFile and the "_H" save-name suffix.
     */
    private boolean                   mIsSrOpen,isFromTopic,mIsEncodeEx;
    private boolean                        mIsShareVideo;
    private boolean                       mIsKeepQuality;
    private SRProgressView                    mBtnSr;

    private FileOperateProgressDialog mSaveVideoFilterDialog;
    private MediaPlayer audioPlayer;
    private String                  mResolution;

    /**
     * Drives the preview loop: message 0 is the only one handled, and videoProgressUpdate re-posts
     * it every second.
     */
    private WeakHandler<SaveAndShareActivity>     mUiHandler                     = new WeakHandler<SaveAndShareActivity>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    videoProgressUpdate();
                    break;

                default:
                    break;
            }
        }
    };
    private long videoDuration;
    private boolean               isQuitToAppBackground;
    private SportHandlerView mSportHandlerView,mSportHandlerViewWater;
    private String videoResolution;
    private long topicId;//话题id
    private boolean isAlreadyShowCompleteToast = false;

    /**
     * Listener for the final zip started from mCallback. It feeds frame indexes to the watermark
     * renderer and pushes progress into the dialog. When SR is on, the first half of the bar
     * belongs to the overlay-free pass, so progress p is mapped to 50 + p/2 (p=40 gives 70).
     */
    private final VideoOperateListener            mSportVideoOperateListener     = new VideoOperateListener() {

        @Override
        public void onProgressChagnedDetail(String src, int progress, long frameIndex, long countFrame, Object obj) {
            mSportHandlerMgr.updataWaterBimap(frameIndex, countFrame);
            updateSaveVideoFilterDialog(mIsSrOpen ? (int) (progress * 0.5f + 50f) : progress);
        }

        @Override
        public void onProgressChanged(String src, int progress, Object obj) {
            updateSaveVideoFilterDialog(mIsSrOpen ? (int) (progress * 0.5f + 50f) : progress);
        }

        @Override
        public void onError(String arg0) {
            VLog.v(TAG, "onError");
            zipVideoErrorTips();
        }

        @Override
        public void onStart(String src) {
            mSportHandlerMgr.setVideoMgr(mVideoMgr);
        }

        // Runs on the thread that reports completion: the album copy happens there, and the rest
        // is posted to the UI handler after 200 ms.
        @Override
        public void onFinish(String finishDstUrl) {
            finishToCopyFile(finishDstUrl);
            // Renames for the codec before the dialog closes, so that the replayed tap shares the
            // final file name. With mIsShareVideo, the temp compress folder is emptied except
            // .nomedia and the tap is replayed. In that replay doVideoOperation returns false
            // because the output now exists, and sharing proceeds. Without mIsShareVideo the page
            // just closes.
            VApplication.getApplication().globalUiHanlder.postDelayed(() -> {
                checkCodecFile();
                dismissSaveVideoFilterDialog();
                if (mIsShareVideo) {
                    FileUtils.DeleteFolder(StorageMgr.CACHE_TEMP_COMPRESS, new String[]{".nomedia"});
                    gridListener.onItemClick(gridView, clickView, clickPosition, clickPosition);
                } else {
                    finish();
                }
            }, 200);
        }

        @Override
        public boolean interrupt() {
            VLog.v(TAG, "interrupt");
            return false;
        }

        @Override
        public void onInterrupt(String arg0) {
            VLog.v(TAG, "onInterrupt");
            zipVideoErrorTips();
        }

        @Override
        public void onEncodeEx(String src, String encodeEx, String h265Ex) {
            if (!StringUtils.isEmpty(h265Ex)) {
                mIsEncodeEx = true;
            }
        }

    };

    /**
     * Called by SportHandlerMgr.joinWaterBitmap once the watermark is ready. It starts the final
     * zip on an AsyncTask so that the caller's thread is not blocked.
     */
    private final VCallBack mCallback = new VCallBack() {

        @SuppressLint("StaticFieldLeak")
        @Override
        public Object callBack(Object data) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, Integer>() {

                @Override
                protected Integer doInBackground(Object[] params) {
                    VLog.d("SaveAndShareVideo","回调 mCallback，进行 zipVideo");
                    // The operate result and the listener are registered under the output path
                    // before zipVideo starts, so that no early callback is lost.
                    mVideoMgr.setOperateResult(mZipOutputFile, 1);
                    mVideoMgr.registOprListener(mZipOutputFile, mSportVideoOperateListener);
                    String srcFile = mIsCropSuccess ? mTargetCropFile : mSrcVideoPath;
                    boolean isMixWhenOverlay = false;
                    // With pre-rendered SR and a mix track, the source audio is forced mute so
                    // that only the mix track is heard. Otherwise the user's mute choice applies.
                    if (isPreSr && (mMixAudioPath != null)) {
                        isMixWhenOverlay = true;
                    }
                    boolean isAgreeMute;
                    if (isMixWhenOverlay) {
                        isAgreeMute = true;
                    }else {
                        isAgreeMute = isMute;
                    }
                    mVideoMgr.zipVideo(srcFile, mZipOutputFile,
                            mIsKeepQuality, mIsSrOpen, isAgreeMute,
                            mMixAudioPath, mCropVideoDuration,
                                mIsKeepQuality ? mResolution : mDefaultResolution,
                            mSportVideoOperateListener);
                    VLog.v(TAG, "inputFile = " + getOptFile() + ", zipOutputFile = " + mZipOutputFile + ", isKeepQuality = "
                            + mIsKeepQuality + ", mIsSrOpen = " + mIsSrOpen + ", isMute = " + isMute + ", mixAudioPath = "
                            + mMixAudioPath + ", duration = " + mCropVideoDuration + ", resolution = "
                            + mResolution);
                    return 0;
                }
            });
            return null;
        }
    };

    /**
     * Listener for the plain overlay-free pass. That pass fills the first half of the progress
     * bar, so p becomes p/2. onFinish marks mIsZipSuccess, which makes getOptFile return this
     * pass's output as the input for the final zip.
     */
    private final VideoOperateListener            mZipVideoOperateListener     = new VideoOperateListener() {

        @Override
        public void onProgressChagnedDetail(String src, int progress, long frameIndex, long countFrame, Object obj) {
            updateSaveVideoFilterDialog((int)(0.5f * progress));
        }

        @Override
        public void onProgressChanged(String src, int progress, Object obj) {
            updateSaveVideoFilterDialog((int)(0.5f * progress));
        }

        // Clearing the busy flag releases the polling loop in zipVideoWhenOverlay. Without it the
        // worker thread would spin forever.
        @Override
        public void onError(String arg0) {
            VLog.v(TAG, "addOverlay to zip onError");
            mIsZipWhenOverlay = false;
            zipVideoErrorTips();
        }

        @Override
        public void onStart(String src) {
            mSportHandlerMgr.setVideoMgr(mVideoMgr);
        }

        @Override
        public void onFinish(String finishDstUrl) {
            VLog.v(TAG, "addOverlay to zip file, targetFile = " + finishDstUrl);
            mIsZipWhenOverlay = false;
            mIsZipSuccess = true;
        }

        @Override
        public boolean interrupt() {
            VLog.v(TAG, "addOverlay to zip interrupt");
            return false;
        }

        @Override
        public void onInterrupt(String arg0) {
            VLog.v(TAG, "addOverlay to zip onInterrupt");
            mIsZipWhenOverlay = false;
            zipVideoErrorTips();
        }

        @Override
        public void onEncodeEx(String src, String encodeEx, String h265Ex) {
            if (!StringUtils.isEmpty(h265Ex)) {
                mIsEncodeEx = true;
            }
        }

    };

    /**
     * Listener for the mixed-audio overlay-free pass. It has the same halved progress as the plain
     * pass, but its onFinish does not set mIsZipSuccess, so getOptFile does not switch to its
     * output.
     */
    private final VideoOperateListener            mMixVideoOperateListener     = new VideoOperateListener() {

        @Override
        public void onProgressChagnedDetail(String src, int progress, long frameIndex, long countFrame, Object obj) {
            updateSaveVideoFilterDialog((int)(0.5f * progress));
        }

        @Override
        public void onProgressChanged(String src, int progress, Object obj) {
            updateSaveVideoFilterDialog((int)(0.5f * progress));
        }

        @Override
        public void onError(String arg0) {
            VLog.v(TAG, "addOverlay to mix onError");
            mIsMixWhenOverlay = false;
            zipVideoErrorTips();
        }

        @Override
        public void onStart(String src) {
            mSportHandlerMgr.setVideoMgr(mVideoMgr);
        }

        @Override
        public void onFinish(String finishDstUrl) {
            VLog.v(TAG, "addOverlay to mix file, targetFile = " + finishDstUrl);
            mIsMixWhenOverlay = false;
        }

        @Override
        public boolean interrupt() {
            VLog.v(TAG, "addOverlay to mix interrupt");
            return false;
        }

        // An interrupt only releases the polling loop here. It shows no error and does not reset
        // the output paths.
        @Override
        public void onInterrupt(String arg0) {
            VLog.v(TAG, "addOverlay to mix onInterrupt");
            mIsMixWhenOverlay = false;
        }

        @Override
        public void onEncodeEx(String src, String encodeEx, String h265Ex) {
            if (!StringUtils.isEmpty(h265Ex)) {
                mIsEncodeEx = true;
            }
        }

    };

    /**
     * A video counts as edited when it was cropped, has a mix track or has SR on. Only edited
     * results are copied into the album, and only they get the "saved to album" finish text.
     */
    private boolean          isEdited() {
        boolean isMixAudio = mMixAudioPath != null;
        return isCropped || isMixAudio || mIsSrOpen;
    }

    /**
     * When edited, the dialog shows the saved-to-album text and closes itself after a delay;
     * otherwise it closes at once. The field is cleared either way, so later progress updates are
     * ignored.
     */
    private void dismissSaveVideoFilterDialog() {
        if ((mSaveVideoFilterDialog != null) && mSaveVideoFilterDialog.isShowing()) {
            if (isEdited()) {
                mSaveVideoFilterDialog.changeViewsWhenFinish(R.string.dialog_save_to_local_album_des);
                mSaveVideoFilterDialog.dismissTimeOut();
            }else {
                mSaveVideoFilterDialog.dismiss();
            }
            mSaveVideoFilterDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled with back or a close button, so the user waits for synthesis.
     * The 0..100 range matches the progress values that all three zip listeners send.
     */
    private void showSaveVideoFilterDialog() {
        mSaveVideoFilterDialog = new FileOperateProgressDialog(this, true);
        mSaveVideoFilterDialog.isBackCancel = false;
        mSaveVideoFilterDialog.setCloseVisible(false);
        mSaveVideoFilterDialog.setMax(100);
        mSaveVideoFilterDialog.setProgressTitle(MessageFormat.format(getString(R.string.operate_file_percent), 0));
        mSaveVideoFilterDialog.setProgressDes(MessageFormat.format(getString(R.string.dialog_operate_file_des),
            getString(R.string.dialog_operate_file_filter)));
        mSaveVideoFilterDialog.show();
    }

    private void updateSaveVideoFilterDialog(final int progress) {
        // Progress arrives on worker threads. Posting to the UI thread and checking that the
        // dialog still exists keeps late callbacks from touching a closed dialog.
        runOnUiThread(() -> {
            if ((mSaveVideoFilterDialog != null) && mSaveVideoFilterDialog.isShowing()) {
                mSaveVideoFilterDialog.setProgress(progress, MessageFormat.format(getString(R.string.operate_file_percent), progress));
            }
        });
    }

    /**
     * Shared failure path for every zip listener. It resets the overlay outputs and the success
     * flag so that the next tap starts over from the original input, closes the dialog and shows a
     * long toast.
     */
    private void zipVideoErrorTips() {
        VApplication.getApplication().globalUiHanlder.post(() -> {
            VLog.v(TAG, "mIsZipSuccess:" + mIsZipSuccess);
            mIsZipSuccess = false;
            mZipOutputFileWhenOverlay = null;
            mZipOutputMixFileWhenOverlay = null;
            if ((mSaveVideoFilterDialog != null) && mSaveVideoFilterDialog.isShowing()) {
                mSaveVideoFilterDialog.dismiss();
                mSaveVideoFilterDialog = null;
            }
            VToast.makeLong(R.string.share_video_filter_unsupport);
        });
    }

    /**
     * Runs on a worker thread and blocks it: it starts one zip and polls every 500 ms until that
     * zip's listener (onFinish, onError or onInterrupt) clears mIsZipWhenOverlay or
     * mIsMixWhenOverlay. Each branch runs only while its output field is still null, so a second
     * synthesis reuses the earlier output.
     * Without mixed audio, the SR flag is passed as false and mute follows isMute. With mixed
     * audio, mute is forced to true and the mix path is passed in.
     */
    @WorkerThread
    private void zipVideoWhenOverlay() {
        if (mMixAudioPath == null) {
            if (mZipOutputFileWhenOverlay == null) {
                mIsZipWhenOverlay = true;
                // The output path comes from getOptFile before the flag mIsZipSuccess is set, so
                // on a first pass the new file takes the crop or source file's name, inside the
                // default crop directory.
                mZipOutputFileWhenOverlay = getZipVideoFile();
                VLog.d("SaveAndShareVideo","zipVideoWhenOverlay, zipVideo");
                mVideoMgr.setOperateResult(mZipOutputFileWhenOverlay, 1);
                mVideoMgr.registOprListener(mZipOutputFileWhenOverlay, mZipVideoOperateListener);
                mVideoMgr.zipVideo(getOptFile(), mZipOutputFileWhenOverlay,
                        mIsKeepQuality, false, isMute,
                        mMixAudioPath, mCropVideoDuration,
                        mIsKeepQuality ? mResolution : mDefaultResolution,
                        mZipVideoOperateListener);
                while (mIsZipWhenOverlay) {
                    VThreadUtil.sleep(500);
                }
            }
        }else {
            if (mZipOutputMixFileWhenOverlay == null) {
                mIsMixWhenOverlay = true;
                mZipOutputMixFileWhenOverlay = getZipVideoFile();
                VLog.d("SaveAndShareVideo", "syntheticMixVideoWhenOverlay, zipVideo");
                mVideoMgr.setOperateResult(mZipOutputMixFileWhenOverlay, 1);
                mVideoMgr.registOprListener(mZipOutputMixFileWhenOverlay, mMixVideoOperateListener);
                mVideoMgr.zipVideo(getOptFile(), mZipOutputMixFileWhenOverlay,
                        mIsKeepQuality, false, true,
                        mMixAudioPath, mCropVideoDuration,
                        mIsKeepQuality ? mResolution : mDefaultResolution,
                        mMixVideoOperateListener);
                while (mIsMixWhenOverlay) {
                    VThreadUtil.sleep(500);
                }
            }
        }
    }

    /**
     * Picks the input for the next zip. A finished plain overlay-free output wins, then the
     * cropped file when cropping succeeded, then the original source.
     */
    private String getOptFile() {
        String optFile;
        if (mIsCropSuccess) {
            if (mIsZipSuccess && (mZipOutputFileWhenOverlay != null)) {
                optFile = mZipOutputFileWhenOverlay;
            }else {
                optFile = mTargetCropFile;
            }
        }else {
            if (mIsZipSuccess && (mZipOutputFileWhenOverlay != null)) {
                optFile = mZipOutputFileWhenOverlay;
            }else {
                optFile = mSrcVideoPath;
            }
        }
        return optFile;
    }

    /**
     * Keeps the H.265 marker in the output name consistent with the real codec. If encoding raised
     * no exception but the crop file is H.265 and the output lacks the marker, the marker is
     * added. If an exception was reported and the output carries the marker, it is removed.
     * mIsEncodeEx makes the two cases exclusive, and mZipOutputFile follows only a successful
     * rename.
     */
    private void checkCodecFile() {
        String zipOutputFile = mZipOutputFile;
        if (!mIsEncodeEx && SportUtils.isH265VideoFile(mTargetCropFile) && !SportUtils.isH265VideoFile(zipOutputFile)) {
            String newPath = FileUtils.getFileUrlNoName(zipOutputFile) + "/" + SportUtils.setH265VideoName(FileUtils.getFileName(zipOutputFile));
            if (FileUtils.isFileExist(zipOutputFile)) {
                File dstFile = new File(zipOutputFile);
                if (dstFile.renameTo(new File(newPath))) {
                    mZipOutputFile = newPath;
                }
            }
        }
        if (mIsEncodeEx && SportUtils.isH265VideoFile(zipOutputFile)) {
            String newPath = FileUtils.getFileUrlNoName(zipOutputFile) + "/" + SportUtils.removeH265VideoName(FileUtils.getFileName(zipOutputFile));
            if (FileUtils.isFileExist(zipOutputFile)) {
                File dstFile = new File(zipOutputFile);
                if (dstFile.renameTo(new File(newPath))) {
                    mZipOutputFile = newPath;
                }
            }
        }
    }

    /**
     * Derives the final output name from the current input file, the SR flag and the crop
     * duration, through VideoOperateService.getSrcVideoTargetName.
     */
    private String getZipOutFile() {
        String optFile = getOptFile();
        String zipOutFile = VideoOperateService.getSrcVideoTargetName(optFile, mIsSrOpen, mCropVideoDuration);
        VLog.v(TAG, "zip output path = " + zipOutFile);
        if (!FileUtils.isFileExist(zipOutFile) && mIsEncodeEx && isVideo) {
            zipOutFile = mZipOutputFile;
        }
        return zipOutFile;
    }

    /**
     * Builds the overlay-free output path: the default crop directory of the input file, plus the
     * input's base name and extension.
     */
    private String getZipVideoFile() {
        String optFile = getOptFile();
        String filterName = SportUtils.getVideoNameNoExByPath(optFile);
        String zipOutFilePath = VideoOperateService.getDefualtCropDir(optFile) + "/" + filterName + "."
                + FileUtils.getFileExtension(optFile);
        VLog.v(TAG, "zip video path = " + zipOutFilePath);
        return zipOutFilePath;
    }

    /**
     * Stops preview playback when a close-system-dialogs broadcast carries the reason "homekey".
     */
    private final BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null) && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ((reason != null) && reason.equals("homekey") && (videoView != null)) { // 点击Home键
                    videoView.stop();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_and_share);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.color_black_1a1c1e));
        // The remaining setup order matters: initIntent fills the fields that initView and
        // initData read, and initView creates videoView before initData passes its media player to
        // SportHandlerMgr.
        netMgr.startInternetConnectTask(null);
        updateActionBarMenu();

        initIntent();
        initView();
        initData();

        // Coming from a topic, synthesis starts at once with no tapped view. clickPosition keeps
        // its default 0, so the replay after finishing targets the first grid entry.
        if (isFromTopic) {
            doVideoOperation(null, -1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops SR parsing, unregisters every listener keyed by output path, releases the
        // preview and the audio player, and removes the weak UI handler so that no progress loop
        // outlives the page.
        ParsingSRCarAndRoadData.getInstance().setStopParsingSRData();
        AppLib.getInstance().videoMgr.unRegister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHomeReceiver);
        if (videoView != null) {
            videoView.destory();
        }
        videoView = null;
        if (mSportHandlerMgr != null) {
            mSportHandlerMgr.onDestry();
            mSportHandlerMgr = null;
        }
        if (mZipOutputFile != null) {
            mVideoMgr.unRegistOprListener(mZipOutputFile);
        }
        if (mZipOutputFileWhenOverlay != null) {
            mVideoMgr.unRegistOprListener(mZipOutputFileWhenOverlay);
        }
        if (mZipOutputMixFileWhenOverlay != null) {
            mVideoMgr.unRegistOprListener(mZipOutputMixFileWhenOverlay);
        }
        if (mVideoMgr != null) {
            mVideoMgr.unRegister(this);
        }
        if (mUiHandler != null) {
            mUiHandler.destroy();
            mUiHandler = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        // Only mix tracks whose file name starts with "concat_" are deleted. Any other audio file
        // passed in is left in place.
        if (mMixAudioPath != null && !mMixAudioPath.isEmpty()) {
            if (FileUtils.getFileName(mMixAudioPath).startsWith("concat_")) {
                FileUtils.deleteFile(mMixAudioPath);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview and the mix track are paused together so they stay in step. The
        // completion-toast flag is reset so that the toast can show again after the user returns.
        AbsMediaPlayerLib mediaPlayer = videoView.getMediaPlayer();
        if(mediaPlayer != null){
            mediaPlayer.pause();
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        isAlreadyShowCompleteToast =false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop stops, not pauses, the player and sets isQuitToAppBackground. Playback therefore
        // restarts from position 0 here, and the mix track is rewound to 0 to match.
        if (isQuitToAppBackground) {
            isQuitToAppBackground = false;
            videoView.playVideo(currentVideoPath, 0, null);
            if (audioPlayer != null && mMixAudioPath != null && !mMixAudioPath.isEmpty()) {
                audioPlayer.seekTo(0);
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.start();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isQuitToAppBackground = true;
        AbsMediaPlayerLib mediaPlayer = videoView.getMediaPlayer();
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
    }

    /**
     * 更新头布局
     */
    @Override
    public void updateActionBarMenu() {
        // The custom bar fills the whole action bar. Both the left back button and the right text
        // button close the page, and the Toolbar's padding and insets are zeroed so that the
        // custom view reaches the edges.
        super.updateActionBarMenu();
        View actionBarSetting = View.inflate(this, R.layout.common_custom_action_bar, null);
        actionBarSetting.setBackgroundColor(ContextCompat.getColor(this, R.color.black_full));
        TextView btnLeft = (TextView) actionBarSetting.findViewById(R.id.btn_common_left);
        TextView centerTitle = (TextView) actionBarSetting.findViewById(R.id.tv_common_title);
        TextView btnRight = (TextView) actionBarSetting.findViewById(R.id.btn_common_right);
        DrawableUtils.updateLeftDrawable(this, btnLeft, R.drawable.ic_nav_back_pressed);
        centerTitle.setText(getString(R.string.share_menu_title));
        btnRight.setText(getString(R.string.comm_back));
        btnLeft.setOnClickListener(view -> finish());
        btnRight.setOnClickListener(view -> finish());

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            supportActionBar.setCustomView(actionBarSetting, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
        ViewParent parent = actionBarSetting.getParent();
        if (parent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar)parent;
            toolbar.setPadding(0, 0, 0, 0);
            toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * 初始化intent传输参数
     */
    private void initIntent() {
        // Most extras default to "not set". The exceptions are is_keep_quality and
        // KEY_Is_Crop_Success, which default to true, so a caller that omits them gets original
        // quality and the crop file as input.
        isVideo = getIntent().getBooleanExtra(EXTRA_VIDEO_FLAG, false);
        topicId = getIntent().getLongExtra(TOPIC_ID,0);
        isFromTopic = getIntent().getBooleanExtra(TOPIC_INTENT, false);
        videoCoverPath = getIntent().getStringExtra(EXTRA_VIDEO_COVER);
        srcVideoPath = getIntent().getStringExtra(EXTRA_SRC_VIDEO_PATH);
        mZipOutputFile = getIntent().getStringExtra(EXTRA_ZIP_VIDEO_PATH);
        videoResolution = getIntent().getStringExtra(EXTRA_VIDEO_RESOLUTION);
        videoDuration = getIntent().getLongExtra(EXTRA_VIDEO_DURATION, 0);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        mMixAudioPath = getIntent().getStringExtra("key_mix_audio_path");
        mTargetCropFile = getIntent().getStringExtra("key_target_crop_file");
        mSrcVideoPath = getIntent().getStringExtra("key_src_video_path");
        mCropVideoDuration = getIntent().getLongExtra("key_crop_video_duration", 0);
        mIsKeepQuality = getIntent().getBooleanExtra("is_keep_quality", true);
        mIsCropSuccess = getIntent().getBooleanExtra("KEY_Is_Crop_Success", true);
        isMute = getIntent().getBooleanExtra("key_is_mute", false);
        mIsShareVideo = getIntent().getBooleanExtra("key_is_share_video", false);
        isCropped = getIntent().getBooleanExtra("key_is_crop", false);
        mIsSrOpen = getIntent().getBooleanExtra(EXTRA_IS_OPEN_SPORT, false);
        isPreSr = getIntent().getBooleanExtra("key_is_pre_sr", false);
        measureSpeedId = getIntent().getLongExtra("measure_speed_id", 0);
        startOffset = getIntent().getDoubleExtra("measure_speed_offset", 0);
        mResolution = getIntent().getStringExtra("key_video_resolution");
        VLog.v(TAG,"mResolution" + mResolution);
        // A missing resolution falls back to the source file's own resolution, and to 1920x1080
        // when that cannot be read.
        if (StringUtils.isEmpty(mResolution)) {
            mResolution = VideoOperateService.getVideoResolution(mSrcVideoPath, "1920x1080");
        }
        if (!mIsKeepQuality && (VideoOperateService.getVideoQualityByRelution(mResolution) == 7)) {
            mDefaultResolution = "2560x1440";
        }
        // originVideo supplies srInfo for the overlays and for the save-name prefix. If the
        // database has no row for the source, LocalVideoUtils builds one.
        originVideo = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mSrcVideoPath);
        if (originVideo == null) {
            originVideo = LocalVideoUtils.getAdminVVideo(mSrcVideoPath);
        }

        // The one required input is checked by mode: a source video path for a video, an image
        // path otherwise. Without it the page finishes.
        if (isVideo) {
            if ((srcVideoPath == null) || StringUtils.isEmpty(srcVideoPath)) {
                VLog.v(TAG, "srcVideoPath is null or empty");
                finish();
                return;
            }
        }else {
            if ((imagePath == null) || StringUtils.isEmpty(imagePath)) {
                VLog.v(TAG, "imagePath is null or empty");
                finish();
                return;
            }
        }

        VLog.v(TAG, "srcVideoPath = " + srcVideoPath + ", zipVideoPath = " + mZipOutputFile);
        VLog.v(TAG, "imagePath = " + imagePath);
    }

    /**
     * 根据传输数据，初始化布局
     */
    private void initView() {
        audioPlayer = new MediaPlayer();
        videoView = (PlaySurfaceView) findViewById(R.id.sv_share_view);
        flPlaySurfaceView = findViewById(R.id.fl_play_surface_view);
        mSportHandlerView = findViewById(R.id.shv_save_and_share);
        mSportHandlerViewWater = findViewById(R.id.shv_save_and_share_water);
        mBtnSr = findViewById(R.id.btn_sr);
        rlSrContainer = findViewById(R.id.rl_sr_container);
        tvSrTips = findViewById(R.id.tv_sr_tips);
        imageView = (ImageView) findViewById(R.id.iv_share_image);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);

        DisplayUtils.keepScreenOn(this, true);
        DisplayMetrics screenInfo = DisplayUtils.getDisplaySize(this);
        // The preview width is the shorter screen side and the height is 9/16 of it, using integer
        // division. On a 1080x2340 screen that gives 1080x607 in either orientation.
        width = screenInfo.widthPixels > screenInfo.heightPixels ? screenInfo.heightPixels : screenInfo.widthPixels;
        height = width * 9 / 16;
        if (isVideo) {
            try {
                videoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // The preview plays the already-compressed file when one was passed in, otherwise
                // the source.
                String videoPath = StringUtils.isEmpty(mZipOutputFile) ? srcVideoPath : mZipOutputFile;
                mSportHandlerView.setSRInfo(originVideo.srInfo);
                mSportHandlerViewWater.setSRInfo(originVideo.srInfo);
                mSportHandlerViewWater.setUseToSynthesis(true);

                // Speed-measurement info is loaded off the UI thread. Its start offset is attached
                // before both overlay views receive it.
                if (hasMeasureInfo()) {
                    AsyncUtils.execute(() -> LocalStoryService.instance().queryByIdMeasureSpeedInfo(measureSpeedId), measureSpeedInfo -> {
                        measureSpeedInfo.setExtra(new MeasureSpeedInfo.Extra(startOffset));
                        mSportHandlerView.setMeasureSpeedInfo(measureSpeedInfo);
                        mSportHandlerViewWater.setMeasureSpeedInfo(measureSpeedInfo);
                    });
                }

                currentVideoPath = videoPath;
                if (mIsSrOpen) {
                    rlSrContainer.setVisibility(View.VISIBLE);
                    tvSrTips.setVisibility(View.VISIBLE);
                    mBtnSr.setVisibility(View.VISIBLE);
                    mBtnSr.setBackgroundResource(R.drawable.ic_sr_open);
                } else {
                    rlSrContainer.setVisibility(View.GONE);
                    tvSrTips.setVisibility(View.GONE);
                    mBtnSr.setVisibility(View.GONE);
                }

                LayoutParams layoutParams = flPlaySurfaceView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                flPlaySurfaceView.setLayoutParams(layoutParams);

                LayoutParams swhLayoutParams = mSportHandlerView.getLayoutParams();
                swhLayoutParams.width = width;
                swhLayoutParams.height = height;
                mSportHandlerView.setLayoutParams(swhLayoutParams);
                // Both overlay views get the same LayoutParams object, so they always share the
                // preview's size.
                mSportHandlerViewWater.setLayoutParams(swhLayoutParams);
                videoView.setCacheWaitLayout(false);
                videoView.setHwDecodeMode(true);
                videoView.setPlayLoop(true);
                videoView.setSupportPause(false);
                videoView.playVideo(currentVideoPath, 0, null);
                videoView.setMute(isMute);
                // The mix track plays in its own MediaPlayer next to the video. Its loop restart
                // is handled in videoProgressUpdate.
                if (mMixAudioPath != null && !mMixAudioPath.isEmpty()) {
                    audioPlayer.setDataSource(mMixAudioPath);
                    audioPlayer.prepare();
                    audioPlayer.start();
                }

                videoProgressUpdate();

                LocalBroadcastManager.getInstance(this).registerReceiver(mHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            videoView.setVisibility(View.GONE);
            mSportHandlerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据传输数据，初始化数据
     */
    private void initData() {
        // The community entry is added first and marked recommended, only when the community is
        // supported and this is not the Fanttik build. The last entry has a null platform and
        // stands for "more".
        if (GlobalConfig.isSupportDdpaiCommunity() && !GlobalConfig.isFanttikVersion()){
            platforms.add(new MyGridHolder(Platform.OnRoad, R.string.share_community, R.drawable.ic_share_community, true));
        }
        platforms.add(new MyGridHolder(Platform.WeChat_Friend, R.string.weixin_friends, R.drawable.ic_share_wechat_friend));
        platforms.add(new MyGridHolder(Platform.Facebook, R.string.onroad_share_facebook, R.drawable.ic_share_facebook));
        platforms.add(new MyGridHolder(null, R.string.comm_more, R.drawable.ic_share_more));

        adapter = new MyGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(gridListener);

        findViewById(R.id.btn_sr).setOnClickListener(this);
        // Subscribes to message id 2162692, which msgArrival turns into SR load progress on the SR
        // button.
        AppLib.getInstance().videoMgr.register(2162692,this);
        if (!isVideo) {
            loadImage();
        }else {
            mVideoMgr = AppLib.getInstance().videoMgr;
            mSportHandlerMgr = new SportHandlerMgr(mSportHandlerView, mSportHandlerViewWater, videoView.getMediaPlayer());
            // The callback runs when analysis ends. With measure info, the SR progress UI is
            // hidden; otherwise SR parsing starts and drives the button and the tips. Its return
            // value is the current SR toggle.
            mSportHandlerMgr.startAnlyData(srcVideoPath, null, videoDuration, hasMeasureInfo(), (obj) -> {
                if (hasMeasureInfo()) {
                    mBtnSr.setProgressVisibility(View.GONE);
                    tvSrTips.setVisibility(View.GONE);
                } else {
                    mSportHandlerMgr.videoParsingSR(mBtnSr, tvSrTips);
                }
                return mIsSrOpen;
            });
        }
    }

    /**
     * 是否有测速信息
     */
    private boolean hasMeasureInfo() {
        return measureSpeedId != 0;
    }

    @Override
    public boolean msgArrival(int id, Object obj) {
        if (id == 2162692){
            int progress = (int)obj;
            // The toast shows once per visible session: onPause resets the flag. The tips line
            // hides two seconds after completion, while the button keeps taking every progress
            // value.
            if (progress >= 100 && !isAlreadyShowCompleteToast){
                VLog.v("SaveAndShareActivity",":msgArrival:2162692");
                VToast.makeShort(R.string.sr_load_and_car_data_ready_to_complete);
                isAlreadyShowCompleteToast =true;
                postDelayed(()->{tvSrTips.setVisibility(View.GONE);},2000);
            }
            mBtnSr.setProgress(progress);
        }
        return super.msgArrival(id, obj);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_sr) {
            // The toggle shows or hides only the on-screen overlay. The new value is read later
            // when synthesis starts, as the zip SR flag, the progress split and the save-name
            // prefix.
            mIsSrOpen = !mIsSrOpen;
            mSportHandlerView.setVisibility(mIsSrOpen? View.VISIBLE: View.GONE);
            mBtnSr.setBackgroundResource(mIsSrOpen? R.drawable.ic_sr_open: R.drawable.ic_sr_close);
        }
    }


    /**
     * 加载图片
     */
    private void loadImage() {
        // Decodes the image off the UI thread. An OutOfMemoryError yields null, and the ImageView
        // is then left empty.
        new VTask<Object, Bitmap>() {

            @Override
            protected Bitmap doBackground(Object obj) {
                Bitmap bitmap = null;
                try {
                    bitmap = getBitmap(imagePath);
                }
                catch (OutOfMemoryError e) {
                    System.gc();
                }
                return bitmap;
            }

            @Override
            protected void doPost(Bitmap result) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                }
            }
        };
    }

    /**
     * Polls once a second on the UI handler. removeMessages first ensures that only one pending
     * tick exists even when called repeatedly.
     */
    private void videoProgressUpdate() {
        mUiHandler.removeMessages(0);
        AbsMediaPlayerLib mediaPlayer = videoView.getMediaPlayer();
        if ((videoView == null) || (mediaPlayer == null)){
            return;
        }
        long curTime = mediaPlayer.getCurTime();

        // The loop point is 1000 ms before the crop duration. With 15000 ms, a position of 14000
        // ms or more seeks both players back to 0. With a duration of 0, the condition holds on
        // every tick.
        long mCropVideoDuration = this.mCropVideoDuration;
        if (curTime >= (mCropVideoDuration - 1000)) {
            mediaPlayer.seekTo(0);
            mediaPlayer.play();
            if (audioPlayer != null) {
                audioPlayer.seekTo(0);
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.start();
                }
            }
        }
        mUiHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Returns true when it started synthesis, so that the caller must not share yet. It returns
     * false for images, and for a video whose output file exists after an earlier synthesis, which
     * lets the caller go on to sharing.
     */
    private boolean doVideoOperation(View view, int clickPosition) {
        if (isVideo) {
            // 未传入压缩输出文件时，按当前操作文件生成输出路径
            if (mZipOutputFile == null) {
                mZipOutputFile = getZipOutFile();
            }
            // 如果重复点击就不重复合成视频了
            VLog.d("SaveAndShareVideo","真实点击或回调点击事件，zipOutFile = " + mZipOutputFile);
            if (FileUtils.isFileExist(mZipOutputFile) && (zipOutputPathCache != null)) {
                return false;
            }
            // Set before synthesis starts, so that the replayed tap after onFinish passes the
            // check above once the output file exists.
            zipOutputPathCache = mZipOutputFile;
            if (view != null) {
                clickView = view;
            }
            if (clickPosition != -1) {
                this.clickPosition = clickPosition;
            }

            // Both players are stopped so that decoding for the preview does not compete with the
            // encode.
            AbsMediaPlayerLib mediaPlayer = videoView.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
            VLog.d("SaveAndShareVideo","开始视频合成");
            syntheticVideo();
            return true;
        }

        return false;
    }

    private final OnItemClickListener gridListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A video's first tap only starts synthesis; the same handler runs again from onFinish
            // to do the actual share.
            if(doVideoOperation(view, position)){
                return;
            }

            MyGridHolder current = adapter.getItem(position);
            statistic(current.platform);
            // Dispatch by platform: null opens the system share sheet, Platform.OnRoad opens the
            // in-app editor and closes this page only when coming from a topic, and
            // Platform.WeChat for a video only shows a hint dialog when the single-share check
            // passes. Every other platform shares the file directly.
            if(current.platform == null){
                shareMore(isVideo ? mZipOutputFile : imagePath);
            }else if (current.platform == Platform.OnRoad) {
                startShareEditePager(isFromTopic);
            } else if (current.platform == Platform.WeChat) {
                if (isVideo) {
                    ShareUtils.AppInfo appInfo = ShareUtils.getInstance().getPlatformAppInfo(Platform.WeChat);
                    if (ShareUtils.getInstance().isSupportSingleShareForNative(appInfo)) {
                        showGotoWechatDialog();
                    }
                }
                else {
                    doShare(current.platform, imagePath);
                }
            } else {
                doShare(current.platform, isVideo ? mZipOutputFile : imagePath);
            }
        }
    };

    private void shareMore(String file) {
        if (isVideo) {
            // Videos are passed as a file URL built by VVideo.makeFileUrl, with their duration.
            // Images are passed as the raw path parsed into a Uri.
            ShareUtils.getInstance().showShareOther(this, true, "", Uri.parse(VVideo.makeFileUrl(file)),videoDuration,
                ShareUtils.SHARE_TYPE_VIDEO, 0);
        }
        else {
            ShareUtils.getInstance().showShareOther(this, true, "", Uri.parse(file),0,
                ShareUtils.SHARE_TYPE_IMG, 0);
        }
    }

    private void doShare(Platform platform, String file) {
        ShareUtils.AppInfo appInfo = ShareUtils.getInstance().getPlatformAppInfo(platform);
        String shareType = isVideo ? ShareUtils.SHARE_TYPE_VIDEO : ShareUtils.SHARE_TYPE_IMG;
        ShareUtils.getInstance().doSingleShareForNative(appInfo, shareType, Uri.parse(VVideo.makeFileUrl(file)),
            file,"");
    }

    private void showGotoWechatDialog() {
        SimpleDialog dlg = new SimpleDialog(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dialog size is 80% of the shorter side wide and 23% of the longer side tall. On
        // 1080x2340 that is 864x538, and the same numbers result in landscape.
        int w = dm.widthPixels, h = dm.heightPixels;
        int w2 = (int) ((float) w * 0.8), h2 = (int) ((float) h * 0.23);
        if (w > h) {
            w2 = (int) ((float) h * 0.8);
            h2 = (int) ((float) w * 0.23);
        }
        dlg.setViewLayoutParams(w2, h2);
        dlg.setSimpleCloseVisible(true);
        dlg.setSimpleCancelVisible(false);
        dlg.setSimpleDes(R.string.dialog_content_share_wechat);
        dlg.getSimpleDes().getPaint().setFakeBoldText(true);
        dlg.getSimpleDes().setGravity(Gravity.START);
        dlg.getSimpleConfirmButton().setTextColor(ContextCompat.getColorStateList(this, R.color.textcolor_sel_simple_dialog_btn_read));
        dlg.setSimpleConfirmTxt(R.string.dialog_confirm_share_wechat);
        dlg.getSimpleConfirmButton().getPaint().setFakeBoldText(true);
        dlg.setSimpleDialogClickListener(new OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onConfirm(SimpleDialog dialog) {
                // Confirming counts a video share, then launches the chat app's launcher activity
                // in a new task.
                super.onConfirm(dialog);
                statisticShareVideo();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(cmp);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dlg.show();
    }

    private void startShareEditePager(boolean isFinish) {
        Intent intent = new Intent(this, ShareEditActivity.class);
        if (isVideo) {
            intent.putExtra(EXTRA_VIDEO_FLAG, true);
            intent.putExtra(EXTRA_VIDEO_COVER, videoCoverPath);
            // The editor gets the plain overlay-free output if one exists, then the mixed-audio
            // one, else the original source. The final zip path and the original local path are
            // passed alongside.
            if (mZipOutputFileWhenOverlay != null) {
                intent.putExtra(EXTRA_SRC_VIDEO_PATH, mZipOutputFileWhenOverlay);
            }else if (mZipOutputMixFileWhenOverlay != null) {
                intent.putExtra(EXTRA_SRC_VIDEO_PATH, mZipOutputMixFileWhenOverlay);
            }else {
                intent.putExtra(EXTRA_SRC_VIDEO_PATH, srcVideoPath);
            }
            intent.putExtra(EXTRA_ZIP_VIDEO_PATH, mZipOutputFile);

            intent.putExtra("extra_local_video_path", mSrcVideoPath);
            intent.putExtra(EXTRA_VIDEO_DURATION, videoDuration);
            intent.putExtra(EXTRA_VIDEO_RESOLUTION, mIsKeepQuality ? mResolution : mDefaultResolution);
            intent.putExtra(EXTRA_IS_OPEN_SPORT, mIsSrOpen);
            intent.putExtra("extra_is_video_share", true);
            intent.putExtra("measure_speed_id", measureSpeedId);
            intent.putExtra("measure_speed_offset", startOffset);
            intent.putExtra("is_keep_quality", mIsKeepQuality);
            intent.putExtra(TOPIC_ID, topicId);
        }
        else {
            intent.putExtra("select_result_list", new String[] { imagePath });
        }
        // Forwards the IntentBean data from this page's own intent, so the editor sees the same
        // caller context.
        IntentBean.toNewIntent(intent, getIntent());
        startActivity(intent);

        if (isFinish) {
            finish();
        }
    }

    /**
     * Records one edit event per platform. Share-success events are added through the two helpers
     * below, and each helper records only for its own mode, video or image.
     */
    private void statistic(Platform platform) {
        if (platform == null) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_OTHER));
        }else if (platform == Platform.OnRoad) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_ONROAD));
            AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_TO_PHOTO_SUCCESS));
        }
        else if (platform == Platform.WeChat_Friend) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_FRIEND));
            statisticShareVideo();
            statisticShareImage();
        }
        else if (platform == Platform.WeiBo) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_WEIBO));
            statisticShareVideo();
            statisticShareImage();
        }
        else if (platform == Platform.QQ) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_QQ));
            statisticShareVideo();
            statisticShareImage();
        } else if (platform == Platform.WeChat) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_FRIEND_CIRCLE));
            statisticShareImage();
        }
    }

    private void statisticShareImage() {
        if (!isVideo) {
            AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_PHOTO_SHARE_SUCCESS));
        }
    }

    private void statisticShareVideo() {
        if (isVideo) {
            AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_TO_PHOTO_SUCCESS));
            AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_SUCCESS));
        }
    }

    /**
     * Decodes a thumbnail scaled to the preview size. After an OutOfMemoryError the image cache is
     * released and one more attempt is made; a second failure returns null.
     */
    private Bitmap getBitmap(String pathName) {
        Bitmap bmp = null;
        try {
            bmp = ImgUtils.getImageThumbnail(pathName, width, height);
        }
        catch (OutOfMemoryError e) {
            VCacheUtil.cacheBitmap.releaseImgCache();
            System.gc();
            try {
                bmp = ImgUtils.getImageThumbnail(pathName, width, height);
            }
            catch (OutOfMemoryError e2) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * The dialog opens on the UI thread before the worker starts, so progress callbacks always
     * find it. vrun does the blocking work, and afterRun hands the watermark step to
     * SportHandlerMgr with mCallback, which starts the final zip.
     */
    private void syntheticVideo() {
        showSaveVideoFilterDialog();
        VThreadPool.start(new VRunnable("synthetic_video_thread") {

            @Override
            protected void afterRun() {
                super.afterRun();
                if(mSportHandlerMgr != null) {
                    mSportHandlerMgr.setKeepQuality(mIsKeepQuality);
                    mSportHandlerMgr.setHasSprotData(mIsSrOpen);
                    mSportHandlerMgr.joinWaterBitmap(mCallback);
                }
            }

            @Override
            public void vrun() {
                // With SR on, an overlay-free file is produced first and blocks until its zip
                // ends.
                if(mIsSrOpen) {
                    zipVideoWhenOverlay();
                }
                String filterName = SportUtils.getVideoNameNoExByPath(srcVideoPath);
                String path = StorageMgr.getExtTrackSportDir() + "road_" + filterName + ".cw";
                // Waits in 100 ms steps until SR car and road parsing ends, only when SR is on and
                // there is no speed-measurement info. The path built above is used only in the log
                // line.
                while (!hasMeasureInfo()
					&& !mSportHandlerMgr.isParsingSRCarAndLoadEnd() && mIsSrOpen)
                {
                    SystemClock.sleep(100);
                }
                VLog.v(TAG, "文件存在不需要等待解析：" + path);
                fuseSRDATA();
            }
        });
    }

    /**
     * Fuses SR data under the crop file's base name. Nothing happens when no crop file was passed.
     */
    private void fuseSRDATA() {
        if (mTargetCropFile != null) {
            VLog.v(TAG, "mTargetCropFile:" + mTargetCropFile);
            VVideo video = new VVideo(FileUtils.getFileName(mTargetCropFile), FileUtils.getFileUrlNoName(mTargetCropFile) + "/");
            video.duration = mCropVideoDuration;
            String filterName = SportUtils.getVideoNameNoExByPath(FileUtils.getUrlFileName(video.name));
            SRCardDataUtils.fuseSRDATA(filterName);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getSaveFileFilterPath() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String[]  saveName = SportUtils.getEditedTimestamps(mSrcVideoPath);
        String sdf = "";
        if (saveName.length < 2 || saveName[0] == null || saveName[1] == null) {
            sdf = formatter.format(System.currentTimeMillis());
        }else {
            sdf = saveName[0] + "_" + saveName[1];
        }
        sdf = sdf + getFileTag(mSrcVideoPath);
        String prefixFileName = "f_video_";
        if (mIsSrOpen) {
            // With SR on, srInfo selects the prefix: 2, 3 and 1 have their own prefixes, other
            // non-zero values reuse f_sport_ only when the source name contains it, and 0 always
            // gives f_sport_.
            int srType = originVideo.srInfo;
            if (srType != 0) {
                if (srType == 2) {
                    prefixFileName = "f_sport_x5p_speed_";
                } else if (srType == 3) {
                    prefixFileName = "f_sport_speed_";
                } else if (srType == 1) {
                    prefixFileName = "f_sport_sr3_";
                } else if (FileUtils.getFileName(mSrcVideoPath).contains("f_sport_")) {
                    prefixFileName = "f_sport_";
                }
            } else {
                prefixFileName = "f_sport_";
            }
        }

        // "_H" marks an H.265 crop only when encoding raised no exception, the same rule
        // checkCodecFile uses for the zip output.
        if (SportUtils.isH265VideoFile(FileUtils.getFileName(mTargetCropFile))
                && !mIsEncodeEx) {
            prefixFileName += sdf + "_H";
        } else {
            prefixFileName += sdf;
        }
        return FileUtils.getFileUrlNoName(mSrcVideoPath) + "/" + prefixFileName + "."
            + FileUtils.getFileExtension(mSrcVideoPath);
    }

    /**
     * Returns "_R" or "_F" when the source is an associated file or carries a camera tag, chosen
     * by VBaseFile.isRearCamFile, and an empty string otherwise.
     */
    private String getFileTag(String srcVideoPath) {
        String tag = "";
        VBaseFile vb = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(srcVideoPath);
        if((vb != null && vb.isAssociateFile) || VBaseFile.isTagFile(srcVideoPath)){
            tag = VBaseFile.isRearCamFile(srcVideoPath) ? "_R" : "_F";
        }
        return tag;
    }

    private void finishToCopyFile(String finishDstUrl) {
        VLog.v(TAG, "onFinish mIsShareVideo = " + mIsShareVideo + ", isEdited() = " + isEdited());
        // Only edited videos that are being shared are copied into the album. The copy is tried up
        // to four times, with 200 ms between attempts.
        if (mIsShareVideo && isEdited()) {
            String saveName = getSaveFileFilterPath();
            File sAVFile = new File(saveName);
            boolean isCopyOK = FileUtils.copyFile(finishDstUrl, saveName);
            int tCount = 0;
            while (!isCopyOK && tCount < 3) {
                VThreadUtil.sleep(200);
                tCount++;
                isCopyOK = FileUtils.copyFile(finishDstUrl, saveName);
            }
            VLog.v(TAG, "saveName = " + saveName + " isCopyOK=" + isCopyOK);
            if (isCopyOK) {
                // The album row copies the association flag and model from the source row, or uses
                // false and "" when the source has no row. An existing row for the same URL is
                // updated rather than duplicated.
                VBaseFile srcVBF = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mSrcVideoPath);
                VVideo video = new VVideo(sAVFile);
                video.duration = VideoOperateService.getVideoDuration(saveName);
                video.isDownFinish = true;
                video.isAssociateFile = srcVBF == null ? false : srcVBF.isAssociateFile;
                video.model = srcVBF == null ? "" : srcVBF.model;
                VVideo isExit = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(video.localUrl);
                if (isExit == null) {
                    // Sources from an album collection get the current time as their creation
                    // time.
                    if (mSrcVideoPath.contains("album_collections_")) {
                        video.createTime = System.currentTimeMillis();
                    }
                    AppLib.getInstance().localResMgr.videoDao.insert(video);
                }else {
                    AppLib.getInstance().localResMgr.videoDao.updateByLocalUrl(video);
                }
                // After the media scan, the cover image becomes the thumbnail and message 197892
                // is sent to the local resource manager.
                AppLib.getInstance().localResMgr.videoDao.scanFileByPath(new String[]{video.localUrl});
                video.cacheImgUrl = video.createThumbPath(true);
                FileUtils.copyFile(videoCoverPath, video.cacheImgUrl);
                AppLib.getInstance().localResMgr.notifyMessage(197892, null);
            }
        }
    }

    /**
     * One grid entry. A null platform means the system share sheet, and recommended shows the
     * badge.
     */
    private static final class MyGridHolder {

        public MyGridHolder(Platform platform, int titleId, int iconId) {
            this(platform, titleId, iconId, false);
        }

        public MyGridHolder(Platform platform, int titleId, int iconId, boolean recommended) {
            this.platform = platform;
            this.titleResId = titleId;
            this.iconResId = iconId;
            this.recommended = recommended;
        }

        int      titleResId;
        int      iconResId;
        boolean  recommended;
        Platform platform;
    }

    /**
     * Adapter over platforms. getView reuses the recycled cell when given one and rebinds the
     * title, the top icon and the badge visibility from the holder.
     */
    private class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return platforms.size();
        }

        @Override
        public MyGridHolder getItem(int position) {
            return platforms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.share_griditem_options, null);
            }

            MyGridHolder holder = getItem(position);
            convertView.setTag(holder);

            View tvRecommended = convertView.findViewById(R.id.tv_recommend);
            TextView tvName = (TextView) convertView.findViewById(cn.smssdk.gui.R.id.tv_name);

            tvRecommended.setVisibility(holder.recommended ? View.VISIBLE : View.GONE);
            tvName.setText(holder.titleResId);
            Drawable iconDrawable = getResources().getDrawable(holder.iconResId);
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);

            return convertView;
        }

    }

}
