/*
 * Sets up the process as the Android Application. onCreate stores a static instance, served by
 * getApplication and getContext, in every process. Only in the main process does it go on to
 * install the overseas intent strategy and run initInner. initInner resets font scale, inits
 * GlobalConfig, creates the UI Handler, registers lifecycle callbacks, installs crash and RxJava
 * error handlers and configures BleManager. initDevMode, initMsgHandler and collectAnrLog are
 * public and not called in this class. In debug runs, a timer task posts itself to the UI Handler
 * and measures how long the post waits, logging stacks when the main thread stalls.
 */
package com.bririrex.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

import com.github.symevik.BleManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.UiMsgHandler;
import com.bririrex.app.ui.common.ActivityLifecycleHandler;
import com.bririrex.app.ui.common.CrashHandler;
import com.bririrex.app.ui.strategy.MainAndOverseasUtils;
import com.bririrex.app.ui.strategy.OverseasIntentImpl;
import com.bririrex.app.ui.util.DropBoxCollector;
import com.bririrex.app.ui.util.PrivacyProxyUtil;
import com.bririrex.app.ui.util.VToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.TimerTask;

public class VApplication extends MultiDexApplication {
    private static final String TAG = "VApplication";

    public UiMsgHandler uiMsgHandler;
    /** 当前activity */
    public Activity curActivity;
    /**
     * Set in onCreate before the main-process check, so getApplication and getContext return it in
     * every process; null until onCreate runs.
     */
    private static VApplication mApplication;
    /**
     * Created in initInner on the thread running onCreate; mTimerTask posts itself here, so it
     * must exist before the stall sampler starts.
     */
    public Handler globalUiHanlder = null;
    /** 是否完成初始化 */
    public boolean isInited = false;

