/*
 * Builds a horizontal row of three image buttons (previous, play/pause and next) in a new
 * LinearLayout. That layout is handed to CommonOsdController as its OSD view, and the row is then
 * added to root. Each click goes to the OnOsdControlListener if one is set. The owner sets the
 * pause icon and the side buttons' enabled state through the update methods. hideOsd is passed on
 * only while isSupportHideOsd is true.
 */
package com.bririrex.app.ui.hicar.handle;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.player.CommonOsdController;

/**
 * The play controls of a video on the car display: previous, play/pause and next, in a row
 * added to the bottom of root. The owner answers the buttons through OnOsdControlListener.
 */
public class HicarPlayVideoController extends CommonOsdController {
    /** When false the controls stay on screen instead of hiding after a while. */
    public boolean isSupportHideOsd = true;
    private final ImageView lastBtn;
    private final ImageView pauseBtn;
    private final ImageView nextBtn;
    private OnOsdControlListener onOsdControlListener;

    public interface OnOsdControlListener {
        void onSwitchLastVideo(View view);

        void onSwitchNextVideo(View view);

        void onPauseVideo(View view);
    }

    public HicarPlayVideoController(AbsMediaPlayerLib player, ViewGroup root) {
        super(player, new LinearLayout(root.getContext()));
        LinearLayout controls = (LinearLayout) osdView;
        controls.setGravity(Gravity.CENTER);
        lastBtn = addButton(controls, android.R.drawable.ic_media_previous);
        pauseBtn = addButton(controls, R.drawable.hicar_player_sel_slide_pause);
        nextBtn = addButton(controls, android.R.drawable.ic_media_next);
        // Clicks that come before setOnOsdControlListener is called, or after the listener is set
        // to null, do nothing.
        lastBtn.setOnClickListener(v -> {
            if (onOsdControlListener != null) {
                onOsdControlListener.onSwitchLastVideo(v);
            }
        });
        pauseBtn.setOnClickListener(v -> {
            if (onOsdControlListener != null) {
                onOsdControlListener.onPauseVideo(v);
            }
        });
        nextBtn.setOnClickListener(v -> {
            if (onOsdControlListener != null) {
                onOsdControlListener.onSwitchNextVideo(v);
            }
        });
        // The row spans root's full width and only its buttons' height; gravity CENTER keeps the
        // three buttons together in the middle.
        root.addView(controls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static ImageView addButton(LinearLayout controls, int iconRes) {
        ImageView button = new ImageView(controls.getContext());
        button.setImageResource(iconRes);
        // 16 dp of padding on each side: at a density of 2 that is 32 pixels.
        int padding = (int) (16 * controls.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        controls.addView(button);
        return button;
    }

    public void setOnOsdControlListener(OnOsdControlListener listener) {
        this.onOsdControlListener = listener;
    }

    public void updatePauseButton(int iconRes) {
        pauseBtn.setImageResource(iconRes);
    }

    public void updateLastBtn(boolean enable) {
        lastBtn.setEnabled(enable);
        // A disabled button stays visible at 30% opacity instead of being hidden, so the row keeps
        // its layout.
        lastBtn.setAlpha(enable ? 1f : 0.3f);
    }

    public void updateNextBtn(boolean enable) {
        nextBtn.setEnabled(enable);
        nextBtn.setAlpha(enable ? 1f : 0.3f);
    }

    public long getCurrentPlayTime() {
        // Returns 0 while there is no player.
        return player == null ? 0 : player.getCurTime();
    }

    @Override
    public void hideOsd() {
        // With the flag false the call is dropped, so the controls stay shown.
        if (isSupportHideOsd) {
            super.hideOsd();
        }
    }
}
