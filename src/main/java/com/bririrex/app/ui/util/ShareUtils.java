/*
 * Sends text, pictures and videos to other apps with ACTION_SEND and ACTION_SEND_MULTIPLE intents,
 * either through the system chooser or to the one package a Platform maps to, and copies text to
 * the clipboard. Every share path turns file or scheme-less uris into FileProvider content uris
 * with toContentUri, grants read permission on the intent, and launches through start. The
 * singleton gets its context and WeChat API from init; before init, getContext falls back to the
 * app context held by AppLib, and the installed check uses the package manager alone.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.logonshare.Platform;
import com.cam.ddpai_overseas.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统分享和指定应用分享
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";
    public static final String SHARE_TYPE_IMG = "image/*";
    public static final String SHARE_TYPE_VIDEO = "video/*";
    /**
     * Authority handed to FileProvider.getUriForFile; it must name a provider the app declares, or
     * getUriForFile throws IllegalArgumentException, which toContentUri catches.
     */
    private static final String FILE_PROVIDER = "com.ddpai_overseas.apps.camera.takephoto.fileprovider";

    /** 可接收分享的第三方应用 */
    public static class AppInfo {
        public final String packageName;

        AppInfo(String packageName) {
            this.packageName = packageName;
        }
    }

    private static final ShareUtils instance = new ShareUtils();
    /**
     * Holds the application context that init takes, so the singleton keeps no Activity alive.
     */
    private Context context;
    private IWXAPI wxApi;

    public static ShareUtils getInstance() {
        return instance;
    }

    /**
     * Registers the app id read from resources with the WeChat API; call once at startup so
     * isSupportSingleShareForNative can use that API for the WeChat package.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        String appId = this.context.getString(R.string.vyou_wechat_app_id);
        wxApi = WXAPIFactory.createWXAPI(this.context, appId, true);
        wxApi.registerApp(appId);
    }

    /**
     * 登录并且有网络时才可分享
     */
    public static void checkShareEnable(Activity activity, ServerUiUtils.OnLogonCallback callback) {
        // Offline, the network toast is shown and the callback is never passed on to the logon
        // check.
        if (!AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
            VToast.makeLong(R.string.svr_network_err);
            return;
        }
        ServerUiUtils.checkLogonAndDoSomething(activity, callback);
    }

    /**
     * 账号被限制发布时提示解禁时间
     */
    public static boolean isAllowShare2OnroadByTime() {
        String lockTime = AppLib.getInstance().userMgr.getLockTime();
        if (TextUtils.isEmpty(lockTime)) {
            VToast.makeLong(R.string.account_share_commit_limt_error);
        } else {
            // lockTime is passed as the first MessageFormat argument of the tip string.
            VToast.makeLong(MessageFormat.format(AppLib.getInstance().appContext.getString(R.string.limt_error_tip), lockTime));
        }
        // Both branches end here with false after the toast.
        return false;
    }

    public AppInfo getPlatformAppInfo(Platform platform) {
        // WeChat and WeChat_Friend share one package; any other platform gives null, which the two
        // native-share methods treat as unsupported or a no-op.
        if (platform == Platform.WeChat || platform == Platform.WeChat_Friend) {
            return new AppInfo("com.tencent.mm");
        } else if (platform == Platform.QQ) {
            return new AppInfo("com.tencent.mobileqq");
        } else if (platform == Platform.WeiBo) {
            return new AppInfo("com.sina.weibo");
        } else if (platform == Platform.Facebook) {
            return new AppInfo("com.facebook.katana");
        }
        return null;
    }

    /**
     * 目标应用已安装
     */
    public boolean isSupportSingleShareForNative(AppInfo appInfo) {
        if (appInfo == null) return false;
        // Without init wxApi is null, so this package falls through to the package-manager lookup
        // below.
        if ("com.tencent.mm".equals(appInfo.packageName) && wxApi != null) {
            return wxApi.isWXAppInstalled();
        }
        try {
            // NameNotFoundException from this lookup means the package is not installed.
            getContext().getPackageManager().getPackageInfo(appInfo.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 直接分享文件到指定应用
     */
    public void doSingleShareForNative(AppInfo appInfo, String type, Uri uri, String filePath, String text) {
        if (appInfo == null) return;
        // A non-empty filePath wins over uri; either one goes through toContentUri.
        Uri shareUri = TextUtils.isEmpty(filePath) ? toContentUri(uri) : toContentUri(Uri.fromFile(new File(filePath)));
        Intent intent = buildSendIntent(text, shareUri, type);
        intent.setPackage(appInfo.packageName);
        // Needed because getContext is the application context, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(getContext(), intent, 0);
    }

    public void showShare(Context context, boolean newTask, String text, Uri uri, String type) {
        showShare(context, newTask, text, uri, 0, type);
    }

    public void showShare(Context context, boolean newTask, String text, Uri uri, long duration, String type) {
        showShareOther(context, newTask, text, uri, duration, type, 0);
    }

    /**
     * 系统分享面板；requestCode大于0且context为Activity时等待结果
     */
    public void showShareOther(Context context, boolean newTask, String text, Uri uri, long duration, String type, int requestCode) {
        Intent chooser = Intent.createChooser(buildSendIntent(text, toContentUri(uri), type), context.getString(R.string.share));
        // A non-Activity context must start in a new task; newTask forces one for an Activity too.
        if (newTask || !(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, chooser, requestCode);
    }

    public void showShares(Context context, boolean newTask, String text, List<Uri> uris, String type) {
        ArrayList<Uri> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(toContentUri(uri));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        if (!TextUtils.isEmpty(text)) intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the content uris in the list.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        if (newTask || !(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, chooser, 0);
    }

    /**
     * 复制到剪贴板
     */
    public void shareLink(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Replaces whatever is on the clipboard; with no clipboard service nothing is copied.
            cm.setPrimaryClip(ClipData.newPlainText("Label", text));
        }
    }

    private Intent buildSendIntent(String text, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        // A null uri sends the text alone.
        if (uri != null) intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!TextUtils.isEmpty(text)) intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * file:// 地址转为FileProvider的content://地址
     */
    private Uri toContentUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) && uri.getScheme() != null) {
            return uri;
        }
        try {
            return FileProvider.getUriForFile(getContext(), FILE_PROVIDER, new File(uri.getPath()));
        } catch (IllegalArgumentException e) {
            VLog.e(TAG, e);
            return uri;
        }
    }

    private void start(Context context, Intent intent, int requestCode) {
        try {
            // A result comes back only for requestCode above 0 from an Activity; showShare passes
            // 0, so it always takes startActivity.
            if (requestCode > 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // A launch failure, such as no app handling the intent, is logged and not rethrown.
            VLog.e(TAG, e);
        }
    }

    private Context getContext() {
        return context != null ? context : AppLib.getInstance().appContext;
    }
}
