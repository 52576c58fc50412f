/*
 * A custom view that shows a device's ADAS setting and turns user input into parameter change
 * requests. initView looks up the child views and registers this class as checked-change and click
 * listener. updateView(Device) stores the device and renders the switch, the high and low rows and
 * the install-guide row from aiAlgorithmSensitivity and aiAlgorithmSwitch. Toggles and row taps
 * build a GeneralParam and pass it, with a model code, to
 * AdasSmartSettingCallBack.switchAdasModel; the view never changes the device itself. onDestroy
 * must be called by the owner to record statistics, and onDetachedFromWindow clears the dialog and
 * both callbacks.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.statistic.model.AbsStatisticInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.widget.dialog.AdasSettingTipsDialog;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AdasSmartSettingView extends BaseCustomView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AdasSmartSettingView";

    /**
     * Created on first use by showAdasItemTipsDialog and reused for every item afterwards.
     */
    private AdasSettingTipsDialog tipsDialog;
    private SwitchButton switchAdas;
    private CheckBox cbAdasHigh;
    private CheckBox cbAdasLow;
    private SwitchButton switchCarFront;
    private SwitchButton switchFrontCarStart;
    private SwitchButton switchDriveUnderPressure;
    private SwitchButton switchGreenLight;
    private SwitchButton switchPedestrianApproach;

    private ConstraintLayout clAdasAdvancedSettings;
    private LinearLayout llAdasAdvancedItem;
    private ConstraintLayout clAdasHigh;
    private ConstraintLayout clAdasLow;
    private TextView tvCarFront;
    private TextView tvFrontCarStart;
    private TextView tvDriveUnderPressure;
    private TextView tvGreenLight;
    private TextView tvPedestrianApproach;
    private ConstraintLayout clGuideInstall;

    /**
     * Run when the install-guide row is tapped; onClick does nothing at all while this is null.
     */
    private VoidAction navigationGuideInstall;
    private AdasSmartSettingCallBack settingCallBack;
    /**
     * Set by updateView; onCheckedChanged and onDestroy read its params and devUuid.
     */
    private Device device;

    public AdasSmartSettingView(@NonNull Context context) {
        super(context);
    }

    public AdasSmartSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdasSmartSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adas_smart_setting_layout;
    }

    /**
     * update is called before show, so tapping another item while the dialog is open switches its
     * content instead of opening a second dialog.
     */
    private void showAdasItemTipsDialog(int position) {
        if (tipsDialog == null) {
            tipsDialog = new AdasSettingTipsDialog(getContext());
        }
        tipsDialog.update(position);
        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
        }
    }

    void bindListeners() {
        switchAdas.setOnCheckedChangeListener(this);
        switchCarFront.setOnCheckedChangeListener(this);
        switchFrontCarStart.setOnCheckedChangeListener(this);
        switchDriveUnderPressure.setOnCheckedChangeListener(this);
        switchGreenLight.setOnCheckedChangeListener(this);
        switchPedestrianApproach.setOnCheckedChangeListener(this);

        clAdasHigh.setOnClickListener(this);
        clAdasLow.setOnClickListener(this);
        tvCarFront.setOnClickListener(this);
        tvFrontCarStart.setOnClickListener(this);
        tvDriveUnderPressure.setOnClickListener(this);
        tvGreenLight.setOnClickListener(this);
        tvPedestrianApproach.setOnClickListener(this);
        clGuideInstall.setOnClickListener(this);

        // The title, arrow and subtitle of the advanced section share one click action that folds
        // the item list open or closed.
        findViewById(R.id.tv_advanced_settings_title).setOnClickListener(this);
        findViewById(R.id.tv_advanced_settings_arrow_right).setOnClickListener(this);
        findViewById(R.id.tv_advanced_settings_subtitle).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        switchAdas = findViewById(R.id.adas_switch);
        cbAdasHigh = findViewById(R.id.cb_adas_high);
        cbAdasLow = findViewById(R.id.cb_adas_low);
        switchCarFront = findViewById(R.id.sb_adas_car_front);
        switchFrontCarStart = findViewById(R.id.sb_adas_front_car_start);
        switchDriveUnderPressure = findViewById(R.id.sb_adas_drive_under_pressure);
        switchGreenLight = findViewById(R.id.sb_adas_green_light);
        switchPedestrianApproach = findViewById(R.id.sb_adas_pedestrian_approach);
        tvCarFront = findViewById(R.id.tv_car_front);
        tvFrontCarStart = findViewById(R.id.tv_front_car_start);
        tvDriveUnderPressure = findViewById(R.id.tv_drive_under_pressure);
        tvGreenLight = findViewById(R.id.tv_green_light);
        tvPedestrianApproach = findViewById(R.id.tv_pedestrian_approach);

        clAdasHigh = findViewById(R.id.cl_adas_high);
        clAdasLow = findViewById(R.id.cl_adas_low);
        clAdasAdvancedSettings = findViewById(R.id.cl_adas_advanced_settings);
        clGuideInstall = findViewById(R.id.cl_guide_install);
        llAdasAdvancedItem = findViewById(R.id.ll_adas_advanced_item);

        bindListeners();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (settingCallBack == null) {
            return;
        }
        // Only the main switch is handled; the item switches are registered too but produce no
        // call here.
        if (buttonView.getId() == R.id.adas_switch) {
            DeviceParamInfo info = device.params;
            // A sensitivity value of 0 or more selects the sensitivity parameter; otherwise a
            // positive switch value selects the on/off parameter, and if neither holds no request
            // is sent. Example: sensitivity -1, switch 1, user turns it off gives
            // ai_algorithm_switch=off with model 2.
            if (info.aiAlgorithmSensitivity >= 0) {
                // Model 0 goes with high and 2 with off, the same codes updateView reads from
                // aiAlgorithmSensitivity.
                int model = switchAdas.isChecked() ? 0 : 2;
                GeneralParam generalParam = new GeneralParam.Builder().param("ai_algorithm_sensitivity", switchAdas.isChecked() ? "high" : "off").build();
                settingCallBack.switchAdasModel(generalParam, model);
            } else if (info.aiAlgorithmSwitch > 0) {
                int model = switchAdas.isChecked() ? 1 : 2;
                GeneralParam generalParam = new GeneralParam.Builder().param("ai_algorithm_switch", switchAdas.isChecked() ? "on" : "off").build();
                settingCallBack.switchAdasModel(generalParam, model);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both callbacks must be set, even for the purely local actions such as showing tips or
        // expanding the list.
        if (settingCallBack == null || navigationGuideInstall == null) {
            return;
        }
        // Visibility is flipped between VISIBLE and GONE, so each tap reverses the previous one.
        if (id == R.id.tv_advanced_settings_title || id == R.id.tv_advanced_settings_arrow_right || id == R.id.tv_advanced_settings_subtitle) {
            llAdasAdvancedItem.setVisibility(llAdasAdvancedItem.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_car_front) {
            // The positions 0 to 4 passed to the dialog follow the order car front, front car
            // start, drive under pressure, green light, pedestrian approach.
            showAdasItemTipsDialog(0);
        } else if (id == R.id.tv_front_car_start) {
            showAdasItemTipsDialog(1);
        } else if (id == R.id.tv_drive_under_pressure) {
            showAdasItemTipsDialog(2);
        } else if (id == R.id.tv_green_light) {
            showAdasItemTipsDialog(3);
        } else if (id == R.id.tv_pedestrian_approach) {
            showAdasItemTipsDialog(4);
        } else if (id == R.id.cl_guide_install) {
            navigationGuideInstall.invoke();
        } else if (id == R.id.cl_adas_high) {
            // Tapping the row that is already selected sends nothing; the checkboxes are not
            // changed here and only follow the device on the next updateView.
            if (cbAdasHigh.isChecked()) {
                return;
            }
            GeneralParam generalParam = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "high").build();
            settingCallBack.switchAdasModel(generalParam, 0);
        } else if (id == R.id.cl_adas_low) {
            if (cbAdasLow.isChecked()) {
                return;
            }
            GeneralParam generalParam = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "low").build();
            settingCallBack.switchAdasModel(generalParam, 1);
        }
    }

    /**
     * Records the ADAS switch state and, when it is on, the sensitivity, where ON means the high
     * checkbox is checked. It returns without recording if initView has not run or updateView was
     * never called.
     */
    public void onDestroy() {
        if (switchAdas == null || device == null) {
            return;
        }
        List<AbsStatisticInfo> statisticInfoList = new ArrayList<>();
        boolean checked = switchAdas.isChecked();
        StatisticStatusInfo statusInfo = new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_ADAS_SWITCH, device.devUuid, (checked ? StatisticConstant.STATUS_ON_OFF.ON : StatisticConstant.STATUS_ON_OFF.OFF).value);
        statisticInfoList.add(statusInfo);
        if (checked) {
            StatisticStatusInfo sensitivityStatusInfo = new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_ADAS_SENSITIVITY, device.devUuid, (cbAdasHigh.isChecked() ? StatisticConstant.STATUS_ON_OFF.ON : StatisticConstant.STATUS_ON_OFF.OFF).value);
            statisticInfoList.add(sensitivityStatusInfo);
        }
        AppLib.getInstance().statisticMgr.addStatisticEventList(statisticInfoList);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The dialog is dismissed and dropped only when it is showing; a hidden dialog object is
        // kept.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        // Clearing the callbacks makes any later toggle or click a no-op.
        settingCallBack = null;
        navigationGuideInstall = null;
        super.onDetachedFromWindow();
    }

    public void setNavigationGuideInstallAction(VoidAction navigationGuideInstallAction) {
        this.navigationGuideInstall = navigationGuideInstallAction;
    }

    public void setSettingCallBack(AdasSmartSettingCallBack settingCallBack) {
        this.settingCallBack = settingCallBack;
    }

    /**
     * Must be called before the user can toggle the main switch, because onCheckedChanged reads
     * device.params.
     */
    public void updateView(Device device) {
        this.device = device;
        DeviceParamInfo info = device.params;
        VLog.d(TAG, "paramInfo = " + info);
        // The listener is removed around setChecked so rendering the device state does not send a
        // change request back to the device.
        switchAdas.setOnCheckedChangeListener(null);
        // Example: sensitivity 1 turns the switch on, shows both rows and checks only the low
        // checkbox; sensitivity -1 with switch 1 turns it on and hides both rows.
        switchAdas.setChecked(info.aiAlgorithmSensitivity == 0 || info.aiAlgorithmSensitivity == 1 || info.aiAlgorithmSwitch == 1);
        switchAdas.setOnCheckedChangeListener(this);
        if (info.aiAlgorithmSensitivity == 0 || info.aiAlgorithmSensitivity == 1) {
            clAdasHigh.setVisibility(VISIBLE);
            clAdasLow.setVisibility(VISIBLE);
            clAdasAdvancedSettings.setVisibility(GONE);
            cbAdasHigh.setChecked(info.aiAlgorithmSensitivity == 0);
            cbAdasLow.setChecked(info.aiAlgorithmSensitivity == 1);
        } else {
            clAdasHigh.setVisibility(GONE);
            clAdasLow.setVisibility(GONE);
            clAdasAdvancedSettings.setVisibility(GONE);
        }
        // The install-guide row is shown unless either value equals 2; for example sensitivity 2
        // hides it, and sensitivity -1 with switch 1 shows it.
        boolean visible = info.aiAlgorithmSensitivity != 2 && info.aiAlgorithmSwitch != 2;
        ViewUtils.fillVisibleOrGone(visible, clGuideInstall);
    }

    /**
     * Implemented by the owner to apply the requested parameter; model is 0 for high, 1 for low or
     * on, and 2 for off, as sent by this view.
     */
    public interface AdasSmartSettingCallBack {
        void switchAdasModel(GeneralParam param, int model);
    }
}
