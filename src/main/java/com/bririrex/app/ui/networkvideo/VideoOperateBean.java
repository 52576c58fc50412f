/*
 * Ties one VVideoView to the shared playback in a VideoOperateMgr. The bean holds the current
 * video's metadata, loads its cover image and turns the view's play, full-screen and surface
 * clicks into manager calls. The public hooks onPlay, onPause, onStop and onCache update the view
 * and notify the listener that operateMgr.operateListeners holds for the activity. reInitVideoView
 * sets the URL, cover sizes and source type that the click paths read, and puts the view back in
 * its stopped state. Equality depends only on the video view, so two beans bound to the same view
 * count as the same bean.
 */
package com.bririrex.app.ui.networkvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.activity.NetworkPlayerActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.FlowRemindDialog;

/**
 * 网络视频操作
 */
public class VideoOperateBean implements VVideoView.OnPlayClickListener {
    private static String TAG = "VideoOperateBean";
    public Activity activity;
    // 视频播放控件
    public VVideoView videoView;
    // 视频源地址
    public String videoUrl;
    // 视频下载标志
    public boolean isVideoDownload;
    // 视频是否压缩
    boolean isVideoCompress;
    // 视频是否不需要显示运动信息
    boolean videoNotNeedSport = true;
    // 运动信息文件路径
    public String resourceSportPath;
    // 视频质量
    public int quality;
    // 是否在明细页
    public boolean isInDetailPage;
    // 运动信息时间段
    public long duration;
    public String model;
    // 视频封面下载的路径
    public String coverPath;
    // 视频的平均颜色
    public String coverImageAve;
    public int coverW;
    public int coverH;
    // 是否跳过车道信息
    public boolean skipCarRoad = false;
    // 当前允许播放的时间，-1表示不限制
    public long allowPlayDurationTime = -1;
    // 视频源类型
    public int videoSourceType = TYPE_SERVICE_NETWORK_VIDEO;
    /**
     * These are the values videoSourceType takes. For the device type with no cover path, setCover
     * asks Glide to load the image from videoUrl itself rather than from a cover file.
     */
    public static final int TYPE_SERVICE_NETWORK_VIDEO = 0;
    public static final int TYPE_DEVICE_NETWORK_VIDEO  = 1;
    /** 视频封面缩略图对应的压缩宽度 */
    private int coverWScale;
    /** 视频封面缩略图对应的压缩高度 */
    private int coverHScale;
    /** 音频静音 */
    public boolean mute;
    /** 独立音频地址 */
    public String audioUrl;
    /** 是否在云相册中收藏的视频 */
    public boolean isCloudCollecsVideo;
    /** 是否关联云相册 */
    public boolean isCloudAlbumAssociate;
    /** 云相册关联设备的bssid */
    public String bssid;
    /** 是否支持停止时重新显示封面 */
    public boolean isSupportStopResetCover;
    /** 封面是否用压缩处理 */
    public boolean isPaddingCover = true;
    public VideoOperateMgr operateMgr;
    private FlowRemindDialog flowRemindDialog;
    /**
     * This flag is static, so it is shared by every bean in the process. Once one play click has
     * shown the mobile-data toast, later clicks on any bean skip it, because nothing in this class
     * sets it back to false.
     */
    public static boolean isRmindFlow;
    
    /**
     * The bean registers itself on the view, so the view holds a reference back to this bean.
     */
    public VideoOperateBean(VideoOperateMgr operateMgr,Activity activity, VVideoView videoView){
        this.operateMgr = operateMgr;
        this.activity = activity;
        this.videoView = videoView;
        
        videoView.setOperateBean(this);
    }
    
