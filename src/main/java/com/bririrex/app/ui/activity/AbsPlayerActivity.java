/*
 * Base activity for video playback pages: it inflates the player layout, lets subclasses build the
 * controller and player through initMainViews and initOtherViews, then hands that controller to
 * the surface, map, vertical view and frame layout. Player events come through the shared
 * EventHandler into messageHandler, which is registered in onResume and removed in onPause and
 * release. The handler moves the wait spinner, the playBackVideoOut flag and the player status.
 * When the native player cannot play, switchToCustomPlay rebuilds the player up to three times and
 * then closes the page; finish and onDestroy stop the player, and onDestroy also tears down the
 * handler, controller, map and frame layout.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.player.FrameMapView;
import com.bririrex.app.ui.player.FrameSurfaceView;
import com.bririrex.app.ui.player.FrameVerticalShowView;
import com.bririrex.app.ui.player.MediaController;
import com.bririrex.app.ui.player.PlayerFrameLayout;
import com.bririrex.app.ui.player.VMediaController;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;

import org.videolan.libvlc.EventHandler;

/**
 * 视频播放器抽象类
 */
public abstract class AbsPlayerActivity extends AbsMediaPageActivity {
    private final static String TAG = "AbsPlayerActivity";
    // 执行隐藏等待过程
    public static final int CMD_HIDE_WAIT = 10;

    /**
     * Message code 0, handled like code 274 except that the wait view is hidden even when
     * keepWaitProgress is set, and local playback pages also show the controller.
     */
    public static final int CMD_VIDEO_OUT = 0;

    //视频截图不显示状态
    private static final int CMD_CAPTURE_GONE = 2;
    /**
     * 播放器实例
     */
    protected AbsMediaPlayerLib mediaPlayerLib = null;
    protected PlayerFrameLayout playerFrameLayout;
    protected FrameSurfaceView surfaceView;
    protected FrameMapView mapView;
    protected FrameVerticalShowView verticalShowView;
    // 播放内容的surfaceview
    protected SurfaceView contentSurfaceView = null;
    /**
     * Looked up again from EventHandler.getInstance() on every register and unregister, so this
     * field only holds the last instance fetched.
     */
    private EventHandler eventHandler;
    protected String videoPath;
    /**
     * Last system UI visibility seen; starting at -1 lets the first callback through, and a
     * callback repeating the stored value returns early.
     */
    private int sysUiVisible = -1;
    protected SportHandlerView sportHandlerView;
    protected SportHandlerView secondSportHandlerView;
    protected ViewGroup containerView;

    protected View waitProgressView;
    protected ImageView captureThumbView;
    protected VMediaController mediaController;
    /**
     * Checked by messageHandler, by the system UI listener and right after initOtherViews in
     * onCreate, so setting it during view setup skips the rest of onCreate.
     */
    protected boolean destroyed = false;
    /**
     * When true, code 274 leaves the wait view visible; code 0 hides it either way.
     */
    protected boolean keepWaitProgress = false;
    /**
     * Counts player rebuilds in switchToCustomPlay; it is never reset, so the limit of three holds
     * for the whole life of the page.
     */
    private int mediaPlayUnsupportTime;
    /**
     * Zero selects R.layout.player_activity_layout in onCreate, so a subclass must set this before
     * super.onCreate to use its own layout.
     */
    protected int contentLayoutId;
    // 标识视频是否播放出去了
    protected boolean playBackVideoOut;
    // activity是否被回收了
    protected boolean isRestored;
    public View sportTipView;

    public VMediaController getMediaCtrl() {
        return mediaController;
    }


    public String getStrVideoPath() {
        return videoPath;
    }

    public void setStrVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Holds the activity through a WeakHandler and receives both the player event codes and this
     * class's own codes such as CMD_CAPTURE_GONE and 9.
     */
    protected WeakHandler<AbsPlayerActivity> messageHandler = new WeakHandler<AbsPlayerActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after teardown skip both the switch and afterHandleMessage.
            if (destroyed) {
                return;
            }

