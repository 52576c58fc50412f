/*
 * Shows the details of one watermark ware above a three-column grid of watermark wares, and lets
 * the user turn the device's on-screen watermark on or off. Tapping a grid cell hands its bean to
 * the view model, and beans delivered through observePiStoreItem redraw the detail panel via
 * updateDetailInfoBean. The switch never flips on touch: it sends an osd_switch change for the
 * selected device and is set to the sent value only when deviceSettingActionCode reports action
 * 1 with result 0.
 * onDevChanged hides the switch row for the all-devices choice. onListDataChanged restores the
 * grid selection and sets the switch from the list.
 */
package com.bririrex.app.ui.pistore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundImageView;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareUnlockedBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreBaseAdapter;
import com.bririrex.app.ui.pistore.viewmodel.WaterMarkViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.GridSpacingItemDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.List;

public class WaterMarkDetailActivity extends PiStoreDetailActivity<WaterMarkViewModel> {
    private static final String TAG = "WaterMarkDetailActivity";
    private WaterMarkAdapter adapter;
    private ImageView ivWaterMark;
    private ImageView ivPreview;
    private SwitchButton switchBtn;
    private Boolean requestedOsdSwitch;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvDes;

    private PiStoreSaleView saleView;
    private ViewGroup llSwitch;
    private View clSaleContain;
    private TextView tvBuyCount;

    private static class WaterMarkAdapter extends PiStoreBaseAdapter {
        private final WaterMarkViewModel viewModel;

        @SuppressLint("NotifyDataSetChanged")
        public WaterMarkAdapter(Context context, WaterMarkViewModel viewModel) {
            super(context, R.layout.item_pi_store_ware_grid_list);
            this.viewModel = viewModel;

        }

        @Override
        protected TouchMode getTouchMode() {
            return TouchMode.SELECT;
        }

