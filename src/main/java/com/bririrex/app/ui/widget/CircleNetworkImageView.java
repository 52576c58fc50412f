/*
 * Loads an image URL through Glide with a circular transform, using an optional default resource
 * as both placeholder and error image; the parent class also clips the result to a circle.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.ui.util.transform.GlideCircleTransform;
import com.bumptech.glide.Glide;

/**
 * 圆形网络图片，加载前和失败时显示默认图
 */
public class CircleNetworkImageView extends CircleImageView {
    /**
     * 0 means there is no default image.
     */
    private int defaultImageResId;

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        this.defaultImageResId = resId;
    }

    public void setImageUrl(String url) {
        // With no URL the default is shown; if there is also no default, the current image is left
        // unchanged.
        if (url == null || url.isEmpty()) {
            if (defaultImageResId != 0) setImageResource(defaultImageResId);
            return;
        }
        if (defaultImageResId != 0) {
            Glide.with(getContext()).load(url).placeholder(defaultImageResId).error(defaultImageResId)
                    .transform(new GlideCircleTransform(getContext())).into(this);
        } else {
            Glide.with(getContext()).load(url).transform(new GlideCircleTransform(getContext())).into(this);
        }
    }
}
