/*
 * Holds one row's menu items in order; SwipeMenuListView reads the list directly to build buttons
 * left to right.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
