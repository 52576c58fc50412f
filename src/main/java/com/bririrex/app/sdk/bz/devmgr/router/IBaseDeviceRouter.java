/*
 * Defines the calls that each camera family's router supplies: connecting, changing the Wi-Fi
 * account, the firmware upload address, file downloads and the building of playback URLs. Callers
 * can therefore drive any family through one set of calls. In the shown implementation, the int
 * results are 0 on success or the camera's error code.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;

import java.util.Collection;
import java.util.List;

public interface IBaseDeviceRouter {
    int connectDev(Device vdt, int dayToKeep, boolean forceRefresh, boolean isWaitTillComplete, boolean isChangeWifiMode);

    void connectToDevWhenAdd(Device vdt);

    int setDeviceWifiAccount(Device vdt, String ssid, String password);

    String getUploadUrl(Device vdt);

    int reBootWIFI(Device vdt);

    void downloadImage(Device vdt, VBaseFile vFile, DownloadProgressListener progressListener) throws Exception;

    void downloadVideo(Device vdt, VBaseFile vFile, DownloadProgressListener progressListener) throws Exception;

    String getPlayBackFileUrl(HttpConnInfo httpConnInfo, VBaseFile vFile, Device vdt);

    /**
     * Maps a time stamp name to the full remote name found in the list; the shown implementation
     * falls back to the stamp itself.
     */
    String getRemoteName(String stampName, Collection<VBaseFile> list);

    boolean isReturnPath(String url, String localPath, List<VBaseFile> list);

    void isCancel(Device device);

    String getPlayBackFileUrl(Device vdt, DevFileInfo devFileInfo);
}
