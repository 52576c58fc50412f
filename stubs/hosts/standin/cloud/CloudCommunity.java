// Stand-in for the app's cloud server (not to be had): the community paths (stories published by users, feeds, likes, collections, comments, follows, votes, event entries, letters to the staff).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

/**
 * Stories are the app's Resfrag objects as it published them, given an id, author and date; feeds
 * list the public ones newest first (the popular list, type 2, most liked and commented first; paged
 * by startId or pageNum). Likes, collections (enshrine),
 * comments (with their likes) and follows are kept per user. Topics, banners, activities and news come from the
 * catalog (lists "topics", "banners", "activities" (type 1), "entrances" (type 2), "news"); its "stories" (with their comments)
 * are published at start. A story's vote (items numbered, open 7 days) takes one vote per user.
 * Event entries are stories with an eventId that only their author sees (status 7: sent for review).
 * Letters: each user's conversation with the staff (source 2 = from the user).
 */
class CloudCommunity {
    private static final String S = "/api/v1/story/";
    private static final Pattern FRAG = Pattern.compile("/api/v1/story/frag/(\\d+)(/exist|/view|/fav)?");
    private static final Pattern COMMENT = Pattern.compile("/api/v1/story/comment/(\\d+)(/fav)?");
    static final int FRAG_NO_EXIST = 0x030001;
    static final int LETTER_EMPTY = 0x033001;
    private final CloudStandIn s;
    private final CloudState st;
    private final Map<Long, JsonObject> frags = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> likes = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> commentLikes = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> enshrines = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> follows = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> voters = new LinkedHashMap<>();
    private final Map<Long, JsonArray> letters = new LinkedHashMap<>();

