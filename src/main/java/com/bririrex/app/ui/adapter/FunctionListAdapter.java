/*
 * Binds DeviceFunctionBean items into rows inflated from item_device_function. onCreateViewHolder
 * inflates each row, and convert fills it for one position. It looks up the row's views through
 * holder.getView, toggles the lock icon, sets the title and description text, and wires a tap to
 * the bean's invoke. The adapter keeps no state of its own beyond what BaseRecyclerAdapter holds.
 */
package com.bririrex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundImageView;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.bean.DeviceFunctionBean;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

public class FunctionListAdapter extends BaseRecyclerAdapter<DeviceFunctionBean> {

    public FunctionListAdapter(Context context) {
        super(context, R.layout.item_device_function);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, DeviceFunctionBean item) {
        RoundImageView bg = (RoundImageView) holder.getView(R.id.iv_bg);
        TextView title = (TextView) holder.getView(cn.smssdk.gui.R.id.tv_title);
        TextView des = (TextView) holder.getView(R.id.tv_des);
        ImageView lock = (ImageView) holder.getView(R.id.iv_lock);

        // The lock state is set on every bind, so a recycled row never keeps the lock icon of the
        // item it showed before.
        ViewUtils.fillVisibleOrGone(item.isLock(), lock);

        title.setText(item.getTitle());
        des.setText(item.getDes());

        // The listener is replaced on each bind, so a tap on a reused row calls invoke on the
        // current item.
        holder.itemView.setOnClickListener(v -> item.invoke());
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        return new ViewHolder(mInflater.inflate(R.layout.item_device_function, parent, false));
    }

    private static class ViewHolder extends BaseRecyclerViewHolder {
        ViewHolder(View itemView) {
            super(itemView);

            ImageView bg = itemView.findViewById(R.id.iv_icon);
            TextView title = itemView.findViewById(cn.smssdk.gui.R.id.tv_title);
            TextView des = itemView.findViewById(R.id.tv_des);
            ImageView lock = itemView.findViewById(R.id.iv_lock);
        }
    }
}
