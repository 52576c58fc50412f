/*
 * Checks the server for resource packages, downloads and unpacks them into cache directories, and
 * loads theme pieces from disk. queryResource returns a ResourceModel. downloadResTar fetches the
 * tar in a VRunnable, stores its uploadTime in VParams and can unpack it. updateResource then
 * reads the navigation bar image and the color file from the type 1 directory into shared fields.
 * The isShouldUpdate flag it sets also drives checkResUpdate, which switches the launcher entry
 * between component aliases through PackageManager. Type 3 packages go to the product directory
 * and are read by queryDeviceProducts.
 */
package com.bririrex.app.sdk.bz.resmgr.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.model.DeviceProduct;
import com.bririrex.app.sdk.bz.resmgr.model.ResourceModel;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * 服务器下发的资源包(主题图标、产品资料)的下载、解压与加载
 */
public class ResourceService extends AbsService {
    private static final String TAG = "ResourceService";
    /**
     * Key per package type; for example, type 3 gives res_upload_time_3_taglong.
     */
    private static final String KEY_UPLOAD_TIME = "res_upload_time_%d_taglong";
    /** 主题资源已就绪，界面使用下发的图标与导航栏 */
    public boolean isShouldUpdate;
    /**
     * Navigation bar background scaled to fixed pixels; null when no theme is present or the image
     * cannot be decoded.
     */
    public Drawable mActionBarDrawable;
    /**
     * Trimmed contents of color.txt, or null when the file is absent or unreadable; pass it
     * through getColor to get an int.
     */
    public String mResColor;

    public ResourceService(Context context) {
        super(context);
    }

    /**
     * Type 3 uses the product cache directory; every other type shares the resource directory.
     */
    public String getResParentDir(int type) {
        return type == 3 ? StorageMgr.CACHE_TEMP_PRODUCT : StorageMgr.CACHE_TEMP_RESOURCE;
    }

    public String getResDirName(int type) {
        return "res_" + type;
    }

    /**
     * For example, type 1 gives the resource cache directory followed by res_1, the target used
     * when unpacking.
     */
    public String getUnTarDir(int type) {
        return getResParentDir(type) + getResDirName(type);
    }

    public String getResDir(int type) {
        return getUnTarDir(type);
    }

    public String getResIconDir(int type) {
        return getResDir(type) + "/icon";
    }

    public String getResProductDir(int type) {
        return getResDir(type) + "/product";
    }

    /**
     * True only for a non-empty directory, so an unpacked folder that is left empty counts as
     * missing.
     */
    public boolean isResDirExist(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.list() != null && dir.list().length > 0;
    }

    /**
     * Looks in the type's parent directory for the downloaded tar, named by the file-name part of
     * its URL.
     */
    public boolean isResTarExist(int type, String url) {
        return new File(getResParentDir(type) + FileUtils.getFileName(url)).exists();
    }

    /** 服务器资源比本地下载的新 */
    public boolean isTarFileShouldUpdate(long uploadTime, int type) {
        // The stored time defaults to 0, so before the first download any positive uploadTime
        // counts as newer.
        return (Long) VParams.getParam(String.format(KEY_UPLOAD_TIME, type), 0L) < uploadTime;
    }

