/*
 * Shows DeviceFunctionBean items as quick-setting rows from item_quick_setting_new.
 * onCreateViewHolder builds a ViewHolder that finds the icon, title, description and lock views
 * once per row. convert then reuses those fields on every bind to set the icon resource, lock
 * visibility, text and click action. The description view is hidden whenever the bean's
 * description is empty.
 */
package com.bririrex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.bean.DeviceFunctionBean;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

public class QuickSettingAdapter extends BaseRecyclerAdapter<DeviceFunctionBean> {

    public QuickSettingAdapter(Context context) {
        super(context,R.layout.item_quick_setting_new);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, DeviceFunctionBean item) {
        // Holders not built by this adapter's onCreateViewHolder are left unbound instead of
        // failing on the cast.
        if(holder instanceof ViewHolder) {
            ViewHolder h = (ViewHolder) holder;
            h.icon.setImageResource(item.getIconSrcId());

            ViewUtils.fillVisibleOrGone(item.isLock(), h.lock);

            h.title.setText(item.getTitle());

            String des = item.getDes();
            // Visibility follows the description on every bind, so an empty description hides the
            // line instead of leaving an old or blank one.
            ViewUtils.fillVisibleOrGone(!TextUtils.isEmpty(des), h.des);
            h.des.setText(des);

            // Setting the listener on each bind makes a recycled row act for its current item.
            h.itemView.setOnClickListener(v -> item.invoke());
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_quick_setting_new, parent, false));
    }

    /**
     * Caches the row's views at inflation, so convert does no findViewById on each scroll.
     */
    private static class ViewHolder extends BaseRecyclerViewHolder {

        ImageView icon;
        TextView title;
        TextView des;
        ImageView lock;

        ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(cn.smssdk.gui.R.id.tv_title);
            des = itemView.findViewById(R.id.tv_des);
            lock = itemView.findViewById(R.id.iv_lock);
        }
    }
}
