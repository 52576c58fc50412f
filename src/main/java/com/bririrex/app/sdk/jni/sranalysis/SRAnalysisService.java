/*
 * Reads GPX track points from one file or a directory and keeps those inside the time window taken
 * from the video name. It can write the kept points back out as a single GPX track. From them it
 * derives plane coordinates, speed-based accelerations, slope and heading change for each sample.
 * File selection compares the window in each file name with the video's window, and a file whose
 * name has no window is always read. analyse then runs events twice, over longitudinal
 * acceleration into accXBuf and over heading change into turnBuf; changeLaneBuf is left empty.
 */
package com.bririrex.app.sdk.jni.sranalysis;

import com.bririrex.app.sdk.jni.model.input.SR_S_INPUT_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_RES_BUF;
import com.bririrex.app.sdk.jni.model.output.SR_S_RES_INFO;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 由GPX轨迹("yyyyMMddHHmmss_时长.gpx")分析视频时段内的运动: 轨迹形状, 加速度, 坡度, 转弯与急加减速事件
 */
public class SRAnalysisService {
    private static final String TAG = "SRAnalysisService";
    /**
     * Matches 14 digits, an underscore and a 1 to 4 digit duration in seconds anywhere in the
     * name, because range uses find.
     */
    private static final Pattern NAME_TIME = Pattern.compile("(\\d{14})_(\\d{1,4})");
    /**
     * lat must come before lon inside the trkpt tag; group 3 is the element body, matched lazily
     * and across lines because of DOTALL.
     */
    private static final Pattern TRKPT = Pattern.compile(
            "<trkpt[^>]*lat=\"([-0-9.]+)\"[^>]*lon=\"([-0-9.]+)\"[^>]*>(.*?)</trkpt>", Pattern.DOTALL);
    private static final Pattern ELE = Pattern.compile("<ele>([-0-9.]+)</ele>");
    private static final Pattern TIME = Pattern.compile("<time>([^<]+)</time>");
    private static final float G = 9.8f;
    /**
     * An acceleration event needs at least 0.3 g on each sample; a turn needs a run of heading
     * changes summing to at least 60 degrees.
     */
    private static final float ACC_EVENT_G = 0.3f;
    private static final float TURN_EVENT_DEG = 60f;

    private static final class Pt {
        double lat, lon, ele;
        long time;
    }

