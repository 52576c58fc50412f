package com.bririrex.app.ui.networkvideo;

import android.app.Activity;

import com.bririrex.app.ui.widget.VVideoView;

/**
 * A page's handling of the video views that VideoOperateMgr drives in it.
 */
public interface OnVideoOperateListener {

    void onIntoFullPlay(Activity activity, VVideoView vVideoView, String videoUrl);

    /** autoPlay is true when playing starts by itself rather than by a tap. */
    void onPlay(Activity activity, VVideoView vVideoView, String videoUrl, boolean autoPlay);

    void onStop(Activity activity, VVideoView vVideoView, String videoUrl);

    void onPause(Activity activity, VVideoView vVideoView, String videoUrl);
}
