/*
 * Shows two password prompts for a device on the playback screen: a forced-change dialog and an
 * optional reminder dialog. Each prompt can open a device settings activity with extras that start
 * it in password-change mode. The reminder is shown at most once per device: either of its buttons
 * stores a per-uuid flag in VParams, and isAlreadyShow reads that flag back. Some devices skip the
 * reminder altogether through VerConstant. destroy sets isFinish and drops its references, and
 * each entry point and dialog callback checks isFinish before touching activity or device.
 */
package com.bririrex.app.ui.handlerbean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.activity.DeviceSettingUI6S3Activity;
import com.bririrex.app.ui.widget.dialog.ForceModifyPwdDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

/**
 * 播放界面密码相关处理类
 */
public class PlaybackPasswordHandler {
    private static final String TAG = "PlaybackPasswordHandler";
    private Activity activity;
    private SimpleDialog dialog;
    private Device device;
    private ForceModifyPwdDialog forceModifyPwdDialog;
    /**
     * Set only by destroy and never reset, so a destroyed handler stays inert.
     */
    private boolean isFinish = false;
    private PasswordCallback callback;

    /**
     * Only stores the references; no dialog appears until showForceModifyDialog or
     * showModifyDevicePassword is called.
     */
    public PlaybackPasswordHandler(Activity activity, Device device, PasswordCallback callback) {
        this.activity = activity;
        this.device = device;
        this.callback = callback;
    }

    /**
     * The flag is set before the references are cleared, so any dialog callback that runs later
     * returns early instead of reading a null activity or device.
     */
    public void destroy() {
        isFinish = true;
        activity = null;
        device = null;
        callback = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (forceModifyPwdDialog != null) {
            forceModifyPwdDialog.dismiss();
        }
    }

    /**
     * Returns true when the reminder should be suppressed, either because VerConstant opts this
     * device out or because the stored flag is true. The flag defaults to false for a device that
     * was never prompted. A non-null device is required.
     */
    public boolean isAlreadyShow() {
        if (VerConstant.isNotShowModifyPwdDialog(device)) {
            return true;
        }
        // For a devUuid of abc the key is remind_modify_camera_passwordabc_tagboolean, so each
        // device keeps its own flag.
        boolean showDialog = (Boolean) VParams.getParam(String.format("remind_modify_camera_password%s_tagboolean", device.devUuid), false);
        return showDialog;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Returns without action after destroy or while the previous forced dialog is still visible;
     * otherwise it builds a new dialog and replaces the stored reference.
     */
    public void showForceModifyDialog() {
        if (isFinish) {
            return;
        }
        if (forceModifyPwdDialog != null && forceModifyPwdDialog.isShowing()) {
            return;
        }
        forceModifyPwdDialog = new ForceModifyPwdDialog(activity, new ForceModifyPwdDialog.ForceModifyPwdCallBack() {
            @Override
            public void onSetCustom(Dialog dialog) {
                if (isFinish) {
                    return;
                }
                // Opens settings in forced-change mode with a suggested name built from the
                // trimmed device name; no default password extra is added here.
                Intent intent = new Intent(activity, DeviceSettingNewActivity.class);
                intent.putExtra("extra_uuid", device.devUuid);
                intent.putExtra("extra_bssid", device.bssid);
                intent.putExtra("key_force_modify_password", true);
                intent.putExtra("key_default_name", "HiLink-CAMERA-" + device.getName().trim());
                activity.startActivity(intent);
                // The dialog is dismissed only after the settings activity has been started.
                dialog.dismiss();
            }

            @Override
            public void onUseDefault(Dialog dialog) {
                if (isFinish) {
                    return;
                }
                Intent intent = new Intent(activity, DeviceSettingNewActivity.class);
                intent.putExtra("extra_uuid", device.devUuid);
                intent.putExtra("extra_bssid", device.bssid);
                intent.putExtra("key_force_modify_password", true);
                intent.putExtra("key_default_name", "HiLink-CAMERA-" + device.getName().trim());
                // Same intent as onSetCustom, plus the fixed string returned by getDefaultPwd
                // below.
                intent.putExtra("key_default_pwd", getDefaultPwd());
                activity.startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public String getDefaultPwd() {
                return "1234567890";
            }
        });
        forceModifyPwdDialog.show();
    }

    /**
     * Returns without showing anything after destroy, when isAlreadyShow reports the reminder was
     * already handled, or while the previous reminder is still visible.
     */
    public void showModifyDevicePassword() {
        if (isFinish || isAlreadyShow()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new SimpleDialog(activity);
        dialog.setSimpleDes(R.string.first_link_camera_remind_modify_password);
        dialog.setSimpleConfirmTxt(R.string.modify_camera_password_confirm);
        dialog.setSimpleCancelTxt(R.string.modify_camera_password_cancel);
        dialog.setDesScrollable(false);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onCancel(SimpleDialog dialog) {
                super.onCancel(dialog);
                if (isFinish) {
                    return;
                }
                // Declining is counted as its own statistic event, separate from the confirm
                // event.
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_WIFI_WITH_HOLD));
                // The flag is stored on cancel as well as on confirm, so a declined reminder is
                // not shown again for this device.
                VParams.putParam(String.format("remind_modify_camera_password%s_tagboolean", device.devUuid), true);
                if(callback != null){
                    callback.onCancel();
                }
            }

            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                if (isFinish) {
                    return;
                }
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_WIFI_IMMEDIATELY));
                VParams.putParam(String.format("remind_modify_camera_password%s_tagboolean", device.devUuid), true);
                Intent intent;
                // The device type chosen by isMStarDevice opens a different settings activity.
                // Both branches pass the same three extras, using key_modify_password rather than
                // the forced-change key.
                if(VerConstant.isMStarDevice(device)){
                    intent = new Intent(activity, DeviceSettingUI6S3Activity.class);
                    intent.putExtra("extra_uuid", device.devUuid);
                    intent.putExtra("extra_bssid", device.bssid);
                    intent.putExtra("key_modify_password", true);
                }else {
                    intent = new Intent(activity, DeviceSettingNewActivity.class);
                    intent.putExtra("extra_uuid", device.devUuid);
                    intent.putExtra("extra_bssid", device.bssid);
                    intent.putExtra("key_modify_password", true);
                }
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * The handler invokes onCancel after the user declines the reminder.
     */
    public static abstract class PasswordCallback {
        public abstract boolean isPreview();
        public abstract void onCancel();
    }
}
