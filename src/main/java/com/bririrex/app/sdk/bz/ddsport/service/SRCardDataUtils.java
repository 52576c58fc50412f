/*
 * Reads and trims the camera's analysis files. read turns a file into split lines, and the two
 * parsers bucket those lines by tenth of a second into ordered maps. cut copies a time window into
 * a new file, with times made relative to its start. fuseSRDATA creates empty files where none
 * exist, so both kinds are present for a video.
 */
package com.bririrex.app.sdk.bz.ddsport.service;

import com.bririrex.app.sdk.bz.ddsport.model.SRCarData;
import com.bririrex.app.sdk.bz.ddsport.model.SRLoadData;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's analysis files of a video (".cw"): one line per record, "ms,values...", the time
 * counted from the video's start. Car lines hold "ms,distance,speed".
 */
public class SRCardDataUtils {
    private static final String TAG = "SRCardDataUtils";
    /** Records per second in the maps. */
    private static final int PER_SECOND = 10;

    /**
     * A missing file gives an empty list, and a read error keeps the lines read so far; blank
     * lines are dropped and the others are trimmed and split on commas.
     */
    private static List<String[]> read(String path) {
        List<String[]> lines = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim().split(","));
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "read " + path, e);
        }
        return lines;
    }

    private static int index(String ms) {
        // Milliseconds to a bucket of 1/PER_SECOND s: 1234 ms gives 1234 * 10 / 1000 = 12; the
        // multiplication is done in long before the cast.
        return (int) (Long.parseLong(ms.trim()) * PER_SECOND / 1000);
    }

    public static Map<Integer, List<SRCarData>> getSRCarDataByFlie(String path) {
        Map<Integer, List<SRCarData>> map = new LinkedHashMap<>();
        for (String[] p : read(path)) {
            try {
                int i = index(p[0]);
                // Several cars can share a bucket, so each key holds a list; LinkedHashMap keeps
                // the file's order.
                List<SRCarData> list = map.get(i);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(i, list);
                }
                // A line with a bad number or fewer than three fields is skipped.
                list.add(new SRCarData(Float.parseFloat(p[1]), Float.parseFloat(p[2])));
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    public static Map<Integer, SRLoadData> getSRLoadDataByFlie(String path) {
        Map<Integer, SRLoadData> map = new LinkedHashMap<>();
        List<String[]> lines = read(path);
        for (int n = 0; n < lines.size(); n++) {
            String[] p = lines.get(n);
            try {
                // Every field after the time becomes a value, however many the line has.
                float[] values = new float[p.length - 1];
                for (int k = 1; k < p.length; k++) {
                    values[k - 1] = Float.parseFloat(p[k]);
                }
                // The end flag goes on the file's last non-blank line; when two lines fall in one
                // bucket, the later one stays in the map.
                map.put(index(p[0]), new SRLoadData(values, n == lines.size() - 1));
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    /** Writes the part startTime-endTime (ms of the source video) of src to target, times made relative. */
    private static void cut(String target, long startTime, String src, long endTime) {
        // The target is created or overwritten, so an existing file is replaced even when no line
        // falls in the window.
        try (FileWriter w = new FileWriter(target)) {
            for (String[] p : read(src)) {
                long t;
                try {
                    t = Long.parseLong(p[0].trim());
                } catch (NumberFormatException ignored) {
                    continue;
                }
                if (t < startTime || t > endTime) {
                    continue;
                }
                StringBuilder sb = new StringBuilder().append(t - startTime);
                for (int k = 1; k < p.length; k++) {
                    sb.append(',').append(p[k]);
                }
                w.write(sb.append('\n').toString());
            }
        } catch (Exception e) {
            VLog.e(TAG, "cut " + src, e);
        }
    }

    public static void writeSRCarDataToFile(String target, long startTime, String src, long duration, long endTime) {
        cut(target, startTime, src, endTime);
    }

    public static void writeSRRoadDataToFile(String target, long startTime, String src, long duration, long endTime) {
        // Road files are cut exactly like car files.
        cut(target, startTime, src, endTime);
    }

    /** Makes sure a video named name has both analysis files (an empty one where the camera gave none). */
    public static void fuseSRDATA(String name) {
        String dir = StorageMgr.getExtTrackSportDir();
        for (String kind : new String[]{"car_", "road_"}) {
            // dir is joined without a separator, so the value from getExtTrackSportDir must end
            // with one; the names become car_<name>.cw and road_<name>.cw.
            File f = new File(dir + kind + name + ".cw");
            try {
                // An existing file is never touched, so camera data already there is kept.
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
            } catch (Exception e) {
                VLog.e(TAG, "fuse " + f, e);
            }
        }
    }
}
