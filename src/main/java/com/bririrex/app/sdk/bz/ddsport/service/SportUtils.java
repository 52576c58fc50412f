package com.bririrex.app.sdk.bz.ddsport.service;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names and times of the videos: camera videos are named "yyyyMMddHHmmss_seconds...", edited
 * ones "f_<kind>_<source stamp>_<edit stamp>...", H.265 ones carry "_H" before the extension.
 */
public class SportUtils {
    private static final String TAG = "SportUtils";
    private static final Pattern STAMP = Pattern.compile("((19|20)[0-9]{12})");
    private static final String H265_TAG = "_H";
    public static boolean isTest;

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String getStringTimeSlot(long time) {
        return format(time, "HH:mm:ss");
    }

    public static String getStringTimeSlot(String pattern, long time) {
        return format(time, pattern);
    }

    /** File name without folder and extension. */
    public static String getVideoNameNoExByPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String stamp(String name, int which) {
        Matcher m = STAMP.matcher(name);
        for (int i = 0; m.find(); i++) {
            if (i == which) {
                return m.group(1);
            }
        }
        return null;
    }

    private static long parse(String stamp) {
        try {
            return stamp == null ? 0 : new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(stamp).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Recording time from the first stamp in the name, 0 when none. */
    public static long getVideoCreateTimeByName(String name) {
        return parse(stamp(name, 0));
    }

    /** Start of the recording (ms) from the name. */
    public static long getVideoStartTimeByName(String name) {
        return getVideoCreateTimeByName(name);
    }

    /** Editing time of an edited video (its second stamp). */
    public static long getVideoEditedTimeByName(String name) {
        return parse(stamp(name, 1));
    }

    public static boolean isEditedFile(String path) {
        return new File(path).getName().startsWith("f_");
    }

    /** The source stamp of an edited video, "" for others. */
    public static String getEditedFileTimestamp(String path) {
        String s = isEditedFile(path) ? stamp(new File(path).getName(), 0) : null;
        return s == null ? "" : s;
    }

    /** Stamps for a new edit of path: its recording stamp and now. */
    public static String[] getEditedTimestamps(String path) {
        return new String[]{stamp(new File(path).getName(), 0), format(System.currentTimeMillis(), "yyyyMMddHHmmss")};
    }

    /** {recording time ms, length s} of a video file. */
    public static long[] getVideoNameAndDuration(String path) {
        long time = getVideoCreateTimeByName(new File(path).getName());
        if (time == 0) {
            time = new File(path).lastModified();
        }
        return new long[]{time, VideoOperateService.getVideoDuration(path) / 1000};
    }

    /** The title shown for a video: its time. */
    public static String getFileTitle(String fileName, long time) {
        return format(time > 0 ? time : getVideoCreateTimeByName(fileName), "yyyy/MM/dd HH:mm:ss");
    }

    public static boolean isH265VideoFile(String name) {
        return getVideoNameNoExByPath(name).endsWith(H265_TAG);
    }

    /** Whether the file's picture is H.265, read from the file itself. */
    public static boolean isH265VideoFileByMedia(String path) {
        android.media.MediaExtractor ex = new android.media.MediaExtractor();
        try {
            ex.setDataSource(path);
            for (int i = 0; i < ex.getTrackCount(); i++) {
                if ("video/hevc".equals(ex.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME))) {
                    return true;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "isH265VideoFileByMedia " + path, e);
        } finally {
            ex.release();
        }
        return false;
    }

    public static String setH265VideoName(String name) {
        if (isH265VideoFile(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + H265_TAG + name.substring(dot) : name + H265_TAG;
    }

    public static String removeH265VideoName(String name) {
        if (!isH265VideoFile(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return base.substring(0, base.length() - H265_TAG.length()) + (dot > 0 ? name.substring(dot) : "");
    }

    /** Moves the sport data file fromPath, such as a cached track, to toPath. */
    public static void renameSportFile(String fromPath, String toPath) {
        new File(fromPath).renameTo(new File(toPath));
    }

    public static String getFileLastLine(String path) {
        String last = null;
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    last = line;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "getFileLastLine " + path, e);
        }
        return last;
    }

    /** Downloads url into saveFile in the background; the callback gets the file path or null. */
    public static void downFile(final String url, final File saveFile, final VCallBack callBack) {
        new VRunnable("sport_down_file") {
            @Override
            public void vrun() {
                String result = null;
                try {
                    saveFile.getParentFile().mkdirs();
                    new HttpDownloader().downloadFile(url, saveFile, null, false);
                    result = saveFile.exists() ? saveFile.getAbsolutePath() : null;
                } catch (Exception e) {
                    VLog.e(TAG, "downFile " + url, e);
                    FileUtils.deleteFile(saveFile.getAbsolutePath());
                }
                if (callBack != null) {
                    callBack.callBack(result);
                }
            }
        }.start();
    }
}
