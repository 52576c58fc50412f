/*
 * A banner indicator that draws a rounded rectangle with a "current/total" page label centred
 * inside it. onMeasure sizes the width to fit the label at its full digit count plus horizontal
 * padding, and stores the bounds in rectF. onDraw fills rectF and centres the text in it. The
 * setters only store values and call neither invalidate nor requestLayout, so a change appears on
 * the next draw or measure pass.
 */
package com.bririrex.app.ui.pistore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;
import com.zhpan.bannerview.indicator.BaseIndicatorView;
import com.zhpan.bannerview.manager.IndicatorOptions;

public class RoundNumbersIndicatorView extends BaseIndicatorView {
    private final RectF rectF;
    /**
     * Read from styleable indices 0 (background), 2 (text colour), 3 (text size) and 1 (radius).
     * The defaults are a transparent background, black text, 13dp text and a 20dp radius.
     */
    private int backgroundColor, textColor, textSize, radius;

    public RoundNumbersIndicatorView(Context context) {
        this(context, null);
    }

    public RoundNumbersIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundNumbersIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.RoundNumbersIndicatorView);
        backgroundColor = typedArray.getColor(0, Color.TRANSPARENT);
        textColor = typedArray.getColor(2, Color.BLACK);
        textSize = typedArray.getDimensionPixelSize(3, DisplayUtils.dip2px(context, 13f));
        radius = typedArray.getDimensionPixelSize(1, DisplayUtils.dip2px(context, 20f));
        typedArray.recycle();
        // mPaint is not declared in this class. It is assigned a new plain Paint here, which
        // onDraw and onMeasure then use.
        mPaint = new Paint();
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, radius, radius, mPaint);
        mPaint.setColor(textColor);
        mPaint.setTextSize(textSize);
        IndicatorOptions indicatorOptions = getIndicatorOptions();
        int currentPosition = indicatorOptions.getCurrentPosition();
        int pageSize = indicatorOptions.getPageSize();
        // The page position counts from zero, so position 0 of 5 shows "1/5".
        String numberStr = (currentPosition + 1) + "/" + pageSize;
        Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        // This centres the text box vertically. For example, height 60 with top -30 and bottom 8
        // gives (60 - 38) / 2 + 30 = 41.
        int baseline = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        int numberStrWidth = (int) mPaint.measureText(numberStr);
        // Horizontal centring uses the width of rectF, and that width already includes the left
        // and right padding.
        canvas.drawText(numberStr, (rectF.width() - numberStrWidth) / 2f, baseline, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        IndicatorOptions indicatorOptions = getIndicatorOptions();
        int pageSize = indicatorOptions.getPageSize();
        mPaint.setTextSize(textSize);
        // Measuring "pageSize/pageSize" gives the label its full digit count, for example "12/12".
        // The width then stays fixed as the current page changes.
        int text_width = (int) mPaint.measureText((pageSize + "/" + pageSize));
        int width = text_width + getPaddingLeft() + getPaddingRight();
        // Vertical padding is added on top of the height that super.onMeasure already set.
        int height = getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
        rectF.set(0, 0, width, height);
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
