// Stand-in for the app's cloud server (not to be had): its accounts, sessions, sent mail/SMS, upload tokens and kept uploads, in memory.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The server's memory. Passwords are kept salted and hashed; a session is a random token that the
 * app sends back in its Cookie header. Codes and links that the real server would mail or text are
 * put in an outbox (read at /standin/mail?to=ADDRESS). Reference data that an operator would enter
 * (feedback types, wares, stories, topics, products, SIM plans, the answer of the IP region look-up)
 * comes from a JSON catalog: the file of setting standin.cloud.catalog, else the seed.json that ships
 * beside these classes (stubs/hosts/standin/cloud under the working folder, or on the class path).
 */
public class CloudState {
    static final long SESSION_MS = 7L * 24 * 3600 * 1000;
    static final long TOKEN_S = 3600;

    public static final class User {
        long id;
        String loginName;
        String email = "";
        String phoneNo = "";
        String uid = "";
        int authType;
        String salt;
        String pwdHash;
        boolean active;
        String nickName = "";
        String name = "";
        String des = "";
        String location = "";
        int sex;
        int pushSwitch = 1;
        String coverPath = "";
        long points;
        /** End of the posting ban (ms), set by staff at /standin/lock; 0 when none. */
        long lockUntil;
        long created = System.currentTimeMillis();
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(10000);
    final File dir;
    final JsonObject catalog;
    final Map<String, User> users = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, Long> sessionEnds = new HashMap<>();
    final Map<String, String> vcodes = new HashMap<>();
    final Map<String, Object[]> pending = new HashMap<>();
    final Map<String, JsonArray> outbox = new HashMap<>();
    final Map<String, Long> upTokens = new HashMap<>();
    /** Kept uploads of the app: statistics, collected events, logs, by kind. */
    final Map<String, JsonArray> kept = new HashMap<>();

