package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;

import org.json.JSONObject;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    /** More pages of DeviceSettingParamView: its action code, its title (getTitle's) and the camera's key its row waits for (none: always shown). */
    private static final Object[][] PAGES = {{DeviceSettingParamView.AI_ALGORITHM, R.string.title_aigorithm_tips, "ai_algorithm_sensitivity"},
            {DeviceSettingParamView.SOUND, R.string.device_setting_speaker_volume, "speaker_turn"},
            {DeviceSettingParamView.BRIGHTNESS, R.string.device_setting_screen_brightness_level, "screen_brightness_level"},
            {DeviceSettingParamView.SCREE_SAVER, R.string.function_screen_saver, null},
            {DeviceSettingParamView.FORMAT_PERIODICALLY, R.string.device_setting_format_sd_card_periodically, "format_periodically_opt"},
            {DeviceSettingParamView.BATTERY_PROTECT, R.string.device_setting_battery_protect, "power_guard_value"},
            {DeviceSettingParamView.CAR_STALL, R.string.device_setting_car_stall, "parking_status"},
            {DeviceSettingParamView.RECORD_FRAME, R.string.device_setting_record_frame, "display_mode"},
            {DeviceSettingParamView.POWER_OFF_SHUTDOWN, R.string.setting_lable_camera_power_time, "delay_poweroff_time"},
            {DeviceSettingParamView.CAPTURE_RELATION_VIDEO, R.string.device_setting_capture_relation_video, "event_before_time"},
            {DeviceSettingParamView.COLLISION_SENSITIVITY_ADJUST_100LEVEL, R.string.device_setting_collision_sensitivity_adjust, "gsensor_mode_100level"}};
    private final TextView[] pageRows = new TextView[PAGES.length];
    /** The camera's answer to queryParams. */
    private JSONObject answer;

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
        View fm = findViewById(R.id.tv_setting_fm);
        LinearLayout list = (LinearLayout) fm.getParent();
        for (int i = 0; i < PAGES.length; i++) {
            int code = (int) PAGES[i][0];
            pageRows[i] = new TextView(this);
            pageRows[i].setPadding(fm.getPaddingLeft(), fm.getPaddingTop(), fm.getPaddingRight(), fm.getPaddingBottom());
            pageRows[i].setVisibility(View.GONE);
            pageRows[i].setOnClickListener(v -> openParam(code));
            list.addView(pageRows[i], list.indexOfChild(fm));
        }
        handleIntent();
        queryParams();
    }

    /** The pages show device.params: they are read from the camera each time the screen opens. */
    private void queryParams() {
        AsyncUtils.execute(() -> {
            String[] keys = {"image_quality", "gsensor_mode", "parking_power_mgr", "parking_mode_switch", "parking_status",
                    "gsensor_mode_100level", "gsensor_mode_parking_100level", "ai_algorithm_switch", "ai_algorithm_sensitivity", "speaker_turn",
                    "screen_brightness_level", "format_periodically", "format_periodically_opt", "power_guard_value", "display_mode",
                    "delay_poweroff_time", "event_before_time", "event_after_time"};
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
            // in the numbers the pages use (AdasSmartSettingView, modifyDeviceParam)
            p.aiAlgorithmSwitch = JsonUtils.turnString2Int(json, "ai_algorithm_switch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
            p.aiAlgorithmSensitivity = JsonUtils.turnString2Int(json, "ai_algorithm_sensitivity", new String[]{"high", "low", "off"}, new int[]{0, 1, 2});
            p.sound = json.optInt("speaker_turn", -1);
            p.screenBrightnessLevel = JsonUtils.turnString2Int(json, "screen_brightness_level", new String[]{"high", "mid", "low", "auto"}, new int[]{0, 1, 2, 3});
            p.format_periodically = json.optInt("format_periodically", -1);
            List<String> days = new ArrayList<>();
            DeviceService.parseJSONArray2StringList(json.optString("format_periodically_opt"), days);
            p.format_periodically_opt = days.isEmpty() ? null : new int[days.size()];
            for (int i = 0; i < days.size(); i++) {
                p.format_periodically_opt[i] = Integer.parseInt(days.get(i));
            }
            p.powerGuardValue = JsonUtils.turnString2Int(json, "power_guard_value", new String[]{"high", "mid", "low"}, new int[]{0, 1, 2});
            p.displayMode = json.optInt("display_mode", DeviceParamInfo.DEFUALT_MODE);
            p.powerTime = Arrays.asList(10, 30, 60, 180, 300).indexOf(json.optInt("delay_poweroff_time"));
            p.eventBefore = json.optInt("event_before_time");
            p.eventAfter = json.optInt("event_after_time");
            answer = json;
            return 0;
        }, result -> {
            for (int i = 0; answer != null && i < PAGES.length; i++) {
                String key = (String) PAGES[i][2];
                boolean flameOut = PAGES[i][0].equals(DeviceSettingParamView.CAR_STALL) && device.params.powerGuardValue != -1;
                pageRows[i].setText(flameOut ? R.string.device_setting_car_flame_out : (int) PAGES[i][1]);
                pageRows[i].setVisibility(key == null || answer.has(key) && !"na".equals(answer.optString(key)) ? View.VISIBLE : View.GONE);
            }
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
            // the two-card page's statistics are the screen's (DeviceStorageViewModel): a page opened again starts without
            // the last one's, which it would take before its pager is laid out
            getViewModelStore().clear();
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
