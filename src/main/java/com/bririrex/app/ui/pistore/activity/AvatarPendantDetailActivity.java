/*
 * Store detail screen for avatar pendants: a 3-column grid of pendants and a preview of the
 * signed-in user's avatar wearing the selected one. Each list delivered to onListDataChanged gets
 * a synthetic "default" entry at its head, which stands for no pendant. The view model's current
 * item drives updateDetailInfoBean, which fills the title, description, sale info and preview.
 * Activating the default entry removes the pendant instead of activating a ware. Points are
 * queried again on every resume and shown through observePoints.
 */
package com.bririrex.app.ui.pistore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.constant.PiStoreItemStatus;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreBaseAdapter;
import com.bririrex.app.ui.pistore.viewmodel.AvatarPendantViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.AvatarView;
import com.bririrex.app.ui.widget.listview.recyclerview.GridSpacingItemDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

/**
 * 软件商城 头像挂件 详情页
 */
public class AvatarPendantDetailActivity extends PiStoreDetailActivity<AvatarPendantViewModel> {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar_pendant_detail;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    private View clSaleContain;
    private AvatarView avatarView;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvDes;
    private PiStoreSaleView saleView;
    private TextView tvBuyCount;

    /**
     * Builds the no-pendant entry, identified only by the code "default", which activeWare checks.
     * Its status follows the adapter's meaning: 0 shows the "可启用" label, 1 shows a blank label
     * (active), and 2 shows the sale view.
     */
    private WareDetailInfoBean genDefaultBean(@PiStoreItemStatus int status) {
        WareDetailInfoBean bean = new WareDetailInfoBean();
        bean.setName("默认");
        bean.setCode("default");
        bean.setCurrentStatus(status);
        return bean;
    }

    @Override
    protected void activeWare(WareDetailInfoBean bean, String code) {
        // The default entry has no ware to activate, so choosing it clears the pendant for
        // "dev_all". Every other bean is activated for that same target. getCode() must not be
        // null here.
        if (bean.getCode().equals("default")) {
            viewModel.removeAvatarPendant("dev_all");
        } else {
            viewModel.activeWare(bean, false, "dev_all");
        }
    }

    private AvatarPendantAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView rvAvatarPendant = findViewById(R.id.rv_avatar_pendant);
        clSaleContain = findViewById(R.id.include_point_and_price_tips);
        tvTitle = findViewById(R.id.common_title);
        tvName = findViewById(R.id.tv_name);
        tvDes = findViewById(R.id.tv_des);
        saleView = findViewById(R.id.sale_view);
        tvBuyCount = findViewById(R.id.tv_buy_count);
        avatarView = findViewById(R.id.iv_preview);
        User user = AppLib.getInstance().userMgr.getUser();
        // With no signed-in user the preview gets an empty cover path.
        avatarView.updateAvatar(user != null ? user.coverPath : "");
        adapter = new AvatarPendantAdapter(this, viewModel);
        rvAvatarPendant.setLayoutManager(new GridLayoutManager(this, 3));
        // The guard stops the spacing decoration from being added twice, which would double the
        // gaps.
        if (rvAvatarPendant.getItemDecorationCount() == 0) {
            rvAvatarPendant.addItemDecoration(new GridSpacingItemDecoration(3, DisplayUtils.dip2px(this, 15)));
        }
        rvAvatarPendant.setAdapter(adapter);
        // A null current item maps to the default entry with status 1, so the preview and details
        // show the no-pendant state as active.
        viewModel.observePiStoreItem(this, bean -> {
            if (bean != null) {
                updateDetailInfoBean(bean);
            } else {
                updateDetailInfoBean(genDefaultBean(1));
            }
        });

        viewModel.observePoints(this, integer -> tvCurrentPoints.setText(getString(R.string.tips_current_point_count, integer)));

    }

    @Override
    void onListDataChanged(List<WareDetailInfoBean> list) {
        // The default entry is marked active only when no real pendant has status 1. For example,
        // statuses [0, 2] give the default status 1, while [1, 0] give it 0. The incoming list
        // must be mutable, because it gains the default entry at index 0.
        boolean noActive = CollectionUtils.findOrNull(list, c -> c.getCurrentStatus() == 1) == null;
        list.add(0, genDefaultBean(noActive ? 1 : 0));
        adapter.setData(list);
        // Selection runs after setData so that selectCode is looked up in the new list, which now
        // includes "default".
        adapter.selectBeanByCode(selectCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.queryPoints();
    }


    @Override
    protected void updateDetailInfoBean(WareDetailInfoBean detailInfo) {
        // The sale container and the buyer count appear only for status 2, meaning not yet owned.
        ViewUtils.fillVisibleOrGone(detailInfo.getCurrentStatus() == 2, clSaleContain, tvBuyCount);
        tvTitle.setText(detailInfo.getName());
        avatarView.updatePendant(detailInfo.getFirstResPath());
        tvName.setText(detailInfo.getName());
        tvDes.setText(detailInfo.getDes());
        saleView.updateView(detailInfo);
        tvBuyCount.setText(String.format(getString(R.string.tips_buyers_count), detailInfo.getSaleNum()));
        super.updateDetailInfoBean(detailInfo);
    }

    @Override
    protected AvatarPendantViewModel genViewModel() {
        return ViewModelUtils.getViewModel(this, AvatarPendantViewModel.class);
    }


    /**
     * Works in select mode. A tap only sets the view model's current item, and that item's
     * observer in onCreate then refreshes the detail area.
     */
    private static class AvatarPendantAdapter extends PiStoreBaseAdapter {
        private final AvatarPendantViewModel viewModel;

        @SuppressLint("NotifyDataSetChanged")
        public AvatarPendantAdapter(Context context, AvatarPendantViewModel viewModel) {
            super(context, R.layout.item_pi_store_avatar_pendant_list);
            this.viewModel = viewModel;
        }

        @Override
        protected TouchMode getTouchMode() {
            return TouchMode.SELECT;
        }

        @Override
        protected int getPlaceholderSrcId() {
            return R.drawable.comm_transparent_bg_normal;
        }

        @Override
        protected void onClick(int position, WareDetailInfoBean bean) {
            viewModel.setCurrentItem(bean);
        }

        @Override
        public void convert(BaseRecyclerViewHolder helper, int position, WareDetailInfoBean item) {
            super.convert(helper, position, item);
            PiStoreSaleView saleView = helper.getView(R.id.sale_view);
            TextView tvStatus = helper.getView(R.id.tv_status);
            saleView.updateView(item);
            // Statuses other than 0–2 change neither view's visibility, so the holder keeps
            // whatever it showed before.
            switch (item.getCurrentStatus()) {
                case 0: {
                    ViewUtils.fillVisibleOrGone(true, tvStatus);
                    ViewUtils.fillVisibleOrGone(false, saleView);
                    tvStatus.setText("可启用");
                    break;
                }
                case 1: {
                    ViewUtils.fillVisibleOrGone(true, tvStatus);
                    ViewUtils.fillVisibleOrGone(false, saleView);
                    // An active pendant keeps the label visible but empty, and the sale view stays
                    // hidden.
                    tvStatus.setText("");
                    break;
                }
                case 2: {
                    ViewUtils.fillVisibleOrGone(false, tvStatus);
                    ViewUtils.fillVisibleOrGone(true, saleView);
                    break;
                }
            }
        }

    }
}
