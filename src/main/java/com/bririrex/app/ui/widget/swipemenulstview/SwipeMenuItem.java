/*
 * Holds one menu button's look: a background drawable, an icon resource id and a width in pixels.
 * SwipeMenuListView reads these fields directly when it builds each button.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮
 */
public class SwipeMenuItem {
    final Context context;
    Drawable background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
