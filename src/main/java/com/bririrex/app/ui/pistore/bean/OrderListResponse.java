/*
 * List response whose data field carries order details, beside the base class's common list
 * fields.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.common.bean.BaseListResponse;

import java.util.List;

public class OrderListResponse extends BaseListResponse {

    public List<WareOrderDetailBean> data;
}
