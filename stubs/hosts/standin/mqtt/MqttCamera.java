// Stand-in for the 4G dash camera (a device, not rebuilt): answers the app's commands over MQTT from its own state and serves its pictures over HTTP on 127.0.0.1.
package standin.mqtt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/**
 * The camera listens on its uuid and on uuid+"@awaken". A command arrives as
 * {"msg":"{\"msgid\",\"action\",\"from\",\"data\"}"}; the answer goes to "0/<from>" as
 * {"msg":"{\"msgid\",\"code\",\"data\"}"} (code 0 = done), and its own messages carry "action"
 * instead. Asleep (standby) it hears only the wake commands. It records a front (F_) and a rear
 * (R_) segment a minute while awake and not parked. Settings: standin.mqtt.uuid (default
 * standin.camera.uuid), standin.mqtt.liveurl (default its own /live.mp4),
 * standin.mqtt.captureurl (instead of its own pictures), standin.mqtt.lat, standin.mqtt.lng,
 * standin.mqtt.iccid.
 */
public class MqttCamera implements MqttCallbackExtended {
    private static final long LATENCY_MS = 200;
    private static final int SEGMENT = 60;
    private static final int KEEP_TIMEOUT = 30000;

    private final String brokerUrl;
    private final String uuid;
    private final String captureUrl;
    private final double lat;
    private final double lng;
    private final String iccid;
    private String liveUrl;
    private File dir;
    private HttpServer http;
    private MqttClient client;
    private ScheduledExecutorService exec;
    private final Set<String> apps = new LinkedHashSet<>();
    private final List<List<JsonObject>> recordings = new ArrayList<>();
    private final List<List<JsonObject>> events = new ArrayList<>();
    private long seq;

    private boolean asleep;
    private boolean parked;
    private boolean live;
    private long liveSince;
    private long keepAt;
    private int cam;
    private int mic;
    private boolean playback;
    private long playFrom;
    private long playSince;
    private float speed = 1;

    public MqttCamera(String brokerUrl) {
        this.brokerUrl = brokerUrl;
        uuid = System.getProperty("standin.mqtt.uuid", System.getProperty("standin.camera.uuid", "SBCM20231105A0000001"));
        liveUrl = System.getProperty("standin.mqtt.liveurl");
        captureUrl = System.getProperty("standin.mqtt.captureurl");
        lat = Double.parseDouble(System.getProperty("standin.mqtt.lat", "52.5200"));
        lng = Double.parseDouble(System.getProperty("standin.mqtt.lng", "13.4050"));
        iccid = System.getProperty("standin.mqtt.iccid", "89860000000000000001");
    }

