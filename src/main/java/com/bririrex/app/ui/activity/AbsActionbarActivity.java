/*
 * Base activity that the app's screens extend to share lifecycle handling. Each instance joins a
 * static list of live activities and checks that the application finished booting. It forces the
 * chosen locale and a fixed font scale, and logs visible time and running time to statistics and
 * stored params. Network and run-scene updates are driven from onResume and onStop, and a
 * phone-binding observer is registered with the account service in onCreate and removed in
 * onDestroy. Subclasses can opt into fling gestures with setGestureEnable, post work through a
 * weak handler that stops taking tasks once the activity is destroyed, and adjust orientation and
 * status bar look.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.android.debug.hv.ViewServer;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.IAnimAdapter;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.common.ApplicationBootException;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.IWeakMgr;
import com.bririrex.app.ui.util.widget.IWeakTool;
import com.bririrex.app.ui.util.widget.VWeakMgr;
import com.bririrex.app.ui.widget.dialog.VDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * The static mActivities list holds each instance from its onCreate until its onDestroy. Both
 * sides lock on the list itself, so any code that walks it should lock the same object.
 */
@SuppressLint({"Registered", "NewApi"})
public abstract class AbsActionbarActivity extends AppCompatActivity implements UiMsgId, IMsgObserver, IAnimAdapter, IWeakMgr{
    /**
     * 强制引用回收前的 activity
     */
    public final static List<AppCompatActivity> mActivities = new LinkedList<>();
    protected PhoneMgr phoneMgr;
    protected NetworkMgr netMgr;
    protected AccountService accountService;
    // Set by enableAutoGrivate: true when orientation follows the sensor, false when it is pinned
    // to portrait or landscape.
    protected boolean isAutoGrivate = false;
    // Flipped to true in onDestroy; runOnUi and runOnUiDelayed check it and drop new work from
    // then on.
    private boolean isDestroy = false;
    protected boolean isNeedCreate = true;
    // Replaced in onCreate by the concrete subclass's simple name, so log lines name the real
    // screen.
    private  String TAG = "AbsActionbarActivity";
    private String TAGTIME = "RunningTime"; // 规定日志tag 值
    // activity 页面运行时间
    private long activityRunningTime ;
    // Stamp taken in onStart; onStop subtracts it to get how long this activity stayed started.
    private long lastActivityRunningTime;
    private mOnGestureListener onGestureListener;
    private GestureDetector mGestureDetector;
    // Millisecond stamps from onResume and onPause; their difference becomes the online-time
    // statistic.
    private long onResumeTime, onPauseTime;
    private int onLineTime;
    private boolean isActivityShow = false;
    // Colour resource used when openStatusBarMdStyle builds its status view; changeStatusBarColor
    // replaces it.
    private int statusBarColorResource = R.color.comm_theme_color;
    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        // Added before anything else, so the instance is listed until onDestroy removes it.
        synchronized (mActivities){
            mActivities.add(this);
        }
        isDestroy = false;
        TAG = getClass().getSimpleName();
        // mContext backs getContext and checkUpdateActionBarBg, so it must be set before the
        // action bar check below.
        mContext = this;
        VLog.v(TAG, "onCreate");
        // Throws ApplicationBootException when the application or AppLib has not finished
        // initialising, which stops the activity before super.onCreate runs.
        checkInitStatus();
        // The open animation is declared before the window is shown; subclasses change it by
        // overriding the IAnimAdapter getters.
        overridePendingTransition(getOpenEnter(), getOpenExit());
        super.onCreate(savedInstanceState);
        // Reapplies the stored locale to this activity on each creation.
        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale(),false,this);
		if (GlobalConfig.IS_DEV_MODE) {
			ViewServer.get(this).addWindow(this);
		}
        phoneMgr = AppLib.getInstance().phoneMgr;
        netMgr = phoneMgr.netMgr;
		accountService = AppLib.getInstance().userMgr;
		// The observer listens for message id 655620. The verification screen itself skips
		// registration so it never opens another copy of itself.
		if(accountService!=null&&!GlobalConfig.IS_ABROAD_PHONE) {
			// 如果当前时间已经登录,但用户没有验证,弹出验证提示
            if (!(this instanceof VerfyPhoneActivity)) {
                accountService.register(655620, phoneBindListener);
            }
        }
		VideoOperateMgr.getInstance().onActivityCreate(this);
        //车机版横屏并全屏显示
        if (GlobalConfig.isCarVersion()) {
            // On car builds enableAutoGrivate ignores its arguments and forces sensor landscape.
            enableAutoGrivate(true,false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.comm_theme_color),true,0.5f);
        // Elevation 0 removes the action bar shadow; the custom background check only runs when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            checkUpdateActionBarBg();
        }
        //保持界面语言与当前设置的语言一致
        Configuration configuration = getResources().getConfiguration();
        // Resources may still carry the system locale; overwriting it keeps strings loaded later
        // in the app's chosen language.
        if (configuration != null && !configuration.locale.equals(GlobalConfig.curLocale)) {
            VLog.v(TAG, "onConfigurationChanged newConfig.locale = " + configuration.locale
                    + ", GlobalConfig.curLocale = " + GlobalConfig.curLocale);
            configuration.locale = GlobalConfig.curLocale;
            getResources().updateConfiguration(configuration, null);
        }
    }
    
    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        synchronized (mActivities){
            mActivities.remove(this);
        }
        if (GlobalConfig.IS_DEV_MODE){
            ViewServer.get(this).removeWindow(this);
        }
        // Set before the handler and dialogs are torn down, so runOnUi calls racing with teardown
        // post nothing.
        isDestroy = true;
        uiHandler.destroy();
        VDialog.dismissAll(this);
        // Checked again so teardown below also fails fast if AppLib is no longer initialised.
        checkInitStatus();
		VideoOperateMgr.getInstance().onActivityDestroy(this);
        // Removes any logon callback registered for this activity with ServerUiUtils.
        ServerUiUtils.removeOnLogonCallback(this);
        if (accountService!=null){
            accountService.unRegister(phoneBindListener);
        }
        //weakmgr 要注意其他模块的销毁可能需要其管理的weak对象，所以要放到最后释放引用（通常只在exit的时候全局清除，所以此处可以）
        if (weakMgr!=null){
            weakMgr.destroy(true);
        }
        super.onDestroy();
    }

    //解决老的字体尺寸图标的bug
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        final float fontscale = res.getConfiguration().fontScale;
        // A non-default system font scale is discarded by applying a fresh default Configuration,
        // whose fontScale is 1.0, so layouts keep their designed text sizes; a user setting of
        // 1.3, for example, is reset on the next call.
        if (fontscale != 1.0f) {
            final Configuration configuration = new Configuration();
            configuration.setToDefaults();
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    // Subclasses return true when resuming should reconnect the phone to the camera's access-point
    // network.
    protected abstract boolean isAutoRestoreAPDeviceWifi();

    @Override
    protected void onStart() {
        VLog.v(TAG, "onStart");
        super.onStart();
        lastActivityRunningTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestart() {
        VLog.v(TAG, "onRestart");
        super.onRestart();
        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale(),false,this);
    }

    @Override
    protected void onResume() {
        VLog.v(TAG, "onResume");
		if (GlobalConfig.IS_DEV_MODE){
			ViewServer.get(this).setFocusedWindow(this);
		}
        isActivityShow = true;
        super.onResume();
        onResumeTime = System.currentTimeMillis();
        checkInitStatus();
        VApplication.getApplication().curActivity = this;
        // Returning here skips the network reconnect and run-scene update until a resume with the
        // screen on.
        if(SystemUtils.isScreenOff(this)) {// 屏幕关闭时唤醒回来onresume函数也会提前执行
            return;
        }

        if (isAutoRestoreAPDeviceWifi() && netMgr != null) {
            netMgr.reconnectApCameraNetwork();
        }
        if (phoneMgr != null) {
            phoneMgr.statusMgr.updateRunSceneStatus();
        }
    }

    @Override
    protected void onPause() {
        VLog.v(TAG, "onPause");

        super.onPause();
        onPauseTime = System.currentTimeMillis();
        if (AppLib.getInstance().statisticMgr != null) {
            // Resumed at 10,000 ms and paused at 75,500 ms gives 65 s, which is recorded. A stay
            // under one second rounds to 0 and a stay of 3600 s or more is only logged, never
            // counted.
            onLineTime = (int) ((onPauseTime - onResumeTime) / 1000);
            if (onLineTime > 0 && onLineTime < 60 * 60) {
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                        StatisticConstant.STATISTIC_COUNT_INFO.OTHER_ONLINE_TIME, onLineTime));
            } else {
                VLog.v(TAG,"onLineTime error = " + onLineTime);
            }
        }
    }

    @Override
    protected void onStop() {
		VLog.v(TAG, "onStop");
        isActivityShow = false;
		
		super.onStop();

        checkInitStatus();
       if (netMgr != null ){
           // restoreOriginalNetwork is called only when the build supports automatic network
           // reset.
           if (GlobalConfig.isSuportAutoResetNetwork()){
               VLog.v(TAG, "restoreOriginalNetwork 0");
               netMgr.restoreOriginalNetwork();
           }
       }
        if (phoneMgr != null) {
            phoneMgr.statusMgr.updateRunSceneStatus();
        }
        updateAppRunningTime();
    }

    private void updateAppRunningTime() {
        // Adds the span since onStart to the total kept under app_last_running_time_taglong; a
        // 12,000 ms span on a stored 30,000 ms leaves 42,000 ms. The stored value must be a Long,
        // as the cast assumes.
        activityRunningTime = System.currentTimeMillis() - lastActivityRunningTime;
        long runningTime = (Long) VParams.getParam("app_last_running_time_taglong", 0L);
        runningTime += activityRunningTime;
        VParams.putParam("app_last_running_time_taglong", runningTime);
        VLog.v(TAGTIME, TAG + " running time: " + activityRunningTime);
        VLog.v(TAGTIME, "app total running time: " + runningTime);
    }

    
    /**关闭界面回调*/
    @Override
    public void onBackPressed() {
    	VLog.v(TAG, "onBackPressed");
    	// Exceptions from the default back handling are logged and swallowed, so pressing back
    	// does not crash the screen.
    	try{
    		super.onBackPressed();
    	}catch (Exception e) {
    		VLog.e(TAG, e);
		}
    }
    
    @Override
    public void finish() {
    	VLog.v(TAG, "finish");
    	super.finish();
    	// The close animation is applied after super.finish so it overrides the default exit
    	// transition.
    	overridePendingTransition(getCloseEnter(), getCloseExit());
    }

    public boolean isLandscape(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPortrait(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public static void checkInitStatus(){
        // Static so any code can call it; both the application's isInited flag and AppLib.isInit
        // must be true.
        if(!VApplication.getApplication().isInited || !AppLib.getInstance().isInit()) {
            throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** "+VApplication.getApplication().isInited);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forcing GlobalConfig.curLocale onto the incoming configuration keeps a system locale
        // change from switching the app's language.
        if (newConfig!=null&&!newConfig.locale.equals(GlobalConfig.curLocale)) {
            VLog.v(TAG, "onConfigurationChanged newConfig.locale = " + newConfig.locale +
                    ", GlobalConfig.curLocale = " + GlobalConfig.curLocale);
            newConfig.locale = GlobalConfig.curLocale;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 水平方向滑动回调
     * @param fromRight
     * @return true 调用方消费了该事件，false 未消费
     */
    public boolean onHorizentalSlide(boolean fromRight, int distance){
    	// By default a fling that ends to the right of its start closes the screen and reports the
    	// event consumed; subclasses override this to change or disable it.
    	if(fromRight) {
    		finish();
    		return true;
    	}
        return false;
    }

    /**
     * 竖直方向滑动回调
     * @param fromRight
     * @return false:调用方未消费该事件，true:调用方消费了该事件
     */
    public boolean onVerticalSlide(boolean fromRight, int distance) {
        return false;
    }


    // Only flings matter here. isConsume records whether the last fling was consumed, is cleared
    // on each onDown, and is read by dispatchTouchEvent.
    private class mOnGestureListener
    implements GestureDetector.OnGestureListener{
        private static final int FLING_MIN_DISTANCE = 80;
        private static final int FLING_MIN_VELOCITY = 0;
        private boolean isConsume = false;
        
        //用户轻触触摸屏后抬起
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        //若手指没有移动，在屏幕上停留很长时间，就会触发这个方法。
        @Override
        public void onShowPress(MotionEvent e) {
        }
        //用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
        @Override
        public boolean onDown(MotionEvent e) {
            isConsume = false;
            return false;
        }
        //用户按下触摸屏、并拖动，由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE触发
        //在屏幕上滚动事件，拖拽等  
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return true;
        }
        //用户长按触摸屏
        @Override
        public void onLongPress(MotionEvent e) {
        }
        //用户按下触摸屏，快速滑动后松开即滑动事件fling由1个MotionEvent ACTION_DOWN, 
        //多个ACTION_MOVE, 1个ACTION_UP触发
        //参数解释：  e1：第1个ACTION_DOWN MotionEvent  
        //e2：最后一个ACTION_MOVE MotionEvent  
        //velocityX：X轴上的移动速度，像素/秒  
        //velocityY：Y轴上的移动速度，像素/秒  
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Horizontal is tested first, and a horizontal fling shorter than 80 px falls through
            // to the vertical test. Down at x=100 and up at x=300 gives diff -200, so fromRight is
            // true and distance 200 goes to onHorizentalSlide. With FLING_MIN_VELOCITY at 0, any
            // nonzero speed passes.
            boolean isSlide = TouchUtils.isHorizental(e1, e2, 30);
            if (isSlide){
                float diff =  e1.getX()-e2.getX();
                if (Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs(diff) >= FLING_MIN_DISTANCE) {
                    isConsume = onHorizentalSlide(diff<0, Math.abs((int)diff));
                    return isConsume;
                }   
            }
            isSlide = TouchUtils.isVertical(e1, e2, 30);
            if (isSlide){
                // Same rule on Y: diff < 0 means the finger ended below where it started.
                float diff =  e1.getY()-e2.getY();
                if (Math.abs(velocityY) > FLING_MIN_VELOCITY && Math.abs(diff) >= FLING_MIN_DISTANCE) {
                    isConsume = onVerticalSlide(diff<0, Math.abs((int)diff));
                    return isConsume;
                }   
            }
            return false;
        }
        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, even ones children later handle; once a fling is
        // consumed, that event is not passed on to the view hierarchy.
        if (mGestureDetector!=null){
            mGestureDetector.onTouchEvent(ev);
            if (onGestureListener != null && onGestureListener.isConsume){
                return true;
            }
        }
        // A view that throws during dispatch is logged, and the event is treated as handled
        // instead of crashing.
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception e){
            VLog.e(TAG,e.toString());
            return true;
        }
    }

    // Enabling reuses an existing listener and detector. Disabling only drops the detector, so
    // dispatchTouchEvent skips the gesture check entirely.
    public void setGestureEnable(boolean enable){
        if (enable){
            if (onGestureListener==null){
                onGestureListener = new mOnGestureListener();
            }
            if (mGestureDetector==null){
                mGestureDetector = new GestureDetector(this, onGestureListener);
            }
        }else{
            mGestureDetector = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed so the hardware key opens no options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void updateActionBarMenu() {

    }

	public final Context getContext() {
    	// Falls back to the application context before onCreate assigns mContext.
    	return mContext!=null?mContext:VApplication.getContext();
	}

	private Context mContext;

    public void enableAutoGrivate(boolean autoGrivate,boolean landscape){
        // Reads the system auto-rotate switch (0 when unset) only for logging; the branch below
        // reads it again.
        int screenSwitch = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        VLog.v(TAG, "enableAutoGrivate;screenSwitch：" + screenSwitch);
        //车机版设置横屏
        if (GlobalConfig.isCarVersion()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            isAutoGrivate = true;
        } else {
            // Sensor rotation needs both the caller's request and the system switch at 1.
            // Otherwise the landscape flag picks a fixed orientation, so (true, true) with
            // auto-rotate off gives fixed landscape.
            if (autoGrivate && android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                VLog.v(TAG, "切换自动横竖屏变化");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                isAutoGrivate = true;
            } else {
                if (landscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                isAutoGrivate = false;
            }
        }
    }

    public boolean isActivityShow() {
        return isActivityShow;
    }

    /** 优化成弱引用与properHandler的组合,防止context泄露 */
    private WeakHandler<AbsActionbarActivity> uiHandler = new WeakHandler<AbsActionbarActivity>(
            this) {};

    // Alias for runOnUi.
    public void post(Runnable r){
    	runOnUi(r);
    }
    
    public void postDelayed(Runnable r, long delayMillis){
    	runOnUiDelayed(r, delayMillis);
    }
    
	public void runOnUi(Runnable r) {
		// Null runnables and posts after onDestroy are ignored silently.
		if (!isDestroy() && r != null) {
			uiHandler.post(r);
		}
	}

    public void runOnUiDelayed(Runnable r, long delayMillis) {
        if (!isDestroy() && r != null) {
            uiHandler.postDelayed(r, delayMillis);
        }
    }

    @Override
    public boolean msgArrival(int what, Object arg1) {
        return false;
    }

    @Override
    public void onMsg(int what, Object arg1){
    }

    /**把弹出式窗口以及popupwindow关闭*/
    public void backAction() {

    }

    private AlbumListDisplay albumListDisplay;

    public void setAlbumListDisplay(AlbumListDisplay albumListDisplay) {
        this.albumListDisplay = albumListDisplay;
    }

    /**
     * 处理自动转屏设置权限及相册删除的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 27 and 28 return from the write-settings screen. If the permission is now granted
        // (API 23+), the system auto-rotate switch is turned on or off. Code 121 is an album
        // deletion result.
        switch (requestCode) {
            case 27:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                }
                break;
            case 28:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                }
                break;
            case 121:
                if (albumListDisplay != null) {
                    // resultCode 0 (RESULT_CANCELED) means no refresh; any other value, such as
                    // RESULT_OK (-1), asks the album display to refresh.
                    boolean isNeedRefresh = resultCode == 0 ? false : true;
                    albumListDisplay.deleteFilesUpdate(isNeedRefresh);
                }
                break;
        }
    }

    @Override
    public int getOpenEnter() {
        // Horizontal slide animations are used here; AbsDftActivity uses fade ones instead.
        return R.anim.window_horizontal_open_enter;
    }


    @Override
    public int getOpenExit() {
        return R.anim.window_horizontal_open_exit;
    }

    @Override
    public int getCloseEnter() {
        return R.anim.window_horizontal_close_enter;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_horizontal_close_exit;
    }

    /**
     * 状态栏透明化
     */
    public void setStatusBarTransnalucent() {
        // 19 is KITKAT, the first level with FLAG_TRANSLUCENT_STATUS.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }



    /**
     * 设置状态栏的显示隐藏状态
     *
     * @param visible
     */
    public void setStatusBarVsibility(boolean visible) {
        if (visible) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears FLAG_FULLSCREEN through the attributes, then also removes
            // FLAG_LAYOUT_NO_LIMITS so content no longer draws under the status bar.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 检查是否需要更新actionbar的背景底图
     */
    private void checkUpdateActionBarBg(){
        ResourceService resourceService = AppLib.getInstance().resMgr;
        // Custom action bar art applies only when the old_resource folder exists under the root
        // from StorageMgr.getMaxAvailableRootPath, a drawable is loaded, and the app runs in one
        // app mode.
        String path = StorageMgr.getMaxAvailableRootPath() + "/Android/data/" + mContext.getPackageName() + "/tmp/resource/old_resource/";
        if (!resourceService.isResDirExist(path)) return;
        if (resourceService.mActionBarDrawable != null && GlobalConfig.appMode == GlobalConfig.APP_MODE.DDPai) {
            getSupportActionBar().setBackgroundDrawable(resourceService.mActionBarDrawable);
            String color = resourceService.mResColor;
            // Falls back to a translucent theme colour when the resource service has no colour
            // string.
            if (color != null && !TextUtils.isEmpty(color)) {
                StatusBarCompat.setStatusBarColor(this, resourceService.getColor(color));
            } else {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.comm_transparent_22));
            }
        }
    }

    /**
     * 4.4以上支持
     * 创建一个和状态栏颜色一样颜色的view
     */
    private  View statusView;
    private View createStatusView(int color) {
        // Height comes from the platform's status_bar_height dimension, so the view matches the
        // real status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = getResources().getDimensionPixelSize(resourceId);
        statusView = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    /**
     * api19以上支持
     * 手机状态栏沉浸式显示效果
     */
    public void  openStatusBarMdStyle(){
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT){
            return;
        }
        // The guard makes the method run once; later colour changes go through
        // changeStatusBarColor.
        if (statusView !=null){
            return;
        }
        Window window = getWindow();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        statusView = createStatusView(getResources().getColor(statusBarColorResource));
        final ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(statusView);
        // setContentView must have run already: the first child of the content frame gets
        // fitsSystemWindows, so it sits below the translucent bar instead of under it.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
    }

    public void  changeStatusBarColor(int colorResource){
        statusBarColorResource = colorResource;
        // Before openStatusBarMdStyle runs, only the stored resource changes, and it is used when
        // the view is created.
        if (statusView != null){
            statusView.setBackgroundColor(getResources().getColor(statusBarColorResource));
        }
    }

    private void checkStatusBarColorIfNeedOpenMdStyle(){
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The immersive style opens only for windows that are neither fullscreen nor title-less.
        boolean isFullSreen =  (attrs.flags &  WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        boolean isNofity = getWindow().hasFeature(Window.FEATURE_NO_TITLE);
        if (!isFullSreen && !isNofity){
            openStatusBarMdStyle();
        }
    }

    /**
     * 检查网络状态,是否可用
     */
    public void checkNetWorkAvailable(){
        if (!NetworkUtils.isInternetConnected()){
            VToast.makeLong(getString(R.string.track_rank_no_network_alert));
        }
    }


    /**监听用户登录回调,用户未绑定手机号时弹出手机验证*/
    private IMsgObserver phoneBindListener = new IMsgObserver(){
        @Override
        public boolean msgArrival(int what, Object data) {
            switch(what){
                case 655620:
                    // For message 655620, a logged-in user with an empty temporary contact is sent
                    // to phone verification; the observer always returns false.
                    if (accountService != null &&!GlobalConfig.IS_ABROAD_PHONE){
                        User user = accountService.getUser();
                        if (user != null && StringUtils.isEmpty(user.getTemporaryContact())){
                            verfiyPhone();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private void verfiyPhone() {
        // Posted to the global handler. The static VerfyPhoneActivity.activityShowing flag, set
        // before starting, stops repeated messages from stacking several verification screens, and
        // SINGLE_TOP reuses one already on top.
        AppLib.getInstance().globalHandler.post(new VRunnable("") {
            @Override
            public void vrun() {
                if (VerfyPhoneActivity.activityShowing) {
                    return;
                }
                VerfyPhoneActivity.activityShowing = true;
                Intent verifiPhoneIntent = new Intent(AbsActionbarActivity.this, VerfyPhoneActivity.class);
                verifiPhoneIntent.putExtra("extra_number", "");
                verifiPhoneIntent.putExtra("extra_area_code", "");
                verifiPhoneIntent.putExtra("extra_bind_phone_type", 2);
                verifiPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(verifiPhoneIntent);
            }
        });
    }

    private VWeakMgr weakMgr;
    @Override
    public void addWeakTool(IWeakTool iWeakTool) {
        // The manager is created lazily on the first tool and destroyed last in onDestroy.
        if (weakMgr==null){
            weakMgr = new VWeakMgr();
        }
        weakMgr.addWeakTool(iWeakTool);
    }

    @Override
    public void removeWeakTool(IWeakTool iWeakTool) {
        if (weakMgr!=null) {
            weakMgr.removeWeakTool(iWeakTool);
        }
    }
}
