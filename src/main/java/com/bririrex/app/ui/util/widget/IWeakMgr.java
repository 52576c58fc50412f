/*
 * Contract for adding and removing IWeakTool entries on a manager.
 */
package com.bririrex.app.ui.util.widget;

public interface IWeakMgr {
    void addWeakTool(IWeakTool iWeakTool);

    void removeWeakTool(IWeakTool iWeakTool);
}
