/*
 * Shows avatar pendant wares with the shared base binding and, on tap, runs a logon check before
 * opening the ware's detail screen.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.app.Activity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.ServerUiUtils;

public class PiStoreAvatarPendantAdapter extends PiStoreBaseAdapter {

    private final Activity activity;

    public PiStoreAvatarPendantAdapter(Activity activity) {
        super(activity, R.layout.item_pi_store_avatar_pendant);
        this.activity = activity;
    }

    @Override
    protected void onClick(int position, WareDetailInfoBean item) {
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean logon) {
                PiStoreIntents.routeToPiStoreDetail(activity, item.getGroupCode(), item.getCode());
            }
        });
    }
}
