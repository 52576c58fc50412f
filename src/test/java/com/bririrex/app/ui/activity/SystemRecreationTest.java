package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;
import com.bririrex.app.ui.widget.dialog.InputDialog;
import com.bririrex.app.ui.widget.dialog.PiStoreCouponReceiveDialog;
import com.bririrex.app.ui.widget.dialog.WallBadgeDialog;
import com.cam.ddpai_overseas.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the system re-creates or destroys on its own (a turn of the phone, a page it reclaims), with no tap of the user's. */
@RunWith(RobolectricTestRunner.class)
public class SystemRecreationTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void leave() {
        AppLib.getInstance().destroy();
    }

    /** The year's badge, open when the phone turns, is shown again with its year. */
    @Test
    public void aBadgeOpenWhenThePhoneTurnsShowsItsYearAgain() throws Exception {
        TestApp.init();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new WallBadgeDialog(2025, "Road year").show(screen.get().getSupportFragmentManager(), "badge");
        ShadowLooper.idleMainLooper();
        screen.recreate();
        WallBadgeDialog again = TestApp.await(() -> (WallBadgeDialog) screen.get().getSupportFragmentManager().findFragmentByTag("badge"));
        TextView year = TestApp.await(() -> again.getView() == null ? null : again.getView().findViewById(R.id.tv_badge_year));
        assertEquals("2025", year.getText().toString());
    }

    /** A received coupon's box, open when the phone turns, is shown again with its amount. */
    @Test
    public void aCouponBoxOpenWhenThePhoneTurnsShowsItsAmountAgain() throws Exception {
        TestApp.init();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        CouponEntity coupon = new CouponEntity();
        coupon.setAmount(5);
        new PiStoreCouponReceiveDialog(coupon).show(screen.get().getSupportFragmentManager(), "coupon");
        ShadowLooper.idleMainLooper();
        screen.recreate();
        PiStoreCouponReceiveDialog again = TestApp.await(() -> (PiStoreCouponReceiveDialog) screen.get().getSupportFragmentManager().findFragmentByTag("coupon"));
        TextView amount = TestApp.await(() -> again.getView() == null ? null : again.getView().findViewById(R.id.coupon_value));
        assertEquals("5", amount.getText().toString());
    }

    /** An input box open when the phone turns, whose sender is gone with the old page, is closed rather than left to fail on send. */
    @Test
    public void anInputBoxOpenWhenThePhoneTurnsIsClosed() throws Exception {
        TestApp.init();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new InputDialog("Option", "OK", false, message -> { }).show(screen.get().getSupportFragmentManager(), "input_dialog");
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("input_dialog"));
    }

    /** A player page the system destroys without finishing it, after it switched players, stops and lets go of the one it plays on. */
    @Test
    public void aPlayerPageDestroyedBySystemReleasesItsPlayer() throws Exception {
        TestApp.init();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NetworkPlayerActivity.class)
                .putExtra(NetworkPlayerActivity.EXTRA_VIDEO_URL, "http://127.0.0.1/N_20240307170000_B_10.mp4");
        ActivityController<NetworkPlayerActivity> page = Robolectric.buildActivity(NetworkPlayerActivity.class, it).setup();
        TestApp.until(page.get().mediaPlayerLib::isPlaying);
        page.get().switchToCustomPlay(); // as for a video its first player cannot decode
        AbsMediaPlayerLib player = page.get().mediaPlayerLib;
        TestApp.until(player::isPlaying);
        Field system = AbsMediaPlayerLib.class.getDeclaredField("player"); // the system player it plays on
        system.setAccessible(true);
        MediaPlayer playing = (MediaPlayer) system.get(player);
        page.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }
}
