/*
 * Carries out multi-service device operations for DevnetMgr, using its DAOs, MqttOptor commands
 * and the app's user and device managers. connectDevice runs a five-step staged flow: SIM check,
 * status check, optional wake-up, live start and play-URL polling. It reports each stage to an
 * OnDevnetConnectListener, which can cancel at any onStep call and receives either an onException
 * code or the final URL. refreshDeviceStatus re-queries network and SIM status for 4G devices and
 * then notifies listeners. syncCloudDevices reconciles local devices, the cloud device list and
 * locally stored bind/unbind records, then applies deletions, imports and uploads in one batch at
 * the end.
 */
package com.bririrex.app.sdk.bz.devnet.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.OnDevnetConnectListener;
import com.bririrex.app.sdk.bz.devnet.api.MqttCmd;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.model.LocalSaveUserOptBean;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * DevnetMgr内部,复杂操作执行器。复杂操作定义：由多种服务配合实现的操作。
 */
class ComplexOptor {
    private static final String TAG = "ComplexOptor";
    private DevnetMgr mgr;

    public ComplexOptor(DevnetMgr mgr) {
        this.mgr = mgr;
    }

    // -------------------业务接口实现-------------------
    /** 获取当前app用户 **/
    User getCurrentUser() {
        // Returns whatever the user manager holds, which may be null or not logged on;
        // syncCloudDevices checks both.
        return AppLib.getInstance().userMgr.getUser();
    }

