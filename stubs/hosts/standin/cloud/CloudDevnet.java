// Stand-in for the app's cloud server (not to be had): the 4G cameras' paths (MQTT account, device state, live URL, binding, the user's device list, fences, APNs, areas, move-car QR codes, the messaging service's bind code, 4G event reports).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

/**
 * The 4G camera the server knows is the MQTT camera stand-in (settings standin.mqtt.uuid, .lat,
 * .lng, .liveurl, read as it reads them); it counts as online while the broker of setting
 * standin.cloud.mqtt answers. A camera belongs to the account that claimed it
 * (userAndDevAuthorization) while it is in that account's device list; the device list gives it back
 * with its card (setting standin.mqtt.iccid). Reference data comes from
 * the catalog: "apns" [{countryCode, brand, apnCode, mcc, mnc, ...}] and "areas" [{provinceId,
 * provinceName, cities:[{cityId, cityName, counties:[{areaId, countyName}]}]}].
 */
class CloudDevnet {
    static final String DEV = "/device/api/v2/device2c/";
    static final String TERM = "/ddpai/api/v1/termdev/authorityMgr/";
    static final String QR = "/qrcode/api/v1/privacy/qrcode/";
    private final CloudStandIn s;
    private final CloudState st;
    /** A user's device list: user id -> uuid -> device. */
    private final Map<Long, Map<String, JsonObject>> devices = new HashMap<>();
    /** uuid -> the user id that claimed it. */
    private final Map<String, Long> owners = new HashMap<>();
    private final Map<String, Map<Long, JsonObject>> fences = new HashMap<>();
    private final Map<Long, JsonObject> qrcodes = new LinkedHashMap<>();

    CloudDevnet(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.routes.put("/staticData/api/v1/cloud/mgr/getServerAddress", this::mqttAccount);
        s.routes.put(DEV + "checkDevnetStatus", this::checkStatus);
        s.prefixRoutes.put(DEV + "zhibo/playUrl/", this::playUrl);
        s.routes.put(TERM + "bindDevs", this::bindDevs);
        s.routes.put(TERM + "queryUserDevs", this::userDevs);
        s.routes.put(TERM + "deleteDevs", this::deleteDevs);
        s.routes.put(TERM + "userAndDevAuthorization", this::authorize);
        s.routes.put(DEV + "setPoint", r -> saveFence(r, true));
        s.routes.put(DEV + "updatePoint", r -> saveFence(r, false));
        s.routes.put(DEV + "getPoint", this::queryFences);
        s.prefixRoutes.put(DEV + "deletePoint/", this::deleteFence);
        s.routes.put("/staticData/api/v1/region/getApns", this::apns);
        s.routes.put("/staticData/api/v1/info/area/listProvince", r -> areas(null, null));
        s.prefixRoutes.put("/staticData/api/v1/info/area/listCity/", r -> areas(tail(r), null));
        s.prefixRoutes.put("/staticData/api/v1/info/area/listCounty/", r -> areas(null, tail(r)));
        s.routes.put(QR + "check", this::qrCheck);
        s.routes.put(QR + "bind", this::qrBind);
        s.routes.put(QR + "update", this::qrRebind);
        s.routes.put(QR + "unbind", this::qrUnbind);
        s.routes.put(QR + "list", this::qrList);
        s.routes.put(QR + "records", this::qrRecords);
        s.routes.put(QR + "blacklist/add", r -> blacklist(r, true));
        s.routes.put(QR + "blacklist/remove", r -> blacklist(r, false));
        // someone who scanned a bound sticker calls its owner: /standin/qrcall?secret=&key=&from=PHONE
        s.routes.put("/standin/qrcall", this::qrCall);
        s.routes.put("/ddpai/api/v1/account/etr/wechatBindToken", this::wechatToken);
        // a live start's outcome (monitor) and the locator's: kept with the other 4G events
        s.prefixRoutes.put("/api/v1/collect/device4gEvent/", this::keepEvent);
    }

