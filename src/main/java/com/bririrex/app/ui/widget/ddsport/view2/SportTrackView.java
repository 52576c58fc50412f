/*
 * Draws a track scaled to fit the view while keeping its aspect ratio. setTrackData stores the
 * points and their bounding box. On each draw, fit() turns that box into a scale and offsets, and
 * x() and y() map every track, event and location point through them, so all of them share one
 * coordinate space. Event points are drawn only after setTotalTrack(true), each type in its own
 * colour. The location dot appears only when setTrackData had showLocation set and updateLocation
 * has given a point. With no track points, nothing is drawn.
 */
package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Six-axis track (sx, sy points) fitted into the view. The live view marks the current point;
 * the total view (setTotalTrack) marks the driving events in their own colours.
 */
public class SportTrackView extends View {
    /**
     * One colour per event type: index i colours the list filled by the setter that passes type i,
     * from turn left (0) to turn round right (7).
     */
    private static final int[] EVENT_COLORS = {
            Color.parseColor("#FFD100"), Color.parseColor("#FF8A00"), Color.parseColor("#00C3FF"),
            Color.parseColor("#125EE3"), Color.parseColor("#00FFC7"), Color.parseColor("#E60A14"),
            Color.parseColor("#B04DFF"), Color.parseColor("#FF4DB8")};

    private final List<PointF> trackList = new ArrayList<>();
    /**
     * Holds one list per entry of EVENT_COLORS, all created in the constructor, so setEventPoints
     * types 0 to 7 always find a list.
     */
    private final List<List<PointF>> eventLists = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Bounding box of trackList; setTrackData fills it and fit() reads it.
     */
    private final RectF bounds = new RectF();
    private PointF location;
    private boolean showLocation;
    private boolean isTotalTrack;
    private boolean needShowTrack = true;
    private float maxWScale = 1;

    public SportTrackView(Context context) {
        this(context, null);
    }

    public SportTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
        trackPaint.setColor(Color.WHITE);
        for (int i = 0; i < EVENT_COLORS.length; i++) {
            eventLists.add(new ArrayList<>());
        }
    }

    /**
     * @param showLocation mark the point given to updateLocation
     */
    public void setTrackData(List<PointF> list, boolean showLocation) {
        this.showLocation = showLocation;
        trackList.clear();
        if (list != null) {
            trackList.addAll(list);
        }
        // The first point seeds the box, because a union with the empty box at 0,0 would pull the
        // origin into the bounds.
        bounds.setEmpty();
        for (int i = 0; i < trackList.size(); i++) {
            PointF p = trackList.get(i);
            if (i == 0) {
                bounds.set(p.x, p.y, p.x, p.y);
            } else {
                bounds.union(p.x, p.y);
            }
        }
        postInvalidate();
    }

    /**
     * Replaces the points of one event type; type must be 0 to 7, or the get throws
     * IndexOutOfBoundsException. Null just clears that type.
     */
    private void setEventPoints(int type, List<PointF> list) {
        eventLists.get(type).clear();
        if (list != null) {
            eventLists.get(type).addAll(list);
        }
        postInvalidate();
    }

    public void setTurnLeftPoints(List<PointF> list) {
        setEventPoints(0, list);
    }

    public void setTurnRightPoints(List<PointF> list) {
        setEventPoints(1, list);
    }

    public void setShiftLeftPoints(List<PointF> list) {
        setEventPoints(2, list);
    }

    public void setShiftRightPoints(List<PointF> list) {
        setEventPoints(3, list);
    }

    public void setSpeedUpPoints(List<PointF> list) {
        setEventPoints(4, list);
    }

    public void setSpeedDownPoints(List<PointF> list) {
        setEventPoints(5, list);
    }

    public void setTurnRoundLeftPoints(List<PointF> list) {
        setEventPoints(6, list);
    }

    public void setTurnRoundRightPoints(List<PointF> list) {
        setEventPoints(7, list);
    }

    public void updateLocation(PointF pointF) {
        location = pointF;
        postInvalidate();
    }

    public void setTotalTrack(boolean totalTrack) {
        isTotalTrack = totalTrack;
        postInvalidate();
    }

    public void setNeedShowTrack(boolean needShowTrack) {
        this.needShowTrack = needShowTrack;
        postInvalidate();
    }

    /**
     * Style of the SR panel: the anime style (4) draws the track in yellow.
     */
    public void setSrInfo(int srInfo) {
        // Any value other than 4 sets the track back to white.
        trackPaint.setColor(srInfo == 4 ? Color.parseColor("#FFD100") : Color.WHITE);
        postInvalidate();
    }

    public void setMaxWScale(float maxWScale) {
        this.maxWScale = maxWScale;
        postInvalidate();
    }

    /**
     * Set by fit() at the start of each onDraw and used by x() and y(), so these values are only
     * valid after fit() has run.
     */
    private float scale, offX, offY;

    private void fit() {
        // Padding of 6 dp, times maxWScale, on every side.
        float pad = 6 * getResources().getDisplayMetrics().density * maxWScale;
        float w = getWidth() - 2 * pad;
        float h = getHeight() - 2 * pad;
        // A floor of 1e-3 keeps a single point, or a perfectly flat or vertical track, from
        // dividing by zero.
        float spanX = Math.max(bounds.width(), 1e-3f);
        float spanY = Math.max(bounds.height(), 1e-3f);
        // The smaller of the two axis scales makes both axes fit; for example, a 10 by 5 track in
        // a 200 by 200 area gives min(20, 40) = 20.
        scale = Math.min(w / spanX, h / spanY);
        // Centres the unused width and moves bounds.left to the left padding.
        offX = pad + (w - spanX * scale) / 2 - bounds.left * scale;
        // y grows upwards in the track data
        offY = pad + (h - spanY * scale) / 2 + bounds.bottom * scale;
    }

    private float x(PointF p) {
        return offX + p.x * scale;
    }

    /**
     * Flips y. With the 10 by 5 example and a pad of 0, offY = 50 + 5 * 20 = 150, so y = 5 maps to
     * 50 and y = 0 maps to 150, which centres the track vertically.
     */
    private float y(PointF p) {
        return offY - p.y * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without track points there are no bounds, so event and location points are skipped as
        // well.
        if (trackList.isEmpty()) {
            return;
        }
        fit();
        float density = getResources().getDisplayMetrics().density * maxWScale;
        trackPaint.setStrokeWidth(2 * density);
        // setNeedShowTrack(false) hides only the line; the fit still uses the track bounds, so
        // event and location points keep their places.
        if (needShowTrack) {
            path.reset();
            for (int i = 0; i < trackList.size(); i++) {
                PointF p = trackList.get(i);
                if (i == 0) {
                    path.moveTo(x(p), y(p));
                } else {
                    path.lineTo(x(p), y(p));
                }
            }
            canvas.drawPath(path, trackPaint);
        }
        // Event points use the track's fit, so a point outside the track bounds is drawn outside
        // the padded area.
        if (isTotalTrack) {
            for (int type = 0; type < eventLists.size(); type++) {
                pointPaint.setColor(EVENT_COLORS[type]);
                for (PointF p : eventLists.get(type)) {
                    canvas.drawCircle(x(p), y(p), 3 * density, pointPaint);
                }
            }
        }
        if (showLocation && location != null) {
            // The location dot is larger (4 times density) than event dots (3 times density) and
            // is drawn last, so it stays on top.
            pointPaint.setColor(Color.parseColor("#00FFC7"));
            canvas.drawCircle(x(location), y(location), 4 * density, pointPaint);
        }
    }
}
