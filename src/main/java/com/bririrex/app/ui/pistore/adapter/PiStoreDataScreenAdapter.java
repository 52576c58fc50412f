/*
 * Shows data screen wares using the base adapter's cover, name and status binding in the data
 * screen item layout.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;

public class PiStoreDataScreenAdapter extends PiStoreBaseAdapter {

    public PiStoreDataScreenAdapter(Context context) {
        super(context, R.layout.item_pi_store_data_screen);
    }

    @Override
    protected void onClick(int position, WareDetailInfoBean item) {
    }
}