        @Override
        protected void onClick(int position, WareDetailInfoBean bean) {
            // A tap only updates the view model's current item; the detail panel is redrawn only
            // when observePiStoreItem delivers a non-null bean.
            viewModel.setCurrentItem(bean);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, WareDetailInfoBean bean) {
            super.convert(holder, position, bean);
            PiStoreSaleView saleView = holder.getView(R.id.sale_view);
            TextView tvStatus = holder.getView(R.id.tv_status);
           RoundImageView ivCover=holder.getView(R.id.iv_cover);
           // The cover area gets a fixed grey background behind whatever image the base binding
           // loads.
           ivCover.setBackgroundColor(Color.parseColor("#E0E0E0"));
            saleView.updateView(bean);
            // Unlike the skin list, status 0 and status 1 both hide the price view and differ only
            // in the label text, while status 2 shows the price instead of the label. Other values
            // leave visibility as the previous bind set it.
            switch (bean.getCurrentStatus()) {
                case 0:
                    ViewUtils.fillVisibleOrGone(true, tvStatus);
                    ViewUtils.fillVisibleOrGone(false, saleView);
                    tvStatus.setText("可启用");
                    break;
                case 1:
                    ViewUtils.fillVisibleOrGone(true, tvStatus);
                    ViewUtils.fillVisibleOrGone(false, saleView);
                    tvStatus.setText("");
                    break;
                case 2:
                    ViewUtils.fillVisibleOrGone(false, tvStatus);
                    ViewUtils.fillVisibleOrGone(true, saleView);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_water_mark_detail;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    private void modifyDeviceParam(Device dev) {
        // The switch still shows its old state here because its touches are consumed, so the
        // requested value is the inverse: an off switch sends osd_switch=on. Action code 1 is the
        // value the deviceSettingActionCode observer matches before it sets the switch.
        boolean isOn = !switchBtn.isChecked();
        requestedOsdSwitch = isOn;
        //修改设备配置参数
        viewModel.connectDeviceAndModifyDeviceParam(dev, 1, new GeneralParam.Builder()
            .param("osd_switch", isOn ? "on" : "off").build());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle = findViewById(R.id.common_title);
        ivWaterMark = findViewById(R.id.iv_watermark_preview);
        ivPreview = findViewById(R.id.iv_preview);
        clSaleContain = findViewById(R.id.include_point_and_price_tips);
        tvName = findViewById(cn.smssdk.gui.R.id.tv_name);
        tvDes = findViewById(R.id.tv_des);
        saleView = findViewById(R.id.sale_view);
        tvBuyCount = findViewById(R.id.tv_buy_count);
        switchBtn = findViewById(R.id.sb_boot_tone);
        llSwitch = findViewById(R.id.ll_switch);
        RecyclerView rvWaterMark = findViewById(R.id.rv_water_mark);
        // The grid uses three columns with 13dp spacing, and the decoration is added only once so
        // the gaps do not stack.
        rvWaterMark.setLayoutManager(new GridLayoutManager(this, 3));
        if (rvWaterMark.getItemDecorationCount() == 0) {
            rvWaterMark.addItemDecoration(new GridSpacingItemDecoration(3, DisplayUtils.dip2px(this, 13)));
        }
        rvWaterMark.setAdapter(adapter = new WaterMarkAdapter(this, viewModel));

        // Every touch is consumed, so the switch never changes by itself. Only the release acts,
        // and it targets the device found by the view model's selected uuid.
        switchBtn.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Device dev = AppLib.getInstance().devMgr.getDevByUuid(viewModel.getSelectedUuid());
                if (dev == null) {
                    VLog.e(TAG, "dev illegal");
                    return true;
                }
                // A disconnected device gets a dialog first, and confirming it still calls
                // modifyDeviceParam, which goes through the view model's connect-and-modify call.
                // Cancelling sends nothing.
                if (!dev.isConnected) {
                    SimpleDialog dialog = new SimpleDialog(getContext());
                    dialog.setSimpleDes("启用请先连接设备 WiFi");
                    dialog.setSimpleCancelTxt(R.string.delete_cancel_text);
                    dialog.setSimpleConfirmTxt(R.string.connect_device);
                    dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                        @Override
                        public void onConfirm(SimpleDialog dialog) {
                            modifyDeviceParam(dev);
                            super.onConfirm(dialog);
                        }
                    });
                    dialog.show();
                    return true;
                }
                //已连接，直接设置
                modifyDeviceParam(dev);
            }
            return true;
        });
        // The switch is set to the value modifyDeviceParam last sent, only for action code 1 with
        // result 0. Any other pair, including other result codes for the same action, leaves the
        // switch as it was.
        viewModel.deviceSettingActionCode.observe(this, pair -> {
            if (pair == null) {
                return;
            }
            if (pair.first == 1 && (Integer) pair.second == 0 && requestedOsdSwitch != null) {
                switchBtn.setChecked(requestedOsdSwitch);
            }
        });

        viewModel.observePiStoreItem(this, bean -> {
            if (bean != null) {
                updateDetailInfoBean(bean);
            }
        });
        // Each point count from the view model is formatted into the inherited current-points
        // label.
        viewModel.observePoints(this, integer -> {
            tvCurrentPoints.setText(getString(R.string.tips_current_point_count, integer));
        });
    }

    @Override
    protected void onDevChanged(@Nullable Device device) {
        super.onDevChanged(device);
        // With a null device, uuid stays dev_all, so requireConfig becomes false and the switch
        // row is hidden. A device whose name is non-empty and not dev_all shows the row, and an
        // empty name skips the visibility change entirely.
        boolean requireConfig = true;
        String uuid = "dev_all";
        if (device != null) {
            uuid = device.getName();
        }
        if (uuid.equals("dev_all")) {
            requireConfig = false;
        }
        if (!TextUtils.isEmpty(uuid)) {
            ViewUtils.fillVisibleOrGone(requireConfig, llSwitch);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points are queried again on every resume, so the label is refreshed after returning from
        // another screen.
        viewModel.queryPoints();
    }

    @Override
    protected void updateDetailInfoBean(WareDetailInfoBean bean) {
        // The price block and buyer count are shown only for status 2. The cover goes into the
        // small watermark image, and the first detail resource goes into the large preview with
        // pic_water_mark_preview passed along.
        ViewUtils.fillVisibleOrGone(bean.getCurrentStatus() == 2, clSaleContain, tvBuyCount);
        GlideUtils.loadImageWithDiskCacheAll(this, bean.getCoverPath(), 0, ivWaterMark);
        GlideUtils.loadImage(this, bean.getDetailResPath(0), R.drawable.pic_water_mark_preview, ivPreview);
        tvTitle.setText(bean.getName());
        tvName.setText(bean.getName());

        tvDes.setText(bean.getDes());
        saleView.updateView(bean);
        tvBuyCount.setText(String.format(getString(R.string.tips_buyers_count), bean.getSaleNum()));
        // The base class's update runs last, after this screen's own views are filled.
        super.updateDetailInfoBean(bean);
    }

    @Override
    WaterMarkViewModel genViewModel() {
        return ViewModelUtils.getViewModel(this, WaterMarkViewModel.class);
    }

    @Override
    void onListDataChanged(List<WareDetailInfoBean> data) {
        // The data is set before selectBeanByCode, so the selection code is looked up in the new
        // list.
        adapter.setData(data);
        adapter.selectBeanByCode(selectCode);
        if (!CollectionUtils.isNullOrEmpty(data)) {
            //处理开关状态
            WareUnlockedBean unlockedBean = data.get(0).getCurrentUnlockedBean();
            switchBtn.setChecked(unlockedBean != null && unlockedBean.isEnable());
        }
    }
}
