// Stand-in for the Baidu map SDK (host not rebuilt): offline city packages, downloads simulated.
package com.baidu.mapapi.map.offline;

/** The download state of one city's package. */
public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    /** Percent downloaded. */
    public int ratio;
    public int status;
    public long size;
    public long serversize;
    /** A newer package than the downloaded one exists. */
    public boolean update;
}
