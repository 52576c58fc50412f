/*
 * List response whose data field carries receipt addresses, beside the base class's common list
 * fields.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.common.bean.BaseListResponse;

import java.util.List;

public class AddressListResponse extends BaseListResponse {

    public List<ReceiptAddress> data;
}
