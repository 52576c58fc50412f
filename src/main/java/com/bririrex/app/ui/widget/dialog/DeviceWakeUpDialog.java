/*
 * Shows a progress dialog for a device wake-up that runs for a fixed 60-second window. show()
 * records the start time and starts a handler loop that ticks every 500 ms. Each tick derives the
 * elapsed time and changes the tip text at 10 s and 20 s. It also fills the bar in proportion and
 * dismisses the dialog when time runs out. The dialog registers itself as the real dismiss
 * listener, so any dismissal stops the handler and then forwards the event to the listener the
 * caller set.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;

public class DeviceWakeUpDialog extends VDialog implements DialogInterface.OnDismissListener {

    private static final int MAX_DURATION = 60_000;
    private static final int DELAY_REFRESH = 500;

    private static final int STEP_PREPARE = 10_000;
    private static final int STEP_CONNECT = 20_000;

    private final TextView progressTv;
    private final ProgressBar progressBar;

    private int step;
    private long startTimestamp;

    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Each tick recomputes progress from startTimestamp instead of counting ticks, so late or
     * skipped messages do not drift the bar.
     */
    private final WeakHandler<DeviceWakeUpDialog> uiHandler = new WeakHandler<DeviceWakeUpDialog>(this) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            long elapsed = System.currentTimeMillis() - startTimestamp;
            int newStep;
            if (elapsed >= STEP_CONNECT) {
                newStep = 2;
            } else if (elapsed >= STEP_PREPARE) {
                newStep = 1;
            } else {
                newStep = 0;
            }
            // The text changes only when the step changes, and only for steps 1 and 2; show() sets
            // the step 0 text.
            if (step != newStep) {
                step = newStep;
                if (step == 1) {
                    progressTv.setText(R.string.tip_wake_up_step_connect);
                } else if (step == 2) {
                    progressTv.setText(R.string.tip_wake_up_step_waking);
                }
            }
            // Long arithmetic gives a percentage for the 0–100 bar; for example, 15000 ms elapsed
            // gives 100 * 15000 / 60000 = 25.
            progressBar.setProgress((int) (100L * elapsed / MAX_DURATION));
            if (elapsed >= MAX_DURATION) {
                dismiss();
            } else {
                // The next tick is scheduled only while the dialog is visible, so the loop ends
                // after any dismissal.
                if (isShowing()) {
                    uiHandler.sendEmptyMessageDelayed(0, DELAY_REFRESH);
                }
            }
        }
    };

    public DeviceWakeUpDialog(Context context) {
        super(context, "device_wake_up_dlg");

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_device_wake_up, null);

        progressTv = root.findViewById(R.id.tv_progress);
        progressBar = root.findViewById(R.id.progress_bar);
        progressBar.setMax(100);

        root.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        // This calls the superclass method directly because the override below only stores the
        // caller's listener; calling the override would leave this dialog unregistered.
        super.setOnDismissListener(this);

        int width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 64);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Destroying the handler first stops pending ticks from touching the views after
        // dismissal.
        uiHandler.destroy();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
        startTimestamp = System.currentTimeMillis();
        // step is reset to 0 here, so the first text change happens when 10 s have passed.
        uiHandler.sendEmptyMessage(0);
        step = 0;
        progressTv.setText(R.string.tip_wake_up_step_prepare);
    }

}
