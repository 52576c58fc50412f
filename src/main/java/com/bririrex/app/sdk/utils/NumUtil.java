package com.bririrex.app.sdk.utils;

import android.content.Context;

import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class NumUtil {
    /** 关联视频的模式: {事件前秒数, 事件后秒数}, 顺序同 R.array.fetch_video_modes */
    private static final int[][] FETCH_VIDEO_MODES = {{5, 5}, {10, 10}, {15, 15}};

    public static int[] getFetchVideoModeValueNew(int position) {
        return FETCH_VIDEO_MODES[Math.max(0, Math.min(position, FETCH_VIDEO_MODES.length - 1))];
    }

    /** 设备当前的事件前后时长对应的模式, 不匹配时为0 */
    public static int initFetchVideoModeNew(DeviceParamInfo info) {
        for (int i = 0; i < FETCH_VIDEO_MODES.length; i++) {
            if (FETCH_VIDEO_MODES[i][0] == info.eventBefore && FETCH_VIDEO_MODES[i][1] == info.eventAfter) {
                return i;
            }
        }
        return 0;
    }

    /** 把value限制在[min, max] */
    public static int hadleValueRange(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** 大数简写: 1.2k, 3.4M */
    public static String formatNum(Context context, long num) {
        if (num < 1000) {
            return String.valueOf(num);
        } else if (num < 1000000) {
            return roundingZeros(num / 1000.0, 1) + "k";
        }
        return roundingZeros(num / 1000000.0, 1) + "M";
    }

    public static double roundDecimal(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /** 固定digits位小数 */
    public static String roundDecimalStr(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /** 至多digits位小数, 去掉末尾的0 */
    public static String roundingZeros(double value, int digits) {
        return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static long saveDiv(long a, int b) {
        return b == 0 ? 0 : a / b;
    }

    public static double saveDiv(long a, long b) {
        return b == 0 ? 0 : (double) a / b;
    }
}
