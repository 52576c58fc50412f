package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * Map data collection authorization of a camera: status 2 authorized, 3 refused; remind is the
 * number of days before asking again.
 */
public class MapugcCheckAuthorized {
    public int status;
    public long remind;
}