    /**
     * Sends resourceType without a cookie. Returns the parsed model, or null when the reply is not
     * a success, the result is null or anything throws.
     */
    public ResourceModel queryResource(int type) {
        try {
            HttpRequest request = HttpRequest.post(ServerApiV1.RESOURCE_CHECK);
            request.contentType("application/json");
            request.send(new JSONObject().put("resourceType", type).toString());
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.RESOURCE_CHECK, code, rbody));
            ServerRst<JSONObject> rst = ServerRst.makeJson(code, rbody);
            if (rst.isSuccess() && rst.result != null) {
                return JsonUtils.getObjectMapper().readValue(rst.result.toString(), ResourceModel.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /** 下载资源包，unTar为true时下载后解压；回调结果0成功，-1失败 */
    public void downloadResTar(final ResourceModel model, final boolean unTar, final VCallBack callBack) {
        // The work runs in the VRunnable started below. callBack is called exactly once with the
        // result, including after an exception.
        new VRunnable("downloadResTar") {
            @Override
            public void vrun() {
                int result = -1;
                try {
                    File tar = new File(getResParentDir(model.resourceType) + FileUtils.getFileName(model.url));
                    FileUtils.createIfNoExists(tar.getParent());
                    // Success is judged below only by whether the file exists after this call.
                    new HttpDownloader().downloadFile(model.url, tar, null);
                    if (tar.exists()) {
                        // The upload time is recorded before unpacking, so a failed unpack still
                        // marks this version as downloaded.
                        VParams.putParam(String.format(KEY_UPLOAD_TIME, model.resourceType), model.uploadTime);
                        // Unpacks but keeps the tar (deleteTar is false). With unTar false the
                        // result is 0 as soon as the file exists.
                        result = unTar ? unTarResource(model, false) : 0;
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                callBack.callBack(result);
            }
        }.start();
    }

    /** 解压资源包，返回0成功，-1失败 */
    public int unTarResource(ResourceModel model, boolean deleteTar) {
        // Rebuilds the same tar path that downloadResTar wrote, so model must carry the same
        // resourceType and url as the download.
        String tar = getResParentDir(model.resourceType) + FileUtils.getFileName(model.url);
        return CommonUtil.unTar(tar, getUnTarDir(model.resourceType), deleteTar) ? 0 : -1;
    }

    /** 重新加载资源目录，成功后通知界面刷新 */
    public void reloadRes(int type, String dir) {
        // Only type 1 reloads the theme fields. Every type, including type 1, posts message 265479
        // with the type.
        if (type == 1) {
            updateResource();
        }
        VLog.v(TAG, "reloadRes type=" + type + " dir=" + dir);
        notifyMessage(265479, type);
    }

    /** 加载主题资源：导航栏背景与主色 */
    public void updateResource() {
        // A theme counts as present only when its directory is non-empty; otherwise both theme
        // fields are cleared and the method returns.
        String dir = getResDir(1);
        isShouldUpdate = isResDirExist(dir);
        if (!isShouldUpdate) {
            mActionBarDrawable = null;
            mResColor = null;
            return;
        }
        // Uses a fixed pixel size of 1242 by 132, not scaled by screen density as getBitmap is.
        mActionBarDrawable = getDrawable(mContext, getResIconDir(1) + "/navBar_background.png", 1242, 132);
        try {
            File color = new File(dir + "/color.txt");
            // Trimmed so trailing newlines do not break Color.parseColor later.
            mResColor = color.exists() ? new String(Files.readAllBytes(color.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            mResColor = null;
        }
    }

    public boolean isSplashPicExists() {
        return new File(getResDir(1) + "/splash.png").exists();
    }

    /**
     * Falls back to black for null or unparsable text; for example, a null mResColor gives
     * Color.BLACK.
     */
    public int getColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /** 按设计尺寸(dp)加载图片 */
    public Bitmap getBitmap(Context context, String path, int widthDp, int heightDp) {
        // Returns null when the file is missing or cannot be decoded.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with the screen density, at least 1 px each way; for example, 48
        // dp at density 2.75 gives 132 px.
        return Bitmap.createScaledBitmap(src, Math.max(1, (int) (widthDp * density)), Math.max(1, (int) (heightDp * density)), true);
    }

    public Bitmap getBitmap(Context context, String path, int sizeDp) {
        return getBitmap(context, path, sizeDp, sizeDp);
    }

    /**
     * Unlike getBitmap, width and height are used directly as pixels, and null is returned when
     * decoding fails.
     */
    public Drawable getDrawable(Context context, String path, int width, int height) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(src, width, height, true));
    }

    /**
     * True for an empty argument list; false as soon as any bitmap is null.
     */
    public boolean isBitmapsNotNull(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null) {
                return false;
            }
        }
        return true;
    }

    /** 产品资料包中的产品列表 */
    public DeviceProduct queryDeviceProducts() {
        // Reads products.json from the type 3 unpack directory; returns null when the package is
        // not unpacked or parsing fails.
        File file = new File(getResDir(3) + "/products.json");
        if (!file.exists()) {
            return null;
        }
        try {
            return JsonUtils.getObjectMapper().readValue(file, DeviceProduct.class);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    public String getDevicePublicName(String model) {
        // Null when the app's product service is not set up.
        return AppLib.getInstance().productService == null ? null : AppLib.getInstance().productService.getProductMarketName(model);
    }

    /**
     * DONT_KILL_APP keeps the process alive while the component state changes; failures are only
     * logged.
     */
    private static void setEnabled(PackageManager pm, String className, boolean enabled) {
        try {
            pm.setComponentEnabledSetting(new ComponentName(AppLib.getInstance().appContext, className),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            VLog.e(TAG, "setComponentEnabled " + className + ": " + e);
        }
    }

    /** 恢复默认入口(启动页)，停用两个图标别名 */
    public void resetComponentName(PackageManager pm, String splash, String dftAlias, String updateIconAlias) {
        // Reverses checkResUpdate: the splash entry is enabled and both aliases are disabled.
        setEnabled(pm, splash, true);
        setEnabled(pm, dftAlias, false);
        setEnabled(pm, updateIconAlias, false);
    }

    /**
     * MATCH_DISABLED_COMPONENTS lets a disabled alias still be found; any lookup error counts as
     * absent.
     */
    private static boolean exists(PackageManager pm, String className) {
        try {
            pm.getActivityInfo(new ComponentName(AppLib.getInstance().appContext, className), PackageManager.MATCH_DISABLED_COMPONENTS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 主题资源就绪时启用换图标的入口，否则启用默认入口(两个入口别名都存在时才切换) */
    public void checkResUpdate(PackageManager pm, String dftAlias, String updateIconAlias, String splash) {
        // Does nothing unless both aliases are declared, so the current launcher entry stays as it
        // is.
        if (!exists(pm, dftAlias) || !exists(pm, updateIconAlias)) {
            return;
        }
        // Exactly one alias ends up enabled, chosen by isShouldUpdate, and the splash entry is
        // disabled. Call updateResource first so the flag is current.
        setEnabled(pm, updateIconAlias, isShouldUpdate);
        setEnabled(pm, dftAlias, !isShouldUpdate);
        setEnabled(pm, splash, false);
    }
}
