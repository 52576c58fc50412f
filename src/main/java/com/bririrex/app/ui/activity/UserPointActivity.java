/*
 * Reads the signed-in user's point counts once, shows them in one formatted line, and offers a
 * button that routes to the points record.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;

import java.text.MessageFormat;

/** The signed-in user's points (total and this week), leading on to the points record. */
public class UserPointActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.mine_lable_gold);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        User user = AppLib.getInstance().userMgr.getUser();
        // Both counts stay 0 when no user is signed in or the user has no point data.
        long total = 0;
        long week = 0;
        if (user != null && user.point != null) {
            total = user.point.totalPoints;
            week = user.point.curWeekPoints;
        }
        TextView pointsTv = new TextView(this);
        // total and week are the format's first and second arguments; MessageFormat formats
        // numbers by locale, so 12345 may appear as 12,345.
        pointsTv.setText(MessageFormat.format(getString(R.string.point_total_label_param), total, week));
        root.addView(pointsTv);
        Button recordBtn = new Button(this);
        // The button reuses the screen's title string.
        recordBtn.setText(R.string.mine_lable_gold);
        recordBtn.setOnClickListener(v -> PiStoreIntents.routeToPointsRecord(this));
        root.addView(recordBtn);
        setContentView(root);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
