/*
 * Gathers one device's unlock state: its uuid and model plus a list of WareUnlockedBean. Each of
 * the three static factories starts from of, which copies only uuid and model from the Device,
 * then fills the list. The sources are a given list, the skills a device reports, or a single ware
 * code. In the last two, the enable flag comes from WareUtils.getDeviceSkillEnable.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.ware.WareUtils;
import com.bririrex.app.sdk.bz.ware.bean.unlock.DeviceActiveSkillBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareUnlockedBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一台设备的商品解锁状态(数据库一行)
 */
public class WareStatusBean {
    private int dbId;
    private String devUUid;
    private String devModel;
    /**
     * Starts as an empty list so factories can add to it without a null check.
     * setWareUnlockedBeans can still replace it with null.
     */
    private List<WareUnlockedBean> wareUnlockedBeans = new ArrayList<>();

    private static WareStatusBean of(Device device) {
        WareStatusBean bean = new WareStatusBean();
        bean.devUUid = device.devUuid;
        bean.devModel = device.model;
        return bean;
    }

    public static WareStatusBean assemble(Device device, List<WareUnlockedBean> unlockedBeans) {
        WareStatusBean bean = of(device);
        if (unlockedBeans != null) {
            // A null argument keeps the empty default list. A non-null one is stored by reference,
            // not copied, so later changes by the caller show up here.
            bean.wareUnlockedBeans = unlockedBeans;
        }
        return bean;
    }

    public static WareStatusBean assembleDeviceSkill(Device device, List<DeviceActiveSkillBean> skillBeans) {
        WareStatusBean bean = of(device);
        // skillBeans must not be null, since the for-each would throw. An empty list yields a bean
        // with no entries. Each skill becomes one entry marked synced, with activedWareDetail
        // taken from the skill's wareId.
        for (DeviceActiveSkillBean skill : skillBeans) {
            bean.wareUnlockedBeans.add(WareUnlockedBean.assemble(skill, WareUtils.getDeviceSkillEnable(device, skill.getWareCode())));
        }
        return bean;
    }

    public static WareStatusBean assembleEnable(Device device, String wareCode) {
        WareStatusBean bean = of(device);
        // Exactly one entry is added, for wareCode, with activedWareDetail left null.
        bean.wareUnlockedBeans.add(WareUnlockedBean.assemble(wareCode, WareUtils.getDeviceSkillEnable(device, wareCode)));
        return bean;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getDevUUid() {
        return devUUid;
    }

    public void setDevUUid(String devUUid) {
        this.devUUid = devUUid;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public List<WareUnlockedBean> getWareUnlockedBeans() {
        return wareUnlockedBeans;
    }

    public void setWareUnlockedBeans(List<WareUnlockedBean> wareUnlockedBeans) {
        this.wareUnlockedBeans = wareUnlockedBeans;
    }
}
