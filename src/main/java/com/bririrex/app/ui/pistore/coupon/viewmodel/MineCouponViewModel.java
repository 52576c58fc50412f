/*
 * Loads the user's coupons for one status from the server, 10 per page, and collects the pages
 * into one list that is published after each load. initData sets the launch type, which
 * getCouponStatus turns into the "used" request value. refreshData restarts at page 1, and
 * loadMoreData asks for the page after the last loaded one. Both go through loadRemoteMineOrder,
 * which shares couponList and pageNumber across calls. queryNum is a separate request whose
 * successful result goes to couponShowLiveData.
 */
package com.bririrex.app.ui.pistore.coupon.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;
import com.bririrex.app.ui.pistore.coupon.bean.CouponListResponse;
import com.bririrex.app.ui.pistore.coupon.bean.CouponShowEntity;
import com.bririrex.app.ui.pistore.coupon.fragment.MineCouponFragment;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MineCouponViewModel extends BaseViewModel {

    private static final String TAG = "MineCouponViewModel";
    private final HttpHelper httpHelper = HttpHelper.getInstance();
    public final MutableLiveData<UIResource<List<CouponEntity>>> couponListLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> couponCountLiveData = new MutableLiveData<>();
    public final MutableLiveData<CouponShowEntity> couponShowLiveData = new MutableLiveData<>();
    /**
     * Every UIResource wraps this same list instance, so later pages change the list an observer
     * already holds.
     */
    private final List<CouponEntity> couponList = new ArrayList<>();
    private int pageNumber;
    private int launchType;

    public int getLaunchType() {
        return launchType;
    }

    private void loadRemoteMineOrder(int pageNum) {
        // postSyn is a blocking request run inside map, so it executes on whatever scheduler
        // IoMainScheduler applies.
        Observable.just(NetRequestUtils.getPostParams(true).setParams("used", getCouponStatus(launchType)).setParams("pageNum", pageNum).setParams("pageSize", 10))
                .map(param -> httpHelper.postSyn(TAG, ServerApiV1.QUERY_MINE_COUPON_LIST, param, CouponListResponse.class))
                .compose(new IoMainScheduler<>()).subscribe(new SafeObserver<BaseResponse<CouponListResponse>>(this) {
            @Override
            protected void safeOnError(Throwable throwable) {
                super.safeOnError(throwable);
                // The error still carries the accumulated list, so observers keep the coupons
                // already loaded.
                couponListLiveData.setValue(UIResource.error(couponList, throwable));
            }

            @Override
            public void onNext(BaseResponse<CouponListResponse> response) {
                if (response.isSuccess()) {
                    // Page 1 clears the list before adding, so a refresh replaces the data rather
                    // than appending to it.
                    if (pageNum == 1) {
                        couponList.clear();
                        if (launchType == MineCouponFragment.LAUNCH_TYPE_USABLE) {
                            couponCountLiveData.postValue(response.errorInfo.total);
                        }
                    }
                    couponList.addAll(response.errorInfo.data);
                    // The page number advances only on success. Example: with pageNumber 2, a
                    // failed load-more of page 3 leaves it at 2, and the next load-more requests
                    // page 3 again.
                    pageNumber = pageNum;
                    couponListLiveData.setValue(response.errorInfo.hasMoreData(pageNum) ? UIResource.successHasMoreData(couponList) : UIResource.successNoMoreData(couponList));
                } else {
                    // A response that is not successful reports an error with a null throwable.
                    couponListLiveData.setValue(UIResource.error(couponList, null));
                }
            }
        });
    }

    public void initData(int launchType) {
        this.launchType = launchType;
    }

    private int getCouponStatus(int type) {
        // Any type outside the three constants falls back to status 0, the same as usable.
        int status = 0;
        switch (type) {
            case MineCouponFragment.LAUNCH_TYPE_USABLE:
                status = 0;
                break;
            case MineCouponFragment.LAUNCH_TYPE_USED:
                status = 1;
                break;
            case MineCouponFragment.LAUNCH_TYPE_EXPIRED:
                status = 2;
                break;
        }
        return status;
    }

    /**
     * The page number advances only when a page loads, so after a refresh at page 1 the first
     * load-more requests page 2.
     */
    public void loadMoreData() {
        loadRemoteMineOrder(pageNumber + 1);
    }

    public void queryNum() {
        Observable.just(NetRequestUtils.getPostParams(true))
                .map(param -> httpHelper.postSyn(TAG, ServerApiV1.QUERY_MINE_COUPON_NUM, param, CouponShowEntity.class))
                .compose(new IoMainScheduler<>()).subscribe(new SafeObserver<BaseResponse<CouponShowEntity>>(this) {
            @Override
            protected void safeOnError(Throwable throwable) {
                super.safeOnError(throwable);
            }

            @Override
            public void onNext(BaseResponse<CouponShowEntity> response) {
                if (response.isSuccess()) {
                    couponShowLiveData.postValue(response.errorInfo);
                }
            }
        });
    }

    public void refreshData() {
        // The page number is set to 1 before the request, so even if the refresh fails, the next
        // load-more asks for page 2.
        pageNumber = 1;
        loadRemoteMineOrder(pageNumber);
    }
}
