/*
 * Handles store items for the SDK: it fetches the catalogue, keeps it in the local database,
 * starts downloads for it, and syncs each device's unlocked and activated items with the server.
 * preInit must run before any method that uses the three DAOs, because they are only created
 * there. The catalogue fetch is guarded by two flags, so at most one request is in flight and no
 * fetch happens after one success. For a device, queryRemoteUnLockData first pushes locally
 * pending activations through activeWare, then queryUnLockData pulls the server list, merges the
 * srSkin choice and saves it before running the caller's action.
 */
package com.bririrex.app.sdk.bz.ware;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazonaws.com.google.gson.reflect.TypeToken;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderCreateRequest;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.bz.ware.bean.WareStatusBean;
import com.bririrex.app.sdk.bz.ware.bean.WareWrapperBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareUnlockedBean;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.JsonCallback;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.GsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.VoidAction;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareService extends AbsService {
    private static final String TAG = "WareService";
    private WareDao wareDao;
    private WareStatusDao wareStatusDao;
    private WarePointsRecordDao warePointsRecordDao;
    /**
     * 平台服务/资源皮肤/车牌皮肤 拉取相关
     */
    public boolean loadPiStoreResSuccess = false;
    /**
     * Set while a catalogue request is in flight. Every callback of that request clears it, so a
     * failed fetch can be retried.
     */
    private boolean loadingPiStoreRes = false;

    public WareService(Context context) {
        super(context);
    }

    @Override
    public void init() {

    }

    @Override
    public void preInit() {
        wareDao = new WareDao(mContext);
        wareStatusDao = new WareStatusDao(mContext);
        warePointsRecordDao = new WarePointsRecordDao(mContext);
    }

    @Override
    public void initData() {

    }

    /**
     * <h3>Description</h3>
     * 刷新平台服务皮肤/资源皮肤/车牌皮肤
     */
    public void checkAndUpdate() {
        // Once a fetch succeeds, later calls do nothing, because loadPiStoreResSuccess is never
        // reset in this class.
        if (!loadPiStoreResSuccess && !loadingPiStoreRes) {
            loadingPiStoreRes = true;
            PostRequestParams requestParams = NetRequestUtils.getPostParams(true)
                    .setParams("type", 0).setParams("pageNum", 1).setParams("pageSize", WareUtils.genAllCodeList().size());
            HttpHelper.getInstance().post(TAG, ServerApiV1.QUERY_WARE_LIST_BY_TYPE, requestParams, new JsonCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    loadingPiStoreRes = false;
                }

                @Override
                public void onNetworkError(String msg) {
                    loadingPiStoreRes = false;
                }

                @Override
                public void onSuccess(JSONObject dataobject) {
                    loadingPiStoreRes = false;
                    if (dataobject == null) {
                        return;
                    }
                    int errorCode = dataobject.optInt("error_code");
                    JSONObject error_info = dataobject.optJSONObject("error_info");
                    if (errorCode == 0 && error_info != null) {
                        // Success is recorded as soon as the server returns error code 0 with an
                        // error_info object, even if the data list that follows is empty.
                        loadPiStoreResSuccess = true;
                        VParams.putParam("service_pi_store_version_tagstring", error_info.optString("version"));
                        Type listType = new TypeToken<ArrayList<WareWrapperBean>>() {
                        }.getType();
                        List<WareWrapperBean> tempBeanList = GsonUtils.fromJson(error_info.optString("data", ""), listType);
                        if (tempBeanList == null || tempBeanList.isEmpty()) {
                            VLog.d(TAG, "tempBeanList is null");
                            return;
                        }
                        handleWrapperBeanList(tempBeanList);
                    }
                }
            });

        }
    }




    /**
     * Flattens each wrapper's detail list into one list. Every detail gets its position inside its
     * own wrapper as its sort index, plus the wrapper's ware info.
     */
    private void handleWrapperBeanList(@Nullable List<WareWrapperBean> tempBeanList) {
        if (tempBeanList != null && !tempBeanList.isEmpty()) {
            List<WareDetailInfoBean> allList = new ArrayList<>();
            CollectionUtils.foreach(tempBeanList, wareWrapperBean -> {
                List<WareDetailInfoBean> wareDetailInfos = wareWrapperBean.getWareDetailInfos();
                CollectionUtils.foreachIndexed(wareDetailInfos, (wareDetailInfoBean, index) -> {
                    wareDetailInfoBean.setServiceSortIndex(index);
                    wareDetailInfoBean.setWareInfo(wareWrapperBean.getWareInfo());
                });
                allList.addAll(wareDetailInfos);
            });
            // Removing entries missing from allList before inserting makes the database mirror the
            // server catalogue. Message 143410 is sent only after the whole list has been written.
            AsyncUtils.runOnBg(() -> {
                wareDao.clearNonExist(allList);//先移除不在上面list里的，再插入
                CollectionUtils.foreach(allList, detailInfoBean -> wareDao.insert(detailInfoBean));
                notifyMessage(143410, null);
            });


            //开启全下载任务链
            AsyncUtils.runOnBg(() -> {
                CollectionUtils.foreach(allList, detailInfoBean -> {
                    WareDownloadChain wareDownloadChain = new WareDownloadChain(detailInfoBean);
                    wareDownloadChain.action();
                });
            });
        }
    }

    /**
     * <h3>Description</h3> 激活皮肤
     *
     * @param device
     * @param registedList
     */
    private void activeWare(Device device, List<WareUnlockedBean> registedList, VoidAction action) {
        JSONArray activeList = new JSONArray();
        CollectionUtils.foreach(registedList, wareUnlockedBean -> {
            JSONObject activeJsonObject = new JSONObject();
            try {
                // The placeholder uuid "dev_all" is sent as an empty string; every other uuid is
                // sent unchanged.
                activeJsonObject.put("uuid", "dev_all".equals(device.devUuid)?"":device.devUuid);
                activeJsonObject.put("wareCode", wareUnlockedBean.getWareCode());
                activeJsonObject.put("wareDetailCode", wareUnlockedBean.getActivedWareDetail());
                activeJsonObject.put("enable", wareUnlockedBean.isEnable());
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            activeList.put(activeJsonObject);
        });
        PostRequestParams requestParams = NetRequestUtils.getPostParams(true);
        requestParams.setParams("data", activeList);
        HttpHelper.getInstance().putCellular(TAG, ServerApiV1.ACTIVE_WARE, requestParams, new JsonCallback() {
            @Override
            public void onSuccess(final JSONObject dataobject) {
                int errorCode = dataobject.optInt("error_code");
                if (errorCode == 0) {
                    queryUnLockData(device,action);//重新拉取一次
                }
            }
        });
    }


    /**
     * The server is asked with the empty uuid for "dev_all", but the local status is read and
     * saved under device.devUuid unchanged.
     */
    private void queryUnLockData(Device device, VoidAction action) {
        PostRequestParams requestParams = NetRequestUtils.getPostParams(true);
        requestParams.setParams("uuid", "dev_all".equals(device.devUuid)?"":device.devUuid);
        HttpHelper.getInstance().postCellular(TAG, ServerApiV1.QUERY_UNLOCKED_WARE, requestParams, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject dataobject) {
                int errorCode = dataobject.optInt("error_code");
                JSONObject errorInfo = dataobject.optJSONObject("error_info");
                if (errorCode == 0 && errorInfo != null) {
                    // Parsing, merging, saving and the caller's action all run on a background
                    // thread, in this order, so action sees the saved status.
                    AsyncUtils.runOnBg(()->{
                        Type listType = new TypeToken<ArrayList<WareUnlockedBean>>() {
                        }.getType();
                        List<WareUnlockedBean> serverRes = GsonUtils.fromJson(errorInfo.optString("data", ""), listType);
                        WareStatusBean dbWareStatusBean = wareStatusDao.query(device.devUuid);
                        List<WareUnlockedBean> dbRes = null;
                        if (dbWareStatusBean != null) {
                            dbRes = dbWareStatusBean.getWareUnlockedBeans();
                        }
                        // This must run before assemble, because it changes the srSkin entry of
                        // serverRes in place.
                        handleServiceSrRes(serverRes, dbRes);
                        wareStatusDao.insert(WareStatusBean.assemble(device, serverRes));
                        action.invoke();
                    });
                }
            }
        });
    }

    /**
     * <h3>Description</h3> 服务端的 srSkin 沿用本地已激活的皮肤，本地为空时使用默认皮肤
     *
     * @param serverRes
     * @param dbRes
     */
    private void handleServiceSrRes(@Nullable List<WareUnlockedBean> serverRes, @Nullable List<WareUnlockedBean> dbRes) {
        WareUnlockedBean serverSrBean = CollectionUtils.findOrNull(serverRes, wareUnlockedBean -> Objects.equals(wareUnlockedBean.getWareCode(), "srSkin"));
        WareUnlockedBean dbSrBean = CollectionUtils.findOrNull(dbRes, wareUnlockedBean -> Objects.equals(wareUnlockedBean.getWareCode(), "srSkin"));
        if (serverSrBean != null) {
            String activedDefaultWare = "srSkin00001";
            if (dbSrBean != null) {
                activedDefaultWare = dbSrBean.getActivedWareDetail();
            }
            if (TextUtils.isEmpty(activedDefaultWare)){//此时本地过去是空，赠送default皮肤
                activedDefaultWare = "srSkin00001";
            }

            serverSrBean.setActivedWareDetail(activedDefaultWare);
        }
    }

    /**
     * <h3>Description</h3> 先激活待同步的皮肤，再拉取已解锁列表
     *
     * @param device
     * @param action
     */
    @WorkerThread
    public void queryRemoteUnLockData(Device device, VoidAction action) {
        String devUuid = device.devUuid;
        WareStatusBean wareStatusBean = wareStatusDao.query(devUuid);
        if (wareStatusBean != null) {
            List<WareUnlockedBean> unlockedBeanList = wareStatusBean.getWareUnlockedBeans();
            // An entry with sync status 1 is treated as a local activation still to be pushed to
            // the server. Pushing it first means the list pulled afterwards already reflects it.
            List<WareUnlockedBean> activeList = CollectionUtils.filter(unlockedBeanList, wareUnlockedBean -> wareUnlockedBean.getSynServiceStatus() == 1);
            if (!CollectionUtils.isNullOrEmpty(activeList)) {
                activeWare(device, activeList, action);
                return;
            }
        }
        // Reached when the device has no stored status or nothing is pending.
        queryUnLockData(device, action);
    }

    /**
     * <h3>Description</h3>
     * 验证订单创建(异步请求)
     * @param request 请求bean
     * @return Observable
     */
    public Observable<BaseResponse<WareOrderDetailBean>> createWareOrderObservable(WareOrderCreateRequest request) {
        PostRequestParams requestParams = NetRequestUtils.getPostParams(true)
                .setParams("wareCode", request.wareCode)
                .setParams("wareDetailCode", request.wareDetailCode)
                .setParams("tradeId", request.tradeId)
                .setParams("activityId", request.activityId)
                .setParams("wareNum", request.wareNum);
        // A JSON error while building extend is logged, and the order request goes on without that
        // field.
        try {
            if (request.extend != null) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("uuid", request.extend.uuid);
                jsonObj.put("sn", request.extend.sn);
                jsonObj.put("model", request.extend.model);
                requestParams.setParams("extend", jsonObj);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // The parameters are built as soon as this method is called, but the blocking postSyn call
        // runs only when the Observable is subscribed to, on the subscriber's thread.
        return Observable.just(requestParams).map(params -> {
            return HttpHelper.getInstance().postSyn(TAG
                    , ServerApiV1.CREATE_BY_WARE_ORDER
                    , params
                    , WareOrderDetailBean.class
            );
        });
    }

    /**
     * Null until preInit has run.
     */
    public WareDao getWareDao() {
        return wareDao;
    }

    public WareStatusDao getWareStatusDao() {
        return wareStatusDao;
    }

    public WarePointsRecordDao getWarePointsRecordDao() {
        return warePointsRecordDao;
    }
}
