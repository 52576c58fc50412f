package com.bririrex.app.ui.widget.swipemenulstview;

/**
 * 标记可用于SwipeMenuListView的适配器
 */
public interface ISwipeAdapter {
    /** 该行不能滑出菜单 */
    boolean isDisableDelete(int position);
}
