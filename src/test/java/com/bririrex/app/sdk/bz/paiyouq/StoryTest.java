/*
 * Exercises the community feed end to end under Robolectric: publishing, likes, favourites,
 * follows, comments and replies, reports, deletion, topics, share links, and publishing pictures,
 * tracks and traffic-report videos from the editor, ending with video playback. Each test
 * initialises the app and logs in one or more new users through user(). It then either calls the
 * storage service directly (publish, storiesOf, comment) or drives real activities, each built
 * with Robolectric from the intent the previous screen started. Feed rows come from row(), which
 * rebuilds the newest-stories fragment on a bare host activity until the story shows. Outcomes are
 * awaited with until or TestApp.await and read back from the server, and the report helper chains
 * picker, report screen and editor for three video tests.
 */
package com.bririrex.app.sdk.bz.paiyouq;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.sharemgr.service.ShareOnceMgr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.ui.activity.LoginActivity;
import com.bririrex.app.ui.activity.OnRoadReportActivity;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.activity.UserFansActivity;
import com.bririrex.app.ui.activity.UserFollowActivity;
import com.bririrex.app.ui.fragment.CollectionFragment;
import com.bririrex.app.ui.fragment.ShareFragment;
import com.bririrex.app.ui.onroad.activity.OnroadDetailActivity;
import com.bririrex.app.ui.onroad.activity.ReportCommentActivity;
import com.bririrex.app.ui.onroad.activity.TopicDetailActivity;
import com.bririrex.app.ui.onroad.adapter.OnroadDetailCommentAdapter;
import com.bririrex.app.ui.onroad.adapter.StoryFragAdapter;
import com.bririrex.app.ui.onroad.fragment.StoryFragment;
import com.bririrex.app.ui.onroad.fragment.TopicFragment;
import com.bririrex.app.ui.onroad.holder.StoryFragHolder;
import com.bririrex.app.ui.onroad.model.StoryViewModel;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.cam.ddpai_overseas.R;
import com.google.android.material.tabs.TabLayout;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.bririrex.app.ui.activity.EmojiconEditTextActivity;
import com.bririrex.app.ui.activity.MyJourneyActivity;
import com.bririrex.app.ui.activity.NetworkPlayerActivity;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.activity.ShareEditActivity;
import com.bririrex.app.ui.activity.SharingImageSelectActivity;
import com.bririrex.app.ui.activity.ReportEditActivity;
import com.bririrex.app.ui.activity.SharingExposureSelectActivity;
import com.bririrex.app.ui.router.onroad.OnRoadIntents;
import com.bririrex.app.ui.activity.TraceDetailActivity;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.dialog.CommonShareDialog;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.logonshare.Platform;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Community feed jobs on the cloud stand-in, through the app's screens and services, opened with their callers' extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestApp.PhoneGeocoder.class)
public class StoryTest {

    /**
     * Runs once for the class, before any test initialises the app or logs in.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /**
     * Logs in a new user and returns the user the manager now holds; since each call switches lib
     * to that user, the last user() call decides who acts next.
     */
    private static User user(AppLib lib, String name) throws Exception {
        TestApp.logInNewUser(lib, name);
        return lib.userMgr.getUser();
    }

    /**
     * Inserts a story with no resources, with a nanoTime suffix that keeps its description unique.
     * The server's answer carries the new id as a string in obj, which parseLong turns into the
     * story id, throwing if it is not numeric.
     */
    private static long publish(AppLib lib, String title) {
        Resfrag f = new Resfrag();
        f.title = title;
        f.des = title + " " + System.nanoTime();
        return Long.parseLong(lib.userMgr.storageMgr.insertResFrag2Svr(f, Collections.emptyList()).obj);
    }

