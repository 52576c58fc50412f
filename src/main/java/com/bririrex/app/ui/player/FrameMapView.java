package com.bririrex.app.ui.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.ui.handlerbean.PlaybackMapviewHandler;
import com.bririrex.app.ui.widget.VMapView;

import java.util.Locale;
import java.util.List;

/**
 * The map layer of the player: the track of the played video with the car at the playing
 * point, its speed, the follow-car button (modeBtn) and the button that hides the map.
 */
public class FrameMapView extends AbsFrameView {
    public TextView gpsSportLayout;
    public ImageView modeBtn;
    public ImageView ivFrameMapGoneMap;
    private AbsMapAdapter mapAdapter;
    private PlaybackMapviewHandler mapHandler;
    private Activity mActivity;

    public FrameMapView(Context context) {
        this(context, null);
    }

    public FrameMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the map and its buttons. */
    public void initMap(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        VMapView mapView = new VMapView(activity);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mapAdapter = mapView.getAdapter();
        modeBtn = new ImageView(activity);
        modeBtn.setImageResource(R.drawable.map_icon_mycar);
        LayoutParams modeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        modeParams.addRule(ALIGN_PARENT_BOTTOM);
        modeParams.addRule(ALIGN_PARENT_END);
        addView(modeBtn, modeParams);
        ivFrameMapGoneMap = new ImageView(activity);
        ivFrameMapGoneMap.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LayoutParams goneParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        goneParams.addRule(ALIGN_PARENT_TOP);
        goneParams.addRule(ALIGN_PARENT_END);
        addView(ivFrameMapGoneMap, goneParams);
        gpsSportLayout = new TextView(activity);
        LayoutParams sportParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sportParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(gpsSportLayout, sportParams);
        mapHandler = new PlaybackMapviewHandler(activity, mapAdapter, modeBtn, null, true);
        mapAdapter.initData(() -> mapAdapter.showZoomControls(false));
    }

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setTrackByFile(OptionLine line, List<TrackPointData> events, boolean isLive) {
        if (mapHandler != null) {
            mapHandler.setTrackByFile(line, events, isLive);
        }
    }

    /** Puts the car at the playing point and shows its speed. */
    public void updateLocation(GpsRmcInfo info) {
        if (mapHandler == null || info == null) {
            return;
        }
        mapHandler.updateLocation(info.getLatLng(), 0);
        gpsSportLayout.setText(info.isValidSpeed ? String.format(Locale.getDefault(), "%.0f km/h", info.floorSpeed) : "");
    }

    public void resume() {
        if (mapAdapter != null && mActivity != null && !mActivity.isFinishing()) {
            mapAdapter.onResume();
        }
    }

    public void pause() {
        if (mapAdapter != null) {
            mapAdapter.onPause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapAdapter != null) {
            mapAdapter.onSaveInstanceState(outState);
        }
    }

    public void onLowMemory() {
        if (mapAdapter != null) {
            mapAdapter.onLowMemory();
        }
    }

    @Override
    public void destroy() {
        if (mapHandler != null) {
            mapHandler.destroy();
        }
        if (mapAdapter != null) {
            mapAdapter.onDestroy();
        }
        super.destroy();
    }
}
