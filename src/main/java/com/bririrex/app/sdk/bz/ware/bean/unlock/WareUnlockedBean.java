/*
 * Records a ware group's unlock entry: its code, the active spec, a spec list, an enable flag and
 * a sync status. Both assemble overloads build an entry locally and set the sync status to 1.
 */
package com.bririrex.app.sdk.bz.ware.bean.unlock;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的某分组已解锁商品，以及当前启用的规格
 */
public class WareUnlockedBean {
    private String wareCode;
    private String activedWareDetail;
    /**
     * Starts empty, and neither factory adds to it, so assembled entries carry no spec list.
     */
    private List<WareDetailBean> wareDetails = new ArrayList<>();
    private boolean enable;
    private int synServiceStatus;   //1 已与服务器同步

    /**
     * Delegates to the string overload for code, enable and sync status, then sets the active spec
     * from the skill's wareId. The string overload leaves activedWareDetail null.
     */
    public static WareUnlockedBean assemble(DeviceActiveSkillBean skillBean, boolean enable) {
        WareUnlockedBean bean = assemble(skillBean.getWareCode(), enable);
        bean.activedWareDetail = skillBean.getWareId();
        return bean;
    }

    public static WareUnlockedBean assemble(String wareCode, boolean enable) {
        WareUnlockedBean bean = new WareUnlockedBean();
        bean.wareCode = wareCode;
        bean.enable = enable;
        // Every assembled entry gets status 1. An instance made with the default constructor keeps
        // 0 until setSynServiceStatus is called.
        bean.synServiceStatus = 1;
        return bean;
    }

    public String getWareCode() {
        return wareCode;
    }

    public String getActivedWareDetail() {
        return activedWareDetail;
    }

    public void setActivedWareDetail(String activedWareDetail) {
        this.activedWareDetail = activedWareDetail;
    }

    public List<WareDetailBean> getWareDetails() {
        return wareDetails;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getSynServiceStatus() {
        return synServiceStatus;
    }

    public void setSynServiceStatus(int synServiceStatus) {
        this.synServiceStatus = synServiceStatus;
    }
}
