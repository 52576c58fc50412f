/*
 * A custom view that pairs a progress bar with a text label and switches between a playing look
 * and a stopped look. start() and stop() both reset the bar to zero and restyle the label's text,
 * colours and left icon. updateProgress moves the bar while playback runs. The click action
 * receives the isStart flag, so the caller can tell whether a tap should stop playback or begin
 * it.
 */
package com.bririrex.app.ui.pistore.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.login.R;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.widget.BaseCustomView;

public class BootTonePlayProgress extends BaseCustomView {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Only start() sets this to true and only stop() sets it back to false. The click listener
     * reads it at tap time.
     */
    private boolean isStart = false;

    public BootTonePlayProgress(@NonNull Context context) {
        super(context);
    }

    public BootTonePlayProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BootTonePlayProgress(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        textView = (TextView) findViewById(com.cam.ddpai_overseas.R.id.tv_audition);
    }

    @Override
    protected int getLayoutId() {
        return com.cam.ddpai_overseas.R.layout.layout_boot_tone_play_progress;
    }

    public void setClickAction(ResultAction<Boolean> action) {
        // The lambda reads isStart when the view is tapped, not when the action is registered, so
        // the action gets true while the view is in its started state.
        setOnClickListener(v -> action.invoke(isStart));
    }

    public void start() {
        isStart = true;
        // Starting resets the bar to 0, so a new run begins at the left edge even if an earlier
        // run was part-way through.
        progressBar.setProgress(0);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setText("暂停");
        textView.setTextColor(ContextCompat.getColor(getContext(), com.cam.ddpai_overseas.R.color.black_full));
        DrawableUtils.updateLeftDrawable(getContext(), textView, com.cam.ddpai_overseas.R.drawable.ic_boot_tone_pause);
    }

    public void stop() {
        isStart = false;
        progressBar.setProgress(0);
        // In the stopped state the label gets a solid background, while start() makes it
        // transparent.
        textView.setBackgroundColor(ContextCompat.getColor(getContext(), com.cam.ddpai_overseas.R.color.color_e60012));
        textView.setText("试听");
        textView.setTextColor(ContextCompat.getColor(getContext(), com.cam.ddpai_overseas.R.color.white_full));
        DrawableUtils.updateLeftDrawable(getContext(), textView, com.cam.ddpai_overseas.R.drawable.ic_boot_tone_audition);
    }

    /**
     * Max is set before progress, so the progress is checked against the new max. For example, max
     * 3000 and progress 1500 fills half the bar.
     */
    public void updateProgress(int max, int progress) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

}
