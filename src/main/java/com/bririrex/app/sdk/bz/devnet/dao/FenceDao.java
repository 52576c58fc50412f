package com.bririrex.app.sdk.bz.devnet.dao;

import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.devnet.model.Fence;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The electronic fences of the 4G cameras, on the server.
 */
public class FenceDao extends AbsSrvDao {
    private static final String TAG = "FenceDao";
    /** The fence being edited; null while a new one is added. */
    public Fence cuuentEditFence;

    /** The camera's fences (empty when the server fails). */
    @SuppressWarnings("unchecked")
    public List<Fence> query(String uuid) {
        try {
            HttpRequest request = HttpRequest.post(ServerApi.FENCE_QUERY);
            request.contentType("application/json");
            request.header("Cookie", getCookie());
            request.send(new org.json.JSONObject().put("uuid", uuid).toString());
            ServerRst<ArrayList> rst = ServerRst.makeListObj(request.code(), request.body(), Fence.class);
            if (rst.isSuccess() && rst.result != null) {
                return (List<Fence>) rst.result;
            }
        } catch (Exception e) {
            VLog.e(TAG, "query", e);
        }
        return new ArrayList<>();
    }

    /** Saves a fence (isNew adds it); 0 on success, else the server's code. */
    public int update(Fence fence, boolean isNew) {
        try {
            HttpRequest request = HttpRequest.post(isNew ? ServerApi.FENCE_ADD : ServerApi.FENCE_UPDATE);
            request.contentType("application/json");
            request.header("Cookie", getCookie());
            request.send(omapper.writeValueAsString(fence));
            ServerRst<org.json.JSONObject> rst = ServerRst.makeJson(request.code(), request.body());
            return rst.isSuccess() ? 0 : rst.code;
        } catch (Exception e) {
            VLog.e(TAG, "update", e);
            return -1;
        }
    }

    /** Deletes a fence; 0 on success, else the server's code. */
    public int delete(Fence fence) {
        try {
            HttpRequest request = HttpRequest.delete(String.format(ServerApi.FENCE_DELETE, fence.id));
            request.contentType("application/json");
            request.header("Cookie", getCookie());
            ServerRst<org.json.JSONObject> rst = ServerRst.makeJson(request.code(), request.body());
            return rst.isSuccess() ? 0 : rst.code;
        } catch (Exception e) {
            VLog.e(TAG, "delete", e);
            return -1;
        }
    }
}
