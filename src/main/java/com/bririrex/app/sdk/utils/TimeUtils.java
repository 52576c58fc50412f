package com.bririrex.app.sdk.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.bririrex.app.sdk.GlobalConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeUtils {
    private static final long DAY = 24 * 3600 * 1000L;
    private static final Map<String, Long> lastRuns = new HashMap<>();

    private static Locale locale() {
        return GlobalConfig.curLocale != null ? GlobalConfig.curLocale : Locale.getDefault();
    }

    public static void sleep(long ms) {
        VThreadUtil.sleep(ms);
    }

    /** gmt为true时按0时区(时间戳不含时区偏移)格式化, 否则按本地时区 */
    public static String format(long time, String pattern, boolean gmt) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale());
        if (gmt) {
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return f.format(new Date(time));
    }

    public static String format(long time, String pattern) {
        return format(time, pattern, false);
    }

    public static String formatDate(long time, boolean gmt) {
        return format(time, "yyyy-MM-dd", gmt);
    }

    public static String formatFull(long time, boolean gmt) {
        return format(time, "yyyy-MM-dd HH:mm:ss", gmt);
    }

    public static String formatMedium(long time, boolean gmt) {
        return format(time, "yyyy-MM-dd HH:mm", gmt);
    }

    public static String formatShort(long time, boolean gmt) {
        return format(time, "HH:mm", gmt);
    }

    public static String formatDateTime(long time, boolean gmt) {
        return format(time, "yyyy-MM-dd HH:mm:ss", gmt);
    }

    public static String formatDateHour(long time) {
        return format(time, "MM-dd HH:mm");
    }

    public static String formatCommonData(long time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatDateDesc(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateDesc2(long time) {
        return format(time, "yyyy.MM.dd HH:mm");
    }

    public static String formatTimeDesc(long time) {
        return format(time, "yyyy/MM/dd HH:mm:ss");
    }

    public static String formatMMAndddData(long time) {
        return format(time, "MM/dd");
    }

    public static String formatMMddData(long time) {
        return format(time, "MM-dd");
    }

    public static String formatYYMMddData(long time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatYYPointMMPointddData(long time) {
        return format(time, "yyyy.MM.dd");
    }

    /** 回放进度条上的时间, showSecond为false时只到分钟 */
    public static String getTimePlayBackSeekBar(long time, boolean showSecond) {
        return format(time, showSecond ? "HH:mm:ss" : "HH:mm");
    }

    /** 社交时间: 刚刚/几分钟前/昨天... 由系统按当前语言给出 */
    public static String formatSocailDateTime(Context context, long time) {
        long now = System.currentTimeMillis();
        if (now - time < DAY * 7) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return formatCommonData(time);
    }

    /** 距截止时间还剩多久 */
    public static String getDeadlineStr(Context context, long deadline) {
        long left = Math.max(0, deadline - System.currentTimeMillis());
        return DateUtils.formatElapsedTime(left / 1000);
    }

    public static boolean isSameDay(long a, long b) {
        return isSameDay(new Date(a), new Date(b));
    }

    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static void toDayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /** 偏移day天后那一天的0点 */
    public static Date weeHours(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, day);
        toDayStart(c);
        return c.getTime();
    }

    /** 今天偏移day天的0点(ms) */
    public static long getBeginDay(int day) {
        return weeHours(new Date(), day).getTime();
    }

    /** 某时区下time所在那天的0点(ms) */
    public static long getDailyStartTime(long time, String timeZone) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        c.setTimeInMillis(time);
        toDayStart(c);
        return c.getTimeInMillis();
    }

    /** 距今还有几天(向上取整) */
    public static long getDaySpace(long time) {
        long diff = time - System.currentTimeMillis();
        return diff <= 0 ? 0 : (diff + DAY - 1) / DAY;
    }

    public static long getTimeDay(long ms) {
        return ms / DAY;
    }

    /** 剩余时长 -> {时, 分, 秒}, 两位数 */
    public static String[] getTimeHMS(long ms) {
        long s = ms / 1000;
        return new String[]{String.format(Locale.US, "%02d", (s / 3600) % 24),
                String.format(Locale.US, "%02d", (s / 60) % 60), String.format(Locale.US, "%02d", s % 60)};
    }

    public static long getComeTimeFromStr(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static long getTimeFromTimeStr(String time) {
        return getComeTimeFromStr(time, "yyyy-MM-dd HH:mm");
    }

    /** mm:ss 或 HH:mm:ss */
    public static String getDuration(long ms) {
        long s = ms / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String generateTimeMinSec(long ms) {
        return getDuration(ms);
    }

    public static String generateDesTime(long ms) {
        return format(ms, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDurationTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public static String generateParkingTime(long sec) {
        return formatDurationTime(sec * 1000);
    }

    public static String qrcodeCallTime(long ms) {
        return getDuration(ms);
    }

    /** 时长 -> {数值, 单位}: 不足一小时按分钟 */
    public static String[] formatDuration(long ms) {
        if (ms < 3600 * 1000L) {
            return new String[]{String.valueOf(ms / 60000), "min"};
        }
        return new String[]{String.format(Locale.US, "%.1f", ms / 3600000f), "h"};
    }

    /** 18点到6点为夜间 */
    public static boolean isNight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int h = c.get(Calendar.HOUR_OF_DAY);
        return h >= 18 || h < 6;
    }

    /** 同一key在interval毫秒内再次调用时返回true */
    public static synchronized boolean checkMoreRun(String key, int interval) {
        long now = System.currentTimeMillis();
        Long last = lastRuns.get(key);
        lastRuns.put(key, now);
        return last != null && now - last < interval;
    }
}
