/*
 * Logs to logcat and, when printAll is on and FolderPath is set, appends each line to a per-day
 * file in that folder. v and d are skipped entirely unless printAll is on, while i, w and e always
 * reach logcat. The Throwable overloads add the stack trace to the message. File writes run on the
 * executor given to setExecutor, or on the calling thread when none is set, and share the VLog
 * class lock with timestamp formatting.
 */
package com.bririrex.app.sdk.utils;

import android.util.Log;

import com.bririrex.app.sdk.GlobalConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * 日志: logcat, and in log mode also a daily file under FolderPath
 */
public class VLog {
    public static String FolderPath;
    /**
     * Starts from GlobalConfig.IS_PRINTF_VLOG_MODE; updateLevel changes it at run time, and it
     * also gates file output.
     */
    private static boolean printAll = GlobalConfig.IS_PRINTF_VLOG_MODE;
    private static Executor executor;
    /**
     * SimpleDateFormat is not thread-safe, so both formats are only used inside synchronized
     * (VLog.class).
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static void setExecutor(Executor e) {
        executor = e;
    }

    public static void updateLevel(boolean all) {
        printAll = all;
    }

    public static void updateFormat(SimpleDateFormat time, SimpleDateFormat fileName) {
        timeFormat = time;
        fileFormat = fileName;
    }

    public static void udateStoragePath(String path) {
        FolderPath = path;
        if (path != null) {
            // Creates the folder up front; a null path turns file logging off.
            new File(path).mkdirs();
        }
    }

    public static void v(String tag, String msg) {
        if (printAll) {
            Log.v(tag, String.valueOf(msg));
            write("V", tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (printAll) {
            Log.d(tag, String.valueOf(msg));
            write("D", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        i(tag, msg + "\n" + trace(tr));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, trace(tr));
    }

    public static void e(String tag, String msg, Throwable tr) {
        e(tag, msg + "\n" + trace(tr));
    }

    private static String trace(Throwable tr) {
        StringWriter sw = new StringWriter();
        if (tr != null) {
            tr.printStackTrace(new PrintWriter(sw));
        }
        // A null Throwable gives an empty string, so the message is followed by a bare newline.
        return sw.toString();
    }

    private static void write(String level, String tag, String msg) {
        // Read once into a local, so a path change during the call cannot send this line to two
        // different folders.
        final String folder = FolderPath;
        if (folder == null || !printAll) {
            return;
        }
        // The time is taken at the call, so a line queued just before midnight still goes to that
        // day's file.
        final Date now = new Date();
        final String stamp;
        synchronized (VLog.class) {
            stamp = timeFormat.format(now);
        }
        final String line = stamp + " " + level + "/" + tag + ": " + msg + "\n";
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (VLog.class) {
                    // Appends to <folder>/<fileFormat of the call time>.log; write errors are
                    // ignored.
                    try (FileWriter w = new FileWriter(new File(folder, fileFormat.format(now) + ".log"), true)) {
                        w.write(line);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        if (executor != null) {
            executor.execute(r);
        } else {
            // Without an executor, the disk write blocks the caller.
            r.run();
        }
    }
}
