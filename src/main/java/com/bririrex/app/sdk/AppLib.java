/*
 * Keeps one process-wide AppLib with a public field per service and brings the services up in
 * stages. firstInit builds each service with appContext and runs preInit: four tracked on their
 * own threads, cloudMgr on an untracked one, and the rest in order on the caller. It waits for the
 * tracked ones, then runs init on every service in list order and marks the library ready, which
 * isInit reports. A background runnable then starts initData for each service on its own thread,
 * one every 200 ms. destroy drops the singleton, so the next getInstance builds a fresh, empty
 * one.
 */
package com.bririrex.app.sdk;

import android.content.Context;
import android.os.Handler;

import com.bririrex.app.sdk.bz.advertising.service.AdvertisingService;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.cloud.CloudService;
import com.bririrex.app.sdk.bz.collection.service.CollectionService;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.ddsport.service.SportsTrackService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.service.DevnetMgr;
import com.bririrex.app.sdk.bz.feedback.service.FeedBackService;
import com.bririrex.app.sdk.bz.goodsmgr.service.GoodsService;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackDeleteService;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.product.service.ProductService;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.repairmgr.service.RepairService;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.shopping.service.ShoppingService;
import com.bririrex.app.sdk.bz.statistic.service.FunctionCountService;
import com.bririrex.app.sdk.bz.statistic.service.StatisticService;
import com.bririrex.app.sdk.bz.trackRank.service.TrackRankService;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.bz.ware.WareService;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

public class AppLib {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile AppLib instance;
    /**
     * Set true by the constructor and not reset in this class; while it is false, getInstance also
     * enters the lock.
     */
    private static volatile boolean inited;
    public DeviceService devMgr;
    public LiveVideoService liveMgr;
    public CloudService cloudMgr;
    public ConfigMgr configMgr;
    public LocalResService localResMgr;
    public ResourceService resMgr;
    public AccountService userMgr;
    public GpsService gpsMgr;
    public TrackService trackMgr;
    public TrackDeleteService trackDeleteMgr;
    public AlarmService alarmMgr;
    public VPushService pushMgr;
    public PhoneMgr phoneMgr;
    public AdvertisingService adService;
    public UpdateMgr updateMgr;
    public LocalStoryService storyMgr;
    public VodService vodService;
    public UserMsgService userMsgMgr;
    public FeedBackService fbserver;
    public VideoOperateService videoMgr;
    public TrafficService reportMgr;
    public FunctionCountService fcMgr;
    public StatisticService statisticMgr;
    public TrackRankService trackRankMgr;
    public GoodsService goodsService;
    public SportsTrackService sportsTrackMgr;
    public DevnetMgr devnetMgr;
    public RepairService repairMgr;// 维修
    public ShoppingService shoppingService;//商城
    public ProductService productService; //产品服务
    public WareService wareService; //wareService相关服务类
    public CollectionService reportService; //信息收集服务

    /**
     * Stays true until firstInit finishes the init stage, so isInit returns false until then.
     */
    private boolean waitIniting = true;

    public String appVer = "";
    /**
     * Must be assigned before firstInit or preUiInit, since every service is built with it.
     */
    public Context appContext;
    public Handler globalHandler;

    /**
     * Progress flag for one service's stage: 1 runs preInit, 2 init, 3 initData, and any other
     * value runs nothing.
     */
    static class InitStatus {
        boolean done;
        int stage;

        InitStatus(int stage) {
            this.stage = stage;
        }
    }

    public AppLib() {
        inited = true;
        waitIniting = true;
    }

    /** 在新线程中执行服务的某个初始化阶段：1 preInit，2 init，3 initData */
    private InitStatus doInitOnThread(final InitStatus status, final AbsService service) {
        new VRunnable("doInitOnThread_" + status.stage + "_" + service.TAG) {
            @Override
            public void vrun() {
                switch (status.stage) {
                case 1:
                    service.preInit();
                    break;
                case 2:
                    service.init();
                    break;
                case 3:
                    service.initData();
                    break;
                default:
                    break;
                }
                // In dev mode done is set at the end of vrun, otherwise in afterRun; the same
                // status object is returned so callers can track it.
                if (GlobalConfig.IS_DEV_MODE) {
                    status.done = true;
                }
            }

            @Override
            protected void afterRun() {
                super.afterRun();
                if (!GlobalConfig.IS_DEV_MODE) {
                    status.done = true;
                }
            }

        }.start();
        return status;
    }

