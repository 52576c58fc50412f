/*
 * Builds a non-cancelable dialog anchored to the bottom of the screen with three actions: pick a
 * gallery image, take a photo once camera permission is granted, or cancel. Both launches first
 * delete the shared temp image file. They then call the overridable launchForResult with request
 * code 1 for the camera and 2 for the gallery. By default that method starts the activity from the
 * host and closes the dialog. getTempImagePath is static so result handlers elsewhere can locate
 * the same file.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.callback.OnDismiss;
import com.bririrex.app.ui.util.PermissionUtils;

import java.io.File;

/**
 * 选择头像的弹窗UI
 *
 */
public class PicSelectDialog {

    protected final FragmentActivity activity;
    protected final AlertDialog alertDialog;
    protected OnDismiss dismissListener;


    public PicSelectDialog(FragmentActivity activity) {
        this.activity = activity;
        // setCancelable(false) blocks back presses and outside touches, so the cancel button is
        // the only in-dialog close, and the only one that also runs dismissListener.
        alertDialog = new AlertDialog.Builder(activity).setCancelable(false).create();
        View contentView = View.inflate(activity, R.layout.dialog_select_avatar, null);
        View.OnClickListener onClickListener = view -> {
            int id = view.getId();
            if (id == R.id.tv_select_local_pic) {
                openLocalPic();
            } else if (id == R.id.tv_take_pic) {
                PermissionUtils.requestPermissionNotExplainReason(activity, PermissionUtils.cameraPermission, this::openCamera);
            } else if (id == R.id.tv_cancel) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.invoke();
                }
            }
        };
        contentView.findViewById(R.id.tv_select_local_pic).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_take_pic).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        alertDialog.setView(contentView);
        Window window = alertDialog.getWindow();
        // Without a window only the styling below is skipped; the buttons are already wired.
        if (window == null) {
            return;
        }
        window.getDecorView().setBackgroundColor(activity.getResources().getColor(R.color.comm_transparent_00));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; with bottom gravity this gives a full-width
        // sheet at the foot of the screen.
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
    }

    private void openCamera() {
        // Deleting the old file first lets the result handler tell from the file's presence
        // whether the camera wrote a new photo.
        FileUtils.deleteFile(getTempImagePath());
        File fileTemp = new File(getTempImagePath());
        if (!CommonUtil.hasCamera(activity)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        // Up to API 23 a plain file Uri is passed. Newer releases throw on file Uris exposed to
        // other apps, so a FileProvider content Uri with read and write grants is used instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(fileTemp);
        } else {
            //设置输出uri文件读写权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity, "com.ddpai_overseas.apps.camera.takephoto.fileprovider", new File(getTempImagePath()));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        launchForResult(intent, 1);
    }

    private void openLocalPic() {
        FileUtils.deleteFile(getTempImagePath());
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        launchForResult(intent, 2);
    }

    protected void launchForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        dismiss();
    }

    /**
     * One fixed file serves capture, crop output and the final callback, so each new pick or
     * capture deletes and replaces the previous image.
     */
    public static String getTempImagePath() {
        return StorageMgr.getExtImageDir() + "tempOther.jpg";
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public boolean isShow() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public void setOnDismiss(OnDismiss dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
        }
    }
}
