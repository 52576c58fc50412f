/*
 * Declares the callback types the map adapters accept, so screens react to init, clicks, camera
 * moves and snapshots without touching either map library.
 */
package com.bririrex.app.sdk.bz.map;

import android.graphics.Bitmap;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;

/**
 * Callbacks of the map views.
 */
public interface IMapAdapter {
    interface OnVMapInitedCallback {
        void onMapInited();
    }

    interface VMapClickListener {
        void onMapClick(VLatLng point);

        boolean onMapPoiClick(Object poi);
    }

    interface VMarkerClickListener {
        boolean onMarkerClick(VMapMarker marker);
    }

    interface VMapStatusChangeListener {
        void onMapStatusChangeStart(VMapStatus status);

        /**
         * Empty by default, so listeners that only need the start and finish of a move can leave
         * it out.
         */
        default void onMapStatusChange(VMapStatus status) {
        }

        void onMapStatusChangeFinish(VMapStatus status);
    }

    interface VSnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);

        /** Called before the map is captured, to set the view it shows. */
        void onSnapshotPre();
    }
}
