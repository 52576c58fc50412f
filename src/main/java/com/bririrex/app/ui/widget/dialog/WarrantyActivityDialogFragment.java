/*
 * Shows a dialog about devices with warranty activity rules, listing them with a title chosen from
 * the rule of a single device. The device list is filled through `setParameters` before the dialog
 * is shown, and it lives only in a field, so a re-created fragment starts empty and `initView`
 * dismisses it. The positive button and list taps both dismiss first. With more than one device
 * the positive button opens a device-picker dialog; with one device it opens the order detail for
 * that device's activity data. `onResume` sizes the window and, for several devices, fixes the
 * list height.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityDataBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.activity.OrderDetailActivity;
import com.bririrex.app.ui.adapter.extendwarranty.WarrantyDescAdapter;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WarrantyActivityDialogFragment  extends CommonBaseDialogFragment {

    /**
     * Filled only by `setParameters`; every branch below reads this list.
     */
    private final List<Device> data = new ArrayList<>();

    private TextView tvPositive;
    private ImageView ivNegative;
    private RecyclerView rvDeviceDesc;

    /**
     * Example: one device with rule type -2 gives the countdown title. One device with type 2 and
     * non-null activity info gives that info's name. Several devices, any other type, or type 2
     * without info give the limited-time title.
     */
    private String getTitleByType() {
        if (data.size() == 1) {
            Device deviceBean = data.get(0);
            WareActivityRule wareActivityRule = deviceBean.getWareActivityRule();
            int type = wareActivityRule.getActivityRuleType();
            if (type == -2) {
                return getString(R.string.title_warranty_end_count_down);
            } else if (type == 2) {
                WareActivityDataBean activityDataBean = wareActivityRule.activityDataBean;
                if (activityDataBean != null && activityDataBean.getProperActivityInfo() != null) {
                    return wareActivityRule.activityDataBean.getProperActivityInfo().getName();
                }
            }
        }
        return getString(R.string.title_warranty_limited_time);
    }

    private void initWindow() {
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.CommonBottomDialogAnimate);
        }
    }

    /**
     * `setParameters` runs before `show` so the list is already filled when the views bind.
     */
    public static void showDialogFragment(@NonNull FragmentActivity activity, @NonNull List<Device> deviceBeans) {
        WarrantyActivityDialogFragment fragment = new WarrantyActivityDialogFragment();
        fragment.setParameters(deviceBeans);
        fragment.show(activity.getSupportFragmentManager(), fragment.TAG);
    }

    @Override
    protected void initView() {
        if (CollectionUtils.isNullOrEmpty(data)) {
            dismiss();
        }
    }

    @Override
    protected void bindView(View rootView, @Nullable Bundle savedInstanceState) {
        initWindow();
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        ivNegative = rootView.findViewById(R.id.iv_close);
        tvPositive = rootView.findViewById(R.id.tv_positive);
        rvDeviceDesc = rootView.findViewById(R.id.rl_device_list);
        rvDeviceDesc.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        WarrantyDescAdapter adapter = new WarrantyDescAdapter(activity, data);
        // The list item's action always closes the dialog; only a non-null device also opens its
        // order detail.
        adapter.setResultAction(deviceBean -> {
            dismiss();
            if (deviceBean != null) {
                OrderDetailActivity.startOrderDetailActivity(getActivity(), deviceBean.getWareActivityRule().activityDataBean);
            }
        });
        rvDeviceDesc.setAdapter(adapter);
        tvTitle.setText(getTitleByType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_extend_warranty;
    }

    @Override
    protected void initListener() {
        ivNegative.setOnClickListener(v -> {
            dismiss();
        });
        tvPositive.setOnClickListener(v -> {
            dismiss();
            // The `else` branch reads element 0, so it depends on the list being non-empty, which
            // `initView` checks.
            if (data.size() > 1) {
                WarrantyDeviceListDialogFragment.showDialogFragment(
                        activity, data, getString(R.string.select_the_device_you_want_to_view));
            } else {
                OrderDetailActivity.startOrderDetailActivity(
                        getActivity(), data.get(0).getWareActivityRule().activityDataBean);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            int screenWidth = DisplayUtils.getDisplaySize(getContext()).widthPixels;
            // Example: a screen 1080 px wide gives a dialog 918 px wide.
            params.width = (int) (screenWidth * 0.85f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The negative offset moves the window up by 32 dp from the position its gravity
            // gives.
            params.y = -DisplayUtils.dip2px(activity, 32);
            window.setAttributes(params);
        }
        // Only a list of several devices gets a fixed 200 dp height so it scrolls inside the
        // dialog; a single device keeps the height from the layout.
        if (data.size() > 1) {
            ViewGroup.LayoutParams layoutParams = rvDeviceDesc.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(activity, 200);
            rvDeviceDesc.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null or empty list is ignored, and repeated calls append to what is already there.
     */
    public void setParameters(List<Device> deviceBeans) {
        if (!CollectionUtils.isNullOrEmpty(deviceBeans)) {
            data.addAll(deviceBeans);
        }
    }
}
