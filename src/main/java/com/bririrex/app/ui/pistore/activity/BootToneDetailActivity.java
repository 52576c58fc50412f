/*
 * Store detail screen for boot tones: a horizontal list of tones and a detail area with a
 * background image, cover, author, sale info and a play button that previews the tone's audio
 * through PiStoreMusicHelper. A tap in the list sets the view model's current item. Its observer
 * then calls updateDetailInfoBean, which stops any preview, fills the views and rebinds the play
 * button to the new tone. Points are queried again on every resume.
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
import com.bririrex.app.ui.pistore.adapter.PiStoreMusicHelper;
import com.bririrex.app.ui.pistore.viewmodel.BootToneViewModel;
import com.bririrex.app.ui.pistore.widget.BootTonePlayProgress;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.LinearSpacingItemDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

/**
 * 软件商城 开机音乐 详情页
 */
public class BootToneDetailActivity extends PiStoreDetailActivity<BootToneViewModel> {
    private BootToneAdapter adapter;
    private View clSaleContain;
    private ImageView ivTopBg;
    private ImageView ivCover;
    private BootTonePlayProgress btProgress;
    private PiStoreMusicHelper musicHelper;
    private PiStoreSaleView saleView;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvDes;
    private TextView tvBuyCount;
    private TextView tvResAuthor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView rvBootTone = findViewById(R.id.rv_boot_tone);
        clSaleContain = findViewById(R.id.include_point_and_price_tips);
        tvName = findViewById(R.id.tv_name);
        tvDes = findViewById(R.id.tv_des);
        btProgress = findViewById(R.id.bt_progress);
        saleView = findViewById(R.id.sale_view);
        ivTopBg = findViewById(R.id.iv_top_bg);
        ivCover = findViewById(R.id.iv_cover);
        tvTitle = findViewById(R.id.common_title);
        tvBuyCount = findViewById(R.id.tv_buy_count);
        tvResAuthor = findViewById(R.id.tv_res_author);
        // The helper is tied to the activity lifecycle, and its start and stop callbacks switch
        // the progress widget's playing state. Progress updates are posted through runOnUi before
        // they touch the widget.
        musicHelper = new PiStoreMusicHelper(getLifecycle()
                , () -> btProgress.start()
                , () -> btProgress.stop());
        musicHelper.setProgressAction((progress, duration) -> runOnUi(() -> btProgress.updateProgress(progress, duration)));

        adapter = new BootToneAdapter(this, viewModel);
        rvBootTone.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The guard stops the spacing decoration from being added twice, which would double the
        // gaps.
        if (rvBootTone.getItemDecorationCount() == 0) {
            rvBootTone.addItemDecoration(new LinearSpacingItemDecoration(DisplayUtils.dip2px(this, 10)));
        }
        rvBootTone.setAdapter(adapter);
        // Unlike the pendant screen, a null current item leaves the detail area as it was.
        viewModel.observePiStoreItem(this, bean -> {
            if (bean != null) {
                updateDetailInfoBean(bean);
            }
        });

        viewModel.observePoints(this, integer -> tvCurrentPoints.setText(getString(R.string.tips_current_point_count, integer)));

    }

    /**
     * The list is shown as given, with no synthetic default entry.
     */
    @Override
    void onListDataChanged(List<WareDetailInfoBean> list) {
        adapter.setData(list);
        adapter.selectBeanByCode(selectCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.queryPoints();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_boot_tone_detail;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void updateDetailInfoBean(WareDetailInfoBean detailInfo) {
        // Stopping first keeps the previous tone's audio from playing on under the new tone's
        // details.
        musicHelper.stopMusic();
        tvName.setText(detailInfo.getName());
        tvDes.setText(detailInfo.getDes());
        tvTitle.setText(detailInfo.getName());
        tvResAuthor.setText(detailInfo.getResAuthor());
        ViewUtils.fillVisibleOrGone(detailInfo.getCurrentStatus() == 2, clSaleContain, tvBuyCount);
        // The background comes from the first detail resource, and the bundled drawable is used as
        // its placeholder.
        GlideUtils.loadImage(this, detailInfo.getDetailResPath(0), R.drawable.pic_boot_tone_detail_bg_1, ivTopBg);
        GlideUtils.loadImageWithDiskCacheAll(this, detailInfo.getCoverPath(), R.drawable.ic_media_cover_default, ivCover);
        saleView.updateView(detailInfo);
        tvBuyCount.setText(String.format(getString(R.string.tips_buyers_count), detailInfo.getSaleNum()));
        // The click action is rebound on each update so that it holds the current detailInfo. A
        // null or true isPlaying stops playback, and only an explicit false plays the first
        // resource path.
        btProgress.setClickAction(isPlaying -> {
            if (isPlaying == null || isPlaying) {
                musicHelper.stopMusic();
            } else {
                musicHelper.playMusic(detailInfo.getResPath(0));
            }
        });
        super.updateDetailInfoBean(detailInfo);
    }

    @Override
    BootToneViewModel genViewModel() {
        return ViewModelUtils.getViewModel(this, BootToneViewModel.class);
    }


    /**
     * Works in select mode. A tap only sets the view model's current item, which in turn drives
     * updateDetailInfoBean.
     */
    private static class BootToneAdapter extends PiStoreBaseAdapter {
        private final BootToneViewModel viewModel;

        @SuppressLint("NotifyDataSetChanged")
        public BootToneAdapter(Context context, BootToneViewModel viewModel) {
            super(context, R.layout.item_pi_store_boot_tone_detail);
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

        @Override
        public void convert(BaseRecyclerViewHolder helper, int position, WareDetailInfoBean item) {
            super.convert(helper, position, item);
            ImageView ivPlayStatus = helper.getView(R.id.iv_play_status);
            // The per-item play icon is always hidden here; playback starts only from the detail
            // area's button.
            ViewUtils.fillVisibleOrGone(false, ivPlayStatus);
        }
    }
}
