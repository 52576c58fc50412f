/*
 * Immutable group header row for the ware parameter list, carrying just the group name.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.common.bean.IItem;

/**
 * 商品参数分组标题
 */
public class WareDetailParameterGroup implements IItem {

    private final String name;

    public WareDetailParameterGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
