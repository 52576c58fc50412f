package com.bririrex.app.ui.widget;

/**
 * 页面状态：1 加载中，2 失败，3 无数据，4 显示内容
 */
public interface IStateful {
    void setState(int stateType);
}
