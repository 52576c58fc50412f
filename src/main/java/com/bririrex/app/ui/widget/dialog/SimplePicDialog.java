/*
 * Shows a dialog with one image over a transparent, dimmed window, and can close itself after a
 * set time. The Builder sets the picture, top and bottom margins and duration on one instance
 * before show(). onCreate reads those values when the view is first built, and show() starts the
 * auto-dismiss timer.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cam.ddpai_overseas.R;

public class SimplePicDialog extends AlertDialog {
	private long duration = 0L;
	@DrawableRes
	private int drawableResId = 0;
	/**
	 * Created with the no-argument constructor, so it runs its callbacks on the looper of the
	 * thread that built the dialog.
	 */
	private final Handler handler = new Handler();
	private int marginBottom = 0;
	private int marginTop = 0;

	private SimplePicDialog(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Margins of 0 and a picture id of 0 below leave the values from the layout file
		// unchanged.
		View contentView = inflater.inflate(R.layout.dialog_common_pic, null);
		setContentView(contentView);

		final Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
			// 0.5 dims what is behind the dialog to half; the transparent background leaves only
			// the image visible.
			window.setDimAmount(0.5f);
		}

		ImageView ivPic = contentView.findViewById(R.id.iv_pic);
		if (drawableResId != 0) {
			ivPic.setImageResource(drawableResId);
		}

		final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivPic.getLayoutParams();
		if (marginTop != 0) {
			layoutParams.topMargin = marginTop;
		}
		if (marginBottom != 0) {
			layoutParams.bottomMargin = marginBottom;
		}
		ivPic.setLayoutParams(layoutParams);

	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setPic(@DrawableRes int drawableResId) {
		this.drawableResId = drawableResId;
	}

	@Override
	public void show() {
		super.show();
		// Clears any pending dismiss, so showing again restarts the countdown; a duration of 0
		// keeps the dialog open until it is dismissed elsewhere.
		handler.removeCallbacksAndMessages(null);
		if (duration != 0L) {
			handler.postDelayed(this::dismiss, duration);
		}
	}

	/**
	 * Every setter acts on the one dialog made in the constructor, and build() returns that same
	 * instance.
	 */
	public static class Builder {
		private final SimplePicDialog dialog;

		public Builder(Context context) {
			dialog = new SimplePicDialog(context);
		}

		public SimplePicDialog build() {
			return dialog;
		}

		public Builder setDuration(long duration) {
			dialog.setDuration(duration);
			return this;
		}

		public Builder setMarginBottom(int marginBottom) {
			dialog.setMarginBottom(marginBottom);
			return this;
		}

		public Builder setMarginTop(int marginTop) {
			dialog.setMarginTop(marginTop);
			return this;
		}

		public Builder setPic(@DrawableRes int drawableResId) {
			dialog.setPic(drawableResId);
			return this;
		}
	}
}
