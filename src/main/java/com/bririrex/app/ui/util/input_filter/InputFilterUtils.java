/*
 * Builds an InputFilter array from a list of names, adding one filter per recognized name in the
 * given order; unknown names are skipped. The space, emoji and chinese filters share RemoveFilter,
 * which drops each code point its remove test accepts.
 */
package com.bririrex.app.ui.util.input_filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

/**
 * 按名称组合输入过滤器：space 去空格，emoji 去表情，chinese 去中文，device_pwd_length 设备密码最长24位
 */
public class InputFilterUtils {
    public static final int DEVICE_PWD_MAX_LENGTH = 24;

    public static InputFilter[] getFilters(String[] names) {
        List<InputFilter> filters = new ArrayList<>();
        for (String name : names) {
            switch (name) {
                case "space":
                    filters.add(new RemoveFilter() {
                        @Override
                        boolean remove(int cp) {
                            return Character.isWhitespace(cp);
                        }
                    });
                    break;
                case "emoji":
                    filters.add(new RemoveFilter() {
                        @Override
                        boolean remove(int cp) {
                            // Removes lone surrogates, other-symbol characters such as ©, and
                            // every code point above the Basic Multilingual Plane, including Han
                            // characters there.
                            int type = Character.getType(cp);
                            return type == Character.SURROGATE || type == Character.OTHER_SYMBOL
                                    || Character.isSupplementaryCodePoint(cp);
                        }
                    });
                    break;
                case "chinese":
                    filters.add(new RemoveFilter() {
                        @Override
                        boolean remove(int cp) {
                            return Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN;
                        }
                    });
                    break;
                case "device_pwd_length":
                    // The limit counts UTF-16 chars, so a supplementary character uses two of the
                    // 24.
                    filters.add(new InputFilter.LengthFilter(DEVICE_PWD_MAX_LENGTH));
                    break;
                default:
                    break;
            }
        }
        return filters.toArray(new InputFilter[0]);
    }

    private abstract static class RemoveFilter implements InputFilter {
        abstract boolean remove(int codePoint);

        /**
         * Walks source by code point so a surrogate pair is judged as one character. With the
         * space filter, "a b" becomes "ab", while "ab" returns null, telling the view to keep the
         * input unchanged.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = new StringBuilder();
            boolean changed = false;
            int i = start;
            while (i < end) {
                int cp = Character.codePointAt(source, i);
                int count = Character.charCount(cp);
                if (remove(cp)) {
                    changed = true;
                } else {
                    sb.append(source, i, i + count);
                }
                i += count;
            }
            // A changed result is a plain String, so spans from source are not carried over.
            return changed ? sb.toString() : null;
        }
    }
}
