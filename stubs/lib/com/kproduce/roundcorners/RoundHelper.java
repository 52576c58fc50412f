// Stand-in for the RoundCorners library (not served by any registry): only the members this app calls.
package com.kproduce.roundcorners;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Clips a view to a rounded rectangle and draws its stroke. The corner radius comes from the
 * layout's android:radius; stroke width is in dp.
 */
class RoundHelper {
    private final View view;
    private final float density;
    private final float radius;
    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RoundHelper(View view, Context context, AttributeSet attrs) {
        this.view = view;
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.radius});
        radius = a.getDimension(0, 0);
        a.recycle();
        strokePaint.setStyle(Paint.Style.STROKE);
        view.setWillNotDraw(false);
    }

    void setStrokeWidth(float strokeWidthDp) {
        strokeWidth = strokeWidthDp * density;
        view.invalidate();
    }

    void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        view.invalidate();
    }

    /** Runs the view's own draw clipped to the rounded rect, then draws the stroke inside the edge. */
    void draw(Canvas canvas, Runnable drawView) {
        int save = canvas.save();
        rect.set(0, 0, view.getWidth(), view.getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        drawView.run();
        canvas.restoreToCount(save);
        if (strokeWidth > 0 && strokeColor != Color.TRANSPARENT) {
            float half = strokeWidth / 2;
            rect.set(half, half, view.getWidth() - half, view.getHeight() - half);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            canvas.drawRoundRect(rect, Math.max(0, radius - half), Math.max(0, radius - half), strokePaint);
        }
    }
}
