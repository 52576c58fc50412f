/*
 * Loads the user's orders page by page from the server and publishes the accumulated list through
 * orderDetailLiveData. loadMineOrder restarts at page 1 and loadMineOrderMore asks for the next
 * page. Both share pageNumber, the only state that links successive requests. Each request builds
 * POST parameters, runs the blocking call through IoMainScheduler, and on the main thread either
 * merges the page into orderDetailBeanList or rolls the page counter back. initData sets the
 * filter used by every later request; without it the type stays 0, which maps to all orders.
 */
package com.bririrex.app.ui.pistore.order.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.ui.pistore.bean.OrderListResponse;
import com.bririrex.app.ui.pistore.order.fragment.MineOrderFragment;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的订单页面的 viewModel
 */
public class MineOrderViewModel extends BaseViewModel {
    private static final String TAG = "MineOrderViewModel";
    /**
     * 当前界面加载的订单类型
     */
    private int launchType;
    /**
     * Holds the last page requested. It is 1 after loadMineOrder, is incremented before each
     * load-more request, and is decremented by rollbackPage when that request fails.
     */
    private int pageNumber;
    private final HttpHelper httpHelper = HttpHelper.getInstance();
    public final MutableLiveData<UIResource<List<WareOrderDetailBean>>> orderDetailLiveData = new MutableLiveData<>();
    /**
     * Accumulates every page fetched since the last page-1 load. This same list instance is
     * published in every state, errors included, so observers keep what was loaded so far.
     */
    private final List<WareOrderDetailBean> orderDetailBeanList = new ArrayList<>();

    public int getLaunchType() {
        return launchType;
    }

    public void initData(int launchType) {
        this.launchType = launchType;
    }

    public void loadMineOrder() {
        pageNumber = 1;
        loadRemoteMineOrder(pageNumber);
    }

    public void loadMineOrderMore() {
        // The pre-increment means the field already holds the new page while the request is in
        // flight. For example, after page 2 the field becomes 3 and page 3 is requested.
        loadRemoteMineOrder(++pageNumber);
    }

    private void loadRemoteMineOrder(int pageNumber) {
        Observable.just(NetRequestUtils.getPostParams(true)
                        .setParams("type", 1)
                        .setParams("wareStatus", getWareStatus(launchType))  // 10代表待发货，12代表已发货
                        .setParams("pageNum", pageNumber)
                        .setParams("pageSize", 10))
                .map(params -> httpHelper.postSyn(TAG, ServerApiV1.QUERY_MINE_ORDER_LIST, params, OrderListResponse.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<OrderListResponse>>(this) {
                    @Override
                    protected void safeOnError(Throwable t) {
                        super.safeOnError(t);
                        // Here pageNumber is the parameter of loadRemoteMineOrder, the page this
                        // request asked for, not the field.
                        rollbackPage(pageNumber);
                        orderDetailLiveData.setValue(UIResource.error(orderDetailBeanList, t));
                    }

                    @Override
                    public void onNext(BaseResponse<OrderListResponse> response) {
                        if (response.isSuccess()) {
                            // A page-1 result replaces the list, so a refresh discards earlier
                            // pages; results for later pages are appended.
                            if (pageNumber == 1) {
                                orderDetailBeanList.clear();
                            }
                            orderDetailBeanList.addAll(response.errorInfo.data);
                            // The response decides, for the requested page, whether more pages
                            // exist, and that choice picks the success state the fragment
                            // receives.
                            if (response.errorInfo.hasMoreData(pageNumber)) {
                                orderDetailLiveData.setValue(UIResource.successHasMoreData(orderDetailBeanList));
                            } else {
                                orderDetailLiveData.setValue(UIResource.successNoMoreData(orderDetailBeanList));
                            }
                        } else {
                            rollbackPage(pageNumber);
                            orderDetailLiveData.setValue(UIResource.error(orderDetailBeanList, null));
                        }
                    }
                });
    }

    private void rollbackPage(int failedPage) {
        // The increment is undone only when a later page failed and no newer request has moved the
        // counter. If page 3 fails while the field is 3, the field returns to 2 and the next
        // load-more asks for page 3 again. A failed page 1, or a page overtaken by a refresh that
        // reset the field to 1, is left alone.
        if (failedPage > 1 && pageNumber == failedPage) {
            pageNumber = failedPage - 1;
        }
    }

    /**
     * @return 0 代表全部类型，10待发货，12已发货
     */
    private int getWareStatus(int launchType) {
        // Any other type falls to the default, including LAUNCH_TYPE_ALL and the 0 left when
        // initData was never called.
        switch (launchType) {
            case MineOrderFragment.LAUNCH_TYPE_WAIT_DELIVERY:
                return 10;
            case MineOrderFragment.LAUNCH_TYPE_HAS_DELIVERY:
                return 12;
            default:
                return 0;
        }
    }

}
