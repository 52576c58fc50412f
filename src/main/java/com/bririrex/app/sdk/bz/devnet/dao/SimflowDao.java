/*
 * Handles the server side of SIM data-plan service: card status checks, activation and halt, plan
 * and usage queries, order creation and payment checks, SMS, and the province, city and area pick
 * lists. Every network method builds a request with a JSON content type and the session cookie
 * from getCookie, logs the exchange, and wraps the reply with ServerRst. Failure or an exception
 * gives null, false, -1 or an empty collection instead of throwing. checkSimBaseinfo is the single
 * place that refreshes card status into the in-memory cache, the offline store and the device
 * manager; activation, halt and first activation all call it afterwards. Orders take two requests:
 * a SIM order that yields a tradeId, then a market order made from that tradeId.
 */
package com.bririrex.app.sdk.bz.devnet.dao;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.devnet.model.AreaInfo;
import com.bririrex.app.sdk.bz.devnet.model.CityInfo;
import com.bririrex.app.sdk.bz.devnet.model.OfflineData;
import com.bririrex.app.sdk.bz.devnet.model.ProvinceInfo;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowGift;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowPackage;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowRecord;
import com.bririrex.app.sdk.bz.devnet.model.SimOrder;
import com.bririrex.app.sdk.bz.devnet.model.SimOrderAddrInfo;
import com.bririrex.app.sdk.bz.devnet.model.TrafficPurchaseOrder;
import com.bririrex.app.sdk.bz.shopping.model.OrderDetailBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量卡服务数据访问对象
 */
public class SimflowDao extends AbsSrvDao {
    private static final String TAG = "SimflowDao";
    /**
     * Last successful status reply per iccid. Only checkSimBaseinfo writes it, and only on
     * success, and nothing here ever removes an entry. getLastSimBaseinfo reads it first, so a
     * cached object is served until a later successful check replaces it.
     */
    private HashMap<String, SimBaseinfo> cache = new HashMap<String, SimBaseinfo>();
    /**
     * Supplied once by the constructor. checkSimBaseinfo writes status replies through it, and
     * getLastSimBaseinfo reads offline status through it when the cache misses.
     */
    private OfflineDao offlineDao;
    
    public SimflowDao(OfflineDao offlineDao) {
        this.offlineDao = offlineDao;
    }
    
