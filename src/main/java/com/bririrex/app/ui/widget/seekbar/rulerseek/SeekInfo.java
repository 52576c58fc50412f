package com.bririrex.app.ui.widget.seekbar.rulerseek;

/**
 * Where the ruler stands: the time under the anchor (-1 live or no recording) and what lies there.
 */
public class SeekInfo {
    public long timeMs = -1;
    public int scrollX;
    public boolean isFromUser;
    public boolean isFromeDate;
    /** inside an emergency event */
    public boolean isGevent;
    /** inside a time-lapse (parking) recording */
    public boolean isTlms;
}
