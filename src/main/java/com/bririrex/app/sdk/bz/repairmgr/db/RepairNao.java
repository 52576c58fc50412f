/*
 * Client for the repair, warranty and SN-check server calls. Each call builds a JSON body and
 * posts it with the cookie through post, then list or obj parses the reply into a SvrRstWrapper.
 * Failures come back as codes rather than exceptions: a server failure carries the server's code,
 * and any exception gives a null result with code -1.
 */
package com.bririrex.app.sdk.bz.repairmgr.db;

import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.repairmgr.model.Accessories;
import com.bririrex.app.sdk.bz.repairmgr.model.ApplyRepair;
import com.bririrex.app.sdk.bz.repairmgr.model.LogisticDetail;
import com.bririrex.app.sdk.bz.repairmgr.model.LogisticDevice;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.repairmgr.model.RepairDetail;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

import org.json.JSONObject;

/**
 * 维修、质保与SN校验的服务器接口；faultNo为0表示成功
 */
public class RepairNao extends AbsSrvDao {
    private static final String TAG = "RepairNao";

    /** 发送请求，返回[http状态, 应答体] */
    private Object[] post(String url, String body) throws Exception {
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        request.send(body);
        int code = request.code();
        String rbody = request.body();
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
        // Element 0 is the HTTP status as an Integer and element 1 is the body; list and obj cast
        // them back.
        return new Object[]{code, rbody};
    }

    private SvrRstWrapper list(String url, Object param, Class<?> clazz) {
        try {
            // A String param is sent as is, as ready JSON; any other object is serialized by
            // omapper.
            Object[] rsp = post(url, param instanceof String ? (String) param : omapper.writeValueAsString(param));
            ServerRst rst = ServerRst.makeListObj((Integer) rsp[0], (String) rsp[1], clazz);
            // Success maps to faultNo 0 whatever code the server sent; otherwise the server's own
            // code is passed on.
            return new SvrRstWrapper<>(rst.result, rst.isSuccess() ? 0 : rst.code);
        } catch (Exception e) {
            VLog.e(TAG, e);
            // -1 marks any exception, from serializing, sending or parsing, and carries no result.
            return new SvrRstWrapper<>(null, -1);
        }
    }

    private SvrRstWrapper obj(String url, Object param, Class<?> clazz) {
        try {
            Object[] rsp = post(url, param instanceof String ? (String) param : omapper.writeValueAsString(param));
            // Without a class the reply is kept as generic JSON, which is what the save calls get
            // by passing null.
            ServerRst rst = clazz == null ? ServerRst.makeJson((Integer) rsp[0], (String) rsp[1])
                    : ServerRst.makeObj((Integer) rsp[0], (String) rsp[1], clazz);
            return new SvrRstWrapper<>(rst.result, rst.isSuccess() ? 0 : rst.code);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return new SvrRstWrapper<>(null, -1);
        }
    }

    public SvrRstWrapper queryAccessories(String model) {
        // JSONObject.quote adds the surrounding quotes and escapes the value, so a model such as
        // ab"c becomes "ab\"c" in the body.
        return list(ServerApiV1.REPAIR_ACCESSORIES, "{\"model\":" + JSONObject.quote(model) + "}", Accessories.class);
    }

    public SvrRstWrapper queryLogisticDetail(long logisticId) {
        return obj(ServerApiV1.REPAIR_LOGISTIC, "{\"id\":" + logisticId + "}", LogisticDetail.class);
    }

    public SvrRstWrapper queryRepairDetails(String uuid, int pageIndex, int pageSize) {
        // The page index goes out under the key pageNum.
        return list(ServerApiV1.REPAIR_DETAIL, "{\"uuid\":" + JSONObject.quote(uuid) + ",\"pageNum\":" + pageIndex
                + ",\"pageSize\":" + pageSize + "}", RepairDetail.class);
    }

    public SvrRstWrapper queryRepairs() {
        return list(ServerApiV1.REPAIR_LIST, "{}", Repair.class);
    }

    /** 查询SN的来源；应答的source、checkStatus按uuid写回所发的记录(RepairService读的是它们) */
    @SuppressWarnings("unchecked")
    public SvrRstWrapper querySnStatus(List<SnStatus> snStatuses) {
        SvrRstWrapper rst = list(ServerApiV1.REPAIR_SN_SOURCE, snStatuses, SnStatus.class);
        if (rst.faultNo == 0 && rst.obj != null) {
            for (SnStatus a : (List<SnStatus>) rst.obj) {
                for (SnStatus s : snStatuses) {
                    // Copies source and checkStatus onto each sent record with the same uuid. For
                    // example, sending A and B and getting back only B with source 2 updates B and
                    // leaves A unchanged. Reply entries without a uuid are skipped.
                    if (a.getUuid() != null && a.getUuid().equals(s.getUuid())) {
                        s.setSource(a.getSource());
                        s.setCheckStatus(a.getCheckStatus());
                    }
                }
            }
        }
        return rst;
    }

    /** SN与销售地区匹配校验(状态4为不匹配) */
    public SvrRstWrapper snMatches(List<SnStatus> snStatuses) {
        return list(ServerApiV1.REPAIR_SN_MATCH, snStatuses, SnStatus.class);
    }

    public SvrRstWrapper saveLogistic(LogisticDevice logisticDevice) {
        return obj(ServerApiV1.REPAIR_SAVE_LOGISTIC, logisticDevice, null);
    }

    /**
     * Applies by SN alone; the overload below sends a full ApplyRepair to the same endpoint.
     */
    public SvrRstWrapper saveRepair(String sn) {
        return obj(ServerApiV1.REPAIR_APPLY, "{\"sn\":" + JSONObject.quote(sn) + "}", null);
    }

    public SvrRstWrapper saveRepair(ApplyRepair applyRepair) {
        return obj(ServerApiV1.REPAIR_APPLY, applyRepair, null);
    }
}