    /** 名字中 "yyyyMMddHHmmss_时长(秒)" 对应的 {开始ms, 结束ms}, 不含时为null */
    private static long[] range(String name) {
        // The start is parsed in the default time zone, and the end adds the duration, so "_60"
        // gives end = start + 60000 ms.
        Matcher m = name == null ? null : NAME_TIME.matcher(name);
        if (m == null || !m.find()) {
            return null;
        }
        try {
            long start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(m.group(1)).getTime();
            return new long[]{start, start + Long.parseLong(m.group(2)) * 1000};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the .gpx files of a directory, or the file itself when the path names one. The list
     * is sorted by path, so for timestamped names the points are read in chronological order. A
     * null or missing path gives an empty list.
     */
    private static List<File> trackFiles(String path) {
        List<File> out = new ArrayList<>();
        File f = path == null ? null : new File(path);
        if (f == null || !f.exists()) {
            return out;
        }
        File[] list = f.isDirectory() ? f.listFiles() : new File[]{f};
        // listFiles returns null on an I/O error, which is treated as an empty directory.
        for (File c : list == null ? new File[0] : list) {
            if (c.isFile() && c.getName().endsWith(".gpx")) {
                out.add(c);
            }
        }
        Collections.sort(out);
        return out;
    }

    private static boolean overlap(long[] a, long[] b) {
        // The windows must truly intersect, so touching ends such as [0,10] and [10,20] do not
        // count, and a null window never overlaps.
        return a != null && b != null && a[0] < b[1] && b[0] < a[1];
    }

    /** 目录中有与视频时段相交的轨迹文件时返回1 */
    public static int SRHasIntersectSRDataFile(String videoName, String srFilePath) {
        // A video name without a window overlaps nothing, so the result is then 0 for every
        // directory.
        long[] video = range(videoName);
        for (File f : trackFiles(srFilePath)) {
            if (overlap(video, range(f.getName()))) {
                return 1;
            }
        }
        return 0;
    }

    public static SR_S_FEATURE_INFO SRAnalysisAllFeature(SR_S_INPUT_INFO input) {
        long[] video = range(input.videoName);
        List<Pt> pts = new ArrayList<>();
        for (File f : trackFiles(input.srFilePath)) {
            long[] r = range(f.getName());
            // Unlike SRHasIntersectSRDataFile, a missing window on either side reads the file
            // instead of skipping it.
            if (video == null || r == null || overlap(video, r)) {
                read(f, video, pts);
            }
        }
        // At least two points are needed to take any difference; with fewer the result is null,
        // not an empty feature set.
        if (pts.size() < 2) {
            return null;
        }
        if (input.dataSavePath != null) {
            save(pts, input.dataSavePath);
        }
        return analyse(pts);
    }

    private static void read(File f, long[] window, List<Pt> out) {
        // Track times are read as UTC; parse stops after the seconds, so a trailing 'Z' or
        // fraction is ignored.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A malformed number or time ends reading this file, but points already added stay in out.
        try {
            String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Matcher m = TRKPT.matcher(xml);
            while (m.find()) {
                Pt p = new Pt();
                p.lat = Double.parseDouble(m.group(1));
                p.lon = Double.parseDouble(m.group(2));
                Matcher e = ELE.matcher(m.group(3));
                // A point with no ele tag gets elevation 0, and one with no time tag gets time 0.
                p.ele = e.find() ? Double.parseDouble(e.group(1)) : 0;
                Matcher t = TIME.matcher(m.group(3));
                p.time = t.find() ? iso.parse(t.group(1)).getTime() : 0;
                // Points without a time are kept whatever the window is, and the window bounds are
                // inclusive.
                if (window == null || p.time == 0 || (p.time >= window[0] && p.time <= window[1])) {
                    out.add(p);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "read " + f, e);
        }
    }

    private static void save(List<Pt> pts, String path) {
        // Writes times as UTC with a literal Z, the same shape that read parses.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        new File(path).getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(path)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\"><trk><trkseg>\n");
            for (Pt p : pts) {
                // Uses seven decimals for coordinates and one for elevation; Locale.US keeps the
                // decimal separator a dot.
                w.write(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
                        p.lat, p.lon, p.ele, iso.format(p.time)));
            }
            w.write("</trkseg></trk></gpx>\n");
        } catch (Exception e) {
            VLog.e(TAG, "save " + path, e);
        }
    }

    private static SR_S_FEATURE_INFO analyse(List<Pt> pts) {
        int n = pts.size();
        SR_S_FEATURE_INFO info = new SR_S_FEATURE_INFO();
        info.length = n;
        info.sx = new float[n];
        info.sy = new float[n];
        info.gx = new float[n];
        info.gy = new float[n];
        info.pitch = new float[n];
        info.bend = new float[n];
        double lat0 = Math.toRadians(pts.get(0).lat);
        float[] speed = new float[n];
        float[] heading = new float[n];
        boolean moved = false;
        for (int i = 0; i < n; i++) {
            Pt p = pts.get(i);
            // Projects around the first point: a degree of longitude is 111320 m times the cosine
            // of the start latitude, and a degree of latitude is 110540 m, so 0.001° north gives
            // sy = 110.54 m.
            info.sx[i] = (float) ((p.lon - pts.get(0).lon) * 111320 * Math.cos(lat0));
            info.sy[i] = (float) ((p.lat - pts.get(0).lat) * 110540);
            if (i > 0) {
                float dx = info.sx[i] - info.sx[i - 1];
                float dy = info.sy[i] - info.sy[i - 1];
                float dist = (float) Math.hypot(dx, dy);
                // The step is held to at least 1 ms so equal timestamps cannot divide by zero;
                // fixes 1000 ms and 10 m apart give dt = 1 s and speed 10 m/s.
                float dt = Math.max(0.001f, (p.time - pts.get(i - 1).time) / 1000f);
                // A point without a time is treated as one second after the previous one.
                if (p.time == 0) {
                    dt = 1;
                }
                speed[i] = dist / dt;
                // Heading is degrees clockwise from north; moves of 0.5 m or less keep the
                // previous heading, so GPS jitter does not create turns.
                heading[i] = dist > 0.5f ? (float) Math.toDegrees(Math.atan2(dx, dy)) : heading[i - 1];
                // turn stays 0 up to and including the first real move, so the starting heading of
                // 0 is never compared with a real one.
                float turn = moved ? wrap(heading[i] - heading[i - 1]) : 0;
                moved |= dist > 0.5f;
                info.bend[i] = turn;
                // The speed before the first fix is unknown, so the first sample has no acceleration.
                info.gy[i] = i > 1 ? (speed[i] - speed[i - 1]) / dt / G : 0;
                // Lateral acceleration is speed times turn rate: 10 m/s turning 9° (0.157 rad) in
                // 1 s gives 10 × 0.157 / 9.8 ≈ 0.16 g.
                info.gx[i] = (float) (speed[i] * Math.toRadians(turn) / dt / G);
                // Slope is the elevation change over the horizontal distance, and 0 for moves too
                // short to measure.
                info.pitch[i] = dist > 0.5f ? (float) Math.toDegrees(Math.atan2(p.ele - pts.get(i - 1).ele, dist)) : 0;
            }
        }
        // Acceleration samples are compared with the threshold one by one, while heading changes
        // are summed over a run of the same sign.
        events(info.accXBuf, info.gy, pts, ACC_EVENT_G, false);
        events(info.turnBuf, info.bend, pts, TURN_EVENT_DEG, true);
        return info;
    }

    /**
     * Folds a heading difference into [-180, 180]: going from 170 to -170 gives a raw -340, which
     * becomes 20, a small clockwise turn.
     */
    private static float wrap(float deg) {
        while (deg > 180) {
            deg -= 360;
        }
        while (deg < -180) {
            deg += 360;
        }
        return deg;
    }

    /** 连续同向超过阈值的区段记为事件; cumulative为true时按区段累计值比较阈值 */
    private static void events(SR_S_RES_BUF buf, float[] v, List<Pt> pts, float threshold, boolean cumulative) {
        // Starts at 1 because analyse leaves every series at 0 for the first sample.
        int i = 1;
        while (i < v.length) {
            // A zero never starts a run; in threshold mode, neither does any sample below the
            // threshold.
            if (v[i] == 0 || (!cumulative && Math.abs(v[i]) < threshold)) {
                i++;
                continue;
            }
            int start = i;
            float sum = 0;
            float max = 0;
            float sign = Math.signum(v[i]);
            // A run lasts while the sign stays the same and, in threshold mode, the magnitude
            // stays at or above the threshold; a sign change begins the next run at that same
            // sample.
            while (i < v.length && Math.signum(v[i]) == sign && (cumulative || Math.abs(v[i]) >= threshold)) {
                sum += v[i];
                max = Math.max(max, Math.abs(v[i]));
                i++;
            }
            // Threshold-mode runs are always recorded, but a summed run only when its total
            // reaches the threshold: bends of 25, 20 and 20 sum to 65 and count, while 25 and 20
            // alone are dropped.
            if (Math.abs(sum) >= threshold || !cumulative) {
                SR_S_RES_INFO e = new SR_S_RES_INFO();
                // For acceleration, positive is type 1 and negative is 2; for turns, negative
                // (counter-clockwise) is 1 and positive is 2.
                e.type = cumulative ? (sign < 0 ? 1 : 2) : (sign > 0 ? 1 : 2);
                e.start = start;
                e.end = i - 1;
                e.startTime = pts.get(start).time;
                e.total = Math.abs(sum);
                e.max = max;
                // end is inclusive, all holds the sample count, and average is the summed
                // magnitude divided by that count.
                e.average = Math.abs(sum) / (i - start);
                e.all = i - start;
                buf.infoList.add(e);
            }
        }
    }
}
