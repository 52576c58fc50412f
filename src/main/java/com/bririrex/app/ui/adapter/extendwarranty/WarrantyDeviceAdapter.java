/*
 * Shows a list of devices, each row showing the device name and a model image looked up from the
 * device's model. Tapping anywhere on a row passes that row's device to the callback set through
 * setResultAction. Taps are dropped while no callback is set.
 */
package com.bririrex.app.ui.adapter.extendwarranty;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

public class WarrantyDeviceAdapter extends BaseRecyclerAdapter<Device> {

    public WarrantyDeviceAdapter(Context context, List<Device> datas) {
        super(context, R.layout.item_warranty_devices, datas);
    }

    private ResultAction<Device> resultAction;

    public void setResultAction(ResultAction<Device> resultAction) {
        this.resultAction = resultAction;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, Device device) {
        ImageView modelImg = holder.getView(R.id.iv_device_image);
        TextView modelName = holder.getView(R.id.tv_device_name);

        modelName.setText(device.getName());
        DisplayUtils.setDeviceImage(modelImg, device.model, false);
        // The listener is set on each bind so a recycled row reports the device it currently
        // shows.
        holder.itemView.setOnClickListener(view -> {
            if (resultAction != null) {
                resultAction.invoke(device);
            }
        });
    }
}
