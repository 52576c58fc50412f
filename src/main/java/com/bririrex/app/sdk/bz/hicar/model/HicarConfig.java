package com.bririrex.app.sdk.bz.hicar.model;

/**
 * Car mode settings.
 */
public class HicarConfig {
    /** Join a known camera Wi-Fi by itself. */
    public boolean isAutoConnect = true;
}
