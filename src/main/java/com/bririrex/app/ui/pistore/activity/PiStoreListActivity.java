/*
 * Routes a store item into either an unlock flow (creating a purchase order) or an activate flow
 * (uploading it to a device). A bottom device picker is shown when no device UUID was given.
 * unlockWare either opens that picker or runs a firmware check and a resource-type check before
 * viewModel.doCreateWareOrder. activeWare uploads straight away when the selected device is
 * connected; otherwise it opens the picker or a connect prompt. The picker writes the chosen
 * device into the view model with setSelectedDevUUid and stores the ware code in selectCode.
 * onCreate seeds both from the intent and forwards list emissions to subclasses through
 * onListDataChanged.
 */
package com.bririrex.app.ui.pistore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareDevConfigBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.pistore.adapter.BottomDeviceAdapter;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreListViewModel;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.util.List;
import java.util.Objects;

/** π-Store页面父类
 */
abstract class PiStoreListActivity<T extends PiStoreListViewModel> extends PiStoreBaseActivity<T> {

    /**
     * Replaced on every showDeviceSelectDialog call; the cancel button and item clicks dismiss
     * whatever instance this field holds at that moment.
     */
    private BottomDialog bottomDialog;
    /**
     * Holds the code of the ware whose picker item was last clicked, or the "code" intent extra
     * read in onCreate.
     */
    protected String selectCode;

    @Override
    protected void unlockWare(WareDetailInfoBean wareInfo, String selectedUUID) {

        // A null or empty UUID both mean no single device was chosen.
        boolean unlockAll = false;
        if (selectedUUID == null || selectedUUID.isEmpty()) {
            unlockAll = true;
        }
        // For example, with an empty UUID and needMatchDev true the picker opens; with an empty
        // UUID and needMatchDev false the order path runs with viewModel.getSelectDevice().
        boolean shouldUnlockAll = unlockAll && viewModel.needMatchDev(wareInfo);
        if (shouldUnlockAll) {
            deviceJudge(wareInfo);
        }else {
            //联网资源创建购买订单
            unlockJudgeNet(wareInfo,viewModel.getSelectDevice());
        }
    }

    /**
     * 联网资源处理
     *
     * @param wareInfo WareInfo
     */
    private void unlockJudgeNet(WareDetailInfoBean wareInfo,@Nullable Device dev) {

        //判断当前设备版本是否过低
        boolean checkDevOffLineUpgrade = checkDeviceVersionLimit(wareInfo,dev);
        // A true result means a dialog is already showing, so no order is created.
        if (checkDevOffLineUpgrade) {
            return;
        }

        //校验APP版本是否支持该资源类型
        boolean checkAppOffLineUpgrade = checkSRTypeLimit(wareInfo,dev);
        if (checkAppOffLineUpgrade) {
            return;
        }

        // Reached only when neither check showed a dialog, which includes every case where dev is
        // null.
        viewModel.doCreateWareOrder();
    }

    /**
     * 联网资源时检查设备固件版本是否小于接口下发的限制版本
     */
    private boolean checkDeviceVersionLimit(WareDetailInfoBean wareInfo, Device device) {

        // With no device there is nothing to compare, so ordering is not blocked.
        if (device == null) {
            return false;
        }

        if (!viewModel.needMatchDev(wareInfo)){
            return false;
        }

        // Takes the first config entry with the same model as the device whose version the device
        // is lower than; entries for other models never block.
        WareDevConfigBean needUpdateDev = CollectionUtils.findOrNull(wareInfo.getDevConfig(),
                wareDevConfigBean -> Objects.equals(device.model, wareDevConfigBean.getModel())
                        && UpdateMgr.isLower(device.version, wareDevConfigBean.getVersion()));

        if (needUpdateDev != null) {
            SimpleDialog simpleDialog = new SimpleDialog(getContext());
            simpleDialog.setSimpleDes(device.getName() + "当前版本过低，请将设备升级至最新版本");
            // Confirm-only dialog; its listener adds nothing beyond the adapter's own onConfirm.
            simpleDialog.setSimpleCancelVisible(false);
            simpleDialog.setSimpleConfirmTxt(R.string.comm_btn_confirm1);
            simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                @Override
                public void onConfirm(SimpleDialog dialog) {
                    super.onConfirm(dialog);

                }
            });

            simpleDialog.show();

