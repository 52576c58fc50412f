/*
 * Opens screens that are reached only from other screens' views and checks which activity each
 * caller starts and what data it passes. Each test sets up what its screen reads: server messages
 * posted over HTTP, a voltage record file, users and a share, or a topic id. It then builds the
 * caller with Robolectric, taps the entry and reads the started intent from the shadow. No @Before
 * method exists, so each test calls TestApp.init itself. shown() and tapRow() find views and rows
 * by their text.
 */
package com.bririrex.app.ui;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.ui.activity.IpsTestActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.MineShareActivity;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.activity.UserInfoActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.onroad.activity.TopicDetailActivity;
import com.bririrex.app.ui.onroad.fragment.StoryFragment;
import com.bririrex.app.ui.privatemsg.PrivateMsgActivity;
import com.bririrex.app.ui.usermsg.ui.UsermsgListActivity;
import com.bririrex.app.ui.util.UiConst;
import com.cam.ddpai_overseas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The ways into screens that nothing opened: each opens from its caller's view with what it reads. */
@RunWith(RobolectricTestRunner.class)
public class ScreenEntriesTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any test.
        StandIns.start();
    }

    private static void staffMessage(String to, int type, String title, String detail, String link) throws Exception {
        // Posts one JSON message to /standin/message under the pre-release API base property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vsdk.server_api_pre_release_http") + "/standin/message").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The JSON is joined from raw strings, so quotes inside an argument must already be
            // escaped, as in the first test's detail.
            out.write(("{\"to\":\"" + to + "\",\"type\":" + type + ",\"title\":\"" + title + "\",\"detail\":\"" + detail
                    + "\",\"msgLink\":\"" + link + "\"}").getBytes("UTF-8"));
        }
        // Reading the response completes the request; getInputStream throws on an error status,
        // which fails the test.
        c.getInputStream().close();
    }

    private static Intent tapRow(UsermsgListActivity screen, String title) {
        // The list is taken to be the first child of the content view.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // A row matches when its adapter item equals the title, so the items are plain titles;
        // with no match nothing is clicked and the returned intent is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // getNextStartedActivity consumes the intent, so the second call in the test sees only the
        // intent the second tap started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void anOperatorsMessageOpensTheLettersAndALinkItsPage() throws Exception {
        AppLib lib = TestApp.init();
        String login = TestApp.logInNewUser(lib, "letters").loginName;
        // The first message has type 100000 and a detail that is escaped JSON; the second has type
        // 0, no detail and a link. The asserts expect the first to open the letters and the second
        // the web page.
        staffMessage(login, 100000, "From the staff", "{\\\"content\\\":\\\"Your order has shipped\\\"}", "");
        staffMessage(login, 0, "News", "", "http://127.0.0.1/news");
        // New messages are fetched into storage before the list screen is built, so both rows can
        // appear.
        lib.userMgr.storageMgr.queryNewComMsgs();
        UsermsgListActivity screen = Robolectric.buildActivity(UsermsgListActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(PrivateMsgActivity.class.getName(), tapRow(screen, "From the staff").getComponent().getClassName());
        assertEquals(WebActivity.class.getName(), tapRow(screen, "News").getComponent().getClassName());
    }

    @Test
    public void theDebugTestRowOpensTheVoltageRecordWithItsDates() throws Exception {
        TestApp.init();
        VCacheUtil.init(RuntimeEnvironment.getApplication()); // as the splash does
        // The debuggable flag is set before MainActivity is built; the test expects the test row
        // to exist with it set.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The record file goes in StorageMgr.IPS_DATA_FILE, whose folders are created first.
        File dir = new File(StorageMgr.IPS_DATA_FILE);
        dir.mkdirs();
        // 2023-11-14, in seconds as the camera writes it
        try (FileWriter w = new FileWriter(new File(dir, "IPSRecord.txt"))) {
            // Three records 600 seconds apart, each with two voltage values.
            w.write("$IPSPOWERON,1700000000,11.8,12.4\n$IPSEVENT,1700000600,11.8,15.2\n$IPSPOWEROFF,1700001200,11.8,11.5\n");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = main.findViewById(R.id.table_row_test);
        assertNotNull(row);
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IpsTestActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window, so the chart has a width and height for the touch at its
        // centre.
        IpsTestActivity ips = Robolectric.buildActivity(IpsTestActivity.class, next).setup().visible().get();
        View chart = ips.findViewById(R.id.line_chart);
        long t = SystemClock.uptimeMillis();
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        // A down and an up 50 ms apart at the chart centre; the time field must then begin with
        // the asserted prefix.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        String time = ((TextView) ips.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.startsWith("2023-11-1"));
    }

    @Test
    public void theOwnPageLeadsOnToTheProfileWithItsUser() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "profile");
        User me = lib.userMgr.getUser();
        // The Parcelable cast picks the Parcelable overload of putExtra for the user.
        PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class,
                new Intent().putExtra(UiConst.EXTRA_USER, (Parcelable) me)).setup().get();
        // The profile entry is found by its title and must be shown; await retries until it is.
        View profile = TestApp.await(() -> shown(page.getWindow().getDecorView(), page.getString(R.string.activity_title_userinfo)));
        profile.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries a parcelled copy of the user, so it is compared by loginName.
        assertEquals(me.loginName, ((User) next.getParcelableExtra(UiConst.EXTRA_USER)).loginName);
        // the profile's nickname page offers its save button in the action bar
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        info.findViewById(R.id.setting_nick_layout).performClick();
        // await retries until the nickname page's save button exists.
        TestApp.await(() -> info.findViewById(R.id.action_save_btn));
    }

    /** Another user's page leads on to their profile too, whose shares row (shown for others only) opens their shares. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anotherUsersPageLeadsOnToTheirProfileAndItsShares() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "author");
        User author = lib.userMgr.getUser();
        Resfrag story = new Resfrag();
        story.des = "Shared by the author";
        // The share is stored while the author is logged in, so the author's share count becomes
        // 1.
        lib.userMgr.storageMgr.insertResFrag2Svr(story, java.util.Collections.emptyList());
        // Logging in the reader makes the author another user, which is the case that shows the
        // shares row.
        TestApp.logInNewUser(lib, "reader");
        PersonalHomePageActivity theirs = Robolectric.buildActivity(PersonalHomePageActivity.class,
                new Intent().putExtra(UiConst.EXTRA_USER, (Parcelable) author)).setup().get();
        TestApp.tap(TestApp.await(() -> shown(theirs.getWindow().getDecorView(), theirs.getString(R.string.activity_title_userinfo))));
        Intent next = shadowOf(theirs).getNextStartedActivity();
        assertEquals(author.loginName, ((User) next.getParcelableExtra(UiConst.EXTRA_USER)).loginName);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        // The share count loads after the screen opens, so it is polled until it reads "1".
        until(() -> "1".contentEquals(((TextView) info.findViewById(R.id.user_shared_num)).getText()));
        TestApp.tap(info.findViewById(R.id.setting_shared_layout));
        Intent shares = shadowOf(info).getNextStartedActivity();
        assertEquals(MineShareActivity.class.getName(), shares.getComponent().getClassName());
    }

    /** A topic's screen hides the action bar for its own header, whose back picture and tab titles take a finger; Popular lists its stories, the most commented first. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTopicsOwnHeaderTakesAFinger() throws Exception {
        TestApp.init();
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, new Intent().putExtra("topic_id", 1L)).setup().get();
        View popular = TestApp.await(() -> shown(topic.findViewById(R.id.mi_topic_detail), topic.getString(R.string.on_road_tab_hottest)));
        View back = topic.findViewById(R.id.iv_topic_detail_back);
        // 48 dp in pixels: with the xhdpi density of 2 this is 96 px, the least height the back
        // picture and the tab's grandparent may have.
        float finger = 48 * back.getResources().getDisplayMetrics().density;
        assertTrue(back.getHeight() >= finger && ((View) popular.getParent().getParent()).getHeight() >= finger);
        TestApp.tap(popular);
        // Tapping Popular must select page 1 of the pager.
        assertEquals(1, ((ViewPager) topic.findViewById(R.id.vp_topic_detail)).getCurrentItem());
        // the Popular page lists the topic's stories, the seed's commented "Coast road at dawn" first
        RecyclerView rows = topic.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof StoryFragment)
                .skip(1).findFirst().get().getView().findViewById(R.id.rv_on_road_category);
        // Waits until the adapter holds more than one story and at least one row is laid out.
        until(() -> rows.getAdapter().getItemCount() > 1 && rows.getChildCount() > 0);
        assertNotNull(shown(rows.getChildAt(0), "Empty road, low sun, the camera did the rest."));
        TestApp.tap(back);
        assertTrue(topic.isFinishing());
    }

    /** The shown view whose text is text, under v. */
    private static View shown(View v, String text) {
        // Searches depth-first in child order and returns the first visible TextView whose text
        // matches, or null; isShown also needs every ancestor visible, and callers using await
        // retry on null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
