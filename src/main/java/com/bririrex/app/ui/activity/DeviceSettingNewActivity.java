package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;

import org.json.JSONObject;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.ui.fragment.AboutDeviceFragment;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.DeviceGSensorListFragment;
import com.bririrex.app.ui.fragment.DevicePairListFragment;
import com.bririrex.app.ui.fragment.DeviceRemoteCtrlPairingFragment;
import com.bririrex.app.ui.fragment.DeviceSettingParamFragment;
import com.bririrex.app.ui.fragment.DeviceStorageContainerFragment;
import com.bririrex.app.ui.fragment.SettingDeviceAccountFragment;
import com.bririrex.app.ui.widget.DeviceSettingParamView;

/**
 * The camera settings hub: a list of rows, each opening its page in the fragment container.
 * Extras pick a page to open at once: key_device_storage, key_device_about, key_device_fm,
 * key_modify_password / key_force_modify_password.
 */
public class DeviceSettingNewActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String KEY_DEVICE_STORAGE = "key_device_storage";
    public static final String KEY_DEVICE_ABOUT = "key_device_about";
    public static final String KEY_DEVICE_FM = "key_device_fm";
    public static final String KEY_MODIFY_PASSWORD = "key_modify_password";
    public static final String KEY_FORCE_MODIFY_PASSWORD = "key_force_modify_password";

    private Device device;
    private View scrollView;
    private FrameLayout fragmentContainer;
    private AbsFragment curFragment;
    /** Set when the screen was opened straight into one page: leaving that page closes it. */
    private boolean openedIntoPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        if (device == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_device_setting_new);
        getSupportActionBar().setTitle(R.string.activity_title_setting_device);
        scrollView = findViewById(R.id.device_setting_scroll_view);
        fragmentContainer = findViewById(R.id.fl_device_setting_fragment_container);
        int[] rows = {R.id.tv_setting_record_resolution, R.id.tv_setting_record_duration, R.id.tv_setting_collision,
                R.id.tv_setting_parking, R.id.tv_setting_gsensor, R.id.tv_setting_fm, R.id.tv_setting_storage,
                R.id.tv_setting_wifi_name, R.id.tv_setting_wifi_password, R.id.tv_setting_pair,
                R.id.tv_setting_remote_ctrl, R.id.tv_setting_about};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        handleIntent();
        queryParams();
    }

    /** The pages show device.params: they are read from the camera each time the screen opens. */
    private void queryParams() {
        AsyncUtils.execute(() -> {
            String[] keys = {"image_quality", "gsensor_mode", "parking_power_mgr", "parking_mode_switch", "parking_status",
                    "gsensor_mode_100level", "gsensor_mode_parking_100level"};
            JsonRspMsg rsp = AppLib.getInstance().devMgr.generalQueryParams(device, keys);
            if (rsp.faultNo != 0) {
                return rsp.faultNo;
            }
            JSONObject json = JsonUtils.unpackGeneralRes2Comm(rsp.jsonRstData);
            DeviceParamInfo p = device.params;
            p.graphicQC = JsonUtils.turnString2Int(json, "image_quality", new String[]{"high", "middle", "low"}, new int[]{0, 1, 2});
            p.gSensor = json.optInt("gsensor_mode", -1);
            p.parkingPower = json.optInt("parking_power_mgr", -1);
            p.parkingMode = JsonUtils.turnString2Int(json, "parking_mode_switch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
            p.parkingModeACC = json.optString("parking_status", "");
            p.gSensor100Level = json.optInt("gsensor_mode_100level", -1);
            p.gSensorParking100Level = json.optInt("gsensor_mode_parking_100level", -1);
            return 0;
        }, result -> {
        });
    }

    private void handleIntent() {
        Intent intent = getIntent();
        int row = 0;
        if (intent.getBooleanExtra(KEY_MODIFY_PASSWORD, false) || intent.getBooleanExtra(KEY_FORCE_MODIFY_PASSWORD, false)) {
            row = R.id.tv_setting_wifi_password;
        } else if (intent.getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
            row = R.id.tv_setting_storage;
        } else if (intent.getBooleanExtra(KEY_DEVICE_ABOUT, false)) {
            row = R.id.tv_setting_about;
        } else if (intent.getBooleanExtra(KEY_DEVICE_FM, false)) {
            row = R.id.tv_setting_fm;
        }
        if (row != 0) {
            openedIntoPage = row != R.id.tv_setting_fm;
            onClick(findViewById(row));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_setting_record_resolution) {
            openParam(DeviceSettingParamView.RECORD_RESOLUTION);
        } else if (id == R.id.tv_setting_record_duration) {
            openParam(DeviceSettingParamView.RECORD_DURATION);
        } else if (id == R.id.tv_setting_collision) {
            openParam(DeviceSettingParamView.COLLISION_SENSITIVITY_ADJUST);
        } else if (id == R.id.tv_setting_parking) {
            openParam(DeviceSettingParamView.CAR_STATIC_PARKING);
        } else if (id == R.id.tv_setting_gsensor) {
            openPage(new DeviceGSensorListFragment());
        } else if (id == R.id.tv_setting_fm) {
            Intent intent = new Intent(this, DeviceSettingFMChannelActivity.class);
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
            startActivity(intent);
            if (getIntent().getBooleanExtra(KEY_DEVICE_FM, false)) {
                finish();
            }
        } else if (id == R.id.tv_setting_storage) {
            openPage(new DeviceStorageContainerFragment());
        } else if (id == R.id.tv_setting_wifi_name) {
            openAccount(SettingDeviceAccountFragment.SETTING_NAME);
        } else if (id == R.id.tv_setting_wifi_password) {
            openAccount(SettingDeviceAccountFragment.SETTING_PASSWORD);
        } else if (id == R.id.tv_setting_pair) {
            openPage(new DevicePairListFragment());
        } else if (id == R.id.tv_setting_remote_ctrl) {
            openPage(new DeviceRemoteCtrlPairingFragment());
        } else if (id == R.id.tv_setting_about) {
            AboutDeviceFragment fragment = new AboutDeviceFragment();
            fragment.setParameter(device);
            switchFragment(fragment);
        }
    }

    private void openParam(int actionCode) {
        DeviceSettingParamFragment fragment = new DeviceSettingParamFragment();
        fragment.setParameters(device, actionCode);
        switchFragment(fragment);
    }

    private void openAccount(String viewName) {
        SettingDeviceAccountFragment fragment = new SettingDeviceAccountFragment();
        fragment.setParameters(device, viewName);
        // the forced change (PlaybackPasswordHandler) names the camera anew, and its default password is saved at once
        fragment.setDefaultNamePwd(getIntent().getStringExtra("key_default_name"), getIntent().getStringExtra("key_default_pwd"));
        switchFragment(fragment);
    }

    private void openPage(AbsFragment fragment) {
        fragment.setParameters(device);
        switchFragment(fragment);
    }

    private void switchFragment(@NonNull AbsFragment fragment) {
        curFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_device_setting_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        if (fragmentContainer.getVisibility() != View.VISIBLE) {
            fragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnter()));
            fragmentContainer.setVisibility(View.VISIBLE);
            scrollView.setAnimation(AnimationUtils.loadAnimation(this, getOpenExit()));
            scrollView.setVisibility(View.GONE);
        }
        updateTitle(fragment.getTitle());
    }

    /** Stacks a page opened from inside another page; back returns to that page. */
    public void switchFragmentInFragment(@NonNull AbsFragment fragment) {
        curFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(getOpenEnter(), getCloseExit(), getOpenEnter(), getCloseExit());
        ft.add(R.id.fl_device_setting_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        updateTitle(fragment.getTitle());
    }

    private void updateTitle(String title) {
        if (getSupportActionBar() != null && title != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void backAction() {
        if (fragmentContainer == null || fragmentContainer.getVisibility() != View.VISIBLE) {
            finish();
            return;
        }
        if (curFragment != null && curFragment.onBack()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
            curFragment = (AbsFragment) fm.findFragmentById(R.id.fl_device_setting_fragment_container);
            if (curFragment != null) {
                updateTitle(curFragment.getTitle());
            }
            return;
        }
        if (openedIntoPage) {
            finish();
            return;
        }
        curFragment = null;
        scrollView.setAnimation(AnimationUtils.loadAnimation(this, getCloseEnter()));
        scrollView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, getCloseExit());
        anim.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm, fragmentContainer));
        fragmentContainer.setAnimation(anim);
        getSupportActionBar().setTitle(R.string.activity_title_setting_device);
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return true;
    }
}
