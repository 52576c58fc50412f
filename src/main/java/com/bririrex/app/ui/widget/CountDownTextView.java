/*
 * A TextView that counts down in one-second steps and hands each remaining value, together with
 * itself, to a listener that decides what to display. setAndStartCountDownTime stores the start
 * value and restarts the timer. Each tick is posted to the view, reports the value and then
 * subtracts 1000, and the first tick that finds the value negative cancels the timer. Detaching
 * from the window or becoming GONE also cancels it.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bririrex.app.sdk.utils.VTimer;

import java.util.Timer;
import java.util.TimerTask;

/**
 *   自定的 倒计时 TextView
 *
 */
public class CountDownTextView extends AppCompatTextView {

    private CountDownListener listener;

    public interface CountDownListener {
        void countDown(long countDownMS ,TextView countDown);
    }

    /**
     * 计时器
     */
    private Timer countDownTimer;
    /**
     * 计时 毫秒数
     */
    private long countDownMS;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     *   开始计时
     */
    private void startCountDownTimer(){
        // Cancels any running timer first, so a restart never leaves two timers decrementing the
        // same field.
        stopCountDownTimer();
        countDownTimer = new VTimer("Count_Down_Timer");
        countDownTimer.schedule( new TimerTask() {
            @Override
            public void run() {
                CountDownTextView.this.post(() -> {
                    // Zero is still reported: for 2000 the listener sees 2000, 1000 and 0, and the
                    // next tick finds -1000 and stops.
                    if (countDownMS < 0) {
                        stopCountDownTimer();
                    } else {
                        if (listener != null) {
                            listener.countDown(countDownMS, CountDownTextView.this);
                        }
                        countDownMS -= 1000;
                    }
                });
            }
        },0,1000);// 初始延迟时间：0，计时间隔：1s
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCountDownTimer();
        super.onDetachedFromWindow();

    }

    /**
     *  设置 倒计时需要显示的时间 ，并开始计时
     *
     * @param countDownMS 需要倒计时的毫秒数。<p>
     */
    public void setAndStartCountDownTime(long countDownMS){
        // Negative input is ignored and leaves any running countdown untouched; zero is accepted
        // and reported once.
        if (countDownMS < 0) return;
        this.countDownMS = countDownMS;
        startCountDownTimer();
    }

    /**
     *  设置 倒计时 监听器
     */
    public void setCountDownListener(CountDownListener listener){
        this.listener = listener;
    }

    /**
     *  停止 计时器
     */
    public void stopCountDownTimer(){
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE stops the timer; INVISIBLE keeps it ticking.
        if (visibility == GONE){
            stopCountDownTimer();
        }
        super.setVisibility(visibility);
    }
}
