/*
 * Shows devices as ViewPager pages, each a centered CheckedTextView with the device name and a
 * check mark drawn from the item's check flag. A click only passes the item to the callback. The
 * adapter never changes the flag itself, so the mark changes only after the caller calls update
 * with new items. Because getItemPosition returns POSITION_NONE, update rebuilds every page.
 */
package com.bririrex.app.ui.feedback.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.common.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈关联的设备：每台设备一页，点击选中（选中状态由回调方更新后再 update 回来）
 */
public class FeedbackDevicePageAdapter extends PagerAdapter {

    public interface FeedbackDeviceCallBack {
        void selectDevices(SelectItem<Device> selectItem);
    }

    private final List<SelectItem<Device>> devices = new ArrayList<>();
    private FeedbackDeviceCallBack callback;

    public void setCallback(FeedbackDeviceCallBack callback) {
        this.callback = callback;
    }

    public void update(List<SelectItem<Device>> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no devices the pager has zero pages and no placeholder.
        return devices.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SelectItem<Device> item = devices.get(position);
        CheckedTextView view = new CheckedTextView(container.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(item.getData().getName());
        view.setChecked(item.isCheck());
        // The check-mark drawable is chosen from the same flag as setChecked, so the mark and the
        // checked state agree when the page is built.
        view.setCheckMarkDrawable(item.isCheck() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        view.setOnClickListener(v -> {
            if (callback != null) {
                // A click does nothing until setCallback has been called.
                callback.selectDevices(item);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
