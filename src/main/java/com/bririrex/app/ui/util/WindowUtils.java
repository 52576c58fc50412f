package com.bririrex.app.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bririrex.app.ui.activity.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds static view settings in class-wide fields. These are flags for the crop selector, seek bar
 * and player OSD, an orientation mode applied to a stored activity, and an image resource list
 * with a current position. NotifyChange moves one view so that it lines up with another, using
 * their on-screen locations.
 */
public class WindowUtils {
    private static final String LOG_TAG = "WindowUtils";
    private static Context mContext = null;
    private static View mView;
    private static WindowManager mWindowManager;
    public static Boolean isShown = false;
    private static AbsActionbarActivity activity;

    private static List<Integer> imgList = new ArrayList<>();
    private static int position = 0;
    private static final int OSD_DISMISS_TIME  = 100000;
    private static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private static int screenorientation = -47;
    private static boolean hideCropSelectlay;

    private static boolean hideSeekBar;
    private static boolean isImgShown;
    private static boolean showPlayerOsd;

    /**
     * notifyReady moves nothing until both location arrays have been set.
     */
    private static class NotifyChange {
        private int[] targetLocations;
        private int[] imLocations;
        private View needChangeView;
        private View targetView;
        private final DisplayMetrics displaySize;

        public NotifyChange(View needChangeView, View targetView) {
            this.needChangeView = needChangeView;
            this.targetView = targetView;
            this.displaySize = DisplayUtils.getDisplaySize(needChangeView.getContext());
        }

        public int[] getImLocations() {
            return imLocations;
        }
        public int[] getTargetLocations() {
            return targetLocations;
        }

        public void notifyReady() {
            if(imLocations != null && targetLocations != null) {
                // X is the target's left edge modulo the screen width, plus the width difference
                // to align right edges. For example, target x 1200 on a 1080-wide display with
                // target width 100 and view width 40 gives 120 + 60 = 180. Y is the target's top
                // minus the stored location's top.
                needChangeView.setX(targetLocations[0] % displaySize.widthPixels + (targetView.getWidth() - needChangeView.getWidth()));
                needChangeView.setY(targetLocations[1] - imLocations[1]);
            }
        }
        public void setImLocations(int[] imLocations) {
            this.imLocations = imLocations;
        }
        public void setTargetLocations(int[] targetLocations) {
            this.targetLocations = targetLocations;
        }

    }
    public static void setCropSelectLayShow(boolean b){

        hideCropSelectlay= b;
    }

    public static void setPlayerOsdShow(boolean b) {
        showPlayerOsd = b;
    }

    /**
     * The mode is stored even when no activity is set. 1 locks portrait, 0 locks landscape, and
     * any other value re-enables sensor rotation through enableAutoGrivate.
     */
    public static void setScreenOrientation(int i){

        screenorientation = i;
        if (activity == null) {
            return;
        }
        switch (screenorientation){
            case 1://竖屏
                activity.enableAutoGrivate(false,false);
                break;
            case 0://横屏
                activity.enableAutoGrivate(false,true);
                break;
            default://重力感应
                activity.enableAutoGrivate(true,false);
                break;
        }
    }

    public static void setSeekBarShow(boolean b) {
        hideSeekBar=b;
    }

    public static void setUpImgList(List<Integer> imgList){
        // The elements are copied into the class's own list, replacing earlier ones, so later
        // changes to the caller's list don't affect it. The position restarts at 0.
        if (!WindowUtils.imgList.isEmpty()) {
            WindowUtils.imgList.clear();
        }
        WindowUtils.imgList.addAll(imgList);

        position=0;
    }
}
