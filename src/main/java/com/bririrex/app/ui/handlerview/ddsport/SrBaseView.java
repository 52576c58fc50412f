/*
 * Base class for replay views that list the events a playback has already passed. updateEventList
 * counts the events whose start is at or before the current progress and shows up to three of them
 * in eventView1 to eventView3. Each shown row gets its start time formatted as H:mm:ss and is
 * drawn through the fillEventRow hook. Subclasses must assign the three row views and override
 * fillEventRow.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.jni.model.output.SR_S_RES_INFO;

import java.util.List;

public abstract class SrBaseView extends BaseScaleView {
    private static final String TAG = "SrView_Base";
    protected View eventView1, eventView2, eventView3;
    /**
     * Both counters are reset and recomputed on every updateEventList call; they hold no state
     * between calls.
     */
    private int eventCount = 0;
    private int eventAllListIndex = 0;

    /**
     * Multiplier that subclasses apply to raw g-sensor readings.
     */
    protected int unitScale = 1000;


    public SrBaseView(@NonNull Context context) {
        this(context, null);
    }

    public SrBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SrBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setEventTextAndVisibleStatus(View v, SR_S_RES_INFO srResInfo) {
        // startTime is cut to a whole long before formatting, so any fraction is truncated, not
        // rounded.
        String timeStr = SportUtils.format(Double.valueOf(srResInfo.startTime).longValue(), "H:mm:ss");
        fillEventRow(v, timeStr, srResInfo.type);
    }


    /**
     * No-op by default, so a subclass that does not override it leaves its rows unchanged.
     */
    protected void fillEventRow(View baseEventView, String eventTimeStr, @SrMsg int eventType) {

    }

    /**
     * 更新事件列表
     *
     * @param eventList 事件列表信息
     * @param progress  进度数据
     */
    public void updateEventList(List<SR_S_RES_INFO> eventList, int progress) {
        eventCount = 0;
        eventAllListIndex = 0;
        int prevListIndex1 = 0;
        int prevListIndex2 = 0;

        // Null entries are skipped; eventAllListIndex ends at the last entry whose start has been
        // reached.
        for (int i = 0; i < eventList.size(); i++) {
            if (eventList.get(i) != null && progress >= eventList.get(i).start) {
                eventCount++;
                prevListIndex2 = prevListIndex1;
                prevListIndex1 = eventAllListIndex;
                eventAllListIndex = i;
            }
        }

        // Rows beyond the count are hidden with GONE; shown rows get their visibility from
        // fillEventRow.
        if (eventCount == 0) {
            eventView1.setVisibility(View.GONE);
            eventView2.setVisibility(View.GONE);
            eventView3.setVisibility(View.GONE);
        } else if (eventCount == 1) {
            setEventTextAndVisibleStatus(eventView1, eventList.get(eventAllListIndex));
            eventView2.setVisibility(View.GONE);
            eventView3.setVisibility(View.GONE);
        } else if (eventCount == 2) {
            setEventTextAndVisibleStatus(eventView1, eventList.get(prevListIndex1));
            setEventTextAndVisibleStatus(eventView2, eventList.get(eventAllListIndex));
            eventView3.setVisibility(View.GONE);
        } else {
            // With three or more reached events, the last three ending at eventAllListIndex are
            // shown: starts 0, 10, 20, 30 and progress 25 give count 3 and index 2, so rows show
            // entries 0, 1 and 2.
            setEventTextAndVisibleStatus(eventView1, eventList.get(prevListIndex2));
            setEventTextAndVisibleStatus(eventView2, eventList.get(prevListIndex1));
            setEventTextAndVisibleStatus(eventView3, eventList.get(eventAllListIndex));
        }
    }
}
