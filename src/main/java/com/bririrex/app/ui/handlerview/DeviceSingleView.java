/*
 * Renders one device as a card: name, image, connection and error labels, an option grid, a
 * quick-setting row and an optional product recommendation, and sends taps to the matching screen
 * or connection flow. updateDevice stores the device and calls refreshUI. refreshUI then runs the
 * update* methods in a fixed order: labels, grid membership and titles, layout rules, quick
 * settings, and finally the recommendation, which resizes the device container. Grid entries are
 * MyGridHolder objects kept in gridDatas, drawn by MyGridAdapter and handled by gridListener.
 * gridListener checks logon and reads the cached network and SIM records before opening a screen.
 * init registers this view as an observer on four message codes, msgArrival reacts to them, and
 * onDestroy unregisters it. Most helpers read device without a null check, so they rely on
 * refreshUI's early return or on updateDevice having run first.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.github.symevik.BleManager;
import com.github.symevik.BluetoothBleMgr;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.OnDevnetConnectListener;
import com.bririrex.app.sdk.bz.devnet.dao.DevnetDao;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.shopping.model.RecommendProductEntity;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityHaveReadBean;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.CloudAlbumActivity;
import com.bririrex.app.ui.activity.DeviceSetting4gActivity;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.activity.FenceMainActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.MeasureSpeedActivity;
import com.bririrex.app.ui.activity.OrderDetailActivity;
import com.bririrex.app.ui.activity.RemoteLiveActivity;
import com.bririrex.app.ui.activity.SearchCarActivity;
import com.bririrex.app.ui.activity.SimHintActivateActivity;
import com.bririrex.app.ui.activity.SimManage4UcpaasActivity;
import com.bririrex.app.ui.activity.SimManageActivity;
import com.bririrex.app.ui.adapter.RecommendProductExtendAdapter;
import com.bririrex.app.ui.adapter.SingleDeviceSettingAdapter;
import com.bririrex.app.ui.bean.SingleDeviceSettingBean;
import com.bririrex.app.ui.fragment.FMSettingActivity;
import com.bririrex.app.ui.handlerbean.PlaybackPasswordHandler;
import com.bririrex.app.ui.router.device.DeviceIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.WarrantyPaymentCountDownLayout;
import com.bririrex.app.ui.widget.dialog.DeviceWakeUpDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.SimplePopupDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.gridview.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives manager messages through IMsgObserver and handles its own buttons and labels through
 * View.OnClickListener; lifecycle calls arrive through the AbsHandlerView overrides.
 */
public class DeviceSingleView extends AbsHandlerView implements IMsgObserver, View.OnClickListener {

    private static final String TAG = "SingleDeviceView";
    /**
     * Backing list read directly by MyGridAdapter, so every change must be followed by
     * notifyDataSetChanged; updateGrid adds and removes entries by capability and re-sorts them by
     * sortOrder.
     */
    private final ArrayList<MyGridHolder> gridDatas = new ArrayList<>();

    /**
     * Null until updateDevice supplies one; click handlers and refreshUI test for null, while the
     * update* helpers assume it is set.
     */
    Device device;

    private ImageView ivDeviceImage;
    private ViewGroup deviceImageLayout;
    private TextView tvDeviceName;
    private TextView tvDeviceAssociate;
    private TextView tvConnectStatus;
    /**
     * Countdown banner updated in updateViewParam; tapping it opens either order placement or
     * order detail, depending on the rule type.
     */
    private WarrantyPaymentCountDownLayout tvSlogan;
    private TextView tvErrorSDCard;
    private TextView tvError4G;
    private TextView tvErrorIllegal;
    private TextView tvAmapCarBoxTips;
    private ViewGroup deviceContainer;

    /**
     * Also clicked programmatically by the grid's preview entry, so the preview tile and the
     * button share one code path.
     */
    TextView tvConnectBtn;
    private NoScrollGridView gridView;
    MyGridAdapter adapter;
    DevnetDao devnetDao;
    SimflowDao simflowDao;
    private DeviceService mDevMgr;
    /**
     * Kept as fields so updateGrid can put these entries back into gridDatas after removing them
     * for a device without the feature.
     */
    private MyGridHolder fenceHolder;
    private MyGridHolder albumHolder;
    private MyGridHolder measureSpeedHolder;
    /**
     * Created lazily in updateDevice; updateConnectStatus needs it when a connected device
     * requires a forced password change.
     */
    private PlaybackPasswordHandler passwordHandler;

    /**
     * Passed unchanged to the slogan banner in updateViewParam.
     */
    private List<WareActivityHaveReadBean> showBeans;
    /**
     * Re-entry guard for onMonitoring; dismissDlg clears it, and so does the dismiss listener of
     * the wake-up dialog.
     */
    private boolean isRemoteConnecting = false;
    private VDialog waitDlg;
    /**
     * Inflated once by showProductRecommend; until then recommendProductContainer stays null and
     * hideProductRecommend only resizes the device container.
     */
    private ViewStub recommendProductStub;
    private ViewGroup recommendProductContainer;

    private RecyclerView rvDeviceSetting;
    private SingleDeviceSettingAdapter deviceSettingAdapter;
    private ImageView ivArrow;
    private View llContainer;
    private View clDeviceBottom;

    public DeviceSingleView(Context context) {
        super(context);
        init();
    }

    public DeviceSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sizes the device container from these params but does not apply them; callers must pass the
     * params back to setLayoutParams.
     */
    private void adjustRecommendProductViewParam(ViewGroup.LayoutParams params) {
        // 4G devices let the container wrap its content. Other devices fill this view's measured
        // height, minus 100dp while the recommendation is visible. Example: measured height 1800px
        // at density 3 gives 1800 - 300 = 1500px.
        if (device != null && device.isSupport4G()) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else {
            // Reads the measured height, which is 0 before the first layout pass; the global
            // layout listener in init calls this again once the view is laid out.
            int deviceContainerHeight = getMeasuredHeight();
            if (recommendProductContainer != null && recommendProductContainer.getVisibility() == View.VISIBLE) {
                deviceContainerHeight -= DisplayUtils.dip2px(context, 100);
            }
            if (params.height != deviceContainerHeight) {
                params.height = deviceContainerHeight;
            }
        }
    }

