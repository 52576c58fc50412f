// Stand-in for a WiFi dash camera of the app's second family (devApiType 2, a device, not rebuilt): its "/cgi-bin/" commands, card and firmware upload.
package standin.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Played while the setting standin.camera.family is 2 (read at each request), on the camera stand-in's own port:
 * GET /cgi-bin/Config.cgi?action=get&property=K[&property=K2...] answers "0\nOK\n" and a "K=value" line for each
 * property it has; action=set&property=K&value=V[&property=K2&value=V2] keeps the values; action=dir&property=
 * Normal|Event|Photo&format=all&count=N&from=M lists its card's files, oldest first, as
 * &lt;file&gt;&lt;name&gt;/SD/...&lt;/name&gt;&lt;size&gt;bytes&lt;/size&gt;&lt;time&gt;yyyy-MM-dd HH:mm:ss&lt;/time&gt;&lt;/file&gt;
 * blocks (the forms NPDDeviceMsgHelper and MStarUtil read). Its files are served at their names (/SD/...), its live
 * view at /liveRTSP/v1 (the newest recording), a firmware package posted to /cgi-bin/FWupload.cgi (multipart) is
 * installed: the version becomes the one its file name ends with (MODEL_VERSION.bin). The default family's
 * /vcam/cmd.cgi is not answered meanwhile. Identity: a 2021 camera (the uuid's year) of model "DDPai Mini_V5" (or the setting
 * standin.camera.model, read as it answers).
 */
class MStarCommands {
    private static final String[] DEFAULTS = {"Camera.Menu.DDP_Speaker", "ON", "Camera.Menu.DDP_MIC", "ON",
            "Camera.Menu.GSensor", "LEVEL1", "Camera.Menu.DDP_Stationary_15min", "general_On",
            "Camera.Menu.DDP_Duration", "Duration_1h", "Camera.Menu.BatteryVoltage", "mid", "Camera.Menu.LCDPower", "3MIN",
            "Net.WIFI_AP.SSID", "standin_mstar_0001", "Net.WIFI_AP.CryptoKey", "1234567890", "Camera.Preview.Source", "front"};
    private final File card;
    private final Map<String, String> values = new LinkedHashMap<>();
    private String version = "v1.0.0.0";
    /** camera clock minus host clock, set by TimeSettings */
    private long clockOffset;

    static boolean on() {
        return "2".equals(System.getProperty("standin.camera.family"));
    }

    MStarCommands(File sd) throws IOException {
        card = new File(sd, "mstar");
        reset();
        long t = System.currentTimeMillis() - 30 * 60 * 1000L;
        // 20 recordings of a minute each (two pages of the app's 16), an event and a picture
        for (int i = 0; i < 20; i++, t += 60 * 1000L) {
            write(new File(dir("Normal"), "N_" + stamp(t) + "_60.mp4"));
        }
        write(new File(dir("Event"), "G_" + stamp(t) + "_30.mp4"));
        CameraState.writeJpeg(new File(dir("Photo"), "C_" + stamp(t) + ".jpg"));
        new File(card, "upload").mkdirs();
    }

    private void reset() {
        for (int i = 0; i < DEFAULTS.length; i += 2) {
            values.put(DEFAULTS[i], DEFAULTS[i + 1]);
        }
    }

    private File dir(String kind) {
        File d = new File(card, "SD/" + kind);
        d.mkdirs();
        return d;
    }

