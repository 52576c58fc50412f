/*
 * Shows one camera setting as a list of choices and sends the chosen value to the connected
 * device. setParameters stores the device, its params and an action code, then calls refreshData,
 * which picks one init method. That method fills mDeviceParamList with rows and calls
 * initRecyclerView, which builds a new DeviceParamAdapter around the current selection. A row tap
 * or a seek-bar release reaches mOnItemClickListener, which turns the row position into a device
 * key and value and sends it through modifyDeviceParam, or through setDeviceSetting as a raw menu
 * command for the *_S601 codes. On success the async task writes the new value back into
 * mDevice.params; on failure it shows a save-failed toast and leaves those params unchanged.
 */
package com.bririrex.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.device.DeviceConfigFactory;
import com.bririrex.app.sdk.device.config.DeviceConfig;
import com.bririrex.app.sdk.device.param.DeviceIntParam;
import com.bririrex.app.sdk.device.param.DeviceStringParam;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.CommonFragmentActivity;
import com.bririrex.app.ui.activity.DeviceSettingUI6S3Activity;
import com.bririrex.app.ui.util.DeviceUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.QuickClickUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.PicSelectAndCropDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A FrameLayout that serves one action code per instance. Every action-code constant below has a
 * distinct value, so the switches in the click listener, refreshData, getTitle and both async
 * tasks can all dispatch on the same code to choose the rows, the device key and the field written
 * back.
 */
