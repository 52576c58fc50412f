/*
 * Drives the store's points page through PointsViewModel for a new logged-in user in each test.
 * Tasks and duration tasks come from the cloud's seeded data, and a submitted task credits points
 * and adds a record. points and task clear their live data to null before querying. Since
 * TestApp.await waits for a non-null value, this means they can only return the fresh answer. The
 * check-in test also covers the once-a-day refusal, and the last test reads the record through
 * PointsRecordActivity's list.
 */
package com.bririrex.app.ui.pistore;

import static com.bririrex.app.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ware.bean.PointsRecordBean;
import com.bririrex.app.ui.pistore.activity.PointsRecordActivity;
import com.bririrex.app.ui.pistore.bean.DurationTaskBean;
import com.bririrex.app.ui.pistore.bean.TaskBean;
import com.bririrex.app.ui.pistore.viewmodel.PointsViewModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The points page as its view model drives it: tasks from the cloud stand-in's seed, points earned with a record. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    /**
     * Built again in each test after login, so its queries act for that test's user.
     */
    private PointsViewModel vm;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void app() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "points");
        vm = new PointsViewModel();
    }

    private int points() throws InterruptedException {
        vm.points.setValue(null);
        vm.queryPoints();
        return await(vm.points::getValue);
    }

    /**
     * Fails the test if the queried list has no task with this code.
     */
    private TaskBean task(String code) throws InterruptedException {
        vm.taskList.setValue(null);
        vm.queryTask();
        for (TaskBean t : await(vm.taskList::getValue)) {
            if (t.getTaskCode().equals(code)) {
                return t;
            }
        }
        throw new AssertionError("no task " + code);
    }

    @Test
    public void aCheckInCreditsItsPointsOnceWithARecord() throws Exception {
        assertFalse(task("1").isDone());
        vm.submitTask("1");
        assertEquals("1", await(vm.submitResult::getValue).getTaskCode());
        // The balance starts at zero for the new user, so the check-in credited 5.
        assertEquals(5, points());

        AtomicReference<List<PointsRecordBean>> records = new AtomicReference<>();
        // The lifecycle is set to RESUMED whenever it is read. This keeps the observer that
        // observeModel registers active, so records reach records::set; a registry left at its
        // initial state would deliver nothing.
        vm.observeModel(new LifecycleOwner() {
            final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

            public Lifecycle getLifecycle() {
                lifecycle.setCurrentState(Lifecycle.State.RESUMED);
                return lifecycle;
            }
        }, records::set);
        vm.queryPointsRecord(true);
        List<PointsRecordBean> shown = await(records::get);
        assertEquals(1, shown.size());
        assertEquals(5, shown.get(0).getPoints());
        assertTrue(shown.get(0).isAdd());

        // done today: a second check-in is refused and credits nothing
        assertTrue(task("1").isDone());
        vm.submitTask("1");
        // Waits until the refused submission leaves submitResult null, so the balance read next
        // reflects the refusal.
        await(() -> vm.submitResult.getValue() == null ? true : null);
        assertEquals(5, points());
    }

    @Test
    public void aDurationTaskIsNotCreditedBeforeItsDaysAreOver() throws Exception {
        vm.queryDurationTask();
        DurationTaskBean task = await(vm.durationTaskList::getValue).get(0);
        assertEquals("251", task.getTaskCode());
        // 6 days is 518,400,000 ms, so more than that left means the task's period has not run
        // out.
        assertTrue(task.getLeftTime() > 6 * 24 * 3600 * 1000L);
        vm.submitDurationTask("251");
        // The flag shows the submission came back. Idling the looper then delivers anything still
        // pending before submitResult and the balance are checked.
        await(() -> vm.isNeedRefreshSubmitTask ? true : null);
        ShadowLooper.idleMainLooper();
        assertNull(vm.submitResult.getValue());
        assertEquals(0, points());
    }

    /** Points centre -> more -> points details: the record of a check-in is a row of the details list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDetailsPageListsTheRecordOfACheckIn() throws Exception {
        vm.submitTask("1");
        // The record must exist before the page's first load, so the page opens only after the
        // submit has come back.
        await(() -> vm.isNeedRefreshSubmitTask ? true : null);
        PointsRecordActivity page = Robolectric.buildActivity(PointsRecordActivity.class).setup().get();
        // A check-in's record shows as a "+5" text somewhere in the page's view tree.
        await(() -> TestApp.find(page.getWindow().getDecorView(), v -> v instanceof TextView && "+5".equals(((TextView) v).getText().toString())));
    }
}
