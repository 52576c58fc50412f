/*
 * Base fragment for a video player screen: it inflates the player layout, hands one shared media
 * controller to the surface, vertical and frame views, and reacts to player events that arrive
 * through a weak handler. Subclasses create the player library and the controller in initPlayerLib
 * and initPlayerViews and then call setupPlayer, which needs onCreateView to have run because it
 * uses the views found there. registerEventHandler and unregisterEventHandler attach and detach
 * that handler on the libVLC event source, and release stops the player and unregisters. The
 * handler and subclasses share the released flag, playBackVideoOut and waitProgressView, and
 * onMessage lets subclasses see every message after the base handling.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.player.FrameSurfaceView;
import com.bririrex.app.ui.player.FrameVerticalShowView;
import com.bririrex.app.ui.player.MediaController;
import com.bririrex.app.ui.player.PlayerFrameLayout;
import com.bririrex.app.ui.player.VMediaController;
import com.bririrex.app.ui.util.DisplayUtils;

import org.videolan.libvlc.EventHandler;

public abstract class AbsPlayerFragment  extends Fragment {

  /**
   * Message code handled by hiding both the wait indicator and the video cover once frames are
   * shown.
   */
  public static final int CMD_VIDEO_OUT = 0;

  /**
   * Delayed message that clears and hides the capture thumbnails; showCaptureThumb schedules it.
   */
  private static final int CMD_CAPTURE_GONE = 2;
  public static final int CMD_HIDE_WAIT = 10;



  private static final String TAG = "AbsPlayerFragment";
  protected ViewGroup containerView;

  /** 处理播放器事件及内部命令 */
  protected WeakHandler<AbsPlayerFragment> messageHandler = new WeakHandler<AbsPlayerFragment> (this) {
    @Override
    public void handleMessage(Message msg) {
      // Once released is true, every message is dropped here, onMessage included, so views that
      // may already be torn down are not touched.
      if(released){
        return;
      }
      // playBackVideoOut changes only when a controller exists and it is not in preview mode;
      // otherwise the cases below leave the flag unchanged.
      switch (msg.what) {
        case CMD_VIDEO_OUT:
          waitProgressView.setVisibility(View.GONE);
          //因为videoCover有可能一直被设置为可见了，因此这里一起添加视频封面隐藏处理。
          frameSurfaceView.videoCover.setVisibility(View.GONE);
          if(mediaController!=null&&!mediaController.isPreviewMode()){
            VLog.v(TAG, "isPlayBackVideoOut = true");
            playBackVideoOut = true;
          }
          break;
        // Bitmaps are cleared on both this fragment's thumbnail and the hosting activity's image
        // view, but only when the fragment's view was found in the layout.
        case CMD_CAPTURE_GONE:
          if(captureThumbView != null){
            captureThumbView.setImageBitmap(null);
            captureThumbView.setVisibility(View.GONE);
            ((ImageAndVideoActivity) getActivity()).ivCaptureImgImageAndVideo.setImageBitmap(null);
            ((ImageAndVideoActivity) getActivity()).ivCaptureImgImageAndVideo.setVisibility(View.GONE);
          }
          break;
        // Besides marking playback as shown, this code resizes the surface to the video's aspect
        // ratio; keepWaitView lets a subclass keep the spinner up.
        case 274:
          adjustSurfaceSize();
          if(!keepWaitView){
            waitProgressView.setVisibility(View.GONE);
          }
          if(mediaController!=null&&!mediaController.isPreviewMode()){
            VLog.v(TAG, "isPlayBackVideoOut = true");
            playBackVideoOut = true;
          }
          break;
        case 265:
        case 4098:
          if (mediaController != null) {
            if(!mediaController.isPreviewMode()){
              VLog.v(TAG, "isPlayBackVideoOut = false");
              playBackVideoOut = false;
            }
          }
          break;
        case 266:
          // Passing -1 makes playEnd set PLAYER_ERR, since any non-zero code counts as an error;
          // the Bundle is forwarded only when msg.obj is one.
          playEnd(-1, msg.obj instanceof Bundle ? (Bundle) msg.obj : null);
          if (mediaController != null) {
            if(!mediaController.isPreviewMode()){
              VLog.v(TAG, "isPlayBackVideoOut = false");
              playBackVideoOut = false;
            }
          }
          break;
        case 4097:
          onPlayStarted();
          break;
        default:
          break;
      }
      // Runs after the switch for every code, including those the switch ignores, so subclasses
      // can add their own handling.
      onMessage(msg);
    }
  };
  private int sysUiVisible = -1;



  protected VMediaController mediaController;
  public FrameSurfaceView frameSurfaceView;
  protected FrameVerticalShowView verticalShowView;
  protected PlayerFrameLayout playerFrameLayout;
  protected ImageView captureThumbView;
  protected SportHandlerView sportHandlerView;
  /**
   * Assigned by the subclass in initPlayerLib and dropped in onDestroy; adjustSurfaceSize and
   * playEnd do nothing while it is null.
   */
  protected AbsMediaPlayerLib mediaPlayerLib = null;
  protected SurfaceView surfaceView = null;
  protected View waitProgressView;

  protected View rootView;
  /**是否处于回放视频画面播放中的状态**/
  protected boolean playBackVideoOut;
  protected int layoutId;

  /**已释放所有资源**/
  protected boolean released = false;

  protected String videoPath;
  /**
   * When true, event 274 leaves the wait indicator visible instead of hiding it.
   */
  protected boolean keepWaitView = false;

  /**
   * 初始化播放器及相关参数
   */
  protected abstract void initPlayerLib();

  /**
   * 初始化播放器的布局
   */
  protected abstract void initPlayerViews();

  protected void onPlayStarted(){}

  /**
   * Order matters: the library must exist before the surface receives it, and initListener calls
   * into mediaController and captureThumbView, so initPlayerViews must have created the controller
   * and onCreateView the thumbnail view before this point.
   */
  protected void setupPlayer() {
    initPlayerLib();
    frameSurfaceView.setMediaPlayerLib(mediaPlayerLib);
    initPlayerViews();
    initListener();
    initPageData(videoPath);
    frameSurfaceView.setMediaCtrl(mediaController);
    verticalShowView.setMediaCtrl(mediaController);
    playerFrameLayout.setMediaCtrl(mediaController);
    updateCenterPauseView(Configuration.ORIENTATION_PORTRAIT);
    DisplayUtils.keepScreenOn(getActivity(), true);
  }
  private void initListener(){
    mediaController.addOsdListener(new MediaController.OsdShowListener() {
				@Override
				public void osdShowSwitch(boolean isShow) {
					DisplayUtils.hasSoftKey();
				}
			});
    // A single tap toggles the on-screen controls: visible controls are hidden only if the
    // controller allows hiding, hidden ones are always shown.
    frameSurfaceView.setOnSingleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mediaController!=null){
          if(mediaController.mOsdRoot.getVisibility()==View.VISIBLE) {
            if(mediaController.isSupportHide()) {
              mediaController.hide(true);
            }
          } else {
            mediaController.show();
          }
        }else{
          return;
        }
      }
    });
    // The image path is read from the view's tag and passed as a one-element array with position
    // 0, so the viewer opens on that image.
    captureThumbView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String path = (String) v.getTag();
        Intent intent = new Intent(getContext(), ImageAndVideoActivity.class);
        intent.putExtra("key_download_images", new String[] { path});
        intent.putExtra("key_download_image_position", 0);
        startActivity(intent);
      }
    });
  }
  private void initPageData(String videoPath) {
    StringUtils.isEmpty(videoPath);
  }


  private void updateCenterPauseView(int oritation) {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    if (oritation != Configuration.ORIENTATION_LANDSCAPE) {
      int viedeoHeight = Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16;
    }
  }
  /**子类可以重写这个去处理消息**/
  protected void onMessage(Message msg){}

  /**
   * The controller's own handlers are registered first; a null controller skips only that part,
   * and the fragment's handler is still added.
   */
  protected void registerEventHandler() {
    EventHandler em = EventHandler.getInstance();
    if(mediaController!=null) {
      mediaController.registPalyerEventHandler(em);
    }
    em.addHandler(messageHandler);
  }
  protected void unregisterEventHandler() {
    EventHandler em = EventHandler.getInstance();
    if(mediaController!=null) {
      mediaController.removePalyerEventHandler(em);
    }
    EventHandler.getInstance().removeHandler(messageHandler);
  }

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
   * Only portrait is resized: the parent takes the full display width and a height from the video
   * ratio, e.g. a 1920x1080 video on a 1080-pixel-wide display gives ratio 1.777… and height
   * 1080/1.777… = 607.5, truncated to 607.
   */
  protected void adjustSurfaceSize() {
    if(mediaPlayerLib == null) {
      return;
    }
    int oritation=getResources().getConfiguration().orientation;
    if(oritation == Configuration.ORIENTATION_PORTRAIT) {
      DisplayMetrics dm=DisplayUtils.getDisplaySize(getActivity());

      float videoRatio = (mediaPlayerLib.getVideoWidth() * 1.0f / mediaPlayerLib.getVideoHeight());

      mediaPlayerLib.setSurfaceParentWidth(dm.widthPixels);
      mediaPlayerLib.setSurfaceParentHeight((int) (dm.widthPixels / videoRatio));

      mediaPlayerLib.updateZoomMode();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    adjustSurfaceSize();

    updateCenterPauseView(newConfig.orientation);
    VLog.v(TAG, "onConfigurationChanged isLandscape = "+(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE));

  }



  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // A layoutId of 0 falls back to the default player layout, so subclasses set layoutId before
    // the view is created to use their own.
    rootView= View.inflate(getContext(),layoutId==0?R.layout.player_activity_layout:layoutId,null);
    captureThumbView = (ImageView) rootView.findViewById(R.id.capture_img_id);
    playerFrameLayout = (PlayerFrameLayout) rootView.findViewById(R.id.playerFramelayout);
    frameSurfaceView = (FrameSurfaceView) rootView.findViewById(R.id.surface_view_lay);
    verticalShowView = (FrameVerticalShowView) rootView.findViewById(R.id.vertical_show_view);
    surfaceView = frameSurfaceView.getContentView();
    frameSurfaceView.gestureEnable = true;
    waitProgressView = frameSurfaceView.findViewById(R.id.wait_progress);
    // Setting any listener makes the view clickable, so taps on the spinner are consumed instead
    // of reaching the surface gestures beneath it.
    waitProgressView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The library reference is only dropped here, not stopped; release does the stopping. Pending
    // thumbnail-hide messages are removed before the handler is destroyed, and an exception in any
    // step is logged and skips the steps after it.
    try {
      if (mediaPlayerLib != null) {
        mediaPlayerLib = null;
      }
      if (messageHandler != null) {
        messageHandler.removeMessages(CMD_CAPTURE_GONE);
        messageHandler.removeMessages(9);
        messageHandler.destroy();
      }
      if (mediaController != null) {
        mediaController.destroy();
      }
      if (playerFrameLayout != null) {
        playerFrameLayout.destroy();
      }
    }catch (Exception e){
      VLog.e(TAG, e);
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if (playerFrameLayout != null) {
      playerFrameLayout.onLowMemory();
    }
  }

  @Override
  public void onPause() {
    VLog.v(TAG,"onPause");
    super.onPause();
    // Assumes onCreateView has already found the frame layout; there is no null check here, unlike
    // onLowMemory.
    playerFrameLayout.onPause();

  }

  @Override
  public void onResume() {
    VLog.v(TAG,"onResume");
    super.onResume();
    playerFrameLayout.onResume();
    Configuration configuration = getResources().getConfiguration();
    // Only landscape triggers this surface refresh on resume; portrait is left as laid out.
    if(configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      frameSurfaceView.updateChildSurfaceShow(true,configuration);
    }
  }


  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Controls are hidden on stop only when the controller allows hiding, using hide(false) rather
    // than the hide(true) used for taps.
    if (mediaController != null && mediaController.isSupportHide()) {
      mediaController.hide(false);
    }
  }

  /**根据结果码把播放器状态设为结束或异常**/
  public void playEnd(int code,Bundle data){
    // Code 0 marks a normal end and any other value an error; with no library this does nothing.
    if(mediaPlayerLib!=null){
      if(code!=0){
        mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR);
      }else{
        mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END);
      }
    }
  }

  /**
   * 停止并销毁播放器，注销事件监听
   */
  public void release() {
    VLog.v(TAG, "release...");
    // Stop and unregister sit in separate try blocks so a failing stop or destroy still lets the
    // event handler be detached.
    try {
      if (mediaPlayerLib != null) {
        VLog.v(TAG, "player mLib stop.");
        mediaPlayerLib.stop();
        mediaPlayerLib.destory();
      }
    }catch (Exception e){
      VLog.e(TAG, e);
    }
    try {
      unregisterEventHandler();
    }catch (Exception e){
      VLog.e(TAG,e);
    }
  }
  public void setPlayBackVideoOut(boolean playBackVideoOut) {
    VLog.v(TAG, "setPlayBackVideoOut isPlayBackVideoOut = "+playBackVideoOut);
  }
  public void showCaptureThumb(String localPath) {
    // The thumbnail goes onto the hosting activity's image view, so the host must be an
    // ImageAndVideoActivity or the cast throws; the path is stored as the tag and the bitmap is
    // scaled to the capture thumbnail dimensions.
    if(getActivity() != null) {
      ((ImageAndVideoActivity) getActivity()).ivCaptureImgImageAndVideo.setVisibility(View.VISIBLE);
      ((ImageAndVideoActivity) getActivity()).ivCaptureImgImageAndVideo.setTag(localPath);
      int dimenimgThumbWidth = getResources().getDimensionPixelSize(
          R.dimen.capture_thumb_width);
      int dimenimgThumbHeight = getResources().getDimensionPixelSize(
          R.dimen.capture_thumb_height);
      ((ImageAndVideoActivity) getActivity()).ivCaptureImgImageAndVideo.setImageBitmap(ImgUtils.getImageThumbnail(localPath,
          dimenimgThumbWidth, dimenimgThumbHeight));

      if (messageHandler != null) {
        // Earlier pending hide messages are removed, so the thumbnail stays for five seconds after
        // the latest call.
        messageHandler.removeMessages(CMD_CAPTURE_GONE);
        messageHandler.sendEmptyMessageDelayed(CMD_CAPTURE_GONE, 5000);
      }
    }
  }
  /**(显示隐藏)视频封面**/
  public void showVideoCover(boolean show, String url, String glassType, int width, int height) {
    // With show false the cover is just hidden and url, width and height are ignored; with show
    // true the image URL is built from the url and the requested size before the cover becomes
    // visible.
    if(frameSurfaceView != null && frameSurfaceView.videoCover != null) {
      if(show) {
        frameSurfaceView.videoCover.setImageUrl(RemoteUtils.getImgDownUrls(url,width,height), glassType);
      }
      frameSurfaceView.videoCover.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }
}
