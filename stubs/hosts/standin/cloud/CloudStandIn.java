// Stand-in for the app's cloud server (not to be had): accounts, update check and packages, upload tokens and storage, region by IP, statistics, feedback, ads (none), community and store, over HTTP on 127.0.0.1.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The app's cloud on 127.0.0.1. Both API prefixes (main and micro-services) are this server's root,
 * so ServerApiV1 paths are /api/v1/... and ServerApi's keep their literal paths (/staticData/..., ...).
 * Answers are {"error_code":0,"error_info":...}; a failed call answers a non-zero
 * error_code (codes of the app's SErrCode), an unknown path HTTP 404 with error_code 0x700000.
 * Files: uploads PUT to /storage/PATH (with an "Authorization: UpToken T" from /api/v1/storage/uptoken)
 * are kept and served at GET /storage/PATH; update packages are /update/MODEL_VERSION[.ext]
 * (PUT there to publish one, DELETE to withdraw it), the list /update/fw_version.xml. Settings (system properties or
 * constructor): standin.cloud.port (0 = any free port), standin.cloud.dir (data folder, default a
 * new temp folder), standin.cloud.catalog (JSON file of reference data; default the shipped seed.json).
 */
public class CloudStandIn {
    static final int OK = 0;
    static final int UNKNOWN_ERR = 0x700000;
    static final int REGISTER_EXIST = 0x010001;
    static final int VCODE_ERR = 0x010003;
    static final int NONE_EXIST = 0x010004;
    static final int LOGON_AUTH = 0x010005;
    static final int EMAIL_TO_ACTIVATE = 0x010007;
    static final int SESSION_OUT = 0x099998;

    /** A refused call: its error_code and text. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: its parameters (JSON body merged with the query), raw body, session and base URL. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final JsonObject p = new JsonObject();
        byte[] raw = new byte[0];
        String session;
        String base;
        CloudState.User user;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
        }

        String str(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long num(String k, long dft) {
            try {
                return Long.parseLong(str(k));
            } catch (NumberFormatException e) {
                return dft;
            }
        }

        CloudState.User needUser() throws ApiError {
            if (user == null) {
                throw new ApiError(SESSION_OUT, "session out");
            }
            return user;
        }
    }

    interface Api {
        JsonElement serve(Req r) throws Exception;
    }

    private final int wantPort;
    private final File dir;
    private final File catalogFile;
    private HttpServer server;
    CloudState state;
    final Map<String, Api> routes = new HashMap<>();
    final Map<String, Api> prefixRoutes = new HashMap<>();

    public CloudStandIn() {
        this(Integer.getInteger("standin.cloud.port", 0), System.getProperty("standin.cloud.dir"),
                System.getProperty("standin.cloud.catalog"));
    }

    public CloudStandIn(int port, String dir, String catalog) {
        this.wantPort = port;
        this.dir = dir == null || dir.isEmpty() ? null : new File(dir);
        this.catalogFile = catalog == null || catalog.isEmpty() ? null : new File(catalog);
    }

    public synchronized void start() throws Exception {
        File d = dir != null ? dir : Files.createTempDirectory("standin-cloud").toFile();
        state = new CloudState(d, catalogFile);
        new CloudAccount(this).register();
        new CloudServices(this).register();
        new CloudCommunity(this).register();
        new CloudStore(this).register();
        CloudDevnet devnet = new CloudDevnet(this);
        devnet.register();
        new CloudRepair(this, devnet).register();
        new CloudSim(this).register();
        new CloudMessages(this).register();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantPort), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("[cloud] listening on http://127.0.0.1:" + getPort() + " data " + d);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        try {
            r.raw = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
            parseParams(r);
            r.session = session(ex.getRequestHeaders().getFirst("Cookie"));
            r.user = state.sessionUser(r.session);
            Api api = routes.get(r.path);
            if (api == null) {
                for (Map.Entry<String, Api> e : prefixRoutes.entrySet()) {
                    if (r.path.startsWith(e.getKey())) {
                        api = e.getValue();
                        break;
                    }
                }
            }
            if (api == null) {
                System.out.println("[cloud] unknown path " + r.method + " " + r.path);
                reply(ex, 404, envelope(UNKNOWN_ERR, new com.google.gson.JsonPrimitive("unknown path " + r.path)));
                return;
            }
            JsonElement info = api.serve(r);
            if (info != null) {
                reply(ex, 200, envelope(OK, info));
            }
        } catch (ApiError e) {
            reply(ex, 200, envelope(e.code, new com.google.gson.JsonPrimitive(e.getMessage())));
        } catch (Exception e) {
            System.out.println("[cloud] " + r.path + ": " + e);
            reply(ex, 500, envelope(UNKNOWN_ERR, new com.google.gson.JsonPrimitive(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** The session token of a Cookie header: the bare value the app sends, or a session=... pair. */
    static String session(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String s = part.trim();
            if (s.startsWith("session=")) {
                return s.substring(8);
            }
        }
        return cookie.trim();
    }

    private static void parseParams(Req r) throws IOException {
        String q = r.ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    r.p.addProperty(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        if (r.raw.length > 0 && (ct == null || ct.contains("json") || r.raw[0] == '{')) {
            try {
                JsonElement body = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
                if (body.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                        r.p.add(e.getKey(), e.getValue());
                    }
                }
            } catch (RuntimeException ignored) {
                // not a JSON body: the handler reads raw
            }
        }
    }

    static JsonObject envelope(int code, JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.add("error_info", info == null ? JsonNull.INSTANCE : info);
        return o;
    }

    static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /** Sends a file of the data folder (with Range support), or 404. */
    static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            reply(ex, 404, envelope(UNKNOWN_ERR, new com.google.gson.JsonPrimitive("no file")));
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
            int end = se.length < 2 || se[1].trim().isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(se[1].trim()));
            if (start < data.length && start <= end) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
                byte[] part = new byte[end - start + 1];
                System.arraycopy(data, start, part, 0, part.length);
                send(ex, 206, "application/octet-stream", part);
                return;
            }
        }
        send(ex, 200, "application/octet-stream", data);
    }

    /** A file under the data folder for a URL path, refusing paths that climb out of it. */
    File dataFile(String rel) throws ApiError {
        File f = new File(state.dir, rel);
        try {
            if (!f.getCanonicalPath().startsWith(state.dir.getCanonicalPath() + File.separator)) {
                throw new ApiError(UNKNOWN_ERR, "bad path");
            }
        } catch (IOException e) {
            throw new ApiError(UNKNOWN_ERR, "bad path");
        }
        return f;
    }

    static String md5(File f) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A page of a list as error_info {data, pageNum, page, totalPage}: page is the count of pages, as the app's hasMoreData reads it. */
    static JsonObject page(JsonArray all, Req r) {
        int size = (int) Math.max(1, r.num("pageSize", r.num("size", 20)));
        int page = (int) Math.max(1, r.num("pageNum", r.num("page", 1)));
        int total = (all.size() + size - 1) / size;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            data.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("pageNum", page);
        o.addProperty("page", total);
        o.addProperty("totalPage", total);
        return o;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn s = new CloudStandIn();
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
