// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Player options by name. Read: "timeout" (ms to prepare before ERROR_CODE_TIMEOUT),
 * "video-data-callback" (1: frames go to the video frame listener), "log-level" (below 4 logs
 * player events).
 */
public class AVOptions {
    public static final int VIDEO_FORMAT_I420 = 0;
    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = integers.get(key);
        return value == null ? defaultValue : value;
    }
}
