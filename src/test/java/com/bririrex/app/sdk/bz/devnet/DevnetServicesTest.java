/*
 * Exercises the cellular camera's cloud features under Robolectric: its SIM card screens and plan
 * purchase, its geofences, and the QR sticker's binding, calls and blacklist. Before each test,
 * app() initialises the app, logs in a new user, pushes one camera to the account's cloud device
 * list and feeds what comes back into the device manager, so screens can find the camera by UUID.
 * Screens are built through open, which adds the camera's UUID and BSSID extras. Outcomes are
 * awaited with until and then checked both on the views and through the same DAOs the app uses.
 * Sticker calls are produced by requesting the qrcall path on the pre-release API base, and
 * callRows builds a fixed three-call history that two rebind tests share.
 */
package com.bririrex.app.sdk.bz.devnet;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.Fence;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeCheckCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeListBean;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.QRCodeNao;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.ui.activity.FenceDetailActivity;
import com.bririrex.app.ui.activity.FenceEditActivity;
import com.bririrex.app.ui.activity.FenceMainActivity;
import com.bririrex.app.ui.activity.QRCodeBindActivity;
import com.bririrex.app.ui.activity.QRCodeCallRecordsActivity;
import com.bririrex.app.ui.activity.QRCodeListActivity;
import com.bririrex.app.ui.activity.SimFlowBusinessUcpaasActivity;
import com.bririrex.app.ui.activity.SimFlowHisRecordUsedActivity;
import com.bririrex.app.ui.activity.SimManage4UcpaasActivity;
import com.bririrex.app.ui.pistore.order.activity.PlaceOrderActivity;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;
import com.cam.ddpai_overseas.R;
import com.mob.MobSDK;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The 4G camera's services on the cloud stand-in: its SIM card and plans, its fences, move-car QR codes. */
@RunWith(RobolectricTestRunner.class)
public class DevnetServicesTest {
    /**
     * Looked up in standin.mqtt.uuid first, then standin.camera.uuid, then the literal, so one
     * system property can point the whole class at another camera; the device, fences, screen
     * extras and QR checks all key off this value.
     */
    private static final String UUID = System.getProperty("standin.mqtt.uuid",
            System.getProperty("standin.camera.uuid", "SBCM20231105A0000001"));
    /**
     * The card id given to the camera's SIM, looked up through simflowDao and expected inside the
     * card screen's number text.
     */
    private static final String ICCID = System.getProperty("standin.mqtt.iccid", "89860000000000000001");
    /**
     * Rebuilt by app() before every test; the tests query its managers and DAOs for the state that
     * the screens changed.
     */
    private AppLib lib;
    /**
     * Only this device's cloud round trip reaches the device manager: app() pushes it and then
     * adds what pullDevices returns.
     */
    private Device dev;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** The app as the splash leaves it, a new user, and the 4G camera as the account's device list gives it back. */
    @Before
    public void app() throws Exception {
        // A fresh init for each test, followed by a new login, so no test sees another test's
        // fences, plans or stickers.
        lib = TestApp.init();
        TestApp.logInNewUser(lib, "sim");
        dev = new Device();
        dev.devUuid = UUID;
        // The chained assignment gives both the device name and the SSID the value "car".
        dev.deviceName = dev.ssid = "car";
        // MAC and BSSID share one value, the same string that open passes as extra_bssid.
        dev.macAddr = dev.bssid = "02:00:00:00:00:02";
        dev.model = "standin";
        dev.simCardParamInfo.simCcid = ICCID;
        // The assertTrue stops the test here if the push fails, rather than later on a screen that
        // lacks the camera.
        assertTrue(lib.devnetMgr.clouddevDao.pushDevices(Collections.singletonList(dev)));
        // The device manager gets the cloud's copy, not dev itself; the fence-alarm test later
        // reads the camera's name back from here through getDevByUuid.
        lib.devMgr.addDevsFromServer(new ArrayList<>(lib.devnetMgr.clouddevDao.pullDevices()));
    }

    /**
     * Every screen gets extra_uuid and extra_bssid on top of the caller's extras; setup() takes
     * the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.putExtra("extra_uuid", UUID).putExtra("extra_bssid", "02:00:00:00:00:02")).setup().get();
    }

    /**
     * The cast is unchecked: the id must name a TextView (or a subclass) under root, or this
     * throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns whichever ListView TestApp.find picks under the decor view; callers rely on their
     * screen having one list.
     */
    private static ListView list(Activity screen) {
        return (ListView) TestApp.find(screen.getWindow().getDecorView(), v -> v instanceof ListView);
    }

