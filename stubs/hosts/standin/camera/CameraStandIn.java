// Stand-in for the WiFi dash camera (a device, not rebuilt): its HTTP command and file server and its push connection, on 127.0.0.1.
package standin.camera;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The camera on 127.0.0.1: commands at /vcam/cmd.cgi?cmd=NAME (GET or POST with a JSON body),
 * files of its card at /NAME (Range supported, "_S" small streams, "STAMP_T.jpg" thumbnails, "L_" clips cut from its recordings),
 * the live streams at /liveRTSP/av4 (front) and av5 (rear), uploads at POST /UploadFile; on the control port it pushes
 * {"msgid":...,"data":"<json string>"} objects each followed by a NUL byte, keeping them in a
 * mailbox while no client is connected. Settings: standin.camera.port, standin.camera.ctrlport
 * (0 = any free port) and the identity settings read by CameraState.
 */
public class CameraStandIn {
    private final int wantPort;
    private final int wantCtrlPort;
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket ctrl;
    private final List<Socket> clients = new ArrayList<>();
    private final List<byte[]> mailbox = new ArrayList<>();
    private CameraState state;
    private MStarCommands mstar;

    public CameraStandIn() {
        this(Integer.getInteger("standin.camera.port", 0), Integer.getInteger("standin.camera.ctrlport", 0));
    }

    public CameraStandIn(int port, int ctrlPort) {
        wantPort = port;
        wantCtrlPort = ctrlPort;
    }

