/*
 * Fetches the boot-screen ad from the server and answers display questions from the cached reply.
 * queryBootScreenServer posts the position, the test flag and the app version. It keeps the result
 * object only when the call succeeds and the result carries a fileUrl. Every getter then reads
 * that cached object and returns a default while it is null. Third-party slots always come back
 * empty, and a null ad gives type -1.
 */
package com.bririrex.app.sdk.bz.advertising.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.advertising.model.ThirdAdvertising;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 广告：向服务器查询开屏自有广告；未集成第三方广告，第三方广告位始终为空
 */
public class AdvertisingService extends AbsService {
    private static final String TAG = "AdvertisingService";
    private static final String KEY_SHOW_TIMES = "ad_show_times_%d_tagint";
    /**
     * Null means there is no ad to show.
     */
    private JSONObject bootAd;
    private boolean innerServerTest;

    public AdvertisingService(Context context) {
        super(context);
    }

    /**
     * Sent as "test" on the next query.
     */
    public void updateInnerServerTestFlag(boolean innerServerTest) {
        this.innerServerTest = innerServerTest;
    }

    /** 查询开屏广告，没有或失败时不显示广告 */
    public void queryBootScreenServer() {
        // Cleared first, so a failed or empty reply leaves no stale ad from an earlier query.
        bootAd = null;
        try {
            JSONObject body = new JSONObject().put("position", 1).put("test", innerServerTest).put("appVer", AppLib.getInstance().appVer);
            HttpRequest request = HttpRequest.post(ServerApiV1.AD_BOOT_SCREEN);
            request.contentType("application/json");
            request.send(body.toString());
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.AD_BOOT_SCREEN, code, rbody));
            ServerRst<JSONObject> rst = ServerRst.makeJson(code, rbody);
            if (rst.isSuccess() && rst.result != null && !StringUtils.isEmpty(rst.result.optString("fileUrl"))) {
                bootAd = rst.result;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /** 0 自有广告，1 第三方广告，-1 不显示 */
    public int getAdShowByPosition(int position) {
        // Only position 1 can show the own ad, and only once a query has cached one.
        return position == 1 && bootAd != null ? 0 : -1;
    }

    public ThirdAdvertising getShowThirdAdByPosition(int position) {
        return null;
    }

    public int getThirdType(ThirdAdvertising ad) {
        return ad == null ? -1 : ad.type;
    }

    public long getDdpaiAdId() {
        return bootAd == null ? 0 : bootAd.optLong("id");
    }

    public String getDdpaiAdLink() {
        return bootAd == null ? "" : bootAd.optString("link");
    }

    public String getDdpaiAdFileUrl() {
        return bootAd == null ? "" : bootAd.optString("fileUrl");
    }

    /** 展示秒数，默认3秒 */
    public int getDdpaiAdShow() {
        return bootAd == null ? 3 : bootAd.optInt("showTime", 3);
    }

    /** 记录该广告的展示次数 */
    public void setTotalNumbers() {
        // One key per ad id: id 42 gives ad_show_times_42_tagint, and with no cached ad the id is
        // 0.
        String key = String.format(KEY_SHOW_TIMES, getDdpaiAdId());
        VParams.putParam(key, (Integer) VParams.getParam(key, 0) + 1);
    }
}
