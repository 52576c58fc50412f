/*
 * Lays recording groups out as strips on one long horizontal canvas, converts between times and x
 * positions, and draws bars, event lines and time marks. setRulerParams and setRulerInfo each
 * rebuild the layout in relayoutGroups, which fills groupStartX and liveX. getPositionByTime,
 * getTimeByOffset, getTimeByPosition and onDraw all read that layout, so their results change
 * whenever either setter runs. Inside a group, time maps to x linearly at msPerPx.
 */
package com.bririrex.app.ui.widget.seekbar.rulerseek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time ruler inside a horizontal scroll view. The groups are laid end to end with a fixed gap
 * between them; half a screen of margin sits before the first group and after the live point,
 * which follows the last group. A position in a gap or past the last group has no recording and
 * maps to -1, as does live.
 */
public class RulerScaleView extends View {
    /**
     * A time counts as inside an event from the event time to 10 s after it, both ends included.
     */
    private static final long EVENT_SPAN_MS = 10000;
    private final List<RulerInfo> groups = new ArrayList<>();
    /**
     * The x at which each group's strip starts, index for index with groups.
     */
    private final List<Long> groupStartX = new ArrayList<>();
    private final Paint recordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tlmsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private int viewWidth;
    private long msPerPx = 8000;
    private long scaleMs = 30000;
    private int scalesPerBig = 5;
    private int gapPx;
    private long liveX;
    private long totalWidth;
    private long currentTimeMs = -1;

    public RulerScaleView(Context context) {
        this(context, null);
    }

    public RulerScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        recordPaint.setColor(Color.parseColor("#3D8BFF"));
        tlmsPaint.setColor(Color.parseColor("#F5C83D"));
        emptyPaint.setColor(Color.parseColor("#33999999"));
        eventPaint.setColor(Color.parseColor("#FF0000"));
        eventPaint.setStrokeWidth(2 * density);
        scalePaint.setColor(Color.parseColor("#999999"));
        scalePaint.setStrokeWidth(density);
        scalePaint.setTextSize(10 * density);
        scalePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param width        width of the visible ruler
     * @param msPerPx      time per pixel
     * @param scaleMs      time between two small scale marks
     * @param scalesPerBig small marks between two labelled marks
     */
    public void setRulerParams(int width, long msPerPx, long scaleMs, int scalesPerBig) {
        this.viewWidth = width;
        // Clamped to at least 1 so scaleX and the mark-spacing loop in onDraw never divide by
        // zero.
        this.msPerPx = Math.max(1, msPerPx);
        this.scaleMs = Math.max(1, scaleMs);
        this.scalesPerBig = Math.max(1, scalesPerBig);
        // For example, a width of 1080 gives a gap of 135 px.
        this.gapPx = width / 8;
        relayoutGroups();
    }

    public void setRulerInfo(List<RulerInfo> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        relayoutGroups();
    }

    public void setCurrentTimeMs(long currentTimeMs) {
        this.currentTimeMs = currentTimeMs;
        invalidate();
    }

    private void relayoutGroups() {
        groupStartX.clear();
        // Example: with width 1000 (gap 125), 1000 ms/px and groups of 60 s and 30 s, the groups
        // start at 500 and 685 and end at 560 and 715. Live is then at 840 and the total width is
        // 1340. With no groups, live is at 500 and the width is 1000.
        long x = viewWidth / 2;
        for (int i = 0; i < groups.size(); i++) {
            if (i > 0) {
                x += gapPx;
            }
            groupStartX.add(x);
            RulerInfo info = groups.get(i);
            // The strip width uses endMs - startMs, not duration().
            x += scaleX(info.startMs, info.endMs - info.startMs);
        }
        liveX = groups.isEmpty() ? x : x + gapPx;
        totalWidth = liveX + viewWidth / 2;
        requestLayout();
        invalidate();
    }

    /**
     * Width in pixels of a stretch of time.
     */
    public float scaleX(long startMs, long durationMs) {
        return (float) durationMs / msPerPx;
    }

    /**
     * x of a time on the ruler; -1 (live) and times after the last group give the live point, a
     * time in a gap the start of the next group.
     */
    public long getPositionByTime(long timeMs) {
        if (timeMs < 0) {
            return liveX;
        }
        for (int i = 0; i < groups.size(); i++) {
            RulerInfo info = groups.get(i);
            // Takes the first group in list order that does not end before the time. With groups
            // in ascending order, a time in a gap or before the first group gets offset 0, which
            // is the start of that next group.
            if (timeMs <= info.endMs) {
                long offset = Math.max(0, timeMs - info.startMs);
                return groupStartX.get(i) + (long) scaleX(info.startMs, offset);
            }
        }
        return liveX;
    }

