/*
 * Draws a horizontal line through the vertical centre with optional text in the middle, and the
 * line is broken around the text. Its height is one line of text plus padding.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 中间带文字的分隔线
 */
public class DividerView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private String text = "";

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextStr(String text) {
        // Null is stored as empty text so onDraw can measure it without checks.
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (textPaint.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        // resolveSize keeps the text height unless the parent requires a smaller or an exact size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The gap is half the text width plus 8 dp on each side; empty text gives no gap, so the
        // two segments join into one line.
        float gap = text.isEmpty() ? 0 : bounds.width() / 2f + 8 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        canvas.drawLine(getPaddingLeft(), cy, cx - gap, cy, linePaint);
        canvas.drawLine(cx + gap, cy, getWidth() - getPaddingRight(), cy, linePaint);
        if (!text.isEmpty()) {
            // Bounds are relative to the baseline, so subtracting their centre from cy centres the
            // text vertically.
            canvas.drawText(text, cx - bounds.width() / 2f, cy - bounds.exactCenterY(), textPaint);
        }
    }
}
