/*
 * The base confirm dialog, built from one layout: title, content, cancel and confirm buttons, plus
 * edit and remind rows that subclasses reveal. Each button runs its listener if one is set, and
 * otherwise dismisses the dialog. With a listener set, the dialog stays open unless that listener
 * closes it. Cancel then also runs the VCallBack and then the Runnable, whether or not a listener
 * was set.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.sdk.utils.VCallBack;
import com.cam.ddpai_overseas.R;

/**
 * 简单信息确认框：标题、内容、取消和确认两个按钮
 */
public class InfoSimpleDlg extends VDialog {

    /**
     * The views are exposed to subclasses and, for some, to callers, so they can be restyled after
     * construction.
     */
    public TextView confirm;
    protected TextView cancel;
    public TextView title;
    public TextView text;
    protected View rootView;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private VCallBack cancleCallBack;
    private Runnable callback;

    public InfoSimpleDlg(Context context, String msg, int w, int h) {
        super(context, "info_simple_dlg");
        rootView = View.inflate(context, R.layout.dialog_info_simple, null);
        title = rootView.findViewById(R.id.tv_info_title);
        text = rootView.findViewById(R.id.tv_info_content);
        cancel = rootView.findViewById(R.id.btn_info_cancel);
        confirm = rootView.findViewById(R.id.btn_info_confirm);
        // The title stays hidden until setTileText is called. The edit and remind rows stay hidden
        // until a subclass shows them.
        title.setVisibility(View.GONE);
        rootView.findViewById(R.id.et_info_edit).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_info_remind).setVisibility(View.GONE);
        text.setText(msg);
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            } else {
                dismiss();
            }
        });
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            } else {
                dismiss();
            }
            // Runs after the cancel listener or the default dismiss, and with a null argument.
            if (cancleCallBack != null) {
                cancleCallBack.callBack(null);
            }
            if (callback != null) {
                callback.run();
            }
        });
        setContentView(rootView, new ViewGroup.LayoutParams(w, h));
    }

    /**
     * @param btnCount 按钮个数，小于2时只显示确认按钮
     */
    public InfoSimpleDlg(Context context, String msg, int btnCount) {
        // Sizes the dialog like the list dialogs: 80% of the shorter side, with the height
        // wrapping the content. For example, a 720x1280 screen gives 576 px.
        this(context, msg, (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A btnCount of 1 or less hides cancel, leaving only confirm; 2 or more shows it.
        setCancelVisible(btnCount >= 2);
    }

    public void setTileText(String text) {
        title.setText(text);
        // Setting any title text makes the title view visible, even for an empty string.
        title.setVisibility(View.VISIBLE);
    }

    public void updateContentText(String content) {
        text.setText(content);
    }

    public void setConfirmBtnText(String text) {
        confirm.setText(text);
    }

    public void setCancelBtnText(String text) {
        cancel.setText(text);
    }

    public void setCancelVisible(boolean visible) {
        cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Writes the same field as setSecondBtnListener, so whichever is called last wins.
     */
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /** 第二个按钮（取消）的点击 */
    public void setSecondBtnListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setCancleCallBack(VCallBack callBack) {
        this.cancleCallBack = callBack;
    }

    /** 取消按钮点击后执行 */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
