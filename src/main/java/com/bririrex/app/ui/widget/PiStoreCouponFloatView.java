/*
 * Shows a floating coupon badge with the coupon total and either an expiry date or a live
 * countdown. updateInfo picks the mode: expiry a day or more away shows a date, and anything
 * sooner starts a once-per-second handler loop. The loop, setVisibility, pause, resume and detach
 * share the countdown state: hiding the view or detaching it tears the handler down, and resume
 * restarts the loop only if a countdown was running.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.pistore.coupon.activity.MineCouponActivity;
import com.bririrex.app.ui.pistore.coupon.bean.CouponShowEntity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 悬浮红包
 */
public class PiStoreCouponFloatView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "PiStoreCouponFloatView";

    private final TextView timeTv;
    private final TextView valueTv;
    /**
     * Used to format a remaining duration, not a clock time, so it only reads correctly under 24
     * hours; for example, 3,725,000 ms becomes 01:02:05.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * When true, a click opens MineCouponActivity; otherwise clicks do nothing.
     */
    private boolean isTotal;        //显示总金额，标识
    /**
     * Set by updateInfo and read by resume to decide whether to restart the loop.
     */
    private boolean isCountDown;     //是否是倒计时场景
    private long deadlineTimestamp;


    public PiStoreCouponFloatView(Context context) {
        this(context, null);
    }

    public PiStoreCouponFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PiStoreCouponFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_pi_store_float_coupon, this);
        timeTv = findViewById(R.id.float_coupon_time);
        valueTv = findViewById(R.id.float_coupon_value);
        // 按时长格式化，避免时区偏移
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        setOnClickListener(this);
    }

    /**
     * 更新金额与到期时间，不足一天时开始倒计时
     */
    public void updateInfo(CouponShowEntity showEntity) {
        // A zero or negative total hides the badge, and the setVisibility override also stops any
        // running countdown.
        if (showEntity.getSumAmount() <= 0d) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The cast truncates, so 12.9 is shown as 12.
        valueTv.setText(String.valueOf((int) showEntity.getSumAmount()));

        long curTimestamp = System.currentTimeMillis();
        long diff = showEntity.getMinExpireTime() - curTimestamp;
        // Exactly 24 hours left still takes the date branch, which keeps the HH:mm:ss countdown
        // under one day.
        if (diff >= DateUtils.DAY_IN_MILLIS) {
            isCountDown = false;
            String dateText = TimeUtils.format(showEntity.getMinExpireTime(), "MM.dd");
            timeTv.setText(getContext().getString(R.string.label_coupon_show_count_down_tip, dateText));
        } else {
            isCountDown = true;
            deadlineTimestamp = showEntity.getMinExpireTime();
            VLog.v(TAG, "start count down, deadlineTimestamp = " + deadlineTimestamp);
            long duration = deadlineTimestamp - System.currentTimeMillis();
            VLog.v(TAG, "start count down, duration = " + duration);
            if (duration <= 0) {
                setVisibility(GONE);
                return;
            }
            String durationText = dateFormat.format(duration);
            VLog.v(TAG, "start count down, duration text = " + durationText);
            timeTv.setText(durationText);

            // The first tick is one second later, because the text was just set.
            uiHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    private final WeakHandler<PiStoreCouponFloatView> uiHandler = new WeakHandler<PiStoreCouponFloatView>(this) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each tick recomputes the time left from the current clock, so a late message cannot
            // make the countdown drift.
            long curTimestamp = System.currentTimeMillis();
            long duration = deadlineTimestamp - curTimestamp;
            if (duration <= 0) {
                // At expiry, hiding the view also calls destroy through the setVisibility
                // override.
                setVisibility(GONE);
                return;
            }
            timeTv.setText(dateFormat.format(duration));

            // Rescheduling only while visible ends the loop once the badge is hidden.
            if (getVisibility() == VISIBLE) {
                sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (isTotal) {
            Context context = v.getContext();
            // Starting an activity from a non-Activity context is skipped.
            if (context instanceof Activity) {
                Intent intent = new Intent(v.getContext(), MineCouponActivity.class);
                ((Activity)context).startActivity(intent);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    public void destroy() {
        uiHandler.destroy();
    }

    /**
     * Uses the same handler teardown as destroy, so a countdown stops until resume is called.
     */
    public void pause() {
        uiHandler.destroy();
    }

    public void resume() {
        if (isCountDown && getVisibility() == VISIBLE) {
            // Sends the message immediately, so the text refreshes at once and the one-second loop
            // restarts.
            uiHandler.sendEmptyMessage(0);
        }
    }

    public void setTotal(boolean total) {
        isTotal = total;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any hide, whether GONE or INVISIBLE, stops the countdown; showing the view again does
        // not restart it.
        if (visibility != VISIBLE) {
            destroy();
        }
    }
}
