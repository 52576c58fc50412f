/*
 * Shows update prompts for the app and for connected devices, either from an on-screen entry view
 * or from the background. init wires the handler to the device and update managers. Device
 * connections, a device status message and version-check results then post dialog work through
 * uiHandler, which ends in a SimpleDialog listing pending updates. Confirming that dialog opens
 * UpdateActivity in app, device or eDog mode, sometimes through UpdateWarnActivity first. Manual
 * checks start in doVersionCheck. isViewPageShow (from onResume and onPause) and isCheckOnBg gate
 * the automatic device prompts, and onDestroy undoes every registration that initListener makes.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.IDeviceUpdateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.UpdateActivity;
import com.bririrex.app.ui.activity.UpdateWarnActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * app更新检测处理器
 */
public class UpdateCheckHandler extends AbsHandler implements View.OnClickListener,IMsgObserver,
    IDeviceStateListener, IDeviceUpdateListener{

    private static final String TAG = "UpdateCheckHandler";
    /**
     * Passed as the duration argument to WaitingDialog.show for both waiting dialogs that
     * doVersionCheck can open.
     */
    private static final int DLG_SHOW_TIME = 3 * 60;

    /**
     * Badge under the entry view, visible while allNeedDownInfos is non-empty. It stays null when
     * the handler has no view, so every place that refreshes it checks for null first.
     */
    private View newestImg;
    private DeviceService devMgr;
    /**
     * Set only by doVersionCheck, together with checkBleDevice. doGotoActivity reads it to jump
     * straight to device update mode for that device.
     */
    private Device device;
    private UpdateMgr updateMgr;

    /**
     * 是否已经在后台强制弹出过更新对话框
     */
    private static boolean isAreadyForceShowOnBg;
    /**
     * Set true only when doVersionCheck starts an async check, and cleared by the next
     * MSG_VERSION_CHECKED. Without it, checks started elsewhere would also pop the up-to-date
     * dialog or the network error toast.
     */
    private boolean isUserOpt = false;//用于判定是否手动操作数据

    /**
     * Set true when the user confirms the update dialog; nothing in this class resets it.
     */
    public boolean isClickConfirm;

    /**
     * True between onResume and onPause; checkDevUpdate prompts only while it is true.
     */
    private  boolean isViewPageShow = false;

    /**
     * Stays true only for handlers built without a view. Handlers with a view are the manual entry
     * and do not prompt on connect or on the device status message.
     */
    private  boolean isCheckOnBg = true;

    /**
     * Latest update dialog built by showConfirmUpdateDlg, checked there with isShowing so a second
     * one is not stacked. The up-to-date dialog uses a local variable of the same name, so it is
     * not tracked here.
     */
    public SimpleDialog updateInfo;

    /**
     * Set by doVersionCheck and forwarded to updateMgr.setCheckBle. Combined with autoCheckBle, it
     * suppresses the up-to-date dialog; combined with a non-null device, it sends the confirm
     * button straight to device mode.
     */
    private boolean checkBleDevice;

    private boolean autoCheckBle;

    /**
     * In the code shown, this handler is only used to post runnables and is destroyed in
     * onDestroy.
     */
    private WeakHandler<UpdateCheckHandler> uiHandler = new WeakHandler<UpdateCheckHandler>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        };
    };

    /**
     * init runs inside the constructor, so registration and the possible forced background dialog
     * happen as soon as the handler is built, after the superclass has set context and view.
     */
    public UpdateCheckHandler(Context context, View view) {
        super(context, view);
        init();
    }

    @Override
    public void checkDeviceUpdate(Device device) {
        VLog.d(TAG, "checkDeviceUpdates");
        checkDevUpdate(device);
    }

    @Override
    public void refreshUI() {
    }


    @Override
    public void connected(Device device) {
        VLog.d(TAG, "connected device");
        checkDevUpdate(device);
    }

    @Override
    public void disconnected(Device device) {
    }

    @Override
    public boolean msgArrival(final int msg, final Object obj) {
        switch (msg){
            case 262150:
                // Only background handlers react, and only when the reported device has eDogStatus
                // equal to 1.
                if (isCheckOnBg){
                    if (((Device)obj).eDogStatus == 1){
                        final Device dev = (Device) obj;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showConfirmUpdateDlg(-1, dev);
                            }
                        });
                    }
                }
                break;
            case UpdateMgr.MSG_UPDATE_LIST_CHANGED:
                // The list changed, so only the badge is refreshed.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(newestImg != null){
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty()?View.GONE:View.VISIBLE);
                        }
                    }
                });
                break;
            // 版本信息异步回调
            case UpdateMgr.MSG_VERSION_CHECKED:
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(newestImg != null){
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty()?View.GONE:View.VISIBLE);
                        }
                        // Results of checks not started by this handler's doVersionCheck stop
                        // after the badge refresh.
                        if(!isUserOpt){
                            return;
                        }
                        isUserOpt = false;
                        WaitingDialog.dismissGeneralDialog();
                        // A false flag means the check failed, so the user gets a network error
                        // toast and no dialog.
                        if(!(boolean) obj){
                            VToast.makeLong(R.string.svr_network_err);
                            return;
                        }

                        if(updateMgr.allNeedDownInfos.size() > 0){//存在需要更新的版本
                            showConfirmUpdateDlg(-1, null);
                        }else{
                            // When both autoCheckBle and checkBleDevice are set, the up-to-date
                            // dialog is skipped, but the other open dialogs are still closed.
                            VDialog.dismissAll();
                            if (autoCheckBle&&checkBleDevice){
                                return;
                            }
                            final SimpleDialog updateInfo = new SimpleDialog(context);
                            updateInfo.setSimpleCancelVisible(false);
                            updateInfo.setSimpleDes(R.string.about_con_version_newest);
                            updateInfo.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

                                @Override
                                public void onConfirm(SimpleDialog dialog) {
                                    super.onConfirm(dialog);
                                }
                            });
                            updateInfo.show();
                        }
                    }
                });
                break;
            // 版本信息异步回调
            case UpdateMgr.MSG_FORCE_REFRESHED:
                // Unlike MSG_VERSION_CHECKED, this ignores isUserOpt. It prompts whenever some
                // update is pending and its files are not all ready yet.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(newestImg != null){
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty()?View.GONE:View.VISIBLE);
                        }
                        if(!(boolean) obj){
                            VToast.makeLong(R.string.svr_network_err);
                            return;
                        }
                        if(updateMgr.allNeedDownInfos.size() > 0){//存在需要更新的版本
                            if(!updateMgr.isAllUpdateFileReady()){
                                showConfirmUpdateDlg(-1, null);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        List<UpdateInfo>  updateList = updateMgr.allNeedDownInfos;
        if(updateList != null){
            updateList.clear();  //点击关于中版本管理清空所有版本信息
            doVersionCheck(false, null);//点击版本检测则按钮重新获取版本信息
        }

    }

    @Override
    public void onDestroy() {
        devMgr.removeUpdateListener(context);
        updateMgr.unRegister(this);
        devMgr.unRegister(this);
        devMgr.unRegisterDeviceStateListener(this);
        uiHandler.destroy();
    }

    public void setAutoCheckBle(boolean autoCheckBle) {
        this.autoCheckBle = autoCheckBle;
    }

    private void init() {
        // Both managers come from the AppLib singleton, so every handler instance shares their
        // state, such as allNeedDownInfos.
        devMgr = AppLib.getInstance().devMgr;
        updateMgr = AppLib.getInstance().updateMgr;
        if(view != null){
            // Having a view marks this handler as the foreground entry, which turns off background
            // prompts.
            isCheckOnBg=false;
            view.setOnClickListener(this);
            newestImg = this.findViewById(R.id.personal_ver_new);
            if(newestImg != null){
                newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty()?View.GONE:View.VISIBLE);
            }
        }
        // The flag is static, so the forced background prompt appears at most once per process
        // across all instances. The positive level 20 makes showConfirmUpdateDlg call show(20).
        if(!isAreadyForceShowOnBg && GlobalConfig.isSupportUpdateShowDlg() && updateMgr.appNeedUpdate()){
            isAreadyForceShowOnBg = true;
            showConfirmUpdateDlg(20, null);
        }
        initListener();
    }


    /**
     * Prompts only while the page is shown, the handler is in background mode, UpdateActivity is
     * not open, and all update files are ready. Each association role then returns when its
     * relevant devices need nothing. For example, a parent whose own version is current but whose
     * slave needs an update passes through to the prompt.
     */
    private void checkDevUpdate(Device dev){
        VLog.d(TAG, "UpdateCheckHandler connected:isViewPageShow:"+isViewPageShow+" isCheckOnBg:"+isCheckOnBg);
        if (isViewPageShow && isCheckOnBg && !updateMgr.isOnUpdateActivity) {
            if (!updateMgr.isAllUpdateFileReady()) {
                VLog.d(TAG, "UpdateCheckHandler connected updateMgr.isAllUpdateFileReady():");
                return;
            }
            if(!dev.isAssociated() && !updateMgr.isDevNedUpdate(dev)){
                VLog.d(TAG, "UpdateCheckHandler connected !device.isAssociated():");
                return;
            }else if(dev.isAssociaParentSelf() && !updateMgr.isDevNedUpdate(dev)&&!updateMgr.isDevNedUpdate(dev.getSlaveDev())){
                VLog.d(TAG, "UpdateCheckHandler device.isAssociaParentSelf():");
                return;
            }else if(dev.isAssociaChildSelf() && !updateMgr.isDevNedUpdate(dev)){
                VLog.d(TAG, "UpdateCheckHandler connected device.isAssociaChildSelf():");
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The 264705 notification is sent on the same posted runnable, just before the
                    // dialog is shown.
                    AppLib.getInstance().devMgr.notifyMessage(264705, null);
                    showConfirmUpdateDlg(-1,dev);
                }
            });
        }
    }

    private void initListener() {
        // 注册监视
        devMgr.addUpdateListener(context, this);
        // Both listener styles are registered: context-keyed through addUpdateListener and direct
        // through registerDeviceUpdateListener.
        devMgr.registerDeviceUpdateListener(this);
        // 版本检测监听
        updateMgr.register(UpdateMgr.MSG_UPDATE_LIST_CHANGED, this);
        updateMgr.register(UpdateMgr.MSG_VERSION_CHECKED, this);
        updateMgr.register(UpdateMgr.MSG_FORCE_REFRESHED, this);
        // 262150 is the device status message handled in msgArrival.
        devMgr.register(262150, this);
    }

    /**
     * A positive lvl is passed to show(lvl), and any other value uses show(). Forced cases reset
     * lvl to -1. Nothing is shown when there are no update entries for dev, or when the previous
     * dialog is still showing.
     */
    private void showConfirmUpdateDlg(int lvl, final Device dev){
        LogcatUtils.printStack(TAG, "showConfirmUpdateDlg");
        List<UpdateInfo> updateList = updateMgr.getUpdateShowInfo(dev);
        if(updateList == null || updateList.isEmpty()){
            return;
        }
        if(updateInfo != null && updateInfo.isShowing()){
            return;
        }

        UpdateInfo appInfo = updateMgr.getAppUpdateInfo();
        // 根据当前状态判断对话框类型，3时显示下载文件大小提示
        int updateType = 1;
        // Type 3 adds the download size hint. It is chosen when files are missing and internet
        // Wi-Fi is not connected, or when the app or the device is forced to update.
        if((!updateMgr.isAllUpdateFileReady() && !networkConnectivity.isInternetWifiConnected())
                || isDeviceNedForUpdateTip(dev) || appInfo.isAppForceUpdate()){
            updateType = 3;
        }

        // Whenever any device is known, a Wi-Fi scan is started on a pool thread so it does not
        // block dialog setup.
        if(!AppLib.getInstance().devMgr.getDevs().isEmpty()) {
            // 开启设备的升级流程时同时启动wifi的搜索
            VThreadPool.start(new VRunnable("startScan Runnable") {
                @Override
                public void vrun() {
                    AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
                }
            });
        }

        updateInfo = new SimpleDialog(context);
        updateInfo.setDesScrollable(true);

        updateInfo.setUpdateInfoList(updateList);
        updateInfo.getSimpleDes().setGravity(Gravity.START);
        updateInfo.getSimpleDes().setTextSize(13);
        updateInfo.getSimpleDes().getPaint().setFakeBoldText(false);
        updateInfo.setSimpleTitleBig(R.string.about_update_info);
        updateInfo.setSimpleCancelTxt(R.string.about_after_update);
        updateInfo.setSimpleConfirmTxt(R.string.about_goto_update);
        updateInfo.getSimpleConfirmButton().setTextColor(ContextCompat.getColorStateList(context, R.color.textcolor_sel_simple_dialog_btn_read));
        updateInfo.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter(){
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                isClickConfirm=true;
                VLog.d(TAG," showConfirmUpdateDlg updateMgr.isAllUpdateFileReady()"+updateMgr.isAllUpdateFileReady());
                doGotoActivity(updateInfo);
            };
        });

        // 文件大小信息
        if(updateType == 3){
            long size = updateMgr.getAllNeedDownFileSize();
            // Bytes become whole MiB by integer division. For example, 5,500,000 bytes becomes
            // 5371 KiB, then 5 MiB. Anything under 1 MiB becomes 0 and shows no hint.
            size = size/1024/1024;
            if(size > 0){
                String hintInfo = MessageFormat.format(getString(R.string.about_update_hint), size);
                updateInfo.setSimpleHint(hintInfo);
            }
        }

        String deviceVer = null;
        // 禁止返回/取消键
        if (isDeviceNedForUpdateTip(dev) || appInfo.isAppForceUpdate()) {
            lvl = -1;
            // 设备强制升级
            if(!appInfo.isAppForceUpdate()) {
                // 优先取从设备的升级信息
                if(dev != null && dev.isAssociaParentSelf() && dev.getSlaveDev() != null && dev.getSlaveDev().isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(dev.getSlaveDev())){
                    appInfo = updateMgr.getDevUpdateInfo(dev.getSlaveDev());
                }else if(dev != null && dev.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(dev)) {
                    appInfo = updateMgr.getDevUpdateInfo(dev);
                }else{
                    appInfo = null;
                }
            }
            deviceVer = appInfo != null?appInfo.version:"v3.1.5.1";// 若云端无设备信息，则以固定信息取代
            updateInfo.setSimpleCancelVisible(false);
            // 设备升级界面，在大标题下显示小标题
            updateInfo.setSimpleTitleSmall(dev != null?dev.deviceName:"");
            updateInfo.isBackCancel = false;
            String hintInfo = getString(R.string.about_update_force_update_info, (dev != null?dev.deviceName:"")+" "+deviceVer);
            updateInfo.setSimpleHint(hintInfo);
        }

        // Content taller than 20% of the screen height gets a 45% height, and shorter content gets
        // 35%. Width is 80% of the shorter side, and landscape swaps the axes. For example, on a
        // 1080x2340 portrait screen the threshold is 468, so 500px of content gives 864x1053.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = (int) (dm.heightPixels * 0.2);
        int contentHeight = updateInfo.getContentContainSize()[1];
        if(contentHeight >= height){
            int width = (int) (dm.widthPixels * 0.8);
            height = (int) (dm.heightPixels * 0.45);
            if(dm.widthPixels > dm.heightPixels){
                width = (int) (dm.heightPixels * 0.8);
                height = (int) (dm.widthPixels * 0.45);
            }
            updateInfo.setViewLayoutParams(width, height);
        }else {
            int width = (int) (dm.widthPixels * 0.8);
            height = (int) (dm.heightPixels * 0.35);
            if(dm.widthPixels > dm.heightPixels){
                width = (int) (dm.heightPixels * 0.8);
                height = (int) (dm.widthPixels * 0.35);
            }
            updateInfo.setViewLayoutParams(width, height);
        }
        if(lvl > 0){
            updateInfo.show(lvl);
        }else {
            updateInfo.show();
        }
    }

    public boolean isShowUpdateDlg(){
        // False before any update dialog has been built.
        return updateInfo != null?updateInfo.isShowing():false;
    }

    /**
     * Checks in a fixed order. A pending app update always wins and opens mode 0. Next, a stored
     * BLE device opens mode 1 directly. Otherwise a matching device is searched for, and with none
     * found a toast explains whether location service is off. The intents name curActivity as
     * their package context but are started through context.
     */
    private void doGotoActivity(final SimpleDialog dialog){
        UpdateInfo appInfo;
        appInfo = updateMgr.getAppUpdateInfo();
        if(appInfo.isNeedUpdate){
            Intent intent = new Intent();
            intent.setClass(VApplication.getApplication().curActivity, UpdateActivity.class);
            intent.putExtra("extra_update_mode", 0);
            dialog.dismiss();
            context.startActivity(intent);
            return;
        }
        final Device device;
        boolean isUpdateEDog = false;
        AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getCameraWifiList();

        if (checkBleDevice&&this.device!=null){
            Intent intent = new Intent();
            intent.setClass(VApplication.getApplication().curActivity, UpdateActivity.class);
            intent.putExtra("extra_update_mode", 1);
            intent.putExtra("extra_uuid", this.device.devUuid);
            intent.putExtra("extra_bssid", this.device.bssid);
            context.startActivity(intent);
            return;
        }

        // 查找需要升级的设备
        device = findLastConnectByDevice();
        if (device == null){
            dialog.dismiss();
            if (GpsService.isLocServiceEnable(VApplication.getApplication().curActivity)){
                VToast.makeShort(R.string.device_title_nearby_nofound_device);
            }else{
                VToast.makeShort(R.string.mine_userinfo_open_gsp);
            }
            return;
        }

        // True means the device's own version is current, which selects mode 2 for the eDog. For
        // associated devices, a role-specific judgeDeviceNeedUpdate hit switches back to device
        // mode 1.
        isUpdateEDog = !updateMgr.isDeviceNeedUpdate(device);
        if(device.isAssociated()){ //判断车机模式
            isUpdateEDog = !updateMgr.isDeviceNeedUpdate(device);
            if (device.isAssociaParentSelf() && (updateMgr.judgeDeviceNeedUpdate(device) ||
                    updateMgr.judgeDeviceNeedUpdate(device.getFirstAssociationDev()))){
                isUpdateEDog =false;
            }
            if (device.isAssociaChildSelf() && updateMgr.judgeDeviceNeedUpdate(device)){
                isUpdateEDog =false;
            }
        }

        VLog.d(TAG,"----isUpdateEDog---:"+isUpdateEDog);
        Intent intent = new Intent();
        intent.setClass(VApplication.getApplication().curActivity, UpdateActivity.class);
        intent.putExtra("extra_uuid", device.devUuid);
        intent.putExtra("extra_bssid", device.bssid);
        // 跳转到版本升级界面
        if(isUpdateEDog){
            intent.putExtra("extra_update_mode", 2);
            dialog.dismiss();
            context.startActivity(intent);
        }else{
            intent.putExtra("extra_update_mode", 1);

            // When the device update formats the SD card, UpdateWarnActivity (type 1) asks the
            // user first. The static callback then starts the update on true. On false it
            // dismisses the dialog only for non-forced updates, so a forced prompt stays up.
            if(DevVerConst.isUpdateFormatSDCard(device)){
                boolean needTip = isDeviceNedForUpdateTip(device);
                UpdateWarnActivity.userChooseCallBack = new VCallBack() {
                    @Override
                    public Object callBack(Object obj) {
                        if((boolean) obj){
                            dialog.dismiss();
                            context.startActivity(intent);
                        }else {
                            if(!needTip){
                                dialog.dismiss();
                            }
                        }
                        return null;
                    }
                };
                Intent intentWarn = new Intent();
                intentWarn.setClass(VApplication.getApplication().curActivity, UpdateWarnActivity.class);
                intentWarn.putExtra("action_warn_type", 1);
                context.startActivity(intentWarn);
            }else{
                dialog.dismiss();
                context.startActivity(intent);
            }
        }

    }


    //查找需要升级的设备，优先选择最后登录的设备
    private Device findLastConnectByDevice(){
        List<Device> matchDevs=new ArrayList<Device>();
        List<Device>  tempDevs = new ArrayList<Device>();
        tempDevs.addAll(AppLib.getInstance().devMgr.getDevs());
        List<UpdateInfo>  updateList = new ArrayList<>();
        updateList.addAll(updateMgr.allNeedDownInfos);
        VLog.v(TAG,"tempDevs = "+tempDevs);
        VLog.v(TAG,"tempInfos = "+updateList);
        for (Device dev : tempDevs){
            Iterator<UpdateInfo> iter = updateList.iterator();
            while(iter.hasNext()){
                UpdateInfo info = iter.next();
                // 判断机型
                if((GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD &&
                        info.model.equalsIgnoreCase(dev.updateSourceUrl))
                        ||(GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_DOD &&
                        (info.model.equalsIgnoreCase(dev.model)||info.model.equalsIgnoreCase(dev.eDogModel)))){
                    // 判断版本
                    if(UpdateMgr.isLower(dev.version, info.version)
                            || UpdateMgr.isLower(dev.eDogVersion, info.version)
                            || dev.eDogStatus==1){
                        matchDevs.add(dev);
                        break;
                    }
                }
            }
        }
        // Among the matches, the last-login device wins; otherwise the first match in device-list
        // order is used.
        if (matchDevs.isEmpty()){
            return null;
        }else{
            Device lastDev=matchDevs.get(0);
            for (Device dev :matchDevs){
                if (AppLib.getInstance().devMgr.getLastLoginDev().equals(dev)){
                    lastDev=dev;
                    VLog.d(TAG,"lastDev dev:"+dev.toString());
                    break;
                }
            }
            return lastDev;
        }
    }

    /**
     * 判断设备是否需要强制升级提醒
     */
    private boolean isDeviceNedForUpdateTip(Device device) {
        if (device != null && !device.isAssociated() && device.isNeedForceUpdate()&&updateMgr.isOnlyDevNedUpdate(device)){
            return true;
        }
        else if (device !=null && device.isAssociaParentSelf()) {
            if ((device.isNeedForceUpdate()&&updateMgr.isOnlyDevNedUpdate(device))||
                    device.getSlaveDev() != null&&device.getSlaveDev().isNeedForceUpdate()&&updateMgr.isOnlyDevNedUpdate(device.getSlaveDev())){
                return true;
            }
        }
        if (device != null && device.isAssociaChildSelf() && device.isNeedForceUpdate()&&updateMgr.isOnlyDevNedUpdate(device)){
            return true;
        }
        return false;
    }

    /**
     * 判断dev是否升级eDog
     */
    private boolean judgeDeviceEdogUpgrade(Device dev){
        VLog.d(TAG, " dev.eDogModel :"+dev.eDogModel+"dev:"+ dev.toString()+" dev.eDogModel"+dev.eDogModel);
        VLog.d(TAG, " updateMgr.allNeedDownInfos :"+updateMgr.allNeedDownInfos.toString());
        for (UpdateInfo info : updateMgr.allNeedDownInfos) {
            if (info.model.equals(dev.eDogModel)){
                if (UpdateMgr.isLower(dev.eDogVersion, info.version)){
                    return  true;
                }
            }
        }
        return false;
    }

    /**
     * Refuses while a download runs. If Wi-Fi is ready, onPreConn starts the async check and shows
     * the waiting dialog only when the manager accepted the request. Otherwise it shows a
     * waiting-for-internet dialog, and onConnectResult later either reports failure or starts the
     * check and retitles that same dialog.
     */
    public void doVersionCheck(boolean checkBleDevice, Device device){
        if(updateMgr.isDownloading){
            VToast.makeShort(R.string.update_file_downloading_later_retry);
            return;
        }
        // Stored before the network task starts, so the result handling and doGotoActivity see
        // this call's values.
        this.checkBleDevice =checkBleDevice;
        this.device = device;
        updateMgr.setCheckBle(checkBleDevice);
        networkConnectivity.startInternetConnectTask(new NetworkConnectListener() {

            @Override
            public boolean onConnecting() {

                return false;
            }

            @Override
            public boolean onPreConn(boolean wifiConnOk, boolean netDeviceOk) {
                String text = getString(R.string.about_con_version_check);
                VDialog.dismissAll();
                if(wifiConnOk){
                    isUserOpt = true;
                    boolean ret = updateMgr.asyncUpdateAllUpdateVerInfo(device);
                    if(ret){
                        WaitingDialog.createGeneralDialog(context, text).show(DLG_SHOW_TIME);
                    }
                }else{
                    text = getString(R.string.comm_con_wait_internet_switch);
                    WaitingDialog.createGeneralDialog(context, text).show(DLG_SHOW_TIME);
                }

                return wifiConnOk;
            }

            @Override
            public void onException(int state) {

            }

            @Override
            public void onConnectResult(boolean isConnected,
                    boolean wifiConnOk) {
                if(!isConnected){
                    WaitingDialog.dismissGeneralDialog();
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                }else{
                    isUserOpt = true;
                    boolean ret = updateMgr.asyncUpdateAllUpdateVerInfo(device);
                    if(ret){
                        WaitingDialog.updateGeneralDialogText(getString(R.string.about_con_version_check));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Together with onPause, this decides whether a connecting device may trigger a prompt.
        this.isViewPageShow = true;
    }

    @Override
    public void onPause() {
        this.isViewPageShow = false;
    }
}
