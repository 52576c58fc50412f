package com.bririrex.app.sdk.bz.cloudalbum.db;

import android.graphics.BitmapFactory;

import com.bririrex.app.sdk.bz.cloudalbum.model.CloudCollections;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The cloud picture collections of a camera, on the server.
 */
public class CloudCollectionsDao extends AbsSrvDao {
    private static final String TAG = "CloudCollectionsDao";
    private static final String QUERY_URL = "/api/v1/cloudalbum/collections/query";
    private static final String DELETE_URL = "/api/v1/cloudalbum/collections/delete";

    /** One page of the camera's collections, newest first, each with its cover read (empty when the server fails). */
    public ArrayList<CloudCollections> queryCloudCollections(int pageNum, int pageSize, String uuid) {
        ArrayList<CloudCollections> list = queryCloudCollectionsWithoutCovers(pageNum, pageSize, uuid);
        for (CloudCollections c : list) {
            try (InputStream in = new URL(c.coverUrl).openStream()) {
                c.coverBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                VLog.e(TAG, "cover " + c.coverUrl + ": " + e);
            }
        }
        return list;
    }

    /** The same page, covers left unread (for a caller that only looks a collection up). */
    @SuppressWarnings("unchecked")
    public ArrayList<CloudCollections> queryCloudCollectionsWithoutCovers(int pageNum, int pageSize, String uuid) {
        try {
            HttpRequest req = HttpRequest.post(ServerApiPre.SERVER_URL_PRE + QUERY_URL);
            req.contentType("application/json");
            req.header("Cookie", getCookie());
            req.send(new JSONObject().put("uuid", uuid).put("pageNum", pageNum).put("pageSize", pageSize).toString());
            ServerRst<ArrayList> rst = ServerRst.makeListObjHasData(req.code(), req.body(), CloudCollections.class);
            if (rst.isSuccess() && rst.result != null) {
                return (ArrayList<CloudCollections>) rst.result;
            }
        } catch (Exception e) {
            VLog.e(TAG, "queryCloudCollections", e);
        }
        return new ArrayList<>();
    }

    /** Deletes collections; the body is sent as the collections screen builds it: {"storyIds":[...]}. */
    public boolean delCloudAlbumCollections(String body) {
        try {
            HttpRequest req = HttpRequest.post(ServerApiPre.SERVER_URL_PRE + DELETE_URL);
            req.contentType("application/json");
            req.header("Cookie", getCookie());
            req.send(body);
            return ServerRst.makeJson(req.code(), req.body()).isSuccess();
        } catch (Exception e) {
            VLog.e(TAG, "delCloudAlbumCollections", e);
            return false;
        }
    }
}
