/*
 * Groups camera track files into one drive by time and tracks how much of them is already merged
 * into one file on the phone. addTrackFile widens the drive's start and duration as files join.
 * scan reads the drive folder to mark downloaded files and restores the merge progress from the
 * merged file's name, which createTrackFileName writes with the same fields. getNextDownloadFile
 * and getNeedFilterGpsFiles drive the download and merge steps, and isDownFinish is true when both
 * have nothing left. The folder name includes the duration, so it changes as the drive grows and
 * updateTrackFolderName must follow.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One drive: the camera's track files that belong to it and the merged track file on the phone,
 * "GPS_start_seconds_events_points.txt", in the folder "start_seconds" (times in ms, speeds in
 * km/h, distances in m).
 */
public class GpsTrack {
    /**
     * Groups: 1 is the start stamp, 2 the seconds already merged, 4 the events and 5 the takes;
     * groups 4 and 5 are optional together.
     */
    private static final Pattern MERGED = Pattern.compile("GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt");
    private final String rootFolder;
    public long start;
    public long duration;
    public String trackFolderName;
    public String trackFileName;
    public String trackTotalName;
    public boolean isNeedInsertDb;
    public long alreadyTime;
    public int alreadyTake;
    public int alreadyEvt;
    public int sensorStatus;
    public int peakSpeed;
    public int avgSpeed;
    public int totalMileage;
    public boolean isContainElevation;
    public GpsRmcInfo pointStart;
    public GpsRmcInfo pointEnd;
    /** .gpx and .gsx files. */
    public final List<TrackFile> gpsFileNames = new ArrayList<>();
    /** .git and .gst packed files. */
    public final List<TrackFile> gpsTarNames = new ArrayList<>();
    /** .gsn g-sensor files. */
    public final List<TrackFile> sensor6FileNames = new ArrayList<>();

    public GpsTrack(String rootFolder) {
        this(rootFolder, 0, 0);
    }

    public GpsTrack(String rootFolder, long start, long duration) {
        this.rootFolder = rootFolder;
        this.start = start;
        this.duration = duration;
    }

