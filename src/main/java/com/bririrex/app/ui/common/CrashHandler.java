/*
 * Turns an uncaught exception into one report string holding the thread name, the package name and
 * the stack trace. It hands that string to the CrashHandleAble and then asks it to exit. Only one
 * instance is kept, so the context and callback from the first getInstance call are used for good.
 */
package com.bririrex.app.ui.common;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：上报异常信息后退出进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface CrashHandleAble {
        void exit();

        void sendErrorToServer(String errInfo);
    }

    private static CrashHandler instance;
    private final Context context;
    private final CrashHandleAble crashHandleAble;

    private CrashHandler(Context context, CrashHandleAble crashHandleAble) {
        this.context = context.getApplicationContext();
        this.crashHandleAble = crashHandleAble;
    }

    public static synchronized CrashHandler getInstance(Context context, CrashHandleAble crashHandleAble) {
        if (instance == null) {
            instance = new CrashHandler(context, crashHandleAble);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The writer gathers the header line and the full stack trace, causes included, into the
        // single string that gets reported.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("thread: " + thread.getName() + ", package: " + context.getPackageName());
        ex.printStackTrace(pw);
        pw.flush();
        try {
            crashHandleAble.sendErrorToServer(sw.toString());
        } catch (Throwable ignored) {
            // still exit below
        }
        crashHandleAble.exit();
    }
}