    /** 通过设备连接网络 **/
    void connectDevice(Device localDev, OnDevnetConnectListener l) {
        // 检查信息
        boolean simStepPassed = true;
        // The SIM info is fetched before the listener sees step 1, so the query runs even if the
        // listener cancels.
        SimBaseinfo baseinfo = mgr.simflowDao.checkSimBaseinfo(localDev.simCardParamInfo.simCcid);
        // 步骤1：同步SIM基础信息
        boolean cancel = l.onStep(1);
        if (cancel) {
            l.onCancel(1);
            simStepPassed = false;
        } else {
            // A null result is reported as -3. The activation, halt and flow checks apply only
            // when isCaustom is true; any other SIM passes step 1 unchecked.
            if (baseinfo == null) {
                l.onException(1, -3);
                simStepPassed = false;
            } else if (baseinfo.isCaustom ()== true) {
                if (baseinfo.isNeedActivate() == true) {
                    l.onException(1, 103);
                    simStepPassed = false;
                } else if (baseinfo.isSimHalt() == true) {
                    l.onException(1, 101);
                    simStepPassed = false;
                } else if (baseinfo.isFlowOk() == false) {
                    l.onException(1, 102);
                    simStepPassed = false;
                }
            }
        }
        // Past this point baseinfo is non-null, which the SMS wake-up below relies on for
        // baseinfo.iccid.
        if (simStepPassed == false) {
            return;
        }

        // 步骤2、3：检查设备状态(查询 + 唤醒)
        boolean statusStepPassed = true;
        // Status is queried before onStep(2), so step 2 is only reported after the query returns.
        DevnetStatus status = mgr.devnetDao.checkStatus(localDev.devUuid);
        boolean success = false;
        cancel = l.onStep(2);
        if (cancel) {
            l.onCancel(2);
            statusStepPassed = false;
        } else {
            if (status == null) {
                l.onException(2, -3);
                statusStepPassed = false;
            } else if (status.isBindedNone() == true) {
                l.onException(2, 201);
                statusStepPassed = false;
            } else if (status.isBindedOther() == true) {
                l.onException(2, 202);
                statusStepPassed = false;
            } else if (status.isOnline() == true) {// 在线
                success = true;
            } else {// 设备不在线
                // Offline devices that cannot be woken directly may still be woken through the
                // box. Devices that support neither fail at step 2 with 203.
                if (status.isSuportWaken() == false) {
                    if(status.isSupportWakenByBox()){
                        success = false;
                        cancel = l.onStep(3);
                        if (cancel) {
                            l.onCancel(3);
                            statusStepPassed = false;
                            return;
                        } else {
                            // The box wake command is addressed to the device id with "@awaken"
                            // appended rather than to the device id alone.
                            success = MqttOptor.sendCmd(localDev.devUuid + "@awaken", MqttCmd.OPT_STATUS_WAKEN_BY_BOX).isSuccess();
                        }
                        // 上行阶段
                        cancel = l.onStep(3);
                        // onStep(3) is called again after the send, so the listener can cancel
                        // between sending the wake-up and confirming it.
                        if (cancel) {
                            l.onCancel(3);
                            statusStepPassed = false;
                            success = false;
                        } else if (success) {
                            // 通过状态查询指令确认设备上线
                            long timestart = System.currentTimeMillis();
                            // 1 分钟状态查询超时时限
                            long queryTimeout = 60 * 1000;
                            // Each attempt blocks inside sendCmd for up to that command's own
                            // timeout and there is no extra sleep. The number of queries within
                            // the 60 s window therefore depends on how fast failures return, and
                            // the check is only made after an attempt, so the last one may end
                            // past the 60 s mark.
                            do{
                                success = MqttOptor.sendCmd(localDev.devUuid, MqttCmd.OPT_QUERY_ONLINE_STATUS).isSuccess();
                                if (success) {
                                    break;
                                }
                                // 阻塞
                                cancel = l.onStep(3);
                                if(cancel) {
                                    l.onCancel(3);
                                    // A cancel here returns without any further callback beyond
                                    // onCancel(3).
                                    return;
                                }

                                if((System.currentTimeMillis() - timestart) < queryTimeout) {
                                    continue;
                                }else {
                                    break;
                                }

                            }while (true);

                            if(success == false) {
                                l.onException(3, 301);
                                statusStepPassed = false;
                            }
                        } else {
                            l.onException(3, 301);
                            statusStepPassed = false;
                        }
                    }else {
                        l.onException(2, 203);
                        statusStepPassed = false;
                    }

                } else {
                    // 上行阶段: 控制指令来到步骤3
                    cancel = l.onStep(3);
                    if (cancel) {
                        l.onCancel(3);
                        statusStepPassed = false;
                        success = false;
                    } else {
                        // MQTT wake is preferred over SMS when both flags are set. If neither is
                        // set, success stays false and step 3 fails with 301 below.
                        if (status.isSuportMqttWaken == true) {// 通过mqtt唤醒
                            success = MqttOptor.sendCmd(localDev.devUuid, MqttCmd.OPT_STATUS_WAKEN).isSuccess();
                        } else if (status.isSuportSmsWaken == true) {// 通过sms唤醒
                            Boolean sendSms = mgr.simflowDao.sendSms(baseinfo.iccid, "");
                            // sendSms returns a nullable Boolean, and null counts as failure.
                            if (sendSms != null && sendSms == true) {
                                success = true;
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    }
                    // 下行阶段
                    cancel = l.onStep(3);
                    if (cancel) {
                        l.onCancel(3);
                        statusStepPassed = false;
                    } else {
                        // Up to 4 polls with a 3 s sleep before each, so about 12 s before giving
                        // up. For example, a device that comes online after 7 s is seen on the
                        // third poll, at about 9 s.
                        if (success == true) {
                            int check = 0;
                            int MAX_CEHCK = 4;
                            // Reset because success so far only meant the wake-up was sent; from
                            // here it means the device was seen online.
                            success = false;
                            // 约等待10s
                            while (check++ < MAX_CEHCK) {
                                // 唤醒机器，重新查询设备状态
                                TimeUtils.sleep(3 * 1000);
                                status = mgr.devnetDao.checkStatus(localDev.devUuid);
                                if (status != null && status.isOnline() == true) {
                                    success = true;
                                    break;
                                }
                                cancel = l.onStep(3);
                                if (cancel) {
                                    l.onCancel(3);
                                    return;
                                }
                            }

                            if (success == false) {
                                l.onException(3, 301);
                                statusStepPassed = false;
                            }
                        } else {
                            l.onException(3, 301);
                            statusStepPassed = false;
                        }
                    }
                }
            }
        }

        if (statusStepPassed == false) {
            return;
        }

        // 步骤4：开启直播
        boolean liveStepPassed = true;
        // LIVE_START is sent before onStep(4), so cancelling step 4 does not stop a live session
        // the device may already have started.
        MqttResponse response = MqttOptor.sendCmd(localDev.devUuid, MqttCmd.LIVE_START);
        cancel = l.onStep(4);
        if (cancel) {
            l.onCancel(4);
            liveStepPassed = false;
        } else {
            if (response.isSuccess() == false) {
                l.onException(4, 401);
                liveStepPassed = false;
            }
        }
        if (liveStepPassed == false) {
            return;
        }

        // 步骤5：获取播放地址
        boolean playUrlStepPassed = true;
        String url = null;
        int check = 0;
        int MAX_CEHCK = 5;
        // Up to 5 queries with a 2 s wait before each, about 10 s in total, and the loop stops
        // early once a non-empty URL arrives.
        while (check++ < MAX_CEHCK && StringUtils.isEmpty(url)) {
            // 等待后查询播放地址
            TimeUtils.sleep(2 * 1000);
            cancel = l.onStep(5);
            if (cancel) {
                l.onCancel(5);
                playUrlStepPassed = false;
                break;
            } else {
                url = mgr.devnetDao.checkPlayUrl(localDev.devUuid);
            }
        }
        if (playUrlStepPassed == false) {
            return;
        }

        // Reached only without a cancel. An empty URL after every attempt is reported as 501.
        if (StringUtils.isEmpty(url)) {
            l.onException(5, 501);
        } else {
            // 回调直播的url
            l.onResult(url);
        }
    }

    /** 定时刷新设备网络状态 **/
    void refreshDeviceStatus() {
        // The device list is copied so the loop iterates a snapshot, even if the manager's list
        // changes during the slow network calls.
        ArrayList<Device> devs = new ArrayList<Device>(AppLib.getInstance().devMgr.getDevs());
        for (Device dev : devs) {
            if (dev.isSupport4G() == false) {
                continue;
            }
            // Return values are ignored here; only the calls are made, and listeners are notified
            // once after all devices are done.
            mgr.devnetDao.checkStatus(dev.devUuid);
            // 同步SIM基础信息
            mgr.simflowDao.checkSimBaseinfo(dev.simCardParamInfo.simCcid);
        }

        mgr.notifyMessage(2228227, null);
    }

    void syncCloudDevices() {
        // Requires a logged-on user; otherwise nothing is touched.
        if (getCurrentUser() == null || getCurrentUser().isLogon == false) {
            return;
        }

        long serverUserId = getCurrentUser().serverUserId;
        // 本地设备
        HashSet<Device> localDevices = new HashSet<Device>(AppLib.getInstance().devMgr.getDevs());//local
        // 云端设备
        ArrayList<Device> cloudDevices = mgr.clouddevDao.pullDevices();//cloud
        // A null list means the pull failed. Returning before any local change avoids treating a
        // failed pull as an empty cloud, which would delete local devices.
        if(cloudDevices == null){
            return;
        }

        // With nothing on either side, only this user's stored unbind records are cleared.
        if (localDevices.isEmpty() == true && cloudDevices.isEmpty() == true) {
            // 设备均为空，无需其它操作，直接清除数据
            mgr.locaOptDao.cleanCloudDeviceNeedDelete(serverUserId);
            return;
        }

        // 清除多余本地设备数据备份信息
        for (Device localDev: localDevices) {
            // Runs for every local device before the records are queried below, so those queries
            // see the result of this cleanup.
            mgr.locaOptDao.cleanCloudDeviceNeedDelete(localDev.devUuid, serverUserId, Long.MAX_VALUE);
        }

        ArrayList<Device> needDeleteLocalDevs = new ArrayList<Device>();// 遗失在另一台手机的设备
        ArrayList<Device> needToLocal = new ArrayList<Device>();// 新设备
        ArrayList<String> needDeleteCloudDevUuids = new ArrayList<String>();// 遗失在同一台手机的设备
        ArrayList<Device> needToCloud = new ArrayList<Device>();// 纯本地设备

        // 查询之前云端操作记录
        List<LocalSaveUserOptBean> remoteBindInfo = mgr.locaOptDao.queryCloudDeviceRemoteBindInfo(serverUserId);// 云端已绑定的设备
        // A device recorded as bound in the cloud but absent from the current cloud list was
        // removed elsewhere. Its local copy is deleted only if it had been uploaded, so purely
        // local devices are kept.
        for(LocalSaveUserOptBean remoteBindI : remoteBindInfo) {
            boolean exist = false;
            for (Device clouddev : cloudDevices) {
                if (remoteBindI.devUuid.equals(clouddev.devUuid)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {// 本地删除
                for (Device localDev : localDevices) {
                    if (remoteBindI.devUuid.equals(localDev.devUuid) && localDev.isUploadToServer) {
                        // 云端已经删除的,本地也需要删除
                        needDeleteLocalDevs.add(localDev);
                    }
                }
            }
        }
        // Removing them from the local set keeps the later passes from re-uploading devices that
        // are about to be deleted.
        localDevices.removeAll(needDeleteLocalDevs);

        // 本地待解绑
        List<LocalSaveUserOptBean> localbindinfo = mgr.locaOptDao.queryCloudDeviceNeedDelete(serverUserId);

        // Pending local unbinds are resolved here. If the cloud no longer has the device, the
        // record is dropped; if it still does, the device is queued for cloud deletion and kept
        // from being re-imported below.
        for (LocalSaveUserOptBean localDev : localbindinfo) {
            boolean exist = false;

            for (Device clouddev : cloudDevices) {
                if (localDev.devUuid.equals(clouddev.devUuid)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {// 本地以及绑定，在云端已经不存在
                // 解绑
                mgr.locaOptDao.deleteDeviceById(localDev.id);
            }else {
                // 云端差异设备，本地仍然存在
                needDeleteCloudDevUuids.add(localDev.devUuid);
            }
        }

        boolean needUdateList = false;
        for (Device clouddev : cloudDevices) {
            boolean exist = false;
            for (Device localDev : localDevices) {
                // Devices match by Device.equals; localDevices is a HashSet, so hashCode must
                // agree with equals.
                if (localDev.equals(clouddev)) {
                    exist = true;
                    if (localDev.isUploadToServer == false) {// 标记本地设备已绑定
                        localDev.isUploadToServer = true;
                        AppLib.getInstance().devMgr.devDao.updateUploadToServerFlag(localDev);
                    }
                    // 4g卡变化了。需要更新到本地
                    boolean needUpdate4GInfo = false;
                    if (clouddev.isSupport4G()) {
                        if (localDev.isSupport4G()) {
                            // When both sides have 4G but different SIMs, the cloud SIM wins only
                            // if the remote bind record is newer than the local last access. For
                            // example, optTime 2000 against lastAccessDate 1000 takes the cloud
                            // SIM. Only the first record for the device is checked.
                            if (!(localDev.simCardParamInfo.simCcid.equals(clouddev.simCardParamInfo.simCcid))) {
                                boolean simUpdateOptimize = false;
                                for(LocalSaveUserOptBean remoteBindI : remoteBindInfo){
                                    if(remoteBindI.devUuid.equals(localDev.devUuid)){
                                        if(remoteBindI.optTime > localDev.lastAccessDate){
                                            simUpdateOptimize = true;
                                        }
                                        break;
                                    }
                                }
                                if(simUpdateOptimize){
                                    needUpdate4GInfo = true;
                                }
                            }
                        } else {
                            // A local device without 4G takes the cloud's SIM details
                            // unconditionally.
                            needUpdate4GInfo = true;
                        }
                    }
                    if (needUpdate4GInfo) {
                        localDev.simCardParamInfo.simCcid = clouddev.simCardParamInfo.simCcid;
                        localDev.simCardParamInfo.imei = clouddev.simCardParamInfo.imei;
                        localDev.simCardParamInfo.simSupport = 1;
                        localDev.simCardParamInfo.plugstatus = 1;
                        localDev.simCardParamInfo.lifeState = clouddev.simCardParamInfo.lifeState;
                        localDev.simCardParamInfo.assistantflag = clouddev.simCardParamInfo.assistantflag;
                        localDev.simCardParamInfo.lastModifyDate = clouddev.simCardParamInfo.lastModifyDate;
                        localDev.simCardParamInfo.simCardType = clouddev.simCardParamInfo.simCardType;
                        AppLib.getInstance().devMgr.devDao.update(localDev);
                    }
                    // Stops at the first local match, so one cloud device updates at most one
                    // local device.
                    break;
                }
            }
            // New cloud devices are imported unless they are pending unbind. Importing any 4G
            // device triggers a status refresh at the end.
            if (!exist && !needDeleteCloudDevUuids.contains(clouddev.devUuid)) {
                if (clouddev.isSupport4G()) {
                    // 4G设备，在拉取下来后更新设备在线状态
                    needUdateList = true;
                }
                // 本地没有，需要导入
                needToLocal.add(clouddev);
            }
        }
        for (Device localDev : localDevices) {
            boolean exist = false;
            Device clouddev = null;
            for (Device clouddeviceI : cloudDevices) {
                if (localDev.equals(clouddeviceI)) {
                    clouddev = clouddeviceI;
                    exist = true;
                    break;
                }
            }
            boolean needToServer = false;
            if (!exist) {
                // 云端没有，本地存在, 需要导入
                needToServer = true;
            } else {
                // 4g卡变化了。需要 同步到云端
                boolean needUpdate4GInfo = false;

                // This mirrors the cloud-side rule with the comparison reversed. The local SIM is
                // pushed only if local access is newer than the bind record, for example
                // lastAccessDate 2000 against optTime 1000. When both times are equal, neither
                // side is updated.
                if (localDev.isSupport4G()) {
                    if (clouddev.isSupport4G()) {
                        if (localDev.simCardParamInfo.simCcid.equals(clouddev.simCardParamInfo.simCcid)) {
                            needUpdate4GInfo = false;
                        } else {
                            boolean simUpdateOptimize = false;
                            for(LocalSaveUserOptBean remoteBindI : remoteBindInfo){
                                if(remoteBindI.devUuid.equals(localDev.devUuid)){
                                    if(remoteBindI.optTime < localDev.lastAccessDate){
                                        simUpdateOptimize = true;
                                    }
                                    break;
                                }
                            }
                            if(simUpdateOptimize){
                                needUpdate4GInfo = true;
                            }
                        }
                    } else {
                        // The cloud copy lacks 4G while the local one has it, so the local device
                        // is pushed.
                        needUpdate4GInfo = true;
                    }
                }
                if (needUpdate4GInfo) {
                    needToServer = true;
                } else {
                    needToServer = false;
                }
            }
            if (needToServer) {
                needToCloud.add(localDev);
            }
        }

        // All changes are applied only after every comparison pass, so the lists above are
        // computed from one consistent snapshot of both sides.
        AppLib.getInstance().devMgr.deleteDevices(needDeleteLocalDevs);
        AppLib.getInstance().devMgr.addDevsFromServer(needToLocal);
        // The three notifications are sent only when the local device set actually changed.
        if (!needDeleteLocalDevs.isEmpty() || !needToLocal.isEmpty()) {// 有设备变动,通知一下
            AppLib.getInstance().devMgr.notifyMessage(264705, null);
            AppLib.getInstance().devMgr.notifyMessage(264706, null);
            AppLib.getInstance().devMgr.notifyMessage(264707, null);
        }
        // 删除云端设备
        if (!needDeleteCloudDevUuids.isEmpty()) {
            mgr.clouddevDao.deleteDevices(false, needDeleteCloudDevUuids);
        }
        // 新增本地设备到服务器
        if (!needToCloud.isEmpty()) {
            mgr.clouddevDao.pushDevices(needToCloud);
        }

        // Refreshes network status so newly imported 4G devices show their current online state.
        if (needUdateList) {
            // 刷新设备最新列表状态
            mgr.refreshDevnetStatus(false);
        }

    }
    // -------------------业务接口实现-------------------
}
