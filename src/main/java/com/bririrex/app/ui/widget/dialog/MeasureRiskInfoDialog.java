/*
 * A warning dialog with a title, content, confirm and close buttons, whose confirm button stays
 * disabled during a countdown each time it is shown. The constructor inflates the layout, wires
 * both buttons and sizes the window. show starts the countdown and dismiss cancels any pending
 * tick. Button taps only reach the OnClickListener, which decides what happens next, including
 * closing.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

public class MeasureRiskInfoDialog extends VDialog implements View.OnClickListener {
    private TextView tvTitle;    // 标题
    private TextView tvContent; // 内容
    private TextView tvConfirm; // 确认
    private TextView tvClose;   //关闭
    private View viewDialog;

    private OnClickListener mListener;

    public MeasureRiskInfoDialog(Context context) {
        super(context, "Measure_Risk_Info_Dialog");
        isBackCancel = true;
        initView(context);
        initListener();
        initViewLayoutParams(context);
    }

    private Handler handle;
    private Runnable runnable;

    private void initHandler(){
        // Each call builds a new Handler and Runnable, so every show restarts the count from 10.
        String msg = getContext().getResources().getString(R.string.title_measure_speed_warning_agree);
        handle = new Handler();
        tvConfirm.setEnabled(false);
        runnable = new Runnable() {
            // Trace: the first run shows "(10)" and lowers second to 9; one run a second follows
            // down to "(2)". On the tenth run the text is set to "(1)" and second reaches 0. The
            // same run then replaces the text with the plain label and enables the button, so
            // "(1)" is never seen and confirm unlocks about 9 s after show.
            int second = 10;
            @Override
            public void run() {
                tvConfirm.setText(new StringBuilder(msg).append("("+second+")"));
                second -= 1;
                if(second <= 0){
                    tvConfirm.setText(msg);
                    tvConfirm.setEnabled(true);
                    handle.removeCallbacks(runnable);
                    return;
                }
                handle.postDelayed(runnable,1000);
            }
        };
        handle.post(runnable);
    }


    private void initView(Context context) {
        viewDialog = View.inflate(context, R.layout.dialog_warning_info_layout, null); // 引用布局

        tvTitle = viewDialog.findViewById(R.id.dialog_title); // 标题
        tvContent = viewDialog.findViewById(R.id.dialog_content); // 内容
        tvConfirm = viewDialog.findViewById(R.id.dialog_confirm); // 确认
        tvClose = viewDialog.findViewById(R.id.dialog_close); // 关闭
    }

    private void initViewLayoutParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 70% of the shorter screen side wide and 40% of the longer side tall, so both
        // orientations give the same size. For example, 1080×2400 or 2400×1080 both give 756×960.
        int dlgWidth = (int) (dm.widthPixels * 0.7);
        int dlgHeight = (int) (dm.heightPixels * 0.4);
        if (dm.widthPixels > dm.heightPixels) {
            dlgWidth = (int) (dm.heightPixels * 0.7);
            dlgHeight = (int) (dm.widthPixels * 0.4);
        }
        setContentView(viewDialog, new ViewGroup.LayoutParams(dlgWidth, dlgHeight));
    }

    private void initListener() {
        tvConfirm.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    public void setListener(OnClickListener mListener) {
        this.mListener = mListener;
    }



    @Override
    public void show() {
        super.show();
        initHandler();
    }

    public interface OnClickListener {
        void onConfirm(MeasureRiskInfoDialog dialog);
        void onClose(MeasureRiskInfoDialog dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handle != null) {
            // Removes a pending tick so the runnable stops touching the button after dismissal.
            // Nulling both fields lets the next show start fresh, and the null check covers a
            // dismiss with no prior show.
            handle.removeCallbacks(runnable);
        }
        handle = null;
        runnable = null;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both buttons do nothing, including close.
        if (mListener==null) {
            return;
        }
        int id =v.getId();
        if (id == R.id.dialog_confirm) {
            mListener.onConfirm(this);
        } else if (id == R.id.dialog_close) {
            mListener.onClose(this);
        }
    }
}
