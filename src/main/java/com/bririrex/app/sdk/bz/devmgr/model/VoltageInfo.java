package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * One record of the camera's power log: event type, time (s), low voltage limit and voltage (V).
 */
public class VoltageInfo {
    public int type;
    public long time;
    public float lowVoltageLimit;
    public float curVoltage;
    /** Parking time before this record, in ms (0 when not parked). */
    public long parkDuration;

    public VoltageInfo(int type, long time, float lowVoltageLimit, float curVoltage) {
        this.type = type;
        this.time = time;
        this.lowVoltageLimit = lowVoltageLimit;
        this.curVoltage = curVoltage;
    }
}
