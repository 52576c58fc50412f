/*
 * Reads facts about video files with MediaMetadataRetriever and MediaExtractor, returning a
 * default (0, def, false or an error code) whenever reading fails. Cutting, joining and packing
 * all go through the private copy method, which reads samples from each source in turn and writes
 * them unchanged into one MP4 via MediaMuxer, shifting their times onto one timeline. Only
 * zipVideo uses the instance state: it gathers its own listener and the one registered for dst,
 * runs copy while copy polls the stopping flag and each listener's interrupt() between samples,
 * stores 0 or -1 in oprResults and then reports finish, interruption or error.
 */
package com.bririrex.app.sdk.bz.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Video files on the phone: length, size, frames, and cutting, joining and packing them
 * (streams are copied as they are, without re-encoding).
 */
public class VideoOperateService extends AbsService {
    private static final String TAG = "VideoOperateService";
    /** Kept for the picture overlay check of older phones; this service reads frames itself. */
    public static boolean isMclicGetThumbParaFaild;
    /**
     * Rows are {largest short side, quality level}, scanned in order; the first row whose bound is
     * at least the short side wins, e.g. "1280x720" gives 720 and so level 4, "2560x1440" gives
     * 1440 and so 7.
     */
    private static final int[][] QUALITIES = {{480, 3}, {720, 4}, {1080, 6}, {1600, 7}, {Integer.MAX_VALUE, 8}};

    /**
     * Keyed by output path, one listener per path; zipVideo looks up the entry for its exact dst
     * string.
     */
    private final Map<String, VideoOperateListener> oprListeners = new ConcurrentHashMap<>();
    /**
     * Keyed by path: zipVideo writes 0 or -1 for its dst, and setOperateResult overwrites with any
     * value.
     */
    private final Map<String, Integer> oprResults = new ConcurrentHashMap<>();
    /**
     * Set by stop and stopAsync, cleared at the start of each zipVideo and read by copy after
     * every sample; volatile so a write from another thread is seen by the running loop.
     */
    private volatile boolean stopping;
    private volatile Bitmap overlayBitmap;

    public VideoOperateService(Context context) {
        super(context);
    }

    public static VideoOperateService getinstance(Context context) {
        return AppLib.getInstance().videoMgr;
    }

    // ---------------------------------------------------------------- file facts

