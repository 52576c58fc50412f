/*
 * Base for video post-processing tasks. It keeps a weak reference to the Context and manages a
 * single waiting dialog, posting all dialog work to the global handler. The constructor creates
 * the dialog, onPreExecute shows it and onPostExecute dismisses it, so subclasses that override
 * onPostExecute must call super to close it.
 */
package com.bririrex.app.ui.util.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.lang.ref.WeakReference;

/**
 * 视频处理后的异步操作任务
 *
 */
public abstract class VideoFilterAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected final WeakReference<Context> contextReference;
    /**
     * Created lazily and touched only inside runnables posted through runOnUiThread.
     */
    private WaitingDialog waitingDialog;

    public VideoFilterAsyncTask(Context context) {
        contextReference = new WeakReference<>(context);
        runOnUiThread(() -> getOrCreateWaitingDialog(context));
    }

    /**
     * Returns the dialog already built by the constructor's posted runnable, so the later call
     * from onPreExecute reuses it instead of making a second one.
     */
    private WaitingDialog getOrCreateWaitingDialog(Context context) {
        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(context, context.getString(R.string.comm_waiting));
        }
        return waitingDialog;
    }

    @Override
    protected void onPostExecute(Result result) {
        runOnUiThread(() -> {
            if (waitingDialog != null) {
                if (waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onPreExecute() {
        runOnUiThread(() -> getOrCreateWaitingDialog(contextReference.get()).show());
    }

    /**
     * Posts to the shared global handler, so the runnable always runs later rather than
     * immediately, even when called from the UI thread.
     */
    public void runOnUiThread(Runnable runnable) {
        AppLib.getInstance().globalHandler.post(runnable);
    }
}