    /**
     * Page 1, up to 50 stories of u, looked up by u.id; checked exceptions become AssertionError
     * so that lambdas passed to until can call this.
     */
    private static List<Resfrag> storiesOf(AppLib lib, User u) {
        try {
            return lib.userMgr.storageMgr.queryHotFragByUser(1, 50, u.id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The row of a story in the newest-stories list as the community tab builds it; opened again
     * when the list shows the cached first page instead (the cache may land after the fresh page).
     */
    private static StoryFragHolder row(FragmentActivity a, long id) throws Exception {
        // Up to 300 rounds of about 50 ms each, around 15 s in all; at rounds 0, 100 and 200 the
        // fragment is replaced by a fresh StoryFragment.newInstance(1), which loads the list
        // again.
        for (int i = 0; i < 300; i++) {
            if (i % 100 == 0) {
                a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, StoryFragment.newInstance(1)).commitNow();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            RecyclerView list = a.findViewById(R.id.rv_on_road_category);
            List<Resfrag> frags = ((StoryFragAdapter) list.getAdapter()).getFrags();
            for (int k = 0; k < frags.size(); k++) {
                // A match needs both the story in the adapter and a bound view holder at its
                // position, so a story that is off screen counts as not yet listed.
                if (frags.get(k).id == id && list.findViewHolderForAdapterPosition(k) != null) {
                    return (StoryFragHolder) list.findViewHolderForAdapterPosition(k);
                }
            }
        }
        throw new AssertionError("story " + id + " not listed");
    }

    /**
     * A bare, resumed FragmentActivity that hosts the fragments, popups and dialogs the tests
     * attach.
     */
    private static FragmentActivity screen() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static <A extends Activity> A open(Class<A> screen, String key, Parcelable extra) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(key, extra)).setup().get();
    }

    /** Taps the row of the latest choice dialog that stands for the key; returns its text. */
    private static String choose(int key) {
        // The row is found by a tag equal to key inside R.id.container of the latest dialog; its
        // text is read after the click, and the cast assumes the tagged view is a TextView.
        View row = ShadowDialog.getLatestDialog().findViewById(R.id.container).findViewWithTag(key);
        row.performClick();
        return ((TextView) row).getText().toString();
    }

    /** A comment as another phone posts it: on the story, or a reply to commentId. */
    private static long comment(AppLib lib, long fragId, long commentId, String text) throws Exception {
        // Posts straight to the comments API with the current user's cookie, so the comment
        // belongs to whoever lib is logged in as; a commentId of 0 comments on the story itself.
        HttpRequest r = HttpRequest.post(ServerApiV1.STO_COMMENTS).contentType("application/json").header("Cookie", lib.userMgr.cookie);
        r.send(new JSONObject().put("fragId", fragId).put("commentId", commentId).put("comment", text).toString());
        // The new comment's id is read from error_info.id in the reply body.
        return new JSONObject(r.body()).getJSONObject("error_info").getLong("id");
    }

    /** The first view of the class under the root, depth first. */
    private static <V extends View> V find(View root, Class<V> type) {
        // Children are searched only while root is not itself of the type, and the first non-null
        // result wins, giving a depth-first search in child order; a root of the type returns
        // itself, and a leaf of another type returns null.
        for (int i = 0; !type.isInstance(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V v = find(((ViewGroup) root).getChildAt(i), type);
            if (v != null) {
                return v;
            }
        }
        return type.isInstance(root) ? type.cast(root) : null;
    }

    private static <V extends View> V find(Activity a, Class<V> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    @Test
    public void aPublishedStoryIsInTheAuthorsFeed() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "story");
        StorageService stories = lib.userMgr.storageMgr;
        Resfrag story = new Resfrag();
        story.title = "Sunrise";
        story.des = "Sunrise over the pass " + System.nanoTime();
        // The id comes back as a string, and a positive number means the server created the story.
        String id = stories.insertResFrag2Svr(story, Collections.emptyList()).obj;
        assertTrue(id, Long.parseLong(id) > 0);
        boolean found = false;
        for (Resfrag f : stories.queryHotFragByUser(1, 50, lib.userMgr.getUser().serverUserId)) {
            // found stays true once any entry matches both the id and the unique description.
            found |= f.id == Long.parseLong(id) && story.des.equals(f.des);
        }
        assertTrue(found);
    }

    @Test
    public void aLikeFromTheFeedIsCountedAndASecondTapTakesItBack() throws Exception {
        AppLib lib = TestApp.init();
        User author = user(lib, "liked");
        long id = publish(lib, "Hairpin");
        // A second user becomes the acting user before the feed opens, so the like comes from
        // someone other than the author.
        user(lib, "fan");
        StoryFragHolder row = row(screen(), id);
        // The same tap runs twice: first the count goes to 1 and isLikeByMe turns true, then it
        // goes back to 0.
        for (int likes : new int[]{1, 0}) {
            row.ivLike.performClick();
            // get(0) is the author's only story.
            until(() -> lib.storyMgr.isLikeByMe(storiesOf(lib, author).get(0)) == (likes == 1));
            assertEquals(likes, storiesOf(lib, author).get(0).favCount);
        }
    }

    @Test
    public void theUsersPageCountsAndListsTheirStoriesAndTheFavouriteTheyKept() throws Exception {
        AppLib lib = TestApp.init();
        User me = user(lib, "keeper");
        publish(lib, "Bridge");
        long id = publish(lib, "Ferry");
        // The row's more menu offers Favourite under the COLLECT_OR_CANCEL tag; choose taps it.
        row(screen(), id).moreView.performClick();
        assertEquals("Favourite", choose(StoryFragAdapter.COLLECT_OR_CANCEL));
        until(() -> lib.storyMgr.isCollectByMe(storiesOf(lib, me).get(0)));
        FragmentActivity page = open(PersonalHomePageActivity.class, "extra_user", me);
        TabLayout tabs = find(page, TabLayout.class);
        // The tab titles end with counts: " 2" for the two stories on the first tab and " 1" for
        // the Ferry story its own author kept.
        until(() -> String.valueOf(tabs.getTabAt(0).getText()).endsWith(" 2") && String.valueOf(tabs.getTabAt(1).getText()).endsWith(" 1"));
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // A count of -1 marks fragments other than the two list tabs, and the checks below
            // skip them.
            int count = f instanceof ShareFragment ? 2 : f instanceof CollectionFragment ? 1 : -1;
            until(() -> count < 0 || find(f.getView(), GridView.class).getAdapter().getCount() == count);
            // a list with items hides its "nothing yet" text
            assertTrue(count < 0 || !f.getView().findViewById(R.id.empty_view).isShown());
        }
    }