    /** Length in ms, 0 when unreadable. */
    public static long getVideoDuration(String path) {
        // METADATA_KEY_DURATION comes back as a decimal string of milliseconds; a missing key, an
        // unreadable file or bad text all give 0, and the retriever is released in every case.
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            release(r);
        }
    }

    /**
     * Exceptions from release are dropped so cleanup in a finally block cannot replace the value
     * being returned.
     */
    private static void release(MediaMetadataRetriever r) {
        try {
            r.release();
        } catch (Exception ignored) {
        }
    }

    /** "widthxheight", or def when unreadable. */
    public static String getVideoResolution(String path, String def) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return w == null || h == null ? def : w + "x" + h;
        } catch (Exception e) {
            return def;
        } finally {
            release(r);
        }
    }

    /**
     * Short side of a "wxh" text, so portrait "1080x1920" and landscape "1920x1080" both give
     * 1080; case is ignored, and null, text without an x or non-numbers fall back to 1080.
     */
    private static int height(String resolution) {
        try {
            String[] p = resolution.toLowerCase().split("x");
            return Math.min(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
        } catch (Exception e) {
            return 1080;
        }
    }

    /** Quality level of a resolution: 3 480p, 4 720p, 6 1080p, 7 2K, 8 above. */
    public static int getVideoQualityByRelution(String resolution) {
        int h = height(resolution);
        for (int[] q : QUALITIES) {
            if (h <= q[0]) {
                return q[1];
            }
        }
        return 8;
    }

    /**
     * Compares the short side, so "3840x2160" is true and "2560x1600" is false; unparsable text
     * counts as 1080 and gives false.
     */
    public static boolean isVideoRelutionHigherThan2K(String resolution) {
        return height(resolution) > 1600;
    }

    /** The resolution text of a quality level. */
    public static String getResolutionString(int quality) {
        // Level 6 and every level not listed, such as 5 or 0, give 1920x1080.
        switch (quality) {
            case 3:
                return "854x480";
            case 4:
                return "1280x720";
            case 7:
                return "2560x1600";
            case 8:
                return "3840x2160";
            default:
                return "1920x1080";
        }
    }

    /** Whether the phone can read the file's streams. */
    public static boolean isSuportMcLib(String path) {
        // True as soon as the extractor opens the file and finds a track of any kind, audio
        // included; any exception means false.
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(path);
            return ex.getTrackCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            ex.release();
        }
    }

    // ---------------------------------------------------------------- names

    public static String getDefualtCropDir(String videoPath) {
        // Each call creates the directory when absent, so the name helpers below still work after
        // reSetTempData deleted it.
        String dir = StorageMgr.CACHE_TEMP_CACHE + "crop";
        new File(dir).mkdirs();
        return dir;
    }

    public static String getDefualtCoverfile(String videoPath) {
        return getDefualtCropDir(videoPath) + "/" + FileUtils.getFileNameNoEx(FileUtils.getFileName(videoPath)) + "_cover.jpg";
    }

    /**
     * Appends start and end to the source's bare name, so different ranges of one source get
     * different files and the same range gets the same file.
     */
    public static String getCropVideoTargetName(String srcPath, long start, long end) {
        return getDefualtCropDir(srcPath) + "/" + FileUtils.getFileNameNoEx(FileUtils.getFileName(srcPath)) + "_" + start
                + "_" + end + ".mp4";
    }

    public static String getSrcVideoTargetName(String srcPath, boolean isSr, long duration) {
        return getDefualtCropDir(srcPath) + "/" + FileUtils.getFileNameNoEx(FileUtils.getFileName(srcPath))
                + (isSr ? "_SR_" : "_") + duration + ".mp4";
    }

    public static void reSetTempData() {
        FileUtils.deleteFile(StorageMgr.CACHE_TEMP_CACHE + "crop");
    }

    public void deleteVideoAllTempFile(String dir) {
        FileUtils.deleteFile(dir);
    }

    // ---------------------------------------------------------------- frames

    /** Result of extractImgFromVideo when no frame can be read from the video. */
    private static final int RST_VIDEO_UNUSUAL = 1118481;

    public static int extractImgFromVideo(String videoPath, String outPath, long timeMs) {
        return extractImgFromVideo(videoPath, outPath, 0, 0, timeMs);
    }

    /** The frame at second (a resolution "wxh" scales it). */
    public static int extractImgFromVideo(String videoPath, String outPath, String resolution, float second) {
        // A null resolution or one that does not split into exactly two parts means no scaling;
        // two parts that are not numbers throw NumberFormatException out of this method, before
        // the retriever is made.
        String[] p = resolution == null ? new String[0] : resolution.split("x");
        int w = p.length == 2 ? Integer.parseInt(p[0].trim()) : 0;
        int h = p.length == 2 ? Integer.parseInt(p[1].trim()) : 0;
        // Seconds become milliseconds with the rest dropped: 1.5f gives 1500.
        return extractImgFromVideo(videoPath, outPath, w, h, (long) (second * 1000));
    }

    /** Saves the frame at timeMs as a picture, scaled to width x height when both are set; 0 on success. */
    public static int extractImgFromVideo(String videoPath, String outPath, int width, int height, long timeMs) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, hence the second *1000; OPTION_CLOSEST_SYNC
            // returns the sync frame nearest that time, which may lie before or after it.
            Bitmap frame = r.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return RST_VIDEO_UNUSUAL;
            }
            // Scaling needs both sizes above zero; one alone is ignored.
            if (width > 0 && height > 0) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            // An outPath with no parent directory makes this throw, which the catch turns into
            // RST_VIDEO_UNUSUAL.
            new File(outPath).getParentFile().mkdirs();
            ImgUtils.saveBitmapToFile(frame, outPath);
            return 0;
        } catch (Exception e) {
            VLog.e(TAG, "extractImgFromVideo " + videoPath, e);
            return RST_VIDEO_UNUSUAL;
        } finally {
            release(r);
        }
    }

    // ---------------------------------------------------------------- cut, join, pack

    /** Copies startMs-endMs of src to dst; 0 on success. */
    public static int splitVideo(long startMs, long endMs, long duration, String src, String dst, boolean precise) {
        // The cut starts at the sync frame at or before startMs because copy seeks with
        // SEEK_TO_PREVIOUS_SYNC, so the output can begin earlier than asked; samples up to endMs
        // inclusive are kept.
        return copy(Collections.singletonList(src), dst, startMs, endMs, false, null, null) ? 0 : -1;
    }

    /** Joins the files one after another into dst; 0 on success. */
    public static int concatVideo(List<String> files, String dst) {
        // Long.MAX_VALUE as the end turns off the end check, so each file is copied to its last
        // sample.
        return copy(files, dst, 0, Long.MAX_VALUE, false, null, null) ? 0 : -1;
    }

    /**
     * Packs src into dst for sharing (mute drops the sound). The listener and the one registered
     * for dst hear the progress; zip progress is also sent as message 2162692.
     */
    public void zipVideo(String src, String dst, boolean keepQuality, boolean isSr, boolean mute, String mixAudioPath,
            long duration, String resolution, VideoOperateListener listener) {
        // Cleared first so a stop left over from an earlier run does not end this one at its first
        // sample.
        stopping = false;
        VideoOperateListener registered = oprListeners.get(dst);
        List<VideoOperateListener> ls = new ArrayList<>();
        if (listener != null) {
            ls.add(listener);
        }
        // The registered listener is added only when it is a different object, so no listener
        // hears a callback twice.
        if (registered != null && registered != listener) {
            ls.add(registered);
        }
        for (VideoOperateListener l : ls) {
            l.onStart(src);
        }
        // duration is handed to copy as the end time in ms from 0; zero or less copies the whole
        // file.
        boolean ok = copy(Collections.singletonList(src), dst, 0, duration > 0 ? duration : Long.MAX_VALUE, mute, ls, this);
        // Stored before any callback runs, so a listener reading oprResults in onFinish or onError
        // sees it.
        oprResults.put(dst, ok ? 0 : -1);
        for (VideoOperateListener l : ls) {
            if (ok) {
                l.onFinish(dst);
            } else if (stopping) {
                l.onInterrupt(src);
            } else {
                l.onError(src);
            }
        }
    }

    /**
     * The service flag is checked first, then each listener's interrupt(); the static callers pass
     * null for both and are never interrupted.
     */
    private static boolean interrupted(List<VideoOperateListener> ls, VideoOperateService svc) {
        if (svc != null && svc.stopping) {
            return true;
        }
        if (ls != null) {
            for (VideoOperateListener l : ls) {
                if (l.interrupt()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Copies the streams of srcs (timeline joined) between startMs and endMs into dst. */
    private static boolean copy(List<String> srcs, String dst, long startMs, long endMs, boolean dropAudio,
            List<VideoOperateListener> ls, VideoOperateService svc) {
        MediaMuxer muxer = null;
        MediaExtractor ex = null;
        try {
            new File(dst).getParentFile().mkdirs();
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // At most one output video track and one audio track, keyed "v" and "a"; later sources
            // write into the tracks the first one set up.
            Map<String, Integer> outTracks = new ConcurrentHashMap<>();
            long offsetUs = 0;
            boolean started = false;
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Progress total in microseconds: 2000 to 7000 ms gives 5,000,000; an open end gives
            // 0, which turns progress off.
            long totalUs = endMs == Long.MAX_VALUE ? 0 : (endMs - startMs) * 1000;
            for (String src : srcs) {
                ex = new MediaExtractor();
                ex.setDataSource(src);
                long fileEndUs = 0;
                for (int i = 0; i < ex.getTrackCount(); i++) {
                    MediaFormat f = ex.getTrackFormat(i);
                    String mime = f.getString(MediaFormat.KEY_MIME);
                    // Skips tracks with no mime, tracks that are neither audio nor video, and
                    // audio when dropAudio is set.
                    if (mime == null || (dropAudio && mime.startsWith("audio/")) || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                        continue;
                    }
                    String kind = mime.startsWith("video/") ? "v" : "a";
                    if (!outTracks.containsKey(kind)) {
                        // MediaMuxer takes no new track after start(), so a kind first met in a
                        // later source is left unselected and its samples are never read.
                        if (started) {
                            continue;
                        }
                        outTracks.put(kind, muxer.addTrack(f));
                    }
                    // A second track of a kind already added, in this or a later source, is still
                    // selected and feeds the same output track.
                    ex.selectTrack(i);
                }
                if (!started) {
                    muxer.start();
                    started = true;
                }
                ex.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    info.size = ex.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    long t = ex.getSampleTime();
                    // The end is checked per source against that source's own times; a sample at
                    // exactly endMs is kept.
                    if (endMs != Long.MAX_VALUE && t > endMs * 1000) {
                        break;
                    }
                    String mime = ex.getTrackFormat(ex.getSampleTrackIndex()).getString(MediaFormat.KEY_MIME);
                    Integer track = outTracks.get(mime.startsWith("video/") ? "v" : "a");
                    if (track != null) {
                        info.offset = 0;
                        // With startMs 2000 and a sample at 2,500,000 us the output time is
                        // offsetUs + 500,000; samples before startMs, read after the seek, clamp
                        // to offsetUs.
                        info.presentationTimeUs = offsetUs + Math.max(0, t - startMs * 1000);
                        info.flags = (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(track, buffer, info);
                        fileEndUs = Math.max(fileEndUs, info.presentationTimeUs);
                    }
                    // Checked after each sample; on a stop the method returns false without
                    // muxer.stop(), and the finally block releases both.
                    if (interrupted(ls, svc)) {
                        ex.release();
                        ex = null;
                        return false;
                    }
                    if (ls != null && totalUs > 0) {
                        // Uses the last written output time, e.g. 2,500,000 of 5,000,000 us gives
                        // 50, capped at 100.
                        int progress = (int) Math.min(100, info.presentationTimeUs * 100 / totalUs);
                        for (VideoOperateListener l : ls) {
                            l.onProgressChanged(dst, progress, null);
                        }
                        if (svc != null) {
                            // The same progress also goes out through the service's notifyMessage
                            // with code 2162692, only when a service is passed.
                            svc.notifyMessage(2162692, progress);
                        }
                    }
                    ex.advance();
                }
                ex.release();
                ex = null;
                // The next source starts 33,000 us after this one's latest sample: ending at
                // 9,967,000 means the next starts at 10,000,000.
                offsetUs = fileEndUs + 33000;
                // Only the first source is cut at startMs; later ones are copied from their start.
                startMs = 0;
            }
            // stop() writes out the finished MP4 and runs only when every source was copied.
            muxer.stop();
            return true;
        } catch (Exception e) {
            VLog.e(TAG, "copy to " + dst, e);
            return false;
        } finally {
            if (ex != null) {
                try {
                    ex.release();
                } catch (Exception ignored) {
                }
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- operations

    public void registOprListener(String file, VideoOperateListener listener) {
        oprListeners.put(file, listener);
    }

    public void unRegistOprListener(String file) {
        oprListeners.remove(file);
    }

    /** Marks an operation on file as requested (1) or done (0 success). */
    public void setOperateResult(String file, int result) {
        oprResults.put(file, result);
    }

    /** Stops the running operation; the listener hears when it stopped. */
    public void stop(VideoOperateListener listener) {
        // The given listener hears onInterrupt(null) at once, before copy has reached its next
        // check; a stop called before zipVideo starts is undone by its reset.
        stopping = true;
        if (listener != null) {
            listener.onInterrupt(null);
        }
    }

    public void stopAsync() {
        stopping = true;
    }

    /** A picture to lay over the packed video (kept for the share screen). */
    public void setAddOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
    }

    public void stopAddOverlayBitmap() {
        overlayBitmap = null;
    }
}
