/*
 * Shows a countdown inside a frame that inflates a fixed layout of title, day, hour, minute and
 * second text views. setCountDownTime renders a remaining time. When no timer is running and time
 * remains, it also starts a one-second java.util.Timer. Each tick posts back to an application
 * handler, which calls setCountDownTime with the stored countDownMS and then subtracts 1000. At
 * zero or below the timer is cancelled and the finish listener is told, and detaching from the
 * window also cancels it. The countDownTimer field doubles as the running flag, so it is nulled
 * whenever the timer is cancelled.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 *   自定的 倒计时 FrameLayout
 *
 */
public class CountDownLayout extends FrameLayout {

    private Context mContext;
    private TextView tvCountDownTitle;
    private TextView tvDayCount,tvDay;
    private TextView tvHourCount,tvHour;
    private TextView tvMinuteCount,tvMinute;
    private TextView tvSecondCount,tvSecond;

    /**
     * 计时器
     */
    private Timer countDownTimer;
    /**
     * 计时 毫秒数
     */
    private long countDownMS;

    /**
     * Optional; when it is null the countdown simply stops at zero without notifying anyone.
     */
    private CountDownFinishListener mCountDownFinishListener;

    /**
     *  倒计时完成 接口
     */
    public interface CountDownFinishListener{
        void OnCountDownFinish();
    }

    public CountDownLayout(@NonNull Context context) {
        this(context,null,0);
    }

    public CountDownLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CountDownLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        // Inflating with no parent means the root's layout_ attributes are not applied; addView
        // then gives it this frame's default layout params.
        View countDownLL = LayoutInflater.from(mContext).inflate(R.layout.count_down_layout,null);
        addView(countDownLL);

        tvCountDownTitle = countDownLL.findViewById(R.id.tv_count_down_title);

        tvDayCount = countDownLL.findViewById(R.id.tv_day_count);
        tvDay = countDownLL.findViewById(R.id.tv_day);
        tvHourCount = countDownLL.findViewById(R.id.tv_hour_count);
        tvHour = countDownLL.findViewById(R.id.tv_hour);
        tvMinuteCount = countDownLL.findViewById(R.id.tv_minute_count);
        tvMinute = countDownLL.findViewById(R.id.tv_minute);
        tvSecondCount = countDownLL.findViewById(R.id.tv_second_count);
        tvSecond = countDownLL.findViewById(R.id.tv_second);
    }

    /**
     *   开始计时
     */
    private void startCountDownTimer(){
        // A new Timer is created on each start, because a cancelled Timer cannot be scheduled
        // again.
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on its own background thread, so the view update is handed
                // to the handler instead of being done here. For 3000 the ticks show 3000 and
                // store 2000, then show 2000 and 1000, and then setCountDownTime(0) stops the
                // timer and fires the listener.
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        setCountDownTime(countDownMS);
                        countDownMS -= 1000;
                    }
                });
            }
        },0,1000);// 初始延迟时间：0，计时间隔：1s
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking once the view leaves the window; a later positive setCountDownTime starts
        // a new timer because the field is null again.
        stopCountDownTimer();
        super.onDetachedFromWindow();

    }

    /**
     *  设置 倒计时需要显示的时间
     *
     * @param countDownMS 需要倒计时的毫秒数
     */
    public void setCountDownTime(long countDownMS){
        // Zero or negative ends the countdown, but the method still goes on to store and render
        // the value.
        if (countDownMS <= 0){
            stopCountDownTimer();
            if (mCountDownFinishListener != null){
                mCountDownFinishListener.OnCountDownFinish();
            }
        }
        this.countDownMS = countDownMS;

        // When at least one whole day remains, only the day count is shown; below a day the hour,
        // minute and second group is shown instead, never both.
        if (TimeUtils.getTimeDay(countDownMS) > 0){  // 如果还有 天数 的话
            tvDayCount.setVisibility(VISIBLE);
            tvDay.setVisibility(VISIBLE);

            tvHourCount.setVisibility(View.GONE);
            tvHour.setVisibility(View.GONE);
            tvMinuteCount.setVisibility(View.GONE);
            tvMinute.setVisibility(View.GONE);
            tvSecondCount.setVisibility(View.GONE);
            tvSecond.setVisibility(View.GONE);

            tvDayCount.setText(""+ TimeUtils.getTimeDay(countDownMS));
        }else {
            tvDayCount.setVisibility(View.GONE);
            tvDay.setVisibility(View.GONE);

            tvHourCount.setVisibility(VISIBLE);
            tvHour.setVisibility(VISIBLE);
            tvMinuteCount.setVisibility(VISIBLE);
            tvMinute.setVisibility(VISIBLE);
            tvSecondCount.setVisibility(VISIBLE);
            tvSecond.setVisibility(VISIBLE);

            // The returned array is read in a fixed order: index 0 is hours, 1 is minutes and 2 is
            // seconds.
            String[] times = TimeUtils.getTimeHMS(countDownMS);
            tvHourCount.setText(times[0]);
            tvMinuteCount.setText(times[1]);
            tvSecondCount.setText(times[2]);

        }

        // 倒计时结束后不再重新启动计时器
        if (countDownTimer == null && countDownMS > 0){
            startCountDownTimer();
        }
    }

    /**
     *  设置 倒计时标题
     */
    public void setCountDownTitle(String title){
        tvCountDownTitle.setText(title);
    }

    /**
     *  设置 监听 倒计时结束 监听器
     */
    public void setOnCountDownFinishListener(CountDownFinishListener listener){
        mCountDownFinishListener = listener;
    }

    /**
     *  设置 倒计时文本背景
     */
    public void setTextBgColor(Drawable drawable){
        // Only the number views get the background; the unit labels and the title keep theirs.
        tvDayCount.setBackground(drawable);
        tvHourCount.setBackground(drawable);
        tvMinuteCount.setBackground(drawable);
        tvSecondCount.setBackground(drawable);
    }

    /**
     *  设置 倒计时文本颜色
     */
    public void setTextColor(int color){
        tvDayCount.setTextColor(color);
        tvHourCount.setTextColor(color);
        tvMinuteCount.setTextColor(color);
        tvSecondCount.setTextColor(color);
    }

    /**
     *  设置 倒计时 提示文本颜色
     */
    public void setTipTextColor(int color){
        // The title and the unit labels share this color, separate from the number color set by
        // setTextColor.
        tvCountDownTitle.setTextColor(color);
        tvDay.setTextColor(color);
        tvHour.setTextColor(color);
        tvMinute.setTextColor(color);
        tvSecond.setTextColor(color);
    }

    /**
     *  停止 计时器
     */
    public void stopCountDownTimer(){
        // Does nothing when no timer is running; nulling the field is what lets setCountDownTime
        // start a new one.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
