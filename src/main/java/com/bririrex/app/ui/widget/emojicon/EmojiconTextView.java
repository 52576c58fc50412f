/*
 * A text view that decodes stored [e]…[/e] codes into emoji before showing them. It can also apply
 * one span to the first match of a target string.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 显示含表情存储格式的文本
 */
public class EmojiconTextView extends AppCompatTextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setString(String text) {
        setText(EmojiconHandler.phraseStr2Emoji(text));
    }

    public void setString(int resId) {
        setString(getContext().getString(resId));
    }

    /**
     * 显示文本，并对从fromIndex起第一次出现的target设置span
     */
    public void setString(String text, String target, Object span, int fromIndex) {
        String str = EmojiconHandler.phraseStr2Emoji(text);
        // With a null decoded text or no target, the text is shown without a span.
        if (str == null || target == null || target.isEmpty()) {
            setText(str);
            return;
        }
        SpannableString ss = new SpannableString(str);
        // The search runs on the decoded text, so fromIndex counts chars after decoding, where
        // each emoji takes 2. With no match, the text is shown unstyled.
        int start = str.indexOf(target, fromIndex);
        if (start >= 0) {
            ss.setSpan(span, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(ss);
    }
}
