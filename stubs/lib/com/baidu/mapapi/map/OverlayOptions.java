// Stand-in for the Baidu map SDK (host not rebuilt): a plain map canvas without tiles.
package com.baidu.mapapi.map;

/** What to add to a map; addOverlay turns it into an Overlay. */
public abstract class OverlayOptions {
    abstract Overlay newOverlay(BaiduMap map);
}
