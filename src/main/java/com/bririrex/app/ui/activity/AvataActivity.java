/*
 * Shows a user's avatar full screen and, when that user is the logged-in account, lets them
 * replace it with a picture from the gallery or the camera. onCreate picks a local file, a remote
 * URL or a default drawable to display, and sets isSelf, which hides the menu for other users. The
 * menu opens a bottom dialog whose buttons start the picker (request 2) or, after the camera
 * permission check, the camera (request 1); both use the shared tempImagePath. onActivityResult
 * passes the picture to a square UCrop crop. The cropped file is then decoded, possibly rotated,
 * saved, shown and uploaded on a background thread, and listener writes the result back to the
 * user store.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.listener.AbsSvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for both its own views and the dialog's buttons, so onClick
 * dispatches on the view id.
 */
public class AvataActivity extends AbsMediaPageActivity implements View.OnClickListener {
    private TextView selectLocalPicTv;
    private TextView takePicTv;
    private TextView cancelTv;
    /**
     * Set by showSetAvatar; openCamera and the gallery button call dismiss on it, so they rely on
     * the dialog having been shown first.
     */
    private AlertDialog dialog;
    private VNetworkImageView avataImgView;
    private ImageView menuImageView;
    private TextView backTv;
    /**
     * EXIF rotation read from the camera picture in onActivityResult; saveCropAvatorAndUpload uses
     * it only when isFromCamera is true.
     */
    private int degree = 0;
    private User user;
    /**
     * True only when the passed user's loginName matches the logged-in, logged-on account; decides
     * whether the menu is visible.
     */
    private boolean isSelf;
    /**
     * Set true when a camera picture arrives; nothing in this class sets it back to false.
     */
    private boolean isFromCamera;
    /**
     * Scratch file used for camera output and as the crop target, assigned in onCreate, so every
     * picker, camera and crop step needs onCreate to have run. Being static, it holds one path
     * shared by all instances.
     */
    private static String tempImagePath;
    /**
     * Passed along as the requested crop size; decoding of the cropped file uses the literal 400
     * instead.
     */
    private static final int HEAD_IMG_WIDTH = 400;
    private static final int HEAD_IMG_HEIGHT = 400;

    private static final String TAG = "AvataActivity";

    /**
     * Upload callbacks passed to storageMgr.updateAvatar; onFinish persists the activity's user
     * and copies its cover paths into the logged-in user.
     */
    private AbsSvrUploadListener listener = new AbsSvrUploadListener() {

        @Override
        public void onFinish(Object item) {
            super.onFinish(item);
            // The database update runs on the callback's thread; only the in-memory user change
            // and the notification are moved to the UI thread.
            AppLib.getInstance().userMgr.userDao.update(AvataActivity.this.user);
            runOnUiThread(() -> {
                AppLib.getInstance().userMgr.getUser().coverPath = user.coverPath;
                AppLib.getInstance().userMgr.getUser().localCoverPath = user.localCoverPath;
                AppLib.getInstance().userMgr.notifyMessage(655363, AvataActivity.this.user);
            });
        }

        @Override
        public void onUpError(Object item, Exception e) {
            // Toasts only while the activity is visible, since the upload can finish after the
            // screen is gone.
            if (isActivityShow()) {
                VToast.makeLong(R.string.svr_network_err);
            }
        }
    };

    /**
     * Subtracts 90 degrees on the device models listed in isRotate, so a reading of 90 becomes 0
     * there; other devices get the value unchanged.
     */
    private int ReviseRotate(int result) {
        return isRotate() ? result - 90 : result;
    }

