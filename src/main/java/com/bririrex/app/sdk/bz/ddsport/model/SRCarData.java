package com.bririrex.app.sdk.bz.ddsport.model;

/**
 * A car ahead seen by the camera at one moment: its distance (m) and speed (km/h).
 */
public class SRCarData {
    private final float carDistance;
    private final float carAbsoluteSpeed;

    public SRCarData(float carDistance, float carAbsoluteSpeed) {
        this.carDistance = carDistance;
        this.carAbsoluteSpeed = carAbsoluteSpeed;
    }

    public float getCarDistance() {
        return carDistance;
    }

    public float getCarAbsoluteSpeed() {
        return carAbsoluteSpeed;
    }
}
