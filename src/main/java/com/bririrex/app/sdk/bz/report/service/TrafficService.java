/*
 * Fetches traffic-reporting data from the server through AbsService.postJson and keeps part of it:
 * report rules per city in a SparseArray, and the car brand list, which is cached on disk as
 * brands.json. queryTraEventRules fills the rule cache that getAllRullsByCity reads.
 * queryCarBrandFileMd5 rewrites the brand file, clears the in-memory list, reloads it through
 * getAllCarBrands and posts MSG_CAR_BRAND_LOADED with the reloaded list. Order lists and the
 * device auto-report switch are single request calls; the switch value is written onto the Device
 * passed in.
 */
package com.bririrex.app.sdk.bz.report.service;

import android.content.Context;
import android.util.SparseArray;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.paiyouq.model.ViolationOrderInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.report.model.CarBrand;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.report.model.TrafficRule;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 违章举报：城市举报规则、车型库、违章代办订单、设备一键上报开关
 */
public class TrafficService extends AbsService {
    private static final String TAG = "TrafficService";
    /**
     * Message id posted together with the brand list after a successful brand download.
     */
    public static final int MSG_CAR_BRAND_LOADED = 1245187;
    /** 本地配置文件可指定的测试订单号与金额 */
    public static String orderId;
    public static String payMoney;

    /**
     * Rules keyed by area code. An entry is added only after a successful query, so a missing key
     * means the city was never fetched.
     */
    private final SparseArray<List<TrafficRule>> cityRules = new SparseArray<>();
    /**
     * Null means not loaded yet. getAllCarBrands fills it lazily, and queryCarBrandFileMd5 resets
     * it under the same instance lock.
     */
    private List<CarBrand> carBrands;

    public TrafficService(Context context) {
        super(context);
    }

    /**
     * Parses the JSON array under key into objects of clazz. A failed reply, a missing key or a
     * parse error gives an empty list rather than null; for example, a reply without "data" yields
     * [].
     */
    private static <T> List<T> list(ServerRst<JSONObject> rst, String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (rst != null && rst.isSuccess() && rst.result != null && rst.result.optJSONArray(key) != null) {
            try {
                list.addAll(JsonUtils.toObjectList(JsonUtils.getObjectMapper(), rst.result.optJSONArray(key).toString(), ArrayList.class, clazz));
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        return list;
    }

    /**
     * Returns a new empty list for cities never fetched. Otherwise it returns the cached list
     * itself, not a copy, so a caller that changes it changes the cache.
     */
    public List<TrafficRule> getAllRullsByCity(int city) {
        List<TrafficRule> rules = cityRules.get(city);
        return rules == null ? new ArrayList<TrafficRule>() : rules;
    }

    /** 从服务器刷新城市的举报规则 */
    public void queryTraEventRules(boolean force, int city) {
        // Skips the network when an entry exists, unless force is set; an empty cached list still
        // counts as cached.
        if (!force && cityRules.get(city) != null) {
            return;
        }
        try {
            ServerRst<JSONObject> rst = postJson(ServerApiV1.TRAFFIC_RULES, new JSONObject().put("areaCode", city));
            if (rst != null && rst.isSuccess()) {
                // Rules are stored only on success, so a failed request leaves any older rules for
                // the city in place.
                cityRules.put(city, list(rst, "data", TrafficRule.class));
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Returns null when the request fails or throws, but an empty list when it succeeds without a
     * data array, so callers must tell the two apart.
     */
    public List<ViolationOrderInfo> queryViolationOrderList(int pageNum, int pageSize) {
        try {
            ServerRst<JSONObject> rst = postJson(ServerApiV1.TRAFFIC_VIOLATION_ORDERS,
                    new JSONObject().put("pageNum", pageNum).put("pageSize", pageSize));
            return rst != null && rst.isSuccess() ? list(rst, "data", ViolationOrderInfo.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** 查询设备一键上报开关，结果写入device.autoReportStatus */
    public void queryDevAutoReportStatus(Device device) {
        try {
            // On a success reply, optInt gives 0 when "status" is missing, so such a reply sets
            // the switch to 0.
            ServerRst<JSONObject> rst = postJson(ServerApiV1.TRAFFIC_AUTO_REPORT, new JSONObject().put("uuid", device.devUuid));
            if (rst != null && rst.isSuccess() && rst.result != null) {
                device.autoReportStatus = rst.result.optInt("status");
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Returns 0 on success and sets device.autoReportStatus locally. Otherwise it returns the
     * server code, or -1 when there is no reply, the code is 0 or the call throws; for example, a
     * failing reply with code 5 returns 5.
     */
    public int updateDevAutoReportStatus(Device device, int status) {
        try {
            ServerRst<JSONObject> rst = postJson(ServerApiV1.TRAFFIC_AUTO_REPORT_SET,
                    new JSONObject().put("uuid", device.devUuid).put("status", status));
            if (rst != null && rst.isSuccess()) {
                device.autoReportStatus = status;
                return 0;
            }
            return rst == null || rst.code == 0 ? -1 : rst.code;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The brand JSON file sits in the same cache directory that CarBrand uses for downloaded
     * logos.
     */
    private File brandFile() {
        return new File(StorageMgr.CACHE_TEMP_CAR_BRAND + "brands.json");
    }

    /**
     * Loads the brand list once from brands.json. A missing or unreadable file, or one that parses
     * to null, leaves an empty list, which stays cached until queryCarBrandFileMd5 resets it.
     */
    public synchronized List<CarBrand> getAllCarBrands() {
        if (carBrands == null) {
            carBrands = new ArrayList<>();
            File file = brandFile();
            if (file.exists()) {
                try {
                    List<CarBrand> brands = JsonUtils.toObjectList(JsonUtils.getObjectMapper(),
                            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), ArrayList.class, CarBrand.class);
                    if (brands != null) {
                        carBrands = brands;
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }
        return carBrands;
    }

    /**
     * Never returns null: a null brand or a null series gives a new empty list, otherwise the
     * brand's own list is returned.
     */
    public List<CarSeries> getAllCarSerues(CarBrand brand) {
        return brand == null || brand.series == null ? new ArrayList<CarSeries>() : brand.series;
    }

    /** 下载车型库，成功后通知1245187；返回0成功 */
    public int queryCarBrandFileMd5() {
        // Sends an empty JSON body. A failed reply or a missing data array returns -1 before the
        // file is touched, so the old cache file survives.
        ServerRst<JSONObject> rst = postJson(ServerApiV1.TRAFFIC_CAR_BRANDS, new JSONObject());
        if (rst == null || !rst.isSuccess() || rst.result == null || rst.result.optJSONArray("data") == null) {
            return -1;
        }
        try {
            File file = brandFile();
            // Creates the cache directory on first use so the write below has a parent to write
            // into.
            FileUtils.createIfNoExists(file.getParent());
            Files.write(file.toPath(), rst.result.optJSONArray("data").toString().getBytes(StandardCharsets.UTF_8));
            // Clearing the list under the lock forces the next getAllCarBrands call to re-read the
            // file just written.
            synchronized (this) {
                carBrands = null;
            }
            // Posts the freshly reloaded list. Because getAllCarBrands catches parse errors, a
            // file that cannot be parsed posts an empty list and the method still returns 0.
            notifyMessage(MSG_CAR_BRAND_LOADED, getAllCarBrands());
            return 0;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }
}
