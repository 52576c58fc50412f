/*
 * Lists the push messages a device can send. Each constant is named exactly as its msgid and is
 * tied to the module whose handler receives it. MailMsgHandler uses fromMsgId to map an incoming
 * msgid back to its constant.
 */
package com.bririrex.app.sdk.api.mail;

import com.bririrex.app.sdk.framework.DevApiTypeMgr;

/**
 * 设备主动推送的消息, msgId 即推送中的 "msgid"
 */
public enum VYMailMsg {
    MSG_4GPlugStatus, MSG_4GStatusChange, MSG_AR_State_Change, MSG_AutoSimAPN, MSG_BindWifiBegin,
    MSG_BindWifiResult, MSG_ButtonBattery, MSG_ButtonMatch, MSG_CallTopVdnMedia, MSG_CameraNeedUpdate,
    MSG_EDogStatusChanged, MSG_IntoAlbum, MSG_MMCWarning, MSG_ModuleState, MSG_OtherWifiStateChanged,
    MSG_PowerDown, MSG_PrivacyMode, MSG_RearCamStateChanged, MSG_RecordSizeWarning, MSG_RecordStatusChanged,
    MSG_ReversingStateChange, MSG_SetRouterAuth, MSG_SimState_Change, MSG_TestSimAPNStatus, MSG_TopvdnStatus,
    MSG_TrackInfoChanged, MSG_UpdateFailed, MSG_WiFi_To_Sta,
    MSG_AdasState(DevApiTypeMgr.HICAR_MODULE);

    public final String msgId;
    /** 处理该消息的模块 */
    public final int module;

    /**
     * Most messages go to the device module; only MSG_AdasState names a different one.
     */
    VYMailMsg() {
        this(DevApiTypeMgr.DEV_MODULE);
    }

    VYMailMsg(int module) {
        this.msgId = name();
        this.module = module;
    }

    public static VYMailMsg fromMsgId(String msgId) {
        // A linear, case-sensitive match on the constant name that returns null when nothing
        // matches or the input is null.
        for (VYMailMsg m : values()) {
            if (m.msgId.equals(msgId)) {
                return m;
            }
        }
        return null;
    }
}
