/*
 * Calls the license-plate QR code endpoints. It can check a code, bind it to a phone number and
 * car series, rebind or unbind it, list the user's codes, read call records, and add records to or
 * remove them from a blacklist. Each method sends a JSON body with the session cookie, logs the
 * exchange, and lets ServerRst.makeObj or makeListObj decide success from the status and body. The
 * public field mQRCodeListBeanList caches the user's codes: queryQRCodeList replaces it,
 * qrcodeBind appends to it, qrcodeReBind swaps an entry, and qrcodeRemoveBinding deletes one.
 * Nothing here synchronizes that list. Failures are reported as false, null, -1, -2 or the
 * server's code, depending on the method.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeCallRecordBean;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeCheckCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeListBean;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车牌二维码相关
 *
 */
public class QRCodeNao extends AbsSrvDao {
    public static final String TAG = "QRCodeNao";

    /**
     * The cache stays empty until queryQRCodeList succeeds or a bind succeeds; callers can read or
     * replace it directly.
     */
    public List<QRCodeListBean> mQRCodeListBeanList = new ArrayList<QRCodeListBean>();

    //车牌码校验
    public QRCodeCheckCode qrCodeCheck(String secret, String key) {
        // This bean is returned only on failure: error code -1 after an exception, -2 when the
        // server reports no success.
        QRCodeCheckCode qrcode = new QRCodeCheckCode();
        String url = ServerApi.QRCODE_CHECK_CODE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject json = new JSONObject();
            json.put("secret", secret);
            json.put("key", key);
            request.send(json.toString());
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, json, rspcode, rspbody));
            // On success, the parsed QRCodeCheckCode from the server is returned in place of the
            // local bean.
            ServerRst sr = ServerRst.makeObj(rspcode, rspbody, QRCodeCheckCode.class);
            if (sr.isSuccess()) {
                return (QRCodeCheckCode) sr.result;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            qrcode.setErrorCode(-1);
            return qrcode;
        }
        qrcode.setErrorCode(-2);
        return qrcode;
    }

    /**
     * The blacklist argument is sent as callRecordId. The result is true only when ServerRst
     * reports success; both failure and exceptions give false.
     */
    public boolean qrcodeAddToBlackList(long qrCodeId, long blacklist) {
        String url = ServerApi.QRCODE_ADD_BLACKLIST;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject json = new JSONObject();
            json.put("qrCodeId", qrCodeId);
            json.put("callRecordId", blacklist);
            request.send(json.toString());
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, json, rspcode, rspbody));
            ServerRst sr = ServerRst.makeObj(rspcode, rspbody, null);
            if (sr.isSuccess()) {
                return true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    /**
     * The secret and key from the checked code are sent with the phone and car series. The return
     * value is ServerRst's code, or -1 on an exception, including a null qrCode.
     */
    public int qrcodeBind(QRCodeCheckCode qrCode, String phoneNo, String carSeries) {
        String url = ServerApi.QRCODE_BIND;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject json = new JSONObject();
            json.put("secret", qrCode.getSecret());
            json.put("key", qrCode.getKey());
            json.put("phoneNo", phoneNo);
            json.put("carSeries", carSeries);
            request.send(json.toString());
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, json, rspcode, rspbody));
            ServerRst sr = ServerRst.makeObj(rspcode, rspbody, QRCodeListBean.class);
            if (sr.isSuccess()) {
                // The new binding is appended without checking the cache for an entry with the
                // same id.
                mQRCodeListBeanList.add((QRCodeListBean) sr.result);
            }
            return sr.code;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /**
     * Returns one inner list of records per element of the response's error_info array, in array
     * order, or null when the server reports failure or an exception occurs before parsing.
     */
    public List<List<QRCodeCallRecordBean>> qrcodeCallRecords(QRCodeListBean qrcode, boolean isBlackList) {
        String url = ServerApi.QRCODE_CALL_RECORDS;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        List<List<QRCodeCallRecordBean>> callRecords = null;
        try {
            JSONObject json = new JSONObject();
            json.put("qrCodeId", qrcode.getId());
            json.put("isBlacklist", isBlackList);
            request.send(json.toString());
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, json, rspcode, rspbody));
            // This parse only decides success; the records are re-read below from the raw response
            // text in sr.original.
            ServerRst sr = ServerRst.makeListObj(rspcode, rspbody, String.class);
            if (sr.isSuccess()) {
                // The outer list is created before the loop, so an exception inside the loop
                // returns the records parsed so far. If error_info is absent, optJSONArray gives
                // null, the length call throws, and an empty list comes back.
                callRecords = new ArrayList<List<QRCodeCallRecordBean>>();
                JSONObject jobj = new JSONObject(sr.original);
                JSONArray jsonArray = jobj.optJSONArray("error_info");
                for (int s = 0; s < jsonArray.length(); s++) {
                    // Each array element is itself read as a JSON text and parsed into a list of
                    // call records through makeListObj.
                    ServerRst sr1 = ServerRst.makeListObj(rspcode, jsonArray.getString(s), QRCodeCallRecordBean.class);
                    List<QRCodeCallRecordBean> list = new ArrayList<QRCodeCallRecordBean>();
                    list.addAll((List<QRCodeCallRecordBean>) sr1.result);
                    callRecords.add(list);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return callRecords;
    }

    /**
     * Takes the same body as qrcodeAddToBlackList but posts to the QRCODE_REMOVE_BLACKLIST
     * endpoint, and its results are read the same way.
     */
    public boolean qrcodeMoveToBlackList(long qrCodeId, long blacklist) {
        String url = ServerApi.QRCODE_REMOVE_BLACKLIST;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject json = new JSONObject();
            json.put("qrCodeId", qrCodeId);
            json.put("callRecordId", blacklist);
            request.send(json.toString());
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, json, rspcode, rspbody));
            ServerRst sr = ServerRst.makeObj(rspcode, rspbody, null);
            if (sr.isSuccess()) {
                return true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    public int qrcodeReBind(QRCodeListBean qrcode, String telNo, String carSeries) {
        String url = ServerApi.QRCODE_REBIND;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject json = new JSONObject();
            json.put("qrCodeId", qrcode.getId());
            json.put("phoneNo", telNo);
            json.put("carSeries", carSeries);
            request.send(json.toString());
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, json, rspcode, rspbody));
            ServerRst sr = ServerRst.makeObj(rspcode, rspbody, QRCodeListBean.class);
            if (sr.isSuccess()) {
                // List.remove(Object) matches by equals, so the passed bean must equal a cached
                // entry. If none matches, the new bean is simply appended.
                mQRCodeListBeanList.remove(qrcode);
                mQRCodeListBeanList.add((QRCodeListBean) sr.result);
            }
            return sr.code;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /**
     * Sends only the code id; on success the matching entry leaves the cache, and the server's
     * code or -1 is returned.
     */
    public int qrcodeRemoveBinding(QRCodeListBean qrcode) {
        String url = ServerApi.QRCODE_UNBIND;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject json = new JSONObject();
            json.put("qrCodeId", qrcode.getId());
            request.send(json.toString());
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, json, rspcode, rspbody));
            ServerRst sr = ServerRst.makeObj(rspcode, rspbody, null);
            if (sr.isSuccess()) {
                mQRCodeListBeanList.remove(qrcode);
            }
            return sr.code;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    public List<QRCodeListBean> queryQRCodeList() {
        String url = ServerApi.QRCODE_LIST;
        // No body is sent on this GET; code() starts the request and waits for the status.
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int rspcode = request.code();
            String rspbody = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rspcode, rspbody));
            ServerRst sr = ServerRst.makeListObj(rspcode, rspbody, QRCodeListBean.class);
            // On success, the cache is replaced by the returned list object itself. On failure it
            // keeps its old contents, and null is returned.
            if (sr.isSuccess() && null != sr.result) {
                mQRCodeListBeanList = (List<QRCodeListBean>) sr.result;
                return mQRCodeListBeanList;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
}
