/*
 * Keeps, for one device, a list of thumbnails of its playback files and tells registered listeners
 * whenever the list grows. startDownloadThumbTask walks a copy of the device's playback list on a
 * background VRunnable. It downloads each thumbnail missing from the local cache over HTTP and
 * records every thumbnail file that exists. getThumbImgByTime then maps a playback time to one of
 * those files. The listeners and thumbs lists each have their own lock and are copied before being
 * handed out or iterated for callbacks, while running and taskGen let a stop or a new start end an
 * older task.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一台设备回放文件的缩略图(设备上的"<文件名>_T.jpg")下载与查找
 */
public class PlaybackMgr {
    private static final String TAG = "PlaybackMgr";
    private final Device device;
    private final List<UpdateThumbListener> listeners = new ArrayList<>();
    private final List<ThumbInfo> thumbs = new ArrayList<>();
    /**
     * True from a start until its task ends or stopDownloadThumbTask clears it; a start while it
     * is true is ignored.
     */
    private volatile boolean running;
    /**
     * Bumped by every start; a task loops only while its own number is still current, so a task
     * left over after stop-and-restart exits at its next file and does not clear running for the
     * newer task.
     */
    private volatile int taskGen;

    public interface UpdateThumbListener {
        void updateThumb(List<ThumbInfo> list);
    }

    /** 一个已下载的缩略图：对应文件的时间段(毫秒)与本地路径 */
    public static class ThumbInfo {
        public long startMs;
        public long endMs;
        public String path;
    }

    PlaybackMgr(Device device) {
        this.device = device;
    }

    /** 回放文件缩略图的本地路径 */
    public String getNewFolderFilePath(Device dev, String name, boolean rear) {
        // The same base name is requested from the device as <base>_T.jpg, so the local file
        // mirrors the remote one; rear files go in a /rear/ subfolder, though the download task
        // only asks for the non-rear path.
        return StorageMgr.CACHE_PATH_PB + FileUtils.forceTrimFileName(dev.bssid) + (rear ? "/rear/" : "/")
                + FileUtils.getFileNameNoEx(name) + "_T.jpg";
    }

    public void registerUpdateThumbListener(UpdateThumbListener listener, boolean notifyNow) {
        synchronized (listeners) {
            // Registering the same listener twice keeps one entry, but notifyNow still delivers
            // the current list again.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (notifyNow) {
            // Called outside the lock on the caller's thread, with a copy, so the listener may
            // register or unregister from inside the callback.
            listener.updateThumb(getThumbs());
        }
    }

    public void unRegisterUpdateThumbListener(UpdateThumbListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<ThumbInfo> getThumbs() {
        synchronized (thumbs) {
            return new ArrayList<>(thumbs);
        }
    }

    private void notifyThumbs() {
        List<UpdateThumbListener> copy;
        synchronized (listeners) {
            // Copied so callbacks run without the lock and can unregister themselves; they run on
            // the download thread.
            copy = new ArrayList<>(listeners);
        }
        List<ThumbInfo> list = getThumbs();
        for (UpdateThumbListener l : copy) {
            l.updateThumb(list);
        }
    }

    /** 按回放列表从新到旧下载缺少的缩略图，每下载一张通知一次 */
    public synchronized void startDownloadThumbTask(final Device dev) {
        if (running) {
            return;
        }
        running = true;
        // The method is synchronized on this, the same lock the task takes when it clears running,
        // so the check-and-set here and the reset at the task's end cannot interleave.
        final int gen = ++taskGen;
        new VRunnable("playback_thumb_" + dev.devUuid) {
            @Override
            public void vrun() {
                // Copied so the loop is not affected if the source list changes meanwhile.
                List<PlaybackFileInfo> files = new ArrayList<>(AppLib.getInstance().liveMgr.getDevPlaybackList(dev));
                // Walks from the list's end to its start and stops early once running is cleared
                // or a newer task has started.
                for (int i = files.size() - 1; i >= 0 && running && gen == taskGen; i--) {
                    PlaybackFileInfo file = files.get(i);
                    String local = getNewFolderFilePath(dev, file.name, false);
                    File f = new File(local);
                    if (!f.exists()) {
                        try {
                            FileUtils.createIfNoExists(f.getParent());
                            String remote = String.format("http://%s:80/%s_T.jpg", dev.ipAddrStr, FileUtils.getFileNameNoEx(file.name));
                            // An exception skips this file; if no file was left behind, the next
                            // start tries it again.
                            new HttpDownloader().downloadFile(remote, f, null);
                        } catch (Exception e) {
                            VLog.e(TAG, "thumb " + file.name + ": " + e);
                            continue;
                        }
                    }
                    // Checked again because a download that returns without error may still leave
                    // no file; an already cached file is recorded without downloading.
                    if (f.exists()) {
                        ThumbInfo info = new ThumbInfo();
                        // Playback times are in seconds here; 90 becomes 90000 ms.
                        info.startMs = file.startTime * 1000L;
                        info.endMs = file.endTime * 1000L;
                        info.path = local;
                        boolean added = false;
                        synchronized (thumbs) {
                            // Deduplicated by path under the thumbs lock, so a restart does not
                            // add the same thumbnail twice and listeners hear only of real
                            // additions.
                            if (!hasThumb(local)) {
                                thumbs.add(info);
                                added = true;
                            }
                        }
                        if (added) {
                            notifyThumbs();
                        }
                    }
                }
                synchronized (PlaybackMgr.this) {
                    if (gen == taskGen) {
                        running = false;
                    }
                }
            }
        }.start();
    }

    /**
     * Linear scan by path; callers must hold the thumbs lock.
     */
    private boolean hasThumb(String path) {
        for (ThumbInfo t : thumbs) {
            if (t.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public void stopDownloadThumbTask() {
        // Only clears the flag; the task checks it before its next file, so a download in progress
        // finishes first.
        running = false;
    }

    /** 包含该时刻的回放文件的缩略图路径，没有时为null */
    public String getThumbImgByTime(long timeMs) {
        for (ThumbInfo info : getThumbs()) {
            // Both bounds are inclusive; where files overlap, the first one added wins.
            if (timeMs >= info.startMs && timeMs <= info.endMs) {
                return info.path;
            }
        }
        return null;
    }

    /** 清空缩略图记录，deleteFile为true时同时删除文件 */
    public void clearThumb(boolean deleteFile) {
        // Does not stop a running task, which goes on adding entries for files it reaches later.
        synchronized (thumbs) {
            if (deleteFile) {
                for (ThumbInfo info : thumbs) {
                    FileUtils.deleteFile(info.path);
                }
            }
            thumbs.clear();
        }
        VLog.v(TAG, "clearThumb " + device.devUuid);
    }
}
