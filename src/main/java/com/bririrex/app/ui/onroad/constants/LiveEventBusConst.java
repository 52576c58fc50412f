/*
 * Holds the string keys that event senders and receivers share for tab switching, refreshing or
 * pinning the square tab, replacing a story, and store events. A sender and a receiver match only
 * through the same constant, so every value must stay distinct.
 */
package com.bririrex.app.ui.onroad.constants;

public class LiveEventBusConst {

    //切换tab
    public static final String TAB_POS = "tab_pos";
    //刷新广场tab
    public static final String REFRESH_SQUARE_TAB = "refresh_square_tab";
    //替换故事
    public static final String REPLACE_STORY = "replace_story";
    //置顶广场tab
    public static final String TOPPING_SQUARE = "topping_square";

    /**
     * The PI_STORE_ keys below cover store purchases, address list refresh, address selection and
     * finished loading.
     */
    public static final String TO_PI_STORE = "to_pi_store"; // 跳转商城

    public static final String PI_STORE_PURCHASE_PERSONAL_GOODS = "pi_store_purchase_personal_goods"; // 个人购买商品
    public static final String PI_STORE_REFRESH_ADDRESS_LIST = "pi_store_refresh_address_list"; // 刷新地址列表
    public static final String PI_STORE_SELECT_ADDRESS_DATA = "pi_store_select_address_data"; // 选择地址
    public static final String PI_STORE_LOAD_REFRESH_COMPLETE = "pi_store_load_refresh_complete"; // 加载刷新完成
}
