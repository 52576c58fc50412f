/*
 * Reads the order from the intent and writes five lines (id, plate, time, fee, status) into a
 * padded vertical layout. statusText maps the numeric status to a string resource, and addLine
 * appends each line.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ViolationOrderInfo;

import java.text.MessageFormat;

/**
 * A traffic-violation handling order (violation_order): its id, plate, date, fee and status,
 * with the status texts the order list uses.
 */
public class ViolationOrderActiviyt extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order arrives as a Serializable extra; without it the screen closes.
        ViolationOrderInfo order = (ViolationOrderInfo) getIntent().getSerializableExtra("violation_order");
        if (order == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.violation_detail_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        addLine(root, order.orderId);
        addLine(root, order.plate);
        // Creation time as year-month-day and 24-hour time.
        addLine(root, DateFormat.format("yyyy-MM-dd HH:mm", order.createTime).toString());
        // userPayNum is the fee string's first argument.
        addLine(root, MessageFormat.format(getString(R.string.violation_fine_txt), order.userPayNum));
        addLine(root, getString(statusText(order.status)));
        setContentView(root);
    }

    /**
     * Status 2, 3 and 4 have their own texts; every other value, unknown ones included, shows as
     * still being handled.
     */
    private static int statusText(int status) {
        switch (status) {
            case 2:
                return R.string.violation_order_status_handle_completed;
            case 3:
                return R.string.violation_order_status_apply_refund;
            case 4:
                return R.string.order_already_refund;
            default:
                return R.string.violation_order_status_handling;
        }
    }

    /**
     * Appends one plain TextView below the lines before it.
     */
    private void addLine(LinearLayout root, String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        root.addView(tv);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
