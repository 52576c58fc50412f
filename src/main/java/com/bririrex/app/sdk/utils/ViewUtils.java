/*
 * Helpers that set visibility or text color on several views at once, skipping null entries, and
 * rotate an arrow view.
 */
package com.bririrex.app.sdk.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {

    public static void fillVisibleOrGone(Boolean visible, View... views) {
        // A null Boolean counts as false and hides the views with GONE.
        setVisibility(visible != null && visible ? View.VISIBLE : View.GONE, views);
    }

    public static void fillVisibleOrInvisible(boolean visible, View... views) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE, views);
    }

    private static void setVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public static void fillTextColor(int color, TextView... views) {
        for (TextView v : views) {
            if (v != null) {
                v.setTextColor(color);
            }
        }
    }

    /** 箭头转向: up为true时转到朝上(180度), 否则转回 */
    public static void startUpDownAnim(ImageView arrow, boolean up, int durationMs) {
        // The rotation target is absolute, so repeated calls with the same flag leave the arrow
        // where it is.
        arrow.animate().rotation(up ? 180f : 0f).setDuration(durationMs).start();
    }
}
