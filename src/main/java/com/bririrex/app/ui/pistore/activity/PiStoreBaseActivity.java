/*
 * Base for store screens. initView binds optional views, gets the view model from the subclass's
 * genViewModel and observes its LiveData: selected device, unlock trigger, ware price, order
 * creation and device list. The viewModel field stays null until initView has run. loadData asks
 * for the device list, and that list builds the filter bubble. Price and order results use the
 * same ui states: 1 shows loading, 2 applies the data and 5 only hides loading.
 */
package com.bririrex.app.ui.pistore.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.pistore.bean.WareDetailPrice;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreDetailViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreBottomView;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.TypefaceMgr;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.dialog.BubbleDialog;
import com.bririrex.app.ui.widget.dialog.SimplePicDialog;

import java.util.List;
import java.util.Objects;

abstract class PiStoreBaseActivity<T extends PiStoreDetailViewModel> extends BaseAbsActivity {
    protected TypefaceMgr typefaceMgr;
    /**
     * Nullable views are optional in a layout; each observer checks for them before use.
     */
    @Nullable
    protected  TextView tvFilter;
    @Nullable
    protected PiStoreBottomView bottomView;

    @Nullable
    protected PiStoreSaleView saleView;
    protected TextView tvCurrentPoints;

    protected T viewModel;


    /**
     * Needs the layout to contain R.id.include_title_back. The title bar is padded down by the
     * status bar height and grown by the same amount. For example, a 48px title size with a 24px
     * status bar gives a 72px bar with 24px top padding.
     */
    private void initTranslucentStatusBar() {
        // 全沉浸式
        if (isTranslucentStatusBar()) {
            StatusBarCompat.translucentStatusBar(this, true);
            StatusBarCompat.setStatusTextColor(this, true);
            ConstraintLayout clTitle = findViewById(R.id.include_title_back);

            int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            clTitle.setPadding(0, statusBarHeight, 0, 0);
            ViewGroup.LayoutParams titleParams = clTitle.getLayoutParams();
            titleParams.height = (int) ((getResources().getDimension(R.dimen.common_title_back_size)) + statusBarHeight);
            clTitle.setLayoutParams(titleParams);

        }
    }

    @Override
    public void initView() {
        super.initView();
        typefaceMgr = TypefaceMgr.getInstance(this, TypefaceMgr.ANTON_REGULAR);
        initTranslucentStatusBar();
        tvFilter = findViewById(R.id.tv_filter);
        bottomView = findViewById(R.id.bottom_view);
        saleView = findViewById(R.id.sale_view);
        tvCurrentPoints = findViewById(R.id.tv_current_points);
        if (tvCurrentPoints != null) {
            tvCurrentPoints.setOnClickListener(v -> PiStoreIntents.routeToPointsCenter(PiStoreBaseActivity.this));
        }

        // Must come before the observers below, because they all read viewModel.
        viewModel = genViewModel();
        viewModel.selectedDev.observe(this, this::onDevChanged);
        viewModel.showUnlockDialog.observe(this, ignore -> showUnlockDialog());
        // ui states: 1 loading, 2 success, 5 finished without data
        viewModel.warePriceLiveData.observe(this, res -> {
            // The price is ignored unless both the sale view and the bottom view exist.
            if (res == null || bottomView == null || saleView == null) {
                return;
            };
            int uiState = res.getUiState();
            if (uiState == 1) {
                showLoading();
            }else if (uiState == 2){
                dismissLoading();
                WareDetailInfoBean detailInfoBean = viewModel.currentPiStoreItem.getValue();
                WareDetailPrice warePrice = (WareDetailPrice) res.getData();
                if (warePrice == null || detailInfoBean == null) {
                    return;
                }
                // 针对商品状态作出控制
                 if (detailInfoBean.getCurrentStatus() != 2) {
                    return;
                }
                saleView.updateView(warePrice.getFactPoints(), warePrice.getPayableFee(), detailInfoBean.getOriPrice());
                // The listener captures this detailInfoBean, so a click unlocks the ware that was
                // current when this price arrived.
                bottomView.setUnlockClickListener(v -> unlockWare(detailInfoBean, viewModel.getSelectedUuid()));
                bottomView.updateView(warePrice.getFactPoints(), warePrice.getPayableFee(), detailInfoBean.getOriPrice());
                bottomView.updateBottomDesc(warePrice.getPointDisCountFee(), warePrice.getSalePointDisCountFee());
            }
            else if (uiState == 5) {
                dismissLoading();
            }
        });
        viewModel.orderCreateLiveData.observe(this, res -> {
            if (res == null) {
                return;
            };
            int uiState = res.getUiState();
            if (uiState == 1) {
                showLoading();
            }else if (uiState == 2) {
                dismissLoading();
                WareOrderDetailBean wareOrderDetailBean = (WareOrderDetailBean) res.getData();
                PiStoreIntents.routeToPiStorePlaceOrder(PiStoreBaseActivity.this, wareOrderDetailBean);
            }else if (uiState == 5) {
                dismissLoading();
            }
        });
        // Device names are built once per list emission, with the "dev_all" entry shown as the
        // localized "all" label. Each tap on the filter then opens a new bubble with these names.
        viewModel.devList.observe(this, devices -> {
            if (tvFilter == null) {
                return;
            }
            List<String> devNames =  CollectionUtils.map(devices, dev -> {
                if (Objects.equals(dev.deviceName, "dev_all")) {
                    return getString(R.string.common_all);
                } else {
                    return dev.getName();
                }
            });
            tvFilter.setOnClickListener(v -> {
                if (devNames == null) return;
                // indexOf gives -1 when the selected device is not in the list.
                int selectIndex = devices.indexOf(viewModel.getSelectDevice());
                new BubbleDialog.Builder(getContext())
                        .setContentLayoutId(R.layout.layout_bubble_linear)
                        .setItemId(R.layout.item_bubble_linear_select)
                        .setAnchorView(tvFilter)
                        .setStrList(devNames)
                        .setSelectPosition(selectIndex)
                        .setClickAction(integer -> {
                            // Rejects a null or out-of-range position before the chosen device's
                            // uuid is passed to setSelectedDevUUid.
                            if (integer == null || integer < 0 || integer >= devices.size()) {
                                return;
                            }
                            viewModel.setSelectedDevUUid(devices.get(integer).devUuid);
                        })
                        .build()
                        .showBubble(BubbleDialog.Direction.BOTTOM, BubbleDialog.BubbleGravity.END);

            });
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        viewModel.queryDevList();
    }


    @CallSuper
    protected void onDevChanged(@Nullable Device dev) {
        if (!TextUtils.isEmpty(dev != null ? dev.getName() : "dev_all") && tvFilter != null){
            if ((dev != null ? dev.getName() : "dev_all").equals("dev_all")) {
                tvFilter.setText(getString(R.string.common_all));
            }else {
                tvFilter.setText(dev != null ? dev.getName() : "dev_all");
            }
        }
    }

    abstract T genViewModel();

    protected boolean isTranslucentStatusBar() {
        return false;
    }

    /**
     * Does nothing here; subclasses override it to act on the bottom view's unlock click.
     */
    protected void unlockWare(WareDetailInfoBean wareDetailInfoBean, String uuid) {

    }

    protected void showUnlockDialog() {
        // Shows the unlock-success picture for a set duration, 100dp above the bottom.
        new SimplePicDialog.Builder(PiStoreBaseActivity.this)
                .setDuration(2000)
                .setMarginBottom(DisplayUtils.dip2px(PiStoreBaseActivity.this, 100))
                .setPic(R.drawable.pic_unlock_success)
                .build()
                .show();
    }


}
