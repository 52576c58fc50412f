/*
 * Path-string parsing, file system helpers and size formatting. The name helpers build on each
 * other: getUrlFileName cuts the query string, takes the last segment with getFileName and drops
 * the extension with getFileNameNoEx, while getFileExtension, isVideo, isAudio and
 * judgeVideoSmallStm also go through getFileName. Paths are split only on '/'.
 */
package com.bririrex.app.sdk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

public class FileUtils {
    /**
     * Lowercase and without dots, to match what getFileExtension returns.
     */
    private static final String[] VIDEO_EXT = {"mp4", "mov", "ts", "avi", "mkv", "3gp", "h264", "h265"};
    private static final String[] AUDIO_EXT = {"mp3", "m4a", "aac", "wav", "amr", "ogg", "flac"};

    /** 目录不存在时创建 */
    public static boolean createIfNoExists(String dir) {
        if (dir == null) {
            return false;
        }
        File f = new File(dir);
        // True when the directory already exists or was created; false when a plain file sits at
        // that path.
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isWriteable(String dir) {
        return dir != null && new File(dir).canWrite();
    }

    public static boolean deleteFile(String path) {
        // A non-empty directory is not removed and gives false.
        return path != null && new File(path).delete();
    }

    /** 删除目录下的所有文件与子目录(保留目录本身), 名字在excludes中的保留 */
    public static void DeleteFolder(String dir, String[] excludes) {
        // A null dir, or a path that is not a readable directory, makes listFiles give null and
        // the method return quietly.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Excluded names are kept at every depth, and a subdirectory holding one stays too,
            // since delete fails on a non-empty directory.
            if (excludes != null && Arrays.asList(excludes).contains(f.getName())) {
                continue;
            }
            if (f.isDirectory()) {
                // Children go first so the emptied directory can then be deleted.
                DeleteFolder(f.getPath(), excludes);
            }
            f.delete();
        }
    }

    public static boolean copyFile(String src, String dst) {
        return copyFile(src, dst, true);
    }

    /** overwrite为false且目标已存在时不复制 */
    public static boolean copyFile(String src, String dst, boolean overwrite) {
        File d = new File(dst);
        if (!overwrite && d.exists()) {
            return false;
        }
        // Missing parent directories are created; the copy then truncates any existing target.
        if (d.getParentFile() != null) {
            d.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(d)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            VLog.e("FileUtils", "copyFile " + src + " -> " + dst, e);
            return false;
        }
    }

    /** 文件或目录(递归)的字节数 */
    public static long getFileSize(File f) {
        // A null or missing file gives 0; a directory sums its whole tree, and one that cannot be
        // listed counts as 0.
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                size += getFileSize(c);
            }
        }
        return size;
    }

    /** 路径的最后一段, null时为"" */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int i = path.lastIndexOf('/');
        // Only '/' separates segments: "a/b/c.mp4" gives "c.mp4", and a name without '/' comes
        // back whole.
        return i < 0 ? path : path.substring(i + 1);
    }

    /** url的文件名, 去掉查询串与扩展名 */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        return getFileNameNoEx(getFileName(q < 0 ? url : url.substring(0, q)));
    }

    /** 所在目录, 不带末尾的 "/" */
    public static String getFileUrlNoName(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    /** 去掉扩展名(保留目录) */
    public static String getFileNameNoEx(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last '/': "dir.v2/file" stays whole, "a.tar.gz" becomes
        // "a.tar".
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    /** 小写扩展名, 不带点 */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "A.TAR.GZ" gives "gz", and a trailing dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isVideo(String path) {
        return Arrays.asList(VIDEO_EXT).contains(getFileExtension(path));
    }

    public static boolean isAudio(String path) {
        return Arrays.asList(AUDIO_EXT).contains(getFileExtension(path));
    }

    /** 小码流文件: 扩展名前为 "_S" */
    public static boolean judgeVideoSmallStm(String path) {
        // E.g. "rec_0001_S.mp4" is a small stream, "rec_0001.mp4" is not.
        return path != null && getFileNameNoEx(getFileName(path)).endsWith("_S");
    }

    /** 把不能用于文件名的字符换成 '_' */
    public static String forceTrimFileName(String name) {
        // Replaces backslash, / : * ? " < > | and every whitespace character one for one: "a:b c"
        // gives "a_b_c".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** quality为0时存PNG, 否则按quality存JPEG */
    public static boolean saveBitmapToFile(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            // Negative quality also selects PNG; PNG is lossless and ignores the quality value.
            return quality <= 0 ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    : bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            VLog.e("FileUtils", "saveBitmapToFile " + path, e);
            return false;
        }
    }

    public static String showFileSize(long size) {
        // Binary units with one decimal: 1536 gives "1.5KB", 1048576 gives "1.0MB"; sizes from 1
        // GiB up use two decimals.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1048576f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1073741824f);
    }

    public static String showFileSize(Long size) {
        // null is shown as "0B".
        return showFileSize(size == null ? 0 : size.longValue());
    }

    /** 存储容量, 按1000进制显示(与存储卡标称一致) */
    public static String showFileSizeForStorage(long size) {
        // Decimal units: 500,000,000 bytes gives "500.0MB", 32,000,000,000 gives "32.0GB".
        if (size < 1000L * 1000 * 1000) {
            return String.format(Locale.US, "%.1fMB", size / 1e6);
        }
        return String.format(Locale.US, "%.1fGB", size / 1e9);
    }
}
