/*
 * The base dialog for the app. It keeps a static registry mapping each guid to the last dialog
 * shown with it. show() registers the dialog. dismiss() unregisters it only if it is still the
 * registered one, and cancels any pending timeout. The static helpers find or close dialogs by
 * guid, or close every dialog owned by a context. show(int) schedules a timeout on a shared
 * main-thread handler. The timeout closes the dialog and then calls the listener's showTimeOut.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内对话框基类：显示时按guid登记（同一guid只记最近显示的一个）；show(int)在超时后自动关闭并通知监听。
 */
public class VDialog extends Dialog {

    public static abstract class AbsVDialogListener {
        public void showTimeOut() {
        }
    }

    /**
     * Guarded by synchronizing on the map itself. A later show() with the same guid replaces the
     * earlier entry.
     */
    private static final Map<String, VDialog> dialogs = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Context context;
    /** 返回键是否关闭对话框 */
    public boolean isBackCancel;
    private final String guid;
    private AbsVDialogListener dialogListener;
    /**
     * The isShowing check stops showTimeOut from firing for a dialog that is already closed.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.showTimeOut();
                }
            }
        }
    };

    public VDialog(Context context, String guid) {
        super(context);
        this.context = context;
        this.guid = guid;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches never close the dialog; whether back does is set by isBackCancel.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Called from this constructor, so subclass overrides run before the subclass's own field
        // initialisers.
        registerDeviceObservers();
    }

    /**
     * 子类在此注册需要监听的设备消息
     */
    protected void registerDeviceObservers() {
    }

    /** 加载布局作为内容，指定宽高 */
    public void setContentView(int layoutResId, int width, int height) {
        setContentView(getLayoutInflater().inflate(layoutResId, null), new ViewGroup.LayoutParams(width, height));
    }

    public void setDialogListener(AbsVDialogListener listener) {
        this.dialogListener = listener;
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        if (isBackCancel) {
            super.onBackPressed();
        }
    }

    @Override
    public void show() {
        // Showing is skipped for an activity that is finishing or destroyed, since adding a window
        // there fails. Nothing is registered in that case.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        synchronized (dialogs) {
            dialogs.put(guid, this);
        }
        super.show();
    }

    /**
     * 显示，timeout秒后仍未关闭则自动关闭
     */
    public void show(int timeout) {
        // Clears a timeout left by an earlier call, so only the latest one counts. For example,
        // show(5) followed by show(10) closes 10 seconds after the second call. A timeout of 0 or
        // less means no auto-close.
        mainHandler.removeCallbacks(timeoutTask);
        show();
        if (timeout > 0) {
            mainHandler.postDelayed(timeoutTask, timeout * 1000L);
        }
    }

    @Override
    public void dismiss() {
        mainHandler.removeCallbacks(timeoutTask);
        synchronized (dialogs) {
            // Only the registered instance is removed, so dismissing an older dialog does not drop
            // a newer one that shares its guid.
            if (dialogs.get(guid) == this) {
                dialogs.remove(guid);
            }
        }
        // A dialog whose window is already detached throws here; the exception is swallowed.
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
            // window already detached
        }
    }

    public static VDialog getDialog(String guid) {
        synchronized (dialogs) {
            return dialogs.get(guid);
        }
    }

    public static void dismissDialog(String guid) {
        VDialog dlg = getDialog(guid);
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    public static void dismissAll() {
        dismissAll(null);
    }

    /**
     * 关闭属于context的对话框，context为null时全部关闭
     */
    public static void dismissAll(Context context) {
        List<VDialog> list;
        synchronized (dialogs) {
            // The map is copied under the lock and the dialogs are dismissed outside it, because
            // each dismiss removes its entry from the map.
            list = new ArrayList<>(dialogs.values());
        }
        for (VDialog dlg : list) {
            // The context is matched by identity, so only dialogs built with that exact instance
            // close.
            if (context == null || dlg.context == context) {
                dlg.dismiss();
            }
        }
    }
}
