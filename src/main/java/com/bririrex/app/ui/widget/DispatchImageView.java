/*
 * Keeps its pressed state separate from its parent's pressed state.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 不随父控件一起进入按下状态的图片（列表项中单独可点的图标）
 */
public class DispatchImageView extends AppCompatImageView {

    public DispatchImageView(Context context) {
        super(context);
    }

    public DispatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A parent passes its pressed state down to its children; refusing true while the parent
        // is pressed keeps a row press from highlighting the icon, while releases always go
        // through.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
