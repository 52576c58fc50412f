package com.bririrex.app.ui;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.StandIns;
import com.bririrex.app.VApplication;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.ui.activity.LoginActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.cam.ddpai_overseas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's Community and Mine tabs as a new user sees and taps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** The main screen, as the splash opens it, showing the tab with this title. */
    private static MainActivity mainOn(int title) {
        TestApp.init();
        VCacheUtil.init(VApplication.getContext()); // as the splash does
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (main.getString(title).contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        return main;
    }

    /** A finger's tap: down and up at the view's centre, through the window. */
    private static void tap(MainActivity main, View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void communityTabGivesItsPagerTheRoomUnderTheTitlesAndListsTheStories() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_onroad);
        View titles = main.findViewById(R.id.mi_square_tab);
        View pager = main.findViewById(R.id.vp_square);
        until(() -> pager.getHeight() > 0);
        assertTrue("title row " + titles.getHeight(), titles.getHeight() > 0 && titles.getHeight() < pager.getHeight() / 4);
        RecyclerView feed = main.findViewById(R.id.rv_on_road_category);
        until(() -> feed.getHeight() > 0 && feed.getChildCount() > 0);
    }

    @Test
    public void fingerOnTheSignInNameOpensTheLoginScreen() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_setting);
        View name = main.findViewById(R.id.tv_nickname);
        until(() -> name.isShown() && name.getHeight() > 0);
        assertEquals(main.getString(R.string.login_and_register), ((android.widget.TextView) name).getText().toString());
        tap(main, name);
        Intent next = TestApp.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
