// Stand-in for the app's cloud server (not to be had): SN checks against the sales region, warranty state, repair applications and their logistics.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

/**
 * Sold cameras are the catalog's "soldSns" {SN: {province, soldDate (ms), warrantyMonths, source}}.
 * An SN matches (checkStatus 3) when it was sold and, where its entry names a province, the
 * device is used there; an SN not known as sold, or used elsewhere, is illegal (4); an unknown
 * place waits (2). A repair (quality) goes 1 pending, 2 approved (send the camera: logistics),
 * 4 received, 6 in repair, 7 done, or 3/5 refused; staff move it on at /standin/repair?code=&status=&reason=.
 * Accessories: the catalog's "accessories" {MODEL: [{name, price}]}.
 */
class CloudRepair {
    static final String R = "/api/v1/repair/";
    static final long MONTH_MS = 30L * 24 * 3600 * 1000;
    private final CloudStandIn s;
    private final CloudState st;
    private final CloudDevnet devnet;
    /** Last check result by uuid. */
    private final Map<String, JsonObject> checks = new HashMap<>();
    private final Map<String, JsonObject> repairs = new LinkedHashMap<>();

    CloudRepair(CloudStandIn s, CloudDevnet devnet) {
        this.s = s;
        this.st = s.state;
        this.devnet = devnet;
    }

    void register() {
        s.routes.put(R + "snSource", r -> snCheck(r, false));
        s.routes.put(R + "snMatch", r -> snCheck(r, true));
        s.routes.put(R + "list", this::list);
        s.routes.put("/api/v1/warranty/devices", this::warranty);
        s.routes.put(R + "apply", this::apply);
        s.routes.put(R + "detail", this::details);
        s.routes.put(R + "saveLogistic", this::saveLogistic);
        s.routes.put(R + "logistic", this::logistic);
        s.routes.put(R + "accessories", r -> {
            JsonElement a = st.catalog.has("accessories") ? st.catalog.getAsJsonObject("accessories").get(r.str("model")) : null;
            return a == null ? new JsonArray() : a;
        });
        s.routes.put("/standin/repair", this::staff);
    }

    private JsonObject sold(String sn) {
        JsonElement e = sn == null || !st.catalog.has("soldSns") ? null : st.catalog.getAsJsonObject("soldSns").get(sn);
        return e == null ? null : e.getAsJsonObject();
    }

