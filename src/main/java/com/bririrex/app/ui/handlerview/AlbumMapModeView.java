/*
 * Shows the phone's locally stored photos that carry a GPS position as markers on a map, and opens
 * the photo behind a tapped marker. loadMarkers is handed to the map as its init callback; it
 * reads each local image's position in doBackground, then in doPost replaces both the map's
 * markers and markedPoints with the result. The click listener maps a marker back to its photo
 * through markedPoints, so the list and the markers have to be replaced together. The lifecycle
 * methods pass straight through to the map adapter.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.widget.VMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's camera photos on a map: each photo that carries a GPS fix is a marker, and a
 * tap on a marker opens that photo.
 */
public class AlbumMapModeView extends AbsHandlerView {
    private final AbsMapAdapter mapAdapter;
    /** Each marked photo as {path, VLatLng}. */
    private final List<Object[]> markedPoints = new ArrayList<>();

    public AlbumMapModeView(Activity activity, Bundle savedInstanceState) {
        super(activity);
        VMapView mapView = new VMapView(activity);
        addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapAdapter = mapView.getAdapter();
        mapAdapter.initData(this::loadMarkers);
        mapAdapter.setOnMarkerClickListener(marker -> {
            // Markers are matched by position only, so the path returned is that of the first
            // stored photo at that spot.
            String path = findPath(marker.getPosition());
            if (path == null) {
                // No stored photo matches this position, so the click is not handled here.
                return false;
            }
            Intent intent = new Intent(context, ImageAndVideoActivity.class);
            // The viewer gets a one-element array of paths and starts at index 0, the tapped
            // photo.
            intent.putExtra("key_download_images", new String[]{path});
            intent.putExtra("key_download_image_position", 0);
            context.startActivity(intent);
            return true;
        });
    }

    private String findPath(VLatLng position) {
        for (Object[] point : markedPoints) {
            VLatLng latLng = (VLatLng) point[1];
            // Positions match when both axes are within 1e-6 degrees; when two photos share a
            // spot, the one earlier in the list wins.
            if (Math.abs(latLng.latitude - position.latitude) < 1e-6 && Math.abs(latLng.longitude - position.longitude) < 1e-6) {
                return (String) point[0];
            }
        }
        return null;
    }

    private void loadMarkers() {
        new VTask<Object, List<Object[]>>() {
            @Override
            protected List<Object[]> doBackground(Object param) {
                List<Object[]> points = new ArrayList<>();
                List<? extends VBaseFile> images = AppLib.getInstance().localResMgr.imageDao.queryAllLocal(Integer.MAX_VALUE);
                for (VBaseFile image : images) {
                    VLatLng latLng = MapUtils.getMapGpsByJpegFile(new File(image.localUrl));
                    // A position with either coordinate exactly 0.0 is treated as having no fix;
                    // for example, (0.0, 12.5) is dropped.
                    if (latLng != null && latLng.latitude != 0.0 && latLng.longitude != 0.0) {
                        points.add(new Object[]{image.localUrl, latLng});
                    }
                }
                return points;
            }

            @Override
            protected void doPost(List<Object[]> points) {
                // Clearing the overlay and markedPoints before adding keeps a reload from doubling
                // markers or leaving stale paths behind.
                mapAdapter.clearOverlay();
                markedPoints.clear();
                markedPoints.addAll(points);
                VLatLng last = null;
                for (Object[] point : points) {
                    OptionMarker marker = new OptionMarker();
                    marker.iconDrawable(R.drawable.track_marker_normol);
                    last = (VLatLng) point[1];
                    marker.position(last);
                    mapAdapter.addOption(marker);
                }
                // With an empty result no marker is added and the map stays where it is; otherwise
                // it moves to the last photo in the list over 500 ms.
                if (last != null) {
                    mapAdapter.animateMapStatus(last, 500);
                }
            }
        };
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onResume() {
        mapAdapter.onResume();
    }

    @Override
    public void onPause() {
        mapAdapter.onPause();
    }

    @Override
    public void onDestroy() {
        mapAdapter.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapAdapter.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapAdapter.onSaveInstanceState(outState);
    }
}
