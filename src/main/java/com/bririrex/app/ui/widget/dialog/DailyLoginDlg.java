/*
 * Daily-login dialog, sized to 80% of the shorter screen side, that shows the login day count with
 * its number highlighted and a gold reward line. The reward is 6 on every seventh day and 1 on any
 * other day. show() posts a message, and the handler first dismisses any dialog registered under
 * "waiting_cancel_dlg", the same name this dialog gives its superclass, then displays this one.
 * Callers set the content through updateLoginView.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

public class DailyLoginDlg extends VDialog {

	private ImageView cancelBtn;
	private TextView dialyAddGoldTv, dailyDayNumTv;
	private DisplayMetrics dm;
	private Context context;
	private static final int WEEK =7;
	private static final int UPATE_TEXT = 0;
	private static final int UPATE_BUTTON = 1;
	private static final int DISMISS_DLG = 2;
	private static final int SHOW_DLG = 3;
	private static final int SHOW_TIME_DLG = 4;

	public DailyLoginDlg(Context context) {
		super(context, "waiting_cancel_dlg");
		dm = context.getResources().getDisplayMetrics();
		this.context = context;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dlgWidth;
		// Uses the shorter side, so the width also fits in landscape: on a 1080x1920 screen, 0.8 ×
		// 1080 gives 864px.
		if(width > height){
		    dlgWidth = (int)((float)height * 0.8);
        }else{
		    dlgWidth = (int)((float)width * 0.8);
        }
		View waitView = View.inflate(context, R.layout.dialog_daily_login_layout, null);
		setContentView(waitView, new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		initView();
		initListener();
	}

	private void initListener() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the superclass dismiss directly.
				DailyLoginDlg.super.dismiss();
			}
		});

	}

	private void initView() {
		dialyAddGoldTv = (TextView) findViewById(R.id.dialy_add_gold);
		dailyDayNumTv = (TextView) findViewById(R.id.daily_day_num);
		cancelBtn = (ImageView) findViewById(R.id.cancel_dlg);
	}

	/**
	 * A Handler built with no looper binds to the looper of the thread that creates the dialog, so
	 * that thread must have one.
	 */
	private Handler uiHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOW_DLG:
				//如果当前显示等待取消的话 就干掉
				VDialog.dismissDialog("waiting_cancel_dlg");
				DailyLoginDlg.super.show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void show() {
		// The dialog is displayed only when the handler processes this message, not inside this
		// call.
		Message msg = uiHandler.obtainMessage(SHOW_DLG);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Highlights the characters from index 4 onward, as many as the day has digits, so the format
	 * string must put the number at index 4. For day 42 the span covers indexes 4 to 6; a day of
	 * 1000 or more gets no highlight.
	 */
	private void updateLoginDay(int day){
		String text = context.getString(R.string.daily_day_text);
        String str = String.format(text, String.valueOf(day));
		SpannableString sb = new SpannableString(str);
		if(day < 10){
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_layout_bg_theme)), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(day < 100){
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_layout_bg_theme)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(day < 1000){
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_layout_bg_theme)), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Appends rather than replaces, so each call adds text to whatever the view already shows.
		dailyDayNumTv.append(sb);
	}

	/**
	 * Negative input is ignored. Day 0 gives 1, days 7 and 14 give 6, and day 8 gives 1.
	 */
	public void setGoldNum(int day){
		if(day < 0){
			return;
		}

		String goldText = context.getString(R.string.daily_add_gold_text);
		if(day == 0){
			dialyAddGoldTv.setText(String.format(goldText, "1"));
		}else{
			if((day % WEEK) == 0){
				dialyAddGoldTv.setText(String.format(goldText, "6"));
			}else{
				dialyAddGoldTv.setText(String.format(goldText, "1"));
			}
		}

	}

	/**
	 * Days of zero or less change nothing, so setGoldNum's day-0 branch is reached only when
	 * setGoldNum is called directly.
	 */
	public void updateLoginView(int day){
		if(day <= 0){
			return ;
		}

		updateLoginDay(day);
		setGoldNum(day);
	}

}
