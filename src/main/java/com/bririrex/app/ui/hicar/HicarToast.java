/*
 * Builds the toast view on the fly: a vertical, centred layout holding the image and then the text
 * on a dark translucent background, shown centred for the short duration.
 */
package com.bririrex.app.ui.hicar;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririrex.app.VApplication;

/**
 * A short toast on the car display with a picture above its text, both sized for the screen.
 */
public class HicarToast {

    public static void makeShortResource(String text, int imageRes) {
        LinearLayout layout = new LinearLayout(VApplication.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 design pixels scaled by screen height: on a 720-pixel-high screen, 20 * 720 / 1080 =
        // 13.
        int padding = AdaptiveMgr.getInstance().getScaleheigth(20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        ImageView image = new ImageView(VApplication.getContext());
        image.setImageResource(imageRes);
        layout.addView(image);
        TextView textView = new TextView(VApplication.getContext());
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        // The size is given in plain pixels because getScaleheigth already returns real pixels; 36
        // becomes 24 on a 720-pixel-high screen.
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        layout.addView(textView);
        Toast toast = new Toast(VApplication.getContext());
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
