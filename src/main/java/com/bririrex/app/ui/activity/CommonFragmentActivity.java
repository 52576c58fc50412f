package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.bririrex.app.ui.fragment.AbsFragment;

/**
 * Shows one page, picked by its launch type, full screen; the extras go to the page as its
 * arguments.
 */
public class CommonFragmentActivity extends AbsActionbarActivity {
    /** The picture check of the driver assistance camera (extra_uuid, extra_bssid). */
    public static final int LAUNCH_TYPE_ADAS_CAMERA_VALIDATE = 1;
    private static final String KEY_LAUNCH_TYPE = "launch_type";

    private AbsFragment fragment;

    public static void navigationByLaunchType(Activity activity, Bundle extras, int launchType) {
        Intent intent = new Intent(activity, CommonFragmentActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(KEY_LAUNCH_TYPE, launchType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = (AbsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        switch (getIntent().getIntExtra(KEY_LAUNCH_TYPE, 0)) {
            case LAUNCH_TYPE_ADAS_CAMERA_VALIDATE:
                fragment = new AdasCameraValidateFragment();
                break;
            default:
                finish();
                return;
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportActionBar() != null && fragment.getTitle() != null) {
            getSupportActionBar().setTitle(fragment.getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBack()) {
            return;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
