/*
 * Adds the byte size and the name rules for sub-stream files.
 */
package com.bririrex.app.sdk.bz.livemgr.mode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 回放列表中的文件；size单位字节。小码流文件名在扩展名前带"_S"，其后的数字为缩时倍率
 */
public class PlaybackFileInfo extends DevFileInfo {
    private static final Pattern S_FILE = Pattern.compile(".*_S(\\d*)\\.\\w+$");
    public long size;

    public static boolean isSFile(String name) {
        return name != null && S_FILE.matcher(name).matches();
    }

    public static float getCompressRaitoByName(String name) {
        Matcher m = S_FILE.matcher(name == null ? "" : name);
        // An "_S" with no digits, as in "a_S.mp4", still marks a sub-stream file but keeps ratio
        // 1; a null name also gives 1.
        return m.matches() && !m.group(1).isEmpty() ? Float.parseFloat(m.group(1)) : 1.0f;
    }
}