    /**
     * Looks up the MediaStore content URI whose DATA column equals the file's absolute path. If no
     * row exists, it inserts one for an existing file and returns the inserted URI; for a missing
     * file it returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        //filePath 是文件的路径
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is used, and the cursor is closed before the URI is
            // built from that row's id.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                //若文件已创建
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Compares the current device, as a model, SDK level and release triple, against a fixed list
     * using PhoneModel.equals.
     */
    private boolean isRotate() {
        List<UserInfoActivity.PhoneModel> modelList = new ArrayList<UserInfoActivity.PhoneModel>();
        UserInfoActivity.PhoneModel model = new UserInfoActivity.PhoneModel("SM-N7508V", "18", "4.3");
        UserInfoActivity.PhoneModel model6 = new UserInfoActivity.PhoneModel("SM-G9350", "23", "6.0.1");
        modelList.add(model);
        modelList.add(model6);
        // Build.VERSION.SDK is the API level as a string, so the triples hold strings such as
        // "23".
        UserInfoActivity.PhoneModel m = new UserInfoActivity.PhoneModel(Build.MODEL, String.valueOf(Build.VERSION.SDK), Build.VERSION.RELEASE);
        for (UserInfoActivity.PhoneModel knownModel : modelList) {
            if (knownModel.equals(m)) {
                return true;
            }
        }
        return false;
    }

    private static final String[] sRequestPermissions = {Manifest.permission.CAMERA};

