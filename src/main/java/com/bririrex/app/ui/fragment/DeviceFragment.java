/*
 * Shows the user's saved devices: an empty view when there are none, a single-device view when
 * there is exactly one, and a pull-to-refresh RecyclerView list when there are two or more.
 * reloadDeviceList refills the shared deviceList from deviceService and calls
 * DeviceListAdapter.updateListVisibility, which picks which of those views is visible. The view
 * model sends album, track and store-resource data back into the adapter. Taps on rows, the menu
 * button and the bottom quick-setting sheets lead to Wi-Fi or BLE connection flows, device
 * deletion or other activities. viewHolderPosition carries the chosen row from a tap to
 * deleteDeviceWithPosition, so it must be set before a quick-setting sheet is opened.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cam.ddpai_overseas.R;
import com.github.symevik.BleManager;
import com.github.symevik.BluetoothBleMgr;
import com.github.symevik.data.BleDevice;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityHaveReadBean;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.Camera4GActivity;
import com.bririrex.app.ui.activity.DeviceProductActivity;
import com.bririrex.app.ui.activity.OrderDetailActivity;
import com.bririrex.app.ui.handlerview.DeviceSingleView;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.router.device.DeviceIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.device.DeviceViewModel;
import com.bririrex.app.ui.widget.WarrantyPaymentCountDownLayout;
import com.bririrex.app.ui.widget.dialog.BottomDeviceQuickSettingDialog;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.SimplePopupDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceFragment extends BaseDeviceFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "DeviceFragment";
    private View mRootView;
    private View menuLayout;
    private ImageView ivMore;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listView;
    /**
     * Replaces the list when exactly one device is saved; list rows also borrow it for the
     * illegal-device, SD card and device-network dialogs.
     */
    DeviceSingleView deviceSingleView;
    private View emptyView;
    private DeviceListAdapter listAdapter;
    /**
     * Pending flag for the recommended-product query: set by message 262149 or by a query tried
     * while offline, cleared once the query is sent, and checked in onInternetConnected.
     */
    private boolean needQueryRecommendProduct;
    /**
     * Index into deviceList of the device whose quick setting was last opened;
     * deleteDeviceWithPosition deletes the device at this index, so every path that opens quick
     * setting assigns it first.
     */
    private int viewHolderPosition;
    /**
     * Connect-or-delete sheet for a device that is not connected; a new one is built on each
     * showBottomDeviceQuickSettingConnectDialog call, and connectDevice's callback dismisses it.
     */
    BottomDialog bottomDlgQuickSettingDeleteOrConnect;
    private BottomDeviceQuickSettingDialog bottomDeviceQuickSettingDialog;
    private boolean isQuickConnect;
    private DeviceViewModel viewModel;
    /**
     * Cached activity beans from WareUtil, refreshed on every reload and handed to the
     * single-device view and to each row's slogan layout.
     */
    private final List<WareActivityHaveReadBean> showBeanList = new ArrayList<>();

    /**
     * Connects through DeviceConnectUtils.connAndCallback. When the callback runs, it opens the
     * full quick-setting dialog, closes the connect-or-delete sheet and reloads the list so the
     * new state shows. The callback's result object is not read.
     */
    private void connectDevice(Device dev) {
        DeviceConnectUtils.connAndCallback(dev, resultObj -> {
            showBottomDeviceQuickSettingDialog(dev);
            bottomDlgQuickSettingDeleteOrConnect.dismiss();
            reloadDeviceList();
            return null;
        });
    }

    final void deleteDeviceWithPosition() {
        // Stops on an empty list or a stale index; for example, if the list shrinks from 3 to 2
        // while viewHolderPosition is still 2, no delete dialog is shown.
        if (deviceList.isEmpty() || viewHolderPosition >= deviceList.size()) {
            return;
        }
        // The device is taken from deviceList at the moment the dialog opens, using the position
        // saved when quick setting was started.
        showDeleteDeviceDialog(new OnDeleteDeviceListener() {
            @Override
            public void onDelete() {
                // This listener does not remove anything from deviceList itself; it only
                // re-renders from the list and closes whichever quick-setting dialogs exist.
                listAdapter.updateListVisibility();
                if (null != bottomDeviceQuickSettingDialog) {

                    bottomDeviceQuickSettingDialog.dismiss();
                }
                if (null != bottomDlgQuickSettingDeleteOrConnect) {
                    bottomDlgQuickSettingDeleteOrConnect.dismiss();
                }
            }

            @Override
            public void onCancel() {

            }
        }, deviceList.get(viewHolderPosition));
    }

    private void doConnectDevice(Device dev) {
        GpsService gpsMgr= AppLib.getInstance().gpsMgr;
        // Connecting needs location services on; if they are off, the location settings prompt is
        // shown and the connection is dropped, not deferred.
        if(!GpsService.isLocServiceEnable(getActivity())) {
            DeviceConnectUtils.showSettingLocationDialog(getActivity());
            return;
        }
        // hostActivity is passed so the connection flow can open the player once it succeeds.
        DeviceConnectUtils.connAndIntoPlayer(dev, hostActivity);
    }

    /**
     * 处理快捷设置中的设备连接
     *
     * @param device 要连接的设备
     */
    final void handleDeviceConnect(Device device) {
        // One model string gets a BLE-first path. If it is already the current connected device
        // (same macAddr), it connects over Wi-Fi at once; otherwise the camera's Wi-Fi is first
        // switched on over BLE.
        if (VerConstant.modeMatchMethod(device).equals("DDPai Mini5")) {
            //如果之前连接的是当前设备，则直接连接，不是当前需要开启BLE
            Device curDev = AppLib.getInstance().devMgr.getCurConnectDev();
            if(curDev!=null && TextUtils.equals(curDev.macAddr, device.macAddr)) {
                connectDevice(device);
            }else{
                // A device with no bleMac cannot take the BLE route and falls back to a plain
                // connectDevice.
                if (!TextUtils.isEmpty(device.bleMac)) {
                    // An existing BLE link is reused; otherwise the link is opened first, and its
                    // callback receives a BleDevice on success or null on failure.
                    if (BleManager.getInstance().isConnected(device.bleMac)) {
                        openMini5WiFiByBle(device, device.bleMac);
                    } else {
                        BluetoothBleMgr.getInstance().connectBleByAddr(getContext(), device, device.bleMac, true, new VCallBack() {
                            @Override
                            public Object callBack(Object resultObj) {
                                // The mac of the returned BleDevice is used, not device.bleMac, so
                                // the follow-up step targets the link that actually connected.
                                BleDevice bleDevice = (BleDevice) resultObj;
                                if (bleDevice != null) {
                                    openMini5WiFiByBle(device, bleDevice.getMac());
                                } else {
                                    VToast.makeShort(AppLib.getInstance().appContext.getString(R.string.connect_ble_fail));
                                }
                                return null;
                            }
                        });
                    }
                } else {
                    connectDevice(device);
                }
            }
        } else {
            // Devices that isHiCarDevice accepts go through HicarUtils.handleHicarConnect first,
            // and connectDevice runs only when that call invokes its callback.
            if (VerConstant.isHiCarDevice(device)) {
                VLog.d(HicarUtils.TAG_HICAR_CONNECT, "点击快捷设置中的连接设备，开始连接 Hicar");
                HicarUtils.handleHicarConnect(getContext(), device, () -> {
                    connectDevice(device);
                });
            } else {
                connectDevice(device);
            }
        }
    }

    private void intoDeviceProductActivity() {
        if (!netMgr.isInternetConnected()) {
            // The current device is reported disconnected before the internet connect task starts,
            // since the phone may leave the device's Wi-Fi to reach the internet.
            deviceService.deviceDisconnected(currentDevice);
            netMgr.startInternetConnectTask(new NetworkConnectListener() {

                @Override
                public boolean onPreConn(boolean portal, boolean bestWifi) {
                    // Shows a waiting dialog with a timeout argument of 25; onConnectResult and
                    // onException both close it.
                    WaitingDialog.createGeneralDialog(hostActivity, getStrings(R.string.comm_con_wait_internet_switch)).show(25);
                    return false;
                }

                @Override
                public void onConnectResult(boolean portal, boolean bestWifi) {
                    WaitingDialog.dismissGeneralDialog();
                    // The product page opens only when the result reports a portal and the
                    // internet check passes again; any other outcome shows a connection-failure
                    // toast.
                    if (portal && netMgr.isInternetConnected()) {
                        Intent intent = new Intent(hostActivity, DeviceProductActivity.class);
                        startActivity(intent);
                    } else {
                        VToast.makeLong(R.string.comm_msg_net_connected_fail);
                    }
                }

                @Override
                public boolean onConnecting() {
                    return false;
                }

                @Override
                public void onException(int state) {
                    WaitingDialog.dismissGeneralDialog();
                }

            });
        } else {
            Intent intent = new Intent(hostActivity, DeviceProductActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true for 4G-capable devices, and also when the shopping service gives a non-null
     * recommendation for the device's model; a true result makes a row tap open Camera4GActivity
     * instead of connecting.
     */
    private boolean jump4GPage(Device device) {
        if (device.isSupport4G()) {
            //如果是支持4G的设备，直接打开设置页面
            return true;
        }

        if (AppLib.getInstance().shoppingService.hasRecommendProduct(device.model) == null) {
            return false;
        }
        return true;
    }

    /**
     * Asks BluetoothBleMgr to switch on the camera's Wi-Fi over BLE, then connects over Wi-Fi with
     * the credentials the callback returns.
     */
    private void openMini5WiFiByBle(Device device, String bleMac) {
        BluetoothBleMgr.getInstance().openMini5WifibyBle(activity, new VCallBack() {
            @Override
            public Object callBack(Object resultObj) {
                // A null result means the BLE step failed; only a toast is shown and no Wi-Fi
                // connection is tried.
                if (resultObj == null) {
                    VToast.makeShort(AppLib.getInstance().appContext.getString(R.string.connect_device_fail));
                    return null;
                }
                // Only a JSONObject result leads to a connection; any other non-null result type
                // is ignored.
                if (resultObj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    String ssid = jsonObject.optString("ssid");
                    String pwd = jsonObject.optString("pwd");
                    // Empty ssid or pwd values leave the device's stored ones in place; for
                    // example, a reply with an ssid but an empty pwd updates only device.ssid.
                    if (!TextUtils.isEmpty(ssid))
                        device.ssid = ssid;
                    if (!TextUtils.isEmpty(pwd))
                        device.wifiPwd = pwd;
                    connectDevice(device);
                }
                return null;
            }
        });
    }


    /**
     * Binds deviceList rows and is the one click listener for every clickable child of every row.
     * onClick works out the row from the holder stored in the tapped view's tag.
     */
    private class DeviceListAdapter extends BaseRecyclerAdapter<Device> implements View.OnClickListener {

        /**
         * Records the position and device as of the last bind, so a later tap knows which row it
         * came from.
         */
        private class DeviceViewHolder extends BaseRecyclerViewHolder {
            int position;
            Device device;

            DeviceViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Reset to -1 after each confirmed delete from a row or the list popup.
         */
        private int lastConnectFailurePosition = -1;
        /**
         * Replaced as a whole by updateAlbumMap and updateTrackMap.
         */
        private final Map<String, String> imageMap = new HashMap<>();
        private final Map<String, Resfrag> trackMap = new HashMap<>();

        /**
         * These view fields are reassigned on every bind and so point at whichever row was bound
         * last. updateConnectStatus and updatePiStoreView depend on updateView having just set
         * them for the same row.
         */
        ViewGroup deviceLayout;
        ImageView deviceImage;
        TextView deviceNameText;
        TextView associateDeviceText;
        TextView connectStatusText;
        TextView simNotActiveText;
        TextView illegalDeviceText;
        TextView exceptionText;

        ViewGroup moreButtonLayout;
        WarrantyPaymentCountDownLayout sloganLayout;

        ViewGroup piStoreSettingLayout;
        ImageView bootToneImage;
        ImageView watermarkImage;
        ImageView settingImage;
        ImageView deleteImage;

        DeviceListAdapter(Context context) {
            // Built over the fragment's own deviceList, which reloadDeviceList refills in place
            // instead of replacing, so the adapter sees each reload.
            super(context, R.layout.device_list_item, deviceList);
        }

        boolean isEmpty() {
            return getItemCount() == 0;
        }

        /**
         * Chooses the screen state from the item count. 0 shows the empty view only. 1 shows
         * deviceSingleView and the menu button with the list hidden. 2 or more shows the list and
         * its swipe layout. For example, with count 1, item 0 is pushed into deviceSingleView with
         * the current activity beans.
         */
        @SuppressLint("NotifyDataSetChanged")
        void updateListVisibility() {
            int count = getItemCount();
            // The add button is shown only when there is at least one device and the guide is not
            // showing.
            emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            addDeviceButton.setVisibility(count > 0 && !guideShowing ? View.VISIBLE : View.GONE);
            LogcatUtils.printStack(TAG, "devicelist");
            VLog.v(TAG, "count:" + count);
            listView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            swipeRefreshLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            // Always ends the pull-to-refresh spinner, because onRefresh relies on this method to
            // stop it.
            swipeRefreshLayout.setRefreshing(false);
            if (count == 1) {
                Device item = getItem(0);
                deviceSingleView.updateDevice(item, showBeanList);
                deviceSingleView.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.VISIBLE);
            } else {
                deviceSingleView.setVisibility(View.GONE);
                ivMore.setVisibility(View.GONE);
            }
            // A full data-set change is sent because any row's bound state may depend on the
            // refreshed beans and maps.
            super.notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            // Only views tagged in updateView carry a holder; a missing tag is logged and the tap
            // is ignored.
            DeviceViewHolder holder = (DeviceViewHolder) view.getTag();
            if (null == holder) {
                VLog.v(TAG, "onClick get holder  null");
                return;
            }
            Device device = holder.device;
            switch (view.getId()) {
                case R.id.device_layout:
                    // A serial-number check status of 4 stops the tap at the illegal-device
                    // dialog, before debounce and before any connection attempt.
                    SnStatus snStatus = device.getSnStatus();
                    if (null != snStatus && snStatus.getCheckStatus() == 4) {
                        deviceSingleView.showIllegalDeviceDialog(device);
                        return;
                    }
                    // Taps that TouchUtils.debounce(1000) reports as repeats are dropped, so one
                    // burst of taps starts only one connection.
                    if (TouchUtils.debounce(1000)) {
                        return;
                    }
                    if (jump4GPage(device)) {
                        Intent intent = new Intent(hostActivity, Camera4GActivity.class);
                        // The uuid and bssid come from device.getCurConnectDev(), not from the
                        // row's own fields. SINGLE_TOP reuses Camera4GActivity if it is already on
                        // top.
                        intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                        intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return;
                    }
                    // BLE rows open the FM settings page, connecting over BLE by macAddr first
                    // when needed; a null connect result abandons the jump.
                    if (device.isBleDevice()) {
                        if (!BleManager.getInstance().isConnected(device.macAddr)) {
                            BluetoothBleMgr.getInstance().connectBleByAddr(mContext, device, device.macAddr, false, new VCallBack() {
                                @Override
                                public Object callBack(Object resultObj) {
                                    if (resultObj == null)
                                        return null;
                                    toFMSettingActivity(mContext, device);
                                    return null;
                                }
                            });
                        } else {
                            toFMSettingActivity(mContext, device);
                        }
                    } else {
                        // Other devices go through the Wi-Fi connect flow, which checks location
                        // services first.
                        doConnectDevice(device);
                    }
                    break;
                case R.id.tv_device_exception:
                    deviceSingleView.updateDevice(device, showBeanList);
                    deviceSingleView.showSdcardErrorDialog();
                    break;
                case R.id.tv_device_sim_not_active:
                    deviceSingleView.updateDevice(device, showBeanList);
                    // Requires a signed-in user; after the device-network confirm dialog finishes,
                    // the list reloads to show the new SIM and binding state.
                    ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
                        @Override
                        public void onLogon(boolean isOk) {
                            deviceSingleView.showDevnetConfirmDlg(new com.bririrex.app.sdk.common.VCallBack() {
                                @Override
                                public Object callBack(Object resultObj) {
                                    reloadDeviceList();
                                    return null;
                                }
                            });
                        }
                    });
                    break;
                // devType 3, MStar and car devices get the small popup menu; the rest open quick
                // setting, and the row position is saved first for a later delete.
                case R.id.btn_device_more:
                    if (device.devType == 3
                            || VerConstant.isMStarDevice(holder.device)
                            || VerConstant.isCarDevice(holder.device)) {
                        showDeviceMorePop(holder);
                    } else {
                        viewHolderPosition = holder.position;
                        startDeviceQuickSetting(holder.device);
                    }
                    break;
                case R.id.tv_illegal_device:
                    deviceSingleView.showIllegalDeviceDialog(device);
                    break;
                case R.id.device_slogan:
                    if (null == device.getWareActivityRule()) {
                        break;
                    }
                    // An activity rule type of -1 routes to the store order page with
                    // orderDetailBean; any other type opens order detail with activityDataBean. A
                    // null rule ignores the tap.
                    if (device.getWareActivityRule().getActivityRuleType() == -1) {
                        PiStoreIntents.routeToPiStorePlaceOrder(getActivity(), device.getWareActivityRule().orderDetailBean);
                    } else {
                        OrderDetailActivity.startOrderDetailActivity(getActivity(), device.getWareActivityRule().activityDataBean);
                    }
                    break;
                default:
                    break;
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void updateAlbumMap(Map<String, String> imageMap) {
            // The entries are copied into the adapter's own map, so later changes to the map
            // passed in do not reach the adapter until the next update.
            this.imageMap.clear();
            this.imageMap.putAll(imageMap);
            super.notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void updateTrackMap(Map<String, Resfrag> map) {
            this.trackMap.clear();
            this.trackMap.putAll(map);
            super.notifyDataSetChanged();
        }

        /**
         * Fills the row fields bound last with name, image, associated-device label, connection
         * text, SD card warning, SIM or binding hint, and the illegal-device label.
         */
        private void updateConnectStatus(Device device, boolean connected) {
            DisplayUtils.setDeviceImage(deviceImage, device.model, false);
            deviceNameText.setText(device.getName());
            associateDeviceText.setVisibility(View.GONE);
            // The associated-device label appears only for associations other than NULL and HARD,
            // and only when the slave device has a non-empty name.
            if (device.isAssociated() && device.associationType != Device.ASSOCIATION_TYPE_NULL
                && device.associationType != Device.ASSOCIATION_TYPE_HARD) {
                Device slaveDev = device.getSlaveDev();
                if (slaveDev != null && !StringUtils.isEmpty(slaveDev.deviceName)) {
                    associateDeviceText.setVisibility(View.VISIBLE);
                    associateDeviceText.setText(Device.getName(slaveDev));
                }
            }
            // Connected rows show green "connected" text, replaced by the AR navigation text while
            // isOnArState is set.
            if (connected) {
                connectStatusText.setText(R.string.device_connected);
                if (device.isOnArState) {
                    connectStatusText.setText(R.string.ar_navigation);
                }
                connectStatusText.setVisibility(View.VISIBLE);
                connectStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_1BC550));
            } else {
                exceptionText.setVisibility(View.GONE);
                connectStatusText.setVisibility(View.GONE);
            }
            // The SD card warning depends on device.isConnected, not on the connected argument,
            // and it overrides the GONE set in the branch above.
            exceptionText.setVisibility(device.isConnected && !device.isSdcardStatsOK() ? View.VISIBLE : View.GONE);
            // SIM hints apply only to 4G devices with a logged-in user. A SIM that needs
            // activation takes priority over a device that is not bound; with neither, the hint is
            // hidden.
            if (device.isSupport4G() && AppLib.getInstance().userMgr.isLogon()) {
                SimBaseinfo simBaseinfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
                if (simBaseinfo != null && simBaseinfo.isNeedActivate()) {
                    simNotActiveText.setVisibility(View.VISIBLE);
                    simNotActiveText.setText(R.string.onekey_report_4g_simcard_not_activate);
                } else {
                    DevnetStatus devnetStatus = devnetDao.getLastStatus(device.devUuid);
                    if (devnetStatus != null && devnetStatus.isBindedNone()) {
                        simNotActiveText.setVisibility(View.VISIBLE);
                        simNotActiveText.setText(R.string.devnet_exp_not_bind);
                    } else {
                        simNotActiveText.setVisibility(View.GONE);
                    }
                }

                // For a 4G device that is not locally connected, the last cached device-network
                // status supplies the text: online, standby when the box can wake it, or offline,
                // each with its own colour. With no cached status, the text stays hidden.
                if (!connected) {
                    //布防状态，需要使用设备管理的在线状态替换掉连接状态，连接状态此页面丢失
                    DevnetStatus status = devnetDao.getLastStatus(device.devUuid);
                    if (status != null) {
                        if (status.isOnline()) {
                            connectStatusText.setText(R.string.g4_dev_status_online);
                            connectStatusText.setVisibility(View.VISIBLE);
                            connectStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF9C00));
                        } else {
                            if (status.isSupportWakenByBox()) {
                                connectStatusText.setText(R.string.g4_dev_status_standby);
                                connectStatusText.setVisibility(View.VISIBLE);
                                connectStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_2589CF));
                            } else {
                                connectStatusText.setText(R.string.g4_dev_status_onffline);
                                connectStatusText.setVisibility(View.VISIBLE);
                                connectStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_afafaf));
                            }
                        }
                    }
                }
            } else {
                //不支持4G或用户未登录时不显示SIM卡提示
                simNotActiveText.setVisibility(View.GONE);
            }
            // Uses the same check status 4 as the tap handler, so every row that blocks taps also
            // shows the label.
            SnStatus snStatus = device.getSnStatus();
            if (null != snStatus && snStatus.getCheckStatus() == 4) {
                illegalDeviceText.setVisibility(View.VISIBLE);
                illegalDeviceText.setText(R.string.tips_repair_illegal_device);
            } else {
                illegalDeviceText.setVisibility(View.GONE);
            }
        }

        /**
         * Saves position and device in the holder, then binds this row's child views into the
         * adapter fields that the later update helpers write to.
         */
        private void updateView(DeviceViewHolder holder, int position, Device device) {
            holder.position = position;
            holder.device = device;

            deviceLayout = (ViewGroup) holder.getView(R.id.device_layout);
            deviceImage = holder.getImageView(R.id.iv_device_image);
            deviceNameText = (TextView) holder.getView(R.id.tv_device_name);
            associateDeviceText = (TextView) holder.getView(R.id.tv_associate_device);
            connectStatusText = (TextView) holder.getView(R.id.tv_device_connect_status);
            simNotActiveText = (TextView) holder.getView(R.id.tv_device_sim_not_active);
            illegalDeviceText = (TextView) holder.getView(R.id.tv_illegal_device);
            exceptionText = (TextView) holder.getView(R.id.tv_device_exception);
            moreButtonLayout = (ViewGroup) holder.getView(R.id.btn_device_more);
            sloganLayout = (WarrantyPaymentCountDownLayout) holder.getView(R.id.device_slogan);

            piStoreSettingLayout = (ViewGroup) holder.getView(R.id.cl_pi_store_setting);
            bootToneImage = (ImageView) holder.getView(R.id.iv_boot_tone);
            watermarkImage = (ImageView) holder.getView(R.id.iv_watermark);
            settingImage = (ImageView) holder.getView(R.id.iv_setting);
            deleteImage = (ImageView) holder.getView(R.id.iv_delete);

            // Tagging each clickable child with the holder lets the shared onClick find the row's
            // device.
            deviceLayout.setTag(holder);
            exceptionText.setTag(holder);
            simNotActiveText.setTag(holder);
            illegalDeviceText.setTag(holder);
            moreButtonLayout.setTag(holder);
            sloganLayout.setTag(holder);

            deviceLayout.setOnClickListener(this);
            exceptionText.setOnClickListener(this);
            simNotActiveText.setOnClickListener(this);
            illegalDeviceText.setOnClickListener(this);
            moreButtonLayout.setOnClickListener(this);
            sloganLayout.setOnClickListener(this);

            // Each listener captures this bind's device and position. Boot tone and watermark
            // routing wait for the logon check to call back.
            bootToneImage.setOnClickListener(view -> {
                ServerUiUtils.checkLogonAndDoSomething(DeviceFragment.this.getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isOk) {
                        PiStoreIntents.routeToPiStoreList(mContext, "bootTone", device.devUuid);
                    }
                });
            });
            watermarkImage.setOnClickListener(view -> {
                ServerUiUtils.checkLogonAndDoSomething(DeviceFragment.this.getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isOk) {
                        PiStoreIntents.routeToPiStoreDetail(mContext, "watermark", "", device.devUuid);
                    }
                });
            });
            settingImage.setOnClickListener(view -> {
                if (device.isSupport4G()) {
                    DeviceIntents.routeToCamera4GSetting(mContext, device.devUuid, device.bssid);
                } else {
                    DeviceIntents.routeToCameraSetting(mContext, device);
                }
            });
            // The device to delete is looked up again from deviceList at tap time, using the
            // position captured at bind time.
            deleteImage.setOnClickListener(view -> {
                showDeleteDeviceDialog(new OnDeleteDeviceListener() {
                    @Override
                    public void onDelete() {
                        // After a confirmed delete, the stored failure position is cleared and the
                        // views are re-rendered from deviceList.
                        if (listAdapter.lastConnectFailurePosition != -1) {
                            listAdapter.lastConnectFailurePosition = -1;
                        }
                        listAdapter.updateListVisibility();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, deviceList.get(position));
            });

            // BLE rows skip updateConnectStatus: they get a fixed BLE title and image, and their
            // connected state comes from BleManager by macAddr.
            if (device.isBleDevice()) {
                //重置蓝牙相关ui
                deviceNameText.setText(getString(R.string.title_bledevice));
                deviceImage.setImageResource(R.drawable.ic_ble_device_img);
                //获取蓝牙状态 "已连接蓝牙"
                if (BleManager.getInstance().isConnected(device.macAddr)) {
                    connectStatusText.setVisibility(View.VISIBLE);
                    connectStatusText.setText(R.string.device_connected);
                    connectStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_1BC550));
                } else {
                    connectStatusText.setVisibility(View.GONE);
                    connectStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_afafaf));
                }
            } else {
                // Non-BLE rows use the native connection state for the connected argument.
                updateConnectStatus(device, device.isNativeConnected());
            }

            updatePiStoreView(device);

            sloganLayout.updateView(device, showBeanList);
        }

        /**
         * Exactly one of the store toolbar and the more button is visible. Store-capable devices
         * show the toolbar, with boot-tone and watermark icons only when their lists are
         * non-empty.
         */
        private void updatePiStoreView(Device device) {
            if (VerConstant.isSupportPiStore(device)) {
                ViewUtils.fillVisibleOrGone(CollectionUtils.size(device.bootToneList) > 0, bootToneImage);
                ViewUtils.fillVisibleOrGone(CollectionUtils.size(device.watermarkList) > 0, watermarkImage);

                ViewUtils.fillVisibleOrGone(true, piStoreSettingLayout);
                ViewUtils.fillVisibleOrGone(false, moreButtonLayout);
            } else {
                ViewUtils.fillVisibleOrGone(true, moreButtonLayout);
                ViewUtils.fillVisibleOrGone(false, piStoreSettingLayout);
            }
        }

        /**
         * onCreateViewHolder always builds a DeviceViewHolder, so every holder reaching here
         * passes the instanceof check.
         */
        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, Device item) {
            if ((holder instanceof DeviceViewHolder)) {
                updateView((DeviceViewHolder) holder, position, item);
                return;
            }
        }

        @Override
        public @NonNull
        BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(mInflater.inflate(R.layout.device_list_item, parent, false));
        }
    }

    @Override
    protected void reloadDeviceList() {
        // The adapter is created on the first reload and reused after that.
        if (null == listAdapter) {
            listAdapter = new DeviceListAdapter(hostActivity);
            listView.setAdapter(listAdapter);
        }
        // The list is cleared and refilled in place because the adapter was built over this same
        // list object.
        deviceList.clear();
        deviceList.addAll(deviceService.getFilterPostDeviceList());
        showBeanList.clear();
        // Beans are refreshed before updateListVisibility so the single-device view and the
        // slogans get the current activity data.
        showBeanList.addAll(WareUtil.getLocalCacheShowBean());
        // On this build variant, the adapter is attached again on every reload.
        if (GlobalConfig.isFanttikVersion()) {
            listView.setAdapter(listAdapter);
        }
        listAdapter.updateListVisibility();
        // The view model queries stored store resources for the new list; its result arrives
        // through piStoreResLiveData and triggers another updateListVisibility.
        viewModel.queryLocalPiStoreRes(deviceList);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        boolean handled = super.msgArrival(what, obj);
        switch (what) {
            // The base handler's result is still returned; message 262149 only sets the pending
            // flag so the next internet-connected event runs the recommendation query.
            case 262149:
                needQueryRecommendProduct = true;
                break;
            default:
                break;
        }
        return handled;
    }

    private void showDeviceMorePop(final DeviceListAdapter.DeviceViewHolder holder) {
        final View menuContainer = holder.getView(R.id.btn_device_more);
        View contentView = VViewInflate.inflate(R.layout.view_delete_device_pop_layout, null);
        TextView deleteText = (TextView) contentView.findViewById(R.id.btn_pop_delete_device);
        TextView deviceProductText = (TextView) contentView.findViewById(R.id.btn_pop_device_product);
        // Type and mac are read when the popup opens, so the popup's clicks act on that device
        // even if the list changes later.
        final int devType = deviceList.get(holder.position).devType;
        final String macAddr = deviceList.get(holder.position).macAddr;
        // The extra item appears only for devType 3 devices with a live BLE link, and it is
        // labelled as a BLE disconnect.
        if (devType == 3 && BleManager.getInstance().isConnected(macAddr)) {
            deviceProductText.setVisibility(View.VISIBLE);
            deviceProductText.setText(getString(R.string.title_disconnect_ble));
        } else {
            deviceProductText.setVisibility(View.GONE);
        }

        int[] measures = DisplayUtils.getViewdSize(contentView);
        // Lines up the popup's right edge with the button's right edge; for example, a 300 px
        // popup and a 60 px button give an offset of -240.
        int xOffset = -measures[0] + menuContainer.getWidth();
        SimplePopupDlg popDlg = new SimplePopupDlg(activity, contentView);
        // The vertical offset is one eighth of the button height, with integer division, passed
        // through dip2px; for example, a height of 48 gives -6 before conversion.
        popDlg.showAsDropDown(menuContainer, xOffset, DisplayUtils.dip2px(activity, -menuContainer.getHeight() / 8));
        deviceProductText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDlg.dismiss();
                if (devType == 3) {
                    BluetoothBleMgr.getInstance().disConnectBle(macAddr);
                    // The reload is posted with a 600 delay so the list is rebuilt after the
                    // disconnect rather than at once.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadDeviceList();
                        }
                    }, 600);
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDlg.dismiss();
                try {
                    showDeleteDeviceDialog(new OnDeleteDeviceListener() {
                        @Override
                        public void onDelete() {
                            if (listAdapter.lastConnectFailurePosition != -1) {
                                listAdapter.lastConnectFailurePosition = -1;
                            }
                            listAdapter.updateListVisibility();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, deviceList.get(holder.position));
                } catch (Exception e) {
                }
                // The BLE disconnect is sent as soon as the delete dialog opens, whether or not
                // the delete is later confirmed.
                if (devType == 3) {
                    BluetoothBleMgr.getInstance().disConnectBle(macAddr);
                }
            }
        });
    }

    private void showSingleDevicePop(final View menuContainer) {
        View contentView = VViewInflate.inflate(R.layout.view_single_device_pop_layout, null);
        TextView btn_pop_device_product = contentView.findViewById(R.id.btn_pop_device_product);
        TextView deleteText = contentView.findViewById(R.id.btn_pop_delete_device);

        // Reads item 0 only; onClick calls this popup only when deviceList has exactly one entry.
        final int devType = deviceList.get(0).devType;
        final String macAddr = deviceList.get(0).macAddr;
        if (devType == 3 && BleManager.getInstance().isConnected(macAddr)) {
            btn_pop_device_product.setVisibility(View.VISIBLE);
            btn_pop_device_product.setText(getString(R.string.title_disconnect_ble));
        } else {
            btn_pop_device_product.setVisibility(View.GONE);
        }

        int[] measures = DisplayUtils.getViewdSize(contentView);
        int baseOffset = DisplayUtils.dip2px(activity, 5);
        // Simplifies to half the button width minus baseOffset; for example, a 5 dp baseOffset of
        // 15 px and a 100 px button give 35.
        int xOffset = baseOffset + (menuContainer.getWidth() / 2) - baseOffset * 2;
        SimplePopupDlg popDlg = new SimplePopupDlg(activity, contentView);
        popDlg.showAsDropDown(menuContainer, xOffset, -baseOffset / 2);
        //蓝牙设备断开连接，其他设备进入产品页
        btn_pop_device_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDlg.dismiss();
                if (devType == 3) {
                    BluetoothBleMgr.getInstance().disConnectBle(macAddr);
                } else {
                    intoDeviceProductActivity();
                }
            }
        });

        // Unlike the list popup, this delete action disconnects BLE only inside onDelete, after
        // the user confirms.
        deleteText.setOnClickListener((clickView) -> {
            popDlg.dismiss();
            showDeleteDeviceDialog(new OnDeleteDeviceListener() {
                @Override
                public void onDelete() {
                    listAdapter.updateListVisibility();
                    // The disconnect follows the re-render, so the view shown at that moment may
                    // still reflect the old BLE state.
                    if (devType == 3) {
                        BluetoothBleMgr.getInstance().disConnectBle(macAddr);
                    }
                }

                @Override
                public void onCancel() {

                }
            }, deviceList.get(0));
        });
    }

    /**
     * Forwards destroy, resume and pause to deviceSingleView so it follows the fragment's
     * lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceSingleView.onDestroy();
    }

    @Override
    public void onInternetConnected(WifiHandler source) {
        super.onInternetConnected(source);
        // Retries only while a query is pending and the handler reports Wi-Fi with working
        // internet.
        if (needQueryRecommendProduct && source.isConnectedWifi2Intenet()) {
            queryRecommendProduct();
        }
    }

    /**
     * Clears the pending flag only when the async query is actually sent; offline calls keep the
     * flag set so onInternetConnected tries again.
     */
    private void queryRecommendProduct() {
        if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
            needQueryRecommendProduct = false;
            AppLib.getInstance().shoppingService.asyncQueryRecommendProduct();
        } else {
            needQueryRecommendProduct = true;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // A custom action-bar background is used only when resource directory 1 exists and its
        // drawable has been loaded.
        String childPath = resourceService.getResDir(1);
        if (resourceService.isResDirExist(childPath)) {
            if (null != resourceService.mActionBarDrawable) {
                menuLayout.setBackgroundDrawable(resourceService.mActionBarDrawable);
            }
        }
        queryRecommendProduct();
    }

    /**
     * Pull-to-refresh re-renders from the current deviceList without reloading it from
     * deviceService, and stops the spinner.
     */
    @Override
    public void onRefresh() {
        listAdapter.updateListVisibility();
    }

    private void startDeviceQuickSetting(Device device) {
        // A non-BLE device that is not connected gets the connect-or-delete sheet.
        if (!device.isConnected && !device.isBLEDevice()) {
            showBottomDeviceQuickSettingConnectDialog(device);
        } else if (!device.isConnected && device.isBLEDevice()) {
            // A BLE device that is not connected gets the sheet only when location services or
            // Bluetooth is off; if both are on, nothing is opened.
            if (!GpsService.isLocServiceEnable(getActivity()) || !BleManager.getInstance().isBlueEnable()) {
                showBottomDeviceQuickSettingConnectDialog(device);
                return;
            }
        } else {
            // Connected devices go straight to the full quick-setting dialog.
            showBottomDeviceQuickSettingDialog(device);
        }
    }

    private void showBottomDeviceQuickSettingConnectDialog(final Device device) {
        // The listener captures this call's device; deleting from the sheet still goes through
        // viewHolderPosition.
        View.OnClickListener bottomQuickSettingDialogOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.iv_dismiss_bottom_dialog:
                        bottomDlgQuickSettingDeleteOrConnect.dismiss();
                        break;

                    case R.id.rl_wifi_or_ble_connect:

                        //非法设备不支持连接，弹出提示
                        SnStatus snStatus = device.getSnStatus();
                        // Same illegal-device and debounce gate as a row tap, so the sheet cannot
                        // start a connection the row would block.
                        if (snStatus != null && snStatus.getCheckStatus() == 4) {
                            deviceSingleView.showIllegalDeviceDialog(device);
                            return;
                        }
                        if (TouchUtils.debounce(1000)) {
                            return;
                        }
                        // For BLE devices, the full quick-setting dialog opens on the callback
                        // whatever resultObj holds, and the sheet is dismissed.
                        if (device.isBLEDevice()) {
                            BluetoothBleMgr.getInstance().connectBLEDevice(device, getActivity(), new VCallBack() {
                                @Override
                                public Object callBack(Object resultObj) {
                                    showBottomDeviceQuickSettingDialog(device);
                                    bottomDlgQuickSettingDeleteOrConnect.dismiss();
                                    return null;
                                }
                            });
                        } else {
                            // A Wi-Fi connection waits until storage permission is granted and the
                            // directory is created, then continues in handleDeviceConnect.
                            AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> {
                                handleDeviceConnect(device);
                            });
                        }
                        break;

                    case R.id.tv_quick_setting_delete_device:
                        // Deletes the device at viewHolderPosition, which the caller set before
                        // opening the sheet.
                        deleteDeviceWithPosition();
                        break;
                }
            }
        };

        View view = VViewInflate.inflate(R.layout.device_quick_setting_connect_buttom_dlg_layout, null);

        View rlQuickSettingConnect = view.findViewById(R.id.rl_wifi_or_ble_connect);
        View tvQuickSettingDelete = view.findViewById(R.id.tv_quick_setting_delete_device);
        View ivDismissBottomDialog = view.findViewById(R.id.iv_dismiss_bottom_dialog);
        rlQuickSettingConnect.setOnClickListener(bottomQuickSettingDialogOnclickListener);
        tvQuickSettingDelete.setOnClickListener(bottomQuickSettingDialogOnclickListener);
        ivDismissBottomDialog.setOnClickListener(bottomQuickSettingDialogOnclickListener);
        TextView connectDeviceName = view.findViewById(R.id.tv_quick_setting_connect_device_name);
        // The title string is a format pattern that receives the device name.
        String str = getActivity().getString(R.string.title_device_quicksetting);
        connectDeviceName.setText(String.format(str, device.deviceName));

        bottomDlgQuickSettingDeleteOrConnect = new BottomDialog(getActivity(), view, true) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        bottomDlgQuickSettingDeleteOrConnect.setOutsideTouchDismiss(true);
        bottomDlgQuickSettingDeleteOrConnect.setFocusable(true);
        bottomDlgQuickSettingDeleteOrConnect.show();

    }

    /**
     * 设备快捷设置弹框
     */

    final void showBottomDeviceQuickSettingDialog(final Device device) {
        // Only the dismiss icon is handled here; the dialog itself handles its other controls.
        View.OnClickListener bottomQuickSettingDialogOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dismiss_bottom_dialog:
                        bottomDeviceQuickSettingDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        View view = VViewInflate.inflate(R.layout.device_quick_setting_dlg_layout, null);

        View ivDismissBottomDialog = view.findViewById(R.id.iv_dismiss_bottom_dialog);
        ivDismissBottomDialog.setOnClickListener(bottomQuickSettingDialogOnclickListener);

        // A new dialog replaces the field on each call, so refreshView and
        // deleteDeviceWithPosition act on the one opened last.
        bottomDeviceQuickSettingDialog = new BottomDeviceQuickSettingDialog(getActivity(), view, true, device) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        bottomDeviceQuickSettingDialog.setOutsideTouchDismiss(true);
        bottomDeviceQuickSettingDialog.setFocusable(true);
        // Its delete action routes to deleteDeviceWithPosition, which closes this dialog once the
        // delete is confirmed.
        bottomDeviceQuickSettingDialog.setDeleteDeviceCallBack(new com.bririrex.app.sdk.common.VCallBack() {
            @Override
            public Object callBack(Object resultObj) {
                deleteDeviceWithPosition();
                return null;
            }
        });
        bottomDeviceQuickSettingDialog.show();

    }

    @Override
    public void tabFragmentAppear(boolean appear) {
        // Runs only when the tab appears while the fragment is visible.
        if (appear == true && isVisible() == true) {
            if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                //有网络时刷新设备联网状态
                AppLib.getInstance().devnetMgr.refreshDevnetStatus(true);
            }

            // An empty adapter triggers a full reload from deviceService; otherwise the current
            // list is only re-rendered.
            if (listAdapter.isEmpty()) {
                reloadDeviceList();
            } else {
                listAdapter.updateListVisibility();
            }
        }

    }

    /**
     * Closes the full quick-setting dialog if it is open; the connect-or-delete sheet is left as
     * it is.
     */
    @Override
    protected void refreshView() {
        if (null != bottomDeviceQuickSettingDialog && bottomDeviceQuickSettingDialog.isShowing()) {
            bottomDeviceQuickSettingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_add:
            case R.id.tv_add_btn:
                checkStoragePermissionAndAddDevice();
                break;
            case R.id.tv_menu_action:
                // With exactly one device, the menu button acts on it directly; with any other
                // count, it opens the product page.
                if (deviceList.size() == 1) {
                    Device device = deviceList.get(0);
                    if (device.devType == 3) {
                        showSingleDevicePop(v);
                    } else if (VerConstant.isMStarDevice(device) || VerConstant.isCarDevice(device)) {
                        showSingleDevicePop(v);
                    } else {
                        // Index 0 is saved because the single device is the only one a later
                        // delete can target.
                        viewHolderPosition = 0;
                        startDeviceQuickSetting(device);
                    }
                } else {
                    intoDeviceProductActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceSingleView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        deviceSingleView.onPause();
    }

    /**
     * Starts the FM settings page from the given context with the BLE flag set and the device's
     * uuid and bssid.
     */
    private void toFMSettingActivity(Context context, Device dev) {
        Intent intent = new Intent(context, FMSettingActivity.class);
        intent.putExtra("is_from_ble", true);
        intent.putExtra("uuid", dev.devUuid);
        intent.putExtra("bssid", dev.bssid);
        context.startActivity(intent);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // isShowing is set from the global device-list-first setting before the view is built.
        isShowing = GlobalConfig.isDeviceListFirst();
        mRootView = inflater.inflate(R.layout.fragment_device, container, false);
        menuLayout = mRootView.findViewById(R.id.rl_menu_layout);
        ivMore = mRootView.findViewById(R.id.tv_menu_action);
        addDeviceButton = mRootView.findViewById(R.id.iv_menu_add);
        emptyView = mRootView.findViewById(R.id.list_empty_view);
        menuAddIcon = mRootView.findViewById(R.id.iv_device_image);
        connectDeviceButton = mRootView.findViewById(R.id.tv_add_btn);
        deviceSingleView = mRootView.findViewById(R.id.single_dev_view);
        swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        listView = mRootView.findViewById(R.id.lv_devices);
        // Rows do not change the list's size, so fixed-size layout is allowed; the layout is a
        // vertical, non-reversed linear list.
        listView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(lm);
        //设置下拉刷新的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.black_full);
        setRootView(mRootView);
        // The view model is tied to this fragment; its observers push album and track maps into
        // the adapter and re-render when store resources arrive.
        viewModel = ViewModelUtils.getViewModel(this, DeviceViewModel.class);
        viewModel.imageMap.observe(this, map -> listAdapter.updateAlbumMap(map));
        viewModel.trackMap.observe(this, map -> listAdapter.updateTrackMap(map));
        viewModel.piStoreResLiveData.observe(this, piStoreRes -> {
            listAdapter.updateListVisibility();
        });

        addDeviceButton.setOnClickListener(this);
        connectDeviceButton.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        return mRootView;
    }

}
