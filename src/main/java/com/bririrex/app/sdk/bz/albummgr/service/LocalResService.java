/*
 * Keeps the phone's album rows in step with the picture and video files on storage. The
 * saveDownFile variants and saveDownload2UrgentFile all go through save, which inserts or updates
 * one row per absolute path. scanLocalFile adds rows for unlisted files and flags rows whose file
 * is gone, and deleting flags the row rather than removing it. Saving, rescanning and batch
 * deleting all post the same message code. Rescanning also restarts ThumbUtil, which makes missing
 * video thumbnails on its own thread.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The phone's album: the pictures and videos saved from the cameras, their rows, thumbnails and
 * the downloads (downMgr).
 */
public class LocalResService extends AbsService {
    public VImageDao imageDao;
    public VVideoDao videoDao;
    public VAlbumDao albumDao;
    public DownloadMgr downMgr;
    public ThumbUtil thumbUtil;
    /** Sport overlay style of new videos; SRStyleTemporary overrides it for one playback (-200 none). */
    public int SRStyle;
    public int SRStyleTemporary = -200;

    public LocalResService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        // The daos are made here, and ThumbUtil started from initData reads videoDao, so this must
        // run before initData.
        imageDao = new VImageDao(mContext);
        videoDao = new VVideoDao(mContext);
        albumDao = new VAlbumDao(mContext);
        downMgr = new DownloadMgr();
    }

    @Override
    public void init() {
        // The stored style is read with -200 as its default, the same value SRStyleTemporary
        // starts at; the cast expects the stored value to be an Integer.
        SRStyle = (Integer) VParams.getParam("sr_style_tagint", -200);
    }

    @Override
    public void initData() {
        // A first thumbnail pass over the video rows already stored.
        redothumbUtil();
    }

    // ---------------------------------------------------------------- saving

    public VBaseFile saveDownFile(File file, boolean isVideo, Device device) {
        // Device may be null; the row then keeps the model the VVideo or VImage constructor gave,
        // and type -1 leaves its type as built.
        return save(file, isVideo, -1, device == null ? null : device.model, false, false);
    }

    public VBaseFile saveDownFile(File file, boolean isVideo, int type, Device device) {
        return save(file, isVideo, type, device == null ? null : device.model, false, false);
    }

    public VBaseFile saveDownFile(File file, String model, boolean isVideo, Device device) {
        // Here the model comes from the argument, not from device.
        return save(file, isVideo, -1, model, false, false);
    }

    /** A file that belongs to a cloud event: kept with its event, urgent unless a snapshot. */
    public VBaseFile saveDownload2UrgentFile(File file, boolean isVideo, Device device, boolean isUrgent) {
        // Example: isUrgent true gives type 0 and isUrgentFile true; false passes -1, so the type
        // stays as the file-built object has it and only isAssociateFile is set.
        return save(file, isVideo, isUrgent ? 0 : -1, device == null ? null : device.model, true, isUrgent);
    }

    private VBaseFile save(File file, boolean isVideo, int type, String model, boolean associate, boolean urgent) {
        // Looking the row up by absolute path makes a second save of the same file update that row
        // instead of adding another.
        VBaseFile saved = isVideo ? videoDao.queryByFilePath(file.getAbsolutePath())
                : imageDao.queryByFilePath(file.getAbsolutePath());
        // A fresh object is always built from the file, so nothing of the stored row but its id is
        // carried over; copying the id is what makes update hit the old row.
        VBaseFile vf = isVideo ? new VVideo(file) : new VImage(file);
        if (saved != null) {
            vf.id = saved.id;
        }
        // The callers pass -1 to keep the type the constructor gave.
        if (type >= 0) {
            vf.type = type;
        }
        if (model != null) {
            vf.model = model;
        }
        vf.isAssociateFile = associate;
        vf.isUrgentFile = urgent;
        // Saved files are marked complete, new and not deleted, which also revives a row that an
        // earlier delete had flagged.
        vf.isDownFinish = true;
        vf.isNew = true;
        vf.isDeleted = false;
        if (isVideo) {
            ((VVideo) vf).srInfo = SRStyle;
            if (saved != null) {
                videoDao.update((VVideo) vf);
            } else {
                videoDao.insert((VVideo) vf);
            }
            videoDao.scanFileByPath(new String[]{vf.localUrl});
        } else {
            if (saved != null) {
                imageDao.update((VImage) vf);
            } else {
                imageDao.insert((VImage) vf);
            }
            imageDao.scanFileByPath(new String[]{vf.localUrl});
        }
        // scanLocalFile and deleteFiles post the same message code, so one listener hears every
        // album change made here.
        notifyMessage(197892, null);
        return vf;
    }

    /** Rows for the album files on the phone that have none; rows of vanished files are marked deleted. */
    public void scanLocalFile() {
        // Files without a row get one; existing rows are left untouched, so this pass never
        // overwrites them.
        for (File f : StorageMgr.getAllImages()) {
            if (imageDao.queryByFilePath(f.getAbsolutePath()) == null) {
                VImage image = new VImage(f);
                image.isDownFinish = true;
                imageDao.insert(image);
            }
        }
        for (File f : StorageMgr.getAllVideos()) {
            if (videoDao.queryByFilePath(f.getAbsolutePath()) == null) {
                VVideo video = new VVideo(f);
                video.isDownFinish = true;
                videoDao.insert(video);
            }
        }
        // Only rows still listed as existing are checked; a missing file flags the row deleted
        // rather than removing it.
        for (VImage image : imageDao.queryAllExist()) {
            if (!new File(image.localUrl).exists()) {
                image.isDeleted = true;
                imageDao.update(image);
            }
        }
        for (VVideo video : videoDao.queryAllExist()) {
            if (!new File(video.localUrl).exists()) {
                video.isDeleted = true;
                videoDao.update(video);
            }
        }
        // New video rows may lack thumbnails, so the thumbnail pass is restarted.
        redothumbUtil();
        notifyMessage(197892, null);
    }

    // ---------------------------------------------------------------- queries

    public VBaseFile getDeviceNewImage(Device device) {
        // Returns the first row from queryAllExist in the device's album whose file is still
        // there, or null; which one comes first depends on that query's order.
        int albumId = VAlbum.getIdByDevice(device);
        for (VImage image : imageDao.queryAllExist()) {
            if (image.albumsId == albumId && new File(image.localUrl).exists()) {
                return image;
            }
        }
        return null;
    }

    public Device getDeviceByAlbumId(int albumId) {
        VAlbum album = VAlbum.getAlbum(albumId);
        // Null when no album has that id; the album's devName is the value the device manager is
        // searched by.
        return album == null ? null : AppLib.getInstance().devMgr.getDevByBSSID(album.devName);
    }

    // ---------------------------------------------------------------- deleting

    public boolean delteVideoFileByPath(String path) {
        VVideo video = videoDao.queryByFilePath(path);
        // False both when no row has the path and when the delete fails.
        return video != null && deleteFile(video);
    }

    public boolean delteImageFileByPath(String path) {
        VImage image = imageDao.queryByFilePath(path);
        return image != null && deleteFile(image);
    }

    private boolean deleteFile(VBaseFile file) {
        // A file already missing counts as deleted; otherwise the result of delete() decides, and
        // on false the row is left unchanged.
        boolean ok = !new File(file.localUrl).exists() || file.delete();
        if (ok) {
            file.isDeleted = true;
            // With isDownFinish cleared as well, a later save of the same path marks the row
            // complete again.
            file.isDownFinish = false;
            if (file instanceof VVideo) {
                videoDao.update((VVideo) file);
            } else {
                imageDao.update((VImage) file);
            }
        }
        return ok;
    }

    public boolean deleteFiles(ArrayList<VBaseFile> files) {
        return deleteFiles(files, null);
    }

    /** progress hears the count deleted so far. */
    public boolean deleteFiles(Collection<VBaseFile> files, VCallBack progress) {
        boolean all = true;
        int done = 0;
        for (VBaseFile file : files) {
            // The non-short-circuit &= keeps deleting after a failure, and one failure makes the
            // result false. Example: with three files and the second failing, progress hears 1, 2
            // and 3, and the result is false.
            all &= deleteFile(file);
            done++;
            if (progress != null) {
                progress.callBack(done);
            }
        }
        notifyMessage(197892, null);
        return all;
    }

    // ---------------------------------------------------------------- thumbnails

    /** Starts the video thumbnail maker again (after the album changed). */
    public synchronized void redothumbUtil() {
        // stop only sets a flag, so the old runner ends before its next video, not at once.
        if (thumbUtil != null) {
            thumbUtil.stop();
        }
        // synchronized keeps two callers from replacing thumbUtil at the same time.
        thumbUtil = new ThumbUtil();
        thumbUtil.start();
    }

    /**
     * Makes the missing thumbnails of the phone's videos in the background.
     */
    public class ThumbUtil extends VRunnable {
        /**
         * volatile, so a stop() called from another thread is seen by the loop in vrun.
         */
        private volatile boolean stopped;

        ThumbUtil() {
            super("local_video_thumb");
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void vrun() {
            for (VVideo video : videoDao.queryAllExist()) {
                if (stopped) {
                    return;
                }
                video.updateCacheImgUrl();
                // Videos with no cache path, or whose thumbnail file already exists, are skipped,
                // so a restart redoes only the missing ones.
                if (video.cacheImgUrl == null || new File(video.cacheImgUrl).exists()) {
                    continue;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(video.localUrl);
                    // The frame at time 0 is later scaled to a fixed 320 x 180, whatever the
                    // video's aspect.
                    Bitmap frame = retriever.getFrameAtTime(0);
                    if (frame != null) {
                        // The cache directory is created first so the thumbnail can be written
                        // there.
                        new File(video.cacheImgUrl).getParentFile().mkdirs();
                        video.setThumb(Bitmap.createScaledBitmap(frame, 320, 180, true));
                    }
                } catch (Exception e) {
                    // A failure is logged and the loop goes on with the next video.
                    VLog.e(TAG, "thumb of " + video.localUrl, e);
                } finally {
                    try {
                        // Released even after a failure; errors from release itself are swallowed
                        // so they cannot end the loop.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
