/*
 * Drives the fence list and fence editor, the find-car screen and a story's track screen under
 * Robolectric, and checks what reaches the fence store and what the map draws. Before each test,
 * app() initialises the app, logs in a new user and gives that user one camera, pushed to the
 * cloud device store and read back into the device manager. The helpers open screens with that
 * camera's extras, find the map view and build touch gestures, and addFence chains them into add,
 * drag, name and confirm. Checks poll with until and await because map status, list rows and
 * pixels appear only after asynchronous work.
 */
package com.bririrex.app.ui;

import static com.bririrex.app.TestApp.pixels;
import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.Fence;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.ui.activity.FenceEditActivity;
import com.bririrex.app.ui.activity.FenceMainActivity;
import com.bririrex.app.ui.activity.SearchCarActivity;
import com.bririrex.app.ui.activity.TraceDetailActivity;
import com.bririrex.app.ui.widget.VMapView;
import com.cam.ddpai_overseas.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The map screens on the map stand-in: the 4G camera's fences, Find my car, a story's track. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestApp.PhoneGeocoder.class)
public class MapJobsTest {
    /**
     * The mqtt property wins over the camera property, which wins over the fixed default, so the
     * device built in app() and the extras passed by open() always carry the same id.
     */
    private static final String UUID = System.getProperty("standin.mqtt.uuid",
            System.getProperty("standin.camera.uuid", "SBCM20231105A0000001"));
    /**
     * Rebuilt by app() before every test; the tests reach the fence store and the app context
     * through it.
     */
    private AppLib lib;

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class, before the first app() call.
        StandIns.start();
    }

    /** A new user whose device list holds the 4G camera, as the cloud gives it back. */
    @Before
    public void app() throws Exception {
        lib = TestApp.init();
        VCacheUtil.init(lib.appContext); // as the splash does
        TestApp.logInNewUser(lib, "map");
        // The device is built here, pushed to the cloud device store, then pulled back and handed
        // to the device manager, so the screens see it as a device listed by the server.
        Device dev = new Device();
        dev.devUuid = UUID;
        // The chained assignments give name and ssid one value, and mac and bssid another; that
        // bssid is the one open() passes as an extra.
        dev.deviceName = dev.ssid = "car";
        dev.macAddr = dev.bssid = "02:00:00:00:00:02";
        dev.model = "standin";
        dev.simCardParamInfo.simCcid = System.getProperty("standin.mqtt.iccid", "89860000000000000001");
        // The push must report success, so a failed push stops the test here and not later on an
        // empty device list.
        assertTrue(lib.devnetMgr.clouddevDao.pushDevices(Collections.singletonList(dev)));
        lib.devMgr.addDevsFromServer(new ArrayList<>(lib.devnetMgr.clouddevDao.pullDevices()));
    }

    /**
     * Adds the camera's uuid and bssid to the given intent, then runs setup() (create, start,
     * resume) so the view tree exists when the activity is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.putExtra("extra_uuid", UUID).putExtra("extra_bssid", "02:00:00:00:00:02")).setup().get();
    }

    /**
     * Returns the view under the decor view that TestApp.find picks for the VMapView predicate,
     * cast to VMapView.
     */
    private static VMapView map(Activity screen) {
        return (VMapView) TestApp.find(screen.getWindow().getDecorView(), v -> v instanceof VMapView);
    }

    /** A finger on the view: down at from, moved to and lifted at to (view coordinates). */
    private static void finger(View v, float fromX, float fromY, float toX, float toY) {
        // All four events share the down time t and follow at 0, 50, 100 and 150 ms, so the view
        // receives them as one gesture; meta state is 0 throughout.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The first move lands halfway, so a drag from x=180 to x=80 passes through x=130 before
        // reaching x=80.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void tap(View v) {
        // A tap starts and ends at the view's centre, for example 50,20 on a 100 by 40 view, so
        // both moves cover zero distance.
        finger(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** The fence screen's add button, the edit screen with the map dragged, the name typed and confirm tapped. */
    private FenceEditActivity addFence(FenceMainActivity fences, String name, float dragX) throws Exception {
        // Tapping add only records the started intent; it is taken from the shadow and the edit
        // activity is built from it by hand.
        tap(fences.findViewById(R.id.tv_add_fence));
        Intent intent = TestApp.await(() -> shadowOf(fences).getNextStartedActivity());
        FenceEditActivity edit = Robolectric.buildActivity(FenceEditActivity.class, intent).setup().get();
        VMapView map = map(edit);
        // Waits for the adapter to report a map status, so the drag acts on a map whose centre can
        // be read afterwards.
        until(() -> map.getAdapter().getMapStatus() != null);
        // A horizontal drag of dragX pixels from the map's centre; the first test expects a drag
        // of -100 to leave a centre with a positive longitude.
        finger(map, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f + dragX, map.getHeight() / 2f);
        ((EditText) TestApp.find(edit.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
        // Confirm is found by its button text, so the lookup depends on the string resource and
        // not on a view id.
        String confirm = edit.getString(R.string.comm_btn_confirm);
        tap(TestApp.find(edit.getWindow().getDecorView(), v -> v instanceof Button && confirm.equals(((Button) v).getText().toString())));
        // The edit screen finishes after confirm is handled; the result code is read only once it
        // is finishing.
        until(edit::isFinishing);
        // The list screen only refreshes when its result callback runs, so the edit screen's
        // result code is passed back by hand, with no data.
        shadowOf(fences).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        return edit;
    }

    /** The fence names listed below the header. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts at position 1 to skip the header, so an adapter holding only the header gives an
        // empty list; each row is inflated fresh through getView with no recycled view.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_fence_name)).getText().toString());
        }
        return names;
    }

    /** Two fences placed on the map are saved on the cloud and listed; one opened from its row is deleted. */
    @Test
    public void fencesArePlacedOnTheMapSavedListedAndOneDeleted() throws Exception {
        FenceMainActivity fences = open(FenceMainActivity.class, new Intent());
        ListView list = (ListView) TestApp.find(fences.getWindow().getDecorView(), v -> v instanceof ListView);
        // The nanoTime suffixes keep the names unique, so contains() and the filter below match
        // only the fences this run created.
        String home = "Home " + System.nanoTime();
        String work = "Work " + System.nanoTime();
        // The map status left on the finished edit screen is the place the fence was saved at.
        VMapStatus placed = map(addFence(fences, home, -100)).getAdapter().getMapStatus();
        until(() -> names(list).contains(home));
        // get() throws if the queried fences hold none with this name, which fails the test.
        Fence saved = lib.devnetMgr.fenceDao.query(UUID).stream().filter(f -> home.equals(f.name)).findFirst().get();
        assertEquals(placed.getLatlng().longitude, saved.longitude, 1e-6);
        assertTrue("the drag moved the centre east", saved.longitude > 0);
        addFence(fences, work, 100);
        // Both names must be listed, so the second save neither replaced nor hid the first.
        until(() -> names(list).contains(work) && names(list).contains(home));

        // Only a direct child of the ListView that shows the home name matches, so the header and
        // nested text views are never tapped; await retries until such a row is laid out.
        View row = TestApp.await(() -> TestApp.find(list, v -> v.getParent() == list && v.findViewById(R.id.tv_fence_name) != null
                && home.equals(((TextView) v.findViewById(R.id.tv_fence_name)).getText().toString())));
        tap(row);
        Intent intent = TestApp.await(() -> shadowOf(fences).getNextStartedActivity());
        FenceEditActivity edit = Robolectric.buildActivity(FenceEditActivity.class, intent).setup().get();
        // A fence opened from its row pre-fills the editor with its name.
        assertEquals(home, ((EditText) TestApp.find(edit.getWindow().getDecorView(), v -> v instanceof EditText)).getText().toString());
        String delete = edit.getString(R.string.comm_btn_delete);
        tap(TestApp.find(edit.getWindow().getDecorView(), v -> v instanceof Button && delete.equals(((Button) v).getText().toString())));
        until(edit::isFinishing);
        // The same manual result hand-back as in addFence, this time after the delete.
        shadowOf(fences).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        until(() -> !names(list).contains(home));
        // work must still be listed after home is gone, so the delete removed only the fence that
        // was opened.
        assertTrue(names(list).contains(work));
    }

    /** A fence without a name is refused: the screen stays and nothing is saved. */
    @Test
    public void aFenceWithoutANameIsRefused() throws Exception {
        // With no fence under edit the editor opens empty, so confirm is tapped with a blank name.
        lib.devnetMgr.fenceDao.cuuentEditFence = null; // as the add button leaves it
        // Counted before the screen opens so that the check at the end proves nothing was added.
        int fences = lib.devnetMgr.fenceDao.query(UUID).size();
        FenceEditActivity edit = open(FenceEditActivity.class, new Intent());
        until(() -> map(edit).getAdapter().getMapStatus() != null);
        String confirm = edit.getString(R.string.comm_btn_confirm);
        tap(TestApp.find(edit.getWindow().getDecorView(), v -> v instanceof Button && confirm.equals(((Button) v).getText().toString())));
        // Waiting for the toast makes sure confirm has been handled before the screen and the
        // count are checked.
        TestApp.until(() -> ShadowToast.getLatestToast() != null);
        assertFalse(edit.isFinishing());
        assertEquals(fences, lib.devnetMgr.fenceDao.query(UUID).size());
    }

    /** Find my car centres the map on the 4G camera's place, draws the car there and shows its address. */
    @Test
    public void findMyCarShowsTheCameraOnTheMapWithItsAddress() throws Exception {
        SearchCarActivity screen = open(SearchCarActivity.class, new Intent());
        VMapView map = screen.findViewById(R.id.vmapview);
        TextView address = screen.findViewById(R.id.tv_address_detail);
        // The address is filled in after the geocoder shadow named in @Config answers, so it is
        // polled before the range line is read.
        until(() -> "Pariser Platz".equals(address.getText().toString()));
        assertEquals("Pariser Platz, 10117 Berlin", ((TextView) screen.findViewById(R.id.tv_address_range)).getText().toString());
        VLatLng centre = map.getAdapter().getMapStatus().getLatlng();
        // The centre must match the lat and lng properties, or their defaults, within 1e-6
        // degrees.
        assertEquals(Double.parseDouble(System.getProperty("standin.mqtt.lat", "52.5200")), centre.latitude, 1e-6);
        assertEquals(Double.parseDouble(System.getProperty("standin.mqtt.lng", "13.4050")), centre.longitude, 1e-6);
        int car = Color.rgb(0x00, 0x96, 0x88); // the car icon's colour, drawn just above the centre
        // More than 100 pixels must have exactly the icon's colour; NATIVE graphics mode renders
        // real pixels that can be read.
        until(() -> pixels(map, p -> p == car) > 100);
    }

    /** A story's track screen draws the line of its track file (as the story detail's download leaves it in the cache), marked at both ends. */
    @Test
    public void aStorysTrackScreenDrawsItsLine() throws Exception {
        // The story's user id and nickname make up the cache folder name, "7@driver", that the
        // screen reads the track file from.
        Resfrag story = new Resfrag();
        story.user = new User();
        story.user.id = 7;
        story.user.nickName = "driver";
        story.track = new MotionTrack();
        // The nanoTime in the path gives a hash that no earlier run's file can share.
        story.track.gpsDataPath = "track/" + System.nanoTime() + ".gpx";
        // The file goes at cache/vcache/netfile/<trimmed "7@driver">/<md5 of the track path>, so
        // the screen finds it without a download.
        File file = new File(new File(new File(lib.appContext.getCacheDir(), "vcache/netfile"),
                FileUtils.forceTrimFileName("7@driver")), StringUtils.md5hash(story.track.gpsDataPath));
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            // Twenty RMC lines, one second apart; latitude minutes step by 0.0040 and longitude by
            // 0.0090. For example i=0 writes 5231.2000 and 01324.3000, and i=19 writes 5231.2760
            // and 01324.4710.
            for (int i = 0; i < 20; i++) {
                w.write(String.format(Locale.US, "$GPRMC,1200%02d,A,5231.%04d,N,01324.%04d,E,30.0,90.0,181226,,,A\n", i, 2000 + i * 40, 3000 + i * 90));
            }
        }
        TraceDetailActivity screen = Robolectric.buildActivity(TraceDetailActivity.class,
                new Intent().putExtra("extra_resfrag", story)).setup().get();
        VMapView map = map(screen);
        // The track line counts as drawn when more than 200 pixels have a green channel more than
        // 60 above red.
        until(() -> pixels(map, p -> Color.green(p) - Color.red(p) > 60) > 200);
        // its start and end markers: a blue and a red dot
        until(() -> pixels(map, p -> p == Color.rgb(0x1E, 0x63, 0xD6)) > 100 && pixels(map, p -> p == Color.rgb(0xE6, 0x0A, 0x14)) > 100);
    }
}