            // 其余消息码来自播放器事件
            switch (msg.what) {
                case CMD_VIDEO_OUT:
                    waitProgressView.setVisibility(View.GONE);
                    // Only local playback pages show the controller when the first frame comes
                    // out; the instanceof test is also false for a null owner.
                    if (getOwner() != null && getOwner() instanceof LocalPlayerActivity) {
                        mediaController.show();
                    }
                    // Preview mode never touches playBackVideoOut, so previews leave the last
                    // value in place.
                    if (mediaController != null && !mediaController.isPreviewMode()) {
                        VLog.v(TAG, "isPlayBackVideoOut = true");
                        playBackVideoOut = true;
                    }
                    break;
                case 274:
                    if (!keepWaitProgress) {
                        waitProgressView.setVisibility(View.GONE);
                    }
                    if (mediaController != null && !mediaController.isPreviewMode()) {
                        VLog.v(TAG, "isPlayBackVideoOut = true");
                        playBackVideoOut = true;
                    }
                    break;
                case 266:
                    // playEnd receives -1, which is non-zero, so the status becomes PLAYER_ERR; a
                    // non-Bundle obj is passed as null, and the case then falls through to clear
                    // playBackVideoOut.
                    playEnd(-1,
                            (msg.obj != null && (msg.obj instanceof Bundle)) ? (Bundle) msg.obj : null);
                    // fall through
                case 265:
                case 4098:
                    if (mediaController != null && !mediaController.isPreviewMode()) {
                        VLog.v(TAG, "isPlayBackVideoOut = false");
                        playBackVideoOut = false;
                    }
                    break;
                case CMD_CAPTURE_GONE:
                    if (null != captureThumbView) {
                        captureThumbView.setImageBitmap(null);
                        captureThumbView.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    // Code 9 closes the page; onDestroy removes any still-pending code 9 message.
                    finish();
                    break;
                case 4097:
                    switchToCustomPlay();
                    break;
                default:
                    //DO NOTHING
            }

            // Runs for every code that got past the destroyed check, including codes the switch
            // ignores, so subclasses can react to any event.
            afterHandleMessage(msg);
        }
    };

    protected abstract void initMainViews();

    /**
     * 初始化剩余视图
     */
    protected abstract void initOtherViews();

    /**
     * Empty hook for subclasses, called after the built-in handling of each message.
     */
    protected void afterHandleMessage(Message msg) {
    }

    /**
     * Needs mediaController, surfaceView and captureThumbView already set;
     * mediaController.addOsdListener is called without a null check.
     */
    private void initListener() {
        // 单击控制条区域，如果控制条消失，则弹出控制条，如果控制条已显示，则隐藏控制条。
        mediaController.addOsdListener(new MediaController.OsdShowListener() {
            @Override
            public void osdShowSwitch(boolean osdShow) {
                if (DisplayUtils.hasSoftKey()){
                }
            }
        });

        surfaceView.setOnSingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController == null){
                    return;
                }
                // A tap toggles the controller, but hiding happens only when isSupportHide allows
                // it, so the controller can stay visible.
                if(mediaController.mOsdRoot.getVisibility() == View.VISIBLE){
                    if (mediaController.isSupportHide()) {
                        mediaController.hide(true);
                    }
                }else {
                    mediaController.show();
                }

            }
        });

        captureThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The path was stored as the view tag by showCaptureThumb and is opened as a
                // one-item list at position 0.
                String path = (String) v.getTag();
                Intent intent = new Intent(AbsPlayerActivity.this, ImageAndVideoActivity.class);

                intent.putExtra("key_download_images", new String[]{path});
                intent.putExtra("key_download_image_position", 0);
                startActivity(intent);

            }
        });
    }

    /**
     * 初始化界面数据
     *
     * @param localUrl 传入的本地文件路径
     */
    private void initPageData(String localUrl) {
        StringUtils.isEmpty(localUrl);
    }

    /**
     * 注册播放器事件通知
     */
    private void registePlayerMsgNotifier() {
        // Links the controller and messageHandler to the shared event source; called from onResume
        // so events flow only while the page is in the foreground.
        eventHandler = EventHandler.getInstance();
        mediaController.registPalyerEventHandler(eventHandler);
        eventHandler.addHandler(messageHandler);
    }

    /**
     * 取消注册的播放器事件通知
     */
    private void unRegistePlayerMsgNotifier() {
        // Only the controller call is null-guarded; the message handler is removed regardless.
        eventHandler = EventHandler.getInstance();
        if (mediaController != null) {
            mediaController.removePalyerEventHandler(eventHandler);
        }
        eventHandler.removeHandler(messageHandler);
    }

    /**
     * Any non-zero cmd marks PLAYER_ERR and only 0 marks PLAYER_END; obj is unused here and is
     * passed so subclasses overriding this can read it.
     */
    public void playEnd(int cmd, Bundle obj) {
        if (mediaPlayerLib != null) {
            if (cmd != 0) {
                mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR);
            } else {
                mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END);
            }
        }
    }

    /**
     * 切换到自定义播放
     */
    protected void switchToCustomPlay() {
        // The old player is destroyed and cleared before the limit check, so when the limit is hit
        // the page finishes with no player left.
        if (mediaPlayerLib != null) {
            mediaPlayerLib.destory();
            mediaPlayerLib = null;
        }

        VLog.v(TAG, "native is not support , switch to custom play.");
        if (mediaController != null) {
            if (GlobalConfig.IS_DEV_MODE) {
                VToast.makeLong("\u6b64\u673a\u5668\u4e0d\u652f\u6301\u56de\u653e\u786c\u89e3\uff0c\u9700\u5b9a\u4f4d\uff01\uff01\uff01");
            }
            // Traced: calls one to three raise the counter to 1, 2 and 3 and build a new player;
            // the fourth call sees 3 and finishes the page.
            if (mediaPlayUnsupportTime >= 3) {
                VLog.i(TAG, "unSupportLocalPlay finish");
                VToast.makeLong(R.string.player_playing_err);
                finish();
                return;
            }

            mediaPlayUnsupportTime++;
            // The first two rebuilds pass type 16 and the third passes type 4; the new player is
            // initialised and handed to the controller before the path is set.
            mediaPlayerLib = MediaPlayerFactory.getMediaPlayerLib(contentSurfaceView, this, mediaPlayUnsupportTime <= 2 ? 16 : 4, false);
            mediaPlayerLib.init();
            mediaController.updateMediaPlayerLib(mediaPlayerLib);

            // Local paths are opened with mode 2 and http or https paths with mode 1.
            mediaController.setMediaPath(videoPath, !isHttpUrl(videoPath) ? 2 : 1);

        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(contentLayoutId==0?R.layout.player_activity_layout:contentLayoutId);
        captureThumbView = findViewById(R.id.capture_img_id);
        playerFrameLayout = findViewById(R.id.playerFramelayout);
        surfaceView = findViewById(R.id.surface_view_lay);
        mapView = findViewById(R.id.map_view_lay);
        verticalShowView = findViewById(R.id.vertical_show_view);

        // The saved state bundle goes to the map so it can restore what onSaveInstanceState stored
        // in it.
        mapView.initMap(this, icicle);
        contentSurfaceView = surfaceView.getContentView();
        surfaceView.gestureEnable = true;
        //常态 用于监听
        if (DisplayUtils.hasSoftKey()) {
            Window localVindow = getWindow();
            View mFrameLayout = localVindow.getDecorView().findViewById(android.R.id.content);
            mFrameLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Repeated notifications with an unchanged visibility are dropped before any
                    // work.
                    if (sysUiVisible == visibility){
                        return;
                    }

                    if (!destroyed && visibility == 0){
                        mediaController.isShowing();
                    }

                    sysUiVisible = visibility;
                }
            });
        }

        waitProgressView = findViewById(R.id.wait_progress);
        waitProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DO NOTHING,由于等待缓冲，所以截住触摸事件
            }

        });
        // Order matters: initMainViews may create mediaPlayerLib, which is then given to the
        // surface view, and initOtherViews runs after that.
        initMainViews();
        surfaceView.setMediaPlayerLib(mediaPlayerLib);
        initOtherViews();
        if (destroyed) {
            return;
        }
        initListener();
        initPageData(videoPath);
        // All four views share the one controller built by the subclass.
        surfaceView.setMediaCtrl(mediaController);
        mapView.setMediaCtrl(mediaController);
        verticalShowView.setMediaCtrl(mediaController);
        playerFrameLayout.setMediaCtrl(mediaController);
        updateCenterPauseView(Configuration.ORIENTATION_PORTRAIT);
        isAutoGrivate = LanguageSupportChecker.isSupportPrecisionMap(null);
        DisplayUtils.keepScreenOn(this, true);
    }

    private void updateCenterPauseView(int ori) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isPort = ori != Configuration.ORIENTATION_LANDSCAPE;
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = w * 9 / 16;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the player recompute its zoom for the new screen size when the device rotates.
        if (mediaPlayerLib != null) {
            mediaPlayerLib.updateZoomMode();
        }

        updateCenterPauseView(newConfig.orientation);

        VLog.v(TAG, "onConfigurationChanged isLandscape = " + (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    @Override
    public void finish() {
        // release stops the player and unregisters events as soon as the page is closed, before
        // onDestroy runs.
        super.finish();
        release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayerLib != null) {
                // Also reached when the system destroys the page without finish(), which calls
                // release().
                release();
                // Cleared here so no later call reaches the destroyed player.
                mediaPlayerLib = null;
            }
            if (messageHandler != null) {
                // Drops pending delayed messages before the handler is destroyed so none run
                // against torn-down views.
                messageHandler.removeMessages(CMD_CAPTURE_GONE);
                messageHandler.removeMessages(9);
                messageHandler.destroy();
            }
            if (mediaController != null) {
                mediaController.destroy();
            }
            if (mapView != null) {
                mapView.destroy();
                mapView = null;
            }
            if (playerFrameLayout != null) {
                playerFrameLayout.destroy();
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onPause() {
        VLog.v(TAG, "onPause");
        super.onPause();
        unRegistePlayerMsgNotifier();
        if (mapView != null) {
            mapView.pause();
        }
        playerFrameLayout.onPause();
    }

    /**
     * Each step has its own try so a failing player stop still lets event unregistering run;
     * mediaPlayerLib itself is left set.
     */
    public void release() {
        VLog.v(TAG, "release...");
        try {
            if (mediaPlayerLib != null) {
                VLog.v(TAG, "player mLib stop.");
                mediaPlayerLib.stop();
                mediaPlayerLib.destory();
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        try {
            unRegistePlayerMsgNotifier();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onResume() {
        VLog.v(TAG, "onResume");
        super.onResume();
        // Paired with unRegistePlayerMsgNotifier in onPause, so player events are handled only
        // while resumed.
        registePlayerMsgNotifier();
        if (mapView != null) {
            mapView.resume();
        }
        playerFrameLayout.onResume();
        Configuration config = getResources().getConfiguration();
        // Restores the landscape layout of the child surfaces when the page comes back while in
        // landscape.
        if (null != config && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            surfaceView.updateChildSurfaceShow(true, config);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Writes the map state into the same bundle that onCreate passes to initMap.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
        if (playerFrameLayout != null){
            playerFrameLayout.onLowMemory();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed; the page closes either at once when exitOsd returns true,
            // or later when the callback reports true.
            case KeyEvent.KEYCODE_BACK:
                VCallBack pageExitBack = new VCallBack() {
                    @Override
                    public Object callBack(Object result) {
                        if ((Boolean) result){
                            mediaController.hide(true);
                            finish();
                        }
                        return null;
                    }
                };
                if(mediaController.exitOsd(true, pageExitBack)){
                    finish();
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mediaController != null) {
            //停止播放的时候安静的隐藏控制条
            if (mediaController.isSupportHide()) {
                mediaController.hide(false);
            }
        }
    }

    protected boolean isHttpUrl(String path) {
        return path != null && !StringUtils.isEmpty(path) && path.startsWith("http");
    }

    public void setPlayBackVideoOut(boolean playBackVideoOut) {
        VLog.v(TAG, "setPlayBackVideoOut isPlayBackVideoOut = " + playBackVideoOut);
    }
    /**
     * Shows a thumbnail sized from the capture_thumb dimensions, tags it with the path for the
     * click handler, and schedules it to hide.
     */
    public void showCaptureThumb(String path) {
        captureThumbView.setVisibility(View.VISIBLE);
        captureThumbView.setTag(path);
        captureThumbView.setImageBitmap(ImgUtils.getImageThumbnail(path, getResources().getDimensionPixelSize(R.dimen.capture_thumb_width), getResources().getDimensionPixelSize(R.dimen.capture_thumb_height)));
        if (messageHandler != null){
            // After 5000 ms, CMD_CAPTURE_GONE clears the bitmap and hides the view.
            messageHandler.sendEmptyMessageDelayed(CMD_CAPTURE_GONE, 5000);
        }
    }
    /** 是否需要显示视频截图**/
    public void showVideoCover(boolean show, String videoPath, String defaultCoverUrl, int width, int height){
        // The cover image is loaded only when showing; hiding just changes visibility and leaves
        // the last image in the view.
        if (surfaceView != null && surfaceView.videoCover != null){
            if (show){
                surfaceView.videoCover.setImageUrl(RemoteUtils.getImgDownUrls(videoPath, width, height), defaultCoverUrl);
            }
            surfaceView.videoCover.setVisibility(show? View.VISIBLE:View.GONE);
        }
    }
}