    public synchronized void start() throws IOException, MqttException {
        dir = Files.createTempDirectory("standin-mqtt").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        // Unless standin.mqtt.liveurl is set, the live URL names live.mp4 on its own server, but
        // that file is never written, so serve answers 404 and no video stream is actually
        // offered.
        if (liveUrl == null) {
            liveUrl = url("live.mp4");
            // the cloud stand-in in the same JVM answers it as the play URL
            System.setProperty("standin.mqtt.liveurl", liveUrl);
        }
        // what it reports of itself when it registers with the server (in one JVM: the cloud stand-in's device list)
        System.setProperty("standin.mqtt.devconfig", devConfig().toString());
        // It has been recording for the last half hour; one event on each camera.
        long now = System.currentTimeMillis() / 1000 / SEGMENT * SEGMENT;
        for (int c = 0; c < 2; c++) {
            recordings.add(new ArrayList<>());
            events.add(new ArrayList<>());
            for (long t = now - 30 * SEGMENT; t < now; t += SEGMENT) {
                recordings.get(c).add(segment(c, t));
            }
            // Event entries, like segments, name files that are never written, so their URLs
            // answer 404 and "down" for them answers code 1.
            JsonObject ev = new JsonObject();
            String name = (c == 0 ? "G_" : "U_") + stamp(now - 10 * SEGMENT) + "_30.mp4";
            ev.addProperty("name", name);
            ev.addProperty("url", url(name));
            ev.addProperty("camid", String.valueOf(c));
            events.get(c).add(ev);
        }

        exec = Executors.newSingleThreadScheduledExecutor();
        exec.scheduleAtFixedRate(this::record, SEGMENT, SEGMENT, TimeUnit.SECONDS);
        client = new MqttClient(brokerUrl, uuid, new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        client.connect(options);
    }

    public synchronized void stop() {
        if (exec != null) {
            exec.shutdownNow();
        }
        try {
            if (client != null) {
                client.disconnectForcibly();
                client.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        exec.execute(() -> {
            try {
                client.subscribe(new String[]{uuid, uuid + "@awaken"}, new int[]{2, 2});
            } catch (MqttException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String txt = new String(message.getPayload(), StandardCharsets.UTF_8);
        exec.execute(() -> {
            try {
                // a 4G link's round trip: the answer never comes before the app's publish has returned
                Thread.sleep(LATENCY_MS);
                JsonElement msg = JsonParser.parseString(txt).getAsJsonObject().get("msg");
                handle(msg.isJsonObject() ? msg.getAsJsonObject() : JsonParser.parseString(msg.getAsString()).getAsJsonObject());
            } catch (Exception e) {
                System.err.println("standin.mqtt: bad command " + txt + ": " + e);
            }
        });
    }

    private void handle(JsonObject msg) throws IOException {
        String action = msg.get("action").getAsString();
        String app = msg.get("from").getAsString();
        JsonElement in = msg.get("data");
        apps.add(app);
        if (asleep && !action.startsWith("startWaken")) {
            return;
        }
        long now = System.currentTimeMillis();
        JsonObject out = new JsonObject();
        out.addProperty("msgid", msg.get("msgid").getAsString());
        out.addProperty("code", 0);
        JsonObject data = new JsonObject();
        String mail = null;
        JsonObject mailData = new JsonObject();
        switch (action) {
            case "startLive":
                live = true;
                liveSince = keepAt = now;
                playback = false;
                data.addProperty("url", liveUrl);
                break;
            case "keepLive":
                keepAt = now;
                break;
            case "stopLive":
                live = false;
                playback = false;
                break;
            case "switchCam":
                int target = in.getAsInt();
                if (target == 0 || target == 1) {
                    cam = target;
                    playback = false;
                    mail = "switchCamRst";
                    mailData.addProperty("cam", cam);
                }
                data.addProperty("result", cam == target);
                break;
            case "querryStatus":
                status(data, now);
                break;
            case "cover":
            case "capture":
                int c = in == null ? cam : in.getAsInt();
                String name = (c == 1 ? "R_" : "C_") + stamp(now / 1000) + ".JPG";
                data.addProperty("url", captureUrl != null ? captureUrl : picture("T_" + name, 320, 180, c));
                if (action.equals("capture")) {
                    mail = "captureRst";
                    mailData.addProperty("url", captureUrl != null ? captureUrl : picture(name, 1280, 720, c));
                }
                break;
            case "down":
                File f = new File(dir, new File(in.getAsString()).getName());
                if (f.isFile()) {
                    data.addProperty("url", url(f.getName()));
                    out.addProperty("url", url(f.getName()));
                } else {
                    out.addProperty("code", 1);
                }
                break;
            case "queryPlaybackList":
                data.add("files", files(recordings, in.getAsInt()));
                break;
            case "queryEventList":
                data.add("files", files(events, in.getAsInt()));
                break;
            case "startPlayback":
                JsonObject p = in.getAsJsonObject();
                long from = p.get("starttime").getAsLong();
                int pc = p.get("camid").getAsInt();
                boolean found = false;
                for (JsonObject s : recordings.get(pc)) {
                    found |= s.get("startTime").getAsLong() <= from && from < s.get("endTime").getAsLong();
                }
                playback = found;
                if (found) {
                    cam = pc;
                    playFrom = from;
                    playSince = now;
                    speed = p.get("speed").getAsFloat();
                }
                data.addProperty("state", found ? 1 : 2);
                break;
            case "setPlaybackSpeed":
                if (playback) {
                    playFrom = position(now);
                    playSince = now;
                    speed = in.getAsFloat();
                }
                break;
            case "micOpen":
                mic = 1;
                break;
            case "micClose":
                mic = 0;
                break;
            case "startParkMode":
                parked = true;
                live = false;
                playback = false;
                mail = "startParkModeRst";
                mailData.addProperty("uuid", uuid);
                break;
            case "startStandBy":
                asleep = true;
                live = false;
                playback = false;
                mail = "startStandByRst";
                mailData.addProperty("uuid", uuid);
                break;
            case "startWaken":
            case "startWakenByBox":
                asleep = false;
                parked = false;
                break;
            case "getOnlineStatus":
                data.addProperty("online", 1);
                data.addProperty("iccid", iccid);
                data.addProperty("latitude", lat);
                data.addProperty("longitude", lng);
                break;
            default:
                out.addProperty("code", 1);
                break;
        }
        out.add("data", data);
        publish("0/" + app, out);
        if (mail != null) {
            mail(mail, mailData);
        }
    }

    private void status(JsonObject d, long now) {
        // A live stream that is no longer kept stops.
        if (live && now - keepAt > KEEP_TIMEOUT) {
            live = false;
            playback = false;
        }
        d.addProperty("liveTime", !live ? -1 : playback ? position(now) : 0);
        // pushFlow is not counted traffic: it grows by a fixed 64 per whole second of streaming,
        // so 10.5 s since startLive gives 10 * 64 = 640.
        d.addProperty("pushFlow", live ? (now - liveSince) / 1000 * 64 : 0);
        d.addProperty("openMIC", mic);
        d.addProperty("isOpenRec", !parked);
        // Speed, heading, GPS state, rear-camera state, signal level and RSSI are fixed values
        // here rather than readings, and the position is always the configured lat and lng.
        d.addProperty("speed", 0);
        d.addProperty("gpsState", 1);
        d.addProperty("latitude", lat);
        d.addProperty("longitude", lng);
        d.addProperty("direction", 0);
        d.addProperty("cam", cam);
        d.addProperty("rearState", 1);
        d.addProperty("signalLevel", 4);
        d.addProperty("rssi", -65);
    }

    /** Its capabilities: a GPS receiver (it reports its position), the cloud album, one-key reports. */
    private JsonObject devConfig() {
        JsonObject c = new JsonObject();
        c.addProperty("cameraHasGPS", 1);
        c.addProperty("supportCloudAlbum", 1);
        c.addProperty("supportOneKeyReport", 1);
        return c;
    }

    private long position(long now) {
        return playFrom + (long) ((now - playSince) / 1000 * speed);
    }

    private JsonArray files(List<List<JsonObject>> lists, int c) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : lists.get(c == 1 ? 1 : 0)) {
            arr.add(o);
        }
        return arr;
    }

    /**
     * A segment is only a listing entry: no video is written to dir, and its fileSize is set to
     * 1024 bytes per second (61440 for a minute) rather than measured.
     */
    private JsonObject segment(int c, long start) {
        JsonObject s = new JsonObject();
        s.addProperty("name", (c == 0 ? "F_" : "R_") + stamp(start) + "_" + SEGMENT + ".mp4");
        s.addProperty("camid", String.valueOf(c));
        s.addProperty("startTime", start);
        s.addProperty("endTime", start + SEGMENT);
        s.addProperty("fileSize", SEGMENT * 1024L);
        return s;
    }

    /** Each minute awake and not parked adds a segment per camera and tells the apps. */
    private void record() {
        if (asleep || parked) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        for (int c = 0; c < 2; c++) {
            List<JsonObject> list = recordings.get(c);
            long end = list.get(list.size() - 1).get("endTime").getAsLong();
            JsonObject s = segment(c, now - end < 2 * SEGMENT ? end : now - SEGMENT);
            list.add(s);
            JsonObject d = s.deepCopy();
            d.addProperty("add", true);
            mail("updatePlaybackFile", d);
        }
    }

    private void mail(String action, JsonObject data) {
        for (String app : apps) {
            JsonObject m = new JsonObject();
            m.addProperty("msgid", uuid + "_" + (++seq));
            m.addProperty("action", action);
            m.add("data", data);
            publish("0/" + app, m);
        }
    }

    private void publish(String topic, JsonObject msg) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg.toString());
        try {
            client.publish(topic, o.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            System.err.println("standin.mqtt: publish " + topic + ": " + e);
        }
    }

    /**
     * Draws a flat image instead of taking a photo: greenish for the front camera and bluish for
     * the rear, with the uuid, side and current time. It is written to dir so that serve and
     * "down" can find it.
     */
    private String picture(String name, int w, int h, int c) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c == 1 ? new Color(40, 60, 90) : new Color(60, 90, 40));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString(uuid + (c == 1 ? " rear " : " front ") + new Date(), 8, h - 10);
        g.dispose();
        ImageIO.write(img, "jpg", new File(dir, name));
        return url(name);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
    }

    private static String stamp(long seconds) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(seconds * 1000));
    }

    private void serve(HttpExchange ex) throws IOException {
        File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.getName().toUpperCase().endsWith(".JPG") ? "image/jpeg" : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }

    /** Starts the broker and the camera together. */
    public static void main(String[] args) throws Exception {
        MqttBroker broker = new MqttBroker();
        broker.start();
        MqttCamera camera = new MqttCamera(broker.getUrl());
        camera.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            camera.stop();
            broker.stop();
        }));
        System.out.println("MQTT broker " + broker.getUrl() + " (app: -Dmqtt.broker=" + broker.getUrl() + "), camera " + camera.getUuid()
                + ", live " + camera.liveUrl + ", files in " + camera.dir);
    }
}
