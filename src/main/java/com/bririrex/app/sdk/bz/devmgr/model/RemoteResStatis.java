/*
 * Holds the card usage and smart card health figures that reply handling fills in, and turns them
 * into points of used size per day. The single point for today needs isDataValid and sums
 * getVideoSize and getImageSize. The list overload instead groups playback files by the day read
 * from each file name. Both overloads key their points with the same yyyy-MM-dd formatter, so
 * their points can be compared day by day.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Storage state of the camera's card. Sizes in bytes, life times in hours.
 */
public class RemoteResStatis {
    public long storeAllSize;
    public long freeSize;
    public long ext_storeAllSize;
    public long ext_freeSize;
    public long playbackSize;
    public long playbackRemainSize;
    public long otherSize;
    public int nbNum;
    public long nbSize;
    public int gWarnNum;
    public long gWarnSize;
    public int iamgeNum;
    public long singleImageSize;
    public long singleVideoSize;
    public boolean isUseNewStatis;
    public boolean isSDcardFormating;
    public long lastUpdateTime;
    /** 1 while files are being moved or deleted. */
    public int status;
    public int success_num;
    public int total_num;

    // smart card health
    public int totalweartime;
    public int degreeOfWear;
    public double remainlifeTimedegree;
    public boolean isSmartCard;
    public int backUpBlockUsedNum;
    public int backUpBlockSpareNum;
    public int lifeTime;
    public int consumeLifeTime;
    public int spareLifeTime;

    /**
     * Every size field defaults to 0 until a reply fills it, so a zero total marks the figures as
     * not yet read and suppresses today's point.
     */
    public boolean isDataValid() {
        return storeAllSize > 0;
    }

    public long getImageSize() {
        // iamgeNum is widened to long before the multiplication, so 3000 images of 2,000,000 bytes
        // give 6,000,000,000 without int overflow.
        return iamgeNum * singleImageSize;
    }

    public long getVideoSize() {
        // Under the new statistics the single playback total is used; otherwise the video size is
        // nbSize plus gWarnSize, e.g. 400 and 100 give 500.
        return isUseNewStatis ? playbackSize : nbSize + gWarnSize;
    }

    /** A smart card near its end of life or out of spare blocks. */
    public boolean isArriveWarn() {
        // With lifetimes in hours, 24 means one day. A smart card with spareLifeTime 30 and
        // backUpBlockSpareNum 2 still warns, because of the block count. A card that is not smart
        // never warns, whatever its figures.
        return isSmartCard && (spareLifeTime <= 24 || backUpBlockSpareNum <= 2);
    }

    /**
     * Only the smart card fields are reset; totalweartime, degreeOfWear and remainlifeTimedegree
     * keep their values.
     */
    public void clearSmartInfo() {
        isSmartCard = false;
        backUpBlockUsedNum = 0;
        backUpBlockSpareNum = 0;
        lifeTime = 0;
        consumeLifeTime = 0;
        spareLifeTime = 0;
    }

    /** The used space of today, as one point. */
    public List<ShowCameraInfo> getNewShowInfoList(Device device) {
        List<ShowCameraInfo> list = new ArrayList<>();
        if (isDataValid()) {
            // The point is stamped with the phone's clock in its default time zone, not with a
            // time from the camera.
            list.add(new ShowCameraInfo(format(System.currentTimeMillis()), getVideoSize() + getImageSize()));
        }
        return list;
    }

    /** Recorded size per day of the camera's playback files. */
    public List<ShowCameraInfo> getNewShowInfoList(List<PlaybackFileInfo> files) {
        // A TreeMap keeps the keys sorted, and yyyy-MM-dd text sorts like dates, so the list comes
        // out oldest day first. A null file list gives an empty result.
        Map<String, Long> days = new TreeMap<>();
        if (files != null) {
            for (PlaybackFileInfo file : files) {
                // Files whose names yield the same day add up: sizes 100 and 50 on one day give
                // one point of 150.
                String day = format(SportUtils.getVideoCreateTimeByName(String.valueOf(file.name)));
                Long size = days.get(day);
                days.put(day, (size == null ? 0 : size) + file.size);
            }
        }
        List<ShowCameraInfo> list = new ArrayList<>();
        for (Map.Entry<String, Long> entry : days.entrySet()) {
            list.add(new ShowCameraInfo(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    private static String format(long time) {
        // A new formatter is made per call rather than sharing one SimpleDateFormat, which is not
        // thread safe. Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static class ShowCameraInfo {
        /** yyyy-MM-dd */
        public String dateStr;
        public long size;

        public ShowCameraInfo(String dateStr, long size) {
            this.dateStr = dateStr;
            this.size = size;
        }
    }
}
