/*
 * Shows receipt addresses in a RecyclerView: one row per address, or a single placeholder row when
 * the list is empty. getItemCount and getItemViewType both branch on whether mData is empty.
 * onCreateViewHolder turns the chosen type into the empty layout or the address layout. Each
 * address row reads the adapter's isManager flag and its callbacks only when it is bound, so
 * setEditMode must rebind every row before a change shows. Callbacks come in through the setters
 * and may be null; a row ignores a tap whose callback is missing.
 */
package com.bririrex.app.ui.pistore.address.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundTextView;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

/**
 * Description:收货地址列表Adapter
 */
public class AddressManagerAdapter extends BaseRecyclerAdapter<ReceiptAddress> {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EMPTY = 1;

    /**
     * Edit-mode flag read by every bound row: when true the default checkbox is hidden and the
     * modify button becomes a delete button.
     */
    private boolean isManager = false;
    /**
     * Callbacks receive the row's address; any of them may be null until its setter is called.
     */
    private ResultAction<ReceiptAddress> deleteAction;
    private ResultAction<ReceiptAddress> defaultAction;
    private ResultAction<ReceiptAddress> modifyAction;
    private ResultAction<ReceiptAddress> itemSelectAction;

    public AddressManagerAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public int getItemCount() {
        // With no data the count is TYPE_EMPTY, whose value 1 gives exactly one placeholder row; 3
        // addresses give 3 rows, 0 addresses give 1.
        return mData.size() > 0 ? mData.size() : TYPE_EMPTY;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.size() > 0) {
            return TYPE_NORMAL;
        }
        return TYPE_EMPTY;
    }

    public void setDefaultAction(ResultAction<ReceiptAddress> defaultAction) {
        this.defaultAction = defaultAction;
    }

    public void setDeleteAction(ResultAction<ReceiptAddress> deleteAction) {
        this.deleteAction = deleteAction;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean inManager) {
        this.isManager = inManager;
        // A full refresh is needed because each row applies isManager only when it is bound.
        notifyDataSetChanged();
    }

    public void setItemSelectAction(ResultAction<ReceiptAddress> itemSelectAction) {
        this.itemSelectAction = itemSelectAction;
    }

    public void setModifyAction(ResultAction<ReceiptAddress> modifyAction) {
        this.modifyAction = modifyAction;
    }

    @Override
    public void convert(BaseRecyclerViewHolder viewHolder, int position, ReceiptAddress item) {
        // The placeholder holder has nothing to bind, so only address rows are updated.
        if (viewHolder instanceof AddressItemViewHolder) {
            ((AddressItemViewHolder) viewHolder).updateView(item);
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(mInflater.inflate(R.layout.comm_empty_layout, parent, false));
        }
        return new AddressItemViewHolder(mInflater.inflate(R.layout.item_pi_store_address, parent, false));
    }

    /**
     * Placeholder row whose image and message are set once at creation, since it is never bound to
     * data.
     */
    private static class EmptyViewHolder extends BaseRecyclerViewHolder {
        private EmptyViewHolder(View itemView) {
            super(itemView);
            ImageView ivEmpty = itemView.findViewById(R.id.iv_empty);
            TextView tvEmpty = itemView.findViewById(R.id.empty_view);

            ivEmpty.setImageResource(R.drawable.pic_story_list_empty);
            tvEmpty.setText(tvEmpty.getContext().getString(R.string.title_ips_no_data));
        }
    }


    private class AddressItemViewHolder extends BaseRecyclerViewHolder {
        private final TextView tvName;
        private final TextView tvPhone;
        private final TextView tvAddress;
        private final CheckBox cbSelectDefault;
        private final RoundTextView tvModify;

        public AddressItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(cn.smssdk.gui.R.id.tv_name);
            tvPhone = itemView.findViewById(cn.smssdk.gui.R.id.tv_phone);
            tvAddress = itemView.findViewById(R.id.tv_address);
            cbSelectDefault = itemView.findViewById(R.id.cb_select_default);
            tvModify = itemView.findViewById(R.id.tv_modify);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void updateView(final ReceiptAddress item) {
            tvName.setText(item.getRealname());
            tvPhone.setText(item.getPhoneNo());
            // District and detail are shown as one line, joined by a single space.
            tvAddress.setText(item.getDistrict() + " " + item.getDetail());
            // 设为默认和编辑是互斥的
            ViewUtils.fillVisibleOrGone(!isManager, cbSelectDefault);
            // In edit mode the button shows the delete text on a solid red background with no
            // stroke; otherwise it shows the modify text on a transparent background with a 0.5
            // stroke. Both branches set every style property because reused holders would
            // otherwise keep the previous row's look.
            if (isManager) {
                tvModify.setText(R.string.delete_confirm_text);
                tvModify.setTextColor(ContextCompat.getColor(tvModify.getContext(), R.color.white_full));
                tvModify.setBackgroundColor(ContextCompat.getColor(tvModify.getContext(), R.color.color_e60a14));
                tvModify.setStrokeColor(0);
                tvModify.setStrokeWidth(0);
            } else {
                tvModify.setText(R.string.label_modify);
                tvModify.setTextColor(ContextCompat.getColor(tvModify.getContext(), R.color.black_full));
                tvModify.setBackgroundColor(0);
                tvModify.setStrokeColor(ContextCompat.getColor(tvModify.getContext(), R.color.comm_transparent_66));
                tvModify.setStrokeWidth(0.5f);
            }

            cbSelectDefault.setText(item.isDefaultAddress() ? R.string.label_set_default : R.string.label_default);
            // The checked state mirrors the address's default flag and changes only when the row
            // is bound again.
            cbSelectDefault.setChecked(item.isDefaultAddress());
            // The listener returns true for every event, so the checkbox never toggles itself. The
            // callback fires once per tap, on ACTION_UP, and decides what happens.
            cbSelectDefault.setOnTouchListener((v, event) -> {
                if (defaultAction == null) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    defaultAction.invoke(item);
                }
                return true;
            });
            // A tap anywhere else on the row hands the address to the selection callback, if one
            // is set.
            itemView.setOnClickListener(v -> {
                if (itemSelectAction == null) {
                    return;
                }
                itemSelectAction.invoke(item);
            });
            tvModify.setOnClickListener(v -> {
                // Both callbacks must be set even though only one runs, chosen by isManager at
                // click time: delete in edit mode, modify otherwise.
                if (modifyAction == null || deleteAction == null) {
                    return;
                }
                if (isManager) {
                    deleteAction.invoke(item);
                } else {
                    modifyAction.invoke(item);
                }
            });
        }

    }
}
