/*
 * Builds a PermissionX rationale dialog in code: a padded vertical layout with the message text
 * above a right-aligned row holding the cancel and confirm buttons. The buttons exist only after
 * onCreate, so the button getters return null before that. The getters hand the buttons, and the
 * permission list, to the RationaleDialog caller.
 */
package com.bririrex.app.sdk.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.List;

/**
 * 申请权限前的说明框: 说明文字, 确认与取消按钮
 */
public class CustomPermissionDialog extends RationaleDialog {
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private final List<String> permissions;
    private Button positive;
    private Button negative;

    public CustomPermissionDialog(Context context, String message, String positiveText, String negativeText,
                                  List<String> permissions) {
        super(context);
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.permissions = permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        // Converts 20dp to pixels; for example, density 3 gives 60px. The bottom padding is half
        // that.
        int pad = (int) (20 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        TextView text = new TextView(ctx);
        text.setText(message);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setGravity(Gravity.END);
        negative = new Button(ctx);
        negative.setText(negativeText);
        positive = new Button(ctx);
        positive.setText(positiveText);
        // The negative button is added first, so in the END-aligned row the confirm button sits
        // rightmost.
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public View getPositiveButton() {
        // Null until onCreate has built the buttons.
        return positive;
    }

    @Override
    public View getNegativeButton() {
        return negative;
    }

    @Override
    public List<String> getPermissionsToRequest() {
        // Returns the list exactly as it was passed to the constructor.
        return permissions;
    }
}
