package com.bririrex.app.sdk.bz.gpsmgr.model;

import java.util.Locale;

/**
 * One g-sensor sample of the camera, from a line "$GSENSOR,x,y,z,time" (in g).
 */
public class SensorDatas {
    public String originalFlag;
    public boolean isValid;
    public float x;
    public float y;
    public float z;
    public long time;

    public SensorDatas() {
    }

    public SensorDatas(String line) {
        originalFlag = line;
        try {
            String[] parts = line.split(",");
            x = Float.parseFloat(parts[1]);
            y = Float.parseFloat(parts[2]);
            z = Float.parseFloat(parts[3]);
            if (parts.length > 4) {
                time = Long.parseLong(parts[4].trim());
            }
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    /** The acceleration in the driving plane, in g. */
    public String getDesc() {
        return String.format(Locale.US, "%.2fg", Math.sqrt(x * x + y * y));
    }
}
