/*
 * Backs a store item detail screen: it lists the devices an item can go to, tracks which one is
 * selected, queries the user's points and spends them to unlock an item, and sends an unlocked
 * item to a device. Results reach the screen only through the public LiveData fields, so callers
 * observe those rather than reading return values. Installing an item follows a fixed chain:
 * uploadWare connects, uploadWare2Device sends the file, the device skill is started, the matching
 * device setting is switched on, the local status table is updated, and finally activeWare reports
 * the state to the server. Price lookup and order creation each publish loading, success or error
 * through a UIResource wrapper.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.WareDao;
import com.bririrex.app.sdk.bz.ware.WareService;
import com.bririrex.app.sdk.bz.ware.WareStatusDao;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderCreateRequest;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.JsonCallback;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpFileUploader;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.pistore.bean.WareDetailPrice;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PiStoreDetailViewModel extends BaseViewModel {

    private static final String TAG = "PiStoreDetailViewModel";
    /**
     * Holds the device the user picked, or null when nothing in devList matched; the all-devices
     * entry is the Device whose devUuid is "dev_all".
     */
    public MutableLiveData<Device> selectedDev = new MutableLiveData<>();
    /**
     * Stays null until the first queryPoints result arrives, which is why getCurrentPoints maps
     * null to 0.
     */
    public MutableLiveData<Integer> currentPoints = new MutableLiveData<>();
    public MutableLiveData<Boolean> showUnlockDialog = new MutableLiveData<>();
    public MutableLiveData<List<Device>> devList = new MutableLiveData<>();
    public MutableLiveData<WareDetailInfoBean> currentPiStoreItem = new MutableLiveData<>();
    /**
     * Each pair is an action code (one of the DEVICE_ACTION constants) and the faultNo returned by
     * the device, where 0 means the setting was saved.
     */
    public MutableLiveData<Pair<Integer, Object>> deviceSettingActionCode = new MutableLiveData<>();

    /**
     * 启动水印
     */
    public static final int DEVICE_ACTION_WATER_MARK_SWITCH = 1;
    /**
     * 启动音乐
     */
    public static final int DEVICE_ACTION_BOOT_TONE_SWITCH = 0;

    protected final HttpHelper httpHelper = HttpHelper.getInstance();
    //设备
    protected final DeviceService deviceService = AppLib.getInstance().devMgr;
    protected final WareService wareService = AppLib.getInstance().wareService;
    protected final WareDao dao = AppLib.getInstance().wareService.getWareDao();
    protected final WareStatusDao statusDao = AppLib.getInstance().wareService.getWareStatusDao();
    /**
     * 商品价格
     */
    public MutableLiveData<UIResource<WareDetailPrice>> warePriceLiveData = new MutableLiveData<>();

    /**
     * 创建订单
     */
    public MutableLiveData<UIResource<WareOrderDetailBean>> orderCreateLiveData = new MutableLiveData<>();

    public void showUnlockDialog() {
        showUnlockDialog.postValue(true);
    }

    /**
     * Only the "watermark" and "bootTone" groups return true; any other group code, including
     * null, returns false.
     */
    public boolean needMatchDev(WareDetailInfoBean mItem) {
        String groupCode = mItem.getGroupCode();
        return Objects.equals(groupCode, "watermark") || Objects.equals(groupCode, "bootTone");
    }

    /**
     * 设置选中的设备
     *
     * @param devUUid 选中的dev uuid
     */
    public void setSelectedDevUUid(String devUUid) {
        // With no list loaded yet nothing happens, so queryDevList must run before a selection can
        // stick.
        List<Device> value = devList.getValue();
        if (value != null) {
            VLog.d(TAG, "setSelectedDevUUid " + devUUid);
            Device select = CollectionUtils.findOrNull(value, it -> {
                // An empty or null uuid is treated as the all-devices entry, so
                // setSelectedDevUUid("") selects the Device whose devUuid is "dev_all"; an unknown
                // uuid sets the selection to null.
                return Objects.equals(it.devUuid, TextUtils.isEmpty(devUUid) ? "dev_all" : devUUid);
            });
            selectedDev.setValue(select);
        }
    }


    public void observePoints(LifecycleOwner owner, Observer<Integer> observer) {
        currentPoints.observe(owner, observer);
    }

    /**
     * Returns 0 both before points are loaded and after a failed query, so callers cannot tell a
     * real zero from a missing value.
     */
    public int getCurrentPoints() {
        Integer value = this.currentPoints.getValue();
        return value == null ? 0 : value;
    }


    public void queryDevList() {
        List<Device> piStoreDeviceList = PiStoreUtils.getPiStoreDeviceList(true);
        devList.setValue(piStoreDeviceList);
    }

    @Nullable
    public Device getSelectDevice() {
        return selectedDev.getValue();
    }

    /**
     * Maps both no selection and the "dev_all" entry to "", so "" here means all devices;
     * getSelectDevice returns the raw Device instead.
     */
    public String getSelectedUuid() {
        Device value = this.selectedDev.getValue();
        if (value == null || "dev_all".equals(value.devUuid)) {
            return "";
        }
        return value.devUuid;
    }

    /**
     * Points are read from the "points" field inside "error_info", not from the top level of the
     * response.
     */
    public void queryPoints() {

        GetRequestParams getParams = NetRequestUtils.getGetParams(true);
        httpHelper.getCellular(TAG, ServerApiV1.QUERY_USER_POINTS, getParams, new JsonCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A network failure resets the shown points to 0 rather than keeping the previous
                // value.
                currentPoints.postValue(0);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                int errorCode = obj.optInt("error_code");
                // When error_code is non-zero no value is posted, so the previous points stay on
                // screen.
                if (errorCode == 0) {
                    JSONObject errorInfo = obj.optJSONObject("error_info");
                    if (errorInfo != null) {
                        if (errorInfo.has("points")) {
                            int points = errorInfo.optInt("points", 0);
                            currentPoints.postValue(points);
                        } else {
                            currentPoints.postValue(0);
                        }
                    } else {
                        currentPoints.postValue(0);
                    }
                }
            }
        });
    }

    /**
     * 积分解锁
     */
    public void unlockByPoints(WareDetailInfoBean item) {
        // The server identifies an item by its group code (sent as wareCode) plus its own code
        // (sent as wareDetailCode); activeWare and doCreateWareOrder send the same pair.
        PostRequestParams postParams = NetRequestUtils.getPostParams(true);
        postParams.setParams("wareCode", item.getGroupCode());
        postParams.setParams("wareDetailCode", item.getCode());
        httpHelper.postCellular(TAG, ServerApiV1.UNLOCK_BY_POINTS, postParams, new JsonCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Only the failure code is logged; the user sees no message and the points are not
                // requeried.
                VLog.e(TAG, "errorCode = " + errorCode);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                int errorCode = obj.optInt("error_code");
                // Codes with no case are ignored silently; only success and the already-unlocked
                // case go on to afterUnlock.
                switch (errorCode) {
                    case 0:
                        afterUnlock(item);
                        break;
                    case 629142:
                        VToast.makeShort("参数错误");
                        break;
                    case 629144:
                        VToast.makeShort("未登录");
                        break;
                    case 1048577:
                        VToast.makeShort("商品不存在");
                        break;
                    case 1048579:
                        VToast.makeShort("已经解锁");
                        // Already unlocked is handled like a fresh unlock, so the points are still
                        // refreshed after the message is shown.
                        afterUnlock(item);
                        break;
                    case 1048580:
                        VToast.makeShort("解锁类型错误");
                        break;
                    case 1060865:
                        VToast.makeShort("盯豆不足");
                        break;
                }
            }
        });
    }

    /**
     * 解锁后执行的动作
     */
    protected void afterUnlock(WareDetailInfoBean item) {
        //重新查询积分
        queryPoints();
    }

    /**
     * 设备设置下载商品
     *
     * @param device 指定的设备
     * @param item   下载商品
     */
    public void uploadWare(Device device, WareDetailInfoBean item) {
        // The callback's object is a Device when the connection succeeded; anything else is taken
        // as a failed connection and only a toast is shown.
        DeviceConnectUtils.connAndCallback(device, (obj) -> {
            if (obj instanceof Device) {
                switch (item.getGroupCode()) {
                    case "bootTone":
                        // A boot tone item is only uploaded straight away when bootSound is 1;
                        // otherwise the user is first asked to switch the tone on, and
                        // uploadWare2Device later turns it on after the upload.
                        if (device.params.bootSound != 1) {
                            showStartBooToneDialog(device, item);
                            return null;
                        }
                        break;
                    case "watermark":
                        // Picking the default watermark item stops the watermark skill on the
                        // device instead of uploading a file.
                        if (item.isDft()) {
                            stopWaterMark(device, item);
                            return null;
                        }
                        break;
                }
                // Group codes other than the two above fall through here and are uploaded with no
                // extra check.
                uploadWare2Device(device, item);
            } else {
                VToast.makeShort("连接失败");
            }
            return null;
        });
    }

    /**
     * 停止水印
     */
    private void stopWaterMark(Device device, WareDetailInfoBean item) {
        // Runs on a background thread because piStoreSkillStop talks to the device and blocks.
        AsyncUtils.runOnBg(() -> {

            if (deviceService.piStoreSkillStop(device, item)) {
                // On a successful stop the local status is written as 1, and the server is then
                // told the item is disabled; if the stop fails neither happens.
                afterActiveWareUpdateLocalData(device.devUuid, item, 1);
                activeWare(item, false, device.devUuid);
            }
        });
    }

    public void setCurrentItem(WareDetailInfoBean item) {
        currentPiStoreItem.setValue(item);
    }

    public void observePiStoreItem(LifecycleOwner owner, Observer<WareDetailInfoBean> observer) {
        currentPiStoreItem.observe(owner, observer);
    }

    private void showStartBooToneDialog(Device device, WareDetailInfoBean item) {
        // The dialog needs the current activity, so this must be called while an activity is in
        // the foreground.
        SimpleDialog simpleDialog = new SimpleDialog(VApplication.getApplication().curActivity);
        simpleDialog.setSimpleDes("当前设备未开启开机提示音，是否开启后启用" + item.getName());
        simpleDialog.setSimpleCancelTxt(R.string.delete_cancel_text);
        simpleDialog.setSimpleConfirmTxt("开启并启用");
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                // Confirming only starts the upload; the boot tone switch itself is turned on in
                // uploadWare2Device once the file has arrived.
                uploadWare2Device(device, item);
                super.onConfirm(dialog);
            }
        });
        simpleDialog.show();
    }

    private void updateLocalDevice(Device device, int actionCode, GeneralParam generalParam) {
        switch (actionCode) {
            case PiStoreDetailViewModel.DEVICE_ACTION_BOOT_TONE_SWITCH:
                // Anything other than "on" counts as off: a start_sound_switch of "on" gives
                // bootSound 1, while "off" or a missing key gives 2.
                device.params.bootSound = "on".equals(generalParam.strParam.get("start_sound_switch")) ? 1 : 2;
                statusDao.updateDeviceSettingEnable(device, "bootTone");
                break;

            case PiStoreDetailViewModel.DEVICE_ACTION_WATER_MARK_SWITCH:
                // Same rule for the watermark: osd_switch "on" gives videoOsd 1, any other value
                // gives 2.
                device.params.videoOsd = "on".equals(generalParam.strParam.get("osd_switch")) ? 1 : 2;
                statusDao.updateDeviceSettingEnable(device, "watermark");
                break;
        }
    }

    public void connectDeviceAndModifyDeviceParam(Device device, int actionCode, GeneralParam generalParam) {
        DeviceConnectUtils.connAndCallback(device, (obj) -> {
            // An Integer 0 from the connect callback is also accepted as connected here, unlike
            // uploadWare which accepts only a Device.
            if (obj instanceof Device || (obj instanceof Integer && (int) obj == 0)) {
                // modifyDeviceParam blocks on the device, so it runs in the first lambda and its
                // faultNo is handed to the second.
                AsyncUtils.execute(() -> {
                    return modifyDeviceParam(device, actionCode, generalParam);
                }, (Integer integer) -> {
                    // The pair is published even on failure so observers can roll back a toggle
                    // when the faultNo is non-zero.
                    deviceSettingActionCode.setValue(Pair.create(actionCode, integer));
                    if (integer != 0) {
                        VToast.makeShort("设置失败");
                    }
                });
            } else {
                VToast.makeShort("连接失败");
            }
            return null;
        });
    }

    /**
     * 修改设置
     *
     * @param actionCode    操作类型 {@link PiStoreDetailViewModel#DEVICE_ACTION_BOOT_TONE_SWITCH}  {@link PiStoreDetailViewModel#DEVICE_ACTION_WATER_MARK_SWITCH}
     * @param generalParams 参数
     */
    private int modifyDeviceParam(Device device, int actionCode, GeneralParam generalParams) {
        // Blocks while the device saves the parameters, so this must never run on the main thread.
        int faultNo = deviceService.generalSaveParams(device, generalParams).faultNo;
        if (faultNo == 0) {
            // The local Device and the status table are changed only after the device confirms, so
            // a failed save leaves the cached state as it was.
            updateLocalDevice(device, actionCode, generalParams);
        }
        return faultNo;
    }


    /**
     * Tells the server whether an item is enabled on one device; for the all-devices case the uuid
     * is sent as an empty string.
     */
    public void activeWare(WareDetailInfoBean item, boolean active, String devUUid) {
        JSONArray data = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            //all 改空
            obj.put("uuid", "dev_all".equals(devUUid) ? "" : devUUid);
            obj.put("wareCode", item.getGroupCode());
            obj.put("wareDetailCode", item.getCode());
            obj.put("enable", active);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // The request body is a one-element array; if building the object throws, the part already
        // filled in is still sent.
        data.put(obj);
        PostRequestParams params = NetRequestUtils.getPostParams(true);
        params.setParams("data", data);
        httpHelper.putCellular(TAG, ServerApiV1.ACTIVE_WARE, params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                int code = obj.optInt("error_code");
                switch (code) {
                    case 0:
                        // Server success writes status 0 to the local table, after the caller may
                        // already have written 1 for the same device and item.
                        afterActiveWareUpdateLocalData(devUUid, item, 0);
                        break;
                    case 629142:
                        VToast.makeShort("参数错误");
                        break;
                    case 1048581:
                        VToast.makeShort("商品未解锁");
                        break;
                }
            }
        });

    }

    /**
     * Called from afterActiveWareUpdateLocalData's background task right after the status row is
     * written; subclasses can override it to react to activation.
     */
    @WorkerThread
    protected void afterActiveWare(String devUUid, WareDetailInfoBean item) {
        VToast.makeShort("启用成功");
    }

    public void afterActiveWareUpdateLocalData(String devUUid, WareDetailInfoBean item, int status) {
        final String groupCode = item.getGroupCode();
        final String activeCode = item.getCode();
        // The status update runs in the background because it writes to the database; group and
        // code are read beforehand on the calling thread.
        AsyncUtils.runOnBg(() -> {
            statusDao.updateActiveStatus(devUUid, groupCode, activeCode, status);
            afterActiveWare(devUUid, item);
        });
    }

    private void uploadWare2Device(Device device, WareDetailInfoBean item) {
        String devResPath = item.getDevResPath();
        // The item's file must already be on the phone at getDevResPath, since the upload reads
        // that path directly.
        File uploadFile = new File(devResPath);
        String uploadUrl = DeviceRouterService.getInstance().deviceRouter.getUploadUrl(device);
        HttpFileUploader httpFileUploader = new HttpFileUploader();
        UploadProgressListener uploadProgressListener = new UploadProgressListener() {
            @Override
            public void onStart(long fSize) {
                VLog.d(TAG, "上传商品，code = " + item.getCode() + "，大小 = " + fSize);
                VLog.d(TAG, "上传商品，uploadUrl = " + uploadUrl);
            }

            @Override
            public void onUploadSize(long fSize) {
            }

            @Override
            public void onFinish(String result) {
                VLog.d(TAG, "上传商品，code = " + item.getCode() + "，路径 = " + result + "，上传完成");
                boolean res = false;
                // Nothing more happens unless the device confirms the skill started; then the
                // matching switch is turned on and res records whether that save worked.
                if (deviceService.piStoreSkillStart(device, item)) {
                    String groupCode = item.getGroupCode();
                    // A group other than watermark or bootTone leaves res false, so the server is
                    // told the item is not enabled.
                    switch (groupCode) {
                        case "watermark":
                            res = modifyDeviceParam(device, DEVICE_ACTION_WATER_MARK_SWITCH, new GeneralParam.Builder().param("osd_switch", "on").build()) == 0;
                            break;

                        case "bootTone":
                            res = modifyDeviceParam(device, DEVICE_ACTION_BOOT_TONE_SWITCH, new GeneralParam.Builder().param("start_sound_switch", "on").build()) == 0;
                            break;
                    }
                    // The local status is set before the server call, so it is updated even if
                    // activeWare later fails.
                    afterActiveWareUpdateLocalData(device.devUuid, item, 1);
                    activeWare(item, res, device.devUuid);
                }
            }

            @Override
            public void onUpError(Exception e) {
                VLog.e(TAG, e);
                VToast.makeShort("上传失败");
            }

            @Override
            public boolean isInterrupt() {
                // Returning false means the upload is never cancelled from here once it has
                // started.
                return false;
            }
        };
        // startUpload blocks, so it runs on a background thread; a TransportException is logged
        // and a message is shown.
        AsyncUtils.runOnBg(() -> {
            try {
                httpFileUploader.startUpload(uploadUrl, uploadFile, uploadProgressListener);
            } catch (TransportException e) {
                VLog.e(TAG, e);
                VToast.makeShort("上传失败");
            }
        });
    }

    public void loadWareDetailPrice(WareDetailInfoBean item) {
        warePriceLiveData.setValue(UIResource.loading(null));

        PostRequestParams postParams = NetRequestUtils.getPostParams(true);
        // The price is always asked for a quantity of 1, matching wareNum in doCreateWareOrder.
        postParams.setParams("wareDetailCode", item.getCode()).setParams("wareNum", 1);
        httpHelper.postCellular(TAG, ServerApiV1.QUERY_WARE_DETAIL_PRICE, postParams, new RawStringCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                VToast.makeLong(R.string.svr_network_err);
                warePriceLiveData.setValue(UIResource.error(null, null));
            }

            @Override
            public void onSuccess(String res) {
                // The raw body is parsed into a WareDetailPrice; a success flag with no result
                // object is treated as an error.
                ServerRst rst = ServerRst.makeObj(HttpURLConnection.HTTP_OK, res, WareDetailPrice.class);
                if (rst.isSuccess() && rst.result != null) {
                    warePriceLiveData.setValue(UIResource.success((WareDetailPrice) rst.result));
                } else {
                    VToast.makeLong(R.string.svr_network_err);
                    warePriceLiveData.setValue(UIResource.error(null, null));
                }
            }
        });
    }


    /**
     * 创建订单
     */
    public void doCreateWareOrder() {
        WareDetailInfoBean item = this.currentPiStoreItem.getValue();

        // The order is built from currentPiStoreItem, so setCurrentItem must have been called
        // first; otherwise no request is sent.
        if (item == null) {
            VToast.makeLong("请选择商品");
            return;
        }
        orderCreateLiveData.setValue(UIResource.loading(null));
        WareOrderCreateRequest request = new WareOrderCreateRequest();
        request.wareCode = item.getGroupCode();
        request.wareDetailCode = item.getCode();
        request.wareNum = 1;
        wareService.createWareOrderObservable(request)
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<WareOrderDetailBean>>(this) {
                    @Override
                    protected void safeOnError(Throwable throwable) {
                        // The SafeObserver base handling runs first, then the screen gets the
                        // error state and a network message.
                        super.safeOnError(throwable);
                        orderCreateLiveData.setValue(UIResource.error(null, throwable));
                        VToast.makeLong(R.string.svr_network_err);
                    }

                    @Override
                    public void onNext(BaseResponse<WareOrderDetailBean> response) {
                        if (response.isSuccess()) {
                            orderCreateLiveData.setValue(UIResource.success(response.errorInfo));
                        } else {
                            // 0x100001 is 1048577, the same code unlockByPoints reports with the
                            // same item-not-found message; any other code shows no toast but still
                            // posts the error state.
                            int errorCode = response.errorCode;
                            // 商品不存在
                            if (errorCode == 0x100001) {
                                VToast.makeLong("商品不存在");
                            }
                            // 商品库存不足
                            else if (errorCode == 0x100002) {
                                VToast.makeLong("商品库存不足");
                            } else if (errorCode == 0x101003) {
                                VToast.makeLong("不可重复购买");
                            }
                            orderCreateLiveData.setValue(UIResource.error(null, null));
                        }
                    }
                });
    }

}
