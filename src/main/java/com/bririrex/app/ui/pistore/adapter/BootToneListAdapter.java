/*
 * Builds a sectioned RecyclerView list of boot tone wares. setOriData sorts the raw wares by
 * priority, groups them by category and flattens them into title rows followed by item rows, which
 * getItemViewType and onCreateViewHolder map to two layouts. convert binds each item row's cover,
 * status icon, sale or description views and check box, and wires taps to the detail screen, the
 * caller's activation callback or preview playback through PiStoreMusicHelper. selectItem rewrites
 * the in-use status of owned wares, and the music helper's callbacks refresh the whole list so
 * play icons follow the current playback position.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundImageView;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareExtendBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.pistore.bean.BootToneItemBean;
import com.bririrex.app.ui.pistore.bean.BootToneTitleBean;
import com.bririrex.app.ui.pistore.bean.PiStoreCommonItemBean;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreDetailViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BootToneListAdapter extends BaseRecyclerAdapter<PiStoreCommonItemBean> implements LifecycleObserver {

    private final String TAG = BootToneListAdapter.class.getSimpleName();

    private final PiStoreMusicHelper musicHelper;
    private final PiStoreDetailViewModel viewModel;

    /**
     * Called with an owned ware when its check box is released; the adapter does not change the
     * ware's status itself at that point.
     */
    private final ResultAction<WareDetailInfoBean> activeAction;

    public BootToneListAdapter(Context context, Lifecycle lifecycle, PiStoreDetailViewModel viewModel, ResultAction<WareDetailInfoBean> activeAction) {
        // Layout id 0 is passed because onCreateViewHolder inflates one of two layouts by view
        // type.
        super(context, 0);
        // Both callbacks given to the helper refresh the whole list, so every row is rebound and
        // recomputes its play icon from getCurrentPlayPos.
        this.musicHelper = new PiStoreMusicHelper(lifecycle, this::notifyDataSetChanged, this::notifyDataSetChanged);
        this.viewModel = viewModel;
        this.activeAction = activeAction;
    }

    private static class BootToneTitleViewHolder extends BaseRecyclerViewHolder {

        private final TextView tvTitle;

        private BootToneTitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_boot_tone_title);
        }
    }

    private static class BootToneItemViewHolder extends BaseRecyclerViewHolder {
        private final RoundImageView ivCover;
        private final TextView tvTitle;
        private final ImageView ivStatus;
        private final CheckBox checkBox;
        private final ImageView ivPlayStatus;

        private final PiStoreSaleView saleView;
        private final TextView tvBuyCount;
        private final TextView tvDes;
        private final ViewGroup llStatus;


        private BootToneItemViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_boot_tone_cover);
            tvTitle = itemView.findViewById(R.id.tv_boot_tone_title);
            saleView = itemView.findViewById(R.id.sale_view);
            tvDes = itemView.findViewById(R.id.tv_boot_tone_des);
            ivStatus = itemView.findViewById(R.id.iv_boot_tone_status);
            ivPlayStatus = itemView.findViewById(R.id.iv_play_status);
            checkBox = itemView.findViewById(R.id.cb_boot_tone);
            tvBuyCount = itemView.findViewById(R.id.tv_buy_count);
            llStatus = itemView.findViewById(R.id.ll_status);
        }
    }

    /**
     * Status 0 (not in use) shows the ware label, or clears the image when the label is not
     * positive, since resource 0 sets no drawable; 1 (in use) shows the in-use icon; 2 (not owned)
     * shows the label or falls back to the lock icon. Any other status leaves the image the
     * recycled view last had.
     */
    private void handlerStatusView(BootToneItemViewHolder holder, int currentStatus, int wareLabel) {
        switch (currentStatus) {
            case 0:
                // 未使用
                holder.ivStatus.setImageResource(Math.max(wareLabel, 0));
                break;
            case 1:
                // 已使用
                holder.ivStatus.setImageResource(R.drawable.ic_pi_store_item_use);
                break;
            case 2:
                // 未拥有
                holder.ivStatus.setImageResource(wareLabel > 0 ? wareLabel : R.drawable.ic_pi_store_item_lock);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        PiStoreCommonItemBean item = getItem(position);
        // Title rows are type 0 and every other item is type 1; onCreateViewHolder relies on these
        // exact values to pick the layout, so the two must change together.
        return item instanceof BootToneTitleBean ? 0 : 1;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectItem(@Nullable String selectCode) {
        // Only item rows with an inner ware are touched; title rows and rows without a bean are
        // skipped.
        CollectionUtils.foreach(mData, item -> {
            if (item instanceof BootToneItemBean) {
                WareDetailInfoBean bean = ((BootToneItemBean) item).getInnerBean();
                if (bean == null) {
                    return;
                }
                String code = bean.getCode();
                // Unowned wares (status 2) keep their status; of the owned ones, each whose code
                // equals selectCode becomes 1 and the rest 0, so a null selectCode marks every
                // owned ware unused. Example: statuses 1, 0, 2 with selectCode matching the second
                // give 0, 1, 2.
                if (bean.getCurrentStatus() == 2) {
                    // 未购买
                } else if (selectCode != null && selectCode.equals(code)) {
                    bean.setCurrentStatus(1);
                } else {
                    bean.setCurrentStatus(0);
                }
            }
        });

        // Statuses are changed in the beans directly, so a full refresh is needed for the rows to
        // show them.
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place by ascending priority, e.g. 3, 1, 2 becomes 1, 2, 3. Items
     * with a missing extend are placed after all others, and Collections.sort is stable, so equal
     * items keep their input order.
     */
    public void setOriData(List<WareDetailInfoBean> list) {
        List<PiStoreCommonItemBean> result = new LinkedList<>();

        // 先按照指定的排序好
        Collections.sort(list, (first, second) -> {
            WareExtendBean firstExtend = first.getExtend();
            WareExtendBean secondExtend = second.getExtend();
            if (firstExtend == null || secondExtend == null) {
                // Two missing extends compare equal; a single missing extend sorts after the
                // present one.
                return firstExtend == secondExtend ? 0 : (firstExtend == null ? 1 : -1);
            }
            if (firstExtend.getPriority() == secondExtend.getPriority()) {
                return 0;
            }
            return firstExtend.getPriority() > secondExtend.getPriority() ? 1 : -1;
        });

        // Grouping runs on the already sorted list; wares without an extend get a null category
        // key.
        Map<String, List<WareDetailInfoBean>> map = CollectionUtils.groupBySort(list, it -> {
            WareExtendBean extend = it.getExtend();
            if (extend == null) {
                return null;
            }
            return extend.getCategory();
        });
        // When grouping yields no entries, the items are shown without any title rows.
        if (map.isEmpty()) {
            CollectionUtils.foreach(list, it -> result.add(new BootToneItemBean(it)));
        } else {
            CollectionUtils.foreach(map, (key, value) -> {
                // Each group contributes its title row first, then its items, giving the flat
                // order that getItemViewType reads back by bean class.
                result.add(new BootToneTitleBean(key));
                CollectionUtils.foreach(value, it -> result.add(new BootToneItemBean(it)));
            });
        }
        // The flattened list replaces the adapter data, so positions used for playback count the
        // title rows too.
        super.setData(result);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, PiStoreCommonItemBean itemData) {
        if (holder instanceof BootToneTitleViewHolder) {
            BootToneTitleViewHolder titleViewHolder = (BootToneTitleViewHolder) holder;
            BootToneTitleBean bean = (BootToneTitleBean) itemData;
            titleViewHolder.tvTitle.setText(bean.getTitle());
        } else if (holder instanceof BootToneItemViewHolder) {
            BootToneItemViewHolder itemViewHolder = (BootToneItemViewHolder) holder;
            WareDetailInfoBean data = ((BootToneItemBean) itemData).getInnerBean();
            if (data == null) {
                // An item row without an inner bean keeps whatever the recycled view last showed.
                return;
            }
            // 封面
            GlideUtils.loadImageWithDiskCacheAll(mContext, data.getCoverPath(),
                    R.drawable.ic_music_cover_default, itemViewHolder.ivCover);
            // 状态图标
            int currentStatus = data.getCurrentStatus();
            // 是否是正在播放的 position
            boolean isClickedPos = position == musicHelper.getCurrentPlayPos();
            // isClickedPos is captured at bind time and read later by the cover click, so it stays
            // correct only because playback changes trigger a full rebind.
            itemViewHolder.ivPlayStatus.setImageResource(isClickedPos ? R.drawable.ic_boot_tone_playing : R.drawable.ic_boot_tone_play);
            // 标题
            itemViewHolder.tvTitle.setText(data.getName());
            final String code = data.getCode();
            // 是否未购买
            boolean isBuy = currentStatus == 2;
            // 是否已启用
            boolean isActive = !isBuy && currentStatus == 1;

            // Status 2 means not owned and 1 means in use, so an owned unused ware has isBuy and
            // isActive both false; the label value is used as a drawable id when positive.
            int wareLabel = PiStoreUtils.getWareLabel(data.getLabel());
            handlerStatusView(itemViewHolder, currentStatus, wareLabel);

            // Unowned wares show the sale view and buyer count, owned wares show the description
            // instead, and the status area is hidden only for the ware in use.
            ViewUtils.fillVisibleOrGone(isBuy, itemViewHolder.saleView, itemViewHolder.tvBuyCount);
            ViewUtils.fillVisibleOrGone(!isBuy, itemViewHolder.tvDes);
            ViewUtils.fillVisibleOrGone(!isActive, itemViewHolder.llStatus);

            if (isBuy) {
                itemViewHolder.saleView.updateView(data);
                Context context = itemViewHolder.tvBuyCount.getContext();
                String tips = context.getString(R.string.tips_buyers_count);
                // The buyer count is formatted into the tips_buyers_count string resource with the
                // ware's sale number.
                itemViewHolder.tvBuyCount.setText(String.format(tips, data.getSaleNum()));
            } else {
                // An owned ware in use gets empty text; an owned unused ware gets the enable hint.
                itemViewHolder.tvDes.setText(isActive ? "" : "可启用");
            }

            // The check box only mirrors isActive; it never toggles itself because the touch
            // listener below consumes every event.
            itemViewHolder.checkBox.setChecked(isActive);

            // Returning true for all events keeps the CheckBox from handling touches itself, so
            // its checked state changes only on rebind. On release, an unowned ware opens its
            // detail screen and an owned one is passed to activeAction, even when it is already in
            // use.
            itemViewHolder.checkBox.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isBuy) {
                        PiStoreIntents.routeToPiStoreDetail(mContext,
                                data.getGroupCode(), code, viewModel.getSelectedUuid());
                    } else {
                        // 需要启用
                        activeAction.invoke(data);
                    }
                }

                return true;
            });

            itemViewHolder.ivCover.setOnClickListener(it -> {
                String resPath = data.getResPath(0);
                // Tapping the cover toggles preview playback only when the ware's first resource
                // path is non-empty: tapping the playing row stops it, tapping another row starts
                // playback at this position.
                if (resPath != null && !resPath.isEmpty()) {
                    if (isClickedPos) {
                        musicHelper.stopMusic();
                    } else {
                        musicHelper.playMusic(resPath, position);
                    }
                }
            });
            // Tapping anywhere else on the row opens the detail screen with the view model's
            // selected device uuid, whatever the ownership status.
            itemViewHolder.itemView.setOnClickListener(it -> {
                PiStoreIntents.routeToPiStoreDetail(mContext,
                        data.getGroupCode(), code, viewModel.getSelectedUuid());
            });
        }
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 matches title rows from getItemViewType; any other value gets the item
        // layout.
        if (viewType == 0) {
            return new BootToneTitleViewHolder(mInflater.inflate(R.layout.item_pi_store_boot_tone_title, parent, false));
        } else {
            return new BootToneItemViewHolder(mInflater.inflate(R.layout.item_pi_store_boot_tone_list, parent, false));
        }
    }
}
