// Stand-in for the app's cloud server (not to be had): the 4G cameras' SIM cards, their data plans and plan orders (created unpaid; payment is not to be had).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.cloud.CloudStandIn.Api;
import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

/**
 * The operator's cards are the catalog's "sims" {ICCID: {category, status}}; they start with no data
 * plan. Any other ICCID is not the operator's (category 2), so the app applies no plan rules to it.
 * Plans on sale are the catalog's "simPlans" [{packageId, renewals:[{ratePlanCode, packageName,
 * flow, duration, price, salePrice, ...}]}]. An order stays unpaid, so no plan is ever added.
 */
class CloudSim {
    static final String SIM = "/sim/api/v1/sim/";
    static final int ALREADY_ACTIVE = 262163;
    private static final String ACTIVATED = "ACTIVATED_NAME";
    private static final String HALT = "DEACTIVATED_NAME";
    private static final int STOP_BY_USER = 3;
    private final CloudStandIn s;
    private final CloudState st;
    private final Map<String, JsonObject> cards = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();

    CloudSim(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.routes.put(SIM + "checkStatus", r -> card(r).deepCopy());
        s.routes.put(SIM + "firstAction", this::firstAction);
        s.routes.put(SIM + "changeToDeactive", this::halt);
        s.routes.put(SIM + "activation", this::activate);
        s.routes.put(SIM + "sendSMS", this::sendSms);
        s.routes.put(SIM + "querySalesRatePlan", this::plans);
        s.routes.put("/sim/api/v3/inner/sim/createNewOrder", this::createOrder);
        s.routes.put(SIM + "orderEnsure", this::ensure);
        s.routes.put("/market/order/createByWare", this::shopOrder);
        // the plan wares of a card ("flow", "flowCard") are its plans; other wares stay the store's
        Api ware = s.routes.get("/api/v1/ware/detail");
        s.routes.put("/api/v1/ware/detail", r -> r.str("iccid").isEmpty() ? ware.serve(r) : plans(r));
        Api order = s.routes.get("/api/v1/order/createByWare");
        s.routes.put("/api/v1/order/createByWare", r -> r.str("tradeId").isEmpty() ? order.serve(r) : wareOrder(r));
        s.routes.put(SIM + "perMonthFlow", this::monthFlow);
        s.routes.put(SIM + "queryOrderPageByIccid", r -> {
            card(r);
            return CloudStandIn.page(new JsonArray(), r);
        });
    }

