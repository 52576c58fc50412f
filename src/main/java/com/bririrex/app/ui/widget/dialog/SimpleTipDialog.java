/*
 * Shows a one-line text tip at half the screen width. The tip can be closed after a delay in
 * seconds. dismissTimeOut() starts a java.util.Timer whose task first cancels the timer and then
 * calls dismiss(). A new call replaces any timer still pending. showTimeOut() passes its own
 * stored value to the parent dialog's timed show.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cam.ddpai_overseas.R;

import java.util.Timer;
import java.util.TimerTask;

/** 简单    提示对话框 */
public class SimpleTipDialog extends VDialog {
	protected Context c;

	private TextView mTvSimpleTipText;

	private View mRootView;

	private DismissTimer mTimer;

	private final class DismissTimer extends Timer {

		DismissTimer(String name) {
			super(name);
		}

		// 倒计时关闭
		private void schedule(int second) {
			// The delay is given in seconds and turned into milliseconds, e.g. 1 becomes 1000 ms.
			this.schedule(new TimerTask() {
				@Override
				public void run() {
					destroyTimer(); // 取消定时器
					dismiss();
				}
			}, second * 1000);
		}
	}

	// 创建定时器
	private void createTimer(int delay) {
		// Cancels any earlier timer first, so only the latest request closes the dialog.
		destroyTimer();
		mTimer = new DismissTimer("dismiss_timer");
		mTimer.schedule(delay);
	}

	// 销毁定时器
	private void destroyTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Passed to the parent's show(int) by showTimeOut().
	 */
	private int mShowTimeOut = 90;

	public SimpleTipDialog(Context context) {
		super(context, "Simple_Tip_Dialog");
		this.c = context;
		mRootView = View.inflate(context, R.layout.dialog_simple_tip_layout, null);
		mTvSimpleTipText = mRootView.findViewById(R.id.tv_simple_tip_text);
		// Half the screen width, e.g. 540 px on a 1080 px wide screen, with the height set by the
		// text.
		setViewLayoutParams((int)(context.getResources().getDisplayMetrics().widthPixels * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Delay in seconds used by dismissTimeOut(); it is 1 unless changed.
	 */
	private int mDismissTimeOut = 1;

	@Override
	public void show() {
		super.show();
	}

	public void dismissTimeOut() {
		createTimer(mDismissTimeOut);
	}

	public void setDismissTimeOut(int dismissTimeOut) {
		this.mDismissTimeOut = dismissTimeOut;
	}

	public void setShowTimeOut(int showTimeOut) {
		this.mShowTimeOut = showTimeOut;
	}

	public void setSimpleTipText(@StringRes int resId) {
		setSimpleTipText(c.getString(resId));
	}

	public void setSimpleTipText(@NonNull String msg) {
		mTvSimpleTipText.setText(msg);
	}

	public void setViewLayoutParams(int width, int height) {
		// Replaces the content view with the same root, so setSimpleTipText still updates the
		// shown view.
		setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
	}

	public void showTimeOut() {
		super.show(mShowTimeOut);
	}

}
