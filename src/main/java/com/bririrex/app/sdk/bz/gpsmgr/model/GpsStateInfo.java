package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * The camera's GPS state: 0 or less no fix, above 0 located.
 */
public class GpsStateInfo {
    public int state;
}
