/*
 * Sends stored events and 4G log notices to the server as JSON POST requests carrying the cookie
 * from getCookie. reportEvent posts an event's data to the event's own path and maps the outcome
 * to a code: 0 for HTTP 200, -1 for any other response, -3 when anything throws. submit4GLog posts
 * a uuid and file path to the fixed 4G log endpoint and returns 0 on HTTP 200, otherwise -1.
 */
package com.bririrex.app.sdk.bz.collection.db;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class CollectionNao extends AbsSrvDao {
    private static final String TAG = "CollectionNao";

    public int reportEvent(CollectionBusiness event) {
        int ret = -1;
        try {
            String url = event.getPath();
            String param = event.getData();
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            String cookie = getCookie();
            request.header("Cookie", cookie);
            request.send(param);
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            if (rsp == 200) {
                ret = 0;
            }
            else {
                ret = -1;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            ret = -3;
        }
        return ret;
    }

    /**
     * The request and cookie are set up before the try, so an exception there reaches the caller
     * instead of becoming -1.
     */
    public int submit4GLog(String uuid,String filePath){
        String url = ServerApiV1.REPORT_DEVICE_4G_LOG;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        String cookie = getCookie();
        request.header("Cookie", cookie);
        String param = null;
        int ret = 0;
        try {
            JSONObject obj = new JSONObject();
            obj.put("filePath",filePath);
            obj.put("uuid",uuid);
            param = obj.toString();
            request.send(param);
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            if (rsp != 200) {
                ret = -1;
            }
        } catch (Exception e) {
            ret = -1;
            VLog.e(TAG, e);
        }
        return ret;
    }

}
