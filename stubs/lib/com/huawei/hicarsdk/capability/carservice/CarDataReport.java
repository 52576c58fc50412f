// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.capability.carservice;

/** Data the car sends on its own, e.g. "WifiInfo:..." after a get_wifiInfo command. */
public class CarDataReport {
    private final String carReportData;

    public CarDataReport(String carReportData) {
        this.carReportData = carReportData;
    }

    public String getCarReportData() {
        return carReportData;
    }
}
