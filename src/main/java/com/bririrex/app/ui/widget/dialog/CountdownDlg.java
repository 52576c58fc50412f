/*
 * Shows a WaitingDialog and counts down whole seconds on a timer thread, posting each remaining
 * value to the handler, which calls onCountdown. show(time) restarts the count. dismiss stops the
 * timer and closes the dialog, and dismissAndCleanResidueTime also resets the remaining time to 0.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Message;

import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;

import java.util.TimerTask;

/**
 * 页面延迟操作<br/>
 * *<font color="#FF0000"> 注意dimmis及时调用，特别是前台页面变化时</font>
 */
public abstract class CountdownDlg {
    public static final int UPDATE_REBOOT_WAIT_DLG_SHOW = 6688;
    private VTimer timer;
    private WaitingDialog waitDlg;
    private int residueTime;

    private WeakHandler<CountdownDlg> uiHandler = new WeakHandler<CountdownDlg>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_REBOOT_WAIT_DLG_SHOW) {
                // The remaining time is captured when the tick posts this message. Negative values
                // are dropped, so onCountdown never receives them.
                if (msg.arg1 >= 0) {
                    onCountdown(msg.arg1);
                }
            }
        }
    };

    public CountdownDlg(Context context, String noticeStr) {
        waitDlg = new WaitingDialog(context, "delay_operate_dlg", noticeStr);
        waitDlg.setProgressBarVisible(false);
    }

    /**
     * 每秒回调一次剩余时间
     *
     * @param time 剩余秒数
     */
    public abstract void onCountdown(int time);

    /**
     * The first tick comes one second after show and then once a second. With show(3), onCountdown
     * receives 3, 2, 1 and 0, and the tick after that cancels the timer.
     */
    private void initTimer() {
        timer = new VTimer("delay_operate_wait_timer");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read into a local once, so a dismiss on another thread that nulls the field
                // between the check and the use cannot cause a null access.
                VTimer current = timer;
                if (current == null) return;
                if (residueTime < 0) {
                    current.cancel();
                } else {
                    Message msg = Message.obtain();
                    msg.what = UPDATE_REBOOT_WAIT_DLG_SHOW;
                    msg.arg1 = residueTime;
                    uiHandler.sendMessage(msg);
                }
                // Also decrements after cancelling, so getResidueTime can return -1 once the count
                // has run out.
                residueTime--;
            }
        }, 1000, 1000);
    }

    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        waitDlg.dismiss();
    }

    public void dismissAndCleanResidueTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        waitDlg.dismiss();
        residueTime = 0;
    }

    public int getResidueTime() {
        return residueTime;
    }

    public void show(int time) {
        // Cancels a running count before resetting the time, so two timers never decrement the
        // same counter.
        if (timer != null) {
            timer.cancel();
        }
        residueTime = time;
        initTimer();
        waitDlg.show(time);
    }

    public void updateText(String text){
        waitDlg.updateText(text);
    }
}
