/*
 * Ware list adapter for the item_pi_store_sr_skin layout. Unlike the screensaver and watermark
 * adapters, a click opens the ware detail page with only the group code and code, and no device
 * uuid.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;

public class PiStoreSrSkinAdapter extends PiStoreBaseAdapter {

    public PiStoreSrSkinAdapter(Context context) {
        super(context, R.layout.item_pi_store_sr_skin);
    }

    @Override
    protected void onClick(int position, WareDetailInfoBean wareDetailInfoBean) {
        PiStoreIntents.routeToPiStoreDetail(mContext, wareDetailInfoBean.getGroupCode(), wareDetailInfoBean
                .getCode());
    }
}
