/*
 * Bottom dialog that hosts `WarrantyBadgeFragment`, passes it the display type and device list,
 * closes on any result from it, and cancels on a touch outside. The three `TYPE_` constants select
 * what the content fragment shows.
 */
package com.bririrex.app.ui.widget.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.fragment.WarrantyBadgeFragment;

import java.util.List;

/**
 * 质保勋章
 */
public class WarrantyBadgeDialogFragment extends CommonBottomDialogFragment<Device> {
    public static final int TYPE_OTHER_USE_BADGE = 0; // 其他用户使用勋章（共享给他人）
    public static final int TYPE_SELF_NO_BADGE = 1; // 勋章页面（自己账号名下没有勋章数据）
    public static final int TYPE_SELF_HAS_BADGE = 2; // 勋章页面（自己账号名下有勋章数据）

    private List<Device> deviceList; // 设备勋章数据
    private int showType = TYPE_OTHER_USE_BADGE; // 默认显示其他用户使用勋章

    /**
     * `setParameters` must run before `show`, because `createContentFragment` reads these fields
     * when it builds the content. A null list is stored as given.
     */
    public static void showDialogFragment(@NonNull FragmentActivity activity, int showType, @Nullable List<Device> deviceList) {
        WarrantyBadgeDialogFragment fragment = new WarrantyBadgeDialogFragment();
        fragment.setParameters(showType, deviceList);
        fragment.show(activity.getSupportFragmentManager(), fragment.TAG);
    }

    @Override
    boolean shouldCancelOnTouchOutside() {
        return true;
    }

    @Override
    CommonResultActionFragment<Device> createContentFragment() {
        WarrantyBadgeFragment badgeFragment = new WarrantyBadgeFragment();
        badgeFragment.setParameters(showType, deviceList);
        // The result action ignores the device it receives and only closes the dialog.
        setResultAction(deviceBean -> dismiss());
        return badgeFragment;
    }

    public void setParameters(int showType, List<Device> deviceList) {
        this.showType = showType;
        this.deviceList = deviceList;
    }

}
