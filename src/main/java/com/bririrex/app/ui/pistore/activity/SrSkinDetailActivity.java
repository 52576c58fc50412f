/*
 * Detail screen for one skin ware. A horizontal strip lists the wares; selecting one sets the view
 * model's current item, and the observer passes each non-null item to updateDetailInfoBean. That
 * method loads the preview image and fills the title, name, description, sale view and buyer
 * count. The sale block and buyer count are visible only for status 2. Activation always targets
 * "dev_all", and points are queried again on each resume.
 */
package com.bririrex.app.ui.pistore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreBaseAdapter;
import com.bririrex.app.ui.pistore.viewmodel.SrSkinViewModel;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.LinearSpacingItemDecoration;

import java.util.List;

public class SrSkinDetailActivity extends PiStoreDetailActivity<SrSkinViewModel> {
    private SrSkinAdapter adapter;
    private ImageView ivPreview;
    private TextView tvName, tvDes, tvBuyCount;
    private View clSaleContain;
    private PiStoreSaleView saleView;
    private TextView tvTitle;

    @Override
    protected void activeWare(WareDetailInfoBean bean, String devName) {
        // Activation always targets "dev_all" with false as the second argument, whatever device
        // name the caller passes.
        viewModel.activeWare(bean, false, "dev_all");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sr_skin_detail;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView rvList = findViewById(R.id.rv_list);
        clSaleContain = findViewById(R.id.include_point_and_price_tips);
        tvTitle = findViewById(R.id.common_title);
        ivPreview = findViewById(R.id.iv_preview);
        tvName = findViewById(R.id.tv_name);
        tvDes = findViewById(R.id.tv_des);
        tvBuyCount = findViewById(R.id.tv_buy_count);
        saleView = findViewById(R.id.sale_view);

        adapter = new SrSkinAdapter(this, viewModel);
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        if (rvList.getItemDecorationCount() == 0) {
            // The spacing value 10 is passed as is, with no dip conversion. The decoration is
            // added only once.
            rvList.addItemDecoration(new LinearSpacingItemDecoration(10));
        }
        rvList.setAdapter(adapter);

        // Null items are ignored, so the views keep the last ware received.
        viewModel.observePiStoreItem(this, data -> {
            if (data != null) {
                updateDetailInfoBean(data);
            }
        });


        viewModel.observePoints(this, points -> tvCurrentPoints.setText(getString(R.string.tips_current_point_count, points)));
    }

    @Override
    void onListDataChanged(List<WareDetailInfoBean> list) {
        adapter.setData(list);
        // After the list is replaced, the card whose code matches selectCode is selected again.
        adapter.selectBeanByCode(selectCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is refreshed whenever the screen resumes.
        viewModel.queryPoints();
    }

    @Override
    protected void updateDetailInfoBean(WareDetailInfoBean bean) {
        // The preview is the detail resource at index 0. Lower-casing the path means ".GIF" also
        // takes the GIF branch.
        String previewPath = bean.getDetailResPath(0);
        if (previewPath.toLowerCase().endsWith(".gif")) {
            // GIF paths load through loadOriginImage and other paths through loadImage. Both fall
            // back to the default cover drawable.
            GlideUtils.loadOriginImage(this, previewPath, R.drawable.ic_media_cover_default, ivPreview);
        } else {
            GlideUtils.loadImage(this, previewPath, R.drawable.ic_media_cover_default, ivPreview);
        }
        // The ware name fills both the screen title and the name field.
        tvTitle.setText(bean.getName());
        tvName.setText(bean.getName());
        tvDes.setText(bean.getDes());
        saleView.updateView(bean);
        // The buyer count is formatted into the tips_buyers_count string.
        tvBuyCount.setText(String.format(getString(R.string.tips_buyers_count), bean.getSaleNum()));

        // The sale block and buyer count share one visibility: shown for status 2, hidden for any
        // other status.
        ViewUtils.fillVisibleOrGone(bean.getCurrentStatus() == 2, clSaleContain, tvBuyCount);
        super.updateDetailInfoBean(bean);
    }

    @Override
    SrSkinViewModel genViewModel() {
        return ViewModelUtils.getViewModel(this, SrSkinViewModel.class);
    }

    /**
     * Ware cards in select mode, using only the base adapter's binding. A tap sets the current
     * item, and the observer then redraws the detail views.
     */
    private static class SrSkinAdapter extends PiStoreBaseAdapter {
        private final SrSkinViewModel viewModel;

        @SuppressLint("NotifyDataSetChanged")
        public SrSkinAdapter(Context context, SrSkinViewModel viewModel) {
            super(context, R.layout.item_pi_store_sr_skin_detail);
            this.viewModel = viewModel;
        }

        @Override
        protected TouchMode getTouchMode() {
            return TouchMode.SELECT;
        }

        @Override
        protected void onClick(int position, WareDetailInfoBean bean) {
            viewModel.setCurrentItem(bean);
        }
    }
}
