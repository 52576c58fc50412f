/*
 * Shows a caller-supplied view in a PopupWindow centred over an Activity, dimming that Activity's
 * window while it is up. show() only posts a message, and the handler later does the work: it
 * skips the call if the popup is already showing, dims the background, fires onShow, then shows
 * the popup. The popup registers itself as its own dismiss listener, so closing it brings back
 * full opacity and fires the display listener's onDismiss. Dimming and restoring happen only while
 * outside-touch dismissal is on, and only if background alpha is enabled.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * @title 封装了popup的公共(屏幕中央视图展示dialog)
 */

public class CenterImgDialog extends PopupWindow implements PopupWindow.OnDismissListener {
    /**
     * Message code that uiHandler treats as a request to show the popup; any other code is
     * ignored.
     */
    private static final int ID_DLG_SHOW = 0x2f;

    /**
     * 界面上下文
     */
    private Activity context;
    /**
     * 显示监听器
     */
    private onDisPlayListener listener;
    /**
     * 弹出popup的视图
     */
    private View contentView;

    /**
     * 触摸窗口外是否关闭窗口
     */
    private boolean isOutsideTouchDismiss = true;
    /**
     * 启用透明背景
     */
    private boolean backgroundAlphaEnable = true;


    /**
     * Width fills the screen and height wraps the content. The popup registers itself as the
     * dismiss listener. Calling setOnDismissListener again would replace it, which skips both the
     * alpha restore and the forwarding, so use setOnDisplayListener for callbacks.
     */
    public CenterImgDialog(Activity context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        //设置窗口宽和高
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置显示视图
        setContentView(contentView);
        //设置dismiss监听器
        super.setOnDismissListener(this);
    }


    /**
     * 设置背影的透明度
     *
     * @param alpha
     */
    private void setBackgroundAlpha(float alpha) {
        if(!backgroundAlphaEnable) {
            return;
        }
        // Changes the alpha of the whole Activity window, not the popup, so everything behind the
        // popup is dimmed (0.5) or restored (1).
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Only undoes the dim that show applied under the same condition.
        if(isOutsideTouchDismiss) {
            setBackgroundAlpha(1f);
        }

        if(listener!=null){
            listener.onDismiss();
        }
    }

    /**
     * 启用背景透明
     * @param backgroundAlphaEnable
     */
    public void setBackgroundAlphaEnable(boolean backgroundAlphaEnable) {
        this.backgroundAlphaEnable = backgroundAlphaEnable;
    }


    /**
     * 设置显示监听器
     * @param listener
     */
    public void setOnDisplayListener(onDisPlayListener listener){
        this.listener = listener;
    }

    /**
     * 设置窗口外触摸是否关闭窗口
     *
     * @param outSideTouchDismiss
     */
    public void setOutSideTouchDismiss(boolean outSideTouchDismiss) {
        // On older platform versions PopupWindow handles outside touches through its background,
        // so a drawable is installed when none is set. Turning the option off clears the
        // background.
        this.isOutsideTouchDismiss = outSideTouchDismiss;
        //设置窗口外的触摸事件可见
        if (isOutsideTouchDismiss) {
            setOutsideTouchable(true);
            if (getBackground() == null) {
                Drawable dw = context.getResources().getDrawable(R.drawable.comm_empty_inexist);
                setBackgroundDrawable(dw);
            }
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * Safe to call more than once, because the handler ignores the request while the popup is
     * already showing.
     */
    public void show(){
        uiHandler.sendEmptyMessage(ID_DLG_SHOW);
    }

    private WeakHandler<CenterImgDialog> uiHandler = new WeakHandler<CenterImgDialog>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ID_DLG_SHOW) {
                if(isShowing()) {
                    return;
                }
                // The decor view serves only as an anchor token for showAtLocation; Gravity.CENTER
                // with zero offsets centres the popup on screen.
                View parent = context.getWindow().getDecorView();

                if (isOutsideTouchDismiss) {
                    setBackgroundAlpha(0.5f);
                }

                // onShow fires before the popup is actually attached.
                if(listener!=null){
                    listener.onShow();
                }

                // Goes through super so the popup's own show path is bypassed in favour of the
                // plain PopupWindow one.
                CenterImgDialog.super.showAtLocation(parent, Gravity.CENTER, 0, 0);
                return;
            }
        }
    };


    /**
     * popup的显示监听器
     */
    public interface onDisPlayListener{
        void onShow();
        void onDismiss();
    }

}
