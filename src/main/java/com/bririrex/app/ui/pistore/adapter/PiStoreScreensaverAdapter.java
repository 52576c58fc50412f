/*
 * Ware list adapter built on PiStoreBaseAdapter with the screensaver item layout. A click opens
 * the ware detail page for the item's group code and code, together with the view model's selected
 * device uuid.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreChildViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;

public class PiStoreScreensaverAdapter extends PiStoreBaseAdapter {

    /**
     * The device is read at click time, so the device selected at that moment is used.
     */
    private final PiStoreChildViewModel viewModel;

    public PiStoreScreensaverAdapter(Context context, PiStoreChildViewModel viewModel) {
        super(context, R.layout.item_pi_store_screensaver);
        this.viewModel = viewModel;
    }

    @Override
    protected void onClick(int position, WareDetailInfoBean wareDetailInfoBean) {
        PiStoreIntents.routeToPiStoreDetail(mContext, wareDetailInfoBean.getGroupCode(), wareDetailInfoBean
                .getCode(), viewModel.getSelectDevice().devUuid);
    }
}
