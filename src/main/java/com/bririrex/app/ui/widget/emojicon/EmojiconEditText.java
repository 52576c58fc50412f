/*
 * An edit field that takes stored text with [e]…[/e] codes shown as emoji. getString() returns its
 * content with those characters encoded again for storage.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框：读写时在表情字符与存储格式间转换
 */
public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setString(String text) {
        setText(EmojiconHandler.phraseStr2Emoji(text));
    }

    /** 输入内容的存储格式 */
    public String getString() {
        // A null getText() is read as an empty string, so this never returns null.
        return EmojiconHandler.phraseEmoji2Str(getContext(), getText() == null ? "" : getText().toString());
    }
}
