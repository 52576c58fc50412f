/*
 * Builds a three-part stepper in code (minus, value, plus) with no layout file. updateView sets
 * the range and clamps the value into it without notifying anyone. Taps on the two buttons go
 * through changeValue, which rejects steps outside the range and reports accepted ones to the
 * optional listener. Both paths end in refresh, which redraws the number and disables whichever
 * button has no further step.
 */
package com.bririrex.app.ui.pistore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 商品数量选择：“-” 数量 “+”，数量限制在 min~max 之间，变化时回调 valueChangeAction
 */
public class WareCountSelectView extends LinearLayout {
    private final TextView tvMinus;
    private final TextView tvValue;
    private final TextView tvPlus;
    private int min;
    private int max;
    private int value;
    @Nullable
    private ResultAction<Integer> valueChangeAction;

    public WareCountSelectView(Context context) {
        this(context, null);
    }

    public WareCountSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int width = DisplayUtils.dip2px(context, 32);
        tvMinus = createText(context, "-", width);
        tvValue = createText(context, "0", width);
        tvPlus = createText(context, "+", width);
        tvMinus.setOnClickListener(v -> changeValue(value - 1));
        tvPlus.setOnClickListener(v -> changeValue(value + 1));
    }

    private TextView createText(Context context, String text, int width) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        addView(tv, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void updateView(int min, int max, int value) {
        this.min = min;
        this.max = max;
        // Clamps into the range; e.g. min 1, max 5 and value 9 give 5. If min exceeds max, the
        // result is min.
        this.value = Math.max(min, Math.min(max, value));
        refresh();
    }

    public void setValueChangeAction(@Nullable ResultAction<Integer> valueChangeAction) {
        this.valueChangeAction = valueChangeAction;
    }

    private void changeValue(int newValue) {
        // A tap that would leave the range or land on the current value does nothing, so the
        // listener never fires for a no-op.
        if (newValue < min || newValue > max || newValue == value) {
            return;
        }
        value = newValue;
        refresh();
        if (valueChangeAction != null) {
            valueChangeAction.invoke(value);
        }
    }

    private void refresh() {
        tvValue.setText(String.valueOf(value));
        tvMinus.setEnabled(value > min);
        tvPlus.setEnabled(value < max);
    }
}
