/*
 * Pairs one ware group with its list of specs. wareInfo is public as well as readable through a
 * getter, while the spec list can only be read.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import java.util.List;

/**
 * 商品分组及其下的规格列表
 */
public class WareWrapperBean {
    public WareInfoBean wareInfo;
    private List<WareDetailInfoBean> wareDetailInfos;

    public WareInfoBean getWareInfo() {
        return wareInfo;
    }

    public List<WareDetailInfoBean> getWareDetailInfos() {
        return wareDetailInfos;
    }
}
