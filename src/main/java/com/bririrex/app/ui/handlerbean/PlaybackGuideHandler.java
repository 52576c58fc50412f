/*
 * Builds a one-time guide overlay for the playback screen and hands it to a GuideCallback, which
 * attaches and removes it. checkAndShowGuide and showDownloadGuide choose a layout through
 * GlobalConfig.isDdpaiCustom. createDdpaiGuide or createDdpaiYoumera then fills the shared
 * showcaseCoordinator and showcaseLayout fields, and the layout goes to callback.onGuideShow on
 * the main thread. An optional countdown Timer and the layout's known button both end in
 * hideGuide, which stops the timer, dismisses the coordinator and reports onGuideHide unless
 * destroy has run. When a device is set, checkAndShowGuide writes a per-device VParams flag, and
 * isAlreadyShow reads that flag to block the guide afterwards.
 */
package com.bririrex.app.ui.handlerbean;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.WindowUtils;
import com.bririrex.app.ui.widget.ShowcaseCoordinator;

import java.util.Timer;
import java.util.TimerTask;

public class PlaybackGuideHandler {
    private static final boolean IS_MUST_SHOW = false;
    private Activity context;
    private Device device;
    private GuideCallback callback;
    private boolean isFinish = false;
    private boolean isShowingGuide = false;
    private ShowcaseCoordinator showcaseCoordinator;
    private ViewGroup showcaseLayout;
    /**
     * Static and public, so changing it changes the key prefix for every instance; the key is
     * guideFlag + devUuid + "_tagboolean", so "all" and a uuid "abc" give "allabc_tagboolean".
     */
    public static String guideFlag = "all";
    private String downloadFlag = "download";
    /**
     * Set by showDownloadGuide and never cleared in this class, so every later createDdpaiGuide
     * call on this instance builds the download variant.
     */
    private boolean isDownloadGuideMode = false;
    /**
     * Bound to the main looper so that work started on the Timer thread can touch views and the
     * callback safely.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a countdown runs; stopTimer cancels it and clears it.
     */
    private Timer mGuideCountDownTimer;
    
    public PlaybackGuideHandler(Activity context, Device device, GuideCallback callback) {
        this.context = context;
        this.device = device;
        this.callback = callback;
        setDevice(device);
    }

