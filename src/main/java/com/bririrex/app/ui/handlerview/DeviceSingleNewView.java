/*
 * Builds a single-device card that shows a Device's name, connection status, warranty countdown, a
 * grid of quick-setting actions and an arrow that flips when the card's motion transition
 * finishes. The constructors only inflate the layout and look up its views. initView must then be
 * called with a device before the card shows any data, and it keeps that device in a field. Each
 * grid item holds a VoidAction that opens another screen when tapped. The delete item first asks
 * for confirmation and then posts message 265480 with the device to the device manager. The
 * lifecycle overrides do nothing.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.adapter.SingleDeviceSettingAdapter;
import com.bririrex.app.ui.bean.SingleDeviceSettingBean;
import com.bririrex.app.ui.router.device.DeviceIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.widget.SingleDeviceTrackView;
import com.bririrex.app.ui.widget.WarrantyPaymentCountDownLayout;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;

import java.util.Arrays;
import java.util.List;

public class DeviceSingleNewView extends AbsHandlerView{

    private TextView tvName;
    private TextView tvStatus;
    private WarrantyPaymentCountDownLayout tvSlogan;
    private MotionLayout mlContainer;
    private TextView tvEnter;
    private RecyclerView recyclerView;
    private ImageView ivArrow;
    private Device device;
    private View llContainer;
    private SingleDeviceTrackView trackView;

    public DeviceSingleNewView(Context context) {
        super(context);
        init();
    }

    public DeviceSingleNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById lookups below can only find them after this call.
        LinearLayout.inflate(context, R.layout.part_single_device_new, this);
        tvSlogan = findViewById(R.id.tv_single_device_slogan);
        tvName = findViewById(R.id.tv_device_name);
        tvStatus = findViewById(R.id.tv_connect_status);
        mlContainer = findViewById(R.id.ml_container);
        tvEnter = findViewById(R.id.tv_enter_camera);
        recyclerView = findViewById(R.id.rv_single_device_setting);
        ivArrow = findViewById(R.id.iv_single_device_arrow);
        llContainer = findViewById(R.id.ll_bottom_container);
        trackView = findViewById(R.id.track_view);
    }

    public void initView(Device device){
        this.device = device;
        // The uuid is copied into a local now so that the boot-tone and watermark actions can pass
        // it when they are tapped later.
        String biz_id = device.devUuid;
        tvName.setText(device.getName());

        tvSlogan.updateView(device, WareUtil.getLocalCacheShowBean());

        boolean isConnected = device.isNativeConnected();
        // The text is set whichever way the flag goes, and the same flag decides the view's
        // visibility on the next line.
        tvStatus.setText(isConnected ? "已连接" : "未连接");
        ViewUtils.fillVisibleOrGone(isConnected,tvStatus);

        // Every call creates a fresh adapter and layout manager, so calling initView again
        // replaces the whole grid.
        BaseRecyclerAdapter<SingleDeviceSettingBean> adapter = new SingleDeviceSettingAdapter(context);
        // Four columns and four items below give exactly one row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(adapter);
        // The list order is the grid order: boot tone, watermark, settings, delete. Arrays.asList
        // gives a fixed-size list.
        List<SingleDeviceSettingBean> list = Arrays.asList(
                new SingleDeviceSettingBean("开机提示音","标准示例相机", R.drawable.ic_quick_setting_boot_tone, new VoidAction() {
                    @Override
                    public void invoke() {
                        // Opens the store list with the category key "bootTone" for this device's
                        // uuid. The watermark item does the same with "watermark".
                        PiStoreIntents.routeToPiStoreList(context,"bootTone",biz_id);
                    }
                }),
                new SingleDeviceSettingBean("水印","个性化", R.drawable.ic_quick_setting_watermark, new VoidAction() {
                    @Override
                    public void invoke() {
                        PiStoreIntents.routeToPiStoreList(context,"watermark",biz_id);
                    }
                }),
                new SingleDeviceSettingBean("设置", R.drawable.ic_quick_setting_setting, new VoidAction() {
                    @Override
                    public void invoke() {
                        // Reads uuid and bssid from the device passed to initView at the moment of
                        // the tap.
                        DeviceIntents.routeToCamera4GSetting(context, device.devUuid, device.bssid);
                    }
                }),
                new SingleDeviceSettingBean("删除", R.drawable.ic_quick_setting_delete, new VoidAction() {
                    @Override
                    public void invoke() {
                        SimpleDialog dialog = new SimpleDialog(context);
                        // Lets the back key close the dialog.
                        dialog.isBackCancel = true;
                        dialog.setSimpleDes(R.string.setting_con_confirm_delete_device);
                        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                            @Override
                            public void onConfirm(SimpleDialog dlg) {
                                super.onConfirm(dlg);
                                // Only the confirm path posts the delete message, carrying the
                                // whole device object.
                                AppLib.getInstance().devMgr.notifyMessage(265480, device);
                            }
                        });
                        dialog.show();
                    }
                })
        );
        adapter.setData(list);

        mlContainer.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {}
            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {}
            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {}
            // The arrow animates only when the transition ends at one of the two known states:
            // false at the start state, true at the end state. Any other state id is only logged.
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                VLog.d("MotionLayout","onTransitionCompleted, currentId = " + currentId);
                if (currentId == R.id.view_single_device_new_start){
                    ViewUtils.startUpDownAnim(ivArrow, false, 200);
                }else if (currentId == R.id.view_single_device_new_end){
                    ViewUtils.startUpDownAnim(ivArrow, true, 200);
                }
            }
        });
        // A click listener, even an empty one, makes the container clickable, so taps on it stop
        // here and do not reach the views behind it.
        llContainer.setOnClickListener(v -> {

        });
        trackView.update();
    }

    /**
     * Uses the device passed in rather than the stored one, and builds a new dialog on every call.
     */
    public void showIllegalDeviceDialog(Device dev){
        DialogUitls.createRepairIllegalDialog(getContext(), dev.getName()).show();
    }



    /**
     * None of the lifecycle hooks do anything for this card.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

}
