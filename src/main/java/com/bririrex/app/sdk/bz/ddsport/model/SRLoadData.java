package com.bririrex.app.sdk.bz.ddsport.model;

/**
 * The road seen by the camera at one moment (lane values as the camera wrote them); the last
 * record of a file marks the end of the analysis.
 */
public class SRLoadData {
    public final float[] values;
    private final boolean end;

    public SRLoadData(float[] values, boolean end) {
        this.values = values;
        this.end = end;
    }

    public boolean isParsingSRCarAndLoadEnd() {
        return end;
    }
}
