// Stand-in for the app's cloud server (not to be had): the store paths (wares of the catalog, prices, recommendations, orders created unpaid; payment and points unlock refused; delivery addresses; product list; coupons; points tasks and records).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

/**
 * Wares are the catalog's "wares" list of {wareInfo:{code,type,salePrice,...}, wareDetailInfos:[{code,wareDetailTypes,...}]};
 * the "warranty" ware has a detail per camera model (its code), asked for by wareDetailCodes.
 * An order is made with status 0 (waiting for payment) and stays so: payment is not to be had here,
 * so prepay answers an error and nothing is ever unlocked; remake gives the order a new orderId, still unpaid.
 * Delivery addresses are kept per user, the default one listed first. Products are the catalog's
 * "products" changed after the asked time; a logo path starting with "/" is given on this server.
 * Nothing is ever unlocked: points don't buy a ware (unlockByPoints is refused), so the unlocked list
 * stays empty and putting a ware into use (active) is refused; there are no buyers, exchange or prize orders.
 * Catalog: "deviceRecommends" {MODEL: wareCode}; "coupons" offered [{id, purpose, amount, validDays, ...}],
 * received once per user, usable until validDays after receipt; "pointsTasks" [{taskCode, points,
 * maxTimes, ...}], done at most maxTimes a day; "durationTasks" [{taskCode, points, days}], claimable
 * once, days after sign-up. Earned points go to user.points with a record.
 */
class CloudStore {
    static final int PAY_UNAVAILABLE = 0x050001;
    static final int PARAM_ERR = 0x099996;
    static final int WARE_NONE = 0x100001;
    static final int UNLOCK_TYPE_ERR = 0x100004;
    static final int WARE_LOCKED = 0x100005;
    static final long DAY = 24 * 3600 * 1000L;
    private static final String M = "/api/v1/";
    private final CloudStandIn s;
    private final CloudState st;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> addresses = new HashMap<>();
    private final Map<Long, List<JsonObject>> coupons = new HashMap<>();
    /** Per user: points records, newest first; task counts by "code/day" and claimed duration tasks by code. */
    private final Map<Long, List<JsonObject>> records = new HashMap<>();
    private final Map<Long, Map<String, Integer>> done = new HashMap<>();

