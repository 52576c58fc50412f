/*
 * Shows a store item's detail page and drives its purchase flow through a view model. initVariants
 * reads the entry data (an item bean or an item code) and creates the view model. initListener
 * then wires the clicks and observes the view model's LiveData streams for price, order creation,
 * selected variant, banner media, points, item info and coupons, and loadData starts the fetch.
 * The parameter bottom dialog is built lazily on the first tap of the specification row, so
 * updates aimed at it are skipped until then. Resource-style streams use UI state 1 to show
 * loading, 2 to apply data and 5 to hide loading.
 */
package com.bririrex.app.ui.pistore.detail.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailTypeBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.pistore.bean.WareDetailBanner;
import com.bririrex.app.ui.pistore.bean.WareDetailPrice;
import com.bririrex.app.ui.pistore.detail.adapter.WareDetailBannerViewHolder;
import com.bririrex.app.ui.pistore.detail.adapter.WareDetailDescImageAdapter;
import com.bririrex.app.ui.pistore.detail.viewmodel.PiStoreWareDetailViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreBottomView;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.pistore.widget.RoundNumbersIndicatorView;
import com.bririrex.app.ui.pistore.widget.SelectWareParameterBottomDialog;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.PiStoreCouponFloatView;
import com.bririrex.app.ui.widget.dialog.PiStoreCouponReceiveDialog;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :派圈 商品详情界面
 */
