/*
 * Stores a user-chosen date-time pattern in VParams and works out the active one. getCurrent
 * returns the stored pattern when it is non-empty, and otherwise the default locale's short-date,
 * medium-time pattern. setDefault checks a pattern by building a SimpleDateFormat from it before
 * saving it, and an empty value clears the choice, so getCurrent goes back to the locale.
 */
package com.bririrex.app.sdk.framework.language;

import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间显示格式: 用户所选(保存在VParams), 未选时按当前语言
 */
public class VTimeFormat {
    private static final String KEY_USER_FULL = "time_format_full";
    private static final String[] FULLS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss",
            "dd/MM/yyyy HH:mm:ss"};
    private static final String[] FULLS_RU = {"dd.MM.yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss"};

    /**
     * Returns a new mutable list on each call, so a caller that edits it leaves the constant
     * arrays unchanged.
     */
    public static List<String> getFulls() {
        return new ArrayList<>(Arrays.asList(FULLS));
    }

    public static List<String> getFullsRu() {
        return new ArrayList<>(Arrays.asList(FULLS_RU));
    }

    /** 用户选的格式, 未选时为"" */
    public static String getUserFull() {
        return VParams.getParamString(KEY_USER_FULL, "");
    }

    /** 保存用户格式; null或""恢复为按语言 */
    public static boolean setDefault(String full) {
        if (StringUtils.isEmpty(full)) {
            VParams.putParamString(KEY_USER_FULL, "");
            return true;
        }
        try {
            // The constructor throws IllegalArgumentException for a malformed pattern, such as one
            // with an unquoted letter that is not a pattern letter; the pattern is then rejected
            // and nothing is saved.
            new SimpleDateFormat(full, Locale.US);
        } catch (IllegalArgumentException e) {
            return false;
        }
        VParams.putParamString(KEY_USER_FULL, full);
        return true;
    }

    /** 当前生效的格式 */
    public static String getCurrent() {
        String user = getUserFull();
        if (!StringUtils.isEmpty(user)) {
            return user;
        }
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
        // getDateTimeInstance normally returns a SimpleDateFormat; any other implementation falls
        // back to the first FULLS pattern.
        return df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : FULLS[0];
    }
}
