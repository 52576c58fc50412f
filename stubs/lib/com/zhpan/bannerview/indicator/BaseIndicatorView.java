// Stand-in for the BannerViewPager library, 2.x API (not served by any registry): only the members this app calls.
package com.zhpan.bannerview.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.bannerview.manager.IndicatorOptions;

/** A view that shows the banner's page position; the banner keeps its options current. */
public class BaseIndicatorView extends View {
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final IndicatorOptions indicatorOptions = new IndicatorOptions();

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IndicatorOptions getIndicatorOptions() {
        return indicatorOptions;
    }

    public void onPageSelected(int position) {
        indicatorOptions.setCurrentPosition(position);
        invalidate();
    }

    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }
}
