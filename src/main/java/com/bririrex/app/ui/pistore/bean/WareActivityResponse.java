/*
 * Response wrapper whose data field holds the activity ware entries.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.bz.shopping.model.WareActivityDataBean;

import java.util.List;

/**
 * 保修等活动商品的详情列表
 */
public class WareActivityResponse {

    public List<WareActivityDataBean> data;
}
