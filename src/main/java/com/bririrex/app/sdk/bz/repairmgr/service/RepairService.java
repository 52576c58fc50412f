/*
 * Keeps a local table of per-device serial-number status records in step with a remote service,
 * and wraps the service's repair, logistics and accessory calls. preInit creates the network
 * helper and the local store, and the other methods depend on them. handleSnMatch is the main
 * flow: it loads or creates a record per device and refreshes it, sends records with source 0 to
 * the status query and records needing a match to snMatches, then saves the results and returns
 * the names of devices the server reports with checkStatus 4. The query wrappers hand back the
 * server object only when faultNo is 0.
 */
package com.bririrex.app.sdk.bz.repairmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.repairmgr.db.RepairDao;
import com.bririrex.app.sdk.bz.repairmgr.db.RepairNao;
import com.bririrex.app.sdk.bz.repairmgr.model.Accessories;
import com.bririrex.app.sdk.bz.repairmgr.model.ApplyRepair;
import com.bririrex.app.sdk.bz.repairmgr.model.LogisticDetail;
import com.bririrex.app.sdk.bz.repairmgr.model.LogisticDevice;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.repairmgr.model.RepairDetail;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RepairService extends AbsService {
    private static final String TAG = "RepairService";
    private RepairNao mRepairNao;
    private RepairDao mRepairDao;

    public RepairService(Context context) {
        super(context);
    }

    /**
     * Deletes the stored record keyed by the device's devUuid; the device must be non-null.
     */
    public void deleteByUuid(Device device) {
        mRepairDao.deleteByUuid(device.devUuid);
    }

    /**
     * @param snStatusList ,checkStatus=0，查询全部名称，checkStatus=4，查询不匹配的名称
     */
    public String getUnMatchNames(List<SnStatus> snStatusList, int checkStatus) {
        // Joins device names with commas and skips empty names. checkStatus 0 keeps every entry,
        // and any other value keeps only entries with exactly that status. A null or empty list
        // gives null, while a list with no matching names gives an empty string. For example,
        // A(4), B(1) and C(4) with checkStatus 4 give "A,C".
        if (snStatusList == null || snStatusList.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int size = snStatusList.size();
        for (int i = 0; i < size; i++) {
            SnStatus snStatus = snStatusList.get(i);
            if (checkStatus == 0 || snStatus.getCheckStatus() == checkStatus) {
                String deviceName = snStatus.getDeviceName();
                if (StringUtils.isEmpty(deviceName)) {
                    continue;
                }

                // The comma goes before every name except the first, so no trailing separator is
                // left.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(deviceName);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when there are no devices, when nothing needs matching, when the match call
     * fails or returns nothing, or when no returned entry has checkStatus 4 and a name.
     */
    public String handleSnMatch(List<Device> devices, VLocationInfo locationInfo) {
        List<SnStatus> unMatchSnStatusList = new ArrayList<>();
        List<SnStatus> willQuerySourceList = new ArrayList<>();
        if (devices == null || devices.isEmpty()) {
            return null;
        }
        // Server time caps each device's lastAccessDate, so a later access date is never stored.
        // For example, server time 1000 and lastAccessDate 1500 store 1000.
        long serverTime = AppLib.getInstance().userMgr.getServerTime();
        VLog.v(TAG, "handleSnMatch;deviceList size" + devices.size());
        for (Device device : devices) {
            SnStatus snStatus = queryByUuid(device.devUuid);
            // Records already at checkStatus 3 are left out of all further work, including the
            // refresh and the matching.
            if (snStatus != null && snStatus.getCheckStatus() == 3) {
                VLog.v(TAG, "snStatus.getCheckStatus()" + snStatus.getCheckStatus());
                continue;
            }
            if (snStatus == null) {
                // A device with no stored record gets one inserted here, so it does not also go
                // through updateSnStatus in this pass.
                snStatus = saveNewSnStatus(device, locationInfo, Math.min(serverTime, device.lastAccessDate));
            } else {
                // proCode may still hold a JSON position instead of a province
                if (StringUtils.isEmpty(snStatus.getProCode())) {
                    // An empty proCode takes the current province, or null when no location was
                    // given.
                    snStatus.setProCode(locationInfo == null ? null : locationInfo.province);
                } else {
                    // A value wrapped in braces is the JSON position written by saveNewSnStatus.
                    // It is resolved through its Baidu coordinates and replaced only when the
                    // lookup gives a valid address with a non-empty province; otherwise the JSON
                    // stays for a later pass.
                    if (snStatus.getProCode().startsWith("{") && snStatus.getProCode().endsWith("}")) {
                        try {
                            VLatLng vLatLng = new VLatLng(new JSONObject(snStatus.getProCode()));
                            VLocationInfo vLocationInfo = GpsUtils.transLocationByBaidu(Locale.SIMPLIFIED_CHINESE, vLatLng.getBaidu());
                            if (vLocationInfo != null && vLocationInfo.isAddressValid() && !StringUtils.isEmpty(vLocationInfo.province)) {
                                snStatus.setProCode(vLocationInfo.province);
                            }
                        } catch (Exception e) {
                            // Parse or lookup failures are only logged, and the record is still
                            // saved below.
                            VLog.e(TAG,e.getMessage());
                        }
                    }
                }
                //适配sn替换
                if (device.sn != null && !device.sn.equals(snStatus.getSn())) {
                    // A changed serial number resets source and checkStatus to 0, so the record is
                    // queried again as if new, and useDateMs restarts from the capped time.
                    snStatus.setSn(device.sn);
                    snStatus.setMacAddress(device.macAddr);
                    snStatus.setSource(0);
                    snStatus.setCheckStatus(0);
                    snStatus.setUseDateMs(Math.min(serverTime, device.lastAccessDate));
                }
                //刷新设备名
                snStatus.setDeviceName(device.getName());
                // Every existing record that was not skipped is written back, even when nothing
                // changed.
                updateSnStatus(snStatus);
            }
            // A source of 0 sends the record to the server status query; otherwise it goes
            // straight to matching, but only if isNeedMatch holds.
            if (snStatus.getSource() == 0) {
                willQuerySourceList.add(snStatus);
            } else if (snStatus.isNeedMatch()) {
                unMatchSnStatusList.add(snStatus);
            }
        }
        VLog.v(TAG, "willQuerySourceList size:" + willQuerySourceList.size());
        querySnStatus(willQuerySourceList);
        for (SnStatus willQuerySourceStatus : willQuerySourceList) {
            //更新服务器返回的source status
            updateSnStatus(willQuerySourceStatus);
            if (willQuerySourceStatus.isNeedMatch()) {
                unMatchSnStatusList.add(willQuerySourceStatus);
            }
        }
        VLog.v(TAG, "unMatchSnStatusList size:" + unMatchSnStatusList.size());
        if (unMatchSnStatusList.isEmpty()) {
            return null;
        }
        // Only the server's reply list is saved and scanned below; records that were sent but are
        // absent from the reply keep the state saved earlier.
        List<SnStatus> snStatuses = snMatches(unMatchSnStatusList);
        if (snStatuses == null || snStatuses.isEmpty()) {
            return null;
        }
        updateSnStatusList(snStatuses);
        // Filter value 4 keeps only the entries the server marks with checkStatus 4.
        String deviceNameContent = getUnMatchNames(snStatuses, 4);
        if (!StringUtils.isEmpty(deviceNameContent)) {
            VLog.e(TAG, "deviceNameContent:" + snStatuses);
            return deviceNameContent;
        }
        return null;
    }

    @Override
    public void preInit() {
        // Both helpers are created only here, so deleteByUuid, the queries and the saves throw
        // NullPointerException if preInit has not run.
        mRepairNao = new RepairNao();
        mRepairDao = new RepairDao(mContext);
    }

    public List<Accessories> queryAccessories(String model) {
        SvrRstWrapper svrRstWrapper = mRepairNao.queryAccessories(model);
        // faultNo 0 is the only success case and any other code gives null; the cast relies on obj
        // holding the accessory list.
        if (svrRstWrapper.faultNo == 0) {
            return (List<Accessories>) svrRstWrapper.obj;
        } else {
            return null;
        }
    }

    public List<SnStatus> queryAllRepair() {
        return mRepairDao.queryAll();
    }

    public SnStatus queryByUuid(String uuid) {
        return mRepairDao.queryByUuid(uuid);
    }

    public LogisticDetail queryLogisticDetail(long logisticId) {
        SvrRstWrapper svrRstWrapper = mRepairNao.queryLogisticDetail(logisticId);
        if (svrRstWrapper.faultNo == 0) {
            return (LogisticDetail) svrRstWrapper.obj;
        } else {
            return null;
        }
    }

    public List<RepairDetail> queryRepairDetails(String status, int pageIndex, int pageSize) {
        SvrRstWrapper svrRstWrapper = mRepairNao.queryRepairDetails(status, pageIndex, pageSize);
        if (svrRstWrapper.faultNo == 0) {
            return (List<RepairDetail>) svrRstWrapper.obj;
        } else {
            return null;
        }
    }

    public List<Repair> queryRepairs() {
        SvrRstWrapper svrRstWrapper = mRepairNao.queryRepairs();
        if (svrRstWrapper.faultNo == 0) {
            return (List<Repair>) svrRstWrapper.obj;
        } else {
            return null;
        }
    }

    /**
     * A null or empty input is returned unchanged without a server call; a failed call gives null
     * rather than the input.
     */
    public List<SnStatus> querySnStatus(List<SnStatus> snStatuses) {
        List<SnStatus> snStatusBackList = null;
        if (snStatuses == null || snStatuses.isEmpty()) {
            return snStatuses;
        }
        SvrRstWrapper svrRstWrapper = mRepairNao.querySnStatus(snStatuses);
        if (svrRstWrapper.faultNo == 0) {
            snStatusBackList = (List<SnStatus>) svrRstWrapper.obj;
        }
        return snStatusBackList;
    }

    public int saveLogistic(LogisticDevice logisticDevice) {
        SvrRstWrapper svrRstWrapper = mRepairNao.saveLogistic(logisticDevice);
        // The raw faultNo is returned for the caller to interpret.
        return svrRstWrapper.faultNo;
    }

    /**
     * Builds a new record from the device and inserts it. source and checkStatus keep the int
     * default of 0, so the record is picked up by the server status query in handleSnMatch.
     */
    public SnStatus saveNewSnStatus(Device device, VLocationInfo locationInfo, long sucTime) {
        SnStatus snStatus = new SnStatus();
        snStatus.setUuid(device.devUuid);
        snStatus.setSn(device.sn);
        snStatus.setModel(device.model);
        snStatus.setDeviceName(device.getName());
        snStatus.setUseDateMs(sucTime);
        snStatus.setMacAddress(device.macAddr);
        if (locationInfo == null) {
            snStatus.setProCode(null);
        } else {
            // proCode prefers a valid, non-empty province. Failing that it stores a valid position
            // as JSON, which handleSnMatch later turns into a province, and it is null when
            // neither is usable.
            if (locationInfo.isAddressValid() && !StringUtils.isEmpty(locationInfo.province)) {
                snStatus.setProCode(locationInfo.province);
            } else {
                VLatLng vLatLng = locationInfo.getLatLng();
                if (vLatLng.isValid()) {
                    snStatus.setProCode(vLatLng.toJson().toString());
                } else {
                    snStatus.setProCode(null);
                }
            }
        }
        mRepairDao.insert(snStatus);
        return snStatus;
    }

    public int saveRepair(String sn) {
        SvrRstWrapper svrRstWrapper = mRepairNao.saveRepair(sn);
        return svrRstWrapper.faultNo;
    }

    /**
     * Inserts a record only when none exists for the device. The location comes from
     * getLocation(0), and useDateMs is the plain server time, not capped by lastAccessDate as it
     * is in handleSnMatch.
     */
    public void saveSnInfo(Device device) {
        SnStatus snStatus = queryByUuid(device.devUuid);
        if (snStatus == null) {
            VLocationInfo vLocationInfo = AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(0);
            saveNewSnStatus(device, vLocationInfo, AppLib.getInstance().userMgr.getServerTime());
        }
    }

    public List<SnStatus> snMatches(List<SnStatus> snStatuses) {
        SvrRstWrapper svrRstWrapper = mRepairNao.snMatches(snStatuses);
        if (svrRstWrapper.faultNo == 0) {
            return (List<SnStatus>) svrRstWrapper.obj;
        }
        return null;
    }

    public int updateSnStatus(SnStatus snStatus) {
        return mRepairDao.update(snStatus);
    }

    /**
     * The list must be non-null, and each entry is saved by its own update call.
     */
    public void updateSnStatusList(List<SnStatus> snStatuses) {
        for (SnStatus snStatus : snStatuses) {
            updateSnStatus(snStatus);
        }
    }

    /**
     * Nothing is set up here or in initData; the service's state comes from preInit.
     */
    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    /**
     * Overload of saveRepair(String) that sends a whole ApplyRepair instead of a bare serial
     * number, returning faultNo unchanged.
     */
    public int saveRepair(ApplyRepair applyRepair) {
        SvrRstWrapper svrRstWrapper = mRepairNao.saveRepair(applyRepair);
        return svrRstWrapper.faultNo;
    }
}
