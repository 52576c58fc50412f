/*
 * Downloads one camera's files, one at a time, on a worker thread that starts on the first add.
 * The queue, current, the listener and the worker are guarded by this object's monitor. next()
 * waits on that monitor until an eligible entry exists, and add and onStopDownLoadingLockVideo
 * wake it. Cancelling works through the volatile cancelCurrent flag, which the transport reads
 * through isInterrupt. Results go back to DownloadMgr's fire methods.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DDPDeviceRouterImpl;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.router.IBaseDeviceRouter;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads one camera's files one after another on its own thread. Files asked for by the user
 * go first; the event ("lock") files are fetched in the background and can be paused while the
 * user streams a video.
 */
public class DeviceDownloadMgr {
    private static final String TAG = "DeviceDownloadMgr";
    private final Device device;
    private final DownloadMgr owner;
    /**
     * User files sit at the front and lock files at the back. Read or change it only while holding
     * this object's lock.
     */
    private final LinkedList<FileLoadInfo> queue = new LinkedList<>();
    /**
     * The entry now being downloaded. next() sets it and loop clears it, both under the lock;
     * contains and cancel check it.
     */
    private FileLoadInfo current;
    /**
     * Volatile because the transport reads it through isInterrupt on the download's thread,
     * outside the lock. next() resets it for each new entry.
     */
    private volatile boolean cancelCurrent;
    private volatile boolean lockPaused;
    /**
     * A one-shot listener: fireStopped clears it before calling it.
     */
    private OnDownLoadStopLitener stopListener;
    private Thread worker;

    public interface OnDownLoadStopLitener {
        void onDownLoadStopComplete();

        /** A picture download was stopped for it. */
        void onImageDownLoadStop();

        /** A video download was stopped for it. */
        void onVideoDownLoadStop();
    }

    DeviceDownloadMgr(Device device, DownloadMgr owner) {
        this.device = device;
        this.owner = owner;
    }

    /**
     * Duplicates are matched by local path against both the queue and the current entry. Because
     * addFirst is used for user files, the user file added last is downloaded first. notifyAll
     * wakes a worker that is waiting in next().
     */
    synchronized void add(VBaseFile file, boolean lockFile) {
        if (file.isDownFinish || contains(file)) {
            return;
        }
        FileLoadInfo info = new FileLoadInfo(file, lockFile);
        if (lockFile) {
            queue.addLast(info);
        } else {
            queue.addFirst(info);
        }
        if (worker == null) {
            worker = new Thread(this::loop, "download_" + device.bssid);
            worker.start();
        }
        notifyAll();
    }

