/*
 * Callbacks telling a listener that a camera connected or disconnected.
 */
package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

public interface IDeviceStateListener {
    void connected(Device device);

    void disconnected(Device device);
}