    /**
     * 补全订单信息
     * @param order
     * @return
     */
    private SimOrder createOrderProxy(SimOrder order) {
        // Second step of createOrder. Only the SIM order's tradeId is sent. On success the
        // server's orderId is written into the same SimOrder object, and that object is returned.
        // Any other outcome returns null, even though the SIM order from the first step already
        // exists on the server.
        String url = ServerApiV1.MARKET_ORDER_CREATE_BY_WARE;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tradeId", order.tradeId);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<OrderDetailBean> result = ServerRst.makeObj(rsp, rbody, OrderDetailBean.class);
            if(result.isSuccess()){
                 order.orderId = result.result.getOrderId();
                 return order;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 补全订单信息
     * @param order
     * @return
     */
    private WareOrderDetailBean createOrderProxyNew(SimOrder order, SimFlowPackage sfp, String pCode) {
        // Second step of createOrderNew. It turns the SIM order's tradeId into a ware order for
        // one unit of pCode and returns the server's order detail. It returns null on a failed
        // reply or on an exception, including a null sfp.
        String url = ServerApiV1.CREATE_BY_WARE_ORDER;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            // The activity id is taken from the package's proper activity, if it has one. When
            // there is none, activityId stays null, and org.json's put with a null value drops the
            // key, so the request simply carries no activityId.
            WareActivityInfo proActivity = sfp.getProperActivityInfo();
            Integer activityId = null;
            if (proActivity != null) {
                activityId = proActivity.getId();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wareCode", pCode);
            jsonObject.put("tradeId", order.tradeId);
            jsonObject.put("activityId", activityId);
            jsonObject.put("wareNum", 1);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<WareOrderDetailBean> result = ServerRst.makeObj(rsp, rbody, WareOrderDetailBean.class);
            if(result.isSuccess()){
                return result.result;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 获取首字母
     * @param str
     * @return
     */
    public static Character getFirstSpell(String str){
        // Turns each character above code 128 into the first letter of its first uppercase,
        // toneless pinyin reading, and copies other characters unchanged. Non-word characters are
        // then stripped and the first remaining character is returned. For example, 北京市 becomes
        // BJS and gives 'B', and "A区" becomes AQ and gives 'A'. A null str throws
        // NullPointerException. If nothing is left after stripping, charAt(0) throws
        // StringIndexOutOfBoundsException, which the list methods' catch blocks turn into a null
        // list.
        StringBuffer buffer = new StringBuffer();
        char[] arrChar = str.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat(); 
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE); 
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); 
        for (int i=0; i<arrChar.length; i++) { 
          if (arrChar[i] >128) { 
              try { 
                  // A new format object is not needed per character; the same uppercase, no-tone
                  // format is reused for every lookup in the loop.
                  String[] temp = PinyinHelper.toHanyuPinyinStringArray(arrChar[i], format);  
                  // PinyinHelper gives null for a character with no Chinese reading, such as a
                  // symbol. That character adds nothing to the buffer instead of failing.
                  if(temp!=null) {
                     // A character with several readings contributes only its first listed
                     // reading. This is why getProvinceInfo forces 'C' for 重庆市 rather than
                     // trusting this result.
                     buffer.append(temp[0].charAt(0));
                  }
              } catch (BadHanyuPinyinOutputFormatCombination e) { 
                  e.printStackTrace(); 
              } 
          }else { 
             buffer.append(arrChar[i]);
          } 
        } 
        // The pattern \W removes everything except letters, digits and underscore, so spaces and
        // punctuation can never become the initial. This is also why ' ' works as the "no previous
        // letter" start value in the header loops below.
        return buffer.toString().replaceAll("\\W", "").trim().charAt(0);
    }

    /**
     * 检查支付返回结果
     * @param tradeId
     * @return
     */
    public Boolean checkOrderPayResult(String tradeId) {
        // Returns true only when the reply is successful and its auditStatus is 1 or 3. A missing
        // auditStatus reads as 0 through optInt and gives false. An unsuccessful reply or any
        // exception also gives false, so this Boolean is never null.
        String url = ServerApi.SIM_CHECK_ORDER;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tradeId", tradeId);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<JSONObject> result = ServerRst.makeJson(rsp, rbody);
            if(result.isSuccess()){
                int auditStatus = result.result.optInt("auditStatus");
                return auditStatus == 1 || auditStatus == 3;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }
    
    /**
     * 检查流量卡状态
     * @param iccid
     * @return
     */
    public SimBaseinfo checkSimBaseinfo(String iccid, boolean check) {
        // The server is always queried first, whatever check is. On success that query refreshes
        // the cache. With check true the caller gets that server result, which may be null. With
        // check false the caller gets getLastSimBaseinfo, which returns the just-cached object
        // when the query succeeded, or older cached or offline data when it failed.
        SimBaseinfo info = checkSimBaseinfo(iccid);
        return info = check?info:getLastSimBaseinfo(iccid);
    }
    
    /**
     * 创建订单
     * @param iccid
     * @param ratePlanCode
     * @param simAddrInfo 地址信息
     * @return
     */
    public SimOrder createOrder(String iccid, String ratePlanCode, SimOrderAddrInfo simAddrInfo) {
        // First step of ordering. The request carries the iccid, the plan code, the fixed pcode
        // "0x1002", the address fields and the current user's login name. A successful SimOrder is
        // passed to createOrderProxy, so a non-null result means both requests succeeded. A null
        // simAddrInfo or user throws inside the try and gives null.
        String url = ServerApi.SIM_CREATE_ORDER;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", simAddrInfo.type);
            jsonObject.put("iccid", iccid);
            jsonObject.put("ratePlanCode", ratePlanCode);
            jsonObject.put("pcode", "0x1002");
            jsonObject.put("realname", simAddrInfo.realName);
            jsonObject.put("detail", simAddrInfo.addr);
            jsonObject.put("phone", simAddrInfo.phoneNo);
            jsonObject.put("username", AppLib.getInstance().userMgr.getUser().loginName);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<SimOrder> result = ServerRst.makeObj(rsp, rbody, SimOrder.class);
            if(result.isSuccess()){
                return createOrderProxy(result.result);
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * Uses the same SIM order request as createOrder, but "type" carries addrId and no name,
     * address or phone is sent. The plan code comes from sfp. The result is the ware order detail
     * from createOrderProxyNew, or null if either step fails.
     */
    public WareOrderDetailBean createOrderNew(String iccid, SimFlowPackage sfp, int addrId, String pCode) {
        String url = ServerApi.SIM_CREATE_ORDER;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", addrId);
            jsonObject.put("iccid", iccid);
            jsonObject.put("ratePlanCode", sfp.ratePlanCode);
            jsonObject.put("pcode", "0x1002");
            jsonObject.put("username", AppLib.getInstance().userMgr.getUser().loginName);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<SimOrder> result = ServerRst.makeObj(rsp, rbody, SimOrder.class);
            if(result.isSuccess()){
                return createOrderProxyNew(result.result, sfp, pCode);
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 首次激活
     * @param iccid
     * @return
     */
    public SimFlowGift firstActivation(String iccid) {
        // Besides a successful reply, code 262163 is also accepted. In both cases the card status
        // is refreshed through checkSimBaseinfo so the cache, the offline store and the device
        // manager see the change. After that, the gift is read. The checkSimBaseinfo result is
        // ignored, so a failed refresh does not stop the gift from being returned.
        String url = ServerApi.SIM_FIRST_ACTIVATION;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<String> result = ServerRst.makeString(rsp, rbody);
            if(result.isSuccess() || result.code == 262163){
                checkSimBaseinfo(iccid);
                SimFlowGift ftgift = new SimFlowGift();
                // The gift fields are read from the top level of the raw reply body, not from
                // result.result. Any field that is missing becomes 0 through optInt.
                JSONObject json = new JSONObject(rbody);
                ftgift.freeRatePlan = json.optInt("freeRatePlan");
                ftgift.freeMonths = json.optInt("freeMonths");
                ftgift.freeDays = json.optInt("freeDays");
                ftgift.ratePlanType = json.optInt("ratePlanType");
                return ftgift;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 地区列表
     * @param cityCode
     * @return
     */
    public ArrayList<AreaInfo> getAreaInfo(String cityCode) {
        // The URL constant is a format template and cityCode fills its placeholder. Logging prints
        // the template, not the filled URL. Exceptions here are logged, and the
        // method returns null. That includes a getFirstSpell failure on any one area name, which
        // discards the whole list.
        String url = ServerApi.AREA_LIST_GET;
        HttpRequest https = HttpRequest.get(String.format(url, cityCode));
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            int rsp = https.code();
            String rbody = https.body();
            ServerRst<ArrayList<AreaInfo>> result = ServerRst.makeListObj(rsp, rbody, AreaInfo.class);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[]", rsp, rbody));
            if (result.isSuccess()) {
                ArrayList<AreaInfo> areaInfos = result.result;
                for (AreaInfo areaInfo : areaInfos) {
                    areaInfo.firstLetter = getFirstSpell(areaInfo.countyName);
                }
                // The ordering is whatever AreaInfo's compareTo defines. It runs after every
                // firstLetter is set, so the order can depend on the letters.
                Collections.sort(areaInfos);
                // The manual-entry item is appended after sorting, so it always comes last with
                // letter 'Z' regardless of how the sort treats it.
                areaInfos.add(AreaInfo.create("找不到，手动输入", 'Z', false, true));
                Character prevLetter = ' ';
                // Marks the first entry of each run of equal letters as a section header. For
                // example, sorted letters B, B, C followed by the appended Z give true, false,
                // true, true. If the last real area is already Z, the appended item gets false and
                // joins that section.
                for (int i = 0; i < areaInfos.size(); i++) {
                    AreaInfo areaInfo = areaInfos.get(i);
                    if (areaInfo.firstLetter != prevLetter) {
                        prevLetter = areaInfo.firstLetter;
                        areaInfo.isSpellHeader = true;
                    } else {
                        areaInfo.isSpellHeader = false;
                    }
                }
                return areaInfos;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 城市列表
     * @param provinceCode
     * @return
     */
    public ArrayList<CityInfo> getCityInfo(String provinceCode) {
        // Works the same way as getAreaInfo, for the cities of one province. The template is
        // filled with provinceCode. Exceptions, including a name with no usable initial, silently
        // give null.
        String url = ServerApi.CITY_LIST_GET;
        HttpRequest https = HttpRequest.get(String.format(url, provinceCode));
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            int rsp = https.code();
            String rbody = https.body();
            ServerRst<ArrayList<CityInfo>> result = ServerRst.makeListObj(rsp, rbody, CityInfo.class);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[]", rsp, rbody));
            if (result.isSuccess()) {
                ArrayList<CityInfo> cityInfos = result.result;
                for (CityInfo cityInfo : cityInfos) {
                    cityInfo.firstLetter = getFirstSpell(cityInfo.cityName);
                }
                Collections.sort(cityInfos);
                // As with areas, this manual-entry row is added after sorting, so the header loop
                // below always sees it last.
                cityInfos.add(CityInfo.create("找不到，手动输入", 'Z', false, true));
                Character prevLetter = ' ';
                for (int i = 0; i < cityInfos.size(); i++) {
                    CityInfo cityInfo = cityInfos.get(i);
                    if (cityInfo.firstLetter != prevLetter) {
                        prevLetter = cityInfo.firstLetter;
                        cityInfo.isSpellHeader = true;
                    } else {
                        cityInfo.isSpellHeader = false;
                    }
                }
                return cityInfos;
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * 读取离线的流量卡状态
     * @param iccid
     * @return
     */
    public SimBaseinfo getLastSimBaseinfo(String iccid) {
        // A cache hit is returned as is, without going through the device manager. On a miss, the
        // offline record that checkSimBaseinfo saved under key_sim_baseinfo_ plus the iccid is
        // parsed. The result, possibly null, goes to
        // devMgr.updateSimStatusFromDevice together with the iccid, and whatever that returns is
        // the answer.
        SimBaseinfo lastSimBaseinfo = cache.get(iccid);
        if(lastSimBaseinfo != null){
            return lastSimBaseinfo;
        }
        OfflineData data = offlineDao.findOne("key_sim_baseinfo_" + iccid);
        if(data != null){
            // The code 200 is supplied because there is no live HTTP status. The stored text is
            // parsed as if it were a reply body that arrived with that code.
            ServerRst<SimBaseinfo> rst = ServerRst.makeObj(200, data.value, SimBaseinfo.class);
            lastSimBaseinfo = rst.result;
        }
        return AppLib.getInstance().devMgr.updateSimStatusFromDevice(lastSimBaseinfo, iccid);
    }
    
    /**
     * 省份列表
     * @return
     */
    public ArrayList<ProvinceInfo> getProvinceInfo() {
        // Same pipeline as getAreaInfo: fetch, assign initials, sort, append the manual-entry row,
        // then mark headers. It takes no parameter because the full province list is requested.
        // Exceptions silently give null.
        String url = ServerApi.PROVINCE_LIST_GET;
        HttpRequest https = HttpRequest.get(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            int rsp = https.code();
            String rbody = https.body();
            ServerRst<ArrayList<ProvinceInfo>> result = ServerRst.makeListObj(rsp, rbody, ProvinceInfo.class);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[]", rsp, rbody));
            if (result.isSuccess()) {
                ArrayList<ProvinceInfo> provinceInfos = result.result;
                for (ProvinceInfo provinceInfo : provinceInfos) {
                    // This name is matched exactly and given 'C' directly, because getFirstSpell
                    // uses only the first pinyin reading of a character. Other names still go
                    // through getFirstSpell.
                    if (provinceInfo.provinceName.equals("重庆市")) {
                        provinceInfo.firstLetter = 'C';
                    } else {
                        provinceInfo.firstLetter = getFirstSpell(provinceInfo.provinceName);
                    }
                }
                Collections.sort(provinceInfos);
                provinceInfos.add(ProvinceInfo.create("找不到，手动输入", 'Z', false, true));
                Character prevLetter = ' ';
                for (int i = 0; i < provinceInfos.size(); i++) {
                    ProvinceInfo provinceInfo = provinceInfos.get(i);
                    if (provinceInfo.firstLetter != prevLetter) {
                        prevLetter = provinceInfo.firstLetter;
                        provinceInfo.isSpellHeader = true;
                    } else {
                        provinceInfo.isSpellHeader = false;
                    }
                }
                return provinceInfos;
            }
        } catch (Exception e) {
        }
        return null;
    }
 
    /**
     * 查询套餐信息
     */
    public HashMap<Long, List<SimFlowPackage>> queryFlowPackage(String iccid, 
                                                                int ratePlanType, int monthsLimit, int category, String pCode) {
        // Returns plan groups keyed by packageId, each value being that group's renewal packages
        // in server order. An unsuccessful reply, or one without ratePlans, gives an empty map.
        // Only an exception gives null. A group whose "renewals" is missing makes renewalPlans
        // null, so toString throws and the whole call returns null. A repeated packageId keeps the
        // later group.
        String url = ServerApiV1.QUERY_WARE_DETAIL;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product", category);
            jsonObject.put("wareCode", pCode);
            jsonObject.put("iccid", iccid);
            jsonObject.put("ratePlanType", ratePlanType);
            jsonObject.put("buyMonthsLimit", monthsLimit);
            jsonObject.put("apiver", 1);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            HashMap<Long, List<SimFlowPackage>> packagesSet = new HashMap<Long, List<SimFlowPackage>>();
            ServerRst<JSONObject> result = ServerRst.makeJson(rsp, rbody);
            if(result.isSuccess()){
                // The category from the reply, not the requested one, is what the first package of
                // each group receives below.
                int replyCategory = result.result.optInt("category");
                JSONArray ratePlans = result.result.optJSONArray("ratePlans");
                if (ratePlans != null && ratePlans.length() != 0) {
                    for (int j = 0; j < ratePlans.length(); j++) {
                        JSONObject ratePlansObj = ratePlans.optJSONObject(j);
                        long packageId = ratePlansObj.optLong("packageId");
                        JSONArray renewalPlans = ratePlansObj.optJSONArray("renewals");
                        List<SimFlowPackage> renewalFlowPackages = (List<SimFlowPackage>) JsonUtils.toObjectList(omapper,
                                renewalPlans.toString(), ArrayList.class, SimFlowPackage.class);
                        // A group whose renewals parse to nothing is left out of the map entirely,
                        // so callers never see an empty list as a value.
                        if (renewalFlowPackages == null || renewalFlowPackages.isEmpty()) {
                            continue;
                        }

                        // 类别只设置在每组的第一个套餐上
                        SimFlowPackage sfp = renewalFlowPackages.get(0);
                        sfp.category = replyCategory;
                        // The map is a HashMap, so iteration order does not follow the server's
                        // ratePlans order.
                        packagesSet.put(packageId, renewalFlowPackages);
                    }
                }
            }
            return packagesSet;
        }catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    /**
     * 查询套餐信息
     */
    public List<SimFlowPackage> queryFlowPackageSIMBOX(String iccid, int ratePlanType, int monthsLimit, Integer category) {
        // Flattens every group's renewal packages into one list in server order, without packageId
        // or category. product is sent only when category is non-null. The result is null for an
        // unsuccessful reply, for missing or empty ratePlans, or for any exception. A non-null
        // list can still be empty if every group parsed to nothing.
        String url = ServerApi.SIM_PACKAGE_PURCHASABLE;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            jsonObject.put("ratePlanType", ratePlanType);
            jsonObject.put("buyMonthsLimit", monthsLimit);
            if(category != null){
                jsonObject.put("product", category);
            }
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<JSONObject> result = ServerRst.makeJson(rsp, rbody);
            if(result.isSuccess()){
                JSONArray ratePlans = result.result.optJSONArray("ratePlans");
                if (ratePlans != null && ratePlans.length() != 0) {
                    List<SimFlowPackage> sfpList = new ArrayList<SimFlowPackage>();
                    for (int j = 0; j < ratePlans.length(); j++) {
                        JSONObject ratePlansObj = ratePlans.optJSONObject(j);
                        long packageId = ratePlansObj.optLong("packageId");
                        JSONArray renewalPlans = ratePlansObj.optJSONArray("renewals");
                        List<SimFlowPackage> renewalFlowPackages = (List<SimFlowPackage>) JsonUtils.toObjectList(omapper,
                                renewalPlans.toString(), ArrayList.class, SimFlowPackage.class);
                        if (renewalFlowPackages == null || renewalFlowPackages.isEmpty()) {
                            continue;
                        }
                        sfpList.addAll(renewalFlowPackages);
                    }
                    return sfpList;
                }
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 查询流量记录
     * @param iccid
     * @param page
     * @return
     */
    public List<SimFlowRecord> queryFlowRecord(String iccid, int page) {
        // Returns the page of records as ordered by SimFlowRecord.sort. Failure and exceptions
        // give an empty list, never null, so callers cannot tell a failed request from a page with
        // no records.
        String url = ServerApi.SIM_FLOW_BUY_AND_USE;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            jsonObject.put("page", page);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<ArrayList<SimFlowRecord>> result = ServerRst.makeListObj(rsp,rbody,SimFlowRecord.class);
            if(result.isSuccess()){
                return SimFlowRecord.sort(result.result);
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return new ArrayList<SimFlowRecord>();
    }
    
    /**
     * 通过iccid分页查询订单列表
     * @param iccid
     * @param pageNum
     * @return
     */
    public List<TrafficPurchaseOrder> queryOrderPageByIccid(String iccid, int pageNum) {
        // The page size is fixed at 6. The orders are not in the reply's main body. The reply's
        // error_info field holds a JSON string, and that string's data array holds the orders. The
        // array is turned back into text and wrapped with the original HTTP code.
        String url = ServerApi.SIM_FLOW_BUY;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", 6);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            
            JSONObject rbodyObj = new JSONObject(rbody);
            String dataStr = rbodyObj.optString("error_info");
            // If error_info does not contain JSON with a data array, an exception is thrown and
            // caught, and the method returns an empty list.
            ServerRst<ArrayList<TrafficPurchaseOrder>> result = ServerRst.makeListObj(rsp, new JSONObject(dataStr).optJSONArray("data").toString(), TrafficPurchaseOrder.class);
            if(result.isSuccess()){
                List<TrafficPurchaseOrder> orderObjs = result.result;
                // The page is sorted in place using TrafficPurchaseOrder's natural ordering before
                // it is returned.
                Collections.sort(orderObjs);
                return orderObjs;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return new ArrayList<TrafficPurchaseOrder>();
    }
    
    /**
     * 发送短信
     * @param iccid
     * @param content
     */
    public Boolean sendSms(String iccid, String content) {
        // Returns the reply's success flag as true or false. null is returned only when an
        // exception occurs, so callers that unbox this Boolean must check for null first.
        String url = ServerApi.SIM_SEND_SMS;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            jsonObject.put("content", content);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<String> result = ServerRst.makeString(rsp, rbody);
            return result.isSuccess();
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * 手动激活
     * @param iccid
     * @return
     */
    public int setStatusFlagActivation(String iccid) {
        // Sends only the iccid. Success is judged by HTTP status 200 alone, and the body's own
        // success code is not read. On 200 the status is refreshed through checkSimBaseinfo and 0
        // is returned. Otherwise, or on any exception, -1 is returned.
        String url = ServerApi.SIM_SET_FLAG_ACTIVATION;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject setStatusFlag = new JSONObject();
            setStatusFlag.put("iccid", iccid);
            https.send(setStatusFlag.toString());
            int rsp = https.code();
            String rbody = https.body();
            // The body and the code are concatenated into one log field, so a body ending in
            // digits runs straight into the status code.
            VLog.v(TAG, String.format("url:%s|setStatusFlag.toString():%s|rsp:%s", url, setStatusFlag.toString(), rbody+rsp));
            if(rsp == 200){
                checkSimBaseinfo(iccid);
                return 0;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }
    
    /**
     * 手动停机
     * @param iccid
     * @return
     */
    public int setStatusFlagHalt(String iccid) {
        // Follows the same pattern as setStatusFlagActivation, but also sends statusFlag 3. Again,
        // only an HTTP 200 counts as success, and it triggers a status refresh.
        String url = ServerApi.SIM_SET_FLAG_HALT;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject setStatusFlag = new JSONObject();
            setStatusFlag.put("iccid", iccid);
            setStatusFlag.put("statusFlag", 3);
            https.send(setStatusFlag.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|setStatusFlag.toString():%s|rsp:%s", url, setStatusFlag.toString(), rbody+rsp));
            if(rsp == 200){
                checkSimBaseinfo(iccid);
                return 0;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }
    
    /**
     * 检查流量卡状态
     * @param iccid
     * @return
     */
    public SimBaseinfo checkSimBaseinfo(String iccid) {
        // The central status refresh. On success the parsed object gets the iccid, and then the
        // device manager, the offline store and the cache are all updated. On failure none of the
        // three is touched and null is returned, so an older cached entry stays in place for
        // getLastSimBaseinfo.
        String url = ServerApi.SIM_CHECK_STATUS;
        HttpRequest https = HttpRequest.post(url);
        https.contentType("application/json");
        https.header("Cookie", getCookie());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            https.send(jsonObject.toString());
            int rsp = https.code();
            String rbody = https.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, jsonObject, rsp, rbody));
            ServerRst<SimBaseinfo> result = ServerRst.makeObj(rsp, rbody, SimBaseinfo.class);
            if(result.isSuccess()){
                SimBaseinfo simbase = result.result;
                // The iccid is set before the object is handed to the device manager and the
                // cache, so both receive it even when the reply body lacks it.
                simbase.iccid = iccid;
                AppLib.getInstance().devMgr.updateSimStatusFromServer(simbase);
                // The raw reply body is saved, not the updated object, so the stored text has the
                // iccid only if the server included it.
                offlineDao.save(new OfflineData("key_sim_baseinfo_" + iccid,rbody));
                cache.put(iccid, simbase);
                return simbase;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
}
