/*
 * Product list split into on-sale products grouped by series and a flat list of discontinued
 * products; both lists start empty.
 */
package com.bririrex.app.sdk.bz.resmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表：在售(按系列)与已停售
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceProduct {
    public List<DeviceProductInfo> putaway = new ArrayList<>();
    public List<DeviceProductInfo.Info> soldOut = new ArrayList<>();
}
