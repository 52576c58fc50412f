/*
 * Extends the bottom picture chooser so that a camera shot or gallery pick is either cropped or
 * passed straight on, with the resulting file path handed to a ResultAction. Launches go through a
 * CallBackFragment that has no view and exists to receive onActivityResult. It routes request code
 * 1 (camera) and 2 (gallery) either to a uCrop session or directly to the callback, and reports a
 * finished crop as getTempImagePath(). While the dialog is open, the app-wide autoWifiCtrl flag is
 * held false and restored on dismiss. setIsSkipCrop and setResultAction must be called before the
 * user taps an option, because their values are copied into the fragment at launch.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

/**
 * 选择头像的弹窗UI
 *
 */
public class PicSelectAndCropDialog extends PicSelectDialog {

    private boolean isSkipCrop = false;
    private ResultAction<String> resultAction;
    /**
     * Field initializers run after the superclass constructor but before this constructor's body,
     * so this captures the flag before the body below forces it to false.
     */
    private final boolean realAutoWifiCtrlValue = AppLib.getInstance().configMgr.config.autoWifiCtrl;

    public PicSelectAndCropDialog(FragmentActivity activity) {
        super(activity);
        //修改头像时不能断开手机联网的wifi
        AppLib.getInstance().configMgr.config.autoWifiCtrl = false;
        //恢复自动断开wifi控制
        alertDialog.setOnDismissListener(dialog -> AppLib.getInstance().configMgr.config.autoWifiCtrl = realAutoWifiCtrlValue);
    }

    /**
     * Reuses the fragment found by tag so repeated launches share one instance. Both branches copy
     * the current resultAction and isSkipCrop into it, so a setter called later reaches the
     * fragment only on the next launch.
     */
    private CallBackFragment getCallBackFragment() {
        String tag = "CallBackFragment";
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            CallBackFragment callBackFragment = (CallBackFragment) fragment;
            callBackFragment.setResultAction(resultAction);
            callBackFragment.setIsSkipCrop(isSkipCrop);
            return callBackFragment;
        } else {
            CallBackFragment callBackFragment = new CallBackFragment();
            callBackFragment.setResultAction(resultAction);
            callBackFragment.setIsSkipCrop(isSkipCrop);
            // commitNowAllowingStateLoss attaches the fragment synchronously, so it is already
            // added when startActivityForResult is called on it right after.
            fragmentManager.beginTransaction().add(callBackFragment, tag).commitNowAllowingStateLoss();
            return callBackFragment;
        }
    }

    //额外创建一个透明的fragment用于接收点击弹框的Intent返回值
    @Override
    protected void launchForResult(Intent intent, int requestCode) {
        CallBackFragment callBackFragment = getCallBackFragment();
        callBackFragment.startActivityForResult(intent, requestCode);
    }

    public void setIsSkipCrop(boolean isSkipCrop) {
        this.isSkipCrop = isSkipCrop;
    }

    public void setResultAction(ResultAction<String> resultAction) {
        this.resultAction = resultAction;
    }

    /**
     * The public no-argument constructor lets the FragmentManager re-create this fragment. A
     * re-created instance starts with default fields, so resultAction stays null until it is set
     * again.
     */
    public static class CallBackFragment extends Fragment {

        private static final String TAG = "CallBackFragment";
        private boolean isSkipCrop = false;
        private ResultAction<String> resultAction;

        public CallBackFragment() {

        }

        /**
         * Crops inputUri into destinationUri, starting from a 2.6:1 frame that freestyle mode lets
         * the user resize. Output is limited to 500x500 px and the bottom controls are hidden. The
         * result comes back here under UCrop.REQUEST_CROP.
         */
        private void startCropImage(Uri inputUri, Uri destinationUri, FragmentActivity activity) {
            UCrop.Options options = new UCrop.Options();
            UCrop uCrop = UCrop.of(inputUri, destinationUri);
            uCrop.withAspectRatio(2.6f, 1f);
            uCrop.withMaxResultSize(500, 500);
            options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
            options.setToolbarTitle("裁剪");
            options.setCropGridStrokeWidth(2);
            options.setCropFrameStrokeWidth(4);
            options.setMaxScaleMultiplier(3f);
            options.setHideBottomControls(true);
            options.setShowCropGrid(false);
            options.setCircleDimmedLayer(false);
            options.setShowCropFrame(true);
            options.setFreeStyleCropEnabled(true);
            options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
            options.setDimmedLayerColor(Color.parseColor("#AA000000"));
            options.setToolbarColor(Color.parseColor("#000000"));
            options.setStatusBarColor(Color.parseColor("#000000"));
            options.setCropGridColor(Color.parseColor("#ffffff"));
            options.setCropFrameColor(Color.parseColor("#ffffff"));
            uCrop.withOptions(options);
            uCrop.start(activity, CallBackFragment.this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            //已经跳转到其他页面，不进行任何操作
            FragmentActivity activity = getActivity();
            // A null activity means the fragment is detached, so nothing can be granted or
            // launched.
            if (activity == null) {
                VLog.e("CallBackFragment", "activity is null");
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == 1) {
                String tempImagePath = getTempImagePath();
                File fileTemp = new File(tempImagePath);
                // Code 1 is the camera launch, which writes to the temp path. That path is deleted
                // before each capture, so a missing file means no photo was written.
                if (!fileTemp.exists()) {
                    VLog.e("CallBackFragment", "camera file not exit");
                    return;
                }
                // With skip set but no callback, this falls through and crops anyway.
                if (isSkipCrop && resultAction != null) {
                    resultAction.invoke(tempImagePath);
                    return;
                }
                Uri uriTemp;
                // Both branches build the same file Uri; on API 24 and up, read and write access
                // to it is also granted to the com.android.camera package.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    uriTemp = Uri.fromFile(new File(tempImagePath));
                    activity.grantUriPermission("com.android.camera", uriTemp, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uriTemp = Uri.fromFile(new File(tempImagePath));
                }
                // Input and destination are the same file, so the crop overwrites the captured
                // photo in place.
                startCropImage(uriTemp, uriTemp, activity);
            } else if (requestCode == 2) {
                if (data == null) {
                    return;
                }
                if (data.getData() == null) {
                    return;
                }
                Uri inputUri = data.getData();
                // Code 2 is the gallery pick. If the path cannot be resolved, the original content
                // Uri is cropped instead.
                String path = ImgUtils.getPath_above19(activity, inputUri);
                VLog.v("CallBackFragment", "inputUri:" + inputUri + " " + path);
                // Skipping the crop needs a resolved path; with an empty path the image is cropped
                // even when skip is set.
                if (isSkipCrop && !TextUtils.isEmpty(path) && resultAction != null) {
                    resultAction.invoke(path);
                    return;
                }
                if (!TextUtils.isEmpty(path)) {
                    inputUri = Uri.fromFile(new File(path));
                }
                startCropImage(inputUri, Uri.fromFile(new File(getTempImagePath())), activity);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (data == null) {
                    return;
                }
                Uri resultUri = UCrop.getOutput(data);
                VLog.v("CallBackFragment", "resultUri:" + resultUri);
                if (resultAction != null) {
                    // Reports the temp path rather than resultUri; it is the destination that both
                    // crop launches above use.
                    resultAction.invoke(getTempImagePath());
                }
            }
        }

        public void setIsSkipCrop(boolean isSkipCrop) {
            this.isSkipCrop = isSkipCrop;
        }

        public void setResultAction(ResultAction<String> resultAction) {
            this.resultAction = resultAction;
        }
    }
}
