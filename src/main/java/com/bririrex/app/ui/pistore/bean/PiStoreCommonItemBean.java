package com.bririrex.app.ui.pistore.bean;

/**
 * 商城列表中的一行：分类标题或商品
 */
public interface PiStoreCommonItemBean {
}
