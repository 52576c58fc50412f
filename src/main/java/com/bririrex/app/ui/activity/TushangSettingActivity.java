/*
 * Lets the user turn map UGC authorization on or off for every device in the device service and
 * pick a remind period of 0, 60 or 365 days. onCreate runs initView to bind views and the
 * expand/collapse click, then initData to load the saved state into the switch and radio group.
 * Listeners are attached only after that state is set, so loading it does not send anything. A
 * switch change calls authorized, and a radio change posts the new remind period; each posts one
 * entry per device to the same endpoint. On a network error, the control is reset to the device
 * service's state, with its listener detached so the reset does not post again.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.MapugcCheckAuthorized;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.pistore.bean.DurationTaskBean;
import com.bririrex.app.ui.pistore.viewmodel.PointsViewModel;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TushangSettingActivity extends AbsActionbarActivity {

    public static final String TAG = "TushangSettingActivity";

    private SwitchButton sbTushangToggle;
    private LinearLayout llTushangAdvancedSettings;
    private RadioGroup rgTushangAdvancedSettings;
    private TextView tvTushangAdvancedSettingsArrow;
    private TextView tvTushangBottomPrivacyTip;
    private DeviceService deviceService;
    /**
     * Remind period last picked in the radio group, in days. The radio listener writes it before
     * posting, and that request's success callback copies it into every cached authorization
     * entry.
     */
    long selectedRemindDay = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tushang_setting);
        getSupportActionBar().setTitle(R.string.join_the_urban_transport_improvement_programme);

        initView();
        initData();
    }

    /**
     * Switching on always posts status 2 at once. Switching off posts only when
     * showCloseAuthorizedDialog shows no dialog; when the dialog is shown, its buttons decide
     * whether to post or to reset the switch.
     */
    CompoundButton.OnCheckedChangeListener toggleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked && showCloseAuthorizedDialog()) {
                return;
            }
            authorized(isChecked);
        }
    };

    /**
     * Maps the stored remind day to its radio button: 365, 60 or 0. Any other stored value returns
     * 0, which is none of these button ids.
     */
    private int getRadioButtonId(){
        int mapugcSettingDay = deviceService.getMapugcSettingDay();
        switch (mapugcSettingDay){
            case 365:
                return R.id.rb_tushang_advanced_settings_365;
            case 60:
                return R.id.rb_tushang_advanced_settings_60;
            case 0:
                return R.id.rb_tushang_advanced_settings_0;
            default:
                return 0;
        }
    }
    
    private void initData() {
        deviceService = AppLib.getInstance().devMgr;
        // The switch and the advanced row both follow the cached authorization flag. The switch is
        // checked before its listener is attached, so the initial value sends no request.
        llTushangAdvancedSettingsSetVisible(deviceService.isCheckAuthorizedMapugc());
        sbTushangToggle.setChecked(deviceService.isCheckAuthorizedMapugc());
        sbTushangToggle.setOnCheckedChangeListener(toggleCheckListener);

        // The stored selection is set before the listener is attached for the same reason.
        rgTushangAdvancedSettings.check(getRadioButtonId());
        rgTushangAdvancedSettings.setOnCheckedChangeListener(advancedSettingsCheckListener);
        
        // Only the privacy title inside the tip text becomes a link. A system property named
        // app.treaty_address_url overrides the URL string resource that WebActivity opens.
        SpanUtils.setClickSpan(tvTushangBottomPrivacyTip,getString(R.string.tushang_bottom_privacy_tip),new SpanOptions.Builder()
                .setClickListener(v -> {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("web_url", System.getProperty("app.treaty_address_url", getString(R.string.app_treaty_address_url)));
                    intent.putExtra("title", getString(R.string.about_btn_treaty_text));
                    startActivity(intent);
                })
                .setForegroundSpanColor(Color.parseColor("#188AE2"))
                .build(),new String[]{getString(R.string.ddpai_privacy_title)});
        
        // The duration task list is requested here. showCloseAuthorizedDialog later reads its
        // LiveData value; while the list is still null or empty, switching off posts at once with
        // no dialog.
        pointsViewModel = ViewModelUtils.getViewModel(this, PointsViewModel.class);
        pointsViewModel.queryDurationTask();
    }

    /**
     * Posts one JSON entry per device: uuid, status 2 when enabling or 3 when disabling, and the
     * current stored remind day. For two devices enabling with a stored day of 60, it sends
     * [{uuid:A,status:2,remind:60},{uuid:B,status:2,remind:60}]. A device whose entry throws
     * JSONException is logged and left out.
     */
    private void authorized(final boolean isAuthorized){
        DeviceService devMgr = AppLib.getInstance().devMgr;
        JSONArray data = new JSONArray();
        for (Device basebean : devMgr.getDevs()) {
            try {
                JSONObject object = new JSONObject();
                object.put("uuid", basebean.devUuid);
                object.put("status", isAuthorized?2:3);
                object.put("remind", AppLib.getInstance().devMgr.getMapugcSettingDay());
                data.put(object);
            } catch (JSONException e) {
                VLog.e(TAG, "checkMapugcAuthorized  " + e);
            }
        }
        HttpHelper.getInstance().post(TAG,
                ServerApiV1.MAP_UGC_SET_AUTHORIZED,
                NetRequestUtils.getPostParams(true).setParams("data", data),
                new RawStringCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // After success, every cached entry takes the new status and has its
                        // remind reset to 0. The advanced row is then shown or hidden, and message
                        // 655622 is sent through phoneMgr.
                        for (MapugcCheckAuthorized authorizedModel : AppLib.getInstance().devMgr.mMapugcCheckAuthorizedList) {
                            authorizedModel.status = isAuthorized?2:3;
                            authorizedModel.remind = 0;
                        }
                        llTushangAdvancedSettingsSetVisible(isAuthorized);
                        AppLib.getInstance().phoneMgr.notifyMessage(655622, null);
                    }

                    @Override
                    public void onNetworkError(String error) {
                        super.onNetworkError(error);
                        // Resets the switch to the cached state, with the listener removed so the
                        // reset does not call authorized again.
                        sbTushangToggle.setOnCheckedChangeListener(null);
                        sbTushangToggle.setChecked(devMgr.isCheckAuthorizedMapugc());
                        sbTushangToggle.setOnCheckedChangeListener(toggleCheckListener);
                    }

                });
    }
    
    /**
     * Maps the checked button to a remind period and posts it for every device, always with status
     * 2.
     */
    RadioGroup.OnCheckedChangeListener advancedSettingsCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id that matches no case keeps the previous selectedRemindDay and still posts.
            switch (checkedId){
                case R.id.rb_tushang_advanced_settings_0:
                    selectedRemindDay = 0;
                    break;
                case R.id.rb_tushang_advanced_settings_60:
                    selectedRemindDay = 60;
                    break;
                case R.id.rb_tushang_advanced_settings_365:
                    selectedRemindDay = 365;
                    break;
                // The tips button is not selectable. The previous selection is restored with the
                // listener detached, a toast is shown, and the method returns before any request.
                case R.id.rb_tushang_advanced_settings_tips:
                    rgTushangAdvancedSettings.setOnCheckedChangeListener(null);
                    rgTushangAdvancedSettings.check(getRadioButtonId());
                    rgTushangAdvancedSettings.setOnCheckedChangeListener(advancedSettingsCheckListener);
                    VToast.makeShort("因设备硬件限制，无法进行授权交互，无法选择此项");
                    return;
            }
            JSONArray data = new JSONArray();
            for (Device basebean : deviceService.getDevs()) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("uuid", basebean.devUuid);
                    object.put("status", 2);
                    object.put("remind", selectedRemindDay);
                    data.put(object);
                } catch (JSONException e) {
                    VLog.e(TAG, "checkMapugcAuthorized  " + e.toString());
                }
            }
            HttpHelper.getInstance().post(TAG,
                    ServerApiV1.MAP_UGC_SET_AUTHORIZED,
                    NetRequestUtils.getPostParams(true).setParams("data", data),
                    new RawStringCallback() {

                        @Override
                        public void onSuccess(String result) {
                            // Only the cached remind values change on success; status is left as
                            // it was.
                            for (MapugcCheckAuthorized authorizedModel : AppLib.getInstance().devMgr.mMapugcCheckAuthorizedList) {
                                authorizedModel.remind = selectedRemindDay;
                            }
                        }

                        @Override
                        public void onNetworkError(String error) {
                            super.onNetworkError(error);
                            // On failure the group goes back to the button for the stored day,
                            // again without firing this listener.
                            rgTushangAdvancedSettings.setOnCheckedChangeListener(null);
                            rgTushangAdvancedSettings.check(getRadioButtonId());
                            rgTushangAdvancedSettings.setOnCheckedChangeListener(advancedSettingsCheckListener);
                        }
                    });
        }
    };
    
    /**
     * Assigned in initData and read by showCloseAuthorizedDialog.
     */
    private PointsViewModel pointsViewModel;

    private void initView() {
        sbTushangToggle = findViewById(R.id.sb_tushang_toggle);
        llTushangAdvancedSettings = findViewById(R.id.ll_tushang_advanced_settings);
        rgTushangAdvancedSettings = findViewById(R.id.rg_tushang_advanced_settings);
        tvTushangAdvancedSettingsArrow = findViewById(R.id.tv_tushang_advanced_settings_arrow);
        tvTushangBottomPrivacyTip = findViewById(R.id.tv_tushang_bottom_privacy_tip);

        // Tapping the row shows or hides the radio group. The arrow is picked from the group's
        // visibility before the toggle: up when the group is about to appear, down when it is
        // about to hide.
        llTushangAdvancedSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawableUtils.updateRightDrawable(tvTushangAdvancedSettingsArrow,getDrawable(rgTushangAdvancedSettings.getVisibility() == View.GONE?R.drawable.icon_arrow_up_2:R.drawable.icon_arrow_down_2));
                rgTushangAdvancedSettings.setVisibility(rgTushangAdvancedSettings.getVisibility() == View.GONE?View.VISIBLE:View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows or hides the advanced row, and always collapses the radio group, so the arrow always
     * ends up pointing down. The view_rv_tushang_setting view follows the row's visibility.
     */
    private void llTushangAdvancedSettingsSetVisible(boolean visible) {
        llTushangAdvancedSettings.setVisibility(visible?View.VISIBLE:View.GONE);
        rgTushangAdvancedSettings.setVisibility(View.GONE);
        DrawableUtils.updateRightDrawable(tvTushangAdvancedSettingsArrow,getDrawable(rgTushangAdvancedSettings.getVisibility() == View.GONE?R.drawable.icon_arrow_down_2:R.drawable.icon_arrow_up_2));
        findViewById(R.id.view_rv_tushang_setting).setVisibility(llTushangAdvancedSettings.getVisibility() == View.VISIBLE?View.VISIBLE:View.GONE);
    }

    /**
     * Returns true when a dialog was shown, telling the toggle listener not to post yet. A null or
     * empty task list returns false.
     */
    private boolean showCloseAuthorizedDialog(){
        List<DurationTaskBean> value = pointsViewModel.durationTaskList.getValue();
        if(!CollectionUtils.isNullOrEmpty(value)){
            SimpleDialog simpleDialog = new SimpleDialog(getContext());
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The dialog takes 80% of the screen width, truncated; a 1080 px wide screen gives 864
            // px.
            int screenWidth = (int) (dm.widthPixels * 0.8);
            simpleDialog.setViewLayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Each task sets the description in turn, so with several tasks the last one's text is
            // the one shown.
            CollectionUtils.foreach(value, durationTaskBean -> {
                switch (durationTaskBean.getTaskCode()){
                    case "252":
                        // remaining time in whole days
                        int i = (int) (durationTaskBean.getLeftTime() / 86400000L);
                        // The whole-day count is truncated. For example, 216000000 ms (2.5 days)
                        // gives 2 and the day-count text; anything under one day gives 0 and the
                        // text without a number.
                        if(i>0){
                            simpleDialog.setSimpleDes(String.format(Locale.getDefault(),"您还有%d天即可获得《加入城市交通改善计划》累计天数盯豆，是否关闭且放弃领取盯豆？\n*您可前往【我】-【领盯豆】查看累计盯豆规则",i));

                        }else{
                            simpleDialog.setSimpleDes("您即将可获得《加入城市交通改善计划》累计天数盯豆，是否关闭且放弃领取盯豆？\n*您可前往【我】-【领盯豆】查看累计盯豆规则");
                        }
                        break;
                    default:
                        simpleDialog.setSimpleDes("是否关闭《加入城市交通改善计划》");
                        break;
                }
            });
            // The cancel button, labelled close, is the one that turns authorization off. The
            // confirm button keeps it on.
            simpleDialog.setSimpleCancelTxt(R.string.comm_close);
            simpleDialog.setSimpleConfirmTxt("再想想");
            simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                @Override
                public void onCancel(SimpleDialog dlg) {
                    authorized(false);
                    super.onCancel(dlg);
                }

                @Override
                public void onConfirm(SimpleDialog dlg) {
                    // Resets the switch to the cached state without firing toggleCheckListener,
                    // undoing the off position the user chose.
                    sbTushangToggle.setOnCheckedChangeListener(null);
                    sbTushangToggle.setChecked(deviceService.isCheckAuthorizedMapugc());
                    sbTushangToggle.setOnCheckedChangeListener(toggleCheckListener);
                    super.onConfirm(dlg);
                }
            });
            simpleDialog.show();
            return true;
        }
        return false;

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
