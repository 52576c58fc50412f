/*
 * Backs a points-store item detail screen: it fetches the item, its purchasable combinations,
 * per-combination prices, the user's points and coupon info, and publishes each result through its
 * own LiveData. Each request runs a blocking HttpHelper or WareService call inside an Rx chain
 * composed with IoMainScheduler, and the observers call setValue, so results are handled on the
 * main thread. The combination list filled by loadWareDetail is the shared source for the option
 * list, combination matching and stock flags. getAllWareParameterList must be called after that
 * list is loaded, because the option list it builds is then reused. Option taps and quantity
 * changes mutate the flags on those shared beans, and doCreateWareOrder submits the combination
 * and quantity they resolve to.
 */
package com.bririrex.app.ui.pistore.detail.viewmodel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.WareService;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailTypeBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderCreateRequest;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.common.bean.IItem;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.pistore.bean.PointResponse;
import com.bririrex.app.ui.pistore.bean.WareDetailBanner;
import com.bririrex.app.ui.pistore.bean.WareDetailParameterCount;
import com.bririrex.app.ui.pistore.bean.WareDetailParameterGroup;
import com.bririrex.app.ui.pistore.bean.WareDetailPrice;
import com.bririrex.app.ui.pistore.bean.WareDetailResponse;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;
import com.bririrex.app.ui.pistore.coupon.bean.CouponShowEntity;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PiStoreWareDetailViewModel extends BaseViewModel {
    private static final String TAG = "PiStoreWareDetailViewModel";

    private final HttpHelper httpHelper = HttpHelper.getInstance();
    private final WareService wareService = AppLib.getInstance().wareService;

    /**
     * Set by initData, then overwritten with the server copy on each successful detail response.
     */
    private WareInfoBean newWareInfo;  //商品基本信息
    /**
     * Fallback key for loading the detail when no item bean was passed; queryCouponShow always
     * sends it.
     */
    private String wareCode;//商品code
    /**
     * Combinations from the last successful detail response. It is cleared before being refilled,
     * so a refresh never appends duplicates.
     */
    private final List<WareDetailInfoBean> newWareDetailList = new ArrayList<>(); //商品信息类型
    /**
     * Flattened rows: a group header, that group's option beans, then one trailing count row. It
     * is built once and then mutated in place, so the adapter sees select and inventory changes
     * without a rebuild.
     */
    private final List<IItem> allWareParameterList = new ArrayList<>();
    /* 当前选中的数量 */
    private int selectWareNumber;//选取的商品个数
    /**
     * Receives 0 when the points request returns a non-success response.
     */
    public final MutableLiveData<Integer> pointLiveData = new MutableLiveData<>();

    public final MutableLiveData<List<WareDetailBanner>> bannerLiveData = new MutableLiveData<>();
    //商品基本信息
    public final MutableLiveData<UIResource<WareInfoBean>> wareInfoLiveData = new MutableLiveData<>();
    /* 商品价格 组合+数量 */
    public final MutableLiveData<UIResource<Pair<WareDetailInfoBean, WareDetailPrice>>> warePriceLiveData = new MutableLiveData<>();
    /* 商品下单结果 */
    public final MutableLiveData<UIResource<WareOrderDetailBean>> orderCreateLiveData = new MutableLiveData<>();
    /* 当前选中的组合 */
    public final MutableLiveData<WareDetailInfoBean> selectWareDetailLiveData = new MutableLiveData<>();
    /* 展示优惠券弹窗 */
    public final MutableLiveData<CouponEntity> showCouponDialogLiveData = new MutableLiveData<>();
    //展示悬浮优惠券
    public final MutableLiveData<CouponShowEntity> showFloatCouponLiveData = new MutableLiveData<>();


    /**
     * 组装banner资源
     */
    private void assembleDetailBanner(WareInfoBean wareInfoBean) {
        if (wareInfoBean == null) return;
        List<WareDetailBanner> wareDetailBannerList = new ArrayList<>();
        String videoPath = wareInfoBean.getVideoPath();
        List<String> configFiles = wareInfoBean.getConfigFiles();
        // A non-empty config file list wins: only its first file is used, paired with the video
        // path. Resource files are used only when no config file exists.
        if (!CollectionUtils.isNullOrEmpty(configFiles)) {
            wareDetailBannerList.add(new WareDetailBanner(configFiles.get(0), videoPath));
            bannerLiveData.setValue(wareDetailBannerList);
        } else {
            List<String> resFiles = wareInfoBean.getResFiles();
            if (!CollectionUtils.isNullOrEmpty(resFiles)) {
                for (String resFile : resFiles) {
                    // Blank entries are skipped. If every entry is blank, an empty banner list is
                    // still published.
                    if (!TextUtils.isEmpty(resFile)) {
                        wareDetailBannerList.add(new WareDetailBanner(resFile));
                    }
                }
                // When both lists are null or empty, nothing is published and the previous banner
                // value stays.
                bannerLiveData.setValue(wareDetailBannerList);
            }
        }
    }

    /**
     * 组装整理商品信息类型
     */
    private List<IItem> assembleWareParameterData() {
        // This also returns empty before the detail response arrives, which lets
        // getAllWareParameterList retry later.
        if (CollectionUtils.isNullOrEmpty(newWareDetailList)) {
            return Collections.emptyList();
        }
        List<IItem> iItemList = new ArrayList<>();
        // The set drops option beans that appear in several combinations, using WareDetailTypeBean
        // equality. It keeps the first-seen instance in insertion order. For example, [Red,S],
        // [Red,M] and [Blue,S] give Red, S, M, Blue.
        LinkedHashSet<WareDetailTypeBean> parameterList = new LinkedHashSet<>();
        //将商品信息类型的元素加入到parameterList中
        for (WareDetailInfoBean wareDetailInfoBean : newWareDetailList) {
            if (!CollectionUtils.isNullOrEmpty(wareDetailInfoBean.getWareDetailTypes())) {
                parameterList.addAll(wareDetailInfoBean.getWareDetailTypes());
            }
        }
        //按名字对分类好的元素按名字分类，WareDetailTypeBean::getName是分组的依据
        Map<String, List<WareDetailTypeBean>> dataMap = CollectionUtils.groupBySort(parameterList, WareDetailTypeBean::getName);
        for (Map.Entry<String, List<WareDetailTypeBean>> entry : dataMap.entrySet()) {
            List<WareDetailTypeBean> value = entry.getValue();
            if (!CollectionUtils.isNullOrEmpty(value)) {
                iItemList.add(new WareDetailParameterGroup(value.get(0).getName()));
                iItemList.addAll(value);
            }
        }
        // The quantity row starts at min 0 and max 0. Real limits are set only once a full
        // combination is matched in handleSelectWareParameter.
        iItemList.add(new WareDetailParameterCount(0, 0));
        return iItemList;
    }

    /**
     * 获取所有选中的类型
     */
    private List<WareDetailTypeBean> getAllSelectType() {
        // Reads the select flags kept on the shared option beans. The selection handler leaves at
        // most one selected option per category.
        List<WareDetailTypeBean> wareDetailTypeBeans = new ArrayList<>();
        for (IItem item : allWareParameterList) {
            if (item instanceof WareDetailTypeBean) {
                WareDetailTypeBean wareDetailTypeBean = (WareDetailTypeBean) item;
                if (wareDetailTypeBean.isSelect()) {
                    wareDetailTypeBeans.add(wareDetailTypeBean);
                }
            }
        }
        return wareDetailTypeBeans;
    }

    @Nullable
    private WareDetailInfoBean getWareDetailByTypeList(List<WareDetailTypeBean> allSelectTypeList) {
        // A match needs the same number of types and every combination type present in the
        // selection; order does not matter. Selected [M,Red] matches [Red,M], but [Red] alone
        // matches no two-type combination. The first match is returned.
        if (CollectionUtils.isNullOrEmpty(allSelectTypeList)) return null;
        for (WareDetailInfoBean wareDetailInfoBean : newWareDetailList) {
            List<WareDetailTypeBean> wareDetailTypes = wareDetailInfoBean.getWareDetailTypes();
            if (CollectionUtils.size(wareDetailTypes) != allSelectTypeList.size()) continue;
            for (int i = 0; i < wareDetailTypes.size(); i++) {
                WareDetailTypeBean wareDetailBean = wareDetailTypes.get(i);
                //判断从已有选中的条件里是否存在当前遍历到的属性类型
                boolean found = false;
                for (WareDetailTypeBean selectType : allSelectTypeList) {
                    if (wareDetailBean.equals(selectType)) {
                        found = true;
                        break;
                    }
                }
                // The first type missing from the selection rejects this combination, and the
                // search moves to the next one.
                if (!found) {
                    break;
                }
                //从已有选中的条件里找到对应该套餐下的所有属性，说明该套餐合法
                if (i == wareDetailTypes.size() - 1) {
                    return wareDetailInfoBean;
                }
            }
        }
        return null;
    }

    /**
     * 处理库存
     * - 当前类型，如果和所有已选中的类型包含在一个条件下
     * 说明和本类型所在同一个条件下的所有选中的类型，
     * 有已经配置好的商品组合，依次比较商品组合的库存量
     *
     * @param currentSelectPriceTypeList 已选择的类型
     * @param currentComparePriceType    要对比是否有库存的类型
     */
    private boolean handleInventory(List<WareDetailTypeBean> currentSelectPriceTypeList, WareDetailTypeBean currentComparePriceType) {
        // With nothing selected, every option is shown as in stock.
        if (CollectionUtils.isNullOrEmpty(currentSelectPriceTypeList)) {
            return true;
        }
        // Only selected options from another category are paired with the candidate. Siblings in
        // the candidate's own category are alternatives to it, not constraints on it.
        for (WareDetailTypeBean currentSelectType : currentSelectPriceTypeList) {
            //如果本类型和选中的类型属于一个大类型，则跳过
            if (Objects.equals(currentSelectType.getName(), currentComparePriceType.getName())) {
                continue;
            }
            //动态构造组合参数
            List<WareDetailTypeBean> dynamicPriceTypeList = Arrays.asList(currentSelectType, currentComparePriceType);
            // The first combination containing the pair decides the result: in stock only if its
            // maxNum is positive. For selected Red with candidate S, a combination [Red,S] with
            // maxNum 0 marks S as out of stock. The method returns at the first selected option of
            // another category, so later selections are not consulted.
            for (int i = 0; i < newWareDetailList.size(); i++) {
                WareDetailInfoBean wareDetailInfoBean = newWareDetailList.get(i);
                List<WareDetailTypeBean> wareDetailTypes = wareDetailInfoBean.getWareDetailTypes();
                // A combination without types is skipped. If it is the last one, the loop ends
                // without returning false and the next selected option is tried.
                if (CollectionUtils.isNullOrEmpty(wareDetailTypes)) continue;
                if (isContainsWithNoSort(wareDetailTypes, dynamicPriceTypeList)) {
                    return wareDetailInfoBean.getMaxNum() > 0;
                }
                //如果遍历完了都没找到组合的价格类型且没跳出循环 说明无货
                else if (i >= (newWareDetailList.size() - 1)) {
                    return false;
                }
            }
        }
        // Reached when every selected option is in the candidate's own category, or when no
        // combination check returned a result.
        return true;
    }

    /**
     * 组合集合a 是否包含 组合集合b
     * 组合集合a和b互不包含相同元素 且它们的元素位置可以不同，
     * 在这个判断下 如果a包含b则说明a和b是同一组且b是a的子集
     */
    private boolean isContainsWithNoSort(Collection<WareDetailTypeBean> collectionA,
                                         Collection<WareDetailTypeBean> collectionB) {
        // This counts equal pairs, so the result is exact only while neither collection holds
        // duplicates. For example, [S,Red,Cotton] contains [Red,S] because the count is 2, which
        // equals the size of [Red,S].
        int count = 0;
        for (WareDetailTypeBean b : collectionB) {
            for (WareDetailTypeBean a : collectionA) {
                if (b.equals(a)) {
                    count++;
                }
            }
        }
        return count == collectionB.size();
    }

    /**
     * 加载商品组合信息
     */
    private void loadWareDetail(String wareCode) {
        PostRequestParams paramsObject = NetRequestUtils.getPostParams(true);
        paramsObject.setParams("wareCode", wareCode);

        /* 请求商品信息 */
        //map中可以对数据进行转换
        Observable.just(paramsObject)
                .map(paramsWrapper ->
                        httpHelper.postSyn(
                                TAG,
                                ServerApiV1.QUERY_WARE_DETAIL,
                                paramsWrapper,
                                WareDetailResponse.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<WareDetailResponse>>(this) {
                    @Override
                    protected void safeOnError(Throwable e) {
                        super.safeOnError(e);
                        VToast.makeLong(R.string.svr_network_err);
                        wareInfoLiveData.setValue(UIResource.error(null, e));
                    }

                    @Override
                    public void onNext(BaseResponse<WareDetailResponse> wareDetailResponse) {
                        // On success the payload is carried in the errorInfo field.
                        if (wareDetailResponse.isSuccess()) {
                            if (wareDetailResponse.errorInfo.coupon != null) {
                                // The coupon dialog is raised only when the response includes a
                                // coupon. The floating coupon shows only for a positive total
                                // amount.
                                showCouponDialogLiveData.postValue(wareDetailResponse.errorInfo.coupon);
                            }
                            if (wareDetailResponse.errorInfo.sumAmount > 0) {
                                showFloatCouponLiveData.postValue(new CouponShowEntity(wareDetailResponse.errorInfo.sumAmount, wareDetailResponse.errorInfo.minExpireTime));
                            }
                            // This replaces any bean given to initData with the server copy, even
                            // though the screen may already show the old one.
                            newWareInfo = wareDetailResponse.errorInfo.data.wareInfo;
                            newWareDetailList.clear();
                            newWareDetailList.addAll(wareDetailResponse.errorInfo.data.wareDetailInfos);

                            assembleDetailBanner(newWareInfo);
                            wareInfoLiveData.setValue(UIResource.success(newWareInfo));

                            /* 加载第一个商品组合的价格，数量为1 */
                            if (!CollectionUtils.isNullOrEmpty(newWareDetailList)) {
                                // Shows a default price for the first combination at quantity 1.
                                // No selection is made here, so ordering still needs options
                                // chosen, either by the user or by resetDefaultWareDetail.
                                loadWareDetailPrice(newWareDetailList.get(0), 1);
                            }
                        } else {
                            VToast.makeLong(R.string.svr_network_err);
                            // Non-success carries no throwable, unlike the network-error path
                            // above.
                            wareInfoLiveData.setValue(UIResource.error(null, null));
                        }
                    }
                });
    }

    /**
     * 根据商品组合code 和 数量 获取商品组合价格信息
     */
    private void loadWareDetailPrice(WareDetailInfoBean wareBean, int wareNumber) {

        // Loading is emitted before the request so the price area can show progress.
        warePriceLiveData.setValue(UIResource.loading(null));
        PostRequestParams paramsObject = NetRequestUtils.getPostParams(true);
        paramsObject.setParams("wareDetailCode", wareBean.getCode())
                .setParams("wareNum", wareNumber);

        Observable.just(paramsObject)
                .map(paramsWrapper ->
                        httpHelper.postSyn(
                                TAG,
                                ServerApiV1.QUERY_WARE_DETAIL_PRICE,
                                paramsWrapper,
                                WareDetailPrice.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<WareDetailPrice>>(this) {

                    @Override
                    public void onNext(BaseResponse<WareDetailPrice> priceBaseResponse) {
                        if (priceBaseResponse.isSuccess()) {


                            // The price is paired with the combination it was requested for, so
                            // observers can tell which selection it belongs to.
                            warePriceLiveData.setValue(UIResource.success(Pair.create(wareBean,priceBaseResponse.errorInfo)));
                        } else {
                            VToast.makeLong(R.string.svr_network_err);
                            warePriceLiveData.setValue(UIResource.error(null, null));
                        }
                    }
                });
    }


    /**
     * Returns false without a request when no combination is matched or the quantity is 0. Returns
     * true once the request is sent, and the outcome arrives through orderCreateLiveData.
     */
    public boolean doCreateWareOrder(boolean showTip) {
        WareDetailInfoBean selectWareDetail = getSelectWareDetail();
        int selectCount = selectWareNumber;
        if (selectWareDetail == null) {
            if (!showTip) VToast.makeLong("请选择商品");
            return false;
        } else if (selectCount == 0) {
            if (showTip) VToast.makeLong("请选择商品数量");
            return false;
        }
        orderCreateLiveData.setValue(UIResource.loading(null));

        WareOrderCreateRequest createRequest = new WareOrderCreateRequest();
        // The item code comes from the combination's group code, not from the wareCode field.
        createRequest.wareCode = selectWareDetail.getGroupCode();
        createRequest.wareDetailCode = selectWareDetail.getCode();
        // Without activity info, activity id 0 is sent.
        createRequest.activityId = selectWareDetail.getProperActivityInfo() != null ? selectWareDetail.getProperActivityInfo().getId() : 0L;
        createRequest.wareNum = selectCount;

        wareService.createWareOrderObservable(createRequest)
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<WareOrderDetailBean>>(this) {
                    @Override
                    protected void safeOnError(Throwable e) {
                        super.safeOnError(e);
                        orderCreateLiveData.setValue(UIResource.error(null, e));
                        VToast.makeLong(R.string.svr_network_err);
                    }

                    @Override
                    public void onNext(BaseResponse<WareOrderDetailBean> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            orderCreateLiveData.setValue(UIResource.success(baseResponse.errorInfo));
                        } else {
                            // Three server error codes get their own toast. Any other failure code
                            // only sets the error state.
                            if (baseResponse.errorCode == 1048577) {
                                VToast.makeLong("商品不存在");
                            } else if (baseResponse.errorCode == 1048578) {
                                VToast.makeLong("商品库存不足");
                            } else if (baseResponse.errorCode == 1052675) {
                                VToast.makeLong("不可重复购买");
                            }
                            orderCreateLiveData.setValue(UIResource.error(null, null));
                        }
                    }
                });
        return true;
    }

    public List<IItem> getAllWareParameterList() {
        // The list is built lazily and only while empty, so later detail reloads do not rebuild
        // it. A call made before the combinations arrive leaves it empty and retries on the next
        // call.
        if (CollectionUtils.isNullOrEmpty(allWareParameterList)) {
            allWareParameterList.addAll(assembleWareParameterData());
        }
        return allWareParameterList;
    }

    @Nullable
    public WareDetailInfoBean getSelectWareDetail() {
        //商品详情页选的商品组合信息
        return selectWareDetailLiveData.getValue();
    }

    public WareInfoBean getWareInfo() {
        return newWareInfo;
    }

    /**
     * The quantity is stored even when it is 0 or no combination is matched, so doCreateWareOrder
     * reads the latest value.
     */
    public void handleSelectWareCount(WareDetailParameterCount parameterCount) {
        WareDetailInfoBean selectWareDetail = getSelectWareDetail();
        //更新选中的商品数量
        selectWareNumber = parameterCount.getCurValue();
        // The price is re-requested only for a matched combination with a positive quantity.
        if (selectWareDetail != null && selectWareNumber > 0) {
            loadWareDetailPrice(selectWareDetail, parameterCount.getCurValue());
        }
    }

    /**
     * 处理选中的商品参数类型
     *
     * @param wareDetailTypeBean 选择的类型
     */
    public void handleSelectWareParameter(WareDetailTypeBean wareDetailTypeBean) {
        //切换选中状态
        boolean toggle = !wareDetailTypeBean.isSelect();
        // The toggle is computed before the category loop clears every bean with this name, the
        // tapped bean included. Tapping a selected option deselects it; tapping another one
        // selects it and clears its siblings.
        String nameClicked = wareDetailTypeBean.getName();

        /* 处理状态变化 */
        for (IItem item : allWareParameterList) {
            if (item instanceof WareDetailTypeBean) {
                WareDetailTypeBean wareParameterItem = (WareDetailTypeBean) item;
                String wareParameterItemName = wareParameterItem.getName();
                //如果选中的type的name和循环的某个name相同，则把循环中的那个的select状态置为false
                if (Objects.equals(nameClicked, wareParameterItemName)) {
                    wareParameterItem.setSelect(false);
                }
            }
        }
        wareDetailTypeBean.setSelect(toggle);
        /* 组装搜索条件 */
        List<WareDetailTypeBean> selectList = getAllSelectType();
        // Null unless one option from every category of some combination is selected.
        WareDetailInfoBean wareDetailByTypeList = getWareDetailByTypeList(selectList);
        int selectCount = 0;
        /* 调整对应选项的相关状态 */
        for (IItem item : allWareParameterList) {
            if (item instanceof WareDetailTypeBean) {
                WareDetailTypeBean parameterInfo = (WareDetailTypeBean) item;
                /* 动态设置商品信息类型无货状态 */
                boolean hasInventory = handleInventory(selectList, parameterInfo);

                parameterInfo.setInventory(hasInventory);
            } /* 调整最大可选数量 */ else if (item instanceof WareDetailParameterCount) {
                WareDetailParameterCount parameterCount = (WareDetailParameterCount) item;
                // Quantity limits come from the matched combination. With no match, both limits
                // are 0.
                parameterCount.setMin(wareDetailByTypeList != null ? wareDetailByTypeList.getMinNum() : 0);
                parameterCount.setMax(wareDetailByTypeList != null ? wareDetailByTypeList.getMaxNum() : 0);
                // The current quantity is kept, not reset, so a new match is priced at the
                // quantity the user already chose.
                selectCount = parameterCount.getCurValue();

            }
        }

        /* 发送与选择相匹配的商品信息类型 */
        selectWareDetailLiveData.setValue(wareDetailByTypeList);
        selectWareNumber = selectCount;
        // A matched combination with a positive quantity is re-priced.
        if (wareDetailByTypeList != null && selectWareNumber > 0) {
            loadWareDetailPrice(wareDetailByTypeList, selectWareNumber);
        } else if (!newWareDetailList.isEmpty() && selectList.size() == CollectionUtils.size(newWareDetailList.get(0).getWareDetailTypes())) {
            warePriceLiveData.setValue(UIResource.success(null));
        }
    }

    public void initData(WareInfoBean wareInfoBean, String code) {
        this.newWareInfo = wareInfoBean;
        // The bean's code overrides the code argument whenever a bean is given.
        this.wareCode = code;
        if (newWareInfo != null) {
            wareCode = newWareInfo.getCode();
        }
    }

    /**
     * 请求用户当前的积分
     */
    public void loadPoint() {
        GetRequestParams paramsObject = NetRequestUtils.getGetParams(true);

        Observable.just(paramsObject)
                .map(paramsWrapper ->
                        httpHelper.getSyn(
                                TAG,
                                ServerApiV1.QUERY_USER_POINTS,
                                paramsWrapper,
                                PointResponse.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<PointResponse>>(this) {

                    @Override
                    public void onNext(BaseResponse<PointResponse> pointResponseBaseResponse) {
                        // Points default to 0 on a non-success response. With no error override, a
                        // failed request leaves pointLiveData unset.
                        int point = 0;
                        if (pointResponseBaseResponse.isSuccess()) {
                            point = pointResponseBaseResponse.errorInfo.points;
                        }
                        pointLiveData.setValue(point);
                    }
                });
    }

    /**
     * 进入/刷新 详情页面
     */
    public void loadWareDetailData() {

        // Loading is emitted first, so every branch below ends in success or error.
        wareInfoLiveData.setValue(UIResource.loading(null));

        //有ware bean信息
        if (newWareInfo != null) {
            // A passed-in bean is shown at once. The refetch then republishes the info and may
            // replace the banner with the server copy.
            assembleDetailBanner(newWareInfo);
            wareInfoLiveData.setValue(UIResource.success(newWareInfo));

            //要重新获取组合信息和库存信息
            loadWareDetail(newWareInfo.getCode());
        } else if (!TextUtils.isEmpty(wareCode)) {
            // Without a bean, the page waits for the network using the code given to initData.
            loadWareDetail(wareCode);
        } else {
            // An error is published when there is neither a bean nor a code to load.
            wareInfoLiveData.setValue(UIResource.error(null, null));//处理错误
        }
    }

    public void queryCouponShow() {
        PostRequestParams paramsObject = NetRequestUtils.getPostParams(true);
        // The wareCode field is null until initData is called.
        paramsObject.setParams("wareCode", wareCode);
        Observable.just(paramsObject)
                .map(paramsWrapper ->
                        httpHelper.postSyn(
                                TAG,
                                ServerApiV1.QUERY_MINE_COUPON_NUM,
                                paramsWrapper,
                                CouponShowEntity.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<CouponShowEntity>>(this) {
                    @Override
                    protected void safeOnError(Throwable e) {
                        super.safeOnError(e);
                    }

                    @Override
                    public void onNext(BaseResponse<CouponShowEntity> couponDetailInfoBaseResponse) {
                        if (couponDetailInfoBaseResponse.isSuccess()) {
                            // Only successful responses update the floating coupon; failures leave
                            // it unchanged.
                            showFloatCouponLiveData.postValue(couponDetailInfoBaseResponse.errorInfo);
                        }
                    }
                });
    }

    /**
     * 重置默认的商品详情
     */
    public void resetDefaultWareDetail() {
        // This selects the options of the first combination by replaying taps, so
        // allWareParameterList must already be built. When that list was built from the current
        // combinations, these are the same instances it holds, because the set kept the first-seen
        // element. Each call toggles, so an option that is already selected gets deselected.
        if (!CollectionUtils.isNullOrEmpty(newWareDetailList)) {
            List<WareDetailTypeBean> wareDetailTypes = newWareDetailList.get(0).getWareDetailTypes();
            if (CollectionUtils.isNullOrEmpty(wareDetailTypes)) return;

            for (WareDetailTypeBean wareDetailTypeBean : wareDetailTypes) {
                handleSelectWareParameter(wareDetailTypeBean);
            }
        }
    }
}
