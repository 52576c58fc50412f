/*
 * Adds nothing to InfoSimpleDlg: the same content, size and buttons.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;

/**
 * 提示确认框
 */
public class InfoHintConfirmDlg extends InfoSimpleDlg {

    public InfoHintConfirmDlg(Context context, String content, int w, int h) {
        super(context, content, w, h);
    }
}
