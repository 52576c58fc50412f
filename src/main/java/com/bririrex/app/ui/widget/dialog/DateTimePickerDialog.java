/*
 * Bottom popup with a date picker that starts at today and a 24-hour time picker. Every show
 * overload is routed through a handler message that displays the popup once. While it is shown,
 * the activity window is dimmed to alpha 0.5 if outside-touch dismissal and dimming are both on.
 * On dismissal, the picked values are read and sent to the listeners, with seconds always 0 and
 * the month as DatePicker's zero-based value. Only OnDisplayListener and OnDateTimeChangedListener
 * receive events, because the standard dismiss-listener setter is overridden to do nothing.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * Picker Popwindow
 *
 */
public class DateTimePickerDialog extends PopupWindow implements PopupWindow.OnDismissListener {
	
	private Activity activity;
	private boolean isOutsideTouchDismiss = true;
	private boolean backgroundAlphaEnable = true;
	private final static int ID_HANDLER_SHOW= 6688;
	public interface OnDisplayListener{
		void onShow();
		void onDismiss();
	}
	private OnDisplayListener listener;
	
	public interface OnDateTimeChangedListener{
		void onDateTimeChanged(int year, int month, int day, int hour, int min, int sec);
	}
	private OnDateTimeChangedListener dateTimeChangedListener;
	private View showView;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private int year, month, day, hour, min, sec;
	
	private WeakHandler<DateTimePickerDialog> uiHandler = new WeakHandler<DateTimePickerDialog>(this){
        @Override
        public void handleMessage(Message msg) {
        	// Any exception while showing is swallowed, so a failed show leaves the popup hidden
        	// and calls no listener.
        	try {
        		if(msg.what == ID_HANDLER_SHOW) {
        			// Guards against a second show message opening an already visible popup.
        			if(!isShowing()){
        				View parentView = activity.getWindow().getDecorView();
        				// Goes to the superclass because this class's showAtLocation only posts
        				// another show message and would loop.
        				DateTimePickerDialog.super.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        				if(isOutsideTouchDismiss){
        					setBackgroundAlpha(0.5f);
        				}
        				if(listener != null){
        					listener.onShow();
        				}
        			}
        		}
        	} catch (Exception e) {}
        }
    };

    
	public DateTimePickerDialog(final Activity activity){
		this.activity = activity;
        setAnimationStyle(R.style.widget_dialog_bottom_style);  
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showView = activity.getLayoutInflater().inflate(R.layout.date_time_pick_layout, null);
        datePicker = (DatePicker) showView.findViewById(R.id.datepicker);
        // Dates before now cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis());
        timePicker = (TimePicker) showView.findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);
        setContentView(showView);
		// Registers itself through super because the setter below ignores every listener passed to
		// it.
		super.setOnDismissListener(this);
	}
	
	private void setBackgroundAlpha(float alpha){
		if(!backgroundAlphaEnable) return;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
        lp.alpha = alpha;  
        activity.getWindow().setAttributes(lp);  
	}
	
	@Override
	@Deprecated
	public void setOnDismissListener(OnDismissListener onDismissListener) {
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Measures the content with unspecified specs to get its natural height before it is shown,
	 * and falls back to the popup's set height if measuring throws.
	 */
	public int getMeasuredHeight(){
		try {
			showView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			return showView.getMeasuredHeight();
		} catch (Exception e) {
			return super.getHeight();
		}
	}
	
	public int getMeasuredWidth(){
		try {
			showView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			return showView.getMeasuredWidth();
		} catch (Exception e) {
			return super.getWidth();
		}
	}

	/**
	 * Runs on every dismissal, so a close by outside touch also reports the picked values. Callers
	 * add 1 to the month to get the calendar month: January is reported as 0.
	 */
	@Override
	public void onDismiss() {
		year = datePicker.getYear();
		month = datePicker.getMonth();
		day = datePicker.getDayOfMonth();
		hour = timePicker.getCurrentHour();
		min = timePicker.getCurrentMinute();
		sec = 0;
		// Restores the window alpha only in the case where showing dimmed it.
		if(isOutsideTouchDismiss){
			setBackgroundAlpha(1.0f);
		}
		if(listener != null){
			listener.onDismiss();
		}
		if(dateTimeChangedListener != null){
			dateTimeChangedListener.onDateTimeChanged(year, month, day, hour, min, sec);
		}
	}
	
	public void setBackgroundAlphaEnable(boolean enable){
		this.backgroundAlphaEnable = enable;
	}
	
	public void setDateTimeChangedListener(OnDateTimeChangedListener dateTimeChangedListener) {
		this.dateTimeChangedListener = dateTimeChangedListener;
	}

	public void setOnDisplayListener(OnDisplayListener listener){
		this.listener = listener;
	}

	/**
	 * Also decides whether showing dims the window. When enabled, an empty drawable is set if no
	 * background exists; when disabled, the background is removed.
	 */
	public void setOutsideTouchDismiss(boolean isOutsideTouchDismiss){
		this.isOutsideTouchDismiss = isOutsideTouchDismiss;
		if(isOutsideTouchDismiss){
			setOutsideTouchable(true);
			if(getBackground() == null){
				setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.comm_empty_inexist));
			}
		}else{
			setBackgroundDrawable(null);
		}
	}
	
	public void show(){
		uiHandler.sendEmptyMessage(ID_HANDLER_SHOW);
	}
	
	/**
	 * All show overloads ignore the anchor and offsets and always show at the bottom of the decor
	 * view.
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		show();
	}

	@Override
	public void showAsDropDown(View anchor) {
		show();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		show();
	}
}
