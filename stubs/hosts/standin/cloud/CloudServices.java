// Stand-in for the app's cloud server (not to be had): update check and packages, upload tokens and storage, the cloud album, region by IP, statistics and log uploads, feedback, ads (none), traffic reports, resource packages, weather.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

class CloudServices {
    private final CloudStandIn s;
    private final CloudState st;
    private final JsonArray feedbacks = new JsonArray();
    /** Packages published as forced updates (suggest 10). */
    private final java.util.Set<String> forced = new java.util.HashSet<>();
    /** Seconds a camera takes to install a package, published as ?updateTime=N (reported as bigUpdateTime and smallUpdateTime). */
    private final java.util.Map<String, Long> installTimes = new java.util.HashMap<>();
    /** A user's cloud album, newest first: the pictures (img/) and videos (video/) uploaded with the user's token (uploads name no camera, so every camera uuid reads it). */
    private final Map<Long, List<JsonObject>> album = new HashMap<>();
    /** Album items a user has not listed yet. */
    private final Map<Long, Integer> unread = new HashMap<>();
    /** Auto-report switch per "userId/uuid". */
    private final Map<String, Integer> autoReport = new HashMap<>();

    CloudServices(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.routes.put("/api/v1/update/check", this::updateCheck);
        s.prefixRoutes.put("/update/", this::updateFiles);
        s.routes.put("/api/v1/storage/uptoken", this::upToken);
        s.prefixRoutes.put("/storage/", r -> storage(r, "storage/"));
        s.prefixRoutes.put("/storage-test/", r -> storage(r, "storage-test/"));
        s.routes.put("/staticData/api/v1/region/searchIp", this::region);
        s.routes.put("/api/v1/statistic/function", r -> keep(r, "function"));
        s.routes.put("/api/v1/statistic/count", r -> keep(r, "count"));
        s.routes.put("/api/v1/collect/event", r -> keep(r, "event"));
        s.routes.put("/api/v1/collect/device4gEvent", r -> keep(r, "device4gEvent"));
        s.routes.put("/api/v1/collect/device4gLog", r -> keep(r, "device4gLog"));
        s.routes.put("/standin/kept", r -> st.keptOf(r.str("kind")));
        s.routes.put("/api/v1/feedback/types", r -> {
            JsonObject o = new JsonObject();
            o.add("data", st.catalogList("feedbackTypes"));
            return o;
        });
        s.routes.put("/api/v1/feedback/submit", this::feedbackSubmit);
        s.routes.put("/api/v1/feedback/list", this::feedbackList);
        s.routes.put("/api/v1/feedback/reply", this::feedbackReply);
        s.routes.put("/api/v1/feedback/read", r -> new JsonObject());
        // the online help, online service and website pages: the catalog's "helpPages" {help, service, website}
        for (String page : new String[]{"help", "service", "website"}) {
            s.routes.put("/" + page, r -> {
                JsonObject pages = st.catalog.has("helpPages") ? st.catalog.getAsJsonObject("helpPages") : new JsonObject();
                if (!pages.has(page)) {
                    throw new ApiError(CloudStandIn.NONE_EXIST, "no such page");
                }
                CloudStandIn.send(r.ex, 200, "text/html;charset=utf-8", pages.get(page).getAsString().getBytes(StandardCharsets.UTF_8));
                return null;
            });
        }
        // ads: the stand-in has none to place
        s.routes.put("/api/v1/ad/bootScreen", r -> new JsonObject());
        s.routes.put("/api/v1/cloudalbum/list", this::albumList);
        s.routes.put("/api/v1/cloudalbum/delete", r -> albumDelete(r, "ids", "id"));
        s.routes.put("/api/v1/cloudalbum/newMsg", r -> {
            JsonObject o = new JsonObject();
            synchronized (album) {
                o.addProperty("unReadCount", unread.getOrDefault(r.needUser().id, 0));
            }
            return o;
        });
        s.routes.put("/api/v1/cloudalbum/collections/query", this::collections);
        s.routes.put("/api/v1/cloudalbum/collections/delete", r -> albumDelete(r, "storyIds", "day"));
        s.routes.put("/api/v1/traffic/rules", r -> data(catalogMap("trafficRules").get(r.str("areaCode"))));
        s.routes.put("/api/v1/traffic/carBrands", r -> data(st.catalogList("carBrands")));
        s.routes.put("/api/v1/traffic/autoReport", r -> {
            JsonObject o = new JsonObject();
            synchronized (autoReport) {
                o.addProperty("status", autoReport.getOrDefault(r.needUser().id + "/" + r.str("uuid"), 0));
            }
            return o;
        });
        s.routes.put("/api/v1/traffic/autoReport/set", r -> {
            synchronized (autoReport) {
                autoReport.put(r.needUser().id + "/" + r.str("uuid"), (int) r.num("status", 0));
            }
            return new JsonObject();
        });
        // violation orders are placed with a paid agency service that is not to be had here: the list stays empty
        s.routes.put("/api/v1/traffic/violationOrders", r -> {
            r.needUser();
            return CloudStandIn.page(new JsonArray(), r);
        });
        s.routes.put("/api/v1/resource/check", this::resource);
        s.routes.put("/weather/now", r -> {
            JsonElement w = catalogMap("weather").get(r.str("city"));
            if (w == null) {
                throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no weather for " + r.str("city"));
            }
            return w;
        });
    }

