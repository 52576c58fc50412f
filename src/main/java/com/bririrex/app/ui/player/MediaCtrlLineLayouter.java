package com.bririrex.app.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layer of the player's controls, on top of the picture. A touch that no control takes
 * goes on to the picture below, so taps and drags on the video still work through it.
 */
public class MediaCtrlLineLayouter extends FrameLayout {
    private VMediaController mediaCtrl;
    private FrameSurfaceView frameSurfaceView;

    public MediaCtrlLineLayouter(Context context) {
        super(context);
    }

    public MediaCtrlLineLayouter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
    }

    /** The picture a free touch goes to; the portrait panel and the map take their own touches. */
    public void setmFrameSurfaceView(FrameSurfaceView frameSurfaceView, FrameVerticalShowView verticalShowView, FrameMapView mapView) {
        this.frameSurfaceView = frameSurfaceView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frameSurfaceView != null && frameSurfaceView.getVisibility() == VISIBLE) {
            return frameSurfaceView.onTouchEvent(event);
        }
        if (mediaCtrl != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (mediaCtrl.isShowing()) {
                mediaCtrl.hide(true);
            } else {
                mediaCtrl.show();
            }
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
