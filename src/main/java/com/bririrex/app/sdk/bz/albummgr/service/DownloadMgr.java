/*
 * Routes files to a DeviceDownloadMgr per camera, keyed by BSSID and created on first request, and
 * sends their progress to the registered listeners. download and canel find each file's camera
 * through its album, or fall back to the connected camera. start queues a camera's type-0 files
 * that are not yet downloaded as background lock files, if the camera's settings allow auto
 * download. The fire methods run on whatever thread calls them: cancel and stop report on the
 * caller's thread, and download results report from the per-camera download path.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads from the cameras: one queue per camera, the user's files first, then (when the app
 * settings allow it) the camera's event files.
 */
public class DownloadMgr {
    /**
     * Keyed by the camera's full BSSID; entries are never removed.
     */
    private final Map<String, DeviceDownloadMgr> mgrs = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so a fire loop works on a snapshot while listeners register or unregister.
     */
    private final List<FileDownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns null for a missing device or BSSID; every caller here skips such files.
     */
    public DeviceDownloadMgr getDeviceDownloadMgr(Device device) {
        if (device == null || device.bssid == null) {
            return null;
        }
        DeviceDownloadMgr mgr = mgrs.get(device.bssid);
        if (mgr == null) {
            mgr = new DeviceDownloadMgr(device, this);
            mgrs.put(device.bssid, mgr);
        }
        return mgr;
    }

    /**
     * A file whose album has no known camera goes to the connected camera, which may also be null.
     */
    private Device deviceOf(VBaseFile file) {
        Device dev = AppLib.getInstance().localResMgr.getDeviceByAlbumId(file.albumsId);
        return dev != null ? dev : AppLib.getInstance().devMgr.getCurConnectDev();
    }

    /**
     * User files go in front of the lock files; files with no camera are silently skipped.
     */
    public void download(List<VBaseFile> files) {
        for (VBaseFile file : files) {
            DeviceDownloadMgr mgr = getDeviceDownloadMgr(deviceOf(file));
            if (mgr != null) {
                mgr.add(file, false);
            }
        }
    }

    public void canel(List<VBaseFile> files) {
        for (VBaseFile file : files) {
            DeviceDownloadMgr mgr = getDeviceDownloadMgr(deviceOf(file));
            if (mgr != null) {
                mgr.cancel(file);
            }
        }
    }

    /** Queues the event files not yet on the phone; null means the connected camera. */
    public void start(Device device) {
        if (device == null) {
            device = AppLib.getInstance().devMgr.getCurConnectDev();
        }
        if (device == null || !device.isConnected || !device.canAutoDown()) {
            return;
        }
        DeviceDownloadMgr mgr = getDeviceDownloadMgr(device);
        LocalResService res = AppLib.getInstance().localResMgr;
        int albumId = VAlbum.getIdByDevice(device);
        if (device.canAutoDownImage()) {
            for (VBaseFile file : res.imageDao.queryUndownAndDelByAlbumId(albumId)) {
                if (file.type == 0) {
                    mgr.add(file, true);
                }
            }
        }
        if (device.canAutoDownVideo()) {
            for (VBaseFile file : res.videoDao.queryUndownAndDelByAlbumId(albumId)) {
                if (file.type == 0) {
                    mgr.add(file, true);
                }
            }
        }
    }

    /** The camera's file list changed. */
    public void update(Device device) {
        start(device);
    }

    /** Stops the camera's downloads; null stops them all. */
    public void stop(Device device) {
        if (device == null) {
            for (DeviceDownloadMgr mgr : mgrs.values()) {
                mgr.stop();
            }
        } else {
            // A null BSSID becomes the key "null", which is never stored, so nothing is stopped.
            DeviceDownloadMgr mgr = mgrs.get(String.valueOf(device.bssid));
            if (mgr != null) {
                mgr.stop();
            }
        }
    }

    /**
     * The contains check keeps a listener from being registered twice and so getting each event
     * twice.
     */
    public void registerListener(FileDownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(FileDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run in the order they registered; a listener that throws stops the rest and the
     * caller.
     */
    void fireStart(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onStart(info);
        }
    }

    void fireSizeChanged(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onDownloadSizeChanged(info);
        }
    }

    void fireFinish(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onFinish(info);
        }
    }

    void fireError(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onDownError(info);
        }
    }

    void fireCanceled(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onCanceled(info);
        }
    }
}
