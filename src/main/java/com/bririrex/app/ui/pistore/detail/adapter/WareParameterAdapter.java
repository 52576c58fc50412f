/*
 * Renders the product parameter panel from one mixed IItem list: group titles, selectable
 * parameter labels and a quantity selector. getItemViewType maps each item's class to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and convert casts the item to the
 * type that holder expects. The adapter only displays the selection, inventory and count state
 * stored on the items. User actions go to the view model: a label tap calls
 * handleSelectWareParameter, and a quantity change stores the new value on the item before calling
 * handleSelectWareCount.
 */
package com.bririrex.app.ui.pistore.detail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundTextView;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailTypeBean;
import com.bririrex.app.sdk.common.bean.IItem;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.bean.WareDetailParameterCount;
import com.bririrex.app.ui.pistore.bean.WareDetailParameterGroup;
import com.bririrex.app.ui.pistore.detail.viewmodel.PiStoreWareDetailViewModel;
import com.bririrex.app.ui.pistore.widget.WareCountSelectView;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

/**
 * describe : 商品参数适配器
 **/
public class WareParameterAdapter extends BaseRecyclerAdapter<IItem> {
    public final static int TYPE_TITLE = 1;
    public final static int TYPE_LABEL = 2;
    public final static int TYPE_COUNT = 3;
    private final PiStoreWareDetailViewModel viewModel;

    public WareParameterAdapter(Context context, PiStoreWareDetailViewModel viewModel) {
        // Layout id 0 is passed because onCreateViewHolder is overridden and inflates a layout per
        // view type.
        super(context, 0);
        this.viewModel = viewModel;
    }

    @Override
    public int getItemViewType(int position) {
        IItem item = getItem(position);
        if (item instanceof WareDetailParameterGroup) {
            return TYPE_TITLE;
        }
        if (item instanceof WareDetailParameterCount) {
            return TYPE_COUNT;
        }
        // Every item that is neither a group nor a count falls here, so it must be a
        // WareDetailTypeBean for the cast in convert to succeed.
        return TYPE_LABEL;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, IItem item) {
        // Dispatches on the holder's class rather than the item's; the two match because both come
        // from getItemViewType for the same position.
        if (holder instanceof ParameterTitleViewHolder) {
            ((ParameterTitleViewHolder) holder).updateView((WareDetailParameterGroup) item);
        } else if (holder instanceof ParameterItemViewHolder) {
            ((ParameterItemViewHolder) holder).updateView((WareDetailTypeBean) item);
        } else if (holder instanceof ParameterCountViewHolder) {
            ((ParameterCountViewHolder) holder).updateView((WareDetailParameterCount) item);
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = mInflater.inflate(R.layout.item_ware_parameter_title_layout, parent, false);
            return new ParameterTitleViewHolder(view);
        }
        if (viewType == TYPE_COUNT) {
            View view = mInflater.inflate(R.layout.item_ware_parameter_count, parent, false);
            return new ParameterCountViewHolder(view);
        }
        View view = mInflater.inflate(R.layout.item_ware_parameter_layout, parent, false);
        return new ParameterItemViewHolder(view);
    }


    /**
     * Static because it needs no view model, whereas the two holders below are inner classes so
     * their listeners can reach viewModel.
     */
    private static class ParameterTitleViewHolder extends BaseRecyclerViewHolder {
        private final TextView tvTitle;

        public ParameterTitleViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(cn.smssdk.gui.R.id.tv_title);
        }

        public void updateView(WareDetailParameterGroup itemData) {
            tvTitle.setText(itemData.getName());
        }
    }


    private class ParameterItemViewHolder extends BaseRecyclerViewHolder {
        private final RoundTextView tvParameterName;
        private final TextView tvParameterTag;

        public ParameterItemViewHolder(View view) {
            super(view);
            tvParameterName = view.findViewById(R.id.tv_parameter_name);
            tvParameterTag = view.findViewById(R.id.tv_parameter_tag);
        }

        public void updateView(WareDetailTypeBean itemData) {
            tvParameterName.setText(itemData.getDetailName());
            Context context = tvParameterName.getContext();
            // Selected labels get a 1 px stroke with orange text, stroke and background;
            // unselected ones get no stroke, black text and a grey background, and the tag
            // background changes to match.
            if (itemData.isSelect()) {
                tvParameterName.setStrokeWidth((float) 1);
                tvParameterName.setTextColor(ContextCompat.getColor(context, R.color.color_ff7b00));
                tvParameterName.setStrokeColor(ContextCompat.getColor(context, R.color.color_f4a75e));
                tvParameterName.setBackgroundColor(ContextCompat.getColor(context, R.color.color_fff2e5));
                tvParameterTag.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ff9734));
            } else {
                tvParameterName.setStrokeWidth((float) 0);
                tvParameterName.setStrokeColor(Color.TRANSPARENT);
                tvParameterName.setTextColor(ContextCompat.getColor(context, R.color.black_full));
                tvParameterName.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f2f2));
                tvParameterTag.setBackgroundColor(ContextCompat.getColor(context, R.color.color_c6c6c6));
            }
            // The tag is visible only when isInventory() returns false.
            ViewUtils.fillVisibleOrGone(!itemData.isInventory(), tvParameterTag);
            // The listener is set again on every bind so a recycled view calls the view model with
            // its current item, not one from an earlier bind.
            tvParameterName.setOnClickListener(view -> viewModel.handleSelectWareParameter(itemData));
        }
    }

    private class ParameterCountViewHolder extends BaseRecyclerViewHolder {
        private final TextView tvCountStatus;
        private final WareCountSelectView selectCountView;

        public ParameterCountViewHolder(View view) {
            super(view);
            tvCountStatus = view.findViewById(R.id.tv_count_status);
            selectCountView = view.findViewById(R.id.count_select_view);
        }

        public void updateView(WareDetailParameterCount itemData) {
            // Min, max and the current value are pushed together, so the selector is reset from
            // the item's stored state on each bind.
            selectCountView.updateView(itemData.getMin(), itemData.getMax(), itemData.getCurValue());
            selectCountView.setValueChangeAction(integer -> {
                // A null value from the selector is stored as 0, then the updated item is handed
                // to the view model.
                int value = integer != null ? integer : 0;
                itemData.setCurValue(value);
                viewModel.handleSelectWareCount(itemData);
            });
            // For example, a max of 0 shows label_count_no_ample, and any max above 0 shows
            // label_count_ample.
            tvCountStatus.setText(itemData.getMax() > 0 ? R.string.label_count_ample : R.string.label_count_no_ample);
        }
    }
}
