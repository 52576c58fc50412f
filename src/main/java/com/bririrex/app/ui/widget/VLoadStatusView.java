/*
 * Draws a step status icon chosen by an integer: 1 is a spinning orange arc, 2 a red circle with a
 * cross, 3 a green circle with a tick, and any other value a grey circle. Sizes come from the
 * smaller side of the view on each draw. The spinning state animates by scheduling its own next
 * redraw.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 步骤状态图标：0 未开始（空心圆），1 进行中（旋转弧），2 失败（叉），3 完成（勾）
 */
public class VLoadStatusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();
    /**
     * Any value other than 1, 2 or 3 shows the idle circle, including the default 0.
     */
    private int status;
    /**
     * Start angle of the spinner arc; it is kept between draws so the rotation continues where it
     * stopped.
     */
    private float angle;

    public VLoadStatusView(Context context) {
        this(context, null);
    }

    public VLoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Stroke is a tenth of the side and the radius is inset by it; e.g. a 60px view gives
        // stroke 6 and radius 24.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        path.reset();
        switch (status) {
            case 1:
                paint.setColor(0xFFFF7B00);
                canvas.drawArc(oval, angle, 270, false, paint);
                // Each frame turns the arc by 10 degrees and asks for another frame 30 ms later,
                // about one full turn per second. The loop ends once another status is set,
                // because the other branches schedule nothing.
                angle = (angle + 10) % 360;
                postInvalidateDelayed(30);
                break;
            case 2:
                paint.setColor(0xFFFF3B30);
                canvas.drawCircle(cx, cy, r, paint);
                float d = r / 2.5f;
                canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
                canvas.drawLine(cx + d, cy - d, cx - d, cy + d, paint);
                break;
            case 3:
                paint.setColor(0xFF4CD964);
                canvas.drawCircle(cx, cy, r, paint);
                // The tick runs from the left middle down to just left of the centre, then up to
                // the upper right.
                path.moveTo(cx - r / 2, cy);
                path.lineTo(cx - r / 8, cy + r / 2.5f);
                path.lineTo(cx + r / 2, cy - r / 3);
                canvas.drawPath(path, paint);
                break;
            default:
                paint.setColor(0xFFCCCCCC);
                canvas.drawCircle(cx, cy, r, paint);
                break;
        }
    }
}
