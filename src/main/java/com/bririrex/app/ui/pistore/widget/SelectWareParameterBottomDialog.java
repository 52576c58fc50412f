/*
 * A bottom sheet for choosing ware parameters. It shows a cover image, a sale price view, a
 * parameter list and a bottom purchase bar. It shares a PiStoreWareDetailViewModel: the parameter
 * adapter uses it, and the unlock tap calls it to create an order. Callers push new state through
 * updateParameterList, updateSelectWareDetail or updateSelectWareInfo, and updateWareDetailPrice.
 * The configuration methods return the dialog so calls can be chained.
 */
package com.bririrex.app.ui.pistore.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.common.bean.IItem;
import com.bririrex.app.ui.pistore.bean.WareDetailPrice;
import com.bririrex.app.ui.pistore.detail.adapter.WareParameterAdapter;
import com.bririrex.app.ui.pistore.detail.viewmodel.PiStoreWareDetailViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.widget.dialog.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectWareParameterBottomDialog extends BottomDialog {
    private final PiStoreWareDetailViewModel viewModel;
    private WareParameterAdapter adapter;

    private ImageView ivCover;
    private PiStoreSaleView saleView;
    private PiStoreBottomView bottomView;

    public SelectWareParameterBottomDialog(Activity context, PiStoreWareDetailViewModel viewModel) {
        super(context, View.inflate(context, R.layout.layout_select_ware_parameter, null), true);
        this.viewModel = viewModel;
        // Views are looked up in showView, so this runs after the super constructor has received
        // the inflated layout.
        initView();
    }

    private void initView() {
        ivCover = showView.findViewById(R.id.iv_ware_cover);
        saleView = showView.findViewById(R.id.sale_view);
        bottomView = showView.findViewById(R.id.bottom_view);
        View rlContent = showView.findViewById(R.id.rl_content);
        RecyclerView rvParameterList = showView.findViewById(R.id.rv_parameter_list);
        ImageView ivClose = showView.findViewById(R.id.iv_close);
        // An empty listener consumes taps on the content area. Without it, a tap inside the sheet
        // could reach the dismiss listener that outsideTouchDismiss puts on showView.
        rlContent.setOnClickListener((v) -> {
        }); //拦截事件

        Context context = rvParameterList.getContext();
        // Items flow in wrapping rows from the start edge and are centred vertically within each
        // row.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rvParameterList.setLayoutManager(flexboxLayoutManager);
        // Removing the item animator stops the full refresh in refreshWareParameterAdapter from
        // animating every item.
        rvParameterList.setItemAnimator(null);
        rvParameterList.setHasFixedSize(true);
        adapter = new WareParameterAdapter(context, viewModel);
        rvParameterList.setAdapter(adapter);

        ivClose.setOnClickListener((v) -> {
            if (isShowing()) {
                dismiss();
            }
        });

        // Tapping the price block asks the view model to create an order, passing false.
        bottomView.setUnlockClickListener((v) -> viewModel.doCreateWareOrder(false));
    }

    public SelectWareParameterBottomDialog backActionCancel(boolean focus) {
        // One flag sets both back-key focus and outside-touch dismissal.
        setFocusable(focus);
        setOutsideTouchDismiss(focus);
        return this;
    }

    public SelectWareParameterBottomDialog outsideTouchDismiss(boolean focus) {
        // Passing false does not remove a dismiss listener that an earlier call attached.
        if (!focus) {
            return this;
        }
        showView.setOnClickListener((v) -> {
            if (isShowing()) {
                dismiss();
            }
        });
        return this;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshWareParameterAdapter() {
        // Rebinds every item, which is how selection changes in the view model show up in the
        // list.
        this.adapter.notifyDataSetChanged();
    }
    
    public void setInventoryEmptyStatus() {
        bottomView.setInventoryEmptyStatus();
    }

    public SelectWareParameterBottomDialog updateParameterList(List<IItem> data) {
        adapter.setData(data);
        return this;
    }

    public void updateSelectWareDetail(WareDetailInfoBean bean) {
        GlideUtils.loadImage(ivCover.getContext(), bean.getCoverPath(), ivCover);
        // The listener keeps this bean and opens a one-image pager at index 0, but only if the
        // cover path is not empty.
        ivCover.setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(bean.getCoverPath())) {
                List<ResObj> resObjList = new ArrayList<>();
                ResObj resObj = new ResObj();
                resObj.remotePath = bean.getCoverPath();
                resObjList.add(resObj);
                PiStoreIntents.routeToImagesPager(ivCover.getContext(), resObjList, 0);
            }
        });
    }

    public void updateSelectWareInfo(WareInfoBean bean) {
        // Works the same way as updateSelectWareDetail, but uses the background path for both
        // loading and the pager.
        GlideUtils.loadImage(ivCover.getContext(), bean.getBackgroundPath(), ivCover);
        ivCover.setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(bean.getBackgroundPath())) {
                List<ResObj> resObjList = new ArrayList<>();
                ResObj resObj = new ResObj();
                resObj.remotePath = bean.getBackgroundPath();
                resObjList.add(resObj);
                PiStoreIntents.routeToImagesPager(ivCover.getContext(), resObjList, 0);
            }
        });
    }

    public void updateWareDetailPrice(WareDetailInfoBean info, WareDetailPrice price) {
        // The sale view shows the listed sale points and price. The bottom bar shows the actual
        // points and the payable fee, and both views use the same original price.
        saleView.updateView(price.getSalePoints(), price.getSalePrice(), info.getOriPrice());
        bottomView.updateView(price.getFactPoints(), price.getPayableFee(), info.getOriPrice());
        // This makes the deduction text visible again, even if hideBottomDesc or setOnStatus had
        // hidden it.
        bottomView.updateBottomDesc(price.getPointDisCountFee(), price.getSalePointDisCountFee());
    }
}
