/*
 * Runs the car-screen home page for a camera device. It lays out the live preview and its menu for
 * whichever of four screen modes AdaptiveMgr reports, connects to the current device, starts its
 * live stream, and reacts to disconnects, alarms and player messages. Device-manager, network and
 * alarm callbacks, player events delivered through EventHandler, and touch gestures all lead into
 * messageHandler or into updateOnlineState, toPlaylive and updateDisConnect, which keep the
 * connect layout, record indicator and preview in step with curConnectDev. A full-screen mode
 * makes the preview larger than the screen and lets two-finger scrolls pan it, and the pan offset
 * is stored per screen mode in VParams. init must run before initScreen because the adapt methods
 * write into the layout params that init fetches.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.hicar.HicarBgService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.bz.hicar.model.HicarCardInfo;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsTexTrueMediaPlayerLib;
import com.bririrex.app.sdk.player.RtspTexTrueViewMediaPlayer;
import com.bririrex.app.sdk.player.TcpTexTrueViewMediaPlayer;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.hicar.HicarConnectService;
import com.bririrex.app.ui.hicar.HicarToast;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.videolan.libvlc.EventHandler;

/**
 * Acts as its own click listener, device-state listener, network-switch listener and message
 * observer. init registers it with the device, network and alarm managers and with EventHandler,
 * and onDestroy removes those registrations.
 */
