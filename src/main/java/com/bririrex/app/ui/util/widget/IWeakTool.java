/*
 * Single destroy hook that VWeakMgr calls on each registered tool.
 */
package com.bririrex.app.ui.util.widget;

/**
 * 由IWeakMgr管理的弱引用工具，宿主销毁时释放
 */
public interface IWeakTool {
    void destroy();
}
