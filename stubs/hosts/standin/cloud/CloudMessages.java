// Stand-in for the app's cloud server (not to be had): the system messages to users, which staff post at /standin/message.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.cloud.CloudStandIn.ApiError;
import static standin.cloud.CloudStandIn.Req;

/**
 * POST /standin/message {to (a login name; empty: every user), type, title, detail, msgLink}
 * leaves a message for the user; the app fetches the ones it has not had yet.
 */
class CloudMessages {
    private final CloudStandIn s;
    private final CloudState st;
    private final List<JsonObject> msgs = new ArrayList<>();

    CloudMessages(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.routes.put("/standin/message", this::post);
        s.routes.put("/api/v1/account/newMsg", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("hasNewMsg", !unread(r.needUser(), false).isEmpty());
            return o;
        });
        s.routes.put("/api/v1/message/list", r -> {
            JsonObject o = new JsonObject();
            o.add("data", unread(r.needUser(), true));
            return o;
        });
        s.prefixRoutes.put("/api/v1/message/", this::detail);
    }

    private synchronized JsonElement post(Req r) throws ApiError {
        String to = r.str("to");
        CloudState.User u = to.isEmpty() ? null : st.userByName(to);
        if (!to.isEmpty() && u == null) {
            throw new ApiError(CloudStandIn.NONE_EXIST, "no such account");
        }
        JsonObject m = new JsonObject();
        m.addProperty("msgId", st.nextId());
        m.addProperty("type", r.num("type", 0));
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("status", 0);
        m.addProperty("title", r.str("title"));
        m.addProperty("detail", r.str("detail"));
        m.addProperty("msgLink", r.str("msgLink"));
        m.addProperty("userId", u == null ? 0 : u.id);
        m.add("had", new JsonArray());
        msgs.add(m);
        return m;
    }

    private static boolean isFor(JsonObject m, CloudState.User u) {
        long to = m.get("userId").getAsLong();
        return to == 0 || to == u.id;
    }

    private static JsonObject bare(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("had");
        o.remove("userId");
        return o;
    }

    /** The user's messages not fetched yet; take marks them fetched. */
    private synchronized JsonArray unread(CloudState.User u, boolean take) {
        JsonArray a = new JsonArray();
        for (JsonObject m : msgs) {
            JsonArray had = m.getAsJsonArray("had");
            if (isFor(m, u) && !had.contains(new com.google.gson.JsonPrimitive(u.id))) {
                a.add(bare(m));
                if (take) {
                    had.add(u.id);
                }
            }
        }
        return a;
    }

    private synchronized JsonElement detail(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        for (JsonObject m : msgs) {
            if (m.get("msgId").getAsString().equals(id) && isFor(m, u)) {
                return bare(m);
            }
        }
        throw new ApiError(CloudStandIn.NONE_EXIST, "no such message");
    }
}