    /**
     * 是否终止网络播放
     */
    public boolean isAllowStopNow(long currentPos) {
        // A value of -1 means no limit, so playback is never cut off. With a limit of 30000, a
        // position of 30000 returns true and 29999 returns false.
        if (allowPlayDurationTime == -1) {
            return false;
        }
        if (currentPos >= allowPlayDurationTime) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 设置视频是否不需要显示运动信息
     */
    public void isVideoNeedSport(boolean videoNotNeedSport) {
        this.videoNotNeedSport = videoNotNeedSport;
    }
    
    /**
     * 设置是否跳过车道信息
     */
    public void setSkipCarRoad(boolean skipCarRoad) {
        this.skipCarRoad = skipCarRoad;
    }
    
    /**
     * 是否静音
     */
    public boolean isMute() {
        return mute;
    }
    
    /**
     * 设置视频声音
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        // Only the field is set here; the manager is passed this bean and applies the new mute
        // state.
        operateMgr.mute(this);
    }
    
    /**
     * 设置视频下载标志(是否下载到本地)
     */
    public void setVideoDownloadFlag(boolean isVideoDownload) {
        this.isVideoDownload = isVideoDownload;
    }
    
    /**
     * 设置视频已经收藏到云相册的标志
     */
    public void isCloudColecVideo(boolean isCloudCollect) {
        this.isCloudCollecsVideo = isCloudCollect;
    }

    /**
     * 设置云相册关联标志及设备bssid
     * @param isCloudCollect
     * @param bssid
     */
    public void isCloudAlbumAssociate(boolean isCloudCollect,String bssid){
        this.isCloudAlbumAssociate = isCloudCollect;
        this.bssid = bssid;
    }
    
    /**
     * 切换播放视频及重置相关参数
     * 
     * @param videoUrl
     * @param sportPath
     * @param model
     * @param duration
     */
    public void reInitVideoView(String videoUrl, String sportPath, String model, long duration,
            int videoQuaility, boolean isVideoCompress, String coverPath, String coverImageAve, int videoSourceType,int coverW,int coverH,boolean isDetailPage) {
        this.videoUrl = videoUrl;
        this.duration = duration;
        this.model = model;
        this.coverPath = coverPath;
        this.coverImageAve = coverImageAve;
        this.coverW = coverW;
        this.coverH = coverH;
        // The thumbnail is decoded at half the cover size, for example 1920x1080 to 960x540. The
        // int cast truncates, so an odd width of 1081 becomes 540.
        this.coverWScale = (int) (coverW * 0.5f);
        this.coverHScale = (int) (coverH * 0.5f);
        this.isVideoCompress = isVideoCompress;
        this.resourceSportPath = sportPath;
        this.videoSourceType = videoSourceType;
        this.quality = videoQuaility;
        this.isInDetailPage = isDetailPage;

        // The cover is loaded before onStop(true), which forces the cover visible even when
        // isSupportStopResetCover is false. As a result, the new video's image shows in place of
        // the old frame.
        setCover(coverPath, videoQuaility);
        // 界面恢复到停止状态
        onStop(true);
    }
    
    /**
     * 设置视频封面，用于动态取封面场景
     * 
     * @param coverPath
     * @param videoQuaility
     */
    @SuppressLint("StaticFieldLeak")
    public void setCover(String coverPath, int videoQuaility) {
        // An empty or null argument keeps the previous coverPath, so callers can refresh the image
        // without changing its source.
        if (!StringUtils.isEmpty(coverPath)) {
            this.coverPath = coverPath;
        }

        DisplayMetrics metric = DisplayUtils.getDisplaySize(activity);
        // 最小分辨率小于1080时不压缩封面
        if (Math.min(metric.widthPixels, metric.heightPixels) < 1080) {
            isPaddingCover = false;
        }

        // The branches are checked in order: device video without a cover, then a remote cover
        // URL, then a local file. A server video with an empty cover path matches none of them and
        // leaves the current image unchanged.
        if (videoSourceType == TYPE_DEVICE_NETWORK_VIDEO && TextUtils.isEmpty(this.coverPath)) {
            // 增加占位图
            Glide.with(activity).load(videoUrl)
                    .placeholder(new ColorDrawable(Color.parseColor("#" + DrawableUtils.updateAvecolor(coverImageAve))))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoView.coverImg);
        } else if (StringUtils.isNetworkUrl(this.coverPath)) {
            // 增加占位图
            Glide.with(activity).load(RemoteUtils.getImgDownUrls(this.coverPath, coverWScale, coverHScale))
                    .placeholder(new ColorDrawable(Color.parseColor("#" + DrawableUtils.updateAvecolor(coverImageAve))))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoView.coverImg);
        } else if (!TextUtils.isEmpty(this.coverPath)) {
            // A local cover file is decoded off the main thread, and the bitmap is delivered back
            // in onPostExecute.
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                // The path is captured when the task is created. onPostExecute compares it with
                // the bean's current coverPath to drop a result that belongs to an older cover.
                String path = VideoOperateBean.this.coverPath;

                @Override
                protected Bitmap doInBackground(Object... params) {
                    try {
                        return ImgUtils.getImageThumbnail(path, coverWScale, coverHScale);
                    } catch (OutOfMemoryError e) {
                        // When decoding runs out of memory, the task returns null. onPostExecute
                        // then passes that null to setImageBitmap, which clears the cover.
                        System.gc();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // 封面已切换时不再设置旧图
                    if (path != null && path.equals(VideoOperateBean.this.coverPath)) {
                        videoView.coverImg.setImageBitmap(result);
                    }
                }
            });
        }
    }
    
    /**
     * 设置视频独立的音频
     * @param audioUrl
     */
    public void setAudioUrl(String audioUrl){
        this.audioUrl = audioUrl;
        // If audio is already playing, the new track starts at once. Otherwise the URL is only
        // stored.
        if (isVedioPlaying){
            operateMgr.playAudio(audioUrl, true);
        }
    }
    
    /**
     * 手动触发，隐藏cover
     */
    public void viewOut() {
        videoView.coverImg.setVisibility(View.GONE);
    }
    
    @Override
    public void onPlayBtnClick(View v, VVideoView vVView) {
        // The toast is only a warning; playback goes ahead on mobile data either way.
        if (!isRmindFlow && AppLib.getInstance().phoneMgr.netMgr.isMobileNetworkConnected()) {
            isRmindFlow = true;
            VToast.makeShort(R.string.use_mobile_net_tip);
        }
        playWithPermissionCheck();
    }
    
    @Override
    public void onFullBtnClick(View v, VVideoView vVView) {
        doFullScreen(vVView);
    }

    private void playWithPermissionCheck() {
        if(activity instanceof FragmentActivity) {
            // On a FragmentActivity, doPlay runs only from this callback, so playback waits on the
            // permission and directory request. Other activities play at once.
            AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir((FragmentActivity)activity, ()->{
                doPlay();
            });
        }else {
            doPlay();
        }
    }

    private void doPlay() {
        // The listener is told about the play request with a true flag before the manager starts
        // playback. onPlay later calls the same method with false.
        OnVideoOperateListener listener = operateMgr.operateListeners.get(activity);
        if (null != listener)
            listener.onPlay(activity, videoView, videoUrl, true);
        operateMgr.startPlay(this, -1L,false);
    }

    private boolean isVedioPlaying;
    public void onPlay() {
        // Playback has started, so the cache indicator is hidden. The playing flag is then set,
        // and setAudioUrl and doFullScreen both read it.
        videoView.updatePlayCacheView(false,-1);
        isVedioPlaying = true;
        OnVideoOperateListener listener = operateMgr.operateListeners.get(activity);
        if (null != listener)
            listener.onPlay(activity, videoView, videoUrl, false);
    }
    
    /**
     * 全屏播放
     */
    private void doFullScreen(VVideoView vVView) {
        OnVideoOperateListener listener = operateMgr.operateListeners.get(activity);
        if (null != listener)
            listener.onIntoFullPlay(activity, videoView, videoUrl);
        // The inline player is stopped only if it is playing, and only after the listener has been
        // told of the full-screen switch. The metadata then goes to NetworkPlayerActivity as
        // intent extras.
        if(isVedioPlaying) {
            operateMgr.stopPlay(this);
        }
        Intent intentAvtivity = new Intent(activity, NetworkPlayerActivity.class);
        intentAvtivity.putExtra("extra_video_URL", this.videoUrl);
        intentAvtivity.putExtra("extra_sport_URL", resourceSportPath);
        intentAvtivity.putExtra("extra_sport_duration", duration);
        intentAvtivity.putExtra("extra_video_is_compress", isVideoCompress);
        intentAvtivity.putExtra("extra_video_not_need_sport", videoNotNeedSport);
        intentAvtivity.putExtra("extra_video_quality", quality);
        intentAvtivity.putExtra("extra_video_cover_URL", coverPath);
        intentAvtivity.putExtra("extra_video_cover_ImageAve", coverImageAve);
        intentAvtivity.putExtra("extra_video_cover_coverW", coverW);
        intentAvtivity.putExtra("extra_video_cover_coverH", coverH);
        intentAvtivity.putExtra("extra_video_is_download", isVideoDownload);
        intentAvtivity.putExtra("extra_video_is_cloud_colects", isCloudCollecsVideo);
        intentAvtivity.putExtra("extra_is_cloud_album_assocciate",isCloudAlbumAssociate);
        intentAvtivity.putExtra("extra_is_cloud_album_dev_bssid",bssid);
        intentAvtivity.putExtra("sr_info", vVView.srInfo);
        intentAvtivity.putExtra("model", model);
        // The measure-speed extra is added only when the view has that info, so the receiving
        // activity gets no key at all otherwise.
        if (vVView.measureSpeedInfo != null) {
            intentAvtivity.putExtra("extra_measure_speed_info", vVView.measureSpeedInfo);
        }
        intentAvtivity.putExtra("extra_video_source_type", videoSourceType);
        intentAvtivity.putExtra("extra_skip_car_road", skipCarRoad);
        activity.startActivity(intentAvtivity);// 跳转网络视频播放全屏

    }

    /**
     * Unlike reInitVideoView, this path shows the cover again only when isSupportStopResetCover is
     * set.
     */
    public void onStop() {
        onStop(isSupportStopResetCover);
        isVedioPlaying = false;;
        OnVideoOperateListener listener = operateMgr.operateListeners.get(activity);
        if (null != listener)
            listener.onStop(activity, videoView, videoUrl);
    }
    
    public void onPause() {
        videoView.coverImg.setVisibility(View.GONE);
        // Without on-screen display support, the view shows its cache overlay. With it, the view
        // takes its status from the manager's media player.
        if (!videoView.isSupportShowOsd) {
            videoView.updatePlayCacheView(true,-1);
        } else {
            videoView.updateViewPlayStatus(operateMgr.getMediaPlayer().getStatus());
        }
        isVedioPlaying = false;;
        OnVideoOperateListener listener = operateMgr.operateListeners.get(activity);
        if (null != listener)
            listener.onPause(activity, this.videoView, videoUrl);
    }

    @Override
    public void onSurfaceClick(View v, VVideoView vv) {
        operateMgr.pausePlay(this);
    }

    /**
     * Showing the cover is optional, but every stop shows the cache view with -1 and disables the
     * surface, so surface clicks cannot pause a stopped video.
     */
    private void onStop(boolean resetCover) {
        if (resetCover) {
            videoView.coverImg.setVisibility(View.VISIBLE);
        }
        videoView.updatePlayCacheView(true,-1); 
        videoView.setSurfaceViewEnable(false);
    }

    public void onCache(int cachedPercent) {
        // A value of 100 or more hides the indicator. A value of 42 shows it with 42.
        if (cachedPercent >= 100) {
            videoView.updatePlayCacheView(false,-1);
        } else {
            videoView.updatePlayCacheView(true,cachedPercent);
        }
    }
    
    /**
     * Only videoView is compared, so two beans on the same view are equal even when their URLs or
     * covers differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VideoOperateBean other = (VideoOperateBean) obj;
        if (videoView == null) {
            if (other.videoView != null) {
                return false;
            }
        } else if (!videoView.equals(other.videoView)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash comes from the same single field as equals, so beans that are equal always hash
        // alike: 31 plus the view's hash, or 31 when the view is null.
        result = prime * result + ((videoView == null) ? 0 : videoView.hashCode());
        return result;
    }
}
