/*
 * Step-by-step install guide dialog. Each press of the button moves to the next entry of two
 * parallel resource arrays, one of background images and one of tip texts, and the press after the
 * last entry dismisses the dialog. The first entry is filled in during construction. The content
 * is sized to 70% of the screen's shorter side.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * ADAS安装帮助
 *
 **/
public class AdasInstallTipsDialog extends VDialog implements View.OnClickListener {
    private View viewDialog;
    private TextView tvContent;
    private ImageView ivAdasTipsBg;
    private Button btStart;
    /**
     * Index of the next entry to show. nextStep increments it after filling the views, so after
     * showing entry i it holds i + 1.
     */
    private int currentNum = 0;
    private int totalNum = 0;

    public AdasInstallTipsDialog(Context context) {
        super(context, "ADAS_Install_Tips_Dialog");
        this.isBackCancel = true;
        initView(context);
        initListener();
        initViewLayoutParams(context);
    }

    private void initListener() {
        btStart.setOnClickListener(this);
    }

    private void initView(Context context) {
        viewDialog = View.inflate(context, R.layout.dialog_adas_install_tips_layout, null);
        tvContent = (TextView) viewDialog.findViewById(R.id.dialog_content);
        btStart = (Button) viewDialog.findViewById(R.id.bt_start);
        ivAdasTipsBg = (ImageView) viewDialog.findViewById(R.id.iv_adas_tips_bg);

        nextStep();
    }

    private void initViewLayoutParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dialogWidth = (int) (dm.widthPixels*0.7);// 统一宽度

        if (dm.widthPixels > dm.heightPixels) {
            dialogWidth = (int) (dm.heightPixels*0.7);
        }
        setContentView(viewDialog, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void nextStep() {
        String[] tips = getContext().getResources().getStringArray(R.array.item_adas_install_tips_content);
        TypedArray imageArr = getContext().getResources().obtainTypedArray(R.array.item_adas_install_tips_bg);
        if (currentNum > tips.length) {
            return;
        }

        ivAdasTipsBg.setImageDrawable(imageArr.getDrawable(currentNum));
        tvContent.setText(tips[currentNum]);
        // With three tips, entries 0 and 1 label the button as next and entry 2 labels it as
        // confirm.
        btStart.setText(getContext().getString(currentNum < (tips.length - 1) ? R.string.do_next : R.string.comm_btn_confirm1));

        imageArr.recycle();
        totalNum = tips.length;
        currentNum++;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bt_start){
            // After the last entry, currentNum equals totalNum, so this press dismisses. With
            // three tips, the first two presses show entries 1 and 2 and the third press closes
            // the dialog.
            if(currentNum>(totalNum-1)){
                dismiss();
            }else {
                nextStep();
            }
        }
    }
}
