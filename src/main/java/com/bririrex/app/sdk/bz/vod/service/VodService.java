/*
 * Service that forwards device call messages as MSG_CALL_REQUEST notifications through its inner
 * MsgHandler and downloads remote pictures to a local path.
 */
package com.bririrex.app.sdk.bz.vod.service;

import android.content.Context;

import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;

import java.io.File;

/**
 * 远程视频服务：设备呼叫消息转发，远程图片下载
 */
public class VodService extends AbsService {
    private static final String TAG = "VodService";
    public static final int MSG_CALL_REQUEST = 1114117;
    public final MsgHandler msgHandler = new MsgHandler();

    public VodService(Context context) {
        super(context);
    }

    /** 设备发来的远程视频消息 */
    public class MsgHandler {
        public void handleTopvdnMsg(String json) {
            // The json is passed on as the message payload without parsing.
            notifyMessage(MSG_CALL_REQUEST, json);
        }
    }

    public void startDownRemotePic(String url, String localPath, DownloadProgressListener listener) {
        try {
            File file = new File(localPath);
            // Parent directories are created first; exceptions here or from the download,
            // including a path with no parent, are only logged.
            file.getParentFile().mkdirs();
            new HttpDownloader().downloadFile(url, file, listener);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    public void stopQueryRemoteDevStatus(VodDevice device) {
        // Only logs the device uuid.
        VLog.v(TAG, "stop query remote status: " + device.devUuid);
    }
}
