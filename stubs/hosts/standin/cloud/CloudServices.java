// Stand-in for the app's cloud server (not to be had): update check and packages, upload tokens and storage, region by IP, statistics and log uploads, feedback, ads (none).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

class CloudServices {
    private final CloudStandIn s;
    private final CloudState st;
    private final JsonArray feedbacks = new JsonArray();
    /** Packages published as forced updates (suggest 10). */
    private final java.util.Set<String> forced = new java.util.HashSet<>();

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
        // ads: the stand-in has none to place
        s.routes.put("/api/v1/ad/bootScreen", r -> new JsonObject());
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
        o.addProperty("downloadUrl", r.base + "/update/" + p[2]);
        o.addProperty("fileSize", f.length());
        o.addProperty("md5Code", CloudStandIn.md5(f));
        o.addProperty("suggest", forced.contains(p[2]) ? 10 : 0);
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

    /** GET a package or fw_version.xml (the list of newest packages); PUT publishes a package, ?suggest=10 as a forced update. */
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
            if (r.num("suggest", 0) == 10) {
                forced.add(name);
            } else {
                forced.remove(name);
            }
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
            JsonObject o = new JsonObject();
            o.addProperty("key", rel.substring(root.length()));
            o.addProperty("url", r.base + "/" + rel);
            o.addProperty("size", r.raw.length);
            return o;
        }
        CloudStandIn.sendFile(r.ex, f);
        return null;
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
            JsonArray msgs = new JsonArray();
            msgs.add(msg(id, r.str("content"), r.user));
            f.add("msgs", msgs);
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
