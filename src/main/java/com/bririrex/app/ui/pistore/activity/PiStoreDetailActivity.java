/*
 * Detail screens set a flag when the "pi_store_purchase_personal_goods" int event arrives. The
 * unlock dialog is then shown on the next onResume, so it appears once the screen is back in
 * front.
 */
package com.bririrex.app.ui.pistore.activity;

import android.os.Bundle;

import androidx.annotation.CallSuper;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreListViewModel;

abstract class PiStoreDetailActivity<T extends PiStoreListViewModel> extends PiStoreListActivity<T> {
    boolean needShowUnlockDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needShowUnlockDialog = false;
        LiveEventBusUtils.observeInt(this, "pi_store_purchase_personal_goods", integer -> {
            needShowUnlockDialog = true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needShowUnlockDialog) {
            // Cleared before showing, so each event gives one dialog.
            needShowUnlockDialog = false;
            showUnlockDialog();
        }
    }

    @CallSuper
    protected void updateDetailInfoBean(WareDetailInfoBean item) {
        selectCode = item.getCode();
        if (bottomView == null) {
            return;
        }
        bottomView.setUnlockClickListener(null);
        // The price is requested only when bottomView.updateView returns true for this item.
        if (bottomView.updateView(item, () -> activeWare(item, viewModel.getSelectedUuid()))) {
            viewModel.loadWareDetailPrice(item);
        }
    }

}
