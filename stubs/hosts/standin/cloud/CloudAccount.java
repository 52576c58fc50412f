// Stand-in for the app's cloud server (not to be had): the account paths (codes, register, log-in, sessions, passwords, profile, avatar, close, terms, map data authorization).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static standin.cloud.CloudStandIn.*;

/**
 * Account paths under /api/v1/account. E-mail accounts are active once the link mailed at
 * registration is followed; phone accounts need the code texted by /account/vcode. Log-in answers
 * the user with a "session" that later calls carry in their Cookie header. Third-party sign-in
 * is a plain stand-in: the account of that uid and kind is made on first use. Staff ban an account
 * from posting until a time at /standin/lock?login=NAME&until=MS; log-in and self answers carry it as lockTime.
 * The terms and privacy pages are the catalog's "policy" (version, links, pages), served under /policy/.
 * Map data authorization (status 2 given, 3 refused, 0 not asked yet; remind days) is kept per user and camera uuid.
 */
class CloudAccount {
    private static final String A = "/api/v1/account/";
    private final CloudStandIn s;
    private final CloudState st;
    private final Map<String, JsonObject> mapAuth = new HashMap<>();

    CloudAccount(CloudStandIn s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.routes.put(A + "vcode", this::vcode);
        s.routes.put(A + "register", this::registerPhone);
        s.routes.put(A + "registerByEmail", this::registerEmail);
        s.routes.put(A + "login", this::login);
        s.routes.put(A + "loginThird", this::loginThird);
        s.routes.put(A + "logout", r -> {
            st.closeSession(r.session);
            return new JsonObject();
        });
        s.routes.put(A + "session", r -> withSession(r.needUser(), r.session));
        s.routes.put(A + "resetPwd", this::resetPhone);
        s.routes.put(A + "resetEmailPwd", this::resetEmail);
        s.routes.put(A + "modifyPwd", this::modifyPwd);
        s.routes.put(A + "close", r -> {
            st.removeUser(r.needUser());
            return new JsonObject();
        });
        s.routes.put(A + "serverTime", r -> serverTime(new JsonObject()));
        s.routes.put(A + "self", r -> userJson(r.needUser()));
        s.routes.put(A + "user", this::queryUser);
        s.routes.put(A + "update", this::update);
        s.routes.put(A + "avatar", this::avatar);
        s.routes.put(A + "pushSwitch", r -> {
            r.needUser().pushSwitch = (int) r.num("pushSwitch", 1);
            return new JsonObject();
        });
        s.routes.put(A + "cancelAuthor", r -> new JsonObject());
        s.routes.put(A + "policy", this::policy);
        s.prefixRoutes.put("/policy/", r -> {
            JsonElement page = policyOf().getAsJsonObject("pages").get(r.path.substring(8));
            if (page == null) {
                throw new ApiError(NONE_EXIST, "no such page");
            }
            send(r.ex, 200, "text/html;charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
            return null;
        });
        s.routes.put("/api/v1/mapugc/checkAuthorized", r -> mapugc(r, false));
        s.routes.put("/api/v1/mapugc/setAuthorized", r -> mapugc(r, true));
        s.routes.put("/standin/mail", r -> st.mailOf(r.str("to")));
        s.routes.put("/standin/lock", r -> {
            CloudState.User u = st.userByName(r.str("login"));
            if (u == null) {
                throw new ApiError(NONE_EXIST, "no such account");
            }
            u.lockUntil = r.num("until", 0);
            return new JsonObject();
        });
        s.routes.put("/standin/confirm", r -> {
            if (!st.confirm(r.str("token"))) {
                throw new ApiError(CloudStandIn.UNKNOWN_ERR, "link expired or unknown");
            }
            return new JsonObject();
        });
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) {
            if (!r.str(k).trim().isEmpty()) {
                return r.str(k).trim();
            }
        }
        return "";
    }

    private static JsonObject serverTime(JsonObject o) {
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }

