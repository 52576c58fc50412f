/*
 * Adds a pause button to the OSD controller used for video cropping: the constructor finds the
 * button in the given OSD view and routes its clicks to an optional listener, while the caller
 * sets its icon through updatePauseResId.
 */
package com.bririrex.app.ui.player;

import android.view.View;
import android.widget.ImageView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;

/**
 * 控制
 */
public class VideoCropNewController extends OsdController {
    private static final String TAG = VideoCropNewController.class.getSimpleName();
    private ImageView mBtnPause;
    private OnVideoCropOsdListener mOnVideoCropOsdListener;

    public interface OnVideoCropOsdListener{
        void onPause();
    }

    public VideoCropNewController(AbsMediaPlayerLib player, View osdView) {
        super(player, osdView);

        mBtnPause = (ImageView) osdView.findViewById(R.id.pause);
        mBtnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set is dropped; the button pauses nothing itself,
                // it only reports the click.
                if (mOnVideoCropOsdListener != null) {
                    mOnVideoCropOsdListener.onPause();
                }
            }
        });
    }

    public void setOnVideoCropOsdListener(OnVideoCropOsdListener onVideoCropOsdListener) {
        mOnVideoCropOsdListener = onVideoCropOsdListener;
    }

    public void updatePauseResId(int resId) {
        mBtnPause.setImageResource(resId);
    }
}
