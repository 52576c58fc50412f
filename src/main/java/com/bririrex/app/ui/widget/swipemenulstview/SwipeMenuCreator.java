/*
 * Called at every row bind to fill a new, empty SwipeMenu with items.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
