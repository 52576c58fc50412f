/*
 * A RecyclerView adapter for one coupon status that picks the item layout from that status: 2 is
 * used, 3 is expired, and anything else is usable. When there is no data it shows a single
 * placeholder row. Each coupon row has a clause section that expands on click. The open or closed
 * state is stored per adapter position in expandMap, through one CallBack shared by all holders,
 * so updateView can restore it when a holder is reused.
 */
package com.bririrex.app.ui.pistore.coupon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

/**
 * 状态：
 * 1. 可用优惠券
 * 2. 已使用
 * 3. 已过期
 */
public class MineCouponAdapter extends BaseRecyclerAdapter<CouponEntity> {

    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_NORMAL = 0;

    private final int status;
    private CallBack expandCallback = new CallBack();
    /**
     * Keys are adapter positions, not coupon ids; a position with no entry counts as collapsed.
     */
    private SparseArray<Boolean> expandMap = new SparseArray<>();


    public MineCouponAdapter(Context context, int status) {
        super(context, 0);
        this.status = status;
    }

    @Override
    public int getItemCount() {
        // With no coupons it reports one row so the placeholder appears: 0 coupons gives 1 row of
        // TYPE_EMPTY, and 5 coupons give 5 TYPE_NORMAL rows.
        return mData.size() > 0 ? mData.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.size() > 0) {
            return TYPE_NORMAL;
        }
        return TYPE_EMPTY;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, CouponEntity couponEntity) {
        // The check skips the placeholder holder, which has no coupon fields to bind.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).updateView(couponEntity);
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(mInflater.inflate(R.layout.comm_empty_layout, parent, false));
        }
        // Java matches cases regardless of order, so status 2 and 3 still get their own layouts
        // even though default is listed first; status 1 and any other value use item_mine_coupon.
        switch (status) {
            default:
                return new ItemViewHolder(mInflater.inflate(R.layout.item_mine_coupon, parent, false), expandCallback);
            case 2:
                return new ItemViewHolder(mInflater.inflate(R.layout.item_mine_coupon_used, parent, false), expandCallback);
            case 3:
                return new ItemViewHolder(mInflater.inflate(R.layout.item_mine_coupon_expired, parent, false), expandCallback);
        }
    }

    private static class ItemViewHolder extends BaseRecyclerViewHolder {

        private final TextView couponNameTv;
        private final TextView couponValidityTv;
        private final TextView couponValueTv;
        private final TextView couponTypeTv;

        private final ImageView expandIv;
        private final ViewGroup statementView;
        private final TextView statementTv;
        private CallBack expandCallback;

        /**
         * The callback is passed in because this holder is static and cannot reach the adapter's
         * expandMap directly.
         */
        public ItemViewHolder(View itemView, @NonNull CallBack expandCallback) {
            super(itemView);
            this.expandCallback = expandCallback;
            couponNameTv = itemView.findViewById(R.id.coupon_name);
            couponValidityTv = itemView.findViewById(R.id.coupon_time_limit);
            couponValueTv = itemView.findViewById(R.id.coupon_value);
            couponTypeTv = itemView.findViewById(R.id.coupon_type);

            expandIv = itemView.findViewById(R.id.coupon_clause_expand);
            statementView = itemView.findViewById(R.id.container_statement);
            statementTv = itemView.findViewById(R.id.coupon_statement);

            // The click reads the current state, stores its opposite, and updates this row at
            // once, so no adapter notify is needed.
            itemView.findViewById(R.id.container_clause).setOnClickListener(v -> {
                int key = getBindingAdapterPosition();
                boolean shouldExpand = this.expandCallback.hasExpand(key);
                this.expandCallback.expand(key, !shouldExpand);
                updateExpand(!shouldExpand);
            });
        }

        /**
         * The arrow icon and the statement container's visibility always change together, so they
         * stay consistent.
         */
        public void updateExpand(boolean shouldExpand) {
            if (shouldExpand) {
                expandIv.setImageResource(R.drawable.ic_mine_coupon_expand_up);
                statementView.setVisibility(View.VISIBLE);
            } else {
                statementView.setVisibility(View.GONE);
                expandIv.setImageResource(R.drawable.ic_mine_coupon_expand_down);
            }
        }

        public void updateView(CouponEntity couponEntity){
            couponNameTv.setText(couponEntity.getScopeDes());
            couponTypeTv.setText(couponEntity.getActivityName());
            couponValueTv.setText(String.valueOf(couponEntity.getAmount()));
            // The validity line puts the formatted start and end times into the time_part string.
            couponValidityTv.setText(context.getString(R.string.time_part, TimeUtils.formatDate(couponEntity.getStartTime(), true), TimeUtils.formatDate(couponEntity.getEndTime(), true)));
            statementTv.setText(couponEntity.getDes());

            // Reused holders would otherwise keep the previous row's open or closed state, so the
            // stored state for this position is reapplied on every bind.
            updateExpand(expandCallback.hasExpand(getBindingAdapterPosition()));
        }
    }

    /**
     * Non-static so it can read and write the enclosing adapter's expandMap.
     */
    private class CallBack {

        public void expand(int key, boolean shouldExpand){
            expandMap.put(key, shouldExpand);
        }

        public boolean hasExpand(int key){
            // A missing key returns null from the SparseArray, which is treated as false.
            Boolean b = expandMap.get(key);
            return b != null && b;
        }
    }

    /**
     * Fills the shared empty layout with a fixed image and a no-data message.
     */
    private static class EmptyViewHolder extends BaseRecyclerViewHolder {
        private EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView ivEmpty = itemView.findViewById(R.id.iv_empty);
            TextView textView = itemView.findViewById(R.id.empty_view);
            ivEmpty.setImageResource(R.drawable.pic_story_list_empty);
            textView.setText(textView.getContext().getString(R.string.title_ips_no_data));
        }
    }
}
