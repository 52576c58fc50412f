/*
 * Lists devices in a bottom selection dialog, showing each device's name and model image and
 * reporting a tapped device to an optional callback.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

public class BottomDeviceAdapter extends BaseRecyclerAdapter<Device> {

    /**
     * May be null, in which case tapping a row does nothing.
     */
    @Nullable
    private final ResultAction<Device> resultAction;

    public BottomDeviceAdapter(Context context, List<Device> list, @Nullable ResultAction<Device> resultAction) {
        // The layout id is 0 because onCreateViewHolder inflates the dialog item layout itself.
        super(context, 0, list);
        this.resultAction = resultAction;
    }

    private static class BottomDeviceHolder extends BaseRecyclerViewHolder {

        private final ImageView ivIcon;
        private final TextView tvName;

        private BottomDeviceHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            // The name view id comes from the cn.smssdk.gui R class, not the app's own R class.
            tvName = itemView.findViewById(cn.smssdk.gui.R.id.tv_name);
        }
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, Device item) {
        if (holder instanceof BottomDeviceHolder) {
            BottomDeviceHolder realHolder = (BottomDeviceHolder) holder;
            realHolder.tvName.setText(item.getName());
            // The device image is chosen from the device's model field.
            DisplayUtils.setDeviceImage(realHolder.ivIcon, item.model, false);
            // The listener is set again on every bind, so it always captures the item currently
            // shown in the recycled row.
            realHolder.itemView.setOnClickListener(v -> {
                if (resultAction != null) {
                    resultAction.invoke(item);
                }
            });
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BottomDeviceHolder(mInflater.inflate(R.layout.item_dialog_bottom_device_select, parent, false));
    }
}