    @Test
    public void followingAndUnfollowingShowInTheFollowAndFanListsAndCounts() throws Exception {
        AppLib lib = TestApp.init();
        User them = user(lib, "followed");
        User me = user(lib, "follower");
        FragmentActivity a = screen();
        // Type 10000 in Mode.BOTH is expected to put the follow recommendations in the list's
        // first row; story_type_10000 is the key this test reads the fragment's model under.
        a.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, StoryFragment.newInstance(10000, StoryFragment.Mode.BOTH)).commitNow();
        StoryViewModel model = ViewModelUtils.getViewModel(a, "story_type_10000", StoryViewModel.class);
        RecyclerView list = a.findViewById(R.id.rv_on_road_category);
        until(() -> model.attentionRecommend.getValue() != null && list.findViewHolderForAdapterPosition(0) != null);
        for (int follows : new int[]{1, 0}) {
            int at = 0;
            // Finds the followed user among the recommendations; if they are missing, the loop
            // runs past the end and throws.
            while (model.attentionRecommend.getValue().get(at).id != them.id) {
                at++;
            }
            ShadowLooper.idleMainLooper();
            // The nested people list sits in row 0 of the outer list.
            RecyclerView people = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_story_attention_recommend);
            people.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.tv_item_story_attention_recommend_btn).performClick();
            // Index 1 of the follower's counts must reach 1 after following and 0 after
            // unfollowing.
            until(() -> lib.userMgr.queryAttentonNums(me)[1] == follows);
            // The followed user's counts read {follows, 0}: index 0 moves with the new fan, and
            // index 1 stays 0 because they follow nobody.
            assertArrayEquals(new int[]{follows, 0}, lib.userMgr.queryAttentonNums(them));
            ListView followed = find(open(UserFollowActivity.class, "extra_user", me), ListView.class);
            ListView fans = find(open(UserFansActivity.class, "extra_user", them), ListView.class);
            until(() -> followed.getAdapter().getCount() == follows && fans.getAdapter().getCount() == follows);
        }
    }

    @Test
    public void theDetailScreenShowsTheCommentsAndTheFullReplyThread() throws Exception {
        AppLib lib = TestApp.init();
        User me = user(lib, "thread");
        // A comment on the story gives first; the loop below adds four replies to it.
        long first = comment(lib, publish(lib, "Pass"), 0, "First!");
        for (int i = 1; i <= 4; i++) {
            comment(lib, storiesOf(lib, me).get(0).id, first, "reply " + i);
        }
        // The story is cast to Parcelable to pick that putExtra overload; request_type 1 and
        // iscomment_jump are the extras this detail screen is opened with.
        Intent intent = new Intent().putExtra("extra_resfrag", (Parcelable) storiesOf(lib, me).get(0))
                .putExtra("request_type", 1).putExtra("iscomment_jump", true);
        ListView list = find(Robolectric.buildActivity(OnroadDetailActivity.class, intent).setup().get(), ListView.class);
        // The list has header views, so the comment adapter is unwrapped from the
        // HeaderViewListAdapter.
        OnroadDetailCommentAdapter comments = (OnroadDetailCommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        until(() -> comments.getCount() == 1);
        assertEquals("First!", comments.getCommentList().get(0).comment);
        View row = comments.getView(0, null, list);
        // Of the four replies, only three are shown inline under the comment.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.layout_reply_list)).getChildCount());
        row.findViewById(R.id.layout_show_more).performClick();
        // Show more opens the reply dialog, whose adapter only exists from then on.
        until(() -> comments.replyDialogListAdapter != null);
        List<ResComment.SubComment> replies = comments.replyDialogListAdapter.getCommentList();
        assertEquals(4, replies.size());
        assertEquals("reply 4", replies.get(3).comment);
        // The reply's user is me, since comment posts with lib's cookie while me is logged in.
        assertEquals(me.id, replies.get(3).replyUser.id);
    }

    /**
     * populateItems lays out the reason list so that child 0 exists; the click picks the first
     * reason, the listener submits with a null view, and the screen finishing marks the report as
     * sent.
     */
    private static void reportWithFirstReason(Activity screen, View.OnClickListener submit) throws Exception {
        ListView reasons = screen.findViewById(R.id.listView);
        shadowOf(reasons).populateItems();
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        submit.onClick(null);
        until(screen::isFinishing);
    }

    @Test
    public void aStoryAndACommentAreReportedWithTheChosenReason() throws Exception {
        AppLib lib = TestApp.init();
        ErrCodeStr.loadErrorInfo(lib.appContext);
        User author = user(lib, "reported");
        long id = publish(lib, "Overtake");
        long commentId = comment(lib, id, 0, "Rude words");
        Resfrag reported = storiesOf(lib, author).get(0);
        // The reporter's login name and plain password are used below to sign in again from the
        // login screen.
        User reporter = TestApp.logInNewUser(lib, "reporter");
        // The screen itself is the submit listener passed to reportWithFirstReason.
        OnRoadReportActivity story = Robolectric.buildActivity(OnRoadReportActivity.class, new Intent().putExtra("story_id", id)).setup().get();
        reportWithFirstReason(story, story);
        // on a phone where nobody has signed in yet, a long press on the comment offers Report, which asks to sign in and then opens the report screen
        lib.appContext.getContentResolver().delete(UserDao.CONTENT_URI, null, null);
        // Initialising again after the user table was emptied starts the app with no one signed
        // in.
        TestApp.init();
        OnroadDetailActivity detail = open(OnroadDetailActivity.class, "extra_resfrag", reported);
        ListView list = find(detail, ListView.class);
        until(() -> rowOf(list, "Rude words") != null);
        rowOf(list, "Rude words").findViewById(R.id.comment_datail).performLongClick();
        assertEquals("Report", choose(OnroadDetailCommentAdapter.REPORT_COMMENT));
        // Report, chosen on a signed-out phone, starts the login screen; that intent is run as a
        // real LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone_number)).setText(reporter.loginName);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(reporter.plainPassword);
        TestApp.tap(login.findViewById(R.id.btn_login));
        // After the login, the detail screen starts the comment report; await waits for that
        // intent.
        ReportCommentActivity comment = Robolectric.buildActivity(ReportCommentActivity.class, TestApp.await(() -> shadowOf(detail).getNextStartedActivity())).setup().get();
        reportWithFirstReason(comment, comment);
        // The server's kept reports are read whole, since the \A delimiter reads to the end, and
        // must contain both the story id and the comment id.
        String kept = new Scanner(new URL(System.getProperty("vsdk.server_api_pre_release_http") + "/standin/kept?kind=report").openStream()).useDelimiter("\\A").next();
        assertTrue(kept.contains("\"fragId\":" + id) && kept.contains("\"commentId\":" + commentId));
    }

    /** A signed-in viewer's finger held on another user's comment on the detail screen is offered Report, which opens that comment's report. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSignedInViewerIsOfferedReportOnAnotherUsersComment() throws Exception {
        AppLib lib = TestApp.init();
        User author = user(lib, "commented");
        long commentId = comment(lib, publish(lib, "Tunnel"), 0, "Too dark");
        user(lib, "viewer");
        OnroadDetailActivity detail = open(OnroadDetailActivity.class, "extra_resfrag", storiesOf(lib, author).get(0));
        // The comment text view is found by id once it is shown, so that its window position can
        // be taken.
        View text = TestApp.await(() -> TestApp.find(find(detail, ListView.class), v -> v.getId() == R.id.comment_datail && v.isShown()));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        // A down event, a second on the main looper and then an up, all 10 px inside the view,
        // make a long press through the real touch path rather than performLongClick.
        detail.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a finger held: a long press
        detail.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        // Report is looked up by its REPORT_COMMENT tag; null means it was not offered.
        View report = ShadowDialog.getLatestDialog().findViewById(R.id.container).findViewWithTag(OnroadDetailCommentAdapter.REPORT_COMMENT);
        assertNotNull("Report offered on another user's comment", report);
        TestApp.tap(report);
        assertEquals(commentId, TestApp.await(() -> shadowOf(detail).getNextStartedActivity()).getLongExtra("COMMENT_ID_EXTRA", 0));
    }

    @Test
    public void theAuthorDeletesTheirStoryFromTheFeedWhereOthersMayOnlyReportIt() throws Exception {
        AppLib lib = TestApp.init();
        // login keeps the credentials for returning as the author later; author is the same user
        // as the manager holds it.
        User login = TestApp.logInNewUser(lib, "deleter");
        User author = lib.userMgr.getUser();
        long id = publish(lib, "Blurry");
        user(lib, "bystander");
        FragmentActivity a = screen();
        row(a, id).moreView.performClick();
        // For a bystander, the entry under the REPORT tag reads Report and starts the report
        // screen with the story's id.
        assertEquals("Report", choose(StoryFragAdapter.REPORT));
        assertEquals(id, shadowOf(a).getNextStartedActivity().getLongExtra("story_id", 0));
        // Logs back in as the author; 0 means success.
        assertEquals(0, lib.userMgr.requestUpdateSessionAndLogin(login));
        row(a, id).moreView.performClick();
        // For the author, the same tag now reads Delete, and the dialog's confirm deletes the
        // story.
        assertEquals("Delete", choose(StoryFragAdapter.REPORT));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm).performClick();
        StoryFragAdapter adapter = (StoryFragAdapter) ((RecyclerView) a.findViewById(R.id.rv_on_road_category)).getAdapter();
        // The story must leave the feed adapter, the server's list and the local count.
        until(() -> adapter.getFrags().stream().noneMatch(f -> f.id == id));
        assertTrue(storiesOf(lib, author).isEmpty());
        assertEquals(0, lib.userMgr.storageMgr.fragDao.queryUserFragCount(author.id));
    }

    @Test
    public void aTopicFromTheTopicListOpensWithItsHeaderAndStories() throws Exception {
        TestApp.init();
        FragmentActivity a = screen();
        a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TopicFragment()).commitNow();
        RecyclerView topics = a.findViewById(R.id.rv_topic);
        until(() -> topics.findViewHolderForAdapterPosition(0) != null);
        View tile = topics.findViewHolderForAdapterPosition(0).itemView;
        // The first topic is expected to be Road trips, from the server's data.
        assertEquals("Road trips", ((TextView) tile.findViewById(R.id.tv_topic_title)).getText().toString());
        tile.performClick();
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // story_type_1 is the key the topic screen's model is read under.
        StoryViewModel model = ViewModelUtils.getViewModel(topic, "story_type_1", StoryViewModel.class);
        until(() -> model.fragsLiveData.getValue() != null && model.topicBeanLiveData.getValue() != null);
        assertEquals("Road trips", ((TextView) topic.findViewById(R.id.tv_topic_detail_title)).getText().toString());
        // get() throws if the expected story is missing from the topic.
        Resfrag story = model.fragsLiveData.getValue().stream().filter(f -> "Coast road at dawn".equals(f.title)).findFirst().get();
        assertEquals("Lovely light.", story.comments.get(0).comment);
    }

    /** Sends text through the message editor that the detail screen opened, as its Send button does. */
    private static void write(Activity detail, String text) {
        // Runs the editor the detail screen started, types the text, presses its button and hands
        // the editor's result back to the detail screen as onActivityResult would.
        Intent opened = shadowOf(detail).getNextStartedActivity();
        EmojiconEditTextActivity editor = Robolectric.buildActivity(EmojiconEditTextActivity.class, opened).setup().get();
        find(editor, EditText.class).setText(text);
        find(editor, android.widget.Button.class).performClick();
        shadowOf(detail).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Searches the comments by text and inflates a fresh row for the first match; it returns null
     * when there is none, which callers poll for with until.
     */
    private static View rowOf(ListView list, String text) {
        OnroadDetailCommentAdapter comments = (OnroadDetailCommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < comments.getCount(); i++) {
            if (text.equals(comments.getCommentList().get(i).comment)) {
                return comments.getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void aCommentAReplyALikeAndADeletionFromTheDetailScreenReadBack() throws Exception {
        AppLib lib = TestApp.init();
        User author = user(lib, "talked");
        long id = publish(lib, "Harbour");
        comment(lib, id, 0, "Where is this?");
        user(lib, "talker");
        OnroadDetailActivity detail = open(OnroadDetailActivity.class, "extra_resfrag", storiesOf(lib, author).get(0));
        ListView list = find(detail, ListView.class);
        until(() -> rowOf(list, "Where is this?") != null);
        ((android.view.ViewGroup) list.getParent()).getChildAt(1).performClick(); // "Write a comment"
        write(detail, "Nice spot");
        until(() -> rowOf(list, "Nice spot") != null);
        // Tapping another user's comment text starts a reply to it.
        rowOf(list, "Where is this?").findViewById(R.id.comment_datail).performClick();
        write(detail, "The old harbour");
        // The reply must come back as the comment's single sub comment with a reply user set.
        until(() -> lib.userMgr.storageMgr.queryResComments(id, 1, 5).stream().anyMatch(c -> c.subComment.size() == 1
                && "The old harbour".equals(c.subComment.get(0).comment) && c.subComment.get(0).replyUser != null));
        rowOf(list, "Nice spot").findViewById(R.id.star_comment).performClick();
        until(() -> lib.userMgr.storageMgr.queryResComments(id, 1, 5).stream().anyMatch(c -> c.favByMe && c.likeNum == 1));
        // Tapping one's own comment asks whether to delete it, and the dialog's confirm does so.
        rowOf(list, "Nice spot").findViewById(R.id.comment_datail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm).performClick();
        // Both the server's list and the screen must lose the deleted comment.
        until(() -> lib.userMgr.storageMgr.queryResComments(id, 1, 5).size() == 1);
        until(() -> rowOf(list, "Nice spot") == null);
    }

    @Test
    public void aCopiedShareLinkOpensTheStorysPageOnTheCloud() throws Exception {
        AppLib lib = TestApp.init();
        user(lib, "sharer");
        long id = publish(lib, "Lighthouse");
        String des = storiesOf(lib, lib.userMgr.getUser()).get(0).des;
        // OsCopy puts the share link on the clipboard rather than sending it anywhere.
        ShareThirdPlatformHandler.doShare(Platform.OsCopy, null, des, String.valueOf(id), null, null, null);
        ClipboardManager clip = (ClipboardManager) lib.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.endsWith("/story?id=" + id));
        // The link's page must carry the story's title and description.
        String page = new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("<title>Lighthouse</title>") && page.contains(des));
    }

    @Test
    public void aStoryWithTwoPicturesATopicAndThePhonesPlaceIsPublishedFromTheEditor() throws Exception {
        AppLib lib = TestApp.init();
        User me = user(lib, "poster");
        // The location client is allowed to run before the editor asks for a place.
        LocationClient.setAgreePrivacy(true);
        System.setProperty(LocationClient.PROPERTY, "52.5163,13.3777"); // a fix without its place: the geocoder names it
        try {
            String[] pictures = TestApp.pictures("2024030512050");
            ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, new Intent().putExtra("select_result_list", pictures)).setup().get();
            ((TextView) editor.findViewById(R.id.story_desc_edit)).setText("Two pictures from the coast");
            RecyclerView topics = editor.findViewById(R.id.rv_share_topic);
            until(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() > 0);
            assertEquals(1, topics.getAdapter().getItemCount()); // topics 1 and 2 stay off the editor
            editor.getSupportActionBar().getCustomView().findViewById(R.id.btn_common_right).performClick(); // no topic yet: refused
            ShadowLooper.idleMainLooper();
            // The refused publish left nothing on the server.
            assertTrue(storiesOf(lib, me).isEmpty());
            until(() -> topics.getChildCount() > 0);
            // Picks the one topic offered.
            topics.getChildAt(0).performClick();
            editor.findViewById(R.id.location_layout).performClick();
            TextView place = editor.findViewById(R.id.location_text);
            // The class's Config shadows the geocoder with PhoneGeocoder, which names the place
            // for the coordinates.
            until(() -> "Pariser Platz".contentEquals(place.getText()));
            Thread.sleep(1000); // the upload drops a publish within a second of the editor's opening (a double tap's guard)
            editor.getSupportActionBar().getCustomView().findViewById(R.id.btn_common_right).performClick();
            until(() -> !storiesOf(lib, me).isEmpty());
            Resfrag story = storiesOf(lib, me).get(0);
            assertEquals("Two pictures from the coast", story.des);
            assertEquals(2, story.resobjs.size());
            assertEquals("Pariser Platz", story.location);
            assertEquals("My drive", story.topics.get(0).topicName);
        } finally {
            // Cleared even when the test fails, so later tests do not inherit this location.
            System.clearProperty(LocationClient.PROPERTY);
        }
    }

    /** A trip on the phone, picked by finger taps from the Community tab's publish popup ("Share the track"), is published as a track story with its track. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTripPickedFromThePublishPopupIsPublishedWithItsTrack() throws Exception {
        AppLib lib = TestApp.init();
        User me = user(lib, "tripper");
        // the phone's part: a finished trip kept with its track file (the seed's coast road)
        MotionTrack trip = new MotionTrack();
        trip.createTime = 1796126400000L;
        trip.totalTime = 900;
        File gps = new File(StorageMgr.CACHE_PATH_TRACK + "02_00_00_00_00_01/20261201120000_900/GPS_trip.txt");
        gps.getParentFile().mkdirs();
        // The track file's content is fetched from track/coast-road.nmea under the cloud download
        // base and written to the phone's track path.
        Files.write(gps.toPath(), TestApp.get(System.getProperty("vsdk.qiniu_colud_down_pre_other") + "track/coast-road.nmea").getBytes("UTF-8"));
        trip.gpsDataPath = gps.getPath();
        LocalStoryService.instance().trackDao.insert(trip);
        FragmentActivity community = screen();
        // The publish popup as the Community tab shows it; its entry is found by the
        // share_trace_title text and must be shown.
        new CommonShareDialog(community).setIsFromTopic(false).prepareShareNormal().show();
        TestApp.tap(TestApp.await(() -> TestApp.find(shadowOf(community.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v.isShown() && v instanceof TextView && community.getString(R.string.share_trace_title).contentEquals(((TextView) v).getText()))));
        MyJourneyActivity trips = Robolectric.buildActivity(MyJourneyActivity.class, TestApp.await(() -> shadowOf(community).getNextStartedActivity())).setup().get();
        ListView list = find(trips, ListView.class);
        // The one kept trip is listed.
        until(() -> list.getChildCount() == 1);
        TestApp.tap(list.getChildAt(0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the list's tap lands after its pressed state
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, shadowOf(trips).getNextStartedActivity()).setup().get();
        until(() -> editor.findViewById(R.id.wait_view_layout).getVisibility() == View.GONE); // the track's map picture, the story's cover, is made
        RecyclerView topics = editor.findViewById(R.id.rv_share_topic);
        until(() -> topics.getChildCount() > 0);
        TestApp.tap(topics.getChildAt(0));
        Thread.sleep(1000); // the upload drops a publish within a second of the editor's opening (a double tap's guard)
        // Publishes once a topic is picked and a second has passed.
        TestApp.tap(editor.findViewById(R.id.btn_common_right));
        until(() -> !storiesOf(lib, me).isEmpty());
        Resfrag story = storiesOf(lib, me).get(0);
        // contentType 2 is what this test expects of a track story.
        assertEquals(2, story.contentType);
        // The stored track path must serve NMEA text starting with $GPRMC.
        assertTrue(TestApp.get(story.track.gpsDataPath).startsWith("$GPRMC"));
    }

    /** "Share images" from the Community tab's publish popup opens the picker; a finger on its bar's Cancel closes it without a choice. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFingerOnThePicturePickersCancelClosesIt() throws Exception {
        AppLib lib = TestApp.init();
        user(lib, "picker");
        FragmentActivity community = screen();
        new CommonShareDialog(community).setIsFromTopic(false).prepareShareNormal().show();
        TestApp.tap(TestApp.await(() -> TestApp.find(shadowOf(community.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v.isShown() && v instanceof TextView && community.getString(R.string.share_picture_title).contentEquals(((TextView) v).getText()))));
        SharingImageSelectActivity picker = Robolectric.buildActivity(SharingImageSelectActivity.class, TestApp.await(() -> shadowOf(community).getNextStartedActivity())).setup().get();
        ShadowLooper.idleMainLooper();
        // The picker's Cancel is on its action bar's custom view.
        TestApp.tap(picker.getSupportActionBar().getCustomView().findViewById(R.id.comm_btn_cancel_ly));
        assertTrue(picker.isFinishing());
        // RESULT_CANCELED shows that the picker closed without handing back a choice.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** The seeded story with a track, as the feed gives it: its track screen fetches the track file from the cloud and draws the line. */
    @Test
    public void aStorysTrackFromTheFeedIsDrawnOnItsTrackScreen() throws Exception {
        AppLib lib = TestApp.init();
        VCacheUtil.init(lib.appContext); // as the splash does
        // Stories of user id 1, taking the first that carries a track; get() throws if none does.
        Resfrag story = lib.userMgr.storageMgr.queryHotFragByUser(1, 50, 1).stream().filter(f -> f.track != null).findFirst().get();
        TraceDetailActivity screen = open(TraceDetailActivity.class, "extra_resfrag", story);
        VMapView map = find(screen, VMapView.class);
        // Each poll draws the map into a bitmap and counts pixels whose green exceeds their red by
        // more than 60; more than 200 such pixels counts as the track line being drawn.
        until(() -> {
            Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            map.draw(new Canvas(shot));
            int line = 0;
            for (int x = 0; x < shot.getWidth(); x++) {
                for (int y = 0; y < shot.getHeight(); y++) {
                    line += Color.green(shot.getPixel(x, y)) - Color.red(shot.getPixel(x, y)) > 60 ? 1 : 0;
                }
            }
            return line > 200;
        });
    }

    /**
     * A traffic report of a new 10 s video on the phone whose frames are of the colour, from the exposure picker: a finger on
     * the report screen's Next opens the story editor with the video, and one on its Publish sends the story. Returns the video.
     */
    private static File report(AppLib lib, String name, int colour) throws Exception {
        ShareOnceMgr.destroy(); // the story media an earlier editor left in this JVM (the phone destroys a finished editor, whose onDestroy ends them)
        // The video goes into the trunk path for the camera folder 020000000001, which the
        // download test later uses to tell the recording apart from the download.
        File video = new File(StorageMgr.getTrunkPathByName("020000000001", 1), name);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', (byte) colour}); // each video its own content
        // the phone's media framework reads the recording's length and its frame at 5 s, the report's first
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // A 64x36 frame filled with the colour is registered at 5000000 µs, which is 5 s.
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(colour);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 5000000L, frame);
        // A rescan lets the album, and so the picker, list the new file.
        lib.localResMgr.scanLocalFile();
        FragmentActivity community = screen();
        OnRoadIntents.toSharingExposureSelect(community, 102); // the publish popup's "Report a traffic violation"
        SharingExposureSelectActivity picker = Robolectric.buildActivity(SharingExposureSelectActivity.class, shadowOf(community).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        TestApp.tap(TestApp.await(() -> TestApp.find(grid, v -> v.findViewById(R.id.tv_time) != null && v.getParent() == grid))); // the newest video's cell
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the grid's tap lands after its pressed state
        TestApp.tap(picker.getSupportActionBar().getCustomView().findViewById(R.id.select_complete_text_ly));
        Activity report = Robolectric.buildActivity(ReportEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // find returns the report screen's first Button, which is pressed as Next.
        TestApp.tap(find(report, android.widget.Button.class));
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        // The editor's first media item must be this video's local path.
        assertEquals(video.getPath(), ((ResObj) ((GridView) editor.findViewById(R.id.image_girdView)).getAdapter().getItem(0)).localPath);
        RecyclerView topics = editor.findViewById(R.id.rv_share_topic);
        // Waits until a topic is laid out with a height, so that the tap lands on it.
        until(() -> topics.getChildCount() > 0 && topics.getChildAt(0).getHeight() > 0);
        TestApp.tap(topics.getChildAt(0));
        Thread.sleep(1000); // the upload drops a publish within a second of the editor's opening (a double tap's guard)
        // Publishes; callers wait for the story on the server themselves.
        TestApp.tap(editor.findViewById(R.id.btn_common_right));
        return video;
    }

    /**
     * A traffic report from the exposure picker: a finger on the report screen's Next opens the story editor with
     * the report's video, and Publish leaves the story at the cloud with that video, at an address that serves it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aReportsNextOpensTheStoryEditorWithItsVideoWhichIsPublished() throws Exception {
        AppLib lib = TestApp.init();
        User me = user(lib, "witness");
        File video = report(lib, "N_20240307120000_B_10.mp4", Color.RED);
        until(() -> !storiesOf(lib, me).isEmpty());
        ResObj sent = storiesOf(lib, me).get(0).resobjs.get(0);
        // The story's resource is expected to have type 2, the video type.
        assertEquals(2, sent.type);
        assertEquals(new String(Files.readAllBytes(video.toPath()), "UTF-8"), TestApp.get(sent.remotePath)); // the cloud serves the video
    }

    /** Two traffic reports of two videos, published one after the other: each story's cover at the cloud is its own report's first frame. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void twoReportsPublishedOneAfterTheOtherKeepTheirOwnCovers() throws Exception {
        AppLib lib = TestApp.init();
        User me = user(lib, "witnesses");
        int[] colours = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            report(lib, "N_2024030712" + i + "000_B_10.mp4", colours[i]);
            int published = i + 1;
            // published is a final copy of i + 1 that the lambda can use.
            until(() -> storiesOf(lib, me).size() == published);
        }
        List<Resfrag> stories = storiesOf(lib, me); // the newest first
        for (int i = 0; i < 2; i++) {
            // The stories come newest first, so report i's story is at index 1 - i.
            Bitmap cover = BitmapFactory.decodeStream(new URL(stories.get(1 - i).coverPath).openStream());
            int px = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
            // The centre pixel is classed as red or blue by whichever channel is larger.
            assertEquals("report " + (i + 1) + "'s cover (red -65536, blue -16776961)", colours[i], Color.red(px) > Color.blue(px) ? Color.RED : Color.BLUE);
        }
    }

    /** A published report's video, downloaded by a finger on Download in its row's More menu, lands in the phone album as a video. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aStorysVideoDownloadedFromItsRowIsAVideoOfThePhoneAlbum() throws Exception {
        AppLib lib = TestApp.init();
        User me = user(lib, "keeper");
        byte[] video = Files.readAllBytes(report(lib, "N_20240307150000_B_10.mp4", Color.GREEN).toPath());
        until(() -> !storiesOf(lib, me).isEmpty());
        FragmentActivity feed = screen();
        TestApp.tap(row(feed, storiesOf(lib, me).get(0).id).moreView);
        TestApp.tap(TestApp.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && feed.getString(R.string.comm_btn_download).contentEquals(((TextView) v).getText())));
        // Rows whose path contains 020000000001 are the recording report() made; the first other
        // row in the album is the download.
        String saved = TestApp.await(() -> { // the album's row of the download (beside the camera's recording)
            List<com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile> rows = new java.util.ArrayList<>(lib.localResMgr.videoDao.queryAllExist());
            rows.addAll(lib.localResMgr.imageDao.queryAllExist());
            return rows.stream().map(f -> f.localUrl).filter(path -> !path.contains("020000000001")).findFirst().orElse(null);
        });
        // The download must be a row of the video table, not of the image table.
        assertNotNull(saved + " a video of the album", lib.localResMgr.videoDao.queryByFilePath(saved));
        // The download is byte-identical to the published video.
        assertArrayEquals(video, Files.readAllBytes(new File(saved).toPath()));
    }

    /**
     * A story's video played by finger in its detail (a second visit: the phone destroyed the first detail when it closed),
     * then its full-screen button: the full-screen player plays from the video's start, and the detail's player, stopped,
     * does not end it and start it again before its own end.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theFullScreenPlayerPlaysTheStorysVideoFromItsStartToItsEnd() throws Exception {
        AppLib lib = TestApp.init();
        VideoOperateMgr.init(); // as the splash does
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the storage the player asks for, as the user allowed it
        User me = user(lib, "viewer");
        report(lib, "N_20240307170000_B_10.mp4", Color.YELLOW);
        until(() -> !storiesOf(lib, me).isEmpty());
        // Every source the player opens reports a duration of 20000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        FragmentActivity feed = screen();
        TestApp.tap(row(feed, storiesOf(lib, me).get(0).id).createLoc); // the row, beside its place
        // The first detail screen is built and destroyed at once, as the phone would destroy it on
        // closing.
        Robolectric.buildActivity(OnroadDetailActivity.class, shadowOf(feed).getNextStartedActivity()).setup().pause().stop().destroy();
        TestApp.tap(row(feed, storiesOf(lib, me).get(0).id).createLoc); // the row, beside its place
        OnroadDetailActivity detail = Robolectric.buildActivity(OnroadDetailActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        VVideoView video = TestApp.await(() -> find(detail, VVideoView.class));
        // The tap on paly_load_view starts the detail screen's player, and its hiding marks
        // playback started.
        TestApp.tap(video.findViewById(R.id.paly_load_view));
        until(() -> video.findViewById(R.id.paly_load_view).getVisibility() != View.VISIBLE);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the detail's player plays a while
        TestApp.tap(video.fullBtn);
        Activity full = Robolectric.buildActivity(NetworkPlayerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        android.widget.SeekBar time = full.findViewById(R.id.timeseek_bar);
        // A maximum of 20000 shows that the full-screen bar has taken the video's duration.
        until(() -> time.getMax() == 20000);
        assertTrue("starts at " + time.getProgress(), time.getProgress() < 1000);
        // Eighteen one-second steps from near 0 stop short of the 20 s end, and progress must rise
        // at every step, so any jump back to the start fails the test.
        for (int s = 1, last = time.getProgress(); s <= 18; s++, last = time.getProgress()) { // up to 2 s before its end
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(time.getProgress() + " ms after " + last, time.getProgress() > last);
        }
    }
}
