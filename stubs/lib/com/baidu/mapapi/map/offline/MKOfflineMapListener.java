// Stand-in for the Baidu map SDK (host not rebuilt): offline city packages, downloads simulated.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    /** type MKOfflineMap.TYPE_DOWNLOAD_UPDATE: state is the city id whose download progressed. */
    void onGetOfflineMapState(int type, int state);
}
