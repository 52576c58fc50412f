/*
 * Detail screen for one screensaver ware. A horizontal strip lists the wares; tapping one sets the
 * view model's current item, and the observer set up in onCreate passes each non-null item to
 * updateDetailInfoBean. That method refills the function grid, the image banner with its caption
 * and counter, and the name, description and price text, then hands the bean to the superclass.
 * The superclass calls onListDataChanged with the ware list, which also restores the selection
 * held in selectCode. The points balance is queried again on every resume and written into
 * tvCurrentPoints by its observer.
 */
package com.bririrex.app.ui.pistore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundConstraintLayout;
import com.kproduce.roundcorners.RoundImageView;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreBaseAdapter;
import com.bririrex.app.ui.pistore.bean.ScreensaverFuncBean;
import com.bririrex.app.ui.pistore.viewmodel.ScreensaverViewModel;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.LinearSpacingItemDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.List;

public class ScreensaverDetailActivity extends PiStoreDetailActivity<ScreensaverViewModel> {

    private ScreensaverAdapter adapter;
    private BannerViewPager<String, BannerHolder> banner;
    private TextView tvName, tvPointsAndPrice, tvDes, tvBannerDes, tvBannerPos;
    private ScreensaverFuncAdapter funcAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screensaver_detail;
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

        RecyclerView rvScreensaver = findViewById(R.id.rv_screensaver);
        RecyclerView rvFunc = findViewById(R.id.rv_func);
        banner = findViewById(R.id.bvp_screensaver);
        tvBannerDes = findViewById(R.id.tv_banner_des);
        tvBannerPos = findViewById(R.id.tv_banner_pos);
        tvName = findViewById(R.id.tv_name);
        tvDes = findViewById(R.id.tv_des);
        tvPointsAndPrice = findViewById(R.id.tv_points_and_price);

        // Only the banner page counter gets the typeface from typefaceMgr.
        typefaceMgr.initView(tvBannerPos);

        adapter = new ScreensaverAdapter(this, viewModel);
        rvScreensaver.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The decoration is added only when none is present, so the spacing is not applied twice.
        if (rvScreensaver.getItemDecorationCount() == 0) {
            // 10 dp is converted to pixels for this screen's density.
            rvScreensaver.addItemDecoration(new LinearSpacingItemDecoration(DisplayUtils.dip2px(this, 10)));
        }
        rvScreensaver.setAdapter(adapter);


        funcAdapter =  new ScreensaverFuncAdapter(this);
        // Function entries are laid out four to a row.
        rvFunc.setLayoutManager(new GridLayoutManager(this, 4));
        rvFunc.setAdapter(funcAdapter);

        // Null items are skipped, so the views keep showing the last item received.
        viewModel.observePiStoreItem(this, data -> {
            if (data != null) {
                updateDetailInfoBean(data);
            }
        });

