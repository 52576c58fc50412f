/*
 * The app's home screen. It hosts a tab pager whose pages come from the parallel fragments and
 * titles lists built in initTabs. It registers with AppLib services for several message IDs, and
 * msgArrival turns each of them into a serial-number check, a map-data authorization check, a
 * ware-activity check or a store refresh. The serial check asks for location permission, does its
 * work in a VTask and then shows at most one one-time dialog, per stored flag, to the user. The
 * class also parses QR scan results into a bind flow. Shared state such as curItem, repairDialog
 * and the pending-settings flags ties these paths to page selection and to onResume.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ForwardScope;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.MapugcCheckAuthorized;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeCheckCode;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.dialog.CustomPermissionDialog;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.fragment.DeviceFragment;
import com.bririrex.app.ui.fragment.FanttikShopFragment;
import com.bririrex.app.ui.fragment.MineNewFragment;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.fragment.OnRoadFragment;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.onroad.utils.PhoneLocationUtils;
import com.bririrex.app.ui.pistore.fragment.PiStoreFragment;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.HomePagerSlidingTabStrip;
import com.bririrex.app.ui.widget.MainPagerAdapter;
import com.bririrex.app.ui.widget.MyViewPager;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.dialog.WarrantyActivityDialogFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseMainActivity {
    /**
     * Used both as the log tag and as the tag passed to every HttpHelper post in this class.
     */
    public static final String   TAG                                    = "MainActivity";
    /**
     * Set to true by onCreate and never reset anywhere in this class.
     */
    public static       boolean  isOnCreate                             = false;
    /**
     * Posted by pageSelectDone when a tab fragment is not yet initialized. It reattaches the
     * adapter and reselects the page that failed. It is kept as a field so removeCallbacks can
     * cancel a pending copy before a new one is posted.
     */
    private final       Runnable updateViewPageItem                     = new Runnable() {
        @Override
        public void run() {
            VLog.v(TAG, "updateViewPageItem");
            mViewPager.setAdapter(mMainVPAdapter);
            VLog.v(TAG, "mViewPager.setCurrentItem(curItem) lastExceptionItem = " + lastExceptionItem);
            mViewPager.setCurrentItem(lastExceptionItem);
        }
    };
    public              HomePagerSlidingTabStrip tabs;
    /**
     * Static handle returned by getMainActivity; it stays null until the first onCreate runs.
     */
    private static      BaseMainActivity         mainActivity;
    private             MainPagerAdapter         mMainVPAdapter;
    private             WaitingDialog            waitingDialog;
    private             MyViewPager              mViewPager;
    /**
     * Index i in fragments and in titles is pager position i. initTabs clears and refills both
     * lists together, so they must always change in step.
     */
    private final       List<AbsTabFragment>     fragments                      = new LinkedList<>();

    private final List<String>   titles                         = new LinkedList<>();
    /**
     * Starts at 1. It is rewritten by pageSelectDone and updateActionBarMenu, and the tab click
     * handler tests it against 0.
     */
    private       int            curItem                        = 1;
    /**
     * The position pageSelectDone was given when it found an uninitialized fragment;
     * updateViewPageItem reselects it.
     */
    private       int            lastExceptionItem;
    private final PiStoreFragment piStoreFragment                = new PiStoreFragment();
    private final OnRoadFragment  onRoadFragment                 = new OnRoadFragment();
    private final FanttikShopFragment fanttikShopFragment         = new FanttikShopFragment();
    private final DeviceFragment  deviceFragment                 = new DeviceFragment();
    private final MineNewFragment  mineNewFragment             = new MineNewFragment();

    /**
     * Counts consecutive tab clicks made while page 0 is current. Any click made while another
     * page is current resets it to 0.
     */
    private int          clickOnRoadCount = 0;
    /**
     * Set when the user taps the open-location dialog; onResume then clears it and reruns
     * checkRepair.
     */
    private boolean isJumpToOpenGps   = false;
    /**
     * Holds the latest repair dialog so dismissRepairDialog can close it in onDestroy.
     */
    private SimpleDialog repairDialog;
    private GlobalViewModel globalViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VLog.d(TAG, "-----onCreate-------");
        // Assigned before super.onCreate, so any code reached from the base onCreate that calls
        // getMainActivity already gets this instance.
        mainActivity = this;
        super.onCreate(savedInstanceState);
        isOnCreate = true;

        // 启动一次获取位置
        PhoneLocationUtils.getLocation(this);
        // 调整状态栏的文字颜色为暗色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white_full), true, 0.5f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The repair dialog is dismissed while the activity is still alive. Afterwards the
        // listeners added in initListener are unregistered, so msgArrival is no longer called on a
        // destroyed activity.
        dismissRepairDialog();
        super.onDestroy();
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().userMgr.storageMgr.unRegister(this);
        AppLib.getInstance().shoppingService.unRegister(this);
        HicarCardMgr.getInstance().unregisterHicarBroadcastReceiver(VApplication.getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one doPost passes to requestPermissions. The check is rerun if at
        // least one permission was granted; for example, fine location denied and coarse granted
        // still triggers checkRepair.
        if (requestCode == 1) {
            if (permissions.length > 0) {
                boolean enableChecRepair = false;
                for (int i = 0; i < permissions.length; i++) {
                    // 某一权限请求成功，其他权限请求失败的情况
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        enableChecRepair = true;
                    }
                }
                if (enableChecRepair) {
                    checkRepair();
                }
            }
        }
    }

    /**
     * Reports the outcome to callers of checkRepairDevices. onCheckRepairIllegalCallback fires
     * when serial matching returned text while GPS is on and both location permissions are held;
     * onCheckRepairSuccessCallback fires when the match text is empty.
     */
    public interface CheckRepairCallback {


        void onCheckRepairIllegalCallback();


        void onCheckRepairSuccessCallback();

    }


    /**
     *  检查序列号
     */
    private void checkRepair() {
        // No callback is passed, so neither CheckRepairCallback method runs on this path.
        List<Device> deviceList =  AppLib.getInstance().devMgr.getFilterPostDeviceList();
        checkRepairDevices(null, deviceList);
    }

    /**
     * Sends one {"uuid"} object per device to MAP_UGC_CHECK_AUTHORIZED. Only onSuccess is handled,
     * so a failed request changes nothing here.
     */
    private void checkMapugcAuthorized() {
        DeviceService devService = AppLib.getInstance().devMgr;
        JSONArray jsonArray = new JSONArray();
        for (Device device : devService.getDevs()) {
            try {
                JSONObject arrayJson = new JSONObject();
                arrayJson.put("uuid", device.devUuid);
                jsonArray.put(arrayJson);
            } catch (JSONException e) {
                VLog.e(TAG, "checkMapugcAuthorized  " + e);
            }
        }

        HttpHelper.getInstance()
                  .post(TAG, ServerApiV1.MAP_UGC_CHECK_AUTHORIZED, NetRequestUtils.getPostParams(true).setParams("data", jsonArray),
                        new RawStringCallback() {
                            @Override
                            public void onSuccess(@Nullable String response) {
                                List<MapugcCheckAuthorized> objList = (List<MapugcCheckAuthorized>) ServerRst.makeListObjHasData(200, response, MapugcCheckAuthorized.class).result;
                                if (objList != null) {
                                    // The list is cleared before addAll, so the cache mirrors the
                                    // latest response instead of growing. A null parse result
                                    // leaves the old cache untouched.
                                    devService.mMapugcCheckAuthorizedList.clear();
                                    devService.mMapugcCheckAuthorizedList.addAll(objList);
                                    if (devService.isShowMapugcDialog()) {
                                        showMapugcDialog();
                                    }
                                }
                            }
                        });
    }

    private void checkWareActivity() {
        // No-op while globalViewModel is null, which is the case before initListener assigns it or
        // when getGlobalViewModel returns null.
        if (globalViewModel != null) {
            globalViewModel.checkWareActivity();
        }
    }

    /**
     * 检查序列号状态
     */
    @Override
    protected void checkRepairDevices(CheckRepairCallback mCallback, List<Device> postDeviceList) {
        // A null or empty device list returns before any permission prompt is shown.
        if (CollectionUtils.isNullOrEmpty(postDeviceList)) {
            return;
        }
        // The permission request and its dialogs start from the UI thread, whichever thread calls
        // this method.
        runOnUi(() -> {
            PermissionX.init(this)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    /* 转向设定页 */
                    .onForwardToSettings((ForwardScope scope, List<String> deniedList) -> {
                        // Runs when PermissionX has to send the user to app settings. The custom
                        // dialog lists the permissions that are still denied.
                        CustomPermissionDialog customPermissionDialog = new CustomPermissionDialog(this, getString(R.string.permission_need_to_go_setting_location),
                                getString(R.string.common_go_setting), getString(R.string.common_cancel), deniedList);
                        scope.showForwardToSettingsDialog(customPermissionDialog);
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        // The serial-check task is created only when both location permissions are
                        // granted; otherwise only a toast is shown.
                        if (allGranted) {
                            new VTask<Void, List<SnStatus>>() {


                                // These fields carry state from doBackground to doPost.
                                // requestPermissionList stays null unless the match text is
                                // non-empty or no location was found.
                                boolean                                isGpsEnable;
                                VLocationInfo                          myLocation;
                                String                                 deviceNameContent;
                                List                                   requestPermissionList;

                                // Empty lists are ignored. Otherwise the statuses are written into
                                // the device list, and devMgr is sent message 17825829 so its
                                // listeners can react.
                                private void updateCameraSnStatus(List<SnStatus> snList) {
                                    if (!snList.isEmpty()) {
                                        DeviceService devMgr = AppLib.getInstance().devMgr;
                                        List<com.bririrex.app.sdk.bz.devmgr.model.Device> deviceList = devMgr.getDevs();
                                        devMgr.updateDeviceSnStatus(deviceList, snList);
                                        AppLib.getInstance().devMgr.notifyMessage(17825829, null);
                                    }
                                }

                                @Override
                                protected List<SnStatus> doBackground(Void bgParam) {
                                    // When offline it returns the stored repair list straight
                                    // away, skipping the location lookup, serial matching and
                                    // message building.
                                    if (!netMgr.isInternetConnected()) {
                                        return AppLib.getInstance().repairMgr.queryAllRepair();
                                    }
                                    // Only when location service is on are the statuses refreshed
                                    // and the location fetched. The fetch is tried first with
                                    // argument 5 and, if it returns null, once more with 10.
                                    isGpsEnable = GpsService.isLocServiceEnable(getContext());
                                    if (isGpsEnable) {
                                        List<SnStatus> snList = AppLib.getInstance().repairMgr.queryAllRepair();
                                        updateCameraSnStatus(snList);
                                        myLocation = AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(5);
                                        if (myLocation == null) {
                                            VLog.v(TAG, "delay get current location");
                                            myLocation = AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(10);
                                        }
                                    }

                                    VLog.v(TAG, "my location = " + myLocation);
                                    // myLocation may still be null here, either because GPS was
                                    // off or because both fetches failed.
                                    deviceNameContent = AppLib.getInstance().repairMgr.handleSnMatch(postDeviceList, myLocation);
                                    VLog.v(TAG, "deviceNameContent:" + deviceNameContent);
                                    // Runs when matching produced text or no location was found.
                                    // GPS state is read again because it may have changed during
                                    // the location fetch.
                                    if (!StringUtils.isEmpty(deviceNameContent) || (myLocation == null)) {
                                        isGpsEnable = GpsService.isLocServiceEnable(getContext());
                                        requestPermissionList = new ArrayList();
                                        // Below Android M there are no runtime permissions, so
                                        // requestPermissionList stays empty and only the GPS state
                                        // decides the branch.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                                            for (String str : permission) {
                                                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                                                    requestPermissionList.add(str);
                                                }
                                            }
                                        }
                                        if (!isGpsEnable || !requestPermissionList.isEmpty()) {
                                            AppLib.getInstance().userMgr.storageMgr.buildOpenLocationMsg(deviceNameContent);
                                        } else {
                                            // 如果权限Ok且GPS开启了，则一定自动查询一次系统消息
                                            AppLib.getInstance().userMgr.storageMgr.queryNewComMsgs();
                                        }
                                    }
                                    // The check status is compared with 4. The break keeps this to
                                    // one forceRefreshUpdateInfo call, however many statuses
                                    // match.
                                    List<SnStatus> snList = AppLib.getInstance().repairMgr.queryAllRepair();
                                    for (SnStatus status : snList) {
                                        if (status.getCheckStatus() == 4) {
                                            // 马上更新一次升级包信息
                                            AppLib.getInstance().updateMgr.forceRefreshUpdateInfo();
                                            break;
                                        }
                                    }
                                    return snList;
                                }

                                @Override
                                protected void doPost(List<SnStatus> snList) {
                                    updateCameraSnStatus(snList);
                                    if (!StringUtils.isEmpty(deviceNameContent)) {
                                        if (!isGpsEnable) {
                                            // 弹出一次对话框提示用户开启定位
                                            if (!((Boolean) VParams.getParam("repair_show_location_dialog_tagboolean", false)) && !isFinishing()) {
                                                VParams.putParam("repair_show_location_dialog_tagboolean", true);
                                                repairDialog = DialogUitls.createRepairOpenLocationDialog(getContext(), deviceNameContent, o -> {
                                                    // Marks a pending trip to location settings so the
                                                    // next onResume reruns checkRepair.
                                                    isJumpToOpenGps = true;
                                                    return null;
                                                });
                                                repairDialog.show();
                                            }
                                        } else if (!requestPermissionList.isEmpty() && !isFinishing()) {
                                            requestPermissions((String[]) requestPermissionList.toArray(new String[requestPermissionList.size()]),
                                                    1);
                                        } else {
                                            // 弹出一次对话框提示用户寻找合法的摄像头序列号
                                            if (mCallback != null) {
                                                // When a callback is present, every open VDialog is
                                                // closed before the callback is told the serial is
                                                // illegal.
                                                VDialog.dismissAll();
                                                mCallback.onCheckRepairIllegalCallback();
                                            }
                                            // This dialog uses its own flag, separate from the
                                            // location dialog's flag, so each of the two is shown
                                            // once, independently.
                                            if (!((Boolean) VParams.getParam("repair_show_illegal_dialog_tagboolean", false)) && !isFinishing()) {
                                                VParams.putParam("repair_show_illegal_dialog_tagboolean", true);
                                                repairDialog = DialogUitls.createRepairIllegalDialog(getContext(), deviceNameContent);
                                                repairDialog.show();
                                            }
                                        }
                                    } else if (mCallback != null) {
                                        mCallback.onCheckRepairSuccessCallback();
                                    }
                                }
                            };
                        } else {
                            VToast.makeShort(getString(R.string.request_permissions_result_tip));
                        }
                    });

        });
    }

    @Override
    protected void initContent(ViewGroup content) {
        tabs = (HomePagerSlidingTabStrip) content.findViewById(R.id.main_tabs);
        mViewPager = (MyViewPager) content.findViewById(R.id.pager);
        mMainVPAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        // ViewPager keeps up to three pages on each side of the current one alive, so switching
        // tabs does not destroy their fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mMainVPAdapter);
        mViewPager.setScrollEenable(false);
        initTabs();
    }

    private void initTabs() {
        titles.clear();
        fragments.clear();
        // The first tab is the shop tab or the on-road tab, depending on this GlobalConfig flag.
        // The device tab is then inserted at 0 or 1 and settings is appended last. Example: with
        // isDeviceListFirst false the order is [onRoad, device, mine], and with it true it is
        // [device, onRoad, mine].
        if(GlobalConfig.isFanttikVersion()) {
            //fanttik
            titles.add(getString(R.string.sliderbar_lab_store));
            fragments.add(fanttikShopFragment);
        }else {
            titles.add(getString(R.string.main_fragment_onroad));
            fragments.add(onRoadFragment);
        }
        titles.add(GlobalConfig.isDeviceListFirst() ? 0 : 1, getString(R.string.device));
        fragments.add(GlobalConfig.isDeviceListFirst() ? 0 : 1, deviceFragment);
        // 设置
        titles.add(getString(R.string.main_fragment_setting));
        fragments.add(mineNewFragment);

        // The pager's page listener is cleared before the adapter receives the new lists. The tab
        // strip is then bound to the pager at its current item.
        mViewPager.setOnPageChangeListener(null);
        mMainVPAdapter.update(fragments, titles);
        tabs.setViewPager(mViewPager, mViewPager.getCurrentItem());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_content_ddpai;
    }

    @Override
    protected void initListener() {
        super.initListener();

        // Tab listeners are set up first. initTabListener dereferences tabs, so initContent must
        // already have run.
        initTabListener();

        globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (globalViewModel != null) {
            globalViewModel.refreshBottomTabStrip.observe(this, refresh -> updateBottomTabStrip());
            // Keeps only devices whose ware activity rule type is 2 or -2 and that WareUtil says
            // to show; devices without a rule are dropped. The local cache is updated with the
            // kept devices before the dialog opens.
            globalViewModel.wareActivityLiveData.observe(this, list -> {
                if (CollectionUtils.isNullOrEmpty(list)) {
                    return;
                }
                List oldWareActivityBeanList = WareUtil.getLocalCacheShowBean();
                List<Device> deviceList = CollectionUtils.filter(list, device -> {
                    WareActivityRule activityRule = device.getWareActivityRule();
                    if (activityRule == null) {
                        return false;
                    }

                    boolean show = activityRule.getActivityRuleType() == 2 ||
                            activityRule.getActivityRuleType() == -2;
                    return show && WareUtil.isShowWareActivity(device, oldWareActivityBeanList, 1);
                });

                if (!deviceList.isEmpty()) {
                    WareUtil.updateLocalCacheShowBean(deviceList, oldWareActivityBeanList, 1);

                    WarrantyActivityDialogFragment.showDialogFragment(this, deviceList);
                }
            });
            globalViewModel.piStoreModuleLiveData.observe(this, refresh -> {
                // Fed by msgArrival for messages 262149 and 264707.
                piStoreFragment.refreshPiStoreDeviceChange();
            });
        }

        LiveEventBusUtils.observe(this, "to_pi_store", o -> {
            // Jumps to page 2 without animation only when the adapter reports at least four pages.
            if (mMainVPAdapter != null && mMainVPAdapter.getCount() >= 4) {
                mViewPager.setCurrentItem(2, false);
            }
        });


        // Each ID registered here has a matching case in msgArrival.
        AppLib.getInstance().shoppingService.register(655621, this);
        AppLib.getInstance().devMgr.register(264706, this);
        AppLib.getInstance().devMgr.register(265489, this);
        AppLib.getInstance().devMgr.register(264707, this);
        AppLib.getInstance().devMgr.register(262149, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Message 16908802 can hide the tab strip, so it is shown again on every resume.
        if (tabs.getVisibility() != View.VISIBLE) {
            tabs.setVisibility(View.VISIBLE);
        }

        // Reruns the serial check after the user comes back from the location or Wi-Fi settings
        // while online. Both flags are cleared first so that a later resume does not repeat the
        // check.
        if (netMgr.isInternetConnected() && (isJumpToOpenGps || wifiSettingPending)) {
            isJumpToOpenGps = false;
            wifiSettingPending = false;
            checkRepair();
        }

    }

    /**
     * Tells every initialized fragment whether it is the selected page. At the first fragment that
     * is not initialized, the loop stops, the position is saved and updateViewPageItem is
     * scheduled to retry. Example: position 2 with fragment 0 not ready sets lastExceptionItem to
     * 2 and returns before any fragment is notified.
     */
    public void pageSelectDone(int position) {
        VLog.e(TAG, "pageSelectDone " + position);
        curItem = position;
        // updateActionBarMenu overwrites curItem with the pager's current item, so the loop below
        // compares against the pager rather than the argument.
        updateActionBarMenu();
        for (int i = 0; i < fragments.size(); i++) {
            AbsTabFragment tabFragment = fragments.get(i);
            if (tabFragment != null && tabFragment.isInitOk()) {
                tabFragment.setVisibility(curItem == i);
                tabFragment.tabFragmentAppear(curItem == i);
            } else {
                try {
                    lastExceptionItem = position;
                    VLog.v(TAG, "tabFragment.isInitOk() false, i = " + i);
                    // Removing before posting keeps at most one retry queued, even if selection
                    // fails repeatedly.
                    handler.removeCallbacks(updateViewPageItem);
                    handler.postDelayed(updateViewPageItem, 0);
                    return;
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
            }
        }
    }

    private void initTabListener() {
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // Exceptions from pageSelectDone are logged and swallowed, so a selection
                    // during startup cannot crash the listener.
                    pageSelectDone(position);
                } catch (Exception e) {
                    VLog.e(TAG, "MainActivity.setOnPageChangeListener.pageSelectDone, if app start init, no need fixed", e);
                }
            }
        });
        tabs.setOnPageClickListener((index) -> {
            VLog.v(TAG, "onClick position = " + index);
            VideoOperateMgr.getInstance().onPause(this);
            // Example: two clicks while page 0 is current bring the count to 2 and post
            // "topping_square". Every further click on page 0 posts the event again until a click
            // from another page resets the count.
            if(curItem == 0) {
                clickOnRoadCount++;
            }else {
                clickOnRoadCount = 0;
            }
            if(clickOnRoadCount >= 2) {
                LiveEventBusUtils.post("topping_square");
            }
        });
        tabs.setOnPageClickIntercept((index) -> {
            // Indexes beyond the list are never intercepted.
            if (index >= fragments.size()) {
                return false;
            }
            AbsTabFragment fragment = fragments.get(index);
            // 如果是PiStore页, 判断登录状态
            if (fragment instanceof PiStoreFragment) {
                // The click is blocked whenever checkLogonAndDoSomething returns false. Its
                // onLogon callback then calls toggleViewPage with the same index.
                return !ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean logon) {
                        tabs.toggleViewPage(index);
                    }
                });
            }
            return false;
        });
        GlobalConfig.isSupportDdpaiCommunity();
        tabs.setPagerCanSelectCenterItem(true);
    }

    @Override
    public boolean msgArrival(int msgId, Object arg2) {
        // Every message is still passed to super.msgArrival after the switch, whether or not it
        // matched a case.
        switch (msgId) {
            case 265489:
                checkRepair();
                break;
            case 264706:
                checkMapugcAuthorized();
                break;
            case 655621:
                checkWareActivity();
                break;
            case 262149:
            // Both IDs post to piStoreModuleLiveData, which the observer in initListener turns
            // into a store refresh. postValue may be called from any thread.
            case 264707:
                if (globalViewModel != null) {
                    globalViewModel.piStoreModuleLiveData.postValue(true);
                }
                break;
            default :
                break;
        }
        return super.msgArrival(msgId, arg2);
    }

    @Override
    public void onMsg(int msgId, Object obj) {
        super.onMsg(msgId, obj);
        switch (msgId) {
            case 16908802:
                // A Boolean true hides the tab strip and false shows it. A null object leaves the
                // strip as it is, but the menu is refreshed in every case.
                if (obj != null) {
                    tabs.setVisibility((Boolean) obj ? View.GONE : View.VISIBLE);
                }
                updateActionBarMenu();
                break;
            case 16908545:
                // runOnUiThread ensures the strip is redrawn on the UI thread, whichever thread
                // delivers this message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tabs.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    @Override
    public void updateActionBarMenu() {
        super.updateActionBarMenu();
        supportInvalidateOptionsMenu();
        // Keeps curItem in step with the pager after every menu refresh.
        curItem = mViewPager.getCurrentItem();
    }

    public static BaseMainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 49374 is the request code used by IntentIntegrator scans. Everything after the last '?'
        // is split on '&'; the value of the first pair becomes mac and the value of the second
        // becomes id. Example: "...?mac=AB&id=7" calls qrCodeCheck("AB", "7"). A text without '?'
        // is used whole, because lastIndexOf returns -1 and +1 gives 0.
        if (requestCode == 49374 && data != null) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (null != result) {

                String conent = result.getContents();
                VLog.v(TAG, "qr_code_move_the_car:" + conent);

                try {
                    String conentAfterDivTag = conent.substring(conent.lastIndexOf("?") + 1);// 二维码内容拆分，获取二维码参数
                    String[] conentArray = conentAfterDivTag.split("&");
                    String[] mac = conentArray[0].split("=");
                    String[] id = conentArray[1].split("=");
                    qrCodeCheck(mac[1], id[1]);

                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                    VToast.makeShort(getString(R.string.qr_code_scan_not_ddp_qr_code));
                }
            }
        }
    }

    /**
     * 扫码挪车逻辑
     */
    @SuppressLint("StaticFieldLeak")
    private void qrCodeCheck(final String mac, final String id) {
        // The waiting dialog is created once and reused for later scans.
        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading));
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, QRCodeCheckCode>() {
            @Override
            protected void onPreExecute() {
                waitingDialog.show();
            }

            @Override
            protected QRCodeCheckCode doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.qrCodeNao.qrCodeCheck(mac, id);
            }

            @Override
            protected void onPostExecute(QRCodeCheckCode code) {
                waitingDialog.dismiss();
                // Error code -2 means the code is not recognized and -1 means a network failure. A
                // code already bound to this user opens QRCodeListActivity, one bound to someone
                // else shows a toast, and an unbound code opens QRCodeBindActivity with the check
                // result attached.
                if (code.getErrorCode() == -2) {
                    VLog.v(TAG, "\u626b\u63cf\u7684\u4e8c\u7ef4\u7801\u4e0d\u6b63\u786e");
                    VToast.makeShort(getString(R.string.qr_code_scan_not_ddp_qr_code));
                } else if (code.getErrorCode() == -1) {
                    VToast.makeShort(getString(R.string.comm_msg_net_connected_fail));
                } else if (code.isIsBinded()) {
                    if (code.isIsBindMe()) {
                        startActivity(new Intent(MainActivity.this, QRCodeListActivity.class));
                    } else {
                        VToast.makeLong(getString(R.string.qr_code_bind_already_tip));
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, QRCodeBindActivity.class);
                    intent.putExtra("extra_qrcode_check_code", code);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The dialog shows a clickable span over the policy title inside the hint text. Cancel posts
     * status 3 and confirm posts status 2 for every device, each with the remind day. After a
     * successful post, the cached authorization entries take the same status and the dialog
     * closes; on failure it stays open.
     */
    private void showMapugcDialog() {
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setSimpleTitleBig(R.string.join_the_urban_transport_improvement_programme);
        dialog.setSimpleTitleSmall(R.string.tushang_dialog_small_title);
        dialog.setSimpleHint(R.string.tushang_dialog_content);
        dialog.getSimpleTitleSmall().setTextSize(15f);
        dialog.getSimpleHint().setTextSize(15f);
        dialog.getSimpleHint().setMaxLines(15);
        SpanOptions options = new SpanOptions.Builder().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.v(TAG, "ClickableSpan");
                netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                    @Override
                    public void onConnectResult(boolean connected, boolean internetOk) {
                        // The web page opens from onConnectResult whatever connected and
                        // internetOk report. The URL comes from the system property
                        // app.treaty_address_url, with the string resource as fallback.
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("web_url", System.getProperty("app.treaty_address_url", getString(R.string.app_treaty_address_url)));
                        intent.putExtra("title", getString(R.string.about_btn_treaty_text));
                        startActivity(intent);
                    }
                });
            }
        }).setForegroundSpanColor(getResources().getColor(R.color.color_FF188AE2)).build();
        SpanUtils.setClickSpan(dialog.getSimpleHint(), getString(R.string.tushang_dialog_content), options,
                new String[]{getString(R.string.privacy_policy_dialog_title_tushang)});
        dialog.getSimpleHint();
        // 对话框宽为屏幕宽度的80%，高为宽的1.7倍
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        // Example: a 1080-pixel-wide screen gives a width of 864 and a height of (int)(864 * 1.7)
        // = 1468.
        dialog.setViewLayoutParams(width, (int) (width * 1.7f));
        dialog.show();
        dialog.getSimpleConfirmButton().setTextColor(ContextCompat.getColorStateList(this, R.color.textcolor_sel_simple_dialog_btn_read));
        dialog.setSimpleCancelTxt(R.string.h265_dialog_cancel_text);
        dialog.setSimpleConfirmTxt(R.string.tushang_agree);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {
            @Override
            public void onCancel(SimpleDialog simpleDialog) {
                // Cancel sends status 3, where onConfirm sends status 2; the rest of the request
                // is identical.
                DeviceService devMgr = AppLib.getInstance().devMgr;
                JSONArray jsonArray = new JSONArray();
                for (Device device : devMgr.getDevs()) {
                    try {
                        JSONObject arrayJson = new JSONObject();
                        arrayJson.put("uuid", device.devUuid);
                        arrayJson.put("status", 3);
                        arrayJson.put("remind", AppLib.getInstance().devMgr.getMapugcSettingDay());
                        jsonArray.put(arrayJson);
                    } catch (JSONException e) {
                        VLog.e(TAG, "checkMapugcAuthorized  " + e.toString());
                    }
                }
                HttpHelper.getInstance()
                          .post(TAG, ServerApiV1.MAP_UGC_SET_AUTHORIZED, NetRequestUtils.getPostParams(true).setParams("data", jsonArray),
                                new RawStringCallback() {
                                    @Override
                                    public void onSuccess(@Nullable String response) {
                                        for (MapugcCheckAuthorized authorized : AppLib.getInstance().devMgr.mMapugcCheckAuthorizedList) {
                                            authorized.status = 3;
                                        }
                                        simpleDialog.dismiss();
                                    }
                                });
            }

            @Override
            public void onClose(SimpleDialog simpleDialog) {
                simpleDialog.dismiss();
            }

            @Override
            public void onConfirm(SimpleDialog simpleDialog) {
                DeviceService devMgr = AppLib.getInstance().devMgr;
                JSONArray jsonArray = new JSONArray();
                for (Device device : devMgr.getDevs()) {
                    try {
                        JSONObject arrayJson = new JSONObject();
                        arrayJson.put("uuid", device.devUuid);
                        arrayJson.put("status", 2);
                        arrayJson.put("remind", AppLib.getInstance().devMgr.getMapugcSettingDay());
                        jsonArray.put(arrayJson);
                    } catch (JSONException e) {
                        VLog.e(TAG, "checkMapugcAuthorized  " + e.toString());
                    }
                }
                HttpHelper.getInstance()
                          .post(TAG, ServerApiV1.MAP_UGC_SET_AUTHORIZED, NetRequestUtils.getPostParams(true).setParams("data", jsonArray),
                                new RawStringCallback() {
                                    @Override
                                    public void onSuccess(@Nullable String response) {
                                        for (MapugcCheckAuthorized authorized : AppLib.getInstance().devMgr.mMapugcCheckAuthorizedList) {
                                            authorized.status = 2;
                                        }
                                        simpleDialog.dismiss();
                                    }
                                });
            }
        });
    }

    /**
     * 关闭序列号检查对话框
     */
    private void dismissRepairDialog() {
        // The field is cleared only when the dialog was showing, so a dialog that was already
        // closed keeps its reference.
        if (repairDialog != null && repairDialog.isShowing()) {
            repairDialog.dismiss();
            repairDialog = null;
        }
    }

    private void updateBottomTabStrip() {
        if (tabs != null && mViewPager != null) {
            // Lets the tab strip redraw its selection for the current page whenever the view model
            // requests it.
            int position = mViewPager.getCurrentItem();
            tabs.onPagePostSelected(position);
        }
    }

    @Override
    protected void initData() {
        super.initData();


        // Starts the startup queries, then runs the three checks that msgArrival also triggers
        // later from service messages.
        AppLib appLib = AppLib.getInstance();
        //同步产品配置表
        appLib.productService.updateProductInfo();
        appLib.wareService.checkAndUpdate();
        appLib.sportsTrackMgr.queryWatermark();
        AppLib.getInstance().devnetMgr.queryApns();
        checkRepair();
        checkMapugcAuthorized();
        checkWareActivity();
        if (GlobalConfig.isFanttikVersion()){
            // In this variant pageSelectDone(1) is called directly, so the fragments receive their
            // visibility calls for page 1 without waiting for a selection event.
            pageSelectDone(1);
        }
    }

}
