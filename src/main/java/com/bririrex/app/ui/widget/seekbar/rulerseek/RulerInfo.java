package com.bririrex.app.ui.widget.seekbar.rulerseek;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of back-to-back recordings on the ruler, with its gaps, time-lapse (parking) stretches
 * and emergency event times.
 */
public class RulerInfo extends RulerSpan {
    public boolean isToday;
    /** the group ends on the day it starts */
    public boolean isSameday;
    public final List<RulerSpan> emptySpans = new ArrayList<>();
    public final List<RulerSpan> tlmsSpans = new ArrayList<>();
    public final List<Long> eventListMs = new ArrayList<>();

    public boolean isInSpanTime(long timeMs) {
        return timeMs >= startMs && timeMs <= endMs;
    }
}