        // The points value is inserted into a string resource and shown in the inherited
        // tvCurrentPoints view.
        viewModel.observePoints(this, points -> tvCurrentPoints.setText(getString(R.string.tips_current_point_count, points)));
    }

    @Override
    void onListDataChanged(List<WareDetailInfoBean> list) {
        adapter.setData(list);
        // setData replaces the cards. Selecting by code afterwards keeps the highlight on the ware
        // named by selectCode after a reload.
        adapter.selectBeanByCode(selectCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched again each time the screen comes back to the front, so it
        // reflects changes made elsewhere.
        viewModel.queryPoints();
    }

    @Override
    protected void updateDetailInfoBean(WareDetailInfoBean bean) {
        // Each entry from the bean's extend items becomes a ScreensaverFuncBean through its
        // constructor. When the result is null, the grid and banner are left as they were, but the
        // name, description and price below still update.
        List<ScreensaverFuncBean> funcBeanList = CollectionUtils.map(bean.getExtend().getItem(), ScreensaverFuncBean::new);
        // Only status 2 locks the function grid. Any other status unlocks it.
        boolean isLock = bean.getCurrentStatus() == 2;
        if (funcBeanList != null) {
            // setLock forces a full refresh before setData replaces the entries.
            funcAdapter.setLock(isLock);
            funcAdapter.setData(funcBeanList);

            List<String> resFileList = bean.getResFiles();
            // With no function entry the caption is empty. The caption starts on the first page. With
            // three files, the counter reads "1/3" and shows "2/3" once page 1 is selected.
            tvBannerDes.setText(funcBeanList.isEmpty() ? "" : funcBeanList.get(0).getDisplayName());
            tvBannerPos.setText("1/" + resFileList.size());

            // The banner shows one page per resource file string. It has no indicator, looping or
            // autoplay, and neighbouring pages show at the sides through the reveal width and page
            // margin.
            banner.setPageStyle(0)
                    .setIndicatorVisibility(View.GONE)
                    .setCanLoop(false)
                    .setAutoPlay(false)
                    .setRevealWidth(120)
                    .setPageMargin(30)
                    .setPageStyle(2)
                    .setHolderCreator(BannerHolder::new)
                    .setOnPageChangeListener(new OnPageChangeListenerAdapter() {
                        @Override
                        public void onPageScrollStateChanged(int state) {
                            super.onPageScrollStateChanged(state);
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Pages beyond the end of funcBeanList get an empty caption. The banner
                            // pages come from the files, but the captions come from the function
                            // list.
                            tvBannerDes.setText(position < funcBeanList.size()
                                    ? funcBeanList.get(position).getDisplayName() : "");
                            // The counter is 1-based over the file count. For example, position 0
                            // of 4 files reads "1/4".
                            tvBannerPos.setText((position + 1) + "/" + resFileList.size());
                        }
                    })
                    .create(resFileList);
        }

        bean.getName();
        tvName.setText(bean.getName());
        tvDes.setText(bean.getDes());
        // Points and price share one line of text.
        int salePoints = bean.getSalePoints();
        tvPointsAndPrice.setText(salePoints +"盯豆 / " + bean.getSalePrice() + "元");
        // The subclass views are filled before the superclass gets the same bean.
        super.updateDetailInfoBean(bean);
    }

    @Override
    ScreensaverViewModel genViewModel() {
        // The view model comes from ViewModelUtils, keyed to this activity and
        // ScreensaverViewModel.
        return ViewModelUtils.getViewModel(this, ScreensaverViewModel.class);
    }

    /**
     * Ware cards work in select mode. A tap makes the ware the view model's current item, and the
     * observer then redraws the detail views.
     */
    private static class ScreensaverAdapter extends PiStoreBaseAdapter {
        private final ScreensaverViewModel viewModel;

        public ScreensaverAdapter(Context context, ScreensaverViewModel viewModel) {
            super(context, R.layout.item_pi_store_screensaver);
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
        public void convert(BaseRecyclerViewHolder holder, int position, WareDetailInfoBean bean) {
            super.convert(holder, position, bean);
            RoundConstraintLayout clContainer = holder.getView(R.id.cl_container);
            RoundImageView ivCover = holder.getView(R.id.iv_cover);
            // The cover draws no stroke, so the only outline is the container's.
            ivCover.setStrokeWidth(0);
            clContainer.setStrokeWidth(1);
            // Every card keeps a 1-width stroke. The selected card's stroke is orange, and every
            // other card's is colour 0, which is fully transparent in ARGB.
            clContainer.setStrokeColor(isSelected(bean) ? Color.parseColor("#F4A75E") : 0);
        }
    }

    /**
     * Binds function entries for the grid. isLock starts true, so entries count as locked until
     * setLock is called.
     */
    private static class ScreensaverFuncAdapter extends BaseRecyclerAdapter<ScreensaverFuncBean> {

        private boolean isLock = true;

        public ScreensaverFuncAdapter(Context context) {
            super(context, R.layout.item_pi_store_screensaver_func);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setLock(boolean lock){
            isLock = lock;
            notifyDataSetChanged();
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, ScreensaverFuncBean data) {
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.setText(data.getDisplayName());
            // The entry icon is drawn above its name as the top compound drawable.
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, data.getIconId(),0,0);

            holder.itemView.setOnClickListener(v -> {
                // When the grid is locked, a tap shows a short toast.
                if(isLock){
                    VToast.makeShort("请启用后使用功能");
                }
            });
        }
    }

    /**
     * Binds one banner page from a resource file string.
     */
    private static class BannerHolder implements ViewHolder<String> {

        @Override
        public void onBind(View itemView, String s, int position, int size) {
            ImageView ivBanner = itemView.findViewById(R.id.iv_pi_store_banner);
            // An empty string is not passed to Glide as a path. Integer.valueOf(0) is loaded into
            // the image instead.
            if (TextUtils.isEmpty(s)) {
                GlideUtils.loadImage(itemView.getContext(), Integer.valueOf(0), ivBanner);
            } else {
                GlideUtils.loadImage(itemView.getContext(), s, ivBanner);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_pi_store_screensaver_banner;
        }
    }
}
