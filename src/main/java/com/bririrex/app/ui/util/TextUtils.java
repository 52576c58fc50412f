/*
 * Builds styled text for TextViews and measures drawn text. The dye overloads wrap content in a
 * SpannableString with a text appearance style and, optionally, a background color. The color,
 * underline and link helpers fill a small HTML template and parse it with Html.fromHtml.
 * getTextBounds turns Paint's baseline-relative text bounds into canvas coordinates for the
 * paint's alignment.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.TextAppearanceSpan;

import com.bririrex.app.VApplication;

public class TextUtils {

    /**
     * 染色
     */
    public static Spanned dye(Context context, CharSequence content, int resId) {
        // A null content becomes a single space, so the span still has text to cover.
        if (content == null) content = " ";
        SpannableString ss = new SpannableString(content);
        TextAppearanceSpan span = new TextAppearanceSpan(context, resId);
        ss.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 染色
     */
    public static Spanned dye(Context context, CharSequence content, int bgColorId, int resId) {
        if (content == null) content = " ";
        SpannableString ss = new SpannableString(content);
        // bgColorId is a color resource, resolved to an ARGB int before the span is built; resId
        // is a style resource read by TextAppearanceSpan.
        int bgColor = context.getResources().getColor(bgColorId);
        TextAppearanceSpan span = new TextAppearanceSpan(context, resId);
        ss.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(bgColor);
        ss.setSpan(bgColorSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 染色
     */
    public static Spanned drawColor(CharSequence content, int localColorId) {
        // The color is cut to its last six hex digits, which drops alpha and zero-pads short
        // values. 0xFF336699 gives "ff336699" and then "336699", while 0x0000FF gives "ff" and
        // then "0000ff".
        String color = Integer.toHexString(VApplication.getContext().getResources().getColor(localColorId));
        color = "00000000" + color;
        color = color.substring(color.length() - 6, color.length());

        String txt = "<font color=\"colorvalue\">text</font>";
        txt = txt.replace("colorvalue", "#" + color);
        if (content == null) content = "";
        // content is spliced in as raw markup, so any HTML tags or entities in it are parsed by
        // Html.fromHtml as well.
        txt = txt.replace("text", content);
        return Html.fromHtml(txt);
    }

    /**
     * 显示下划线
     */
    public static Spanned drawUnderLine(CharSequence content) {
        String txt = "<u>text</u>";
        if (content == null) content = "";
        txt = txt.replace("text", content);
        return Html.fromHtml(txt);
    }

    /**
     * 超链接
     */
    public static Spanned hyperlink(CharSequence content, String url) {
        String txt = "<a href='#href'>#text</a>";
        if (content == null) content = "";
        if (url == null) url = "";
        // The text placeholder is replaced before the href one; a null url yields an empty href.
        txt = txt.replace("#text", content);
        txt = txt.replace("#href", url);
        return Html.fromHtml(txt);
    }

    /**
     * 显示下划线并且染色
     */
    public static Spanned drawColorAndUnderLine(CharSequence content, int localColorId) {
        // Same six-digit color derivation as drawColor. The underline tag sits inside the font
        // tag, so both apply to the whole content.
        String color = Integer.toHexString(VApplication.getContext().getResources().getColor(localColorId));
        color = "00000000" + color;
        color = color.substring(color.length() - 6, color.length());

        String txt = "<font color=\"colorvalue\"><u>text</u></font>";
        txt = txt.replace("colorvalue", "#" + color);
        if (content == null) content = "";
        txt = txt.replace("text", content);
        return Html.fromHtml(txt);
    }

    /**
     * True for null or zero length; whitespace-only text counts as non-empty.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) return true;
        return false;
    }

    /**
     * 获取文字在Canvas中的范围
     */
    public static Rect getTextBounds(Paint paint, String text, float baseX, float baseY) {
        Rect rect = new Rect();

        // Paint.getTextBounds reports bounds relative to an origin at x 0 on the baseline, so top
        // is usually negative; the branches below move them to baseX and baseY.
        paint.getTextBounds(text, 0, text.length(), rect);

        Paint.Align align = paint.getTextAlign();

        // Example: bounds (0,-20,100,5) with CENTER, baseX 200 and baseY 300 give left 150, right
        // 250, top 280, bottom 305. CENTER and RIGHT use rect.right as the text width, while LEFT
        // keeps the measured left offset.
        if (align == Paint.Align.CENTER) {
            rect.left = (int) baseX - rect.right / 2;
            rect.right = (int) baseX + rect.right / 2;
        } else if (align == Paint.Align.LEFT) {
            rect.left += (int) baseX;
            rect.right = (int) baseX + rect.right;
        } else {
            rect.left = (int) baseX - rect.right;
            rect.right = (int) baseX;
        }

        // The compound assignment truncates the float sum back to int.
        rect.top += baseY;
        rect.bottom += baseY;
        return rect;
    }

    /**
     * 获取文字在Canvas中的范围
     */
    public static void getTextBounds(Paint paint, String text, Rect rect, float baseX, float baseY) {
        // Same computation as the overload above, but it writes into the caller's rect, so drawing
        // code can reuse one Rect instead of allocating on each call.
        paint.getTextBounds(text, 0, text.length(), rect);

        Paint.Align align = paint.getTextAlign();

        if (align == Paint.Align.CENTER) {
            rect.left = (int) baseX - rect.right / 2;
            rect.right = (int) baseX + rect.right / 2;
        } else if (align == Paint.Align.LEFT) {
            rect.left += (int) baseX;
            rect.right = (int) baseX + rect.right;
        } else {
            rect.left = (int) baseX - rect.right;
            rect.right = (int) baseX;
        }

        rect.top += baseY;
        rect.bottom += baseY;
    }

}
