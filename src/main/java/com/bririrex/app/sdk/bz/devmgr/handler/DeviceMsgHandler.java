/*
 * Turns device-management API calls into protocol traffic and routes device replies and
 * device-pushed mail to one shared helper. getRealCmd sends each api's cmdName unchanged, and
 * getSendCmdDetail builds the parameter string for an outgoing request, mostly by delegating to
 * the helper. handleMailMsg dispatches unsolicited device messages keyed by a VYMailMsg value.
 * handleSynMsg drops any reply with a nonzero fault number and passes selected successful replies
 * to helper parsers. All three dispatch methods use the same helper instance, so any state it
 * keeps belongs to this handler.
 */
package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class DeviceMsgHandler implements IMsgHandler {
    /**
     * Log tag used for the fault warning in handleSynMsg.
     */
    private static final String TAG = "DeviceMsgHandler";
    /**
     * Created once with the handler and shared by request packing, mail handling and reply
     * parsing; every real packing or parsing step lives in it.
     */
    private DeviceMsgHandlerHepler helper = new DeviceMsgHandlerHepler();

    /**
     * No per-api translation happens here: the command string on the wire is exactly the api's
     * cmdName field.
     */
    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    /**
     * Any api without a case below yields the empty string, because param starts empty and the
     * switch has no default. Callers therefore get "" rather than null for apis that carry no
     * parameters.
     */
    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        String param = "";
        // Switching on a null enum throws NullPointerException, so api must be non-null.
        switch (api) {
            case DEV_LOGIN_AUTH:
                param = helper.packLogonParams(sendMsg);
                break;
            // Both credential-change apis expect paramObj to already be the finished String and
            // send it untouched; another type makes the cast throw ClassCastException.
            case DEV_LOGIN_MODIFY_AUTH_USER:
            case DEV_LOGIN_MODIFY_AUTH_PWD:
                param = (String) sendMsg.paramObj;
                break;
            // The caller must supply a JSONObject, which is sent as its compact toString form.
            case DEV_GET_EQUIPFMAUDIOLOOP:
                param = ((JSONObject) sendMsg.paramObj).toString();
                break;
            // paramObj must be a WifiHandler.VWifi, which the helper packs into the router
            // credential payload.
            case DEV_ROUTER_AUTH_SET:
                param = helper.packWifiConfig((WifiHandler.VWifi) sendMsg.paramObj);
                break;
            // Ignores sendMsg entirely; the helper produces the time-sync payload without any
            // caller parameters.
            case DEV_SET_DATE:
                param = helper.packTimeSyncInfo();
                break;
            case DEV_GENERAL_SAVE_PARAM:
                param = helper.handleSaveCameraParam(sendMsg);
                break;
            case DEV_GENERAL_QUERY_PARAM:
                param = helper.handleQueryCameraParam(sendMsg);
                break;
            case DEV_SPERAKER_TURN:
                param = helper.handleVoiceParam(sendMsg);
                break;
            case DEV_SEND_MD5_CODE:
                param = helper.handleMD5Code(sendMsg);
                break;
            case DEV_SetAPNMODE:
                param = helper.handleAPNMode(sendMsg);
                break;
            // Unlike most cases, these two unwrap paramObj here, so callers must pass an ApnConfig
            // and a String PIN respectively.
            case DEV_SetAPN:
                param = helper.handleSetAPN((ApnConfig) sendMsg.paramObj);
                break;
            case DEV_SetSimPIN:
                param = helper.packSimPinCode((String) sendMsg.paramObj);
                break;
            // Privacy mode is sent through handleAndroidId, while its replies are parsed by
            // handlePrivacyMode in handleSynMsg.
            case DEV_PRIVACYMODE:
                param = helper.handleAndroidId(sendMsg);
                break;
            case DEV_SEND_PRIVACY_MODE_PWD:
                param = helper.handlePrivacyModePwd(sendMsg);
                break;
            case DEV_SEND_SET_UPD_INFO:
                param = helper.handleUpdateInfo(sendMsg);
                break;
            case DEV_SEND_SET_ACTIVATE_RESULT:
                param = helper.handleActivateResult(sendMsg);
                break;
            case DEV_SEND_MD5_CODE_FOR_DEPART:
                param = helper.handlePartMD5Code(sendMsg);
                break;
            case DEV_SEND_PHONE_IMEI:
                param = helper.handlePhoneImei(sendMsg);
                break;
            case DEV_SEND_LOGON_INFO:
                param = helper.handleSendLogonInfo(sendMsg);
                break;
            case DEV_QUERY_RUN_TIME:
                param = helper.handleQueryRunTime(sendMsg);
                break;
            case DEV_GetLogonInfo:
                param = helper.handleLogonInfoDetail(sendMsg);
                break;
            case DEV_SUPER_DOWNLOAD:
                param = helper.handleSuperDownload(sendMsg);
                break;
            case DEV_S3_BUCKET_AUTH_SET:
                param = helper.handleS3AuthSet(sendMsg);
                break;
            case DEV_SET_UUID:
                param = helper.handleSetDevUuid(sendMsg);
                break;
            case DEV_OPR_CALLREQUEST_ACTION:
                param = helper.handleResponeCallRequest(sendMsg);
                break;
            // Setting, pausing and reading SIM state are three separate apis, each with its own
            // helper packer.
            case DEV_SET_SIM_STATE:
                param = helper.handleSetDevSimState(sendMsg);
                break;
            //SIM卡暂停状态操作
            case DEV_PAUSE_SIMCARD_STATE:
                param = helper.handlePauseSimcardState(sendMsg);
                break;
            case DEV_GET_SIM_STATE:
                param = helper.handleGetSimState(sendMsg);
                break;
            case DEV_GET_BANMASYNC:
                param = helper.handleGetBanMaSync(sendMsg);
                break;
            case DEV_Car_Performance_Test://车况检测结果同步
                param = helper.handleMeasureSpeed(sendMsg);
                break;
            case DEV_Skill_Start:
                param = helper.handleSkillStart(sendMsg);
                break;
            case DEV_Skill_Stop:
                param = helper.handleSkillStop(sendMsg);
                break;
            case DEV_Skill_query:
                param = helper.handleSkillQuery(sendMsg);
                break;
        }
        // Returns whatever the matched case produced, or the initial empty string.
        return param;
    }

    /**
     * The api argument is typed Object but cast to VYMailMsg, so passing any other type throws
     * ClassCastException. Values with no case fall to the default and are ignored.
     */
    @Override
    public void handleMailMsg(Device vDev, Object api, JSONObject msg) {
        switch ((VYMailMsg) api) {
            case MSG_TopvdnStatus:
                helper.mailShareState(vDev, msg);
                break;
            case MSG_CallTopVdnMedia:
                helper.mailCallRequest(vDev, msg);
                break;
            case MSG_MMCWarning:
                helper.mailSDcardWarn(vDev, msg);
                break;
            // The record-size warning is the only mail handled without passing the device to the
            // helper.
            case MSG_RecordSizeWarning:
                helper.mailRecordStore(msg);
                break;
            case MSG_PrivacyMode:
                helper.mailPrivacyMode(vDev, msg);
                break;
            case MSG_PowerDown:
                helper.mailCameraPowerOff(vDev, msg);
                break;
            case MSG_ButtonMatch:
                helper.mailCameraMatch(vDev, msg);
                break;
            case MSG_ButtonBattery:
                helper.mailCameraBtnBattery(vDev, msg);
                break;
            case MSG_CameraNeedUpdate:
                helper.mailUpdateStatusChange(vDev, msg);
                break;
            // Router-auth and update-failed mails both go through mailSetRouterRsp, so any change
            // to that helper method affects both.
            case MSG_SetRouterAuth:
                helper.mailSetRouterRsp(vDev, msg);
                break;
            case MSG_UpdateFailed:
                helper.mailSetRouterRsp(vDev, msg);
                break;
            case MSG_RecordStatusChanged:
                helper.mailRecordStatusRsp(vDev, msg);
                break;
            case MSG_TrackInfoChanged:
                helper.mailTrackInfoRsp(vDev, msg);
                break;
            case MSG_EDogStatusChanged:
                helper.mailEDogStatusChanged(vDev, msg);
                break;
            case MSG_OtherWifiStateChanged:
                helper.mailDevOnlineChanged(vDev, msg);
                break;
            case MSG_BindWifiResult:
                helper.mailBindWifiResult(vDev, msg);
                break;
            case MSG_BindWifiBegin:
                helper.mailBindWifiBegin(vDev, msg);
                break;
            case MSG_ModuleState:
                helper.updateModuleState(vDev, msg);
                break;
            case MSG_RearCamStateChanged:
                helper.mailPostCamOnlineChanged(vDev, msg);
                break;
            case MSG_WiFi_To_Sta:
                helper.mailWifiChangeSta(vDev, msg);
                break;
            case MSG_4GStatusChange:
                helper.mail4GWorkingStatusChange(vDev, msg);
                break;
            case MSG_4GPlugStatus:
                helper.mail4gPlugStatusChange(vDev, msg);
                break;
            case MSG_AR_State_Change:
                helper.mailARStateChange(vDev, msg);
                break;
            // A SIM-state mail is handled by the ICCID helper rather than the SIM-state parsers
            // used for query replies.
            case MSG_SimState_Change:
                helper.handle4GIccidState(vDev, msg);
                break;
            // This two-argument helper overload handles the pushed reversing event; replies to the
            // DEV_REVERSING_STATE query use the one-argument overload.
            case MSG_ReversingStateChange:
                helper.handleReversingStateChange(vDev, msg);
                break;
            case MSG_IntoAlbum:
                helper.mailCallIntoAlbum(vDev, msg);
                break;
            // The APN test result and auto-APN mails reuse the same helper parsers as the
            // DEV_GetSimTestResult and DEV_SetAPN replies, so pushed reports and query answers
            // share one parsing path.
            case MSG_TestSimAPNStatus://上报4G apn测试结果
                helper.unpackGetSimTestResult(vDev, msg);
                break;
            case MSG_AutoSimAPN://上报4G自动获取apn结果
                helper.unpackGetAPN(vDev, msg);
                break;
            // Mail types without a case here are silently dropped.
            default:
                break;
        }
    }

    /**
     * Many cases are empty breaks: the reply only needs to succeed and needs no local parsing. rst
     * must be non-null, since faultNo is read before anything else.
     */
    @Override
    public void handleSynMsg(AbsApi api, RspMsg rst) {
        // A fault of 0 means success and continues to dispatch; any other value, for example -1,
        // is logged as "faultNo:-1" and the method returns, so no helper ever sees a failed reply.
        if (rst.faultNo != 0) {
            VLog.w(TAG, "faultNo:" + rst.faultNo);
            return;
        }

        switch (api) {
            case DEV_LOGIN_AUTH:
                break;
            case DEV_LOGIN_MODIFY_AUTH_PWD:
                break;
            case DEV_SEND_MD5_CODE:
                break;
            // Both privacy apis cast rst to JsonRspMsg without an instanceof test, so their
            // replies must be JsonRspMsg or the cast throws ClassCastException.
            case DEV_PRIVACYMODE:
            case DEV_SEND_PRIVACY_MODE_PWD:
                helper.handlePrivacyMode((Device) rst.device, ((JsonRspMsg) rst).jsonRstData);
                break;
            case DEV_GetVersion:
                break;
            // Base-info, device-info and router replies are parsed from the raw RspMsg, and the
            // helper decides how to read each one.
            case DEV_GetBaseInfo:
                helper.parseBaseInfo(rst);
                break;
            case DEV_GET_MOBILE_NOTICE:
                break;
            case DEV_EDOG_QUERY:
                break;
            case DEV_OPR_DEFENDAREA:
                break;
            case DEV_GET_DEVINFO:
                helper.parseDevInfo(rst);
                break;
            case DEV_ROUTER_AUTH_SET:
                helper.handleRouterStatus(rst);
                break;
            case DEV_ROUTER_QUERY_RECONNECT:
                break;
            case DEV_SPERAKER_TURN://设备喇叭开关
                break;
            case DEV_SPERAKER_EDIT:
                break;
            case DEV_SPERAKER_GET:
                break;
            case DEV_GET_EQUIPFMAUDIOLOOP:
                break;
            case DEV_SET_EQUIPFMAUDIOSCHE:
                break;
            case DEV_GET_HARDASSOCIATE://硬件关联
                helper.handleHardAssociateInfo(rst);
                break;
            case DEV_GET_MODULESTATE://查询模块能力集
                helper.handleModuleStateRsp(rst);
                break;
            case DEV_GENERAL_SAVE_PARAM://通用参数保存
                break;
            case DEV_GENERAL_QUERY_PARAM://通用参数查询
                break;
            case DEV_SET_DATE://同步设备时间
                break;
            case DEV_SEND_SET_ACTIVATE_RESULT:
                break;
            // Token replies go to parseSessionId, which extracts the session identifier from the
            // response.
            case DEV_GetToken:
                helper.parseSessionId(rst);
                break;
            case DEV_GetLogonInfo:
                break;
            case DEV_QUERY_TRACK_INFO:
                helper.handleQueryTrackInfo(rst);
                break;
            case DEV_QUERY_RUN_TIME:
                helper.handleQueryRunTimeRes(rst);
                break;
            case DEV_SUPER_DOWNLOAD:
                break;
            // This is the only case that writes a result back into the reply: the helper's return
            // value is stored in rst.cusObj, so the caller must read it from rst after this method
            // returns.
            case DEV_SEND_LOGON_INFO:
                rst.cusObj = helper.handleLogonInfoReq(rst);
                break;
            case DEV_S3_GetBucketAuth:
                helper.handleS3AuthInfo(rst);
                break;
            // Front and rear-positive link-info replies are parsed; the rear sub-link reply below
            // is acknowledged without parsing.
            case FrontCamera_PostLinkInfo:
                helper.handlerFrontCamConnectInfo(rst);
                break;
            case RearCamera_PostPosLinkInfo:
                helper.handlerPostPositiveCamConnectInfo(rst);
                break;
            case RearCamera_PostSubLinkInfo:
                break;
            case DEV_GET_STORAGEUSAGESTATISTICS:
                helper.handlerRemoteStorageStatis(rst);
                break;
            case DEV_WifiNetWorkInfo:
                helper.handlerWifiNetWorkInfo(rst);
                break;
            case DEV_WifiCapacity:
                helper.handlerWifiCapacity(rst);
                break;
            case DEV_WifiDetectInfo:
                break;
            case SDCard_Format:
                break;
            case DEV_Get_VodStatusInfo:
                helper.handlerVodStatusInfo(rst);
                break;
            case DEV_GetTestDate://设备测试时间
                helper.handlerDevTestDate(rst);
                break;
            case DEV_UpTestResult://上传测试结果
                break;
            case DEV_GpsAndGSensorRefresh://同步gps,gsensor数据
                helper.handlerGpsAndGsensorRefresh(rst);
                break;
            case DEV_UDiskCharge:
                break;
            case DEV_DevUpdateReq:
                break;
            // Replies that are not JsonRspMsg are skipped without error; only a JSON reply carries
            // the APN data the helper unpacks.
            case DEV_SetAPN://设置4g接入点
                if (rst instanceof JsonRspMsg) {
                    helper.unpackGetAPN((Device) rst.device, ((JsonRspMsg) rst).jsonRstData);
                }
                break;
            case DEV_GetSimTestResult://获取4g网络测试结果
                if (rst instanceof JsonRspMsg) {
                    helper.unpackGetSimTestResult((Device) rst.device, ((JsonRspMsg) rst).jsonRstData);
                }
                break;
            case DEV_SetSimPIN:
                break;
            // Same guard as the APN case: a non-JSON reply to the APN mode setting is ignored.
            case DEV_SetAPNMODE://设置4g接入点模式
                if (rst instanceof JsonRspMsg) {
                    helper.unpackGetAPNMode((Device) rst.device, ((JsonRspMsg) rst).jsonRstData);
                }
                break;
            case DEV_GET_NETDATA_INFO:
                helper.handleNetDataInfo(rst);
                break;
            case DEV_SET_SIM_STATE:
                break;
            // Reading SIM state and pausing the SIM card have separate reply parsers, while
            // setting SIM state needs none.
            case DEV_GET_SIM_STATE:
                helper.handleSimStateInfo(rst);
                break;
            case DEV_PAUSE_SIMCARD_STATE:
                helper.handleSimPauseState(rst);
                break;
            case DEV_GET_4GCAMERA_INFO:
                helper.handle4gCameraStatusInfo(rst);
                break;
            case DEV_GET_BANMASYNC:
                break;
            case DEV_OPR_CALLREQUEST_ACTION:
                break;
            case DEV_QUERY_FLOW:
                helper.handleQueryFlow(rst);
                break;
            case DEV_QUERY_FIL_SETTING:
                break;
            case DEV_CONFIG_FIL_SETTING:
                break;
            case DEV_DELETE_FILETYPE:
                break;
            case DEV_QUERY_4GIMEI:
                helper.handleQueryStorageFileSize(rst);
                break;
            case DEV_GET_APP_DETAILS:
                break;
            case DEV_QUERY_WIFI_STATUS:
                helper.handleQueryWifiSsidAndPassword(rst);
                break;
            case DEV_SET_UUID:
                break;
            case DEV_SET_UPD_INFO:
                helper.handleUpdateInfoRsp(rst);
                break;
            // Results and socket-close replies need no parsing and only pass the fault check
            // above.
            case DEV_PIF_ALL_RESULT:
                break;
            case DEV_CLOSE_SOCKET:
                break;
            case DEV_QUERY_AR_STATE:
                helper.handleQueryARState(rst);
                break;
            case DEV_Car_Performance_Test://车况检测结果同步
                break;
            case DEV_QUERY_EVENT_NUM:
                helper.handleQueryEventNum(rst);
                break;
            case DEV_PARKING_EVENT_LIST:
                helper.handleDevParkingEventList(rst);
                break;
            case DEV_IS_CONNECT_ACC:
                helper.handleDevIsConnectAccStatus(rst);
                break;

            // Every reply in this group of start-source operations is acknowledged without local
            // parsing.
            case DEV_Piv_queryStartSourceSkill:
                break;

            case DEV_Piv_queryIsStartSourceUploading:
                break;
            case DEV_Piv_queryIsStartSourceDownloading:
                break;

            case DEV_Piv_IsStartSourceAutoSync:
                break;
            case DEV_Piv_downloadStartSourceSkill:
                break;

            case DEV_Piv_startLoading:
                break;

            case DEV_Piv_stopStartSourceOperate:
                break;

            case DEV_Piv_uploadStartSource:
                break;

            case DEV_Piv_setStartSourceAutoSync:
                break;
            case DEV_Piv_queryStartSource:
                break;
            // This one-argument overload parses the query reply; pushed reversing events use the
            // two-argument overload in handleMailMsg.
            case DEV_REVERSING_STATE://倒车状态
                helper.handleReversingStateChange(rst);
                break;

            case DEV_Skill_query:
                break;
            // Of the skill apis, only the store-all reply is parsed; start, stop and the other
            // skill replies only need to succeed.
            case DEV_Skill_Store_all:
                helper.handlePiStoreAllSkill(rst);
                break;
            case DEV_Skill_Store:
                break;
            case DEV_Skill_Park:
                break;
            case DEV_Skill_DeletePark:
                break;
            case DEV_Skill_Start:
                break;
            case DEV_Skill_Stop:
                break;
            case DEV_STAND_BY:
                break;
            // Apis with no case here are successful replies that this handler leaves unprocessed.
            default:
                break;
        }
    }
}
