/*
 * Hosts a three-tab album screen for a car display. It lists either media stored on the phone or
 * files on a connected camera, chosen once from a launch intent flag, and shows the picked file as
 * a playing video or a decoded image. Three list views are built in loadAlbumViews and kept in
 * mAlbumViewList by tab index; only the one at mCurrentAlbumIndex sits in the container, and their
 * select and click callbacks drive the titles, the player and the download and delete buttons.
 * onCreate must run initViews, loadAlbumViews, initScreen and initListener in that order, and
 * onDestroy removes every listener registered during setup.
 */
package com.bririrex.app.ui.hicar.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.hicar.handle.HicarAlbumImageModeView;
import com.bririrex.app.ui.hicar.handle.HicarAlbumListDisplay;
import com.bririrex.app.ui.hicar.handle.HicarAlbumUrgentModeView;
import com.bririrex.app.ui.hicar.handle.HicarAlbumVideoModeView;
import com.bririrex.app.ui.hicar.handle.HicarPlayBackListView;
import com.bririrex.app.ui.hicar.handle.HicarPlayVideoController;
import com.bririrex.app.ui.hicar.handle.HicarSnapshotEventView;
import com.bririrex.app.ui.hicar.handle.HicarUrgentEventView;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.photoview.PhotoView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for every button wired in initViews and initListener, and as device,
 * network-switch and message observer. Through these it can close the screen when the camera goes
 * away, or refresh the download state when a resource message arrives.
 */
public class HicarAlbumListActivity extends HicarAbsActivity implements View.OnClickListener,IDeviceStateListener,NetworkSwitchListener,IMsgObserver {
    private static final String TAG = HicarAlbumListActivity.class.getSimpleName();
    /**
     * Intent extra key, read as a boolean in initViews. True means the lists come from the camera
     * found through the extra_uuid and extra_bssid extras; false, the default, means the local
     * album.
     */
    public static final String ISFROM_LIVE = "isfrom_live";
    /**
     * Tab indexes double as positions in mAlbumViewList and as the index handed to each list view.
     * Each list reports that index back in its callbacks, so events from a hidden tab can be told
     * apart and ignored.
     */
    private static final int INDEX_TAB_1 = 0;
    private static final int INDEX_TAB_2 = 1;
    private static final int INDEX_TAB_3 = 2;
    private TextView mTvAlbumTitle;
    private TextView mBtnAlbumVideo;
    private TextView mBtnAlbumImage;
    private TextView mBtnAlbumUrgent;
    private View videoLine;
    private View imageLine;
    private View urgentLine;
    private LinearLayout mCtrlLayout;
    private TextView mBtnCancel;
    private TextView mBtnDelete;
    private TextView downedTv;
    private FrameLayout mAlbumContainer;
    private PhotoView photoView;
    private TextView filteTitle;
    private TextView filteTitle2;
    private View titleTabLayout;
    private View imgLast;
    private View imgNext;
    private View imgSwitchLayout;

    private LinearLayout mVideoLayout;
    private LinearLayout mImageLayout;
    private LinearLayout mUrgentLayout;
    private RelativeLayout playFileLayout;
    private LinearLayout albumListLayout;
    private View selectClick;
    private ImageView downImgFlg;
    private ImageView downImagBtn;
    private ImageView deleteImgBtn;
    private LinearLayout rootLayout;
    private RelativeLayout osdRootLayout;
    private RelativeLayout fileTitleLayout;
    private View imgArea;
    /**
     * Fixed for the life of the activity. It selects the tab labels, which list classes are built,
     * whether the bulk action downloads or deletes, and whether the download buttons and
     * downloaded-files shortcut appear.
     */
    private boolean isFromLive;
    /**
     * Set only in camera mode and kept only when the device is found and connected; it stays null
     * for the local album. The cover, image fallback and streaming paths check it before use.
     */
    private Device mDevice;

    /**
     * Target size for image thumbnails in getBitmap. Both stay zero until the first image is
     * shown, then are filled once from playFileLayout's layout params, falling back to the screen
     * size when either is zero.
     */
    private int fileItemWidth;
    private int fileItemHeight;
    /**
     * True while a list is in multi-select mode. It is set by selectNumCallBack and cleared by
     * Cancel, and while it holds, switchTabAlbum and upListFile return without doing anything.
     */
    private boolean mIsSelectMode;
    private PlaySurfaceView playSurfaceView;
    private HicarPlayVideoController osdController;
    /**
     * Holds the three list views at INDEX_TAB_1 to INDEX_TAB_3. It is filled in loadAlbumViews
     * before any click handler indexes it with mCurrentAlbumIndex.
     */
    private List<HicarAlbumListDisplay> mAlbumViewList = new ArrayList<HicarAlbumListDisplay>();
    /**
     * Stays -1 until the first tab opens. switchTabAlbum compares against it so that tapping the
     * open tab does nothing, and onclickFile accepts a click from any tab while it is still -1.
     */
    private int mCurrentAlbumIndex = -1;
    private HicarAlbumListDisplay mAlbum1View;
    private HicarAlbumListDisplay mAlbum2View;
    private HicarAlbumListDisplay mAlbum3View;
    /**
     * The file last shown in the detail area. onPause and onResume use it to decide whether to
     * save or restore a video position, and the single download and delete buttons act on it.
     */
    private VBaseFile curClickFile;
    /**
     * On the 3:4, 4:3 and 16:9 layouts, the first file reported after a tab switch only fills the
     * title and does not open the detail page. switchTabAlbum re-arms this flag, and
     * updateContentView clears it on that first report.
     */
    private boolean isFistShowView = true;
    /**
     * Playback position saved in onPause and handed to playVideo by mediaCtrlPlay on resume. It
     * stays -1 until a video detail has been paused.
     */
    private long lastPlayPos = -1;

