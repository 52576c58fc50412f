/*
 * Marker shown at a highlighted chart entry, displaying that entry's y value as text.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 图表选中点上方显示该点的值
 */
public class ChartMarkView extends MarkerView {
    private final TextView tvContent;

    public ChartMarkView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The given layout must contain tv_chart_mark_content.
        tvContent = findViewById(R.id.tv_chart_mark_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The text is set before the superclass refresh, which measures and lays out the marker
        // with the new content.
        tvContent.setText(String.valueOf(e.getY()));
        super.refreshContent(e, highlight);
    }
}
