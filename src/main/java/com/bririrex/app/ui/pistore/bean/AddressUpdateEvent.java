/*
 * Immutable message pairing an address with the kind of change made to it; both values are fixed
 * at construction and only read afterwards.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;

/**
 * 地址变更事件：optionType 1 新增，2 修改，3 删除
 */
public class AddressUpdateEvent {

    private final int optionType;

    private final ReceiptAddress address;

    public AddressUpdateEvent(int optionType, ReceiptAddress address) {
        this.optionType = optionType;
        this.address = address;
    }

    public int getOptionType() {
        return optionType;
    }

    public ReceiptAddress getAddress() {
        return address;
    }
}
