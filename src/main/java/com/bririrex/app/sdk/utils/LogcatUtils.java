/*
 * Dumps logcat into timestamped files, prunes old dumps and formats thread stacks for debug logs.
 * Pruning matches the logcat_ prefix that saving writes, so the two must stay in step.
 */
package com.bririrex.app.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class LogcatUtils {
    private static final String TAG = "LogcatUtils";

    /** 只保留目录中最新的keep个logcat文件 */
    public static void cleanLogcatFile(String dir, int keep) {
        // A null dir or an unreadable folder gives null, and nothing is deleted.
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) -> name.startsWith("logcat_"));
        if (files == null || files.length <= keep) {
            return;
        }
        // Sorts newest first by modification time, so the files from index keep onward are the
        // oldest. E.g. 7 files with keep 5 delete the two oldest.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = keep; i < files.length; i++) {
            // A failed delete is ignored.
            files[i].delete();
        }
    }

    /** 把当前进程的logcat存成 dir/logcat_<时间>.txt */
    public static void saveLogcat2File(String dir) {
        if (dir == null) {
            return;
        }
        new File(dir).mkdirs();
        // Names have one-second resolution, so two dumps within the same second share a name and
        // the later one overwrites the earlier.
        String name = "logcat_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";
        try {
            // -d dumps the current buffer and exits instead of streaming, which lets the copy loop
            // end. Error output is merged into the same file.
            Process p = new ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start();
            try (InputStream in = p.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "saveLogcat2File", e);
        }
    }

    public static String getThreadTrace(Thread thread) {
        StringBuilder sb = new StringBuilder();
        // Each frame becomes a tab-indented "at" line, like a printed exception trace.
        for (StackTraceElement e : thread.getStackTrace()) {
            sb.append("\tat ").append(e).append('\n');
        }
        return sb.toString();
    }

    /** 打印调用栈, 用于追查调用来源 */
    public static void printStack(String tag, Object msg) {
        VLog.d(tag, msg + "\n" + getThreadTrace(Thread.currentThread()));
    }
}
