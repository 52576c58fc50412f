/*
 * Provides the shared binding for store wares: cover, name, status icon and an optional selection
 * border, with each tap going through selectBean to the subclass's onClick and then a full
 * refresh. The touch mode from getTouchMode decides whether a tapped ware stays selected.
 * selectBeanByCode chooses an initial ware by code, by in-use status, or by falling back to the
 * first item.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundImageView;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

public abstract class PiStoreBaseAdapter extends BaseRecyclerAdapter<WareDetailInfoBean> {

    /**
     * Read once in the constructor, before subclass fields are assigned, so getTouchMode overrides
     * must return a constant rather than depend on subclass state.
     */
    private final TouchMode touchMode;

    @Nullable
    private WareDetailInfoBean selectedBean;

    public PiStoreBaseAdapter(Context context, int layoutId) {
        super(context, layoutId);
        touchMode = getTouchMode();
    }

    protected TouchMode getTouchMode() {
        return TouchMode.CLICK;
    }

    public enum TouchMode {
        CLICK,
        SELECT;
    }

    protected abstract void onClick(int position, WareDetailInfoBean item);

    protected boolean isSelected(WareDetailInfoBean bean) {
        // Selection is matched by code, not identity, so any bean carrying the selected code
        // counts as selected.
        return selectedBean != null && selectedBean.getCode().equals(bean.getCode());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectBean(int position, WareDetailInfoBean bean) {
        // In CLICK mode the selection is cleared on every tap, so isSelected stays false and no
        // border is shown.
        selectedBean = touchMode == TouchMode.CLICK ? null : bean;

        onClick(position, bean);
        notifyDataSetChanged();
    }

    /**
     * 需要选中一个
     */
    public void selectBeanByCode(String code) {
        // With an empty code, the first ware in use (status 1) is chosen; otherwise the first ware
        // whose code matches. If none qualifies the first item is chosen, and an empty list
        // selects nothing. Example: statuses 0, 1, 0 and an empty code select position 1.
        WareDetailInfoBean first = null;
        for (int i = 0; i < mData.size(); i++) {
            WareDetailInfoBean item = mData.get(i);
            if (i == 0) {
                first = item;
            }
            if (TextUtils.isEmpty(code)) {
                if (item.getCurrentStatus() == 1) {
                    // 已使用
                    selectBean(i, item);
                    return;
                }
            } else {
                if (item.getCode().equals(code)) {
                    selectBean(i, item);
                    return;
                }
            }
        }
        if (first != null) {
            selectBean(0, first);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, WareDetailInfoBean bean) {
        RoundImageView ivCover = holder.getView(R.id.iv_cover);
        TextView tvName = holder.getView(cn.smssdk.gui.R.id.tv_name);
        ImageView ivStatusImg = holder.getView(R.id.iv_status);
        // 选中
        if (getTouchMode() == TouchMode.SELECT) {
            ivCover.setStrokeWidth(2);
            ivCover.setStrokeColor(isSelected(bean) ? Color.parseColor("#F4A75E") : Color.TRANSPARENT);
        }
        int currentStatus = bean.getCurrentStatus();
        // 封面
        GlideUtils.loadImageWithDiskCacheAll(mContext, bean.getCoverPath(),
                getPlaceholderSrcId(), ivCover);
        tvName.setText(bean.getName());

        int wareLabel = PiStoreUtils.getWareLabel(bean.getLabel());

        // Same status mapping as the boot tone list: label or cleared image for 0, in-use icon for
        // 1, label or lock icon for 2.
        switch (currentStatus) {
            case 0:
                // 未使用
                ivStatusImg.setImageResource(Math.max(wareLabel, 0));
                break;
            case 1:
                // 已使用
                ivStatusImg.setImageResource(R.drawable.ic_pi_store_item_use);
                break;
            case 2:
                // 未拥有
                ivStatusImg.setImageResource(wareLabel > 0 ? wareLabel : R.drawable.ic_pi_store_item_lock);
                break;
        }
        holder.itemView.setOnClickListener(v -> selectBean(position, bean));
    }

    @DrawableRes
    protected int getPlaceholderSrcId() {
        return R.drawable.ic_media_cover_default;
    }
}
