/*
 * Help dialog for advanced ADAS settings that shows one title, text and image, chosen by index
 * from three parallel resource arrays, with a close icon that dismisses it. Callers build it and
 * then call update with a position. Because update returns the same dialog, it can be chained
 * straight into show. The content box is fixed at 70% by 50% of the screen, with the sides swapped
 * in landscape.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * ADAS高级设置帮助
 *
 **/
public class AdasSettingTipsDialog extends VDialog implements View.OnClickListener {
    private View viewDialog;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivAdasTipsBg;
    private ImageView ivClose;

    public AdasSettingTipsDialog(Context context) {
        super(context, "ADAS_Setting_Tips_Dialog");
        this.isBackCancel = true;
        initView(context);
        initListener();
        initViewLayoutParams(context);
    }

    private void initListener() {
        ivClose.setOnClickListener(this);
    }

    private void initView(Context context) {
        viewDialog = View.inflate(context, R.layout.dialog_adas_setting_tips_layout, null);
        tvTitle = (TextView) viewDialog.findViewById(R.id.dialog_title);
        tvContent = (TextView) viewDialog.findViewById(R.id.dialog_content);
        ivClose = (ImageView) viewDialog.findViewById(R.id.iv_close);
        ivAdasTipsBg = (ImageView) viewDialog.findViewById(R.id.iv_adas_tips_bg);
    }

    private void initViewLayoutParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dialogWidth = (int) (dm.widthPixels*0.7);// 统一宽度
        int dialogHeight = (int) (dm.heightPixels*0.5);//统一高度

        // In landscape, width is taken from the shorter side and height from the longer. On a
        // 1920x1080 screen that gives 756 by 960 pixels.
        if (dm.widthPixels > dm.heightPixels) {
            dialogWidth = (int) (dm.heightPixels*0.7);
            dialogHeight = (int) (dm.widthPixels*0.5);
        }
        setContentView(viewDialog, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
    }



    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_close){
            dismiss();
        }
    }

    public AdasSettingTipsDialog update(int position) {
        String[] titles = getContext().getResources().getStringArray(R.array.item_adas_advanced_setting_title);
        String[] tips = getContext().getResources().getStringArray(R.array.item_adas_advanced_setting_content);
        TypedArray imageArr = getContext().getResources().obtainTypedArray(R.array.item_adas_advanced_setting_bg);
        // Positions outside any of the three arrays leave the views showing whatever they held
        // before.
        if(position>=0&&position<titles.length&&position<tips.length&& position <imageArr.length()){
            ivAdasTipsBg.setImageDrawable(imageArr.getDrawable(position));
            tvTitle.setText(titles[position]);
            tvContent.setText(tips[position]);
        }
        // Recycled on both branches because the TypedArray is obtained before the bounds check.
        imageArr.recycle();
        return this;
    }
}