    private static String stamp(long t) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t));
    }

    private static void write(File f) throws IOException {
        Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o',
                'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'});
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/cgi-bin/Config.cgi")) {
            String rsp = command(ex.getRequestURI().getRawQuery());
            System.out.println("camera stand-in (family 2): " + ex.getRequestURI().getRawQuery());
            send(ex, 200, "text/plain", rsp.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/cgi-bin/FWupload.cgi") && ex.getRequestMethod().equals("POST")) {
            send(ex, upload(ex) ? 200 : 400, "text/plain", "0\nOK\n".getBytes(StandardCharsets.UTF_8));
        } else {
            File f = path.equals("/liveRTSP/v1") ? newest() : path.startsWith("/SD/") && !path.contains("..")
                    ? new File(card, path.substring(1)) : null;
            if (f == null || !f.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                CameraStandIn.sendFile(ex, f, ex.getRequestMethod().equals("HEAD"));
            }
        }
    }

    private File newest() {
        List<File> all = files("Normal");
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private List<File> files(String kind) {
        File[] all = dir(kind).listFiles(File::isFile);
        Arrays.sort(all);
        return new ArrayList<>(Arrays.asList(all));
    }

    private String command(String query) throws IOException {
        String action = "";
        List<String[]> props = new ArrayList<>();
        Map<String, String> other = new LinkedHashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            if (k.equals("action")) {
                action = v;
            } else if (k.equals("property")) {
                props.add(new String[]{v, null});
            } else if (k.equals("value") && !props.isEmpty()) {
                props.get(props.size() - 1)[1] = v;
            } else {
                other.put(k, v);
            }
        }
        StringBuilder out = new StringBuilder("0\nOK\n");
        switch (action) {
            case "get":
                for (String[] p : props) {
                    String v = get(p[0]);
                    if (v != null) {
                        out.append(p[0]).append('=').append(v).append('\n');
                    }
                }
                return out.toString();
            case "set":
                for (String[] p : props) {
                    if (p[1] == null || !set(p[0], p[1])) {
                        return "709\n?\n";
                    }
                }
                return out.toString();
            case "dir":
                List<File> list = props.isEmpty() ? new ArrayList<>() : files(props.get(0)[0]);
                int from = Integer.parseInt(other.getOrDefault("from", "0"));
                int count = Integer.parseInt(other.getOrDefault("count", "16"));
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StringBuilder dir = new StringBuilder("<DCIM>\n");
                for (int i = from; i < Math.min(list.size(), from + count); i++) {
                    File f = list.get(i);
                    dir.append("<file><name>/SD/").append(props.get(0)[0]).append('/').append(f.getName())
                            .append("</name><size>").append(f.length()).append("</size><time>")
                            .append(fmt.format(new Date(time(f.getName())))).append("</time></file>\n");
                }
                return dir.append("</DCIM>\n").toString();
            default:
                return "709\n?\n";
        }
    }

    private static long time(String name) {
        Matcher m = Pattern.compile("([0-9]{14})").matcher(name);
        try {
            return m.find() ? new SimpleDateFormat("yyyyMMddHHmmss").parse(m.group(1)).getTime() : 0;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private String get(String key) {
        switch (key) {
            case "Camera.Menu.Uuid":
                return "SBCM20211105B0000002";
            case "Camera.Menu.MacAddr":
                return "02:00:00:21:11:06";
            case "Camera.Menu.Sn":
                return "SBC21110500002";
            case "Camera.Menu.Model":
                return System.getProperty("standin.camera.model", "DDPai Mini_V5");
            case "Camera.Menu.FWversion":
                return version;
            case "Camera.Menu.AccStatus":
                return "ON";
            case "Camera.Menu.AuthStatus":
                return "1";
            case "Camera.Preview.RearStatus":
                return "0";
            case "Camera.Playback.Heartbeat":
                return "OK";
            case "Camera.Menu.SDCapacity":
                return String.valueOf(CameraState.SD_CAPACITY_KB / 1024);
            case "Camera.Menu.SDSpare":
                long used = 0;
                for (String kind : new String[]{"Normal", "Event", "Photo"}) {
                    for (File f : files(kind)) {
                        used += f.length();
                    }
                }
                return String.valueOf(CameraState.SD_CAPACITY_KB / 1024 - used / (1024 * 1024));
            default:
                return values.get(key);
        }
    }

    private boolean set(String key, String value) throws IOException {
        switch (key) {
            case "TimeSettings":
                try {
                    clockOffset = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss").parse(value).getTime() - System.currentTimeMillis();
                } catch (java.text.ParseException e) {
                    return false;
                }
                return true;
            case "Video":
                // the snapshot: a picture on its card
                if (value.equals("capture")) {
                    CameraState.writeJpeg(new File(dir("Photo"), "C_" + stamp(System.currentTimeMillis() + clockOffset) + ".jpg"));
                }
                return value.equals("capture");
            case "SD0":
                for (String kind : new String[]{"Normal", "Event", "Photo"}) {
                    for (File f : value.equals("format") ? files(kind) : new ArrayList<File>()) {
                        f.delete();
                    }
                }
                return value.equals("format");
            case "FactoryReset":
                reset();
                return true;
            case "Playback":
            case "Net.WIFI_AP.Reset":
                return true;
            default:
                if (!values.containsKey(key)) {
                    return false;
                }
                values.put(key, value);
                return true;
        }
    }

    /** A firmware package, multipart/form-data with one file part, installed at once. */
    private boolean upload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headEnd = text.indexOf("\r\n\r\n");
        Matcher name = Pattern.compile("filename=\"([^\"]*)_([^\"_]+)\\.bin\"").matcher(headEnd < 0 ? "" : text.substring(0, headEnd));
        int end = text.lastIndexOf("\r\n--");
        if (!name.find() || end < headEnd + 4) {
            return false;
        }
        try (OutputStream out = Files.newOutputStream(new File(card, "upload/" + new File(name.group(1)).getName() + "_"
                + name.group(2) + ".bin").toPath())) {
            out.write(body, headEnd + 4, end - headEnd - 4);
        }
        version = (name.group(2).startsWith("v") ? "" : "v") + name.group(2);
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[32 * 1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
