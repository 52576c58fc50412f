// Stand-in for the Baidu map SDK (host not rebuilt): offline city packages, downloads simulated.
package com.baidu.mapapi.map.offline;

/** A city whose offline package can be downloaded. cityType: 0 country, 1 province, 2 city. */
public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int cityType;
    public long size;
    public long dataSize;
}