    /** The card shows on its screen and is enabled there; with no plan bought its plan shows as run out. */
    @Test
    public void theCardIsEnabledOnItsScreenAndItsPlanShowsRunOut() throws Exception {
        SimManage4UcpaasActivity screen = open(SimManage4UcpaasActivity.class, new Intent());
        View root = screen.getWindow().getDecorView();
        // Waiting for the number first ensures the card's base info has arrived before enable is
        // clicked.
        until(() -> text(root, R.id.tv_sim_card_number).contains(ICCID));
        screen.findViewById(R.id.sim_enable_btn).performClick();
        // ll_flow_activate_ok turning visible marks the enable round trip as done; only then is
        // the expiry text checked.
        until(() -> root.findViewById(R.id.ll_flow_activate_ok).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.sim_card_flow_overdue_tip), text(root, R.id.tv_flow_expiry_date));
        // checkSimBaseinfo asks the server again, so the status compared is the one after
        // enabling.
        assertEquals("ACTIVATED_NAME", lib.devnetMgr.simflowDao.checkSimBaseinfo(ICCID).status);
    }

    /** The device page's card functions read its last status, kept across a restart. */
    @Test
    public void theCardsLastStatusIsKeptAcrossARestart() throws Exception {
        // The first call stores the status; the second comes from a new TestApp.init(), so
        // getLastSimBaseinfo must read it back from storage rather than from the earlier instance.
        lib.devnetMgr.simflowDao.checkSimBaseinfo(ICCID);
        assertEquals(ICCID, TestApp.init().devnetMgr.simflowDao.getLastSimBaseinfo(ICCID).iccid);
    }

    @Test
    public void theUseOfThisMonthIsListed() throws Exception {
        // bundle_iccid names the card; open adds the UUID and BSSID as well.
        ListView months = list(open(SimFlowHisRecordUsedActivity.class, new Intent().putExtra("bundle_iccid", ICCID)));
        until(() -> months.getAdapter().getCount() == 1);
        // A single row is expected, and its toString must begin with the current year and month in
        // yyyy-MM form.
        assertTrue(months.getAdapter().getItem(0).toString().startsWith(new SimpleDateFormat("yyyy-MM").format(new Date())));
    }

    /** A plan bought opens the order screen of its store order, left unpaid; its pay button's payment is refused and the card stays without a plan. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPlanOrderIsLeftUnpaidItsPaymentRefusedAndTheCardStaysWithoutAPlan() throws Exception {
        lib.devnetMgr.simflowDao.checkSimBaseinfo(ICCID); // as the card's screen leaves it
        SimFlowBusinessUcpaasActivity screen = open(SimFlowBusinessUcpaasActivity.class, new Intent());
        GridView plans = screen.findViewById(R.id.grid_sim_card_plan);
        // Two plans listed means the plan grid has loaded; bottom_view then starts the purchase.
        until(() -> plans.getAdapter().getCount() == 2);
        screen.findViewById(R.id.bottom_view).performClick();
        // peekNextStartedActivity looks without consuming, so getNextStartedActivity below still
        // finds the intent.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started intent is replayed into a real PlaceOrderActivity, as the phone would launch
        // it.
        PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertFalse(order.isFinishing());
        // Status 0 on the order bean carried in ware_order_detail is what this test takes as
        // unpaid.
        assertEquals(0, ((WareOrderDetailBean) order.getIntent().getParcelableExtra("ware_order_detail")).getStatus());
        TestApp.tap(order.findViewById(R.id.cb_select_pay_ali));
        TestApp.tap(order.findViewById(R.id.tv_go_pay));
        // showedCustomToast matches the refusal text inside the toast's R.id.message view.
        until(() -> ShadowToast.showedCustomToast(order.getString(R.string.sim_rateplan_pay_invalid_state), R.id.message));
        // A fresh checkSimBaseinfo confirms that the refused payment left the card without a
        // working plan.
        assertFalse(lib.devnetMgr.simflowDao.checkSimBaseinfo(ICCID).isFlowOk());
    }

    /**
     * Saves a fence through fenceDao.update(f, true), expecting 0, then finds it again by name in
     * query(UUID), since its id is only known from the server's list. Returns null when nothing
     * matches, which makes a caller fail on .id. The radius of 2000 and triggerMode 3 feed the row
     * label that the list test asserts.
     */
    private Fence savedFence(String name) {
        Fence f = new Fence();
        f.uuid = UUID;
        f.name = name;
        f.location = "Main square";
        f.radius = 2000;
        f.triggerMode = 3;
        assertEquals(0, lib.devnetMgr.fenceDao.update(f, true));
        return lib.devnetMgr.fenceDao.query(UUID).stream().filter(b -> name.equals(b.name)).findFirst().orElse(null);
    }

    /** A fence saved is listed on the camera's fence screen, whose switch turns it off on the server. */
    @Test
    public void aFenceSavedIsListedAndSwitchedOffOnTheFenceScreen() throws Exception {
        // The nanoTime suffix keeps names unique, so the lookup by name cannot hit another test's
        // fence.
        String name = "Home " + System.nanoTime();
        long id = savedFence(name).id;
        ListView fences = list(open(FenceMainActivity.class, new Intent()));
        // A one-element array lets the lambda hand the row it found back out.
        View[] row = new View[1];
        until(() -> {
            // Index 0 is never checked; the loop stops at the first row whose name matches.
            for (int i = 1; i < fences.getAdapter().getCount() && row[0] == null; i++) {
                // getView with a null convertView inflates a fresh row on every poll.
                View v = fences.getAdapter().getView(i, null, fences);
                row[0] = name.equals(text(v, R.id.tv_fence_name)) ? v : null;
            }
            return row[0] != null;
        });
        // The expected label joins the location cut to "Main squ..." (eight characters and an
        // ellipsis), the radius of 2000 m shown as 2km, and the drive-in notice for triggerMode 3.
        assertEquals("Main squ..., 2km, " + fences.getContext().getString(R.string.fence_lable_notify_drive_in),
                text(row[0], R.id.tv_fence_lable));
        ((SwitchButton) row[0].findViewById(R.id.fence_switch)).setChecked(false);
        // Switching off is expected to store the trigger mode negated, 3 becoming -3, on the same
        // fence id.
        until(() -> lib.devnetMgr.fenceDao.query(UUID).stream().anyMatch(f -> f.id == id && f.triggerMode == -3));
    }

    @Test
    public void aFenceIsDeletedFromItsEditScreen() throws Exception {
        String name = "Work " + System.nanoTime();
        lib.devnetMgr.fenceDao.cuuentEditFence = savedFence(name); // as a tap on its row leaves it
        FenceEditActivity screen = open(FenceEditActivity.class, new Intent());
        String delete = screen.getString(R.string.comm_btn_delete);
        // The delete button is found by its text, so comm_btn_delete must be the label the screen
        // shows.
        TestApp.find(screen.getWindow().getDecorView(), v -> v instanceof Button && delete.equals(((Button) v).getText().toString())).performClick();
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Checked by name, since no id was kept for this fence.
        assertTrue(lib.devnetMgr.fenceDao.query(UUID).stream().noneMatch(f -> name.equals(f.name)));
    }

    @Test
    public void aFenceAlarmShowsTheFenceAndTheCamera() throws Exception {
        UserMsg msg = new UserMsg();
        // The alarm's detail is a JSON string: fenceName fills tv_value_type, alarmType 2 is
        // expected to choose the car-in label, and deviceUuid picks the camera whose name is
        // shown.
        msg.setDetail("{\"latitude\":52.52,\"longitude\":13.405,\"radius\":500,\"alarmType\":2,\"fenceName\":\"Home\",\"deviceUuid\":\"" + UUID + "\"}");
        FenceDetailActivity screen = open(FenceDetailActivity.class, new Intent().putExtra("extra_UserMsg", msg));
        View root = screen.getWindow().getDecorView();
        assertEquals("Home", text(root, R.id.tv_value_type));
        assertEquals(screen.getString(R.string.fence_lable_car_in), text(root, R.id.tv_lable_type));
        // The name comes from the device manager that app() filled, so the camera must be known
        // there.
        assertEquals(lib.devMgr.getDevByUuid(UUID).getName(), text(root, R.id.tv_value_device));
    }

    /** The scan's check result opens the bind screen; the code texted to the phone binds the sticker. */
    @Test
    public void aScannedStickerIsBoundOnTheBindScreenWithTheTextedCode() throws Exception {
        MobSDK.init(VApplication.getApplication(), "key", "secret"); // as the splash does
        MobSDK.submitPolicyGrantResult(true);
        // A fresh secret for each run; the second argument "7" is passed unchanged to every QR
        // call in this class.
        QRCodeCheckCode code = lib.userMgr.qrCodeNao.qrCodeCheck("AB" + System.nanoTime(), "7");
        assertFalse(code.isIsBinded());
        QRCodeBindActivity screen = open(QRCodeBindActivity.class, new Intent().putExtra("extra_qrcode_check_code", code));
        ((EditText) screen.findViewById(R.id.et_login_phone_number)).setText("13800138000");
        screen.findViewById(R.id.btn_get_verify_code).performClick();
        // The verify code is read from the SMSSDK log tag; the first entry there shows that the
        // send has happened.
        until(() -> !ShadowLog.getLogsForTag("SMSSDK").isEmpty());
        String sms = ShadowLog.getLogsForTag("SMSSDK").get(0).msg;
        ((EditText) screen.findViewById(R.id.et_qr_code_bind_check_code)).setText(sms.substring(sms.length() - 4));
        // The car-type tap starts a picker; instead of running the picker, its result is fed
        // straight back with a CarSeries named Sedan.
        screen.findViewById(R.id.ll_qr_code_bind_select_car_type).performClick();
        CarSeries car = new CarSeries();
        car.name = "Sedan";
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("extra_car_series", car));
        screen.findViewById(R.id.btn_confirm).performClick();
        until(screen::isFinishing);
        // A successful bind finishes the bind screen and starts QRCodeListActivity.
        assertEquals(QRCodeListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A new check with the same secret now reads as bound to this user.
        assertTrue(lib.userMgr.qrCodeNao.qrCodeCheck(code.getSecret(), "7").isIsBindMe());
    }

    /** The list screen opens a code's calls; a finger on a caller's Block (finger-high) moves the caller to the blacklist. */
    @Test
    public void callsThroughTheStickerAreListedAndTheCallerBlacklisted() throws Exception {
        QRCodeNao qr = lib.userMgr.qrCodeNao;
        String secret = "CD" + System.nanoTime();
        // Binds directly through qrCodeNao; a return of 0 means success.
        assertEquals(0, qr.qrcodeBind(qr.qrCodeCheck(secret, "7"), "13800138000", "Sedan"));
        // someone who scanned the sticker calls
        new URL(System.getProperty("vsdk.server_api_pre_release_http") + "/standin/qrcall?key=7&from=13900139000&secret=" + secret)
                .openStream().close();
        QRCodeListActivity codes = open(QRCodeListActivity.class, new Intent());
        ListView list = list(codes);
        // One bound sticker gives one row, whose item is the phone number and the car joined by
        // two spaces.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("13800138000  Sedan", list.getAdapter().getItem(0));
        // The row tap starts the call records screen; its intent is used to open that screen and
        // later to read back the bean.
        shadowOf(list).performItemClick(0);
        Intent calls = shadowOf(codes).getNextStartedActivity();
        RecyclerView rows = open(QRCodeCallRecordsActivity.class, calls).findViewById(R.id.rv_qr_code_call_record);
        until(() -> rows.getChildCount() == 1);
        TextView block = rows.getChildAt(0).findViewById(R.id.tv_qr_code_call_records_add_to_blacklist);
        // The Block text must be at least 48 dp tall: its pixel height is compared with 48 times
        // the density, for example 96 px at density 2.
        assertTrue(block.getHeight() >= 48 * block.getResources().getDisplayMetrics().density);
        TestApp.tap(block);
        // Blocking first asks for confirmation in a dialog.
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm));
        // The row's text changing to move_to_black_list marks the block as done.
        until(() -> block.getContext().getString(R.string.move_to_black_list).contentEquals(block.getText()));
        QRCodeListBean bean = calls.getParcelableExtra("extra_qrcodelistbean");
        // With false, the caller no longer appears among the records; with true, the blacklist
        // holds the one caller, 13900139000.
        assertTrue(qr.qrcodeCallRecords(bean, false).isEmpty());
        assertEquals("13900139000", qr.qrcodeCallRecords(bean, true).get(0).get(0).getPhoneB());
    }

    /** The calls screen offers its Block list menu item, which opens the blacklist. */
    @Test
    public void theCallsScreenOffersTheBlacklist() throws Exception {
        // An empty QRCodeListBean is enough here, since only the menu is checked.
        QRCodeCallRecordsActivity screen = open(QRCodeCallRecordsActivity.class, new Intent().putExtra("extra_qrcodelistbean", new QRCodeListBean()));
        // The menu item can appear after setup, so the search for a shown ItemView with
        // action_qr_code_black_list repeats until it succeeds.
        until(() -> TestApp.find(screen.getWindow().getDecorView(), v -> v instanceof MenuView.ItemView && v.isShown()
                && ((MenuView.ItemView) v).getItemData().getItemId() == R.id.action_qr_code_black_list) != null);
    }

    /** The calls screen of a new sticker called twice by one caller and once by another: a two-call row, then a one-call row. */
    private RecyclerView callRows(String secretHead) throws Exception {
        QRCodeNao qr = lib.userMgr.qrCodeNao;
        String secret = secretHead + System.nanoTime();
        assertEquals(0, qr.qrcodeBind(qr.qrCodeCheck(secret, "7"), "13800138000", "Sedan"));
        // Two calls from one number and one from another; the screen is expected to group them
        // into a two-call row followed by a one-call row, which the rebind tests rely on.
        for (String from : new String[]{"13900139000", "13900139000", "13700137000"}) {
            new URL(System.getProperty("vsdk.server_api_pre_release_http") + "/standin/qrcall?key=7&from=" + from + "&secret=" + secret)
                    .openStream().close();
        }
        // get(0) assumes the new user has only this sticker.
        RecyclerView rows = open(QRCodeCallRecordsActivity.class, new Intent().putExtra("extra_qrcodelistbean", qr.queryQRCodeList().get(0)))
                .findViewById(R.id.rv_qr_code_call_record);
        // Two children means both rows are laid out.
        until(() -> rows.getChildCount() == 2);
        return rows;
    }

    /** A call row scrolled away and rebound for another caller shows that caller's calls only. */
    @Test
    public void aCallRowReboundForAnotherCallerShowsOnlyItsCalls() throws Exception {
        RecyclerView rows = callRows("GH");
        RecyclerView.ViewHolder twoCalls = rows.getChildViewHolder(rows.getChildAt(0));
        rows.getAdapter().onBindViewHolder(twoCalls, 1); // as a scroll recycles it for the one-call caller
        // The row's call list must shrink to the single call instead of keeping the earlier
        // caller's second call.
        assertEquals(1, ((ViewGroup) twoCalls.itemView.findViewById(R.id.ll_qr_code_call_records)).getChildCount());
    }

    /** A two-call row that was unfolded, rebound for a one-call caller, has neither the fold arrow nor the fold tap nor the unfolded height. */
    @Test
    public void aCallRowReboundForAOneCallCallerCannotBeUnfolded() throws Exception {
        RecyclerView rows = callRows("IJ");
        RecyclerView.ViewHolder twoCalls = rows.getChildViewHolder(rows.getChildAt(0));
        TextView number = twoCalls.itemView.findViewById(R.id.tv_qr_code_call_records_number);
        // Tapping the number unfolds the two-call row.
        number.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the unfold animation ends
        rows.getAdapter().onBindViewHolder(twoCalls, 1); // as a scroll recycles it for the one-call caller
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the fold arrow sits.
        assertEquals(null, number.getCompoundDrawables()[2]);
        assertFalse(number.hasOnClickListeners());
        // WRAP_CONTENT shows that the height set by the unfold was reset on rebind.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, twoCalls.itemView.findViewById(R.id.ll_qr_code_call_records).getLayoutParams().height);
    }

    /** Its owner rebinds and unbinds a sticker; another account can neither bind nor unbind it. */
    @Test
    public void onlyTheOwnerRebindsAndUnbindsASticker() throws Exception {
        QRCodeNao qr = lib.userMgr.qrCodeNao;
        String secret = "EF" + System.nanoTime();
        // Kept so the owner can log back in after the other account's attempts.
        User owner = lib.userMgr.getUser();
        assertEquals(0, qr.qrcodeBind(qr.qrCodeCheck(secret, "7"), "13800138000", "Sedan"));
        QRCodeListBean bound = qr.queryQRCodeList().get(0);
        // A rebind changes the stored phone number, which is checked by querying the list again.
        assertEquals(0, qr.qrcodeReBind(bound, "13700137000", "Estate"));
        assertEquals("13700137000", qr.queryQRCodeList().get(0).getPhoneNo());
        // Switches the same lib to another new user, so qrCodeNao now acts for that account.
        TestApp.logInNewUser(lib, "other");
        QRCodeCheckCode seen = qr.qrCodeCheck(secret, "7");
        assertTrue(seen.isIsBinded() && !seen.isIsBindMe());
        // Binding a sticker already bound to someone else must return non-zero.
        assertNotEquals(0, qr.qrcodeBind(seen, "13600136000", "Van"));
        // bound was fetched by the owner; the other account still cannot remove it.
        assertNotEquals(0, qr.qrcodeRemoveBinding(bound));
        // Logs back in as the owner; 0 means success.
        assertEquals(0, lib.userMgr.requestUpdateSessionAndLogin(owner));
        assertEquals(0, qr.qrcodeRemoveBinding(bound));
        // Once the owner unbinds, a check of the same secret reads as unbound.
        assertFalse(qr.qrCodeCheck(secret, "7").isIsBinded());
    }
}
