// Stand-in for the ddplib network proxy library (not served by any registry): only the members this app calls.
package com.ddplib.network.proxy;

import java.util.ArrayList;

/** Events of a proxy task; every method does nothing until overridden. */
public class ProxyCallback {
    /**
     * A player request on the proxy url ended. endIndex is the last byte asked for (-1: to the
     * end of the file); errorCode is 0 when every byte was served.
     */
    public void onNativeRequestStop(ProxyTask task, long startIndex, long endIndex, long executeSize, int errorCode) {
    }

    /** More bytes were cached: parts is the whole cache of the file, part the range that grew. */
    public void onTaskProgress(ProxyTask task, ArrayList<ProxyPart> parts, ProxyPart part) {
    }

    /** The source file could not be reached. */
    public void onTaskInvalid(ProxyTask task) {
    }

    /** The background download ended; complete is true when the whole file is cached. */
    public void onTaskStop(ProxyTask task, ArrayList<ProxyPart> parts, boolean complete) {
    }
}
