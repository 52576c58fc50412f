/*
 * Shows a level-up popup whose view is inflated once in the constructor and placed in a
 * LevelUpPopwindow. That popup does not close on outside touches. Callers pick the icon with
 * updateViewByLevel and then call show. Both the close button and the new-privilege text only
 * dismiss the popup. The lifecycle overrides are empty.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.widget.popwindow.LevelUpPopwindow;

public class LevelUpHandler extends AbsHandlerView implements View.OnClickListener {

    private LevelUpPopwindow dlg;

    private Activity parentActivity;
    
    //弹出框背景
    private View root;
    
    //关闭按钮
    private ImageView cancelBtn;
    
    //用户等级头像
    private ImageView levelIcon;
    
    //查看新特权
    private TextView levelNewPrivilege;
    
    //用户等级
    private int user_level;
    
    public LevelUpHandler(Activity context) {
        super(context);
        this.parentActivity = context;
        // Inflated with a null parent, so the view belongs to the popup and is not added to this
        // handler view.
        root = View.inflate(context, R.layout.level_up_dialog, null);
        cancelBtn = (ImageView) root.findViewById(R.id.dialog_close);
        levelIcon = (ImageView) root.findViewById(R.id.level_icon);
        levelNewPrivilege = (TextView) root.findViewById(R.id.level_new_privilege);
        dlg = new LevelUpPopwindow(context, root);
        // With outside dismissal off, the popup closes only through the two buttons or dismiss().
        dlg.setOutsideTouchDismiss(false);
        initListener();
    }

    private void initListener() {
        cancelBtn.setOnClickListener(this);
        levelNewPrivilege.setOnClickListener(this);
    }

    public void dismiss() {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    public boolean isShowing() {
        // Returns false when no popup exists. In practice the constructor always creates one.
        return dlg != null ? dlg.isShowing() : false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dlg.dismiss();
                break;
            // The privilege text currently dismisses the popup exactly like the close button.
            case R.id.level_new_privilege:
                dlg.dismiss();
                break;
            default:
                break;
        }

    }
    public void show() {
        if (dlg != null) {
            dlg.show();
        }
    }


    /**
     * 根据用户等级更新视图
     */
    public void updateViewByLevel(int user_level){
        // The level is stored only here. Nothing shown in this class reads it back.
        this.user_level = user_level;

        // Levels 1 to 10 map to their own icon, for example 7 gives icon_big_level7. Any other
        // value, such as 0, -1 or 11, falls back to the level-1 icon.
        switch (user_level) {
            case 1:
                levelIcon.setImageResource(R.drawable.icon_big_level1);
                break;
            case 2:
                levelIcon.setImageResource(R.drawable.icon_big_level2);
                break;
            case 3:
                levelIcon.setImageResource(R.drawable.icon_big_level3);
                break;
            case 4:
                levelIcon.setImageResource(R.drawable.icon_big_level4);
                break;
            case 5:
                levelIcon.setImageResource(R.drawable.icon_big_level5);
                break;
            case 6:
                levelIcon.setImageResource(R.drawable.icon_big_level6);
                break;
            case 7:
                levelIcon.setImageResource(R.drawable.icon_big_level7);
                break;
            case 8:
                levelIcon.setImageResource(R.drawable.icon_big_level8);
                break;
            case 9:
                levelIcon.setImageResource(R.drawable.icon_big_level9);
                break;
            case 10:
                levelIcon.setImageResource(R.drawable.icon_big_level10);
                break;
            default:
                levelIcon.setImageResource(R.drawable.icon_big_level1);
                break;
        }

    }


    /**
     * The handler has no refresh, teardown, memory or state-saving work of its own.
     */
    @Override
    public void refreshUI() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
