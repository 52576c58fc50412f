/*
 * Bottom dialog that hosts `WarrantyDeviceListFragment` with a device list and a title, and does
 * not cancel on a touch outside. Every result closes the dialog first. A chosen device opens its
 * order detail. A null result reopens the warranty activity dialog for the whole list, unless the
 * title is the "select the device you want to buy" string.
 */
package com.bririrex.app.ui.widget.dialog;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.OrderDetailActivity;
import com.bririrex.app.ui.fragment.WarrantyDeviceListFragment;

import java.util.List;

/**
 * 质保设备列表
 */
public class WarrantyDeviceListDialogFragment extends CommonBottomDialogFragment<Device> {
    private List<Device> dataBeans;
    private String title;

    public static void showDialogFragment(@NonNull FragmentActivity activity, List<Device> list, String title) {
        WarrantyDeviceListDialogFragment fragment = new WarrantyDeviceListDialogFragment();
        fragment.setParameters(list, title);
        fragment.show(activity.getSupportFragmentManager(), fragment.TAG);
    }

    @Override
    boolean shouldCancelOnTouchOutside() {
        return false;
    }

    @Override
    CommonResultActionFragment<Device> createContentFragment() {
        WarrantyDeviceListFragment deviceListFragment = new WarrantyDeviceListFragment();
        deviceListFragment.setParameters(dataBeans, title);
        setResultAction(deviceBean -> {
            dismiss();
            // Checked after `dismiss`, so a fragment that is no longer attached stops here rather
            // than starting anything.
            if (getActivity() == null) return;
            if (deviceBean == null) {
                // Compares the title against the localized resource string, so the "buy" flow is
                // recognised by its text alone.
                if (title.equals(getActivity().getString(R.string.select_the_device_you_want_to_buy))) {
                    return;
                }
                // Goes back to the activity dialog, which opens this list with the "view" title,
                // so a null result returns the user to that dialog.
                WarrantyActivityDialogFragment.showDialogFragment(getActivity(), dataBeans);
            } else {
                OrderDetailActivity.startOrderDetailActivity(
                        getActivity(), deviceBean.getWareActivityRule().activityDataBean);
            }
        });
        return deviceListFragment;
    }

    public void setParameters(List<Device> list, String title) {
        this.dataBeans = list;
        this.title = title;
    }
}
