/*
 * Mutable record of a device's serial-number check state that RepairDao stores locally and
 * RepairService exchanges with the server. A checkStatus of 1, 2 or 4 means the record still needs
 * matching, 3 makes handleSnMatch skip it, and 0 is the value it is reset to. A source of 0 marks
 * a record whose status still has to be fetched from the server.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

public class SnStatus {
    private String uuid;
    private String sn;
    private String model;
    /**
     * Holds a province name or, when only a position was known, that position as a JSON object in
     * braces.
     */
    private String proCode;
    private int checkStatus;
    private int source;
    private long useDateMs;
    private String deviceName;
    private String macAddress;

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModel() {
        return model;
    }

    public String getProCode() {
        return proCode;
    }

    public String getSn() {
        return sn;
    }

    public int getSource() {
        return source;
    }

    public long getUseDateMs() {
        return useDateMs;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * False for 0, 3 and every value other than 1, 2 or 4.
     */
    public boolean isNeedMatch() {
        return this.checkStatus == 1 || this.checkStatus == 2 || this.checkStatus == 4;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMacAddress(String macAddr) {
        this.macAddress = macAddr;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setUseDateMs(long useDateMs) {
        this.useDateMs = useDateMs;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * macAddress is not included in this output.
     */
    @Override
    public String toString() {
        return "SnStatus{" +
                "uuid='" + uuid + '\'' +
                ", sn='" + sn + '\'' +
                ", model='" + model + '\'' +
                ", proCode='" + proCode + '\'' +
                ", checkStatus=" + checkStatus +
                ", source=" + source +
                ", deviceName='" + deviceName + '\'' +
                ", useDateMs=" + useDateMs +
                '}';
    }
}