    private static JsonObject data(JsonElement list) {
        JsonObject o = new JsonObject();
        o.add("data", list == null ? new JsonArray() : list);
        return o;
    }

    /** An object of the catalog, or an empty one. */
    private JsonObject catalogMap(String name) {
        JsonElement e = st.catalog.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static int[] ver(String v) {
        String[] a = v.replaceAll("[^0-9.]", "").split("\\.");
        int[] n = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            n[i] = a[i].isEmpty() ? 0 : Integer.parseInt(a[i]);
        }
        return n;
    }

    static boolean lower(String v1, String v2) {
        int[] a = ver(v1), b = ver(v2);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The newest published package of a model, or null. */
    private String[] newest(String model) {
        String[] best = null;
        for (String[] p : st.packages()) {
            if (p[0].equalsIgnoreCase(model) && (best == null || lower(best[1], p[1]))) {
                best = p;
            }
        }
        return best;
    }

    private JsonObject packageJson(Req r, String[] p) throws Exception {
        File f = new File(st.dir, "update/" + p[2]);
        JsonObject o = new JsonObject();
        o.addProperty("model", p[0]);
        o.addProperty("version", p[1]);
        o.addProperty("fileName", p[2]);
        o.addProperty("downloadUrl", r.base + "/update/" + java.net.URLEncoder.encode(p[2], "UTF-8").replace("+", "%20"));
        o.addProperty("fileSize", f.length());
        o.addProperty("md5Code", CloudStandIn.md5(f));
        o.addProperty("suggest", forced.contains(p[2]) ? 10 : 0);
        o.addProperty("bigUpdateTime", installTimes.getOrDefault(p[2], 0L));
        o.addProperty("smallUpdateTime", installTimes.getOrDefault(p[2], 0L));
        return o;
    }

    /** For each {model, version} asked, the newest published package of that model. */
    private JsonElement updateCheck(Req r) throws Exception {
        JsonArray out = new JsonArray();
        JsonElement data = r.p.get("data");
        if (data == null || !data.isJsonArray()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no data");
        }
        for (JsonElement e : data.getAsJsonArray()) {
            JsonElement m = e.isJsonObject() ? e.getAsJsonObject().get("model") : null;
            String[] p = m == null || m.isJsonNull() ? null : newest(m.getAsString());
            if (p != null) {
                out.add(packageJson(r, p));
            }
        }
        return out;
    }

    /** GET a package or fw_version.xml (the list of newest packages); PUT publishes a package, ?suggest=10 as a forced update; DELETE withdraws it. */
    private JsonElement updateFiles(Req r) throws Exception {
        String name = r.path.substring("/update/".length());
        if (name.equals("fw_version.xml") && r.method.equals("GET")) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<fw_version>\n");
            for (String[] p : st.packages()) {
                if (p[2].equals(newest(p[0])[2])) {
                    JsonObject o = packageJson(r, p);
                    sb.append(String.format("  <item model=\"%s\" version=\"%s\" url=\"%s\" size=\"%d\" md5=\"%s\"/>\n",
                            p[0], p[1], o.get("downloadUrl").getAsString(), o.get("fileSize").getAsLong(), o.get("md5Code").getAsString()));
                }
            }
            CloudStandIn.send(r.ex, 200, "text/xml;charset=utf-8", sb.append("</fw_version>\n").toString().getBytes(StandardCharsets.UTF_8));
            return null;
        }
        File f = s.dataFile("update/" + name);
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            if (name.lastIndexOf('_') <= 0 || name.contains("/")) {
                throw new ApiError(CloudStandIn.UNKNOWN_ERR, "name a package MODEL_VERSION[.ext]");
            }
            Files.write(f.toPath(), r.raw);
            installTimes.put(name, r.num("updateTime", 0));
            if (r.num("suggest", 0) == 10) {
                forced.add(name);
            } else {
                forced.remove(name);
            }
            return new JsonObject();
        }
        if (r.method.equals("DELETE")) {
            Files.deleteIfExists(f.toPath());
            installTimes.remove(name);
            forced.remove(name);
            return new JsonObject();
        }
        CloudStandIn.sendFile(r.ex, f);
        return null;
    }

    /** Tokens are plain JSON fields of the answer, beside the envelope. */
    private JsonElement upToken(Req r) throws Exception {
        String scope = r.user == null ? "anonymous" : "user-" + r.user.id;
        JsonObject o = CloudStandIn.envelope(0, new JsonObject());
        o.addProperty("other_uptoken", st.issueUpToken(scope + "/other"));
        o.addProperty("video_uptoken", st.issueUpToken(scope + "/video"));
        CloudStandIn.reply(r.ex, 200, o);
        return null;
    }

    /** PUT keeps a file (an issued upload token needed), GET serves it back. */
    private JsonElement storage(Req r, String root) throws Exception {
        String rel = r.path.substring(1);
        File f = s.dataFile(rel);
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            String auth = r.ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("UpToken ") ? auth.substring(8).trim() : null;
            if (!st.validUpToken(token)) {
                JsonObject err = CloudStandIn.envelope(CloudStandIn.UNKNOWN_ERR, new com.google.gson.JsonPrimitive("bad upload token"));
                CloudStandIn.reply(r.ex, 401, err);
                return null;
            }
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), r.raw);
            String key = rel.substring(root.length());
            long uid = tokenUser(token);
            if (uid != 0 && (key.startsWith("img/") || key.startsWith("video/"))) {
                addToAlbum(uid, r.base + "/" + rel, key.startsWith("video/") ? 2 : 1);
            }
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("url", r.base + "/" + rel);
            o.addProperty("size", r.raw.length);
            return o;
        }
        CloudStandIn.sendFile(r.ex, f);
        return null;
    }

    /** The user an upload token was issued to (its policy's scope "user-ID/..."), or 0. */
    private static long tokenUser(String token) {
        try {
            String policy = new String(Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1)), StandardCharsets.UTF_8);
            String scope = JsonParser.parseString(policy).getAsJsonObject().get("scope").getAsString();
            return scope.startsWith("user-") ? Long.parseLong(scope.substring(5, scope.indexOf('/'))) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** An album item as the app reads it: content is a JSON string {url, resType (1 picture, 2 video), latitude, longitude}; dated now, or at standin.cloud.albumtime (ms) when set (an earlier day's pictures). */
    private void addToAlbum(long uid, String url, int resType) {
        long now = Long.getLong("standin.cloud.albumtime", System.currentTimeMillis());
        JsonObject content = new JsonObject();
        content.addProperty("url", url);
        content.addProperty("resType", resType);
        content.addProperty("latitude", 0);
        content.addProperty("longitude", 0);
        JsonObject it = new JsonObject();
        it.addProperty("id", st.nextId());
        it.addProperty("commitDate", now);
        it.addProperty("reportTime", now);
        it.addProperty("day", now / 86400000L);
        it.addProperty("resType", resType);
        it.addProperty("content", content.toString());
        synchronized (album) {
            album.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, it);
            unread.merge(uid, 1, Integer::sum);
        }
    }

    /** The user's pictures (alarmType 74, snapshots) or videos (any other type, emergency files), paged; listing reads them. */
    private JsonElement albumList(Req r) throws ApiError {
        long uid = r.needUser().id;
        int resType = r.num("alarmType", 0) == 74 ? 1 : 2;
        JsonArray out = new JsonArray();
        synchronized (album) {
            album.getOrDefault(uid, new ArrayList<>()).stream().filter(it -> it.get("resType").getAsInt() == resType).forEach(out::add);
            unread.remove(uid);
        }
        return CloudStandIn.page(out, r);
    }

    /** Removes the user's items whose field (id, or day for a collection) is in the list param. */
    private JsonElement albumDelete(Req r, String param, String field) throws ApiError {
        long uid = r.needUser().id;
        JsonElement ids = r.p.get(param);
        if (ids == null || !ids.isJsonArray()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no " + param);
        }
        synchronized (album) {
            album.getOrDefault(uid, new ArrayList<>()).removeIf(it -> ids.getAsJsonArray().contains(it.get(field)));
        }
        return new JsonObject();
    }

    /** The user's pictures by day, newest first: a collection's storyId is its day. */
    private JsonElement collections(Req r) throws ApiError {
        long uid = r.needUser().id;
        Map<Long, JsonObject> days = new java.util.LinkedHashMap<>();
        synchronized (album) {
            for (JsonObject it : album.getOrDefault(uid, new ArrayList<>())) {
                if (it.get("resType").getAsInt() != 1) {
                    continue;
                }
                String url = JsonParser.parseString(it.get("content").getAsString()).getAsJsonObject().get("url").getAsString();
                JsonObject c = days.computeIfAbsent(it.get("day").getAsLong(), d -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("storyId", d);
                    o.addProperty("coverUrl", url);
                    o.addProperty("addr", "");
                    o.add("lastImageShowList", new JsonArray());
                    return o;
                });
                c.addProperty("startTime", it.get("commitDate").getAsLong());
                if (c.getAsJsonArray("lastImageShowList").size() < 4) {
                    c.getAsJsonArray("lastImageShowList").add(url);
                }
            }
        }
        JsonArray out = new JsonArray();
        days.values().forEach(out::add);
        return CloudStandIn.page(out, r);
    }

    /** The catalog's "resources" package of the asked resourceType, or none (resourceStatus 0); a path starting with "/" is on this server. */
    private JsonElement resource(Req r) {
        for (JsonElement e : st.catalogList("resources")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("resourceType").getAsLong() == r.num("resourceType", -1)) {
                o = o.deepCopy();
                if (o.get("url").getAsString().startsWith("/")) {
                    o.addProperty("url", r.base + o.get("url").getAsString());
                }
                return o;
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("resourceType", r.num("resourceType", -1));
        none.addProperty("resourceStatus", 0);
        return none;
    }

    /** The region an operator entered for the caller's address (catalog "regions", or its "default"). */
    private JsonElement region(Req r) throws ApiError {
        String ip = r.ex.getRemoteAddress().getAddress().getHostAddress();
        JsonElement regions = st.catalog.get("regions");
        JsonElement reg = null;
        if (regions != null && regions.isJsonObject()) {
            reg = regions.getAsJsonObject().has(ip) ? regions.getAsJsonObject().get(ip) : regions.getAsJsonObject().get("default");
        }
        if (reg == null || !reg.isJsonObject()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no region known for " + ip);
        }
        return reg;
    }

    private JsonElement keep(Req r, String kind) {
        JsonObject item = new JsonObject();
        item.addProperty("time", System.currentTimeMillis());
        item.addProperty("userId", r.user == null ? 0 : r.user.id);
        item.add("body", r.p);
        st.keep(kind, item);
        return new JsonObject();
    }

    private JsonObject msg(long feedbackId, String text, CloudState.User u) {
        JsonObject m = new JsonObject();
        m.addProperty("id", st.nextId());
        m.addProperty("feedbackId", feedbackId);
        m.addProperty("msg", text);
        m.addProperty("commitDate", System.currentTimeMillis());
        m.addProperty("unread", false);
        if (u != null) {
            JsonObject uj = new JsonObject();
            uj.addProperty("id", u.id);
            uj.addProperty("nickName", u.nickName);
            uj.addProperty("coverPath", u.coverPath);
            m.add("user", uj);
        }
        return m;
    }

    private JsonObject feedback(long id) throws ApiError {
        for (JsonElement e : feedbacks) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no such feedback");
    }

    private JsonElement feedbackSubmit(Req r) {
        synchronized (feedbacks) {
            JsonObject f = r.p.deepCopy();
            long id = st.nextId();
            f.addProperty("id", id);
            f.addProperty("userId", r.user == null ? 0 : r.user.id);
            // the submitted text is the thread's opening (the app shows it from the feedback), not a message of it
            f.add("msgs", new JsonArray());
            feedbacks.add(f);
            System.out.println("[cloud] feedback " + id + ": " + r.str("content"));
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            return o;
        }
    }

    private JsonElement feedbackList(Req r) throws ApiError {
        synchronized (feedbacks) {
            return CloudStandIn.page(feedback(r.num("feedbackId", -1)).getAsJsonArray("msgs"), r);
        }
    }

    private JsonElement feedbackReply(Req r) throws ApiError {
        synchronized (feedbacks) {
            JsonObject f = feedback(r.num("feedbackId", -1));
            JsonObject m = msg(f.get("id").getAsLong(), r.str("msg"), r.user);
            f.getAsJsonArray("msgs").add(m);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsLong());
            return o;
        }
    }
}