    /**
     * Polls once a second on a Timer thread. For duration 5000 the ticks come at about 0, 1000, …,
     * 5000 ms; the 5000 tick passes the check and posts hideGuide, which cancels the timer. A
     * duration of 0 hides the guide on the first tick.
     */
    private void startTimer(long duration) {
        // Cancels any running countdown first, so a new call restarts the timing instead of adding
        // a second timer.
        if(mGuideCountDownTimer != null)
            stopTimer();
        mGuideCountDownTimer = new Timer("guide_count_down_timer");
        mGuideCountDownTimer.schedule(new TimerTask() {
            // Captured when the task object is created, just before scheduling, so elapsed time is
            // measured from the startTimer call.
            long startTime = System.currentTimeMillis();
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if(currentTime - startTime < duration){
                    return;
                }
                // hideGuide dismisses views and calls the callback, so it is posted to the main
                // thread rather than run on the Timer thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideGuide();
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if(mGuideCountDownTimer != null){
            mGuideCountDownTimer.cancel();
            mGuideCountDownTimer = null;
        }
    }

    /**
     * Returns null when the coordinator yields no layout. In download mode it sets up a single
     * slide hint and returns early. Otherwise it starts a staged run of fades and slides and wires
     * the known button to hideGuide.
     */
    private ViewGroup createDdpaiGuide(){
        // Requests portrait before measuring. The check below reads the current configuration,
        // which may still be landscape, and in that case the spacer keeps its layout size.
        WindowUtils.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        showcaseCoordinator = new ShowcaseCoordinator.Builder(context, R.layout.guide_live_play).build();
        ViewGroup guideLayout = showcaseCoordinator.getShowcaseLayout();
        if (guideLayout == null)
            return null;
        final View ivGuideDeviceSetting = guideLayout.findViewById(R.id.iv_guide_device_setting);
        final View tv_guide_device_setting = guideLayout.findViewById(R.id.tv_guide_device_setting);
        final View btnKnown = guideLayout.findViewById(R.id.btn_guide_known);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            View rlSpace = guideLayout.findViewById(R.id.guide_live_spacing);
            ViewGroup.LayoutParams params = rlSpace.getLayoutParams();
            // The shorter side is used so the 16:9 player height is computed as in portrait even
            // if the metrics are still landscape.
            int width = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            int playerHeight = width * 9 / 16;
            int titleHeight = (getDimension(R.dimen.live_title_top_height) + getDimension(R.dimen.live_title_bottom_height));
            int buttonHeight =(getDimension(R.dimen.live_top_button_height) + getDimension(R.dimen.live_bottom_button_height));
            // On a 1080x1920 screen playerHeight is 607. With title and button dimensions summing
            // to 300 px, spaceHeight is (1920-300)/2 = 810, which beats 607, so the spacer becomes
            // 1080 by 795 after the 15 px trim.
            int spaceHeight = (dm.heightPixels - titleHeight - buttonHeight) / 2;
            spaceHeight  = spaceHeight > playerHeight ? spaceHeight : playerHeight;
            params.width = width;
            params.height = spaceHeight-15;
            rlSpace.setLayoutParams(params);
        }
        final View ivPlayback = guideLayout.findViewById(R.id.iv_guide_playback);
        final ImageView ivPlaybackRulebar = (ImageView) guideLayout.findViewById(R.id.iv_guide_rulebar_view);
        final LinearLayout llTimeLabel = (LinearLayout) guideLayout.findViewById(R.id.ll_time_label);
        final TextView tv_guide_thumnail_time = (TextView) guideLayout.findViewById(R.id.tv_guide_thumnail_time);
        final LinearLayout ll_thumnail = (LinearLayout) guideLayout.findViewById(R.id.ll_thumnail);
        final FrameLayout flRulerbar = (FrameLayout) guideLayout.findViewById(R.id.fl_rulerbar);
        final TextView tvMoveTips = (TextView) guideLayout.findViewById(R.id.tv_move_tips);
        final TextView tvCurTime = (TextView) guideLayout.findViewById(R.id.tv_cur_time);
        final TextView tvToday = (TextView) guideLayout.findViewById(R.id.tv_today);
        final FrameLayout container= (FrameLayout) guideLayout.findViewById(R.id.fl_container);
        final ImageView ivIndicator= (ImageView) guideLayout.findViewById(R.id.iv_indicator);
        final TextView tvLandscapDownloadTips= (TextView) guideLayout.findViewById(R.id.tv_landscap_download_tips);
        final ImageView ivPlaybackLandscap= (ImageView) guideLayout.findViewById(R.id.iv_guide_playback_landscap);
        // The rule bar is half the screen width plus 42 dp; barH (42 dp) serves only as the slide
        // offset below. At 1080 px and density 3, barW = 540 + 126 = 666 and barH = 126.
        int barW = (dm.widthPixels / 2) + DisplayUtils.dip2px(context, 42);
        int barH = DisplayUtils.dip2px(context, 42);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(barW, DisplayUtils.dip2px(context, 40));
        flp.gravity = Gravity.BOTTOM;
        ivPlaybackRulebar.setLayoutParams(flp);
        // Download mode hides the device-setting hint and the ruler, then slides the player 75 dp
        // right over one second. setFillAfter keeps the player at its end position.
        if(isDownloadGuideMode){
            ivGuideDeviceSetting.setAlpha(0F);
            tv_guide_device_setting.setAlpha(0F);
            flRulerbar.setVisibility(View.GONE);
            ivPlayback.setVisibility(View.VISIBLE);
            container.setAlpha(1F);
            container.setVisibility(View.VISIBLE);
            tvMoveTips.setVisibility(View.VISIBLE);
            tvMoveTips.setAlpha(1F);
            tvMoveTips.setText(context.getString(R.string.title_guide_download_move_right));
            TranslateAnimation currentAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, //fromXType
                    0,                           //fromXValue
                    TranslateAnimation.ABSOLUTE, DisplayUtils.dip2px(context, 75), // toXType and toXValue
                    TranslateAnimation.ABSOLUTE, 0,                           //fromYType and fromYValue
                    TranslateAnimation.ABSOLUTE, 0);

            currentAnimation.setDuration(1000);
            currentAnimation.setFillAfter(true);
            // In landscape the portrait tip and player are hidden, and their landscape
            // counterparts carry the same slide.
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                tvMoveTips.setVisibility(View.GONE);
                ivPlayback.setVisibility(View.GONE);
                tvLandscapDownloadTips.setVisibility(View.VISIBLE);
                ivPlaybackLandscap.setVisibility(View.VISIBLE);
                ivPlaybackLandscap.startAnimation(currentAnimation);
            } else{
                ivPlayback.startAnimation(currentAnimation);
            }
            // Returns before the click wiring at the end, so this class attaches no dismiss
            // listener in this mode and only the countdown timer closes the overlay.
            return guideLayout;
        }else{
            // Slides in from the left by barH/barW of each view's own width. For the rule bar,
            // whose width is barW, that is exactly barH pixels (126 px in the example above); the
            // player and time labels move by the same fraction of their own widths.
            TranslateAnimation currentAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, //fromXType
                    (float)-barH/barW,                           //fromXValue
                    TranslateAnimation.RELATIVE_TO_SELF, 0, // toXType and toXValue
                    TranslateAnimation.RELATIVE_TO_SELF, 0,                           //fromYType and fromYValue
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
  
            currentAnimation.setDuration(1000);
            currentAnimation.setFillAfter(true);
            
            // When the slide ends, the ruler takes its selected background and the known button
            // fades in, so the dismiss button appears only after the demonstration.
            currentAnimation.setAnimationListener(new Animation.AnimationListener() {  
                @Override  
                public void onAnimationStart(Animation animation) {  
                }  
  
                @Override  
                public void onAnimationRepeat(Animation animation) {  
                }  
  
                @Override  
                public void onAnimationEnd(Animation animation) {
                    ivPlaybackRulebar.setBackgroundResource(R.drawable.playback_guide_rulerbarview_select);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(btnKnown, "alpha", 0F, 1F);
                    animator.setDuration(1000);
                    animator.start();
                }  
            });
  
            // The value climbs from 0 to 3416 over 3416 ms under ValueAnimator's default
            // accelerate-decelerate interpolator, so 541 and 1708 are positions along that curve,
            // not exact elapsed milliseconds.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 3416);
            long duration = 3416;
            valueAnimator.setDuration(duration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Updates arrive every frame and the value stays above each threshold once it is
                // passed, so these flags make each stage fire only once.
                boolean shownRuler = false;
                boolean shownToday = false;
                boolean shownThumnail = false;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // First stage: fades out the device-setting hint and fades in the move tip and
                    // its container.
                    if((value >= 541)&&!shownRuler){
                        shownRuler = true;
                        ObjectAnimator animator = ObjectAnimator.ofFloat(ivGuideDeviceSetting, "alpha", 1F, 0F);
                        animator.setDuration(1000);
                        animator.start();

                        animator = ObjectAnimator.ofFloat(tv_guide_device_setting, "alpha", 1F, 0F);
                        animator.setDuration(1000);
                        animator.start();

                        animator = ObjectAnimator.ofFloat(tvMoveTips, "alpha", 0F, 1F);
                        animator.setDuration(1000);
                        animator.start();
                        setAlapha(container);
                    }
                    // Second stage: swaps the label colours and starts one shared slide on the
                    // player, the ruler and the time labels. It then shows the thumbnails and
                    // starts their time count.
                    if((value>=1708)&&!shownToday){
                        tvToday.setTextColor(Color.WHITE);
                        tvCurTime.setTextColor(Color.parseColor("#666666"));
                        shownToday = true;
                        ivPlayback.startAnimation(currentAnimation); //平移动画，播放器从左向右移动
                        ivPlaybackRulebar.startAnimation(currentAnimation);
                        llTimeLabel.startAnimation(currentAnimation);
                        ivPlaybackRulebar.setVisibility(View.VISIBLE);
                        tvMoveTips.setVisibility(View.VISIBLE);
                        ivPlayback.setVisibility(View.VISIBLE);
                        container.setVisibility(View.VISIBLE);
                        setAlapha(ll_thumnail);//动画时显示缩略图
                        if(!shownThumnail){
                            shownThumnail = true;
                            setThumnailTimeValue(tv_guide_thumnail_time);
                        }
                    }

                }
            });
            valueAnimator.start();
        }
        
        // setOnClickListener marks the view clickable even with a null listener, so the overlay
        // consumes taps instead of passing them to the player underneath.
        guideLayout.setOnClickListener(null);
        btnKnown.setOnClickListener(onDismssBtnListener);
        return guideLayout;
    }

    /**
     * Sizes the media area to 16:9 of the screen's shorter side and loops a hand image sliding in
     * from the left. It also wires the underlined known button to hideGuide, and unlike
     * createDdpaiGuide it does not request an orientation.
     */
    private ViewGroup createDdpaiYoumera(){
        ViewGroup guideLayout = null;
        showcaseCoordinator = new ShowcaseCoordinator.Builder(context, R.layout.guide_playback_youmera).build();
        guideLayout = showcaseCoordinator.getShowcaseLayout();
        guideLayout.setOnClickListener(null);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        View mediaLayout = guideLayout.findViewById(R.id.layout_media);
        ViewGroup.LayoutParams params = mediaLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = width * 9/16;
        mediaLayout.setLayoutParams(params);
        TranslateAnimation currentAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, //fromXType
                -1F,                           //fromXValue
                TranslateAnimation.RELATIVE_TO_SELF, 0,  // toXType and toXValue
                TranslateAnimation.RELATIVE_TO_SELF, 0,          //fromYType and fromYValue
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        currentAnimation.setDuration(1000);
        // Mode 1 is Animation.RESTART and a count of -1 is INFINITE, so the hand keeps sliding in
        // for as long as the view is drawn.
        currentAnimation.setRepeatMode(1);
        currentAnimation.setRepeatCount(-1);
        guideLayout.findViewById(R.id.iv_hand).setAnimation(currentAnimation);
        TextView btnKnown = (TextView) guideLayout.findViewById(R.id.btn_guide_known);
        // setFlags replaces the paint's flags with the underline flag alone rather than adding it.
        btnKnown.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnKnown.setOnClickListener(onDismssBtnListener);
        return guideLayout;
    }

    /**
     * Always starts from fully transparent, even if the view is already visible, and reaches
     * opaque in one second.
     */
    private void setAlapha(ViewGroup viewGroup) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewGroup, "alpha", 0F, 1F);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Over one second, subtracts a value rising from 0 to 180000 from a fixed constant and
     * reformats the label with TimeUtils.formatDateDesc2 on every frame.
     */
    private void setThumnailTimeValue(final TextView textView) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 180000);
        long duration = 1000;
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                long curTime = 1558317820000L - value;
                textView.setText(TimeUtils.formatDateDesc2(curTime));
            }
        });
        valueAnimator.start();
    }

    //countdownTime 毫秒
    public void checkAndShowGuide(long countdownTime){
        // A negative countdownTime shows the guide with no timer, while zero or more closes it
        // once at least that many ms have passed, checked once a second. Does nothing if this
        // instance is already showing the guide or the device flag is set.
        if(isAlreadyShow())
            return;
        if(GlobalConfig.isDdpaiCustom()){
            showcaseLayout = createDdpaiGuide();
        }else{
            showcaseLayout = createDdpaiYoumera();
        }
        if (showcaseLayout == null)
            return;
        // The flag is written before the callback runs, so the guide counts as seen even if the
        // user never dismisses it.
        if(device != null)
            VParams.putParam(String.format("%s_tagboolean", guideFlag+device.devUuid), true);
        if(countdownTime >= 0L)
            startTimer(countdownTime);
        isShowingGuide = true;
        // Posted, so onGuideShow runs on the main thread after this call returns.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onGuideShow(showcaseLayout);
            }
        });
    }

    /**
     * Unlike checkAndShowGuide, this skips isAlreadyShow and writes no VParams flag, so each call
     * builds and shows the download guide again.
     */
    public void showDownloadGuide(long countdownTime){
        isDownloadGuideMode = true;
        if(GlobalConfig.isDdpaiCustom()){
            showcaseLayout = createDdpaiGuide();
        }else{
            showcaseLayout = createDdpaiYoumera();
        }
        if (showcaseLayout == null)
            return;

        if(countdownTime >= 0)
            startTimer(countdownTime);
        isShowingGuide = true;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onGuideShow(showcaseLayout);
            }
        });
    }

    private boolean isDownloadGuideShow() {
        return (boolean) VParams.getParam(String.format("%s_tagboolean", downloadFlag), false);
    }

    /**
     * Stops the timer and makes a later hideGuide skip onGuideHide; an overlay already showing is
     * not dismissed here.
     */
    public void destroy() {
        isFinish = true;
        stopTimer();
    }

    /**
     * isShowingGuide is never reset to false in this class, so after one show this instance keeps
     * reporting true.
     */
    public boolean isAlreadyShow(){
        if(isShowingGuide)
            return true;
        if(device == null)
            return false;
        boolean isShow = (boolean) VParams.getParam(String.format("%s_tagboolean", guideFlag+device.devUuid), false);
        return isShow;
    }

    public void setDevice(Device device){
        this.device = device;
    }

    private int getDimension(int res) {
        return (int)context.getResources().getDimension(res);
    }

    /**
     * Dismissal comes before the isFinish check, so the overlay still closes after destroy and
     * only the callback is skipped.
     */
    private void hideGuide(){
        stopTimer();
        if(showcaseCoordinator != null){
            showcaseCoordinator.dismiss();
        }
        if(isFinish)
            return;
        callback.onGuideHide(showcaseLayout);
    }

    private View.OnClickListener onDismssBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideGuide();
        }
    };
    
    /**
     * Implemented by the host screen: onGuideShow receives the layout to attach, and onGuideHide
     * receives the same layout after dismissal.
     */
    public static abstract class GuideCallback{
        public abstract boolean isPreview();
        public abstract void onGuideShow(ViewGroup layout);
        public abstract void onGuideHide(ViewGroup layout);
    }
}
