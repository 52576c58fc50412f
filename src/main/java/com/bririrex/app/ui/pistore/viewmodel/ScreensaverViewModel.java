/*
 * Store list for the screensaver group: the inherited list logic runs with this group code, and
 * each activation is followed by a list reload.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import androidx.annotation.NonNull;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.constant.PiStoreGroupCode;

/**
 * 商城屏保列表
 */
public class ScreensaverViewModel extends PiStoreListViewModel {

    /**
     * 启用后刷新列表，显示新的启用状态
     */
    @Override
    protected void afterActiveWare(String devUUid, WareDetailInfoBean item) {
        super.afterActiveWare(devUUid, item);
        // Comes after the superclass handling, so that handling finishes before the reload starts.
        refreshList();
    }

    @NonNull
    @Override
    String getCode() {
        return PiStoreGroupCode.SCREENSAVER;
    }
}