    public synchronized void start() throws IOException {
        state = new CameraState(this, Files.createTempDirectory("standin-camera").toFile());
        mstar = new MStarCommands(state.sd);
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, wantPort), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        ctrl = new ServerSocket(wantCtrlPort, 0, lo);
        Thread t = new Thread(this::acceptLoop, "camera-standin-ctrl");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            ctrl.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
        delete(state.sd);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getCtrlPort() {
        return ctrl.getLocalPort();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Sends a message to the connected clients, or keeps it until one connects. */
    void push(String msgid, JsonObject data) {
        JsonObject m = new JsonObject();
        m.addProperty("msgid", msgid);
        m.addProperty("data", data.toString());
        byte[] bytes = (m.toString() + "\0").getBytes(StandardCharsets.UTF_8);
        synchronized (clients) {
            if (clients.isEmpty()) {
                mailbox.add(bytes);
                return;
            }
            for (Iterator<Socket> it = clients.iterator(); it.hasNext(); ) {
                Socket s = it.next();
                try {
                    s.getOutputStream().write(bytes);
                    s.getOutputStream().flush();
                } catch (IOException e) {
                    it.remove();
                }
            }
        }
    }

    private void acceptLoop() {
        while (!ctrl.isClosed()) {
            try {
                Socket s = ctrl.accept();
                synchronized (clients) {
                    for (byte[] b : mailbox) {
                        s.getOutputStream().write(b);
                    }
                    s.getOutputStream().flush();
                    mailbox.clear();
                    clients.add(s);
                }
            } catch (IOException e) {
                // closed by stop(), or a client that went away at once
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/ble") && method.equals("POST")) {
                // the camera's Bluetooth module, which the phone's Bluetooth stand-in reaches here
                send(ex, 200, "application/json", state.ble(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else if ("off".equals(System.getProperty("standin.camera.wifi"))) {
                // The connection is still accepted here, and the finally block closes it with no
                // response sent, so a client sees a dropped connection, not the unreachable
                // address that a camera with its WiFi off would leave.
                return; // its WiFi is switched off: nothing answers
            } else if (MStarCommands.on()) {
                mstar.handle(ex); // the second family's camera (standin.camera.family=2)
            } else if (path.equals("/vcam/cmd.cgi")) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String rsp = state.command(param(ex.getRequestURI().getRawQuery(), "cmd"), body,
                        ex.getRequestHeaders().containsKey("Host") ? ex.getRequestHeaders().getFirst("Host")
                                : "127.0.0.1:" + getPort());
                send(ex, 200, "application/json", rsp.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/UploadFile") && method.equals("POST")) {
                upload(ex);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                File f = file(path.substring(1));
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, f, method.equals("HEAD"));
                }
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith(name + "=")) {
                    return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    /** A file of the card by its request name, or null. */
    private File file(String name) throws IOException {
        File sd = state.sd;
        if (name.startsWith("liveRTSP/")) {
            // the live view of the front (av4) or rear (av5) lens: the recording in progress (the newest one)
            File newest = null;
            File[] all = name.equals("liveRTSP/av4") || name.equals("liveRTSP/av5") ? sd.listFiles() : null;
            for (int i = 0; all != null && i < all.length; i++) {
                if (all[i].getName().startsWith("N_") && (newest == null || all[i].getName().compareTo(newest.getName()) > 0)) {
                    newest = all[i];
                }
            }
            return newest;
        }
        if (name.equals("current.gpx")) {
            return state.currentTrack();
        }
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(sd, name);
        if (f.isFile()) {
            return f;
        }
        if (name.endsWith("_T.jpg")) {
            // thumbnails are made when first asked for, for a stamp that a file of the card carries
            String stamp = name.substring(0, name.length() - 6);
            String[] all = sd.list();
            for (int i = 0; all != null && i < all.length; i++) {
                if (all[i].contains(stamp) && !all[i].endsWith("_T.jpg")) {
                    File thumbs = new File(sd, ".thumb");
                    thumbs.mkdirs();
                    File t = new File(thumbs, name);
                    if (!t.isFile()) {
                        CameraState.writeJpeg(t);
                    }
                    return t;
                }
            }
            return null;
        }
        if (name.startsWith("L_")) {
            // a clip the app has the camera cut from its recordings
            return state.clip(name);
        }
        // the small stream of a recording: this camera serves the recording itself
        int dot = name.lastIndexOf('.');
        if (dot > 2 && name.substring(0, dot).endsWith("_S")) {
            f = new File(sd, name.substring(0, dot - 2) + name.substring(dot));
            return f.isFile() ? f : null;
        }
        return null;
    }

    static void sendFile(HttpExchange ex, File f, boolean head) throws IOException {
        long len = f.length();
        long from = 0;
        long to = len - 1;
        int code = 200;
        Headers h = ex.getResponseHeaders();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            String a = r[0].trim();
            String b = r.length > 1 ? r[1].trim() : "";
            if (a.isEmpty()) {
                from = Math.max(0, len - Long.parseLong(b));
            } else {
                from = Long.parseLong(a);
                if (!b.isEmpty()) {
                    to = Math.min(Long.parseLong(b), len - 1);
                }
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        String n = f.getName().toLowerCase();
        h.set("Content-Type", n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".gpx") ? "application/gpx+xml" : "application/octet-stream");
        h.set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        if (head) {
            h.set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count > 0 ? count : -1);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[32 * 1024];
            while (count > 0) {
                int r = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (r <= 0) {
                    break;
                }
                out.write(buf, 0, r);
                count -= r;
            }
        }
    }

    /** multipart/form-data with one file part */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        int headEnd = text.indexOf("\r\n\r\n");
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headEnd < 0 ? "" : text.substring(0, headEnd));
        int end = b.find() ? text.lastIndexOf("\r\n--" + b.group(1)) : -1;
        if (!name.find() || name.group(1).isEmpty() || end < headEnd + 4) {
            send(ex, 400, "application/json", "{\"errcode\":-1,\"data\":\"{}\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        state.upload(name.group(1), body, headEnd + 4, end);
        send(ex, 200, "application/json", "{\"errcode\":0,\"data\":\"{}\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[32 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        CameraStandIn cam = new CameraStandIn();
        cam.start();
        Runtime.getRuntime().addShutdownHook(new Thread(cam::stop));
        System.out.println("camera stand-in: http://127.0.0.1:" + cam.getPort() + "/vcam/cmd.cgi?cmd=API_GetBaseInfo"
                + " , push on 127.0.0.1:" + cam.getCtrlPort());
    }
}
