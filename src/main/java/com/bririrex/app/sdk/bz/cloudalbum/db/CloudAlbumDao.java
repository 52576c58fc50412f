/*
 * Calls three cloud album server endpoints with JSON over HTTP, each sending the session cookie
 * from getCookie. deleteCloudAlbum posts a body built by the caller and reports success as HTTP
 * 200. queryCloudAlbum asks for one page of 30 records for a device and alarm type and turns the
 * data array into CloudAlbumData items. hasNewCloudAlbumMsg asks whether unread records exist for
 * a device. All three swallow exceptions: delete and the unread check return false, and the query
 * returns null.
 */
package com.bririrex.app.sdk.bz.cloudalbum.db;

import android.text.TextUtils;

import com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云相册的接口
 *
 */

public class CloudAlbumDao extends AbsSrvDao {

    public static final String TAG = "CloudAlbumDao";
    public static final int CLOUD_ALBUM_PAGE_SIZE = 30;

    /**
     * content is sent as is, so the caller must build the JSON the delete endpoint expects; the
     * response body is only logged.
     */
    public boolean deleteCloudAlbum(String content) {

        HttpRequest req = HttpRequest.post(ServerApiV1.DEL_CLOUDALBUM_LIST_URL);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            req.send(content);
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, "deleteCloudAlbum code:" + code + " rbody" + rbody);
            return code == 200;
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Returns the parsed list on 200, possibly empty, and null on any other code or exception, so
     * callers must tell null apart from empty.
     */
    public ArrayList<CloudAlbumData> queryCloudAlbum(int alarmType, int pageNum, String uuid) {
        String url = ServerApiV1.GET_CLOUDALBUM_LIST_URL;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        ArrayList<CloudAlbumData> resultList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            json.put("alarmType", alarmType);
            json.put("pageNum", pageNum);
            json.put("pageSize", CLOUD_ALBUM_PAGE_SIZE);// 默认30条记录
            req.send(json.toString());
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, "queryCloudAlbum " + url + "code:" + code + " rbody;\n" + rbody);
            if (code != 200) {
                // The error body goes to ServerUtils, then the method falls through to return
                // null.
                ServerUtils.handleErrRsp(rbody);
            } else {
                JSONObject object = new JSONObject(rbody);
                // Records sit under error_info.data; if either is missing, array is null and the
                // loop throws, which the catch turns into a null result.
                JSONArray array = object.optJSONObject("error_info").optJSONArray("data");
                CloudAlbumData data = null;
                for (int i = 0; i < array.length(); i++) {
                    data = new CloudAlbumData();
                    // alarmType is copied from the request because parseJson does not read it from
                    // the record.
                    data.alarmType = alarmType;
                    data.parseJson(array.optJSONObject(i));
                    // Records whose url was missing or whose content failed to parse have no
                    // thumbnail and are left out, so a page can hold fewer than 30 items.
                    if (TextUtils.isEmpty(data.thumUrl)) {
                        continue;
                    }
                    resultList.add(data);
                }
                return resultList;
            }
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * 是否有新的动态。
     */
    public boolean hasNewCloudAlbumMsg(String uuid) {
        HttpRequest req = HttpRequest.post(ServerApiV1.GET_COLLECTION_NEW_MSG);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            req.send(json.toString());
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, "hasNewCloudAlbumMsg code:" + code + " rbody" + rbody);
            // A non-200 code leaves the count at 0, so a failed call reads as no new messages.
            long unReadCount = 0;
            if (code == 200) {
                JSONObject result = new JSONObject(rbody);
                // A missing error_info object throws here, and the catch returns false.
                unReadCount = result.optJSONObject("error_info").optLong("unReadCount");
            }
            return unReadCount > 0;
        } catch (Exception e) {
            VLog.v(TAG, e.getMessage());
            return false;
        }
    }

}
