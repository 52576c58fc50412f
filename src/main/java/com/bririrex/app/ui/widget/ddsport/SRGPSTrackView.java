package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS track of a measurement: the whole track dimmed, the part already driven highlighted up to
 * the current index, and a dot at the current fix.
 */
public class SRGPSTrackView extends SRVTrackView {
    private final Paint passedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<GpsRmcInfo> allData = new ArrayList<>();
    private int index;

    public SRGPSTrackView(Context context) {
        this(context, null);
    }

    public SRGPSTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#66FFFFFF"));
        passedPaint.set(trackPaint);
        passedPaint.setColor(Color.parseColor("#00FFC7"));
        dotPaint.setColor(Color.WHITE);
    }

    /**
     * Style of the SR panel (4 is the anime style).
     */
    public void setSRInfo(int srInfo) {
        passedPaint.setColor(Color.parseColor(srInfo == 4 ? "#FFD100" : "#00FFC7"));
        postInvalidate();
    }

    public void updateTrackData(List<GpsRmcInfo> list) {
        allData.clear();
        if (list != null) {
            allData.addAll(list);
        }
        updateTrack(list, true);
    }

    /**
     * @param index index into the list given to updateTrackData
     */
    public void updateIndex(int index) {
        this.index = index;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (index < 0 || index >= allData.size()) {
            return;
        }
        GpsRmcInfo current = allData.get(index);
        int passed = trackList.indexOf(current);
        if (passed < 0) {
            return;
        }
        canvas.drawPath(buildPath(passed), passedPaint);
        PointF p = project(current);
        if (p != null) {
            canvas.drawCircle(p.x, p.y, passedPaint.getStrokeWidth() * 1.5f, dotPaint);
        }
    }
}
