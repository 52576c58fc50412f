/*
 * Shows a vertical list of skin wares and lets the user enable or buy each one from the checkbox
 * in its row. The view model delivers the ware list through onListDataChanged. That method feeds
 * the adapter and fills the header description from the first item. The adapter binds each row
 * according to the ware's current status. A checkbox tap either calls the view model's activeWare
 * or opens the detail screen, while a plain row click always opens the detail screen.
 */
package com.bririrex.app.ui.pistore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreBaseAdapter;
import com.bririrex.app.ui.pistore.viewmodel.SrSkinViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.LinearSpacingItemDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

public class SrSkinListActivity extends PiStoreListActivity<SrSkinViewModel> {

    private SrSkinAdapter adapter;
    private TextView tvDes;

    private static class SrSkinAdapter extends PiStoreBaseAdapter{

        private final SrSkinViewModel viewModel;

        @SuppressLint("NotifyDataSetChanged")
        public SrSkinAdapter(Context context, SrSkinViewModel viewModel) {
            super(context, R.layout.item_pi_store_sr_skin_list);
            this.viewModel=viewModel;

        }

        /**
         * Opens the detail screen by group code and ware code, which is the same target the
         * checkbox uses for status 2.
         */
        @Override
        protected void onClick(int position, WareDetailInfoBean bean) {
            PiStoreIntents.routeToPiStoreDetail(mContext,bean.getGroupCode(),bean.getCode());
        }
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, WareDetailInfoBean bean) {
            super.convert(holder, position, bean);
            CheckBox checkBox = holder.getView(R.id.cb_sr_skin);
            // The status is read once here and captured by the touch listener below, so a tap acts
            // on the status from the latest bind until the row is bound again.
            int status = bean.getCurrentStatus();
            PiStoreSaleView saleView = holder.getView(R.id.sale_view);
            TextView tvStatus=holder.getView(R.id.tv_status);
            TextView tvBuyCount=holder.getView(R.id.tv_buy_count);
            ViewGroup llStatus=holder.getView(R.id.ll_status);
            saleView.updateView(bean);
            tvBuyCount.setText(String.format(tvBuyCount.getContext().getString(R.string.tips_buyers_count),bean.getSaleNum()));
            // Status 0 shows the label and its container and hides price and buyer count; status 1
            // keeps only an empty label; status 2 hides the label and shows container, price and
            // buyer count. Any other value changes no visibility, so a recycled row keeps what its
            // previous bind set.
            switch (bean.getCurrentStatus()) {
                case 0:
                    ViewUtils.fillVisibleOrGone(true,tvStatus,llStatus);
                    ViewUtils.fillVisibleOrGone(false,saleView,tvBuyCount);
                    tvStatus.setText("可启用");
                    break;
                case 1:
                    ViewUtils.fillVisibleOrGone(true,tvStatus);
                    ViewUtils.fillVisibleOrGone(false,llStatus,saleView,tvBuyCount);
                    tvStatus.setText("");
                    break;
                case 2:
                    ViewUtils.fillVisibleOrGone(false,tvStatus);
                    ViewUtils.fillVisibleOrGone(true,llStatus,saleView,tvBuyCount);
                    break;
            }
            // Only status 1 is shown as checked.
            checkBox.setChecked(status==1);
            // The listener returns true for every touch, so the checkbox never toggles itself and
            // its checked state changes only when new data rebinds the row. On release with status
            // 1, nothing happens.
            checkBox.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(status==0){
                        //未启用，则启用
                        //默认给所有设备启用
                        viewModel.activeWare(bean,false, "dev_all");
                    }else if(status==2){
                        //未购买，则去购买
                        PiStoreIntents.routeToPiStoreDetail(mContext,bean.getGroupCode(),bean.getCode());
                    }
                }
                return true;
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sr_skin_list;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }
        tvDes = findViewById(R.id.tv_desc);
        RecyclerView rvList = findViewById(R.id.rv_list);
        adapter = new SrSkinAdapter(this, viewModel);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The 15dp spacing decoration is added only when none exists, so the gaps do not stack if
        // this setup runs again on the same list.
        if (rvList.getItemDecorationCount() == 0) {
            rvList.addItemDecoration(new LinearSpacingItemDecoration(DisplayUtils.dip2px(this, 15)));
        }
        rvList.setAdapter(adapter);
    }

    @Override
    void onListDataChanged(List<WareDetailInfoBean> data) {
        // A null or empty list still reaches the adapter but leaves the description text as it
        // was.
        adapter.setData(data);
        if(!CollectionUtils.isNullOrEmpty(data)){
            // Only the first ware's info supplies the header description; if that info is null,
            // the description is cleared to an empty string.
            WareInfoBean wareInfoBean=data.get(0).getWareInfo();
            tvDes.setText(wareInfoBean!=null?wareInfoBean.getDes():"");
        }
    }

    @Override
    SrSkinViewModel genViewModel() {
        return  ViewModelUtils.getViewModel(this, SrSkinViewModel.class);
    }
}
