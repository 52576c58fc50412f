package com.bririrex.app.sdk.utils;

import android.content.Context;

import com.bririrex.app.sdk.VSDK;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 云存储上的资源地址: 相对路径补上下载前缀, 图片可附加缩放参数
 */
public class RemoteUtils {

    public static String getQiniuRemoteUrl(String path) {
        if (StringUtils.isEmpty(path) || StringUtils.isNetworkUrl(path)) {
            return path;
        }
        String pre = VSDK.QINIU_COLUD_DOWN_PRE_OTHER;
        return pre.endsWith("/") || path.startsWith("/") ? pre + path : pre + "/" + path;
    }

    public static String getImgDownUrls(String path) {
        return getQiniuRemoteUrl(path);
    }

    /** 缩放到w*h (居中裁剪) */
    public static String getImgDownUrls(String path, int w, int h) {
        String url = getQiniuRemoteUrl(path);
        if (StringUtils.isEmpty(url) || w <= 0 || h <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "imageView2/1/w/" + w + "/h/" + h;
    }

    /** 远端文件是否存在(HEAD 返回 200 且长度大于0) */
    public static boolean getRemoteFileContentLength(Context context, String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getQiniuRemoteUrl(path)).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            return conn.getResponseCode() == 200 && conn.getContentLength() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
