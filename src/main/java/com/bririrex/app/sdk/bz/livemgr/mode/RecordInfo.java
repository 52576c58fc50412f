/*
 * Whether recording is on; started() stamps startTime in phone ms, and stoped() leaves it.
 */
package com.bririrex.app.sdk.bz.livemgr.mode;

/**
 * 设备的录像状态
 */
public class RecordInfo {
    public boolean isRecording;
    public long startTime;

    public void started() {
        isRecording = true;
        startTime = System.currentTimeMillis();
    }

    public void stoped() {
        isRecording = false;
    }
}
