/*
 * Sleeps for ms milliseconds; on interrupt it returns early and restores the interrupt flag.
 */
package com.bririrex.app.sdk.utils;

public class VThreadUtil {
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
