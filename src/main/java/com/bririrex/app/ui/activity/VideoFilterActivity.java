/*
 * Lets the user trim a recorded video, optionally mix in a background track and pick an overlay
 * style, then hands the result to a share screen or, for exposure reports, to ReportEditActivity.
 * onCreate reads the intent and builds the player. It also builds a range seek bar over a
 * horizontally scrolling thumbnail strip, filled by a background frame-extraction thread, and a
 * music list that onResume reloads before restarting playback after one second. The trim window
 * lives in mLeftProgress and mRightProgress (milliseconds in the source video); the strip's scroll
 * listener and the seek bar listener write it, and playback looping, the moving pointer and the
 * share path read it. Confirm first saves the overlay style off the UI thread; cropAndShare then
 * either builds only overlay data for an untouched short video or splits the file, and doShare
 * trims and concatenates the chosen music before routing onward.
 */
package com.bririrex.app.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareStatusBean;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.bean.LocalMusicBean;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.handlerview.ddsport.SportsWaterMgr;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.sr.bean.SRInfoBean;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.StartActivityHelper;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.asynctask.ConcatTask;
import com.bririrex.app.ui.util.asynctask.SplitTask;
import com.bririrex.app.ui.util.asynctask.TransAndSplitTask;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.CircleImageView;
import com.bririrex.app.ui.widget.MarqueeTextView;
import com.bririrex.app.ui.widget.MusicDownloadProgressView;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.SRProgressView;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.VideoThumbSpacingItemDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;
import com.bririrex.app.ui.widget.seekbar.MusicFilterView;
import com.bririrex.app.ui.widget.seekbar.MySingleMediaPlayer;
import com.bririrex.app.ui.widget.seekbar.RangeSeekBar;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:视频剪辑界面
 * 1>底部操作区域
 * 2>上部裁剪区域
 */
