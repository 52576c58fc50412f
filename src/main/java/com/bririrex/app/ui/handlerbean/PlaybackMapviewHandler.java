package com.bririrex.app.ui.handlerbean;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.MapConsts;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a live page: the car's position, the track of the played file, the live track of
 * the current drive and their events. The mode button switches between following the car and
 * leaving the map where the user puts it; the GPS hint shows until a first fix arrives.
 */
public class PlaybackMapviewHandler {
    private final AbsMapAdapter mapAdapter;
    private final View gpsHintView;
    private boolean followCar;
    private OverlayMarker carMarker;
    private OverlayLine fileLine;
    private OverlayLine liveLine;
    private final List<OverlayMarker> fileEventMarkers = new ArrayList<>();
    private final List<OverlayMarker> liveEventMarkers = new ArrayList<>();
    private VLatLng lastLocation;

    public PlaybackMapviewHandler(Activity activity, AbsMapAdapter mapAdapter, ImageView modeBtn, View gpsHintView, boolean followCar) {
        this.mapAdapter = mapAdapter;
        this.gpsHintView = gpsHintView;
        this.followCar = followCar;
        // the pages hand over their map unprepared: it is readied here, at street level
        mapAdapter.initData(() -> mapAdapter.zoomTo(MapConsts.MAP_ZOOM_17, 0));
        if (modeBtn != null) {
            modeBtn.setSelected(followCar);
            modeBtn.setOnClickListener(v -> {
                this.followCar = !this.followCar;
                v.setSelected(this.followCar);
                if (this.followCar && lastLocation != null) {
                    mapAdapter.animateMapStatus(lastLocation, 300);
                }
            });
        }
    }

    /** Moves the car to latLng; a missing or zero fix is ignored. */
    public void updateLocation(VLatLng latLng, int durationMs) {
        if (latLng == null || (latLng.latitude == 0.0 && latLng.longitude == 0.0)) {
            return;
        }
        lastLocation = latLng;
        if (gpsHintView != null) {
            gpsHintView.setVisibility(View.GONE);
        }
        if (carMarker == null) {
            carMarker = mapAdapter.addOption(new OptionMarker().iconDrawable(R.drawable.map_icon_mycar).position(latLng));
        } else {
            carMarker.setPosition(latLng);
        }
        if (followCar) {
            mapAdapter.animateMapStatus(latLng, durationMs);
        }
    }

    /** Draws the track of the played file; a live file shows the live track instead. */
    public void setTrackByFile(OptionLine line, List<TrackPointData> events, boolean isLive) {
        if (fileLine != null) {
            fileLine.remove();
            fileLine = null;
        }
        removeMarkers(fileEventMarkers);
        if (line != null && line.getPoints() != null && line.getPoints().size() >= 2) {
            fileLine = mapAdapter.addOption(line);
            fileLine.setVisible(!isLive);
        }
        if (!isLive) {
            addEventMarkers(events, fileEventMarkers);
        }
        if (liveLine != null) {
            liveLine.setVisible(isLive);
        }
    }

    /** Appends a point to the live track; false when there is no live track to append to. */
    public boolean addTrackLivePoint(GpsRmcInfo info, boolean show) {
        if (liveLine == null || info == null) {
            return false;
        }
        liveLine.addPoint(info.getLatLng());
        liveLine.setVisible(show);
        return true;
    }

    public void addTrackLiveData(TrackPointData event, boolean show) {
        if (show && event != null) {
            List<TrackPointData> one = new ArrayList<>();
            one.add(event);
            addEventMarkers(one, liveEventMarkers);
        }
    }

    public OverlayLine getTrackLiveCache() {
        return liveLine;
    }

    public void setTrackByLiveCache(OptionLine line, List<TrackPointData> events, boolean show) {
        if (liveLine != null) {
            liveLine.remove();
        }
        removeMarkers(liveEventMarkers);
        liveLine = mapAdapter.addOption(line);
        liveLine.setVisible(show);
        if (show) {
            addEventMarkers(events, liveEventMarkers);
            // the newest fix of the drive in progress is where the car is
            updateLocation(line.getPoints().get(line.getPoints().size() - 1), 0);
        }
    }

    private void addEventMarkers(List<TrackPointData> events, List<OverlayMarker> into) {
        if (events == null) {
            return;
        }
        for (TrackPointData event : events) {
            into.add(mapAdapter.addOption(new OptionMarker().iconDrawable(eventIcon(event.type)).position(new VLatLng(event.latitude, event.longitude, event.gpsType))));
        }
    }

    private static int eventIcon(int type) {
        switch (type) {
            case 0:
                return R.drawable.track_point_type_accelertion;
            case 1:
                return R.drawable.track_point_type_brake;
            case 2:
                return R.drawable.track_point_type_image;
            case 3:
                return R.drawable.track_point_type_turn;
            default:
                return R.drawable.track_point_type_property;
        }
    }

    private static void removeMarkers(List<OverlayMarker> markers) {
        for (OverlayMarker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void destroy() {
        mapAdapter.clearOverlay();
        carMarker = null;
        fileLine = null;
        liveLine = null;
        fileEventMarkers.clear();
        liveEventMarkers.clear();
    }
}
