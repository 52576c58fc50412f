// Stand-in for the WiFi dash camera (a device, not rebuilt): its state (settings, SD card, album, tracks) and the commands that read and change it.
package standin.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The camera's own state. Replies are the "data" objects of /vcam/cmd.cgi; error codes: 0 ok,
 * -1 refused, -0x1001 command not supported by this camera.
 */
class CameraState {
    static final int ERR_FAILED = -1;
    static final int ERR_NOT_SUPPORT = -0x1001;
    /** SD card size in KB (a 32 GB card) */
    static final long SD_CAPACITY_KB = 31250000L;

    private final CameraStandIn owner;
    /** the SD card: album, tracks; uploads go to its "upload" folder */
    final File sd;
    String uuid;
    String sn;
    String model;
    /** the firmware version; an upgrade confirmed after an upload sets it */
    String version;
    int appFunc;
    private String ssid;
    private String wifiPwd;
    private String loginUser = "admin";
    private String loginPwd = "admin";
    private String session = "";
    /** camera clock minus host clock, set by API_SetDate */
    private long clockOffset;
    private boolean recording = true;
    private final long bootTime = System.currentTimeMillis();
    /** the card's wear: each format writes it once over; it lasts CARD_CYCLES such writes */
    private int formats;
    static final int CARD_CYCLES = 3000;
    /** the drive in progress began with the first recording on the card (makeMedia), host clock */
    private final long driveStart = bootTime - 10 * 60 * 1000L;
    private final Map<String, Integer> intParams = new LinkedHashMap<>();
    private final Map<String, String> strParams = new LinkedHashMap<>();
    /** values the app sets and reads back whole: upgrade info, S3 bucket, activation result */
    private final Map<String, JsonObject> stored = new HashMap<>();
    private final List<JsonObject> logons = new ArrayList<>();
    /** skills (store items) started on the camera, by ware code */
    private final Map<String, JsonObject> skills = new LinkedHashMap<>();
    /** the second card, in while standin.camera.extcard is true */
    private final ExtCard extCard;
    /** privacy mode (standin.camera.privacypwd) and the phones it lets in */
    private final CameraPrivacy privacy = new CameraPrivacy();

    CameraState(CameraStandIn owner, File sd) throws IOException {
        this.owner = owner;
        this.sd = sd;
        // made in 2023 (the uuid carries the year in characters 4-7), of an overseas model that the
        // app lists, so the app's device-support rule admits it by its own terms
        identity();
        version = System.getProperty("standin.camera.version", "v3.1.0.0");
        ssid = CameraKind.ssid(null); // the setting as the camera starts, the baseline of a later change
        wifiPwd = System.getProperty("standin.camera.wifipwd", "1234567890");
        String[][] strs = {{"default_user", "null"}, {"osd_switch", "on"}, {"mic_switch", "on"},
                {"parking_mode_switch", "off"}, {"parking_status", "timelapse"}, {"ai_algorithm_switch", "na"},
                {"timelapse_rec_switch", "off"}, {"fm_enable", "off"}, {"autoStaticShutdown", "off"},
                {"support_new_parking", "off"}, {"image_quality", "high"}, {"ai_algorithm_sensitivity", "low"},
                {"power_guard_value", "high"}, {"screen_brightness_level", "mid"}, {"format_periodically_opt", "[0,7,15,30]"}};
        for (String[] s : strs) {
            strParams.put(s[0], s[1]);
        }
        String[] ints = {"parking_power_mgr", "1", "gsensor_mode", "2", "speaker_turn", "2",
                "fm_channel", "1015", "parking_opt", "0", "parking_duratin_opt", "0", "format_periodically", "0", "display_mode", "0",
                "delay_poweroff_time", "10", "event_before_time", "10", "event_after_time", "10", "gsensor_mode_100level", "50"};
        for (int i = 0; i < ints.length; i += 2) {
            intParams.put(ints[i], Integer.valueOf(ints[i + 1]));
        }
        makeMedia();
        extCard = new ExtCard(files(".mp4").get(0));
    }

    /** Who the camera is, read as it answers, so that a test in the shared JVM can make it another camera (and back). */
    private void identity() {
        uuid = System.getProperty("standin.camera.uuid", "SBCM20231105A0000001");
        sn = System.getProperty("standin.camera.sn", "SBC21110500001");
        model = CameraKind.model();
        appFunc = Integer.getInteger("standin.camera.appfunc", 0);
    }

