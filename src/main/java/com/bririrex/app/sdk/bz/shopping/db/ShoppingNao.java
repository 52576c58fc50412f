/*
 * Sends JSON POST requests carrying the session cookie from AbsSrvDao to fetch shop order details
 * and device warranty lists, converting replies through ServerRst. Each call logs the URL, body,
 * status and reply, and turns exceptions into a failure result instead of throwing.
 */
package com.bririrex.app.sdk.bz.shopping.db;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城订单与延保设备的服务器接口
 */
public class ShoppingNao extends AbsSrvDao {
    private static final String TAG = "ShoppingNao";

    /**
     * Every request here carries the Cookie from getCookie. The body is sent before returning, so
     * callers only read the code and body.
     */
    private HttpRequest post(String url, String body) {
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        request.send(body);
        return request;
    }

    /**
     * Shared by both order queries. On an exception it returns a result built from code -1 and an
     * empty body rather than null.
     */
    private ServerRst queryOrder(String url, String orderId) {
        try {
            String body = new JSONObject().put("orderId", orderId).toString();
            HttpRequest request = post(url, body);
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
            return ServerRst.makeObj(code, rbody, WareOrderDetailBean.class);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return ServerRst.makeObj(-1, "", WareOrderDetailBean.class);
        }
    }

    public ServerRst queryOrderDetail(String orderId) {
        return queryOrder(ServerApiV1.ORDER_DETAIL, orderId);
    }

    public ServerRst queryOrderDetailNew(String orderId) {
        return queryOrder(ServerApiV1.ORDER_DETAIL_NEW, orderId);
    }

    /** 查询设备的保修/延保状态 */
    public SvrRstWrapper<List<Repair>> queryNewRepairList(List<Device> devices) {
        try {
            JSONArray array = new JSONArray();
            // One entry per device with uuid, sn and model; an empty device list sends an empty
            // array.
            for (Device device : devices) {
                array.put(new JSONObject().put("uuid", device.devUuid).put("sn", device.sn).put("model", device.model));
            }
            String body = new JSONObject().put("data", array).toString();
            String url = ServerApiV1.REPAIR_NEW_LIST;
            HttpRequest request = post(url, body);
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
            ServerRst<ArrayList> rst = ServerRst.makeListObj(code, rbody, Repair.class);
            // Code 0 on a success reply, -3 when the reply is not a success, and -1 with a null
            // result when building or sending the request throws.
            return new SvrRstWrapper<List<Repair>>(rst.result, rst.isSuccess() ? 0 : -3);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return new SvrRstWrapper<List<Repair>>(null, -1);
        }
    }
}
