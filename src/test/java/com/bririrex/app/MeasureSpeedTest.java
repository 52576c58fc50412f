/*
 * Robolectric tests of the speed test, each starting from its own TestApp.init. A run is written
 * as GPS sentences to the temporary track path of a MeasureSpeedTrack, handed to
 * trackMgr.updateMeasureTrackList, and then checked through the records LocalStoryService returns
 * and through the speed, result, record and car screens. The Geocoder shadow answers every lookup
 * from one static list, so a place set by one test stays set for the later tests in this class.
 * The location test sets a system property that the LocationClient reads, and removes it in a
 * finally block.
 */
package com.bririrex.app;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackDeleteInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.ui.activity.CarTypeSelectedActivity;
import com.bririrex.app.ui.activity.MeasureSpeedActivity;
import com.bririrex.app.ui.activity.MeasureSpeedRecordActivity;
import com.bririrex.app.ui.activity.MeasureSpeedResultActivity;
import com.cam.ddpai_overseas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The speed test (screen, records, result with its place and car), kept tracks and the phone's own location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasureSpeedTest.PhoneGeocoder.class)
public class MeasureSpeedTest {
    /** The phone's geocoder: every lookup answers the places set here. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Shared by every shadowed Geocoder. It is empty until a test assigns it, and nothing here
         * resets it.
         */
        static List<Address> places = Collections.emptyList();

        /**
         * Robolectric runs this in place of the real lookup. The coordinates and maxResults are
         * ignored, and the same list comes back every time.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** A camera of the user's, known to the app but not connected (the region/date lock refuses it). */
    private static Device camera(AppLib lib) {
        Device cam = new Device();
        // The nanoTime suffix gives a new camera on each call, so records from one test never
        // match another test's camera.
        cam.devUuid = "speed-cam-" + System.nanoTime();
        // The bssid is set to the uuid, so lookups by either key find this device.
        cam.bssid = cam.devUuid;
        lib.devMgr.addDevsFromServer(new ArrayList<>(Collections.singletonList(cam)));
        return cam;
    }

    /** A 0-100 km/h run kept as the camera records it: a fix a second, 25 km/h faster each time. */
    private static String keptRun() throws Exception {
        // Truncating to whole seconds makes the ".00" in each sentence's time exact. For example,
        // 12:34:56.789 becomes 12:34:56.000, and the run then starts 60 s earlier, at 12:33:56.
        long start = System.currentTimeMillis() / 1000 * 1000 - 60000;
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(start)) + "_3.slog";
        // The quoted 'A' adds the valid-fix status field after the time. The GGA line below strips
        // it again.
        SimpleDateFormat utc = new SimpleDateFormat("HHmmss.00,'A',", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("ddMMyy", Locale.US);
        // The sentences carry UTC times and dates, so formatting in the local zone would shift
        // every fix away from start.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder();
        // Six fixes, s = 0 to 5, one second apart, at 0, 25, 50, 75, 100 and 125 km/h.
        for (int s = 0; s <= 5; s++) {
            Date t = new Date(start + s * 1000L);
            // Only the latitude minutes move: 2231.69054 at s=0 and 2231.74054 at s=5.
            String lat = String.format(Locale.US, "2231.%05d,N,11355.84546,E,", 69054 + s * 1000);
            sb.append("$GPRMC,").append(utc.format(t)).append(lat)
                    .append(String.format(Locale.US, "%.3f,27.07,", s * 25 / 1.852)).append(day.format(t)).append(",,,A*00\n");
            // The altitude is "1" followed by s, so the fixes climb from 10.0 m to 15.0 m. The
            // checksums are a literal *00.
            sb.append("$GPGGA,").append(utc.format(t).replace("A,", "")).append(lat).append("1,08,1.18,1").append(s).append(".0,M,-2.7,M,,*00\n");
        }
        // Only the name is returned, because the file's place comes from the name and start given
        // to MeasureSpeedTrack.
        File f = new File(new MeasureSpeedTrack(name, start).getLocalTrackFilePathTemp());
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
        return name;
    }