    /** A few recordings of the last minutes, a snapshot, an event and a track, named as the camera names them. */
    private void makeMedia() throws IOException {
        new File(sd, "upload").mkdirs();
        long t = now() - 10 * 60 * 1000L;
        for (int i = 0; i < 3; i++, t += 60 * 1000L) {
            writeVideo(new File(sd, "N_" + stamp(t) + "_B_60.mp4"));
        }
        writeVideo(new File(sd, "G_" + stamp(t) + "_B_30.mp4"));
        writeJpeg(new File(sd, "G_" + stamp(t) + ".jpg"));
        writeJpeg(new File(sd, "C_" + stamp(t + 5000) + ".jpg"));
        writeTrack(new File(sd, stamp(t - 3 * 60 * 1000L) + "_180.gpx"), t - 3 * 60 * 1000L);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String stamp(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
    }

    /** The smallest ISO media file: a file-type box and an empty media-data box. */
    private static void writeVideo(File f) throws IOException {
        byte[] b = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0, 8, 'm', 'd', 'a', 't'};
        Files.write(f.toPath(), b);
    }

    static void writeJpeg(File f) throws IOException {
        BufferedImage img = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 18; y++) {
                img.setRGB(x, y, new Color(x * 8, y * 14, 128).getRGB());
            }
        }
        ImageIO.write(img, "jpg", f);
    }

    /** A track file as the camera keeps it: the NMEA fixes of the drive for three minutes from start. */
    private void writeTrack(File f, long start) throws IOException {
        Files.write(f.toPath(), nmea(driveStart + clockOffset, start, start + 180 * 1000L).getBytes("UTF-8"));
    }

    /**
     * The drive the camera is on, as NMEA lines ($GPRMC and $GPGGA, UTC) every 5 s from start to end:
     * north-east from where it was at origin, at 0.00005 degrees a second each way.
     */
    static String nmea(long origin, long start, long end) {
        SimpleDateFormat hms = new SimpleDateFormat("HHmmss.00", java.util.Locale.US);
        SimpleDateFormat dmy = new SimpleDateFormat("ddMMyy", java.util.Locale.US);
        hms.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        dmy.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        double step = 0.00005;
        double north = step * 111320;
        double east = step * 111320 * Math.cos(Math.toRadians(22.54));
        double knots = Math.hypot(north, east) * 3600 / 1852;
        double course = Math.toDegrees(Math.atan2(east, north));
        StringBuilder sb = new StringBuilder();
        for (long t = start; t <= end; t += 5000) {
            double s = (t - origin) / 1000.0;
            String lat = nmeaAngle(22.54 + s * step, 2);
            String lon = nmeaAngle(113.94 + s * step, 3);
            Date d = new Date(t);
            sb.append(sentence(String.format(java.util.Locale.US, "GPRMC,%s,A,%s,N,%s,E,%.3f,%.2f,%s,,,A",
                    hms.format(d), lat, lon, knots, course, dmy.format(d))));
            sb.append(sentence(String.format(java.util.Locale.US, "GPGGA,%s,%s,N,%s,E,1,08,1.0,%.1f,M,0.0,M,,",
                    hms.format(d), lat, lon, 10 + s / 60)));
        }
        return sb.toString();
    }

    /** degrees as "(d)ddmm.mmmmm" */
    private static String nmeaAngle(double deg, int width) {
        int d = (int) deg;
        return String.format(java.util.Locale.US, "%0" + width + "d%08.5f", d, (deg - d) * 60);
    }

    /** "$BODY*checksum" and a line end */
    private static String sentence(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    /** The track of the drive in progress (current.gpx): from its start, the last ten minutes at most. */
    synchronized File currentTrack() throws IOException {
        File f = new File(new File(sd, ".live"), "current.gpx");
        f.getParentFile().mkdirs();
        long end = now();
        long origin = driveStart + clockOffset;
        Files.write(f.toPath(), nmea(origin, Math.max(origin, end - 10 * 60 * 1000L), end).getBytes("UTF-8"));
        return f;
    }

    /** Files on the card whose names end with one of the suffixes, oldest first. */
    private List<File> files(String... suffixes) {
        List<File> list = new ArrayList<>();
        File[] all = sd.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                for (String s : suffixes) {
                    if (f.isFile() && f.getName().toLowerCase().endsWith(s)) {
                        list.add(f);
                        break;
                    }
                }
            }
        }
        return list;
    }

    private static final Pattern NAME = Pattern.compile("([0-9]{14})(?:_[BST])?(?:_([0-9]+))?\\.");

    private static JsonArray list(List<File> files, String prefix) {
        JsonArray arr = new JsonArray();
        for (File f : files) {
            if (prefix == null || f.getName().startsWith(prefix)) {
                JsonObject o = new JsonObject();
                o.addProperty("name", f.getName());
                o.addProperty("size", f.length());
                o.addProperty("camid", "0");
                Matcher m = NAME.matcher(f.getName());
                if (m.find()) {
                    // recording span in seconds, from the stamp and the length in the name
                    try {
                        long start = new SimpleDateFormat("yyyyMMddHHmmss").parse(m.group(1)).getTime() / 1000;
                        o.addProperty("starttime", start);
                        o.addProperty("endtime", start + (m.group(2) == null ? 0 : Long.parseLong(m.group(2))));
                    } catch (java.text.ParseException ignored) {
                    }
                }
                arr.add(o);
            }
        }
        return arr;
    }

    /** A clip's name as the app asks for it: L_<start>_<seconds>[_A].flv|.mp4, the start in the clock digits the app writes in UTC. */
    private static final Pattern CLIP = Pattern.compile("L_([0-9]{14})_([0-9]+)(?:_A)?\\.(flv|mp4)");

    /**
     * Cuts a clip from the card's recordings (both lenses' views show them): the span from the named start for the named
     * seconds, as far as the recordings cover it, written to the card's .clip folder in the named container; null when
     * no recording covers it.
     */
    synchronized File clip(String name) throws IOException {
        Matcher m = CLIP.matcher(name);
        if (!m.matches()) {
            return null;
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long start;
        try {
            start = utc.parse(m.group(1)).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return null;
        }
        long end = start + Long.parseLong(m.group(2));
        long covered = 0;
        for (JsonElement e : list(files(".mp4"), "N_")) {
            JsonObject o = e.getAsJsonObject();
            covered += Math.max(0, Math.min(end, o.get("endtime").getAsLong()) - Math.max(start, o.get("starttime").getAsLong()));
        }
        if (covered == 0) {
            return null;
        }
        File clip = new File(new File(sd, ".clip"), name);
        clip.getParentFile().mkdirs();
        if (name.endsWith(".mp4")) {
            writeVideo(clip);
        } else {
            writeFlv(clip, covered);
        }
        return clip;
    }

    /** An FLV file of the given seconds: its header and the script tag that gives its duration (the recordings carry no frames). */
    private static void writeFlv(File f, long seconds) throws IOException {
        java.io.ByteArrayOutputStream meta = new java.io.ByteArrayOutputStream();
        DataOutputStream amf = new DataOutputStream(meta);
        // AMF0: the string "onMetaData", then an array of one entry, "duration" as a number, and its end mark
        amf.writeByte(2);
        amf.writeUTF("onMetaData");
        amf.writeByte(8);
        amf.writeInt(1);
        amf.writeUTF("duration");
        amf.writeByte(0);
        amf.writeDouble(seconds);
        amf.writeShort(0);
        amf.writeByte(9);
        int n = meta.size();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            // the file header (version 1, 9 bytes) and the size of no previous tag
            out.write(new byte[]{'F', 'L', 'V', 1, 0, 0, 0, 0, 9, 0, 0, 0, 0});
            // a script tag (18) of n bytes at time 0 on stream 0, then its size
            out.writeInt(18 << 24 | n);
            out.write(new byte[7]);
            meta.writeTo(out);
            out.writeInt(11 + n);
        }
    }

    private long usedKb() {
        long used = 0;
        for (File f : files("")) {
            used += f.length();
        }
        return (used + 1023) / 1024;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body == null ? "" : body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
        }
        return new JsonObject();
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private void setRecording(boolean on) {
        if (recording != on) {
            recording = on;
            JsonObject msg = new JsonObject();
            msg.addProperty("record_status", on ? "on" : "off");
            owner.push("MSG_RecordStatusChanged", msg);
        }
    }

    /** Runs one command; host is the address the app used. Returns {"errcode":n,"data":"<json string>"}. */
    synchronized String command(String cmd, String body, String host) throws IOException {
        identity();
        JsonObject in = parse(body);
        JsonObject out = new JsonObject();
        int err = 0;
        String data = null;
        switch (cmd) {
            case "API_LoginAuth":
                if (loginUser.equals(str(in, "user", "")) && loginPwd.equals(str(in, "password", ""))) {
                    session = UUID.randomUUID().toString().replace("-", "");
                } else {
                    err = ERR_FAILED;
                }
                break;
            case "API_GetToken":
                out.addProperty("acSessionId", session);
                break;
            case "API_GetBaseInfo":
                baseInfo(out);
                break;
            case "API_GetDevinfo":
                out.addProperty("mfr", "standin");
                out.addProperty("type", 0);
                out.addProperty("model", model);
                out.addProperty("p2p_uuid", uuid);
                break;
            case "API_GetModulestate":
                out.addProperty("gps", "on");
                out.addProperty("rear", "on");
                out.addProperty("record", recording ? "on" : "off");
                out.addProperty("sdcard", "on");
                break;
            case "API_RearCameraPostPosLinkInfo":
                // the second sensor (the rear lens) is plugged in and online
                out.addProperty("state", 1);
                break;
            case "API_GetHardassociate":
                // the rear lens's own identity, read through the front camera
                out.addProperty("uuid", uuid + "R");
                out.addProperty("macaddr", "02:00:00:21:11:06");
                out.addProperty("nickname", ssid + "_rear");
                out.addProperty("model", model);
                out.addProperty("version", version);
                break;
            case "API_WifiCapacity":
                out.addProperty("wifi", "na");
                break;
            case "API_LoginModifyAuthUser":
                ssid = str(in, "username", ssid);
                wifiPwd = str(in, "password", wifiPwd);
                break;
            case "API_GeneralQueryParam":
                query(in, out);
                break;
            case "API_GeneralSaveParam":
                save(in);
                break;
            case "API_SperakerTurn":
                intParams.put("speaker_turn", in.has("speaker_turn") ? in.get("speaker_turn").getAsInt() : 0);
                break;
            case "API_SetDate":
                try {
                    clockOffset = new SimpleDateFormat("yyyyMMddHHmmss").parse(str(in, "date", "")).getTime()
                            - System.currentTimeMillis();
                } catch (java.text.ParseException e) {
                    err = ERR_FAILED;
                }
                break;
            case "API_QueryRunTime":
                out.addProperty("system_run_time", (System.currentTimeMillis() - bootTime) / 1000);
                break;
            case "API_GetStorageInfo":
            case "API_GetStorageusagestatistics":
                storage(out);
                break;
            case "API_SDCardFormat":
                format();
                break;
            case "API_QueryEventNum":
                out.addProperty("num", files(".jpg").size());
                break;
            case "API_ResEventQuery":
                // its events (G_) and its snapshots (C_, a type-1 picture as the app reads the name)
                JsonArray events = list(files(".mp4", ".jpg"), "G_");
                events.addAll(list(files(".jpg"), "C_"));
                out.add("event", events);
                break;
            case "API_ResEventQueryRear":
                out.add("event", new JsonArray());
                break;
            case "API_FirststorageFilelistQuery":
                out.add("file", list(files(".mp4", ".jpg"), null));
                break;
            case "API_PreviewCapture":
                File shot = new File(sd, "C_" + stamp(now()) + ".jpg");
                writeJpeg(shot);
                data = "http://" + host + "/" + shot.getName();
                break;
            case "API_TrackFilesQuery":
            case "API_GpsFileTarQuery":
            case "API_GsnFileListReq":
            case "API_GsensorFileTarQuery":
                out.add("file", list(files(".gpx", ".git", ".gsn", ".gst", ".gsx", ".txt"), null));
                break;
            case "API_MeasureSpeedTrackFilesQuery":
                out.add("file", new JsonArray());
                break;
            case "API_GpsStateQuery":
                out.addProperty("state", 1);
                break;
            case "API_GpsSetTrackDivideTime":
                intParams.put("track_divide_time", in.has("time") ? in.get("time").getAsInt() : 0);
                break;
            case "API_QueryTrackInfo":
                out.addProperty("avg_speed", 0);
                out.addProperty("total_time", 0);
                out.addProperty("total_mileage", 0);
                break;
            case "API_IsConnectAcc":
                out.addProperty("connetc_acc_status", "off");
                break;
            case "API_ReversingState":
                out.addProperty("state", CameraKind.reversing());
                break;
            case "API_Privacymode":
            case "API_SendPrivacyModePwd":
                out.addProperty("isPrivacyModePass", privacy.pass(str(in, "androidId", ""), str(in, "password", null)));
                break;
            case "API_SendLogonInfo":
                logons.add(0, in);
                while (logons.size() > 6) {
                    logons.remove(6);
                }
                out.add("info", logonArray());
                break;
            case "API_GetLogonInfo":
                out.add("info", logonArray());
                break;
            case "API_SendMd5Code":
            case "API_SendMd5CodeForDepart":
                File up = new File(new File(sd, "upload"), new File(str(in, "filename", "")).getName());
                if (!up.isFile() || !md5(up).equalsIgnoreCase(str(in, "md5", ""))) {
                    err = ERR_FAILED;
                }
                break;
            case "API_SendSetUpdInfo":
                stored.put("upd", in);
                break;
            case "API_SetUpdInfo":
            case "API_SendGetUpdInfo":
                if (stored.containsKey("upd")) {
                    out = stored.get("upd");
                }
                break;
            case "API_S3BucketAuthSet":
                stored.put("s3", in);
                break;
            case "API_S3GetBucketAuth":
                if (stored.containsKey("s3")) {
                    out = stored.get("s3");
                }
                break;
            case "API_SuperDownload":
                // downloads on or off in the background ({"switch":"on"|"off"}), kept as the app set it
                stored.put("super_download", in);
                break;
            case "API_SendSetActivateResult":
                stored.put("activate", in);
                break;
            case "API_GetActivateResult": // no app command: a test reads back the activation kept
                out = stored.getOrDefault("activate", out);
                break;
            case "API_SkillStart":
                // a skill runs from a file the app uploaded before
                if (new File(new File(sd, "upload"), new File(str(in, "path", "")).getName()).isFile()) {
                    skills.put(str(in, "warecode", ""), in);
                } else {
                    err = ERR_FAILED;
                }
                break;
            case "API_SkillStop":
                skills.remove(str(in, "warecode", ""));
                break;
            case "API_SkillStoreAll":
                JsonArray active = new JsonArray();
                for (JsonObject o : skills.values()) {
                    active.add(o);
                }
                out.add("data", active);
                break;
            case "API_StandBy":
                setRecording(false);
                break;
            case "API_Reboot":
                session = "";
                setRecording(true);
                break;
            case "API_VideoPlaybackListQuery":
                out.add("file", list(files(".mp4"), "N_"));
                break;
            case "API_VideoPlaybackLiveSwitch":
                strParams.put("play_mode", str(in, "switch", "live"));
                break;
            case "API_PreviewStatus":
            case "API_QueryIntoAlbum":
            case "API_RouterQueryReconnect":
                break;
            case "API_ResetAdas":
                // the driver assistance calibration starts over from the picture the lens sees now
                break;
            case "API_Query4gimei":
                // the size in KB of one recording and of one picture, from those on the card
                out.addProperty("video", averageKb(files(".mp4")));
                out.addProperty("photo", averageKb(files(".jpg")));
                break;
            case "API_TestUpgradeConfirm":
                // installs the package uploaded and announced (API_SendSetUpdInfo), then restarts
                File[] ups = new File(sd, "upload").listFiles();
                if (!stored.containsKey("upd") || ups == null || ups.length == 0) {
                    err = ERR_FAILED;
                    break;
                }
                version = str(stored.get("upd"), "version", version);
                session = "";
                break;
            default:
                err = ERR_NOT_SUPPORT;
        }
        System.out.println("camera stand-in: " + cmd + " -> " + err);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("errcode", err);
        rsp.addProperty("data", data == null ? out.toString() : data);
        return rsp.toString();
    }

    /** A command written to the camera's Bluetooth module, and its answer (CameraBle). */
    synchronized String ble(String written) {
        return CameraBle.answer(written, ssid, wifiPwd);
    }

    private void baseInfo(JsonObject out) {
        out.addProperty("uuid", uuid);
        out.addProperty("macaddr", "02:00:00:21:11:05");
        out.addProperty("model", model);
        out.addProperty("sn", sn);
        ssid = CameraKind.ssid(ssid);
        out.addProperty("nickname", ssid);
        out.addProperty("password", wifiPwd);
        out.addProperty("version", version);
        out.addProperty("sdcapacity", SD_CAPACITY_KB);
        out.addProperty("sdspare", SD_CAPACITY_KB - usedKb());
        out.addProperty("sdbrand", "SD");
        // its driver assistance keeps a calibration of its own, which API_ResetAdas starts over
        out.addProperty("adas_type", 2);
        // the model has a rear camera by the app's own rule (VerConstant.isSupportPostCam)
        out.addProperty("sensor_cnt", 2);
        out.addProperty("hbbitrate", 8192);
        out.addProperty("hsbitrate", 1024);
        out.addProperty("mbbitrate", 6144);
        out.addProperty("msbitrate", 768);
        out.addProperty("lbbitrate", 4096);
        out.addProperty("lsbitrate", 512);
        out.addProperty("app_func", appFunc);
        if (System.getProperty("standin.camera.btmac") != null) {
            // a camera woken over Bluetooth reports its Bluetooth address
            out.addProperty("btmacaddr", System.getProperty("standin.camera.btmac"));
        }
        out.addProperty("stream_type", 1);
        out.addProperty("preview_mode", 1);
        out.addProperty("store", 1); // it takes the store's wares (boot tones, watermarks)
        out.addProperty("is_neeed_update", 0);
        out.addProperty("default_user", strParams.get("default_user"));
        out.addProperty("totalruntime", (System.currentTimeMillis() - bootTime) / 1000);
        extCard.report(out);
    }

    private static long averageKb(List<File> files) {
        long sum = 0;
        for (File f : files) {
            sum += f.length();
        }
        return files.isEmpty() ? 0 : (sum / files.size() + 1023) / 1024;
    }

    private void storage(JsonObject out) {
        out.addProperty("sdcapacity", SD_CAPACITY_KB);
        out.addProperty("sdspare", SD_CAPACITY_KB - usedKb());
        out.addProperty("n_num", list(files(".mp4"), "N_").size());
        out.addProperty("g_num", list(files(".mp4"), "G_").size());
        out.addProperty("stmsize", usedKb());
        out.addProperty("playback_size", usedKb());
        out.addProperty("cycle_record_space", SD_CAPACITY_KB - usedKb());
        out.addProperty("totalweartime", CARD_CYCLES);
        out.addProperty("degreeofwear", formats * 100 / CARD_CYCLES);
        out.addProperty("remainlifetimedegree", 1 - formats / (double) CARD_CYCLES);
        extCard.report(out);
    }

    /** Formatting empties the card; recording pauses meanwhile. */
    private void format() {
        setRecording(false);
        formats++;
        for (File f : files("")) {
            f.delete();
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("error", 0);
        owner.push("MSG_MMCWarning", msg);
        setRecording(true);
    }

    private void query(JsonObject in, JsonObject out) {
        JsonArray ints = new JsonArray();
        JsonArray strs = new JsonArray();
        JsonArray keys = in.has("keys") ? in.getAsJsonArray("keys") : null;
        List<String> wanted = new ArrayList<>();
        if (keys == null) {
            wanted.addAll(intParams.keySet());
            wanted.addAll(strParams.keySet());
        } else {
            for (JsonElement k : keys) {
                wanted.add(k.getAsString());
            }
        }
        for (String k : wanted) {
            JsonObject o = new JsonObject();
            o.addProperty("key", k);
            if (intParams.containsKey(k)) {
                o.addProperty("value", intParams.get(k));
                ints.add(o);
            } else if (strParams.containsKey(k)) {
                o.addProperty("value", strParams.get(k));
                strs.add(o);
            }
        }
        out.add("int_params", ints);
        out.add("string_params", strs);
    }

    private void save(JsonObject in) {
        if (in.has("int_params")) {
            for (JsonElement e : in.getAsJsonArray("int_params")) {
                JsonObject o = e.getAsJsonObject();
                intParams.put(o.get("key").getAsString(), o.get("value").getAsInt());
            }
        }
        if (in.has("string_params")) {
            for (JsonElement e : in.getAsJsonArray("string_params")) {
                JsonObject o = e.getAsJsonObject();
                strParams.put(o.get("key").getAsString(), o.get("value").getAsString());
            }
        }
    }

    private JsonArray logonArray() {
        JsonArray arr = new JsonArray();
        for (JsonObject o : logons) {
            arr.add(o);
        }
        return arr;
    }

    static String md5(File f) throws IOException {
        try (InputStream in = Files.newInputStream(f.toPath())) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Stores an uploaded file (firmware, boot tone) in the card's upload folder. */
    synchronized void upload(String name, byte[] data, int from, int to) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(new File(sd, "upload"), new File(name).getName()))) {
            out.write(data, from, to - from);
        }
    }
}
