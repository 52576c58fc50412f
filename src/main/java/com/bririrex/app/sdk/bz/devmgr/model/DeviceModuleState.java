package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * State of the camera's modules, kept as the JSON text the camera sent.
 */
public class DeviceModuleState {
    public String state = "";

    public void updateState(String state) {
        this.state = state == null ? "" : state;
    }
}
