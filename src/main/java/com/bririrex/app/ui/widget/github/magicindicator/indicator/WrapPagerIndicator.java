/*
 * Draws a rounded outline around the current tab title and slides it toward the next title as the
 * pager scrolls. The navigator first passes each title's content bounds through
 * onPositionDataProvide. Each onPageScrolled then recomputes the shared rect from those bounds and
 * requests a redraw, and onDraw only strokes that rect.
 */
package com.bririrex.app.ui.widget.github.magicindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * 包住当前标题的圆角描边框，滑动时在两个标题间过渡
 */
public class WrapPagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int horizontalPadding;
    private final int verticalPadding;
    private List<PositionData> positionDataList;

    public WrapPagerIndicator(Context context) {
        super(context);
        // Paddings are 10 and 4 density-independent pixels; at density 2 they become 20 and 8
        // pixels.
        float density = context.getResources().getDisplayMetrics().density;
        horizontalPadding = (int) (10 * density);
        verticalPadding = (int) (4 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives fully rounded ends.
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionDataList == null || positionDataList.isEmpty()) return;
        // Both indexes are clamped to the last entry, so on the last page current and next are the
        // same title and the box does not move.
        PositionData current = positionDataList.get(Math.min(position, positionDataList.size() - 1));
        PositionData next = positionDataList.get(Math.min(position + 1, positionDataList.size() - 1));
        // A stroke is centred on its path, so moving each edge in by half the stroke keeps the
        // whole line inside the padded box.
        float half = paint.getStrokeWidth() / 2;
        // Take current.contentLeft 100, next.contentLeft 300, padding 20 px and offset 0.5: left =
        // 100 - 20 + 100 + half = 180 + half.
        rect.left = current.contentLeft - horizontalPadding + (next.contentLeft - current.contentLeft) * positionOffset + half;
        rect.right = current.contentRight + horizontalPadding + (next.contentRight - current.contentRight) * positionOffset - half;
        // Top and bottom follow only the current title.
        rect.top = current.contentTop - verticalPadding + half;
        rect.bottom = current.contentBottom + verticalPadding - half;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }
}
