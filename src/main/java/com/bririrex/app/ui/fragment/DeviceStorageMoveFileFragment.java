/*
 * Lets the user pick video files from a connected device's first storage and ask the device to
 * copy them to its second storage, with the selection capped by the free space there. The view is
 * built first, then the device is found from the arguments. Listeners are then registered, and
 * storage info plus the first-storage file list are fetched on a background thread. Selection
 * callbacks update the title and the select-all label, and bottom operation 1 asks for
 * confirmation before sending the copy command. The page closes on disconnect, on alarm message
 * 327953, on back, or after a copy the device accepts.
 */
package com.bririrex.app.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.DeviceStorageFileView;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DeviceStorageMoveFileFragment extends AbsFragment implements IMsgObserver,View.OnClickListener, IDeviceStateListener {
    private final String TAG = getClass().getSimpleName();
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSelect;
    private TextView tvSpaceNumber;
    private DeviceStorageFileView deviceStorageFileView;
    private InfoSimpleDlg copyFileDialog;
    private WaitingDialog waitingDialog;
    private List<DevFileInfo> fileInfoList = new ArrayList<>();
    private Device device;
    /**
     * Mirrors the last isSelectAll value reported by the file view; updateSelectAll reads it to
     * choose between clearing the selection and selecting everything.
     */
    private boolean mIsSelectAll;

    private final AlbumListDisplay.IFileSelectListener mOnFileSelectListener = new AlbumListDisplay.IFileSelectListener() {
        @Override
        public void selectNumCallBack(int num, boolean b, boolean isSelectAll) {
            mIsSelectAll = isSelectAll;
            tvSelect.setText(getString(mIsSelectAll ? R.string.album_fragment_select_file_un_select
                    : R.string.comm_btn_check_all));
            tvTitle.setText(String.format(getString(R.string.title_select_item_count), num));
        }
    };

    /**
     * Only operate code 1 is handled. The confirmation dialog and its listeners are built on first
     * use; later calls only replace its text with the new count, and the dialog is shown if it is
     * not already visible.
     */
    private final AlbumListDisplay.IFileBottomOperatingListener mOperatingListener = (operateCode, selectFileSet) -> {
        switch (operateCode) {
            case 1:
                String format = String.format(getString(R.string.tips_copy_content_to_tf), selectFileSet.size() + "");
                if (copyFileDialog == null) {
                    copyFileDialog = DialogUitls.createConfirmDlg2(activity, format);
                    copyFileDialog.setConfirmBtnText(getString(R.string.comm_ok));
                    copyFileDialog.setCancelBtnText(getString(R.string.comm_cancel));
                    copyFileDialog.setConfirmListener(v -> {
                        doCopyFile(selectFileSet);
                        copyFileDialog.dismiss();
                    });
                    copyFileDialog.setCancleCallBack(obj -> {
                        copyFileDialog.dismiss();
                        return null;
                    });
                } else {
                    copyFileDialog.updateContentText(format);
                }
                if (!copyFileDialog.isShowing()) {
                    copyFileDialog.show();
                }
                break;
            default:
                break;
        }
    };


    private void doCopyFile(HashSet<VBaseFile> selectFileSet) {
        // Copies the set into a list so the command and the success branch both use the same fixed
        // size.
        List<? extends VBaseFile> fileList = new ArrayList<>(selectFileSet);

        AsyncUtils.execute(() -> {
            // Runs on a background thread through AsyncUtils and passes on only the device fault
            // number; 0 means the device accepted the copy.
            int code = RemoteOptor.synSendCtrlCmd(device, AbsApi.COPYFILE_TO_SECOND_STORAGE, fileList).faultNo;
            return code;
        }, faultNo -> {
            if (faultNo != 0) {
                VToast.makeLong(R.string.storage_file_space_copy_fial);
            } else {//复制成功
                // Resets the device's copy progress before notifying: status 1, nothing done, and
                // a total equal to the files sent. For example, 12 selected files give 0 of 12.
                device.resStatis.status = 1;
                device.resStatis.success_num = 0;
                device.resStatis.total_num = fileList.size();
                VToast.makeLong(R.string.storage_file_space_tf_copying);
                // Sends message 2097154 to device-manager observers after the statistics are set,
                // then closes the page.
                AppLib.getInstance().devMgr.notifyMessage(2097154, null);
                finish();
            }

        });

    }

    /**
     * The bundle should carry "extra_uuid" and "extra_bssid", which initArguments uses to find the
     * device; the whole bundle is also passed to the file view's init.
     */
    public static DeviceStorageMoveFileFragment getInstance(Bundle bundle) {
        DeviceStorageMoveFileFragment fragment = new DeviceStorageMoveFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String uuid = bundle.getString("extra_uuid");
        String bssid = bundle.getString("extra_bssid");

        // Looks the device up by both uuid and bssid; a null result makes onCreateView close the
        // page.
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        VLog.v(TAG, "uuid: " + uuid + "  ,bssid: " + bssid + " ,device isNull:" + (device == null));
    }

    /**
     * Shows a zero count and a "0B" placeholder, then queries the device behind a loading dialog
     * (shown with 20) on a background thread.
     */
    private void initData() {
        tvTitle.setText(String.format(getString(R.string.title_select_item_count), 0));
        tvSpaceNumber.setText(MessageFormat.format(getString(R.string.storage_file_space), "0B"));

        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_loading));
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show(20);
        }
        AsyncUtils.execute(() -> {
            // The result of the repeated storage-info request is not checked; only the file-list
            // query below decides isSuccess.
            boolean isMayHasTfCard = RemoteOptor.synSendCtrlCmd(device, AbsApi.API_GetStorageInfo, null).faultNo == 0;
            if (!isMayHasTfCard) {//再重试一下
                RemoteOptor.synSendCtrlCmd(device, AbsApi.API_GetStorageInfo, null);
            }
            boolean isSuccess = RemoteOptor.synSendCtrlCmd(device, AbsApi.FIRSTSTORAGE_FILELIST_QUERY, null).faultNo == 0;
            return isSuccess;
        }, isSuccess -> {
            // The loading dialog is dismissed on both outcomes. On failure the placeholders stay
            // and the file view is never initialized.
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            if (isSuccess && deviceStorageFileView != null) {
                fileInfoList = AppLib.getInstance().liveMgr.getFirstDevVideoFiles(device);
                String freeSpaceTextDesc = FileUtils.showFileSize(device.resStatis.ext_freeSize);
                // Keeps 512 MiB (536870912 bytes) in reserve and divides the rest by the estimated
                // size of one file. For example, 2 GiB free at 60 MiB per file gives (2147483648 -
                // 536870912) / 62914560 = 25.6, which truncates to 25.
                int freeNum = (int) ((device.resStatis.ext_freeSize - 512 * 1024 * 1024) / oneFileSpace());
                // With less than 512 MiB free the quotient is negative; it is clamped to 0, so
                // nothing can be selected.
                freeNum = Math.max(freeNum, 0);
                tvSpaceNumber.setText(MessageFormat.format(getString(R.string.storage_file_space), freeSpaceTextDesc));
                // The selection cap is set before the view's initData call.
                deviceStorageFileView.setMaxAllowableSelectCount(freeNum);
                deviceStorageFileView.initData(false);
                VLog.v(TAG, "firstStorageFileListQuery size:" + fileInfoList.size() + " freeNum:" + freeNum);
            }
        });
    }

    private void initListener() {
        tvBack.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        // Subscribes to alarm message 327953, which is handled in msgArrival; both registrations
        // here are undone in onDestroy.
        AppLib.getInstance().alarmMgr.register(327953, this);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    }

    private void initView(View view) {
        deviceStorageFileView = view.findViewById(R.id.device_storage_file_view);
        tvBack = view.findViewById(R.id.btn_album_back);
        tvTitle = view.findViewById(R.id.tv_album_title);
        tvSelect = view.findViewById(R.id.btn_album_select);
        tvSpaceNumber = view.findViewById(R.id.tv_space_num_text);

        deviceStorageFileView.setOnFileSelectListener(mOnFileSelectListener);
        deviceStorageFileView.setBottomOperatingListener(mOperatingListener);
        // Runs before initArguments, so the file view's setup gets the raw arguments wrapped in an
        // Intent and does not depend on device.
        if (getArguments() != null) {
            deviceStorageFileView.init(new Intent().putExtras(getArguments()));
        }
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    /**
     * Estimates the bytes per file from those of the first five entries whose names contain
     * "_0060.mp4" or "_0180.mp4". It averages their fileSize and multiplies by 1024, so fileSize
     * is treated as kilobytes. With five or fewer files it returns a flat 40 MiB.
     */
    private long oneFileSpace() {
        if (fileInfoList.size() > 5) {
            long oneFileSpace = 0;
            int fileNum = 0;
            for (int i = 0; i < 5; i++) {
                if (fileInfoList.get(i).name.contains("_0060.mp4") || fileInfoList.get(i).name.contains("_0180.mp4")) {
                    oneFileSpace += fileInfoList.get(i).fileSize;
                    ++fileNum;
                }
            }
            oneFileSpace = NumUtil.saveDiv(oneFileSpace, fileNum);
            // An average below 100 falls back to 40*1024, which is 40 MiB after the multiply. For
            // example, two matches of 61440 each average 61440, giving 62914560 bytes (60 MiB).
            oneFileSpace = oneFileSpace < 100 ? 40 * 1024 : oneFileSpace;
            oneFileSpace *= 1024;
            return oneFileSpace;
        }
        return 40 * 1024 * 1024;
    }

    //断开连接
    @Override
    public void disconnected(final Device device) {
        // Closes the page whichever device disconnected.
        finish();
    }

    @Override
    public void connected(Device device) {

    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        switch (msg) {
            // finish is posted through runOnUi; every message, handled or not, returns false.
            case 327953://收到该消息时关闭页面
                runOnUi(() -> {
                    finish();
                });
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_album_back) {
            finish();
        } else if (v.getId() == R.id.btn_album_select) {
            updateSelectAll();
        }
    }


    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_storage_move_file, container, false);
        initView(view);
        // A missing device closes the page before any listener is registered or any command is
        // sent.
        initArguments();
        if (device == null) {
            finish();
            return view;
        }

        initListener();
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed and cleared only while showing; one that is not showing keeps its
        // reference.
        if (copyFileDialog != null && copyFileDialog.isShowing()) {
            copyFileDialog.dismiss();
            copyFileDialog = null;
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        deviceStorageFileView.onDestroy();
        deviceStorageFileView = null;
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().alarmMgr.unRegister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        deviceStorageFileView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        deviceStorageFileView.onResume();
        super.onResume();
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The button label is not changed here; it is updated only by selectNumCallBack.
     */
    public void updateSelectAll() {
        if (mIsSelectAll) {
            deviceStorageFileView.selectCancel();
        } else {
            deviceStorageFileView.selectAll();
        }
    }
}
