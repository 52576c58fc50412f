/*
 * Mutable count option with bounds and a current value that starts at min; setting either bound
 * pulls the current value back inside that bound.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.common.bean.IItem;

/**
 * 商品数量选择项：可选范围 min~max，当前值 curValue
 */
public class WareDetailParameterCount implements IItem {

    private int min;

    private int max;

    private int curValue;

    public WareDetailParameterCount(int min, int max) {
        this.min = min;
        this.max = max;
        this.curValue = min;
    }

    public int getMin() {
        return min;
    }

    /** The current value stays within the bounds, as the stepper shows it. */
    public void setMin(int min) {
        this.min = min;
        curValue = Math.max(curValue, min);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        // E.g. with curValue 5, setMax(3) lowers curValue to 3.
        curValue = Math.min(curValue, max);
    }

    public int getCurValue() {
        return curValue;
    }

    /**
     * Stores the value as given, without checking it against min or max.
     */
    public void setCurValue(int curValue) {
        this.curValue = curValue;
    }
}
