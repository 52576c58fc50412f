/*
 * Fetches shopping data from the server: order-detail and repair-list lookups go through a
 * ShoppingNao, while recommended products for the user's devices are fetched asynchronously into
 * an in-memory cache. preInit must run before any query, because it creates the ShoppingNao those
 * queries use. After a successful recommendation fetch the cache is replaced and message 143410 is
 * posted, after which hasRecommendProduct can look up a device model in the new data.
 */
package com.bririrex.app.sdk.bz.shopping.service;

import android.content.Context;
import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.shopping.db.ShoppingNao;
import com.bririrex.app.sdk.bz.shopping.model.RecommendProductEntity;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品服务
 */
public class ShoppingService extends AbsService{
    private static final String TAG = "ShoppingService";
    private ShoppingNao shoppingNao;
    /**
     * 推荐商品数据缓存
     */
    private final List<RecommendProductEntity> recommendProductEntities = new ArrayList<>();
    public ShoppingService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        shoppingNao = new ShoppingNao();
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    /**
     * 获取订单详情
     */
    public WareOrderDetailBean queryLogisticDetail(String orderId){
        // Only result code 0 counts as success, in which case the result is cast to
        // WareOrderDetailBean; any other code returns null.
        ServerRst rst = shoppingNao.queryOrderDetail(orderId);
        if (rst.code == 0) {
            return (WareOrderDetailBean)rst.result;
        }
        return null;
    }
    /**
     * Works the same as queryLogisticDetail but sends the queryOrderDetailNew request.
     */
    public WareOrderDetailBean queryLogisticDetailNew(String orderId){
    	ServerRst rst = shoppingNao.queryOrderDetailNew(orderId);
    	if (rst.code == 0) {
    		return (WareOrderDetailBean)rst.result;
    	}
    	return null;
    }

    public List<Repair> queryNewRepairList(List<Device> devices){
        SvrRstWrapper rstWrapper = shoppingNao.queryNewRepairList(devices);
        // faultNo 0 means success and the wrapped object is cast to a repair list; any other
        // faultNo returns null.
        if (rstWrapper.faultNo == 0) {
            return (List<Repair>)rstWrapper.obj;
        }
        return null;
    }
    
    /**
     * 获取推荐商品信息
     */
    public void asyncQueryRecommendProduct() {
        PostRequestParams params = NetRequestUtils.getPostParams(true);
        JSONArray array = new JSONArray();
        // Copies the filtered device list before iterating, so the loop works on a snapshot. Each
        // device's model goes into modelList, duplicates included.
        List<Device> devices = new ArrayList<>(AppLib.getInstance().devMgr.getFilterPostDeviceList());
        for (Device device : devices) {
            array.put(device.model);
        }
        try {
            params.put("modelList", array);
        } catch (JSONException e) {
            VLog.e(TAG,e.toString());
        }
        HttpHelper.getInstance().postCellular(TAG, ServerApiV1.QUERY_DEVICE_RECOMMEND, params, new RawStringCallback() {
            @Override
            public void onSuccess(String rspJson) {
                // Wraps the raw body with a fixed status of 200 and relies on isSuccess to judge
                // the server's own result.
                ServerRst rst = ServerRst.makeJson(200, rspJson);
                if (rst.isSuccess()) {
                    List<RecommendProductEntity> entityList = new ArrayList<>();
                    JSONObject jsonObject = (JSONObject) rst.result;
                    JSONArray array = jsonObject.optJSONArray("modelList");

                    if (array!=null && array.length() > 0) {
                        for (int index = 0; index < array.length(); index++) {
                            RecommendProductEntity entity = JsonUtils.toObject(RecommendProductEntity.class, array.optJSONObject(index).toString());
                            entityList.add(entity);
                        }
                    }

                    // The cache is replaced as a whole, so an empty or missing modelList empties
                    // it. A response that isSuccess rejects leaves the previous entries in place
                    // and posts no message.
                    recommendProductEntities.clear();
                    recommendProductEntities.addAll(entityList);

                    notifyMessage(143410, null);
                }
            }
        });
    }

    /**
     * Returns the first cached entry whose model equals the given one, or null when the cache is
     * empty or nothing matches. TextUtils.equals is used, so two nulls count as equal.
     */
    public RecommendProductEntity hasRecommendProduct(String model) {
        if (recommendProductEntities.isEmpty()) {
            return null;
        }
        synchronized (recommendProductEntities) {
            for (RecommendProductEntity recommendProductEntity : recommendProductEntities) {
                if (TextUtils.equals(recommendProductEntity.getModel(), model)) {
                    return recommendProductEntity;
                }
            }
        }

        return null;
    }
}