public class VideoFilterActivity extends AbsActionbarActivity implements
        View.OnClickListener {
    private static final String TAG = "VideoFilterActivity";

    // ==================================================================
    public static final String KEY_VIDEO_DURATION = "key_video_duration";
    /**
     * Intent extra keys. initIntent reads the source path, duration, resolution and the two
     * share-source flags, and doExposure forwards KEY_SRC_VIDEO_PATH so the report screen still
     * receives the untrimmed path.
     */
    public static final String KEY_VIDEO_RESOLUTION = "key_video_resolution";
    public static final String KEY_SRC_VIDEO_PATH = "key_src_video_path";
    public static final String KEY_IS_SHARE_VIDEO = "key_is_share_video";
    public static final String KEY_IS_SHARE_EXPOSURE = "key_is_share_exposure";
    public static final String KEY_MIX_AUDIO_PATH = "key_mix_audio_path";
    public static final String KEY_IS_MUTE = "key_is_mute";
    public static final String KEY_IS_CROP = "key_is_crop";
    public static final String KEY_IS_SUPPORT_WATER = "key_is_support_water";
    public static final String KEY_IS_CROP_SUCCESS = "KEY_Is_Crop_Success";
    public static final String KEY_TARGET_CROP_FILE = "key_target_crop_file";
    public static final String KEY_CROP_VIDEO_DURATION = "key_crop_video_duration";
    public static final String KEY_IS_PRE_SR = "key_is_pre_sr";

    /**
     * Restricts mTabStatus and the argument of updateBottomViews to the three bottom-tab constants
     * below.
     */
    @IntDef({TAB_CROP, TAB_MUSIC, TAB_SR_STYLE})
    private @interface TabStatus {
    }

    /**
     * Bottom tab identifiers; only their distinctness matters, since onClick and updateBottomViews
     * compare them with ==.
     */
    private static final int TAB_CROP = 1;
    private static final int TAB_MUSIC = 2;
    private static final int TAB_SR_STYLE = 3;

    /**
     * Currently shown bottom tab. onClick uses it to ignore a tap on the tab already shown.
     * updateBottomViews is only called from onClick, so the panels visible at startup come from
     * the layout itself.
     */
    @TabStatus
    private int mTabStatus = TAB_CROP;

    /**
     * 最大剪辑时间
     */
    private long MAX_CROP_DURATION_RANGE = 30999;
    /**
     * Longest allowed clip in ms, and the upper edge of the one-second band above it. Both are
     * instance fields because initIntent swaps in the exposure values (20 000 / 20 999). A source
     * between 30 000 and 30 999 ms is clamped to exactly 30 000. For example, a 30 600 ms video
     * gets a non-scrolling strip, and its full range passes isCropVideoTimeValid without trimming.
     */
    private long MAX_CROP_DURATION = 30000; //毫秒
    /**
     * 曝光必须是20秒以内
     */
    private static final long MAX_CROP_DURATION_EXPOSURE = 20 * 1000;
    /**
     * Exposure limits: 20 000 ms, and 20 999 ms as the top of the band that initIntent clamps down
     * to 20 000.
     */
    private static final long MAX_CROP_DURATION_RANGE_EXPOSURE = MAX_CROP_DURATION_EXPOSURE + 999;
    //最小剪辑时间
    private static final long MIN_CROP_DURATION = 5 * 1000;
    /**
     * Shortest allowed clip (5 000 ms) and the top of its one-second band (5 999 ms). A source
     * inside this band gets a disabled seek bar in initSeekBar, and a selection inside it turns
     * the total-time label red.
     */
    private static final long MIN_CROP_DURATION_RANGE = MIN_CROP_DURATION + 999;

    //视频原始画质
    private int mVideoQuality = 0;
    //测速数据信息ID
    private long measureSpeedId = 0;
    //是否开启SR
    private boolean mIsSrOpen = true;

    /**
     * Message codes for mUiHandler: reset the total-time color, deliver one extracted thumbnail,
     * and the one-second playback pointer tick. The values only need to differ from each other.
     */
    private static final int TOTAL_CROP_TIME_CHANGE_COLOR = 32;
    private static final int SEEK_BAR_ANALYSIS_THUMB = 16;
    private static final int SEEK_BAR_POINTER_UPDATE = 8;

    /**
     * Number of thumbnails that exactly fill the visible strip width. When the video is longer
     * than MAX_CROP_DURATION, one visible strip spans MAX_CROP_DURATION and the thumbnail count
     * grows in proportion.
     */
    private static final int MAX_SEEK_BAR_THUMB_COUNT = 10;
    /**
     * Used only to print the exposure limit in whole seconds (20) in the too-long toast.
     */
    private static final int MAX_EXPOSURE_VIDEO_TIME = 20 * 1000;
    /**
     * SeekBar左右偏移边距
     **/
    private static int SEEK_BAR_SCREEN_MARGIN;
    /**
     * 裁剪时间SeekBar高度
     **/
    private static int SEEK_BAR_HEIGHT;
    /**
     * 裁剪宽度
     */
    private static int SEEK_BAR_CROP_WIDTH;

    /**
     * Folder for the JPEG thumbnails written by analysisFrame; onDestroy deletes the whole folder.
     */
    private static final String TEMP_THUMB_DIR = StorageMgr.CACHE_TEMP_CACHE + "video_analysis_thumb/";

    /**
     * Set when updateCropTotalTime turns the label red and queues a delayed reset. A drag move
     * that sees it applies the reset at once, so a new highlight can follow.
     */
    private boolean mIsWillChangeCropTimeColor; //裁剪总时间文字是否将在1秒后恢复为白色
    /**
     * Recorded on every seek bar callback; animVideoPointer reads it to decide whether to pull the
     * pointer's end back by a thumb width.
     */
    private boolean mIsPressedSeekBarLeftThumb; //是否按下进度左标，否则就是右标
    /**
     * Set in cropVideo's afterRun. From then on getOptFile and getCoverFile return the cropped
     * file and its cover instead of the source.
     */
    private boolean mIsCropSuccess;    //视频是否裁剪成功，根据此标记决定分享时使用的文件
    /**
     * Starts equal to the exposure flag and is flipped by the quality button. initVideo uses it,
     * together with quality level 6, to pick a taller player box, and it is passed on to the share
     * screen.
     */
    private boolean mIsKeepQuality;    //是否保留原始质量
    private boolean mIsShareVideo;    //是否从分享视频跳转而来
    private boolean mIsShareExposure;//是否从曝光视频跳转而来

    /**
     * True while the thumbnail strip is scrolling or a seek bar thumb is being dragged. videoStart
     * and videoSeekTo do nothing while it is set, and onScrolled recomputes the trim window only
     * while it is set.
     */
    private boolean mIsSeeking; //是否正在来回滑动列表
    /**
     * True until the first onResume; keeps updateCropTotalTime from flashing the label red while
     * initSeekBar sets up the initial range.
     */
    private boolean mIsInit = true;// 初始化
    /**
     * Database record for the source path, null when none exists. The style list edits its srInfo
     * in memory, and saveSRStyle writes it back on confirm.
     */
    private VVideo originVideo;
    private String mSrcVideoPath; //源文件路径
    /**
     * Parcelable taken from the "intentbean" extra; doExposure copies it into the report intent
     * when present.
     */
    private IntentBean bean;

    private static final String testMusicPath = "http://music-data.example/music/files/test.mp3";
    boolean isSelectItemDownload;
    /**
     * Source length in ms from the intent. initIntent finishes on a value <= 0 and clamps values
     * in the one-second band above the maximum.
     */
    private long mVideoDuration;//视频时长

    /**
     * Resolution string from the intent, or probed from the file with "1920x1080" as the default.
     * It decides mVideoQuality and goes to the share screen.
     */
    private String mResolution;       //视频分辨率
    /**
     * Length of the selected clip in ms. initSeekBar sets it to the initial right edge (the left
     * edge is 0), and afterwards only the seek bar's ACTION_UP updates it. It feeds the music
     * length cap and the share screen.
     */
    private long mCropVideoDuration;  //裁剪后的视频时长 ms
    /**
     * Name derived from the source path and the trim bounds, set by cropVideo or fuseSRDATA.
     */
    private String mTargetCropFile;   //裁剪后的文件路径
    /**
     * Cover of the source, written on the background thread of loadVideoCover; the cropped cover
     * on the next line is written in cropVideo.
     */
    private String mVideoCoverPath;
    private String mCropVideoCoverPath; //裁剪视频的封面

    /**
     * Trim bounds as absolute times in the source: a seek bar value plus mScrollPos. For example,
     * thumbs at 2 000 and 27 000 with the strip scrolled by 10 000 ms give 12 000 and 37 000.
     */
    long mLeftProgress; //裁剪开始位置时刻，ms 为单位
    private long mRightProgress; //裁剪结束位置时刻，ms 为单位
    /**
     * Pixels per ms across the visible strip, used to place the pointer. The next field is ms per
     * pixel across the whole thumbnail list, used to turn scroll distance into time.
     */
    private float mAveragePxMs;   //平均每毫秒代表的像素值
    private float mAverageMsPx;   //平均每个像素代表的时间
    /**
     * Time in ms of the strip's left edge. onScrolled recomputes it, and the seek bar listener
     * adds it to the bar's values.
     */
    private long mScrollPos;

    private ViewGroup mPlayerLayout;
    private PlaySurfaceView mPlaySurfaceView;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;

    private ViewGroup mSportWaterMarkLayout;
    private SportHandlerView mSportHandlerView;
    private SportHandlerView mSportHandlerViewWater;

    private SportsWaterMgr mSportWaterMgr;
    private SportHandlerMgr mSportHandlerMgr;
    //压缩画质、SR
    private SRProgressView mBtnSr;
    private ViewGroup mSrAndQualityLayout;
    private TextView mBtnQuality;

    //裁剪布局
    private ViewGroup mRangeSeekParentLayout;
    /**
     * 裁剪开始 结束 总时间
     **/
    private TextView mTvCropTotalTime;
    private TextView mTvCropStartTime;
    private TextView mTvCropEndTime;
    private RecyclerView mVideoThumbRecyclerView;
    private VideoThumbAdapter mVideoThumbAdapter;
    private ImageView mIvVideoPointer;
    private ValueAnimator mVideoPointerAnimator;
    private RangeSeekBar mRangeSeekBar;
    private LinearLayout mRangeSeekBarLayout;

    //音乐布局
    private TextView mBtnMoreMusic;
    private RecyclerView mMusicRecyclerView;
    FilterMusicAdapter mFilterMusicAdapter;

    private TextView dynamicMusicTab;
    private TextView rejoiceMusicTab;
    private TextView leisureMusicTab;
    private TextView oftenUseTab;

    private ImageView muteIv;
    private TextView muteTv;
    private ImageView newTagIv;

    private int normalTabColor;
    private int selectTabColor;

    //底部布局
    private TextView mBtnVideoCrop;
    private TextView mBtnVideoMusic;

    private TextView tvSRStyle;
    private FrameLayout flSRStyle;
    private RecyclerView rvSRStyle;
    private CheckBox cbSRStyle;
    private SRInfoAdapter srInfoAdapter;
    private TextView mBtnMoreSrType;

    private RelativeLayout musicTitleLayout;

    private MusicFilterView musicFilterView;
    private View musicFilterViewContainer;

    private boolean isVideoMusicTabClick;
    /////////////////////////////////////////////////////////////////////////

    private ArrayList<LocalMusicBean> localMusicBeans;

    /**
     * Shared video operation service from AppLib, assigned in initVideo. initListener registers
     * this activity with it for progress messages, and onDestroy unregisters.
     */
    private VideoOperateService mVideoMgr;
    private WaitingDialog mWaitingDialog;
    /**
     * Thumbnail extraction thread, started at the end of initSeekBar and stopped in onDestroy.
     */
    private AnalysisFrameThread mAnalysisThread;
    /**
     * Photo stored under the same file path as the video to send; doExposure uses it as the first
     * report image when it is fully downloaded.
     */
    private VImage mAttachImage; //伴随图片
    /**
     * Name of the selected track, shown as the title in the music trim sheet.
     */
    private String mMixAudioName; //当前混合了哪一个音频
    /**
     * Mute flag toggled by the mute controls. doShare forces it true when the video's audio is PCM
     * and no music is chosen.
     */
    private boolean isMute;
    /**
     * Selected track, or null for none. Its start and end in ms are the trim range, and an end of
     * 0 means the track plays for the clip length.
     */
    LocalMusicBean currMusicBean;
    /**
     * From the "sr_switch_enable" extra (default true); the style panel is shown only when it is
     * set.
     */
    private boolean srSwitchEnable;

    private long topicId;
    private boolean isFromSameCity;
    private boolean isFromTopic;

    /**
     * Music list layout: the often-used entries come first, then groups of MUSIC_LIMIT tracks. The
     * positions here are group starts before the often-used entries, and callers add
     * oftenUseMusicCount. Example with 2 often-used entries: dynamic starts at 2, rejoice at 7,
     * leisure at 12.
     */
    private final int MUSIC_LIMIT = 5;
    private final int START_POSITION = 0; //全部列表起始位置
    private final int DYNAMIC_POSITION = START_POSITION; //动感列表的表头位置
    private final int REJOICE_POSITION = START_POSITION + MUSIC_LIMIT;//欢快列表的表头位置
    private final int LEISURE_POSITION = START_POSITION + MUSIC_LIMIT * 2;//休闲列表的表头位置

    /**
     * Number of often-used entries at the head of the music list, refreshed in onResume; both the
     * tab-click scrolling and the scroll-to-tab mapping depend on it.
     */
    private int oftenUseMusicCount;  // 常用歌曲个数

    private ImageView ivMusicTailor;
    /**
     * Set from the more-music screen's result in onActivityResult and consumed once in onResume to
     * select and play the first often-used track.
     */
    private boolean useOftenFirst;  //是否优先播放常用音频第一首
    /**
     * Result of the overlay data analysis in initSportWaterMark, passed on to the share screen.
     */
    private boolean isPreSr = false;
    int lastSelectPosition;

    // Handler
    private WeakHandler<VideoFilterActivity> mUiHandler = new WeakHandler<VideoFilterActivity>(this) {
        // Dispatches the three message codes; the thumbnail thread and animVideoPointer post here,
        // and the pointer tick re-posts itself.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_POINTER_UPDATE:
                    videoProgressUpdate();
                    break;
                // Thumbnail from the extraction thread: arg1 is the strip index and obj is the
                // item carrying the JPEG path.
                case SEEK_BAR_ANALYSIS_THUMB:
                    if (msg.obj instanceof VideoThumbItem) {
                        VideoThumbItem item = (VideoThumbItem) msg.obj;
                        mVideoThumbAdapter.updateData(msg.arg1, item);
                    }
                    break;
                // Delayed reset after the red highlight; removing any other queued reset first
                // leaves at most one pending per highlight.
                case TOTAL_CROP_TIME_CHANGE_COLOR:
                    mUiHandler.removeMessages(TOTAL_CROP_TIME_CHANGE_COLOR);
                    mTvCropTotalTime.setTextColor(ContextCompat.getColor(VideoFilterActivity.this, R.color.white_full));
                    break;
                default:
                    break;
            }
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Horizontal scroll in px, derived from the first visible child and assuming equal item
        // widths (VideoThumbAdapter forces every item to itemWidth). Example: index 3, width 82
        // and left -20 give 3 * 82 + 20 = 266.
        private int getScrollXDistance(@NonNull RecyclerView recyclerView) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            int itemWidth = firstVisibleChildView.getWidth();
            return position * itemWidth - firstVisibleChildView.getLeft();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The flag is cleared before seeking because videoSeekTo does nothing while mIsSeeking
            // is true. The seek then restarts the selected music and the pointer from the new left
            // edge.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mIsSeeking = false;
                videoSeekTo(mLeftProgress, currMusicBean, false);
            } else {
                mIsSeeking = true;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only motion while the list is in a non-idle state, or during a drag, moves the trim
            // window.
            if (!mIsSeeking) {
                return;
            }
            int scrollX = getScrollXDistance(recyclerView);
            AbsMediaPlayerLib mediaPlayer = getMediaPlayer();
            if (mediaPlayer.isPlaying()) {
                videoPause();
            }

            // Converts scroll to time. The inset SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH, the
            // same value given to VideoThumbSpacingItemDecoration, is added to scrollX before
            // multiplying by ms per pixel. Example: a 60 000 ms video over a 1 640 px list is
            // about 36.6 ms/px.
            mScrollPos = (long) (mAverageMsPx * (SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH + scrollX));
            // The left edge is the seek bar min plus the offset, floored at 0. The right edge is
            // shifted by the same offset unless the left edge came out as 0, in which case the raw
            // seek bar max is kept. Example: min 0, max 30 000 and offset 5 000 give 5 000 and 35
            // 000.
            mLeftProgress = mRangeSeekBar.getSelectedMinValue() + mScrollPos < 0 ? 0 : mRangeSeekBar.getSelectedMinValue() + mScrollPos;
            long rightTempProgress = mRangeSeekBar.getSelectedMaxValue();
            mRightProgress = mLeftProgress != 0 ? rightTempProgress + mScrollPos : rightTempProgress;
            VLog.v(TAG, "-----mAverageMsPx----->>>>>>" + mAverageMsPx);
            VLog.v(TAG, "-----scrollX----->>>>>>" + scrollX);
            VLog.v(TAG, "-----scrollPos----->>>>>>" + mScrollPos);
            VLog.v(TAG, "-----mRangeSeekBar.getSelectedMinValue()----->>>>>>" + mRangeSeekBar.getSelectedMinValue());
            VLog.v(TAG, "-----mRangeSeekBar.getSelectedMaxValue()----->>>>>>" + mRangeSeekBar.getSelectedMaxValue());
            VLog.v(TAG, "-----scroll leftProgress----->>>>>>" + mLeftProgress);
            VLog.v(TAG, "-----scroll rightProgress----->>>>>>" + mRightProgress);
            VLog.v(TAG, "-----cropDuration----->>>>>>" + (mRightProgress - mLeftProgress));
            // Seeks the player directly, because videoSeekTo is a no-op while mIsSeeking is set.
            mediaPlayer.seekTo(mLeftProgress);
            updateCropTime(mLeftProgress, mRightProgress);
            updateCropTotalTime(mLeftProgress, mRightProgress);
        }
    };

    /**
     * Seek bar values are relative to the visible window, so mScrollPos is added. The left edge is
     * floored at 0, and the right edge is not clamped here.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener mOnSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
            mLeftProgress = mScrollPos + minValue >= 0 ? minValue + mScrollPos : 0;
            mRightProgress = mScrollPos + maxValue;
            mIsPressedSeekBarLeftThumb = pressedThumb == RangeSeekBar.Thumb.MIN ? true : false;
            VLog.v(TAG, "-----drag minValue----->>>>>>" + minValue);
            VLog.v(TAG, "-----drag maxValue----->>>>>>" + maxValue);
            VLog.v(TAG, "-----drag leftProgress----->>>>>>" + mLeftProgress);
            VLog.v(TAG, "-----drag rightProgress----->>>>>>" + mRightProgress);

            switch (action) {
                // Finger down pauses playback, which also stops the pointer, without marking a
                // seek yet.
                case MotionEvent.ACTION_DOWN:
                    mIsSeeking = false;
                    videoPause();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A pending white reset is applied immediately so that a fresh red highlight
                    // can be scheduled during this drag.
                    if (mIsWillChangeCropTimeColor) {
                        mUiHandler.removeMessages(TOTAL_CROP_TIME_CHANGE_COLOR);
                        mUiHandler.sendEmptyMessage(TOTAL_CROP_TIME_CHANGE_COLOR);
                        mIsWillChangeCropTimeColor = false;
                    }
                    mIsSeeking = true;
                    // Previews the frame under whichever thumb is being dragged.
                    AbsMediaPlayerLib mediaPlayer = getMediaPlayer();
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(pressedThumb == RangeSeekBar.Thumb.MIN ? mLeftProgress : mRightProgress);
                    }
                    updateCropTime(mLeftProgress, mRightProgress);
                    updateCropTotalTime(mLeftProgress, mRightProgress);
                    break;
                case MotionEvent.ACTION_UP:
                    mIsSeeking = false;
                    // Finger up commits the clip length, tells the music view the new video
                    // length, and resumes from the left edge; mIsSeeking is cleared first so that
                    // videoSeekTo acts.
                    mCropVideoDuration = mRightProgress - mLeftProgress;
                    musicFilterView.setVideoDuration(mCropVideoDuration);
                    videoSeekTo(mLeftProgress, currMusicBean, false);
                    updateCropTime(mLeftProgress, mRightProgress);
                    updateCropTotalTime(mLeftProgress, mRightProgress);
                    VLog.v(TAG, "-----cropDuration----->>>>>>" + mCropVideoDuration);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Handles taps on music items. A selected item is deselected and its audio stopped. An
     * unselected item either starts a download, with selection happening in TaskAsyncTask once the
     * file arrives, or is selected and played with the video from the left edge.
     */
    private final BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerViewHolder holder, int position) {
            // Taps are ignored when isSuportMcLib rejects the current video file.
            if (!VideoOperateService.isSuportMcLib(getOptFile()))
                return;
            // Tapping the selected item clears the music choice; video playback continues without
            // music.
            if (mFilterMusicAdapter.itemSelectedMap.get(position)) {
                lastSelectPosition = position;
                mFilterMusicAdapter.toggleSelection(position);
                currMusicBean = null;
                musicFilterView.stop();
            } else {
                LocalMusicBean item = mFilterMusicAdapter.getData().get(position);
                mMixAudioName = item.name;
                lastSelectPosition = position;
                // The track is not yet on disk, so it is downloaded from the item's remote path.
                // mMixAudioName is already set, so the trim sheet title matches once the file
                // arrives.
                if (!item.isDownload) {
                    isSelectItemDownload = false;
                    downloadMusic(holder, position, ((LocalMusicBean) mFilterMusicAdapter.getItem(position)).remotePath);
                } else {
                    // The track is already downloaded: it is selected, video and music restart
                    // together, and the track is recorded in the temporary often-used list.
                    isSelectItemDownload = true;
                    mFilterMusicAdapter.toggleSelection(position);
                    videoStart(mLeftProgress, item, false);
                    currMusicBean = item;
                    LocalMediaUtils.saveToPref(VideoFilterActivity.this, "often_use_music_temp_list", item);
                }
            }
        }
    };

    /**
     * 点击HOME键广播接收
     **/
    private final BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only the home-key reason of ACTION_CLOSE_SYSTEM_DIALOGS is handled. It stops the
                // player and, if overlay compositing was switched on with the SR button, stops the
                // compositing and releases the overlay manager.
                if (reason != null && reason.equals("homekey")) {
                    if (mPlaySurfaceView != null) {
                        mPlaySurfaceView.stop();
                    }
                    if (AppLib.getInstance().videoMgr != null && mIsAddOverlay) {
                        mIsAddOverlay = false;
                        AppLib.getInstance().videoMgr.stopAddOverlayBitmap();
                        if (mSportHandlerMgr != null) {
                            mSportHandlerMgr.onDestry();
                            mSportHandlerMgr = null;
                        }
                    }
                }
            }
        }
    };
    /**
     * Mirrors mIsSrOpen each time the SR button is toggled; mHomeReceiver reads it.
     */
    private boolean mIsAddOverlay;

    @Override
    public boolean msgArrival(int what, Object param) {
        // Progress for the message code registered with mVideoMgr in initListener; param is an
        // Integer percentage shown on the SR button.
        if (what == 2162692) {// 合成水印进度回调
            int progress = (Integer) param;
            mBtnSr.setProgress(progress);
        }
        return super.msgArrival(what, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_filter);
        // The order of these calls matters. initIntent fills the fields that initViews reads (the
        // exposure flag, originVideo), initData creates mVideoMgr and mRangeSeekBar, and only then
        // does initListener attach listeners to them.
        bean = getIntent().getParcelableExtra("intentbean");
        initIntent();
        initViews();
        initData();
        initListener();
        // Default tracks are kept so FilterMusicAdapter.convert can find a cover image by name for
        // items whose imgSrcId is 0.
        localMusicBeans = LocalMediaUtils.getLocalDefaultMusic(this);
        // Seeds the temporary often-used list. Selections made on this screen go to
        // "often_use_music_temp_list", and onDestroy copies the temp list back.
        LocalMediaUtils.copyOftenToTemp(this);
    }

    /**
     * Reads and validates the intent extras; an empty path or a non-positive duration calls
     * finish().
     */
    private void initIntent() {
        Intent intent = getIntent();
        mSrcVideoPath = intent.getStringExtra(KEY_SRC_VIDEO_PATH);
        mVideoDuration = intent.getLongExtra(KEY_VIDEO_DURATION, 0);
        srSwitchEnable = intent.getBooleanExtra("sr_switch_enable", true);
        measureSpeedId = intent.getLongExtra("measure_speed_id", 0);
        topicId = intent.getLongExtra("topic_id", 0);
        isFromSameCity = intent.getBooleanExtra("key_same_city_intent", false);
        isFromTopic = intent.getBooleanExtra("key_topic_intent", false);

        if (StringUtils.isEmpty(mSrcVideoPath)) {
            VLog.v(TAG, "source path is null or empty");
            finish();
            return;
        }

        if (mVideoDuration <= 0) {
            VLog.v(TAG, "video duration is zero");
            finish();
            return;
        }

        mIsShareVideo = getIntent().getBooleanExtra(KEY_IS_SHARE_VIDEO, false);
        //是否从曝光视频进入
        mIsShareExposure = getIntent().getBooleanExtra(KEY_IS_SHARE_EXPOSURE, false);
        //如果是从曝光进入 最大时间不能超过20秒 如果小于20秒则不做处理
        MAX_CROP_DURATION = mIsShareExposure ? MAX_CROP_DURATION_EXPOSURE : MAX_CROP_DURATION;
        // Applies the exposure limits when coming from an exposure share, then clamps a duration
        // in the band [max, max + 999] down to max. Example: 20 500 ms from an exposure share
        // becomes 20 000; 21 000 ms stays and the strip scrolls.
        MAX_CROP_DURATION_RANGE = mIsShareExposure ? MAX_CROP_DURATION_RANGE_EXPOSURE : MAX_CROP_DURATION_RANGE;
        if (mVideoDuration >= MAX_CROP_DURATION && mVideoDuration <= MAX_CROP_DURATION_RANGE) {
            mVideoDuration = MAX_CROP_DURATION;
        }

        mResolution = getIntent().getStringExtra(KEY_VIDEO_RESOLUTION);
        // A missing resolution is probed from the file, with "1920x1080" as the default.
        if (StringUtils.isEmpty(mResolution)) {
            mResolution = VideoOperateService.getVideoResolution(mSrcVideoPath, "1920x1080");
        }
        mVideoQuality = VideoOperateService.getVideoQualityByRelution(mResolution);
        // Exposure shares keep original quality by default; other shares start with it off.
        mIsKeepQuality = mIsShareExposure;
        VLog.v(TAG, "resolution = " + mResolution + ", videoQuality = " + mVideoQuality);
        // May be null; initSportWaterMark builds the style list only when it is not.
        originVideo = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mSrcVideoPath);
    }

    /**
     * Sets up the custom action bar and looks up views. The visibility of several controls depends
     * on exposure mode and video quality.
     */
    private void initViews() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_black_1a1c1e));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customView = View.inflate(this, R.layout.video_filter_actionbar_layout, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The custom view sits inside a Toolbar whose default padding and content insets would
        // otherwise leave gaps at the sides.
        ViewParent parent = customView.getParent();
        if (parent instanceof Toolbar) {
            ((Toolbar) parent).setPadding(0, 0, 0, 0);
            ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
        }
        //取消  确定
        mBtnCancel = customView.findViewById(R.id.btn_cancel);
        mBtnConfirm = customView.findViewById(R.id.btn_confirm);
        //播放器
        mPlayerLayout = findViewById(R.id.video_filter_player_layout);
        mPlaySurfaceView = findViewById(R.id.play_surface_view);

        mSportWaterMarkLayout = findViewById(R.id.sport_water_mark_layout);
        mSportHandlerView = findViewById(R.id.sport_view_lay);
        mSportHandlerViewWater = findViewById(R.id.sport_view_lay_water);

        mSrAndQualityLayout = findViewById(R.id.rl_sr_and_quality_layout);
        mBtnSr = findViewById(R.id.btn_sr);
        mBtnQuality = findViewById(R.id.btn_quality);
        //裁剪布局
        mTvCropTotalTime = findViewById(R.id.tv_crop_video_total_time);
        mTvCropStartTime = findViewById(R.id.tv_crop_start_time);
        mTvCropEndTime = findViewById(R.id.tv_crop_end_time);
        mRangeSeekParentLayout = findViewById(R.id.range_seek_parent_layout);
        mVideoThumbRecyclerView = findViewById(R.id.video_thumb_recycler_view);
        mIvVideoPointer = findViewById(R.id.iv_video_pointer);
        mRangeSeekBarLayout = findViewById(R.id.ll_range_seek_layout);

        //音乐布局
        mBtnMoreMusic = findViewById(R.id.btn_more_music);
        mMusicRecyclerView = findViewById(R.id.music_recycler_view);
        //底部布局
        mBtnVideoCrop = findViewById(R.id.btn_video_filter_crop);
        mBtnVideoMusic = findViewById(R.id.btn_video_filter_music);

        tvSRStyle = findViewById(R.id.tv_sr_style);
        flSRStyle = findViewById(R.id.fl_sr_style);
        rvSRStyle = findViewById(R.id.rv_sr_style);
        cbSRStyle = findViewById(R.id.cb_sr_style);
        mBtnMoreSrType = findViewById(R.id.btn_more_sr_type);

        musicTitleLayout = findViewById(R.id.music_title_layout);

        //音乐过滤框，引入dialog
        musicFilterView = findViewById(R.id.music_filter_view);
        musicFilterViewContainer = findViewById(R.id.ll_music_filter_container);
        ivMusicTailor = findViewById(R.id.iv_music_tailor);
        dynamicMusicTab = findViewById(R.id.tv_dynamic_music);
        rejoiceMusicTab = findViewById(R.id.tv_rejoice_music);
        leisureMusicTab = findViewById(R.id.tv_leisure_music);
        oftenUseTab = findViewById(R.id.tv_often_use_music);
        muteIv = findViewById(R.id.iv_mute);
        muteTv = findViewById(R.id.tv_mute);
        normalTabColor = getResources().getColor(R.color.color_575B63);
        selectTabColor = getResources().getColor(R.color.white_full);
        newTagIv = (ImageView) findViewById(R.id.iv_new);
        musicLayout = (FrameLayout) findViewById(R.id.fl_filter_music);
        // Exposure mode drops the SR/quality row, the music tab with its badge, and the music
        // panel.
        if (mIsShareExposure) {
            mSrAndQualityLayout.setVisibility(View.GONE);
            mBtnVideoMusic.setVisibility(View.GONE);
            newTagIv.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
        }
        // The original-quality toggle is offered only for quality level 3 and up, outside exposure
        // mode.
        if (!isSupportOriginQuality())
            mBtnQuality.setVisibility(View.GONE);
        // The "new" badge on the music tab shows until the tab is first opened; updateBottomViews
        // stores that flag.
        isVideoMusicTabClick = (boolean) VParams.getParam("video_music_click_flag_tagboolean", Boolean.FALSE);
        if (!isVideoMusicTabClick && !mIsShareExposure) {
            newTagIv.setVisibility(View.VISIBLE);
        } else {
            newTagIv.setVisibility(View.GONE);
        }
        ImageView ivSRStyleNew = findViewById(R.id.iv_sr_style_new);
        // The same one-time badge for the style tab.
        boolean isSRStyleClick = (boolean) VParams.getParam("sr_style_click_flag_tagboolean", Boolean.FALSE);
        ivSRStyleNew.setVisibility(isSRStyleClick ? View.GONE : View.VISIBLE);
        // Falls back to -200 when there is no record; that value is also the first entry of the
        // style list built in initSportWaterMark.
        mSportHandlerView.setSRInfo(originVideo != null ? originVideo.srInfo : -200);
    }

    /**
     * initVideo must run first, because it assigns mVideoMgr, which loadVideoCover uses, and it
     * creates mSportHandlerMgr.
     */
    private void initData() {
        initVideo();
        initSeekBar();
        initMusicList();
        loadVideoCover();
    }

    /**
     * 初始化VIdeo View
     */
    private void initVideo() {
        // Sizes the player to the shorter screen side at 16:9. Example: 1080 px wide gives 1080 *
        // 9 / 16 = 607 px high.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int videoWidth = Math.min(dm.widthPixels, dm.heightPixels);
        int videoHeight = videoWidth * 9 / 16;
        // Kept original quality at level 6 uses a 16:10 box instead. At 1080 px that is 675 px
        // high, and the 68 px difference is handed to the watermark view as its title band.
        boolean isNeedAdaptive = (mIsKeepQuality && mVideoQuality == 6);

        //播放器父布局 底部留黑
        ViewGroup.LayoutParams pl = mPlaySurfaceView.getLayoutParams();
        pl.width = videoWidth;
        pl.height = isNeedAdaptive ? videoWidth * 10 / 16 : videoHeight;
        mPlaySurfaceView.setLayoutParams(pl);
        ViewGroup.LayoutParams ml = mPlayerLayout.getLayoutParams();
        ml.width = videoWidth;
        ml.height = isNeedAdaptive ? videoWidth * 10 / 16 : videoHeight;
        mPlayerLayout.setLayoutParams(ml);
        // The overlay view is sized at 16:9, while the watermark view covers the full player box.
        mSportHandlerView.setViewWidthAndHeight(videoWidth, videoHeight);
        ViewGroup.LayoutParams ow = mSportHandlerViewWater.getLayoutParams();
        ow.width = ml.width;
        ow.height = ml.height;
        mSportHandlerViewWater.setLayoutParams(ow);
        VLog.v(TAG, "mIsKeepQuality = " + mIsKeepQuality + ", mVideoQuality = " + mVideoQuality + ", isNeedAdaptive = " + isNeedAdaptive + ", videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
        if (isNeedAdaptive) {
            mSportHandlerViewWater.setTitleLayout(ml.height - videoHeight);
        }
        ViewGroup.LayoutParams tl = mSportWaterMarkLayout.getLayoutParams();
        tl.width = videoWidth;
        tl.height = videoHeight;
        mSportWaterMarkLayout.setLayoutParams(tl);
        // Halts the shared thumbnail utility before this screen starts its own video work.
        if (AppLib.getInstance().localResMgr.thumbUtil != null) {
            AppLib.getInstance().localResMgr.thumbUtil.stop();
        }
        mVideoMgr = AppLib.getInstance().videoMgr;
        //删除当前所有临时文件。
        mVideoMgr.deleteVideoAllTempFile(VideoOperateService.getDefualtCropDir(mSrcVideoPath));
        // Playback is configured to loop and to decode in hardware. These flags are set before the
        // first playVideo call, which onResume posts.
        mPlaySurfaceView.setCacheWaitLayout(false);
        mPlaySurfaceView.setHwDecodeMode(true);
        mPlaySurfaceView.setPlayLoop(true);
        mPlaySurfaceView.setSupportPause(false);
        // Keeps the screen on while editing.
        DisplayUtils.keepScreenOn(this, true);
        initSportWaterMark();
    }

    /**
     * 初始化 音乐列表
     */
    private void initMusicList() {
        // The adapter starts empty; onResume fills it each time the screen resumes.
        mMusicRecyclerView.setHasFixedSize(true);
        mMusicRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFilterMusicAdapter = new FilterMusicAdapter(this, new ArrayList<>());
        mFilterMusicAdapter.setOnItemClickListener(mOnItemClickListener);
        mMusicRecyclerView.setAdapter(mFilterMusicAdapter);
        //tab
        resetTabState();
    }

    /**
     * 监听事件
     */
    private void initListener() {
        // Wires the click handlers, the strip scroll listener and the seek bar listener, then
        // registers the home-key receiver and the progress message with mVideoMgr. onDestroy
        // undoes the receiver, the registration and the strip listener.
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnMoreMusic.setOnClickListener(this);
        mBtnMoreSrType.setOnClickListener(this);
        mBtnSr.setOnClickListener(this);
        mBtnQuality.setOnClickListener(this);
        mBtnVideoCrop.setOnClickListener(this);
        mBtnVideoMusic.setOnClickListener(this);
        tvSRStyle.setOnClickListener(this);
        mVideoThumbRecyclerView.addOnScrollListener(mOnScrollListener);
        mRangeSeekBar.setOnRangeSeekBarChangeListener(mOnSeekBarChangeListener);
        // 广播
        LocalBroadcastManager.getInstance(this).registerReceiver(mHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        //接口
        mVideoMgr.register(2162692, this);
        //列表标签点击监听
        dynamicMusicTab.setOnClickListener(this);
        rejoiceMusicTab.setOnClickListener(this);
        leisureMusicTab.setOnClickListener(this);
        oftenUseTab.setOnClickListener(this);
        muteIv.setOnClickListener(this);
        muteTv.setOnClickListener(this);
        ivMusicTailor.setOnClickListener(this);
        // currMusicBean is still null during onCreate, so the trim icon starts hidden; the
        // adapter's selection methods show it later.
        ivMusicTailor.setVisibility((currMusicBean == null) ? View.GONE : View.VISIBLE);

        // Keeps the tab highlight in step with manual list scrolling, without scrolling the list
        // again.
        mMusicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int position = layoutManager.findFirstVisibleItemPosition();
                // Maps the first visible position to a group. Example with 2 often-used entries:
                // 0–1 often-used, 2–6 dynamic, 7–11 rejoice, 12 and up leisure. With no often-used
                // entries the first branch never matches.
                if (position >= START_POSITION + 0 && position < oftenUseMusicCount) {
                    updateMusicTabNotScroll(MUSIC_TAB_OFTEN_USE);
                } else if (position >= START_POSITION + oftenUseMusicCount && position < START_POSITION + MUSIC_LIMIT + oftenUseMusicCount) {
                    updateMusicTabNotScroll(MUSIC_TAB_DYNAMIC);
                } else if (position >= START_POSITION + MUSIC_LIMIT + oftenUseMusicCount && position < START_POSITION + MUSIC_LIMIT * 2 + oftenUseMusicCount) {
                    updateMusicTabNotScroll(MUSIC_TAB_REJOICE);
                } else if (position >= START_POSITION + MUSIC_LIMIT * 2 + oftenUseMusicCount) {
                    updateMusicTabNotScroll(MUSIC_TAB_LEISURE);
                }
            }
        });
    }

    /**
     * 初始化裁剪进度条与视频缩略图列表
     */
    private void initSeekBar() {
        // Converts dp sizes to px. These fields are static but are recomputed each time the
        // activity is created.
        SEEK_BAR_SCREEN_MARGIN = DisplayUtils.dip2px(this, 42);
        SEEK_BAR_HEIGHT = DisplayUtils.dip2px(this, 60);
        SEEK_BAR_CROP_WIDTH = DisplayUtils.dip2px(this, 15);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int analysisThumbCount;
        boolean isScrollable;
        // Each thumbnail is one tenth of the visible strip, which is the screen width minus both
        // margins. Example: a 1080 px screen and 126 px margins give (1080 - 252) / 10 = 82 px.
        int analysisFrameWidth = (screenWidth - (SEEK_BAR_SCREEN_MARGIN * 2)) / MAX_SEEK_BAR_THUMB_COUNT;
        int analysisFrameHeight = SEEK_BAR_HEIGHT;
        int totalFrameWidth; //缩略图列表总宽度
        mVideoThumbRecyclerView.setHasFixedSize(true);
        ControlScrollableManager layoutManager = new ControlScrollableManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Short videos fit inside the strip, so the list is kept from scrolling.
        layoutManager.canScroll = mVideoDuration > MAX_CROP_DURATION;
        mVideoThumbRecyclerView.setLayoutManager(layoutManager);

        // The whole video fits: 10 thumbnails span the strip, which is inset on both sides by the
        // margin plus the crop handle width.
        if (mVideoDuration <= MAX_CROP_DURATION) { //小于等于最大裁剪时间
            analysisThumbCount = MAX_SEEK_BAR_THUMB_COUNT;
            isScrollable = false;
            totalFrameWidth = screenWidth - (SEEK_BAR_SCREEN_MARGIN * 2);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoThumbRecyclerView.getLayoutParams();
            if (params != null) {
                params.leftMargin = SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH;
                params.rightMargin = SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH;
                mVideoThumbRecyclerView.setLayoutParams(params);
            }
        } else { //大于最大裁剪时间
            isScrollable = true;
            // For a longer video the thumbnail count is proportional to length, with one strip
            // width covering MAX_CROP_DURATION. Example: 60 000 ms with a 30 000 ms maximum gives
            // 20 thumbnails, a 1 640 px list at 82 px each.
            analysisThumbCount = (int) (mVideoDuration * 1.0f / (MAX_CROP_DURATION * 1.0f) * MAX_SEEK_BAR_THUMB_COUNT);
            int marginLeft = SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH;
            mVideoThumbRecyclerView.addItemDecoration(new VideoThumbSpacingItemDecoration(marginLeft, analysisThumbCount));
            totalFrameWidth = analysisFrameWidth * analysisThumbCount;
        }
        // The seek bar covers the visible window: 0..MAX_CROP_DURATION when the list scrolls,
        // otherwise the whole video.
        if (isScrollable) {
            mRangeSeekBar = new RangeSeekBar(this, 0L, MAX_CROP_DURATION);
            mRangeSeekBar.setSelectedMinValue(0L);
            mRangeSeekBar.setSelectedMaxValue(MAX_CROP_DURATION);
        } else {
            mRangeSeekBar = new RangeSeekBar(this, 0L, mVideoDuration);
            mRangeSeekBar.setSelectedMinValue(0L);
            mRangeSeekBar.setSelectedMaxValue(mVideoDuration);
            // A video between 5 000 and 5 999 ms leaves no room to trim above the 5 s minimum, so
            // the bar is disabled.
            if (mVideoDuration >= MIN_CROP_DURATION && mVideoDuration <= MIN_CROP_DURATION_RANGE) {
                mRangeSeekBar.setEnabled(false);
            }
        }
        // Matches MIN_CROP_DURATION, so the thumbs cannot get closer together than 5 s.
        mRangeSeekBar.setMin_cut_time(5000L);//设置最小裁剪时间为5秒
        // The bar is built here and placed into its container, replacing any previous child.
        // Listeners are attached to it afterwards, in initListener.
        mRangeSeekBarLayout.removeAllViews();
        mRangeSeekBarLayout.addView(mRangeSeekBar);
        mRangeSeekBar.setNotifyWhileDragging(true);
        // Milliseconds per pixel over the whole list. Example: 60 000 / 1 640 ≈ 36.6.
        mAverageMsPx = mVideoDuration * 1.0f / totalFrameWidth;
        mLeftProgress = 0;
        if (isScrollable) {
            mRightProgress = MAX_CROP_DURATION;
        } else {
            mRightProgress = mVideoDuration;
        }
        // Pixels per millisecond over the visible strip for the starting window. Example: 828 px /
        // 30 000 ms ≈ 0.0276.
        mAveragePxMs = (screenWidth - (SEEK_BAR_SCREEN_MARGIN * 2)) * 1.0f / (mRightProgress - mLeftProgress);
        // The left edge is 0, so the clip length equals the right edge.
        mCropVideoDuration = mRightProgress;
        updateCropTime(0, mRightProgress);
        updateCropTotalTime(mLeftProgress, mRightProgress);
        // The adapter is pre-filled with empty slots, which thumbnails fill by index as the thread
        // delivers them.
        mVideoThumbAdapter = new VideoThumbAdapter(this, analysisFrameWidth, analysisThumbCount);
        mVideoThumbRecyclerView.setAdapter(mVideoThumbAdapter);
        //开启线程分割视频帧
        mAnalysisThread = new AnalysisFrameThread(analysisFrameWidth, analysisFrameHeight, getOptFile(), 0, mVideoDuration, analysisThumbCount);
        // Frames are sampled across the whole source (0..mVideoDuration), not only the visible
        // window.
        mAnalysisThread.start();
    }

    /**
     * Builds the style list and selects the entry whose value equals originVideo.srInfo, or index
     * 0 when none does. Its caller reaches it only when originVideo is not null.
     */
    private void initSRAdapter(ArrayList<SRInfoBean> srInfoList) {
        rvSRStyle.setHasFixedSize(true);
        rvSRStyle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        srInfoAdapter = new SRInfoAdapter(getContext(), srInfoList);
        boolean matchedSrDevice = false;
        int index = 0;
        for (; index < srInfoList.size(); index++) {
            SRInfoBean srInfoBean = srInfoList.get(index);
            if (srInfoBean.getSrInfo() == originVideo.srInfo) {
                matchedSrDevice = true;
                // For the values 2 and -200 the "apply to all" checkbox is unchecked and hidden,
                // so saveSRStyle takes its single-video branch.
                if (srInfoBean.getSrInfo() == 2 || srInfoBean.getSrInfo() == -200) { //SR模式未使用
                    cbSRStyle.setChecked(false);
                    cbSRStyle.setVisibility(View.GONE);
                }
                break;
            }
        }
        srInfoAdapter.setCurrentPosition(matchedSrDevice ? index : 0);
        rvSRStyle.setAdapter(srInfoAdapter);
        srInfoAdapter.setOnItemClickListener((holder, position) -> {
            if (position < 0) {
                return;
            }
            // Index 0 (the -200 entry) hides the overlay and turns SR off; any other index shows
            // it.
            if (position == 0) {
                mSportHandlerView.setVisibility(View.GONE);
                mIsSrOpen = false;
            } else {
                mSportHandlerView.setVisibility(View.VISIBLE);
                mIsSrOpen = true;
            }
            SRInfoBean srInfo = srInfoList.get(position);
            int srInfoKey = srInfo.getSrInfo();
            if (srInfoKey== 2 || srInfoKey == -200) { //SR模式未使用
                cbSRStyle.setChecked(false);
                cbSRStyle.setVisibility(View.GONE);
            } else {
                cbSRStyle.setVisibility(View.VISIBLE);
            }
            // Only the in-memory record and the preview change here; saveSRStyle persists the
            // choice on confirm.
            originVideo.srInfo = srInfoKey;
            mSportHandlerView.setSRInfo(srInfoKey);
            srInfoAdapter.setCurrentPosition(position);
        });
    }

    /**
     * 获取当前音频路径
     */
    private String getCurrMusicBeanPath() {
        // Returns null when nothing is selected or the path is missing or empty; callers treat
        // null as "no music".
        if (currMusicBean != null && currMusicBean.path != null && !currMusicBean.path.isEmpty()) {
            return currMusicBean.path;
        }
        return null;
    }


    /**
     * Asks mVideoMgr to stop its current operation and extracts the cover only once it reports
     * finished or failed; the other callbacks are ignored.
     */
    private void loadVideoCover() {
        //停止视频处理后加载封面
        mVideoMgr.stop(new VideoOperateListener() {
            @Override
            public void onStart(String file) {
            }

            @Override
            public void onProgressChanged(String file, int process, Object arg2) {
            }

            @Override
            public void onProgressChagnedDetail(String file, int currPos, long videoSize, long totalSize, Object arg4) {
            }

            @Override
            public void onFinish(String file) {
                loadVideoCover(mSrcVideoPath);
            }

            @Override
            public void onInterrupt(String file) {
            }

            @Override
            public void onEncodeEx(String file, String srcFile, String decFile) {

            }

            @Override
            public void onError(String file) {
                loadVideoCover(mSrcVideoPath);
            }

            @Override
            public boolean interrupt() {
                return false;
            }
        });
    }

    /**
     * The player size is captured when the task is created, on the calling thread. The frame at
     * time 0 is then extracted in the background into the default cover path, which is stored in
     * mVideoCoverPath.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadVideoCover(String videoUrl) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, Integer>() {
            int mVideoViewWidth = mPlaySurfaceView.getLayoutParams().width;
            int mVideoViewHeight = mPlaySurfaceView.getLayoutParams().height;

            @Override
            protected Integer doInBackground(Object[] objects) {
                mVideoCoverPath = VideoOperateService.getDefualtCoverfile(videoUrl);
                // 耗时操作
                return VideoOperateService.extractImgFromVideo(videoUrl, mVideoCoverPath, mVideoViewWidth, mVideoViewHeight, 0L);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // A specific return code from extractImgFromVideo is reported to the user as an
                // unusual video.
                if (result.intValue() == 1118481) {
                    VToast.makeLong(R.string.video_unusual_text);
                }
            }
        });
    }


    /**
     * 视频播放进度更新
     */
    private void videoProgressUpdate() {
        // One-second tick that queues the next tick before checking position. When the position
        // comes within 1 500 ms of the right edge (capped at the video length), video and music
        // restart from the left edge. Here cancelPointerAnim drops the queued tick, and
        // animVideoPointer posts a fresh one. Example: a right edge of 30 000 loops at 28 500 or
        // later.
        mUiHandler.removeMessages(SEEK_BAR_POINTER_UPDATE);
        AbsMediaPlayerLib mediaPlayer = getMediaPlayer();
        long currentPosition = mediaPlayer.getCurTime();
        long start = getAdjustLeftProgress();
        long end = getAdjustRightProgress();
        mUiHandler.sendEmptyMessageDelayed(SEEK_BAR_POINTER_UPDATE, 1000);
        if (currentPosition >= end || end - currentPosition <= 1500) {// 提前1秒+500，到左边
            VLog.v(TAG, "currentPosition " + currentPosition + ", restart");
            mediaPlayer.seekTo(mLeftProgress);
            musicFilterView.replay();
            updateCropTime(mLeftProgress, mRightProgress);
            cancelPointerAnim();
            animVideoPointer();
        }
    }

    /**
     * 视频播放
     */
    private void videoStart(long position, LocalMusicBean item, boolean isStartPosition) {
        // Plays the source from position and, if a track is given, starts it at its start time.
        // The third music argument is the track end only when isStartPosition is true, otherwise
        // 0. Does nothing while seeking.
        if (!mIsSeeking && mPlaySurfaceView != null) {
            mPlaySurfaceView.playVideo(mSrcVideoPath, position, null);
            if (item != null) {
                musicFilterView.play(item.path, (int) item.start, (int) (isStartPosition ? item.end : 0));
            }
            cancelPointerAnim();
            animVideoPointer();
        }
    }

    /**
     * 视频播放，并播放当前选中的音频
     */
    final void videoStart(long position) {
        // Variant that plays whatever track is currently selected, via getCurrMusicBeanPath.
        if (!mIsSeeking && mPlaySurfaceView != null) {
            mPlaySurfaceView.playVideo(mSrcVideoPath, position, null);
            musicFilterView.play(getCurrMusicBeanPath());
            cancelPointerAnim();
            animVideoPointer();
        }
    }

    /**
     * 视频播放
     */
    private void videoSeekTo(long position, LocalMusicBean item, boolean isStartPosition) {
        // Seeks the running player instead of reloading the file; music is restarted the same way
        // as in videoStart.
        if (!mIsSeeking && mPlaySurfaceView != null) {
            mPlaySurfaceView.seekTo(position);
            if (item != null) {
                musicFilterView.play(item.path, (int) item.start, (int) (isStartPosition ? item.end : 0));
            }
            cancelPointerAnim();
            animVideoPointer();
        }
    }

    /**
     * 视频暂停
     */
    private void videoPause() {
        AbsMediaPlayerLib mediaPlayer = getMediaPlayer();
        // Pauses only a player that is playing, but stops the pointer in every case.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        cancelPointerAnim();
    }

    /**
     * 视频停止
     */
    private void videoStop() {
        AbsMediaPlayerLib mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // When the activity is finishing, onPause has already paused the music view and released
        // the shared player, so the music is not stopped again here.
        if (!isFinishing()) {
            musicFilterView.stop();

        }
        cancelPointerAnim();
    }


    /**
     * 更新剪辑时间显示
     */
    private void updateCropTime(long start, long end) {
        // The start and end labels show absolute times in the source.
        mTvCropStartTime.setText(TimeUtils.getDuration(start));
        mTvCropEndTime.setText(TimeUtils.getDuration(end));
    }

    /**
     * 视频的总时长
     */
    private void updateCropTotalTime(long start, long end) {
        long cropUsetime = end - start;
        // Length in whole seconds, truncated: 29 999 ms shows as 29. The same text also goes to
        // the music panel's time label.
        int cropSecond = (int) (cropUsetime / 1000);

        String unformated = getString(R.string.crop_range_total_time);
        String formated = MessageFormat.format(unformated, cropSecond);
        mTvCropTotalTime.setText(formated);
        ((TextView) findViewById(R.id.tv_music_time)).setText(formated);

        if (!mIsInit) {
            // Turns the label red for one second when the length sits in the band just above the
            // minimum (5 000–5 999) or just above the maximum. For example, 5 400 ms qualifies and
            // 6 000 ms does not.
            if (cropUsetime >= MIN_CROP_DURATION && cropUsetime <= MIN_CROP_DURATION_RANGE || cropUsetime >= MAX_CROP_DURATION && cropUsetime <= MAX_CROP_DURATION_RANGE) {
                VLog.v(TAG, "change crop total time color to tips");
                mTvCropTotalTime.setTextColor(ContextCompat.getColor(this, R.color.red));
                mUiHandler.sendEmptyMessageDelayed(TOTAL_CROP_TIME_CHANGE_COLOR, 1 * 1000);
                mIsWillChangeCropTimeColor = true;
            }
        }
    }

    /**
     * 是否支持高清
     */
    private boolean isSupportOriginQuality() {
        if (mVideoQuality >= 3 && !mIsShareExposure) {
            return true;
        }
        return false;
    }

    /**
     * 等待动画
     */
    private void showWaitingDialog() {
        // The dialog is created once and reused.
        if (mWaitingDialog == null) {
            mWaitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_waiting));
        }
        mWaitingDialog.show();
    }

    /**
     * 隐藏等待动画
     */
    private void hideWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * 获取是否是有效的剪辑时间范围
     *
     * @param start 剪辑开始位置
     * @param end   剪辑结束位置
     * @return true #剪辑时长不小于最小剪辑时长且不超过最大剪辑时长
     */
    private boolean isCropVideoTimeValid(long start, long end) {
        // Both bounds are inclusive. With the 30 000 ms limit, exactly 30 000 passes and 30 001 is
        // refused, and anything below 5 000 is refused. The toasts show the limit in whole
        // seconds.
        if ((end - start) > (mIsShareExposure ? MAX_CROP_DURATION_EXPOSURE : MAX_CROP_DURATION)) {
            String unformated = getString(R.string.report_video_time_too_long);
            if (mIsShareExposure) {
                unformated = getString(R.string.share_video_report_crop_tips);
                String unf = MessageFormat.format(unformated, MAX_EXPOSURE_VIDEO_TIME / 1000);
                VToast.makeShort(unf);
            } else {
                String unf = MessageFormat.format(unformated, MAX_CROP_DURATION / 1000);
                VToast.makeShort(unf);
            }
            return false;
        }
        if ((end - start) < MIN_CROP_DURATION) {
            // toast,剪辑时间至少超过五秒
            VToast.makeShort(getString(R.string.share_video_time_too_short));
            return false;
        }
        return true;
    }

    /**
     * 裁剪并分享视频
     */
    private void cropAndShare() {
        // An invalid length stops here after the toast, and playback is left running.
        if (!isCropVideoTimeValid(mLeftProgress, mRightProgress)) {
            return;
        }
        // Counted as an edit when music or original quality is used.
        if (getCurrMusicBeanPath() != null || mIsKeepQuality) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_USE_EDIT));
        }
        // Playback stops and the waiting dialog shows before the background work begins.
        videoStop();
        showWaitingDialog();
        // A source no longer than MAX_CROP_DURATION_RANGE that isCropped reports as untouched,
        // outside exposure mode, skips splitting. Only the overlay data is built on the pool, then
        // the dialog is hidden and doShare runs with the source file.
        if (mVideoDuration <= MAX_CROP_DURATION || mVideoDuration <= MAX_CROP_DURATION_RANGE) {
            if (!isCropped() && !mIsShareExposure) {
                VThreadPool.start(new VRunnable("fuseSRDATA") {
                    @Override
                    public void vrun() {
                        fuseSRDATA();
                        VLog.v(TAG, "mLeftProgress:" + mLeftProgress + "mRightProgress:" + mRightProgress + "mCropVideoDuration:" + mCropVideoDuration);
                    }

                    @Override
                    protected void afterRun() {
                        hideWaitingDialog();
                        doShare();
                    }
                });
                return;
            }
        }
        // Every other case splits the file.
        cropVideo(mLeftProgress, mRightProgress, mCropVideoDuration);
    }

    /**
     * 对视频进行剪切操作 裁剪分割视频
     */
    private void cropVideo(final long start, final long end, final long duration) {
        // The player size is read here on the calling thread and used as the size of the cropped
        // cover.
        final int videoWidth = mPlaySurfaceView.getLayoutParams().width;
        final int videoHeight = mPlaySurfaceView.getLayoutParams().height;

        VThreadPool.start(new VRunnable("crop_thread") {
            @Override
            @WorkerThread
            public void vrun() {
                // The target name comes from the source path and the bounds. A result of 0 from
                // splitVideo means success, after which the cover and the record are built.
                mTargetCropFile = VideoOperateService.getCropVideoTargetName(mSrcVideoPath, start, end);
                int result = VideoOperateService.splitVideo(start, end, duration, mSrcVideoPath, mTargetCropFile, true);
                if (result == 0) {
                    mCropVideoCoverPath = VideoOperateService.getDefualtCoverfile(mTargetCropFile);
                    VideoOperateService.extractImgFromVideo(mTargetCropFile, mCropVideoCoverPath, videoWidth, videoHeight, 0L);
                    VVideo vVideo = new VVideo(FileUtils.getFileName(mTargetCropFile), FileUtils.getFileUrlNoName(mTargetCropFile) + "/");
                    vVideo.duration = end - start;
                    //水印
                    if (!mIsShareExposure && SportHandHelper.isHasLoclSportData(mSrcVideoPath) >= 0) {
                        // Overlay data for the cropped file is derived from the source's sport
                        // data; this is skipped in exposure mode or when the source has none. The
                        // short sleep separates the two analysis calls.
                        SportHandlerMgr.AnalysisCropVideo(mSrcVideoPath, mTargetCropFile, vVideo);
                        SystemClock.sleep(200);
                        mSportHandlerMgr.AnalysisCropVideoSR2Data(mSrcVideoPath, start, mTargetCropFile, vVideo, mVideoDuration);
                    }
                } else {
                    VLog.e(TAG, "result：" + result);
                }
            }

            @Override
            protected void afterRun() {
                super.afterRun();
                hideWaitingDialog();
                // afterRun() runs after vrun, and the flag is set here, so getOptFile and getCoverFile
                // switch to the cropped file.
                mIsCropSuccess = true;
                // Once the work is done, exposure shares go to the report flow and other shares go
                // to doShare.
                if (mIsShareExposure) {
                    exposure();
                } else {
                    doShare();
                }
            }
        });
    }

    private void doShare() {
        // Collects the outputs and routes to the share screen. With no track selected it routes
        // directly. With a track it first trims a copy of the track to the clip length and
        // concatenates it, and the routing happens in the concat result callback.
        String currMusicBeanPath = getCurrMusicBeanPath(); //音乐路径
        String path = getOptFile(); //视频路径
        VLog.v(TAG, "shareSrcVideoPath = " + path);
        // A video whose audio is PCM and that has no chosen music is sent as muted.
        boolean isPcm = path != null && MediaHelper.isAudioPcm(path);
        if (isPcm && currMusicBeanPath == null) {
            isMute = true; //如果视频是纯音频视频并且没有添加音频，动态改变用户开关
        }
        //如果未添加过音频
        if (currMusicBean == null) {
            StartActivityHelper.routeToSaveAndShareActivity(VideoFilterActivity.this, true, topicId, isFromSameCity,
                    isFromTopic, getCoverFile(), path, mCropVideoDuration, mIsSrOpen, mIsKeepQuality, isMute, currMusicBeanPath,
                    mIsCropSuccess, mTargetCropFile, mSrcVideoPath, mResolution, mIsShareVideo, isCropped(), isPreSr, measureSpeedId, mLeftProgress / 1000.0, getIntent());
            return;
        }
        // Both lengths are capped at 30 s, and a track end of 0 means the track plays for the clip
        // length. Example: start 5 000 and end 20 000 give 15 000; an end of 0 with a 25 000 ms
        // clip gives 25 000.
        long cropVideoTime = Math.min(30000L, mCropVideoDuration);
        long cropMusicTime = Math.min(30000L, currMusicBean.end == 0 ? mCropVideoDuration : currMusicBean.end - currMusicBean.start);
        // A zero or negative length is refused with a toast, and nothing is routed.
        if (cropVideoTime <= 0) {
            VToast.makeShort("分享失败，视频时间不能为 0");
            return;
        }
        if (cropMusicTime <= 0) {
            VToast.makeShort("分享失败，音频时间不能为 0");
            return;
        }
        String oftenPath = currMusicBean.path;
        if (oftenPath == null || oftenPath.isEmpty()) {
            VToast.makeShort(R.string.empty_audio_path_please_retry);
            return;
        }
        //裁切音频，拼接音频
        String oftenFormat = LocalMediaUtils.getMediaFormat(oftenPath); //获取常用音乐格式
        String mediaName = LocalMediaUtils.getMediaPureName(oftenPath); //不带格式后缀常用音频名称
        boolean isMP4 = oftenFormat.equals("m4a"); //判断是否为MP4格式

        // Builds a short name: spaces and hyphens are removed, the first three characters kept,
        // and the epoch second appended. Example: "My Song-1" becomes "MyS_" followed by the
        // timestamp.
        String replaceAll = mediaName.replace(" ", "").replace("-", "");
        int maxLength = replaceAll.length(); //去除空格和横线后的音乐名称长度
        maxLength = Math.min(maxLength, 3); //取前3个字符
        mediaName = replaceAll.substring(0, maxLength); //不带格式后缀裁剪常用音频名称

        String fileName = mediaName + "_" + (System.currentTimeMillis() / 1000); //文件名称
        String suffix = isMP4 ? ".m4a" : ".aac";
        String oftenName = fileName + "." + oftenFormat; //拷贝常用音频名称
        String clone = StorageMgr.CACHE_TEMP_CACHE + oftenName; //拷贝音频

        // Works on a copy in the temp cache so the library file is left untouched. The split
        // output name gets .m4a for m4a sources and .aac otherwise.
        FileUtils.copyFile(oftenPath, clone); //拷贝常用音频地址
        String splitMusicPath = "split_" + fileName + suffix; //裁剪音频名称
        String bgMusicPath = StorageMgr.CACHE_TEMP_CACHE + splitMusicPath; //裁剪音频地址

        // Removes any earlier output with the same name before writing.
        FileUtils.deleteFile(bgMusicPath); //删除裁剪音频地址
        // The track is cut to the shorter of the video and music lengths.
        long splitMusicTime = Math.min(cropVideoTime, cropMusicTime); //裁剪时长长度
        // m4a sources use SplitTask; other formats go through TransAndSplitTask. The split task is
        // started before the concat task that reads bgMusicPath.
        if (oftenFormat.equals("m4a")) {
            new SplitTask(this, currMusicBean, clone, bgMusicPath, splitMusicTime).execute();
        } else {
            TransAndSplitTask transAndSplitTask = new TransAndSplitTask(this, currMusicBean, clone, bgMusicPath, splitMusicTime);
            transAndSplitTask.execute();
        }
        //拼接音乐
        ConcatTask concatTask = new ConcatTask(this, bgMusicPath, cropMusicTime, cropVideoTime);
        // The concat result path replaces the raw track path in the share call.
        concatTask.setResultAction(bgMusicPath2 -> StartActivityHelper.routeToSaveAndShareActivity(VideoFilterActivity.this, true, topicId, isFromSameCity,
                isFromTopic, getCoverFile(), path, mCropVideoDuration, mIsSrOpen, mIsKeepQuality, isMute,
                bgMusicPath2, mIsCropSuccess, mTargetCropFile, mSrcVideoPath, mResolution,
                mIsShareVideo, isCropped(), isPreSr, measureSpeedId, mLeftProgress / 1000.0, getIntent()));
        concatTask.execute();
    }

    /**
     * 曝光分享
     */
    private void exposure() {
        // Thumbnail-stream videos are refused with a toast. Otherwise doExposure runs once
        // checkShareEnable calls back, whatever the logon value is.
        if (VVideo.isThumbVideo(getOptFile())) {
            VToast.makeLong(R.string.report_select_video_is_smallstream);
        } else {
            ShareUtils.checkShareEnable(this, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean logon) {
                    doExposure();
                }
            });
        }
    }

    /**
     * 曝光
     */
    @SuppressLint("StaticFieldLeak")
    private void doExposure() {
        // A photo with the same path is used only when it is fully downloaded.
        mAttachImage = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(getOptFile(), true);
        if (mAttachImage != null && !mAttachImage.isDownFinish) {
            mAttachImage = null; // 未下过来
        }
        String filePath = getOptFile();
        // Probes the resolution of the file actually sent, with "1920x1080" as the default.
        String resolution = "1920x1080";
        String videoResolution = VideoOperateService.getVideoResolution(filePath, "1920x1080");
        if (videoResolution != null) {
            resolution = videoResolution;
        }
        final String finalResolution = resolution;
        // Fills the three report images in the background. Image 1 comes from the attached photo
        // (its GPS data is read before the copy and written back into the copy) or else from a
        // video frame. Images 2 and 3 always come from video frames at the float arguments 2 and
        // 8. A notifyMessage follows each image, and exceptions are logged and end the task.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object[] objects) {
                int result = 0;
                try {
                    if (mAttachImage != null) { // 附件中含有有效图片，优先采用此张图
                        JpegGpsInfo gpsInfo= MapUtils.readGpsByJpegFile(mAttachImage.localUrl);
                        FileUtils.copyFile(mAttachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
                        //人工写入GPS
                        MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, gpsInfo);
                    } else {
                        result = VideoOperateService.extractImgFromVideo(getOptFile(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, finalResolution, (float) 5);
                    }
                    AppLib.getInstance().videoMgr.notifyMessage(196612, null);
                    result = VideoOperateService.extractImgFromVideo(getOptFile(), ReportEditActivity.TRAFFIC_IMAGE_PATH2, finalResolution, (float) 2);
                    AppLib.getInstance().videoMgr.notifyMessage(196613, null);
                    result = VideoOperateService.extractImgFromVideo(getOptFile(), ReportEditActivity.TRAFFIC_IMAGE_PATH3, finalResolution, (float) 8);
                    AppLib.getInstance().videoMgr.notifyMessage(196614, null);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                return result;
            }
        });
        // The report screen is started without waiting for the task above, and this activity then
        // finishes.
        Intent intent = new Intent(VideoFilterActivity.this, ReportEditActivity.class);
        intent.putExtra("extra_src_video_path", getOptFile());
        intent.putExtra("extra_video_duration", mCropVideoDuration);
        intent.putExtra("extra_video_resolution", resolution);
        intent.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
        intent.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
        intent.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
        intent.putExtra(KEY_SRC_VIDEO_PATH, mSrcVideoPath);  //传递未裁剪前的视频地址
        if (bean != null) {
            bean.initIntentBean(intent);
        }

        startActivity(intent);
        finish();
    }

    /**
     * 是否对视频进行了裁剪
     */
    private boolean isCropped() {
        // Sources longer than MAX_CROP_DURATION_RANGE are always treated as cropped. Otherwise the
        // result is false when the window starts at 0 and reaches the end (for example 0..30 000
        // on a 30 000 ms source), or when it starts after 0 and ends past the source end.
        boolean isCrop = true;
        if (mVideoDuration <= MAX_CROP_DURATION || mVideoDuration <= MAX_CROP_DURATION_RANGE) {
            if ((mLeftProgress <= 0 || mRightProgress > mVideoDuration)
                    && (mLeftProgress > 0 || mRightProgress >= mVideoDuration)) {
                isCrop = false;
            }
        }
        return isCrop;
    }

    private void fuseSRDATA() {
        // Builds overlay data for the selected range without splitting. The target name and record
        // are computed as cropVideo would compute them, but mIsCropSuccess stays false, so
        // getOptFile keeps returning the source.
        if (SportHandHelper.isHasLoclSportData(mSrcVideoPath) >= 0) {
            mTargetCropFile = VideoOperateService.getCropVideoTargetName(mSrcVideoPath, mLeftProgress, mRightProgress);
            VVideo videoItem = new VVideo(FileUtils.getFileName(mTargetCropFile), FileUtils.getFileUrlNoName(mTargetCropFile) + "/");
            videoItem.duration = mRightProgress - mLeftProgress;
            SportHandlerMgr.AnalysisCropVideo(mSrcVideoPath, mTargetCropFile, videoItem);
            mSportHandlerMgr.AnalysisCropVideoSR2Data(mSrcVideoPath, mLeftProgress, mTargetCropFile, videoItem, mVideoDuration);
        }
    }

    /**
     * 开始小动画
     */
    private void animVideoPointer() {
        // Sweeps the pointer from the left edge to the right edge of the selection in real time.
        if (mIvVideoPointer.getVisibility() == View.GONE) {
            mIvVideoPointer.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvVideoPointer.getLayoutParams();
        if (params == null) {
            return;
        }
        // The pointer end is pulled back by a thumb width after a left-thumb drag, or when the
        // window starts at 0, or when the strip is scrolled; otherwise it runs to the right edge.
        int rightMargin;
        if (mIsPressedSeekBarLeftThumb) {
            rightMargin = mRangeSeekBar.getThumbWidth();
        } else {
            if (mLeftProgress <= 0 || mScrollPos > 0) {
                rightMargin = mRangeSeekBar.getThumbWidth();
            } else {
                rightMargin = 0;
            }
        }
        VLog.v(TAG, "is pressed left thumb = " + mIsPressedSeekBarLeftThumb + ", endMargin = " + rightMargin);
        // Each position is the screen margin plus (time - mScrollPos) times px per ms, and the
        // start also adds the crop handle width. Example: window 0..30 000, no scroll, 126 px
        // margin, 45 px handle and 0.0276 px/ms give 171 px to 954 px, minus the end margin.
        float fromPos = SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH + (mLeftProgress - mScrollPos) * mAveragePxMs;
        float toPos = SEEK_BAR_SCREEN_MARGIN + (mRightProgress - mScrollPos) * mAveragePxMs;
        // The scroll offsets cancel, so the sweep lasts R - L ms, as long as the clip takes to
        // play.
        long cropDuration = mRightProgress - mScrollPos - (mLeftProgress - mScrollPos);
        if (cropDuration <= 0) {
            cropDuration = mRightProgress - mLeftProgress;
        }
        mVideoPointerAnimator = ValueAnimator.ofInt((int) fromPos, (int) toPos - rightMargin);
        mVideoPointerAnimator.setDuration(cropDuration);
        mVideoPointerAnimator.setInterpolator(new LinearInterpolator());
        mVideoPointerAnimator.addUpdateListener(animation -> {
            int leftMargin = (int) animation.getAnimatedValue();
            params.leftMargin = leftMargin;
            mIvVideoPointer.setLayoutParams(params);
        });
        mVideoPointerAnimator.start();
        // Starts the one-second loop check in videoProgressUpdate.
        mUiHandler.sendEmptyMessage(SEEK_BAR_POINTER_UPDATE);
    }

    /**
     * 取消小动画
     */
    private void cancelPointerAnim() {
        // Stops the tick loop and hides the pointer before cancelling any running sweep.
        mUiHandler.removeMessages(SEEK_BAR_POINTER_UPDATE);
        if (mIvVideoPointer.getVisibility() == View.VISIBLE) {
            mIvVideoPointer.setVisibility(View.GONE);
        }
        mIvVideoPointer.clearAnimation();
        if (mVideoPointerAnimator != null && mVideoPointerAnimator.isRunning()) {
            mVideoPointerAnimator.cancel();
        }
    }

    /**
     * 裁剪的文件
     */
    private String getCoverFile() {
        // Returns the cropped cover only after cropVideo has finished.
        return mIsCropSuccess ? mCropVideoCoverPath : mVideoCoverPath;
    }

    /**
     * 获取最终路径
     */
    private String getOptFile() {
        // The file that every later step reads: the source until a crop succeeds.
        return mIsCropSuccess ? mTargetCropFile : mSrcVideoPath;
    }

    private AbsMediaPlayerLib getMediaPlayer() {
        return mPlaySurfaceView.getMediaPlayer();
    }

    /**
     * 获取调整后的剪辑开始时间
     */
    private long getAdjustLeftProgress() {
        // Returns 0 for a negative left edge, otherwise at least MIN_CROP_DURATION: 2 000 gives 5
        // 000, and 12 000 stays 12 000.
        return mLeftProgress < 0 ? 0 : Math.max(mLeftProgress, MIN_CROP_DURATION);
    }

    /**
     * 获取调整后的剪辑结束时间
     */
    private long getAdjustRightProgress() {
        // Caps the right edge at the video length: 35 000 on a 33 000 ms source gives 33 000.
        return Math.min(mRightProgress, mVideoDuration);
    }

    /**
     * 视频帧分析线程
     */
    private final class AnalysisFrameThread extends Thread {
        /**
         * stop is volatile so that a stop issued from onDestroy on the UI thread is seen by this
         * thread.
         */
        private volatile boolean stop;
        private String videoPath;
        private long startPosition;
        private long endPosition;
        private int thumbnailsCount;
        private VideoAnalysisFrameAsyncTask task;

        AnalysisFrameThread(int width, int height, String videoPath, long startPosition, long endPosition, int thumbnailsCount) {
            this.videoPath = videoPath;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.thumbnailsCount = thumbnailsCount;
            task = new VideoAnalysisFrameAsyncTask(width, height);
        }

        /**
         * Sets the flag on both this thread and the task; the task checks its own flag before each
         * frame.
         */
        void stopAnalysis() {
            stop = true;
            if (task != null) {
                task.cancel();
            }
        }

        @Override
        public void run() {
            super.run();
            // A stop issued before the thread began skips extraction entirely.
            if (stop) {
                return;
            }
            if (task != null) {
                task.extractFrames(videoPath, startPosition, endPosition, thumbnailsCount);
            }
        }
    }

    /**
     * 视频帧处理异步任务
     */
    private class VideoAnalysisFrameAsyncTask {
        /**
         * A plain worker object run on AnalysisFrameThread, not an android AsyncTask; its stop
         * flag is checked between frames.
         */
        private volatile boolean stop;
        private int extractW;
        private int extractH;

        VideoAnalysisFrameAsyncTask(int width, int height) {
            this.extractW = width;
            this.extractH = height;
        }

        private String analysisFrame(MediaMetadataRetriever mediaMetadataRetriever, long time) {
            // Positions arrive in ms, and MediaMetadataRetriever expects microseconds.
            time = time * 1000;
            try {
                // Takes the sync frame nearest to the time; a null frame leads to a null return.
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap != null) {
                    bitmap = scaleImage(bitmap);
                    String fileName = null;
                    if (FileUtils.createIfNoExists(TEMP_THUMB_DIR)) {
                        // The file is named by the current ms and the frame's ms time. The path
                        // stays null when the folder cannot be created, and sendThumb still
                        // delivers the item.
                        fileName = TEMP_THUMB_DIR + System.currentTimeMillis() + "_" + time/1000 + ".jpeg";
                        ImgUtils.saveBitmapToFile(bitmap, fileName);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // The scaled bitmap is freed after saving, and only the file path is returned.
                    return fileName;
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            return null;
        }

        private Bitmap scaleImage(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Scales uniformly to extractW, and the height follows the aspect ratio. Example: a
            // 1920x1080 frame scaled to 82 px wide is about 82x46.
            float scale = extractW * 1.0f / bitmapWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            // The full-size frame is freed once the scaled copy exists.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return scaledBitmap;
        }

        private void sendThumb(int pos, String imgPath, long time) {
            // Packs the index and path into a message for mUiHandler; nothing is posted once
            // onDestroy has cleared the handler.
            VideoThumbItem item = new VideoThumbItem();
            item.imagePath = imgPath;
            Message msg = Message.obtain();
            msg.obj = item;
            msg.arg1 = pos;
            msg.what = SEEK_BAR_ANALYSIS_THUMB;
            if (mUiHandler != null) {
                mUiHandler.sendMessage(msg);
            }
        }

        void extractFrames(String videoPath, long startPosition, long endPosition, int thumbnailsCount) {
            MediaMetadataRetriever metadataRetriever = null;
            try {
                metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(videoPath);
                // The spacing puts the first frame at startPosition and the last near endPosition.
                // Example: 0..30 000 with 10 frames gives 3 333 ms steps: 0, 3 333, … 26 664.
                long averageSpace = (endPosition - startPosition) / (thumbnailsCount - 1);
                for (int pos = 0; pos < thumbnailsCount; pos++) {
                    // Checked before every frame so that onDestroy can end the loop early.
                    if (stop) {
                        VLog.v(TAG, "-------ok-stop-stop-->>>>>>>>>");
                        metadataRetriever.release();
                        return;
                    }
                    long position = pos * averageSpace + startPosition;
                    if (pos == thumbnailsCount - 1) {
                        // 最后一帧取结束位置附近
                        if (averageSpace > 1000) {
                            // The last frame is taken 800 ms before the end when frames are more
                            // than one second apart (29 200 in the example above), otherwise at
                            // the end itself.
                            position = endPosition - 800;
                            sendThumb(pos, analysisFrame(metadataRetriever, position), position);
                        } else {
                            position = endPosition;
                            sendThumb(pos, analysisFrame(metadataRetriever, position), position);
                        }
                    } else {
                        sendThumb(pos, analysisFrame(metadataRetriever, position), position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (metadataRetriever != null) {
                    try {
                        metadataRetriever.release();
                    } catch (Exception e) {
                        VLog.e(TAG, e.toString());
                    }
                }
            }
        }


        void cancel() {
            stop = true;
        }
    }

    /**
     * 视频缩略图数据
     */
    private static final class VideoThumbItem {
        /**
         * Carries either a bitmap or a JPEG path; convert prefers the bitmap.
         */
        private Bitmap bitmap;
        private String imagePath;
    }

    /**
     * One fixed-width slot per thumbnail index.
     */
    private static final class VideoThumbAdapter extends BaseRecyclerAdapter<VideoThumbItem> {
        private int itemWidth;

        VideoThumbAdapter(Context context, int itemWidth, int pointCount) {
            super(context, R.layout.video_thumb_list_item);
            this.itemWidth = itemWidth;
            // Pre-filled with nulls so that each index exists before its thumbnail arrives.
            for (int pos = 0; pos < pointCount; pos++) {
                mData.add(null);
            }
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, VideoThumbItem item) {
            ImageView ivThumb = holder.getImageView(R.id.iv_video_thumb_image);
            ViewGroup.LayoutParams params = ivThumb.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                ivThumb.setLayoutParams(params);
            }
            // A null slot leaves the view as bound; a path is loaded with Glide.
            if (item != null && item.bitmap != null) {
                ivThumb.setImageBitmap(item.bitmap);
            } else if (item != null && item.imagePath != null) {
                Glide.with(mContext).load(item.imagePath).into(ivThumb);
            }
        }
    }

    private static final class ControlScrollableManager extends LinearLayoutManager {
        /**
         * initSeekBar sets this before the manager is attached; false blocks horizontal scrolling.
         */
        private boolean canScroll = true;

        ControlScrollableManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            return canScroll;
        }
    }

    //音乐tab
    private static final int MUSIC_TAB_DYNAMIC = 1;//动感
    /**
     * Music tab ids; updateMusicTab also accepts 0 for "no tab selected".
     */
    private static final int MUSIC_TAB_REJOICE = 2;//欢快
    private static final int MUSIC_TAB_LEISURE = 3;//休闲
    private static final int MUSIC_TAB_OFTEN_USE = 4;//常用

    /**
     * 列表标签点击监听
     *
     * @param tab
     */
    private void updateMusicTab(int tab, boolean selectCurrent, int scrollTop) {
        // Highlights one tab (0 for none) and, unless selectCurrent is set, scrolls that tab's
        // group to the left edge. scrollTop is the count of often-used entries ahead of the
        // groups. Example with 3: rejoice scrolls to 5 + 3 = 8, while the often-used tab scrolls
        // to 0.
        switch (tab) {
            case 0://全部未选中
                oftenUseTab.setTextColor(normalTabColor);
                dynamicMusicTab.setTextColor(normalTabColor);
                rejoiceMusicTab.setTextColor(normalTabColor);
                leisureMusicTab.setTextColor(normalTabColor);

                DrawableUtils.updateNonDrawable(this, oftenUseTab);
                DrawableUtils.updateNonDrawable(this, dynamicMusicTab);
                DrawableUtils.updateNonDrawable(this, rejoiceMusicTab);
                DrawableUtils.updateNonDrawable(this, leisureMusicTab);
                if (!selectCurrent) {
                    LinearLayoutManager linearlayout = (LinearLayoutManager)
                            mMusicRecyclerView.getLayoutManager();
                    linearlayout.scrollToPositionWithOffset(START_POSITION + scrollTop, 0);
                }
                break;
            case MUSIC_TAB_DYNAMIC://动感
                oftenUseTab.setTextColor(normalTabColor);
                dynamicMusicTab.setTextColor(selectTabColor);
                rejoiceMusicTab.setTextColor(normalTabColor);
                leisureMusicTab.setTextColor(normalTabColor);

                DrawableUtils.updateNonDrawable(this, oftenUseTab);
                DrawableUtils.updateBottomDrawable(this, dynamicMusicTab, R.drawable.tab_video_music_select);
                DrawableUtils.updateNonDrawable(this, rejoiceMusicTab);
                DrawableUtils.updateNonDrawable(this, leisureMusicTab);
                if (!selectCurrent) {
                    LinearLayoutManager linearlayout = (LinearLayoutManager)
                            mMusicRecyclerView.getLayoutManager();
                    linearlayout.scrollToPositionWithOffset(DYNAMIC_POSITION + scrollTop, 0);
                }
                break;
            case MUSIC_TAB_REJOICE://欢快
                oftenUseTab.setTextColor(normalTabColor);
                dynamicMusicTab.setTextColor(normalTabColor);
                rejoiceMusicTab.setTextColor(selectTabColor);
                leisureMusicTab.setTextColor(normalTabColor);

                DrawableUtils.updateNonDrawable(this, oftenUseTab);
                DrawableUtils.updateNonDrawable(this, dynamicMusicTab);
                DrawableUtils.updateBottomDrawable(this, rejoiceMusicTab, R.drawable.tab_video_music_select);
                DrawableUtils.updateNonDrawable(this, leisureMusicTab);
                if (!selectCurrent) {
                    LinearLayoutManager linearlayout = (LinearLayoutManager)
                            mMusicRecyclerView.getLayoutManager();
                    linearlayout.scrollToPositionWithOffset(REJOICE_POSITION + scrollTop, 0);
                }
                break;
            case MUSIC_TAB_LEISURE://休闲
                oftenUseTab.setTextColor(normalTabColor);
                dynamicMusicTab.setTextColor(normalTabColor);
                rejoiceMusicTab.setTextColor(normalTabColor);
                leisureMusicTab.setTextColor(selectTabColor);

                DrawableUtils.updateNonDrawable(this, oftenUseTab);
                DrawableUtils.updateNonDrawable(this, dynamicMusicTab);
                DrawableUtils.updateNonDrawable(this, rejoiceMusicTab);
                DrawableUtils.updateBottomDrawable(this, leisureMusicTab, R.drawable.tab_video_music_select);
                if (!selectCurrent) {
                    LinearLayoutManager linearlayout = (LinearLayoutManager)
                            mMusicRecyclerView.getLayoutManager();
                    linearlayout.scrollToPositionWithOffset(LEISURE_POSITION + scrollTop, 0);
                }
                break;
            case MUSIC_TAB_OFTEN_USE://常用
                oftenUseTab.setTextColor(selectTabColor);
                dynamicMusicTab.setTextColor(normalTabColor);
                rejoiceMusicTab.setTextColor(normalTabColor);
                leisureMusicTab.setTextColor(normalTabColor);

                DrawableUtils.updateBottomDrawable(this, oftenUseTab, R.drawable.tab_video_music_select);
                DrawableUtils.updateNonDrawable(this, dynamicMusicTab);
                DrawableUtils.updateNonDrawable(this, rejoiceMusicTab);
                DrawableUtils.updateNonDrawable(this, leisureMusicTab);
                if (!selectCurrent) {
                    LinearLayoutManager linearlayout = (LinearLayoutManager)
                            mMusicRecyclerView.getLayoutManager();
                    linearlayout.scrollToPositionWithOffset(START_POSITION, 0);
                }
                break;
        }
    }

    private void updateMusicTabNotScroll(int tab) {
        // Used from the list's own scroll listener, where scrolling again would fight the user's
        // gesture.
        updateMusicTab(tab, true, 0);
    }

    private void downloadMusic(BaseRecyclerViewHolder holder, int position, String url) {
        // An empty URL ends here silently, and no network ends here with a toast.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!NetworkUtils.isInternetConnected()) {
            VToast.makeLong(getString(R.string.track_rank_no_network_alert));
            return;
        }
        HttpDownloader downloader = new HttpDownloader(true, 25);
        downloader.bandwidthMode = 2;
        TaskAsyncTask taskAsyncTask = null;
        // The file is saved under the music cache folder with the remote file name.
        String destFile = StorageMgr.CACHE_PATH_MUSIC + FileUtils.getFileName(url);
        String fileName = FileUtils.getFileName(destFile);
        File localFile = new File(destFile);
        MusicDownloadProgressView progressView = (MusicDownloadProgressView) holder.getView(R.id.download_progress_view);
        int percent = progressView.getProgress();
        // A progress between 1 and 99 means a download for this row is already running, so a
        // second tap is ignored.
        if (percent > 0 && percent < 100) {
            return;
        }

        // An existing file is not downloaded again; the tap only shows a toast.
        if (localFile.exists()) {
            VLog.v(TAG, "music file is exists");
            VToast.makeLong(R.string.title_file_has_download);
            return;
        }
        // The thread updates the row and selects the track when it is done.
        taskAsyncTask = new TaskAsyncTask("download_video_music", url, holder, position, fileName, downloader, localFile);
        taskAsyncTask.start();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        // Music tab taps pass the often-used count as the scroll offset for the group positions.
        switch (v.getId()) {
            case R.id.tv_often_use_music:
                updateMusicTab(MUSIC_TAB_OFTEN_USE, false, oftenUseMusicCount);
                break;
            case R.id.tv_dynamic_music:
                updateMusicTab(MUSIC_TAB_DYNAMIC, false, oftenUseMusicCount);
                break;
            case R.id.tv_rejoice_music:
                updateMusicTab(MUSIC_TAB_REJOICE, false, oftenUseMusicCount);
                break;
            case R.id.tv_leisure_music:
                updateMusicTab(MUSIC_TAB_LEISURE, false, oftenUseMusicCount);
                break;
            case R.id.iv_music_tailor:
                showMusicFilterView();
                break;
            case R.id.tv_mute:
            case R.id.iv_mute:
                toggleMute();
                break;
            case R.id.btn_cancel:
                showExitFilterDialog();
                break;
            case R.id.btn_confirm:
                // The style is saved off the UI thread first. The result callback then sends a
                // notification and starts cropAndShare, so the saved style is in place before
                // sharing.
                AsyncUtils.execute(() -> saveSRStyle(), result -> {
                    AppLib.getInstance().localResMgr.notifyMessage(143392, null);
                    cropAndShare();
                });
                break;
            case R.id.btn_more_music:
                // The more-music screen is given a length capped at 30 s; its result comes back in
                // onActivityResult.
                StartActivityHelper.routeToMoreMusicForResult(VideoFilterActivity.this, Math.min(30000L, mCropVideoDuration));
                break;
            case R.id.btn_more_sr_type:
                PiStoreIntents.routeToPiStoreDetail(this, "srSkin", "");
                break;
            case R.id.btn_sr:
                // The SR toggle shows or hides the overlay preview, and mIsAddOverlay follows it
                // for the home-key receiver.
                mIsSrOpen = !mIsSrOpen;
                mIsAddOverlay = mIsSrOpen;
                mSportHandlerView.setVisibility(mIsSrOpen ? View.VISIBLE : View.GONE);
                mBtnSr.setBackgroundResource(mIsSrOpen ? R.drawable.ic_sr_open : R.drawable.ic_sr_close);
                break;
            case R.id.btn_quality:
                mIsKeepQuality = !mIsKeepQuality;
                DrawableUtils.updateLeftDrawable(this, mBtnQuality, mIsKeepQuality ? R.drawable.ic_checkbox_quality_sel : R.drawable.ic_checkbox_quality_nor);
                break;
            case R.id.btn_video_filter_crop:
                // Tapping the tab already shown does nothing.
                if (mTabStatus == TAB_CROP) {
                    break;
                }
                updateBottomViews(TAB_CROP);
                break;
            case R.id.btn_video_filter_music:
                if (mTabStatus == TAB_MUSIC) {
                    break;
                }
                updateBottomViews(TAB_MUSIC);
                break;
            case R.id.tv_sr_style:
                if (mTabStatus == TAB_SR_STYLE) {
                    break;
                }
                updateBottomViews(TAB_SR_STYLE);
                break;
            default:
                break;

        }
    }

    private void showMusicFilterView() {
        // Opens the music trim controls in a bottom sheet; a new dialog is built on each call.
        if (musicFilterViewContainer != null) {
            ViewGroup parent = (ViewGroup) musicFilterViewContainer.getParent();
            if (parent != null) {
                // The container is detached from its layout parent first, since a view can have
                // only one parent.
                parent.removeView(musicFilterViewContainer);
            }

            ImageView ivCancel = musicFilterViewContainer.findViewById(R.id.iv_music_filter_cancel);
            ImageView ivConfirm = musicFilterViewContainer.findViewById(R.id.iv_music_filter_confirm);
            TextView nameTv = musicFilterViewContainer.findViewById(R.id.tv_music_filter_name);

            BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(musicFilterViewContainer);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setDimAmount(0.0f);
            }
            ViewGroup containerLayout = (ViewGroup) musicFilterViewContainer.getParent();
            // The sheet's own container gets a transparent background, and the window is not
            // dimmed.
            containerLayout.setBackgroundResource(android.R.color.transparent);

            ivCancel.setOnClickListener(v -> dialog.dismiss());
            ivConfirm.setOnClickListener(v -> {
                float start = musicFilterView.getStartTime();
                float end = musicFilterView.getEndTime();
                // With no track selected, the confirm button does nothing and the sheet stays
                // open.
                if (currMusicBean == null) return;
                musicFilterView.setCacheStartTime(start);
                musicFilterView.setCacheEndTime(end);
                // The chosen range becomes the track's start and end and is stored in the
                // temporary often-used list.
                currMusicBean.start = (long) start;
                currMusicBean.end = (long) end;
                LocalMediaUtils.saveToPref(this, "often_use_music_temp_list", currMusicBean);
                dialog.dismiss();
            });
            nameTv.setText(mMixAudioName);
            // On close, the container is hidden and the view's range is reset.
            dialog.setOnDismissListener(dialogInterface -> {
                musicFilterViewContainer.setVisibility(View.INVISIBLE);
                musicFilterView.resetStartAndEnd();
            });
            musicFilterViewContainer.setVisibility(View.VISIBLE);
            dialog.show();
        }
    }

    @WorkerThread
    private boolean saveSRStyle() {
        // When checked, the selected style becomes global: its ware is marked active if found, the
        // global style value is stored in VParams, and every existing video in the database gets
        // this srInfo. When unchecked, only the source record is saved. Always returns true.
        if(cbSRStyle.isChecked()){
            AppLib instance = AppLib.getInstance();
            SRInfoBean currentSRInfo = CollectionUtils.findOrNull(srInfoAdapter.getData(), item -> item.getSrInfo() == originVideo.srInfo);
            if(currentSRInfo!=null&&currentSRInfo.getWareDetailInfoBean()!=null) {
                instance.wareService.getWareStatusDao().updateActiveStatus("dev_all", "srSkin", currentSRInfo.getWareDetailInfoBean().getCode(), 0);
            }else{
                VLog.e("VideoFilterActivity","no WareDetailInfoBean ");
            }
            instance.localResMgr.SRStyle = originVideo.srInfo;
            VParams.putParam("sr_style_tagint", instance.localResMgr.SRStyle);

            for (VVideo item : AppLib.getInstance().localResMgr.videoDao.queryAllExist()) {
                item.srInfo = originVideo.srInfo;
                AppLib.getInstance().localResMgr.videoDao.update(item);
            }
        }else if (originVideo != null) {
            AppLib.getInstance().localResMgr.videoDao.update(originVideo);
        }
        return true;
    }

    /**
     * 静音切换
     */
    private void toggleMute() {
        // Player mute follows the flag, and doShare passes the flag on.
        isMute = !isMute;
        AbsMediaPlayerLib mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setMute(isMute);
        }
        muteIv.setImageResource(isMute ? R.drawable.ic_video_music_mute : R.drawable.ic_video_music_voice_on);
        muteTv.setText(isMute ? R.string.title_video_music_mute : R.string.title_video_music_open);
    }

    /**
     * 底部tab布局切换
     */
    private void updateBottomViews(@TabStatus int tab) {
        // Shows the panels of the chosen tab, hides the others, and restyles each tab button.
        mTabStatus = tab;
        // Crop
        DrawableUtils.updateDrawable(this, mBtnVideoCrop, 0, tab == TAB_CROP ? R.drawable.ic_video_filter_crop_sel : R.drawable.ic_video_filter_crop_nor, 0, tab == TAB_CROP ? R.drawable.video_filter_bottom_tab_line : 0);
        mBtnVideoCrop.setTextColor(tab == TAB_CROP ? ContextCompat.getColor(this, R.color.white_full) : ContextCompat.getColor(this, R.color.color_707070));
        mTvCropTotalTime.setVisibility(tab == TAB_CROP ? View.VISIBLE : View.GONE);
        mTvCropStartTime.setVisibility(tab == TAB_CROP ? View.VISIBLE : View.GONE);
        mTvCropEndTime.setVisibility(tab == TAB_CROP ? View.VISIBLE : View.GONE);
        mRangeSeekParentLayout.setVisibility(tab == TAB_CROP ? View.VISIBLE : View.GONE);
        // Music
        DrawableUtils.updateDrawable(this, mBtnVideoMusic, 0, tab == TAB_MUSIC ? R.drawable.ic_video_filter_music_sel : R.drawable.ic_video_filter_music_nor, 0, tab == TAB_MUSIC ? R.drawable.video_filter_bottom_tab_line : 0);
        mBtnVideoMusic.setTextColor(tab == TAB_MUSIC ? ContextCompat.getColor(this, R.color.white_full) : ContextCompat.getColor(this, R.color.color_707070));
        mMusicRecyclerView.setVisibility(tab == TAB_MUSIC ? View.VISIBLE : View.GONE);
        mBtnMoreMusic.setVisibility(tab == TAB_MUSIC ? View.VISIBLE : View.GONE);
        musicTitleLayout.setVisibility(tab == TAB_MUSIC ? View.VISIBLE : View.GONE);
        // The first opening of the music tab clears its badge for good via VParams.
        if (tab == TAB_MUSIC && !isVideoMusicTabClick) {
            newTagIv.setVisibility(View.GONE);
            VParams.putParam("video_music_click_flag_tagboolean", Boolean.TRUE);
        }

        //SR style
        DrawableUtils.updateDrawable(this, tvSRStyle, 0, tab == TAB_SR_STYLE ? R.drawable.sr_style_select : R.drawable.sr_style_normal, 0, tab == TAB_SR_STYLE ? R.drawable.video_filter_bottom_tab_line : 0);
        tvSRStyle.setTextColor(tab == TAB_SR_STYLE ? ContextCompat.getColor(this, R.color.white_full) : ContextCompat.getColor(this, R.color.color_707070));
        rvSRStyle.setVisibility(tab == TAB_SR_STYLE ? View.VISIBLE : View.GONE);
        //更多样式未使用，同时隐藏选样
        mBtnMoreSrType.setVisibility(View.GONE);
        // The "apply to all" checkbox appears only on the style tab, and only when the selected
        // entry is neither 2 nor -200.
        if (srInfoAdapter != null) {
            SRInfoBean currentSrInfo = srInfoAdapter.getCurrentSrInfo();
            boolean isOpenSrModeVisible = currentSrInfo != null && currentSrInfo.getSrInfo() == 2;
            //未开启SR时隐藏选样
            boolean isDefaultVisible = currentSrInfo != null && currentSrInfo.getSrInfo() == -200;
            if (tab == TAB_SR_STYLE && !isOpenSrModeVisible && !isDefaultVisible) {
                cbSRStyle.setVisibility(View.VISIBLE);
            } else {
                cbSRStyle.setVisibility(View.GONE);
            }
        }
        // The first opening of the style tab clears its badge for good.
        if (tab == TAB_SR_STYLE) {
            findViewById(R.id.iv_sr_style_new).setVisibility(View.GONE);
            VParams.putParam("sr_style_click_flag_tagboolean", Boolean.TRUE);
        }
    }

    /**
     * 显示 dialog
     */
    private void showExitFilterDialog() {
        // Confirm finishes the activity; cancel keeps the user editing.
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setSimpleDes(getString(R.string.exit_filter_dialog_content));
        dialog.setSimpleConfirmTxt(getString(R.string.exit_filter_dialog_confirm_txt));
        dialog.setSimpleCancelTxt(getString(R.string.exit_filter_dialog_cancel_txt));
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit dialog instead of finishing directly.
        showExitFilterDialog();
    }

    /**
     * 音乐下载线程
     */
    private class TaskAsyncTask extends Thread {
        /**
         * Fields captured for one download; holder and position identify the row to update.
         */
        String threadName;
        String remoteUrl;
        BaseRecyclerViewHolder holder;
        int position;
        String fileName;
        HttpDownloader downloader;
        File localFile;

        TaskAsyncTask(String threadName, String url, BaseRecyclerViewHolder holder, int position, String fileName, HttpDownloader downloader, File localFile) {
            super(threadName);
            this.threadName = threadName;
            this.remoteUrl = url;
            this.holder = holder;
            this.position = position;
            this.fileName = fileName;
            this.downloader = downloader;
            this.localFile = localFile;
        }

        @Override
        public void run() {
            MusicDownloadProgressView progressView = (MusicDownloadProgressView) holder.getView(R.id.download_progress_view);
            // The old progress is kept so the row can be restored if the download fails.
            int percent = progressView.getProgress();
            ImageView mIvDownload = holder.getImageView(R.id.iv_download);
            runOnUiThread(() -> {
                progressView.setProgress(0);
                mIvDownload.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            });

            // The code after this call treats the download as finished. Percent is start /
            // totalSize * 100 truncated, held at 99 until the file check; for example, 512 000 of
            // 1 024 000 shows 50. A total of 0 updates nothing.
            downloader.download(remoteUrl, localFile.getAbsolutePath(), (byte[] buffer, int start, int end, int totalSize) -> {
                if (totalSize != 0) {
                    int mPercent = (int) ((float) start / totalSize * 100);
                    if (mPercent == 100) {
                        mPercent = 99;
                    }
                    final int shownPercent = mPercent;
                    runOnUiThread(() -> progressView.setProgress(shownPercent));
                }
            });
            runOnUiThread(() -> {
                // A file on disk means success. The item is marked downloaded, selected and played
                // with the video, its range is reset to the whole track, and it is stored in the
                // temporary often-used list.
                if (localFile.exists()) {
                    LocalMusicBean item = (LocalMusicBean) mFilterMusicAdapter.getItem(position);
                    item.path = localFile.getAbsolutePath();
                    item.isDownload = true;
                    VLog.v(TAG, "run::" + item.path);
                    progressView.setVisibility(View.GONE);
                    mIvDownload.setVisibility(View.GONE);
                    isSelectItemDownload = true;
                    mFilterMusicAdapter.toggleSelection(position);
                    videoStart(mLeftProgress, item, false);
                    mMixAudioName = item.name;
                    currMusicBean = item;
                    item.start = 0;
                    item.end = 0;
                    LocalMediaUtils.saveToPref(VideoFilterActivity.this, "often_use_music_temp_list", item);
                } else {
                    // On failure the earlier progress and the download icon are restored.
                    progressView.setProgress(percent);
                    progressView.setVisibility(View.GONE);
                    mIvDownload.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 重置标签样式
     */
    private void resetTabState() {
        // Same as updateMusicTab(0, ...) without the scroll.
        oftenUseTab.setTextColor(normalTabColor);
        dynamicMusicTab.setTextColor(normalTabColor);
        rejoiceMusicTab.setTextColor(normalTabColor);
        leisureMusicTab.setTextColor(normalTabColor);
        DrawableUtils.updateNonDrawable(this, oftenUseTab);
        DrawableUtils.updateNonDrawable(this, dynamicMusicTab);
        DrawableUtils.updateNonDrawable(this, rejoiceMusicTab);
        DrawableUtils.updateNonDrawable(this, leisureMusicTab);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any request code is handled, but only RESULT_OK with extras is read. onResume runs after
        // this and consumes the flag.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    useOftenFirst = bundle.getBoolean(StartActivityHelper.USE_OFTEN_FIRST, false);
                }
                break;
        }
    }

    /**
     * 音乐列表适配器
     */
    final class FilterMusicAdapter extends BaseRecyclerAdapter<LocalMusicBean> {
        /**
         * Selected flag per position. onResume also stores an entry at key -1, which
         * clearSelection skips.
         */
        private SparseBooleanArray itemSelectedMap;
        private SparseIntArray itemSelectTypeMap;
        /**
         * -1 means no selection.
         */
        private int lastSelectedPosition = -1;
        private Context context;

        FilterMusicAdapter(Context context, List<LocalMusicBean> data) {
            super(context, R.layout.video_filter_music_list_item, data);
            this.context = context;
            itemSelectedMap = new SparseBooleanArray();
            itemSelectTypeMap = new SparseIntArray();

        }

        /**
         * 开始音乐图标动画
         */
        void startMusicPlayAnim(ImageView imageView, ImageView playingView, final int position) {
            VLog.v(TAG, "musicPlayAnimStart");
            // One rotation per 7.2 s, repeating. The same instance is given to both views and set
            // only when a view has none, so rebinding does not restart it.
            RotateAnimation rAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rAnimation.setRepeatCount(Animation.INFINITE);
            rAnimation.setDuration(7200);
            rAnimation.setFillAfter(true);
            rAnimation.setInterpolator(new LinearInterpolator());
            VLog.v(TAG, "animation:" + imageView.getAnimation() + "position:" + position);
            if (imageView.getAnimation() == null)
                imageView.setAnimation(rAnimation);
            if (playingView.getAnimation() == null)
                playingView.setAnimation(rAnimation);
        }

        /**
         * 选择列表子项
         *
         * @param position
         */
        void selectItem(int position) {
            // Single selection: the previous position is cleared, both rows are redrawn, and the
            // trim icon appears.
            itemSelectedMap.put(position, true);
            if (lastSelectedPosition != position) {
                itemSelectedMap.put(lastSelectedPosition, false);
            }
            notifyItemChanged(position);
            notifyItemChanged(lastSelectedPosition);
            lastSelectedPosition = position;
            ivMusicTailor.setVisibility(View.VISIBLE);
        }

        /**
         * 清除选择
         */
        void clearSelection() {
            // Clears the first selected non-negative position; -1 entries are skipped.
            for (int i = 0; i < itemSelectedMap.size(); i++) {
                int key = itemSelectedMap.keyAt(i);
                if (key >= 0 && itemSelectedMap.valueAt(i)) {
                    itemSelectedMap.put(key, false);
                    notifyItemChanged(key);
                    lastSelectedPosition = -1;
                    ivMusicTailor.setVisibility(View.GONE);
                    break;
                }
            }
        }

        /**
         * 切换选择
         */
        void toggleSelection(int position) {
            // Toggles the position; selecting a new one clears the previous one, as selectItem
            // does.
            if (itemSelectedMap.get(position)) {
                itemSelectedMap.put(position, false);
                notifyItemChanged(position);
                lastSelectedPosition = -1;
                ivMusicTailor.setVisibility(View.GONE);
            } else {
                itemSelectedMap.put(position, true);
                if (lastSelectedPosition != position) {
                    itemSelectedMap.put(lastSelectedPosition, false);
                }
                notifyItemChanged(position);
                notifyItemChanged(lastSelectedPosition);
                lastSelectedPosition = position;
                ivMusicTailor.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void convert(final BaseRecyclerViewHolder holder, int position, LocalMusicBean info) {
            VLog.v(TAG, "convert;position" + position);
            CircleImageView iconIv = holder.itemView.findViewById(R.id.iv_music_item);
            MarqueeTextView nameTv = (MarqueeTextView) holder.getView(R.id.tv_music_name);
            View dividerView = holder.getView(R.id.video_filter_music_item_divider);
            ImageView maskView = holder.getImageView(R.id.iv_music_mask);
            ImageView playingView = holder.getImageView(R.id.iv_music_playing);
            ImageView circleIcon = holder.getImageView(R.id.iv_music_circle);
            ImageView downloadView = holder.getImageView(R.id.iv_download);
            MusicDownloadProgressView progressView = (MusicDownloadProgressView) holder.getView(R.id.download_progress_view);

            nameTv.setText(info.name);
            int ic_defalt_music = info.imgSrcId;
            // Items without an image id borrow one from the default track with the same name.
            if (ic_defalt_music == 0) {
                for (LocalMusicBean b : localMusicBeans) {
                    if (info.name.equals(b.name)) {
                        ic_defalt_music = b.imgSrcId;
                        break;
                    }
                }
            }
            // A cover path wins over the image id, and disk caching is off.
            if (info.coverPath != null && !info.coverPath.isEmpty()) {
                Glide.with(context).load(info.coverPath).asBitmap()
                        .placeholder(R.drawable.ic_music_cover_horizontal_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(iconIv);
            } else {
                Glide.with(context).load(ic_defalt_music).asBitmap()
                        .placeholder(R.drawable.ic_music_cover_horizontal_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(iconIv);
            }
            boolean isSelect = itemSelectedMap.get(position);
            int type = itemSelectTypeMap.get(position);
            VLog.v(TAG, "itemSelectedMap" + itemSelectedMap.toString() + ":" + itemSelectTypeMap.toString());

            VLog.v(TAG, "convert;position" + position + ":" + isSelect + ":" + type);
            LocalMusicBean item = mData.get(position);
            boolean isDownloaded = item.isDownload;

            // Selected rows hide the mask and ring, show the playing icon, spin the cover and
            // scroll the name.
            maskView.setVisibility(isSelect ? View.GONE : View.VISIBLE);
            playingView.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            circleIcon.setVisibility(isSelect ? View.GONE : View.VISIBLE);
            if (isSelect) {
                VLog.v(TAG, "ivMusicImage startAnimation");
                startMusicPlayAnim(iconIv, playingView, position);
                if (!nameTv.isSelected()) {
                    nameTv.setSelected(true);
                    nameTv.setScrollEnable(true);
                }
            } else {
                VLog.v(TAG, "ivMusicImage clearAnimation" + position);
                iconIv.clearAnimation();
                nameTv.setSelected(false);
                nameTv.setScrollEnable(false);
            }

            if (isDownloaded) {
                downloadView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else {
                downloadView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
            }
            // Shows a divider after the last item of a group, except for the final item of the
            // list.
            dividerView.setVisibility(info.isEnd && position != (mData.size() - 1) ? View.VISIBLE : View.GONE);
            nameTv.setTextColor(ContextCompat.getColor(mContext, isSelect ? R.color.white_full : R.color.color_575B63));
        }


        @Override
        public void onViewAttachedToWindow(@NonNull BaseRecyclerViewHolder holder) {
            VLog.v(TAG, "onViewAttachedToWindow;position" + holder.getAdapterPosition());
            super.onViewAttachedToWindow(holder);
            // Rows are recycled and reattached, so the spin is restarted for the selected position
            // and cleared for all others.
            int position = holder.getAdapterPosition();
            if(position==lastSelectedPosition) {
                //滑动时恢复状态
                if (position == -1) return;
                ImageView iconIv = holder.getImageView(R.id.iv_music_item);
                ImageView playIv = holder.getImageView(R.id.iv_music_playing);
                startMusicPlayAnim(iconIv, playIv, position);
            }else{
                ImageView iconIv = holder.getImageView(R.id.iv_music_item);
                ImageView playIv = holder.getImageView(R.id.iv_music_playing);
                iconIv.clearAnimation();
                playIv.clearAnimation();
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull BaseRecyclerViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enables the red length highlight from now on.
        mIsInit = false;
        // Refreshes the download flags on the current data before the list is replaced.
        updateMusicItemDownloadStatus();
        ArrayList<LocalMusicBean> musicList = LocalMediaUtils.getLocalDefaultMusicWithOften(this, MUSIC_LIMIT);
        // Fresh list: often-used entries first, then MUSIC_LIMIT tracks per group.
        mFilterMusicAdapter.removeAll();
        mFilterMusicAdapter.addListData(musicList);
        mFilterMusicAdapter.itemSelectedMap.put(-1, true);
        mFilterMusicAdapter.itemSelectTypeMap.put(-1, -1);
        // A selected track missing from the new list (compared by name) is dropped, and the
        // selection is cleared.
        if (currMusicBean != null) {
            boolean missing = true;
            for (LocalMusicBean item : musicList) {
                if (item.name.equals(currMusicBean.name)) {
                    missing = false;
                    break;
                }
            }
            if (missing) {
                currMusicBean = null;
                mFilterMusicAdapter.clearSelection();
            }
        }

        // The new often-used count feeds the tab mapping, and the often-used tab is hidden when
        // there are none.
        oftenUseMusicCount = LocalMediaUtils.getOftenUseMusicCount(this);
        boolean oftenHasData = (oftenUseMusicCount > 0);
        // A 1 px scroll lets the list's scroll listener recompute the highlighted tab.
        mMusicRecyclerView.scrollBy(1, 0);
        oftenUseTab.setVisibility(oftenHasData ? View.VISIBLE : View.GONE);
        // Playback starts one second later on the handler, and the dialog is hidden at that point.
        showWaitingDialog();
        // After returning from the more-music screen with the flag set, the first entry of the
        // persistent often-used list becomes the track. A copy with end 0 is stored in both lists,
        // and item 0 is selected and played from its start.
        if (useOftenFirst) {
            ArrayList<LocalMusicBean> temp = LocalMediaUtils.getPrefMusicList(this, "often_use_music_list");
            if (!temp.isEmpty()) {
                currMusicBean = temp.get(0);
                mMixAudioName = currMusicBean.name;
                LocalMusicBean bean = currMusicBean.clone();
                bean.end = 0;
                LocalMediaUtils.saveToPref(this, "often_use_music_list", bean);
                LocalMediaUtils.saveToPref(this, "often_use_music_temp_list", bean);
            }
            lastSelectPosition = 0;
            isSelectItemDownload = true;
            mFilterMusicAdapter.selectItem(0);
            mMusicRecyclerView.scrollToPosition(0);
            updateMusicTabNotScroll(MUSIC_TAB_OFTEN_USE);
            mUiHandler.postDelayed(() -> {
                videoStart(mLeftProgress, currMusicBean, true);
                hideWaitingDialog();
            }, 1000);
            // Reset so the next resume does not repeat the selection.
            useOftenFirst = false; //优先播放音频标志恢复
        } else {
            mUiHandler.postDelayed(() -> {
                videoStart(mLeftProgress);
                hideWaitingDialog();
            }, 1000);
        }
        // The music view gets the clip length capped at 30 s; its replay action restarts only the
        // video and the pointer.
        musicFilterView.setVideoDuration(Math.min(30000L, mCropVideoDuration));
        musicFilterView.setVideoReplayAction(() -> {
            if (!mIsSeeking && mPlaySurfaceView != null) {
                mPlaySurfaceView.playVideo(mSrcVideoPath, mLeftProgress, null);
                cancelPointerAnim();
                animVideoPointer();
            }
        });
    }

    /**
     * 更新UI状态
     */
    final void updateMusicItemDownloadStatus() {
        List<LocalMusicBean> list = mFilterMusicAdapter.getData();
        if (list == null || mFilterMusicAdapter == null) return;
        for (LocalMusicBean item : list) {
            // isDownload is recomputed from whether the local path is present.
            item.isDownload = LocalMediaUtils.isMusicDownload(item.path);
        }
        mFilterMusicAdapter.notifyDataSetChanged();
    }

    private final class SRInfoAdapter extends BaseRecyclerAdapter<SRInfoBean> {
        /**
         * Index of the highlighted style.
         */
        private int currentPosition = 0;


        public SRInfoAdapter(Context context, List<SRInfoBean> list) {
            super(context, R.layout.video_filter_sr_style_list_item, list);
        }

        public SRInfoBean getCurrentSrInfo() {
            if (mData == null) {
                return null;
            }
            // Returns null when the index is out of range.
            if (currentPosition >= mData.size()) {
                return null;
            }
            return mData.get(currentPosition);
        }

        public void setCurrentPosition(int position) {
            // Redraws all rows so the old highlight clears.
            currentPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, final int position, final SRInfoBean item) {
            ImageView cover = (ImageView) holder.getView(R.id.iv_item_sr_style);
            ImageView coverbg = (ImageView) holder.getView(R.id.iv_item_sr_style_bg);
            TextView tvStyle = (TextView) holder.getView(R.id.tv_item_sr_style);

            // Uses the built-in image id when set, otherwise an image path with a default
            // placeholder.
            if (item.getDrawableSrcId() != 0) {
                GlideUtils.loadImage(VideoFilterActivity.this.getContext(), Integer.valueOf(item.getDrawableSrcId()), coverbg);
            } else {
                GlideUtils.loadImageWithDiskCacheAll(VideoFilterActivity.this.getContext(), item.getDrawableSrcStr(), R.drawable.ic_media_cover_default, coverbg);
            }
            cover.setImageResource(position == currentPosition ? R.drawable.bg_sr_style_item_select : R.drawable.bg_sr_style_item_normal);
            tvStyle.setText(item.getTitleStr(VideoFilterActivity.this.getContext()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases resources in order: pointer, thumbnail folder, receiver, overlay managers,
        // extraction thread, handler (nulled so sendThumb stops posting), strip listener, player
        // and message registration. The temporary often-used list is then copied back and the
        // dialog dismissed.
        cancelPointerAnim();
        FileUtils.DeleteFolder(TEMP_THUMB_DIR, null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHomeReceiver);
        if (mSportHandlerMgr != null) {
            mSportHandlerMgr.onDestry();
            mSportHandlerMgr = null;
        }
        if (mSportWaterMgr != null) {
            mSportWaterMgr.onDestry();
            mSportWaterMgr = null;
        }
        if (mAnalysisThread != null) {
            mAnalysisThread.stopAnalysis();
            mAnalysisThread = null;
        }
        if (mUiHandler != null) {
            mUiHandler.destroy();
            mUiHandler = null;
        }
        if (mVideoThumbRecyclerView != null) {
            mVideoThumbRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        if (mPlaySurfaceView != null) {
            mPlaySurfaceView.destory();
            mPlaySurfaceView = null;
        }
        mVideoMgr.unRegister(this);
        //拷贝旧数据
        LocalMediaUtils.copyTempToOften(this);
        hideWaitingDialog();
        mWaitingDialog = null;
    }

    @Override
    protected void onPause() {
        // When finishing, the music view pauses and the shared single player is released;
        // videoStop in onStop then skips stopping the music.
        if (isFinishing()) {
            musicFilterView.pause();
            MySingleMediaPlayer.getInstance().releaseMediaPlayer();
        }
        super.onPause();
        // The video is paused after the base call.
        videoPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the video, the music (unless finishing) and the pointer.
        videoStop();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // 不还原设备wifi
        return false;
    }

    /**
     * Music panel, assigned in initViews and hidden in exposure mode.
     */
    private FrameLayout musicLayout;

    private void initSportWaterMark() {
        // Speed info is loaded in the background when an id was passed, and given to both overlay
        // views.
        if (measureSpeedId != 0) {
            AsyncUtils.execute(() -> LocalStoryService.instance().queryByIdMeasureSpeedInfo(measureSpeedId), result -> {
                MeasureSpeedInfo speedInfo = (MeasureSpeedInfo) result;
                mSportHandlerView.setMeasureSpeedInfo(speedInfo);
                mSportHandlerViewWater.setMeasureSpeedInfo(speedInfo);
            });
        }
        // Created in every mode, before the exposure check, so the home-key receiver and cropVideo
        // can reach it.
        mSportHandlerMgr = new SportHandlerMgr(mSportHandlerView, mSportHandlerViewWater, getMediaPlayer());
        // Exposure mode hides the style panel and skips the analysis.
        if (mIsShareExposure) {
            flSRStyle.setVisibility(View.GONE);
            return;
        }

        // The callback receives whether the source has overlay data and returns mIsSrOpen to the
        // manager.
        mSportHandlerMgr.startAnlyData(mSrcVideoPath, null, mVideoDuration, measureSpeedId != 0, o -> {
            boolean hasSr = (Boolean) o;
            isPreSr = hasSr;
            // The style panel is shown only when there is data, the switch extra is enabled and a
            // database record exists.
            flSRStyle.setVisibility(hasSr && srSwitchEnable && originVideo != null ? View.VISIBLE : View.GONE);
            if (!hasSr) {
                mIsSrOpen = false;
            }
            if (hasSr && originVideo != null) {
                // The style list is built in the background from the "srSkin" wares, then handed
                // to initSRAdapter.
                AsyncUtils.execute(() -> {
                    ArrayList<SRInfoBean> srInfoList = new ArrayList<>();
                    List<WareDetailInfoBean> wareDetailInfoBeans = AppLib.getInstance().wareService.getWareDao().queryAll("srSkin");
                    WareStatusBean query = AppLib.getInstance().wareService.getWareStatusDao().query("dev_all");
                    // Ware status is updated from the unlocked list when one exists.
                    if (query != null && !CollectionUtils.isNullOrEmpty(query.getWareUnlockedBeans())) {
                        CollectionUtils.foreach(wareDetailInfoBeans, wareDetailInfoBean -> wareDetailInfoBean.setCurrentStatus(query.getWareUnlockedBeans()));

                    }
                    // The default ware has extendType 0; the extras exclude status 2 and type 0.
                    WareDetailInfoBean defaultWare = CollectionUtils.findOrNull(wareDetailInfoBeans, srStyle -> srStyle.getExtendType() == 0);
                    List<WareDetailInfoBean> extraWares = CollectionUtils.filter(wareDetailInfoBeans, srStyle -> srStyle.getCurrentStatus() != 2 && srStyle.getExtendType() != 0);
                    //未开启
                    srInfoList.add(SRInfoBean.Factory.createLocal(-200));
                    //默认样式
                    srInfoList.add(SRInfoBean.Factory.createLocal(0).setWareDetailInfoBean(defaultWare));
                    // List order: the -200 entry (index 0, overlay off), the default style, an
                    // extra local style with value 2 when the record's model string matches, then
                    // the extras.
                    if (VerConstant.isModelMatch("DDPai X5Pro", originVideo.model)) {
                        srInfoList.add(SRInfoBean.Factory.createLocal(2));
                    }
                    CollectionUtils.foreach(extraWares, item -> srInfoList.add(SRInfoBean.Factory.create(item.getExtendType(), item.getCoverPath(), item.getName()).setWareDetailInfoBean(item)));
                    return srInfoList;
                }, result -> {
                    initSRAdapter((ArrayList<SRInfoBean>) result);
                });
            }
            return mIsSrOpen;
        });
    }

}
