package com.bririrex.app.ui.widget.seekbar.rulerseek;

/**
 * A stretch of time on the ruler, in ms; endMs is the start of the last recorded second.
 */
public class RulerSpan {
    public long startMs;
    public long endMs;
    /** day of startMs, as TimeUtils.formatDate gives it */
    public String date;

    public RulerSpan() {
    }

    public RulerSpan(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public long duration() {
        return endMs - startMs + 1000;
    }
}