public class DeviceSettingParamView extends FrameLayout {
    private static final String TAG = "DeviceSettingParamFragment";
    /**
     * Action codes passed to setParameters. They are not in numeric order; each one only has to
     * differ from the others so that the switch statements route correctly.
     */
    public static final int RECORD_RESOLUTION = 1;
    public static final int COLLISION_SENSITIVITY_ADJUST_S601 = 3;
    public static final int RECORD_FRAME = 4;
    public static final int CAR_STALL = 13;
    public static final int RECORD_DURATION = 12;
    public static final int RECORD_DURATION_S601 = 6;
    public static final int CAR_STATIC_PARKING = 11;
    public static final int POWER_OFF_SHUTDOWN = 10;
    public static final int COLLISION_SENSITIVITY_ADJUST = 9;
    public static final int CAPTURE_RELATION_VIDEO = 8;
    public static final int AUTOMATIC_BREATH_SCREEN_S601 = 7;
    public static final int CAR_STATIC_PARKING_S601 = 5;
    public static final int BATTERY_PROTECT = 14;
    public static final int BATTERY_PROTECT_S601 = 19;
    public static final int AI_ALGORITHM = 15;
    public static final int SOUND = 16;
    public static final int BRIGHTNESS = 17;
    public static final int SCREE_SAVER = 18;
    public static final int FORMAT_PERIODICALLY = 20;
    public static final int COLLISION_SENSITIVITY_ADJUST_100LEVEL = 21;
    public static final int DRIVING_COLLISION_SENSITIVITY_ADJUST_100LEVEL = 22;
    public static final int PARKING_COLLISION_SENSITIVITY_ADJUST_100LEVEL = 23;
    /**
     * Only the layout's list view; it is hidden for AI_ALGORITHM, where contentLayout shows a
     * separate settings view.
     */
    private RecyclerView mRecyclerView;
    /**
     * Rebuilt by every initRecyclerView call. It must exist before any save result arrives,
     * because both async tasks call mAdapter.setSelectedPosition.
     */
    private DeviceParamAdapter mAdapter;
    /**
     * Shared by reference with the adapter, so the click listener and onPostExecute read the same
     * row objects the list draws, including the custom g-sensor row whose intValue they change.
     */
    private List<AbstractParam> mDeviceParamList = new ArrayList<>();
    private Device mDevice;
    /**
     * Set to device.params in setParameters, so it is the same object as mDevice.params and sees
     * every value written back after a save.
     */
    private DeviceParamInfo mInfo;
    private int mActionCode;
    /**
     * A single field serves both async paths. Each onPreExecute that shows a dialog replaces it,
     * and onPostExecute dismisses whatever it holds at that moment.
     */
    private WaitingDialog generalDialog;
    private TextView mTvDeviceParamDes;
    /**
     * True from onPreExecute to onPostExecute of modifyDeviceParam, that is, while a
     * generalSaveParams call is in flight.
     */
    private boolean mIsModify;
    private DeviceService mDevMgr;
    private DeviceConfig deviceConfig;
    private AdasSmartSettingView adasSmartSettingView;
    /**
     * The row that was selected before the latest sent change. The 1080P-60 dialog's cancel button
     * returns the selection to it, and a tap on the custom g-sensor row copies its level from it.
     */
    private int lastPosition = 0;
    /**
     * Turns a row position into a device parameter. For most codes the row index is the value
     * sent. RECORD_DURATION, FORMAT_PERIODICALLY and the 100-level codes send the row's intValue,
     * and the parking-status codes send the row's originValue.
     */
    private final DeviceParamAdapter.OnItemClickListener mOnItemClickListener = new DeviceParamAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // GSensorLevelViewHolder passes the SeekBar itself as the view, and every other holder
            // passes its item view, so this flag tells a slider release apart from a row tap.
            boolean seekbar = view instanceof SeekBar;
            // Tapping the row that is already checked does nothing. A slider release on that same
            // row still goes on, because it carries a new level.
            if (!seekbar && mAdapter.lastSelectedPosition == position) {
                return;
            }
            // p stays null for AI_ALGORITHM and SCREE_SAVER, so the send block at the end does
            // nothing for those codes. The S601 cases use the two-element param array and return
            // early through setDeviceSetting instead.
            GeneralParam p = null;
            String[] param = new String[2];
            // Becomes non-null only when a confirmation dialog is shown. It then stops
            // lastPosition from moving, so the dialog's cancel can still return to the earlier
            // row.
            Object lastClickDialog = null;
            switch (mActionCode) {
                case RECORD_RESOLUTION:
                    // Resolution switches are rate-limited per device. The timestamp is stored
                    // once this check and the 4K check below pass.
                    if (position == mDevice.params.graphicQC) return;
                    if (!VerConstant.isAllowSwitchImageQualityNow(mDevice)) {
                        VToast.makeLong(R.string.not_switch_frequency);
                        return;
                    }
                    String tips2160_4k = getContext().getString(R.string.video_record_quality_2160);
                    AbstractParam abstractParam = mDeviceParamList.get(position);
                    // The 2160 row is blocked in two pairing states. The first needs a matching
                    // car type, or a carBindType of -1 with an iovBind other than -1, together
                    // with a bound pair. The second needs one of two AR car types with
                    // mapARNavigationState 1. The row is matched by comparing its title with the
                    // localized 2160 string.
                    boolean mapCarType = (mDevice.params.banMaCarType() || (mDevice.params.carBindType == -1 && mDevice.params.iovBind != -1))
                            && mDevice.params.pairInfo.isBanMaBind() && abstractParam.title.equals(tips2160_4k);
                    boolean gaodeCarType = (mDevice.params.gaoDePhoneARCarType() || mDevice.params.gaoDeAutoARCarType())
                            && mDevice.params.mapARNavigationState == 1 && abstractParam.title.equals(tips2160_4k);
                    if (mapCarType || gaodeCarType) {
                        VToast.makeLong(R.string.tips_device_pair_not_switch_4k);
                        return;
                    }
                    // The switch time is recorded before the save runs. A failed save still counts
                    // toward the frequency limit checked just above.
                    VerConstant.setLastSwitchImageQuality(System.currentTimeMillis());
                    // For this one model string and a title containing "1080P 60", an
                    // informational dialog opens but the save below still goes ahead. Only
                    // onCancel moves the list back to lastPosition.
                    if ("DDPai Mini3Pro".equals(mDevice.model) && abstractParam.title.contains("1080P 60")) {
                        final SimpleDialog simpleDialog = new SimpleDialog(getContext());

                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // The dialog takes 80% of the screen width and 30% of its height; for
                        // example, on a 1080 x 2340 pixel screen it is 864 x 702 pixels.
                        int width = (int) ((float) dm.widthPixels * 0.8);
                        int height = (int) ((float) dm.heightPixels * 0.3);
                        simpleDialog.setViewLayoutParams(width, height);
                        simpleDialog.setSimpleDes(getContext().getString(R.string.title_mini3_pro_select_1080_tips));
                        simpleDialog.setSimpleConfirmTxt(getContext().getString(R.string.title_open));
                        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {
                            @Override
                            public void onConfirm(SimpleDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(SimpleDialog dialog) {
                                dialog.dismiss();
                                mAdapter.setSelectedPosition(lastPosition);
                            }

                            @Override
                            public void onClose(SimpleDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        simpleDialog.show();
                        lastClickDialog = simpleDialog;
                    }
                    // The row index is also the quality index: 0, 1 and 2 map to "high", "middle"
                    // and "low". On success onPostExecute stores that same position in graphicQC.
                    p = new GeneralParam.Builder().param("image_quality",
                            JsonUtils.turnInt2String(position, new int[]{0, 1, 2}, new String[]{"high", "middle", "low"})).build();
                    break;
                case RECORD_FRAME:
                    // The row index is sent directly as display_mode.
                    if (position == mDevice.params.displayMode) return;
                    p = new GeneralParam.Builder().param("display_mode", position).build();
                    break;
                case COLLISION_SENSITIVITY_ADJUST_S601:
                    // mInfo.gSensor holds the S601 row index, which setDeviceSetting writes back
                    // on success.
                    if (position == mInfo.gSensor) return;
                    param[0] = "Camera.Menu.GSensor";
                    // Positions past the end of VALUE_GSENSOR fall back to index 3. The same
                    // clamped index is passed as the position, so the stored gSensor always
                    // matches the value sent.
                    param[1] = DeviceSettingUI6S3Activity.VALUE_GSENSOR[
                            position < DeviceSettingUI6S3Activity.VALUE_GSENSOR.length ? position : 3];
                    // Returns here because setDeviceSetting moves the selection itself, and only
                    // after the device confirms.
                    setDeviceSetting(param, position < DeviceSettingUI6S3Activity.VALUE_GSENSOR.length ? position : 3);
                    return;
                case CAR_STATIC_PARKING_S601:
                    if (mInfo.parkingModeS601 == position) return;
                    param[0] = "Camera.Menu.DDP_Stationary_15min";
                    // Same clamp pattern as above, here with fallback index 2 for VALUE_PARK_MODE.
                    param[1] = DeviceSettingUI6S3Activity.VALUE_PARK_MODE[
                            position < DeviceSettingUI6S3Activity.VALUE_PARK_MODE.length ? position : 2];
                    setDeviceSetting(param, position < DeviceSettingUI6S3Activity.VALUE_PARK_MODE.length ? position : 2);
                    return;
                case RECORD_DURATION_S601:
                    // For the S601 codes, mInfo.parkingPower holds a row index, while
                    // RECORD_DURATION stores a device value in the same field.
                    if (mInfo.parkingPower == position) return;
                    param[0] = "Camera.Menu.DDP_Duration";
                    // Positions outside VALUE_PARK_RECORD_DURATION fall back to index 0.
                    param[1] = DeviceSettingUI6S3Activity.VALUE_PARK_RECORD_DURATION[
                            position < DeviceSettingUI6S3Activity.VALUE_PARK_RECORD_DURATION.length ? position : 0];
                    setDeviceSetting(param, position < DeviceSettingUI6S3Activity.VALUE_PARK_RECORD_DURATION.length ? position : 0);
                    return;
                case AUTOMATIC_BREATH_SCREEN_S601:
                    if (mInfo.automaticScreenTime == position) return;
                    param[0] = "Camera.Menu.LCDPower";
                    // Position 1 sends "3MIN" and position 2 sends "OFF"; 0 and any other value
                    // send "30SEC". The unclamped position is what gets stored.
                    switch (position) {
                        case 1:
                            param[1] = "3MIN";
                            break;
                        case 2:
                            param[1] = "OFF";
                            break;
                        default:
                            param[1] = "30SEC";
                    }
                    setDeviceSetting(param, position);
                    return;
                case BATTERY_PROTECT_S601:
                    if (mInfo.powerGuardValue == position) return;
                    param[0] = "Camera.Menu.BatteryVoltage";
                    // Out-of-range positions fall back to index 1 of VALUE_BATTERY_VOLTAGE.
                    param[1] = DeviceSettingUI6S3Activity.VALUE_BATTERY_VOLTAGE[
                            position < DeviceSettingUI6S3Activity.VALUE_BATTERY_VOLTAGE.length ? position : 1];
                    setDeviceSetting(param, position < DeviceSettingUI6S3Activity.VALUE_BATTERY_VOLTAGE.length ? position : 1);
                    return;
                case CAPTURE_RELATION_VIDEO:
                    // The current mode is derived from the stored before and after times. The
                    // chosen mode becomes a [before, after] pair, sent as two keys in one request.
                    if (position == NumUtil.initFetchVideoModeNew(mDevice.params)) return;
                    int[] array = NumUtil.getFetchVideoModeValueNew(position);
                    p = new GeneralParam.Builder().params(new String[]{"event_before_time", "event_after_time"},
                            new Integer[]{array[0], array[1]}).build();
                    break;
                case COLLISION_SENSITIVITY_ADJUST:
                    // The row index is sent as gsensor_mode and stored back as gSensor.
                    if (position == mDevice.params.gSensor) return;
                    p = new GeneralParam.Builder().param("gsensor_mode", position).build();
                    break;
                case POWER_OFF_SHUTDOWN:
                    if (position == mInfo.powerTime) return;
                    // Rows 0 to 4 map to 10, 30, 60, 180 and 300; for example, row 3 sends 180.
                    // Any other row sends 0. powerTime stores the row index, not this number.
                    int time = 0;
                    switch (position) {
                        case 0:
                            time = 10;
                            break;
                        case 1:
                            time = 30;
                            break;
                        case 2:
                            time = 60;
                            break;
                        case 3:
                            time = 60 * 3;
                            break;
                        case 4:
                            time = 60 * 5;
                            break;
                    }
                    p = new GeneralParam.Builder().param("delay_poweroff_time", time).build();
                    break;
                case RECORD_DURATION:
                    // Rows come from the device config, so the comparison and the value sent both
                    // use the row's intValue rather than its index.
                    AbstractParam description = mDeviceParamList.get(position);
                    if (description.intValue == mDevice.params.parkingPower) return;
                    p = new GeneralParam.Builder().param("parking_power_mgr", description.intValue).build();
                    break;
                case CAR_STATIC_PARKING:
                    // With no parkingModeACC value the rows are a plain off/on switch, built by
                    // initCarStaticParking. Otherwise they are config status rows from
                    // initCarStall, so both the comparison and the value sent use originValue.
                    if (StringUtils.isEmpty(mInfo.parkingModeACC)) {
                        // After a successful "off", parkingMode is stored as 2 (see
                        // onPostExecute), so row 0 with value 2 means off is already set.
                        if (position == 0 && mAdapter.lastSelectedPosition == 0 && mDevice.params.parkingMode == 2)
                            return;
                        if (position == mAdapter.lastSelectedPosition) return;
                        // Row 0 sends "off", row 1 sends "on", and any other row sends "off".
                        String parkingSwitch = position == 0 ? "off" : position == 1 ? "on" : "off";
                        p = new GeneralParam.Builder().param("parking_mode_switch", parkingSwitch).build();
                    } else {
                        AbstractParam carModeParam = mDeviceParamList.get(position);
                        if (carModeParam.originValue.equals(mDevice.params.parkingModeACC)) return;
                        p = new GeneralParam.Builder().param("parking_status", carModeParam.originValue).build();
                    }
                    break;
                case CAR_STALL:
                    // The rows come from getCarStallModeList; the value sent is the row's
                    // originValue string.
                    AbstractParam abstractparam = mDeviceParamList.get(position);
                    if (abstractparam.originValue.equals(mDevice.params.parkingModeACC)) return;
                    p = new GeneralParam.Builder().param("parking_status", abstractparam.originValue).build();
                    break;
                case BATTERY_PROTECT:
                    // Row 0 sends "high", row 2 sends "low", and row 1 or any other row sends
                    // "mid". The row index is what gets stored as powerGuardValue.
                    if (position == mDevice.params.powerGuardValue) return;
                    String powerGuardValue = "mid";
                    switch (position) {
                        case 0:
                            powerGuardValue = "high";
                            break;
                        case 2:
                            powerGuardValue = "low";
                            break;
                    }
                    p = new GeneralParam.Builder().param("power_guard_value", powerGuardValue).build();
                    break;
                case AI_ALGORITHM:
                case SCREE_SAVER:
                    break;
                case SOUND:
                    // The current volume is bucketed into a row. The chosen row is sent as a fixed
                    // volume level from getLoudSpeakerWithPosition.
                    if (position == getLoudSpeakerPosition()) return;
                    p = new GeneralParam.Builder().param("speaker_turn", getLoudSpeakerWithPosition(position)).build();
                    break;
                case BRIGHTNESS:
                    // Rows 0 to 3 map to "high", "mid", "low" and "auto" through
                    // DeviceUtils.getParams.
                    if (position == mDevice.params.screenBrightnessLevel) return;
                    p = DeviceUtils.getParams("screen_brightness_level", position,
                            new int[]{0, 1, 2, 3}, new String[]{"high", "mid", "low", "auto"});
                    break;
                case FORMAT_PERIODICALLY:
                    // The row's intValue is the day count from format_periodically_opt, or 0 for
                    // the close option.
                    AbstractParam formatPer = mDeviceParamList.get(position);
                    if (formatPer.intValue == mDevice.params.format_periodically) return;
                    p = new GeneralParam.Builder().param("format_periodically", formatPer.intValue).build();
                    break;
                case COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                case DRIVING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                    // The last row is the custom slider row. Tapping it copies the level of the
                    // row at lastPosition. For example, with a preset of 30 active, the custom row
                    // takes 30, matches the device value, and only becomes selected, showing its
                    // slider at 30, without sending anything.
                    AbstractParam abstractParamTmp = mDeviceParamList.get(position);
                    if (!seekbar && position == mDeviceParamList.size() - 1) {
                        int gLevel = mDeviceParamList.get(lastPosition).intValue;
                        // The level is assigned and tested in one step. A copied level of zero or
                        // less is replaced by 50, the slider's middle.
                        if ((abstractParamTmp.intValue = gLevel) <= 0) {
                            abstractParamTmp.intValue = 50;
                        }
                    }
                    // When the level matches the device, a tap only moves the check mark and a
                    // slider release does nothing; neither one sends a request.
                    if (abstractParamTmp.intValue == mDevice.params.gSensor100Level) {
                        if (!seekbar) {
                            mAdapter.setSelectedPosition(position);
                        }
                        return;
                    }
                    p = new GeneralParam.Builder().param("gsensor_mode_100level",
                            abstractParamTmp.intValue).build();
                    break;
                case PARKING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                    // Same custom-row logic as the driving case, here compared against
                    // gSensorParking100Level and sent under the parking key.
                    AbstractParam parkingLevelParam = mDeviceParamList.get(position);
                    if (!seekbar && position == mDeviceParamList.size() - 1) {
                        int gLevel = mDeviceParamList.get(lastPosition).intValue;
                        if ((parkingLevelParam.intValue = gLevel) <= 0) {
                            parkingLevelParam.intValue = 50;
                        }
                    }
                    if (parkingLevelParam.intValue == mDevice.params.gSensorParking100Level) {
                        if (!seekbar) {
                            mAdapter.setSelectedPosition(position);
                        }
                        return;
                    }
                    p = new GeneralParam.Builder().param("gsensor_mode_parking_100level",
                            parkingLevelParam.intValue).build();
                    break;
            }
            // A request goes out only when p was built and QuickClickUtils.isClickable() allows
            // it; otherwise the tap leaves the selection as it was.
            if (p != null && QuickClickUtils.isClickable()) {
                if (lastClickDialog == null) {
                    lastPosition = position;
                }
                modifyDeviceParam(mActionCode, p, position);
                // For list rows, the check mark moves right away, before the save finishes. A
                // slider row is already selected, so it is left as it is.
                if (!seekbar) {
                    mAdapter.setSelectedPosition(position);
                }
            }
        }
    };
    /**
     * Maps the stored volume to a row. Old range: 0 gives row 3, 1 to 33 gives row 2, 34 to 66
     * gives row 1, and anything else gives row 0. New range: 1 to 60 gives row 2, 61 to 80 gives
     * row 1, and above 80 gives row 0. For example, volume 70 is row 1 in the new range but row 0
     * in the old one.
     */
    private int getLoudSpeakerPosition() {
        int value = mDevice.params.sound;
        int position = 0;
        boolean newSpeakerSettingRange = VerConstant.isNewSpeakerSettingRange(mDevice);
        int position2StartRange = newSpeakerSettingRange ? 60 : 33;
        int position1StartRange = newSpeakerSettingRange ? 80 : 66;
        if (value == 0) {
            position = 3;
        } else if (value > 0 && value <= position2StartRange) {
            position = 2;
        } else if (value > position2StartRange && value <= position1StartRange) {
            position = 1;
        }
        return position;
    }

    /**
     * The inverse of getLoudSpeakerPosition. Rows 0, 1 and 2 give 90, 70 and 50 in the new range,
     * or 99, 66 and 33 in the old one; any other row, such as row 3, gives 0. Each value falls
     * back into its own bucket; for example, old row 1 gives 66, which buckets to row 1.
     */
    private int getLoudSpeakerWithPosition(int moreLoud) {
        int soundValue = 0;
        boolean newSpeakerSettingRange = VerConstant.isNewSpeakerSettingRange(mDevice);
        if (moreLoud == 0) {
            soundValue = newSpeakerSettingRange ? 90 : 99;
        } else if (moreLoud == 1) {
            soundValue = newSpeakerSettingRange ? 70 : 66;
        } else if (moreLoud == 2) {
            soundValue = newSpeakerSettingRange ? 50 : 33;
        }
        return soundValue;
    }

    /**
     * Holds the extra views added in code: the AI settings view, or the IPS data view for battery
     * protect.
     */
    private LinearLayout contentLayout;
    public DeviceSettingParamView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceSettingParamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view. No rows exist until setParameters runs, because every
     * init method reads mDevice and mInfo.
     */
    public DeviceSettingParamView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflate(context, R.layout.framelayout_device_setting_param, this);
        mTvDeviceParamDes = view.findViewById(R.id.tv_device_param_des);
        mRecyclerView = view.findViewById(R.id.device_setting_recycler_view);
        contentLayout = view.findViewById(R.id.content);
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Builds the AI_ALGORITHM screen. The list, the description and the divider are hidden.
     */
    private void initAdasSmartSettingView() {
        mRecyclerView.setVisibility(GONE);
        mTvDeviceParamDes.setVisibility(GONE);
        findViewById(R.id.v_hor_line).setVisibility(GONE);
        // An adapter is still built over the empty list, because modifyDeviceParam's failure
        // branch calls mAdapter.setSelectedPosition for AI saves too.
        initRecyclerView(this.mInfo.aiAlgorithmSensitivity);
        contentLayout.removeAllViews();
        adasSmartSettingView = new AdasSmartSettingView(getContext());
        contentLayout.addView(adasSmartSettingView);
        adasSmartSettingView.updateView(mDevice);
        // The view's changes go through modifyDeviceParam under AI_ALGORITHM. onPostExecute then
        // writes aiAlgorithmSensitivity or aiAlgorithmSwitch and calls updateView, whatever the
        // result.
        adasSmartSettingView.setSettingCallBack((p, position) -> modifyDeviceParam(mActionCode, p, position));
        adasSmartSettingView.setNavigationGuideInstallAction(() -> {
            // The dialog takes 80% of the screen width and 25% of its height.
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int width = (int) ((float) dm.widthPixels * 0.8);
            int height = (int) ((float) dm.heightPixels * 0.25);
            final SimpleDialog simpleDialog = new SimpleDialog(getContext());
            simpleDialog.setSimpleDesSmall(getContext().getString(R.string.title_click_adasreset_tips));
            simpleDialog.setSimpleConfirmTxt(getContext().getString(R.string.title_jump_previewview));
            simpleDialog.setViewLayoutParams(width, height);
            simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {
                @Override
                public void onCancel(SimpleDialog dialog) {
                    simpleDialog.dismiss();
                }

                @Override
                public void onConfirm(SimpleDialog dialog) {
                    simpleDialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_bssid", mDevice.bssid);
                    bundle.putString("extra_uuid", mDevice.devUuid);
                    // Opens the preview screen for this device, passing its bssid and uuid with
                    // launch type 1. The cast requires the hosting context to be an
                    // AbsActionbarActivity.
                    CommonFragmentActivity.navigationByLaunchType((AbsActionbarActivity) getContext(), bundle, 1);
                }

                @Override
                public void onClose(SimpleDialog dialog) {

                }
            });
            simpleDialog.show();
        });
    }

