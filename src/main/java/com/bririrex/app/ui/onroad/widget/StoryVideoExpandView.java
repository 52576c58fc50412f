/*
 * A compact video overlay built from story_video_expand_view that shows a view count, an mm:ss
 * duration, a resolution label and a progress bar the user cannot drag. Callers only push values
 * in through the update and show/hide methods, and nothing is read back. The seekBarEnable flag
 * gates every seek-bar call: while it is false the bar stays hidden, and showSeekBar,
 * resetProgress and updateProgress do nothing.
 */
package com.bririrex.app.ui.onroad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VViewInflate;

public class StoryVideoExpandView extends FrameLayout {

    private final Context context;

    private TextView tvViewCount;
    private TextView tvDuration;
    private TextView tvResolution;
    private SeekBar seekBar;
    /**
     * Defaults to false, so the seek bar ignores every call until setSeekBarEnable(true) is made.
     */
    private boolean seekBarEnable;

    public StoryVideoExpandView(Context context) {
        this(context, null);
    }

    public StoryVideoExpandView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryVideoExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Every view field is null until these lookups run, which is why init is called from the
        // only real constructor.
        VViewInflate.inflate(R.layout.story_video_expand_view, this);
        tvViewCount = findViewById(R.id.tv_view_count);
        tvDuration = findViewById(R.id.tv_expand_duration);
        tvResolution = findViewById(R.id.tv_resolution);
        seekBar = findViewById(R.id.sb_video_expand);
        // The seek bar only displays progress; consume all touches so the user cannot drag it
        seekBar.setOnTouchListener((v, event) -> true);
    }

    public void fillDurationVisible(boolean visible) {
        ViewUtils.fillVisibleOrGone(visible, tvDuration);
    }

    public void fillResolutionVisible(boolean visible) {
        ViewUtils.fillVisibleOrGone(visible, tvResolution);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the other views.
     */
    public void hideSeekBar() {
        seekBar.setVisibility(INVISIBLE);
    }

    public void hideViewCount() {
        tvViewCount.setVisibility(INVISIBLE);
    }

    public void resetProgress() {
        if (seekBarEnable) {
            seekBar.setProgress(0);
        }
    }

    /**
     * Disabling hides the bar at once, but enabling does not show it; showSeekBar must still be
     * called afterwards.
     */
    public void setSeekBarEnable(boolean enable) {
        seekBarEnable = enable;
        if (!enable) {
            hideSeekBar();
        }
    }

    public void showSeekBar() {
        if (seekBarEnable) {
            seekBar.setVisibility(VISIBLE);
        }
    }

    public void showViewCount() {
        tvViewCount.setVisibility(VISIBLE);
    }

    public void updateDuration(long duration) {
        tvDuration.setText(TimeUtils.format(duration, "mm:ss", true));
    }

    /**
     * Max is set before progress, so the progress is clamped against the new total; both values
     * are cast to int and must fit in int range.
     */
    public void updateProgress(long progress, long total) {
        if (seekBarEnable) {
            seekBar.setMax((int) total);
            seekBar.setProgress((int) progress);
        }
    }

    /**
     * The resolution text comes from mediaType and fills the placeholder of either the
     * compressed-quality or the original-quality format string, depending on lowStrategy.
     */
    public void updateResolution(boolean lowStrategy, int mediaType) {
        String resolution = VideoOperateService.getResolutionString(mediaType);
        int formatBaseId = lowStrategy ? R.string.common_compressed_quality_format : R.string.common_original_quality_format;
        tvResolution.setText(context.getString(formatBaseId, resolution));
    }

    /**
     * Only counts strictly above 100000 get the hot icon: 100001 shows it, while exactly 100000
     * keeps the normal icon.
     */
    public void updateViewCount(long count) {
        DrawableUtils.updateLeftDrawable(context, tvViewCount,
                count > 100000 ? R.drawable.ic_view_count_hot : R.drawable.ic_view_count);
        tvViewCount.setText(NumUtil.formatNum(context, count));
    }
}