    /** The user as the app's User model reads it. */
    JsonObject userJson(CloudState.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("serverUserId", u.id);
        o.addProperty("loginName", u.loginName);
        o.addProperty("name", u.name);
        o.addProperty("nickName", u.nickName);
        o.addProperty("phoneNo", u.phoneNo);
        o.addProperty("email", u.email);
        o.addProperty("uid", u.uid);
        o.addProperty("authType", u.authType);
        o.addProperty("coverPath", u.coverPath);
        o.addProperty("des", u.des);
        o.addProperty("location", u.location);
        o.addProperty("sex", u.sex);
        o.addProperty("pushSwitch", u.pushSwitch);
        JsonObject point = new JsonObject();
        point.addProperty("totalPoints", u.points);
        point.addProperty("curWeekPoints", 0);
        o.add("point", point);
        o.addProperty("lockTime", u.lockUntil);
        return serverTime(o);
    }

    private JsonObject withSession(CloudState.User u, String session) {
        JsonObject o = userJson(u);
        o.addProperty("session", session);
        return o;
    }

    private JsonElement vcode(Req r) throws ApiError {
        String to = first(r, "phoneNo", "email", "loginName");
        if (to.isEmpty()) {
            throw new ApiError(0x0001C9, "no phone number");
        }
        st.sendVcode(to);
        return new JsonObject();
    }

    private JsonElement registerPhone(Req r) throws ApiError {
        String phone = first(r, "phoneNo", "loginName");
        if (phone.isEmpty() || r.str("password").isEmpty()) {
            throw new ApiError(NONE_EXIST, "phone number and password needed");
        }
        if (st.userByName(phone) != null) {
            throw new ApiError(REGISTER_EXIST, "account exists");
        }
        if (!st.takeVcode(phone, r.str("vcode"))) {
            throw new ApiError(VCODE_ERR, "wrong verification code");
        }
        CloudState.User u = st.addUser(phone, r.str("password"), -1);
        u.phoneNo = phone;
        u.active = true;
        return userJson(u);
    }

    private JsonElement registerEmail(Req r) throws ApiError {
        String email = first(r, "email", "loginName");
        if (!email.contains("@") || r.str("password").isEmpty()) {
            throw new ApiError(NONE_EXIST, "e-mail address and password needed");
        }
        if (st.userByName(email) != null) {
            throw new ApiError(REGISTER_EXIST, "account exists");
        }
        if (!r.str("vcode").isEmpty() && !st.takeVcode(email, r.str("vcode"))) {
            throw new ApiError(VCODE_ERR, "wrong verification code");
        }
        CloudState.User u = st.addUser(email, r.str("password"), -1);
        u.email = email;
        st.sendConfirm(email, "activate your account", r.base, () -> u.active = true);
        return userJson(u);
    }

    private JsonElement login(Req r) throws ApiError {
        CloudState.User u = st.userByName(r.str("loginName"));
        if (u == null) {
            throw new ApiError(NONE_EXIST, "no such account");
        }
        if (!st.checkPassword(u, r.str("password"))) {
            throw new ApiError(LOGON_AUTH, "wrong password");
        }
        if (!u.active) {
            throw new ApiError(EMAIL_TO_ACTIVATE, "account not activated");
        }
        return withSession(u, st.openSession(u));
    }

    private JsonElement loginThird(Req r) throws ApiError {
        String uid = r.str("uid");
        if (uid.isEmpty()) {
            throw new ApiError(LOGON_AUTH, "no uid");
        }
        String name = "third-" + r.num("authType", 2) + "-" + uid;
        CloudState.User u = st.userByName(name);
        if (u == null) {
            u = st.addUser(name, null, 2);
            u.uid = uid;
            u.nickName = r.str("nickName");
            u.active = true;
        }
        return withSession(u, st.openSession(u));
    }

    private JsonElement resetPhone(Req r) throws ApiError {
        CloudState.User u = st.userByName(r.str("phoneNo"));
        if (u == null) {
            throw new ApiError(NONE_EXIST, "no such account");
        }
        if (!st.takeVcode(u.loginName, r.str("vcode"))) {
            throw new ApiError(VCODE_ERR, "wrong verification code");
        }
        st.setPassword(u, r.str("password"));
        return new JsonObject();
    }