    /**
     * This and the other init methods append rows to mDeviceParamList without clearing it first.
     * The selected row is the stored index.
     */
    private void initAutomaticBreathScreen() {
        String[] times = getContext().getResources().getStringArray(R.array.automatic_screen_time);
        for (String s : times) {
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = s;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView(mInfo.automaticScreenTime);
    }

    /**
     * Besides the rows, starts the IPS record download. Its completion adds the IPS view through
     * initIpsView. The stored value is cast to an int row index.
     */
    private void initBatteryProtect() {
        String[] batteryProtects = getContext().getResources().getStringArray(R.array.power_guard_mode);
        for (String batteryProtect : batteryProtects) {
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = batteryProtect;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView((int) mInfo.powerGuardValue);
        downloadIpsData(mDevice);
    }

    /**
     * The string array depends on isTimeAutoBrightness. Only in that mode does the fourth row
     * (index 3) get the automatic-brightness description.
     */
    private void initBrightness() {
        Resources resources = getContext().getResources();
        String[] levels = resources.getStringArray(deviceConfig.isTimeAutoBrightness() ? R.array.screen_brightness_level : R.array.screen_brightness_level_s50);
        for (int i = 0, length = levels.length; i < length; i++) {
            DeviceParam deviceParam = new DeviceParam();
            deviceParam.title = levels[i];
            if (i == 3 && deviceConfig.isTimeAutoBrightness()) {
                deviceParam.subDesc = resources.getString(R.string.device_setting_brightness_auto_des);
            }
            mDeviceParamList.add(deviceParam);
        }
        initRecyclerView(mInfo.screenBrightnessLevel);
    }

    /**
     * The selected row is derived from the stored event before and after times, the same way the
     * click listener compares them.
     */
    private void initCaptureRelationVideo() {
        String[] fetchVideoModes = getContext().getResources().getStringArray(R.array.fetch_video_modes);
        for (String s : fetchVideoModes) {
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = s;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView(NumUtil.initFetchVideoModeNew(mInfo));
    }

    /**
     * Rows come from the config's car-stall list. The check goes to the row whose originValue
     * equals parkingModeACC; with no match selectPosition stays -1, so no row is checked and
     * lastPosition is -1.
     */
    private void initCarStall() {
        String originValue = mInfo.parkingModeACC;
        List<DeviceStringParam> carStallModeList = deviceConfig.getCarStallModeList(getContext());
        int selectPosition = -1;
        for (int i = 0; i < carStallModeList.size(); i++) {
            DeviceParam abstractParam = new DeviceParam();
            abstractParam.title = carStallModeList.get(i).getDes();
            abstractParam.subDesc = carStallModeList.get(i).getSubDesc();
            abstractParam.originValue = carStallModeList.get(i).getOriginValue();
            if (abstractParam.originValue.equals(originValue)) selectPosition = i;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView(selectPosition);
    }

    /**
     * Builds the plain off/on parking rows; the description array is read at the same index as the
     * title array.
     */
    private void initCarStaticParking() {
        String[] titleStrings = getContext().getResources().getStringArray(R.array.parking_video_mode);
        String[] desStrings = getContext().getResources().getStringArray(R.array.parking_video_mode_des);
        int selectPosition = 0;
        for (int i = 0; i < titleStrings.length; i++) {
            String a = titleStrings[i];
            String b = desStrings[i];
            DeviceParam deviceParam = new DeviceParam();
            deviceParam.title = a;
            deviceParam.subDesc = b;
            mDeviceParamList.add(deviceParam);
            // For this model string, only the first row is added.
            if (mDevice.model.equals("DDPai miniONE_BAOJUN")) {
                break;
            }
        }
        // Row 1 is checked only when parkingMode is 1. Both 0 and the value 2 stored after "off"
        // select row 0.
        if (mDevice.params.parkingMode == 1) selectPosition = 1;
        initRecyclerView(selectPosition);
    }

    /**
     * Builds the S601 ACC parking rows, titles paired with descriptions by index. The stored
     * parkingModeS601 is the selected row.
     */
    private void initCarStaticParkingS601() {
        String[] titleStrings = getContext().getResources().getStringArray(R.array.parking_video_mode_acc);
        String[] desStrings = getContext().getResources().getStringArray(R.array.parking_video_mode_acc_des);
        for (int i = 0; i < titleStrings.length; i++) {
            String a = titleStrings[i];
            String b = desStrings[i];
            DeviceParam deviceParam = new DeviceParam();
            deviceParam.title = a;
            deviceParam.subDesc = b;
            mDeviceParamList.add(deviceParam);
        }
        initRecyclerView(mInfo.parkingModeS601);
    }

    /**
     * Builds the gravity sensor rows; the stored gSensor index is the selected row.
     */
    private void initCollisionSensitivityAdjust() {
        String[] collisionSensitivityAdjustss = getContext().getResources().getStringArray(R.array.gravity_sensor_mode);
        for (String s : collisionSensitivityAdjustss) {
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = s;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView(mInfo.gSensor);
    }

    /**
     * Builds the 100-level rows from config presets, with the slider row last. The first preset
     * whose value equals the stored level is checked. For example, with presets 20, 50, 80 and a
     * custom row, and a device level of 65, row 3 is checked and holds 65, so its slider shows
     * progress 64.
     */
    private void initCollisionSensitivityAdjust100Level(boolean isParkingGSensor) {
        List<DeviceIntParam> deviceIntParams = deviceConfig.getNewGSensorLevelList(getContext(), isParkingGSensor);
        int selectPosition = -1;
        int originValue = isParkingGSensor ? mInfo.gSensorParking100Level : mInfo.gSensor100Level;
        for (int i = 0; i < deviceIntParams.size(); i++) {
            DeviceParam abstractParam = new DeviceParam();
            abstractParam.title = deviceIntParams.get(i).getDes();
            abstractParam.subDesc = deviceIntParams.get(i).getSubDesc();
            abstractParam.intValue = deviceIntParams.get(i).getOriginValue();
            if (selectPosition == -1 && abstractParam.intValue == originValue) {
                selectPosition = i;
            }
            mDeviceParamList.add(abstractParam);
        }
        // No preset matches: the last (custom) entry carries the current value
        if (selectPosition == -1) {
            selectPosition = deviceIntParams.size() - 1;
            mDeviceParamList.get(selectPosition).intValue = originValue;
        }
        // The last argument sets the list height to MATCH_PARENT, so the slider row is laid out
        // within the full view.
        initRecyclerView(selectPosition, true, true);
    }

    /**
     * Rows are the device's option list. When that list is null, the method returns before
     * initRecyclerView, so no adapter is created. For example, options [0, 7, 30] with a stored
     * value of 7 give a close row plus two day rows, with row 1 checked.
     */
    private void initFormatPeriodically() {
        int[] intParams = mInfo.format_periodically_opt;
        if (intParams == null) {
            return;
        }
        int selectPosition = -1;
        for (int i = 0; i < intParams.length; i++) {
            AbstractParam param = new AbstractParam();
            if (intParams[i] == 0) {
                param.title = getContext().getResources().getString(R.string.comm_close);
            } else {
                param.title = getContext().getResources().getString(R.string.comm_day_p, intParams[i]);
            }
            param.intValue = intParams[i];
            if (param.intValue == mInfo.format_periodically) selectPosition = i;
            mDeviceParamList.add(param);
        }
        initRecyclerView(selectPosition);
    }

    /**
     * Created only after the IPS download finishes. A later BATTERY_PROTECT success resets it to
     * the new row.
     */
    private IpsDataView ipsDataView = null;
    /**
     * The view is always created and initialized, but it joins contentLayout only when
     * supportIpsShow is 1.
     */
    private void initIpsView() {
        ipsDataView = new IpsDataView(getContext());
        ipsDataView.init(mDevice);
        if (mDevice.supportIpsShow == 1) contentLayout.addView(ipsDataView);
    }

    /**
     * Rows come from the power-time array; the stored powerTime row index is the selected row.
     */
    private void initPowerOffShutdown() {
        String[] powerTimeModes = getContext().getResources().getStringArray(R.array.power_time_mode);
        for (String s : powerTimeModes) {
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = s;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView(mInfo.powerTime);
    }

    /**
     * Devices on an ACC connection get the config's ACC duration list; others get the plain list.
     * Rows carry the device values, and getPosition turns the stored parkingPower value into a row
     * index.
     */
    private void initRecordDuration() {
        List<DeviceIntParam> deviceIntParams = null;
        if (isAAC()) {
            deviceIntParams = deviceConfig.getACCRecordDurationList(getContext());
        } else {
            deviceIntParams = deviceConfig.getRecordDurationList(getContext());
        }
        for (DeviceIntParam deviceIntParam : deviceIntParams) {
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = deviceIntParam.getDes();
            abstractParam.intValue = deviceIntParam.getOriginValue();
            mDeviceParamList.add(abstractParam);
        }
        int selectPosition = deviceConfig.getPosition(mInfo.parkingPower, deviceIntParams);
        initRecyclerView(selectPosition);
    }

    /**
     * Each row carries its preview size: 138 x 71 dp for the first and 138 x 57 dp for the rest.
     * At a density of 3 these are 414 x 213 and 414 x 171 pixels. No divider is added.
     */
    private void initRecordFrame() {
        String[] recordFrameModes = getContext().getResources().getStringArray(R.array.display_modes);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // An out-of-range displayMode is replaced in the shared params object itself, so the
        // device's cached value changes too.
        if (mInfo.displayMode < 0 || mInfo.displayMode >= recordFrameModes.length) {
            mInfo.displayMode = DeviceParamInfo.DEFUALT_MODE;
        }
        for (int i = 0; i < recordFrameModes.length; i++) {
            String recordFrameMode = recordFrameModes[i];
            RecordFrameParam deviceParam = new RecordFrameParam();
            deviceParam.title = recordFrameMode;
            if (i == 0) {
                deviceParam.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 138, dm);
                deviceParam.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, dm);
            } else {
                deviceParam.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 138, dm);
                deviceParam.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, dm);
            }
            mDeviceParamList.add(deviceParam);
        }
        initRecyclerView(mInfo.displayMode, false);
    }

    /**
     * Row index equals graphicQC. When the device supports quality queries, a row is added for
     * each resolution whose second element is non-empty, from 2160 down to 480. Otherwise a fixed
     * array is chosen by the first support flag that holds: 2K, then 1296P, then 2K plus, else HD.
     */
    private void initRecordResolution() {
        List<String> modeList = new ArrayList<>();
        if (mInfo.support_query_quality) {
            if (!StringUtils.isEmpty(mInfo.P_2160[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_2160));
            if (!StringUtils.isEmpty(mInfo.P_1944[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_1944));
            if (!StringUtils.isEmpty(mInfo.P_1660[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_1660));
            if (!StringUtils.isEmpty(mInfo.P_1620[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_1620));
            if (!StringUtils.isEmpty(mInfo.P_1600[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_1600));
            if (!StringUtils.isEmpty(mInfo.P_1440[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_1440));
            if (!StringUtils.isEmpty(mInfo.P_1296[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_1296));
            if (!StringUtils.isEmpty(mInfo.P_1080[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_1080));
            if (!StringUtils.isEmpty(mInfo.P_720[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_720));
            if (!StringUtils.isEmpty(mInfo.P_480[1]))
                modeList.add(getContext().getString(R.string.video_record_quality_480));
        } else {
            if (mDevice.isSuport2K()) {
                modeList = Arrays.asList(getContext().getResources().getStringArray(R.array.graphic_level_2k));
            } else if (mDevice.isSuport1296P()) {
                modeList = Arrays.asList(getContext().getResources().getStringArray(R.array.graphic_level_1296p));
            } else if (mDevice.isSuport2KPlus()) {
                modeList = Arrays.asList(getContext().getResources().getStringArray(R.array.graphic_level_2kplus));
            } else {
                modeList = Arrays.asList(getContext().getResources().getStringArray(R.array.graphic_level_hd));
            }
        }

        // This model string always uses the 1080p60 array, even in place of a queried list.
        if ("DDPai Mini3Pro".equals(mDevice.model)) {
            modeList = Arrays.asList(getResources().getStringArray(R.array.graphic_level_1080p60));
        }
        // A stored quality outside the row range is reset to the default in the shared params.
        if (mInfo.graphicQC < 0 || mInfo.graphicQC >= modeList.size()) {
            mInfo.graphicQC = DeviceParamInfo.DEFUALT_QC;
        }
        for (int i = 0; i < modeList.size(); i++) {
            String graphicQuality = modeList.get(i);
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = graphicQuality;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView(mInfo.graphicQC, true);
    }

    private void initRecyclerView(int selectPosition) {
        initRecyclerView(selectPosition, true);
    }

    private void initRecyclerView(int selectPosition, boolean addDivider) {
        initRecyclerView(selectPosition, addDivider, false);
    }

    /**
     * Records the starting row in lastPosition and replaces the adapter and the layout manager.
     * Each call with addDivider adds one more divider decoration to the same list view.
     */
    private void initRecyclerView(int selectPosition, boolean addDivider, boolean wrapContent) {
        lastPosition = selectPosition;
        mAdapter = new DeviceParamAdapter(getContext(), mDeviceParamList, mActionCode, selectPosition);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if (wrapContent) {
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            mRecyclerView.setLayoutParams(layoutParams);
        }
        if (addDivider) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.list_view_divider_padding_line));
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Saves one GeneralParam on a background thread. A faultNo of 0 is success; then onPostExecute
     * copies the new value into mDevice.params, under the action code captured when the task was
     * created.
     */
    @SuppressLint("StaticFieldLeak")
    private void modifyDeviceParam(final int actionCode, final GeneralParam param, final int position) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only these five codes show a blocking waiting dialog; the others save without
                // one.
                if (actionCode == RECORD_RESOLUTION || actionCode == SOUND || actionCode == BRIGHTNESS
                        || actionCode == COLLISION_SENSITIVITY_ADJUST || actionCode == RECORD_DURATION) {
                    generalDialog = WaitingDialog.createGeneralDialog(getContext(), getContext().getString(R.string.comm_waiting));
                    generalDialog.show();
                }
                mIsModify = true;
            }

            @Override
            protected Integer doInBackground(Object[] objects) {
                // A blocking device call, which is why it runs in doInBackground and not on the
                // main thread.
                RspMsg rsp = mDevMgr.generalSaveParams(mDevice, param);
                int result = rsp.faultNo;
                VLog.v(TAG, "modifyDeviceParam;result:" + result + "data:" + rsp.dataStr);
                // A successful resolution change also tells the live manager the new row index.
                if (result == 0 && mActionCode == RECORD_RESOLUTION) {
                    AppLib.getInstance().liveMgr.notifyResRatioChanged(position);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // generalDialog may still be null when no code in this task has ever shown one,
                // hence the check.
                if (null != generalDialog)
                    generalDialog.dismiss();
                mIsModify = false;
                if (result == 0) {
                    switch (actionCode) {
                        case RECORD_RESOLUTION:
                            mDevice.params.graphicQC = position;
                            break;
                        case RECORD_FRAME:
                            mDevice.params.displayMode = position;
                            break;
                        case COLLISION_SENSITIVITY_ADJUST:
                            mDevice.params.gSensor = position;
                            break;
                        case POWER_OFF_SHUTDOWN:
                            mDevice.params.powerTime = position;
                            break;
                        case RECORD_DURATION:
                            // Stores the row's device value rather than its index, matching the
                            // comparison made in the click listener.
                            mDevice.params.parkingPower = mDeviceParamList.get(position).intValue;
                            break;
                        case CAR_STATIC_PARKING:
                            if (StringUtils.isEmpty(mInfo.parkingModeACC)) {
                                // Row 0 is stored as 2 and row 1 as 1. The ACC branch stores the
                                // exact parking_status string that was sent.
                                mDevice.params.parkingMode = position == 0 ? 2 : position;
                            } else {
                                mDevice.params.parkingModeACC = param.strParam.get("parking_status");
                            }
                            break;
                        case CAR_STALL:
                            // The stored status string is looked up again from the config list by
                            // row index.
                            mDevice.params.parkingModeACC = deviceConfig.getStringParamsOriginValue(position, deviceConfig.getCarStallModeList(getContext()));
                            break;
                        case BATTERY_PROTECT:
                            mDevice.params.powerGuardValue = position;
                            if (ipsDataView != null) {
                                ipsDataView.resetView(position);
                            }
                            break;
                        case AI_ALGORITHM:
                            // A non-negative sensitivity means the device uses the sensitivity
                            // field; otherwise a positive switch value means it uses the on/off
                            // field.
                            if (mDevice.params.aiAlgorithmSensitivity >= 0) {
                                mDevice.params.aiAlgorithmSensitivity = position;
                            } else if (mDevice.params.aiAlgorithmSwitch > 0) {
                                mDevice.params.aiAlgorithmSwitch = position;
                            }
                            break;
                        case SOUND:
                            // Stores the volume level that was sent, not the row index.
                            mDevice.params.sound = getLoudSpeakerWithPosition(position);
                            break;
                        case BRIGHTNESS:
                            mDevice.params.screenBrightnessLevel = position;
                            break;
                        case FORMAT_PERIODICALLY:
                            mDevice.params.format_periodically = mDeviceParamList.get(position).intValue;
                            break;
                        case COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                        case DRIVING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                            mDevice.params.gSensor100Level = mDeviceParamList.get(position).intValue;
                            break;
                        case PARKING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                            mDevice.params.gSensorParking100Level = mDeviceParamList.get(position).intValue;
                            break;
                        case CAPTURE_RELATION_VIDEO:
                            int[] array = NumUtil.getFetchVideoModeValueNew(position);
                            mDevice.params.eventBefore = array[0];
                            mDevice.params.eventAfter = array[1];
                            break;
                        default:
                            break;
                    }
                } else {
                    // On failure the adapter's current lastSelectedPosition is applied again and a
                    // short toast is shown; mDevice.params is not touched.
                    mAdapter.setSelectedPosition(mAdapter.lastSelectedPosition);
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
                // The AI settings view redraws from mDevice after every AI save, success or
                // failure.
                if (actionCode == AI_ALGORITHM && adasSmartSettingView != null) {
                    adasSmartSettingView.updateView(mDevice);
                }
            }
        });
    }

    /**
     * Sends one S601 menu command as a [key, value] pair through DEV_SET_SETTING. Unlike
     * modifyDeviceParam, it always shows the waiting dialog and moves the check mark only after a
     * 0 result.
     */
    @SuppressLint("StaticFieldLeak")
    private void setDeviceSetting(final String[] param, final int position) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                generalDialog = WaitingDialog.createGeneralDialog(getContext(), getContext().getString(R.string.comm_waiting));
                generalDialog.show();
            }

            @Override
            protected Integer doInBackground(Object[] objects) {
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(mDevice, AbsApi.DEV_SET_SETTING, param);
                return rsp.faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                generalDialog.dismiss();
                // The stored value for each S601 code is the row index (already clamped by the
                // caller), not the menu string.
                if (result == 0) {
                    mAdapter.setSelectedPosition(position);
                    switch (mActionCode) {
                        case CAR_STATIC_PARKING_S601:
                            mDevice.params.parkingModeS601 = position;
                            break;
                        case COLLISION_SENSITIVITY_ADJUST_S601:
                            mDevice.params.gSensor = position;
                            break;
                        case RECORD_DURATION_S601:
                            mDevice.params.parkingPower = position;
                            break;
                        case AUTOMATIC_BREATH_SCREEN_S601:
                            mDevice.params.automaticScreenTime = position;
                            break;
                        case BATTERY_PROTECT_S601:
                            mDevice.params.powerGuardValue = position;
                            break;
                    }
                } else {
                    // On failure a long toast is shown and the adapter re-applies its current
                    // lastSelectedPosition.
                    VToast.makeLong(R.string.comm_msg_save_failed);
                    mAdapter.setSelectedPosition(mAdapter.lastSelectedPosition);
                }
            }
        });
    }

    /**
     * Downloads the camera's IPS record into a per-device local file, then builds the IPS view on
     * the main thread. Does nothing for a null device.
     */
    @SuppressLint("StaticFieldLeak")
    public void downloadIpsData(Device device) {
        if (device == null) {
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // The local name is the IPS data directory plus the trimmed bssid plus ".txt", so
                // each device keeps its own file.
                String ipsFile = StorageMgr.IPS_DATA_FILE + FileUtils.forceTrimFileName(device.bssid) + ".txt";
                File file = new File(ipsFile);
                // Any older copy is deleted first, so the existence check after the download
                // reflects only this download.
                if (file.exists()) {
                    FileUtils.deleteFile(ipsFile);
                }
                // Download errors are only logged. onPostExecute still calls initIpsView whether
                // or not the file arrived.
                try {
                    device.getTransportLayer(Device.FILE_TP).download(
                            "IPSRecord.txt", file, null, device.isUnLimitBrandWidth());
                } catch (Exception e) {
                    VLog.v(TAG, e.getMessage());
                }
                if (file.exists()) {
                    VLog.v(TAG, "download ipsFile success!");
                } else {
                    VLog.v(TAG, "download ipsFile fail!");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                initIpsView();
            }
        });
    }

    /**
     * True only for a non-null device that reports an ACC connection.
     */
    private boolean isAAC() {
        return mDevice != null && mDevice.isConnectACC;
    }

    /**
     * Returns null for SCREE_SAVER and for any unknown code.
     */
    public String getTitle() {
        switch (mActionCode) {
            case RECORD_RESOLUTION:
                return getContext().getString(R.string.device_setting_record_resolution);
            case COLLISION_SENSITIVITY_ADJUST_S601:
            case COLLISION_SENSITIVITY_ADJUST:
            case COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                return getContext().getString(R.string.device_setting_collision_sensitivity_adjust);
            case POWER_OFF_SHUTDOWN:
                return getContext().getString(R.string.setting_lable_camera_power_time);
            case CAR_STATIC_PARKING:
                return getContext().getString(R.string.device_setting_car_static_parking);
            case RECORD_DURATION:
            case RECORD_DURATION_S601:
                return getContext().getString(R.string.device_setting_record_duration);
            case CAPTURE_RELATION_VIDEO:
                return getContext().getString(R.string.device_setting_capture_relation_video);
            case CAR_STATIC_PARKING_S601:
                return getContext().getString(R.string.device_setting_car_stall);
            case RECORD_FRAME:
                return getContext().getString(R.string.device_setting_record_frame);
            case CAR_STALL:
                // A powerGuardValue other than -1 selects the engine-off title; otherwise the
                // car-stall title is used.
                return getContext().getString(mDevice.params.powerGuardValue != -1 ? R.string.device_setting_car_flame_out : R.string.device_setting_car_stall);
            case AUTOMATIC_BREATH_SCREEN_S601:
                return getContext().getString(R.string.automatic_screen_time);
            case AI_ALGORITHM:
                return getContext().getString(R.string.title_aigorithm_tips);
            case SOUND:
                return getContext().getString(R.string.device_setting_speaker_volume);
            case BRIGHTNESS:
                return getContext().getString(R.string.device_setting_screen_brightness_level);
            case FORMAT_PERIODICALLY:
                return getContext().getString(R.string.device_setting_format_sd_card_periodically);
            case BATTERY_PROTECT_S601:
            case BATTERY_PROTECT:
                return getContext().getString(R.string.device_setting_battery_protect);
            case DRIVING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                return getContext().getString(R.string.title_g_sensor_driving);
            case PARKING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                return getContext().getString(R.string.title_g_sensor_parking);
            case SCREE_SAVER:
            default:
                break;
        }
        return null;
    }

    /**
     * Only the AI settings view has anything to release; the other modes need no teardown here.
     */
    public void onDestroy() {
        if (adasSmartSettingView != null) adasSmartSettingView.onDestroy();
    }

    /**
     * Builds the rows for the current action code. A null or disconnected device stops here before
     * any adapter exists. Because the init methods append, each extra call adds a second set of
     * rows.
     */
    public void refreshData() {
        if (mDevice == null || !mDevice.isConnected) {
            VLog.v(TAG, "device is null or disconnected");
            return;
        }
        switch (mActionCode) {
            case RECORD_RESOLUTION:
                initRecordResolution();
                break;
            case COLLISION_SENSITIVITY_ADJUST_S601:
            case COLLISION_SENSITIVITY_ADJUST:
                initCollisionSensitivityAdjust();
                break;
            case CAR_STATIC_PARKING_S601:
                initCarStaticParkingS601();
                break;
            case AUTOMATIC_BREATH_SCREEN_S601:
                initAutomaticBreathScreen();
                break;
            case POWER_OFF_SHUTDOWN:
                initPowerOffShutdown();
                break;
            case CAR_STATIC_PARKING:
                // These two init methods match the two branches of the CAR_STATIC_PARKING click
                // case, both chosen by whether parkingModeACC is empty.
                if (StringUtils.isEmpty(mInfo.parkingModeACC)) {
                    initCarStaticParking();
                } else {
                    initCarStall();
                }
                break;
            case RECORD_DURATION_S601:
            case RECORD_DURATION:
                initRecordDuration();
                break;
            case CAPTURE_RELATION_VIDEO:
                mTvDeviceParamDes.setVisibility(VISIBLE);
                mTvDeviceParamDes.setText(getContext().getString(R.string.capture_relation_video_des));
                initCaptureRelationVideo();
                break;
            case RECORD_FRAME:
                mTvDeviceParamDes.setVisibility(VISIBLE);
                mTvDeviceParamDes.setText(getContext().getString(R.string.record_frame_des));
                initRecordFrame();
                break;
            case CAR_STALL:
                initCarStall();
                break;
            case AI_ALGORITHM:
                initAdasSmartSettingView();
                break;
            case SCREE_SAVER:
                initScreenSaver();
                break;
            case SOUND:
                initSound();
                break;
            case BRIGHTNESS:
                initBrightness();
                break;
            case FORMAT_PERIODICALLY:
                initFormatPeriodically();
                break;
            case BATTERY_PROTECT_S601:
            case BATTERY_PROTECT:
                initBatteryProtect();
                break;
            case COLLISION_SENSITIVITY_ADJUST_100LEVEL:
            case DRIVING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                initCollisionSensitivityAdjust100Level(false);
                break;
            case PARKING_COLLISION_SENSITIVITY_ADJUST_100LEVEL:
                initCollisionSensitivityAdjust100Level(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds three rows: a default row with a title only, an empty row, and an add row marked
     * custom, which opens the picture picker. Row 0 is checked.
     */
    private void initScreenSaver() {
        mTvDeviceParamDes.setVisibility(VISIBLE);
        mTvDeviceParamDes.setText(R.string.tips_not_connect_hicar_in_screen_saver);
        ScreenSaverParam defaultParam = new ScreenSaverParam();
        defaultParam.title = "熄屏界面";
        // With no title, description or image path, its holder hides both texts and shows the
        // placeholder image.
        ScreenSaverParam customParam = new ScreenSaverParam();

        ScreenSaverParam addParam = new ScreenSaverParam();
        addParam.title = "个性化屏保界面";
        addParam.description = "设置自定义屏保显示界面";
        addParam.custom = true;

        mDeviceParamList.add(defaultParam);
        mDeviceParamList.add(customParam);
        mDeviceParamList.add(addParam);
        initRecyclerView(0);
    }

    /**
     * Rows come from a string array. The selected row is the volume bucket from
     * getLoudSpeakerPosition, so the array is expected to have at least four entries.
     */
    private void initSound() {
        String[] sounds = getContext().getResources().getStringArray(R.array.gravity_sensor_mode);
        for (String s : sounds) {
            AbstractParam abstractParam = new AbstractParam();
            abstractParam.title = s;
            mDeviceParamList.add(abstractParam);
        }
        initRecyclerView(getLoudSpeakerPosition());
    }

    /**
     * The entry point that must run before the view shows anything. The device must be non-null
     * because its params are read at once.
     */
    public void setParameters(Device device, int actionCode) {
        this.mDevice = device;
        this.mInfo = device.params;
        this.mActionCode = actionCode;
        deviceConfig = DeviceConfigFactory.getConfig(device);
        mDevMgr = AppLib.getInstance().devMgr;
        // Builds the rows immediately with the values cached in device.params; nothing is fetched
        // from the camera here.
        refreshData();
    }

    /**
     * One list row. title is the shown text, originValue is the string sent for status-type
     * settings, and intValue is the number sent for value-type settings and the custom g-sensor
     * level.
     */
    private static class AbstractParam {
        String title;
        String originValue;
        int intValue;
    }

    /**
     * Adds an optional second line, which DeviceParamViewHolder hides when it is null or empty.
     */
    private static class DeviceParam extends AbstractParam {
        String subDesc;
    }

    /**
     * Carries the preview size in pixels, already converted from dp in initRecordFrame.
     */
    private static class RecordFrameParam extends AbstractParam {
        int width;
        int height;
    }

    /**
     * custom marks the row whose image opens the picture picker; imagePath, when set, is loaded
     * instead of the default drawable.
     */
    private static class ScreenSaverParam extends AbstractParam {
        String imagePath;
        String description;
        boolean custom;
    }

    /**
     * Draws the shared row list for one action code. The code, not the row, decides the holder
     * type, except for the last row under the 100-level codes.
     */
    private static final class DeviceParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private List<AbstractParam> deviceParamList;
        private int actionCode;
        private OnItemClickListener onItemClickListener;
        private final int TYPE_RECORD_FRAME = 0;
        private final int TYPE_DEVICE_PARAM = 1;
        private final int TYPE_SCREE_SAVER = 2;
        private final int TYPE_GSENSOR_LEVEL = 3;
        /**
         * Rows with no entry read as false, so only rows put as true show a check mark.
         */
        SparseBooleanArray itemSelectedMap = new SparseBooleanArray();
        /**
         * Read directly by the outer click listener to skip taps on the current row.
         */
        private int lastSelectedPosition = 0;

        DeviceParamAdapter(Context context, List<AbstractParam> deviceParamList, int actionCode, int position) {
            this.deviceParamList = deviceParamList;
            this.actionCode = actionCode;
            this.inflater = LayoutInflater.from(context);
            // An initial position of -1, used when no row matches, marks nothing visible.
            itemSelectedMap.put(position, true);
            lastSelectedPosition = position;
        }

        private AbstractParam getItem(int position) {
            return deviceParamList.get(position);
        }

        private boolean supportGSensorCustomLevel() {
            return actionCode == COLLISION_SENSITIVITY_ADJUST_100LEVEL ||
                    actionCode == DRIVING_COLLISION_SENSITIVITY_ADJUST_100LEVEL ||
                    actionCode == PARKING_COLLISION_SENSITIVITY_ADJUST_100LEVEL;
        }

        /**
         * Puts the previous row as unchecked, then the new one as checked, and redraws both.
         * lastSelectedPosition then moves to the new row. Click handling compares against this
         * field to ignore taps on the current row.
         */
        void setSelectedPosition(int position) {
            itemSelectedMap.put(lastSelectedPosition, false);
            itemSelectedMap.put(position, true);
            // Both rows are redrawn. The old one loses its check mark and, for the slider row, its
            // seek bar hides or shows through bindItem.
            notifyItemChanged(position);
            notifyItemChanged(lastSelectedPosition);
            lastSelectedPosition = position;
        }

        @Override
        public int getItemCount() {
            return deviceParamList.size();
        }

        /**
         * RECORD_FRAME and SCREE_SAVER use one holder type for every row. The 100-level codes use
         * the slider holder for the last row only.
         */
        @Override
        public int getItemViewType(int position) {
            if (actionCode == RECORD_FRAME) {
                return TYPE_RECORD_FRAME;
            }
            if (actionCode == SCREE_SAVER) {
                return TYPE_SCREE_SAVER;
            }
            if (supportGSensorCustomLevel() && position == getItemCount() - 1) {
                return TYPE_GSENSOR_LEVEL;
            }
            return TYPE_DEVICE_PARAM;
        }

        /**
         * bindItem runs before the title and check mark are set, so a subclass gets the selected
         * state while it binds.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final AbstractParam deviceParam = getItem(position);
            if (holder instanceof BaseDeviceParamViewHolder) {
                BaseDeviceParamViewHolder deviceParamViewHolder = (BaseDeviceParamViewHolder) holder;
                deviceParamViewHolder.bindItem(deviceParam, itemSelectedMap.get(position));
                deviceParamViewHolder.titleView.setText(deviceParam.title);
                deviceParamViewHolder.checkBox.setChecked(itemSelectedMap.get(position));
            }
        }

        /**
         * Inflates the layout that matches the type from getItemViewType; any unmatched type falls
         * back to the plain parameter row.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_RECORD_FRAME) {
                return new RecordFrameViewHolder(inflater.inflate(R.layout.device_setting_record_frame_list_item, parent, false));
            } else if (viewType == TYPE_SCREE_SAVER) {
                return new ScreenSaverViewHolder(inflater.inflate(R.layout.device_setting_screen_saver_list_item, parent, false));
            } else if (viewType == TYPE_GSENSOR_LEVEL) {
                return new GSensorLevelViewHolder(inflater.inflate(R.layout.device_setting_gsensor_level_list_item, parent, false));
            } else {
                return new DeviceParamViewHolder(inflater.inflate(R.layout.device_setting_param_list_item, parent, false));
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        interface OnItemClickListener {
            void onItemClick(View itemView, int position);
        }

        /**
         * Finds the shared title and check mark views and makes the whole row clickable.
         */
        abstract class BaseDeviceParamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            CheckBox checkBox;

            BaseDeviceParamViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_param_title);
                checkBox = itemView.findViewById(R.id.cb_change_param);
                itemView.setOnClickListener(this);
            }

            /**
             * By default ignores the selected state and defers to bindParam; the slider holder
             * overrides it to show or hide its bar.
             */
            void bindItem(AbstractParam deviceParam, boolean isSelected) {
                bindParam(deviceParam);
            }

            void bindParam(AbstractParam deviceParam) {

            }

            @Override
            public void onClick(View view) {
                // Reports the holder's adapter position, which is the index into the shared row
                // list.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }

        /**
         * A plain text row. A description is shown only for DeviceParam rows with a non-empty
         * subDesc.
         */
        private class DeviceParamViewHolder extends BaseDeviceParamViewHolder {
            private TextView descView;

            DeviceParamViewHolder(View itemView) {
                super(itemView);
                descView = itemView.findViewById(R.id.tv_param_des);
            }

            @Override
            void bindParam(AbstractParam deviceParam) {
                super.bindParam(deviceParam);
                if (deviceParam instanceof DeviceParam) {
                    String subDesc = ((DeviceParam) deviceParam).subDesc;
                    if ((subDesc == null || subDesc.isEmpty())) {
                        descView.setVisibility(GONE);
                    } else {
                        descView.setVisibility(VISIBLE);
                        descView.setText(subDesc);
                    }
                }
            }
        }

        /**
         * Sets the preview frame to the row's stored size. The cast relies on initRecordFrame
         * adding only RecordFrameParam rows.
         */
        private class RecordFrameViewHolder extends BaseDeviceParamViewHolder {
            View frameView;

            RecordFrameViewHolder(View itemView) {
                super(itemView);
                this.frameView = itemView.findViewById(R.id.record_frame_view);
            }

            @Override
            void bindParam(AbstractParam deviceParam) {
                RecordFrameParam recordFrameParam = (RecordFrameParam) deviceParam;
                ViewGroup.LayoutParams layoutParams = frameView.getLayoutParams();
                layoutParams.width = recordFrameParam.width;
                layoutParams.height = recordFrameParam.height;
                frameView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Shows a screen-saver preview image with its title and description.
         */
        private class ScreenSaverViewHolder extends BaseDeviceParamViewHolder {
            private ImageView imageView;
            private TextView descView;
            private ScreenSaverParam param;

            ScreenSaverViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_screen_save);
                descView = itemView.findViewById(R.id.tv_bottom_desc);
                // Only the custom row opens the picture picker; the cast requires the hosting
                // context to be a FragmentActivity.
                imageView.setOnClickListener(v -> {
                    if (param != null && param.custom) {
                        new PicSelectAndCropDialog((FragmentActivity) imageView.getContext()).show();
                    }
                });
            }

            @Override
            void bindParam(AbstractParam deviceParam) {
                super.bindParam(deviceParam);
                param = (ScreenSaverParam) deviceParam;
                // A stored image path is loaded with Glide; otherwise the placeholder drawable is
                // shown. Empty texts are hidden.
                if (!TextUtils.isEmpty(param.imagePath)) {
                    GlideUtils.loadImage(imageView.getContext(), param.imagePath, imageView);
                } else {
                    imageView.setImageResource(R.drawable.bg_custom_scree_save);
                }
                titleView.setText(param.title);
                descView.setText(param.description);
                ViewUtils.fillVisibleOrGone(!TextUtils.isEmpty(param.title), titleView);
                ViewUtils.fillVisibleOrGone(!TextUtils.isEmpty(param.description), descView);
            }
        }

        /**
         * The custom g-sensor row, whose slider is visible only while the row is selected.
         */
        private class GSensorLevelViewHolder extends BaseDeviceParamViewHolder {
            GSensorSeekBar seekBar;

            GSensorLevelViewHolder(View itemView) {
                super(itemView);
                seekBar = itemView.findViewById(R.id.gsensor_seek_bar);
                // Progress runs from 0 to 99 and the level is progress plus one, so levels run
                // from 1 to 100.
                seekBar.setMax(99);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        // Only a visible bar, meaning the selected row, reports a change.
                        if (bar.getVisibility() == VISIBLE) {
                            int position = getAdapterPosition();
                            AbstractParam param = getItem(position);
                            // The new level is written into the shared row before the listener
                            // runs, so the click handler and onPostExecute both read it from
                            // mDeviceParamList.
                            param.intValue = bar.getProgress() + 1;
                            if (onItemClickListener != null) {
                                // Passing the bar instead of the item view is how the listener
                                // recognizes a slider release.
                                onItemClickListener.onItemClick(bar, position);
                            }
                        }
                    }
                });
            }

            @Override
            void bindItem(AbstractParam deviceParam, boolean isSelected) {
                super.bindItem(deviceParam, isSelected);
                // The bar is placed at the row's level minus one; for example, level 65 gives
                // progress 64.
                if (isSelected) {
                    seekBar.setVisibility(VISIBLE);
                    seekBar.setProgress(deviceParam.intValue - 1);
                } else {
                    seekBar.setVisibility(GONE);
                }
            }
        }
    }
}
