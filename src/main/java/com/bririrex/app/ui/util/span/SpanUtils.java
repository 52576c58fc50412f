/*
 * Applies SpanOptions to ranges of text. getSpanStr finds each target's first occurrence and
 * styles it through handleNativeSpan, and setClickSpan also makes a TextView deliver clicks on
 * those ranges.
 */
package com.bririrex.app.ui.util.span;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 给文字中的目标子串设置样式
 */
public class SpanUtils {

    /**
     * 对text中每个目标子串的第一次出现应用options
     */
    public static SpannableString getSpanStr(CharSequence text, SpanOptions options, String... targets) {
        // A SpannableString argument is styled in place and returned; any other text is copied
        // into a new one.
        SpannableString span = text instanceof SpannableString ? (SpannableString) text : new SpannableString(text);
        String str = text.toString();
        for (String target : targets) {
            if (target == null || target.isEmpty()) continue;
            // Only the first match counts: in "terms and terms" the target "terms" styles 0 to 5
            // alone; absent targets are skipped.
            int start = str.indexOf(target);
            if (start >= 0) {
                handleNativeSpan(span, options, start, start + target.length());
            }
        }
        return span;
    }

    public static SpannableString getForeColorSpanStr(String text, int color, String... targets) {
        return getSpanStr(text, new SpanOptions.Builder().setForegroundSpanColor(color).build(), targets);
    }

    /**
     * 设置带点击样式的文字，并使TextView可响应点击
     */
    public static void setClickSpan(TextView textView, CharSequence text, SpanOptions options, String[] targets) {
        textView.setText(getSpanStr(text, options, targets));
        // ClickableSpan receives taps only through LinkMovementMethod; the transparent highlight
        // hides the pressed-text background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public static void handleNativeSpan(SpannableString span, final SpanOptions options, int start, int end) {
        // Out-of-range or empty ranges return early instead of reaching setSpan.
        if (start < 0 || end > span.length() || start >= end) return;
        int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        if (options.clickListener != null) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    options.clickListener.onClick(widget);
                }

                // No super call, so the link color is not applied and the underline follows
                // hasUnderline alone.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(options.hasUnderline);
                }
            }, start, end, flag);
        } else if (options.hasUnderline) {
            // With a click listener the ClickableSpan already draws any underline, so
            // UnderlineSpan is used only without one.
            span.setSpan(new UnderlineSpan(), start, end, flag);
        }
        if (options.hasForegroundColor) {
            span.setSpan(new ForegroundColorSpan(options.foregroundSpanColor), start, end, flag);
        }
        if (options.spanSize > 0) {
            span.setSpan(new AbsoluteSizeSpan(options.spanSize), start, end, flag);
        }
        if (options.typeface != null) {
            // Only the typeface's style, such as bold or italic, is applied; its font family is
            // not.
            span.setSpan(new StyleSpan(options.typeface.getStyle()), start, end, flag);
        }
    }
}
