/*
 * Converts between text with emoji and a storage form. Each character outside the Basic
 * Multilingual Plane is written as its hex code point between [e] and [/e].
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情字符与存储文本的互相转换：表情（辅助平面字符）存为 [e]十六进制码点[/e]
 */
public class EmojiconHandler {
    /**
     * Accepts 4 to 6 hex digits. Encoding produces 5 or 6, since the code points it encodes are
     * above FFFF.
     */
    private static final Pattern ENCODED = Pattern.compile("\\[e\\]([0-9a-fA-F]{4,6})\\[/e\\]");

    /**
     * 把文本中的表情转为存储格式
     */
    public static String phraseEmoji2Str(Context context, String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            // Only supplementary code points are encoded. For example, U+1F600 becomes
            // [e]1f600[/e], while every BMP character, including BMP symbols, is copied unchanged.
            if (Character.isSupplementaryCodePoint(cp)) {
                sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
            } else {
                sb.appendCodePoint(cp);
            }
            // A surrogate pair advances the index by 2, other characters by 1.
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /**
     * 把存储格式还原为表情字符
     */
    public static String phraseStr2Emoji(String text) {
        if (text == null) return null;
        Matcher m = ENCODED.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int cp = Integer.parseInt(m.group(1), 16);
            // A value beyond the valid range, such as [e]ffffff[/e], is left as the literal tag.
            String rep = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
            // quoteReplacement stops a $ or \ in the replacement from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
