/*
 * Takes the story from the intent and shows a stats line for its track above a wrapper that fills
 * the rest of the screen. OnroadDetailDynamicViewMgr then puts the map into that wrapper and draws
 * the track; the content view is set before the manager adds its map.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.ui.onroad.handlerview.OnroadDetailDynamicViewMgr;

import java.util.Locale;

/**
 * The track of a story (extra_resfrag) on a map, with its distance, time and average speed.
 */
public class TraceDetailActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resfrag resfrag = getIntent().getParcelableExtra("extra_resfrag");
        // The stats line and the map both need the track, so a story without one closes the
        // screen.
        if (resfrag == null || resfrag.track == null) {
            finish();
            return;
        }
        MotionTrack track = resfrag.track;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView statsTv = new TextView(this);
        // 16 dp in pixels: at density 2.0 this is 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        statsTv.setPadding(padding, padding, padding, padding);
        // totalTime is divided by 3600.0 for the hours field, so 5400 prints 1.50H; distance is
        // printed as a whole number and speed with one decimal.
        statsTv.setText(String.format(Locale.getDefault(), "%dKM  %.2fH  %.1fKM/H",
                track.totalMileage, track.totalTime / 3600.0, track.avgSpeed));
        root.addView(statsTv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout mapWrapper = new LinearLayout(this);
        root.addView(mapWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        OnroadDetailDynamicViewMgr viewMgr = new OnroadDetailDynamicViewMgr(this, resfrag);
        viewMgr.addMapViewLayout(mapWrapper);
        viewMgr.showTopTrak(resfrag);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