public class PiStoreWareDetailActivity extends BaseAbsActivity {
    private static final String TAG = "PiStoreWareDetailActivity";
    /**
     * Bundle key for a parcelable WareInfoBean. Either this or WARE_DETAIL_CODE must be present,
     * or initVariants rejects the bundle.
     */
    public static final String WARE_DETAIL_INFO = "WARE_DETAIL_INFO";
    public static final String WARE_DETAIL_CODE = "WARE_DETAIL_CODE";
    private NestedScrollView nestedScrollView;
    private PiStoreSaleView saleView;
    private PiStoreBottomView bottomView;
    private ImageView ivFastUp;
    /**
     * Scroll offset in pixels beyond which the back-to-top button appears. It stays 0 until
     * loadData sets it, so before then any downward scroll shows the button.
     */
    private int allowScrollHeight = 0;
    /**
     * Kept across banner emissions so the holder creator keeps returning this one instance,
     * carrying whatever launch type was set last.
     */
    private WareDetailBannerViewHolder holder;
    private TextView tvCurrentPoint, tvSelectParameter;
    private BannerViewPager<WareDetailBanner, WareDetailBannerViewHolder> bannerViewPager;
    private TextView tvWareTitle, tvWareDesc, tvBuyCount, tvDeliveryDesc, tvEnsureDesDesc;
    private WareDetailDescImageAdapter imageAdapter;
    private PiStoreWareDetailViewModel viewModel;
    /**
     * Null until the first tap of the specification row, which is why every other use checks for
     * null first.
     */
    private SelectWareParameterBottomDialog wareParameterDialog;
    private PiStoreCouponReceiveDialog couponReceiveDialog;
    private PiStoreCouponFloatView floatView;
    private LinearLayout llSelectSpecification;
    /**
     * True until the specification dialog has been opened once with nothing selected. It is passed
     * to doCreateWareOrder and also gates the one-time reset to the default variant.
     */
    private boolean isFirstSelect = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pi_store_ware_detail;
    }

    @Override
    protected String genTitle() {
        return getString(R.string.title_product_detail);
    }

    @Override
    public void initListener() {
        super.initListener();
        // The cast picks the NestedScrollView listener interface for the lambda, which supplies
        // the vertical offset scrollY.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            boolean visible = scrollY > allowScrollHeight;
            ViewUtils.fillVisibleOrGone(visible, ivFastUp);
        });

        ivFastUp.setOnClickListener(v -> nestedScrollView.smoothScrollTo(0, 0));
        tvCurrentPoint.setOnClickListener(v -> PiStoreIntents.routeToPointsCenter(this));
        // When the view model declines to create an order (returns false), the specification row
        // is clicked in code, so the user gets the same lazily built dialog and first-open reset
        // as after a manual tap.
        bottomView.setUnlockClickListener(v -> {
            //未选中具体型号时，去选择具体型号
            if (!viewModel.doCreateWareOrder(isFirstSelect)) {
                llSelectSpecification.performClick();
            }
        });
        llSelectSpecification.setOnClickListener(v -> {
            if (wareParameterDialog == null) {
                // Built once with the parameter list as it is at this moment; later taps reuse the
                // instance and only show it again.
                wareParameterDialog = new SelectWareParameterBottomDialog(this, viewModel).backActionCancel(true).outsideTouchDismiss(true)
                        .updateParameterList(viewModel.getAllWareParameterList());
            }
            // The default variant is restored only on the first open with nothing selected.
            // Because the flag is cleared here, later opens keep whatever state the user left,
            // including no selection.
            if (viewModel.getSelectWareDetail() == null && isFirstSelect) {
                isFirstSelect = false;
                viewModel.resetDefaultWareDetail();
            }
            wareParameterDialog.show();
        });

        /*商品价格的状态显示 (1: 加载中, 2: 成功, 5: 加载结束)*/
        viewModel.warePriceLiveData.observe(this, resource -> {
            // Null resources are ignored, leaving the loading state and the views as they were.
            if (resource == null) return;
            switch (resource.getUiState()) {
                case 1:
                    showLoading();
                    break;
                case 2:
                    dismissLoading();
                    Pair<WareDetailInfoBean, WareDetailPrice> data = resource.getData();
                    // A successful load without data counts as out of stock, on the bottom bar
                    // and, if it has been built, on the dialog.
                    if (data == null) {
                        bottomView.setInventoryEmptyStatus();
                        if (wareParameterDialog != null) {
                            wareParameterDialog.setInventoryEmptyStatus();
                        }
                    } else {
                        //更新价格显示
                        updatePriceView(data.first, data.second);
                    }
                    break;
                case 5:
                    dismissLoading();
                    break;
                default:
                    break;
            }
        });

        // On success the order detail is handed unchanged to the order placement screen.
        viewModel.orderCreateLiveData.observe(this, resource -> {
            if (resource == null) return;
            switch (resource.getUiState()) {
                case 1:
                    showLoading();
                    break;
                case 2:
                    dismissLoading();

                    // The parameter dialog is closed before routing to order placement.
                    if (wareParameterDialog != null && wareParameterDialog.isShowing()) {
                        wareParameterDialog.dismiss();
                    }
                    WareOrderDetailBean orderDetailBean = resource.getData();
                    PiStoreIntents.routeToPiStorePlaceOrder(this, orderDetailBean);
                    break;
                case 5:
                    dismissLoading();
                    break;
                default:
                    break;
            }
        });

        viewModel.selectWareDetailLiveData.observe(this, wareDetailInfoBean -> {
            // No selection, or a selection without type entries, falls back to the base item info
            // and the default hint text in the muted color.
            if (wareDetailInfoBean == null || CollectionUtils.isNullOrEmpty(wareDetailInfoBean.getWareDetailTypes())) {
                updateSelectWareInfoView(viewModel.getWareInfo(), null);
                tvSelectParameter.setTextColor(ContextCompat.getColor(this, R.color.trans_dark_black));
                tvSelectParameter.setText(R.string.tips_style_classification);
            } else {
                updateSelectWareInfoView(viewModel.getWareInfo(), wareDetailInfoBean);
                List<WareDetailTypeBean> wareDetailTypes = wareDetailInfoBean.getWareDetailTypes();
                StringBuilder selectParameterBuilder = new StringBuilder();
                // Joins each type's detail name with slashes, e.g. Red and 64GB give Red/64GB,
                // shown as 已选：Red/64GB. If the joined text is empty, the label is blanked instead
                // of showing the prefix alone.
                for (int i = 0; i < wareDetailTypes.size(); i++) {
                    selectParameterBuilder.append(wareDetailTypes.get(i).getDetailName());
                    if (i < (wareDetailTypes.size() - 1)) {
                        selectParameterBuilder.append("/");
                    }
                }
                String selectPrefix = "已选：";
                tvSelectParameter.setTextColor(ContextCompat.getColor(this, R.color.color_f4a75e));
                tvSelectParameter.setText(selectParameterBuilder.length() > 0 ? selectParameterBuilder.insert(0, selectPrefix) : "");
            }
        });

        //设置图片资源轮播
        viewModel.bannerLiveData.observe(this, wareDetailBanners -> {
            if (CollectionUtils.isNullOrEmpty(wareDetailBanners)) {
                return;
            }
            if (holder == null) {
                holder = new WareDetailBannerViewHolder(this);
            }
            // 2: 视频, 1: 图片
            int launchType = wareDetailBanners.get(0).isVideoFiles() ? 2 : 1;
            holder.setLaunchType(launchType);
            RoundNumbersIndicatorView indicator = findViewById(R.id.rn_indicator_view);
            ViewUtils.fillVisibleOrGone(launchType == 1, indicator);
            // The pager is rebuilt from the new list on every emission of the stream, while the
            // same holder is reused.
            bannerViewPager.setPageStyle(0).setIndicatorView(indicator).setHolderCreator(() -> holder).setOnPageClickListener(position -> {
                List<WareDetailBanner> list = bannerViewPager.getList();
                // Clicks on video pages are only logged and open nothing.
                if (list.get(position).isVideoFiles()) {
                    VLog.e(TAG, "视频不支持点击");
                    return;
                }

                List<ResObj> images = new ArrayList<>();
                // Every banner item, videos included, becomes an entry, so the clicked position
                // points at the same item in the image pager's list.
                CollectionUtils.foreach(bannerViewPager.getList(), bannerData -> {
                    ResObj resObj = new ResObj();
                    resObj.remotePath = bannerData.resFiles;
                    images.add(resObj);
                });
                PiStoreIntents.routeToImagesPager(PiStoreWareDetailActivity.this, images, position);
            }).create(wareDetailBanners);
        });

        //设置积分显示
        viewModel.pointLiveData.observe(this, points -> {
            // A null value leaves the previous points text in place.
            if (points != null) {
                String tipFormat = getString(R.string.tips_current_point_count);
                tvCurrentPoint.setText(String.format(tipFormat, points));
            }
        });

        viewModel.wareInfoLiveData.observe(this, resource -> {
            if (resource == null) return;
            switch (resource.getUiState()) {
                case 1:
                    showLoading();
                    break;
                case 2:
                    dismissLoading();
                    WareInfoBean wareInfo = resource.getData();
                    // Loading is already dismissed, so a null item just leaves the views
                    // unchanged.
                    if (wareInfo == null) return;
                    tvWareTitle.setText(wareInfo.getName());
                    tvWareDesc.setText(wareInfo.getDes());
                    String wareInfoCount = getString(R.string.tips_buyers_count);
                    tvBuyCount.setText(String.format(wareInfoCount, wareInfo.getNumber()));
                    tvDeliveryDesc.setText(wareInfo.getDeliveryDes());
                    tvEnsureDesDesc.setText(wareInfo.getEnsureDes());
                    // Fills the description image list below the header texts.
                    imageAdapter.setData(wareInfo.getIntroduceResFiles());
                    break;
                case 5:
                    dismissLoading();
                    break;
                default:
                    break;
            }
        });

        //显示领券弹窗
        viewModel.showCouponDialogLiveData.observe(this, couponEntity -> {
            // A dialog still on screen is dismissed before a new one is made for the new coupon,
            // so the new coupon replaces it rather than stacking on it.
            if (couponReceiveDialog != null && couponReceiveDialog.isVisible()) {
                couponReceiveDialog.dismiss();
            }
            couponReceiveDialog = new PiStoreCouponReceiveDialog(couponEntity);
            couponReceiveDialog.show(getSupportFragmentManager(), "PiStoreCouponReceiveDialog");
        });

        viewModel.showFloatCouponLiveData.observe(this, couponShowEntity -> {
            // The float view is updated on every emission; its visibility decides in onResume
            // whether coupon info is queried again.
            floatView.updateInfo(couponShowEntity);
        });
    }

    /**
     * The sale view shows the sale points and price. The bottom bar shows the points and fee
     * actually payable, plus the two discount amounts. In both, the original price comes from the
     * variant bean, not the price bean, so both arguments must be non-null.
     */
    private void updatePriceView(WareDetailInfoBean infoBean, WareDetailPrice price) {
        saleView.updateView(price.getSalePoints(), price.getSalePrice(), infoBean.getOriPrice());
        bottomView.updateView(price.getFactPoints(), price.getPayableFee(), infoBean.getOriPrice());
        bottomView.updateBottomDesc(price.getPointDisCountFee(), price.getSalePointDisCountFee());
        if (wareParameterDialog != null) {
            wareParameterDialog.updateWareDetailPrice(infoBean, price);
        }
    }

    /**
     * Does nothing until the dialog exists. After that it refreshes the dialog's parameter list
     * and shows either the base item or the chosen variant.
     */
    private void updateSelectWareInfoView(WareInfoBean wareInfo, @Nullable WareDetailInfoBean wareDetailInfoBean) {
        if (wareParameterDialog == null) {
            return;
        }
        //更新已选择参数的商品信息显示
        wareParameterDialog.refreshWareParameterAdapter();
        if (wareDetailInfoBean == null) {
            wareParameterDialog.updateSelectWareInfo(wareInfo);
        } else {
            wareParameterDialog.updateSelectWareDetail(wareDetailInfoBean);
        }
    }

    @Override
    public boolean initVariants(@Nullable Bundle savedInstanceState) {
        // Returns false without creating the view model when there is no bundle, or when it holds
        // neither an item bean nor a non-empty code. initListener, loadData and onResume
        // dereference viewModel, so they depend on this succeeding.
        if (savedInstanceState == null) return false;
        WareInfoBean wareInfo = savedInstanceState.getParcelable(WARE_DETAIL_INFO);
        String wareCode = savedInstanceState.getString(WARE_DETAIL_CODE);
        if (wareInfo == null && TextUtils.isEmpty(wareCode)) {
            return false;
        }
        viewModel = ViewModelUtils.getViewModel(this, PiStoreWareDetailViewModel.class);
        // One of the two may be null or empty here, as long as the other is set.
        viewModel.initData(wareInfo, wareCode);
        return super.initVariants(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        nestedScrollView = findViewById(R.id.nested_scroll);
        bannerViewPager = findViewById(R.id.bvp_banner);
        tvWareTitle = findViewById(R.id.tv_ware_title);
        tvWareDesc = findViewById(R.id.tv_ware_desc);
        tvCurrentPoint = findViewById(R.id.tv_current_points);
        tvBuyCount = findViewById(R.id.tv_buy_count);
        saleView = findViewById(R.id.sale_view);
        ivFastUp = findViewById(R.id.iv_fast_up);
        llSelectSpecification = findViewById(R.id.ll_select_specification);
        tvSelectParameter = findViewById(R.id.tv_select_parameter);
        tvDeliveryDesc = findViewById(R.id.tv_ship_desc);
        tvEnsureDesDesc = findViewById(R.id.tv_assure_desc);
        bottomView = findViewById(R.id.bottom_view);
        floatView = findViewById(R.id.coupon_float_view);

        RecyclerView rvImageDesc = findViewById(R.id.rv_ware_image_list);
        rvImageDesc.setLayoutManager(new LinearLayoutManager(this));
        imageAdapter = new WareDetailDescImageAdapter(this);
        rvImageDesc.setAdapter(imageAdapter);

        // With nested scrolling off, the outer NestedScrollView alone scrolls the description
        // image list along with the rest of the page.
        rvImageDesc.setNestedScrollingEnabled(false);
    }

    @Override
    public void loadData() {
        // Thirty percent of the screen height, e.g. a 2000 px screen gives 600 px of scroll before
        // the back-to-top button appears.
        allowScrollHeight = (int) (DisplayUtils.getScreenHeight(this) * 0.3);
        viewModel.loadWareDetailData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (floatView != null) {
            // The float view is paused and resumed with the activity and released here, after the
            // superclass teardown.
            floatView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (floatView != null) {
            floatView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points are reloaded on every resume, so the header picks up changes made on other
        // screens, such as the points center opened from it.
        viewModel.loadPoint();
        if (floatView != null) {
            floatView.resume();

            // Coupon display info is queried only while the float view is visible.
            if(floatView.getVisibility() == View.VISIBLE){
                viewModel.queryCouponShow();
            }
        }
    }
}
