/*
 * Shows a modal progress dialog for a file operation, with a title, a progress bar, a description
 * line and a close control, and can turn itself into a "finished" notice and close itself after a
 * delay. The constructor inflates one of two layouts, chosen by the HiCar mode flag, and works out
 * the dialog size. In HiCar mode it then resizes every child view for the detected screen ratio
 * before the content view is set. Callers drive the dialog through the setters. The close icon and
 * the HiCar cancel button both dismiss it and call the shared close callback. dismissTimeOut
 * starts a single DismissTimer, which dismisses the dialog on a timer thread and then calls its
 * own callback.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;

import java.util.TimerTask;

public class FileOperateProgressDialog extends VDialog {

    /**
     * Kept so the string-id overloads can turn resource ids into text.
     */
    protected Context dialogContext;
    private ImageView mBtnClose;
    private TextView mProgressTitle;
    private ProgressBar mProgressBar;
    private TextView mProgressDes;
    private View mRootView;
    /**
     * Mirrors the bar's maximum so getMax can answer without touching the view; it only changes
     * through setMax.
     */
    private int mMax = 100;
    private int mProgress;
    /**
     * Passed unchanged to VDialog.show(int) by showTimeOut.
     */
    private int mShowTimeOut = 90;
    /**
     * Counted in seconds, because DismissTimer.schedule multiplies it by 1000; the default of 1
     * gives a 1000 ms delay.
     */
    private int mDismissTimeOut = 1;
    /**
     * Holds at most one pending auto-dismiss; createTimer cancels any older one before it stores a
     * new timer.
     */
    private DismissTimer mTimer;
    /**
     * Only assigned in initScreen, so it stays null outside HiCar mode; showCancelBtn returns
     * early in that mode so it never reads this field.
     */
    private TextView cancelBtn;
    /**
     * Shared by the close icon and the HiCar cancel button; both call it with null, after
     * dismiss().
     */
    private VCallBack mCallback;
    /**
     * Set in the constructor and overwritten by the HiCar adapt methods; showCancelBtn reuses
     * width when it re-applies the content size.
     */
    private int width;
    private int height;

    public FileOperateProgressDialog(Context context) {
        this(context, false);
    }

    public FileOperateProgressDialog(Context context, boolean isSOSFile) {
        super(context, "File_Operate_Progress_Dialog");
        dialogContext = context;
        mRootView = getLayoutInflater().inflate(HicarServiceMgr.isHiCarMode
                ? R.layout.hicar_dialog_progress_operate_layout
                : R.layout.dialog_progress_operate_layout, null);
        // Only the background of the root view changes for an SOS file; sizing and behaviour stay
        // the same.
        if (isSOSFile) {
            View view = mRootView.findViewById(R.id.root);
            view.setBackgroundResource(R.drawable.wait_progress_gray_bg);
        }
        mBtnClose = (ImageView) mRootView.findViewById(R.id.btn_close_dialog);
        mProgressTitle = (TextView) mRootView.findViewById(R.id.progress_title);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);
        mProgressDes = (TextView) mRootView.findViewById(R.id.progress_desc);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees a dialog
                // that is already closing.
                dismiss();
                if (mCallback != null) mCallback.callBack(null);
            }
        });
        
        // The width is a fraction of the display width, chosen by orientation. For example, 2400
        // px in landscape gives 2400 × 0.5 = 1200, and 1080 px in portrait gives 1080 × 0.7 = 756.
        DisplayMetrics displaysize = DisplayUtils.getDisplaySize(context);
        // 根据屏幕方向、大小来定dialog的大小
        Configuration mConfiguration = context.getResources().getConfiguration();; 
        int ori = mConfiguration.orientation; 
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) ((float) displaysize.widthPixels * 0.5f);
        }
        else {
            width = (int) (displaysize.widthPixels * 0.7);
        }
        // The height wraps its content unless HiCar sizing below replaces it with a fixed value.
        height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (HicarServiceMgr.isHiCarMode) {
            // This must run after the findViewById calls above, because the adapt methods cast and
            // change the layout params of those views.
            initScreen();
        }

        // The content view is attached only here, with the final size, so the HiCar values must
        // already be in width and height.
        setViewLayoutParams(width, height);
    }

    /**
     * Wires the HiCar cancel button, then sets the size. It first sizes by screen proportion, then
     * lets a ratio-specific adapt method override everything. For example, a 1920×1080 screen
     * gives width 960 and height 320, and a 1080-wide portrait screen gives 756 and 378.
     */
    private void initScreen(){
        cancelBtn=(TextView)mRootView.findViewById(cn.smssdk.gui.R.id.btn_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss () ;
                if(mCallback!=null) mCallback.callBack(null);
            }
        });
        if(AdaptiveMgr.getInstance().screen_w>AdaptiveMgr.getInstance().screen_h){
            width = (int) (AdaptiveMgr.getInstance().screen_w/2);
            height=width/3;
        }else{
            width = (int) (AdaptiveMgr.getInstance().screen_w * 0.7);
            height=width/2;
        }
        // The ratio checks run in order and the first match wins. When no ratio matches, the
        // proportional size above is kept and the child views keep their layout values.
        if(AdaptiveMgr.getInstance().isScreen3_4()){
            adapt3_4();
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            adapt4_3();
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            adapt16_9();
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            adapt24_9();
        }
    }
    /**
     * Replaces width and height with fixed values, each passed through getScaleheigth, and changes
     * the children's layout params in place. The casts rely on the title, bar and description
     * sitting in a LinearLayout, and the close icon in a RelativeLayout. The changes take effect
     * when setContentView runs in the constructor.
     */
    private void adapt24_9() {
        width=AdaptiveMgr.getInstance().getScaleheigth(1080);
        height = AdaptiveMgr.getInstance().getScaleheigth(405);
        mProgressTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(50));
        LinearLayout.LayoutParams mprogressTitleParams = (LinearLayout.LayoutParams) mProgressTitle.getLayoutParams();
        mprogressTitleParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(100);
        mprogressTitleParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(100);

        RelativeLayout.LayoutParams mbtnCloseParams = (RelativeLayout.LayoutParams) mBtnClose.getLayoutParams();
        mbtnCloseParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(50);
        mbtnCloseParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40);
        mbtnCloseParams.width = AdaptiveMgr.getInstance().getScaleheigth(40);
        mbtnCloseParams.height = AdaptiveMgr.getInstance().getScaleheigth(40);
        LinearLayout.LayoutParams mprogressBarParams =(LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        mprogressBarParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(100);
        mprogressBarParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(100);
        mprogressBarParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(105);
        mprogressBarParams.height = AdaptiveMgr.getInstance().getScaleheigth(14);

        mProgressDes.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(50));
        LinearLayout.LayoutParams mprogressDesParms=(LinearLayout.LayoutParams) mProgressDes.getLayoutParams();
        mprogressDesParms.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(100);

        // The helper returns the cancel button's RelativeLayout params, so the margins set next
        // apply to the params it set up.
        RelativeLayout.LayoutParams cancelParams=AdaptiveMgr.setOldRelativeParamsSite(cancelBtn, AdaptiveMgr.MATCH_PARENT
                ,108);
        cancelParams.bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(46);
        cancelParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(72);
        cancelParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(72);
    }

    /**
     * Same steps as adapt24_9 with larger values. Here the title gets only a right margin, and the
     * close icon gets wider margins.
     */
    private void adapt16_9() {
        width=AdaptiveMgr.getInstance().getScaleheigth(1080);
        height = AdaptiveMgr.getInstance().getScaleheigth(700);
        mProgressTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(54));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(54));
        LinearLayout.LayoutParams mprogressTitleParams = (LinearLayout.LayoutParams) mProgressTitle.getLayoutParams();
        mprogressTitleParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(80);

        RelativeLayout.LayoutParams mbtnCloseParams = (RelativeLayout.LayoutParams) mBtnClose.getLayoutParams();
        mbtnCloseParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(80);
        mbtnCloseParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50);
        mbtnCloseParams.width = AdaptiveMgr.getInstance().getScaleheigth(44);
        mbtnCloseParams.height = AdaptiveMgr.getInstance().getScaleheigth(44);
        LinearLayout.LayoutParams mprogressBarParams =(LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        mprogressBarParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(80);
        mprogressBarParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(80);
        mprogressBarParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(62);
        mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(155);
        mprogressBarParams.height = AdaptiveMgr.getInstance().getScaleheigth(14);

        mProgressDes.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(54));
        LinearLayout.LayoutParams mprogressDesParms=(LinearLayout.LayoutParams) mProgressDes.getLayoutParams();
        mprogressDesParms.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(80);

        RelativeLayout.LayoutParams cancelParams=AdaptiveMgr.setOldRelativeParamsSite(cancelBtn, AdaptiveMgr.MATCH_PARENT
                ,162);
        cancelParams.bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(70);
        cancelParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(72);
        cancelParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(72);
    }

    /**
     * Same steps as adapt24_9 with smaller values for 4:3 screens; only the progress bar's bottom
     * margin differs from adapt3_4.
     */
    private void adapt4_3() {
        width=AdaptiveMgr.getInstance().getScaleheigth(692);
        height = AdaptiveMgr.getInstance().getScaleheigth(363);
        mProgressTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(38));
        LinearLayout.LayoutParams mprogressTitleParams = (LinearLayout.LayoutParams) mProgressTitle.getLayoutParams();
        mprogressTitleParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(54);

        RelativeLayout.LayoutParams mbtnCloseParams = (RelativeLayout.LayoutParams) mBtnClose.getLayoutParams();
        mbtnCloseParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(54);
        mbtnCloseParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50);
        mbtnCloseParams.width = AdaptiveMgr.getInstance().getScaleheigth(34);
        mbtnCloseParams.height = AdaptiveMgr.getInstance().getScaleheigth(34);
        LinearLayout.LayoutParams mprogressBarParams =(LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        mprogressBarParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(54);
        mprogressBarParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(54);
        mprogressBarParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(46);
        mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(80);
        mprogressBarParams.height = AdaptiveMgr.getInstance().getScaleheigth(9);

        mProgressDes.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(38));
        LinearLayout.LayoutParams mprogressDesParms=(LinearLayout.LayoutParams) mProgressDes.getLayoutParams();
        mprogressDesParms.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(54);

        RelativeLayout.LayoutParams cancelParams=AdaptiveMgr.setOldRelativeParamsSite(cancelBtn, AdaptiveMgr.MATCH_PARENT
                ,82);
        cancelParams.bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(40);
        cancelParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(46);
        cancelParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(46);
    }

    /**
     * Matches adapt4_3 except for a smaller bottom margin on the progress bar (60 instead of 80).
     */
    private void adapt3_4() {
        width=AdaptiveMgr.getInstance().getScaleheigth(692);
        height = AdaptiveMgr.getInstance().getScaleheigth(363);
        mProgressTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(38));
        LinearLayout.LayoutParams mprogressTitleParams = (LinearLayout.LayoutParams) mProgressTitle.getLayoutParams();
        mprogressTitleParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(54);

        RelativeLayout.LayoutParams mbtnCloseParams = (RelativeLayout.LayoutParams) mBtnClose.getLayoutParams();
        mbtnCloseParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(54);
        mbtnCloseParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50);
        mbtnCloseParams.width = AdaptiveMgr.getInstance().getScaleheigth(34);
        mbtnCloseParams.height = AdaptiveMgr.getInstance().getScaleheigth(34);
        LinearLayout.LayoutParams mprogressBarParams =(LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        mprogressBarParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(54);
        mprogressBarParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(54);
        mprogressBarParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(46);
        mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        mprogressBarParams.height = AdaptiveMgr.getInstance().getScaleheigth(9);

        mProgressDes.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(38));
        LinearLayout.LayoutParams mprogressDesParms=(LinearLayout.LayoutParams) mProgressDes.getLayoutParams();
        mprogressDesParms.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(54);

        RelativeLayout.LayoutParams cancelParams=AdaptiveMgr.setOldRelativeParamsSite(cancelBtn, AdaptiveMgr.MATCH_PARENT
                ,82);
        cancelParams.bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(40);
        cancelParams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(46);
        cancelParams.rightMargin=AdaptiveMgr.getInstance().getScaleheigth(46);
    }

    public void setShowTimeOut(int offsetTime) {
        mShowTimeOut = offsetTime;
    }

    /**
     * Takes effect only at the next dismissTimeOut call, because the delay is read when the timer
     * is created.
     */
    public void setDismissTimeOut(int offsetTime) {
        mDismissTimeOut = offsetTime;
    }

    /**
     * Cancelling first means a second call restarts the countdown instead of stacking two
     * dismissals and two callback calls.
     */
    private synchronized void createTimer(int offsetTime, VCallBack callback) {
        destroyTimer();
        mTimer = new DismissTimer("dismiss_timer", callback);
        mTimer.schedule(offsetTime);
    }

    private synchronized void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void changeViewsWhenFinish(int strId) {
        changeViewsWhenFinish(dialogContext.getString(strId));
    }

    /**
     * Hides both close controls so the user cannot close the notice early. It then swaps the title
     * for a finish icon with empty text and puts the message in the description line. The progress
     * bar is left as it is.
     */
    public void changeViewsWhenFinish(String desStr) {
        mBtnClose.setVisibility(View.GONE);
        showCancelBtn(false);
        DrawableUtils.updateLeftDrawable(dialogContext, mProgressTitle,
                HicarServiceMgr.isHiCarMode?R.drawable.hicar_ic_dialog_finish:R.drawable.ic_dialog_finish);
        mProgressTitle.setText("");
        mProgressDes.setText(desStr);
    }

    public void dismissTimeOut() {
        dismissTimeOut(null);
    }

    public void dismissTimeOut(VCallBack callback) {
        // Each call replaces any pending timer, so only the last callback passed in is ever
        // called.
        createTimer(mDismissTimeOut, callback);
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setCloseCallback(VCallBack closeCallback) {
        mCallback = closeCallback;
    }

    public void setCloseVisible(boolean visible) {
        // In HiCar mode the cancel button stands in for the close icon, and toggling it also
        // resizes the dialog.
        if (HicarServiceMgr.isHiCarMode) {
            showCancelBtn(visible);
            return;
        }
        mBtnClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMax(int mMax) {
        this.mMax = mMax;
        // Updates the field and the bar together so getMax and the view stay in step.
        mProgressBar.setMax(mMax);
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
        mProgressBar.setProgress(mProgress);
    }

    public void setProgressDes(int strId) {
        setProgressDes(dialogContext.getString(strId));
    }

    public void setProgressDes(String str) {
        mProgressDes.setText(str);
    }

    public void setProgressDesGravity(int gravity) {
        mProgressDes.setGravity(gravity);
    }

    public void setProgressDesVisible(boolean visible) {
        mProgressDes.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressTitle(int strId) {
        setProgressTitle(dialogContext.getString(strId));
    }

    public void setProgressTitle(String str) {
        mProgressTitle.setText(str);
    }

    public void setProgressTitleVisible(boolean visible) {
        mProgressTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets progress and title in one call; unlike setProgress(int), it also replaces the title
     * text.
     */
    public void setProgress(int progress, String str) {
        mProgress = progress;
        mProgressBar.setProgress(mProgress);
        mProgressTitle.setText(str);
    }

    public void setProgressVisible(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls setContentView again each time; showCancelBtn uses this to apply a changed height.
     */
    public void setViewLayoutParams(int width, int height) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        setContentView(mRootView, lp);
    }

    @Override
    public void show() {
        super.show();
    }

    public void showTimeOut() {
        super.show(mShowTimeOut);
    }

    /**
     * Does nothing outside HiCar mode, which keeps the null cancelBtn from being read. Hiding the
     * button shrinks both the dialog height and the bar's bottom margin for the current ratio. For
     * 16:9, for example, the height goes from 700 to 580 and the margin from 155 to 65, both
     * passed through getScaleheigth.
     */
    private void showCancelBtn(boolean visible){
        if(!HicarServiceMgr.isHiCarMode){
            return;
        }
        cancelBtn.setVisibility(visible?View.VISIBLE:View.GONE);
        LinearLayout.LayoutParams mprogressBarParams =(LinearLayout.LayoutParams)mProgressBar.getLayoutParams();
        if(AdaptiveMgr.getInstance().isScreen3_4()) {
            height = AdaptiveMgr.getInstance().getScaleheigth(visible ? 363 : 314);
            mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(visible ? 100 : 50);
        }else if(AdaptiveMgr.getInstance().isScreen4_3()) {
            height = AdaptiveMgr.getInstance().getScaleheigth(visible ? 363 : 314);
            mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(visible ? 80 : 60);
        }else if(AdaptiveMgr.getInstance().isScreen16_9()) {
            height = AdaptiveMgr.getInstance().getScaleheigth(visible ? 700 : 580);
            mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(visible ? 155 : 65);
        }else if(AdaptiveMgr.getInstance().isScreen24_9()) {
            height = AdaptiveMgr.getInstance().getScaleheigth(visible ? 470 : 405);
            mprogressBarParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(visible ? 105 : 55);
        }
        // Re-applies the layout because changing the height field alone would not resize the
        // dialog that is already attached.
        setViewLayoutParams(width, height);
    }

    /**
     * A one-shot timer that closes the owning dialog and then calls the callback it was created
     * with.
     */
    private final class DismissTimer extends VTimer {

        private VCallBack callBack;

        DismissTimer(String tag, VCallBack callback) {
            super(tag);
            this.callBack = callback;
        }

        /**
         * The period is in seconds and becomes milliseconds for the task delay; for example, 3
         * gives 3000 ms.
         */
        private void schedule(int period) {
            super.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The outer timer reference is cleared first so the dialog holds no spent
                    // timer. dismiss() then runs on the timer's thread, not the UI thread, before
                    // the callback is called.
                    synchronized (FileOperateProgressDialog.this) {
                        if (mTimer != DismissTimer.this) {
                            return;
                        }
                        FileOperateProgressDialog.this.destroyTimer();
                    }
                    FileOperateProgressDialog.this.dismiss();
                    if (callBack != null) {
                        callBack.callBack(null);
                    }
                }
            }, period * 1000);
        }
    }

}
