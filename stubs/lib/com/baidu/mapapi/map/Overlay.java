// Stand-in for the Baidu map SDK (host not rebuilt): a plain map canvas without tiles.
package com.baidu.mapapi.map;

import android.os.Bundle;

/** Something drawn on a map; remove() takes it off. */
public abstract class Overlay {
    final BaiduMap map;
    Bundle extraInfo;
    private boolean visible = true;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
