/*
 * Synchronized registry of IWeakTool objects whose destroy calls each one's destroy.
 */
package com.bririrex.app.ui.util.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一释放宿主登记的弱引用工具
 */
public class VWeakMgr {
    private final List<IWeakTool> tools = new ArrayList<>();

    public synchronized void addWeakTool(IWeakTool tool) {
        // Null and already-registered tools are ignored, so each tool is called once per destroy.
        if (tool != null && !tools.contains(tool)) {
            tools.add(tool);
        }
    }

    public synchronized void removeWeakTool(IWeakTool tool) {
        tools.remove(tool);
    }

    /**
     * @param clear 释放后是否清空登记
     */
    public synchronized void destroy(boolean clear) {
        for (IWeakTool tool : tools) {
            tool.destroy();
        }
        // With clear false the tools stay registered and a later destroy calls them again.
        if (clear) {
            tools.clear();
        }
    }
}
