/*
 * Wraps one ware detail as a row of the boot-tone list, so it can share a list with title rows
 * through the common item interface.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;

/**
 * 开机音商品行
 */
public class BootToneItemBean implements PiStoreCommonItemBean {

    private final WareDetailInfoBean innerBean;

    public BootToneItemBean(WareDetailInfoBean innerBean) {
        this.innerBean = innerBean;
    }

    public WareDetailInfoBean getInnerBean() {
        return innerBean;
    }
}