    /**
     * Starts a VTimer that, from the first tick and then every 200 ms, logs whether the file at
     * path exists.
     */
    private void fileScanlt(final String path) {
        final File file = new File(path);

        final VTimer videoRecord_timer = new VTimer("capture_img_tip");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!file.exists()) {
                    VLog.e("fileScan", path + "被删除了");
                } else {
                    VLog.e("fileScan", path + "存在");
                }
            }
        };
        videoRecord_timer.schedule(timerTask, 0L, 200L);
    }

    public static AppLib getInstance() {
        // Example: after destroy, instance is null, so the next call builds a new AppLib whose
        // service fields stay null until firstInit runs again.
        if (instance == null || !inited) {
            synchronized (AppLib.class) {
                if (instance == null) {
                    instance = new AppLib();
                }
            }
        }
        return instance;
    }

    /**
     * Busy-waits in 10 ms sleeps and rescans from the front after each sleep until every status is
     * done; an empty list returns at once.
     */
    private void waitInitOk(ArrayList<InitStatus> arrayList) {
        boolean done = false;
        while (!done) {
            done = true;
            for (InitStatus status : arrayList) {
                if (!status.done) {
                    TimeUtils.sleep(10);
                    done = false;
                    break;
                }
            }
        }
    }

    public void destroy() {
        // Only clears the static reference; the services of the old instance are not touched here.
        instance = null;
    }

    /**
     * 功能实现依赖框架的初始化
     */
    public void firstInit() {
        // alarmMgr is the first field set below, so a non-null value means firstInit already ran
        // on this instance.
        if(alarmMgr != null){
            return;
        }
        final ArrayList<AbsService> services = new ArrayList<>();
        final ArrayList<InitStatus> arrayList = new ArrayList<>();
        long start = System.currentTimeMillis();
        // List order fixes the order of the serial preInit and init passes and of the staggered
        // initData starts.
        services.add((alarmMgr = new AlarmService(appContext)));
        services.add((configMgr = new ConfigMgr(appContext)));
        services.add((phoneMgr = new PhoneMgr(appContext)));
        services.add((updateMgr = new UpdateMgr(appContext)));
        services.add((devMgr = new DeviceService(appContext)));
        services.add((liveMgr = new LiveVideoService(appContext)));
        services.add((localResMgr = new LocalResService(appContext)));
        services.add((userMgr = new AccountService(appContext)));
        services.add((gpsMgr = new GpsService(appContext)));
        services.add((trackMgr = new TrackService(appContext)));
        services.add((trackDeleteMgr = new TrackDeleteService(appContext)));
        services.add((storyMgr = LocalStoryService.getInstance(appContext)));
        services.add((pushMgr = new VPushService(appContext)));
        services.add((userMsgMgr = new UserMsgService(appContext)));
        services.add((fbserver = new FeedBackService(appContext)));
        services.add((videoMgr = new VideoOperateService(appContext)));
        services.add((reportMgr = new TrafficService(appContext)));
        services.add((cloudMgr = new CloudService(appContext)));
        services.add((vodService = new VodService(appContext)));
        services.add((fcMgr = new FunctionCountService(appContext)));
        services.add((statisticMgr = new StatisticService(appContext)));
        services.add((trackRankMgr = new TrackRankService(appContext)));
        services.add((goodsService = new GoodsService(appContext)));
        services.add((sportsTrackMgr = new SportsTrackService(appContext)));
        services.add((devnetMgr = new DevnetMgr(appContext)));
        services.add((repairMgr = new RepairService(appContext)));
        services.add((shoppingService = new ShoppingService(appContext)));
        services.add((productService = new ProductService(appContext)));
        services.add((wareService = new WareService(appContext)));
        // Reuses a CollectionService made by preUiInit instead of building another.
        if(reportService == null)
            reportService = new CollectionService(appContext);
        services.add(reportService);

        VLog.v("firstInit", "******* step 1 --- new ******* " + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        // cloudMgr's status is not added to arrayList, so waitInitOk does not wait for its
        // preInit.
        doInitOnThread(new InitStatus(1), cloudMgr);
        arrayList.add(doInitOnThread(new InitStatus(1), configMgr));
        arrayList.add(doInitOnThread(new InitStatus(1), phoneMgr));
        arrayList.add(doInitOnThread(new InitStatus(1), localResMgr));
        arrayList.add(doInitOnThread(new InitStatus(1), devMgr));
        // The five services started on threads are skipped; every other one runs preInit on the
        // caller's thread while those threads run.
        for (AbsService service : services) {
            if (cloudMgr == service || configMgr == service || phoneMgr == service
                    || localResMgr == service || devMgr == service) {
                continue;
            }
            service.preInit();
        }
        // init must not start until the tracked preInit threads report done.
        waitInitOk(arrayList);
        arrayList.clear();

        VLog.v("firstInit", "******* step 2 --- preInit ******* " + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        for (AbsService service : services) {
            service.init();
        }
        // arrayList was cleared and step 2 adds nothing, so this returns at once.
        waitInitOk(arrayList);
        // From here isInit can return true, although initData has not yet run for any service.
        waitIniting = false;

        VLog.v("firstInit", "******* step 3 --- init ******* " + (System.currentTimeMillis() - start));
        // Example: with 30 services, a 1000 ms lead-in and a 200 ms sleep before each start, the
        // last initData thread starts about 1000 + 30 × 200 = 7000 ms later. None of these
        // statuses are awaited.
        new VRunnable("doInitOnThread_start_init_data") {
            public void vrun() {
                TimeUtils.sleep(1000);
                for (AbsService service : services) {
                    TimeUtils.sleep(200);
                        doInitOnThread(new InitStatus(3), service);
                }
            }
        }.start();
    }

    public void initDelay() {
        VSingleFile.cleanFolder(false);
        LogcatUtils.cleanLogcatFile(VLog.FolderPath, 5);
    }

    public boolean isInit() {
        // Ready means inited is set, appContext is present and firstInit has passed its init
        // stage.
        if (!inited) {
            return false;
        }
        if (appContext == null) {
            return false;
        }
        return !waitIniting;
    }

    public void preUiInit() {
        resMgr = new ResourceService(appContext);
        adService = new AdvertisingService(appContext);
        reportService = new CollectionService(appContext);
        // Only reportService gets preInit here. resMgr and adService are only constructed and are
        // not in firstInit's services list.
        reportService.preInit();
    }
}
