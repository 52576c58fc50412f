/*
 * Draws two curved lane edges that run from the bottom of the view toward a narrow gap at 55% of
 * its height. updateViewData stores the frame's road data and a bend clamped to ±30, and the bend
 * shifts both tops sideways by up to 20% of the width. loadData only decides whether anything is
 * drawn; its contents are not read here.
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
 * Lane overlay of the SR panel: the two lane edges of the own lane run from the bottom of the view
 * to a vanishing point and bend with the vehicle's bend angle. Nothing is drawn for a frame
 * without road data.
 */
public class CarRoadView extends View {
    /**
     * The bend is clamped to this range, so any larger angle draws with the full shift.
     */
    private static final float MAX_BEND = 30f;
    private final Paint lanePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private SRLoadData loadData;
    private float bend;

    public CarRoadView(Context context) {
        this(context, null);
    }

    public CarRoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lanePaint.setStyle(Paint.Style.STROKE);
        lanePaint.setStrokeCap(Paint.Cap.ROUND);
        lanePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        lanePaint.setColor(Color.parseColor("#8800f6ff"));
    }

    public void setSRInfo(int srInfo) {
        lanePaint.setColor(Color.parseColor(srInfo == 4 ? "#88FFD100" : "#8800f6ff"));
        postInvalidate();
    }

    public void updateViewData(SRLoadData loadData, float bend) {
        this.loadData = loadData;
        this.bend = Math.max(-MAX_BEND, Math.min(bend, MAX_BEND));
        postInvalidate();
    }

    private void drawEdge(Canvas canvas, float bottomX, float topX, float topY, float bottomY, float shift) {
        path.reset();
        path.moveTo(bottomX, bottomY);
        // The control point stays on the unshifted midpoint while the end point moves by shift, so
        // the edge curves toward the shifted top instead of running straight.
        path.quadTo((bottomX + topX) / 2, (bottomY + topY) / 2, topX + shift, topY);
        canvas.drawPath(path, lanePaint);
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
        // A bend of 15 on a 400 px wide view gives 15/30 × 400 × 0.2 = 40 px to the right; a
        // negative bend shifts to the left.
        float shift = bend / MAX_BEND * w * 0.2f;
        // The left edge runs from 15% to 45% of the width, and the right edge from 85% to 55%.
        drawEdge(canvas, w * 0.15f, w * 0.45f, topY, h, shift);
        drawEdge(canvas, w * 0.85f, w * 0.55f, topY, h, shift);
    }
}