    /** snSource gives each SN its source and leaves it to be matched; snMatch matches it against the place of use. */
    private synchronized JsonElement snCheck(Req r, boolean match) throws ApiError {
        JsonElement body = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
        if (!body.isJsonArray()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "a list of SN records");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String sn = c.has("sn") && !c.get("sn").isJsonNull() ? c.get("sn").getAsString() : "";
            JsonObject sold = sold(sn);
            c.addProperty("source", sold == null ? 2 : sold.has("source") ? sold.get("source").getAsInt() : 1);
            String place = c.has("proCode") && !c.get("proCode").isJsonNull() ? c.get("proCode").getAsString() : "";
            int status = 1;
            if (match) {
                if (sold == null) {
                    status = 4;
                } else if (!sold.has("province")) {
                    status = 3;
                } else if (place.isEmpty() || place.startsWith("{")) {
                    status = 2;
                } else {
                    status = place.equals(sold.get("province").getAsString()) ? 3 : 4;
                }
                c.addProperty("matchTime", System.currentTimeMillis());
            }
            c.addProperty("checkStatus", status);
            if (c.has("uuid") && !c.get("uuid").isJsonNull()) {
                checks.put(c.get("uuid").getAsString(), c);
            }
            out.add(c);
        }
        return out;
    }

    private JsonObject lastRepair(String sn) {
        JsonObject last = null;
        for (JsonObject q : repairs.values()) {
            if (q.get("sn").getAsString().equals(sn)) {
                last = q;
            }
        }
        return last;
    }

    private static boolean open(JsonObject q) {
        int st = q.get("status").getAsInt();
        return st == 1 || st == 2 || st == 4 || st == 6;
    }

    /** The warranty and repair state of one camera. */
    private JsonObject repair(String uuid, String sn, String model, String name) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        o.addProperty("sn", sn);
        o.addProperty("model", model);
        o.addProperty("name", name);
        JsonObject c = checks.get(uuid);
        o.addProperty("checkStatus", c == null ? 0 : c.get("checkStatus").getAsInt());
        o.addProperty("source", c == null ? 0 : c.get("source").getAsInt());
        o.addProperty("matchTime", c != null && c.has("matchTime") ? c.get("matchTime").getAsLong() : 0);
        JsonObject sold = sold(sn);
        long until = sold == null ? 0 : sold.get("soldDate").getAsLong()
                + (sold.has("warrantyMonths") ? sold.get("warrantyMonths").getAsLong() : 12) * MONTH_MS;
        o.addProperty("warrantyTime", until);
        o.addProperty("warrantyRemainTime", Math.max(0, until - now));
        o.addProperty("warrantyStatus", until > now ? 1 : 0);
        o.addProperty("isBuyWarranty", false);
        JsonObject q = lastRepair(sn);
        o.addProperty("applyStatus", until > now && (c == null || c.get("checkStatus").getAsInt() != 4) && (q == null || !open(q)));
        if (q != null) {
            JsonObject quality = new JsonObject();
            for (String k : new String[]{"code", "status", "des", "question", "reason", "time", "processRemainTime", "logisticsCompany", "logisticsCode"}) {
                if (q.has(k)) {
                    quality.add(k, q.get(k));
                }
            }
            o.add("quality", quality);
        }
        return o;
    }

    /** The caller's cameras (its device list) that have an SN. */
    private synchronized JsonElement list(Req r) throws ApiError {
        JsonArray out = new JsonArray();
        for (JsonObject d : devnet.devicesOf(r.needUser())) {
            String sn = str(d, "sn");
            if (!sn.isEmpty()) {
                out.add(repair(str(d, "uuid"), sn, str(d, "model"), str(d, "deviceName")));
            }
        }
        return out;
    }

    private synchronized JsonElement warranty(Req r) {
        JsonArray out = new JsonArray();
        JsonElement data = r.p.get("data");
        for (int i = 0; data != null && data.isJsonArray() && i < data.getAsJsonArray().size(); i++) {
            JsonObject d = data.getAsJsonArray().get(i).getAsJsonObject();
            out.add(repair(str(d, "uuid"), str(d, "sn"), str(d, "model"), ""));
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** A new application for a sold camera in warranty; {sn: CODE} of a closed one applies again. */
    private synchronized JsonElement apply(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonObject again = repairs.get(r.str("sn"));
        String sn = again != null ? again.get("sn").getAsString() : r.str("sn");
        JsonObject sold = sold(sn);
        JsonObject last = lastRepair(sn);
        if (sold == null) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "illegal device");
        }
        if (last != null && open(last)) {
            throw new ApiError(CloudStandIn.REGISTER_EXIST, "a repair is open");
        }
        JsonObject q = new JsonObject();
        q.addProperty("id", st.nextId());
        q.addProperty("code", "RP" + q.get("id").getAsLong());
        q.addProperty("userId", u.id);
        q.addProperty("sn", sn);
        q.addProperty("model", again != null ? again.get("model").getAsString() : r.str("model"));
        q.addProperty("question", again != null ? again.get("question").getAsString() : r.str("faultDes"));
        q.addProperty("phoneNo", again != null ? again.get("phoneNo").getAsString() : r.str("phoneNo"));
        q.addProperty("address", again != null ? again.get("address").getAsString() : r.str("address"));
        q.addProperty("status", 1);
        q.addProperty("des", "pending review");
        q.addProperty("time", System.currentTimeMillis());
        q.addProperty("applyTime", System.currentTimeMillis());
        repairs.put(q.get("code").getAsString(), q);
        JsonObject o = new JsonObject();
        o.add("code", q.get("code"));
        return o;
    }

    /** The repairs of a camera, newest first. */
    private synchronized JsonElement details(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        String sn = "";
        for (JsonObject d : devnet.devicesOf(u)) {
            if (str(d, "uuid").equals(r.str("uuid"))) {
                sn = str(d, "sn");
            }
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject q : repairs.values()) {
            if (q.get("sn").getAsString().equals(sn)) {
                mine.add(0, q);
            }
        }
        int size = (int) Math.max(1, r.num("pageSize", 20));
        int from = (int) (Math.max(1, r.num("pageNum", 1)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            JsonObject q = mine.get(i), d = new JsonObject();
            for (String k : new String[]{"code", "status", "applyTime", "reason", "logisticsCompany", "logisticsCode"}) {
                if (q.has(k)) {
                    d.add(k, q.get(k));
                }
            }
            d.add("faultDes", q.get("question"));
            d.add("faultImg", new JsonArray());
            out.add(d);
        }
        return out;
    }

    /** The caller sends the camera of an approved repair. */
    private synchronized JsonElement saveLogistic(Req r) throws ApiError {
        JsonObject q = lastRepair(r.str("sn"));
        if (q == null || q.get("userId").getAsLong() != r.needUser().id || q.get("status").getAsInt() != 2) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no approved repair for this SN");
        }
        q.addProperty("logisticsCompany", r.str("company"));
        q.addProperty("logisticsCode", r.str("code"));
        q.addProperty("status", 4);
        q.addProperty("des", "sent");
        q.addProperty("time", System.currentTimeMillis());
        return new JsonObject();
    }

    private synchronized JsonElement logistic(Req r) throws ApiError {
        for (JsonObject q : repairs.values()) {
            if (q.get("id").getAsLong() == r.num("id", -1) && q.has("logisticsCode")) {
                JsonObject o = new JsonObject();
                o.add("company", q.get("logisticsCompany"));
                o.add("code", q.get("logisticsCode"));
                o.add("status", q.get("des"));
                return o;
            }
        }
        throw new ApiError(CloudStandIn.NONE_EXIST, "no such shipment");
    }

    /** Staff move a repair on: /standin/repair?code=RP..&status=N[&reason=..]. */
    private synchronized JsonElement staff(Req r) throws ApiError {
        JsonObject q = repairs.get(r.str("code"));
        if (q == null) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no such repair");
        }
        q.addProperty("status", (int) r.num("status", q.get("status").getAsInt()));
        q.addProperty("reason", r.str("reason"));
        q.addProperty("des", r.str("reason"));
        q.addProperty("time", System.currentTimeMillis());
        q.addProperty("processRemainTime", 7L * 24 * 3600 * 1000);
        return q;
    }
}
