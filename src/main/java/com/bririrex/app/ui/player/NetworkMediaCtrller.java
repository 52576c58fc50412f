/*
 * Drives the on-screen controls for a video played from the network inside a
 * NetworkPlayerActivity. Each refresh copies the player's current and total time into two seek
 * bars and two time labels, and a loop message restarts the same video. Clicking download checks
 * whether the save target already exists. It then copies a cached file keyed by the URL's md5
 * hash, or falls back to a progress-dialog download. setDownSportPath, setCloudAlbumAssociate and
 * setModel decide the saved file's name, folder and registration, so they need to be called before
 * showPre or a download. The activity casts throughout assume the host is a NetworkPlayerActivity.
 */
package com.bririrex.app.ui.player;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareStatusBean;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.NetworkPlayerActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.CaptureProgressDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

public class NetworkMediaCtrller extends VMediaController {
    private static final String TAG = "NetworkMediaCtrller";

    private TextView durTextView;
    private ImageView sportView;
    private View downView;
    private TextView playerVideoResolution; //视频分辨率
    /**
     * Passed to the sport handler in setSportHandlerMgr; it stays 0 unless setDownSportPath ran
     * first.
     */
    private long duration;
    /**
     * Holds the last state returned by previewSwitchShow, and the sport handler's visibility
     * callback returns it.
     */
    public boolean isSROpen = false;
    /**
     * When non-null, a download also saves the sport data file, and getFileName builds the name
     * from it.
     */
    private String downSportPath;
    /**
     * Checked before isCloudAlbumAssociate in both save-path builders, so it wins when both are
     * set.
     */
    private boolean isCloudVideo = false;
    private boolean isCloudAlbumAssociate;
    private String bssid;
    private String model;

    public NetworkMediaCtrller(AbsActionbarActivity activity, AbsMediaPlayerLib mediaPlayerLib, View osdRoot) {
        super(activity, mediaPlayerLib, osdRoot, true);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The handler is only assigned through setSportHandlerMgr, so it may still be null here.
        if (sportHandlerMgr != null) {
            sportHandlerMgr.onDestry();
        }
    }

    @Override
    public void initControllerViewExt() {
        // All these ids must exist in the OSD layout, since the download, sport and fit-screen
        // views get listeners straight away.
        playerVideoResolution = (TextView) mOsdRoot.findViewById(R.id.player_video_resolution);
        seekTimeText = (TextView) mOsdRoot.findViewById(R.id.time_current);
        durTextView = (TextView) mOsdRoot.findViewById(R.id.time_total);
        sportView = (ImageView) mOsdRoot.findViewById(R.id.sport_data_switch);
        downView = mOsdRoot.findViewById(R.id.title_download);
        downView.setOnClickListener(this);
        sportView.setOnClickListener(this);
        fullAdaterImg = (ImageView) mOsdRoot.findViewById(R.id.full_srceen_adater_img);
        fullAdaterImg.setOnClickListener(this);
    }

    @Override
    protected void handleExtraMessage(Message msg) {
        // On the loop message, playback restarts from the activity's path. Both bars are pinned to
        // their max and the current label copies the total label, so the UI shows the end until
        // the next refresh overwrites it.
        if (msg.what == 265) {
            cyclePlay(); //循环播放
            timeSeekBar.setProgress(timeSeekBar.getMax());
            videoSeekBar.setProgress(videoSeekBar.getMax());
            seekTimeText.setText(durTextView.getText());
            if (sportHandlerMgr != null) {
                sportHandlerMgr.refreshEndIndex();
                sportHandlerMgr.reSetPlayProgress();
            }
        }
    }

