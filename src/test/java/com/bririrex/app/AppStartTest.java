/*
 * Robolectric tests that start the app at SplashActivity and follow each activity it starts until
 * MainActivity appears. They check the main tab strip, a second launch, and the consent dialog's
 * privacy link. Before building the splash, each test calls phoneState, which grants permissions,
 * mounts storage and reports an active WiFi connection. walkToMain then repeatedly idles the main
 * looper, taps the agree button whenever a dialog shows one, and builds the next started activity
 * from its intent. show prints every screen it reaches and saves an image of it. find and texts
 * walk view trees depth first.
 */
package com.bririrex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.widget.HomePagerSlidingTabStrip;
import com.cam.ddpai_overseas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric, the host of this phone app, creates VApplication from the manifest and
 * launches SplashActivity; the host gives what a phone would (granted permissions, a WiFi link to
 * the camera, time) and the user's consent by tapping the splash's own agree button. The walk follows
 * the screens the program opens, prints each screen's class and texts and writes a PNG of it under
 * target/screens/. Run it with: mvn test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    /**
     * Runs once before the class's first test, not before each test.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void launcherLeadsToMainScreenWithItsThreeTabs() throws Exception {
        // setup() takes the activity through create, start and resume, so the phone state has to
        // be in place before it runs.
        phoneState();
        ActivityController<SplashActivity> start = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity screen = walkToMain(start.get());
        // The sleeps give other threads about a second of real time to post their results, and
        // each idle runs whatever has been posted on the main looper by then. Only after that are
        // the tabs checked.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        show(screen);
        HomePagerSlidingTabStrip tabs = screen.findViewById(R.id.main_tabs);
        assertNotNull(tabs);
        assertTrue(tabs.isShown());
        // The strip's first child holds one view per tab. Three views must match the pager's three
        // titles read below.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        // Each tab view must show its pager title. A tab with no visible text passes, because only
        // text that is shown is compared.
        for (int i = 0; i < 3; i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
            assertTrue(strip.getChildAt(i).isShown());
            List<String> shown = texts(strip.getChildAt(i), new ArrayList<>());
            assertTrue(titles.get(i) + " in " + shown, shown.isEmpty() || shown.contains(titles.get(i)));
        }
        // containsAll checks which titles are present, not their order.
        assertTrue(titles.containsAll(java.util.Arrays.asList(screen.getString(R.string.main_fragment_onroad),
                screen.getString(R.string.device), screen.getString(R.string.main_fragment_setting))));
        start.pause().stop().destroy();
    }

    /** A second launch while the splash still runs closes at once; the running splash still leads on to the main screen. */
    @Test
    public void aSecondLaunchWhileTheSplashRunsStillLeadsToTheMainScreen() throws Exception {
        phoneState();
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // The second splash is built while the first is still resumed. isFinishing is true only if
        // it called finish during its own setup.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        walkToMain(first.get());
        first.pause().stop().destroy();
    }

    /** Follows the screens that the program opens from the splash, giving consent on the way, until the main screen. */
    private static Activity walkToMain(Activity screen) throws Exception {
        show(screen);
        // The limit is 60 seconds of wall time. If MainActivity is not reached by then, the
        // assertion after the loop names the last screen.
        long end = System.currentTimeMillis() + 60_000;
        while (!(screen instanceof MainActivity) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            tapAgree();
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once. Only the newest screen is watched after that, and earlier screens are not
            // destroyed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The class is loaded by name from the intent's component, and the activity is
                // built with that same intent, so its extras reach the new screen.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
                show(screen);
            }
        }
        assertTrue("reached " + screen.getClass().getName(), screen instanceof MainActivity);
        return screen;
    }

    /** The consent dialog's Privacy policy, tapped by a finger, opens the terms page that the cloud serves (app.treaty_address_url). */
    @Test
    public void theConsentDialogsPrivacyLinkOpensTheServedTerms() throws Exception {
        phoneState();
        ActivityController<SplashActivity> start = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = start.get();
        // The dialog text is matched against this resource string, so the test follows whatever
        // language the resources resolve to.
        String privacy = splash.getString(R.string.ddpai_privacy_title);
        // The lambda returns null until a dialog exists and contains a TextView whose text
        // includes the privacy title.
        TextView text = (TextView) TestApp.await(() -> ShadowDialog.getLatestDialog() == null ? null : TestApp.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(privacy)));
        int at = text.getText().toString().indexOf(privacy);
        // The point lies just inside the title's first character: x is the left padding plus that
        // character's offset, plus 4 px; y is the top padding plus its line's baseline, minus 4
        // px. Example: with no padding, a character at 120 px and a baseline at 30 give the point
        // (124, 26).
        float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(at) + 4;
        float y = text.getTotalPaddingTop() + text.getLayout().getLineBaseline(text.getLayout().getLineForOffset(at)) - 4;
        long t = SystemClock.uptimeMillis();
        // A DOWN followed by an UP 50 ms later at the same point goes through the TextView's own
        // touch handling, so the part of the text under the point gets the tap.
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap must have started WebActivity from the splash, with its URL in the web_url extra
        // equal to the app.treaty_address_url system property.
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("web_url");
        assertEquals(System.getProperty("app.treaty_address_url"), url);
        assertTrue(TestApp.get(url).contains("Terms of use"));
        start.pause().stop().destroy(); // a splash that stays open makes the next one close at once
    }

    /** The host's part: what a phone with the camera's WiFi joined gives the app. */
    private static void phoneState() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Permissions are granted on the application, so checks made from any activity or from the
        // application see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected NetworkInfo of TYPE_WIFI as the active network, so connectivity checks
        // report WiFi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID comes from the standin.camera.ssid system property or its default. The BSSID is
        // fixed. Both are reported as the WifiManager connection, with WiFi switched on.
        shadowOf(info).setSSID(System.getProperty("standin.camera.ssid", "standin_cam_0001"));
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(true);
    }

    /** The user's consent: the splash's privacy dialog, confirmed with its own agree button. */
    private static void tapAgree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns early while no dialog is showing, so walkToMain can call it on every round.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The cast holds because find only ever returns a TextView.
        View agree = find(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.agree));
        if (agree != null) {
            System.out.println("[start] tap " + ((TextView) agree).getText());
            agree.performClick();
        }
    }

    /**
     * Depth first, and the first match in child order wins. The whole text must equal the label
     * exactly, and the view must be shown, meaning it and all its ancestors are visible. Returns
     * null if nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Appends the texts of shown, non-empty TextViews in depth-first order to out and returns that
     * same list. Repeated texts are kept.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Prints the screen's class and texts and writes target/screens/<Class>.png. */
    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("[start] " + screen.getClass().getName() + " " + texts(root, new ArrayList<>()));
        // Before layout the decor view has no size, so only the texts are printed and no image is
        // written.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the simple class name, so visiting the same screen class again
        // overwrites its image. The path is relative to the working directory, and mkdirs creates
        // the folder if it is missing.
        File out = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