    static String cameraUuid() {
        return System.getProperty("standin.mqtt.uuid", System.getProperty("standin.camera.uuid", "SBCM20231105A0000001"));
    }

    private static String tail(Req r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    /** The broker of setting standin.cloud.mqtt (tcp://HOST:PORT), or null. */
    private static URI broker() {
        String b = System.getProperty("standin.cloud.mqtt");
        return b == null || b.isEmpty() ? null : URI.create(b);
    }

    private static boolean brokerUp() {
        URI b = broker();
        if (b == null) {
            return false;
        }
        try (Socket so = new Socket()) {
            so.connect(new InetSocketAddress(b.getHost(), b.getPort() < 0 ? 1883 : b.getPort()), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The broker and a temporary account for this caller. */
    private JsonElement mqttAccount(Req r) throws ApiError {
        URI b = broker();
        if (b == null) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no MQTT server set (standin.cloud.mqtt)");
        }
        JsonObject o = new JsonObject();
        o.addProperty("host", b.getHost());
        o.addProperty("port", b.getPort() < 0 ? 1883 : b.getPort());
        o.addProperty("username", r.user == null ? "tmp" + st.nextId() : "user" + r.user.id);
        o.addProperty("password", st.randomToken(12));
        return o;
    }

    private JsonElement checkStatus(Req r) {
        String uuid = r.str("uuid");
        boolean known = uuid.equals(cameraUuid());
        boolean up = known && brokerUp();
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        o.addProperty("status", up ? 1 : 4);
        o.addProperty("mqtt", up ? 1 : 0);
        o.addProperty("mqttWaken", known);
        o.addProperty("smsWaken", false);
        if (known && r.p.has("location") && r.p.get("location").getAsBoolean()) {
            o.addProperty("latitude", Double.parseDouble(System.getProperty("standin.mqtt.lat", "52.5200")));
            o.addProperty("longitude", Double.parseDouble(System.getProperty("standin.mqtt.lng", "13.4050")));
            o.addProperty("gpsType", 0);
            o.addProperty("time", System.currentTimeMillis());
        }
        synchronized (this) {
            Long owner = owners.get(uuid);
            CloudState.User u = owner == null ? null : st.userById(owner);
            if (u != null) {
                o.addProperty("bindUsername", u.loginName);
                o.addProperty("bindNickname", u.nickName);
            }
        }
        return o;
    }

    /** The camera's stream: setting standin.mqtt.liveurl (the MQTT camera sets it to its own when unset). */
    private JsonElement playUrl(Req r) throws ApiError {
        String url = System.getProperty("standin.mqtt.liveurl");
        if (!tail(r).equals(cameraUuid()) || url == null) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no live stream");
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return o;
    }

    private synchronized JsonElement bindDevs(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        Map<String, JsonObject> mine = devices.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        JsonElement list = r.p.get("devList");
        for (int i = 0; list != null && list.isJsonArray() && i < list.getAsJsonArray().size(); i++) {
            JsonObject d = list.getAsJsonArray().get(i).getAsJsonObject().deepCopy();
            String uuid = d.has("uuid") ? d.get("uuid").getAsString() : "";
            if (!uuid.isEmpty()) {
                JsonObject old = mine.get(uuid);
                d.addProperty("bindTime", old != null ? old.get("bindTime").getAsLong() : System.currentTimeMillis());
                d.addProperty("lastUseDate", System.currentTimeMillis());
                mine.put(uuid, d);
            }
        }
        return new JsonObject();
    }

    /** Copies of a user's device list. */
    synchronized List<JsonObject> devicesOf(CloudState.User u) {
        List<JsonObject> list = new ArrayList<>();
        devices.getOrDefault(u.id, new HashMap<>()).values().forEach(d -> list.add(d.deepCopy()));
        return list;
    }

    /** The list is a bare JSON array, as the app reads it. */
    private JsonElement userDevs(Req r) throws Exception {
        CloudState.User u = r.needUser();
        JsonArray a = new JsonArray();
        synchronized (this) {
            Map<String, JsonObject> mine = devices.get(u.id);
            if (mine != null) {
                mine.values().forEach(d -> a.add(withCard(d)));
            }
        }
        CloudStandIn.send(r.ex, 200, "application/json;charset=utf-8", a.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return null;
    }

    /** The 4G camera the server knows comes with its card's ICCID and category (the catalog's, else 2: an outside card), and its devConfig. */
    private JsonObject withCard(JsonObject d) {
        if (!d.has("uuid") || !d.get("uuid").getAsString().equals(cameraUuid())) {
            return d;
        }
        JsonObject o = d.deepCopy();
        String iccid = System.getProperty("standin.mqtt.iccid", "89860000000000000001");
        JsonElement sim = st.catalog.has("sims") ? st.catalog.getAsJsonObject("sims").get(iccid) : null;
        o.addProperty("simIccid", iccid);
        o.addProperty("category", sim == null ? 2 : sim.getAsJsonObject().get("category").getAsInt());
        if (System.getProperty("standin.mqtt.devconfig") != null) {
            o.addProperty("devConfig", System.getProperty("standin.mqtt.devconfig")); // as the camera reported it, a JSON string
        }
        return o;
    }

    private synchronized JsonElement deleteDevs(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        Map<String, JsonObject> mine = devices.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        JsonElement list = r.p.get("uuids");
        for (int i = 0; list != null && list.isJsonArray() && i < list.getAsJsonArray().size(); i++) {
            JsonElement e = list.getAsJsonArray().get(i);
            String uuid = e.isJsonObject() ? e.getAsJsonObject().get("uuid").getAsString() : e.getAsString();
            mine.remove(uuid);
            owners.remove(uuid, u.id);
        }
        return new JsonObject();
    }

    /** owner true claims the unclaimed cameras of the caller's list, false gives the caller's back. */
    private synchronized JsonElement authorize(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        boolean owner = !r.p.has("owner") || r.p.get("owner").getAsBoolean();
        Map<String, JsonObject> mine = devices.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        if (owner) {
            mine.keySet().forEach(uuid -> owners.putIfAbsent(uuid, u.id));
        } else {
            owners.values().removeIf(id -> id == u.id);
        }
        return new JsonObject();
    }

    /** Fences of a camera its owner (or, unclaimed, any user) may see and change. */
    private Map<Long, JsonObject> fencesOf(String uuid, CloudState.User u) throws ApiError {
        Long owner = owners.get(uuid);
        if (uuid.isEmpty() || owner != null && owner != u.id) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "not your camera");
        }
        return fences.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
    }

    private synchronized JsonElement saveFence(Req r, boolean isNew) throws ApiError {
        Map<Long, JsonObject> mine = fencesOf(r.str("uuid"), r.needUser());
        JsonObject f = r.p.deepCopy();
        long id = isNew ? st.nextId() : r.num("id", -1);
        if (!isNew && !mine.containsKey(id)) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no such fence");
        }
        f.addProperty("id", id);
        mine.put(id, f);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private synchronized JsonElement queryFences(Req r) throws ApiError {
        JsonArray a = new JsonArray();
        fencesOf(r.str("uuid"), r.needUser()).values().forEach(a::add);
        return a;
    }

    private synchronized JsonElement deleteFence(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        long id = Long.parseLong(tail(r));
        for (Map.Entry<String, Map<Long, JsonObject>> e : fences.entrySet()) {
            if (e.getValue().containsKey(id)) {
                fencesOf(e.getKey(), u).remove(id);
                return new JsonObject();
            }
        }
        throw new ApiError(CloudStandIn.NONE_EXIST, "no such fence");
    }

    /** The catalog's APNs of the asked country, as a bare JSON array. */
    private JsonElement apns(Req r) throws Exception {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.catalogList("apns")) {
            JsonElement c = e.getAsJsonObject().get("countryCode");
            if (r.str("country").isEmpty() || c != null && c.getAsString().equalsIgnoreCase(r.str("country"))) {
                a.add(e);
            }
        }
        CloudStandIn.send(r.ex, 200, "application/json;charset=utf-8", a.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return null;
    }

    /** Provinces; or the cities of a province; or the counties of a city. */
    private JsonElement areas(String provinceId, String cityId) {
        JsonArray out = new JsonArray();
        for (JsonElement pe : st.catalogList("areas")) {
            JsonObject p = pe.getAsJsonObject();
            if (provinceId == null && cityId == null) {
                JsonObject o = new JsonObject();
                o.add("provinceId", p.get("provinceId"));
                o.add("provinceName", p.get("provinceName"));
                out.add(o);
                continue;
            }
            JsonArray cities = p.has("cities") ? p.getAsJsonArray("cities") : new JsonArray();
            for (JsonElement ce : cities) {
                JsonObject c = ce.getAsJsonObject();
                if (provinceId != null && provinceId.equals(p.get("provinceId").getAsString())) {
                    JsonObject o = new JsonObject();
                    o.add("cityId", c.get("cityId"));
                    o.add("cityName", c.get("cityName"));
                    out.add(o);
                } else if (cityId != null && cityId.equals(c.get("cityId").getAsString()) && c.has("counties")) {
                    out.addAll(c.getAsJsonArray("counties"));
                }
            }
        }
        return out;
    }

    private JsonObject qr(long id) throws ApiError {
        JsonObject q = qrcodes.get(id);
        if (q == null) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no such QR code");
        }
        return q;
    }

    private JsonObject qrOf(Req r) throws ApiError {
        JsonObject q = qr(r.num("qrCodeId", -1));
        if (q.get("userId").getAsLong() != r.needUser().id) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "not your QR code");
        }
        return q;
    }

    private JsonObject qrFor(String secret, String key) {
        for (JsonObject q : qrcodes.values()) {
            if (q.get("secret").getAsString().equals(secret) && q.get("key").getAsString().equals(key)) {
                return q;
            }
        }
        return null;
    }

    private static JsonObject qrBean(JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("phoneNo", q.get("phoneNo"));
        o.add("carSeries", q.get("carSeries"));
        return o;
    }

    /** A sticker seen for the first time is registered unbound. */
    private synchronized JsonElement qrCheck(Req r) throws ApiError {
        String secret = r.str("secret"), key = r.str("key");
        if (secret.isEmpty() || key.isEmpty()) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "not a QR code");
        }
        JsonObject q = qrFor(secret, key);
        if (q == null) {
            q = new JsonObject();
            q.addProperty("id", st.nextId());
            q.addProperty("secret", secret);
            q.addProperty("key", key);
            q.addProperty("userId", 0);
            q.add("records", new JsonArray());
            qrcodes.put(q.get("id").getAsLong(), q);
        }
        long owner = q.get("userId").getAsLong();
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.addProperty("secret", secret);
        o.addProperty("key", key);
        o.addProperty("isBinded", owner != 0);
        o.addProperty("isBindMe", owner != 0 && r.user != null && owner == r.user.id);
        return o;
    }

    private synchronized JsonElement qrBind(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonObject q = qrFor(r.str("secret"), r.str("key"));
        if (q == null) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no such QR code");
        }
        if (q.get("userId").getAsLong() != 0 && q.get("userId").getAsLong() != u.id) {
            throw new ApiError(CloudStandIn.REGISTER_EXIST, "bound to another account");
        }
        q.addProperty("userId", u.id);
        q.addProperty("phoneNo", r.str("phoneNo"));
        q.addProperty("carSeries", r.str("carSeries"));
        return qrBean(q);
    }

    private synchronized JsonElement qrRebind(Req r) throws ApiError {
        JsonObject q = qrOf(r);
        q.addProperty("phoneNo", r.str("phoneNo"));
        q.addProperty("carSeries", r.str("carSeries"));
        return qrBean(q);
    }

    private synchronized JsonElement qrUnbind(Req r) throws ApiError {
        JsonObject q = qrOf(r);
        q.addProperty("userId", 0);
        q.remove("phoneNo");
        q.remove("carSeries");
        q.add("records", new JsonArray());
        return new JsonObject();
    }

    private synchronized JsonElement qrList(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        JsonArray a = new JsonArray();
        for (JsonObject q : qrcodes.values()) {
            if (q.get("userId").getAsLong() == u.id) {
                a.add(qrBean(q));
            }
        }
        return a;
    }

    /** The calls made through the code, one group per caller number, as a list of JSON strings. */
    private synchronized JsonElement qrRecords(Req r) throws ApiError {
        boolean black = r.p.has("isBlacklist") && r.p.get("isBlacklist").getAsBoolean();
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : qrOf(r).getAsJsonArray("records")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("isBlacklist").getAsBoolean() == black) {
                groups.computeIfAbsent(c.get("phoneB").getAsString(), k -> new JsonArray()).add(c);
            }
        }
        JsonArray a = new JsonArray();
        groups.values().forEach(g -> a.add(g.toString()));
        return a;
    }

    /** A call through a bound code, kept with its calls; a caller already blacklisted stays blacklisted. */
    private synchronized JsonElement qrCall(Req r) throws ApiError {
        JsonObject q = qrFor(r.str("secret"), r.str("key"));
        if (q == null || q.get("userId").getAsLong() == 0 || r.str("from").isEmpty()) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no bound QR code or no caller");
        }
        boolean black = false;
        for (JsonElement e : q.getAsJsonArray("records")) {
            JsonObject c = e.getAsJsonObject();
            black |= c.get("phoneB").getAsString().equals(r.str("from")) && c.get("isBlacklist").getAsBoolean();
        }
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        c.addProperty("id", st.nextId());
        c.addProperty("phoneB", r.str("from"));
        c.addProperty("startTime", now);
        c.addProperty("callTime", now);
        c.addProperty("releaseTime", now + (black ? 0 : 30_000));
        c.addProperty("isBlacklist", black);
        q.getAsJsonArray("records").add(c);
        return c;
    }

    private synchronized JsonElement blacklist(Req r, boolean add) throws ApiError {
        long rec = r.num("callRecordId", -1);
        JsonArray calls = qrOf(r).getAsJsonArray("records");
        for (JsonElement e : calls) {
            if (e.getAsJsonObject().get("id").getAsLong() == rec) {
                // the caller's number: all its calls move
                JsonElement phone = e.getAsJsonObject().get("phoneB");
                calls.forEach(c -> {
                    if (c.getAsJsonObject().get("phoneB").equals(phone)) {
                        c.getAsJsonObject().addProperty("isBlacklist", add);
                    }
                });
                return new JsonObject();
            }
        }
        throw new ApiError(CloudStandIn.NONE_EXIST, "no such call");
    }

    private JsonElement keepEvent(Req r) {
        JsonObject item = new JsonObject();
        item.addProperty("time", System.currentTimeMillis());
        item.addProperty("userId", r.user == null ? 0 : r.user.id);
        item.addProperty("kind", tail(r));
        item.add("body", r.p);
        st.keep("device4gEvent", item);
        return new JsonObject();
    }

    /** Social sign-in stand-in: a bind code for the signed-in account, good for 10 minutes; the account stays not bound. */
    private JsonElement wechatToken(Req r) throws ApiError {
        r.needUser();
        JsonObject o = new JsonObject();
        o.addProperty("token", st.randomToken(6));
        o.addProperty("expireTime", System.currentTimeMillis() + 600_000);
        o.addProperty("bound", false);
        return o;
    }
}