    /** The card of the call's iccid: the operator's state of it, or an outside card. */
    private synchronized JsonObject card(Req r) throws ApiError {
        String iccid = r.str("iccid");
        if (iccid.isEmpty()) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no iccid");
        }
        JsonObject c = cards.get(iccid);
        if (c == null) {
            c = new JsonObject();
            JsonElement known = st.catalog.has("sims") ? st.catalog.getAsJsonObject("sims").get(iccid) : null;
            c.addProperty("iccid", iccid);
            c.addProperty("category", known == null ? 2 : known.getAsJsonObject().get("category").getAsInt());
            c.addProperty("status", known == null || !known.getAsJsonObject().has("status") ? ""
                    : known.getAsJsonObject().get("status").getAsString());
            c.addProperty("planStatus", 0);
            c.addProperty("flag", 0);
            c.addProperty("remainFlow", 0);
            c.addProperty("usedFlow", 0);
            c.addProperty("totalFlow", 0);
            c.addProperty("expiryDate", 0);
            cards.put(iccid, c);
        }
        return c;
    }

    private static boolean operators(JsonObject c) {
        return c.get("category").getAsInt() != 2;
    }

    /** A new (test or stock) card becomes active; no gift plan comes with it here. */
    private synchronized JsonElement firstAction(Req r) throws ApiError {
        JsonObject c = card(r);
        String status = c.get("status").getAsString();
        if (!operators(c) || ACTIVATED.equals(status)) {
            throw new ApiError(ALREADY_ACTIVE, "already active");
        }
        if (!"TEST_READY_NAME".equals(status) && !"INVENTORY_NAME".equals(status)) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "card is " + status);
        }
        c.addProperty("status", ACTIVATED);
        c.addProperty("activated_date", System.currentTimeMillis());
        return new JsonObject();
    }

    private synchronized JsonElement halt(Req r) throws ApiError {
        JsonObject c = card(r);
        if (!operators(c) || !ACTIVATED.equals(c.get("status").getAsString())) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "card not active");
        }
        c.addProperty("status", HALT);
        c.addProperty("flag", (int) r.num("statusFlag", STOP_BY_USER));
        c.addProperty("deactivated_date", System.currentTimeMillis());
        return new JsonObject();
    }

    /** Only a card the user paused starts again. */
    private synchronized JsonElement activate(Req r) throws ApiError {
        JsonObject c = card(r);
        if (!HALT.equals(c.get("status").getAsString()) || c.get("flag").getAsInt() != STOP_BY_USER) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "card not paused by the user");
        }
        c.addProperty("status", ACTIVATED);
        c.addProperty("flag", 0);
        return new JsonObject();
    }

    private JsonElement sendSms(Req r) throws ApiError {
        card(r);
        st.send(r.str("iccid"), "SMS", r.str("content"));
        return new JsonObject();
    }

    private JsonElement plans(Req r) throws ApiError {
        JsonObject o = new JsonObject();
        o.add("category", card(r).get("category"));
        o.add("ratePlans", st.catalogList("simPlans"));
        return o;
    }

    private JsonObject plan(String code) throws ApiError {
        for (JsonElement g : st.catalogList("simPlans")) {
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("renewals")) {
                JsonElement c = p.getAsJsonObject().get("ratePlanCode");
                if (c != null && c.getAsString().equals(code)) {
                    return p.getAsJsonObject();
                }
            }
        }
        throw new ApiError(CloudStandIn.NONE_EXIST, "no such plan " + code);
    }

    private synchronized JsonElement createOrder(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        card(r);
        JsonObject p = plan(r.str("ratePlanCode"));
        JsonObject o = new JsonObject();
        o.addProperty("tradeId", "SIM" + st.nextId());
        o.addProperty("iccid", r.str("iccid"));
        o.addProperty("ratePlanCode", r.str("ratePlanCode"));
        o.addProperty("totalFee", p.has("salePrice") ? p.get("salePrice").getAsDouble() : p.get("price").getAsDouble());
        o.addProperty("userId", u.id);
        o.addProperty("auditStatus", 0);
        orders.put(o.get("tradeId").getAsString(), o);
        JsonObject out = new JsonObject();
        out.add("tradeId", o.get("tradeId"));
        out.add("totalFee", o.get("totalFee"));
        return out;
    }

    private JsonObject order(Req r) throws ApiError {
        JsonObject o = orders.get(r.str("tradeId"));
        if (o == null || o.get("userId").getAsLong() != r.needUser().id) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no such order");
        }
        return o;
    }

    /** A shop order to pay the plan order with; it stays unpaid. */
    private synchronized JsonElement shopOrder(Req r) throws ApiError {
        JsonObject o = order(r);
        if (!o.has("orderId")) {
            o.addProperty("orderId", "SO" + System.currentTimeMillis() + st.nextId());
        }
        JsonObject out = new JsonObject();
        out.add("orderId", o.get("orderId"));
        out.add("payableFee", o.get("totalFee"));
        out.addProperty("status", 0);
        return out;
    }

    /** The store's order of a plan order (one plan, its ware detail): unpaid, to be paid on the store's order screen. */
    private synchronized JsonElement wareOrder(Req r) throws ApiError {
        JsonObject o = order(r);
        JsonObject p = plan(o.get("ratePlanCode").getAsString());
        JsonObject shop = shopOrder(r).getAsJsonObject();
        long now = System.currentTimeMillis();
        shop.addProperty("ware", r.str("wareCode"));
        shop.add("wareDetail", o.get("ratePlanCode"));
        shop.addProperty("wareNum", 1);
        shop.add("wareOriPrice", p.get("price"));
        shop.add("wareSalePrice", o.get("totalFee"));
        shop.add("noUsePointPayableFee", o.get("totalFee"));
        JsonObject detail = new JsonObject();
        detail.add("code", o.get("ratePlanCode"));
        detail.add("name", p.get("packageName"));
        detail.add("oriPrice", p.get("price"));
        detail.add("salePrice", o.get("totalFee"));
        shop.add("wareDetailInfo", detail);
        shop.addProperty("createTime", now);
        shop.addProperty("serverTime", now);
        shop.addProperty("leftTime", 30 * 60 * 1000L);
        shop.addProperty("username", st.userById(o.get("userId").getAsLong()).loginName);
        return shop;
    }

    /** auditStatus 0: not paid. */
    private synchronized JsonElement ensure(Req r) throws ApiError {
        JsonObject out = new JsonObject();
        out.add("auditStatus", order(r).get("auditStatus"));
        return out;
    }

    /** This month's use; no plan was bought. */
    private JsonElement monthFlow(Req r) throws ApiError {
        JsonObject c = card(r);
        JsonArray a = new JsonArray();
        if (r.num("page", 1) <= 1) {
            JsonObject m = new JsonObject();
            m.addProperty("month", new SimpleDateFormat("yyyy-MM").format(new Date()));
            m.add("usageFlow", c.get("usedFlow"));
            m.add("ratePlan", new JsonArray());
            a.add(m);
        }
        return a;
    }
}
