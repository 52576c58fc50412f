/*
 * Inflates the single-device track layout into this frame and keeps its time, mileage, duration
 * and average-speed text views for update to fill.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.VViewInflate;

public class SingleDeviceTrackView extends FrameLayout {

    private final Context context;
    private TextView tvTime;
    private TextView tvMileage;
    private TextView tvDuration;
    private TextView tvAvgSpeed;

    public SingleDeviceTrackView(Context context) {
        this(context, null);
    }

    public SingleDeviceTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleDeviceTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflation must come before the findViewById lookups, which search the views just added
        // to this frame.
        VViewInflate.inflate(R.layout.part_single_device_track, this);
        tvTime = findViewById(R.id.tv_track_time);
        tvMileage = findViewById(R.id.tv_mileage);
        tvDuration = findViewById(R.id.tv_duration);
        tvAvgSpeed = findViewById(R.id.tv_avg_speed);
    }

    public void update(){
        tvTime.setText("4/22");
        tvMileage.setText("8.5");
        tvDuration.setText("01:32:23");
        tvAvgSpeed.setText("56");
    }
}
