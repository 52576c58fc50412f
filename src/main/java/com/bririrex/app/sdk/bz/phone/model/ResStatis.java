package com.bririrex.app.sdk.bz.phone.model;

/**
 * Counts of the local album files; "new" ones are not yet viewed, gevent are event videos.
 */
public class ResStatis {
    public int imgNum;
    public int newImgNum;
    public int videoNum;
    public int newVideoNum;
    public int geventNum;
    public int newGeventNum;
}
