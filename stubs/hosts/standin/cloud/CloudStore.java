// Stand-in for the app's cloud server (not to be had): the store paths (wares of the catalog, orders created unpaid; payment answers unpaid; delivery addresses; product list).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

/**
 * Wares are the catalog's "wares" list of {wareInfo:{code,type,salePrice,...}, wareDetailInfos:[{code,...}]}.
 * An order is made with status 0 (waiting for payment) and stays so: payment is not to be had here,
 * so prepay answers an error and nothing is ever unlocked; remake gives the order a new orderId, still unpaid.
 * Delivery addresses are kept per user, the default one listed first. Products are the catalog's
 * "products" changed after the asked time; a logo path starting with "/" is given on this server.
 */
class CloudStore {
    static final int PAY_UNAVAILABLE = 0x050001;
    private static final String M = "/api/v1/";
    private final CloudStandIn s;
    private final CloudState st;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> addresses = new HashMap<>();

    CloudStore(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.routes.put(M + "ware/listByType", this::listByType);
        s.routes.put(M + "ware/detail", r -> data(ware(r.str("wareCode"))));
        s.routes.put(M + "ware/unlocked", r -> data(new JsonArray()));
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
        s.routes.put(M + "coupon/mine", r -> CloudStandIn.page(new JsonArray(), r));
        s.routes.put(M + "coupon/available", r -> data(new JsonArray()));
        s.routes.put(M + "coupon/mineNum", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("num", 0);
            return o;
        });
        s.routes.put(M + "points/mine", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("totalPoints", r.needUser().points);
            return o;
        });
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
        throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no such ware " + wareCode);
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
        o.addProperty("version", String.valueOf(st.catalogList("wares").hashCode()));
        return o;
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

    private JsonElement mine(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonArray all = new JsonArray();
        synchronized (orders) {
            for (JsonObject o : orders.values()) {
                if (o.get("username").getAsString().equals(u.loginName)) {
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
