/*
 * Reuses the data-screen list and its loading unchanged, overriding only the page title.
 */
package com.bririrex.app.ui.pistore.activity;

/**
 * 界面显示：设备画面上的数据屏样式，与数据屏商品列表相同
 */
public class InterfaceDisplayActivity extends DataScreenActivity {

    @Override
    protected String genTitle() {
        return "界面显示";
    }
}
