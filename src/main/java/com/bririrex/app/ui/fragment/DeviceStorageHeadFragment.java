/*
 * Shows the storage summary of one connected camera and runs a storage format on it. A device
 * given through setParameters and a shared view model feed one observer, which fills the
 * total-size label, the pie chart and the exception label. It reads either the built-in or the
 * card storage, as chosen by the type field. Tapping format asks for confirmation, sends the
 * format request off the main thread, and then drives a progress dialog from a timer while device
 * messages report success or failure. Listeners are registered when the activity is created and
 * must be removed in onDestroy with the same IDs.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.contast.DeviceStorageType;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.viewmodel.device.DeviceStorageViewModel;
import com.bririrex.app.ui.widget.DeviceStoragePieChartView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.Set;

public class DeviceStorageHeadFragment extends AbsTabFragment implements IMsgObserver {
    private static final String TAG = "DeviceStorageHeadFragment";
    private TextView mTvSdcardException;
    private TextView mTvTotalStorage;
    private DeviceStoragePieChartView mStoragePieChartView;
    private TextView mBtnStorageFormat, formatTvTips;
    private DeviceStorageViewModel viewModel;
    private Device mDevice;
    private DeviceService mDevMgr;
    private AlarmService mAlarmMgr;
    private FileOperateProgressDialog mStorageFormatDialog;
    private InfoSimpleDlg confirmDlg;
    private String totalSize;
    private RemoteResStatis mRemoteResStatic;
    private VTimer mStorageFormatTimer;
    private int mFormatProgress;
    private boolean mIsFormatSuccess;
    /**
     * Total time the progress dialog takes to go from 0 to 100. The timer ticks every hundredth of
     * it, so 70 000 ms gives 700 ms per step. It is not final because initData may double it.
     */
    private int STORAGE_FORMAT_PROGRESS_DURATION = 70 * 1000;

    /**
     * Selects which storage the observer reads and which one storageFormat targets. It stays EMMC
     * unless setStorageType is called before data arrives.
     */
    private DeviceStorageType type = DeviceStorageType.EMMC;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.device_setting_storage_manage);
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {

    }

    @Override
    public void setParameters(Object obj) {
        // Other types are ignored and leave these fields null, so a Device must be passed before
        // onActivityCreated, where initData and initListener rely on these fields.
        if (obj instanceof Device) {
            mDevice = (Device) obj;
            mDevMgr = AppLib.getInstance().devMgr;
            mAlarmMgr = AppLib.getInstance().alarmMgr;
            mRemoteResStatic = mDevice.resStatis;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() == null)
            return;
        // The view model is keyed to the activity, so other fragments of that activity that ask
        // for the same class share it. Its live data is what the observer in initListener renders.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(DeviceStorageViewModel.class);
        // initData runs first so the model check can set the format duration before any format can
        // start.
        initData();
        if (mDevice == null || !mDevice.isConnected)
            return;
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_device_storage_head, container, false);
        mTvSdcardException = (TextView) v.findViewById(R.id.tv_sdcard_exception);
        mTvTotalStorage = (TextView) v.findViewById(R.id.tv_total_storage);
        mStoragePieChartView = (DeviceStoragePieChartView) v.findViewById(R.id.storage_pie_char_vew);
        mBtnStorageFormat = (TextView) v.findViewById(R.id.btn_storage_format);
        formatTvTips = v.findViewById(R.id.tv_format_tips);
        return v;
    }

    private void initData() {
        if(mDevice == null || !mDevice.isConnected){
            VLog.v(TAG,"device is null or disconnected");
            finish();
            return;
        }
        // For this one model string the progress dialog is stretched to 140 s, which is 1400 ms
        // per step.
        if(VerConstant.modeMatchMethod(mDevice).equals("DDPai Mini5"))
            STORAGE_FORMAT_PROGRESS_DURATION= 140 * 1000;
    }

    private void initListener() {
        // msgArrival maps these two device-manager IDs to format success and failure. The alarm
        // IDs below have no case there; they only make this object a listener of the alarm
        // manager.
        mDevMgr.register(263171, this);
        mDevMgr.register(263170, this);
        mAlarmMgr.register(327937, this);
        mAlarmMgr.register(327938, this);
        mAlarmMgr.register(327939, this);

        mAlarmMgr.register(327941, this);
        mAlarmMgr.register(327940, this);
        mAlarmMgr.register(327942, this);
        mAlarmMgr.register(327943, this);
        mAlarmMgr.register(327944, this);


        mBtnStorageFormat.setOnClickListener(v -> {
            // While a format is running, the flag set by storageFormat blocks a second request and
            // shows a toast instead.
            if (mRemoteResStatic.isSDcardFormating)
                VToast.makeLong(R.string.dialog_operate_storage_format);
            else
                handleFormatSDCard();
        });

        viewModel.resStatisLiveData.observe(getViewLifecycleOwner(), resStatisic -> {
            // Updates that arrive while the fragment is hidden are dropped, not queued, so the
            // view shows the next emission after it becomes visible.
            if (resStatisic == null || !isVisible()){
                return;
            }
            boolean emmcSplit = type == DeviceStorageType.EMMC;
            // For card storage with, for example, max 64 GB and free 16 GB, the used 48 GB is
            // drawn as video below and the image share is 0.
            long max = emmcSplit ? resStatisic.storeAllSize : resStatisic.ext_storeAllSize;
            long available = emmcSplit ? resStatisic.freeSize : resStatisic.ext_freeSize;
            totalSize = FileUtils.showFileSize(max);
            mTvTotalStorage.setText(MessageFormat.format(getStrings(emmcSplit ? R.string.storage_lable_camera_allsize_emmc : R.string.storage_lable_camera_allsize_tf), totalSize));

            long imageSize = emmcSplit ? resStatisic.getImageSize() : 0;
                long videoSize = 0;
                // For built-in storage the video share is the sum of the listed files' fileSize
                // values, each multiplied by 1024. For card storage this sum is still computed,
                // then replaced by max minus free.
                for (DevFileInfo info : AppLib.getInstance().liveMgr.getFirstDevVideoFiles(mDevice)) {
                    videoSize += info.fileSize * 1024L;
                }
                videoSize = !emmcSplit ? (max - available) : videoSize;
                VLog.v(TAG,"max = " + getSize(max) + ", imageSize = " + getSize(imageSize) + ", videoSize = " + getSize(videoSize));
                // Invalid statistics reset both shares to zero and redraw with no animation,
                // leaving the previous max in place.
                if (resStatisic.isDataValid()) {
                    mStoragePieChartView.setMax(max);
                    mStoragePieChartView.setImageSize(imageSize);
                    mStoragePieChartView.setVideoSize(videoSize);
                    mStoragePieChartView.playAnimation(400);
                } else {
                    mStoragePieChartView.setImageSize(0);
                    mStoragePieChartView.setVideoSize(0);
                    mStoragePieChartView.playAnimation(0);
                }

            // When totalweartime is at least 1, the format tip is hidden and the total label is
            // written again with String.format.
            if (resStatisic.totalweartime >= 1) {
                formatTvTips.setVisibility(View.GONE);
                mTvTotalStorage.setText(String.format(getStrings(emmcSplit ? R.string.storage_lable_camera_allsize_emmc : R.string.storage_lable_camera_allsize_tf), totalSize));
            } else
                formatTvTips.setVisibility(View.VISIBLE);

            // The exception label appears in two cases: the device reports a warning level on
            // valid data and supports the card format update, or the alarm manager holds any SD
            // alarm. INVISIBLE keeps the label's space in the layout.
            boolean isNeedShowAlarmException = resStatisic.isDataValid() && resStatisic.isArriveWarn()&&DevVerConst.isUpdateFormatSDCard(mDevice);
            isNeedShowAlarmException = isNeedShowAlarmException || isContainSDAlarmException();
            mTvSdcardException.setVisibility(isNeedShowAlarmException ? View.VISIBLE : View.INVISIBLE);
        });
    }

    /**
     * Scans the alarm manager's current alarm keys and returns true when any of six listed IDs is
     * present. IDs 327943 and 327944 are registered in initListener but not counted here. An empty
     * map gives false.
     */
    private boolean isContainSDAlarmException() {
        Set<Integer> keys = mAlarmMgr.alarmMap.keySet();
        boolean rst = false;
        for (Integer key : keys) {
            VLog.v(TAG,"isContainSDAlarmException alarmId = " + key);
            switch (key) {
                case 327937:
                case 327938:
                case 327939:

                case 327940:
                case 327941:
                case 327942:
                    rst = true;
                    break;
            }
        }
        VLog.v(TAG,"isContainSDAlarmException rst = " + rst);
        return rst;
    }

    @Override
    public boolean msgArrival(int globalMsgID, Object obj) {
        VLog.v(TAG, "msgArrival;globalMsgID" + globalMsgID);
        switch (globalMsgID) {
            case 263171:
                // 格式化成功
                mIsFormatSuccess = true;
                post(this::formatSuccess);
                break;
            case 263170:
                // 格式化失败
                post(this::formatFailure);
                break;
        }
        return false;
    }

    /**
     * SD卡格式化
     */
    private void handleFormatSDCard() {
        // The guard stops a second confirmation dialog from stacking on a visible one.
        if (confirmDlg != null && confirmDlg.isShowing())
            return;
        // Devices that support format with reboot get a different confirmation text.
        String confirmFormat = VerConstant.supportFormatReboot(mDevice) ? getStrings(R.string.storage_con_dev_sdcard_format_confirm_emmc)
                : getStrings(R.string.storage_con_dev_sdcard_format_confirm);
        confirmDlg = DialogUitls.createConfirmDlg(getContext(), confirmFormat);
        confirmDlg.isBackCancel = true;
        confirmDlg.setConfirmListener(v -> {
            // The null check ignores a second click after dismissal. Clearing confirmDlg before
            // storageFormat lets a later tap build a fresh dialog.
            if(confirmDlg==null)
                return;
            confirmDlg.dismiss();
            confirmDlg = null;
            storageFormat();
        });
        confirmDlg.setSecondBtnListener(v -> {
            if(confirmDlg==null)
                return;
            confirmDlg.dismiss();
            confirmDlg = null;
        });
        confirmDlg.isBackCancel = true;
        confirmDlg.show();
    }

    /**
     * Holds the fragment through WeakTimerTask and posts one progress step on each timer tick.
     * Each step reads, then increments, mFormatProgress and updates the dialog for values 0 to 99.
     * At 100 it ends with success or failure according to mIsFormatSuccess. With 700 ms per tick,
     * step 100 is reached after about 70 s.
     */
    private static final class StorageFormatTimerTask extends WeakTimerTask<DeviceStorageHeadFragment> {

        StorageFormatTimerTask(DeviceStorageHeadFragment rf) {
            super(rf);
        }

        @Override
        protected void onTick(DeviceStorageHeadFragment rf) {
            get().post(() -> {
                int progress = rf.mFormatProgress++;
                if (progress >= 100)
                    if (rf.mIsFormatSuccess)
                        rf.formatSuccess();
                    else
                        rf.formatFailure();
                else
                    rf.updateStorageFormatDialog(progress);
            });
        }
    }

    /**
     * 显示格式化dialog
     */
    private void showStorageFormatDialog() {
        // The dialog is sized to 70% by 30% of the screen width, so a 1080 px wide screen gives
        // 756 by 324. The close button is hidden, so the user cannot dismiss the dialog during the
        // format.
        mStorageFormatDialog = new FileOperateProgressDialog(activity);
        int width = getResources().getDisplayMetrics().widthPixels;
        mStorageFormatDialog.setViewLayoutParams((int) (width * 0.7), (int) (width * 0.3));
        mStorageFormatDialog.setCloseVisible(false);
        mStorageFormatDialog.setProgressTitle(MessageFormat.format(getStrings(R.string.operate_file_percent), 0));
        mStorageFormatDialog.setProgressDes(R.string.dialog_operate_storage_format_long_time);
        mStorageFormatDialog.show();
    }

    /**
     * 开启计时器：每 1/100 总时长推进一次进度
     */
    private void startFormatTimer() {
        mStorageFormatTimer = new VTimer("storage_format_timer");
        // The timer starts at once with a period of duration / 100 ms, using integer division.
        mStorageFormatTimer.schedule(new StorageFormatTimerTask(this), 0, STORAGE_FORMAT_PROGRESS_DURATION / 100);
    }

    /**
     * 停止计时器
     */
    private void stopFormatTimer() {
        // Resetting mFormatProgress here makes a later format start again from 0. The reset is
        // skipped when no timer exists.
        if (mStorageFormatTimer != null) {
            mStorageFormatTimer.cancel();
            mStorageFormatTimer = null;
            mFormatProgress = 0;
        }
    }

    /**
     * 格式化
     */
    private void storageFormat() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object[] objects) {
                // The request runs on the background thread. A faultNo of 0 is treated as accepted
                // in onPostExecute.
                return mDevMgr.formatDeviceSDCard(mDevice, type).faultNo;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the request, so the dialog is
                // visible while the device is contacted.
                showStorageFormatDialog();
            }

            @Override
            protected void onPostExecute(Integer retval) {
                super.onPostExecute(retval);
                if (retval == 0) {
                    // The flag marks the format as running until formatFailure clears it.
                    // formatSuccess does not clear it.
                    mRemoteResStatic.isSDcardFormating = true;
                    startFormatTimer();
                } else {
                    formatFailure();
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                }
            }
        });
    }

    /**
     * 更新进度
     */
    private void updateStorageFormatDialog(int progress) {
        // Ticks that arrive after the dialog has been dismissed are ignored.
        if (mStorageFormatDialog != null)
            mStorageFormatDialog.setProgress(progress, MessageFormat.format(getStrings(R.string.operate_file_percent), progress));
    }

    // 格式化失败
    private void formatFailure() {
        // The timer is stopped first so that no later tick overwrites the failure state.
        mRemoteResStatic.isSDcardFormating = false;
        stopFormatTimer();
        // Devices without built-in storage get the progress dialog closed and a separate tip
        // dialog that offers the diagnosis page. The others reuse the progress dialog to show the
        // failure text and close it after the timeout.
        if (!mDevice.isSupportEmmc()) {
            dismissStorageDialog();
            createFormatFailureTipDlg();

        } else {
            // 提示格式化失败
            if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
                int width = (int) (getRes().getDisplayMetrics().widthPixels * 0.6);
                mStorageFormatDialog.setViewLayoutParams(width, LayoutParams.WRAP_CONTENT);
                mStorageFormatDialog.setProgressTitleVisible(false);
                mStorageFormatDialog.setProgressVisible(false);
                mStorageFormatDialog.setProgressDesGravity(Gravity.START);
                mStorageFormatDialog.setProgressDes(R.string.dialog_content_format_failure);
                mStorageFormatDialog.setDismissTimeOut(3);
                mStorageFormatDialog.dismissTimeOut(result -> {
                    // The callback clears the field once the dialog closes itself, so later checks
                    // see no dialog.
                    mStorageFormatDialog = null;
                    return null;
                });
            }
        }
    }

    private void dismissStorageDialog() {
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.dismiss();
            mStorageFormatDialog = null;
        }
    }

    // 格式化成功
    private void formatSuccess() {
        // Stopping the timer keeps a pending tick from overwriting the success text.
        stopFormatTimer();
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.setViewLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mStorageFormatDialog.setProgressTitleVisible(false);
            mStorageFormatDialog.setProgressVisible(false);
            mStorageFormatDialog.setProgressDes(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc);
            mStorageFormatDialog.setDismissTimeOut(3);
            mStorageFormatDialog.dismissTimeOut(result -> {
                mStorageFormatDialog = null;
                // Once the success message has closed itself, the device manager is told the
                // device has disconnected.
                mDevMgr.deviceDisconnected(mDevice);
                return null;
            });
        }
    }

    private String getSize(long size) {
        // Used only for the log line in the observer.
        return Formatter.formatFileSize(getActivity(), size);
    }

    /**
     * Builds a confirm dialog whose confirm button leads to the online storage diagnosis page. The
     * progress dialog is closed before this dialog shows, so only this one remains.
     */
    public void createFormatFailureTipDlg() {
        if (confirmDlg != null && confirmDlg.isShowing())
            return;
        confirmDlg = DialogUitls.createConfirmDlg(getContext(), getResources().getString(R.string.format_fail_tips));
        if (confirmDlg != null) {
            confirmDlg.isBackCancel = true;
            confirmDlg.setConfirmBtnText(getString(R.string.go_to));
        }

        if (confirmDlg != null)
            confirmDlg.setConfirmListener(v -> {
                if (confirmDlg == null)
                    return;
                confirmDlg.dismiss();
                confirmDlg = null;
                // Before the page opens, an internet connection task is started. A waiting dialog
                // is shown in onPreConn and closed in onConnectResult.
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
                    private WaitingDialog generalDialog;

                    @Override
                    public boolean onPreConn(boolean isSlient, boolean btnCancelBack) {
                        generalDialog = WaitingDialog.createGeneralDialog(getActivity(), getStrings(R.string.hard_loading));
                        generalDialog.show();
                        return false;
                    }

                    @Override
                    public void onException(int faultSrc) {

                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }

                    @Override
                    public void onConnectResult(boolean result, boolean btnCancelBack) {
                        generalDialog.dismiss();
                        // The fragment may have left its activity while connecting, so in that
                        // case nothing is started.
                        if (getActivity() == null)
                            return;
                        if (!result) {
                            VToast.makeShort(R.string.svr_network_err);
                            return;
                        }
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        // CLEAR_TOP reuses an existing WebActivity in the task and closes the
                        // activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("web_url", getString(R.string.storage_exception_diagnosis_url));
                        intent.putExtra("title", getString(R.string.storage_exception_diagnosis));
                        startActivity(intent);
                    }
                });
            });

        if (confirmDlg != null)
            confirmDlg.setSecondBtnListener(v -> {
                if (confirmDlg == null)
                    return;
                confirmDlg.dismiss();
                confirmDlg = null;
            });

        if (confirmDlg != null) {
            confirmDlg.isBackCancel = true;
            confirmDlg.show();
        }

        confirmDlg.setSecondBtnListener(v -> {
            if (confirmDlg == null)
                return;
            confirmDlg.dismiss();
            confirmDlg = null;
        });

        confirmDlg.isBackCancel = true;
        if (mStorageFormatDialog != null)
            dismissStorageDialog();
        confirmDlg.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the progress dialog, stops the timer and resets progress.
        // isSDcardFormating is not changed here.
        dismissStorageDialog();
        stopFormatTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDevMgr == null)
            return;
        // These must mirror initListener's IDs exactly, or this fragment stays registered for any
        // ID left out.
        mDevMgr.unRegister(263171, this);
        mDevMgr.unRegister(263170, this);
        mAlarmMgr.unRegister(327937, this);
        mAlarmMgr.unRegister(327938, this);
        mAlarmMgr.unRegister(327939, this);

        mAlarmMgr.unRegister(327941, this);
        mAlarmMgr.unRegister(327940, this);
        mAlarmMgr.unRegister(327942, this);
        mAlarmMgr.unRegister(327943, this);
        mAlarmMgr.unRegister(327944, this);
    }

    /**
     * Call this before the view model emits, because the observer reads type on each update and
     * storageFormat passes it to the format request.
     */
    public void setStorageType(DeviceStorageType type) {
        this.type = type;
    }
}
