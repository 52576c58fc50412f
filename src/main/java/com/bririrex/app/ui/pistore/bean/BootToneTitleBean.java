/*
 * Immutable section header row for the boot-tone list, holding only the title text.
 */
package com.bririrex.app.ui.pistore.bean;

/**
 * 开机音分类标题
 */
public class BootToneTitleBean implements PiStoreCommonItemBean {

    private final String title;

    public BootToneTitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
