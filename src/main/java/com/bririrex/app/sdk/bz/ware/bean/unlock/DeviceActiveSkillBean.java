/*
 * Mutable pair of ware code and ware id for one reported skill. WareUnlockedBean.assemble copies
 * the code into wareCode and the id into activedWareDetail.
 */
package com.bririrex.app.sdk.bz.ware.bean.unlock;

/**
 * 设备上报的已启用技能
 */
public class DeviceActiveSkillBean {
    private String wareCode;
    private String wareId;

    public String getWareCode() {
        return wareCode;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }

    public String getWareId() {
        return wareId;
    }

    public void setWareId(String wareId) {
        this.wareId = wareId;
    }
}