    public CloudState(File dir, File catalogFile) throws Exception {
        this.dir = dir;
        new File(dir, "storage").mkdirs();
        new File(dir, "update").mkdirs();
        byte[] data = catalogFile != null ? Files.readAllBytes(catalogFile.toPath()) : seed();
        catalog = data == null ? new JsonObject() : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        logos();
        music();
        // the catalog's stored files (path under /storage/ -> text), such as a seeded story's track
        for (Map.Entry<String, JsonElement> e : (catalog.has("storageFiles") ? catalog.getAsJsonObject("storageFiles") : new JsonObject()).entrySet()) {
            File f = new File(dir, "storage/" + e.getKey());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The products' logo and the banners' cover files under /storage/: a plain placeholder each, one solid disc in its own colour. */
    private void logos() throws Exception {
        int n = 0;
        JsonArray all = catalogList("products").deepCopy();
        all.addAll(catalogList("banners"));
        for (JsonElement e : all) {
            for (String key : new String[]{"bigLogo", "miniLogo", "coverPath"}) {
                JsonElement path = e.getAsJsonObject().get(key);
                if (path == null || !path.getAsString().startsWith("/storage/")) {
                    continue;
                }
                File f = new File(dir, path.getAsString().substring(1));
                int size = key.equals("miniLogo") ? 32 : 96;
                BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.getHSBColor(n++ * 0.3f, 0.6f, 0.8f));
                g.fillOval(0, 0, size, size);
                g.dispose();
                f.getParentFile().mkdirs();
                ImageIO.write(img, "png", f);
            }
        }
    }

    /** The catalog's music files under /storage/ (path -> pitch in Hz): six seconds of that tone each, as WAV. */
    private void music() throws Exception {
        for (Map.Entry<String, JsonElement> e : (catalog.has("music") ? catalog.getAsJsonObject("music") : new JsonObject()).entrySet()) {
            byte[] pcm = new byte[8000 * 6 * 2];
            for (int i = 0; i < pcm.length / 2; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * e.getValue().getAsInt() * i / 8000));
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            File f = new File(dir, "storage/" + e.getKey());
            f.getParentFile().mkdirs();
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false),
                    pcm.length / 2), AudioFileFormat.Type.WAVE, f);
        }
    }

    /** The shipped seed file, or null when neither the source folder nor the class path has it. */
    private static byte[] seed() throws Exception {
        File f = new File(System.getProperty("user.dir"), "stubs/hosts/standin/cloud/seed.json");
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        try (InputStream in = CloudState.class.getResourceAsStream("seed.json")) {
            return in == null ? null : CloudStandIn.readAll(in);
        }
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void setPassword(User u, String password) {
        u.salt = randomToken(12);
        u.pwdHash = hash(u.salt, password);
    }

    synchronized boolean checkPassword(User u, String password) {
        return u.pwdHash != null && password != null && u.pwdHash.equals(hash(u.salt, password));
    }

    synchronized User userByName(String name) {
        return name == null ? null : users.get(name.trim().toLowerCase());
    }

    synchronized User userById(long id) {
        for (User u : users.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    synchronized User addUser(String loginName, String password, int authType) {
        User u = new User();
        u.id = nextId();
        u.loginName = loginName.trim();
        u.authType = authType;
        u.nickName = u.loginName.contains("@") ? u.loginName.substring(0, u.loginName.indexOf('@')) : u.loginName;
        if (password != null) {
            setPassword(u, password);
        }
        users.put(u.loginName.toLowerCase(), u);
        return u;
    }

    synchronized void removeUser(User u) {
        users.remove(u.loginName.toLowerCase());
        sessions.values().removeIf(id -> id == u.id);
    }

    synchronized String openSession(User u) {
        String s = randomToken(24);
        sessions.put(s, u.id);
        sessionEnds.put(s, System.currentTimeMillis() + SESSION_MS);
        return s;
    }

    synchronized void closeSession(String s) {
        sessions.remove(s);
        sessionEnds.remove(s);
    }

    /** The user of a live session, or null. */
    synchronized User sessionUser(String s) {
        Long id = s == null ? null : sessions.get(s);
        if (id == null) {
            return null;
        }
        if (sessionEnds.get(s) < System.currentTimeMillis()) {
            closeSession(s);
            return null;
        }
        return userById(id);
    }

    /** "Sends" a message to an address: it lands in the outbox and the log. */
    synchronized void send(String to, String subject, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("text", text);
        m.addProperty("time", System.currentTimeMillis());
        outbox.computeIfAbsent(to.toLowerCase(), k -> new JsonArray()).add(m);
        System.out.println("[cloud] message to " + to + ": " + subject + ": " + text);
    }

    synchronized JsonArray mailOf(String to) {
        JsonArray a = outbox.get(to == null ? "" : to.toLowerCase());
        return a == null ? new JsonArray() : a;
    }

    /** A 4-digit code texted to the address; it replaces any earlier one. */
    synchronized void sendVcode(String to) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        vcodes.put(to.toLowerCase(), code);
        send(to, "verification code", code);
    }

    /** True and spent when code is the one last sent to the address. */
    synchronized boolean takeVcode(String to, String code) {
        String k = to.toLowerCase();
        if (code == null || !code.equals(vcodes.get(k))) {
            return false;
        }
        vcodes.remove(k);
        return true;
    }

    /** Mails a confirmation link; following it runs the action. */
    synchronized void sendConfirm(String to, String subject, String base, Runnable action) {
        String t = randomToken(18);
        pending.put(t, new Object[]{action, System.currentTimeMillis() + 24 * 3600 * 1000L});
        send(to, subject, base + "/standin/confirm?token=" + t);
    }

    synchronized boolean confirm(String token) {
        Object[] p = token == null ? null : pending.remove(token);
        if (p == null || (Long) p[1] < System.currentTimeMillis()) {
            return false;
        }
        ((Runnable) p[0]).run();
        return true;
    }

    /** An upload token "standin:SIGN:POLICY" whose policy (URL-safe Base64 JSON) carries its deadline. */
    synchronized String issueUpToken(String scope) {
        long deadline = System.currentTimeMillis() / 1000 + TOKEN_S;
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", deadline);
        String t = "standin:" + randomToken(15) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        upTokens.put(t, deadline);
        return t;
    }

    synchronized boolean validUpToken(String t) {
        Long d = t == null ? null : upTokens.get(t);
        return d != null && d * 1000 > System.currentTimeMillis();
    }

    synchronized void keep(String kind, JsonElement item) {
        kept.computeIfAbsent(kind, k -> new JsonArray()).add(item);
    }

    synchronized JsonArray keptOf(String kind) {
        JsonArray a = kept.get(kind);
        return a == null ? new JsonArray() : a;
    }

    /** A list of the catalog, or an empty one. */
    JsonArray catalogList(String name) {
        JsonElement e = catalog.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Published packages in the update folder, named MODEL_VERSION[.ext]. */
    List<String[]> packages() {
        List<String[]> list = new ArrayList<>();
        File[] files = new File(dir, "update").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String n = files[i].getName();
            int us = n.lastIndexOf('_');
            if (!files[i].isFile() || us <= 0) {
                continue;
            }
            String ver = n.substring(us + 1);
            int dot = ver.matches(".*\\.[A-Za-z]+$") ? ver.lastIndexOf('.') : -1;
            list.add(new String[]{n.substring(0, us), dot > 0 ? ver.substring(0, dot) : ver, n});
        }
        return list;
    }
}
