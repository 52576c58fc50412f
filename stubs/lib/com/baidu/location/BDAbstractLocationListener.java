// Stand-in for the Baidu location SDK (host not rebuilt): reports the fix set in a system property.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
