/*
 * Two-column grid of screensaver wares. Tapping a card opens its detail screen with the ware's
 * group code, code and the view model's selected device UUID. Each card's button depends on the
 * ware's status: status 0 enables it through the activity's activeWare, and status 2 shows the
 * price line. onDevChanged hides a container when the device name is "dev_all". Points are queried
 * again on each resume.
 */
package com.bririrex.app.ui.pistore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreBaseAdapter;
import com.bririrex.app.ui.pistore.viewmodel.ScreensaverViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.GridSpacingItemDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

public class ScreensaverListActivity extends PiStoreListActivity<ScreensaverViewModel> {

    private ScreensaverAdapter adapter;
    private ConstraintLayout clContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screensaver_list;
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
        clContainer = findViewById(R.id.cl_container);

        RecyclerView rvScreensaver = findViewById(R.id.rv_screensaver);
        // Cards are laid out two to a row.
        rvScreensaver.setLayoutManager(new GridLayoutManager(this, 2));
        if (rvScreensaver.getItemDecorationCount() == 0) {
            // Spacing of 20 dp is added only when no decoration exists yet, so it is not applied
            // twice.
            rvScreensaver.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dip2px(this, 20), false));
        }
        adapter = new ScreensaverAdapter(this, viewModel);
        rvScreensaver.setAdapter(adapter);
    }

    @Override
    protected void onDevChanged(Device dev) {
        super.onDevChanged(dev);
        if (dev != null && !TextUtils.isEmpty(dev.deviceName)) {
            // The container shows for any named device other than "dev_all". A null device or an
            // empty name leaves its visibility unchanged.
            ViewUtils.fillVisibleOrGone(!dev.deviceName.equals("dev_all"), clContainer);
        }
    }

    @Override
    void onListDataChanged(List<WareDetailInfoBean> list) {
        adapter.setData(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.queryPoints();
    }

    @Override
    ScreensaverViewModel genViewModel() {
        return ViewModelUtils.getViewModel(this, ScreensaverViewModel.class);
    }

    private static class ScreensaverAdapter extends PiStoreBaseAdapter {
        private final ScreensaverViewModel viewModel;

        @SuppressLint("NotifyDataSetChanged")
        public ScreensaverAdapter(Context context, ScreensaverViewModel viewModel) {
            super(context, R.layout.item_pi_store_screensaver_list);
            this.viewModel = viewModel;
        }

        @Override
        protected void onClick(int position, WareDetailInfoBean bean) {
            // The detail route gets the ware's group code, its code and the currently selected
            // device UUID.
            PiStoreIntents.routeToPiStoreDetail(mContext, bean.getGroupCode(), bean.getCode(),viewModel.getSelectedUuid());
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, WareDetailInfoBean data) {
            super.convert(holder, position, data);
            View itemView = holder.itemView;
            // The item width is forced to MATCH_PARENT so each card fills its grid cell, whatever
            // width the layout declares.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(params);

            int currentStatus = data.getCurrentStatus();
            TextView tvPoints = holder.getView(R.id.tv_points_and_price);
            TextView tvBtn = holder.getView(R.id.tv_btn);
            switch (currentStatus) {
                default:
                    break;
                case 0:
                    // Statuses 0 and 1 hide the price line. Status 0 labels the button as an
                    // enable action, and status 1 leaves it blank.
                    ViewUtils.fillVisibleOrGone(false, tvPoints);
                    tvBtn.setText("启用");
                    break;

                case 1:
                    ViewUtils.fillVisibleOrGone(false, tvPoints);
                    tvBtn.setText("");
                    break;

                case 2:
                    // Only status 2 shows the price line, and the button reads as an unlock
                    // action.
                    ViewUtils.fillVisibleOrGone(true, tvPoints);
                    tvBtn.setText("解锁");
                    break;
            }

            // The listener is set on every bind, so a recycled view always uses this row's status.
            // Status 0 enables the item as the detail screen does; only status 2 opens the unlock
            // dialog.
            tvBtn.setOnClickListener(v -> {
                if(currentStatus == 2){
                    viewModel.showUnlockDialog();
                } else if (currentStatus == 0) {
                    ((ScreensaverListActivity) mContext).activeWare(data, viewModel.getSelectedUuid());
                }
            });

            // The price text is set on every bind, even when the line is hidden for the current
            // status.
            tvPoints.setText(data.getSalePoints() + " 盯豆 /" + data.getSalePrice() + " 元");
        }
    }
}