    CloudStore(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.routes.put(M + "ware/listByType", this::listByType);
        s.routes.put(M + "ware/detail", r -> data(r.p.has("wareDetailCodes") ? offers(r) : ware(r.str("wareCode"))));
        s.routes.put(M + "ware/unlocked", r -> data(new JsonArray()));
        s.routes.put(M + "ware/price", this::price);
        s.routes.put(M + "ware/active", this::active);
        s.routes.put(M + "ware/unlockByPoints", r -> {
            r.needUser();
            ware(r.str("wareCode"));
            throw new ApiError(UNLOCK_TYPE_ERR, "points don't unlock a paid ware: it stays locked");
        });
        s.routes.put(M + "ware/removeAvatarPendant", r -> {
            r.needUser();
            return new JsonObject(); // no pendant can be in use: wares stay locked
        });
        s.routes.put(M + "ware/deviceRecommend", this::recommend);
        s.routes.put(M + "ware/purchaseUsers", this::buyers);
        s.routes.put(M + "goods/orders", r -> {
            r.needUser();
            return CloudStandIn.page(new JsonArray(), r); // points buy nothing and no prizes are drawn
        });
        s.routes.put(M + "order/createByWare", this::createOrder);
        s.routes.put(M + "order/detail", this::order);
        s.routes.put(M + "order/detailNew", this::order);
        s.routes.put(M + "order/mine", this::mine);
        s.routes.put("/market/order/remake", this::remake);
        s.routes.put(M + "address/list", r -> CloudStandIn.page(addressList(r.needUser()), r));
        s.routes.put(M + "address/add", r -> saveAddress(r, false));
        s.routes.put(M + "address/update", r -> saveAddress(r, true));
        s.prefixRoutes.put(M + "address/", this::deleteAddress);
        s.prefixRoutes.put(M + "product/info/", this::products);
        s.routes.put(M + "pay/prepay", r -> {
            throw new ApiError(PAY_UNAVAILABLE, "payment not available: the order stays unpaid");
        });
        s.routes.put(M + "coupon/mine", this::mineCoupons);
        s.routes.put(M + "coupon/available", this::availableCoupons);
        s.routes.put(M + "coupon/receive", this::receiveCoupon);
        s.routes.put(M + "coupon/mineNum", this::couponSum);
        s.routes.put(M + "points/mine", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("points", r.needUser().points);
            return o;
        });
        s.routes.put(M + "points/records", r -> {
            CloudState.User u = r.needUser();
            synchronized (done) {
                return CloudStandIn.page(array(records.computeIfAbsent(u.id, k -> new ArrayList<>())), r);
            }
        });
        s.routes.put(M + "points/tasks", this::tasks);
        s.routes.put(M + "points/submitTask", this::submitTask);
        s.routes.put(M + "points/durationTask", this::durationTasks);
        s.routes.put(M + "points/submitDurationTask", this::submitDurationTask);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(o -> a.add(o.deepCopy()));
        return a;
    }

    private static JsonObject data(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("data", e);
        return o;
    }

    private static String code(JsonObject o) {
        return o != null && o.has("code") ? o.get("code").getAsString() : "";
    }

    private JsonObject ware(String wareCode) throws ApiError {
        for (JsonElement e : st.catalogList("wares")) {
            if (code(e.getAsJsonObject().getAsJsonObject("wareInfo")).equals(wareCode)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(WARE_NONE, "no such ware " + wareCode);
    }

    /** wareDetailCodes [MODEL]: one offer {wareCode, wareDetailCode, serverTime, wareDetailInfo, activityInfos} per model that the ware has a detail of. */
    private JsonArray offers(Req r) throws ApiError {
        JsonArray out = new JsonArray();
        JsonElement codes = JsonParser.parseString(r.str("wareDetailCodes"));
        for (JsonElement d : ware(r.str("wareCode")).getAsJsonArray("wareDetailInfos")) {
            for (JsonElement c : codes.isJsonArray() ? codes.getAsJsonArray() : new JsonArray()) {
                if (code(d.getAsJsonObject()).equals(c.getAsString())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("wareCode", r.str("wareCode"));
                    o.add("wareDetailCode", c);
                    o.addProperty("serverTime", System.currentTimeMillis());
                    o.add("wareDetailInfo", d);
                    o.add("activityInfos", d.getAsJsonObject().has("activityInfos") ? d.getAsJsonObject().get("activityInfos") : new JsonArray());
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** The price of wareNum of a ware detail: its sale price (and points) times the number; points pay none of it. */
    private JsonElement price(Req r) throws ApiError {
        long num = Math.max(1, r.num("wareNum", 1));
        for (JsonElement e : st.catalogList("wares")) {
            JsonObject info = e.getAsJsonObject().getAsJsonObject("wareInfo");
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("wareDetailInfos")) {
                if (code(d.getAsJsonObject()).equals(r.str("wareDetailCode"))) {
                    JsonObject priced = d.getAsJsonObject().has("salePrice") ? d.getAsJsonObject() : info;
                    JsonObject o = new JsonObject();
                    o.addProperty("salePrice", priced.get("salePrice").getAsDouble() * num);
                    o.addProperty("payableFee", priced.get("salePrice").getAsDouble() * num);
                    o.addProperty("salePoints", (info.has("points") ? info.get("points").getAsLong() : 0) * num);
                    o.addProperty("factPoints", 0);
                    o.addProperty("pointDisCountFee", 0);
                    o.addProperty("salePointDisCountFee", 0);
                    return o;
                }
            }
        }
        throw new ApiError(WARE_NONE, "no such ware detail " + r.str("wareDetailCode"));
    }

    /** PUT data [{uuid, wareCode, wareDetailCode, enable}]: each ware must be in the (empty) unlocked list, so a ware is refused. */
    private JsonElement active(Req r) throws ApiError {
        r.needUser();
        JsonArray data = r.p.get("data") != null && r.p.get("data").isJsonArray() ? r.p.getAsJsonArray("data") : new JsonArray();
        for (JsonElement e : data) {
            JsonElement code = e.getAsJsonObject().get("wareCode");
            ware(code == null ? "" : code.getAsString());
        }
        if (data.size() > 0) {
            throw new ApiError(WARE_LOCKED, "ware not unlocked");
        }
        return new JsonObject();
    }

    /** modelList [MODEL]: {modelList: [{model, ware}]} for the models that the catalog recommends a ware to. */
    private JsonElement recommend(Req r) throws ApiError {
        JsonObject map = st.catalog.has("deviceRecommends") ? st.catalog.getAsJsonObject("deviceRecommends") : new JsonObject();
        JsonArray out = new JsonArray();
        JsonElement models = r.p.get("modelList");
        Set<String> seen = new HashSet<>();
        for (JsonElement m : models != null && models.isJsonArray() ? models.getAsJsonArray() : new JsonArray()) {
            if (m.isJsonPrimitive() && map.has(m.getAsString()) && seen.add(m.getAsString())) {
                JsonObject o = new JsonObject();
                o.add("model", m);
                o.add("ware", ware(map.get(m.getAsString()).getAsString()).get("wareInfo"));
                out.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("modelList", out);
        return o;
    }

    /** The users who paid for the ware detail (status 2 or 20): none, as payment is refused. */
    private JsonElement buyers(Req r) {
        JsonArray out = new JsonArray();
        synchronized (orders) {
            for (JsonObject o : orders.values()) {
                int status = o.get("status").getAsInt();
                CloudState.User u = st.userByName(o.get("username").getAsString());
                if ((status == 2 || status == 20) && u != null && o.get("ware").getAsString().equals(r.str("wareCode"))
                        && o.get("wareDetail").getAsString().equals(r.str("wareDetailCode"))) {
                    JsonObject b = new JsonObject();
                    b.addProperty("nickname", u.nickName);
                    b.addProperty("coverPath", u.coverPath);
                    out.add(b);
                }
            }
        }
        return data(out);
    }

    /** Wares whose wareInfo.type is the type asked (0: all), paged. */
    private JsonElement listByType(Req r) {
        long type = r.num("type", 0);
        JsonArray all = new JsonArray();
        for (JsonElement e : st.catalogList("wares")) {
            JsonObject info = e.getAsJsonObject().getAsJsonObject("wareInfo");
            if (type == 0 || (info != null && info.has("type") && info.get("type").getAsLong() == type)) {
                all.add(e);
            }
        }
        JsonObject o = CloudStandIn.page(all, r);
        o.add("version", st.catalog.get("storeVersion")); // the store version the catalogue's wares need
        return o;
    }

    /** The catalog's coupon of an id, or null. */
    private JsonObject offered(long id) {
        for (JsonElement e : st.catalogList("coupons")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean received(CloudState.User u, long id) {
        return coupons.computeIfAbsent(u.id, k -> new ArrayList<>()).stream().anyMatch(c -> c.get("id").getAsLong() == id);
    }

    /** purpose: {couponList} of the catalog's coupons for that purpose that the user has not received yet. */
    private JsonElement availableCoupons(Req r) {
        JsonArray list = new JsonArray();
        synchronized (coupons) {
            for (JsonElement e : st.catalogList("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if ((r.num("purpose", 0) == 0 || r.num("purpose", 0) == c.get("purpose").getAsLong())
                        && (r.user == null || !received(r.user, c.get("id").getAsLong()))) {
                    list.add(c);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("couponList", list);
        return o;
    }

    /** id: the offered coupon becomes the user's, once, usable for its validDays from now. */
    private JsonElement receiveCoupon(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonObject c = offered(r.num("id", -1));
        synchronized (coupons) {
            if (c == null || received(u, r.num("id", -1))) {
                throw new ApiError(PARAM_ERR, c == null ? "no such coupon" : "coupon already received");
            }
            long now = System.currentTimeMillis();
            JsonObject mine = c.deepCopy();
            mine.addProperty("receiveTime", now);
            mine.addProperty("startTime", now);
            mine.addProperty("endTime", now + c.get("validDays").getAsLong() * DAY);
            mine.addProperty("expireTime", now + c.get("validDays").getAsLong() * DAY);
            mine.addProperty("used", false);
            coupons.get(u.id).add(0, mine);
            return mine.deepCopy();
        }
    }

    /** The user's coupons of a state (0 usable, 1 used, 2 expired), newest first. */
    private List<JsonObject> couponsOf(CloudState.User u, long state) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (coupons) {
            for (JsonObject c : coupons.computeIfAbsent(u.id, k -> new ArrayList<>())) {
                boolean used = c.get("used").getAsBoolean();
                if (state == (used ? 1 : c.get("endTime").getAsLong() > now ? 0 : 2)) {
                    out.add(c);
                }
            }
            return out;
        }
    }

    /** used (0 usable, 1 used, 2 expired), paged, with the total. */
    private JsonElement mineCoupons(Req r) throws ApiError {
        List<JsonObject> list = couponsOf(r.needUser(), r.num("used", 0));
        JsonObject o = CloudStandIn.page(array(list), r);
        o.addProperty("total", list.size());
        return o;
    }

    /** The usable coupons' sum and earliest end. */
    private JsonElement couponSum(Req r) throws ApiError {
        double sum = 0;
        long min = 0;
        for (JsonObject c : couponsOf(r.needUser(), 0)) {
            sum += c.get("amount").getAsDouble();
            min = min == 0 ? c.get("endTime").getAsLong() : Math.min(min, c.get("endTime").getAsLong());
        }
        JsonObject o = new JsonObject();
        o.addProperty("sumAmount", sum);
        o.addProperty("minExpireTime", min);
        return o;
    }

    /** Adds points to the user with a record (call holding done). */
    private void credit(CloudState.User u, long points, String des) {
        u.points += points;
        JsonObject rec = new JsonObject();
        rec.addProperty("id", st.nextId());
        rec.addProperty("time", System.currentTimeMillis());
        rec.addProperty("points", points);
        rec.addProperty("type", 1);
        rec.addProperty("username", u.loginName);
        rec.addProperty("des", des);
        records.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, rec);
    }

    private Map<String, Integer> doneOf(CloudState.User u) {
        return done.computeIfAbsent(u.id, k -> new HashMap<>());
    }

    private static String today(String code) {
        return code + "/" + System.currentTimeMillis() / DAY;
    }

    /** {data: [task with the user's times today]} of the catalog's points tasks. */
    private JsonElement tasks(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonArray out = new JsonArray();
        synchronized (done) {
            for (JsonElement e : st.catalogList("pointsTasks")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("times", doneOf(u).getOrDefault(today(t.get("taskCode").getAsString()), 0));
                t.addProperty("username", u.loginName);
                out.add(t);
            }
        }
        return data(out);
    }

    /** taskCode: done once more today and its points credited, while under its maxTimes. */
    private JsonElement submitTask(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        for (JsonElement e : st.catalogList("pointsTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("taskCode").getAsString().equals(r.str("taskCode"))) {
                synchronized (done) {
                    int times = doneOf(u).getOrDefault(today(r.str("taskCode")), 0);
                    if (times >= t.get("maxTimes").getAsInt()) {
                        throw new ApiError(PARAM_ERR, "task already done");
                    }
                    doneOf(u).put(today(r.str("taskCode")), times + 1);
                    credit(u, t.get("points").getAsLong(), t.get("des").getAsString());
                    return new JsonObject();
                }
            }
        }
        throw new ApiError(PARAM_ERR, "no such task " + r.str("taskCode"));
    }

    /** The catalog's duration task of a code with its leftTime (its days counted from sign-up), or null when unknown or claimed. */
    private JsonObject durationTask(CloudState.User u, String code) {
        for (JsonElement e : st.catalogList("durationTasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            if (t.get("taskCode").getAsString().equals(code) && !doneOf(u).containsKey(code)) {
                t.addProperty("leftTime", Math.max(0, u.created + t.get("days").getAsLong() * DAY - System.currentTimeMillis()));
                return t;
            }
        }
        return null;
    }

    /** taskCodes: {data: [the unclaimed duration tasks of those codes]}. */
    private JsonElement durationTasks(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonArray out = new JsonArray();
        JsonElement codes = r.p.get("taskCodes");
        synchronized (done) {
            for (JsonElement c : codes != null && codes.isJsonArray() ? codes.getAsJsonArray() : new JsonArray()) {
                JsonObject t = durationTask(u, c.getAsString());
                if (t != null) {
                    out.add(t);
                }
            }
        }
        return data(out);
    }

    /** taskCode: a duration task whose time is up is claimed once and its points credited. */
    private JsonElement submitDurationTask(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        synchronized (done) {
            JsonObject t = durationTask(u, r.str("taskCode"));
            if (t == null || t.get("leftTime").getAsLong() > 0) {
                throw new ApiError(PARAM_ERR, t == null ? "no such task or already claimed" : "not yet: its days are not over");
            }
            doneOf(u).put(r.str("taskCode"), 1);
            credit(u, t.get("points").getAsLong(), t.get("des").getAsString());
            return new JsonObject();
        }
    }

    private JsonElement createOrder(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonObject ware = ware(r.str("wareCode"));
        JsonObject info = ware.getAsJsonObject("wareInfo");
        JsonObject detail = null;
        JsonElement details = ware.get("wareDetailInfos");
        for (int i = 0; details != null && details.isJsonArray() && i < details.getAsJsonArray().size(); i++) {
            JsonObject d = details.getAsJsonArray().get(i).getAsJsonObject();
            if (code(d).equals(r.str("wareDetailCode"))) {
                detail = d;
            }
        }
        if (detail == null && !r.str("wareDetailCode").isEmpty()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no such ware detail " + r.str("wareDetailCode"));
        }
        long num = Math.max(1, r.num("wareNum", 1));
        JsonObject priced = detail != null && detail.has("salePrice") ? detail : info;
        double price = priced != null && priced.has("salePrice") ? priced.get("salePrice").getAsDouble() : 0;
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("id", st.nextId());
        o.addProperty("orderId", "SO" + now + o.get("id").getAsLong());
        o.addProperty("status", 0);
        o.addProperty("createTime", now);
        o.addProperty("serverTime", now);
        o.addProperty("leftTime", 30 * 60 * 1000L);
        o.addProperty("ware", r.str("wareCode"));
        o.addProperty("wareDetail", r.str("wareDetailCode"));
        o.addProperty("wareNum", num);
        o.addProperty("wareOriPrice", priced != null && priced.has("oriPrice") ? priced.get("oriPrice").getAsDouble() : price);
        o.addProperty("wareSalePrice", price);
        o.addProperty("payableFee", price * num);
        o.addProperty("noUsePointPayableFee", price * num);
        o.addProperty("payFee", 0);
        o.addProperty("username", u.loginName);
        if (r.p.has("extend")) {
            o.add("extend", r.p.get("extend"));
        }
        o.add("wareInfo", info);
        if (detail != null) {
            o.add("wareDetailInfo", detail);
        }
        synchronized (orders) {
            orders.put(o.get("orderId").getAsString(), o);
        }
        return o;
    }

    private JsonObject mineOrder(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        synchronized (orders) {
            JsonObject o = orders.get(r.str("orderId"));
            if (o == null || !o.get("username").getAsString().equals(u.loginName)) {
                throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no such order");
            }
            return o;
        }
    }

    private JsonElement order(Req r) throws ApiError {
        JsonObject o = mineOrder(r).deepCopy();
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }

    /** The caller's order again under a new orderId, unpaid as before. */
    private JsonElement remake(Req r) throws ApiError {
        JsonObject o = mineOrder(r).deepCopy();
        long now = System.currentTimeMillis();
        o.addProperty("id", st.nextId());
        o.addProperty("orderId", "SO" + now + o.get("id").getAsLong());
        o.addProperty("status", 0);
        o.addProperty("createTime", now);
        o.addProperty("serverTime", now);
        synchronized (orders) {
            orders.put(o.get("orderId").getAsString(), o);
        }
        return o;
    }

    /** The user's paid orders (status 2 or 20), the ones My orders shows with their pay channel; orders here stay unpaid. */
    private JsonElement mine(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonArray all = new JsonArray();
        synchronized (orders) {
            for (JsonObject o : orders.values()) {
                int status = o.get("status").getAsInt();
                if (o.get("username").getAsString().equals(u.loginName) && (status == 2 || status == 20)) {
                    all.add(o);
                }
            }
        }
        return CloudStandIn.page(all, r);
    }

    private List<JsonObject> addressesOf(CloudState.User u) {
        return addresses.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** The user's addresses, the default first, then newest first. */
    private JsonArray addressList(CloudState.User u) {
        JsonArray all = new JsonArray();
        synchronized (addresses) {
            List<JsonObject> list = addressesOf(u);
            for (int pass = 0; pass < 2; pass++) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).get("defaultAddress").getAsBoolean() == (pass == 0)) {
                        all.add(list.get(i).deepCopy());
                    }
                }
            }
        }
        return all;
    }

    /** Adds an address, or updates the caller's one of that id; a new default clears the old one. */
    private JsonElement saveAddress(Req r, boolean update) throws ApiError {
        CloudState.User u = r.needUser();
        if (r.str("realname").trim().isEmpty() || r.str("phoneNo").trim().isEmpty() || r.str("detail").trim().isEmpty()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "name, phone number and address are needed");
        }
        synchronized (addresses) {
            List<JsonObject> list = addressesOf(u);
            JsonObject a = null;
            for (JsonObject o : list) {
                a = update && o.get("id").getAsLong() == r.num("id", -1) ? o : a;
            }
            if (update && a == null) {
                throw new ApiError(CloudStandIn.NONE_EXIST, "no such address");
            }
            if (a == null) {
                a = new JsonObject();
                a.addProperty("id", st.nextId());
                list.add(a);
            }
            boolean dft = r.str("defaultAddress").equals("true");
            if (dft) {
                for (JsonObject o : list) {
                    o.addProperty("defaultAddress", false);
                }
            }
            a.addProperty("realname", r.str("realname"));
            a.addProperty("phoneNo", r.str("phoneNo"));
            a.addProperty("district", r.str("district"));
            a.addProperty("detail", r.str("detail"));
            a.addProperty("defaultAddress", dft);
            return a.deepCopy();
        }
    }

    /** DELETE address/ID: removes the caller's address of that id. */
    private JsonElement deleteAddress(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        long id;
        try {
            id = Long.parseLong(r.path.substring((M + "address/").length()));
        } catch (NumberFormatException e) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "unknown path " + r.path);
        }
        if (!r.method.equals("DELETE")) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "unknown path " + r.method + " " + r.path);
        }
        synchronized (addresses) {
            if (!addressesOf(u).removeIf(o -> o.get("id").getAsLong() == id)) {
                throw new ApiError(CloudStandIn.NONE_EXIST, "no such address");
            }
        }
        return new JsonObject();
    }

    /** product/info/TIME: a bare list of the catalog's products updated after TIME (1: all). */
    private JsonElement products(Req r) {
        long since;
        try {
            since = Long.parseLong(r.path.substring((M + "product/info/").length()));
        } catch (NumberFormatException e) {
            since = 1;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : st.catalogList("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (since > 1 && p.has("updateTime") && p.get("updateTime").getAsLong() <= since) {
                continue;
            }
            for (String k : new String[]{"bigLogo", "miniLogo"}) {
                if (p.has(k) && p.get(k).getAsString().startsWith("/")) {
                    p.addProperty(k, r.base + p.get(k).getAsString());
                }
            }
            out.add(p);
        }
        return out;
    }
}
