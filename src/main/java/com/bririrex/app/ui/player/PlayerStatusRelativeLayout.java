/*
 * A RelativeLayout for the player's status area; its three constructors pass straight to
 * RelativeLayout, and init(Device) takes a device but has an empty body, so calling it changes
 * nothing.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

public class PlayerStatusRelativeLayout extends RelativeLayout {

    public PlayerStatusRelativeLayout(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerStatusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerStatusRelativeLayout(Context context) {
        super(context);
    }

    public void init(Device device) {}
}