    // 根据状态更新UI
    private HicarAlbumListDisplay.IFileSelectListener mFileSelectListener = new HicarAlbumListDisplay.IFileSelectListener() {

        @Override
        public void selectNumCallBack(int num, boolean isEnter, boolean isSelect) {
            // isEnter says whether the list is in selection mode, and num is the count shown in
            // the title; for example, num 3 formats the choice-count string with 3.
            mIsSelectMode = isEnter;
            if (mIsSelectMode) {
                mCtrlLayout.setVisibility(View.VISIBLE);
                // 文字
                mTvAlbumTitle.setText(MessageFormat.format(
                        getString(R.string.hicar_comm_title_choice_nums), num));
                selectClick.setVisibility(View.VISIBLE);
                downImgFlg.setVisibility(View.GONE);
                // Entering select mode halts a playing video, so actions on the selection do not
                // run alongside playback.
                if(curClickFile!=null && curClickFile.isVideoFile()){
                    playSurfaceView.stop();
                }
				// On these three ratios the tab row is hidden and the count goes into filteTitle2
				// instead, because the matching adapt methods hide mTvAlbumTitle.
				if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()){
                    titleTabLayout.setVisibility(View.GONE);
                    filteTitle2.setVisibility(View.VISIBLE);
                    filteTitle2.setText(MessageFormat.format(
                            getString(R.string.hicar_comm_title_choice_nums), num));
				}
            } else {
                mCtrlLayout.setVisibility(View.GONE);
                mTvAlbumTitle.setText(isFromLive ? R.string.into_device_album
                        : R.string.local_album);
                selectClick.setVisibility(View.GONE);
                // The downloaded-files shortcut exists only for camera albums, so leaving select
                // mode restores it only when isFromLive is true.
                downImgFlg.setVisibility(isFromLive?View.VISIBLE:View.GONE);
                titleTabLayout.setVisibility(View.VISIBLE);
                filteTitle2.setVisibility(View.GONE);
            }
        }
    };

    private PlaySurfaceView.OnPlayStateListener playStateListener = new PlaySurfaceView.OnPlayStateListener() {

        @Override
        public void onPlayPause(AbsMediaPlayerLib mediaPlayerLib) {
            // Pause and end both switch the OSD button back to the play icon, and onPlaying shows
            // the pause icon. The button therefore always offers the opposite of the current
            // player state.
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
        }

        @Override
        public void onPlayEnd(AbsMediaPlayerLib mediaPlayerLib) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
        }

        @Override
        public void onPlaying(AbsMediaPlayerLib mediaPlayerLib) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
        }
    };
    // 选中具体的文件item
    private HicarAlbumListDisplay.IFileOnclickListener mFileOnclickListener = new HicarAlbumListDisplay.IFileOnclickListener() {

        @Override
        public void upListFile(int index, int position, VBaseFile file, boolean isExistPrev, boolean isExistNext) {
            // Refreshes are ignored when they come from a tab other than the visible one, carry
            // position -1, arrive before any file was clicked, or come during multi-select, when
            // the title shows the selection count instead.
            if (index != mCurrentAlbumIndex || position == -1 || curClickFile == null || mIsSelectMode) {
                return;
            }
            // Position is zero-based. For example, position 4 in a list of 20 files appends "
            // (5/20)" after the timestamp.
            String pos = "  ("+(position + 1) + "/"+mAlbumViewList.get(mCurrentAlbumIndex).fileList.size()+")";
            // The timestamp is taken from curClickFile, which onclickFile sets, while the counter
            // comes from the position argument.
            filteTitle.setText(TimeUtils.format(curClickFile.createTime, "yyyy-MM-dd  HH:mm:ss",true) + pos);
            filteTitle2.setText(TimeUtils.format(curClickFile.createTime, "yyyy-MM-dd  HH:mm:ss",true) + pos);
            // Previous and next availability updates both the video OSD buttons and the image
            // arrows, so whichever control set is visible matches the list.
            osdController.updateLastBtn(isExistPrev);
            osdController.updateNextBtn(isExistNext);
            imgLast.setVisibility(isExistPrev?View.VISIBLE:View.GONE);
            imgNext.setVisibility(isExistNext?View.VISIBLE:View.GONE);
            updateDownState();
        }
        
        @Override
        public void onclickFile(int index, int position, VBaseFile file, boolean isExistPrev, boolean isExistNext) {
            VLog.v(TAG,"onclickFile:" + index + " " + position + " " + mCurrentAlbumIndex + " " + file);
            // A list can report a click after finish() has been requested; such reports are
            // dropped before any view is touched.
            if (HicarAlbumListActivity.this.isFinishing()) {
                return;
            }
            // A click is accepted only from the visible tab, or from any tab before the first tab
            // has been set.
            if (index == mCurrentAlbumIndex || mCurrentAlbumIndex == -1) {
                curClickFile = file;
                // curClickFile is assigned before this call because updateContentView ends in
                // updateDownState, which reads the field.
                updateContentView(file, position);
                osdController.updateLastBtn(isExistPrev);
                osdController.updateNextBtn(isExistNext);
                imgLast.setVisibility(isExistPrev?View.VISIBLE:View.GONE);
                imgNext.setVisibility(isExistNext?View.VISIBLE:View.GONE);
            }
        }
    };

    // 播放控制: 上一个、下一个、暂停/播放
    private HicarPlayVideoController.OnOsdControlListener mOsdControlListener = new HicarPlayVideoController.OnOsdControlListener() {

        @Override
        public void onSwitchLastVideo(View view) {
            // Stepping is left to the visible list; the activity only forwards the request.
            // mCurrentAlbumIndex is already valid here because initListener opens the first tab.
            mAlbumViewList.get(mCurrentAlbumIndex).playLastFile();
        }

        @Override
        public void onSwitchNextVideo(View view) {
            mAlbumViewList.get(mCurrentAlbumIndex).playNextFile();
        }

        @Override
        public void onPauseVideo(View view) {
            // Does nothing when the surface view has no player. Otherwise it toggles the player
            // and sets the icon directly, without waiting for playStateListener.
            AbsMediaPlayerLib mplayer = playSurfaceView.getMediaPlayer();
            if(mplayer != null){
                if (mplayer.isPlaying()) {
                    mplayer.pause();
                    osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
                }else{
                    mplayer.play();
                    osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_localbum_acvitity_layout);
        // The order matters. initViews sets isFromLive and mDevice, which loadAlbumViews needs to
        // pick the list classes. initScreen sizes the views before initListener's performClick
        // opens the first tab and may show a file.
        initViews();
        loadAlbumViews();
        initScreen();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the OSD controller's event handler and the player first, then destroys the list
        // views. Finally it drops the device, network and local-resource registrations so those
        // shared managers no longer call into this activity.
        if (osdController != null) {
            osdController.unregisterEventHandler();
        }
        playSurfaceView.destory();
        // Each list view gets onDestroy once and its field is then nulled, so the null checks in
        // msgArrival skip it afterwards.
        if (mAlbum1View != null) {
            mAlbum1View.onDestroy();
            mAlbum1View = null;
        }
        if (mAlbum2View != null) {
            mAlbum2View.onDestroy();
            mAlbum2View = null;
        }
        if (mAlbum3View != null) {
            mAlbum3View.onDestroy();
            mAlbum3View = null;
        }
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video detail has a position worth keeping; onResume replays it through
        // mediaCtrlPlay.
        if(curClickFile != null && curClickFile.isVideoFile()) {
            if (osdController != null) {
                lastPlayPos = osdController.getCurrentPlayTime();
                VLog.v(TAG, "lastPlayPos:" + lastPlayPos);
            }
        }
        // Every list gets its pause hook, whether or not it is the visible tab.
        if (mAlbum1View != null) {
            mAlbum1View.onPause();
        }
        if (mAlbum2View != null) {
            mAlbum2View.onPause();
        }
        if (mAlbum3View != null) {
            mAlbum3View.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the application's current one each time it returns to the
        // front.
        VApplication.getApplication().curActivity = this;
        // 回到前台的时候,需要播放ui
        if (curClickFile != null && curClickFile.isVideoFile() && playSurfaceView != null) {
            // Restarts the URL the player last had, starting from lastPlayPos, after a short
            // background delay.
            mediaCtrlPlay();
        }
    }

    // 适配16:9
    private void adapt16_9() {
        // Text sizes are set in pixels after passing design values through AdaptiveMgr's scale
        // methods, so the literal numbers are design units and not raw pixels.
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(74));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(74));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(74));
        AdaptiveMgr.setLinearParamsSite(imgNext, 150, 120);
        AdaptiveMgr.setLinearParamsSite(imgLast, 150, 120);
        AdaptiveMgr.setLinearParamsSite(imgArea, 150, 120);
        // On 16:9 the screen starts on the list page with the detail area hidden. Both top titles
        // are hidden too, because filteTitle2 replaces them once a file is opened.
        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);

        // The detail area fits 16:9 video into the screen height minus three 72-unit bars. For
        // example, screen_h 720 gives a height of 504 and a width of 504*16/9 = 896. Multiplying
        // before dividing keeps the integer result exact here.
        int playLayoutWidth = (AdaptiveMgr.getInstance().screen_h - 72*3)*16/9;
        int playLayoutHeight = (AdaptiveMgr.getInstance().screen_h - 72 * 3);
        LinearLayout.LayoutParams params = AdaptiveMgr.setNowLinearParamsSite(playFileLayout, 
                playLayoutWidth, playLayoutHeight);
        params.rightMargin = 0;

        // Tab widths and left margins space the three tab buttons across the row for this ratio.
        LinearLayout.LayoutParams videoTabParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 260, AdaptiveMgr.WRAP_CONTENT);
        videoTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(120);

        LinearLayout.LayoutParams imageTabParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 260, AdaptiveMgr.WRAP_CONTENT);
        imageTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(90);

        LinearLayout.LayoutParams urgentTabParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 260, AdaptiveMgr.WRAP_CONTENT);
        urgentTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(90);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(60));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(60));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        filteTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(82));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn,200,200);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg,200,200);
        rootLayout.setPadding(0,0,0,0);
        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT,150);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT,150);
    }

    // 适配24:9
    private void adapt24_9() {
        // On 24:9 the list and the detail area sit side by side: playFileLayout stays visible and
        // the titles keep their layout defaults. updateContentView and the back button therefore
        // skip their list and detail swapping for this ratio.
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        AdaptiveMgr.setLinearParamsSite(imgNext, 110, 80);
        AdaptiveMgr.setLinearParamsSite(imgLast, 110, 80);
        AdaptiveMgr.setLinearParamsSite(imgArea, 110, 80);
        playFileLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams videoTabParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 188,
                AdaptiveMgr.WRAP_CONTENT);
        videoTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(130);

        LinearLayout.LayoutParams imageTabParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 188,
                AdaptiveMgr.WRAP_CONTENT);
        imageTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);

        LinearLayout.LayoutParams urgentTabParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 188,
                AdaptiveMgr.WRAP_CONTENT);
        urgentTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        filteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(34));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn,100,100);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg,140,140);
        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT,108);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT,108);
    }

    // 适配3:4
    private void adapt3_4() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        AdaptiveMgr.setLinearParamsSite(imgNext, 100, 100);
        AdaptiveMgr.setLinearParamsSite(imgLast, 100, 100);
        AdaptiveMgr.setLinearParamsSite(imgArea, 100, 100);
        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);

        // The detail area spans the full width at 16:9. For example, screen_w 1080 gives a height
        // of 1080*9/16 = 607 after integer division.
        int playLayoutHeight = AdaptiveMgr.getInstance().screen_w * 9/16;
        LinearLayout.LayoutParams params = AdaptiveMgr.setNowLinearParamsSite(playFileLayout, 
                AdaptiveMgr.MATCH_PARENT, playLayoutHeight);
        params.rightMargin = 0;
        LinearLayout.LayoutParams videoTabParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 160, AdaptiveMgr.WRAP_CONTENT);
        videoTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);

        LinearLayout.LayoutParams imageTabParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 160, AdaptiveMgr.WRAP_CONTENT);
        imageTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(70);

        LinearLayout.LayoutParams urgentTabParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 160, AdaptiveMgr.WRAP_CONTENT);
        urgentTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(70);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        filteTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(46));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn,120,120);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg,110,110);
        rootLayout.setPadding(0,0,0,0);
        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT,82);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT,82);
    }

    // 适配4:3
    private void adapt4_3() {
        // Same structure as the 3:4 layout, but with narrower tabs, smaller margins and smaller
        // button text.
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        AdaptiveMgr.setLinearParamsSite(imgNext, 100, 100);
        AdaptiveMgr.setLinearParamsSite(imgLast, 100, 100);
        AdaptiveMgr.setLinearParamsSite(imgArea, 100, 100);
        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);

        // For example, screen_w 1024 gives a detail height of 576.
        int playLayoutHeight = AdaptiveMgr.getInstance().screen_w * 9/16;
        LinearLayout.LayoutParams params = AdaptiveMgr.setNowLinearParamsSite(playFileLayout, 
                AdaptiveMgr.MATCH_PARENT, playLayoutHeight);
        params.rightMargin = 0;
        LinearLayout.LayoutParams videoTabParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 130, AdaptiveMgr.WRAP_CONTENT);
        videoTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(50);

        LinearLayout.LayoutParams imageTabParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 130, AdaptiveMgr.WRAP_CONTENT);
        imageTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(50);

        LinearLayout.LayoutParams urgentTabParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 130, AdaptiveMgr.WRAP_CONTENT);
        urgentTabParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(50);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(38));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(38));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        filteTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(46));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn,120,120);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg,110,110);
        rootLayout.setPadding(0,0,0,0);
        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT,82);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT,82);
    }

    private void initViews() {
        // Binds the views, configures the player and OSD, and registers the listeners, then reads
        // the launch extras that decide the album mode.
        mBtnAlbumVideo = findViewById(R.id.btn_album_video);
        mBtnAlbumImage = findViewById(R.id.btn_album_image);
        mBtnAlbumUrgent = findViewById(R.id.btn_album_urgent);
        videoLine = findViewById(R.id.album_video_line);
        imageLine = findViewById(R.id.album_image_line);
        urgentLine = findViewById(R.id.album_urgent_line);
        mTvAlbumTitle = findViewById(cn.smssdk.gui.R.id.tv_title);
        mCtrlLayout = findViewById(R.id.ll_ctrl_layout);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnDelete = findViewById(R.id.btn_delete);
        mAlbumContainer = findViewById(R.id.fl_album_container);

        photoView = findViewById(R.id.iv_image);
        filteTitle = findViewById(R.id.file_title);
        filteTitle2 = findViewById(R.id.file_title2);
        titleTabLayout = findViewById(R.id.title_tab_layout);
        imgLast = findViewById(R.id.image_last);
        imgNext = findViewById(R.id.image_next);
        imgSwitchLayout = findViewById(R.id.image_switch_layout);

        mVideoLayout = findViewById(R.id.layout_album_video);
        mImageLayout = findViewById(R.id.layout_album_image);
        mUrgentLayout = findViewById(R.id.layout_album_urgent);
        downImgFlg = findViewById(R.id.btn_img);
        downImagBtn = findViewById(R.id.hicar_car_album_btn_down);
        deleteImgBtn = findViewById(R.id.hicar_car_album_btn_delete);
        downedTv = findViewById(R.id.file_downed);

        selectClick = findViewById(R.id.selete_mode_click);

        rootLayout = findViewById(R.id.root);
        fileTitleLayout = findViewById(R.id.album_detail_title);
        downImgFlg.setOnClickListener(this);
        downImagBtn.setOnClickListener(this);
        deleteImgBtn.setOnClickListener(this);
        selectClick.setOnClickListener(this);
        osdRootLayout = findViewById(R.id.osd_root);

        playSurfaceView = findViewById(R.id.play_surface_view);
        playSurfaceView.setOnPlayStateListener(playStateListener);
        // The OSD controller wraps the player that the surface view holds at this moment, and
        // hiding of the OSD is turned off.
        osdController = new HicarPlayVideoController(playSurfaceView.getMediaPlayer(), rootLayout);
        osdController.setOnOsdControlListener(mOsdControlListener);
        osdController.isSupportHideOsd = false;
        playSurfaceView.setPlayLoop(false);
        playSurfaceView.setSupportPause(true);
        playSurfaceView.setHwDecodeMode(true);

        // Both registrations are undone in onDestroy.
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);

        isFromLive = getIntent().getBooleanExtra(ISFROM_LIVE, false);
        // In camera mode the tabs are labelled playback, snapshot and urgent, with shorter labels
        // on the three narrow ratios.
        if (isFromLive) {
            mTvAlbumTitle.setText(R.string.into_device_album);
            mBtnAlbumVideo.setText(R.string.playback_video_list);
            mBtnAlbumImage.setText(R.string.tab_snapshot_event);
            mBtnAlbumUrgent.setText(R.string.tab_urgent_event);
            if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || 
					AdaptiveMgr.getInstance().isScreen16_9()){
                mBtnAlbumVideo.setText(R.string.hicar_app_tab_short_playback);
                mBtnAlbumImage.setText(R.string.hicar_app_tab_short_piktrue);
                mBtnAlbumUrgent.setText(R.string.hicar_app_tab_short_urgent);
            }
            String bssid = getIntent().getStringExtra("extra_bssid");
            String uuid = getIntent().getStringExtra("extra_uuid");
            // The device is looked up by the uuid and bssid extras. If it is missing or not
            // connected, a toast is shown and the activity is finished.
            mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
            if (mDevice == null || !mDevice.isConnected) {
                VToast.makeLong(R.string.comm_msg_device_connect);
                VLog.v(TAG,"isFromLive ture,device error:" + mDevice);
                finish();
                return;
            }
            // In camera mode the bulk action button downloads instead of deleting; onClick
            // branches on isFromLive in the same way.
            mBtnDelete.setText(R.string.comm_btn_download);
        } else {
            // Local mode hides the downloaded-files shortcut and keeps the local album title.
            downImgFlg.setVisibility(View.GONE);
            mTvAlbumTitle.setText(R.string.local_album);
            if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() ||
					AdaptiveMgr.getInstance().isScreen16_9()){
                mBtnAlbumVideo.setText(R.string.main_fragment_video);
                mBtnAlbumImage.setText(R.string.hicar_app_piktrue);
                mBtnAlbumUrgent.setText(R.string.main_fragment_urgent);
            }
        }
    }

    private void initListener() {
        findViewById(R.id.title_back_layout).setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mImageLayout.setOnClickListener(this);
        mUrgentLayout.setOnClickListener(this);

        imgLast.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        // All three lists share the same two listeners; the index each one reports is how the
        // callbacks tell the tabs apart.
        mAlbum1View.setOnFileSelectListener(mFileSelectListener);
        mAlbum2View.setOnFileSelectListener(mFileSelectListener);
        mAlbum3View.setOnFileSelectListener(mFileSelectListener);
        mAlbum1View.setFileOnclickListener(mFileOnclickListener);
        mAlbum2View.setFileOnclickListener(mFileOnclickListener);
        mAlbum3View.setFileOnclickListener(mFileOnclickListener);
        // Opens the video tab programmatically, going through onClick and switchTabAlbum exactly
        // as a user tap would.
        mVideoLayout.performClick();

        // Subscribes to message code 143393 from localResMgr; msgArrival reacts only to that code.
        AppLib.getInstance().localResMgr.register(143393, this);
    }
    
    private void initScreen() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        
        // These views must be found before the adapt methods run, because those methods resize and
        // hide them.
        playFileLayout = findViewById(R.id.play_file_layout);
        albumListLayout = findViewById(R.id.album_list_layout);
        imgArea = findViewById(R.id.img_area);

        // Exactly one adaptation runs, checked in the order 3:4, 4:3, 16:9, 24:9; any other ratio
        // keeps the XML layout.
        if(AdaptiveMgr.getInstance().isScreen3_4()){
            adapt3_4();
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            adapt4_3();
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            adapt16_9();
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
			adapt24_9();
		}
    }

    // 加载所有的alum的view
    private void loadAlbumViews() {
        // Camera mode builds the playback, snapshot and urgent lists bound to mDevice, and local
        // mode builds the video, image and urgent lists. Adding each view at its INDEX_TAB
        // constant keeps list positions equal to tab indexes.
        if (isFromLive) {
            mAlbum1View = new HicarPlayBackListView(HicarAlbumListActivity.this, mDevice, INDEX_TAB_1);
            mAlbum2View = new HicarSnapshotEventView(HicarAlbumListActivity.this, mDevice, INDEX_TAB_2);
            mAlbum3View = new HicarUrgentEventView(HicarAlbumListActivity.this, mDevice, INDEX_TAB_3);
        } else {
            mAlbum1View = new HicarAlbumVideoModeView(HicarAlbumListActivity.this, INDEX_TAB_1);
            mAlbum2View = new HicarAlbumImageModeView(HicarAlbumListActivity.this, INDEX_TAB_2);
            mAlbum3View = new HicarAlbumUrgentModeView(HicarAlbumListActivity.this, INDEX_TAB_3);
        }
        mAlbumViewList.add(INDEX_TAB_1, mAlbum1View);
        mAlbumViewList.add(INDEX_TAB_2, mAlbum2View);
        mAlbumViewList.add(INDEX_TAB_3, mAlbum3View);
    }

    /**
     * Decodes a thumbnail at fileItemWidth by fileItemHeight. If that yields null, it falls back
     * to the cached preview file that imageDao records for the path. On OutOfMemoryError it clears
     * the bitmap cache, requests garbage collection and retries the thumbnail once; if the retry
     * fails too, null is returned.
     */
    private Bitmap getBitmap(String uri) {
        Bitmap bitmap = null;
        try {
            bitmap = ImgUtils.getImageThumbnail(uri, fileItemWidth, fileItemHeight);
            VLog.v(TAG,"getImageThumbnail bitmap = " + bitmap);
            if(bitmap == null){
                VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(uri);
                if(image != null){
                    // Refreshes cacheImgUrl before that path is decoded.
                    image.updateCacheImgUrl();
                    bitmap = BitmapFactory.decodeFile(image.cacheImgUrl);
                }
            }
        } catch (OutOfMemoryError error) {
            VCacheUtil.cacheBitmap.releaseImgCache();
            System.gc();
            try {
                bitmap = ImgUtils.getImageThumbnail(uri, fileItemWidth, fileItemHeight);
            } catch (OutOfMemoryError e) {
                error.printStackTrace();
            }
        }
        return bitmap;
    }

    private void loadImage(final String uri) {
        // Decodes off the UI thread through VTask and applies the result in doPost on the UI side.
        new VTask<Object, Bitmap>() {

            @Override
            protected Bitmap doBackground(Object param) {
                Bitmap bitmap = null;
                try {
                    bitmap = getBitmap(uri);
                } catch (OutOfMemoryError error) {
                    System.gc();
                }
                return bitmap;
            }

            @Override
            protected void doPost(Bitmap result) {
                if (result != null) {
                    photoView.setImageBitmap(result);
                }else {
                    // When decoding yields nothing in camera mode, the image is fetched from the
                    // camera over HTTP by file name and loaded into photoView with Glide. In local
                    // mode a null result leaves photoView unchanged.
                    if(mDevice != null && isFromLive){
                        HttpConnInfo connInfo = new HttpConnInfo();
                        connInfo.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(mDevice.devApiType);
                        connInfo.ipAddr = mDevice.ipAddrStr;
                        connInfo.port = NetworkContast.HTTP_PORT;
                        String url = connInfo.protol + "://" + connInfo.ipAddr + ":" + connInfo.port + "/" + FileUtils.getFileName(uri);
                        // With DiskCacheStrategy.RESULT, Glide caches only the decoded,
                        // transformed image on disk and not the source bytes.
                        Glide.with(HicarAlbumListActivity.this)
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(photoView);
                    }
                }
            }
        };
    }

    // 更新重新进入后播放时的ui
    private void mediaCtrlPlay() {
        // Waits 200 ms on a background thread, then replays the surface view's last URL from
        // lastPlayPos in doPost. Because the wait runs off the UI thread, onResume returns
        // immediately.
        new VTask<Object, Object>(){

            @Override
            protected Object doBackground(Object param) {
                VThreadUtil.sleep(200);
                return null;
            }

            @Override
            protected void doPost(Object result) {
                if(playSurfaceView != null) {
                    playSurfaceView.playVideo(playSurfaceView.getPlayingUrl(),lastPlayPos, null);
                }
            }
        };
    }

    /**
     * Returns a cover path for a video, trying in order the existing cacheImgUrl file, the
     * device's new-folder file for this name, and then a playback thumbnail matched by start time.
     * A path found is written back into cacheImgUrl, so later calls succeed at the first check.
     * Without a device, the current cacheImgUrl is returned even if the file is missing.
     */
    private String getVideoCover(VBaseFile videoFile) {
        if(new File(videoFile.cacheImgUrl).exists()) {
            return videoFile.cacheImgUrl;
        }

        if(mDevice == null) {
            return videoFile.cacheImgUrl;
        }
        
        String covers = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDevice, videoFile.name, false);
        if(covers != null && new File(covers).exists()){
            videoFile.cacheImgUrl = covers;
            return covers;
        } else {
            // Rear-camera files of an associated device take their thumbnail from the slave
            // device's playback manager. The 1000L factor makes the product a long, so a start
            // time of 1600000000 becomes 1600000000000. This method is only reached for files that
            // passed isVideoFile in updateContentView, which is why the cast to VVideo appears
            // here.
            if (mDevice.isAssociated() && VBaseFile.isRearCamFile(videoFile.name)) {
                covers = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev())
                        .getThumbImgByTime(((VVideo) videoFile).startTime * 1000L);
            }else {
                covers = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice).getThumbImgByTime(((VVideo) videoFile).startTime * 1000L);
            }
            // An empty lookup result leaves cacheImgUrl as it was, and that old value is returned.
            if(!StringUtils.isEmpty(covers)){
                videoFile.cacheImgUrl = covers;
            }
        }
        return videoFile.cacheImgUrl;
    }

    private void showDownedDialog(){
        // Shows a one-button informational dialog; confirming only runs the adapter's default
        // handling.
        SimpleDialog simpleDialog = new SimpleDialog(this);
        simpleDialog.setSimpleDes(getString(R.string.hicar_app_camera_album_info2));
        simpleDialog.setSimpleConfirmTxt(getString(R.string.comm_btn_confirm1));
        simpleDialog.setSimpleCancelVisible(false);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
            }
        });
        simpleDialog.show();
    }
    
    private void switchTabAlbum(int viewId) {
        // Ignored during multi-select so the selection stays tied to one list. Unknown view ids
        // fall back to the first tab.
        if (mIsSelectMode) {
            return;
        }
        // Set before the same-tab check, so even a repeated tap on the open tab re-arms the
        // first-selection skip in updateContentView.
        isFistShowView = true;
        int index = INDEX_TAB_1;
        switch (viewId) {
            case R.id.layout_album_video:
                index = INDEX_TAB_1;
                break;
            case R.id.layout_album_image:
                index = INDEX_TAB_2;
                break;
            case R.id.layout_album_urgent:
                index = INDEX_TAB_3;
                break;
            default:
                break;
        }
        // Tapping the open tab returns here, so the list is not re-added and playback continues.
        if (mCurrentAlbumIndex == index) {
            return;
        }
        mCurrentAlbumIndex = index;
        // Only the chosen list is attached to the container; the others stay alive in
        // mAlbumViewList.
        mAlbumContainer.removeAllViews();
        mAlbumContainer.addView(mAlbumViewList.get(index));
        // Stops the previous tab's video before asking the new list to play its current file.
        playSurfaceView.stop();
        mAlbumViewList.get(index).playCurrentFile();
        // 恢复初始值
        mBtnAlbumVideo.setSelected(false);
        mBtnAlbumImage.setSelected(false);
        mBtnAlbumUrgent.setSelected(false);

        videoLine.setVisibility(View.INVISIBLE);
        imageLine.setVisibility(View.INVISIBLE);
        urgentLine.setVisibility(View.INVISIBLE);

        // The selection highlight and the underline follow the index.
        if (index == 0) {
            mBtnAlbumVideo.setSelected(true);
            videoLine.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            mBtnAlbumImage.setSelected(true);
            imageLine.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            mBtnAlbumUrgent.setSelected(true);
            urgentLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders the chosen file in the detail area: a video in the surface view or an image in
     * photoView. It also fills the titles, swaps the list and detail pages on narrow ratios, and
     * ends by refreshing the download and delete buttons.
     */
    private void updateContentView(VBaseFile file, int position) {
        // A null file means the list has nothing to show, so the empty view appears. On narrow
        // ratios with an empty list, an open detail page is closed back to the list.
        if (file == null) {
            findViewById(R.id.album_lay_empt).setVisibility(View.VISIBLE);
            filteTitle.setText("");
            if(mAlbumViewList.get(mCurrentAlbumIndex).fileList.isEmpty() && (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9())){
                if(playFileLayout.getVisibility() == View.VISIBLE){
                    playFileLayout.setVisibility(View.GONE);
                    albumListLayout.setVisibility(View.VISIBLE);
                    filteTitle2.setVisibility(View.GONE);
                    titleTabLayout.setVisibility(View.VISIBLE);
                }
            }
            return;
        } 
        // Position -1 means no row is selected, so nothing is drawn.
        if(position == -1){
            return;
        }
        // Reveals either the downloaded label or the download button for a camera file;
        // updateDownState at the end settles the final visibility of both.
        if(isFromLive){
            if(file.isDownFinish){
                downedTv.setVisibility(View.VISIBLE);
            }else{
                downImagBtn.setVisibility(View.VISIBLE);
            }
        } 
        String pos = "  ("+(position + 1) + "/"+mAlbumViewList.get(mCurrentAlbumIndex).fileList.size()+")";
        filteTitle.setText(TimeUtils.format(file.createTime, "yyyy-MM-dd  HH:mm:ss",true) + pos);
        filteTitle2.setText(TimeUtils.format(file.createTime, "yyyy-MM-dd  HH:mm:ss",true) + pos);
        findViewById(R.id.album_lay_empt).setVisibility(View.GONE);
        // Switching from a video to an image stops the player before it is hidden.
        if(playSurfaceView.getVisibility() == View.VISIBLE &&!file.isVideoFile()){
            playSurfaceView.stop();
        }

        if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()){
            // The first file reported after a tab switch only fills the titles on narrow ratios;
            // the detail page opens on a later click.
            if(isFistShowView){
                isFistShowView = false;
                return;
            }
            // Narrow ratios replace the list page with the detail page and show the file title
            // instead of the tabs.
            if(playFileLayout.getVisibility() == View.GONE){
                playFileLayout.setVisibility(View.VISIBLE);
                albumListLayout.setVisibility(View.GONE);
                titleTabLayout.setVisibility(View.GONE);
                filteTitle2.setVisibility(View.VISIBLE);
                downImgFlg.setVisibility(View.GONE);
            }
        }
        if (file.isVideoFile()) {
            photoView.setVisibility(View.GONE);
            imgSwitchLayout.setVisibility(View.GONE);
            osdRootLayout.setVisibility(View.VISIBLE);
            playSurfaceView.setVisibility(View.VISIBLE);
            // A video plays from its local copy when it is fully downloaded and present on disk.
            // Otherwise a cover is shown and the video streams from the device. The first tab in
            // camera mode asks for the one-argument playback URL, and the other tabs pass true. In
            // local mode without a local copy, only the cover is shown.
            if(file.isDownFinish && new File(file.localUrl).exists()) {
                playSurfaceView.playVideo(file.localUrl, 0, null);
            }else {
                playSurfaceView.setPlaybackCover(HicarAlbumListActivity.this.getVideoCover(file), true);
                if(mDevice != null) {
                    if (isFromLive && mCurrentAlbumIndex == 0) {
                        String url = mDevice.getCurOprDev().getPlayBackFileUrl(file.name);
                        playSurfaceView.playVideo(url, 0, null);
                    } else {
                        String url = mDevice.getCurOprDev().getPlayBackFileUrl(file.name, true);
                        playSurfaceView.playVideo(url, 0, null);
                    }
                }
            }
        } else {
            osdRootLayout.setVisibility(View.GONE);
            playSurfaceView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            imgSwitchLayout.setVisibility(View.VISIBLE);
            // The thumbnail size is computed only once: from playFileLayout's params, or from the
            // screen size if those are zero.
            if(fileItemWidth == 0 || fileItemHeight == 0){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playFileLayout.getLayoutParams();
                fileItemWidth = lp.width;
                fileItemHeight = lp.height;
            }
            if(fileItemWidth == 0 || fileItemHeight == 0){
                fileItemWidth = AdaptiveMgr.getInstance().screen_w;
                fileItemHeight = AdaptiveMgr.getInstance().screen_h;
            }
            loadImage(file.localUrl);
        }
        updateDownState();
    }

    // 更新下载按钮显示状态
    public void updateDownState() {
        if (isFromLive) {
            if(curClickFile == null){
               return;
            }
            boolean isShowDownBtn = false;
            if(!(curClickFile.isDownFinish && new File(curClickFile.localUrl).exists())){
                isShowDownBtn = true;
            }
            if (mCurrentAlbumIndex == 0 || mCurrentAlbumIndex == -1) {
                downImagBtn.setVisibility(isShowDownBtn ? View.VISIBLE : View.GONE);
                downedTv.setVisibility(isShowDownBtn ?  View.GONE : View.VISIBLE);
                deleteImgBtn.setVisibility(View.GONE);
            } else {
                downImagBtn.setVisibility(isShowDownBtn ? View.VISIBLE : View.GONE);
                downedTv.setVisibility(View.GONE);
                deleteImgBtn.setVisibility(isShowDownBtn ?  View.GONE : View.VISIBLE);
            }
        }else{
            downImagBtn.setVisibility(View.GONE);
            deleteImgBtn.setVisibility(View.VISIBLE);
            downedTv.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_layout:
                // On narrow ratios, back first closes an open detail page, stopping video and
                // restoring the tabs; it finishes only from the list page.
                if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()){
                    if(playFileLayout.getVisibility() == View.VISIBLE){
                        playFileLayout.setVisibility(View.GONE);
                        albumListLayout.setVisibility(View.VISIBLE);
                        filteTitle2.setVisibility(View.GONE);
                        titleTabLayout.setVisibility(View.VISIBLE);
                        if(isFromLive) {
                            downImgFlg.setVisibility(View.VISIBLE);
                        }
                        playSurfaceView.stop();
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
                break;
            case R.id.btn_cancel:
                // Cleared here directly, as well as through selectNumCallBack, before the list
                // leaves select mode.
                mIsSelectMode = false;
                mAlbumViewList.get(mCurrentAlbumIndex).exitSelectMode();
                break;
            case R.id.btn_delete:
                // Bulk action on the current selection, passed as a null file, unlike the
                // single-file buttons below, which pass curClickFile. It downloads in camera mode
                // and deletes locally, and the player is stopped first.
                playSurfaceView.stop();
                if (isFromLive) {
                    mAlbumViewList.get(mCurrentAlbumIndex).downFile(null);
                } else {
                    mAlbumViewList.get(mCurrentAlbumIndex).doDelete(null);
                }
                break;
            case R.id.hicar_car_album_btn_down:
                // Only a video needs its playback stopped before its download starts.
                if(curClickFile != null && curClickFile.isVideoFile()){
                    playSurfaceView.stopPlay();
                }
                mAlbumViewList.get(mCurrentAlbumIndex).downFile(curClickFile);
                break;
            case R.id.hicar_car_album_btn_delete:
                playSurfaceView.stop();
                mAlbumViewList.get(mCurrentAlbumIndex).doDelete(curClickFile);
                break;
            case R.id.layout_album_video:
            case R.id.layout_album_image:
            case R.id.layout_album_urgent:
                switchTabAlbum(v.getId());
                break;
            case R.id.btn_img:
                showDownedDialog();
                break;
            case R.id.image_last:
                // The image arrows use the same list stepping as the OSD previous and next
                // buttons.
                mAlbumViewList.get(mCurrentAlbumIndex).playLastFile();
                break;
            case R.id.image_next:
                mAlbumViewList.get(mCurrentAlbumIndex).playNextFile();
                break;
            default:
                break;
        }
    }

    @Override
    public void connected(Device device) {

    }

    @Override
    public void disconnected(Device device) {
        // Camera mode closes the screen when any device disconnects; the device argument is not
        // compared with mDevice.
        if(isFromLive && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onInternetConnected(WifiHandler wifiProcessor) {
    }

    @Override
    public void onCameraWifiConnected(Device device) {

    }

    @Override
    public void onCameraWifiDisconnected(boolean isFullDisconnect) {
        // Losing the camera's Wi-Fi also closes a camera album, whether the disconnect is full or
        // not.
        if(isFromLive && !isFinishing()){
            finish();
        }
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        // Only code 143393 is handled. It refreshes the download buttons and, in camera mode,
        // restarts auto download on the snapshot and urgent lists. The null checks cover lists
        // already released in onDestroy, and the method returns false in every case.
        if(what == 143393){
            updateDownState();
            if(isFromLive) {
                if (mAlbum2View != null) {
                    mAlbum2View.restartAutoDownload();
                }
                if (mAlbum3View != null) {
                    mAlbum3View.restartAutoDownload();
                }
            }
        }
        return false;
    }
}
