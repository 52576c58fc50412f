/*
 * Shows a small waiting dialog with a message and a progress view, and manages one shared instance
 * registered under the id "general_waiting_dlg". The static create, update and dismiss methods
 * find that instance through VDialog.getDialog while holding one class-wide lock, so callers on
 * different threads work on the same single dialog. Creating it does not show it; the caller must
 * call show.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.StringUtils;

/**
 * 等待dialog
 */
public class WaitingDialog extends VDialog {
	/**
	 * Both sizes are always WRAP_CONTENT, set by initSize before the content view is attached.
	 */
	private int						width, height;
	private View					rootView, bar;
	private TextView				text;
	/**
	 * Shared by every static method, so a lookup followed by a create, update or dismiss happens
	 * as one step.
	 */
	private static final Object		lock	= new Object();

	public WaitingDialog(Context context, String guid, String msg) {
		this(context, guid, msg, false);
	}

	public static WaitingDialog createGeneralDialog(Context context, String msg) {
		return createGeneralDialog(context, msg, false);
	}

	public static void dismissGeneralDialog() {
		synchronized (lock) {
			VDialog dlg = getDialog();
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	}

	private static VDialog getDialog() {
		VDialog dlg = VDialog.getDialog("general_waiting_dlg");
		if (dlg == null)
			return null;
		return dlg;
	}

	private void initSize(Context context) {
		context.getResources().getDisplayMetrics();
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public static void updateGeneralDialogText(String handlerDesc) {
		synchronized (lock) {
			VDialog dlg = getDialog();
			if (dlg == null) {
				return;
			}
			((WaitingDialog) dlg).updateText(handlerDesc);
		}
	}

	public void setProgressBarVisible(boolean bVisible){
		if(bVisible){
			bar.setVisibility(View.VISIBLE);
		}else{
			bar.setVisibility(View.GONE);
		}
	}
	
	public void updateText(String handlerDesc) {
		// Null or empty text becomes "", so the label is cleared instead of failing.
		handlerDesc = StringUtils.isEmpty(handlerDesc) ? "" : handlerDesc;
		text.setText(handlerDesc);
	}

	public WaitingDialog(Context context, String guid, String msg, boolean isTransparent) {
		super(context, guid);
		initSize(context);
		// The layout is inflated with no parent; the size comes from the LayoutParams given to
		// setContentView.
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_dialog_waiting_dlg, null);
		if(isTransparent){
			rootView.setBackgroundResource(R.drawable.wait_progress_gray_bg);
		}
		setContentView(rootView, new ViewGroup.LayoutParams(width, height));
		text = (TextView) findViewById(R.id.waitting_text);
		bar = (View) findViewById(R.id.wait_progress);
		updateText(msg);
	}

	/**
	 * An existing dialog is reused as it is, so isTransparent only takes effect when no dialog is
	 * registered yet.
	 */
	public static WaitingDialog createGeneralDialog(Context context, String msg, boolean isTransparent) {
		synchronized (lock) {
			VDialog dlg = VDialog.getDialog("general_waiting_dlg");
			if (dlg == null) {
				dlg = new WaitingDialog(context, "general_waiting_dlg", msg, isTransparent);
			}
			((WaitingDialog) dlg).updateText(msg);
			return (WaitingDialog) dlg;
		}
	}
}
