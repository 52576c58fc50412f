/*
 * Shows the user's coupons for one status, chosen by the launch type passed in its arguments, as a
 * list with pull-to-refresh and load-more. initVariants reads the launch type and hands it to the
 * view model. initView then gives the same value to the adapter, so it relies on initVariants
 * having run first. Pull-to-refresh and the lazy first load both reload page 1 through the view
 * model. Load-more asks it for the next page. Results come back through couponListLiveData, whose
 * UI state decides how the refresh header and footer finish. The total count is forwarded to the
 * host activity's tab.
 */
package com.bririrex.app.ui.pistore.coupon.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.fragment.lazy.BaseLazyFragment;
import com.bririrex.app.ui.pistore.coupon.activity.MineCouponActivity;
import com.bririrex.app.ui.pistore.coupon.adapter.MineCouponAdapter;
import com.bririrex.app.ui.pistore.coupon.viewmodel.MineCouponViewModel;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshLoadMoreListener;
import com.bririrex.app.ui.widget.listview.recyclerview.MiddleRowDecoration;

public class MineCouponFragment extends BaseLazyFragment {

    /**
     * The view model's getCouponStatus maps these three types to server status 0, 1 and 2. Only
     * the usable type publishes the total coupon count.
     */
    public static final int LAUNCH_TYPE_USABLE = 1; // 未使用
    public static final int LAUNCH_TYPE_USED = 2; // 已使用
    public static final int LAUNCH_TYPE_EXPIRED = 3; // 已过期
    private SmartRefreshLayout refreshLayout;
    private MineCouponAdapter adapter;
    private int launchType;
    private MineCouponViewModel viewModel;

    /**
     * The "launch_type" key must match the key read back in initVariants.
     */
    public static MineCouponFragment newInstance(int launchType) {
        MineCouponFragment fragment = new MineCouponFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initListener() {
        super.initListener();
        // Refresh goes through lazyLoadData, so a pull-to-refresh and the first lazy load share
        // the same page-1 reload.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                viewModel.loadMoreData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                lazyLoadData();
            }
        });
        // The count is forwarded only when the host is MineCouponActivity; any other host ignores
        // it.
        viewModel.couponCountLiveData.observe(this, integer -> {
            if (activity instanceof MineCouponActivity) {
                ((MineCouponActivity) activity).updateTab(integer);
            }
        });
        viewModel.couponListLiveData.observe(this, listUIResource -> {
            if (listUIResource == null) {
                return;
            }
            // Only states 3, 4 and 5 are handled. Any other state leaves the refresh layout and
            // the list untouched.
            switch (listUIResource.getUiState()) {
                case 4: // 请求成功，还有更多数据
                    // A refresh that finds more data must re-enable the footer. Example: an
                    // earlier result in state 3 marked the footer as no-more, and a later refresh
                    // in state 4 resets it so load-more works again.
                    refreshLayout.resetNoMoreData();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.setData(listUIResource.getData());
                    break;
                case 3: // 请求成功，没有更多数据
                    // 更新列表
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    adapter.setData(listUIResource.getData());
                    break;
                // On failure the adapter is not given new data, so the previously shown coupons
                // stay on screen.
                case 5: // 请求失败
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    break;
            }
        });
    }


    @Override
    public void initVariants(@Nullable Bundle savedInstanceState) {
        super.initVariants(savedInstanceState);
        viewModel = ViewModelUtils.getViewModel(this, MineCouponViewModel.class);
        Bundle args = getArguments();
        // Without arguments, launchType stays 0 and initData is never called. The view model then
        // keeps its own launch type at 0, which getCouponStatus sends as status 0.
        if (args != null) {
            launchType = args.getInt("launch_type");
            viewModel.initData(launchType);
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setRefreshHeader(new DDPHeader(getContext()));
        refreshLayout.setRefreshFooter(new DDPFooter(getContext()));
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the launch type once, at construction, from the value read in
        // initVariants.
        adapter = new MineCouponAdapter(activity, launchType);
        recyclerView.setAdapter(adapter);
        // Adds a 10 dp gap, converted to pixels, between rows.
        recyclerView.addItemDecoration(new MiddleRowDecoration(DisplayUtils.dip2px(activity, 10.0f)));
    }

    @Override
    public void lazyLoadData() {
        // Resets paging to page 1 and reloads, replacing the accumulated list.
        viewModel.refreshData();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_coupon;
    }
}