    /**
     * Builds the quick-setting row. Boot tone and watermark entries appear only when their lists
     * are non-empty, and settings and delete always follow, so the list holds two to four entries
     * in that order.
     */
    private List<SingleDeviceSettingBean> assemblePiStoreSettingData(Activity activity, Device device) {
        // The subtitle names the first entry whose current status is 1; with no such entry the
        // subtitle is an empty string.
        WareDetailInfoBean bootTone = CollectionUtils.findOrNull(device.bootToneList, bean -> bean.getCurrentStatus() == 1);
        WareDetailInfoBean watermark = CollectionUtils.findOrNull(device.watermarkList, bean -> bean.getCurrentStatus() == 1);

        String bootToneName = bootTone != null ? bootTone.getName() : "";
        String watermarkName = watermark != null ? watermark.getName() : "";
        List<SingleDeviceSettingBean> list = new ArrayList<>();
        // 如果引流文件和水印数量大于0， 才在单车设置中显示设置选项
        if (CollectionUtils.size(device.bootToneList) > 0) {
                list.add(new SingleDeviceSettingBean(getResources().getString(R.string.boot_tone),
                        bootToneName,
                        R.drawable.ic_quick_setting_boot_tone,
                        () -> ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
                            @Override
                            public void onLogon(boolean isLogined) {
                                PiStoreIntents.routeToPiStoreList(activity, "bootTone", device.devUuid);
                            }
                        })));
        }

        if (CollectionUtils.size(device.watermarkList) > 0) {
                list.add(new SingleDeviceSettingBean(getResources().getString(R.string.watermark_setting),
                        watermarkName,
                        R.drawable.ic_quick_setting_watermark,
                        () -> ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
                            @Override
                            public void onLogon(boolean isLogined) {
                                PiStoreIntents.routeToPiStoreDetail(activity, "watermark", "", device.devUuid);
                            }
                        })));
        }
        list.add(new SingleDeviceSettingBean(getResources().getString(R.string.device_setting), R.drawable.ic_quick_setting_setting,
                () -> {
                    if (device.isSupport4G()) {
                        DeviceIntents.routeToCamera4GSetting(activity, device.devUuid, device.bssid);
                    } else {
                        DeviceIntents.routeToCameraSetting(activity, device);
                    }
                }));
        list.add(new SingleDeviceSettingBean(getResources().getString(R.string.comm_btn_delete), R.drawable.ic_quick_setting_delete, new VoidAction() {
            @Override
            public void invoke() {
                // The back key dismisses this confirmation; only confirm sends the delete request.
                SimpleDialog dlg = new SimpleDialog(activity);
                dlg.isBackCancel = true;
                dlg.setSimpleDes(R.string.setting_con_confirm_delete_device);
                dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                    @Override
                    public void onConfirm(SimpleDialog simpleDlg) {
                        super.onConfirm(simpleDlg);
                        // Posts message 265480 with the device to the device manager, which
                        // handles the removal; this view changes nothing itself.
                        AppLib.getInstance().devMgr.notifyMessage(265480, device);
                    }
                });
                dlg.show();
            }
        }));

        return list;
    }

    private boolean checkWifiInfoValidate(WifiHandler.VWifi wMgrWifi) {
        return VerConstant.getVyouWifi(wMgrWifi.SSID, null) != null;
    }

    /**
     * Clears the red-point flag on every holder; the album's "new" badge does not depend on this
     * flag but on the stored click flag.
     */
    final void clearRedPoint() {
        for (int i = 0; i < gridDatas.size(); i++) {
            MyGridHolder holder = gridDatas.get(i);
            holder.showRedPoint = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the connecting flag at once on the calling thread, but dismisses the dialog through
     * runOnUi, so the live-preview callbacks can call it from any thread.
     */
    private void dismissDlg() {
        isRemoteConnecting = false;
        runOnUi(new Runnable() {

            @Override
            public void run() {
                if (waitDlg != null) {
                    waitDlg.dismiss();
                }
            }
        });
    }

    /**
     * 远程预览
     */
    final void doRemotePreview(DevnetStatus status) {
            //检查网络并开始远程预览
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

                @Override
                public boolean onPreConn(boolean isSwitch, boolean wifiSaveAndReset) {
                    if (isSwitch) {
                        onMonitoring(status);
                    }else {
                        VDialog.dismissAll();
                        WaitingDialog waitDlg = WaitingDialog.createGeneralDialog(context,
                                getString(R.string.comm_con_wait_internet_switch));
                        waitDlg.show(50);
                    }
                    // The return value reports whether the preview was already started here.
                    return isSwitch;
                }

                @Override
                public boolean onConnecting() {
                    return false;
                }

                @Override
                public void onException(int errorType) {

                }

                @Override
                public void onConnectResult(boolean isConnected, boolean isSwitch) {
                    VDialog.dismissAll();
                    if (!isConnected) {
                        VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    }else {
                        onMonitoring(status);
                    }
                }
            });
    }

    /**
     * 刷新设备状态并进行授权
     */
    final void doRereshDevnetStatus(final AdapterView<?> view, final View item,
                                     final int position, final long id) {


        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

            @Override
            public boolean onPreConn(boolean isSwitch, boolean wifiSaveAndReset) {
                // Returns false in every case and does no work before connecting.
                return false;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

            @Override
            public void onException(int errorType) {

            }

            @Override
            public void onConnectResult(boolean isConnected, boolean isSwitch) {
                if (!isConnected) {
                    VToast.makeShort(R.string.svr_network_err);
                }else {
                    new VTask() {
                        @Override
                        protected Object doBackground(Object param) {
                            //主动刷新一次
                            AppLib.getInstance().devnetMgr.refreshDevnetStatus(false);
                            return null;
                        }

                        @Override
                        protected void doPost(Object pValue) {
                            DevnetStatus status = devnetDao.getLastStatus(device.devUuid);
                            SimBaseinfo simInfo =
                                    simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
                            if (status != null && simInfo != null) {
                                gridListener.onItemClick(view, item, position, id);
                            }else {
                                VToast.makeShort(R.string.svr_network_err);
                            }
                        }
                    };
                }
            }
        });

    }

    private void fillRecommendProductExtend(RecyclerView rvProductExtend, List<RecommendProductEntity.Extend> extendList) {
        // Lays the extension items out two per row.
        rvProductExtend.setLayoutManager(new GridLayoutManager(context, 2));
        rvProductExtend.setAdapter(new RecommendProductExtendAdapter(context, R.layout.item_recommedn_product_extend, extendList));
    }

    /**
     * Looks up new cloud-album messages for the device in the background, then sets the red point
     * on the album tile on the UI side.
     */
    private void getNewMsgData(final Device targetDevice) {
        if (targetDevice == null) {
            return;
        }
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object param) {
                CloudAlbumDao cloudAlbumDao = new CloudAlbumDao();
                return cloudAlbumDao.hasNewCloudAlbumMsg(targetDevice.devUuid);
            }

            @Override
            protected void doPost(Boolean hasNewMsg) {
                for (int i = 0; i < gridDatas.size(); i++) {
                    MyGridHolder holder = gridDatas.get(i);
                    // Finds the album tile by its title text, so this must stay in step with the
                    // title set in initData; the loop stops at the first match.
                    if (holder.title.equals(getString(R.string.cloudalbum_exp_hint)) && hasNewMsg) {
                        holder.showRedPoint = true;
                        break;
                    }
                }
                // Redraws whether or not a match was found.
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Hides the recommendation if it was ever inflated and gives the device container this view's
     * full measured height.
     */
    private void hideProductRecommend() {
        if (recommendProductContainer != null) {
            recommendProductContainer.setVisibility(GONE);
        }
        ViewGroup.LayoutParams layoutParams = deviceContainer.getLayoutParams();
        layoutParams.height = getMeasuredHeight();
        deviceContainer.setLayoutParams(layoutParams);
    }

    /**
     * initView must run before initData because initData notifies the adapter that initView
     * creates. The listeners added afterwards rely on views found in initView.
     */
    private void init() {
        inflate(context, R.layout.view_single_device_wrap, this);
        initView();
        initData();

        tvConnectBtn.setOnClickListener(this);
        tvConnectStatus.setOnClickListener(this);
        tvErrorSDCard.setOnClickListener(this);
        tvError4G.setOnClickListener(this);
        tvErrorIllegal.setOnClickListener(this);
        tvSlogan.setOnClickListener(this);
        gridView.setOnItemClickListener(gridListener);

        // Registers for four message codes that msgArrival handles; onDestroy removes this
        // observer from the same three managers.
        AppLib.getInstance().trackMgr.register(720897, this);
        AppLib.getInstance().devMgr.register(143366, this);
        AppLib.getInstance().devMgr.register(143397, this);
        AppLib.getInstance().shoppingService.register(143410, this);
        // Waits for a layout pass in which this view is visible and attached, then removes itself
        // so the container is sized only once from here; later resizing happens in
        // showProductRecommend and hideProductRecommend.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getVisibility() != View.VISIBLE || !isAttachedToWindow()) {
                    return;
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = deviceContainer.getLayoutParams();
                adjustRecommendProductViewParam(layoutParams);
                deviceContainer.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Builds the default grid entries. sortOrder fixes their display order after updateGrid sorts.
     * A null targetActivity marks the preview entry. needLogon and needDevnetCheck decide how far
     * gridListener checks before opening the target.
     */
    private void initData() {
        mDevMgr = AppLib.getInstance().devMgr;

        devnetDao = AppLib.getInstance().devnetMgr.devnetDao;
        simflowDao = AppLib.getInstance().devnetMgr.simflowDao;
        adapter.notifyDataSetInvalidated();
        // Preview entry: null target, so gridListener forwards the tap to the connect button.
        MyGridHolder preview = new MyGridHolder(0);
        gridDatas.add(preview);
        preview.targetActivity = null;
        preview.iconResId = R.drawable.dev_options_preview;
        preview.title = getString(R.string.into_device_prview);
        preview.description = getString(R.string.into_device_explain);
        preview.needLogon = false;
        preview.needDevnetCheck = false;

        MyGridHolder carSearach = new MyGridHolder(1);
        gridDatas.add(carSearach);

        carSearach.targetActivity = SearchCarActivity.class;
        carSearach.iconResId = R.drawable.dev_options_search_car;
        carSearach.title = getString(R.string.car_title_search);
        carSearach.description = null;
        carSearach.needLogon = true;
        carSearach.needDevnetCheck = true;

        fenceHolder = new MyGridHolder(2);
        gridDatas.add(fenceHolder);

        fenceHolder.targetActivity = FenceMainActivity.class;
        fenceHolder.iconResId = R.drawable.dev_options_fence;
        fenceHolder.title = getString(R.string.fence_title_main);
        fenceHolder.description = null;
        fenceHolder.needLogon = true;
        fenceHolder.needDevnetCheck = true;

        albumHolder = new MyGridHolder(3);
        gridDatas.add(albumHolder);

        albumHolder.targetActivity = CloudAlbumActivity.class;
        albumHolder.iconResId = R.drawable.ic_cloud_album;
        albumHolder.title = getString(R.string.cloudalbum_exp_hint);
        albumHolder.description = getString(R.string.title_cloud_album_explain);
        albumHolder.needLogon = true;
        albumHolder.needDevnetCheck = true;

        // The speed-measure entry exists only when the static flag is set at construction time;
        // otherwise measureSpeedHolder stays null, and updateGrid skips it under the same flag.
        if (MeasureSpeedUtils.isSupportMeasureSpeed) {
            measureSpeedHolder = new MyGridHolder(5);
            gridDatas.add(measureSpeedHolder);

            measureSpeedHolder.targetActivity = MeasureSpeedActivity.class;
            measureSpeedHolder.iconResId = R.drawable.ic_measure_speed_mode;
            measureSpeedHolder.title = getString(R.string.label_measure_mode);
            measureSpeedHolder.description = getString(R.string.into_device_explain);
            measureSpeedHolder.needLogon = false;
            measureSpeedHolder.needDevnetCheck = false;
        }

        // The settings entry opens DeviceSetting4gActivity directly, without logon or network
        // checks.
        MyGridHolder setting = new MyGridHolder(6);
        gridDatas.add(setting);
        setting.targetActivity = DeviceSetting4gActivity.class;
        setting.iconResId = R.drawable.dev_options_setting;
        setting.title = getString(R.string.device_setting);
        setting.description = null;
        setting.needLogon = false;
        setting.needDevnetCheck = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Finds all child views, wires the option grid to MyGridAdapter and the quick-setting list to
     * a four-column grid.
     */
    private void initView() {
        deviceContainer = findViewById(R.id.container_single_device);
        recommendProductStub = findViewById(R.id.stub_recommend_product);
        deviceImageLayout = findViewById(R.id.device_image_layout);
        ivDeviceImage = findViewById(R.id.iv_device_image);
        tvDeviceName = findViewById(R.id.tv_device_name);
        tvDeviceAssociate = findViewById(R.id.tv_device_associate);
        tvConnectStatus = findViewById(R.id.tv_connect_status);
        tvErrorSDCard = findViewById(R.id.tv_error_sdcard);
        tvError4G = findViewById(R.id.tv_error_4g);
        tvErrorIllegal = findViewById(R.id.tv_illegal_device);
        tvAmapCarBoxTips = findViewById(R.id.tv_connect_tips);
        tvSlogan = findViewById(R.id.tv_single_device_slogan);
        MotionLayout mlContainer = findViewById(R.id.ml_container);
        rvDeviceSetting = findViewById(R.id.rv_single_device_setting);
        ivArrow = findViewById(R.id.iv_single_device_arrow);
        llContainer = findViewById(R.id.ll_bottom_container);
        clDeviceBottom = findViewById(R.id.cl_device_bottom);

        tvConnectBtn = findViewById(R.id.btn_connect_device);
        gridView = findViewById(R.id.gridview);
        adapter = new MyGridAdapter();
        gridView.setAdapter(adapter);

        deviceSettingAdapter = new SingleDeviceSettingAdapter(context);
        rvDeviceSetting.setLayoutManager(new GridLayoutManager(context, 4));
        rvDeviceSetting.setAdapter(deviceSettingAdapter);
        // Only completed transitions matter: reaching the start or end state turns the arrow over
        // a 200 ms animation in the matching direction.
        mlContainer.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                VLog.d("MotionLayout", "onTransitionCompleted, currentId = " + currentId);
                if (currentId == R.id.view_single_device_new_start) {
                    ViewUtils.startUpDownAnim(ivArrow, false, 200);
                } else if (currentId == R.id.view_single_device_new_end) {
                    ViewUtils.startUpDownAnim(ivArrow, true, 200);
                }
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
            }
        });
    }

    /**
     * True only when VerConstant matches the device against this one model string; updateGrid uses
     * it to keep the fence entry for that model even without GPS.
     */
    private boolean isX2ProModel(Device device) {
        if (VerConstant.isModelMatch("DDPai X2Pro", device)) {
            return true;
        }
        return false;
    }

    /**
     * Asks the shopping service for a recommendation for the device model; shows it only when both
     * the entity and its ware exist, and hides it otherwise, including when there is no device.
     */
    private void queryRecommendProduct() {
        if (device == null) {
            hideProductRecommend();
            return;
        }
        RecommendProductEntity productEntity = AppLib.getInstance().shoppingService.hasRecommendProduct(device.model);
        if (productEntity != null && productEntity.getWare() != null) {
            showProductRecommend(productEntity);
        }
        else {
            hideProductRecommend();
        }
    }

    /**
     * Runs on the worker started by onMonitoring: records a statistics event, then asks the
     * network manager to start a live stream. Every terminal callback calls dismissDlg.
     */
    private void remotePreview() {
        if (device != null) {
            StatisticCountInfo info = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.REMOTE_SPECIAL_MONITORING);
            info.uuid = device.devUuid;
            info.model = device.model;
            AppLib.getInstance().statisticMgr.addStatisticEvent(info);
        }
        AppLib.getInstance().devnetMgr.liveStart(device, new OnDevnetConnectListener() {
            @Override
            public void onCancel(int step) {
                VLog.v(TAG, "onCancel remote preview: " + step);
                dismissDlg();
            }

            @Override
            public void onException(int step, int exception) {
                VLog.e(TAG, "onException remote preview: " + step + "  error: " + exception);
                dismissDlg();
                int desId = R.string.svr_network_err;
                // Exception -3 shows the generic network error and skips the step mapping.
                if (exception == -3) {
                    VToast.makeLong(R.string.svr_network_err);
                    return;
                }
                // Maps the failing step and exception code to a message. Step 1 uses three
                // SIM-specific codes and falls back to the network error. Step 2 defaults to the
                // authorisation hint, but code 203 means offline. Step 3 is always offline.
                // Example: step 2 with exception 203 shows the device-not-online text.
                switch (step) {
                    case 1:
                        if (exception == 101) {
                            desId = R.string.vod_connect_SIMcard_disable;
                        } else if (exception == 102) {
                            desId = R.string.sim_first_activate_no_flow_tip;
                        } else if (exception == 103) {
                            desId = R.string.sim_need_user_enable_tip;
                        }
                        break;
                    case 2:
                        desId = R.string.devnet_title_authbind_hint;
                        if (exception == 203) {
                            desId = R.string.vod_device_not_online_text;
                        }
                        break;
                    case 3:
                        desId = R.string.vod_device_not_online_text;
                        break;

                    default:
                        break;
                }
                VToast.makeLong(desId);
            }

            @Override
            public void onResult(String liveUrl) {
                VLog.v(TAG, "onResult remote preview: " + liveUrl);
                dismissDlg();
                // Opens the live screen with the device ids and the returned URL; SINGLE_TOP
                // reuses an existing instance on top of the stack.
                Intent intent = new Intent(DeviceSingleView.this.context, RemoteLiveActivity.class);
                intent.putExtra("extra_uuid", device.devUuid);
                intent.putExtra("extra_bssid", device.bssid);
                intent.putExtra("live_url", liveUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceSingleView.this.context.startActivity(intent);
            }

            @Override
            public boolean onStep(int step) {
                VLog.v(TAG, "onStep remote preview on doing: " + step);
                if (isRemoteConnecting) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Opens the holder's target screen for any holder, not only the album. For the album tile it
     * first sets the stored first-click flag, or clears the red point if one is showing.
     */
    final void routeToCloudActivity(MyGridHolder holder) {
        if (holder.title.equals(getString(R.string.cloudalbum_exp_hint))) {
            boolean isClick = (Boolean) VParams.getParam("cloud_album_click_flag_tagboolean",
                    Boolean.FALSE);
            if (!isClick) {
                VParams.putParam("cloud_album_click_flag_tagboolean", Boolean.TRUE);
                clearRedPoint();
            }else {
                if (holder.showRedPoint) {
                    clearRedPoint();
                }
            }
        }

        Intent intent = new Intent(context, holder.targetActivity);
        // Uses the device returned by getCurConnectDev rather than device itself for the ids
        // passed on.
        intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
        intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Inflates the stub on the first call; a ViewStub can be inflated only once, so later calls
     * reuse the stored container and only make it visible again.
     */
    private void showProductRecommend(RecommendProductEntity productEntity) {
        if (recommendProductContainer == null) {
            recommendProductContainer = (ViewGroup) recommendProductStub.inflate();
        } else {
            recommendProductContainer.setVisibility(VISIBLE);
        }
        TextView tvProductName = recommendProductContainer.findViewById(R.id.product_name);
        tvProductName.setText(productEntity.getWare().getName());
        ImageView ivProductCover = recommendProductContainer.findViewById(R.id.product_cover);
        GlideUtils.loadImage(context, productEntity.getWare().getBackgroundPath(), ivProductCover);
        TextView tvActivityTip = recommendProductContainer.findViewById(R.id.product_activity_tip);
        // The activity tip is shown only when the ware has a non-empty recommend label.
        if (!TextUtils.isEmpty(productEntity.getWare().getRecommendLabel())) {
            tvActivityTip.setVisibility(VISIBLE);
            tvActivityTip.setText(productEntity.getWare().getRecommendLabel());
        } else {
            tvActivityTip.setVisibility(GONE);
        }
        Group groupExtend = recommendProductContainer.findViewById(R.id.group_extend);
        // The extension grid and its group appear only when the expand list is non-null and
        // non-empty.
        if (productEntity.getDeviceExpandList() != null && !productEntity.getDeviceExpandList().isEmpty()) {
            groupExtend.setVisibility(VISIBLE);
            fillRecommendProductExtend((RecyclerView) recommendProductContainer.findViewById(R.id.rv_product_extend),
                    productEntity.getDeviceExpandList());
        } else {
            groupExtend.setVisibility(GONE);
        }
        recommendProductContainer.findViewById(R.id.product_link)
                .setOnClickListener(v -> PiStoreIntents.routeToPiStoreWareDetail(context, productEntity.getWare()));
        // Resizes the device container after the recommendation becomes visible, so the 100dp
        // reduction applies.
        ViewGroup.LayoutParams layoutParams = deviceContainer.getLayoutParams();
        adjustRecommendProductViewParam(layoutParams);
        deviceContainer.setLayoutParams(layoutParams);
    }

    /**
     * Opens the FM settings screen flagged as coming from BLE; called after a BLE connection is
     * confirmed.
     */
    private void toFMSettingActivity() {
        Intent intent = new Intent(context, FMSettingActivity.class);
        intent.putExtra("is_from_ble", true);
        intent.putExtra("uuid", device.devUuid);
        intent.putExtra("bssid", device.bssid);
        context.startActivity(intent);
    }

    /**
     * Draws gridDatas one tile per entry; getItem returns the holder itself and the item id is its
     * position.
     */
    class MyGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gridDatas.size();
        }

        @Override
        public MyGridHolder getItem(int position) {
            return gridDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled tiles and stores the holder as the view tag, so every field must be
            // set on each call to avoid stale content.
            if (convertView == null) {
                convertView = inflate(context, R.layout.device_griditem_options, null);
            }
            MyGridHolder holder = getItem(position);
            convertView.setTag(holder);
            ImageView iconView = convertView.findViewById(R.id.iv_options_icon);
            TextView labelView = convertView.findViewById(R.id.iv_options_lable);
            TextView explanView = convertView.findViewById(R.id.iv_options_explain);
            ImageView newView = convertView.findViewById(R.id.iv_new);
            ImageView redPointView = convertView.findViewById(R.id.iv_red_point);

            if (holder.iconResId != 0) {
                iconView.setImageResource(holder.iconResId);
            } else {
                iconView.setImageResource(0);
            }
            if (!StringUtils.isEmpty(holder.title)) {
                labelView.setText(holder.title);
            } else {
                labelView.setText("");
            }
            // An empty description leaves the text INVISIBLE rather than GONE, so tiles keep the
            // same height.
            if (StringUtils.isEmpty(holder.description)) {
                explanView.setVisibility(View.INVISIBLE);
            } else {
                explanView.setText(holder.description);
                explanView.setVisibility(View.VISIBLE);
            }
            refreshRedPointView(convertView, holder, newView, redPointView);
            return convertView;
        }

        /**
         * Chooses badges by tile title. The speed-measure tile shows "new" until the stored
         * success flag is set. The album tile shows "new" until the first click and then the red
         * point per showRedPoint. Any other tile shows neither, and may show the annual-minimum
         * badge.
         */
        private void refreshRedPointView(View conView, MyGridHolder holder, ImageView newView, ImageView redPointView) {
            if (holder.title.equals(getString(R.string.label_measure_mode))) {
                boolean isSuccess = (Boolean) VParams.getParam("measure_speed_success_flag_tagboolean", Boolean.FALSE);
                newView.setVisibility(isSuccess ? GONE : VISIBLE);
                redPointView.setVisibility(GONE);
            } else {
                if (holder.title.equals(getString(R.string.cloudalbum_exp_hint))) {
                    // Makes the recycled tile visible for the album entry.
                    conView.setVisibility(VISIBLE);
                    boolean isClick = (Boolean) VParams.getParam("cloud_album_click_flag_tagboolean", Boolean.FALSE);
                    if (!isClick) {
                        newView.setVisibility(VISIBLE);
                        redPointView.setVisibility(GONE);
                    } else {
                        if (holder.showRedPoint) {
                            newView.setVisibility(GONE);
                            redPointView.setVisibility(VISIBLE);
                        } else {
                            newView.setVisibility(GONE);
                            redPointView.setVisibility(GONE);
                        }
                    }
                } else {
                    newView.setVisibility(View.GONE);
                    redPointView.setVisibility(View.GONE);
                    // The annual-minimum badge needs all of: the SIM-manage title, an activity
                    // rule whose real type is 3, and a SIM that is not new.
                    SimBaseinfo simInfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
                    ImageView annualMinimum = conView.findViewById(R.id.iv_annual_minimum_device_single);
                    annualMinimum.setVisibility(
                            holder.title.equals(getString(R.string.sim_manage)) && device.getWareActivityRule() != null
                                    && device.getWareActivityRule().getRealWareRuleType() == 3
                                    && !simInfo.isNewCard() ? VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Grid entry. Sorting is ascending by sortOrder. Equality compares only targetActivity, so
     * contains and remove in updateGrid match any holder with the same target class.
     */
    static final class MyGridHolder implements Comparable {
        int iconResId;
        String title;
        String description;
        Class targetActivity;
        boolean needLogon;
        boolean needDevnetCheck;
        boolean showRedPoint;

        int sortOrder;

        public MyGridHolder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        @Override
        public int compareTo(Object another) {
            // A null argument compares as 0; otherwise the result is 1 when this sortOrder is
            // larger and -1 in every other case.
            if (another == null) {
                return 0;
            }
            MyGridHolder holder = (MyGridHolder) another;
            if (sortOrder > holder.sortOrder) {
                return 1;
            }
            return -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            MyGridHolder other = (MyGridHolder) obj;
            // Two holders with null targets count as equal.
            if (targetActivity == null) {
                return other.targetActivity == null;
            } else {
                return targetActivity.equals(other.targetActivity);
            }
        }
    }

    /**
     * Grid tap handler. It ignores taps without a device. Preview and speed-measure taps go
     * straight to the connection helpers. Other taps check logon when needLogon is set and the
     * cached network and SIM records when needDevnetCheck is set, and only then open the tile's
     * screen.
     */
    AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (device == null) {
                VLog.v(TAG, "device is null");
                return;
            }
            final MyGridHolder item = adapter.getItem(position);
            Class target = item.targetActivity;
            // A tile targeting this view class is ignored.
            if (target == DeviceSingleView.class) {
                return;
            }

            // Forwarding to the connect button reuses its illegal-device check and one-second
            // debounce.
            if (target == null) {// 预览
                    tvConnectBtn.performClick();
            } else {
                if (target == MeasureSpeedActivity.class) { // 测速
                    // The speed-measure tile connects and enters the player, passing
                    // android.R.id.edit as the extra argument.
                    DeviceConnectUtils.connAndIntoPlayer(device, context, android.R.id.edit);
                    return;
                }
                if (!item.needLogon) {
                    Intent intent = new Intent(context, item.targetActivity);
                    intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                    intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    return;
                }
                // The cast needs the view's context to be an Activity.
                ServerUiUtils.checkLogonAndDoSomething((Activity) context, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isLogined) {
                        if (!item.needDevnetCheck) {
                            Intent intent = new Intent(context, item.targetActivity);
                            intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                            intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                        } else {
                            // Uses the cached records only; when either is missing, the else
                            // branch refreshes them and replays this click.
                            final DevnetStatus status = devnetDao.getLastStatus(device.devUuid);
                            final SimBaseinfo simInfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
                            VLog.v(TAG, "DevnetStatus info" + status + "SimBaseinfo" + simInfo);
                            if (status != null && simInfo != null) {
                                // First case: no binding at all and the SIM still needs
                                // activation. It connects to the device and then opens the SIM
                                // activation hint.
                                if (status.isBindedNone() && simInfo.isNeedActivate()) {
                                    DeviceConnectUtils.connAndCallback(device, new com.bririrex.app.sdk.common.VCallBack() {
                                        public Object callBack(Object param) {
                                            Intent intent = new Intent(context, SimHintActivateActivity.class);
                                            intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                                            intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            context.startActivity(intent);
                                            return null;
                                        }
                                    });
                                } else if (simInfo.isNeedActivate()) {
                                    showDevnetConfirmDlg(null);
                                } else if (!status.isBindedMyself()) {
                                    com.bririrex.app.sdk.common.VCallBack callback = new com.bririrex.app.sdk.common.VCallBack() {// 用于跳转
                                        public Object callBack(Object param) {
                                            if (item.title.equals(getString(R.string.cloudalbum_exp_hint))) {
                                                boolean isClick = (Boolean) VParams.getParam("cloud_album_click_flag_tagboolean", Boolean.FALSE);
                                                if (!isClick) {
                                                    VParams.putParam("cloud_album_click_flag_tagboolean", Boolean.TRUE);
                                                    clearRedPoint();
                                                }else {
                                                    if (item.showRedPoint) {
                                                        clearRedPoint();
                                                    }
                                                }
                                            }

                                            // Without GPS the search-car tile is titled as remote
                                            // control by updateGrid and starts a remote preview
                                            // instead of opening its screen.
                                            if (device != null && !device.isSupportGps && item.targetActivity.equals(SearchCarActivity.class)) {
                                                doRemotePreview(status);
                                                return null;
                                            }

                                            Intent intent = new Intent(context, item.targetActivity);
                                            intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                                            intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            context.startActivity(intent);
                                            return null;
                                        }
                                    };
                                    showDevnetConfirmDlg(callback);
                                } else {
                                    // Bound to this account. Example: a device without GPS, tapped
                                    // on the search-car tile, goes to doRemotePreview with the
                                    // cached status.
                                    if (device != null && !device.isSupportGps && item.targetActivity.equals(SearchCarActivity.class)) {
                                        doRemotePreview(status);
                                    } else {
                                        if (item.targetActivity.equals(CloudAlbumActivity.class)) {
                                            // The album screen first requests storage permission
                                            // and directory creation through the main activity,
                                            // then routes.
                                            AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(MainActivity.getMainActivity(), () -> routeToCloudActivity(item));
                                        } else {
                                            routeToCloudActivity(item);
                                        }
                                    }
                                }
                            } else {
                                doRereshDevnetStatus(parent, view, position, id);
                            }
                        }
                    }
                });
            }

        }
    };

    /**
     * Dispatches the four registered message codes and returns false for every code, handled or
     * not.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case 143366:
                // Posted to this view's queue because the message may arrive off the UI thread;
                // switches the connect button to the car-box text and shows its tips.
                post(new Runnable() {
                    @Override
                    public void run() {
                        tvConnectBtn.setText(getString(R.string.title_connect_carbox_text));
                        tvAmapCarBoxTips.setVisibility(VISIBLE);
                    }
                });
                break;
            case 720897: {
                // Runs updateGrid on the global handler; updateGrid tolerates a null device.
                AppLib.getInstance().globalHandler.post(new Runnable() {
                    public void run() {
                        updateGrid();
                    }
                });
                break;
            }
            case 143397:
                // Calls refreshUI on the delivering thread without posting.
                refreshUI();
                break;
            case 143410:
                queryRecommendProduct();
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Handles taps on the connect button and the status, error and slogan labels; each case needs
     * a device, and most return quietly without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_device:
                if (device != null) {
                    SnStatus snStatus = device.getSnStatus();
                    // Check status 4 marks an illegal device; the dialog appears before the
                    // debounce check, so it shows even on rapid taps.
                    if (snStatus != null && snStatus.getCheckStatus() == 4) {
                        showIllegalDeviceDialog(device);
                        return;
                    }
                    // Returns early when TouchUtils.debounce reports another tap within 1000 ms.
                    if (TouchUtils.debounce(1000)) {
                        return;
                    }
                    if (device.isBleDevice()) {
                        // A BLE device not yet connected is connected first. A null callback
                        // result shows a failure toast, and any other result opens FM settings.
                        if (!BleManager.getInstance().isConnected(device.macAddr)) {
                            VLog.v(TAG, "ble Device is not connect");
                            BluetoothBleMgr.getInstance().connectBleByAddr(context, device,
                                    device.macAddr, false, new VCallBack() {
                                        @Override
                                        public Object callBack(Object params) {
                                            if (null == params) {
                                                VToast.makeShort(AppLib.getInstance().appContext.
                                                        getString(R.string.connect_ble_fail));
                                                return null;
                                            }
                                            toFMSettingActivity();
                                            return null;
                                        }
                                    });
                        } else {
                            VLog.v(TAG, "ble Device has  connected");
                            toFMSettingActivity();
                        }
                    }
                    else {
                        VLog.v(TAG, "connAndIntoPlayer");
                        // Non-BLE devices go through the shared connect-and-play helper.
                        DeviceConnectUtils.connAndIntoPlayer(device, context);
                    }
                }
                break;
            case R.id.tv_connect_status:
                if (device != null) {
                    // Explains the status in a popup: local connection first, then for 4G devices
                    // the cached remote status (online, status 2 as sleeping, else offline).
                    // Nothing shows for other devices or when no status is cached.
                    if (device.isNativeConnected()) {
                        showExplainDlg(getResources().getString(R.string.device_connected_content));
                    } else {
                        if (device.isSupport4G()) {
                            DevnetStatus lastStatus = devnetDao.getLastStatus(device.devUuid);
                            if (lastStatus != null) {
                                if (lastStatus.isOnline()) {
                                    showExplainDlg(getResources().getString(R.string.device_remote_content));
                                } else if (lastStatus.status == 2) {
                                    showExplainDlg(getResources().getString(R.string.device_sleep_content));
                                } else {
                                    showExplainDlg(getResources().getString(R.string.device_connect_offline_content));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.tv_error_sdcard:
                showSdcardErrorDialog();

                break;
            case R.id.tv_error_4g:
                // Needs logon before showing the authorisation dialog.
                ServerUiUtils.checkLogonAndDoSomething((Activity) context, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isLogined) {
                        showDevnetConfirmDlg(null);
                    }
                });
                break;
            case R.id.tv_illegal_device:
                showIllegalDeviceDialog(device);
                break;
            case R.id.tv_single_device_slogan:
                if (device.getWareActivityRule() == null) {
                    return;
                }

                // Rule type -1 goes to order placement with the order bean; any other type opens
                // order detail with the activity bean.
                if (device.getWareActivityRule().getActivityRuleType() == -1) {
                    PiStoreIntents.routeToPiStorePlaceOrder(getContext(), device.getWareActivityRule().orderDetailBean);
                } else {
                    OrderDetailActivity.startOrderDetailActivity((Activity) getContext(), device.getWareActivityRule().activityDataBean);
                }
                break;
            default:
        }
    }

    /**
     * Releases the password handler and removes this observer from the three managers registered
     * in init.
     */
    @Override
    public void onDestroy() {
        if (passwordHandler != null) {
            passwordHandler.destroy();
        }
        mDevMgr.unRegister(this);
        AppLib.getInstance().trackMgr.unRegister(this);
        AppLib.getInstance().shoppingService.unRegister(this);
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * 开始预览
     */
    public void onMonitoring(DevnetStatus status) {
        if (isRemoteConnecting) {
            return;
        }
        isRemoteConnecting = true;
        if (status != null && status.isSupportWakenByBox()) {
            waitDlg = new DeviceWakeUpDialog(context);
            waitDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isRemoteConnecting = false;
                }
            });
            waitDlg.show();
        }else {
            waitDlg = WaitingDialog.createGeneralDialog(context, getString(R.string.remote_camera_link_tip));
            waitDlg.dismiss();
            waitDlg.show(80);
        }
        VRunnable workRun = new VRunnable("onMonitoring") {
            @Override
            public void vrun() {
                remotePreview();
            }
        };
        workRun.start();
    }

    @Override
    public void onPause() {
    }

    /**
     * Refreshes at once from cached data, then, when there is a device and internet access, checks
     * the network status in the background and refreshes again if a status came back.
     */
    @Override
    public void onResume() {
        refreshUI();
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object arg0) {
                if (device != null && AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                    DevnetStatus status = devnetDao.checkStatus(device.devUuid);
                    return status != null;
                }
                return false;
            }

            @Override
            protected void doPost(Boolean refreshUi) {
                if (refreshUi) {
                    refreshUI();
                }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Redraws everything from device; does nothing until updateDevice has supplied one.
     */
    @Override
    public void refreshUI() {
        if (device == null) {
            return;
        }
        // Device type 3 shows a generic BLE title instead of the device name.
        tvDeviceName.setText(device.devType==3 ? getString(R.string.title_bledevice): device.getName());
        tvDeviceAssociate.setVisibility(GONE);
        // The linked device's name shows only for an associated device whose association is
        // neither the null type nor the hard type, and only when a slave device with a non-empty
        // name exists.
        if (device.isAssociated() && device.associationType != Device.ASSOCIATION_TYPE_NULL) {
            if (device.associationType != Device.ASSOCIATION_TYPE_HARD) {
                final Device slave = device.getSlaveDev();
                if (slave != null && !StringUtils.isEmpty(slave.deviceName)) {
                    tvDeviceAssociate.setVisibility(VISIBLE);
                    tvDeviceAssociate.setText(Device.getName(slave));
                }
            }
        }
        if (device.isBleDevice()) {
            ivDeviceImage.setImageResource(R.drawable.ic_ble_device);
        }
        else {
            DisplayUtils.setDeviceImage(ivDeviceImage,device.model,false);
        }
        // queryRecommendProduct runs last because it resizes the device container after the other
        // updates.
        updateConnectStatus();
        updateIllegalStatus();
        updateModel();
        updateGrid();
        updateViewParam();
        updatePiStoreView();
        queryRecommendProduct();
    }

    /**
     * 更新grid上的文字显示
     */
    private void updateGrid() {
        // The fence tile is removed for devices without GPS unless isX2ProModel matches. Example:
        // a device with isSupportGps false that does not match loses the fence tile, and its
        // search-car tile becomes remote control.
        if (device != null && !device.isSupportGps && !isX2ProModel(device)) {
            gridDatas.remove(fenceHolder);
        } else {
            if (!gridDatas.contains(fenceHolder)) {
                gridDatas.add(fenceHolder);
            }
        }

        // supportCloudAlbum 2 removes the album tile and 1 adds it; any other value leaves the
        // current membership unchanged.
        if (device != null && device.supportCloudAlbum == 2) {
            gridDatas.remove(albumHolder);
        } else {
            if (!gridDatas.contains(albumHolder)) {
                if(device != null && device.supportCloudAlbum == 1)
                    gridDatas.add(albumHolder);
            }
        }

        if (MeasureSpeedUtils.isSupportMeasureSpeed) {
            if (!VerConstant.supportMeasureSpeed(device)) {
                gridDatas.remove(measureSpeedHolder);
            } else {
                if (!gridDatas.contains(measureSpeedHolder)) {
                    gridDatas.add(measureSpeedHolder);
                }
            }
        }

        // Restores display order after entries were appended at the end.
        Collections.sort(gridDatas);

        for (MyGridHolder holder : gridDatas) {
            if (holder.targetActivity == null) {
                // The preview tile is titled as preview or as album, depending on whether the
                // device supports preview.
                if (VerConstant.isSupportPreview(device)) {
                    holder.title = getString(R.string.into_device_prview);
                } else {
                    holder.title = getString(R.string.into_device_album);
                }
            } else {
                if (device != null && device.isSupport4G()) {
                    SimBaseinfo simInfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
                    if (simInfo != null) {
                        // SIM-manage tiles switch target class by carrier, using the same rule as
                        // showDevnetConfirmDlg.
                        if (holder.targetActivity.equals(SimManageActivity.class)
                                || holder.targetActivity.equals(SimManage4UcpaasActivity.class)) {
                            if (simInfo.isCaustomUnicom()) {
                                holder.targetActivity = SimManageActivity.class;
                            } else {
                                holder.targetActivity = SimManage4UcpaasActivity.class;
                            }
                        }
                    }
                }
                if (holder.targetActivity.equals(SearchCarActivity.class)) {
                    if (device != null && !device.isSupportGps) {
                        holder.title = getString(R.string.car_remote_ctl);
                    } else {
                        holder.title = getString(R.string.car_title_search);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Device type 3 uses the BLE connection state for the button and status texts and hides both
     * error labels; other devices use the native connection state.
     */
    private void updateConnectStatus() {
        if (device.devType == 3) {
            tvError4G.setVisibility(GONE);
            tvErrorSDCard.setVisibility(GONE);
            if (BleManager.getInstance().isConnected(device.macAddr)) {
                tvConnectBtn.setText(getString(R.string.title_enter_bledevice));
                tvConnectStatus.setVisibility(VISIBLE);
                tvConnectStatus.setText(R.string.device_connected);
                tvConnectStatus.setTextColor(getResources().getColor(R.color.green_19e8a1));
            } else {
                tvConnectBtn.setText(getString(R.string.title_connect_ble));
                tvConnectStatus.setVisibility(GONE);
            }
        } else {
            updateConnectStatus(device.isNativeConnected());
        }
    }

    /**
     * Sets the status label, connect-button text and error labels. For 4G devices, the cached
     * network state replaces the status label while there is no local connection.
     */
    private void updateConnectStatus(boolean isConnected) {
        Resources res = getResources();
        if (isConnected) {
            tvConnectStatus.setVisibility(VISIBLE);
            tvConnectStatus.setText(R.string.device_connected);
            tvConnectStatus.setTextColor(getResources().getColor(R.color.green_19e8a1));
            boolean isNeedChangePwd = VerConstant.isNeedForceModifyPwd(device);
            // A connected device that needs a forced password change opens the dialog through
            // passwordHandler, which updateDevice creates.
            if (isNeedChangePwd) {
                passwordHandler.showForceModifyDialog();
            }
        } else {
            tvConnectStatus.setVisibility(GONE);
        }

        // A car-box SSID on either SSID field overrides the normal button text and shows the
        // car-box tips.
        if (IOVWifiUtils.isSsidStartsWithAmap(device) || IOVWifiUtils.isThirdSsidStartsWithAmap(device)) {
            tvConnectBtn.setText(getString(R.string.title_connect_carbox_text));
            tvAmapCarBoxTips.setVisibility(VISIBLE);
        } else {//非高德车盒
            VLog.v(TAG, "device not binded amap car box");
            tvConnectBtn.setText(res.getString(isConnected ? R.string.into_device_prview : R.string.connect_device));
            tvAmapCarBoxTips.setVisibility(GONE);
        }

        // The SD-card error needs an active connection, matching the guard in
        // showSdcardErrorDialog.
        tvErrorSDCard.setVisibility(device.isConnected&&!device.isSdcardStatsOK() ? VISIBLE : GONE);
        // INVISIBLE by default, so the label keeps its space when no 4G problem is shown.
        tvError4G.setVisibility(INVISIBLE);
        // AR navigation text replaces the connected or disconnected label text.
        if (device.isOnArState) {
            tvConnectStatus.setText(R.string.ar_navigation);
        }
        if (device.isSupport4G() && AppLib.getInstance().userMgr.isLogon()) {
            SimBaseinfo simInfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
            // The SIM-activation message takes precedence over the unbound message.
            if (simInfo != null && simInfo.isNeedActivate()) {
                tvError4G.setVisibility(VISIBLE);
                tvError4G.setText(R.string.onekey_report_4g_simcard_not_activate);
            } else {
                DevnetStatus status = devnetDao.getLastStatus(device.devUuid);
                if (status != null && status.isBindedNone()) {
                    tvError4G.setVisibility(VISIBLE);
                    tvError4G.setText(R.string.devnet_exp_not_bind);
                }
            }
            // A local connection wins: the cached remote status is not shown over the connected
            // label.
            if (isConnected) {
                return;
            }
            DevnetStatus status = devnetDao.getLastStatus(device.devUuid);
            if (status != null) {
                // Online is orange, box-wakeable standby is blue, anything else is grey offline;
                // no cached status leaves the label as set above.
                if (status.isOnline()) {
                    tvConnectStatus.setText(R.string.g4_dev_status_online);
                    tvConnectStatus.setVisibility(VISIBLE);
                    tvConnectStatus.setTextColor(res.getColor(R.color.color_FF9C00));
                } else if (status.isSupportWakenByBox()) {
                    tvConnectStatus.setText(R.string.g4_dev_status_standby);
                    tvConnectStatus.setVisibility(VISIBLE);
                    tvConnectStatus.setTextColor(res.getColor(R.color.color_2589CF));
                } else {
                    tvConnectStatus.setText(R.string.g4_dev_status_onffline);
                    tvConnectStatus.setVisibility(VISIBLE);
                    tvConnectStatus.setTextColor(res.getColor(R.color.color_afafaf));
                }
            }
        }
    }

    /**
     * 检查设备是否合法
     */
    private void updateIllegalStatus() {
        SnStatus repairStatus = device.getSnStatus();
        if (repairStatus != null && repairStatus.getCheckStatus() == 4) {
            // 非法设备
            tvErrorIllegal.setVisibility(VISIBLE);
            tvErrorIllegal.setText(R.string.repair_illegal_device);
        } else {
            tvErrorIllegal.setVisibility(GONE);
        }
    }

    /**
     * 4G devices other than BLE use the option grid and hide the connect button; all others show
     * only the connect button.
     */
    private void updateModel() {
        if (device.isSupport4G() && !device.isBleDevice()) {
            gridView.setVisibility(VISIBLE);
            tvConnectBtn.setVisibility(GONE);
        } else {
            gridView.setVisibility(GONE);
            tvConnectBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the quick-setting row only for devices that VerConstant reports as supporting it, and
     * rebuilds its entries on every refresh.
     */
    private void updatePiStoreView() {

        if (!VerConstant.isSupportPiStore(device)) {
            // 不支持配件库
            rvDeviceSetting.setVisibility(GONE);
            ivArrow.setVisibility(GONE);
            clDeviceBottom.setVisibility(GONE);

            llContainer.setOnClickListener(null);
            return;
        }
        deviceSettingAdapter.setData(assemblePiStoreSettingData((Activity) context, device));
        rvDeviceSetting.setVisibility(VISIBLE);
        ivArrow.setVisibility(VISIBLE);
        clDeviceBottom.setVisibility(VISIBLE);

        // A non-null listener makes the container clickable, so it takes taps even though the
        // listener does nothing.
        llContainer.setOnClickListener(v -> {

        });
    }

    /**
     * Moves the image and name between two layouts. Passing 0 to addRule drops that anchor, so
     * each branch clears the rule the other branch sets.
     */
    private void updateViewParam() {
        RelativeLayout.LayoutParams paramsDeviceImage = (RelativeLayout.LayoutParams) deviceImageLayout.getLayoutParams();
        RelativeLayout.LayoutParams paramsDeviceName = (RelativeLayout.LayoutParams) tvDeviceName.getLayoutParams();
        if (device.isSupport4G()) {
            paramsDeviceImage.addRule(RelativeLayout.ABOVE, 0);
            paramsDeviceImage.addRule(RelativeLayout.BELOW, R.id.tv_single_device_slogan);
            deviceImageLayout.setLayoutParams(paramsDeviceImage);

            paramsDeviceName.addRule(RelativeLayout.BELOW, R.id.device_image_layout);
            tvDeviceName.setLayoutParams(paramsDeviceName);
            // The question-mark icon on the status label goes with the explanation popup that
            // onClick shows for 4G devices.
            DrawableUtils.updateRightDrawable(context, tvConnectStatus, R.drawable.ic_device_question);
        } else {
            paramsDeviceImage.addRule(RelativeLayout.ABOVE, R.id.center_line);
            paramsDeviceImage.addRule(RelativeLayout.BELOW, 0);
            deviceImageLayout.setLayoutParams(paramsDeviceImage);

            paramsDeviceName.addRule(RelativeLayout.BELOW, R.id.center_line);
            tvDeviceName.setLayoutParams(paramsDeviceName);
            DrawableUtils.updateNonDrawable(context, tvConnectStatus);
        }
        tvSlogan.updateView(device, showBeans);
    }

    @Override
    public void setVisibility(int visibility) {
        // Hides the slogan together with this view; this method does not make it visible again.
        if (visibility == View.GONE) {
            tvSlogan.setVisibility(GONE);
        }
        super.setVisibility(visibility);
    }

    /**
     * Shows the text in a full-width popup anchored below the status label; the context must be an
     * Activity.
     */
    private void showExplainDlg(String info) {
        View view = View.inflate(context, R.layout.view_connect_status_pop_layout, null);
        TextView tvContent = view.findViewById(R.id.tv_connect_status_content);
        tvContent.setText(info);
        SimplePopupDlg dlg = new SimplePopupDlg((Activity) context, view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.showAsDropDown(tvConnectStatus);
    }

    /**
     * 检测授权
     */
    public void showDevnetConfirmDlg(final com.bririrex.app.sdk.common.VCallBack callback) {
        if (device == null || !device.isSupport4G()) {
            return;
        }
        final DevnetStatus status = devnetDao.getLastStatus(device.devUuid);
        final SimBaseinfo simInfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
        if (status == null || simInfo == null) {
            VLog.e(TAG, "DevnetStatus SimBaseinfo last info is null");
            return;
        }
        if (!simInfo.isNeedActivate() && status.isBindedMyself()) {
            return;
        }

        VLog.v(TAG, "authorization dialog show DevbindUseName" + status.bindNickname + "loginUserName" + AppLib.getInstance().userMgr.getUser().loginName);
        SimpleDialog dlg = DialogUitls.createDevnetDialog(context, status, simInfo);
        dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // On confirm, activation comes first and opens the SIM screen for the carrier. The
                // given callback runs only in the binding branch, so it is skipped when activation
                // is still needed.
                if (simInfo.isNeedActivate()) {
                    Intent intent = new Intent(context,
                            simInfo.isCaustomUnicom() ? SimManageActivity.class : SimManage4UcpaasActivity.class);
                    intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                    intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (!status.isBindedMyself()) {
                    // Runs after the device connection succeeds: binds authority, refreshes this
                    // view, then hands the same parameter to the caller's callback.
                    com.bririrex.app.sdk.common.VCallBack authCb = new com.bririrex.app.sdk.common.VCallBack() {
                        @Override
                        public Object callBack(Object param) {
                            AppLib.getInstance().devnetMgr.bindAuthority(device.devUuid);
                            VToast.makeLong(R.string.account_authorization_success);
                            refreshUI();
                            if (callback != null) {
                                callback.callBack(param);
                            }
                            return null;
                        }
                    };
                    DeviceConnectUtils.connAndCallback(device, authCb);
                }

            }
        });
        dlg.show();
    }

    public void showIllegalDeviceDialog(Device dev) {
        DialogUitls.createRepairIllegalDialog(getContext(), dev.getName()).show();
    }

    /**
     * Only for a connected device. Confirming connects again and then opens settings at the
     * storage section.
     */
    public void showSdcardErrorDialog() {
        if (device == null || !device.isConnected) {
            return;
        }

        SimpleDialog dlg = DialogUitls.createExceptionDialog(context, device);
        dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                com.bririrex.app.sdk.common.VCallBack callback = new com.bririrex.app.sdk.common.VCallBack() {
                    @Override
                    public Object callBack(Object param) {
                        Intent intent = new Intent(context, DeviceSettingNewActivity.class);
                        intent.putExtra("extra_uuid", device.devUuid);
                        intent.putExtra("extra_bssid", device.bssid);
                        intent.putExtra("key_device_storage", true);
                        context.startActivity(intent);
                        return null;
                    }
                };
                DeviceConnectUtils.connAndCallback(device, callback);
            }
        });
        dlg.show();
    }

    /**
     * 更新设备
     */
    public void updateDevice(Device devices, List<WareActivityHaveReadBean> showBeans) {
        this.device = devices;
        this.showBeans = showBeans;
        if (device != null) {
            if (passwordHandler == null) {
                passwordHandler = new PlaybackPasswordHandler((Activity) context, device, null);
            }
            passwordHandler.setDevice(device);
            if (device.supportCloudAlbum == 1) {
                getNewMsgData(device);
            }
        }
        refreshUI();
    }
}
