/*
 * Binds SingleDeviceSettingBean items into rows from item_single_device_setting.
 * onCreateViewHolder inflates that layout, and SingleDeviceSettingHolder caches the icon, title
 * and description views. convert sets the title and icon and shows the description only when it is
 * non-empty. A tap on the row calls the bean's invoke.
 */
package com.bririrex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.bean.SingleDeviceSettingBean;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

public class SingleDeviceSettingAdapter extends BaseRecyclerAdapter<SingleDeviceSettingBean> {


    public SingleDeviceSettingAdapter(Context context) {
        // Rows come from this class's onCreateViewHolder, which names item_single_device_setting
        // itself rather than using the id passed here.
        super(context, 0);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, SingleDeviceSettingBean item) {
        // The bind is skipped for any holder of another type, so the cast below cannot fail.
        if(holder instanceof SingleDeviceSettingHolder) {
            SingleDeviceSettingHolder h = (SingleDeviceSettingHolder) holder;
            h.tvTitle.setText(item.getTitle());
            String des = item.getDes();
            // Both branches set visibility, so a recycled row never keeps the previous item's
            // state. Text is written only when the line is shown.
            if(TextUtils.isEmpty(des)) {
                h.des.setVisibility(View.GONE);
            } else {
                h.des.setVisibility(View.VISIBLE);
                h.des.setText(des);
            }

            h.icon.setImageResource(item.getIconSrcId());

            h.itemView.setOnClickListener(v -> item.invoke());
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleDeviceSettingHolder(mInflater.inflate(R.layout.item_single_device_setting, parent, false));
    }


    /**
     * Finds the views once per inflated row, so each bind only sets content.
     */
    private static class SingleDeviceSettingHolder extends BaseRecyclerViewHolder {
        private final ImageView icon;
        private final TextView tvTitle;
        TextView des;

        SingleDeviceSettingHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(cn.smssdk.gui.R.id.tv_title);
            des = itemView.findViewById(R.id.tv_des);
            ImageView lock = itemView.findViewById(R.id.iv_lock);
        }
    }
}
