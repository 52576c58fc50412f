/*
 * Remote sharing state of one device, with ShareInfo counters that cleareLastState zeroes and a
 * builder for the live share page address.
 */
package com.bririrex.app.sdk.bz.vod.model;

import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;

/**
 * 设备的远程直播/分享状态
 */
public class VodDevice {
    public String devUuid;
    public String deviceCId;
    public int status;          //1 分享中
    public int mqttStatus;
    public ShareInfo shareInfo = new ShareInfo();

    public static class ShareInfo {
        public long shareTimeDuration;
        public long currentUsed;
        public long currentSpareDataFlow;

        public void cleareLastState() {
            shareTimeDuration = 0;
            currentUsed = 0;
            currentSpareDataFlow = 0;
        }
    }

    public boolean isSharing() {
        return status == 1;
    }

    /** 直播分享页地址 */
    public String creatShareUrl(int networkType, int shareType) {
        // Values are joined as given: uuid U, cid C, net 1, type 2 give SERVER_URL_SHARE +
        // "/live?uuid=U&cid=C&net=1&type=2".
        return ServerApiPre.SERVER_URL_SHARE + "/live?uuid=" + devUuid + "&cid=" + deviceCId
                + "&net=" + networkType + "&type=" + shareType;
    }
}
