package com.bririrex.app.ui.hicar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Sizes the car-display screens: sizes are designed for a DESIGN_W x DESIGN_H landscape screen
 * and scaled to the real one (screen_w x screen_h, landscape). MATCH_PARENT and WRAP_CONTENT
 * pass unscaled.
 */
public class AdaptiveMgr {
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int DESIGN_W = 1920;
    private static final int DESIGN_H = 1080;
    /** Height of the title bar, in design pixels. */
    private static final int TITLE_HEIGHT = 150;
    private static final AdaptiveMgr INSTANCE = new AdaptiveMgr();

    public int screen_w = DESIGN_W;
    public int screen_h = DESIGN_H;
    private boolean portrait;

    public static AdaptiveMgr getInstance() {
        return INSTANCE;
    }

    public void initScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screen_w = Math.max(dm.widthPixels, dm.heightPixels);
        screen_h = Math.min(dm.widthPixels, dm.heightPixels);
        portrait = dm.heightPixels > dm.widthPixels;
    }

    public int getScaleWight(float designPx) {
        return designPx < 0 ? (int) designPx : (int) (designPx * screen_w / DESIGN_W);
    }

    public int getScaleheigth(float designPx) {
        return designPx < 0 ? (int) designPx : (int) (designPx * screen_h / DESIGN_H);
    }

    private boolean isRatio(int w, int h) {
        return Math.abs(screen_w * h - screen_h * w) * 20 < screen_h * w;
    }

    public boolean isScreen4_3() {
        return isRatio(4, 3);
    }

    /** A screen taller than wide, 3:4. */
    public boolean isScreen3_4() {
        return portrait && isRatio(4, 3);
    }

    public boolean isScreen16_9() {
        return isRatio(16, 9);
    }

    public boolean isScreen24_9() {
        return isRatio(24, 9);
    }

    /** Gives the title bar its scaled height. */
    public void initTitleScreen(ViewGroup titleLayout) {
        if (titleLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        if (params != null) {
            params.height = getScaleheigth(TITLE_HEIGHT);
            titleLayout.setLayoutParams(params);
        }
    }

    /** New linear params of the design size. */
    public static LinearLayout.LayoutParams setLinearParamsSite(View view, float w, float h) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getInstance().getScaleWight(w), getInstance().getScaleheigth(h));
        view.setLayoutParams(params);
        return params;
    }

    /** The view's own linear params (margins kept) set to the design size. */
    public static LinearLayout.LayoutParams setOldLinearParamsSite(View view, float w, float h) {
        return setNowLinearParamsSite(view, getInstance().getScaleWight(w), getInstance().getScaleheigth(h));
    }

    /** The view's own linear params (margins kept) set to a size in real pixels. */
    public static LinearLayout.LayoutParams setNowLinearParamsSite(View view, float w, float h) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) w;
        params.height = (int) h;
        view.setLayoutParams(params);
        return params;
    }

    public static RelativeLayout.LayoutParams setRelativeParamsSite(View view, float w, float h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getInstance().getScaleWight(w), getInstance().getScaleheigth(h));
        view.setLayoutParams(params);
        return params;
    }

    public static RelativeLayout.LayoutParams setOldRelativeParamsSite(View view, float w, float h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = getInstance().getScaleWight(w);
        params.height = getInstance().getScaleheigth(h);
        view.setLayoutParams(params);
        return params;
    }
}
