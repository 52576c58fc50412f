/*
 * Binds a list of DeviceFunctionBean items, given at construction, into item_skill_music rows.
 * There is no holder override, so convert fetches each view through holder.getView on every bind.
 * It then sets the icon, lock visibility, title and description, and makes a tap call the bean's
 * invoke.
 */
package com.bririrex.app.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.bean.DeviceFunctionBean;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

public class SkillMusicAdapter extends BaseRecyclerAdapter<DeviceFunctionBean> {

    public SkillMusicAdapter(Context context, List<DeviceFunctionBean> data) {
        super(context, R.layout.item_skill_music, data);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, DeviceFunctionBean item) {
        ImageView icon = (ImageView) holder.getView(R.id.iv_icon);
        TextView title = (TextView) holder.getView(cn.smssdk.gui.R.id.tv_title);
        TextView des = (TextView) holder.getView(R.id.tv_des);
        ImageView lock = (ImageView) holder.getView(R.id.iv_lock);

        icon.setImageResource(item.getIconSrcId());

        // The lock icon is toggled on every bind, so a reused row reflects the current item's
        // isLock flag.
        ViewUtils.fillVisibleOrGone(item.isLock(), lock);

        title.setText(item.getTitle());
        des.setText(item.getDes());

        // The click action is rebound each time, so the tap always reaches the item now shown.
        holder.itemView.setOnClickListener(v -> {
            item.invoke();
        });
    }
}
