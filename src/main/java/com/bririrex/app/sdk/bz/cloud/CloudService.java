package com.bririrex.app.sdk.bz.cloud;

import android.content.Context;

import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.VLog;
import com.ddpai.cloudutils.VTokenQiniu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cloud storage: file uploads (logs, pictures) and the addresses files are read from.
 */
public class CloudService extends AbsService {
    /** Set from the local settings file: use the test storage. */
    public static boolean isTest;

    public CloudService(Context context) {
        super(context);
    }

    /** The address a video is played from (the stored one: no CDN is configured). */
    public String replaceVideoCdnPath(String path) {
        return path;
    }

    /** The address a data file is read from (the stored one: no CDN is configured). */
    public String replaceDataCdnPath(String path) {
        return path;
    }

    /**
     * Uploads file to dest in the app's storage with the user's upload token, on the calling
     * thread; the listener gets an UploadInfo whose remotePath is the file's address.
     */
    public void upload2ALiYun(File file, String dest, ISvrUploadListener listener, boolean isPrivate) {
        UploadInfo info = new UploadInfo();
        info.localPath = file.getAbsolutePath();
        info.total = file.length();
        listener.onStart(info);
        HttpURLConnection conn = null;
        try {
            VTokenQiniu token = TokenMgr.getQiniu(info, false);
            String base = ServerApiPre.SERVER_URL_PRE + (isTest ? "/storage-test/" : "/storage/");
            conn = (HttpURLConnection) new URL(base + dest).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            conn.setFixedLengthStreamingMode(file.length());
            if (token != null) {
                conn.setRequestProperty("Authorization", "UpToken " + token.getToken());
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    info.current += n;
                    listener.onUploadSize(info);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new java.io.IOException("upload " + dest + ": HTTP " + code);
            }
            info.remotePath = (token != null && token.getDownPre() != null ? token.getDownPre() : base) + dest;
            listener.onFinish(info);
        } catch (Exception e) {
            VLog.e(TAG, "upload " + file, e);
            listener.onUpError(info, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
