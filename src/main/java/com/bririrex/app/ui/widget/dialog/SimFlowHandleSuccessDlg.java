/*
 * Shows a dialog with one confirm button, sized to wrap its content. Tapping the button dismisses
 * the dialog and then reports completion through the callback registered with
 * setFlowHandleSuccessCallback.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cam.ddpai_overseas.R;

/**
 * 流量卡开卡成功
 */
public class SimFlowHandleSuccessDlg extends VDialog {

    private View viewDialog;
    private Button confirmBtn;
    private FlowHandleSuccessCallback callback;

    public interface FlowHandleSuccessCallback {
        void handleSuccessDone();
    }

    public SimFlowHandleSuccessDlg(final Context context) {
        super(context, "sim_flow_handle_success_dlg");
        // Inflated without a parent, so the view's size is set only by the params given in
        // setViewLayoutParams.
        viewDialog = View.inflate(context, R.layout.sim_flow_handle_success_result_dlg, null);
        confirmBtn = viewDialog.findViewById(R.id.confirm_btn);
        setViewLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Invoked without a null check, so a callback must be registered before the button
                // can be tapped.
                callback.handleSuccessDone();
            }
        });
    }

    public void setFlowHandleSuccessCallback(FlowHandleSuccessCallback callback) {
        this.callback = callback;
    }

    public void setViewLayoutParams(int width, int height) {
        setContentView(viewDialog, new ViewGroup.LayoutParams(width, height));
    }
}