    /**
     * Formats in the phone's default time zone as 14 digits, the form MERGED expects.
     */
    private static String stamp(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    /**
     * For example, a duration of 125500 ms gives the suffix "_125", so the name changes as the
     * drive grows.
     */
    private String folderName() {
        return stamp(start) + "_" + duration / 1000;
    }

    public void createTrack() {
        trackFolderName = folderName();
        new File(getTrackFolderPath()).mkdirs();
    }

    public String getTrackFolderPath() {
        return rootFolder + trackFolderName + "/";
    }

    /** The merged track file; before the first merge, the name it takes then (no such file yet). */
    public String getTrackFilePath() {
        // Until scan or a merge has set trackFileName, the name is built from the current progress
        // fields.
        return getTrackFolderPath() + (trackFileName == null ? createTrackFileName() : trackFileName);
    }

    public String createTrackFileName() {
        // The field order (seconds, events, takes) matches groups 2, 4 and 5 of MERGED, so scan
        // reads back what is written here. For example, 300000 ms, 2 events and 5 takes give
        // "_300_2_5.txt".
        return "GPS_" + stamp(start) + "_" + alreadyTime / 1000 + "_" + alreadyEvt + "_" + alreadyTake + ".txt";
    }

    /** Renames the folder after the duration grew; true when renamed. */
    public boolean updateTrackFolderName() {
        String name = folderName();
        if (name.equals(trackFolderName)) {
            return false;
        }
        File old = new File(rootFolder + trackFolderName);
        // When no old folder exists on disk, the new name is simply taken. A failed rename keeps
        // the old name, so the path still points at the files.
        if (trackFolderName != null && old.exists() && !old.renameTo(new File(rootFolder + name))) {
            return false;
        }
        trackFolderName = name;
        return true;
    }

    /** Takes a camera file of this drive (overlapping it or following within the split time). */
    public synchronized boolean addTrackFile(TrackFile file) {
        // TRACE_SPLIT_TIME is taken as seconds. A drive with start 0 accepts any file. Otherwise a
        // file must end no earlier than the gap before the start, and begin no later than the gap
        // after the end.
        long gap = TrackService.TRACE_SPLIT_TIME * 1000L;
        if (start != 0 && (file.start + file.duration < start - gap || file.start > start + duration + gap)) {
            return false;
        }
        // Type 4 goes to the g-sensor list, types 0 and 2 to the packed list, and all other types
        // to the .gpx/.gsx list.
        List<TrackFile> list = file.type == 4 ? sensor6FileNames : file.type == 0 || file.type == 2 ? gpsTarNames : gpsFileNames;
        for (TrackFile f : list) {
            if (f.name.equals(file.name)) {
                // A name already listed is accepted without changing the span.
                return true;
            }
        }
        list.add(file);
        // For example, with start 1000000 and duration 60000, a file at 1030000 lasting 60000
        // gives end 1090000; the start is kept and the duration becomes 90000.
        long end = Math.max(start + duration, file.start + file.duration);
        if (start == 0 || file.start < start) {
            start = file.start;
        }
        duration = end - start;
        return true;
    }

    public void scan() {
        scan(true);
    }

    /** Reads the folder: which camera files are here and how far the merged file goes. */
    public synchronized void scan(boolean readMerged) {
        // If no folder name was set, it is computed from the current span.
        if (trackFolderName == null) {
            trackFolderName = folderName();
        }
        File[] files = new File(getTrackFolderPath()).listFiles();
        if (files == null) {
            // listFiles gives null when the folder does not exist, which leaves every file
            // unmarked.
            return;
        }
        for (File f : files) {
            // Only packed and .gpx/.gsx entries are matched here; g-sensor files are not marked.
            for (TrackFile tf : allFiles()) {
                if (tf.name.equals(f.getName())) {
                    tf.isDownladOK = true;
                }
            }
            Matcher m = MERGED.matcher(f.getName());
            // If several merged files are present, the last one listed sets the progress. Without
            // groups 4 and 5, the event and take counts keep their values.
            if (readMerged && m.matches()) {
                trackFileName = f.getName();
                alreadyTime = Long.parseLong(m.group(2)) * 1000;
                if (m.group(3) != null) {
                    alreadyEvt = Integer.parseInt(m.group(4));
                    alreadyTake = Integer.parseInt(m.group(5));
                }
            }
        }
    }

    private List<TrackFile> allFiles() {
        List<TrackFile> all = new ArrayList<>(gpsTarNames);
        all.addAll(gpsFileNames);
        return all;
    }

    /**
     * Packed files are offered before .gpx/.gsx files, each list in the order its files were
     * added.
     */
    public synchronized TrackFile getNextDownloadFile() {
        for (TrackFile tf : allFiles()) {
            if (!tf.isDownladOK) {
                return tf;
            }
        }
        return null;
    }

    /** Downloaded files not yet merged into the track file, oldest first. */
    public synchronized ArrayList<TrackFile> getNeedFilterGpsFiles() {
        ArrayList<TrackFile> list = new ArrayList<>();
        for (TrackFile tf : gpsFileNames) {
            // A file is still needed if it ends after start + alreadyTime. For example, with start
            // 0 and 300000 ms merged, a file ending at 310000 stays. It must also exist on disk,
            // not only be marked as downloaded.
            if (tf.isDownladOK && tf.start + tf.duration > start + alreadyTime
                    && new File(getTrackFolderPath() + tf.name).exists()) {
                list.add(tf);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(a.start, b.start));
        return list;
    }

    public synchronized TrackFile getGpsFilesByTime(long time) {
        return findByTime(gpsFileNames, time);
    }

    public synchronized TrackFile getGpsGitOrGpxFilesByTime(long time) {
        TrackFile tf = findByTime(gpsTarNames, time);
        // Packed files take precedence; the .gpx/.gsx list is the fallback.
        return tf != null ? tf : findByTime(gpsFileNames, time);
    }

    private static TrackFile findByTime(List<TrackFile> list, long time) {
        for (TrackFile tf : list) {
            // Both ends are inclusive, and the first file covering the time wins.
            if (time >= tf.start && time <= tf.start + tf.duration) {
                return tf;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public List<TrackPointData> getEventDatas(Device device) {
        List<TrackPointData> events = new ArrayList<>();
        // With no known merged file name, the list stays empty. Otherwise it holds whatever
        // MapUtils.getRoutesByFlie adds from the merged file.
        if (trackFileName != null) {
            MapUtils.getRoutesByFlie(device, new File(getTrackFilePath()), events);
        }
        return events;
    }

    /** The drive may still go on (its last file is recent). */
    public boolean isLive() {
        // True while less than the split time has passed since the drive's end.
        return System.currentTimeMillis() - (start + duration) < TrackService.TRACE_SPLIT_TIME * 1000L;
    }

    public synchronized boolean isDownFinish() {
        return getNextDownloadFile() == null && getNeedFilterGpsFiles().isEmpty();
    }

    public static void sort(List<GpsTrack> tracks, boolean ascending) {
        Collections.sort(tracks, (a, b) -> ascending ? Long.compare(a.start, b.start) : Long.compare(b.start, a.start));
    }

    @Override
    public String toString() {
        return "GpsTrack [start=" + start + ", duration=" + duration + ", folder=" + trackFolderName + ", file="
                + trackFileName + "]";
    }
}
