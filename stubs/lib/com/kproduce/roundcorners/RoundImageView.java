// Stand-in for the RoundCorners library (not served by any registry): only the members this app calls.
package com.kproduce.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import android.widget.ImageView;

/** A ImageView with rounded corners (android:radius) and an optional stroke. */
public class RoundImageView extends ImageView {
    private final RoundHelper helper;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new RoundHelper(this, context, attrs);
    }

    public void setStrokeWidth(float strokeWidthDp) {
        helper.setStrokeWidth(strokeWidthDp);
    }

    public void setStrokeColor(int strokeColor) {
        helper.setStrokeColor(strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        helper.draw(canvas, () -> super.draw(canvas));
    }
}
