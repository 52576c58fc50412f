/*
 * Decides whether to suggest switching the camera to H.265 during playback, and if so shows a
 * SimpleDialog whose confirm button saves video_codec=h265 to the device. isNeedShow gates the
 * dialog on the device's advice flag, the phone's hardware-decode support and the current codec.
 * checkAndSettingH265Dialog builds the dialog only after any update dialog from UpdateCheckHandler
 * has closed. isNeedShowFlag and isNeedShowWarn compare the device codec with whether the current
 * playback file is H.265, using H265Callback for preview state and the URL.
 */
package com.bririrex.app.ui.handlerbean;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

public class PlaybackH265Handler {
    private static final boolean IS_MUST_SHOW = false;
    private Device device;
    /**
     * When true, the dialog waits for an UpdateCheckHandler update dialog to close before
     * appearing.
     */
    private boolean isCheckUpdate;
    private SimpleDialog mH265SettingDialog;
    private UpdateCheckHandler mUpdateCheckHandler;
    private H265Callback callback;
    private boolean isFinish = false;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public PlaybackH265Handler(Device device, boolean isCheckUpdate, H265Callback callback) {
        this.device = device;
        this.isCheckUpdate = isCheckUpdate;
        this.callback = callback;
    }

    /**
     * Checks run in order, and device must be non-null because its fields are read directly. Codec
     * 1 (H.265, per isOpenH265) marks the advice as done, so later calls stop at the second check.
     * Values -1 and 0 return false, and any other value shows the dialog unless the user confirmed
     * the update dialog.
     */
    public boolean isNeedShow(){
        if(isFinish){
            return false;
        }
        if(device.isH265AdviceOpen){
            return false;
        }
        if(IS_MUST_SHOW){
            return true;
        }
        if(PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE){
            return false;
        }
        switch (device.params.video_codec) {
            case -1:
            case 0:
                return false;
            case 1:
                device.isH265AdviceOpen = true;
                return false;
            default:
                if(mUpdateCheckHandler != null && mUpdateCheckHandler.isClickConfirm){
                    return false;
                }
        }
        return true;
    }

    public boolean isNeedShowFlag(){
        // True for an H.265 file outside preview while the device is not yet set to H.265.
        return !callback.isPreview() && !isOpenH265() && isH265Video(callback.getPlaybackUrl());
    }

    public boolean isNeedShowWarn(){
        // The reverse codec case: the device is already on H.265 and the file is H.265.
        return !callback.isPreview() && isOpenH265() && isH265Video(callback.getPlaybackUrl());
    }

    private boolean isH265Video(String filePath){
        return SportUtils.isH265VideoFile(filePath);
    }

    public boolean isOpenH265(){
        return device.params.video_codec == 1;
    }

    //重置更新框标志位
    public void resetUpdateDlgFlag(){
        // Lets the last check in isNeedShow return true again.
        if(mUpdateCheckHandler != null){
            mUpdateCheckHandler.isClickConfirm = false;
        }
    }

    public void checkAndSettingH265Dialog(final Activity activity) {
        if(!isNeedShow())
            return;

        // An already built dialog blocks a second one; the field is cleared only by
        // closeH265SettingDialog, and only while the dialog is showing.
        if(mH265SettingDialog != null){
            return;
        }

        // Created once, with the application context, and reused on later calls.
        if(isCheckUpdate && mUpdateCheckHandler == null){
            mUpdateCheckHandler = new UpdateCheckHandler(VApplication.getApplication(), null);
        }

        new VTask(){
            @Override
            protected Object doBackground(Object param) {
                if(mUpdateCheckHandler == null)
                    return null;
                // Waits in 200 ms steps off the main thread while the update dialog is showing, so
                // the H.265 dialog is built only after it closes.
                while (mUpdateCheckHandler.updateInfo != null && mUpdateCheckHandler.updateInfo.isShowing()){
                    VThreadUtil.sleep(200);
                }
                return null;
            }

            @Override
            protected void doPost(Object result) {
                // Checked again because destroy, a codec change or an update confirmation may have
                // happened during the wait.
                if(!isNeedShow())
                    return;
                // Set before showing, so this device object is advised at most once even if the
                // dialog is cancelled.
                device.isH265AdviceOpen = true;
                mH265SettingDialog = new SimpleDialog(activity);
                mH265SettingDialog.setSimpleDes(R.string.h265_dialog_content);
                mH265SettingDialog.setSimpleConfirmTxt(R.string.h265_dialog_confirm_text);
                mH265SettingDialog.setSimpleCancelTxt(R.string.h265_dialog_cancel_text);
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                int widthPixels = dm.widthPixels;
                // The dialog is 80% of the shorter side wide and 25% of the longer side tall in
                // either orientation; both 1080x2340 and 2340x1080 give 864 by 585.
                int width = (int) (widthPixels * 0.8);
                int heightPixels = dm.heightPixels;
                int height = (int) (heightPixels * 0.25);
                if (widthPixels > heightPixels) {
                    width = (int) (heightPixels * 0.8);
                    height = (int) (widthPixels * 0.25);
                }
                mH265SettingDialog.setViewLayoutParams(width, height);
                mH265SettingDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter(){
                    @Override
                    public void onCancel(SimpleDialog dialog) {
                        super.onCancel(dialog);
                        callback.onCancel();
                    }

                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        super.onConfirm(dialog);
                        // Refuses with a toast when VerConstant rules the switch too soon. For
                        // devices that isUnSupportSwitchH265 matches, the switch time is recorded
                        // before the change is sent.
                        if(!VerConstant.isAllowSwitchH265Now(device)){
                            VToast.makeLong(R.string.not_switch_frequency);
                            return;
                        }
                        if(VerConstant.isUnSupportSwitchH265(device)){
                            VerConstant.setLastSwitchH265(System.currentTimeMillis());
                        }
                        openH265();
                    }
                });
                mH265SettingDialog.show();
            }
        };
    }

    private void openH265() {
        new VTask() {
            @Override
            protected Object doBackground(Object param) {
                // The result is the save call's faultNo: 0 updates the cached codec to 1, so
                // isOpenH265 becomes true, and any other value shows a failure toast.
                return AppLib.getInstance().devMgr.generalSaveParams(device,
                        new GeneralParam.Builder().param("video_codec", "h265").build()).faultNo;
            }
            @Override
            protected void doPost(Object result) {
                // A null or non-Integer result is dropped without a toast.
                if(result == null || !(result instanceof Integer))
                    return;
                if( (Integer)result == 0){
                    device.params.video_codec = 1;
                } else{
                    VToast.makeShort(R.string.comm_msg_set_failed);
                }
            }
        };
    }

    private void closeH265SettingDialog(){
        // Only a showing dialog is dismissed and cleared; one that is built but hidden stays in
        // the field and keeps blocking new dialogs.
        if(mH265SettingDialog != null && mH265SettingDialog.isShowing()){
            mH265SettingDialog.dismiss();
            mH265SettingDialog = null;
        }
    }
    
    public void setDevice(Device device){
        this.device = device;
    }

    public void destroy(){
        // isFinish makes isNeedShow return false, so a doPost still pending after the wait shows
        // nothing.
        isFinish = true;
        closeH265SettingDialog();
    }
    
    /**
     * Supplies preview state and the current playback URL for the flag checks; onCancel is called
     * when the dialog's cancel button is pressed.
     */
    public static abstract class H265Callback{
        public abstract boolean isPreview();
        public abstract String getPlaybackUrl();
        public abstract void onCancel();
    }
}
