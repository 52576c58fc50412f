/*
 * Shows a one-time prompt asking the user to run ADAS validation for a device, and on confirm
 * opens a CommonFragmentActivity screen for that device. isNeedShow combines device capability, an
 * in-memory dismissed flag and a persisted per-device setting. showAdasValidateDialog builds the
 * dialog once and reuses it, and destroy stops further navigation and releases the activity and
 * device.
 */
package com.bririrex.app.ui.handlerbean;

import android.app.Activity;
import android.os.Bundle;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.activity.CommonFragmentActivity;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

/**
 * 是否启用AdasValidate
 *
 */
public class AdasValidateHandler {

    private Activity activity;
    private Device device;
    private SimpleDialog simpleDialog;
    private boolean isFinish = false;

    public AdasValidateHandler(Activity activity, Device device) {
        this.activity = activity;
        this.device = device;
    }

    public void destroy() {
        isFinish = true;
        activity = null;
        device = null;
        if (simpleDialog != null && simpleDialog.isShowing()) {
            simpleDialog.dismiss();
            simpleDialog = null;
        }
    }

    /**
     * 调用显示对话框接口前可调用此接口确定是否处理
     */
    public boolean isNeedShow() {
        DeviceParamInfo params = device.params;
        // The feature counts as present when the sensitivity is any non-negative value or the
        // switch is above zero, so sensitivity 0 with switch 0 still qualifies.
        boolean hasFunction = params.aiAlgorithmSensitivity >= 0 || params.aiAlgorithmSwitch > 0;
        // The persisted flag is keyed per device by its uuid and defaults to false, so a device
        // with no stored choice is prompted.
        return hasFunction && !device.isHasShowAdasValidateDialog && !(Boolean) VParams.getParam(String.format("remind_modify_camera_adas_validate%s_tagboolean",device.devUuid),false);

    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * 需要时显示ADAS校准提示框
     */
    public void showAdasValidateDialog(){
        if (!isFinish && isNeedShow()) {
            // Built only on the first call and reused afterwards; its listener reads the current
            // device field, so setDevice changes what the buttons act on.
            if (simpleDialog == null) {
                simpleDialog = new SimpleDialog(activity);
                simpleDialog.setSimpleDes(activity.getString(R.string.tips_now_validate_location_camera_desc));
                simpleDialog.setSimpleConfirmTxt(activity.getString(R.string.label_now_validate));
                simpleDialog.setSimpleCancelTxt(activity.getString(R.string.label_next_talk_about));
                simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                    @Override
                    public void onCancel(SimpleDialog dialog) {
                        super.onCancel(dialog);
                        // Only this Device object is marked, so the prompt stays hidden for it
                        // while the object lives, but the persisted setting is left untouched.
                        device.isHasShowAdasValidateDialog = true;
                    }

                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        dialog.dismiss();

                        // The dialog is dismissed before this check, so a confirm after destroy
                        // closes it without navigating.
                        if(isFinish){
                            return;
                        }

                        Bundle extras = new Bundle();
                        extras.putString("extra_bssid", device.bssid);
                        extras.putString("extra_uuid", device.devUuid);
                        CommonFragmentActivity.navigationByLaunchType(activity, extras, 1);
                    }

                });
            }

            if (!simpleDialog.isShowing()) {
                simpleDialog.show();
            }
        }
    }

}
