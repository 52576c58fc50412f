/*
 * A confirm dialog with an optional "don't remind again" row under the content. The check state
 * lives in a field and is mirrored on the icon's selected state. The cancel and confirm buttons
 * and the content view are exposed so callers can restyle them.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * 流量提醒框：在确认框下方带一行“不再提醒”勾选
 */
public class FlowRemindDialog extends InfoSimpleDlg {

    private final ImageView remindCheck;
    private final TextView remindText;
    private boolean checked;

    public FlowRemindDialog(Context context, String titleText, int w, int h, boolean showRemind) {
        super(context, "", w, h);
        remindCheck = rootView.findViewById(R.id.iv_info_remind_check);
        remindText = rootView.findViewById(R.id.tv_info_remind);
        // The base constructor hides this row; here it is shown only when showRemind is true.
        rootView.findViewById(R.id.ll_info_remind).setVisibility(showRemind ? View.VISIBLE : View.GONE);
        setTileText(titleText);
        check(false);
    }

    public void setRemindText(String text) {
        remindText.setText(text);
    }

    /**
     * Tapping the row does not toggle the check on its own. The listener must call check() to
     * change it.
     */
    public void setRemindListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.ll_info_remind).setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    /**
     * Reads the field, which check() keeps in step with the icon.
     */
    public boolean isCheck() {
        return checked;
    }

    /**
     * Keeps the field and the icon's selected state in step. The constructor starts both
     * unchecked.
     */
    public void check(boolean check) {
        checked = check;
        remindCheck.setSelected(check);
    }

    public TextView getCancelBtn() {
        return cancel;
    }

    public TextView getConfirmBtn() {
        return confirm;
    }

    public TextView getContent() {
        return text;
    }
}
