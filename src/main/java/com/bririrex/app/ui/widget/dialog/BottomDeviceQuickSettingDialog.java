/*
 * Shows a bottom sheet of quick device settings as a three-column grid of integer item codes,
 * drawn by the inner adapter from one shared list. The four-argument constructor seeds that list,
 * registers for network-switch events and starts a background query of device parameters. When the
 * query returns, updateViews adds or removes items to match the fetched values and re-sorts the
 * list. Tapping an item either dismisses this sheet and opens a parameter sheet whose complete
 * button reshows the grid, toggles a switch on the device, or opens the full settings activity. A
 * camera Wi-Fi disconnect closes both sheets.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.device.DeviceConfigFactory;
import com.bririrex.app.sdk.device.config.DeviceConfig;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.callback.ResultCallback;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.device.utils.SettingUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.widget.DeviceSettingParamView;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BottomDeviceQuickSettingDialog extends BottomDialog implements View.OnClickListener, NetworkSwitchListener {
    /**
     * Item codes double as display order, because updateViews sorts the list ascending:
     * loudspeaker, G-sensor, parking, microphone, FM, then more.
     */
    public static final int DEVICE_QUICK_SETTING_LOUD_SPEAKER = 0;
    public static final int DEVICE_QUICK_SETTING_GSENSOR = 1;
    public static final int DEVICE_QUICK_SETTING_PARKING_MODE = 2;
    public static final int DEIVCE_QUICK_SETTING_MIC = 3;
    public static final int DEVICE_QUICK_SETTING_FM = 4;
    public static final int DEVICE_QUICK_SETTING_MORE = 5;
    private Activity activity;
    private Device mDevice;
    private TextView tvQuickSettingDeviceName;
    private RecyclerView rvQuickSetting;

    /**
     * Handed to the adapter at construction, and updateViews edits it in place rather than
     * replacing it, so it stays the list the grid draws from.
     */
    private List<Integer> quickSettingList = new ArrayList<>();
    private QuickSettingAdapter listAdapter;
    private DeviceConfig deviceConfig;
    /**
     * Invoked with a null argument when the delete-device text is tapped.
     */
    private VCallBack deleteDeviceCallBack;

    public void setDeleteDeviceCallBack(VCallBack deleteDeviceCallBack) {
        this.deleteDeviceCallBack = deleteDeviceCallBack;
    }

    /**
     * This constructor and the next only call super. They set no device, activity, adapter or
     * listener, so the methods below that read those fields depend on the four-argument
     * constructor.
     */
    public BottomDeviceQuickSettingDialog(Activity activity, View parent) {
        super(activity, parent);
    }

    public BottomDeviceQuickSettingDialog(Activity activity, View parent, boolean focusable) {
        super(activity, parent, focusable);
    }

    /**
     * deviceConfig is derived from the device before anything else. The adapter is built before
     * fetchDeviceQuickSettingData is started, so it exists by the time the result callback runs
     * updateViews.
     */
    public BottomDeviceQuickSettingDialog(Activity activity, View v, boolean focusable, Device device) {
        super(activity, v, focusable);
        mDevice = device;
        deviceConfig = DeviceConfigFactory.getConfig(mDevice);
        this.activity = activity;
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
        tvQuickSettingDeviceName = v.findViewById(R.id.tv_device_name);
        rvQuickSetting = v.findViewById(R.id.rv_quick_setting);
        // These three items show while the query is running; loudspeaker and parking can only be
        // added once the fetched values arrive.
        quickSettingList.add(DEVICE_QUICK_SETTING_GSENSOR);
        quickSettingList.add(DEIVCE_QUICK_SETTING_MIC);
        quickSettingList.add(DEVICE_QUICK_SETTING_MORE);
        listAdapter = new QuickSettingAdapter(activity);
        rvQuickSetting.setLayoutManager(new GridLayoutManager(activity, 3));
        rvQuickSetting.setAdapter(listAdapter);
        v.findViewById(R.id.tv_quick_setting_delete_device).setOnClickListener(this);
        v.findViewById(R.id.iv_dismiss_bottom_dialog).setOnClickListener(this);
        // The title pattern takes the device name as its single argument.
        tvQuickSettingDeviceName.setText(String.format(activity.getString(R.string.title_device_quicksetting), mDevice.deviceName));
        fetchDeviceQuickSettingData();
    }

    private void updateViews() {
        DeviceParamInfo pi = mDevice.params;
        // fmChannel is stored as fm_channel divided by 10, so a missing key gives -1 / 10 = -0.1,
        // which is below zero and removes the FM item.
        if (pi.fmChannel < 0) removeFromList(quickSettingList, DEVICE_QUICK_SETTING_FM);
        // Parking item is shown for auto static shutdown, or when the device reports a parking power setting
        if (SettingUtils.isSupport(pi.autoStaticShutdown) && deviceConfig.autoStaticShutdownEnable())
            addToList(quickSettingList, DEVICE_QUICK_SETTING_PARKING_MODE);
        else {
            // With no parking_status string, parking shows only if parking_power_mgr was present
            // and not negative; a missing key defaults to -1 and hides it.
            if (StringUtils.isEmpty(pi.parkingModeACC)) {
                if (pi.parkingPower >= 0) addToList(quickSettingList, DEVICE_QUICK_SETTING_PARKING_MODE);
                else removeFromList(quickSettingList, DEVICE_QUICK_SETTING_PARKING_MODE);
            } else {
                // With a parking_status string, the device must also report parking recording
                // support.
                if (pi.isSupportParkingRecode() && pi.parkingPower >= 0) addToList(quickSettingList, DEVICE_QUICK_SETTING_PARKING_MODE);
                else removeFromList(quickSettingList, DEVICE_QUICK_SETTING_PARKING_MODE);
            }
        }
        // Only -1 hides the loudspeaker. The fetch reads speaker_turn with optInt's default of 0,
        // so a missing key shows the item.
        if (pi.sound == -1) removeFromList(quickSettingList, DEVICE_QUICK_SETTING_LOUD_SPEAKER);
        else addToList(quickSettingList, DEVICE_QUICK_SETTING_LOUD_SPEAKER);
        // addToList appends at the end, so the sort restores code order. For example, adding 2 and
        // 0 to [1, 3, 5] gives [1, 3, 5, 2, 0], which sorts to [0, 1, 2, 3, 5].
        Collections.sort(quickSettingList);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The first lambda runs the query and the second receives its return value. The first returns
     * 0 on every path, including when both queries fail, so updateViews then runs on whatever
     * params the device already held.
     */
    private void fetchDeviceQuickSettingData() {
        AsyncUtils.execute(() -> {
            String[] keys = {"mic_switch", "speaker_turn", "gsensor_mode", "parking_power_mgr", "parking_status", "fm_channel", "fm_enable", "autoStaticShutdown", "support_new_parking", "parking_opt", "parking_duratin_opt"};
            // Its return value is not used here; convert later reads mDevice.isConnectACC when
            // choosing the parking item.
            AppLib.getInstance().devMgr.isConnectACC(mDevice);
            JsonRspMsg rsp = AppLib.getInstance().devMgr.generalQueryParams(mDevice, keys);
            // A nonzero faultNo marks a failed query, and it is retried exactly once with the same
            // keys.
            if (rsp.faultNo != 0) {
                // retry once
                rsp = AppLib.getInstance().devMgr.generalQueryParams(mDevice, keys);
            }
            if (rsp.faultNo == 0) {
                JSONObject json = JsonUtils.unpackGeneralRes2Comm(rsp.jsonRstData);
                DeviceParamInfo pi = mDevice.params;
                // Each field is overwritten from the response. Missing keys fall back to -1 for
                // gSensor and parkingPower, an empty string for parkingModeACC and 0 for sound.
                pi.isOpenMIC = JsonUtils.turn2Boolean(json, "mic_switch", "on");
                pi.sound = json.optInt("speaker_turn");
                pi.gSensor = json.optInt("gsensor_mode", -1);
                pi.autoStaticShutdown = SettingUtils.getCommonStatus(json, "autoStaticShutdown");
                pi.parkingPower = json.optInt("parking_power_mgr", -1);
                pi.parkingModeACC = json.optString("parking_status", "");
                // Channels arrive in tenths, so a value of 1015 is stored as 101.5.
                pi.fmChannel = json.optInt("fm_channel", -1) / 10f;
                pi.fmEnable = JsonUtils.turn2Boolean(json, "fm_enable", "on");
                pi.supportNewParking = JsonUtils.turn2Boolean(json, "support_new_parking", "on");
                // Each option list is refilled in place on this background thread while holding
                // its own lock, so code that synchronizes on the same list object sees it whole.
                synchronized (pi.supportParkingMode) {
                    DeviceService.parseJSONArray2StringList(json.optString("parking_opt"), pi.supportParkingMode);
                }
                synchronized (pi.supportParkingDuration) {
                    DeviceService.parseJSONArray2StringList(json.optString("parking_duratin_opt"), pi.supportParkingDuration);
                }
            }
            return 0;
        }, integer -> {
            if (integer == 0)
                updateViews();
            else
                dismiss();
        });
    }

    /**
     * Kept in a field so the disconnect handler can close it. It is replaced by a new sheet each
     * time one is opened.
     */
    private BottomDialog bottomDeviceQuickSettingParametersDialog;

    /**
     * Callers dismiss this grid first, which unregisters its network listener. This method
     * re-registers the listener so disconnects still close the sheet it opens. The sheet's own
     * dismiss unregisters it again.
     */
    private void showBottomDeviceQuickSettingParametersDialog(int type) {
        View.OnClickListener popupSettingClick = v -> {
            int vId = v.getId();
            // Clicks on the parameter view reach this listener too, but they fall through because
            // only the complete button's id is matched.
            if (vId == R.id.tv_quick_setting_param_complete) {
                bottomDeviceQuickSettingParametersDialog.dismiss();
                // show(true) re-runs updateViews so the grid reflects any value changed in the
                // sheet, and it registers the listener again.
                show(true);
            }
        };
        View contentView = View.inflate(activity, R.layout.device_quick_setting_parameters_dlg_layout, null);
        TextView tvSettingTile = contentView.findViewById(R.id.tv_quick_setting_param_title);
        DeviceSettingParamView dspvQuickSetting = contentView.findViewById(R.id.dspv_quick_setting);
        contentView.findViewById(R.id.tv_quick_setting_param_complete).setOnClickListener(popupSettingClick);
        contentView.findViewById(R.id.dspv_quick_setting).setOnClickListener(popupSettingClick);
        bottomDeviceQuickSettingParametersDialog = new BottomDeviceQuickSettingParametersDialog(activity, contentView, true, mDevice, type) {
            @Override
            public void dismiss() {
                super.dismiss();
                AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(BottomDeviceQuickSettingDialog.this);
            }
        };
        bottomDeviceQuickSettingParametersDialog.setOutsideTouchDismiss(true);
        bottomDeviceQuickSettingParametersDialog.setFocusable(true);
        // The same integer goes to both the sheet's constructor and its parameter view, and the
        // title is then taken from that view.
        dspvQuickSetting.setParameters(mDevice, type);
        tvSettingTile.setText(dspvQuickSetting.getTitle());
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
        bottomDeviceQuickSettingParametersDialog.show();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_dismiss_bottom_dialog) {
            dismiss();
        } else if (vId == R.id.tv_quick_setting_delete_device) {
            deleteDeviceCallBack.callBack(null);
        }
    }

    @Override
    public void onInternetConnected(WifiHandler wifiHandler) {
    }

    @Override
    public void onCameraWifiConnected(Device device) {
    }

    @Override
    public void onCameraWifiDisconnected(boolean byAutoConnect) {
        // The callback may arrive off the main thread, and Android dialogs and views must be
        // touched on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                // The parameter sheet is null until one has been opened.
                if (bottomDeviceQuickSettingParametersDialog != null)
                    bottomDeviceQuickSettingParametersDialog.dismiss();
            }
        });
    }

    /**
     * Binds one grid cell per item code from quickSettingList, reading the current values from
     * mDevice.params on every bind.
     */
    private class QuickSettingAdapter extends BaseRecyclerAdapter<Integer> {
        public QuickSettingAdapter(Context context) {
            super(context, R.layout.item_quick_setting, quickSettingList);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, Integer item) {
            TextView tvQuickSettingItem = (TextView) holder.getView(R.id.tv_device_quick_setting);
            DeviceParamInfo pi = mDevice.params;
            // Every case sets the icon, the text and a click listener, so a recycled cell never
            // keeps an earlier item's listener.
            switch (item) {
                case DEVICE_QUICK_SETTING_LOUD_SPEAKER:
                    DrawableUtils.updateTopDrawable(activity, tvQuickSettingItem, R.drawable.device_quick_setting_loud_speaker);
                    tvQuickSettingItem.setText(getLoudSpeaker());
                    tvQuickSettingItem.setOnClickListener(v -> {
                        dismiss();
                        // The grid is dismissed before the parameter sheet opens.
                        showBottomDeviceQuickSettingParametersDialog(16);
                    });
                    break;
                case DEVICE_QUICK_SETTING_GSENSOR:
                    DrawableUtils.updateTopDrawable(activity, tvQuickSettingItem, R.drawable.device_quick_setting_gsensor);
                    tvQuickSettingItem.setText(getGSensorString());
                    tvQuickSettingItem.setOnClickListener(v -> {
                        dismiss();
                        showBottomDeviceQuickSettingParametersDialog(9);
                    });
                    break;
                case DEVICE_QUICK_SETTING_PARKING_MODE:
                    // With new-style parking, a connected ACC shows the monitor item and otherwise
                    // the shutdown toggle. With old-style parking, the toggle is used only when
                    // auto static shutdown is supported and enabled in the config.
                    if (pi.supportNewParking) {
                        if (mDevice.isConnectACC) {
                            showParkingMonitor(tvQuickSettingItem);
                        } else {
                            showParkingShutdown(tvQuickSettingItem, pi);
                        }
                    } else {
                        if (SettingUtils.isSupport(pi.autoStaticShutdown) && deviceConfig.autoStaticShutdownEnable())
                            showParkingShutdown(tvQuickSettingItem, pi);
                        else
                            showParkingMonitor(tvQuickSettingItem);
                    }
                    break;
                case DEIVCE_QUICK_SETTING_MIC:
                    tvQuickSettingItem.setText(String.format(activity.getString(R.string.quick_setting_mic), pi.isOpenMIC ?
                            activity.getString(R.string.common_on) : activity.getString(R.string.common_off)));
                    DrawableUtils.updateTopDrawable(activity, tvQuickSettingItem, pi.isOpenMIC ?
                            R.drawable.ic_mic_open : R.drawable.ic_mic_close);
                    tvQuickSettingItem.setOnClickListener(v -> {
                        // The toggle is applied and redrawn before the device answers.
                        pi.isOpenMIC = !pi.isOpenMIC;
                        listAdapter.notifyDataSetChanged();
                        SettingUtils.modifyDeviceParamSwitch(mDevice, "mic_switch", pi.isOpenMIC, new ResultCallback<Object, Object>() {
                            @Override
                            public void onFailure(Object errorInfo) {
                                // revert the optimistic toggle
                                mDevice.params.isOpenMIC = !mDevice.params.isOpenMIC;
                                listAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(Object obj) {

                            }
                        });
                    });
                    break;
                case DEVICE_QUICK_SETTING_FM:
                    DrawableUtils.updateTopDrawable(activity, tvQuickSettingItem, R.drawable.device_quick_setting_fm);
                    String fmStatus = pi.fmEnable ? "\u5f00/" : "\u5173";
                    Object fmValue = "";
                    // When FM is off the channel slot is an empty string, so only the status text
                    // shows.
                    if (pi.fmEnable) fmValue = pi.fmChannel;
                    tvQuickSettingItem.setText(String.format(activity.getString(R.string.quick_setting_fm), fmStatus, fmValue));
                    tvQuickSettingItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent deviceSettingNewIntent = new Intent(activity, DeviceSettingNewActivity.class);
                            deviceSettingNewIntent.putExtra("extra_uuid", mDevice.devUuid);
                            deviceSettingNewIntent.putExtra("extra_bssid", mDevice.bssid);
                            // The FM item sends one extra flag beyond the two extras the more item
                            // sends.
                            deviceSettingNewIntent.putExtra("key_device_fm", true);
                            activity.startActivity(deviceSettingNewIntent);
                            dismiss();
                        }
                    });
                    break;
                case DEVICE_QUICK_SETTING_MORE:
                    DrawableUtils.updateTopDrawable(activity, tvQuickSettingItem, R.drawable.device_quick_setting_more);
                    tvQuickSettingItem.setText(R.string.quick_setting_more);
                    tvQuickSettingItem.setOnClickListener(v -> {
                        Intent deviceSettingNewIntent = new Intent(activity, DeviceSettingNewActivity.class);
                        deviceSettingNewIntent.putExtra("extra_uuid", mDevice.devUuid);
                        deviceSettingNewIntent.putExtra("extra_bssid", mDevice.bssid);
                        activity.startActivity(deviceSettingNewIntent);
                        dismiss();
                    });
                    break;
            }
        }
    }

    /**
     * Uses the same branch conditions as updateViews. The initial string is returned unchanged
     * whenever parkingPower is negative or parking recording is unsupported.
     */
    private String getParkingString() {
        String str_parking_describe = "\u505c\u8f66\u76d1\u63a7\u5224\u65ad\u627e\u5f00\u53d1\u5b9a\u4f4d";
        DeviceParamInfo pi = mDevice.params;
        if (StringUtils.isEmpty(pi.parkingModeACC)) {
            if (pi.parkingPower >= 0)
                str_parking_describe = deviceConfig.getIntParamsDes(pi.parkingPower, deviceConfig.getRecordDurationList(activity));
        } else {
            if (pi.isSupportParkingRecode() && pi.parkingPower >= 0)
                str_parking_describe = deviceConfig.getIntParamsDes(pi.parkingPower, mDevice.isConnectACC ? deviceConfig.getACCRecordDurationList(activity) : deviceConfig.getRecordDurationList(activity));
        }
        return str_parking_describe;
    }

    private String getGSensorString() {
        String[] gravitySensorModeArray = activity.getResources().getStringArray(R.array.gravity_sensor_mode);
        // A missing gsensor_mode is stored as -1; clamping it to 0 shows the first array entry
        // instead of indexing at -1.
        int gSensorId = Math.max(mDevice.params.gSensor, 0);
        return String.format(activity.getString(R.string.quick_setting_gsensor), gravitySensorModeArray[gSensorId]);
    }

    /**
     * Maps the volume to one of four labels using thresholds that depend on the device version.
     * With the new range, 70 is above 60 and at most 80, so it gets entry 1; with the old range,
     * 70 is above 66 and gets entry 0. A value of 0 gets entry 3, and negatives other than 0 fall
     * through to entry 0.
     */
    private String getLoudSpeaker() {
        String[] mstrGravitySensorMode = activity.getResources().getStringArray(R.array.gravity_sensor_mode_car);
        int sound = mDevice.params.sound;
        // The speaker label is joined to a line-feed pattern, and the whole string is then
        // formatted with the status as its argument.
        String labelPattern = activity.getString(R.string.device_setting_speaker_volume) + activity.getString(R.string.line_feed_and_s);
        int lowerThreshold, upperThreshold;
        if (VerConstant.isNewSpeakerSettingRange(mDevice)) {
            lowerThreshold = 60;
            upperThreshold = 80;
        } else {
            lowerThreshold = 33;
            upperThreshold = 66;
        }
        String status = sound == 0 ? mstrGravitySensorMode[3] : sound > 0 && sound <= lowerThreshold ? mstrGravitySensorMode[2] : sound > lowerThreshold && sound <= upperThreshold ? mstrGravitySensorMode[1] : mstrGravitySensorMode[0];
        return String.format(labelPattern, status);
    }

    private <T> void addToList(List<T> list, T element) {
        // Skips elements already present, so repeated updateViews calls never show an item twice.
        if (!list.contains(element)) list.add(element);
    }

    private <T> void removeFromList(List<T> list, T element) {
        // Because the parameter is a generic T, this calls remove(Object) and removes the boxed
        // code by value. Calling remove directly on the list with an int would remove by index
        // instead.
        list.remove(element);
    }

    /**
     * Used only to reshow the grid after a parameter sheet closes; passing true refreshes the
     * items first.
     */
    private void show(boolean updateView) {
        if (updateView) updateViews();
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This undoes the registration made in the four-argument constructor or when the grid is
        // reshown. The other constructors never register.
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
    }

    private void showParkingMonitor(TextView tvQuickSettingItem) {
        // The label is the parking-monitor title followed by a line feed and the current duration
        // description from getParkingString.
        DrawableUtils.updateTopDrawable(activity, tvQuickSettingItem, R.drawable.device_quick_setting_parking_mode);
        tvQuickSettingItem.setText(String.format(activity.getString(R.string.parking_monitor) + String.format(activity.getString(R.string.line_feed_and_s), getParkingString())));
        tvQuickSettingItem.setOnClickListener(v -> {
            dismiss();
            showBottomDeviceQuickSettingParametersDialog(12);
        });
    }

    private void showParkingShutdown(TextView tvQuickSettingItem, DeviceParamInfo pi) {
        // A value of 1 counts as opened. The state is captured at bind time, and the click handler
        // uses that captured value.
        final boolean parkingOpened = pi.autoStaticShutdown == 1;
        DrawableUtils.updateTopDrawable(activity, tvQuickSettingItem, R.drawable.device_quick_setting_parking_mode);
        tvQuickSettingItem.setText(String.format(activity.getString(R.string.quick_setting_after_parking), activity.getString(parkingOpened ? R.string.parking_mode_shutdown : R.string.parking_duration_infinite)));
        tvQuickSettingItem.setOnClickListener(v -> {
            ResultCallback<Object, Object> callback = new ResultCallback<Object, Object>() {
                @Override
                public void onSuccess(Object obj) {
                    // The state changes only after the device confirms the write, switching
                    // between 1 and 2. On failure nothing changes, so no revert is needed.
                    pi.autoStaticShutdown = parkingOpened ? 2 : 1;
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object errorInfo) {

                }
            };
            // Sends the opposite of the captured state; the redraw on success rebinds the cell
            // with the new value.
            SettingUtils.modifyDeviceParamSwitch(mDevice, "autoStaticShutdown", !parkingOpened, callback);
        });
    }
}
