/*
 * Supplies four int values for the enter and exit animations of opening and closing.
 */
package com.bririrex.app.ui;

/**
 * 页面打开和关闭的切换动画
 */
public interface IAnimAdapter {
    int getOpenEnter();

    int getOpenExit();

    int getCloseEnter();

    int getCloseExit();
}
