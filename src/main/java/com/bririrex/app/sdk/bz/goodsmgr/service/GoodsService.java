/*
 * Fetches one page of the user's orders over HTTP with the session cookie and maps the reply to
 * OrderInfo objects.
 */
package com.bririrex.app.sdk.bz.goodsmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分商城/奖品订单查询
 */
public class GoodsService extends AbsService {
    private static final String TAG = "GoodsService";

    public GoodsService(Context context) {
        super(context);
    }

    /** type为-1时查询全部订单；失败返回null */
    public List<OrderInfo> queryOrderList(int pageNum, int pageSize, int type) {
        String url = ServerApiV1.GOODS_ORDER_LIST;
        try {
            JSONObject body = new JSONObject().put("pageNum", pageNum).put("pageSize", pageSize).put("type", type);
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            // Sends the session cookie that the user manager holds.
            request.header("Cookie", AppLib.getInstance().userMgr.cookie);
            request.send(body.toString());
            int code = request.code();
            String rbody = request.body();
            // Every call logs the url, request body, status and reply at verbose level.
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
            // The status code and body are turned into a list of OrderInfo. Only a successful
            // result is returned; otherwise the result is null, as it is for any thrown error.
            ServerRst<ArrayList> rst = ServerRst.makeListObjHasData(code, rbody, OrderInfo.class);
            return rst.isSuccess() ? rst.result : null;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }
}