    CloudCommunity(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        seed();
        s.routes.put(S + "frag/add", r -> idOf(publish(r.needUser(), r.p.deepCopy(), 0)));
        s.routes.put(S + "event/create", this::eventCreate);
        s.routes.put(S + "event/update", r -> eventEdit(r, false));
        s.routes.put(S + "event/audit", r -> eventEdit(r, true));
        s.routes.put(S + "vote", this::vote);
        s.routes.put(S + "privateMsg", this::letters);
        s.routes.put(S + "replyMsg", this::letter);
        s.routes.put(S + "list", r -> feed(r, f -> true));
        s.routes.put(S + "listByLocation", r -> feed(r, f -> r.str("city").equals(str(f, "cityName"))));
        s.routes.put(S + "listByTopic", this::topicFeed);
        s.routes.put(S + "attentionShare", r -> {
            Set<Long> mine = set(follows, r.needUser().id);
            return feed(r, f -> mine.contains(author(f)));
        });
        s.routes.put(S + "userFrags", r -> feed(r, f -> author(f) == r.num("userId", -1)));
        s.routes.put(S + "userEnshrines", r -> {
            Set<Long> mine = set(enshrines, r.num("userId", -1));
            return feed(r, f -> mine.contains(id(f)));
        });
        s.routes.put(S + "userFragCount", r -> count(feedList(f -> author(f) == r.num("userId", -1), null).size()));
        s.routes.put(S + "userEnshrineCount", r -> count(set(enshrines, r.num("userId", -1)).size()));
        s.routes.put(S + "enshrine", this::enshrine);
        s.routes.put(S + "comments", this::comments);
        s.routes.put(S + "comment/replies", this::replies);
        s.routes.put(S + "report", r -> report(r, "fragId"));
        s.routes.put(S + "comment/report", r -> report(r, "commentId"));
        s.routes.put(S + "topics", r -> st.catalogList("topics"));
        s.prefixRoutes.put(S + "frag/", this::frag);
        s.prefixRoutes.put(S + "comment/", this::comment);
        s.routes.put("/story", this::storyPage);
        s.routes.put("/api/v1/square/banner", this::banners);
        s.routes.put("/api/v1/square/activities", r -> listOf(r.num("type", 1) == 2 ? "entrances" : "activities"));
        s.routes.put("/api/v1/square/news", r -> listOf("news"));
        s.routes.put("/api/v1/attention/add", r -> follow(r, true));
        s.routes.put("/api/v1/attention/cancel", r -> follow(r, false));
        s.routes.put("/api/v1/attention/follows", r -> people(r, false));
        s.routes.put("/api/v1/attention/fans", r -> people(r, true));
        s.routes.put("/api/v1/attention/count", this::followCount);
        s.routes.put("/api/v1/attention/recommend", this::recommend);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static long id(JsonObject f) {
        return f.get("id").getAsLong();
    }

    private static long author(JsonObject f) {
        return f.getAsJsonObject("user").get("id").getAsLong();
    }

    private static Set<Long> set(Map<Long, Set<Long>> m, long key) {
        synchronized (m) {
            return new HashSet<>(m.computeIfAbsent(key, k -> new HashSet<>()));
        }
    }

    private static boolean toggle(Map<Long, Set<Long>> m, long key, long value, boolean add) {
        synchronized (m) {
            Set<Long> v = m.computeIfAbsent(key, k -> new HashSet<>());
            return add ? v.add(value) : v.remove(value);
        }
    }

    private static JsonObject count(long n) {
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        return o;
    }

    private JsonObject listOf(String name) {
        JsonObject o = new JsonObject();
        o.add("data", st.catalogList(name));
        return o;
    }

    /** The catalog's banners, a cover under /storage/ given as its full address. */
    private JsonObject banners(Req r) {
        JsonObject o = new JsonObject();
        o.add("data", st.catalogList("banners").deepCopy());
        for (JsonElement e : o.getAsJsonArray("data")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "coverPath").startsWith("/")) {
                b.addProperty("coverPath", r.base + str(b, "coverPath"));
            }
        }
        return o;
    }

    private JsonObject authorJson(CloudState.User u) {
        JsonObject a = new JsonObject();
        a.addProperty("id", u.id);
        a.addProperty("serverUserId", u.id);
        a.addProperty("nickName", u.nickName);
        a.addProperty("name", u.nickName);
        a.addProperty("coverPath", u.coverPath);
        return a;
    }

    /** The catalog's stories, oldest first an hour apart, each comment given an id. */
    private void seed() {
        JsonArray list = st.catalogList("stories");
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            JsonObject f = list.get(i).getAsJsonObject().deepCopy();
            long id = st.nextId();
            f.addProperty("id", id);
            f.addProperty("commitDate", now - (list.size() - i) * 3600_000L);
            f.addProperty("status", 0);
            f.addProperty("favCount", 0);
            f.addProperty("showViewedCount", 0);
            JsonArray comments = f.has("comments") ? f.getAsJsonArray("comments") : new JsonArray();
            for (JsonElement e : comments) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("id", st.nextId());
                c.addProperty("fragId", id);
                c.addProperty("parentId", 0);
                c.addProperty("replyNum", 0);
                c.addProperty("likeNum", 0);
                c.addProperty("commitDate", now);
            }
            f.add("comments", comments);
            f.addProperty("commentCount", comments.size());
            frags.put(id, f);
        }
    }

    private static JsonObject idOf(JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(f));
        return o;
    }

    /** Keeps a story by the user, its topics named, its vote items numbered and the vote open for 7 days. */
    private JsonObject publish(CloudState.User u, JsonObject f, int status) {
        long now = System.currentTimeMillis();
        synchronized (frags) {
            long id = st.nextId();
            f.addProperty("id", id);
            f.add("user", authorJson(u));
            f.addProperty("commitDate", now);
            f.addProperty("status", status);
            f.addProperty("favCount", 0);
            f.addProperty("commentCount", 0);
            f.addProperty("showViewedCount", 0);
            f.add("comments", new JsonArray());
            JsonArray named = new JsonArray();
            for (JsonElement t : st.catalogList("topics")) {
                if (f.has("topicIds") && f.get("topicIds").isJsonArray() && f.getAsJsonArray("topicIds").contains(t.getAsJsonObject().get("id"))) {
                    JsonObject n = new JsonObject();
                    n.add("topicId", t.getAsJsonObject().get("id"));
                    n.add("topicName", t.getAsJsonObject().get("title"));
                    named.add(n);
                }
            }
            f.add("topics", named);
            if (f.has("vote") && f.get("vote").isJsonObject()) {
                JsonObject v = f.getAsJsonObject("vote");
                v.addProperty("id", st.nextId());
                v.addProperty("endTime", now + 7 * 24 * 3600_000L);
                for (JsonElement e : v.getAsJsonArray("items")) {
                    e.getAsJsonObject().addProperty("id", st.nextId());
                    e.getAsJsonObject().addProperty("num", 0);
                }
            }
            frags.put(id, f);
        }
        System.out.println("[cloud] story " + f.get("id") + " by " + u.loginName + ": " + str(f, "title"));
        return f;
    }

    /** An event entry: the submitted story, with eventId; status 7 when sent for review at once. */
    private JsonElement eventCreate(Req r) throws ApiError {
        JsonObject f = r.p.getAsJsonObject("resfrag").deepCopy();
        f.addProperty("eventId", r.num("eventId", 0));
        return idOf(publish(r.needUser(), f, str(f, "status").equals("7") ? 7 : 0));
    }

    /** The author's entry takes the submitted story's texts and media; audit sends it for review. */
    private JsonElement eventEdit(Req r, boolean audit) throws ApiError {
        JsonObject f = frag(r.num("id", -1));
        if (!f.has("eventId") || author(f) != r.needUser().id) {
            throw new ApiError(FRAG_NO_EXIST, "no such entry of yours");
        }
        JsonObject in = r.p.getAsJsonObject("resfrag");
        synchronized (f) {
            for (String k : new String[]{"title", "des", "coverPath", "resobjs", "location", "cityName", "permissionType"}) {
                if (in.has(k)) {
                    f.add(k, in.get(k));
                }
            }
            if (audit) {
                f.addProperty("status", 7);
            }
        }
        return new JsonObject();
    }

    /**
     * Public stories (and the caller's own) that pass the filter, newest first, below startId if given; the
     * popular list (type 2) most liked and commented first, after the startId story.
     */
    private List<JsonObject> feedList(Predicate<JsonObject> filter, Req r) {
        long me = r == null || r.user == null ? -1 : r.user.id;
        long startId = r == null ? 0 : r.num("startId", 0);
        boolean popular = r != null && r.num("type", 1) == 2;
        Set<Long> liked = set(likes, me), kept = set(enshrines, me);
        List<JsonObject> list = new ArrayList<>();
        synchronized (frags) {
            for (JsonObject f : frags.values()) {
                boolean visible = str(f, "permissionType").equals("1") || f.has("eventId") ? author(f) == me : true;
                if (visible && filter.test(f) && (popular || startId <= 0 || id(f) < startId)) {
                    JsonObject c = f.deepCopy();
                    c.addProperty("enshrineByMe", kept.contains(id(f)));
                    c.addProperty("favByMe", liked.contains(id(f)));
                    list.add(0, c);
                }
            }
        }
        if (popular) {
            list.sort(Comparator.comparingLong(f -> -f.get("favCount").getAsLong() - f.get("commentCount").getAsLong()));
            for (int i = 0; i < list.size() && startId > 0; i++) {
                if (id(list.get(i)) == startId) {
                    return list.subList(i + 1, list.size());
                }
            }
        }
        return list;
    }

    private JsonElement feed(Req r, Predicate<JsonObject> filter) {
        JsonArray all = new JsonArray();
        for (JsonObject f : feedList(filter, r)) {
            all.add(f);
        }
        return CloudStandIn.page(all, r);
    }

    /** A topic's stories, with the topic's header: title, des, coverPath, viewCount (catalog) and storyCount. */
    private JsonElement topicFeed(Req r) {
        long id = r.num("id", -1);
        Predicate<JsonObject> inTopic = f -> f.has("topicIds") && f.get("topicIds").toString().matches(".*[\\[,]" + id + "[,\\]].*");
        JsonObject o = (JsonObject) feed(r, inTopic);
        for (JsonElement e : st.catalogList("topics")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                for (String k : new String[]{"title", "des", "coverPath", "viewCount"}) {
                    o.add(k, e.getAsJsonObject().get(k));
                }
            }
        }
        o.addProperty("storyCount", feedList(inTopic, null).size());
        return o;
    }

    private JsonObject frag(long id) throws ApiError {
        synchronized (frags) {
            JsonObject f = frags.get(id);
            if (f == null) {
                throw new ApiError(FRAG_NO_EXIST, "no such story");
            }
            return f;
        }
    }

    private static void bump(JsonObject f, String field, int by) {
        synchronized (f) {
            f.addProperty(field, Math.max(0, f.get(field).getAsLong() + by));
        }
    }

    /** story/frag/ID: GET the story, DELETE it (author only); /exist, /view (counts a view), /fav (POST like, DELETE unlike). */
    private JsonElement frag(Req r) throws Exception {
        Matcher m = FRAG.matcher(r.path);
        if (!m.matches()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "unknown path " + r.path);
        }
        long id = Long.parseLong(m.group(1));
        JsonObject f = frag(id);
        String op = m.group(2) == null ? "" : m.group(2);
        switch (op) {
            case "/exist":
                return new JsonObject();
            case "/view": {
                bump(f, "showViewedCount", 1);
                JsonObject o = CloudStandIn.envelope(0, count(f.get("showViewedCount").getAsLong()));
                o.addProperty("count", f.get("showViewedCount").getAsLong());
                CloudStandIn.reply(r.ex, 200, o);
                return null;
            }
            case "/fav": {
                boolean add = !r.method.equals("DELETE");
                if (toggle(likes, r.needUser().id, id, add)) {
                    bump(f, "favCount", add ? 1 : -1);
                }
                return count(f.get("favCount").getAsLong());
            }
            default:
                if (r.method.equals("DELETE")) {
                    if (author(f) != r.needUser().id) {
                        throw new ApiError(CloudStandIn.UNKNOWN_ERR, "not your story");
                    }
                    synchronized (frags) {
                        frags.remove(id);
                    }
                    return new JsonObject();
                }
                synchronized (f) {
                    return f.deepCopy();
                }
        }
    }

    /** The share page of a public story (/story?id=ID): its title, text, author, pictures and comments. */
    private JsonElement storyPage(Req r) throws Exception {
        JsonObject f = frag(r.num("id", -1));
        if (str(f, "permissionType").equals("1") || f.has("eventId")) {
            throw new ApiError(FRAG_NO_EXIST, "no such story");
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        synchronized (f) {
            b.append(html(str(f, "title"))).append("</title></head><body><h1>").append(html(str(f, "title")))
                    .append("</h1><p>").append(html(str(f, "des"))).append("</p><p>")
                    .append(html(str(f.getAsJsonObject("user"), "nickName"))).append(" · ").append(html(str(f, "location"))).append("</p>");
            for (JsonElement e : f.has("resobjs") && f.get("resobjs").isJsonArray() ? f.getAsJsonArray("resobjs") : new JsonArray()) {
                b.append("<img src=\"/storage/").append(html(str(e.getAsJsonObject(), "remotePath"))).append("\">");
            }
            for (JsonElement e : f.getAsJsonArray("comments")) {
                b.append("<p>").append(html(str(e.getAsJsonObject().getAsJsonObject("user"), "name"))).append(": ")
                        .append(html(str(e.getAsJsonObject(), "comment"))).append("</p>");
            }
        }
        CloudStandIn.send(r.ex, 200, "text/html;charset=utf-8", b.append("</body></html>").toString().getBytes("UTF-8"));
        return null;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonElement enshrine(Req r) throws ApiError {
        long id = r.num("fragId", -1);
        frag(id);
        toggle(enshrines, r.needUser().id, id, !r.str("add").equals("false"));
        return new JsonObject();
    }

    /**
     * With a "comment" text it adds one (a reply when commentId names the comment answered: it joins
     * that comment's top-level thread, with replyUser and replyId); without, lists a story's
     * top-level comments, each with its replies (subComment).
     */
    private JsonElement comments(Req r) throws ApiError {
        JsonObject f = frag(r.num("fragId", -1));
        if (r.str("comment").isEmpty()) {
            JsonArray top = new JsonArray();
            Set<Long> liked = set(commentLikes, r.user == null ? -1 : r.user.id);
            synchronized (f) {
                for (JsonElement e : f.getAsJsonArray("comments")) {
                    if (e.getAsJsonObject().get("parentId").getAsLong() == 0) {
                        JsonObject c = e.getAsJsonObject().deepCopy();
                        c.addProperty("favByMe", liked.contains(c.get("id").getAsLong()));
                        c.add("subComment", repliesTo(f, c.get("id").getAsLong(), 0, liked));
                        top.add(c);
                    }
                }
            }
            return CloudStandIn.page(top, r);
        }
        CloudState.User u = r.needUser();
        long to = r.num("commentId", 0);
        JsonObject c = new JsonObject();
        c.addProperty("id", st.nextId());
        c.addProperty("fragId", id(f));
        c.addProperty("parentId", to);
        c.addProperty("replyNum", 0);
        c.addProperty("likeNum", 0);
        c.addProperty("comment", r.str("comment"));
        c.addProperty("commitDate", System.currentTimeMillis());
        c.add("user", authorJson(u));
        synchronized (f) {
            JsonObject answered = null, top = null;
            for (JsonElement e : f.getAsJsonArray("comments")) {
                answered = e.getAsJsonObject().get("id").getAsLong() == to ? e.getAsJsonObject() : answered;
            }
            if (to > 0 && answered == null) {
                throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no such comment");
            }
            if (answered != null) {
                long parent = answered.get("parentId").getAsLong();
                c.addProperty("parentId", parent > 0 ? parent : to);
                c.addProperty("replyId", to);
                c.add("replyUser", answered.get("user"));
                for (JsonElement e : f.getAsJsonArray("comments")) {
                    top = e.getAsJsonObject().get("id").getAsLong() == c.get("parentId").getAsLong() ? e.getAsJsonObject() : top;
                }
                top.addProperty("replyNum", (top.has("replyNum") ? top.get("replyNum").getAsLong() : 0) + 1);
            }
            f.getAsJsonArray("comments").add(c);
        }
        bump(f, "commentCount", 1);
        return c;
    }

    /** The replies in a story to a top-level comment, after lastId, each marked favByMe when liked. */
    private static JsonArray repliesTo(JsonObject f, long parent, long lastId, Set<Long> liked) {
        JsonArray out = new JsonArray();
        for (JsonElement e : f.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsLong() == parent && c.get("id").getAsLong() > lastId) {
                c = c.deepCopy();
                c.addProperty("favByMe", liked.contains(c.get("id").getAsLong()));
                out.add(c);
            }
        }
        return out;
    }

    /**
     * story/comment/ID: POST /fav likes it, DELETE /fav takes the like back (one per user; answers
     * the count); DELETE removes it (its author only), a top-level one with its replies.
     */
    private JsonElement comment(Req r) throws Exception {
        Matcher m = COMMENT.matcher(r.path);
        if (!m.matches()) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "unknown path " + r.path);
        }
        long id = Long.parseLong(m.group(1));
        CloudState.User u = r.needUser();
        synchronized (frags) {
            for (JsonObject f : frags.values()) {
                synchronized (f) {
                    JsonArray all = f.getAsJsonArray("comments");
                    for (int i = 0; i < all.size(); i++) {
                        JsonObject c = all.get(i).getAsJsonObject();
                        if (c.get("id").getAsLong() != id) {
                            continue;
                        }
                        if (m.group(2) != null) {
                            boolean add = !r.method.equals("DELETE");
                            if (toggle(commentLikes, u.id, id, add)) {
                                bump(c, "likeNum", add ? 1 : -1);
                            }
                            return count(c.get("likeNum").getAsLong());
                        }
                        if (!r.method.equals("DELETE") || author(c) != u.id) {
                            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "not your comment");
                        }
                        long parent = c.get("parentId").getAsLong();
                        int removed = 0;
                        for (int k = all.size() - 1; k >= 0; k--) {
                            JsonObject o = all.get(k).getAsJsonObject();
                            if (o.get("id").getAsLong() == id || o.get("parentId").getAsLong() == id) {
                                all.remove(k);
                                removed++;
                            } else if (o.get("id").getAsLong() == parent) {
                                bump(o, "replyNum", -1);
                            }
                        }
                        bump(f, "commentCount", -removed);
                        return new JsonObject();
                    }
                }
            }
        }
        throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no such comment");
    }

    /** Replies to a comment, after lastId. */
    private JsonElement replies(Req r) {
        long parent = r.num("commentId", -1), lastId = r.num("lastId", 0);
        Set<Long> liked = set(commentLikes, r.user == null ? -1 : r.user.id);
        JsonArray out = new JsonArray();
        synchronized (frags) {
            for (JsonObject f : frags.values()) {
                synchronized (f) {
                    out.addAll(repliesTo(f, parent, lastId, liked));
                }
            }
        }
        return CloudStandIn.page(out, r);
    }

    private JsonElement report(Req r, String key) throws ApiError {
        r.needUser();
        JsonObject item = new JsonObject();
        item.addProperty(key, r.num(key, -1));
        item.addProperty("type", r.num("type", 0));
        item.addProperty("userId", r.user.id);
        st.keep("report", item);
        return new JsonObject();
    }

    private JsonElement follow(Req r, boolean add) throws ApiError {
        CloudState.User u = r.needUser();
        long other = r.num("byAttentionId", -1);
        if (st.userById(other) == null) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no such user");
        }
        toggle(follows, u.id, other, add);
        return new JsonObject();
    }

    /** Bare list of {userId, nickName, coverPath, attentionType} (1 = I follow them). */
    private JsonElement people(Req r, boolean fans) throws Exception {
        long uid = r.num("userId", -1);
        List<Long> ids = new ArrayList<>();
        synchronized (follows) {
            for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
                if (fans && e.getValue().contains(uid)) {
                    ids.add(e.getKey());
                }
            }
            if (!fans) {
                ids.addAll(follows.getOrDefault(uid, new HashSet<>()));
            }
        }
        Set<Long> mine = set(follows, r.user == null ? -1 : r.user.id);
        JsonArray all = new JsonArray();
        for (long id : ids) {
            CloudState.User u = st.userById(id);
            if (u != null) {
                JsonObject a = new JsonObject();
                a.addProperty("userId", u.id);
                a.addProperty("nickName", u.nickName);
                a.addProperty("coverPath", u.coverPath);
                a.addProperty("attentionType", mine.contains(u.id) ? 1 : 0);
                all.add(a);
            }
        }
        r.p.addProperty("pageNum", r.num("page_num", 1));
        r.p.addProperty("pageSize", r.num("page_size", 20));
        JsonArray page = CloudStandIn.page(all, r).getAsJsonArray("data");
        CloudStandIn.send(r.ex, 200, "application/json;charset=utf-8", page.toString().getBytes("UTF-8"));
        return null;
    }

    /** Counts as plain top-level fields: fans, attention. */
    private JsonElement followCount(Req r) throws Exception {
        long uid = r.num("userId", -1);
        int fans = 0;
        synchronized (follows) {
            for (Set<Long> v : follows.values()) {
                fans += v.contains(uid) ? 1 : 0;
            }
        }
        JsonObject o = CloudStandIn.envelope(0, new JsonObject());
        o.addProperty("fans", fans);
        o.addProperty("attention", set(follows, uid).size());
        CloudStandIn.reply(r.ex, 200, o);
        return null;
    }

    /** Bare list of up to 10 active users the caller neither is nor follows, newest first. */
    private JsonElement recommend(Req r) throws Exception {
        long me = r.num("userId", -1);
        Set<Long> mine = set(follows, me);
        List<CloudState.User> all;
        synchronized (st) {
            all = new ArrayList<>(st.users.values());
        }
        all.sort((a, b) -> Long.compare(b.id, a.id));
        JsonArray out = new JsonArray();
        for (CloudState.User u : all) {
            if (u.active && u.id != me && !mine.contains(u.id) && out.size() < 10) {
                JsonObject a = authorJson(u);
                a.addProperty("des", u.des);
                a.addProperty("attentionType", 0);
                out.add(a);
            }
        }
        CloudStandIn.send(r.ex, 200, "application/json;charset=utf-8", out.toString().getBytes("UTF-8"));
        return null;
    }

    /** One vote per user while the vote is open; the item's count goes up. */
    private JsonElement vote(Req r) throws ApiError {
        long uid = r.needUser().id, itemId = r.num("itemId", -1);
        synchronized (frags) {
            for (JsonObject f : frags.values()) {
                JsonObject v = f.has("vote") && f.get("vote").isJsonObject() ? f.getAsJsonObject("vote") : null;
                for (JsonElement e : v == null ? new JsonArray() : v.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    if (item.get("id").getAsLong() == itemId) {
                        if (v.get("endTime").getAsLong() < System.currentTimeMillis() || !toggle(voters, v.get("id").getAsLong(), uid, true)) {
                            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "vote closed or already cast");
                        }
                        item.addProperty("num", item.get("num").getAsInt() + 1);
                        return count(item.get("num").getAsLong());
                    }
                }
            }
        }
        throw new ApiError(FRAG_NO_EXIST, "no such vote item");
    }

    /** The user's letters, newest first, paged; totalNum counts them all. */
    private JsonElement letters(Req r) throws ApiError {
        JsonArray newest = new JsonArray();
        synchronized (letters) {
            JsonArray mine = letters.getOrDefault(r.needUser().id, new JsonArray());
            for (int i = mine.size() - 1; i >= 0; i--) {
                newest.add(mine.get(i));
            }
        }
        JsonObject o = CloudStandIn.page(newest, r);
        o.addProperty("totalNum", newest.size());
        return o;
    }

    /** A letter from the user to the staff (source 2); an empty one is refused. */
    private JsonElement letter(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        if (r.str("content").trim().isEmpty()) {
            throw new ApiError(LETTER_EMPTY, "empty letter");
        }
        JsonObject m = new JsonObject();
        m.addProperty("source", 2);
        m.addProperty("type", r.num("type", 1));
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("content", r.str("content"));
        synchronized (letters) {
            letters.computeIfAbsent(u.id, k -> new JsonArray()).add(m);
        }
        return new JsonObject();
    }
}
