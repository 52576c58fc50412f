/*
 * Shows toasts from any thread through one shared instance with a custom layout. Every entry point
 * funnels into innerMakeText, which posts the work to the application's UI handler. There the
 * shared Toast is built or reused, filled in, hooked and shown. The hook swaps the Toast's
 * internal handler for a wrapper that swallows dispatch exceptions; the fields it needs are found
 * once by reflection in the static block. Callers get back the shared wrapToast, whose show() does
 * nothing, so the display happens only in the posted task.
 */
package com.bririrex.app.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

import java.lang.reflect.Field;

/**
 * 全局复用的Toast封装
 *
 */
public class VToast {
    public final static int LENGTH_SHORT = 0;
    public final static int LENGTH_LONG = 1;

    /**
     * Looked up once at class load. If the lookup fails they stay null, and hook then fails inside
     * its own catch, leaving the toast unwrapped.
     */
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final VToast wrapToast = new VToast();

    private static Context getContext() {
        return VApplication.getContext();
    }

    private Toast myToast;
    private View toastView;
    private TextView toastMsg;
    private LinearLayout toastLayout;

    private static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            if (!(preHandler instanceof SafelyHandlerWrapper)) {
                sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Exceptions thrown while dispatching are discarded, while handleMessage forwards to the
     * original handler so normal toast behaviour stays intact.
     */
    private static class SafelyHandlerWrapper extends Handler {

        private Handler impl;

        SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {

            }

        }

        @Override
        public void handleMessage(Message msg) {
            //需要委托给原Handler执行
            impl.handleMessage(msg);
        }
    }


    /**
     * Show the view or text notification for a short period of time.
     */
    public static synchronized void makeShort(String text) {
        makeText(text, LENGTH_SHORT).show();
    }

    /**
     * Show the view or text notification for a long period of time.
     */
    public static synchronized void makeLong(String text) {
        makeText(text, LENGTH_LONG).show();
    }

    /**
     * Show the view or text notification for a long period of time.
     */
    public static synchronized void makeLong(String text, int gravity) {
        makeTextGravity(text, LENGTH_LONG, gravity);
    }

    /**
     * 在UI线程显示Toast，文本为空时不显示
     *
     * @param text     要显示的文本
     * @param duration 显示时长
     * @param gravity  显示位置，-1表示默认位置
     */
    @SuppressLint("ShowToast")
    private static synchronized VToast innerMakeText(String text, int duration, int gravity) {
        // Empty or null text returns before anything is posted, so nothing is shown. Creation and
        // display always run on the UI handler's thread, whatever thread the caller is on.
        if (StringUtils.isEmpty(text)) {
            return wrapToast;
        }
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // A Toast is built on first use and again on every call on SDK 28 and above;
                    // below that, the first Toast and its views are reused. The check is repeated
                    // under the class lock before building.
                    if (wrapToast.myToast == null || isNeedCreate()) {
                        synchronized (VToast.class) {
                            if (wrapToast.myToast == null || isNeedCreate()) {
                                wrapToast.myToast = new Toast(getContext());
                                wrapToast.toastView = LayoutInflater.from(getContext()).inflate(R.layout.comm_toast_layout, null);
                                wrapToast.toastMsg = wrapToast.toastView.findViewById(com.facebook.login.R.id.message);
                                wrapToast.toastLayout = wrapToast.toastView.findViewById(R.id.root);
                                // In HiCar mode, padding and text size are scaled from 20 and 36
                                // through AdaptiveMgr and applied in pixels.
                                if(HicarServiceMgr.isHiCarMode) {
                                    int padding = AdaptiveMgr.getInstance().getScaleheigth(20);
                                    wrapToast.toastLayout.setPadding(padding, padding, padding, padding);
                                    int textSize = AdaptiveMgr.getInstance().getScaleheigth(36);
                                    wrapToast.toastMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                }
                            }
                        }
                    }
                    wrapToast.toastMsg.setText(text);
                    wrapToast.myToast.setView(wrapToast.toastView);
                    wrapToast.myToast.setDuration(duration);
                    // -1 keeps the platform's default position. makeText passes Gravity.CENTER
                    // instead in HiCar mode.
                    if(gravity != -1) {
                        wrapToast.myToast.setGravity(gravity, 0, 0);
                    }

                    // Hooked before each show, because on SDK 28 and above each Toast brings its
                    // own internal handler.
                    hook(wrapToast.myToast);
                    wrapToast.myToast.show();
                }catch (Exception ex){
                    VLog.e("VToast",ex);
                }

            }
        });
        return wrapToast;
    }

    private static boolean isNeedCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing; makeText(...).show() relies on the posted task having already shown the toast.
     */
    public void show() {

    }

    private static synchronized VToast makeText(int resId, int duration) {
        return makeText(getContext().getString(resId), duration);
    }

    private static synchronized VToast makeTextGravity(String text, int duration, int gravity){
        return innerMakeText(text, duration, gravity);
    }

    private static synchronized VToast makeText(String text, int duration) {
        return innerMakeText(text, duration, HicarServiceMgr.isHiCarMode ? Gravity.CENTER: -1);
    }

    /**
     * Empty text returns at once, so nothing is shown. The call still loads the class, which runs
     * the reflection lookup and creates wrapToast.
     */
    public static synchronized void init() {
       makeLong("");
    }

    public static synchronized void makeShort(int resId) {
        makeText(resId, LENGTH_SHORT).show();
    }

    public static synchronized void makeLong(int resId) {
        makeText(resId, LENGTH_LONG).show();
    }



}
