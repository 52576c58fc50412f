/*
 * Draws a square dial for a measured angle: a translucent background circle and a gradient
 * half-ring with a dot at each end, rotated about the centre by the angle. Above these it shows
 * the angle in degrees over a DEVIATION label. onSizeChanged derives every size from the view's
 * side, and updateAngle stores a new value and requests a redraw.
 */
package com.bririrex.app.ui.widget.ddsport.view3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 测量角度View
 */
public class SportMeasureAngleView extends View {

    /**
     * After sizing, the view bounds inset by 1.5 × pointRadius on each side; the end dots are
     * drawn partly outside it.
     */
    private RectF viewRectF;
    /**
     * viewRectF inset by half the stroke width, so the arc's outer edge meets viewRectF.
     */
    private RectF angleRectF;
    private float centerX;
    private float centerY;
    private final int bgColor = Color.parseColor("#20000000");
    private Paint bgPaint;
    private TextPaint topTextPaint,bottomTextPaint;
    private Paint anglePaint;   //测量出来的角度
    private float pointRadius;  //角度两边的中心圆
    private Paint pointPaint;
    private int defaultSize;
    private final Rect textRect = new Rect();
    /**
     * Degrees; a positive value rotates the ring clockwise, following Canvas.rotate.
     */
    private float angle = 0;  //角度

    public SportMeasureAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 画测得的角度
     * @param canvas
     */
    private void drawAngle(Canvas canvas){
        // Save, rotate and restore confine the rotation to the arc and dots, so the text stays
        // upright.
        int layerCount = canvas.save();
        canvas.rotate(angle, centerX, centerY);
        // Sweeping 180° from the 3 o'clock position draws the lower half ring before rotation.
        canvas.drawArc(angleRectF, 0, 180, false, anglePaint);
        // Dots sit on the horizontal diameter, half a radius outside viewRectF, which puts each
        // centre one radius from the view edge. Example: a 200 px view gives radius 5, inset 7.5
        // and a left dot centred at x = 5.
        canvas.drawCircle(viewRectF.left - pointRadius / 2, centerY, pointRadius, pointPaint);
        canvas.drawCircle(viewRectF.right + pointRadius / 2, centerY, pointRadius, pointPaint);
        canvas.restoreToCount(layerCount);
    }

    /**
     * 画角度数值及标题
     * @param canvas
     */
    private void drawText(Canvas canvas){
        String temp = NumUtil.roundDecimalStr(angle, 0);
        temp += "°";
        topTextPaint.getTextBounds(temp, 0, temp.length(), textRect);
        // The value's baseline is its text height plus 2% of the inset height below the inset top.
        // The label's baseline is at 22.5% of the inset height, measured from the view's top.
        canvas.drawText(temp, centerX, viewRectF.top  + textRect.height() + viewRectF.height() * 0.02f,  topTextPaint);
        canvas.drawText("DEVIATION", centerX, viewRectF.height() * 0.45f / 2f, bottomTextPaint);
    }

    private void init(Context context){
        defaultSize = DisplayUtils.dip2px(context, 100f);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        bgPaint = new Paint(paint);
        bgPaint.setColor(bgColor);

        anglePaint = new Paint(paint);
        anglePaint.setStyle(Paint.Style.STROKE);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        topTextPaint = new TextPaint(textPaint);
        topTextPaint.setFakeBoldText(true);
        bottomTextPaint = new TextPaint(textPaint);

        pointPaint = new Paint(paint);
        pointPaint.setColor(Color.parseColor("#00FFC7"));
        viewRectF = new RectF();
        angleRectF = new RectF();
    }

    private int measureSize(int defaultSize, int measureSpec){
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else if (specMode == MeasureSpec.AT_MOST){
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX,centerY,viewRectF.width() / 2f, bgPaint);
        drawAngle(canvas);
        drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measureSize(defaultSize, heightMeasureSpec);
        int width = measureSize(defaultSize, widthMeasureSpec);
        // Both sides take the smaller measurement, so the view measures square.
        width = height = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRectF.set(0,0,w, h);
        centerX = viewRectF.centerX();
        centerY = viewRectF.centerY();
        // The dot radius is 2.5% of the side; e.g. 200 px gives radius 5 and a 7.5 px inset.
        pointRadius = viewRectF.width() * 0.05f / 2f;
        float borderWidth = pointRadius * 3 / 2;
        viewRectF.left += borderWidth;
        viewRectF.top += borderWidth;
        viewRectF.right -= borderWidth;
        viewRectF.bottom -= borderWidth;
        topTextPaint.setTextSize(viewRectF.height() * 0.12f);
        bottomTextPaint.setTextSize(viewRectF.height() * 0.05f);

        // The stroke is 11% of the inset width, and half of it pads angleRectF. Example: an inset
        // width of 185 gives a stroke of about 20.4 and padding of about 10.2.
        anglePaint.setStrokeWidth(viewRectF.width() * 0.11f);
        float anglePadding = anglePaint.getStrokeWidth() / 2f;
        angleRectF.set(viewRectF.left + anglePadding, viewRectF.top + anglePadding,viewRectF.right - anglePadding, viewRectF.bottom - anglePadding);


        // The gradient runs across the inset width in the canvas's local coordinates, so it turns
        // with the arc when the canvas is rotated.
        LinearGradient linearGradient = new LinearGradient(0, 0, viewRectF.width(), 0, new int[]{Color.parseColor("#125EE3"),Color.parseColor("#00FFC7")},null, Shader.TileMode.CLAMP);
        anglePaint.setShader(linearGradient);
    }

    /**
     * 更新角度
     * @param angle
     */
    public void updateAngle(float angle){
        // The value is in degrees and is drawn on the next frame.
        this.angle = angle;
        invalidate();
    }
}
