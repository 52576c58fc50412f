/*
 * Renders a user's store orders in a RecyclerView and shows one placeholder row when there are no
 * orders. The adapter picks one of two view types from whether mData holds any items.
 * onCreateViewHolder inflates either the empty layout or the order card, and convert hands each
 * order bean to the order holder. The order holder fills four sections: ware summary, order
 * details, logistics and amounts. It then applies the expand flag stored on the bean itself, so a
 * card keeps its toggled state when a recycled holder rebinds it.
 */
package com.bririrex.app.ui.pistore.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailTypeBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.FlowLayout;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;
import java.util.Objects;

public class MineOrderAdapter extends BaseRecyclerAdapter<WareOrderDetailBean> {

    /**
     * View type for a real order card, used whenever at least one order is loaded.
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * View type for the single placeholder row, used only while the order list is empty.
     */
    public static final int TYPE_EMPTY = 1;

    public MineOrderAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the placeholder has a position to occupy; for
        // example 0 orders gives 1 row and 3 orders give 3 rows.
        return mData.size() > 0 ? mData.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on list size, never on position, so every row is either an order
        // card or the one placeholder.
        if (mData.size() > 0) {
            return TYPE_NORMAL;
        }
        return TYPE_EMPTY;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, WareOrderDetailBean wareOrder) {
        // The placeholder holder has no order fields, so only order holders are bound with data.
        if (holder instanceof OrderItemViewHolder) {
            ((OrderItemViewHolder) holder).updateView(wareOrder);
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // Inflated with parent but not attached, leaving attachment to the RecyclerView.
            return new EmptyViewHolder(mInflater.inflate(R.layout.comm_empty_layout, parent, false));
        }
        return new OrderItemViewHolder(mInflater.inflate(R.layout.item_order_info, parent, false));
    }

    private static class EmptyViewHolder extends BaseRecyclerViewHolder {

        /**
         * The placeholder image and text are fixed, so they are set once here rather than on each
         * bind.
         */
        private EmptyViewHolder(View itemView) {
            super(itemView);
            ImageView iv = itemView.findViewById(R.id.iv_empty);
            TextView tv = itemView.findViewById(R.id.empty_view);
            iv.setImageResource(R.drawable.pic_story_list_empty);
            tv.setText(tv.getContext().getString(R.string.title_ips_no_data));
        }
    }

    /**
     * Holds one order card; every bind rewrites all sections, so no value from a previously shown
     * order should survive a rebind.
     */
    private static class OrderItemViewHolder extends BaseRecyclerViewHolder {
        //头底部
        private final TextView tvOrderTimeTop,tvWareStatus;

        private final ImageView ivWareCover;
        private final TextView tvWareTitle, tvWareCount,tvBuyPrice,tvApplyRepair;
        private final FlowLayout flowParameter;


        // 订单详情
        private final TextView tvOrderNumber, tvOrderTime, tvOrderPayType, tvOrderPayTime;
        // 物流信息
        private final TextView tvDeliveryTimeTitle, tvDeliveryMessage, tvDeliveryTime, tvLogisticsNumberTitle, tvLogisticsNumber, tvCopyLogisticsNumber,tvLogisticsInfo, tvCheckLogisticsInfo;
        // 金额信息
        private final TextView tvOrderOriginPrice, tvOrderWareCount, tvOrderPointDeductTitle, tvOrderPointDeduct, tvOrderCouponTitle, tvOrderCoupon, tvOrderFreight, tvOrderActualAmount, tvOrderGivePoint;

        private final ImageView ivDownArrow;

        private final View vLine1, vLine2, vLine3;
        private final ViewGroup includeMineOrderDetailInfo, includeMineOrderLogisticsInfo, includeMineOrderAmountInfo;

        /**
         * Looks up every child view once so that binding a recycled card needs no further
         * findViewById calls.
         */
        public OrderItemViewHolder(View view) {
            super(view);

            tvOrderTimeTop = view.findViewById(R.id.tv_order_time_top);
            tvWareStatus = view.findViewById(R.id.tv_ware_status);

            ivWareCover = view.findViewById(R.id.iv_ware_cover);
            tvWareTitle = view.findViewById(R.id.tv_ware_title);
            tvWareCount = view.findViewById(R.id.tv_ware_count);
            flowParameter = view.findViewById(R.id.flow_parameter);
            tvBuyPrice = view.findViewById(R.id.tv_buy_price);
            tvApplyRepair = view.findViewById(R.id.tv_apply_repair);
            //订单信息
            tvOrderNumber = view.findViewById(R.id.tv_order_number);
            tvOrderTime = view.findViewById(R.id.tv_order_time);
            tvOrderPayType = view.findViewById(R.id.tv_order_pay_type);
            tvOrderPayTime = view.findViewById(R.id.tv_order_pay_time);
            tvDeliveryTimeTitle = view.findViewById(R.id.tv_delivery_time_title);
            tvDeliveryMessage = view.findViewById(R.id.tv_delivery_message);
            tvDeliveryTime = view.findViewById(R.id.tv_delivery_time);
            tvLogisticsNumberTitle = view.findViewById(R.id.tv_logistics_number_title);
            tvLogisticsNumber = view.findViewById(R.id.tv_logistics_number);
            tvCopyLogisticsNumber = view.findViewById(R.id.tv_copy_logistics_number);
            tvLogisticsInfo =  view.findViewById(R.id.tv_logistics_info);
            tvCheckLogisticsInfo = view.findViewById(R.id.tv_check_logistics_info);
            //金额信息
            tvOrderOriginPrice = view.findViewById(R.id.tv_order_origin_price);
            tvOrderWareCount = view.findViewById(R.id.tv_order_ware_count);
            tvOrderPointDeductTitle = view.findViewById(R.id.tv_order_point_deduct_title);
            tvOrderPointDeduct = view.findViewById(R.id.tv_order_point_deduct);
            tvOrderCouponTitle = view.findViewById(R.id.tv_order_coupon_title);
            tvOrderCoupon = view.findViewById(R.id.tv_order_coupon);
            tvOrderFreight = view.findViewById(R.id.tv_order_freight);
            tvOrderActualAmount = view.findViewById(R.id.tv_order_actual_amount);
            tvOrderGivePoint = view.findViewById(R.id.tv_order_give_point);
            //下箭头
            ivDownArrow = view.findViewById(R.id.iv_down_arrow);
            // 分隔线
            vLine1 = view.findViewById(R.id.v_line1);
            vLine2 = view.findViewById(R.id.v_line2);
            vLine3 = view.findViewById(R.id.v_line3);
            // 分块信息的ViewGroup
            includeMineOrderDetailInfo = view.findViewById(R.id.include_mine_order_detail_info);
            includeMineOrderLogisticsInfo = view.findViewById(R.id.include_mine_order_logistics_info);
            includeMineOrderAmountInfo = view.findViewById(R.id.include_mine_order_amount_info);
        }

        /**
         * Inflates one parameter chip and appends it to the flow layout; callers must clear the
         * layout first or chips from earlier binds remain.
         */
        private void buildFlowTextView(FlowLayout parent, String content) {
            TextView tvParameter = (TextView) View.inflate(parent.getContext(), R.layout.item_ware_parameter_text, null);
            tvParameter.setText(content);
            parent.addView(tvParameter);
        }

        /**
         * The arrow icon and all section visibility follow the bean's expand flag. The logistics
         * block also needs an address: an expanded order with a null address shows details and
         * amounts while the logistics block and its line stay gone.
         */
        private void expandOrder(WareOrderDetailBean wareOrderDetailBean) {
            ivDownArrow.setImageResource(wareOrderDetailBean.isExpand() ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
            ViewUtils.fillVisibleOrGone(wareOrderDetailBean.isExpand(), vLine1, vLine3, includeMineOrderDetailInfo, includeMineOrderAmountInfo);
            ViewUtils.fillVisibleOrGone(wareOrderDetailBean.isExpand() && wareOrderDetailBean.getAddress() != null, includeMineOrderLogisticsInfo, vLine2);
        }

        // 更新物流信息
        private void updateAddressView(WareOrderDetailBean wareOrderDetailBean){

            // OR-ing the underline flag keeps the paint's existing flags; repeating it on each
            // bind changes nothing further.
            tvCheckLogisticsInfo.getPaint().setFlags(tvCheckLogisticsInfo.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ReceiptAddress address = wareOrderDetailBean.getAddress();
            // Without an address the whole logistics block and its separator are hidden and no
            // text or listener in it is updated.
            if (address == null) {
                ViewUtils.fillVisibleOrGone(false, includeMineOrderLogisticsInfo, vLine2);
            } else {
                ViewUtils.fillVisibleOrGone(true, includeMineOrderLogisticsInfo, vLine2);
                // The delivery time row appears only for a positive time; the text is still
                // formatted when it is hidden.
                ViewUtils.fillVisibleOrGone(address.getDeliveryTime() > 0, tvDeliveryTimeTitle, tvDeliveryTime);
                tvDeliveryTime.setText(TimeUtils.formatDateDesc(address.getDeliveryTime()));
                // The number row and copy button need a delivery number. The check link also needs
                // a delivery status, because that status is opened as the web target.
                ViewUtils.fillVisibleOrGone(!TextUtils.isEmpty(address.getDeliveryNo()), tvLogisticsNumberTitle, tvLogisticsNumber, tvCopyLogisticsNumber);
                ViewUtils.fillVisibleOrGone(!TextUtils.isEmpty(address.getDeliveryStatus()) && !TextUtils.isEmpty(address.getDeliveryNo()), tvCheckLogisticsInfo);

                tvLogisticsNumber.setText(address.getDeliveryNo());
                tvLogisticsInfo.setText(PiStoreUtils.getWareStatusDesc(wareOrderDetailBean.getWareStatus()));
                // District and detail are joined with no space; recipient name and phone follow,
                // separated by single spaces.
                tvDeliveryMessage.setText(address.getDistrict() + address.getDetail() + " " + address.getRealname() + " " + address.getPhoneNo());
                // 复制
                tvCopyLogisticsNumber.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(address.getDeliveryNo())) {
                        // The toast is shown before the share call, and both are skipped when the
                        // number is empty.
                        VToast.makeLong(R.string.string_cpoy);
                        ShareUtils.getInstance().shareLink(tvCopyLogisticsNumber.getContext(), address.getDeliveryNo());
                    }
                });
                // 查看
                tvCheckLogisticsInfo.setOnClickListener(v -> CommonIntents.toWeb(tvCheckLogisticsInfo.getContext(), address.getDeliveryStatus()));
            }
        }

        private void updateOrderAmountView(WareOrderDetailBean wareOrderDetailBean) {
            // Amounts are appended as the bean returns them, with no formatting or rounding here.
            tvOrderOriginPrice.setText(new StringBuilder().append("¥").append(wareOrderDetailBean.getWareOriPrice()));
            tvOrderWareCount.setText(new StringBuilder().append("x").append(wareOrderDetailBean.getWareNum()));
            // Reads as the number of points used followed by the localized deduction label.
            tvOrderPointDeductTitle.setText(new StringBuilder().append(wareOrderDetailBean.getUsePoints()).append(tvOrderPointDeductTitle.getContext().getString(R.string.label_point_deduct)));
            tvOrderPointDeduct.setText(new StringBuilder().append("-¥").append(wareOrderDetailBean.getPointDisCountFee()));
            // The coupon title and value are shown or hidden together, depending on whether the
            // order carries a coupon.
            if (wareOrderDetailBean.getWareCoupon() != null) {
                tvOrderCouponTitle.setVisibility(View.VISIBLE);
                tvOrderCoupon.setVisibility(View.VISIBLE);
                tvOrderCoupon.setText(new StringBuilder().append("-¥").append(wareOrderDetailBean.getWareCoupon().getAmount()));
            } else {
                tvOrderCouponTitle.setVisibility(View.GONE);
                tvOrderCoupon.setVisibility(View.GONE);
            }
            tvOrderFreight.setText(new StringBuilder().append("¥").append(wareOrderDetailBean.getTransCost()));
            tvOrderActualAmount.setText(new StringBuilder().append("¥").append(wareOrderDetailBean.getPayableFee()));
            // Points granted for the order are shown next to the localized label.
            tvOrderGivePoint.setText(new StringBuilder().append(wareOrderDetailBean.getGivePoints()).append(tvOrderGivePoint.getContext().getString(R.string.mine_lable_gold)));
        }

        //更新订单详情
        private void updateOrderDetailView(WareOrderDetailBean wareOrderDetailBean) {
            // Creation time and pay time both go through the same date formatter as the header
            // time.
            tvOrderNumber.setText(wareOrderDetailBean.getOrderId());
            tvOrderTime.setText(TimeUtils.formatDateDesc(wareOrderDetailBean.getCreateTime()));
            // The channel value is mapped to a display string by PiStoreUtils.
            tvOrderPayType.setText(PiStoreUtils.getPayChannelDesc(wareOrderDetailBean.getChannel()));
            tvOrderPayTime.setText(TimeUtils.formatDateDesc(wareOrderDetailBean.getPayTime()));
        }

        private void updateWareInfoView(WareOrderDetailBean wareOrderDetailBean){
            // Header time and status are filled before the null check, so they show even when
            // detail info is missing.
            tvOrderTimeTop.setText(TimeUtils.formatDateDesc(wareOrderDetailBean.getCreateTime()));
            tvWareStatus.setText(PiStoreUtils.getWareStatusDesc(wareOrderDetailBean.getWareStatus()));

            WareDetailInfoBean wareDetailInfoBean = wareOrderDetailBean.getWareDetailInfo();
            WareInfoBean wareInfoBean = wareOrderDetailBean.getWareInfo();
            // Without detail info, the ware section is cleared and only the creation time and
            // status at the top are filled.
            if (wareDetailInfoBean == null) {
                ivWareCover.setBackgroundColor(Color.TRANSPARENT);
                ivWareCover.setImageDrawable(null);
                tvWareTitle.setText("");
                tvWareCount.setText("");
                tvBuyPrice.setText("");
                flowParameter.removeAllViews();
                return;
            }
            // Count and service link appear only for actual wares; when either is hidden its text
            // and listener are still set below.
            ViewUtils.fillVisibleOrGone(wareDetailInfoBean.isActualWare(), tvWareCount,tvApplyRepair);
            // Cover images in the "watermark" group get a light grey backing; every other group
            // gets a transparent one, which resets recycled views.
            ivWareCover.setBackgroundColor(Objects.equals(wareDetailInfoBean.getGroupCode(), "watermark") ? Color.parseColor("#EBEBEB") : Color.TRANSPARENT);
            GlideUtils.loadImage(ivWareCover.getContext(), wareDetailInfoBean.getCoverPath(), 0, ivWareCover);
            // 标题
            tvWareTitle.setText(wareInfoBean != null ? wareInfoBean.getName() : wareDetailInfoBean.getName());
            tvWareCount.setText(new StringBuilder().append("x").append(wareOrderDetailBean.getWareNum()));
            // Unlike the amount section, a space follows the currency sign here.
            tvBuyPrice.setText(new StringBuilder().append("¥ ").append(wareDetailInfoBean.getOriPrice()));

            //在线客服
            tvApplyRepair.setOnClickListener((v)->{
                Context context = tvApplyRepair.getContext();
                CommonIntents.toWeb(context, context.getString(R.string.app_online_service_store_url), context.getString(R.string.online_service));
            });

            // 参数
            flowParameter.removeAllViews();
            // Each detail type becomes one chip; for example two types give two chips, and a null
            // or empty list gives a single chip with the ware name.
            List<WareDetailTypeBean> wareDetailTypeBeans = wareDetailInfoBean.getWareDetailTypes();
            if (!CollectionUtils.isNullOrEmpty(wareDetailTypeBeans)) {
                for (WareDetailTypeBean wareDetailTypeBean : wareDetailTypeBeans) {
                    buildFlowTextView(flowParameter, wareDetailTypeBean.getDetailName());
                }
            } else {
                buildFlowTextView(flowParameter, wareDetailInfoBean.getName());
            }
        }

        /**
         * Order matters: updateAddressView makes the logistics block visible whenever an address
         * exists, and expandOrder then runs last to hide it again on collapsed cards.
         */
        public void updateView(WareOrderDetailBean wareOrderDetailBean) {
            updateWareInfoView(wareOrderDetailBean);
            updateOrderDetailView(wareOrderDetailBean);
            updateAddressView(wareOrderDetailBean);
            updateOrderAmountView(wareOrderDetailBean);

            expandOrder(wareOrderDetailBean);
            // Toggling changes the bean and reapplies only visibility, without a full rebind;
            // because the flag lives on the bean, the next bind restores the same state.
            ivDownArrow.setOnClickListener((v) -> {
                wareOrderDetailBean.setExpand(!wareOrderDetailBean.isExpand());
                expandOrder(wareOrderDetailBean);
            });
        }

    }
}