    /**
     * What lies at x on the ruler.
     */
    public SeekInfo getTimeByOffset(int x) {
        long time = -1;
        for (int i = 0; i < groups.size(); i++) {
            RulerInfo info = groups.get(i);
            long startX = groupStartX.get(i);
            long endX = startX + (long) scaleX(info.startMs, info.endMs - info.startMs);
            // Bounds are inclusive. An x in the margins, in a gap or past the last group leaves
            // the time at -1.
            if (x >= startX && x <= endX) {
                // With a strip at 500 and 1000 ms/px, x 530 gives startMs + 30000, capped at
                // endMs.
                time = Math.min(info.endMs, info.startMs + (x - startX) * msPerPx);
                break;
            }
        }
        SeekInfo seekInfo = getTimeByPosition(time);
        // Keeps the x that was asked for, instead of the live position that time -1 would give.
        seekInfo.scrollX = x;
        return seekInfo;
    }

    /**
     * SeekInfo for a time (-1 live).
     */
    public SeekInfo getTimeByPosition(long timeMs) {
        SeekInfo seekInfo = new SeekInfo();
        seekInfo.timeMs = timeMs;
        seekInfo.scrollX = (int) getPositionByTime(timeMs);
        if (timeMs < 0) {
            return seekInfo;
        }
        // Flags come only from a group whose span contains the time. An event at E flags E through
        // E + 10000 but not E + 10001.
        for (RulerInfo info : groups) {
            if (!info.isInSpanTime(timeMs)) {
                continue;
            }
            for (RulerSpan span : info.tlmsSpans) {
                if (timeMs >= span.startMs && timeMs <= span.endMs) {
                    seekInfo.isTlms = true;
                }
            }
            for (Long event : info.eventListMs) {
                if (timeMs >= event && timeMs <= event + EVENT_SPAN_MS) {
                    seekInfo.isGevent = true;
                }
            }
        }
        return seekInfo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) Math.max(totalWidth, viewWidth),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private void drawSpan(Canvas canvas, int groupIndex, RulerSpan span, float top, float bottom, Paint paint) {
        RulerInfo info = groups.get(groupIndex);
        // Clips the span to its group and keeps it at least 1 px wide, so a group whose startMs
        // equals endMs still shows.
        float left = groupStartX.get(groupIndex) + scaleX(info.startMs, Math.max(0, span.startMs - info.startMs));
        float right = groupStartX.get(groupIndex) + scaleX(info.startMs, Math.min(info.endMs, span.endMs) - info.startMs);
        canvas.drawRect(left, top, Math.max(right, left + 1), bottom, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float top = h * 0.45f;
        float density = getResources().getDisplayMetrics().density;
        long bigMs = scaleMs * scalesPerBig;
        long markMs = scaleMs;
        // Long division. Spacing is multiplied by scalesPerBig (at least 2) until marks are 6 dp
        // apart. With 30000 ms, 8000 ms/px and density 2, 3 < 12, so the spacing becomes 150000,
        // which gives 18 and stops.
        while (markMs / msPerPx < 6 * density) {
            markMs *= Math.max(2, scalesPerBig);
        }
        for (int i = 0; i < groups.size(); i++) {
            RulerInfo info = groups.get(i);
            // Later layers paint over earlier ones: first the whole group, then time-lapse
            // stretches, then gaps, then event lines.
            drawSpan(canvas, i, info, top, h, recordPaint);
            for (RulerSpan span : info.tlmsSpans) {
                drawSpan(canvas, i, span, top, h, tlmsPaint);
            }
            for (RulerSpan span : info.emptySpans) {
                drawSpan(canvas, i, span, top, h, emptyPaint);
            }
            for (Long event : info.eventListMs) {
                float x = getPositionByTime(event);
                canvas.drawLine(x, top, x, h, eventPaint);
            }
            // In the example above, max(150000, 750000) puts a label every 12.5 minutes.
            long labelMs = Math.max(bigMs, markMs * scalesPerBig);
            // Marks fall on multiples of markMs since the epoch, starting strictly after the group
            // start.
            for (long t = (info.startMs / markMs + 1) * markMs; t <= info.endMs; t += markMs) {
                float x = getPositionByTime(t);
                boolean big = t % labelMs == 0;
                canvas.drawLine(x, 0, x, top * (big ? 0.5f : 0.3f), scalePaint);
                if (big) {
                    // Formatted in the device's default time zone.
                    canvas.drawText(timeFormat.format(new Date(t)), x, top * 0.9f, scalePaint);
                }
            }
        }
        // The live dot uses the red event paint while currentTimeMs is -1, and the grey scale
        // paint otherwise.
        canvas.drawCircle(liveX, (top + h) / 2, 3 * density, currentTimeMs == -1 ? eventPaint : scalePaint);
    }
}
