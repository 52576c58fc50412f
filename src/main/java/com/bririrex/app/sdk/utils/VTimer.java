/*
 * Timer whose thread is a daemon and carries the given name.
 */
package com.bririrex.app.sdk.utils;

import java.util.Timer;

public class VTimer extends Timer {
    public VTimer(String name) {
        super(name, true);
    }
}