    private VTimer vTimer;
    /**
     * Set only by initDevMode; while null, watchLeakCanary does nothing.
     */
    private RefWatcher refWatcher;
    /** 是否开启了严苛的strictMode检测  */
    public static boolean isInitStrictModeCheck = false;
    public static VApplication getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return mApplication;
    }

    private void initFontScale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // A font scale other than 1 is replaced by a fresh default Configuration, not a copy with
        // only fontScale changed. Example: fontScale 1.3 makes resources fall back to 1.
        if (configuration.fontScale != 1f){
            configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    private void initInner() {
        initFontScale();
        GlobalConfig.init(this);
        globalUiHanlder = new Handler();
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
        initThreadUncaughtException();

        // On API 24 and above, installs a VmPolicy built with no detections, replacing any VM
        // policy set before.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(8000);
    }

    private void startUIAbilityTest() {
        if (vTimer != null) {
            return;
        }
        vTimer = new VTimer("VApplication_Fluency_Checker");
        vTimer.schedule(new mTimerTask("VApplication_Fluency_Checker"), 30l, 30l);
    }

    /** 在计时线程上采样主线程是否卡顿 */
    class mTimerTask extends TimerTask {

        long elapsedMs;
        long startTime = System.currentTimeMillis();
        /**
         * True once the last post has run on the main thread; false while a post is still waiting.
         */
        boolean idle = true;
        /**
         * Waits under 200 ms are silent, from 200 ms an alert is logged, and from 500 ms a toast
         * is added. Alerts are at least 500 ms apart.
         */
        int busyThresholdMs = 200;
        int sampleIntervalMs = 30;
        int severeThresholdMs = 500;
        long lastAlertTime;
        String threadName;
        Thread thread;

        mTimerTask(String threadName) {
            this.threadName = threadName;
            // The stack of this constructing thread is what getThreadTrace logs on a stall.
            this.thread = Thread.currentThread();
        }

        /**
         * Example: a post is made at t=0 and the main thread is blocked. At about 210 ms, elapsed
         * is at least 200 and lastAlertTime is 0, so a log is written. The next alert waits until
         * about 710 ms, and since elapsed is then at least 500, it also toasts.
         */
        void checkBusy() {
            elapsedMs = System.currentTimeMillis() - startTime;
            if (elapsedMs < busyThresholdMs) {
                //normal
            } else {
                if (lastAlertTime == 0L || System.currentTimeMillis() - lastAlertTime >= severeThresholdMs) {
                    lastAlertTime = System.currentTimeMillis();
                    if (elapsedMs < severeThresholdMs) {
                        VLog.e(TAG, "Main_Thread too busy(ms): " + elapsedMs +
                                "\n" + LogcatUtils.getThreadTrace(thread));
                    } else {
                            VLog.e(TAG, "Main_Thread too busy(ms): " + elapsedMs +
                                    "\n" + LogcatUtils.getThreadTrace(thread));
                            VToast.makeLong("Main_Thread too busy(ms): " + elapsedMs);
                    }
                }
            }
        }

        @Override
        public void run() {
            // The same object runs on two threads. On the timer thread it waits for the pending
            // post and re-posts itself; on the main thread it only marks that post as handled.
            if (Thread.currentThread().getName().equals(threadName)) {
                while (!idle) {
                    // avoid invalid ANR alarm while debug
                    if (Debug.isDebuggerConnected()) {
                        // Leaves idle false, so each later tick re-enters the loop and returns
                        // here until the debugger detaches.
                        return;
                    }
                    checkBusy();
                    TimeUtils.sleep(sampleIntervalMs);
                }

                if (Debug.isDebuggerConnected()) {
                    return;
                }
                //post check msg
                idle = false;
                // Resetting both before posting measures each post on its own; idle must be false
                // first so the main-thread run can flip it back.
                lastAlertTime = 0;
                startTime = System.currentTimeMillis();
                globalUiHanlder.post(this);
            } else {
                idle = true;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PrivacyProxyUtil.initHookPrivacyMethod(base);
    }

    public void collectAnrLog() {
        if (!GlobalConfig.IS_DEV_MODE && !GlobalConfig.IS_DEBUG_MODE) {
            return;
        }
        new VRunnable("collectAnrLog") {
            @Override
            public void vrun() {
                DropBoxCollector collector = new DropBoxCollector();
                collector.read(getBaseContext());
            }
        }.start();
    }

    /** 开发模式调试代码 */
    public void initDevMode() {
        if (!GlobalConfig.IS_DEBUG_MODE) {
            return;
        }
        // Needs both debug mode and isInitStrictModeCheck, which starts false.
        if(isInitStrictModeCheck){
            refWatcher = LeakCanary.install(getApplication());
            startUIAbilityTest();
        }
    }

    public void initMsgHandler() {
        uiMsgHandler = new UiMsgHandler(getContext());
    }

    public void initThreadUncaughtException() {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this, new CrashAble()));

        // With this handler set, errors RxJava cannot deliver are only logged instead of reaching
        // the default uncaught handler.
        RxJavaPlugins.setErrorHandler(e -> {
            VLog.e(TAG, "rx ErrorHandler ", e);

        });
    }

    class CrashAble implements CrashHandler.CrashHandleAble {
        @Override
        public void exit() {
            // Drops the AppLib singleton (destroy nulls it) before System.exit(0) ends the
            // process.
            isInited = false;
            AppLib.getInstance().destroy();
            System.exit(0);
        }

        @Override
        public void sendErrorToServer(String errInfo) {
            VLog.v(TAG, errInfo);
            // configMgr and phoneMgr are set by AppLib.firstInit, so configMgr is null-checked and
            // the network restore waits for isInit.
            if (AppLib.getInstance().configMgr != null) {
                AppLib.getInstance().configMgr.recordCrashNum();
            }
            LogcatUtils.saveLogcat2File(VLog.FolderPath);
            if(AppLib.getInstance().isInit()){
                AppLib.getInstance().phoneMgr.netMgr.restoreOriginalNetwork(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppLib.getInstance().isInit() && AppLib.getInstance().configMgr != null) {
            VLog.v(TAG, "app onConfigurationChanged, update app locale.");
            AppLib.getInstance().configMgr.updateAppLocale();
        }
    }

    @Override
    public void onCreate() {
        long startCrate = System.currentTimeMillis();
        super.onCreate();
        mApplication = this;
        VParams.init(this);

        // Secondary processes stop here and get no crash handler, lifecycle callbacks, BLE setup
        // or UI Handler.
        if (!PrivacyProxyUtil.isMainProcess(this)) {
            return;
        }

        MainAndOverseasUtils.iMainAndOverseasIntent = new OverseasIntentImpl();

        initInner();
        VLog.v(TAG,"APP 启动耗时--- onCreate："+(System.currentTimeMillis() - startCrate));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void watchLeakCanary(Object o) {
        if (refWatcher == null || o == null) {
            return;
        }
        refWatcher.watch(o);
    }

}
