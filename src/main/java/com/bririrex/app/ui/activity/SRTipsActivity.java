/*
 * Shows one device's setting for installation guidance, with the device picked by the "extra_uuid"
 * intent extra. initView binds the views and installs a switch listener that writes three
 * per-device boolean params (general, front and rear guideline) and then notifies the device
 * manager. initData reads the intent extras, seeds the switch from the stored general flag and
 * adapts the layout and hint text. onCreate must run initView before initData, because initData
 * uses the bound views.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

public class SRTipsActivity extends AbsActionbarActivity{

    private SwitchButton switchButton;
    private TextView openSwtichTipsTv;
    private RelativeLayout switchRelativeLayout;
    private RelativeLayout installTitleLayout;
    private TextView installGuideHintTv;
    private String uuid;
    public static final String IS_FROM_SETTING = "is_from_setting";
    public static final String IS_ADAS_DEVICE = "is_adsa_device";
    private boolean isAdasDevice;

    private void initView() {
        switchButton = (SwitchButton) findViewById(R.id.switch_install_guide);
        openSwtichTipsTv = (TextView)findViewById(R.id.tv_open_swtich);
        switchRelativeLayout = (RelativeLayout)findViewById(R.id.guide_switch_rl);
        installTitleLayout = (RelativeLayout)findViewById(R.id.ll_install_guide);
        installGuideHintTv = (TextView)findViewById(R.id.tv_install_guide);
        // Each toggle writes all three keys with the same value, so the front and rear flags
        // always follow the general one when changed from here.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The uuid is spliced into the key: a uuid "abc" gives
                    // "device_install_guidelineabc_tagboolean", and a missing extra formats as
                    // "device_install_guidelinenull_tagboolean".
                    VParams.putParam(String.format("device_install_guideline%s_tagboolean",uuid),true);
                    VParams.putParam(String.format("device_install_front_guideline%s_tagboolean",uuid),true);
                    VParams.putParam(String.format("device_install_rear_guideline%s_tagboolean",uuid),true);
                }else {
                    VParams.putParam(String.format("device_install_guideline%s_tagboolean",uuid),false);
                    VParams.putParam(String.format("device_install_front_guideline%s_tagboolean",uuid),false);
                    VParams.putParam(String.format("device_install_rear_guideline%s_tagboolean",uuid),false);
                }
                // Runs only after all three params are stored, passing the new state along with
                // message 143376.
                AppLib.getInstance().devMgr.notifyMessage(143376,isChecked);
            }
        });
    }

    private void initData() {
        // uuid is assigned before the switch state is set below, since the listener builds its
        // keys from this field.
        uuid = getIntent().getStringExtra("extra_uuid");
        boolean isFromSetting = getIntent().getBooleanExtra(IS_FROM_SETTING,false);
        // Defaults to true, so a device with no stored value shows the switch checked.
        boolean isShowInstalGuide = (boolean)VParams.getParam(String.format("device_install_guideline%s_tagboolean",uuid),true);
        isAdasDevice = getIntent().getBooleanExtra(IS_ADAS_DEVICE, false);
        switchButton.setChecked(isShowInstalGuide);
        // When not opened from settings, only the tip text is shown, and the switch row and title
        // are hidden.
        if (!isFromSetting){
            openSwtichTipsTv.setVisibility(View.VISIBLE);
            switchRelativeLayout.setVisibility(View.GONE);
            installTitleLayout.setVisibility(View.GONE);
        }
        if (isAdasDevice) {
            installGuideHintTv.setText(getString(R.string.title_show_guide_hint_adas));
        } else {
            installGuideHintTv.setText(getString(R.string.title_show_guide_hint));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_setting_install_hint);
        setContentView(R.layout.activity_sr_tips);
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow closes the screen; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

}
