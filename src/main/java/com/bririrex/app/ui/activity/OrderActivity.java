package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.goodsmgr.model.GoodsInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;

/**
 * An unfinished prize order (extra_order): its code, date, goods, the receiver and the
 * tracking number.
 */
public class OrderActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderInfo order = getIntent().getParcelableExtra("extra_order");
        if (order == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.mine_order);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        addLine(root, order.code);
        addLine(root, DateFormat.format("yyyy-MM-dd HH:mm", order.createTime).toString());
        for (GoodsInfo goods : order.goldItem) {
            addLine(root, goods.name);
        }
        if (order.receiverAddr != null) {
            addLine(root, order.receiverAddr.name + "  " + order.receiverAddr.phoneNo);
            addLine(root, order.receiverAddr.location);
        }
        addLine(root, order.ems);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }

    private void addLine(LinearLayout root, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView tv = new TextView(this);
        tv.setText(text);
        root.addView(tv);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
