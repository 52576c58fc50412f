/*
 * Shows a paged, pull-to-refresh list of the user's orders, filtered by the launch type passed in
 * the fragment arguments. newInstance stores the type under "launch_type", and initVariants hands
 * it to MineOrderViewModel. initView builds the refresh layout and the list, and initListener
 * connects the refresh and load-more gestures to the view model. Results come back through the
 * view model's LiveData, and the ui state of each result decides how the header and footer are
 * closed and whether the adapter receives new data.
 */
package com.bririrex.app.ui.pistore.order.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.fragment.lazy.BaseLazyFragment;
import com.bririrex.app.ui.pistore.order.adapter.MineOrderAdapter;
import com.bririrex.app.ui.pistore.order.viewmodel.MineOrderViewModel;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshLoadMoreListener;
import com.bririrex.app.ui.widget.listview.recyclerview.MiddleRowDecoration;

/**
 * 订单列表界面
 */
public class MineOrderFragment extends BaseLazyFragment {

    /**
     * 显示所有订单
     */
    public static final int LAUNCH_TYPE_ALL = 1;
    /**
     * 待发货订单
     */
    public static final int LAUNCH_TYPE_WAIT_DELIVERY = 2;
    /**
     * 已发货订单
     */
    public static final int LAUNCH_TYPE_HAS_DELIVERY = 3;
    private MineOrderViewModel viewModel;
    private SmartRefreshLayout refreshLayout;
    private MineOrderAdapter adapter;


    /**
     * The type should be one of the LAUNCH_TYPE constants. initVariants reads it back under the
     * same "launch_type" key, so both strings must match.
     */
    public static MineOrderFragment newInstance(int launchType) {
        MineOrderFragment fragment = new MineOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_order;
    }

    @Override
    public void initListener() {
        super.initListener();
        // This relies on refreshLayout and viewModel already being assigned by initView and
        // initVariants; if either is still null, this call throws.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                viewModel.loadMineOrderMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down refresh goes through lazyLoadData, which restarts paging from page 1
                // and replaces the list.
                lazyLoadData();
            }
        });
        // 监听我的订单列表数据
        viewModel.orderDetailLiveData.observe(this, resource -> {
            if (resource == null) return;
            int uiState = resource.getUiState();
            // State 3 closes the footer as having no more data, which stops further load-more
            // gestures. They resume only after a later state 4 calls resetNoMoreData.
            if (uiState == 3) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMoreWithNoMoreData();
                adapter.setData(resource.getData());
            } else if (uiState == 4) {
                refreshLayout.resetNoMoreData();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.setData(resource.getData());
            } else if (uiState == 5) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void initVariants(@Nullable Bundle savedInstanceState) {
        super.initVariants(savedInstanceState);
        viewModel = ViewModelUtils.getViewModel(this, MineOrderViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent. The view model maps any type other than the
            // waiting or delivered ones to all orders.
            int launchType = arguments.getInt("launch_type");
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
        adapter = new MineOrderAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Rows are spaced 10 dp apart, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new MiddleRowDecoration(DisplayUtils.dip2px(activity,
                10)));
    }

    @Override
    public void lazyLoadData() {
        viewModel.loadMineOrder();
    }

}
