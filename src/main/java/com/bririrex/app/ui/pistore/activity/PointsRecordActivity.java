/*
 * Shows the points record screen. The action bar is hidden in favor of the layout's own back
 * button and title, and the record list itself lives in a fragment declared in the layout.
 */
package com.bririrex.app.ui.pistore.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.PointsRecordFragment;

/**
 * description: 积分记录页面
 */
public class PointsRecordActivity extends AbsActionbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_record);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.hide();
        ImageView commonBack = findViewById(R.id.common_back);
        TextView commonTitle = findViewById(R.id.common_title);
        commonBack.setOnClickListener(v -> finish());
        commonTitle.setText("盯豆详情");
        // The fragment is looked up by its layout id, and the visibility hint is set only when the
        // lookup finds it.
        PointsRecordFragment pointsRecordFragment = (PointsRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_points_record);
        if (null != pointsRecordFragment) {
            //强制初始化
            pointsRecordFragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
