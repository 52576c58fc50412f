package com.bririrex.app.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A layer of the player's frame (picture, map, portrait panel): it sizes itself to the mode
 * the frame gives it and knows the controller of the player.
 */
public abstract class AbsFrameView extends RelativeLayout implements PlayerFrameLayout.OnFrameSwapListener {

    /** full: the whole frame; half_top: a 16:9 band at the top, as in portrait. */
    public enum MODE {
        full, half_top
    }

    protected VMediaController mediaCtrl;

    public AbsFrameView(Context context) {
        super(context);
    }

    public AbsFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
    }

    public void setContentMode(MODE mode) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = mode == MODE.full ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        setLayoutParams(params);
    }

    @Override
    public void onFrameSwap(int srcPosition, int desPosition, int status) {
    }

    public void destroy() {
        mediaCtrl = null;
    }
}
