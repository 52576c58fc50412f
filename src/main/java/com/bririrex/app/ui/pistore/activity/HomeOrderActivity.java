/*
 * Hosts the order list fragment inside the activity's container, with the title taken from a
 * string resource.
 */
package com.bririrex.app.ui.pistore.activity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.pistore.order.fragment.MineOrderFragment;

/**
 * 商城订单：全部订单列表
 */
public class HomeOrderActivity extends BaseAbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_order;
    }

    @Override
    protected String genTitle() {
        return getString(R.string.mine_order);
    }

    @Override
    public void initView() {
        super.initView();
        // After a configuration change the fragment manager restores the earlier fragment, so
        // adding only when the container is empty keeps a second copy from stacking on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_order_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_order_container, MineOrderFragment.newInstance(1))
                    .commit();
        }
    }
}
