/*
 * Single callback handing a listener the Device to check for updates.
 */
package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

public interface IDeviceUpdateListener {
    void checkDeviceUpdate(Device device);
}
