/*
 * Runs the app's launch screen: it shows a splash image, asks for privacy-policy consent and
 * launch permissions, starts SDK and module initialization on several threads, and can show a
 * start-up ad before forwarding to the push handler, an intro screen or a main activity. Control
 * flows onCreate → showSplash, whose background task waits for the splash picture and then shows
 * the consent dialog or permission request on the UI thread → doHasPermissionThing, which starts
 * the init steps and a polling thread. The poller reads flags that timers, the UI thread and
 * worker threads write: isInitOk, isLoadFinishRemoteAdData, isAdShowTimeEnough, isProgressShowEnd,
 * isGifPlayEnd and the InitStatus list. Normal navigation goes through stepSplashActivity, which
 * is guarded by isCallFinish. A static isInitialize flag keeps a second instance from running the
 * sequence.
 */
package com.bririrex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cam.ddpai_overseas.R;
import com.cam.ddpai_overseas.getui.VPushIntentService;
import com.mob.MobSDK;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.VSDK;
import com.bririrex.app.sdk.bz.advertising.service.ADHandler;
import com.bririrex.app.sdk.bz.advertising.service.DDPaiADListener;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.map.util.BaiduMapUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.PermissionUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.ThirdADFactoryProxy;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.utils.InitUtils;
import com.bririrex.app.ui.widget.CircleProgressView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * app启动界面
 * <ul>
 * <code>onCreate</code>-> <li>{@link #initMainThreadTask()}主线程快速执行任务</li>
 * <li>{@link #initInnerAndDelayTask()}子线程伸缩任务</li>
 * <li>{@link #initDelay()}子线程延期执行任务</li>
 * <li>{@link #showSplash()}快速显示闪屏图片并进行业务初始化,包括同意隐私政策(返回键关闭界面)、获取读写权限</li>
 * <li>{@link #initVSDK()}在获取权限后进行初始化,在闪屏后初始化</li>
 * </ul>
 */
public class SplashActivity extends AbsDftActivity {

    public static final String TAG = "SplashActivity";
    /**
     * Intent extra key holding one of the START_FROM_FLAG_* values; initBundleData reads it, and a
     * missing value counts as START_FROM_FLAG_LAUCHER (0).
     */
    public static final String EXTRA_START_FROM_FLAG = "extra_start_from_flag";
    /**
     * Shared extra key: it carries a UserMsg parcelable for push starts and a Uri for scheme
     * starts, and a click on the own ad forwards the same key to WebActivity.
     */
    public static final String EXTRA_PUSH_MSG = "extra_push_msg";
    /**
     * app正常启动
     **/
    public final static int START_FROM_FLAG_LAUCHER = 0x00;
    /**
     * app推送消息启动
     **/
    public final static int START_FROM_FLAG_PUSH_MSG = 0x01;
    /**
     * app通过scheme链接启动
     **/
    public final static int START_FROM_FLAG_SCHEME = 0x02;
    /**
     * 轮询等待间隔(ms)
     */
    private static final int MAIN_LOOPER_TIME = 40;

    /**
     * Process-wide flag set by the first instance in onCreate; a later instance checks it to
     * finish at once, and doHasPermissionThing and onInitOk stop when it has been cleared.
     */
    private static boolean isInitialize = false;
    /**
     * True only in the instance that set isInitialize, so only that instance clears the flag in
     * onDestroy.
     */
    private boolean ownsInitialize = false;
    /**
     * These three component names go to resMgr in stepSplashActivity when isDdpaiCustom builds
     * switch the launcher entry.
     */
    public static final String SPLASH_ACTIVITY = "com.bririrex.app.ui.activity.SplashActivity";
    public static final String SPLASH_ACTIVITY_UPDATE_ICON = "com.bririrex.app.ui.activity.SplashUpdateIconActivity";
    public static final String SPLASH_ACTIVITY_DEFAULT = "com.bririrex.app.ui.activity.SplashDefaultActivity";
    /**
     * One of the START_FROM_FLAG_* values; it selects push handling in stepSplashActivity and
     * decides which extras go to WebActivity on an ad click.
     */
    private int startFrom;
    private UserMsg pushMsg;
    private Uri schemeUri;
    /**
     * Shared UI-thread handler; background threads post all view work and navigation through it.
     */
    private final Handler uiHandler = VApplication.getApplication().globalUiHanlder;
    private BroadcastReceiver mReceiver;
    /**
     * Set by a delayed runnable once the isFanttikVersion animation has run for its summed frame
     * time; waitInitOk checks it only in those builds.
     */
    boolean isGifPlayEnd = false;
    /**
     * Null until initMainThreadTask builds it; waitInitOk treats null as not ready.
     */
    private List<InitStatus> statusList;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private RelativeLayout adSkipBtn;
    private ViewGroup bgLayout;
    private CircleProgressView adStepProgress;
    private ImageView ivSplash;

    // 0:自有广告 1:三方广告 -1:无广告
    private volatile int adType = -1;
    /**
     * Third-party splash ad handle, created only when adType is 1 and released in onDestroy.
     */
    private ADHandler adHandler;
    private VTimer adShowTimer;
    private AdShowTimerTask adShowTimerTask;
    /**
     * Own-ad display time in seconds, 3 by default. initAdShow replaces it with the server value
     * before startAdShowTimer and startStepProTimer read it.
     */
    private long AD_SHOW_TIME = 3;
    private Uri adUri;
    private boolean isClickThirdAd;
    private long thirdAdTime;

    /**
     * Seconds the downloaded splash picture stays up before the consent and permission step.
     */
    private final long SPLASH_PIC_SHOW_TIME = 5;
    private VTimer splashPicShowTimer;
    private SplashPicShowTimerTask splashPicShowTimerTask;

    private VTimer stepProTimer;
    private StepProTimerTask stepProTimerTask;
    /**
     * Progress added per tick; startStepProTimer sets it to 1.0, so stepProCount values 0..100 map
     * straight to percent.
     */
    private float stepPro = 0;
    private int stepProCount = 0;
    private long startTime;
    private boolean isShowStep = false;
    /**
     * Set by waitInitOk when every InitStatus is done. The ad callbacks, the ad click and next()
     * use it to decide whether leaving is allowed yet.
     */
    private boolean isInitOk = false;
    /**
     * Set once the screen has started leaving; stepSplashActivity and onInitOk return early when
     * it is set, so a second destination is not opened through them.
     */
    private boolean isCallFinish = false;
    /**
     * Set at the end of initAdShow, or early in HicarServiceMgr.isHiCarMode; waitInitOk will not
     * finish before it is set.
     */
    private boolean isLoadFinishRemoteAdData = false;
    private boolean isSplashPicTimeEnough = false;
    private boolean isProgressShowEnd = false;
    private boolean isAdShowTimeEnough = false;
    /**
     * Handshake flag between the activity lifecycle and the third-party ad close callback; see
     * next().
     */
    private boolean canJumpMain = false;
    private AccountService accountService;

    private void doHasPermissionThing() {
        // Stops init if the flag was cleared in onDestroy.
        if (!isInitialize) {
            return;
        }
        VLog.v(TAG, "APP 启动耗时---doInit start：" + (System.currentTimeMillis() - startTime));
        // Only isFanttikVersion builds load the animated GIF; waitInitOk waits for isGifPlayEnd
        // only in those builds.
        if (GlobalConfig.isFanttikVersion()) {
            Glide.with(this)
                    .load(R.drawable.splash_fanttik)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<Integer, GifDrawable>() {
                        private int duration;

                        // Adds up each frame's delay to get one play-through length, e.g. 20
                        // frames of 50 ms give 1000 ms, then marks the animation ended after that
                        // delay. Returning false lets Glide put the drawable into ivSplash as
                        // usual.
                        @Override
                        public boolean onResourceReady(GifDrawable resource, Integer model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            GifDecoder decoder = resource.getDecoder();
                            for (int i = 0; i < resource.getFrameCount(); i++) {
                                duration = duration + decoder.getDelay(i);
                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isGifPlayEnd = true;
                                }
                            }, duration);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, Integer model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(ivSplash);
        }
        InitUtils.initADSDK(this);
        initAppVer();
        // Sizes VThreadPool and gives the pool to VLog as its executor before the later steps run.
        initThreadPool();
        // Order matters here. fetchRemoteAdData starts the query whose result initAdShow needs.
        // initMainThreadTask must create statusList before waitInitOk can pass its first check.
        // initInnerAndDelayTask is what sets VApplication.isInited.
        fetchRemoteAdData();
        initVSDK();
        initMainThreadTask();
        initInnerAndDelayTask();
        VLog.v(TAG, "APP 启动耗时---doInit wait：" + (System.currentTimeMillis() - startTime));
        // Background poller: it waits for all start-up conditions, then moves to the UI thread to
        // navigate.
        final VRunnable initInner = new VRunnable("splash_initInner") {

            @Override
            public void vrun() {
                VLog.v(TAG, "APP 启动耗时---waitInitOk start：" + (System.currentTimeMillis() - startTime));
                waitInitOk();
                VLog.v(TAG, "APP 启动耗时---waitInitOk end：" + (System.currentTimeMillis() - startTime));
            }

            private void waitInitOk() {
                // Polls every MAIN_LOOPER_TIME (40 ms) until one full pass finds nothing left to
                // wait for. Each gate below can only clear isFinishInit, never set it.
                while (true) {
                    // 基础初始化未完成或fanttik的动画还没播完，继续等待
                    if (statusList == null || !VApplication.getApplication().isInited
                            || (GlobalConfig.isFanttikVersion() && !isGifPlayEnd)) {
                        TimeUtils.sleep(MAIN_LOOPER_TIME);
                        continue;
                    }

                    // Stays true only if every InitStatus in the list has isInitDone set; the
                    // first pending one sleeps and ends the scan.
                    boolean isFinishInit = true;
                    for (int i = 0; i < statusList.size(); i++) {
                        InitStatus status = statusList.get(i);
                        if (!status.isInitDone) {
                            TimeUtils.sleep(MAIN_LOOPER_TIME);
                            isFinishInit = false;
                            break;
                        }
                    }

                    // isInitOk takes the init result before the ad gates are applied, so ad
                    // callbacks can navigate while an ad is still showing.
                    isInitOk = isFinishInit;

                    // Waits until initAdShow has run, so adType is final.
                    if (isFinishInit && !isLoadFinishRemoteAdData) {
                        isFinishInit = false;
                    }

                    // An own ad (adType 0) adds two more gates: its display countdown and the
                    // skip-button progress ring.
                    boolean isAdDdpai = adType == 0;

                    // The skip button appears only after init and ad loading are done.
                    // setStepVisible may be posted on several passes, but its isShowStep guard
                    // starts the ring only once.
                    if (isFinishInit && isAdDdpai && adSkipBtn.getVisibility() == View.GONE) {
                        setStepVisible();
                    }

                    if (isAdDdpai && !isAdShowTimeEnough) {
                        isFinishInit = false;
                    }

                    // isProgressShowEnd is set by the ring finishing or by a click on the ad
                    // image.
                    if (isAdDdpai && !isProgressShowEnd) {
                        isFinishInit = false;
                    }

                    // 初始化全部完成
                    if (isFinishInit) {
                        // With a third-party ad (adType 1), the loop ends as soon as init and ad
                        // loading are done, and leaving is left to that ad's listener.
                        break;
                    }
                }
            }

            // Runs after vrun returns. onInitOk touches views and starts activities, so it is
            // posted to the UI thread.
            @Override
            protected void afterRun() {
                super.afterRun();
                // ui操作放到ui线程
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInitOk();
                    }
                });
            }

            protected void onInitOk() {
                // Does not navigate if the activity is finishing, if onDestroy has cleared
                // isInitialize, or if another path has already left.
                if (isFinishing() || !isInitialize || isCallFinish) {
                    return;
                }
                reportAdShow();
                VLog.d(TAG, "onInitOk adType" + adType);
                // Only the no-ad (-1) and own-ad (0) cases navigate here; adType 1 navigates from
                // its close or load-fail callbacks.
                if (adType == -1 || adType == 0) {
                    stepSplashActivity();
                }
            }
        };
        initInner.start();
    }

    /**
     * Runs the boot-screen ad query on its own thread and waits at most 600 ms for it. initAdShow
     * is then posted whether or not the query finished, so a slow query delays the splash by at
     * most that cap. Any exception is logged only.
     */
    private void fetchRemoteAdData() {
        new Thread(() -> {
            try {
                Thread thread = new Thread(() -> AppLib.getInstance().adService.queryBootScreenServer());
                thread.start();
                thread.join(600);
                // 在主线程中展示广告
                uiHandler.post(() -> initAdShow());
            } catch (Exception e) {
                VLog.e(TAG, "fetchRemoteAdData :" + e.toString());
            }
        }).start();
    }

    /**
     * Picks the splash drawable that matches the screen aspect reported by AdaptiveMgr, checked in
     * the order 3:4, 4:3, 16:9, 24:9, with 16:9 as the fallback.
     */
    private int getHicarSplashDrawble() {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            return R.drawable.hicar_spalsh3_4;
        }
        if (AdaptiveMgr.getInstance().isScreen4_3()) {
            return R.drawable.hicar_spalsh4_3;
        }
        if (AdaptiveMgr.getInstance().isScreen16_9()) {
            return R.drawable.hicar_spalsh16_9;
        }
        if (AdaptiveMgr.getInstance().isScreen24_9()) {
            return R.drawable.hicar_spalsh24_9;
        }
        return R.drawable.hicar_spalsh16_9;
    }

    /**
     * 展示启动广告
     **/
    private void initAdShow() {
        // In HicarServiceMgr.isHiCarMode no ad is set up; only the loaded flag is set, which lets
        // waitInitOk finish.
        if (HicarServiceMgr.isHiCarMode) {
            isLoadFinishRemoteAdData = true;
            return;
        }
        // 1: 开屏广告位
        adType = AppLib.getInstance().adService.getAdShowByPosition(1);
        // adType 0 shows the own ad image with a server-given duration, adType 1 hands bgLayout to
        // a third-party splash, and any other value becomes -1 so the ad gates are skipped.
        VLog.d(TAG, "adType:" + adType);
        if (adType == 0) { // 自有广告
            adLayout.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.VISIBLE);
            GlideUtils.loadSplashAdvertisingImage(this, AppLib.getInstance().adService.getDdpaiAdFileUrl(), adImage);
            // Read before startAdShowTimer, so the countdown uses the server duration.
            AD_SHOW_TIME = AppLib.getInstance().adService.getDdpaiAdShow();
            initAdStepSkipListener();
            startAdShowTimer();
            AppLib.getInstance().adService.setTotalNumbers();
            VLog.v(TAG, "show DDP Ad");
        } else if (adType == 1) {
            adLayout.setVisibility(View.GONE);
            adHandler = ThirdADFactoryProxy.getInstance().createSplash(0, this, bgLayout);
            adHandler.setAdListener(new DDPaiADListener() {

                // Closing the third-party ad goes through next(), so it navigates only while the
                // activity is resumed and init is done.
                @Override
                public void onClose() {
                    next();
                }

                // If the ad fails after init is done, the screen navigates directly. Before that
                // point, resetting adType to -1 lets onInitOk navigate when the poller finishes.
                @Override
                public void onLoadFail() {
                    if (isInitOk) {
                        stepSplashActivity();
                        return;
                    } else {
                        adType = -1;
                    }
                }
            });
            VLog.v(TAG, "show tx Ad");
        } else {
            adType = -1;
        }
        // Set on the UI thread after adType is final; waitInitOk reads it to stop waiting.
        isLoadFinishRemoteAdData = true;
    }

    private void initAdStepSkipListener() {
        // Skip reports an advert event and leaves at once, without waiting for the ad countdown or
        // the ring.
        adSkipBtn.setOnClickListener(v -> {
            // 上报
            AppLib.getInstance().reportService.addEvent(CollectionFactory.createAdvertEvent(2, AppLib.getInstance().adService.getDdpaiAdId(), 0,
                    1, 1));
            stepSplashActivity();
        });

        // Clicking the ad ends the progress gate and reports the click. If init is done and a link
        // exists, the link opens in WebActivity with the push message or scheme Uri under the same
        // extra keys, and the splash finishes. Otherwise the click is only reported.
        adImage.setOnClickListener(v -> {
            // 跳转到H5
            isProgressShowEnd = true;
            VLog.d(TAG, "adImageIv.setOnClickListener isInitOk:" + isInitOk);
            // 上报
            AppLib.getInstance().reportService.addEvent(CollectionFactory.createAdvertEvent(2, AppLib.getInstance().adService.getDdpaiAdId(), 0,
                    1, 3));
            if (!isInitOk || StringUtils.isEmpty(AppLib.getInstance().adService.getDdpaiAdLink())) {
                return;
            }
            // Set before leaving, so the poller's onInitOk does not navigate a second time.
            isCallFinish = true;
            Intent adIntent = new Intent(SplashActivity.this, WebActivity.class);
            adIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            adIntent.putExtra("web_url", AppLib.getInstance().adService.getDdpaiAdLink());
            adIntent.putExtra("title", "");
            adIntent.putExtra("is_from_splashactivity_ad", true);
            adIntent.putExtra("is_need_query_ad", true);
            if (startFrom == START_FROM_FLAG_PUSH_MSG) {
                adIntent.putExtra(EXTRA_START_FROM_FLAG, START_FROM_FLAG_PUSH_MSG);
                adIntent.putExtra(EXTRA_PUSH_MSG, (Parcelable) pushMsg);
            } else if (startFrom == START_FROM_FLAG_SCHEME) {
                adIntent.putExtra(EXTRA_START_FROM_FLAG, START_FROM_FLAG_SCHEME);
                adIntent.putExtra(EXTRA_PUSH_MSG, schemeUri);
            }
            startActivity(adIntent);
            finish();
        });
    }

    /**
     * Starts from the R.string.app_ver resource and replaces it with the installed versionName; if
     * the lookup fails, the resource value stays. stepSplashActivity compares this value against
     * the stored last version.
     */
    private void initAppVer() {
        String appVer = getResources().getString(R.string.app_ver);
        // APP VER
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        AppLib.getInstance().appVer = appVer;
    }

    private void initBaiduSDK() {
        try {
            // The privacy agreement is set before SDKInitializer.initialize. Any exception is
            // logged and start-up goes on.
            LocationClient.setAgreePrivacy(true);
            SDKInitializer.setAgreePrivacy(VApplication.getContext(), true);
            SDKInitializer.initialize(VApplication.getContext());

            // Dev mode only: registers a receiver that logs map-key check failures for the two
            // action strings. onDestroy unregisters it when mReceiver is set.
            if (GlobalConfig.IS_DEV_MODE) {
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String s = intent.getAction();
                        VLog.e(TAG, "action: " + s);
                        if (s.equals("permission check error")) {
                            VLog.e(TAG, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
                        } else if (s.equals("network error")) {
                            VLog.e(TAG, "key 验证网络出错!");
                        }
                    }
                };
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("permission check error");
                iFilter.addAction("network error");
                this.registerReceiver(mReceiver, iFilter);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private void initBundleData() {
        // Reads the start source and its payload from the launching intent. Exceptions are
        // swallowed, which leaves startFrom at 0 and the payload null if the read fails early.
        try {
            startFrom = this.getIntent().getIntExtra(EXTRA_START_FROM_FLAG, 0);
            if (startFrom == START_FROM_FLAG_PUSH_MSG) {
                pushMsg = this.getIntent().getParcelableExtra(EXTRA_PUSH_MSG);
            } else if (startFrom == START_FROM_FLAG_SCHEME) {
                schemeUri = this.getIntent().getParcelableExtra(EXTRA_PUSH_MSG);
            }

        } catch (Exception e) {
        }
        VToast.init();
    }

    /**
     * 不需要立即执行的不影响显示闪屏的任务
     **/
    private void initDelay() {
        // Runs on the initInnerAndDelayTask thread right after initInner, so AppLib is already
        // initialized when these calls run.
        initScreen();
        VApplication.getApplication().initMsgHandler();
        VApplication.getApplication().collectAnrLog();
        ErrCodeStr.loadErrorInfo(this);
        ErrCodeStr.loadRecommendedOperatorsInfo(this);
        BaiduMapUtils.init(AppLib.getInstance().appContext);
        AppLib.getInstance().initDelay();
        // Push setup runs only when third-party SDKs are supported, and initPushSDK applies its
        // own mode checks on top.
        if (VerConstant.isSupportThirdSdk()) {
            initPushSDK();
        }
    }

    /**
     * 初始化内部模块
     **/
    private synchronized void initInner() {

        // Gives AppLib the shared UI handler first; verifyPhone later posts through AppLib's
        // globalHandler.
        AppLib.getInstance().globalHandler = VApplication.getApplication().globalUiHanlder;

        // 模块初始化
        AppLib.getInstance().firstInit();

        // 设置应用语言
        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale());
        VideoOperateMgr.init();
        VCacheUtil.init(VApplication.getContext());
        AppLib.getInstance().storyMgr.readStoryCache();
        // Setting isInited releases the first gate in waitInitOk; it comes after the module,
        // locale, video, cache and story steps above.
        VApplication.getApplication().isInited = true;

        // The force-bind-phone observer is registered only when a user manager exists and the
        // build is not IS_ABROAD_PHONE; onDestroy unregisters it.
        accountService = AppLib.getInstance().userMgr;
        if (accountService != null && !GlobalConfig.IS_ABROAD_PHONE) {
            VLog.v(TAG, "Register SVR_USER_FORCE_BIND_PHONE");
            // 655620: SVR_USER_FORCE_BIND_PHONE
            accountService.register(655620, phoneBindListener);
        }
    }

    /**
     * Runs initInner and then initDelay, in that order, on one plain thread, so the UI thread does
     * not wait on them.
     */
    private void initInnerAndDelayTask() {
        // 耗时的初始化任务，在子线程中执行
        Thread initInnerThread = new Thread() {
            @Override
            public void run() {
                VLog.v(TAG, "APP 启动耗时---initInner start  ：" + (System.currentTimeMillis() - startTime));
                initInner();
                VLog.v(TAG, "APP 启动耗时---initInner end  ：" + (System.currentTimeMillis() - startTime));
                initDelay();
            }
        };
        initInnerThread.start();
    }

    private void initMainThreadTask() {
        // Reads the intent extras, then creates statusList with the single InitStatus returned by
        // initThirdSDK.
        initBundleData();
        statusList = new ArrayList<>();
        statusList.add(initThirdSDK());
    }

    private void initPushSDK() {
        // Push is skipped in Custom_roadeyes mode and when GlobalConfig.isSupportMsgPush() is
        // false.
        if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_roadeyes) {
            return;
        }

        if (GlobalConfig.isSupportMsgPush()) {
            AppLib.getInstance().pushMgr.initSdk(getApplicationContext());
        }
    }

    private void initScreen() {
        // Compares the long side to the short side whatever the orientation. For example,
        // 1080×2340 gives 2.17, at or above 17/9 ≈ 1.89, so PhoneMgr.IS_FULL_SCREEN is set, while
        // 1080×1920 gives 1.78 and leaves it unchanged. This method only ever sets it to true.
        DisplayMetrics dm = DisplayUtils.getDisplaySize(AppLib.getInstance().appContext);
        float width;
        float height;
        if (dm.widthPixels > dm.heightPixels) {
            width = dm.heightPixels;
            height = dm.widthPixels;
        } else {
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        float scale = height / width;
        if (scale >= 17.0f / 9.0f) {
            PhoneMgr.IS_FULL_SCREEN = true;
        }
    }

    /** 初始化分享SDK,在主线程中执行 **/
    private void initShareSDK() {
        // Reads the KEY and SKEY application meta-data entries for MobSDK and records policy
        // consent. A NameNotFoundException is logged, and ShareUtils is still initialized.
        long start = System.currentTimeMillis();
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            String appkey = appInfo.metaData.getString("KEY");
            String secretKey = appInfo.metaData.getString("SKEY");
            MobSDK.init(VApplication.getContext(), appkey, secretKey);
            MobSDK.submitPolicyGrantResult(true);
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(TAG, "init sms sdk failed.", e);
        }
        VLog.v(TAG, "MobSDK.init cost = " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        ShareUtils.getInstance().init(VApplication.getContext());
        VLog.v(TAG, "ShareUtils.init cost = " + (System.currentTimeMillis() - start));
    }

    /** 初始化定制的第三方SDK **/
    private InitStatus initThirdSDK() {
        // Returns the InitStatus at once while the real work is posted to the UI thread;
        // isInitDone flips only after that post runs, and waitInitOk polls it. initDevMode runs in
        // every build, but the map and share SDKs run only when third-party SDKs are supported.
        final long start = System.currentTimeMillis();
        VLog.v(TAG, "initThirdSDK start = " + start);
        final InitStatus status = new InitStatus();
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (VerConstant.isSupportThirdSdk()) {
                    long start = System.currentTimeMillis();
                    initBaiduSDK();
                    VLog.v(TAG, "initBaiduSDK cost = " + (System.currentTimeMillis() - start));

                    start = System.currentTimeMillis();
                    initShareSDK();
                    VLog.v(TAG, "initShareSDK cost = " + (System.currentTimeMillis() - start));
                }
                VApplication.getApplication().initDevMode();
                status.isInitDone = true;
                VLog.v(TAG, "initThirdSDK cost = " + (System.currentTimeMillis() - start));
            }
        });
        return status;
    }

    /***
     * 线程池参数初始化
     */
    private void initThreadPool() {
        // The raw sizes come from the CPU count: cpuNum × 3 for the core size, cpuNum × 8 for the
        // maximum and cpuNum / 3 rounded for the keep-alive time. Each goes to
        // NumUtil.hadleValueRange with the bounds 15–30, 45–60 and 1–5. With 8 CPUs the raw values
        // are 24, 64 and round(2.67) = 3.
        int cpuNum = PhoneMgr.getCpuNum();
        // 核心线程数提供
        int time = 3;
        int temp1 = cpuNum * time;
        int temp2 = Math.round(((float) cpuNum) / time);
        int corePoolSize = NumUtil.hadleValueRange(temp1, 15, 30);
        temp1 = cpuNum * 8;
        int maxPoolSize = NumUtil.hadleValueRange(temp1, 45, 60);
        int gloabThreadKeepTime = NumUtil.hadleValueRange(temp2, 1, 5);
        VThreadPool.init(corePoolSize, maxPoolSize, gloabThreadKeepTime);
        VLog.setExecutor(VThreadPool.getInstance().getThreadPool());
        VLog.v(TAG, "cpuNum:" + cpuNum + " coreSize:" + corePoolSize + " maxSize:" + maxPoolSize + " waitSize:" + gloabThreadKeepTime);
    }

    /**
     * 初始化SDK
     **/
    private void initVSDK() {
        // 百度地图
        VSDK.initBaiduAK(getString(R.string.vyou_baidu_map_key), getString(R.string.vyou_baidu_trans_app_id),
                getString(R.string.vyou_baidu_trans_secret));

        // 亚马逊
        VSDK.initS3(getString(R.string.vyou_amazon_s3_cognito_pool_id), getString(R.string.vyou_amazon_s3_upload_pre_path),
                getString(R.string.vyou_amazon_s3_bucket_names), getString(R.string.vyou_amazon_s3_region));
        // 腾讯云
        VSDK.initQQ(getString(R.string.vyou_qq_cloud_app_id));
        // 七牛
        VSDK.initQiniu(getString(R.string.vyou_qiniu_cloud_down_pre_video),
                getString(R.string.vyou_qiniu_cloud_down_pre_other));
        // 服务器升级地址
        VSDK.initServerUpdate(getString(R.string.vyou_server_update_pre_release),
                getString(R.string.vyou_server_update_pre_beta));
        // 服务器API-发行
        VSDK.initServerApi(getString(R.string.vyou_server_api_pre_release_http),
                getString(R.string.vyou_server_api_pre_release_https),
                getString(R.string.vyou_server_api_share_release_https),
                getString(R.string.vyou_server_api_shopping_release_http),
                "true".equals((getString(R.string.vyou_server_api_pre_release_abroad))),
                getString(R.string.server_micor_api_pre_release_http),
                getString(R.string.server_micor_api_pre_release_https));
        // Every endpoint above comes from string resources, and the abroad flag is true only when
        // its resource reads exactly "true". Umeng is initialized after all VSDK settings.
        InitUtils.initUmeng(VApplication.getApplication());
    }

    private void initView() {
        // Must run after setContentView and before showSplash, because the later steps read these
        // views.
        bgLayout = (ViewGroup) findViewById(R.id.bg_layout);
        adLayout = (RelativeLayout) findViewById(R.id.ad_parent);
        ivSplash = (ImageView) findViewById(R.id.iv_splash);
        adImage = (ImageView) findViewById(R.id.ad_big_bg);
        adSkipBtn = (RelativeLayout) findViewById(R.id.ad_skip_btn);
        adStepProgress = (CircleProgressView) findViewById(R.id.ad_step_pro);
    }

    /**
     * 判断是否android5.0/5.1的设备
     */
    private boolean isAndroid5System() {
        // Returns true only for API levels 21 and 22; the brand is only logged.
        String brand;
        int sdkInt;
        brand = android.os.Build.BRAND;
        sdkInt = android.os.Build.VERSION.SDK_INT;
        VLog.v(TAG, "isAndroid5System android.os.Build.BRAND = " + brand + ", android.os.Build.VERSION.SDK_INT = "
                + sdkInt);
        if (sdkInt >= 21 && sdkInt <= 22) {
            return true;
        }
        return false;
    }

    private void jumpIntoMainHome() {
        // 上报
        if (adType == 0) {
            // Reports the leave-to-main advert event for the ad type that was shown; nothing is
            // reported when adType is -1.
            AppLib.getInstance().reportService.addEvent(CollectionFactory.createAdvertEvent(
                    2, AppLib.getInstance().adService.getDdpaiAdId(), 0,
                    1, 2));
        } else if (adType == 1) {
            AppLib.getInstance().reportService.addEvent(CollectionFactory.createAdvertEvent(
                    1, Long.parseLong("104356"), 0, 1,
                    2));
        }

        Intent it;
        // The destination is HicarMainActivity in HicarServiceMgr.isHiCarMode, MainYoumeraActivity
        // for isYoumeraCustom builds and MainActivity otherwise.
        if (HicarServiceMgr.isHiCarMode) {
            it = new Intent(this, HicarMainActivity.class);
        } else if (GlobalConfig.isYoumeraCustom()) {
            it = new Intent(this, MainYoumeraActivity.class);
        } else {
            it = new Intent(this, MainActivity.class);
        }
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("is_need_query_ad", true);

        // A scheme start forwards its Uri as a string under extra_dispatch_url.
        if (schemeUri != null) {
            it.putExtra("extra_dispatch_url", schemeUri.toString());
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.startActivity(it);
        this.finish();
        isCallFinish = true;
        VLog.v(TAG, "APP 启动耗时---jumpIntoMainHome ：" + (System.currentTimeMillis() - startTime));
    }

    /**开屏页跳转*/
    private void next() {
        // The third-party ad close callback and onResume both come through here. If the ad closes
        // while the activity is resumed (canJumpMain true) and init is done, the screen navigates
        // now. If the activity is paused, the flag is armed and the next onResume calls next()
        // again. If init is not done yet, a call with canJumpMain true does nothing.
        if (canJumpMain) {
            if (isInitOk) {
                stepSplashActivity();
            }
        } else {
            canJumpMain = true;
        }
    }

    private void onCallPermission() {
        // On API 23+ the launch permission request is shown until a denial stores false under the
        // request flag, and later launches then skip it. Older versions, the granted callback and
        // the denied callback all continue into doHasPermissionThing.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isRequestPermission = (boolean) VParams.getParam("app_launch_permission_request_tagboolean", true);
            if (isRequestPermission) {
                PermissionUtils.requestLaunchPermission(this, () -> onPermissionGranted(), () -> onPermissionDenied());
            } else {
                doHasPermissionThing();
            }
        } else {
            doHasPermissionThing();
        }
    }

    private void onPermissionDenied() {
        VLog.v(TAG, "APP 启动耗时---onRequestPermissionsResult denied" + (System.currentTimeMillis() - startTime));
        // The denial is stored so the request is not repeated, and start-up continues without the
        // permission.
        VParams.putParam("app_launch_permission_request_tagboolean", false);
        doHasPermissionThing();
    }

    private void onPermissionGranted() {
        VLog.v(TAG, "APP 启动耗时---onRequestPermissionsResult granted" + (System.currentTimeMillis() - startTime));
        doHasPermissionThing();
    }

    private void reportAdShow() {
        // Counts an ad-shown statistic only when an ad was chosen and the statistic manager
        // exists.
        if (adType == -1) {
            return;
        }
        if (AppLib.getInstance().statisticMgr == null) {
            return;
        }
        AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.APP_SCREEN_AD_SHOW));
        VLog.v(TAG, "report screen ad show");
    }

    private void setStepVisible() {
        // Called from the polling thread. The post moves the view changes to the UI thread, and
        // isShowStep starts the skip button and the ring timer once.
        uiHandler.post(() -> {
            if (!isShowStep) {
                isShowStep = true;
                adSkipBtn.setVisibility(View.VISIBLE);
                adStepProgress.setMaxProgress(100);
                startStepProTimer();
            }
        });
    }

    private void showDefaultSplash() {
        // Sizes the splash image to the screen width at a 16:9 height in integer maths; for
        // example, 1080 px wide gives 1080 × 16 / 9 = 1920 px.
        int w = this.getResources().getDisplayMetrics().widthPixels;
        int h = w * 16 / 9;
        ViewGroup.LayoutParams params = ivSplash.getLayoutParams();
        params.width = w;
        params.height = h;
        ivSplash.setLayoutParams(params);
    }

    private void showFirmDlg(final String msg) {
        // Confirm dismisses the dialog and enters the permission request again; back cannot cancel
        // this dialog.
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, msg);
        dlg.isBackCancel = false;
        dlg.setConfirmBtnText(getString(R.string.request_permissions_result_too));
        dlg.setCancelBtnText(getString(R.string.sim_first_acitvate_user_know));
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                onCallPermission();
            }
        });
        dlg.show();
    }

    private void showPrivacyPolicyDialog() {
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // The dialog width is 80% of the screen; for example, 1080 px gives 864 px.
        int dialogWidth = (int) (screenWidth * 0.8);
        SimpleDialog mDialog = new SimpleDialog(this);
        mDialog.setViewLayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setSimpleCancelTxt(R.string.disagree);
        mDialog.setSimpleConfirmTxt(R.string.agree);
        mDialog.setSimpleTitleBig(R.string.login_terms);
        // The privacy title inside the text becomes a tappable span that opens WebActivity. The
        // URL comes from the app.treaty_address_url system property, or the string resource when
        // that is unset. LinkMovementMethod is what makes the span respond to taps.
        SpannableString str = SpanUtils.getSpanStr(getString(R.string.privacy_policy_dialog_content), new SpanOptions.Builder().setForegroundSpanColor(Color.parseColor("#188AE2")).setHasUnderline(true).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.v(TAG, "ClickableSpan");
                Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("web_url", System.getProperty("app.treaty_address_url", getString(R.string.app_treaty_address_url)));
                intent.putExtra("title", getString(R.string.about_btn_treaty_text));
                startActivity(intent);
            }
        }).build(), getString(R.string.ddpai_privacy_title));
        mDialog.mTvSimpleDes.setMovementMethod(LinkMovementMethod.getInstance());
        mDialog.setSimpleDesSmall("");
        mDialog.mTvSimpleDes.setText(str);
        mDialog.mTvSimpleDes.setGravity(Gravity.START);
        mDialog.isBackCancel = true;
        // Back or Disagree finishes the splash; Agree stores consent, so later launches go
        // straight to onCallPermission.
        mDialog.setSimpleDialogClickListener(
                new SimpleDialog.OnSimpleDialogWithBackClickListener() {
                    @Override
                    public void onBackPressed() {
                        super.onBackPressed();
                        finish();
                    }

                    @Override
                    public void onCancel(SimpleDialog dialog) {
                        super.onCancel(dialog);
                        finish();
                    }

                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        super.onConfirm(dialog);
                        // 同意隐私政策条例
                        VParams.putParam("app_privacy_policy_is_agree_tagboolean", true);
                        // 申请授权
                        onCallPermission();
                    }
                });
        mDialog.show();
    }

    /**
     * Sizes the default splash first. A background task then prepares resources and, in
     * APP_MODE.DDPai with a downloaded splash picture, waits SPLASH_PIC_SHOW_TIME before the
     * consent and permission step.
     */
    private void showSplash() {
        // 显示默认闪屏
        showDefaultSplash();
        VRunnable showSplashThread = new VRunnable("splash_pic_show") {

            @Override
            public void vrun() {
                AppLib.getInstance().preUiInit();
                AppLib.getInstance().resMgr.updateResource();
                VLog.v(TAG, "APP 启动耗时---showSplash AppLib.preUiInit：" + (System.currentTimeMillis() - startTime));
                if (AppLib.getInstance().resMgr.isSplashPicExists() && GlobalConfig.appMode == GlobalConfig.APP_MODE.DDPai) {
                    VLog.v(TAG,
                            "APP 启动耗时---showSplash startSplashPicShowTimer：" + (System.currentTimeMillis() - startTime)
                                    + " wait(s):" + SPLASH_PIC_SHOW_TIME);
                    // The timer starts on the UI thread, while this thread sleeps in 40 ms steps
                    // until SplashPicShowTimerTask sets isSplashPicTimeEnough.
                    isSplashPicTimeEnough = false;
                    runOnUiThread(() -> {
                        startSplashPicShowTimer();
                    });
                } else {
                    isSplashPicTimeEnough = true;
                }
                while (!isSplashPicTimeEnough) {
                    TimeUtils.sleep(MAIN_LOOPER_TIME);
                }
            }

            // Posts the next step to the UI thread: the privacy dialog when consent was never
            // stored and HicarServiceMgr.isHiCarMode is off, otherwise onCallPermission directly.
            @Override
            protected void afterRun() {
                VLog.v(TAG, "APP 启动耗时---showSplash onCallPermission：" + (System.currentTimeMillis() - startTime));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRequestPermission = (boolean) VParams.getParam("app_privacy_policy_is_agree_tagboolean", false);
                        if (!isRequestPermission && !HicarServiceMgr.isHiCarMode) {
                            // 隐私条例协议
                            showPrivacyPolicyDialog();
                        } else {
                            onCallPermission();
                        }
                    }
                });
            }
        };
        showSplashThread.start();
    }

    private void startAdShowTimer() {
        // Cancels any old countdown first; ticks start at once and repeat every second.
        stopAdShowTimer();
        adShowTimer = new VTimer("ad_show_time");
        adShowTimerTask = new AdShowTimerTask(this, AD_SHOW_TIME);
        adShowTimer.schedule(adShowTimerTask, 0, 1000);
    }

    private void startSplashPicShowTimer() {
        stopSplashPicShowTimer();
        splashPicShowTimer = new VTimer("splash_pic_time");
        splashPicShowTimerTask = new SplashPicShowTimerTask(this, SPLASH_PIC_SHOW_TIME);
        splashPicShowTimer.schedule(splashPicShowTimerTask, 0, 1000);
    }

    /**
     * The ring advances 100 ticks over the ad time. AD_SHOW_TIME 3 gives 3000 ms and a 30 ms
     * period, and 0 seconds is treated as 1000 ms, a 10 ms period.
     */
    private void startStepProTimer() {
        stopStepProTimer();
        stepProTimer = new VTimer("step_pro_time");
        long time = AD_SHOW_TIME * 1000;
        if (time == 0) {
            time = 1000;
        }
        stepPro = 100 / 100f;
        stepProTimerTask = new StepProTimerTask(this);
        stepProTimer.schedule(stepProTimerTask, 0, time / 100);
    }

    private void stepSplashActivity() {
        VLog.v(TAG, "splash onresume init done...isCallFinish:" + isCallFinish);
        String appLastVer = (String) VParams.getParam("app_last_version_tagstring", "v1.0.0.1");
        if (isCallFinish) {
            return;
        }

        // isDdpaiCustom builds switch the launcher component among the three SPLASH_ACTIVITY
        // names: resetComponentName on API 21–22, checkResUpdate otherwise.
        if (GlobalConfig.isDdpaiCustom()) {
            if (isAndroid5System()) {
                AppLib.getInstance().resMgr.resetComponentName(this.getPackageManager(), SPLASH_ACTIVITY,
                        SPLASH_ACTIVITY_DEFAULT, SPLASH_ACTIVITY_UPDATE_ICON);
            } else {
                AppLib.getInstance().resMgr.checkResUpdate(getApplicationContext().getPackageManager(),
                        SPLASH_ACTIVITY_DEFAULT, SPLASH_ACTIVITY_UPDATE_ICON, SPLASH_ACTIVITY);
            }
        }
        // A push start hands the message to VPushIntentService and finishes without opening a main
        // screen.
        if (startFrom == START_FROM_FLAG_PUSH_MSG) {
            VPushIntentService.handleSwitchMsgShow(this, pushMsg, true, true);
            this.finish();
            isCallFinish = true;

        } else {

            // isRoadEyesVersion builds with no user, or with a manual logout, go to IntroActivity.
            // Otherwise, if the stored version is lower than the current one and the wizard is
            // supported, the current version is stored and IntroActivity is shown. Every other
            // case goes to jumpIntoMainHome.
            User user = AppLib.getInstance().userMgr.getUser();
            boolean isShowLogin = GlobalConfig.isRoadEyesVersion()
                    && (user == null || user.isManualLogout);
            if (isShowLogin) {
                final Intent intent = new Intent(this, IntroActivity.class);
                intent.putExtra("form_splash", 1);
                startActivity(intent);
                this.finish();
                isCallFinish = true;
            } else if (UpdateMgr.isLower(appLastVer, AppLib.getInstance().appVer)
                    && LanguageSupportChecker.isSupportFunctionWizard(null)) {
                VParams.putParam("app_last_version_tagstring", AppLib.getInstance().appVer);
                final Intent intent = new Intent(this, IntroActivity.class);
                intent.putExtra("form_splash", 1);
                intent.putExtra("is_need_query_ad", true);
                startActivity(intent);
                this.finish();
                isCallFinish = true;
            } else {
                jumpIntoMainHome();
            }
        }
    }

    private void stopAdShowTimer() {
        // Cancel, purge and null make a second stop call do nothing; the timer tasks call these
        // stop methods on themselves when they finish.
        if (adShowTimer != null) {
            adShowTimer.cancel();
            adShowTimer.purge();
            adShowTimer = null;
        }
    }

    private void stopSplashPicShowTimer() {
        if (splashPicShowTimer != null) {
            splashPicShowTimer.cancel();
            splashPicShowTimer.purge();
            splashPicShowTimer = null;
        }
    }

    private void stopStepProTimer() {
        if (stepProTimer != null) {
            stepProTimer.cancel();
            stepProTimer.purge();
            stepProTimer = null;
        }
    }

    private void verifyPhone() {
        // Posted to AppLib's global handler. The static VerfyPhoneActivity.activityShowing flag
        // keeps a second verify screen from opening. The screen opens with an empty number, an
        // empty area code and bind type 2, and then the splash finishes.
        AppLib.getInstance().globalHandler.post(new VRunnable("") {
            @Override
            public void vrun() {
                VLog.v(TAG, "isShowing  " + VerfyPhoneActivity.activityShowing);
                if (VerfyPhoneActivity.activityShowing) {
                    return;
                }
                VerfyPhoneActivity.activityShowing = true;
                Intent it = new Intent(SplashActivity.this, VerfyPhoneActivity.class);
                it.putExtra("extra_number", "");
                it.putExtra("extra_area_code", "");
                it.putExtra("extra_bind_phone_type", 2);
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                SplashActivity.this.startActivity(it);
                SplashActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // startTime is taken first, so every timing log measures from here.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // A second instance created while one is already running finishes at once and leaves the
        // static flag to the running instance, which goes on and navigates as usual.
        if (isInitialize) {
            finish();
            return;
        }
        // Claims start-up for this instance; ownsInitialize pairs with the check in onDestroy.
        isInitialize = true;
        ownsInitialize = true;
        VLog.v(TAG, "APP 启动耗时---onCreate super：" + (System.currentTimeMillis() - startTime));
        VApplication.getApplication().curActivity = this;
        AppLib.getInstance().appContext = VApplication.getContext();
        HicarUtils.initHicar(this);
        HicarCardMgr.getInstance().updateCarIntent();
        setContentView(R.layout.splash_activity_layout);
        StatusBarCompat.translucentStatusBar(this, true);
        VLog.v(TAG, "APP 启动耗时---onCreate setContentView：" + (System.currentTimeMillis() - startTime));
        initView();
        // 显示闪屏，获取权限，提示隐私条例
        showSplash();
        VLog.v(TAG, "APP 启动耗时---onCreate end：" + (System.currentTimeMillis() - startTime));
    }

    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        // Releases the receiver, the third-party ad, all three timers and the observer.
        // isInitialize is cleared only by the owning instance.
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
        }
        if (adHandler != null) {
            adHandler.onDestroy();
        }
        stopAdShowTimer();
        stopStepProTimer();
        stopSplashPicShowTimer();
        if (accountService != null) {
            accountService.unRegister(phoneBindListener);
        }
        super.onDestroy();
        if (ownsInitialize) {
            isInitialize = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key presses are consumed while the splash is up.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disarms next(), so a third-party ad close while the activity is paused only arms the
        // flag.
        canJumpMain = false;
    }

    @Override
    protected void onResume() {
        VLog.v(TAG, "APP 启动耗时---onResume：" + (System.currentTimeMillis() - startTime));
        super.onResume();
        // If next() armed the flag while the activity was paused, returning here navigates; the
        // first resume only arms the flag.
        if (canJumpMain) {
            next();
        }
        canJumpMain = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        VLog.v(TAG, "onStop");
    }

    /**
     * Back does nothing here. The screen is left only through the consent dialog or the navigation
     * paths.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public int getOpenEnter() {
        return R.anim.window_fade_open_enter;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_fade_open_exit;
    }

    /**
     * Closing uses no enter animation (0) and a stationary exit.
     */
    @Override
    public int getCloseEnter() {
        return 0;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_donot_move;
    }

    /**
     * Counts down whole seconds from AD_SHOW_TIME, scheduled every 1000 ms starting at 0. With 3,
     * the ticks go 3→2→1→0, and the fourth tick, about 3 s in, sets isAdShowTimeEnough and stops
     * the timer.
     */
    private static class AdShowTimerTask extends WeakTimerTask<SplashActivity> {

        private long time;

        public AdShowTimerTask(SplashActivity activity, long time) {
            super(activity);
            this.time = time;
        }

        @Override
        protected void onTick(SplashActivity activity) {
            if (time <= 0) {
                activity.stopAdShowTimer();
                activity.isAdShowTimeEnough = true;
                return;
            }

            time = time - 1;
        }
    }

    /**
     * The same countdown for SPLASH_PIC_SHOW_TIME: with 5, the sixth tick, about 5 s after start,
     * sets isSplashPicTimeEnough and releases the wait loop in showSplash.
     */
    private static class SplashPicShowTimerTask extends WeakTimerTask<SplashActivity> {

        private long time;

        public SplashPicShowTimerTask(SplashActivity activity, long time) {
            super(activity);
            this.time = time;
        }

        @Override
        protected void onTick(SplashActivity activity) {
            if (time <= 0) {
                activity.isSplashPicTimeEnough = true;
                activity.stopSplashPicShowTimer();
                return;
            }

            time = time - 1;
        }
    }

    /**
     * Completion flag for one start-up task; waitInitOk requires it to be true for every entry in
     * statusList.
     */
    static class InitStatus {
        boolean isInitDone;
    }


    /**
     * Raises stepProCount by one per tick up to 100 and sets the ring to count × stepPro. The tick
     * after reaching 100 sets isProgressShowEnd and stops the timer, which releases the own-ad
     * gate in waitInitOk.
     */
    private static class StepProTimerTask extends WeakTimerTask<SplashActivity> {


        public StepProTimerTask(SplashActivity activity) {
            super(activity);
        }

        @Override
        protected void onTick(SplashActivity activity) {
            if (activity.stepProCount >= 100) {
                activity.isProgressShowEnd = true;
                activity.stopStepProTimer();
            } else {
                activity.stepProCount++;
                activity.adStepProgress.setProgressNotInUiThread((int) (activity.stepProCount * activity.stepPro));
            }
        }
    }


    /**
     * When the current user has no temporary contact, switches to phone verification and stops
     * both ad timers. It returns false in every case, including other message codes.
     */
    private IMsgObserver phoneBindListener = new IMsgObserver() {
        @Override
        public boolean msgArrival(int what, Object obj) {
            // 655620: SVR_USER_FORCE_BIND_PHONE
            if (what == 655620) {
                VLog.v(TAG, "msgArrival SVR_USER_FORCE_BIND_PHONE");
                if (accountService == null || GlobalConfig.IS_ABROAD_PHONE) {
                    return false;
                }

                User user = accountService.getUser();
                if (user == null) {
                    return false;
                }

                if (StringUtils.isEmpty(user.getTemporaryContact())) {
                    VLog.v(TAG, "verifyPhone");
                    verifyPhone();
                    stopAdShowTimer();
                    stopStepProTimer();
                }
            }
            return false;
        }
    };



}
