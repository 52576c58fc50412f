/*
 * Drives cameras at their IP address: commands go out through RemoteOptor and files come back over
 * plain HTTP. Connecting reads the base info and sets the time. It then records the camera as
 * current and online in the device and phone managers and saves it. A playback list is built by
 * one getPlayBackList call followed by loadPlaybackListNextPage calls until one returns true; each
 * page is appended to the live manager's list. intoDevice and exitDevice bracket the browsing.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.third.npd.MStarUtil;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Router of the MStar family (devApiType 2, "/cgi-bin/" commands): files are listed page by page
 * (16 a page) and fetched by plain HTTP.
 */
public class NPDDeviceRouterImpl implements IBaseDeviceRouter {
    /**
     * A reply shorter than this ends paging. A last page of exactly 16 therefore needs one more
     * request, which returns 0 files and ends it.
     */
    private static final int PAGE = 16;

    @Override
    public int connectDev(Device vdt, int dayToKeep, boolean forceRefresh, boolean isWaitTillComplete,
            boolean isChangeWifiMode) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(vdt, AbsApi.DEV_BASEINFO, null);
        // Only a base info failure aborts the connect; the reply to the time setting is ignored.
        if (rsp.faultNo != 0) {
            return rsp.faultNo;
        }
        RemoteOptor.synSendCtrlCmd(vdt, AbsApi.DEV_TIME_SETTING, null);
        AppLib.getInstance().devMgr.setCurConnectDev(vdt);
        // The access time is set to now, and uCode 0 clears an earlier error code before the
        // camera is written to the database.
        vdt.lastAccessDate = System.currentTimeMillis();
        vdt.isConnected = true;
        vdt.setOnline(true);
        vdt.uCode = 0;
        AppLib.getInstance().devMgr.devDao.update(vdt);
        AppLib.getInstance().phoneMgr.curConnectDev = vdt;
        return 0;
    }

    @Override
    public void connectToDevWhenAdd(Device vdt) {
        RemoteOptor.synSendCtrlCmd(vdt, AbsApi.DEV_BASEINFO, null);
        // A camera already in the list is dropped from memory and from the database by bssid
        // before the fresh insert, so it is not held twice.
        if (AppLib.getInstance().devMgr.getDevs().contains(vdt)) {
            AppLib.getInstance().devMgr.getDevs().remove(vdt);
            AppLib.getInstance().devMgr.devDao.deleteDeviceByBSSID(vdt.bssid);
        }
        AppLib.getInstance().devMgr.devDao.insert(vdt);
        AppLib.getInstance().devMgr.getDevs().add(vdt);
        AppLib.getInstance().devMgr.notifyMessage(262149, vdt);
        // The connect runs after saving and its result is not returned, so a failed connect leaves
        // the camera saved but not connected.
        connectDev(vdt, 0, false, false, false);
    }

    @Override
    public int setDeviceWifiAccount(Device vdt, String ssid, String password) {
        Map<String, String> wifi = new HashMap<>();
        wifi.put("SSID", ssid);
        wifi.put("PWD", password);
        return RemoteOptor.synSendCtrlCmd(vdt, AbsApi.DEV_SET_SSID_AND_PSW, wifi).faultNo;
    }

    @Override
    public String getUploadUrl(Device vdt) {
        return String.format("http://%s/cgi-bin/FWupload.cgi", vdt.ipAddrStr);
    }

    @Override
    public int reBootWIFI(Device vdt) {
        return RemoteOptor.synSendCtrlCmd(vdt, AbsApi.DEV_SET_SETTING, new String[]{"Net.WIFI_AP.Reset", "1"}).faultNo;
    }

    private static void download(Device vdt, VBaseFile vFile, DownloadProgressListener listener) throws Exception {
        // A remoteUrl such as "/DCIM/a.mp4" is used as it is. A null or relative remoteUrl falls
        // back to "/" plus the download name.
        String path = vFile.remoteUrl != null && vFile.remoteUrl.startsWith("/") ? vFile.remoteUrl : "/" + vFile.getDownloadName();
        new HttpDownloader().downloadFile("http://" + vdt.ipAddrStr + path, new File(vFile.localUrl), listener,
                vdt.isUnLimitBrandWidth());
    }

    @Override
    public void downloadImage(Device vdt, VBaseFile vFile, DownloadProgressListener progressListener) throws Exception {
        download(vdt, vFile, progressListener);
    }

    @Override
    public void downloadVideo(Device vdt, VBaseFile vFile, DownloadProgressListener progressListener) throws Exception {
        download(vdt, vFile, progressListener);
    }

    @Override
    public String getPlayBackFileUrl(HttpConnInfo httpConnInfo, VBaseFile vFile, Device vdt) {
        if (httpConnInfo != null) {
            String path = vFile.remoteUrl != null ? vFile.remoteUrl : "/" + vFile.name;
            return "http://" + vdt.ipAddrStr + (path.startsWith("/") ? path : "/" + path);
        }
        return "file://" + vFile.localUrl;
    }

    @Override
    public String getRemoteName(String stampName, Collection<VBaseFile> list) {
        // The first file, in the collection's iteration order, whose name contains the stamp wins.
        // With no match, the stamp itself is returned.
        for (VBaseFile f : list) {
            if (f.name != null && f.name.contains(stampName)) {
                return f.name;
            }
        }
        return stampName;
    }

    @Override
    public boolean isReturnPath(String url, String localPath, List<VBaseFile> list) {
        // Only an exact string match counts; the list is not read.
        return url.equals(localPath);
    }

    @Override
    public void isCancel(Device device) {
    }

    @Override
    public String getPlayBackFileUrl(Device vdt, DevFileInfo devFileInfo) {
        return "http://" + vdt.ipAddrStr + "/" + devFileInfo.name;
    }

    /** The camera stops recording while its files are browsed. */
    public void intoDevice(Device device) {
        RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SET_SETTING, new String[]{"Playback", "enter"});
    }

    public void exitDevice(Device device) {
        RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SET_SETTING, new String[]{"Playback", "exit"});
    }

    /** Reads one page, kept after the earlier ones (the reply replaces the list); true when it was the last. */
    private static boolean page(Device device, AbsApi api, boolean first) {
        // The request is prepared for an opening or a later page before it is sent.
        MStarUtil.concatApi(api, first);
        // The earlier pages are copied before sending, because the reply overwrites what
        // getDevPlaybackList returns. On the first page there is nothing to keep.
        List<PlaybackFileInfo> earlier = first ? new ArrayList<>() : new ArrayList<>(AppLib.getInstance().liveMgr.getDevPlaybackList(device));
        // A failed request ends paging and leaves the stored list as the failed reply left it.
        if (RemoteOptor.synSendCtrlCmd(device, api, null).faultNo != 0) {
            return true;
        }
        List<PlaybackFileInfo> got = AppLib.getInstance().liveMgr.getDevPlaybackList(device);
        // With 16, 16 and 5 files, the third call sees 5 < 16 and returns true, and the stored
        // list then holds 37 files.
        boolean last = got.size() < PAGE;
        earlier.addAll(got);
        AppLib.getInstance().liveMgr.updatePlaybackList(device, earlier);
        return last;
    }

    public boolean getPlayBackList(Device device) {
        return page(device, AbsApi.DEV_PLAYBACK_LIST_NORMAL_REQ, true);
    }

    public boolean loadPlaybackListNextPage(Device device) {
        return page(device, AbsApi.DEV_PLAYBACK_LIST_NORMAL_REQ, false);
    }

    public void getPhotoList(Device device) {
        // Photo and event lists are each read in a single request that is always prepared as a
        // first page.
        MStarUtil.concatApi(AbsApi.DEV_PHOTO_LIST_REQ, true);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_PHOTO_LIST_REQ, null);
    }

    public void getEventList(Device device) {
        MStarUtil.concatApi(AbsApi.DEV_EVENT_LIST_PARKING_REQ, true);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_EVENT_LIST_PARKING_REQ, null);
    }
}