    /**
     * Opens the camera at once when runtime permissions don't apply (below API 23) or the camera
     * permission is already granted. Otherwise it requests the missing permissions with code 1,
     * and onRequestPermissionsResult opens the camera if the user grants one.
     */
    private void onCallPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> noPermissions = new ArrayList<>();
            for (String permission : sRequestPermissions) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
                    noPermissions.add(permission);
                }
            }
            if (noPermissions.isEmpty()) {
                openCamera();
            }
            else {
                requestPermissions(noPermissions.toArray(new String[noPermissions.size()]),
                    1);
            }
        } else {
            openCamera();
        }
    }

    /**
     * Deletes any old temp image first, so the existence check in onActivityResult only passes for
     * a fresh capture, then asks a camera app to write to tempImagePath.
     */
    private void openCamera() {

        FileUtils.deleteFile(tempImagePath);
        File file = new File(tempImagePath);

        // With no camera it returns before dismissing the dialog, so the dialog stays open.
        if(!CommonUtil.hasCamera(this))return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;

        // Up to API 23 a plain file URI is passed. Above that, a FileProvider content URI with a
        // read grant is used, because from API 24 handing file URIs to other apps can throw.
        if (Build.VERSION.SDK_INT <= 23) {
            uri = Uri.fromFile(file);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(AvataActivity.this,
                    "com.ddpai_overseas.apps.camera.takephoto.fileprovider", new File(tempImagePath));
        }
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 1 is handled by the camera branch of onActivityResult.
		startActivityForResult(intent, 1);
        dialog.dismiss();
    }

    /**
     * 保存裁剪后的头像并上传
     */
    @SuppressLint("SimpleDateFormat")
    private void saveCropAvatorAndUpload(Bitmap bitmap) {
        // Returns early on a null bitmap; with no connection it only shows the network error
        // toast, and nothing is saved or uploaded.
        VLog.v(TAG, "head image - bitmap = " + bitmap);
        if (null == bitmap) {
            return;
        }
        if(NetworkUtils.isInternetConnected()){
            // 裁剪图片旋转处理
            if (isFromCamera) {
                // Camera pictures are rotated by their EXIF degree as adjusted by ReviseRotate;
                // for example, degree 90 on an unlisted device rotates by 90.
                if (degree != 0) {
                    bitmap = ImgUtils.rotaingImageView(ReviseRotate(degree), bitmap);
                }
            }
            // Saves the bitmap into the cover cache directory under the file name of the user's
            // default local cover path, then reloads the view from that default path.
            File file = new File(user.getLocalDftCoverPath());
            String dir = StorageMgr.CACHE_PATH_COVER;
            ImgUtils.saveBitmap(dir, file.getName(), bitmap, true);
            avataImgView.setImageDrawable(Drawable.createFromPath(user.getLocalDftCoverPath()));
            // Recycles whichever bitmap was saved, which is the rotated copy if rotation happened;
            // the caller still recycles its own original afterwards.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // localCoverPath must be set before the upload thread starts, since the thread reads
            // it and onFinish copies it to the logged-in user.
            user.localCoverPath = file.getAbsolutePath();

            // 启动上传任务
            new VRunnable("updateAvatar") {
                @Override
                public void vrun() {
                    AppLib.getInstance().userMgr.storageMgr.updateAvatar(user.localCoverPath, user, listener);
                }
            }.start();
        } else {
            VToast.makeLong(R.string.svr_network_err);
        }
    }

    /**
     * 显示选择头像的对话框
     */
    @SuppressLint("SimpleDateFormat")
    private void showSetAvatar() {
        final DialogInterface.OnClickListener chooseAvatarFromCamera = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        FileUtils.deleteFile(tempImagePath);
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setType("image/*");
                        startActivityForResult(intent, 2);
                        break;
                    }
                    case 1: {
                        FileUtils.deleteFile(tempImagePath);
                        File file = new File(tempImagePath);

                        if(!CommonUtil.hasCamera(AvataActivity.this))return;

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        Uri uri;

                        if (Build.VERSION.SDK_INT <= 23) {
                            uri = Uri.fromFile(file);
                        } else {

                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(AvataActivity.this,
                                "com.ddpai_overseas.apps.camera.takephoto.fileprovider", new File(tempImagePath));

                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 1);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // Builds a full-width, content-height dialog anchored to the bottom from a custom layout
        // whose three buttons go to this activity's onClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 关联对话框
        View avatarView = View.inflate(this, R.layout.dialog_select_avatar, null);

        selectLocalPicTv = (TextView) avatarView.findViewById(R.id.tv_select_local_pic);
        takePicTv = (TextView) avatarView.findViewById(R.id.tv_take_pic);
        cancelTv = (TextView) avatarView.findViewById(R.id.tv_cancel);

        selectLocalPicTv.setOnClickListener(this);
        takePicTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        dialog = builder.create();
        dialog.setView(avatarView);
        dialog.show();

        // The window is adjusted after show(); the transparent decor view with no padding lets the
        // layout span the full screen width.
        Window mwindow = dialog.getWindow();
        mwindow.getDecorView().setBackgroundColor(getResources().getColor(R.color.comm_transparent_00));
        mwindow.getDecorView().setPadding(0, 0, 0, 0);
        // 设置窗口高度为包裹内容
        WindowManager.LayoutParams lp = mwindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mwindow.setAttributes(lp);
        // 显示在底部
        mwindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * 图片裁剪操作
     */
    private void startCropImage(Uri inputUri, Uri outputUri, int outputX, int outputY, int requestCode, boolean isCrop, boolean isSaveRecord) {
            // Launches UCrop with a 1:1 ratio, a result capped at 500 by 500 and a circular dimmed
            // overlay; the result comes back under UCrop.REQUEST_CROP.
            UCrop.Options options = new UCrop.Options();
            UCrop uCrop = UCrop.of(inputUri, outputUri);
            uCrop.withAspectRatio(1, 1);
            uCrop.withMaxResultSize(500, 500);
            // UCrop takes one gesture set per tab: the scale and aspect-ratio tabs allow every
            // gesture, the rotate tab none.
            options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
            options.setToolbarTitle("\u88c1\u526a");
            options.setCropGridStrokeWidth(2);
            options.setCropFrameStrokeWidth(10);
            options.setMaxScaleMultiplier(3);
            options.setHideBottomControls(true);// 隐藏控制控件
            options.setShowCropGrid(false);
            // The circular dim layer, together with the hidden frame and grid, shows a round
            // preview over the square crop.
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
            options.setDimmedLayerColor(Color.parseColor("#AA000000"));
            options.setToolbarColor(Color.parseColor("#000000"));
            options.setStatusBarColor(Color.parseColor("#000000"));
            options.setCropGridColor(Color.parseColor("#ffffff"));
            options.setCropFrameColor(Color.parseColor("#ffffff"));
            uCrop.withOptions(options);
            uCrop.start(this);
    }

    /**
     * Overload for the system crop intent that uses the same URI as input and output, with noFace
     * passed as true.
     */
    private void startImageAction(Uri uri, int outputX, int outputY, int requestCode, boolean isCrop) {
        startImageAction(uri, uri, outputX, outputY, requestCode, isCrop, true);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Dispatches on the request code. 1 is the camera and 2 the gallery, and both feed UCrop;
     * UCrop.REQUEST_CROP and 3 decode the cropped image and upload it. Cancelled results are
     * ignored entirely.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 3:
                    Bitmap m = null;
                    try {
                        // Decodes the temp image scaled for a 400 by 400 target; a decode failure
                        // is logged and leaves m null, which skips the upload.
                        m = ImgUtils.getImageScale(tempImagePath, 400, 400);
                    } catch (Exception e) {
                        VLog.e(TAG, e.toString());
                    }
                    if (m != null) {
                        saveCropAvatorAndUpload(m);
                        m.recycle();
                    }
                    break;
                // 拍照返回
                case 1: {
                    // 删除背景图片
                    File userBg = new File(user.getLocalBgPath());
                    // The user's local background image is deleted whenever a camera result
                    // arrives, even before the picture itself is checked.
                    boolean isExist = userBg.exists();
                    if (isExist) {
                        VLog.v(TAG, user.getLocalBgPath() + " is delete ");
                        FileUtils.deleteFile(user.getLocalBgPath());
                    }

                    File file = new File(tempImagePath);
                    // The existence check is meaningful because the temp file was deleted before
                    // the capture started.
                    if (resultCode == RESULT_OK && file.exists()) {
                        isFromCamera = true;
                        // 是否发生了旋转
                        degree = ImgUtils.readPictureDegree(tempImagePath);
                        VLog.v(TAG, "camera degree:" + degree);
                        Uri uri;

                        if (Build.VERSION.SDK_INT <= 23) {
                            uri = Uri.fromFile(file);

                        } else {
                            // Both branches pass a file URI; above API 23 read and write grants
                            // are also given to the named package.
                            uri = Uri.fromFile(file);
                            grantUriPermission("com.android.camera", uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        // Crops the camera picture in place: the input and output are the same
                        // temp file.
                        startCropImage(uri, uri, HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT, 3, true, true);
                    }

                }
                break;
                // 图库返回
                case 2: {
                    // 删除背景图片
                    File userBg = new File(user.getLocalBgPath());
                    boolean isExist = userBg.exists();
                    if (isExist) {
                        VLog.v(TAG, user.getLocalBgPath() + " is delete ");
                        FileUtils.deleteFile(user.getLocalBgPath());
                    }
                    // A pick without data returns before cropping, but the background deletion
                    // above has already happened.
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // Resolves the picked content URI to a file path when possible and crops from
                    // a file URI; with no path, the original URI goes to UCrop. The output goes to
                    // tempImagePath, so the gallery image itself is not overwritten.
                    String path = ImgUtils.getPath_above19(this, uri);
                    VLog.v(TAG, "inputUri:" + uri + " " + path);
                    if (path != null) {
                        uri = Uri.fromFile(new File(path));
                    }

                    startCropImage(uri,
                            Uri.fromFile(new File(tempImagePath)), HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT, 3, true, false);
                }
                break;
                // The cropped image is decoded from tempImagePath, where both the camera and
                // gallery crops were directed; resultUri is only logged.
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    Bitmap bm = null;
                    try {
                        File out = new File(new URI(resultUri.toString()));
                        bm = ImgUtils.getImageScale(tempImagePath, 400, 400);
                    } catch (Exception e) {
                        VLog.e(TAG, e.getMessage());
                    }
                    if (bm != null) {
                        saveCropAvatorAndUpload(bm);
                        bm.recycle();
                    }
                    Log.v(TAG, "resultUri:" + resultUri);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img_menu:
                showSetAvatar();
                break;

            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_cancel:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.tv_select_local_pic://本地
                // Deletes the old temp image before the picker opens, so the later crop output
                // replaces no earlier file.
                FileUtils.deleteFile(tempImagePath);
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
                dialog.dismiss();
                break;
            case R.id.tv_take_pic:
                // The camera path goes through the permission check, and openCamera dismisses the
                // dialog.
                onCallPermission();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avata_activity_layout);
        // 沉浸式状态栏设置
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.comm_text_color_black));
        // 设置屏幕不可旋转(API 26 除外)
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must be set before any dialog action, since every camera, picker and crop step reads
        // this path.
        tempImagePath = StorageMgr.getExtImageDir() + "tempAvatar.jpg";
        avataImgView = (VNetworkImageView) findViewById(R.id.account_img);
        menuImageView = (ImageView) findViewById(R.id.iv_img_menu);
        backTv = (TextView) findViewById(R.id.tv_back);
        avataImgView.getLayoutParams();
        DisplayMetrics dm = DisplayUtils.getDisplaySize(this);
        int avataDrawSize = Math.min(dm.widthPixels, dm.heightPixels);
        String remoteAvatar = getIntent().getStringExtra("avata_remote");
        final String localAvatar = getIntent().getStringExtra("avata_local");
        // Display order is an existing local file, then the remote URL, then the default drawable
        // when both extras are empty. A local path naming a missing file, with no remote value,
        // leaves the view unchanged.
        if (!StringUtils.isEmpty(localAvatar) && new File(localAvatar).exists()) {
            avataImgView.setImageDrawable(Drawable.createFromPath(localAvatar));
        } else if (!StringUtils.isEmpty(remoteAvatar)) {
            // The remote URL is loaded at once below. The background check then shows the default
            // drawable if getRemoteFileContentLength returns true, or loads the URL again if it
            // returns false.
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Object... params) {
                    boolean isExist = RemoteUtils.getRemoteFileContentLength(AvataActivity.this, remoteAvatar);
                    return isExist;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        avataImgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_default_big));
                    } else {
                        if(!TextUtils.isEmpty(RemoteUtils.getImgDownUrls(remoteAvatar))){
                            avataImgView.setImageUrl(RemoteUtils.getImgDownUrls(remoteAvatar));
                        }
                    }
                }
            });
            avataImgView.setImageUrl(RemoteUtils.getImgDownUrls(remoteAvatar));
        } else if (StringUtils.isEmpty(localAvatar) && StringUtils.isEmpty(remoteAvatar)) {
            avataImgView.setImageResource(R.drawable.ic_user_default_big);
        }
        // A null loginName becomes empty so the equals below can't throw; with no user, isSelf
        // stays false and the menu is hidden.
        user = (User) getIntent().getParcelableExtra("extra_user");
        if (user != null) {
            if (user.loginName == null) {
                user.loginName = "";
            }
            User loginingUser = AppLib.getInstance().userMgr.getUser();
            isSelf = loginingUser != null && loginingUser.isLogon && user.loginName.equals(loginingUser.loginName);
        }
        if (!isSelf) {
            menuImageView.setVisibility(View.GONE);
        }
        menuImageView.setOnClickListener(this);
        backTv.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with a non-empty result is handled, and the camera opens if any
        // permission was granted. Every other case, including the empty result of a cancelled
        // request, shows the permission tip.
        if (1 == requestCode && permissions.length > 0) {
            boolean isAllow = false;
            for (int i = 0; i < permissions.length; ++i) {
                if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                    isAllow = true;
                }
            }
            if (!isAllow) {
                VToast.makeShort(getString(R.string.request_permissions_result_tip));
            } else {
                openCamera();
            }
        } else {
            VToast.makeShort(getString(R.string.request_permissions_result_tip));
        }
    }

    /**
     * 跳转到系统图片裁剪界面
     *
     * @param outputX  输出图片大小
     * @param outputY
     * @param isCrop   是否裁剪
     */
    private void startImageAction(Uri inputUri, Uri outputUri, int outputX, int outputY, int requestCode, boolean isCrop, boolean noFace) {
        // Builds the system crop intent, or ACTION_GET_CONTENT when isCrop is false, with a 1:1
        // aspect, the given output size and JPEG output. The result is returned under requestCode.
        Intent intent = null;
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }


        // Above API 25 with noFace set, the input becomes the MediaStore URI of tempImagePath.
        // That lookup may insert a MediaStore row and yields null if the file is missing.
        if (Build.VERSION.SDK_INT > 25 && noFace) {
            inputUri = AvataActivity.getImageContentUri(AvataActivity.this, new File(tempImagePath));
        }
        VLog.v(TAG, "startImageAction inputUri:" + inputUri + "");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);

        // In the same case EXTRA_OUTPUT receives the File object itself rather than a URI.
        if (Build.VERSION.SDK_INT > 25 && noFace) {
            File f = new File(tempImagePath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, f);
        } else
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        // With return-data false, the result is expected at the output location rather than as an
        // inline bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
