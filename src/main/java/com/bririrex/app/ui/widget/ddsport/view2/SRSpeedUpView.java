/*
 * Draws a trapezoid from the bottom of the view up to 55% of its height, with four chevrons inside
 * it. Each refreshPolygonSpeedUpView call stores the road data and advances a step counter, which
 * moves every chevron one slot forward and wraps the farthest one back to the near end. loadData
 * only decides whether anything is drawn.
 */
package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.bz.ddsport.model.SRLoadData;

/**
 * Speed-up event overlay: a translucent lane polygon ahead of the vehicle with chevrons that move
 * forward one step on every refresh.
 */
public class SRSpeedUpView extends View {
    private static final int CHEVRONS = 4;
    private final Paint polygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chevronPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private SRLoadData loadData;
    private int step;

    public SRSpeedUpView(Context context) {
        this(context, null);
    }

    public SRSpeedUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        polygonPaint.setColor(Color.parseColor("#4400f6ff"));
        chevronPaint.setStyle(Paint.Style.STROKE);
        chevronPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        chevronPaint.setColor(Color.parseColor("#00f6ff"));
    }

    public void refreshPolygonSpeedUpView(SRLoadData loadData) {
        this.loadData = loadData;
        // The step cycles through 0 to 3, so the pattern repeats every four refreshes.
        step = (step + 1) % CHEVRONS;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadData == null) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float topY = h * 0.55f;
        path.reset();
        path.moveTo(w * 0.2f, h);
        path.lineTo(w * 0.45f, topY);
        path.lineTo(w * 0.55f, topY);
        path.lineTo(w * 0.8f, h);
        path.close();
        canvas.drawPath(path, polygonPaint);
        for (int i = 0; i < CHEVRONS; i++) {
            // t is the chevron's position along the lane, 0 at the bottom and 1 at the top; slot 0
            // gives 0.125 and slot 3 gives 0.875.
            float t = ((i + step) % CHEVRONS + 0.5f) / CHEVRONS;
            float y = h - (h - topY) * t;
            // The chevron's full width falls from 30% of the view width at t 0 to 5% at t 1, which
            // is always half the trapezoid's width at that height.
            float halfWidth = (0.3f - 0.25f * t) * w * 0.5f;
            // Farther chevrons fade, from alpha 255 at t 0 down to about 76 at t 1.
            chevronPaint.setAlpha((int) (255 * (1 - t * 0.7f)));
            path.reset();
            // Both arms sit below the tip at y, so each chevron points up the lane.
            path.moveTo(w / 2 - halfWidth, y + halfWidth * 0.4f);
            path.lineTo(w / 2, y);
            path.lineTo(w / 2 + halfWidth, y + halfWidth * 0.4f);
            canvas.drawPath(path, chevronPaint);
        }
    }
}