    /**
     * Files are matched by localUrl, the same identity VBaseFile.equals uses. Call it only while
     * holding the lock.
     */
    private boolean contains(VBaseFile file) {
        if (current != null && current.localPath.equals(file.localUrl)) {
            return true;
        }
        for (FileLoadInfo info : queue) {
            if (info.localPath.equals(file.localUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loops over a copy so entries can be removed from the queue during the loop. The current
     * entry is not removed here. The flag makes the transport stop, and download() then reports
     * the cancel.
     */
    synchronized void cancel(VBaseFile file) {
        for (FileLoadInfo info : new ArrayList<>(queue)) {
            if (info.localPath.equals(file.localUrl)) {
                queue.remove(info);
                owner.fireCanceled(info);
            }
        }
        if (current != null && current.localPath.equals(file.localUrl)) {
            cancelCurrent = true;
        }
    }

    /**
     * Every queued entry is reported as canceled, and the current one is flagged. lockPaused and
     * the listener are left as they are.
     */
    synchronized void stop() {
        for (FileLoadInfo info : queue) {
            owner.fireCanceled(info);
        }
        queue.clear();
        cancelCurrent = current != null;
    }

    /** Pauses the background event downloads; the listener hears when the line is free. */
    public synchronized void onStartDownLoadLockVideo(OnDownLoadStopLitener listener) {
        lockPaused = true;
        stopListener = listener;
        if (current != null && current.isLockFile()) {
            cancelCurrent = true;
        } else {
            fireStopped(null);
        }
    }

    /**
     * Clears the pause and wakes next(), so queued lock files become eligible again.
     */
    public synchronized void onStopDownLoadingLockVideo() {
        lockPaused = false;
        stopListener = null;
        notifyAll();
    }

    public synchronized void cancelDownLoadStopLitener() {
        stopListener = null;
    }

    /** stopped: the download that was stopped, or null */
    private void fireStopped(VBaseFile stopped) {
        OnDownLoadStopLitener l = stopListener;
        stopListener = null;
        if (l != null) {
            if (stopped != null && stopped.isVideoFile()) {
                l.onVideoDownLoadStop();
            } else if (stopped != null) {
                l.onImageDownLoadStop();
            }
            l.onDownLoadStopComplete();
        }
    }

    /** The event videos of this camera, on the phone or waiting. */
    public synchronized List<VVideo> getGsensorVideo() {
        List<VVideo> list = new ArrayList<>(AppLib.getInstance().localResMgr.videoDao
                .queryAllExistByType(VAlbum.getIdByDevice(device), 0));
        for (FileLoadInfo info : queue) {
            if (info.file instanceof VVideo && info.file.type == 0) {
                list.add((VVideo) info.file);
            }
        }
        return list;
    }

    /**
     * Takes the first entry that is a user file or a lock file while not paused. For example, with
     * the queue [lockA, userB] and the pause on, it picks userB. Removing during the loop is safe
     * only because the method returns right after. When nothing is eligible it waits, and it
     * throws InterruptedException if the thread is interrupted.
     */
    private synchronized FileLoadInfo next() throws InterruptedException {
        while (true) {
            for (FileLoadInfo info : queue) {
                if (!info.isLockFile() || !lockPaused) {
                    queue.remove(info);
                    current = info;
                    cancelCurrent = false;
                    return info;
                }
            }
            wait();
        }
    }

    /**
     * download() runs outside the lock, so add, cancel and pause are not blocked during a
     * transfer. After each download, current is cleared. If the pause is on and the entry was a
     * lock file, the waiting listener is told it is free. An interrupt during wait ends the loop.
     */
    private void loop() {
        try {
            while (true) {
                FileLoadInfo info = next();
                download(info);
                synchronized (this) {
                    current = null;
                    if (lockPaused && info.isLockFile()) {
                        fireStopped(info.file);
                    }
                }
            }
        } catch (InterruptedException e) {
            VLog.e(TAG, "download thread ended");
        }
    }

    private void download(final FileLoadInfo info) {
        final VBaseFile file = info.file;
        // a file with a web address (the cloud album's) is fetched from it, with no camera link
        final boolean web = file.remoteUrl != null && file.remoteUrl.startsWith("http");
        // Only a web file may download without a camera link. Either way, storage must allow
        // downloads, or an error is reported without any transfer.
        if (!(web || device.isConnected) || !AppLib.getInstance().phoneMgr.storeMgr.isAllowDownload()) {
            owner.fireError(info);
            return;
        }
        final File local = new File(file.localUrl);
        local.getParentFile().mkdirs();
        // A one-element array, because the anonymous listener can only change a final holder.
        final boolean[] ok = new boolean[1];
        DownloadProgressListener listener = new DownloadProgressListener() {
            @Override
            public void onStart(long totalSize) {
                info.fileSize = totalSize;
                owner.fireStart(info);
            }

            @Override
            public void onDownloadSize(long currSize) {
                info.loadSize = currSize;
                owner.fireSizeChanged(info);
            }

            @Override
            public void onFinish(String uri) {
                ok[0] = true;
            }

            @Override
            public void onStopped(String uri) {
            }

            @Override
            public void onDownError(TransportException e) {
                VLog.e(TAG, "download " + file.name, e);
            }

            // The transport polls this, so cancel, stop or a lock pause can end the running
            // transfer.
            @Override
            public boolean isInterrupt() {
                return cancelCurrent;
            }
        };
        try {
            IBaseDeviceRouter router = DeviceRouterService.getInstance().deviceRouter;
            if (router == null) {
                router = new DDPDeviceRouterImpl();
            }
            if (web) {
                new HttpDownloader().downloadFile(file.remoteUrl, local, listener);
            } else if (file.isVideoFile()) {
                router.downloadVideo(device, file, listener);
            } else {
                router.downloadImage(device, file, listener);
            }
        } catch (Exception e) {
            VLog.e(TAG, "download " + file.name, e);
        }
        // Success needs all three: onFinish was called, no cancel was asked for, and the file is
        // on disk. In any other case the partial file is deleted and the result is reported as
        // canceled or as an error, depending on the flag.
        if (ok[0] && !cancelCurrent && local.exists()) {
            file.isDownFinish = true;
            file.fileSize = local.length();
            // Both sizes are set to the length on disk, so getProgress reports 100.
            info.loadSize = info.fileSize = file.fileSize;
            AppLib.getInstance().localResMgr.saveDownFile(local, file.isVideoFile(), device);
            owner.fireFinish(info);
        } else {
            local.delete();
            if (cancelCurrent) {
                owner.fireCanceled(info);
            } else {
                owner.fireError(info);
            }
        }
    }
}
