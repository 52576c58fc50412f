/*
 * A dialog that shows the default password supplied by the callback and offers two buttons. One
 * sets a custom password and the other uses the default. Each button passes this dialog to its
 * callback method. The dialog never closes itself, so the callback must dismiss it.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * 设备仍使用默认密码时，强制修改密码的提示框：自定义密码或使用给出的默认密码
 */
public class ForceModifyPwdDialog extends VDialog {

    public interface ForceModifyPwdCallBack {
        void onSetCustom(Dialog dialog);

        void onUseDefault(Dialog dialog);

        String getDefaultPwd();
    }

    public ForceModifyPwdDialog(Activity activity, final ForceModifyPwdCallBack callBack) {
        super(activity, "force_modify_pwd_dlg");
        View root = View.inflate(activity, R.layout.dialog_force_modify_pwd, null);
        TextView content = root.findViewById(R.id.tv_force_modify_pwd_content);
        // getDefaultPwd() is read once, when the dialog is built, so later changes do not update
        // the text.
        content.setText(activity.getString(R.string.force_modify_pwd_content, callBack.getDefaultPwd()));
        root.findViewById(R.id.btn_force_modify_custom).setOnClickListener(v -> callBack.onSetCustom(this));
        root.findViewById(R.id.btn_force_modify_default).setOnClickListener(v -> callBack.onUseDefault(this));
        // Stops cancelling by the back key or by an outside touch. Only the callbacks can close
        // the dialog.
        setCancelable(false);
        // The width is 80% of the shorter screen side; the height wraps the content.
        int w = (int) (Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