    /** The new password applies once the link mailed to the address is followed. */
    private JsonElement resetEmail(Req r) throws ApiError {
        CloudState.User u = st.userByName(r.str("email"));
        if (u == null) {
            throw new ApiError(NONE_EXIST, "no such account");
        }
        String pwd = r.str("password");
        if (pwd.isEmpty()) {
            throw new ApiError(LOGON_AUTH, "no password");
        }
        st.sendConfirm(u.loginName, "confirm your new password", r.base, () -> {
            st.setPassword(u, pwd);
            u.active = true;
        });
        return new JsonObject();
    }

    private JsonElement modifyPwd(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        if (!st.checkPassword(u, r.str("oldPassword"))) {
            throw new ApiError(LOGON_AUTH, "wrong old password");
        }
        if (r.str("password").isEmpty()) {
            throw new ApiError(LOGON_AUTH, "no password");
        }
        st.setPassword(u, r.str("password"));
        return new JsonObject();
    }

    private JsonElement queryUser(Req r) throws ApiError {
        CloudState.User u = st.userById(r.num("userId", -1));
        if (u == null) {
            throw new ApiError(NONE_EXIST, "no such user");
        }
        JsonObject o = userJson(u);
        o.remove("email");
        o.remove("phoneNo");
        return o;
    }

    private JsonElement update(Req r) throws ApiError {
        CloudState.User u = r.needUser();
        synchronized (st) {
            if (r.p.has("nickName")) u.nickName = r.str("nickName");
            if (r.p.has("name")) u.name = r.str("name");
            if (r.p.has("des")) u.des = r.str("des");
            if (r.p.has("location")) u.location = r.str("location");
            if (r.p.has("sex")) u.sex = (int) r.num("sex", u.sex);
            if (r.p.has("coverPath")) u.coverPath = r.str("coverPath");
        }
        return userJson(u);
    }

    /** The picture is the raw body; it is kept under storage/avatar/ and becomes the cover. */
    private JsonElement avatar(Req r) throws Exception {
        CloudState.User u = r.needUser();
        if (r.raw.length == 0) {
            throw new ApiError(CloudStandIn.UNKNOWN_ERR, "no picture");
        }
        String rel = "storage/avatar/" + u.id + "_" + System.currentTimeMillis() + ".jpg";
        File f = s.dataFile(rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), r.raw);
        u.coverPath = r.base + "/" + rel;
        JsonObject o = new JsonObject();
        o.addProperty("coverPath", u.coverPath);
        return o;
    }

    private JsonObject policyOf() {
        JsonElement p = st.catalog.get("policy");
        return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
    }

    /** The current terms: version and the pages' full links. */
    private JsonElement policy(Req r) {
        JsonObject p = policyOf(), o = new JsonObject();
        o.add("version", p.get("version"));
        o.addProperty("termslink", r.base + p.get("termslink").getAsString());
        o.addProperty("privacylink", r.base + p.get("privacylink").getAsString());
        return o;
    }

    /** data [{uuid, status, remind}]: set keeps each camera's answer; check lists them (status 0 when not asked yet). */
    private JsonElement mapugc(Req r, boolean set) throws ApiError {
        long uid = r.needUser().id;
        JsonArray out = new JsonArray();
        synchronized (mapAuth) {
            for (JsonElement e : r.p.has("data") ? r.p.getAsJsonArray("data") : new JsonArray()) {
                JsonObject in = e.getAsJsonObject(), a = new JsonObject();
                a.add("uuid", in.get("uuid"));
                a.addProperty("status", set ? in.get("status").getAsInt() : 0);
                a.addProperty("remind", set && in.has("remind") ? in.get("remind").getAsLong() : 0);
                String key = uid + "/" + in.get("uuid").getAsString();
                if (set) {
                    mapAuth.put(key, a);
                }
                out.add(mapAuth.getOrDefault(key, a));
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", out);
        return o;
    }
}
