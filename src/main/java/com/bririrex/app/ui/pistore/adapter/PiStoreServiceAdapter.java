/*
 * Shows service wares in a staggered grid as a mix of group-title rows and ware rows, with a
 * single empty-state row when the list has no data. Ware rows render cover, label, name, price and
 * buyer count, and style the buy button from the selected device's warranty activity rule. On
 * click, warranty, flow-card and flow wares are offered to the ServiceCallback first; otherwise
 * the row falls back to a web link, a detail page or an upgrade toast.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.common.bean.IItem;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.bean.WareGroupTitle;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreServiceChildViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.DividerView;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.Objects;

public class PiStoreServiceAdapter extends BaseRecyclerAdapter<IItem> {
    /**
     * TYPE_EMPTY is used only when the data list is empty; otherwise the item's class picks
     * TYPE_TITLE or TYPE_ITEM.
     */
    public final static int TYPE_EMPTY = 0;
    public final static int TYPE_TITLE = 1;
    public final static int TYPE_ITEM = 2;

    /**
     * This callback is optional; while it is null, selectItemSpecial returns false and special
     * wares take the normal click route.
     */
    private ServiceCallback callback;
    private final PiStoreServiceChildViewModel viewModel;

    public PiStoreServiceAdapter(Context context, PiStoreServiceChildViewModel viewModel) {
        super(context, 0);
        this.viewModel = viewModel;
    }

    /**
     * Returns true when the callback handled the ware, matched by its code against three fixed
     * strings; the click listener then skips its own routing.
     */
    private boolean selectItemSpecial(WareInfoBean wareInfoBean) {
        if (callback == null) {
            return false;
        }
        if (Objects.equals(wareInfoBean.getCode(), "warranty")) {
            callback.selectWarranty(wareInfoBean);
            return true;
        }
        if (Objects.equals(wareInfoBean.getCode(), "flowCard")) {
            callback.selectFlowCard(wareInfoBean);
            return true;
        }
        if (Objects.equals(wareInfoBean.getCode(), "flow")) {
            callback.selectFlow(wareInfoBean);
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the empty view can show: 0 items gives a count of
        // 1, while 5 items gives 5.
        return mData.size() > 0 ? mData.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.size() <= 0) {
            return TYPE_EMPTY;
        }
        // Only WareGroupTitle items are titles; every other IItem is treated as a WareInfoBean,
        // which convert casts it to.
        return getItem(position) instanceof WareGroupTitle ? TYPE_TITLE : TYPE_ITEM;
    }

    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, IItem item) {
        // Binding dispatches on the holder class, so an EmptyViewHolder row binds nothing.
        if (holder instanceof ServiceWareItemViewHolder) {
            ((ServiceWareItemViewHolder) holder).updateView((WareInfoBean) item);
        } else if (holder instanceof WareTitleViewHolder) {
            ((WareTitleViewHolder) holder).updateView((WareGroupTitle) item);
        }
    }

    @Override
    public @NonNull
    BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(mInflater.inflate(R.layout.comm_empty_layout, parent, false));
        } else if (viewType == TYPE_TITLE) {
            return new WareTitleViewHolder(mInflater.inflate(R.layout.item_pi_store_service_ware_title, parent, false));
        } else {
            return new ServiceWareItemViewHolder(mInflater.inflate(R.layout.item_service_ware, parent, false));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerViewHolder holder) {
        // Title and empty rows span every column. The cast below means this adapter only works
        // under a StaggeredGridLayoutManager; any other layout manager throws ClassCastException.
        super.onViewAttachedToWindow(holder);
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan((holder.getItemViewType() == TYPE_TITLE || holder.getItemViewType() == TYPE_EMPTY));
    }

    public class ServiceWareItemViewHolder extends BaseRecyclerViewHolder {
        private final ImageView        ivWareCover;
        private final ImageView        ivWareTag;
        private final TextView         tvWareTitle;
        private final TextView         tvWareDesc;
        private final PiStoreSaleView  saleView;
        private final TextView         tvBuyCount;
        private final TextView         tvBuy;
        private final ImageView        ivNaviArrow;

        public ServiceWareItemViewHolder(View itemView) {
            super(itemView);
            ivWareCover = itemView.findViewById(R.id.iv_ware_cover);
            ivWareTag = itemView.findViewById(R.id.iv_ware_tag);
            tvWareTitle = itemView.findViewById(R.id.tv_ware_title);
            tvWareDesc = itemView.findViewById(R.id.tv_ware_desc);
            saleView = itemView.findViewById(R.id.sale_view);
            tvBuyCount = itemView.findViewById(R.id.tv_buy_count);
            tvBuy = itemView.findViewById(R.id.tv_buy);
            ivNaviArrow = itemView.findViewById(R.id.iv_navi_arrow_right);
        }

        /**
         * Only a warranty ware shown for a real device (uuid other than dev_all) can get a
         * non-default button. A nonzero activity rule type gives the red buy button, and a
         * warranty status of 2 gives the activated label with no background. Anything else,
         * including a null rule, gives the gray buy button, while every other ware gets the red
         * buy button.
         */
        private void updateBuyBtnView(WareInfoBean coverInfo) {
            Device selectDevice = viewModel.getSelectDevice();
            if (Objects.equals(coverInfo.getCode(), "warranty") && !Objects.equals(selectDevice.devUuid, "dev_all")) {
                WareActivityRule wareActivityRule = selectDevice.getWareActivityRule();
                if (wareActivityRule != null) {
                    if (wareActivityRule.getActivityRuleType() != 0) {
                        tvBuy.setText(R.string.label_buy);
                        tvBuy.setTextColor(ContextCompat.getColor(tvBuy.getContext(), R.color.white_full));
                        tvBuy.setBackgroundResource(R.drawable.bg_buy_red_round_btn);
                        // Each styled branch returns early so the gray fallback below cannot
                        // overwrite it.
                        return;
                    } else if (wareActivityRule.repair.warrantyStatus == 2) {
                        tvBuy.setText(R.string.label_activated);
                        tvBuy.setTextColor(ContextCompat.getColor(tvBuy.getContext(), R.color.color_e9ad6e));
                        tvBuy.setBackgroundResource(0);
                        return;
                    }
                }
                tvBuy.setText(R.string.label_buy);
                tvBuy.setTextColor(ContextCompat.getColor(tvBuy.getContext(), R.color.color_5a5a5a));
                tvBuy.setBackgroundResource(R.drawable.bg_buy_gray_round_btn);
            } else {
                tvBuy.setText(R.string.label_buy);
                tvBuy.setTextColor(ContextCompat.getColor(tvBuy.getContext(), R.color.white_full));
                tvBuy.setBackgroundResource(R.drawable.bg_buy_red_round_btn);
            }
        }

        /**
         * Called on each bind; the click listener is set again every time so a recycled holder
         * acts on the ware it now shows.
         */
        public void updateView(WareInfoBean info) {
            Context context = ivWareCover.getContext();
            GlideUtils.loadImage(
                    context,
                    info.getBackgroundPath(),
                    R.drawable.ic_media_cover_default,
                    ivWareCover);
            ivWareTag.setImageResource(PiStoreUtils.getWareLabel(info.getLabel()));
            tvWareTitle.setText(info.getName());
            tvWareDesc.setText(info.getDes());
            saleView.updateView(info.getPoints(), info.getSalePrice(), info.getOriPrice());
            // A ware with zero points and zero sale price counts as a participation item, and the
            // count line uses the participate wording. The two fillVisibleOrGone calls get
            // opposite flags, switching the buy group and the arrow-and-description group in
            // opposite directions.
            boolean isParticipate = info.getPoints() == 0 && info.getSalePrice() == 0;
            tvBuyCount.setText(String.format(context.getString(isParticipate ? R.string.tips_participate_count : R.string.tips_buyers_count), info.getNumber()));
            ViewUtils.fillVisibleOrGone(!isParticipate, tvBuy, saleView, tvBuyCount);
            ViewUtils.fillVisibleOrGone(isParticipate, ivNaviArrow, tvWareDesc);
            // The buy button is styled regardless of isParticipate.
            updateBuyBtnView(info);
            itemView.setOnClickListener(v -> {
                // Special codes go to the callback first. Otherwise a non-empty ad link opens a
                // web page, types 2 and 3 open the ware detail page, and any other type shows a
                // long toast.
                if (selectItemSpecial(info)) {
                    return;
                }
                if (!TextUtils.isEmpty(info.getAdLink())) {
                    CommonIntents.toWeb(itemView.getContext(), info.getAdLink());
                } else if (info.getType() == 2 || info.getType() == 3) {
                    PiStoreIntents.routeToPiStoreWareDetail(context, info);
                } else {
                    VToast.makeLong("请升级最新app版本");
                }
            });
        }
    }

    /**
     * Binds a group title row; the constructor is private, so only this adapter creates it.
     */
    public static class WareTitleViewHolder extends BaseRecyclerViewHolder {
        private final DividerView dividerView;

        public void updateView(WareGroupTitle title) {
            dividerView.setTextStr(title.getTitle());
        }

        private WareTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.divider_title);
        }
    }

    /**
     * Fixed empty-state row whose image and text are set once in the constructor and never
     * rebound.
     */
    private static class EmptyViewHolder extends BaseRecyclerViewHolder {
        private EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView ivEmpty = itemView.findViewById(R.id.iv_empty);
            TextView emptyView = itemView.findViewById(R.id.empty_view);
            ivEmpty.setImageResource(R.drawable.pic_story_list_empty);
            emptyView.setText(emptyView.getContext().getString(R.string.title_ips_no_data));
        }
    }

    /**
     * Implemented by the host to handle the three special ware codes; the row click calls one of
     * these instead of the default routing.
     */
    public interface ServiceCallback {
        void selectWarranty(WareInfoBean infoBean);
        void selectFlowCard(WareInfoBean infoBean);
        void selectFlow(WareInfoBean infoBean);
    }
}
