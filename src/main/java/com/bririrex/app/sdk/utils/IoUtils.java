/*
 * Closes a resource, doing nothing on null and swallowing any exception thrown by close.
 */
package com.bririrex.app.sdk.utils;

import java.io.Closeable;

public class IoUtils {
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
