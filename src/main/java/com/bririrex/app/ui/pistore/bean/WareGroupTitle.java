/*
 * Immutable header row for a ware group, holding only its title text.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.common.bean.IItem;

/**
 * 商品分组标题
 */
public class WareGroupTitle implements IItem {

    private final String title;

    public WareGroupTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
