// Stand-in for the ddplib network proxy library (not served by any registry): only the members this app calls.
package com.ddplib.network.proxy;

/** A cached byte range of a proxy file: start inclusive, end exclusive. */
public class ProxyPart {
    public final long start;
    public final long end;

    public ProxyPart(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
