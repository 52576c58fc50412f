/*
 * A single public, mutable static field holds the navigation strategy, and it defaults to the
 * overseas implementation until something replaces it.
 */
package com.bririrex.app.ui.strategy;

/**
 * 当前版本使用的跳转实现，应用启动时设置
 */
public class MainAndOverseasUtils {
    public static IMainAndOverseasIntent iMainAndOverseasIntent = new OverseasIntentImpl();
}