    @Test
    public void aKeptRunTheCameraListsBecomesAFinishedRecordThatOpensItsResult() throws Exception {
        AppLib lib = TestApp.init();
        Device cam = camera(lib);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MeasureSpeedActivity.class)
                .putExtra("extra_uuid", cam.devUuid).putExtra("extra_bssid", cam.bssid);
        MeasureSpeedActivity screen = Robolectric.buildActivity(MeasureSpeedActivity.class, open).setup().get();
        // Start is tapped while the camera is not connected, so the screen refuses with the
        // not-connected toast.
        screen.findViewById(R.id.fl_measure_speed_start).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.comm_other_decice_not_connected1), R.id.message));

        // Here the speed screen is open and the last argument is true. Handing over the camera's
        // list then makes the screen start the result and finish.
        lib.trackMgr.updateMeasureTrackList(cam, new ArrayList<>(Collections.singletonList(keptRun())), true);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MeasureSpeedResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The result screen gets the record's id as an extra, and the test reads that same record
        // back.
        MeasureSpeedInfo info = LocalStoryService.instance().queryByIdMeasureSpeedInfo(next.getLongExtra(MeasureSpeedResultActivity.MEASURE_INFO_ID, -1));
        // The run reaches 100 km/h at s=4, so it lasts 4000 ms. It has five points, s = 0 to 4,
        // and its highest point is s=4 at 14.0 m. The 15.0 m fix at 125 km/h lies past the run.
        assertEquals(0, info.getFinishType());
        assertEquals(3, info.getMeasureType());
        assertEquals(4000, info.getMeasureDuration());
        assertEquals(5, info.getDataBeans().size());
        assertEquals(14.0, info.getMaxElevation(), 0.01);
    }

    @Test
    public void theResultNamesThePlaceOfTheRunAndKeepsItsCar() throws Exception {
        AppLib lib = TestApp.init();
        Device cam = camera(lib);
        // Passing false here stores the record without any screen being open.
        lib.trackMgr.updateMeasureTrackList(cam, new ArrayList<>(Collections.singletonList(keptRun())), false);
        MeasureSpeedInfo run = LocalStoryService.instance().queryByDevBssidMeasureSpeedInfo(cam.bssid, true).get(0);
        Address place = new Address(Locale.US);
        place.setLocality("Nowhere");
        place.setAddressLine(0, "1 Test Road, Nowhere");
        // The place is set before the screen opens, so the screen's address lookup receives it.
        PhoneGeocoder.places = Collections.singletonList(place);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MeasureSpeedResultActivity.class)
                .putExtra(MeasureSpeedResultActivity.MEASURE_INFO_ID, (long) run.getDbId())
                .putExtra("extra_uuid", cam.devUuid).putExtra("extra_bssid", cam.bssid);
        MeasureSpeedResultActivity screen = Robolectric.buildActivity(MeasureSpeedResultActivity.class, open).setup().get();
        TextView address = screen.findViewById(R.id.tv_video_address);
        // The address appears asynchronously, so the test polls. The next lines check that it is
        // also saved back into the record.
        until(() -> "1 Test Road, Nowhere".equals(address.getText().toString()));
        // The 4000 ms duration is shown in seconds.
        assertEquals("4.0", ((TextView) screen.findViewById(R.id.tv_measure_duration)).getText().toString());
        assertEquals("1 Test Road, Nowhere", LocalStoryService.instance().queryByIdMeasureSpeedInfo(run.getDbId()).getLocationInfo().address);

        // the car of the test, picked from the cloud's brands
        screen.findViewById(R.id.tv_car_type).performClick();
        // The car picker is opened for a result, and that result is delivered back to the screen
        // by hand below.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        CarTypeSelectedActivity cars = Robolectric.buildActivity(CarTypeSelectedActivity.class, pick).setup().get();
        ExpandableListView brands = cars.findViewById(R.id.expandablelistview);
        until(() -> brands.getExpandableListAdapter().getGroupCount() > 0);
        brands.expandGroup(0);
        // With the first brand expanded, this clicks flat position 2 of the list.
        brands.performItemClick(null, 2, 0);
        shadowOf(screen).receiveResult(pick, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
        String car = ((TextView) screen.findViewById(R.id.tv_car_type)).getText().toString();
        assertEquals("A Wagon", car);
        // The chosen car is saved to the record asynchronously, so the test polls for it.
        until(() -> car.equals(LocalStoryService.instance().queryByIdMeasureSpeedInfo(run.getDbId()).getCarType()));
    }

    @Test
    public void theRecordListOpensOnlyFinishedTests() throws Exception {
        AppLib lib = TestApp.init();
        Device cam = camera(lib);
        lib.trackMgr.updateMeasureTrackList(cam, new ArrayList<>(Collections.singletonList(keptRun())), false);
        long now = System.currentTimeMillis();
        // A second record, unfinished and spanning 2 s, sits beside the kept run.
        LocalStoryService.instance().insertMeasureSpeedInfo(MeasureSpeedInfo.buildUnDoneInfo(0, now, now + 2000, cam));

        MeasureSpeedRecordActivity screen = Robolectric.buildActivity(MeasureSpeedRecordActivity.class).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The test waits until both rows exist and row 1 has a view holder, because it clicks both
        // rows.
        until(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_item_view).performClick();
        // Row 0, as the assertions show, is the unfinished record, and tapping it opens nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cl_item_view).performClick();
        assertEquals(MeasureSpeedResultActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeletedCamerasKeptTracksAreClearedAtTheNextStart() throws Exception {
        AppLib lib = TestApp.init();
        Device cam = camera(lib);
        // Kept tracks live in one folder per camera, named by its trimmed bssid.
        String dir = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(cam.bssid);
        File kept = new File(dir, "20261218100000_180.gpx");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "$GPRMC\n".getBytes("UTF-8"));
        // The file's time is put a minute before the deletion mark's time.
        kept.setLastModified(System.currentTimeMillis() - 60000);
        // the device list's deletion: the camera goes and its tracks are marked
        lib.devMgr.deleteDevice(cam);
        TrackDeleteInfo mark = new TrackDeleteInfo();
        mark.setBssid(cam.bssid);
        mark.setDelete(true);
        mark.setDeleteTime(System.currentTimeMillis());
        mark.setCacheTrackDirPath(dir);
        lib.trackDeleteMgr.saveTrackDelete(mark);
        // the main screen's start
        lib.trackDeleteMgr.handleDeleteTrack(lib.devMgr.getDevs(), lib.localResMgr.videoDao.queryAllExist());
        assertFalse(kept.exists());
    }

    @Test
    public void thePhoneFixIsTakenAndKeptForTheNextStart() throws Exception {
        AppLib lib = TestApp.init();
        // The privacy consent and the "latitude,longitude" property let the LocationClient answer
        // with this fix.
        LocationClient.setAgreePrivacy(true);
        System.setProperty(LocationClient.PROPERTY, "22.53,113.93");
        try {
            AtomicReference<VLocationInfo> fix = new AtomicReference<>();
            // getLocation runs on its own thread, and the test polls until that thread ends.
            Thread t = new Thread(() -> fix.set(lib.gpsMgr.getLocation(10)));
            t.start();
            until(() -> !t.isAlive());
            assertEquals(113.93, fix.get().longitude, 1e-6);
        } finally {
            System.clearProperty(LocationClient.PROPERTY);
        }
        // A fresh init reads back the last location, which shows the fix outlived the previous
        // start.
        VLocationInfo kept = TestApp.init().gpsMgr.bdLocMgr.getLastLocation();
        assertEquals(22.53, kept.latitude, 1e-6);
    }
}