    @Override
    protected void scheduleRefresh(boolean duplicated) {
        super.scheduleRefresh(duplicated);
        // While the user drags a bar, the refresh stops here so it doesn't fight the thumb
        // position.
        if (isTrackingTouch) return;

        formatTimeText(durTextView, mediaPlayerLib.getTotalTime());
        // The max is only reset when the total changes. For example, a total of 60000 against a
        // max of 0 sets both bars to 60000 once.
        if (mediaPlayerLib.getTotalTime() != timeSeekBar.getMax()) {
            timeSeekBar.setMax((int) mediaPlayerLib.getTotalTime());
            videoSeekBar.setMax((int) mediaPlayerLib.getTotalTime());
        }
        long curTime = mediaPlayerLib.getCurTime();
        // Clamp, e.g. a current time of 61000 with a total of 60000 shows 60000, so progress never
        // exceeds the bar max.
        curTime = curTime > mediaPlayerLib.getTotalTime() ? mediaPlayerLib.getTotalTime() : curTime; //做一下安全校验
        formatTimeText(seekTimeText, curTime);
        timeSeekBar.setProgress((int) curTime);
        videoSeekBar.setProgress((int) curTime);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_download:
                // download is passed as the callback to requestPermissionAndCreateDir rather than
                // called directly.
                AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(activity, () -> download());
                break;
            case R.id.sport_data_switch:
                if (sportHandlerMgr != null) {
                    // previewSwitchShow returns the new state, and the icon is chosen from it.
                    isSROpen = sportHandlerMgr.previewSwitchShow();

                    sportView.setImageResource(isSROpen ? R.drawable.btn_player_sr_review_open : R.drawable.btn_player_sr_review_close);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showPre() {
        videoPath = ((NetworkPlayerActivity) activity).getVideoPath();
        videoIsDownload = ((NetworkPlayerActivity) activity).getVideoDownloadFlag();
        int sourceType = ((NetworkPlayerActivity) activity).getVideoSourceType();
        //来源类型为1时不显示下载按钮
        if (sourceType == 1) {
            downView.setVisibility(View.GONE);
        } else {
            // Otherwise the button shows only for network URLs whose save target does not already
            // exist. Visibility is set before super.showPre runs.
            downView.setVisibility(StringUtils.isNetworkUrl(videoPath) && !isVideoHasDownload() ? View.VISIBLE : View.GONE);
        }
        super.showPre();
    }

    @Override
    public void setLandscapeOrVertical(boolean isFull) {
        // If exitOsd returns true, the activity finishes at once. Otherwise the callback may
        // finish it later when it receives true.
        if (exitOsd(true, new VCallBack() {

            @Override
            public Object callBack(Object result) {
                boolean flag = (boolean) result;
                if (flag) {
                    hide(true);
                    // Result code 102 is set before finish so the calling activity receives it.
                    activity.setResult(102);
                    activity.finish();
                }
                return null;
            }
        })) {
            activity.setResult(102);
            activity.finish();
        }
    }

    /**
     * 设置下载partt的时候，判断是运动视频还是普通视频
     */
    public void setDownSportPath(String downSportPath, long duration, boolean isCloudVideo) {
        this.downSportPath = downSportPath;
        this.duration = duration;
        this.isCloudVideo = isCloudVideo;
    }

    public void setCloudAlbumAssociate(boolean isCloudAlbumAssociate, String bssid) {
        this.isCloudAlbumAssociate = isCloudAlbumAssociate;
        this.bssid = bssid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * 添加关联sportHandlerMgr
     */
    public void setSportHandlerMgr (SportHandlerMgr sportHandlerMgr, String videoPath, boolean videoIsDownload) {
        this.sportHandlerMgr = sportHandlerMgr;
        //设置是否需要显示运动视频的sr按钮
        sportHandlerMgr.startPlaySportVideo(videoPath, null, duration
                , videoIsDownload, new com.bririrex.app.sdk.utils.VCallBack() {

                    @Override
                    public Object callBack(Object obj) {
                        if ((boolean) obj) {
                            sportView.setVisibility(View.VISIBLE);
                        } else {
                            sportView.setVisibility(View.GONE);
                        }
                        return isSROpen;
                    }

                });
    }

    /**
     * cycle play
     */
    private void cyclePlay() {
        //cycle play
        videoPath = ((NetworkPlayerActivity) activity).getVideoPath();
        // Reads the path again from the activity and replays it through the same cache lookup as
        // any other URI.
        playAnotherUri(videoPath);
    }

    //清晰度显示
    public void setResolutionTitle(String resolution) {
        // An empty resolution hides the label with INVISIBLE, so it still keeps its layout space.
        if (!StringUtils.isEmpty(resolution)) {
            playerVideoResolution.setVisibility(View.VISIBLE);
            playerVideoResolution.setText(resolution);
        } else {
            playerVideoResolution.setVisibility(View.INVISIBLE);
        }
    }

    // 播放的视频切换
    private void playAnotherUri(String uri) {
        VLog.v(TAG, "play another url.");
        // A running player is stopped before a new media path is set.
        if (mediaPlayerLib.isPlaying()) {
            mediaPlayerLib.stop();
        }
        try {
            if (uri.startsWith("file://")) {
                mediaPlayerLib.setMediaPath(uri, getPlayback(), false);
            } else {
                //check the local fileCache has a exist file
                File srcFile = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(uri));
                if (srcFile.exists()) {
                    mediaPlayerLib.setMediaPath(VVideo.makeFileUrl(srcFile.getAbsolutePath()), 2);
                } else {
                    String playUrl = ((NetworkPlayerActivity) activity).getPlayIngVideoPath();
                    mediaPlayerLib.setMediaPath(playUrl, 1);
                }
            }
        } catch (UnsupportPlayerException exception) {
            // An unsupported player is only logged, and the title is still updated below.
            VLog.e(TAG, exception);
        }
        updateVideoTitle(uri);
    }

    private void download() {
        // Cache file name is the md5 hash of the remote path, the same key playAnotherUri uses.
        File srcFile = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(videoPath));

        final String fileName = getFileName();
        String localPath = getVideoSavePath(fileName);
        File file = new File(localPath);
        // An existing target ends the download with a toast, before any sport file is saved or the
        // SR style changes.
        if (file.exists()) {
            VLog.v(TAG, "file has exist");
            VToast.makeLong(activity.getString(R.string.download_msg_video_lock_already_down));
            return;
        }

        //保存运动数据文件
        if (downSportPath != null) sportHandlerMgr.saveSportFile(downSportPath, videoPath);

        handleSrInfoValue();

        if (srcFile.exists()) {
            // The copy and the local-resource registration run through AsyncUtils. The second
            // lambda receives the copy result.
            AsyncUtils.execute(() -> {
                        boolean copyFlag = FileUtils.copyFile(srcFile.getAbsolutePath(), localPath);
                        if (copyFlag) {
                            if (isCloudAlbumAssociate) {
                                // Album-associated files are registered through
                                // saveDownload2UrgentFile, and all others through saveDownFile
                                // with the model.
                                AppLib.getInstance().localResMgr.saveDownload2UrgentFile(new File(localPath), true, null, true);
                            } else {
                                AppLib.getInstance().localResMgr.saveDownFile(new File(localPath), model, true, null);
                            }
                            VLog.v(TAG, "cache file has exist");
                        }
                        return copyFlag;
                    },
                    result -> {
                        boolean isCopySucc = (boolean) result;
                        // A failed copy falls back to the network download with the same file
                        // name.
                        if (!isCopySucc) {
                            //如果拷贝失败，重新下载
                            VLog.v(TAG, "copy exception, redownload again. videoPath = " + videoPath + ", fileName = " + fileName);
                            startVideoDownload(videoPath, fileName);
                        } else {
                            VToast.makeLong(activity.getString(R.string.title_download_finish));
                        }
                    });
        } else {
            startVideoDownload(videoPath, fileName);
        }
    }

    private String getFileName() {
        // Album-associated videos keep the URL's file name. Others build the name with
        // SportHandHelper, then pass it through removeH265VideoName when supportHardDecode is not
        // HD_DECODE.
        if (isCloudAlbumAssociate) {
            return FileUtils.getFileName(videoPath);
        } else {
            String fileName = SportHandHelper.getNetWorkVideoPath(videoPath, downSportPath);
            if (PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE) fileName = SportUtils.removeH265VideoName(fileName);
            return fileName;
        }
    }

    private String getVideoSavePath(String fileName) {
        // Cloud videos get an album_collections_ prefix in trunk 1. Album-associated files go to
        // the folder for the bssid, picked as front or rear from the file name. Anything else goes
        // straight into trunk 1.
        if (isCloudVideo) {
            //云相册
            return StorageMgr.getTrunkPath(null, 1) + "album_collections_" + fileName;
        } else if (isCloudAlbumAssociate) {
            //我的相册，区分前后路
            return StorageMgr.getTrunkPathBySsid(bssid, 1, VBaseFile.isRearCamFile(fileName)) + fileName;
        } else {
            return StorageMgr.getTrunkPath(null, 1) + fileName;
        }
    }

    /**
     * 如果找不到与临时SR样式对应的可用皮肤，则还原为SRStyle
     */
    private void handleSrInfoValue() {
        AppLib appLib = AppLib.getInstance();
        int temporaryStyle = appLib.localResMgr.SRStyleTemporary;

        // Temporary styles 0 and 2 are kept without any lookup.
        if (temporaryStyle == 0 || temporaryStyle == 2) return;
        List<WareDetailInfoBean> srWares = appLib.wareService.getWareDao().queryAll("srSkin");
        WareStatusBean wareStatusBean = appLib.wareService.getWareStatusDao().query("dev_all");
        // Ware statuses are refreshed from the dev_all unlocked list only when that list is
        // non-empty.
        if (wareStatusBean != null && !CollectionUtils.isNullOrEmpty(wareStatusBean.getWareUnlockedBeans())) {
            CollectionUtils.foreach(srWares, action -> {
                action.setCurrentStatus(wareStatusBean.getWareUnlockedBeans());
            });
        }
        // Looks for an srSkin ware whose status is not 2 and whose extend type equals the
        // temporary style. For example, with a temporary style of 5 and every extend-type-5 ware
        // at status 2, nothing is found and the style falls back to SRStyle.
        WareDetailInfoBean infoBean = CollectionUtils.findOrNull(srWares, filter -> filter.getCurrentStatus() != 2 && filter.getExtendType() == temporaryStyle);

        if (infoBean == null) {
            appLib.localResMgr.SRStyleTemporary = appLib.localResMgr.SRStyle;
        }
    }

    protected void startVideoDownload(String path, String fileName) {
        CaptureProgressDialog fileDownloader = new CaptureProgressDialog(activity);
        fileDownloader.setCloseVisible(false);
        // Progress runs from 0 to 100. The dialog's close control is hidden.
        fileDownloader.setMax(100);
        fileDownloader.setProgressDes(MessageFormat.format(activity.getString(R.string.dialog_operate_file_des),
                activity.getString(R.string.dialog_operate_file_download)));
        fileDownloader.setOnFileDownloadedListener(new CaptureProgressDialog.OnFileDownloadedListener() {
            @Override
            public void onDownloaded(String localPath) {
                // The completion only updates UI and statistics while the activity is still shown
                // and not finishing. videoPath here is the field, the remote path, and not the
                // local declared below.
                if (activity.isActivityShow() && !activity.isFinishing()) {
                    //统计下载视频
                    statisticsDownVideo();
                    VToast.makeLong(activity.getString(R.string.title_download_finish));
                    // Hiding the button after success stops a second download of the same video.
                    downView.setVisibility(View.GONE);
                    AppLib.getInstance().localResMgr.notifyMessage(2293765, videoPath);
                }
            }
        });
        // Nothing is started if the activity is hidden or finishing, so no dialog or transfer
        // begins then.
        if (activity.isActivityShow() && !activity.isFinishing()) {
            // This local shadows the field. It is the save target, while path is the remote
            // source.
            String videoPath = getVideoSavePath(fileName);
            fileDownloader.setBandWidthMode(1);
            fileDownloader.startDownload(path, videoPath, true, null);
        }
    }

    /**
     * 统计 下载视频
     */
    private void statisticsDownVideo() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.COMMUNITY_DOWNLOAD_VIDEO));
    }

    /**
     * Reports whether the save target for the current video exists, using the same branch order as
     * getVideoSavePath. The cache file is not considered.
     */
    private boolean isVideoHasDownload() {
        File srcFile = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(videoPath));
        final String fileName = getFileName();
        String localPath = getVideoSavePath(fileName);
        if (isCloudVideo) {
            localPath = StorageMgr.getTrunkPath(null, 1) + "album_collections_" + fileName;
        } else if (isCloudAlbumAssociate) {
            localPath = StorageMgr.getTrunkPathBySsid(bssid, 1, VBaseFile.isRearCamFile(fileName)) + fileName;
        } else {
            localPath = StorageMgr.getTrunkPath(null, 1) + fileName;
        }

        File file = new File(localPath);
        if (file.exists()) {
            return true;
        }

        return false;
    }
}
