/*
 * Robolectric tests that log in fresh users through TestApp and exercise community and account
 * features: follow recommendations, story votes, letters, event entries, the terms page, map data
 * authorization and journey sharing. Each test acts through the app's screens, view models or
 * storage services, waits with until for results that arrive later, and then reads the result back
 * the way the app would. Stories are built locally with a unique description and found again by id
 * in the logged-in user's list from queryHotFragByUser, so an assertion sees what the server
 * returned rather than the local object.
 */
package com.bririrex.app;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.StoryVoteBean;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.AttentionNao;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.MyJourneyActivity;
import com.bririrex.app.ui.activity.TushangSettingActivity;
import com.bririrex.app.ui.onroad.fragment.StoryFragment;
import com.bririrex.app.ui.onroad.model.StoryViewModel;
import com.bririrex.app.ui.privatemsg.PrivateMsgActivity;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.story.vote.StoryVoteView;
import com.cam.ddpai_overseas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** Community and account jobs on the cloud stand-in, through the app's screens and services. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** The app as the splash leaves it, with a new user logged in. */
    private static AppLib app(String name) throws Exception {
        // Every call adds a new account and makes it the current user of the AppLib that init
        // returned.
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, name);
        return lib;
    }

    /** The story as the author's list shows it, or null. */
    private static Resfrag mine(AppLib lib, long id) throws Exception {
        // Matches by id only. Returns null when the story is absent from that list.
        for (Resfrag f : lib.userMgr.storageMgr.queryHotFragByUser(1, 50, lib.userMgr.getUser().serverUserId)) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /**
     * Appending System.nanoTime makes each call's description distinct, even for the same title.
     * The story is sent nowhere until a test inserts it.
     */
    private static Resfrag story(String title) {
        Resfrag f = new Resfrag();
        f.title = title;
        f.des = title + " " + System.nanoTime();
        f.model = "cam_model_a";
        return f;
    }

    @Test
    public void theFollowPageRecommendsOtherDriversNotYetFollowed() throws Exception {
        AppLib lib = app("driver");
        // Logging in a second user switches the current user of the same AppLib, so other is the
        // first account and me is the second.
        long other = lib.userMgr.getUser().serverUserId;
        TestApp.logInNewUser(lib, "reader");
        long me = lib.userMgr.getUser().serverUserId;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The model is taken from the host activity under this key. The assertions below only see
        // the fragment's results if the fragment uses this same instance.
        StoryViewModel model = ViewModelUtils.getViewModel(activity, "story_type_10000", StoryViewModel.class);
        // In pass 0, other must be recommended, and then me follows other. In pass 1, a new
        // fragment must leave other out. Resetting the value to null before each pass makes until
        // wait for a new result instead of the previous list.
        for (int pass = 0; pass < 2; pass++) {
            model.attentionRecommend.setValue(null);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, StoryFragment.newInstance(10000, StoryFragment.Mode.BOTH)).commitNow();
            until(() -> model.attentionRecommend.getValue() != null);
            List<Long> shown = new ArrayList<>();
            for (User u : model.attentionRecommend.getValue()) {
                shown.add(u.id);
            }
            assertFalse(shown.contains(me));
            assertEquals(pass == 0, shown.contains(other));
            if (pass == 0) {
                assertEquals(0, new AttentionNao().doAttentionAdd(me, other));
            }
        }
    }

    @Test
    public void aVoteOnAStoryIsCountedAndReadBack() throws Exception {
        AppLib lib = app("poll");
        Resfrag f = story("Which road?");
        f.vote = new StoryVoteBean("Start a vote", Arrays.asList(new StoryVoteBean.StoryVoteItemBean("A", "Coast"),
                new StoryVoteBean.StoryVoteItemBean("B", "Pass")));
        // The insert result's obj holds the new story's id as a string.
        long id = Long.parseLong(lib.userMgr.storageMgr.insertResFrag2Svr(f, Collections.emptyList()).obj);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoryVoteView view = new StoryVoteView(activity, System.currentTimeMillis(), StoryVoteView.ENTER_FROM_LIST);
        activity.setContentView(view);
        // The view is filled from the story as the server list returns it, not from f.
        view.updateVoteView(mine(lib, id));
        // Idling lets the RecyclerView lay out its rows, so a holder for position 1 exists before
        // it is tapped.
        ShadowLooper.idleMainLooper();
        RecyclerView items = view.findViewById(R.id.rv_vote);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The wait ends once a local vote record exists for the story, replacing the -1 that is
        // returned before the vote.
        until(() -> LocalStoryService.instance().getStoryVoteRecordId(id) != -1);
        StoryVoteBean vote = mine(lib, id).vote;
        // Read back from the list: option A still has 0 votes and option B, tapped at position 1,
        // has 1.
        assertEquals(0, vote.items.get(0).num);
        assertEquals(1, vote.items.get(1).num);
    }

    @Test
    public void aLetterToTheStaffIsSentAndListed() throws Exception {
        AppLib lib = app("letter");
        PrivateMsgActivity screen = Robolectric.buildActivity(PrivateMsgActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_input)).setText("Where is my order?");
        screen.findViewById(R.id.tv_send_msg).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_official);
        // Both conditions are needed, because the adapter count can change before layout creates
        // the row's holder.
        until(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        TextView text = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content_right);
        assertEquals("Where is my order?", text.getText().toString());
    }

    @Test
    public void anEventEntryIsCreatedEditedAndSentForReviewByItsAuthorOnly() throws Exception {
        AppLib lib = app("entrant");
        StorageService stories = lib.userMgr.storageMgr;
        EventInfo entry = new EventInfo();
        entry.eventId = 7;
        entry.resfrag = story("Night drive");
        // entry.id is read from here on, so creatEvent must fill it in. 0 is the success code the
        // test expects.
        assertEquals(0, stories.creatEvent(entry));
        entry.resfrag.title = "Night drive, cut";
        assertEquals(0, stories.updateEvent(entry));
        assertEquals("Night drive, cut", mine(lib, entry.id).title);
        // The status stays 0 after create and update, and auditEvent changes it to 7.
        assertEquals(0, mine(lib, entry.id).status);
        assertEquals(0, stories.auditEvent(entry));
        assertEquals(7, mine(lib, entry.id).status);
        long author = lib.userMgr.getUser().serverUserId;
        // Once another user is logged in, the same update must fail with a non-zero code, and the
        // author's list as that user sees it must be empty.
        TestApp.logInNewUser(lib, "rival");
        assertNotEquals(0, stories.updateEvent(entry));
        assertTrue(stories.queryHotFragByUser(1, 50, author).isEmpty());
    }

    @Test
    public void theTermsAreFetchedAndTheirPageOpens() throws Exception {
        AppLib lib = TestApp.init();
        assertEquals(0, lib.userMgr.queryPolicy());
        try (InputStream in = new URL(PolicyMgr.getNewsPolicyInfo().termslink).openStream()) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // page as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Terms of use"));
        }
    }

    @Test
    public void mapDataAuthorizationSetInSettingsIsReadBackByTheMainScreen() throws Exception {
        AppLib lib = app("mapper");
        Device cam = new Device();
        // The same unique string serves as the device's UUID and BSSID. The device is added as if
        // it came from the server list.
        cam.devUuid = "map-cam-" + System.nanoTime();
        cam.bssid = cam.devUuid;
        lib.devMgr.addDevsFromServer(new ArrayList<>(Collections.singletonList(cam)));
        TushangSettingActivity settings = Robolectric.buildActivity(TushangSettingActivity.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.sb_tushang_toggle)).setChecked(true);
        // The advanced settings becoming visible is taken as the sign that switching the toggle on
        // has taken effect.
        until(() -> settings.findViewById(R.id.ll_tushang_advanced_settings).getVisibility() == View.VISIBLE);
        // Cleared so that the wait below can only end on an entry added after msgArrival.
        lib.devMgr.mMapugcCheckAuthorizedList.clear();
        // The activity is built but not set up, so onCreate has not run when msgArrival is called
        // directly.
        Robolectric.buildActivity(MainActivity.class).get().msgArrival(264706, null);
        until(() -> !lib.devMgr.mMapugcCheckAuthorizedList.isEmpty());
        assertTrue(lib.devMgr.isCheckAuthorizedMapugc());
        assertFalse(lib.devMgr.isShowMapugcDialog());
    }

    /**
     * My journeys from the publish popup's "Share the track": a trip the camera's track list made has no track file yet, so it
     * is not offered, and the list says so; a GPS camera joined over WiFi: its card's track, downloaded, becomes its trip's
     * merged track, and that trip is offered with its distance in km.
     */
    @Test
    public void myJourneysOffersATripOnlyWithItsTrack() throws Exception {
        AppLib lib = TestApp.init();
        Device cam = new Device();
        cam.bssid = "02:00:00:00:00:01";
        // The trip is recorded for cam while it has no SSID and no GPS support set.
        LocalStoryService.instance().traceMgr.createTrack(new GpsTrack(StorageMgr.CACHE_PATH_TRACK, System.currentTimeMillis() - 600000, 180000), cam);
        MyJourneyActivity trips = Robolectric.buildActivity(MyJourneyActivity.class, new Intent().putExtra("IS_JUMP_FROM_SHARE", true)).setup().get();
        ListView list = trips.findViewById(R.id.lv_my_journey);
        // Waits for either rows or the empty view, then requires no rows.
        until(() -> list.getCount() > 0 || trips.findViewById(R.id.tv_my_journey_empty).isShown());
        assertEquals(0, list.getCount());
        cam.ssid = "standin_cam_0001";
        cam.isSupportGps = true; // as the account's 4G camera's devConfig says
        // Connects with the device's own loginLevel, and the connection must return 0.
        assertEquals(0, lib.devMgr.connectToDev(cam, cam.loginLevel, false));
        until(() -> LocalStoryService.instance().trackDao.queryAll().stream().anyMatch(t -> t.totalMileage > 0)); // the trip's track merged
        lib.devMgr.deviceDisconnected(cam); // the next tests' phone is off the camera's WiFi
        // A new activity loads the list again after the merge. The first row's text must hold the
        // distance on a line of its own.
        ListView again = Robolectric.buildActivity(MyJourneyActivity.class, new Intent().putExtra("IS_JUMP_FROM_SHARE", true)).setup().get().findViewById(R.id.lv_my_journey);
        until(() -> again.getCount() > 0);
        assertTrue(again.getAdapter().getItem(0).toString(), again.getAdapter().getItem(0).toString().contains("\n1.36KM"));
    }
}