public class HicarMainActivity extends HicarAbsActivity implements View.OnClickListener, IDeviceStateListener,
		NetworkSwitchListener, IMsgObserver {
	private static final String TAG = HicarMainActivity.class.getSimpleName();
	private View connectLayout;
	private Button connectBtn;
	private EventHandler mEventHandler;
	private TextView recordTv,moveViewTv,gaideOneTv,gaideTwoTv,gaideMoveTv,gaideBtn;
	private ImageView recordView,snapshotView,moveViewImg,albumImg,settingImg,previewBgimg,gaideOneImg,gaideTwoImg,gaideMoveImg,osdCover;
	/**
	 * The device this page shows. init seeds it from HicarServiceMgr, and it is replaced by
	 * whatever devMgr reports as current in updateOnlineState and after each live start. It can be
	 * null when no device is known.
	 */
	public Device curConnectDev;
	/**
	 * Built once by initPlayer and reused afterwards. It stays null until the first live start,
	 * and the gesture handlers ignore taps while it is null.
	 */
	private AbsTexTrueMediaPlayerLib mLib = null;
	private TextureView mSurfaceView;
	/**
	 * toPlaylive sets this before the background start and afterRun clears it, so calls made in
	 * that window return early.
	 */
	private boolean isPreparePlaying = false;// 开启视频播放中
	private View recordLayout,gaideAllLayout;
	private LinearLayout menuLayout,gaideLayout,gaideOneLayout,gaideTwoLayout,gaideMoveLayout;
	private RelativeLayout previewLayout,moveViewLayout;
	/**
	 * Flipped on every updateRecordImgState tick to alternate between the two record images.
	 */
	private boolean isShowRecord = false;
	/**
	 * Lets onResume auto-connect only on the first resume; it is cleared after that first pass.
	 */
	private boolean isFistInit = true;
	/**
	 * Private message codes handled by messageHandler. The player's own codes, 266 and 0, arrive
	 * in the same handler through EventHandler.
	 */
	private static final int MSG_UPDATE_VIEW = 100;
	private static final int MSG_MOVE_VIEW = 101;
	private RelativeLayout moveViewArea;
   
    /**
     * Preview size in pixels, computed by the adapt methods. It is passed to the player as the
     * surface parent size and is applied to the surface on double tap.
     */
    private int previewParamWidth;
    private int previewParamHeight;
    /**
     * The TextureView's live layout params. Panning changes their left or top margin, and the
     * change only takes effect after setLayoutParams.
     */
    private LinearLayout.LayoutParams surfaceViewParams;
    /**
     * Layout params of the small frame inside the pan hint. The frame mirrors which part of the
     * preview is currently visible.
     */
    private RelativeLayout.LayoutParams moveViewImgParams;
    /**
     * Loaded from VParams in onCreate, toggled by double tap, and written back to VParams after
     * each toggle.
     */
    private boolean isFullScrren = false;
    /**
     * Set and cleared in onTouchEvent before the gesture detector runs. onScroll pans only while
     * it is set.
     */
    private boolean isDoublePoint = false;
    /**
     * Half of the preview's overflow beyond the screen along the pan axis, in pixels. initScreen
     * raises it to at least 1 because it is used as a divisor.
     */
    private int moveDistance;//移动距离的最大值
    /**
     * The largest offset, in pixels, of the frame inside the pan hint.
     */
    private int moveViewMargin;//移动视野大小
    /**
     * Current pan offset. In the 3:4, 4:3 and 16:9 modes it is a left margin in the range
     * -2*moveDistance to 0, with -moveDistance as the centre. In 24:9 mode it is a top margin from
     * -moveDistance to moveDistance, with 0 as the centre.
     */
    private int curMargin;
    /**
     * Blocks a second snapshot until afterRun of the running one clears it.
     */
    private boolean onActionSnapshotClick;// 点击截图
    /**
     * Delay in milliseconds before the pan hint hides after the last pan or after entering full
     * screen.
     */
    private final static int MMOVE_VIEW_TIME = 3000;
    private final static int MSG_SHOW_RECORD = 0x11002;
    /**
     * Handles the page's private messages and the player's messages. onDestroy clears its queue
     * and detaches it from EventHandler.
     */
    protected WeakHandler<HicarMainActivity> messageHandler = new WeakHandler<HicarMainActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// The code logs 266 as a player error. It reports the device as disconnected from
				// a VRunnable, looking the device up again in devMgr by uuid and bssid instead of
				// passing curConnectDev itself.
				case 266:// 播放出错
					VLog.v(TAG, "MediaPlayerEncounteredError ");
					if (curConnectDev != null) {
						new VRunnable("deviceDisconnected") {
							@Override
							public void vrun() {
								Device dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(curConnectDev.devUuid,
										curConnectDev.bssid);
								AppLib.getInstance().devMgr.deviceDisconnected(dev);
							}
						}.start();
					}
					break;
				// One tick of the record blink loop; see updateRecordImgState.
				case MSG_SHOW_RECORD:
					updateRecordImgState();
					break;
				// Removing before sending keeps only one blink loop alive, and the loop restarts
				// at once when a device is present. In full screen with a stored non-zero pan, the
				// pan is applied again 50 ms later.
				case 0:// 播放器消息，刷新录像状态
					messageHandler.removeMessages(MSG_SHOW_RECORD);
					if (curConnectDev != null) {
						messageHandler.sendEmptyMessage(MSG_SHOW_RECORD);
					}
					//设置自定义全屏模式
					if (isFullScrren&&curMargin!=0) {
						messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW,50);
					}
					break;
				// Applies curMargin to both the surface and the hint frame. For example, on a
				// 1024x768 screen in 4:3 full screen, moveDistance is 170: a curMargin of -170
				// puts the frame at 0, a curMargin of 0 puts it at -moveViewMargin, and a
				// curMargin of -340 puts it at +moveViewMargin. In 24:9 the frame's top margin is
				// -curMargin*moveViewMargin/moveDistance.
				case MSG_UPDATE_VIEW:
					//3:4/4:3/16:9只能左右移动 24:9只能上下
					if (AdaptiveMgr.getInstance().isScreen3_4()||AdaptiveMgr.getInstance().isScreen4_3()||AdaptiveMgr.getInstance().isScreen16_9()) {
						surfaceViewParams.leftMargin=curMargin;//向左就是负，相反
						moveViewImgParams.leftMargin=-(curMargin+moveDistance)*moveViewMargin/moveDistance;//实景展示范围框计算
					}else if (AdaptiveMgr.getInstance().isScreen24_9()) {
						surfaceViewParams.topMargin=curMargin;//向上
						moveViewImgParams.topMargin=-(curMargin)*moveViewMargin/moveDistance;//实景展示范围框计算
					}
					moveViewImg.setLayoutParams(moveViewImgParams);
					mSurfaceView.setLayoutParams(surfaceViewParams);
					mSurfaceView.postInvalidateDelayed(10);
					break;
				// Posted with a delay after a pan or a switch into full screen, and posted at once
				// when full screen is left.
				case MSG_MOVE_VIEW:
					//移动后隐藏
					moveViewLayout.setVisibility(View.INVISIBLE);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.hicar_mainactivity_layout);
		init();
		// The flag must be read before initScreen because the adapt methods size the preview from
		// it. When the stored pan is 0, nothing is posted and the margin set by the adapt method
		// stays in place, which is the centred position in the horizontal modes.
		isFullScrren = (Boolean) VParams.getParam("screen_full_tagboolean", Boolean.FALSE);
		initScreen();
		if (isFullScrren && curMargin != 0) {
			messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW, 50);
		}
	}

	/**
	 * Binds views, sets click and gesture listeners, attaches messageHandler to the shared
	 * EventHandler, picks the first normal device from HicarServiceMgr, registers observers, draws
	 * the initial online state, and installs the ADAS toast callback.
	 */
	private void init() {
		connectLayout = findViewById(R.id.connect_layout);
		connectBtn = (Button) findViewById(R.id.try_connect);
		recordView = (ImageView) findViewById(R.id.video_record_img);
		snapshotView = (ImageView) findViewById(R.id.snapshot_btn);
		mSurfaceView = (TextureView) findViewById(R.id.surface_view);
		recordLayout =  findViewById(R.id.video_recourd_layout);
		recordTv = (TextView) findViewById(R.id.video_record_text);
		menuLayout = (LinearLayout) findViewById(R.id.menun_layout);
		previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
		moveViewLayout = (RelativeLayout) findViewById(R.id.move_view_layout);
		moveViewTv = (TextView) findViewById(R.id.move_view_text);
		moveViewArea = (RelativeLayout) findViewById(R.id.move_view_area);
		moveViewImg = (ImageView) findViewById(R.id.move_view_img);
		albumImg = (ImageView) findViewById(R.id.album_img);
		settingImg = (ImageView) findViewById(R.id.setting_img);
		
		previewBgimg = (ImageView) findViewById(R.id.preview_unconnect_img);
		gaideAllLayout = findViewById(R.id.gaide_all_layout);
		gaideLayout = (LinearLayout) findViewById(R.id.gaide_layout);
		gaideOneLayout = (LinearLayout) findViewById(R.id.gaide_one_layout);
		gaideTwoLayout = (LinearLayout) findViewById(R.id.gaide_two_layout);
		gaideMoveLayout = (LinearLayout) findViewById(R.id.gaide_move_layout);
		gaideOneImg = (ImageView) findViewById(R.id.gaide_one_img);
		gaideTwoImg = (ImageView) findViewById(R.id.gaide_two_img);
		gaideMoveImg = (ImageView) findViewById(R.id.gaide_move_img);
		gaideOneTv = (TextView) findViewById(R.id.gaide_one_text);
		gaideTwoTv = (TextView) findViewById(R.id.gaide_two_text);
		gaideMoveTv = (TextView) findViewById(R.id.gaide_move_text);
		gaideBtn = (TextView) findViewById(R.id.gaide_button);
		osdCover = (ImageView) findViewById(R.id.osd_cover);
		
		// These params objects are kept and changed later by panning and the adapt methods. Each
		// change is applied through setLayoutParams.
		surfaceViewParams=(LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
		moveViewImgParams=(RelativeLayout.LayoutParams) moveViewImg.getLayoutParams();
		
		albumImg.setOnClickListener(this);
		settingImg.setOnClickListener(this);
		connectBtn.setOnClickListener(this);
		snapshotView.setOnClickListener(this);
		gaideBtn.setOnClickListener(this);
		gestureDetector = new GestureDetector(this, gestureListener);
		// 设置EventHandler
		mEventHandler = EventHandler.getInstance();
		mEventHandler.addHandler(messageHandler);

		// This may be null. If it is, updateOnlineState shows the connect layout and the connect
		// button opens the search page.
		curConnectDev = HicarServiceMgr.getInstance().getFirstNormalDevice();
		DeviceConnectUtils.resetFirstListener();
		//应该先于当前Activity注册该事件
		AppLib.getInstance().devMgr.registerDeviceStateListener(HicarWifiMgr.getInstance());
		AppLib.getInstance().devMgr.registerDeviceStateListener(this);
		AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
		// Alarm types 327936 and 327937 and the devMgr type 264193 are delivered to msgArrival.
		AppLib.getInstance().alarmMgr.register(327936, this);
		AppLib.getInstance().alarmMgr.register(327937, this);
		AppLib.getInstance().devMgr.register(264193, this);

        //设置页面显示效果
		updateOnlineState();

		// ADAS 提示回调
		HicarCardMgr.getInstance().vAdasCallBack = new VCallBack() {
			@Override
			public Object callBack(Object obj) {
				if (isAlbeShowAdas && curConnectDev != null && curConnectDev.isConnected && HicarConnectService.isHicarConnectService) {
					HicarCardInfo info = ((HicarCardInfo) obj);
					HicarToast.makeShortResource(getString(info.mainText),getMsgShowAdas(info));
				}
				return null;
			}
		};

    }

	/**
	 * Picks the toast image from the screen mode and a cardStatus of 0 to 4. Any other status, or
	 * no matching mode, falls back to adas_status_connected. For example, a 16:9 screen with
	 * cardStatus 2 returns adas_status_car_near_toast_16_9.
	 */
	private int getMsgShowAdas(HicarCardInfo info) {
		if (AdaptiveMgr.getInstance().isScreen3_4()) {
			if (info.cardStatus == 0){
				return R.drawable.adas_status_green_lighton_toast_3_4;
			}else if (info.cardStatus == 1) {
				return R.drawable.adas_status_pepole_near_toast_3_4;
			}else if (info.cardStatus == 2) {
				return R.drawable.adas_status_car_near_toast_3_4;
			} else if (info.cardStatus == 3) {
				return R.drawable.adas_status_line_ball_toast_3_4;
			} else if (info.cardStatus == 4) {
				return R.drawable.adas_status_car_start_toast_3_4;
			}
		}else if (AdaptiveMgr.getInstance().isScreen4_3()) {
			if (info.cardStatus == 0){
				return R.drawable.adas_status_green_lighton_toast_4_3;
			}else if (info.cardStatus == 1) {
				return R.drawable.adas_status_pepole_near_toast_4_3;
			}else if (info.cardStatus == 2) {
				return R.drawable.adas_status_car_near_toast_4_3;
			} else if (info.cardStatus == 3) {
				return R.drawable.adas_status_line_ball_toast_4_3;
			} else if (info.cardStatus == 4) {
				return R.drawable.adas_status_car_start_toast_4_3;
			}
		}else if (AdaptiveMgr.getInstance().isScreen16_9()) {
			if (info.cardStatus == 0){
				return R.drawable.adas_status_green_lighton_toast_16_9;
			}else if (info.cardStatus == 1) {
				return R.drawable.adas_status_pepole_near_toast_16_9;
			}else if (info.cardStatus == 2) {
				return R.drawable.adas_status_car_near_toast_16_9;
			} else if (info.cardStatus == 3) {
				return R.drawable.adas_status_line_ball_toast_16_9;
			} else if (info.cardStatus == 4) {
				return R.drawable.adas_status_car_start_toast_16_9;
			}
		}else if (AdaptiveMgr.getInstance().isScreen24_9()) {
			if (info.cardStatus == 0){
				return R.drawable.adas_status_green_lighton_toast_24_9;
			}else if (info.cardStatus == 1) {
				return R.drawable.adas_status_pepole_near_toast_24_9;
			}else if (info.cardStatus == 2) {
				return R.drawable.adas_status_car_near_toast_24_9;
			} else if (info.cardStatus == 3) {
				return R.drawable.adas_status_line_ball_toast_24_9;
			} else if (info.cardStatus == 4) {
				return R.drawable.adas_status_car_start_toast_24_9;
			}
		}
		return R.drawable.adas_status_connected;
	}

	/**
	 * Runs the adapt method for the current mode, which sets the preview size, moveDistance and
	 * moveViewMargin, then reloads that mode's stored pan. onCreate, onConfigurationChanged and
	 * onDoubleTap all call it, so it must stay safe to repeat.
	 */
	private void initScreen(){
		//设计判断分辨率方案
		if (AdaptiveMgr.getInstance().isScreen3_4()){
			adapt3_4();
		}else if (AdaptiveMgr.getInstance().isScreen4_3()){
			adapt4_3();
		}else if (AdaptiveMgr.getInstance().isScreen16_9()){
			adapt16_9();
		}else if (AdaptiveMgr.getInstance().isScreen24_9()){
			adapt24_9();
		}
		//避免除零
		moveDistance=moveDistance<=0?1:moveDistance;
		// Restores the pan saved for this mode; it is 0 when none was saved.
		curMargin=getDataScreenMagin();
	}

	/**
	 * Puts a horizontal menu at the bottom. In full screen the preview is as tall as the screen
	 * with 16:9 width, and it is centred by a negative left margin equal to half the overflow.
	 */
	private void adapt16_9() {
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		menuLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		menuLayout.setPadding(0, 0, 0, AdaptiveMgr.getInstance().getScaleheigth(100));
		AdaptiveMgr.setOldRelativeParamsSite(menuLayout, AdaptiveMgr.MATCH_PARENT,363);
		osdCover.setBackgroundResource(R.drawable.hicar_menu_16_9_bg);
		int moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(44);
		recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);
		
		moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(50);
		moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);
		moveViewTv.setText(R.string.hicar_move_view_left_info);
		moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(20);
		moveViewTv.setPadding(moveTextSize*2, moveTextSize, moveTextSize*2, moveTextSize);
		
		AdaptiveMgr.setOldRelativeParamsSite(moveViewImg, 248, 160);
		AdaptiveMgr.setOldRelativeParamsSite(moveViewArea, 292, 164);
		moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang16_9);
		moveViewMargin=AdaptiveMgr.getInstance().getScaleheigth(42);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (isFullScrren) {
			previewParamHeight = AdaptiveMgr.getInstance().screen_h;
			previewParamWidth = previewParamHeight*16/9;
			moveDistance =(previewParamWidth- AdaptiveMgr.getInstance().screen_w)/2;
			surfaceViewParams.leftMargin=-moveDistance;//向左就是负，相反
		}else {
			// Outside full screen the preview spans the screen width with 16:9 height, and both
			// surface margins are reset to zero.
			previewParamWidth = AdaptiveMgr.getInstance().screen_w;
			previewParamHeight = previewParamWidth*9/16;
			surfaceViewParams.topMargin=0;
			surfaceViewParams.leftMargin=0;
		}
		params.height = previewParamHeight;
		params.width = previewParamWidth;
		previewLayout.setLayoutParams(params);
		
		// menuParams ends up holding snapshotView's params, so the equal side margins below apply
		// to the snapshot button only.
		LinearLayout.LayoutParams menuParams=AdaptiveMgr.setLinearParamsSite(albumImg, 192, 192);
		menuParams=AdaptiveMgr.setLinearParamsSite(settingImg, 192, 192);
		menuParams=AdaptiveMgr.setLinearParamsSite(snapshotView, 176, 176);
		//左右间距相等
		menuParams.rightMargin=menuParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(100);
		
		RelativeLayout.LayoutParams menuRelativeParams=AdaptiveMgr.setRelativeParamsSite(recordView, 152, 52);
		menuRelativeParams.leftMargin=AdaptiveMgr.getInstance().getScaleWight(30);
		menuRelativeParams.topMargin=AdaptiveMgr.getInstance().getScaleWight(30);
		
		connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(44));
		AdaptiveMgr.setOldRelativeParamsSite(gaideLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT).bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(180);
		// Only gaideTwoLayout's params receive margins, which space the second guide step on both
		// sides.
		LinearLayout.LayoutParams gaideParams=AdaptiveMgr.setLinearParamsSite(gaideOneImg, 338, 274);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 338, 274);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 338, 274);
		gaideParams=AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
		gaideParams.leftMargin =AdaptiveMgr.getInstance().getScaleheigth(220);
		gaideParams.rightMargin =gaideParams.leftMargin;
		int gaideTextSize =AdaptiveMgr.getInstance().getScaleheigth(52);
		gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		int buttonPuddingH =AdaptiveMgr.getInstance().getScaleheigth(18);
		connectBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		
		previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg16_9);
		gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one16_9);
		gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two16_9);
		gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move16_9);
		connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(600));
	}
	/**
	 * In this mode panning is vertical. Full screen makes the preview as wide as the screen with
	 * 16:9 height, so it overflows at top and bottom; for example, 2400x900 gives 2400x1350 and
	 * moveDistance (1350-900)/2 = 225. Unlike the other modes, no starting margin is set here, and
	 * the vertical offset comes only from curMargin through MSG_UPDATE_VIEW or scrolling.
	 */
	private void adapt24_9() {
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		menuLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		menuLayout.setPadding(0, 0, 0, AdaptiveMgr.getInstance().getScaleheigth(23));
		AdaptiveMgr.setOldRelativeParamsSite(menuLayout, AdaptiveMgr.MATCH_PARENT,213);
		osdCover.setBackgroundResource(R.drawable.hicar_menu_24_9_bg);
		int moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(38);
		recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);

		moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(42);
		moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);
		moveViewTv.setText(R.string.hicar_move_view_up_info);
		moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(20);
		moveViewTv.setPadding(moveTextSize*2, moveTextSize, moveTextSize*2, moveTextSize);
		
		AdaptiveMgr.setOldRelativeParamsSite(moveViewImg, 230, 98);
		AdaptiveMgr.setOldRelativeParamsSite(moveViewArea, 235, 132);
		moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang24_9);
		moveViewMargin=AdaptiveMgr.getInstance().getScaleheigth(35);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (isFullScrren) {
			previewParamWidth = AdaptiveMgr.getInstance().screen_w;
			previewParamHeight = previewParamWidth*9/16;
			moveDistance =(previewParamHeight- AdaptiveMgr.getInstance().screen_h)/2;
		}else {
			// Outside full screen the preview is as tall as the screen with 16:9 width; for
			// example, a height of 900 gives a width of 1600.
			previewParamHeight = AdaptiveMgr.getInstance().screen_h;
			previewParamWidth = previewParamHeight*16/9;
			surfaceViewParams.topMargin=0;
			surfaceViewParams.leftMargin=0;
		}
		params.height = previewParamHeight;
		params.width = previewParamWidth;
		previewLayout.setLayoutParams(params);
		
		LinearLayout.LayoutParams menuParams=AdaptiveMgr.setLinearParamsSite(albumImg, 146, 146);
		menuParams=AdaptiveMgr.setLinearParamsSite(settingImg, 146, 146);
		menuParams=AdaptiveMgr.setLinearParamsSite(snapshotView, 136, 136);
		//左右间距相等
		menuParams.rightMargin=menuParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(85);
		
		RelativeLayout.LayoutParams menuRelativeParams=AdaptiveMgr.setRelativeParamsSite(recordView, 128, 36);
		menuRelativeParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(30);
		menuRelativeParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(30);
		
		connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
		AdaptiveMgr.setOldRelativeParamsSite(gaideLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT).bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(100);
		LinearLayout.LayoutParams gaideParams=AdaptiveMgr.setLinearParamsSite(gaideOneImg, 266, 234);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 266, 234);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 266, 234);
		gaideParams=AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
		gaideParams.leftMargin =AdaptiveMgr.getInstance().getScaleWight(190);
		gaideParams.rightMargin =gaideParams.leftMargin;
		int gaideTextSize =AdaptiveMgr.getInstance().getScaleheigth(42);
		gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		int buttonPuddingH =AdaptiveMgr.getInstance().getScaleheigth(20);
		connectBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		
		previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg24_9);
		gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one24_9);
		gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two24_9);
		gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move24_9);
		connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(500));
	}
	/**
	 * Same layout as 16:9 with other sizes. In full screen the preview is as tall as the screen
	 * with 16:9 width; for 1024x768 that gives 1365x768 and moveDistance (1365-1024)/2 = 170,
	 * centred by leftMargin -170.
	 */
	private void adapt4_3() {
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		menuLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		menuLayout.setPadding(0, 0, 0, AdaptiveMgr.getInstance().getScaleheigth(60));
		AdaptiveMgr.setOldRelativeParamsSite(menuLayout, AdaptiveMgr.MATCH_PARENT,203);
		osdCover.setBackgroundResource(R.drawable.hicar_menu_4_3_bg);
		int moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(46);
		recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);

		// Unlike 16:9 and 24:9, the hint text reuses the record text size.
		moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);
		moveViewTv.setText(R.string.hicar_move_view_left_info);
		moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(20);
		moveViewTv.setPadding(moveTextSize*2, moveTextSize, moveTextSize*2, moveTextSize);
		
		AdaptiveMgr.setOldRelativeParamsSite(moveViewImg, 102, 94);
		AdaptiveMgr.setOldRelativeParamsSite(moveViewArea, 171, 96);
		moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang4_3);
		moveViewMargin=AdaptiveMgr.getInstance().getScaleheigth(78);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		//设置自定义全屏模式
		if (isFullScrren) {
			previewParamHeight = AdaptiveMgr.getInstance().screen_h;
			previewParamWidth = previewParamHeight*16/9;
			moveDistance =(previewParamWidth- AdaptiveMgr.getInstance().screen_w)/2;
			surfaceViewParams.leftMargin=-moveDistance;//向左就是负，相反
		}else {
			previewParamWidth = AdaptiveMgr.getInstance().screen_w;
			previewParamHeight = previewParamWidth*9/16;
			surfaceViewParams.topMargin=0;
			surfaceViewParams.leftMargin=0;
		}

		params.height = previewParamHeight;
		params.width = previewParamWidth;
		previewLayout.setLayoutParams(params);
		
		LinearLayout.LayoutParams menuParams=AdaptiveMgr.setLinearParamsSite(albumImg, 118, 118);
		menuParams=AdaptiveMgr.setLinearParamsSite(settingImg, 118, 118);
		menuParams=AdaptiveMgr.setLinearParamsSite(snapshotView, 118, 118);
		//左右间距相等
		menuParams.rightMargin=menuParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(55);
		
		RelativeLayout.LayoutParams menuRelativeParams=AdaptiveMgr.setRelativeParamsSite(recordView, 128, 36);
		menuRelativeParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(20);
		menuRelativeParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(24);
		
		connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
		AdaptiveMgr.setOldRelativeParamsSite(gaideLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT).bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(80);
		LinearLayout.LayoutParams gaideParams=AdaptiveMgr.setLinearParamsSite(gaideOneImg, 170, 170);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 170, 170);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 170, 170);
		gaideParams=AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
		gaideParams.leftMargin =AdaptiveMgr.getInstance().getScaleWight(80);
		gaideParams.rightMargin =gaideParams.leftMargin;
		int gaideTextSize =AdaptiveMgr.getInstance().getScaleheigth(38);
		gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		int buttonPuddingH =AdaptiveMgr.getInstance().getScaleheigth(16);
		connectBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		
		previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg4_3);
		gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one4_3);
		gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two4_3);
		gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move4_3);
		connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(360));
	}
	/**
	 * Puts the menu in a vertical column at the left edge and stacks the guide steps vertically,
	 * each as a horizontal row. Preview sizing and horizontal panning match 4:3, and it reuses the
	 * 4:3 menu background.
	 */
	private void adapt3_4() {
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rl=AdaptiveMgr.setRelativeParamsSite(menuLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.MATCH_PARENT);
		rl.leftMargin=AdaptiveMgr.getInstance().getScaleWight(26);
		osdCover.setBackgroundResource(R.drawable.hicar_menu_4_3_bg);
		int moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(42);
		recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);

		moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize);
		moveViewTv.setText(R.string.hicar_move_view_left_info);
		moveTextSize=AdaptiveMgr.getInstance().getScaleheigth(20);
		moveViewTv.setPadding(moveTextSize*2, moveTextSize, moveTextSize*2, moveTextSize);
		
		AdaptiveMgr.setOldRelativeParamsSite(moveViewImg, 94, 96);
		AdaptiveMgr.setOldRelativeParamsSite(moveViewArea, 176, 100);
		moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang3_4);
		moveViewMargin=AdaptiveMgr.getInstance().getScaleheigth(76);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		//设置自定义全屏模式
		if (isFullScrren) {
			previewParamHeight = AdaptiveMgr.getInstance().screen_h;
			previewParamWidth = previewParamHeight*16/9;
			moveDistance =(previewParamWidth- AdaptiveMgr.getInstance().screen_w)/2;
			surfaceViewParams.leftMargin=-moveDistance;//向左就是负，相反
		}else {
			previewParamWidth = AdaptiveMgr.getInstance().screen_w;
			previewParamHeight = previewParamWidth*9/16;
			surfaceViewParams.topMargin=0;
			surfaceViewParams.leftMargin=0;
		}

		params.height = previewParamHeight;
		params.width = previewParamWidth;
		previewLayout.setLayoutParams(params);
		
		LinearLayout.LayoutParams menuParams=AdaptiveMgr.setLinearParamsSite(albumImg, 110, 110);
		menuParams=AdaptiveMgr.setLinearParamsSite(settingImg, 110, 110);
		menuParams=AdaptiveMgr.setLinearParamsSite(snapshotView, 100, 100);
		//上下间距相等
		menuParams.bottomMargin=menuParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(38);
		
		RelativeLayout.LayoutParams menuRelativeParams=AdaptiveMgr.setRelativeParamsSite(recordView, 130, 40);
		menuRelativeParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(20);
		menuRelativeParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(24);
		
		connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
		gaideLayout.setOrientation(LinearLayout.VERTICAL);
		gaideLayout.setGravity(Gravity.CENTER_VERTICAL);
		AdaptiveMgr.setOldRelativeParamsSite(gaideLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT).leftMargin=AdaptiveMgr.getInstance().getScaleWight(180);
		AdaptiveMgr.setOldRelativeParamsSite(gaideLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT).bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(90);
		LinearLayout.LayoutParams gaideParams=AdaptiveMgr.setLinearParamsSite(gaideOneImg, 232, 202);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 232, 202);
		gaideParams=AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 232, 202);
		gaideOneLayout.setOrientation(LinearLayout.HORIZONTAL);
		gaideTwoLayout.setOrientation(LinearLayout.HORIZONTAL);
		gaideMoveLayout.setOrientation(LinearLayout.HORIZONTAL);
		gaideParams=AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
		gaideParams.topMargin =AdaptiveMgr.getInstance().getScaleheigth(48);
		gaideParams.bottomMargin =gaideParams.topMargin;
		gaideParams.leftMargin =0;
		gaideParams.rightMargin =gaideParams.leftMargin;
		int gaideTextSize =AdaptiveMgr.getInstance().getScaleheigth(40);
		gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		int buttonPuddingH =AdaptiveMgr.getInstance().getScaleheigth(16);
		connectBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideBtn.setPadding(buttonPuddingH*4, buttonPuddingH, buttonPuddingH*4, buttonPuddingH);
		gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, gaideTextSize);
		
		previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg3_4);
		gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one3_4);
		gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two3_4);
		gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move3_4);
		// Each guide text gets a left gap from its image in its row and a negative top margin that
		// shifts it upward.
		LinearLayout.LayoutParams gaideLayoutParams=AdaptiveMgr.setOldLinearParamsSite(gaideOneTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
		gaideLayoutParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(60);
		gaideLayoutParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(-30);
		gaideLayoutParams=AdaptiveMgr.setOldLinearParamsSite(gaideTwoTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
		gaideLayoutParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(60);
		gaideLayoutParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(-30);
		gaideLayoutParams=AdaptiveMgr.setOldLinearParamsSite(gaideMoveTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
		gaideLayoutParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(60);
		gaideLayoutParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(-30);
		connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(400));
	}

	/**
	 * Later calls return at once, so the first player built stays in use for the life of the page.
	 * RTSP is chosen when devApiType is 2 or VerConstant reports RTSP live support; otherwise a
	 * TCP player is built with the device's preview encoding.
	 */
	private void initPlayer(Device device) {
		if (mLib != null)
			return;
		if(device.devApiType == 2 || VerConstant.supportLiveRtsp(device)){//优先使用rtsp协议
			mLib = new RtspTexTrueViewMediaPlayer(mSurfaceView, this);
			// 图像帧最大支持，缓存图片集
			mLib.setCachaBtimapFrame(3, 2);
		}else{
			mLib = new TcpTexTrueViewMediaPlayer(mSurfaceView, this);
			mLib.setStreamEncType(device.params.previewEncType);
		}


	}

	@Override
	public void onClick(View v) {
		// The album and settings pages receive the uuid and bssid of
		// curConnectDev.getCurConnectDev() when a device is known; otherwise they open without
		// extras.
		switch (v.getId()) {
		case R.id.album_img:
			Intent albumIntent = new Intent(this, HicarAlbumIntoActivity.class);
			if (curConnectDev != null) {
				albumIntent.putExtra("extra_uuid", curConnectDev.getCurConnectDev().devUuid);
				albumIntent.putExtra("extra_bssid", curConnectDev.getCurConnectDev().bssid);
			}
			startActivity(albumIntent);
			break;
		case R.id.setting_img:
			Intent settingIntent = new Intent(this, HicarSettingDeviceActivity.class);
			if (curConnectDev != null) {
				settingIntent.putExtra("extra_uuid", curConnectDev.getCurConnectDev().devUuid);
				settingIntent.putExtra("extra_bssid", curConnectDev.getCurConnectDev().bssid);
			}
			startActivity(settingIntent);
			break;
		case R.id.snapshot_btn:
			snapshoot();
			break;
		case R.id.gaide_button:
			//关闭引导蒙版，之后不再显示
			gaideAllLayout.setVisibility(View.INVISIBLE);
			if (curConnectDev!=null) {
				// The key must match the one read in showAddDeviceGuideCase, because the uuid
				// inside it makes the flag per device.
				VParams.putParam(String.format("hicar_add_device_guide%s_tagboolean",curConnectDev.devUuid), true);
			}
			break;	
		case R.id.try_connect:
			// With no device, the button leads to the search page instead of connecting.
			if (curConnectDev == null) {
				startActivity(new Intent(this, HicarSearchDeviceActivity.class));
				return;
			}
			// The callback argument is the connected Device. It replaces curConnectDev when it is
			// a different object, and then live playback starts.
			DeviceConnectUtils.connAndCallback(curConnectDev, new com.bririrex.app.sdk.common.VCallBack() {
				@Override
				public Object callBack(Object arg) {
					if (curConnectDev != arg){
						curConnectDev = (Device) arg;
					}
					toPlaylive();
					return null;
				}
			});
			break;
		default:
			break;
		}
	}


	/**
	 * Stores the pan offset under a separate key for each screen mode, so each mode keeps its own
	 * pan. Nothing is stored when no mode matches. getDataScreenMagin reads the same keys and
	 * defaults to 0.
	 */
	private void saveDataScreenMagin(int init){
		VLog.v(TAG, "saveDataScreenMagin:"+init);
		if (AdaptiveMgr.getInstance().isScreen3_4()){
			VParams.putParam("screen_full_magin3_4_tagint", init);
		}else if (AdaptiveMgr.getInstance().isScreen4_3()){
			VParams.putParam("screen_full_magin4_3_tagint", init);
		}else if (AdaptiveMgr.getInstance().isScreen16_9()){
			VParams.putParam("screen_full_magin16_9_tagint", init);
		}else if (AdaptiveMgr.getInstance().isScreen24_9()){
			VParams.putParam("screen_full_magin24_9_tagint", init);
		}
	}
	private int getDataScreenMagin(){
		int init=0;
		//设计判断分辨率方案
		if (AdaptiveMgr.getInstance().isScreen3_4()){
			init=(int) VParams.getParam("screen_full_magin3_4_tagint", 0);
		}else if (AdaptiveMgr.getInstance().isScreen4_3()){
			init=(int) VParams.getParam("screen_full_magin4_3_tagint", 0);
		}else if (AdaptiveMgr.getInstance().isScreen16_9()){
			init=(int) VParams.getParam("screen_full_magin16_9_tagint", 0);
		}else if (AdaptiveMgr.getInstance().isScreen24_9()){
			init=(int) VParams.getParam("screen_full_magin24_9_tagint", 0);
		}
		VLog.v(TAG, "getDataScreenMagin:"+init);
		return init;
	}
	/**
	 * Redoes the layout for the mode now reported, which also reloads the pan, then lets the
	 * player recompute its zoom.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		initScreen();
		if (mLib != null) {
			mLib.updateZoomMode();
		}
	}
	
	/**
	 * Shows the guide overlay until the guide button stores the flag for this device's uuid. It is
	 * called on the UI thread after each live start.
	 */
	private void showAddDeviceGuideCase() {
		if (curConnectDev==null) {
			return;
		}
		if ((boolean) VParams.getParam(String.format("hicar_add_device_guide%s_tagboolean", curConnectDev.devUuid), false)) {
			return;
		}
		// 显示看引导页
		gaideAllLayout.setVisibility(View.VISIBLE);
		VLog.v(TAG, "showAddDeviceGuideCase");
	}

	/**
	 * Stops the record blink loop, hides the indicator, stops the player and redraws the offline
	 * state.
	 */
	private void updateDisConnect() {
		// 发消息确保顺序执行
		AppLib.getInstance().globalHandler.post(new Runnable() {
			@Override
			public void run() {
				messageHandler.removeMessages(MSG_SHOW_RECORD);
				recordLayout.setVisibility(View.INVISIBLE);
				if (mLib != null)
					mLib.stop();
				updateOnlineState();
			}
		});
	}
	
	@Override
	public void onCameraWifiConnected(Device dev) {
	}
	
	/**
	 * Marking the device offline makes updateOnlineState show the connect layout. The redraw is
	 * skipped while the page is finishing.
	 */
	@Override
	public void onCameraWifiDisconnected(boolean isSwitch) {
		if (curConnectDev != null) 
			curConnectDev.isConnected = false;
		if(!isFinishing()){
			updateDisConnect();
		}
	}
	
	@Override
	public void connected(Device dev) {
	}

	@Override
	public void disconnected(Device device) {
		VLog.v(TAG, "disconnected");
		updateDisConnect();
	}

	@Override
	public void onInternetConnected(WifiHandler wifiHandler) {

	}

	/**
	 * Marks this as the current activity, hides the pan hint and redraws. On the first resume with
	 * auto-connect enabled, it connects through DeviceConnectUtils and starts live. Otherwise it
	 * hands curConnectDev and connTask to the network manager, whose success result calls
	 * toPlaylive.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		VApplication.getApplication().curActivity = this;
		moveViewLayout.setVisibility(View.INVISIBLE);
		updateOnlineState();// 刷新界面显示

		if (HicarServiceMgr.getInstance().hicarConfig.isAutoConnect && isFistInit) {
			isFistInit = false;
			DeviceConnectUtils.connAndCallback(curConnectDev, new com.bririrex.app.sdk.common.VCallBack() {
				@Override
				public Object callBack(Object arg) {
					// Only an existing curConnectDev is replaced by the callback argument; when it
					// is null, the argument is not adopted here.
					if (null != curConnectDev) {
						if (!curConnectDev.equals(arg)) {
							curConnectDev = (Device) arg;
						}
					}
					toPlaylive();
					return null;
				}
			});
		} else {
			AppLib.getInstance().phoneMgr.netMgr.startNetworkConnectTask(curConnectDev, connTask);
		}

		isFistInit = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The player is stopped whenever the page leaves view; playback starts again through the
	 * onResume path.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mLib != null) {
			mLib.stop();
		}
	}

	@Override
	protected void onDestroy() {
		VLog.v(TAG, "onDestroy");
		super.onDestroy();

		// Clearing the queue first stops the blink loop and any pending hint or pan messages. The
		// registrations made in init are then removed.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		if (mEventHandler != null) {
			mEventHandler.removeHandler(messageHandler);
		}

		AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
		AppLib.getInstance().devMgr.unRegisterDeviceStateListener(HicarWifiMgr.getInstance());
		AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
		AppLib.getInstance().alarmMgr.unRegister(this);
		AppLib.getInstance().devMgr.unRegister(this);
		HicarCardMgr.getInstance().onDestroy();
		HicarBgService.stopTimer();
	}

	/**
	 * Used on resumes that do not auto-connect. A successful result starts live only while the
	 * page is alive, and onConnecting reports true once the page is finishing.
	 */
	private AbsNetworkConnectListener connTask = new AbsNetworkConnectListener() {
		@Override
		public void onConnectResult(boolean isSuccess, boolean isSwitchNetwork) {
			// 连接成功后开始直播
			if(isSuccess && !isFinishing())
				toPlaylive();
		}
		@Override
		public boolean onConnecting() {
			return isFinishing();
		}
	};

	/**
	 * 实时取图
	 */
	public synchronized void toPlaylive() {
		// Synchronized, so calls from the connect callbacks and connTask see isPreparePlaying in a
		// consistent order. It returns early when the page is finishing, a start is already
		// running, no device is known, or the device is offline. Otherwise it builds the player,
		// shows the surface and runs playLive on a VRunnable.
		if (isFinishing()) {
			return;
		}

		// A call that arrives while a start is in progress does not start another one. The flag
		// stays set until that start ends.
		if (isPreparePlaying) {
			VLog.v(TAG, "isResumePlaying:" + isPreparePlaying);
			return;
		}
		if (curConnectDev == null) {
			isPreparePlaying = false;
			return;
		}

		// 当前连接设备离线
		if (!curConnectDev.isConnected) {
			isPreparePlaying = false;
			return;
		}

		initPlayer(curConnectDev);
		if (mSurfaceView.getVisibility() != View.VISIBLE)
			mSurfaceView.setVisibility(View.VISIBLE);

		// Set before the VRunnable starts, so a second call arriving before afterRun returns
		// early.
		isPreparePlaying = true;
		new VRunnable(TAG + "_toLive") {
			@Override
			public void vrun() {
				playLive(mLib, curConnectDev);
			}

			@Override
			protected void afterRun() {
				isPreparePlaying = false;
				// After each run, the page adopts devMgr's current device when it differs and
				// marks curConnectDev connected.
				if (AppLib.getInstance().devMgr.getCurConnectDev() != null) {
					if (!AppLib.getInstance().devMgr.getCurConnectDev().equals(curConnectDev)) {
						curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
					}
				}
				if (curConnectDev != null) {
					curConnectDev.isConnected = true;
				}
				// These calls touch views, so they are posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateOnlineState();
						showAddDeviceGuideCase();
					}
				});
			}
		}.start();
	}

	/**
	 * 开启直播
	 */
	private void playLive(AbsTexTrueMediaPlayerLib tempLib, Device dev) {
		if (isFinishing()) {
			return;
		}

		// Asks liveMgr to switch the device to live and turns the OSD off, then configures the
		// player with encoding, play mode, data port, the parent size from the adapt methods, zoom
		// and the device's live URL. Exceptions from setup are only logged.
		boolean ret = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev, 1, "");
		closeOsdSwitch();
		VLog.v(TAG, "[toLive] " + dev.deviceName+ "  playbaclLiveSwitch.api.cmd:"+ ret);

		// Checked again after the switch request so that a page finished meanwhile does not
		// configure the player.
		if(isFinishing()) {
			return;
		}

		try {
			mLib.setStreamEncType(dev.params.previewEncType);
			AppLib.getInstance().liveMgr.setPlayMode(1);

			tempLib.init();
			tempLib.setAvDataPort(dev.avDataPort);
			tempLib.setSurfaceParentWidth(previewParamWidth);
			tempLib.setSurfaceParentHeight(previewParamHeight);
			tempLib.updateZoomMode();
			tempLib.setMediaPath(dev.getLiveUrl());
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
	}
	private void closeOsdSwitch() {
		// Skipped when the handle_osd flag in VParams is true. Otherwise it saves osd_switch=off
		// for curConnectDev from a VRunnable.
		if ((boolean)VParams.getParam("userATTENTION_LATEST_MSG_handle_osd_tagboolean", false)) {
			return;
		}
		new VRunnable("closeOsdSwitch") {
			@Override
			public void vrun() {
				GeneralParam param = new GeneralParam.Builder().param("osd_switch","off").build();
				AppLib.getInstance().devMgr.generalSaveParams(curConnectDev, param);
			}
		}.start();
	}

	public void updateOnlineState() {
		// 设置连接按钮文字
		connectBtn.setText(AppLib.getInstance().devMgr.getFilterPostDeviceList().isEmpty() ? R.string.car_add_camera_tip_txt
				: R.string.hicar_device_to_connect);
		// Adopts devMgr's current device whenever it differs from curConnectDev, so a device
		// connected elsewhere becomes the one shown.
		if (AppLib.getInstance().devMgr.getCurConnectDev() != null) {
			if (!AppLib.getInstance().devMgr.getCurConnectDev().equals(curConnectDev)) {
				curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
			}
		}

		// 是否在线
		if (curConnectDev != null && curConnectDev.isConnected) {
			connectLayout.setVisibility(View.INVISIBLE);
		} else {
			connectLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.INVISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
		}

		// 当前连接设备是否在离线
		if (curConnectDev != null && curConnectDev.isConnected) {
			snapshotView.setImageResource(R.drawable.hicar_picture_btn);
			previewBgimg.setVisibility(View.INVISIBLE);
		} else {
			snapshotView.setImageResource(R.drawable.hicar_pictrue_unable);
			previewBgimg.setVisibility(View.VISIBLE);
			if (gaideAllLayout.getVisibility()==View.VISIBLE) {
				gaideAllLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * One tick of a blink loop that reschedules itself every 500 ms and swaps the two record
	 * images each time. The loop ends only when MSG_SHOW_RECORD is removed, which happens in
	 * updateDisConnect, msgArrival without a device, message 0 before a restart, and onDestroy.
	 * When the SD card is not OK, the text takes the image's place.
	 */
	public void updateRecordImgState() {
		if (recordLayout.getVisibility() != View.VISIBLE) {
			recordLayout.setVisibility(View.VISIBLE);
		}

		if (curConnectDev != null && !curConnectDev.isSdcardStatsOK()) {
			recordView.setVisibility(View.INVISIBLE);
			recordTv.setVisibility(View.VISIBLE);
		} else {
			if (recordView.getVisibility() == View.INVISIBLE) {
				recordView.setVisibility(View.VISIBLE);
				recordTv.setVisibility(View.INVISIBLE);
			}
		}

		messageHandler.sendEmptyMessageDelayed(MSG_SHOW_RECORD, 500);
		isShowRecord = !isShowRecord;
		recordView.setImageResource(isShowRecord ? R.drawable.hicar_device_record_status_2
				: R.drawable.hicar_device_record_status_1);
	}

	/**
	 * distanceX and distanceY are GestureDetector scroll deltas, the previous position minus the
	 * current one, so subtracting them moves the picture with the finger; the float result is
	 * truncated into the int margin. For example, with moveDistance 170 and leftMargin -170,
	 * dragging 200 px right gives -170+200 = 30, which is clamped to 0; the frame then sits at
	 * -(0+170)*moveViewMargin/170 = -moveViewMargin.
	 */
	private void onScrollMoveView(float distanceX, float distanceY) {
		if (AdaptiveMgr.getInstance().isScreen3_4()||AdaptiveMgr.getInstance().isScreen4_3()||AdaptiveMgr.getInstance().isScreen16_9()) {
			//向左移动 - 向右移动 +
			surfaceViewParams.leftMargin-=distanceX;
			//向右移动就是正
			if (surfaceViewParams.leftMargin>0){
				surfaceViewParams.leftMargin=0;
			}else if (surfaceViewParams.leftMargin<-moveDistance*2){
				//向左移动
				surfaceViewParams.leftMargin=-moveDistance*2;
			}
			curMargin =surfaceViewParams.leftMargin;
			moveViewImgParams.leftMargin=-(curMargin+moveDistance)*moveViewMargin/moveDistance;
		}else if (AdaptiveMgr.getInstance().isScreen24_9()) {
			//向上移动 - 向下移动 +
			surfaceViewParams.topMargin-=distanceY;
			//向下移动就是正
			if (surfaceViewParams.topMargin>moveDistance){
				surfaceViewParams.topMargin=moveDistance;
			}else if (surfaceViewParams.topMargin<-moveDistance){
				//向上移动
				surfaceViewParams.topMargin=-moveDistance;
			}
			curMargin =surfaceViewParams.topMargin;
			moveViewImgParams.topMargin=-(curMargin)*moveViewMargin/moveDistance;
		}

		// Every scroll event writes the pan to VParams, shows the hint and restarts the hint's
		// hide timer.
		saveDataScreenMagin(curMargin);
		moveViewImg.setLayoutParams(moveViewImgParams);
		mSurfaceView.setLayoutParams(surfaceViewParams);
		mSurfaceView.postInvalidateDelayed(10);
		moveViewLayout.setVisibility(View.VISIBLE);
		messageHandler.removeMessages(MSG_MOVE_VIEW);
		messageHandler.sendEmptyMessageDelayed(MSG_MOVE_VIEW, MMOVE_VIEW_TIME);
	}


	/**
	 * Created in init. While it is null, onTouchEvent falls back to the default handling.
	 */
	private GestureDetector gestureDetector;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		// 双击监听
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are ignored until a player exists and the device is connected.
			if (mLib==null||curConnectDev==null||!curConnectDev.isConnected) {
				return false;
			}
			isFullScrren=!isFullScrren;
			VLog.v(TAG, "onDoubleTap isFullScrren:"+isFullScrren);
			// initScreen recomputes the preview size and moveDistance for the new mode and reloads
			// the stored pan before the new size is pushed to the player and the surface.
			initScreen();
			mLib.setSurfaceParentWidth(previewParamWidth);
			mLib.setSurfaceParentHeight(previewParamHeight);
			surfaceViewParams.width=previewParamWidth;
			surfaceViewParams.height=previewParamHeight;
			mSurfaceView.setLayoutParams(surfaceViewParams);
			mSurfaceView.postInvalidateDelayed(10);
			//设置自定义全屏模式
			VParams.putParam("screen_full_tagboolean", isFullScrren);
			// Entering full screen shows the hint for MMOVE_VIEW_TIME and applies the stored pan
			// 50 ms later when it is non-zero. Leaving full screen hides the hint at once.
			if (isFullScrren) {
				moveViewLayout.setVisibility(View.VISIBLE);
				messageHandler.sendEmptyMessageDelayed(MSG_MOVE_VIEW, MMOVE_VIEW_TIME);
				if (curMargin!=0) {
					messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW,50);
				}
			}else {
				messageHandler.sendEmptyMessage(MSG_MOVE_VIEW);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// In full screen, scrolls are consumed even with one finger, but only two-finger
			// scrolls pan the view.
			if (isFullScrren&&mLib!=null&&curConnectDev!=null&&curConnectDev.isConnected) {
				// 避免双下滑的情况也移动，只允许双指移动
				if (isDoublePoint) {
					onScrollMoveView(distanceX, distanceY);
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A single tap on a live, connected preview toggles the menu's visibility.
			if (mLib==null||curConnectDev==null||!curConnectDev.isConnected) {
				return false;
			}
			VLog.v(TAG, "onSingleTapConfirmed");
			menuLayout.setVisibility(menuLayout.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // 双点手势
        VLog.v(TAG, "onTouchEvent event:" + event.getAction());
        // Action 261 sets the two-finger flag, and 262 or ACTION_UP clears it. This happens before
        // the detector sees the event, so onScroll reads the updated flag.
        if (event.getAction() == 261) {
            isDoublePoint = true;
        } else if (event.getAction() == 262 || event.getAction() == MotionEvent.ACTION_UP) {
            isDoublePoint = false;
        }
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 截图
	 */
	public void snapshoot() {
		// Only one capture runs at a time. It is refused while one is pending, without a device,
		// or while offline.
		if (onActionSnapshotClick || curConnectDev == null || !curConnectDev.isConnected) {
			VLog.v(TAG, "snapshoot fail:" + curConnectDev);
			return;
		}
		onActionSnapshotClick = true;

		new VRunnable(TAG + "_snapshoot") {
			VImage snapshotImage = null;
			// These fields are set when the VRunnable is built on the calling thread. When
			// getCurOprDev().isPostCamDev() is true, the file goes under curConnectDev's path with
			// prefix B_; otherwise it goes under the operated device with prefix A_. The file name
			// is the prefix plus a 14-digit local timestamp plus .jpg.
			Device captureDevice = curConnectDev.getCurOprDev().isPostCamDev() ? curConnectDev : curConnectDev
					.getCurOprDev();
			String fileNamePrefix = curConnectDev.getCurOprDev().isPostCamDev() ? "B_" : "A_";
			String imageFilePath = StorageMgr.getTrunkPath(captureDevice, 0) + fileNamePrefix
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

			// The toast depends only on whether snapshotImage was set. Clearing the flag here
			// allows the next capture.
			@Override
			protected void afterRun() {
				VLog.v("snapshot_failed", "imageFile maybe null");
				if(null==snapshotImage){
					VToast.makeLong(R.string.snapshot_failed); 
				}else{
					VToast.makeLong(R.string.snapshot_success);
				}
				onActionSnapshotClick = false;
				VLog.v(TAG, "snapshoot;onEnd，imageFile=" + (snapshotImage == null ? null : snapshotImage.localUrl));
			}

			@Override
			public void vrun() {
				AppLib.getInstance().statisticMgr.addStatisticEvent(
						new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE));

				// The response's dataStr is used as the download source. When it is empty, vrun
				// returns with snapshotImage still null, so afterRun shows the failure toast.
				RspMsg resp = AppLib.getInstance().liveMgr.captureImg(curConnectDev.getCurOprDev(), null);
				VLog.v(TAG, "snapshoot;onStart;rsp datastr=" + resp.dataStr);
				if (StringUtils.isEmpty(resp.dataStr)) {
					return;
				}

				HttpDownloader down = new HttpDownloader(true, 25);
				down.bandwidthMode = 1;
				DownloadProgressListener listener = new DownloadProgressListener() {
					@Override
					public void onStopped(String msg) {
					}

					@Override
					public void onStart(long fileSize) {
						VLog.v(TAG, "snapshoot;download capture img onStart");
					}

					@Override
					public void onFinish(String path) {
						VLog.v(TAG, "snapshoot;download capture img onFinish");
					}

					@Override
					public void onDownloadSize(long downSize) {
						VLog.v(TAG, "snapshoot;download capture img size=" + downSize);
					}

					@Override
					public boolean isInterrupt() {
						 return false;
					}

					@Override
					public void onDownError(TransportException t) {
						// Deleting the target file on a download error makes the exists check
						// below fail, so nothing is saved.
						FileUtils.deleteFile(imageFilePath);
					}
				};

				try {
					down.downloadFile(resp.dataStr, new File(imageFilePath), listener, true);
					File imageFile = new File(imageFilePath);
					// The file is registered with localResMgr as a VImage, and the success
					// statistic is counted, only when the file exists after the download.
					if (imageFile.exists()) {
						snapshotImage = (VImage) AppLib.getInstance().localResMgr.saveDownFile(imageFile, false,
								captureDevice);
						AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
								StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE_SUCCESS));
					}
				} catch (Exception e) {
					VLog.e(TAG, e);
				}

			}
		}.start();
	}

	@Override
	public boolean msgArrival(int msgType, Object arg) {
		// Either alarm type restarts the blink loop when a device is known, or stops it and hides
		// the indicator when none is known. Type 264193 shows a toast and falls through to
		// default. The method returns false in every case.
		switch (msgType) {
		// 设备告警，刷新录像状态
		case 327936:
		case 327937:
			if (curConnectDev == null) {
				messageHandler.removeMessages(MSG_SHOW_RECORD);
				recordLayout.setVisibility(View.INVISIBLE);
				break;
			}
			messageHandler.removeMessages(MSG_SHOW_RECORD);
			messageHandler.sendEmptyMessage(MSG_SHOW_RECORD);
			break;
		// 其他用户登录
		case 264193:
			VToast.makeLong(R.string.other_user_login_this_exit);
		default:
			break;
		}
		return false;
	}
    
}
