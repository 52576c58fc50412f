/*
 * Keeps an EditText within a weighted length: each character in U+4E00-U+9FA5 counts 2 and any
 * other char counts 1. When an edit pushes the total over max_length, the last inserted char is
 * deleted from the widget's text, or two chars when it is a surrogate half. The shortened text is
 * then set back and the caret restored. Calling setText re-enters onTextChanged with start 0 and
 * count equal to the new length, so if the text is still too long the next pass removes its final
 * character.
 */
package com.bririrex.app.ui.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 输入汉字包括姓名修改时限制长度
 */
public class ChineseTextWatcher implements TextWatcher {

    private int max_length = 10;
    private EditText editText;

    public ChineseTextWatcher(int max_length, EditText editText) {
        this.max_length = max_length;
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        VLog.v("CharSequence", "CharSequence:" + s.toString());
        // Empty text returns at once, which also keeps charAt(length - 1) in range.
        if (s.length() < 1) return;
        boolean input_emoji = false;//是否输入Emoji
        if (isEmojiCharacter(s.charAt(s.length() - 1))) {//输入了emoji
            input_emoji = true;
        }
        //获取总的字符串长度，汉字计为两个字符
        int chr_count = 0;
        for (int i = 0; i < s.length(); i++) {
            String temp = Character.toString(s.charAt(i));
            // Each char is tested on its own, so a surrogate pair counts as 2 and ideographs
            // outside this block count 1 each. For example, "ab张" totals 4.
            if (temp.matches("^[\u4E00-\u9FA5]{1}$")) {//正则表达式判断是否为汉字
                chr_count = chr_count + 2;
            } else {
                chr_count = chr_count + 1;//不是汉字的为一个字符
            }
        }
        if (chr_count > max_length) {
            Editable editNum = editText.getText();
            int selEndIndex = Selection.getSelectionEnd(editNum);//获取光标位置
            String str = editNum.toString();
            // end is the index just past the inserted text; a pure deletion (count 0) falls back
            // to the text end. For example, typing one character at index 3 gives start 3, count
            // 1, end 4, and the char at index 3 is removed.
            int end = count > 0 ? start + count : str.length();//新输入内容的结束位置
            input_emoji = isEmojiCharacter(str.charAt(end - 1));
            //截取相应长度的数据，emoji占两个char
            if (input_emoji) {//输入了emoji
                str = str.substring(0, end - 2) + str.substring(end);
                selEndIndex = end - 2;
            } else {
                str = str.substring(0, end - 1) + str.substring(end);
                selEndIndex = end - 1;
            }
            editText.setText(str);//重新赋值给输入框
            editNum = editText.getText();
            int len = editNum.length();//获取当前长度
            // Clamps the caret so it never points past the shortened text.
            if (selEndIndex > len) {
                selEndIndex = editNum.length();
            }
            Selection.setSelection(editNum, selEndIndex);//设置光标位置
        }
    }

    /**
     * 判断是否输入了Emoji表情
     */
    private boolean isEmojiCharacter(char codePoint) {
        // A char is flagged when it lies outside all the listed ranges. Since a char is at most
        // 0xFFFF, that means a surrogate half, 0xFFFE, 0xFFFF, or a control char other than NUL,
        // tab, newline and carriage return.
        return !(codePoint == 0x0
                || codePoint == 0x9 //水平制表符 
                || codePoint == 0xA //换行符 
                || codePoint == 0xD //回车键
                || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                || (codePoint >= 0x10000 && codePoint <= 0x10FFFF));

    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

}
