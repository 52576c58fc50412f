/*
 * Draws circleCount dots in a row, centred in the view. The current dot and the next one share the
 * scroll offset: each grows from the minimum to the maximum radius and takes the selected colour
 * once it is past halfway. Pager callbacks set currentIndex and offset and then redraw. Setters
 * that change the size request layout, while colour and minimum-radius setters only redraw.
 */
package com.bririrex.app.ui.widget.github.magicindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * 圆点指示器：当前页的圆点放大并变色；页数多于圆点数时可停留在最后一个圆点
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {
    private int circleCount;
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;
    private int minRadius;
    private int maxRadius;
    private int circleSpacing;
    private boolean stayAtTheLast;
    private boolean touchable = true;
    private int currentIndex;
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleCircleNavigator(Context context) {
        super(context);
        // The defaults are given in dp and converted to pixels; at density 2 they are 6, 10 and 16
        // px.
        float density = context.getResources().getDisplayMetrics().density;
        minRadius = (int) (3 * density);
        maxRadius = (int) (5 * density);
        circleSpacing = (int) (8 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets the room of a full-size dot. For example, 3 dots with maxRadius 10 and
        // spacing 16 need 3*20 + 2*16 = 92 px plus padding.
        int w = circleCount <= 0 ? 0 : circleCount * maxRadius * 2 + (circleCount - 1) * circleSpacing;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxRadius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) return;
        int total = circleCount * maxRadius * 2 + (circleCount - 1) * circleSpacing;
        // Centres the row in the measured width, then moves to the first dot's centre.
        float startX = (getWidth() - total) / 2f + maxRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            // For example, with currentIndex 1 and offset 0.3, dot 1 has fraction 0.7 and dot 2
            // has 0.3. Only dot 1 is past halfway, so only it gets the selected colour.
            float fraction = i == currentIndex ? 1 - offset : (i == currentIndex + 1 ? offset : 0);
            float radius = minRadius + (maxRadius - minRadius) * fraction;
            paint.setColor(fraction >= 0.5f ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(startX + i * (maxRadius * 2 + circleSpacing), cy, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is turned off, every event is refused.
        return touchable && super.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (circleCount <= 0) return;
        // On the last dot or beyond there is no next dot to grow into, so the offset is zeroed.
        // Without stayAtTheLast the index wraps; for example, position 4 with 3 dots gives dot 1.
        if (position >= circleCount - 1) {
            currentIndex = stayAtTheLast ? circleCount - 1 : position % circleCount;
            offset = 0;
        } else {
            currentIndex = position;
            offset = positionOffset;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (circleCount <= 0) return;
        // With stayAtTheLast, any page past the dots pins to the last one; otherwise the index
        // wraps by modulo.
        currentIndex = stayAtTheLast ? Math.min(position, circleCount - 1) : position % circleCount;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        // The count changes the measured width, so a new layout pass is needed.
        requestLayout();
    }

    public void setStayAtTheLast(boolean stayAtTheLast) {
        this.stayAtTheLast = stayAtTheLast;
    }

    public void setNormalCircleColor(int color) {
        this.normalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        this.selectedCircleColor = color;
        invalidate();
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
        // The maximum radius sets the view's size, unlike the minimum radius, which only changes
        // drawing.
        requestLayout();
    }

    public void setMinRadius(int minRadius) {
        this.minRadius = minRadius;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
