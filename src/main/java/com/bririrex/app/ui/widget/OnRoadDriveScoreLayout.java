/*
 * Frame holding one centre-cropped image that updateData fills with a track thumbnail loaded by
 * Glide, with a solid placeholder colour built from the track's average colour.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bumptech.glide.Glide;

/**
 * 路况动态中的行车轨迹图
 */
public class OnRoadDriveScoreLayout extends FrameLayout {
    private final ImageView ivTrack;

    public OnRoadDriveScoreLayout(Context context) {
        this(context, null);
    }

    public OnRoadDriveScoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivTrack = new ImageView(context);
        ivTrack.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ivTrack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateData(Resfrag resfrag) {
        // A null fragment or track clears the image instead of leaving the last picture shown.
        if (resfrag == null || resfrag.track == null) {
            ivTrack.setImageDrawable(null);
            return;
        }
        // The value from DrawableUtils.updateAvecolor is prefixed with '#', so it must be hex
        // digits that Color.parseColor accepts, or parseColor throws before loading starts.
        Glide.with(getContext()).load(resfrag.track.thumbUrl)
                .placeholder(new ColorDrawable(Color.parseColor("#" + DrawableUtils.updateAvecolor(resfrag.track.averageColor))))
                .into(ivTrack);
    }
}
