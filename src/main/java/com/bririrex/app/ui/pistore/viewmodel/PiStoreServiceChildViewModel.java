/*
 * Loads a paged ware listing for a launch type, merges it with a warranty activity lookup on the
 * first page, and exposes the results, SIM checks and coupon data through LiveData. initData must
 * run first to set launchType and selectDevice. loadWareData then resets paging, and
 * loadWareDataMore advances it. Each load zips a device/repair observable with a ware list
 * observable, and only the ware list reaches wareListLiveData. Pages accumulate in wareInfoBeans
 * and are regrouped by parts type, with a title item in front of each group. checkSimBaseInfo and
 * queryCouponShow run separate one-shot requests.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareWrapperBean;
import com.bririrex.app.sdk.bz.ware.constant.WareModuleType;
import com.bririrex.app.sdk.common.bean.IItem;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.pistore.bean.WareActivityResponse;
import com.bririrex.app.ui.pistore.bean.WareGroupTitle;
import com.bririrex.app.ui.pistore.bean.WareListResponse;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;
import com.bririrex.app.ui.pistore.coupon.bean.CouponShowEntity;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;

public class PiStoreServiceChildViewModel extends BaseViewModel {

    private static final String TAG = "PiStoreServiceChildView";

    private final HttpHelper httpHelper = HttpHelper.getInstance();
    private final SimflowDao simflowDao = AppLib.getInstance().devnetMgr.simflowDao;

    // pageNumber - 当前分页加载的查询页数
    private int pageNumber;
    // hasMoreData - 标准判断字段 是否还有更多数据
    private boolean hasMoreData;
    // launchType - 启动Type
    private int launchType;
    // selectDevice - 选中的设备, null无效值
    private Device selectDevice;
    // wareInfoBeans - 商品数据
    private final List<WareInfoBean> wareInfoBeans = new ArrayList<>();

    // wareListLiveData - 标准方案 商品数据
    public final MutableLiveData<UIResource<List<IItem>>> wareListLiveData = new MutableLiveData<>();
    // simBaseInfoLiveData - SIM卡基本信息
    public final MutableLiveData<UIResource<Pair<Device, SimBaseinfo>>> simBaseInfoLiveData = new MutableLiveData<>();
    // showCouponDialogLiveData - 显示优惠券弹框数据
    public final MutableLiveData<CouponEntity> showCouponDialogLiveData = new MutableLiveData<>();
    // showFloatCouponLiveData - 显示浮动优惠券数据
    public final MutableLiveData<CouponShowEntity> showFloatCouponLiveData = new MutableLiveData<>();

    public int getLaunchType() {
        return launchType;
    }

    public Device getSelectDevice() {
        return selectDevice;
    }

    public void initData(int launchType, String selectDevMac) {
        this.launchType = launchType;
        // When no device from the store device list has a devUuid equal to selectDevMac,
        // selectDevice is left null.
        this.selectDevice = CollectionUtils.findOrNull(PiStoreUtils.getPiStoreDeviceList(true), dev -> Objects.equals(dev.devUuid, selectDevMac));
    }

    /**
     * 首次加载
     * - 重置当前分页页码
     */
    public void loadWareData() {
        // Resetting to 1 makes the ware pipeline clear the accumulated list and makes the warranty
        // activity step eligible to run.
        this.pageNumber = 1;
        loadRemoteWareData(this.pageNumber);
    }

    /**
     * 加载更多
     * - 页码自增 + 1
     */
    public void loadWareDataMore() {
        // The field is advanced before the request, for example from 1 to 2, and it is moved
        // back to 1 if that request fails.
        loadRemoteWareData(++this.pageNumber);
    }

    /**
     * 加载商品数据
     * @param pageNumber pageNumber
     */
    public void loadRemoteWareData(int pageNumber) {
        List<Device> devices = AppLib.getInstance().devMgr.getFilterPostDeviceList();
        Observable<List<Device>> repairActivityObs = createWareActivityObservable(devices, pageNumber);
        // Every request asks for ten items per page; the type value comes from getWareModuleType.
        PostRequestParams params = NetRequestUtils.getPostParams(true)
                .setParams("type", getWareModuleType(this.launchType))
                .setParams("pageNum", pageNumber)
                .setParams("pageSize", 10);
        Observable<List<IItem>> wareInfoObs = createWareInfoObservable(params);
        // zip waits for both sources and then drops the device list, so the warranty step only
        // delays the ware result until it has finished.
        Observable.zip(repairActivityObs, wareInfoObs, (deviceList, wareWrapperBean) -> wareWrapperBean)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SafeObserver<List<IItem>>(this) {
                    @Override
                    public void onNext(List<IItem> wareWrapperBean) {
                        // hasMoreData was already set by the ware request, on the io thread,
                        // before this emission.
                        wareListLiveData.setValue(hasMoreData? UIResource.successHasMoreData(wareWrapperBean): UIResource.successNoMoreData(wareWrapperBean));
                    }
                    @Override
                    protected void safeOnError(Throwable e) {
                        super.safeOnError(e);
                        // The activity side replaces its own errors through onErrorReturn. Errors
                        // here therefore come from the ware list pipeline, including its
                        // non-success response.
                        wareListLiveData.setValue(UIResource.error(null, e));
                        if (PiStoreServiceChildViewModel.this.pageNumber == pageNumber) {
                            PiStoreServiceChildViewModel.this.pageNumber = pageNumber - 1;
                        }
                    }
                });
    }

    /**
     * 创建设备保修活动数据
     */
    private Observable<List<Device>> createWareActivityObservable(List<Device> devices, int pageNumber) {
        // The warranty lookup runs only on page 1, only for launch type 1, and only with at least
        // one device; otherwise the devices pass straight through.
        if (!devices.isEmpty() && pageNumber == 1 && this.launchType == 1) {
            // queryNewRepairList is called synchronously inside map, which runs on an io thread
            // because of the subscribeOn below.
            Observable<List<Repair>> repairObservable = Observable.just(devices).map(ds -> AppLib.getInstance().shoppingService.queryNewRepairList(ds));
            return Observable.zip(Observable.just(devices), repairObservable, (deviceList, repairList) -> {
                if (CollectionUtils.isNullOrEmpty(repairList)) {
                    return deviceList;
                }
                // Gathers the models of repairs that have a non-empty model and applyStatus true.
                // For example, repairs A applied, A applied and B not applied yield the set {A}.
                Set<String> hasBuyModelSet = new HashSet<>();
                for (Repair repair : repairList) {
                    if (!TextUtils.isEmpty(repair.model) && repair.applyStatus) {
                        hasBuyModelSet.add(repair.model);
                    }
                }
                if (hasBuyModelSet.isEmpty()) {
                    // With no applied model, no detail request is made.
                    return WareUtil.assembleWareActivity(deviceList, repairList, null, null);
                }
                String activeUrl = ServerApiV1.QUERY_WARE_DETAIL;
                PostRequestParams activityParams = NetRequestUtils.getPostParams(true);
                activityParams.setParams("wareCode", "warranty");
                // The collected models are sent as a JSON array, together with the ware code
                // warranty.
                activityParams.setParams("wareDetailCodes", new JSONArray(hasBuyModelSet));
                // postSyn is a blocking call, so it runs on the io thread set below.
                BaseResponse<WareActivityResponse> activityResult = httpHelper.postSyn(TAG, activeUrl, activityParams, WareActivityResponse.class);
                if (activityResult.isSuccess()) {
                    WareUtil.assembleWareActivity(deviceList, repairList, activityResult.errorInfo.data, null);
                }
                return deviceList;
            }).subscribeOn(Schedulers.io())
                    .onErrorReturn(e -> {
                        VLog.e(TAG, e);
                        return devices;
                    });
        }
        return Observable.just(devices);
    }

    /**
     * 创建包装类商品数据
     */
    private Observable<List<IItem>> createWareInfoObservable(PostRequestParams params) {
        final int requestPage = this.pageNumber;
        return Observable.just(params)
        .flatMap((Function<PostRequestParams, ObservableSource<WareWrapperBean>>) requestParams -> {
            String url = ServerApiV1.QUERY_WARE_LIST_BY_TYPE;
            // Blocks on the io thread. On success it posts coupon values and sets hasMoreData
            // before emitting the wrappers one by one.
            BaseResponse<WareListResponse> wareResponse = httpHelper.postSyn(TAG, url, requestParams, WareListResponse.class);
            if (wareResponse.isSuccess()) {
                if (wareResponse.errorInfo.coupon != null) {
                    showCouponDialogLiveData.postValue(wareResponse.errorInfo.coupon);
                }
                // The floating coupon is posted only when sumAmount is positive.
                if (wareResponse.errorInfo.sumAmount > 0) {
                    showFloatCouponLiveData.postValue(new CouponShowEntity(wareResponse.errorInfo.sumAmount, wareResponse.errorInfo.minExpireTime));
                }
                hasMoreData = wareResponse.errorInfo.hasMoreData(requestPage);
                return Observable.fromIterable(wareResponse.errorInfo.data);
            }
            // A non-success response becomes an error, which ends the stream in the caller's
            // safeOnError.
            return Observable.error(new RuntimeException("服务器请求报错"));
        }).map((Function<WareWrapperBean, WareInfoBean>) wareWrapperBean -> wareWrapperBean.wareInfo)
        .toList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(wareDetailInfoBeans -> {
            // This step runs on the main thread, so wareInfoBeans is changed only there; page 1
            // clears the list before appending.
            if (requestPage == 1) {
                this.wareInfoBeans.clear();
            }
            this.wareInfoBeans.addAll(wareDetailInfoBeans);
            return new ArrayList<>(this.wareInfoBeans);
        })
        .toObservable()
        .observeOn(Schedulers.io())
        .<WareInfoBean>flatMap(Observable::fromIterable)
        .groupBy(WareInfoBean::getPartsType)
        .flatMap((Function<GroupedObservable<Integer, WareInfoBean>, ObservableSource<IItem>>) groupedObservable -> {
            return groupedObservable.toList()
            .map((Function<List<WareInfoBean>, List<IItem>>) packageInfoBeans -> {
                List<IItem> listWithTitle = new ArrayList<>(packageInfoBeans);
                // A title is added only when the group's first item has a non-empty parts type
                // description. For example, three wares with a description become four items: the
                // title followed by the three wares.
                if (!CollectionUtils.isNullOrEmpty(packageInfoBeans)) {
                    WareInfoBean firstWare = packageInfoBeans.get(0);
                    if (!TextUtils.isEmpty(firstWare.getPartsTypeDes())) {
                        WareGroupTitle title = new WareGroupTitle(firstWare.getPartsTypeDes());
                        listWithTitle.add(0, title);
                    }
                }
                return listWithTitle;
            }).toObservable()
            .flatMap(Observable::fromIterable);
        })
        .toList()
        .toObservable();
    }

    /**
     * 查询当前SIM卡信息
     * @param mWareBean 商品信息
     * @param mDevice 当前设备信息
     */
    public void checkSimBaseInfo(WareInfoBean mWareBean, Device mDevice) {
        // Loading is posted before the lookup. mDevice and its simCardParamInfo are dereferenced
        // without a check.
        this.simBaseInfoLiveData.setValue(UIResource.loading(null));
        Observable.just(mDevice.simCardParamInfo.simCcid)
                .map(simflowDao::checkSimBaseinfo)
                .compose(new IoMainScheduler<SimBaseinfo>())
                .subscribe(new SafeObserver<SimBaseinfo>(this) {
                    @Override
                    protected void safeOnError(Throwable e) {
                        simBaseInfoLiveData.setValue(UIResource.error(null, e));
                        VToast.makeLong(R.string.svr_network_err);
                        super.safeOnError(e);
                    }
                    @Override
                    public void onNext(SimBaseinfo simBaseinfo) {
                        // On a failed check, validateBuyParameter has already shown a toast and
                        // posted an error, so no success follows.
                        if (!validateBuyParameter(simBaseinfo, mWareBean)) {
                            return;
                        }
                        simBaseInfoLiveData.setValue(UIResource.success(Pair.create(mDevice, simBaseinfo)));
                    }
                });
    }

    /**
     * 查询优惠券展示信息
     */
    public void queryCouponShow() {
        Observable.just(NetRequestUtils.getPostParams(true))
                .map(requestParams -> {
                    BaseResponse<CouponShowEntity> couponResponse = httpHelper.postSyn(TAG, ServerApiV1.QUERY_MINE_COUPON_NUM, requestParams, CouponShowEntity.class);
                    return couponResponse;
                })
                .compose(new IoMainScheduler<BaseResponse<CouponShowEntity>>())
                .subscribe(new SafeObserver<BaseResponse<CouponShowEntity>>(this) {
                    @Override
                    protected void safeOnError(Throwable e) {
                        super.safeOnError(e);
                    }
                    @Override
                    public void onNext(BaseResponse<CouponShowEntity> couponResponse) {
                        if (couponResponse.isSuccess()) {
                            // Only a successful response updates the floating coupon; on failure
                            // nothing is posted.
                            showFloatCouponLiveData.postValue(couponResponse.errorInfo);
                        }
                    }
                });
    }

    /**
     * Checks run in order. flow requires category other than 2 and btnDesc equal to 2; flowCard
     * requires btnDesc equal to 3; any other code passes. For example, flow with category 2 fails
     * at the first check whatever its btnDesc.
     */
    private boolean validateBuyParameter(SimBaseinfo simBaseinfo, WareInfoBean mWareBean) {
        if (Objects.equals(mWareBean.getCode(), "flow") && simBaseinfo.category == 2) {
            VToast.makeLong("非定制卡不支持购买流量");
            simBaseInfoLiveData.setValue(UIResource.error(null, null));
            return false;
        }
        if (Objects.equals(mWareBean.getCode(), "flow") && simBaseinfo.btnDesc != 2) {
            VToast.makeLong("该设备不支持购买流量");
            simBaseInfoLiveData.setValue(UIResource.error(null, null));
            return false;
        }
        if (Objects.equals(mWareBean.getCode(), "flowCard") && simBaseinfo.btnDesc != 3) {
            VToast.makeLong("该设备不支持购买流量卡");
            simBaseInfoLiveData.setValue(UIResource.error(null, null));
            return false;
        }
        return true;
    }

    @WareModuleType
    private int getWareModuleType(int launchType) {
        int wareType;
        // launchType 1 and 3 keep their values; every other value, including 0 and 2, maps to 2.
        switch (launchType) {
            case 1:
                wareType = 1;
                break;
            case 3:
                wareType = 3;
                break;
            default:
                wareType = 2;
                break;
        }
        return wareType;
    }
}
