/*
 * Builds the map in code and reads the point from the intent, using 0, 0 in WGS84 for any missing
 * extra. Adding the marker and moving the camera to zoom 16 are left to the callback given to
 * initData.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.ui.widget.VMapView;

/**
 * A place on the map (dataLat, dataLnt in gpsType), marked and centred.
 */
public class LocationChooseActivity extends AbsMapActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VMapView mapView = new VMapView(this);
        setContentView(mapView);
        // mapAdapter is the field inherited from AbsMapActivity, taken here from the view before
        // any map call.
        mapAdapter = mapView.getAdapter();
        final VLatLng point = new VLatLng(getIntent().getDoubleExtra("dataLat", 0), getIntent().getDoubleExtra("dataLnt", 0),
                getIntent().getIntExtra("gpsType", VLatLng.GPS_WGS84));
        mapAdapter.initData(() -> {
            mapAdapter.addOption(new OptionMarker().iconDrawable(R.drawable.track_marker_normol).position(point));
            mapAdapter.animateMapStatus(point, 16, 0);
        });
    }
}
