/*
 * Shows one boot-tone ware list and a switch that turns the device start sound on or off. Each tap
 * on the switch builds a "start_sound_switch" parameter from the inverse of the switch's current
 * state and hands it to the view model. The requested value is kept in requestedStartSound, and
 * the switch only moves when deviceSettingActionCode reports success. The switch's initial state,
 * title and description come from the first ware in each list update. The switch row is hidden
 * while all devices are selected.
 */
package com.bririrex.app.ui.pistore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundConstraintLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareUnlockedBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.adapter.BootToneListAdapter;
import com.bririrex.app.ui.pistore.viewmodel.BootToneViewModel;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.LastRowDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.MiddleRowDecoration;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.List;

public class BootToneListActivity extends PiStoreListActivity<BootToneViewModel> {
    private static final String TAG = "BootToneListActivity";
    private BootToneListAdapter adapter;
    private TextView tvTitle, tvDes;
    private SwitchButton switchBtn;
    private RoundConstraintLayout clSwitch;
    /**
     * Last value sent by modifyDeviceParam; null until the first tap, so a success result before
     * any tap leaves the switch alone.
     */
    private Boolean requestedStartSound;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle  = findViewById(R.id.common_title);
        switchBtn = findViewById(R.id.sb_boot_tone);
        clSwitch = findViewById(R.id.cl_switch);
        tvDes = findViewById(R.id.tv_des);

        // Returning true on every event consumes the touch, so the SwitchButton never toggles
        // itself; only ACTION_UP sends a request.
        switchBtn.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP){
                // Only the currently selected device is changed; an unknown uuid logs and stops.
                Device targetDev = AppLib.getInstance().devMgr.getDevByUuid(viewModel.getSelectedUuid());
                if (targetDev == null){
                    VLog.e("BootToneListActivity","dev illegal");
                    return true;
                }
                // When the device is not connected, the request is sent only after the user
                // confirms the dialog.
                if (!targetDev.isConnected){
                    SimpleDialog dialog = new SimpleDialog(getContext());
                    dialog.setSimpleDes("启用请先连接设备 WiFi");
                    dialog.setSimpleCancelTxt(R.string.delete_cancel_text);
                    dialog.setSimpleConfirmTxt(R.string.connect_device);
                    dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                        @Override
                        public void onConfirm(SimpleDialog dialog) {
                            modifyDeviceParam(targetDev);
                            super.onConfirm(dialog);
                        }
                    });
                    dialog.show();
                    return true;
                }
                modifyDeviceParam(targetDev);
            }
            return true;
        });

        RecyclerView rv = findViewById(R.id.rv_boot_tone);

        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Decorations are added only when none exist, so running this again does not stack extra
        // row spacing.
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(new MiddleRowDecoration(DisplayUtils.dip2px(this, 20)));
            rv.addItemDecoration(new LastRowDecoration(DisplayUtils.dip2px(this, 10)));
        }

        // A non-null ware picked in the list is passed to activeWare together with the selected
        // device uuid.
        adapter = new BootToneListAdapter(this, this.getLifecycle(), viewModel, bean -> {
            if (bean != null) {
                activeWare(bean, viewModel.getSelectedUuid());
            }
        });
        rv.setAdapter(adapter);
        viewModel.deviceSettingActionCode.observe(this, res -> {
            if (res == null) {
                return;
            }
            // both codes zero means the device setting succeeded
            if (res.first == 0 && (Integer) res.second == 0 && requestedStartSound != null) {
                // The switch is set to the value modifyDeviceParam last sent.
                switchBtn.setChecked(requestedStartSound);
            }
        });
    }

    /**
     * Sends the opposite of the switch's current state without changing the switch. For example,
     * an unchecked switch gives isChecked = true and sends "on"; the switch turns checked only
     * when the success code arrives.
     */
    private void modifyDeviceParam(Device targetDev) {
        boolean isChecked= !switchBtn.isChecked();
        requestedStartSound = isChecked;
        viewModel.connectDeviceAndModifyDeviceParam(
                targetDev,
                0,
                new GeneralParam.Builder().param("start_sound_switch", isChecked ? "on" : "off").build()
        );
    }


    @Override
    protected void onDevChanged(@Nullable Device dev) {
        super.onDevChanged(dev);
        boolean isAllDev = (dev != null ? dev.getName() : "dev_all").equals("dev_all");
        if (!TextUtils.isEmpty(dev != null ? dev.getName() : "dev_all")) {
            ViewUtils.fillVisibleOrGone(!isAllDev, clSwitch);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_boot_tone_list;
    }

    /**
     * The adapter always gets the list, even when it is empty. The header and switch change only
     * when the list has items, and the first item drives them. The switch is checked only when
     * that item has an unlocked bean that is enabled.
     */
    @Override
    void onListDataChanged(List<WareDetailInfoBean> list) {
        adapter.setOriData(list);
        if (!CollectionUtils.isNullOrEmpty(list)) {
            WareDetailInfoBean detailInfoBean = list.get(0);
            WareInfoBean wareInfoBean = detailInfoBean.getWareInfo();
            WareUnlockedBean unlockedBean = detailInfoBean.getCurrentUnlockedBean();
            tvTitle.setText(wareInfoBean != null ? wareInfoBean.getName() : "");
            tvDes.setText(wareInfoBean != null ? wareInfoBean.getDes() : "");
            switchBtn.setChecked(unlockedBean != null && unlockedBean.isEnable());
        }
    }
    @Override
    BootToneViewModel genViewModel() {
        return ViewModelUtils.getViewModel(this, BootToneViewModel.class);
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        // True makes the base class apply the translucent status bar and pad the title bar below
        // it.
        return true;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
