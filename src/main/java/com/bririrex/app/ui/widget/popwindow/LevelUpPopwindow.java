/*
 * Full-screen popup that shows a supplied root view centered over an activity's window. The
 * constructor measures the display and sizes the window to it before setting the content.
 * setOutsideTouchDismiss switches a blurred background and dismissal on outside taps together.
 */
package com.bririrex.app.ui.widget.popwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.cam.ddpai_overseas.R;

/**
 * Warn: 由于PopuWindow显示是非阻塞的，可能你会需要在其它窗体显示之后回收此PopuWindow
 */
public class LevelUpPopwindow extends PopupWindow {
    
    private String TAG = "LevelUpPopwindow";
    private  Activity mContext;
    private   int             statusBarHeight;
    private   int                    mWidth,mHeight;
    private View root;
    
    
    public   LevelUpPopwindow(Activity context,View root){

        this.mContext=context;
        this.root = root;
        init();
        setContentView(root);
        initListener();
    }


    private void init() {
        Rect frame = new Rect();
        //测量状态栏的高度
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top edge of the window's visible display frame is taken as the status bar height.
        statusBarHeight = frame.top;
        //测量屏幕的宽高
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        // Width and height come from the full display metrics, so the popup covers the whole
        // screen.
        setWidth(mWidth);
        setHeight(mHeight);

    }
    
    private void initListener(){
      
    }
    
    public void setOutsideTouchDismiss(boolean outsideTouchDismiss) {
        if (outsideTouchDismiss) {
           // Outside-tap dismissal and the blur background are switched together; turning it off
           // clears the background to null.
           setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_blur_cover));
            setOutsideTouchable(true);
        } else {
            setBackgroundDrawable(null);
            setOutsideTouchable(false);
        }
    }
    
    public void show() {
        // Anchored to the activity's decor view, centered, with no offset.
        this.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

      
}