            // true tells unlockJudgeNet to stop before creating the order.
            return true;
        }
        return false;
    }

    private boolean checkSRTypeLimit(WareDetailInfoBean wareInfo,Device dev) {

        if (dev == null) {
            return false;
        }
        String groupCode = wareInfo.getGroupCode();
        int extendType = wareInfo.getExtendType();

        // Only the srSkin group is limited; extendType 0 to 4 passes, while for example 5 shows
        // the update prompt and returns true.
        if (Objects.equals(groupCode, "srSkin")) {
            if (extendType != 0 && extendType != 1 && extendType != 2 && extendType != 3 && extendType != 4) {

                SimpleDialog simpleDialog = new SimpleDialog(getContext());
                simpleDialog.setSimpleDes("使用前请将示例APP更新至最新版本");
                simpleDialog.setSimpleCancelVisible(false);
                simpleDialog.setSimpleConfirmTxt(R.string.comm_btn_confirm1);
                simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        super.onConfirm(dialog);
                    }
                });
                simpleDialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * 检查设备
     *
     * @param wareInfo WareInfo
     */
    private void deviceJudge(WareDetailInfoBean wareInfo) {
        // All store-capable devices; they are narrowed below only when the ware lists config
        // models.
        List<Device> piStoreDeviceList = PiStoreUtils.getPiStoreDeviceList();
        List<WareDevConfigBean> devConfig = wareInfo.getDevConfig();
        // No device config means every store device is offered.
        if (devConfig == null || devConfig.isEmpty()) {
            showDeviceSelectDialog(piStoreDeviceList, wareInfo);
        } else {
            List<String> configModels = CollectionUtils.map(wareInfo.getDevConfig(), WareDevConfigBean::getModel);
            //dev configModel 为空时全部放行
            if (configModels == null || configModels.isEmpty()) {
                showDeviceSelectDialog(piStoreDeviceList, wareInfo);
            } else {
                // Keeps devices whose model is in the config list; if none match,
                // showDeviceSelectDialog only shows a toast.
                List<Device> showDevices = CollectionUtils.filter(piStoreDeviceList, device -> configModels.contains(device.model));
                showDeviceSelectDialog(showDevices, wareInfo);
            }
        }
    }

    /**
     * 激活资源
     *
     * @param wareInfo WareInfo
     */
    protected void activeWare(WareDetailInfoBean wareInfo, @Nullable String selectedUUID) {
        showConnectConfirmDialog(wareInfo, selectedUUID);
    }

    private void showConnectConfirmDialog(WareDetailInfoBean wareInfo, String selectedUUID) {

        // When a connected device matches the UUID, it is uploaded to at once with no dialog.
        Device selectDevice = AppLib.getInstance().devMgr.getDevByUuid(selectedUUID);

        if (selectDevice != null && selectDevice.isConnected) {
            activeWareFinal(wareInfo, selectDevice);
            return;
        }

        boolean needDevice = true;
        // A device must still be picked only when the UUID is null or empty.
        if (selectedUUID != null && !selectedUUID.isEmpty()) {
            needDevice = false;
        }

        String groupCode = wareInfo.getGroupCode();
        boolean needDeviceGroup = false;
        // A null group code, avatarPendant and srSkin never open the picker; they fall through to
        // the connect prompt.
        if (groupCode != null && !groupCode.equals("avatarPendant") && !groupCode.equals("srSkin")) {
            needDeviceGroup = true;
        }
        boolean showDeviceSelectDialog = needDevice && needDeviceGroup;
        if (showDeviceSelectDialog) {
            deviceJudge(wareInfo);
            return;
        }

        SimpleDialog simpleDialog = new SimpleDialog(getContext());
        simpleDialog.setSimpleDes("启用请先连接设备 WiFi");
        simpleDialog.setSimpleCancelTxt(R.string.delete_cancel_text);
        simpleDialog.setSimpleConfirmTxt(R.string.connect_device);
        // On confirm, the upload is tried with the device looked up above; if that lookup was
        // null, activeWareFinal does nothing.
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {

                activeWareFinal(wareInfo,selectDevice);
                super.onConfirm(dialog);
            }
        });
        simpleDialog.show();
    }

    /**
     * 展示设备选择弹窗
     */
    private void showDeviceSelectDialog(List<Device> dataList, WareDetailInfoBean wareInfo) {

        // A null or empty list gives a toast and no picker, and bottomDialog keeps its previous
        // value.
        if (CollectionUtils.isNullOrEmpty(dataList)){
            VToast.makeLong("请先添加支持π-store设备，再来解锁设备资源哦！");
            return;
        }

        View bottomView = VViewInflate.inflate(R.layout.dialog_bottom_device_select, null);
        bottomView.findViewById(R.id.tv_cancel).setOnClickListener(view -> bottomDialog.dismiss());
        RecyclerView recyclerView = bottomView.findViewById(R.id.rv_dialog_bottom_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A click only records the ware code and the device UUID and closes the picker; it starts
        // no unlock or upload here.
        BottomDeviceAdapter deviceAdapter = new BottomDeviceAdapter(this, dataList, device -> {

            if (device == null) {
                return;
            }

            selectCode = wareInfo.getCode();
            viewModel.setSelectedDevUUid(device.devUuid);
            bottomDialog.dismiss();
        });
        recyclerView.setAdapter(deviceAdapter);
        bottomDialog = new BottomDialog(this, bottomView, true);
        bottomDialog.setOutsideTouchDismiss(true);
        //弹出PopupWindow是否可点击
        bottomDialog.setFocusable(true);
        bottomDialog.show();
    }

    /**
     * Receives every list emission registered by observeList in onCreate.
     */
    abstract void onListDataChanged(List<WareDetailInfoBean> data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on each creation, before the intent extras set the device selection.
        viewModel.observeList(this, this::onListDataChanged);

        Intent intent = getIntent();
        if (intent != null) {
            selectCode = intent.getStringExtra("code");
            String selectUIID = intent.getStringExtra("devUuid");
            // A missing devUuid extra falls back to the "dev_all" selection.
            viewModel.setSelectedDevUUid(selectUIID == null ? "dev_all" : selectUIID);
        }
    }

    //页面暂停后回到前台时重新设置当前的设备选择
    private boolean isPaused = false;
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Skips the system connect handling while the activity is finishing.
        if (!isFinishing()) {
            DeviceConnectUtils.onResumeSystemConnect();
        }

        // After a pause, re-applies the current selected UUID to the view model; the first resume
        // after onCreate skips this because isPaused starts false.
        if (isPaused) {
            viewModel.setSelectedDevUUid(viewModel.getSelectedUuid());
        }
        isPaused = false;
    }

    private void activeWareFinal(WareDetailInfoBean wareInfo, @Nullable Device selectDevice) {
        // With no device, nothing is uploaded and no message is shown.
        if (selectDevice == null) {
            return;
        }
        viewModel.uploadWare(selectDevice, wareInfo);
    }

}
