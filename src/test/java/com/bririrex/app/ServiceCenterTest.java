package com.bririrex.app;

import static com.bririrex.app.TestApp.await;
import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.handler.DeviceMsgHandlerHepler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.repairmgr.model.Accessories;
import com.bririrex.app.sdk.bz.repairmgr.model.ApplyRepair;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.repairmgr.model.RepairDetail;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.ui.activity.CameraAlarmDetailActivity;
import com.bririrex.app.ui.activity.OrderDetailActivity;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.dialog.CameraAlarmDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.ui.activity.ApplyRepairActivity;
import com.bririrex.app.ui.activity.LogisticDeviceActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.RepairActivity;
import com.bririrex.app.ui.activity.RepairDetailActivity;
import com.bririrex.app.ui.usermsg.ui.UsermsgListActivity;
import com.bririrex.app.ui.util.VPushMsgHandler;
import com.cam.ddpai_overseas.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** After-sales repairs (list, apply, staff steps, return shipment, history, accessories) and user messages, on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    private static String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vsdk.server_api_pre_release_http") + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The app as the splash leaves it, a new user, and a camera of theirs sold in the region: matched as the main screen does, known to the cloud. */
    private static Device camera(String sn) throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "owner");
        Device cam = new Device();
        cam.devUuid = "U" + System.nanoTime();
        cam.sn = sn;
        cam.model = "cam_model_a";
        cam.deviceName = cam.ssid = "cam";
        cam.macAddr = cam.bssid = "02:00:00:00:00:0" + sn.charAt(sn.length() - 1);
        cam.lastAccessDate = System.currentTimeMillis();
        lib.devMgr.addDevsFromServer(new ArrayList<>(Collections.singletonList(cam)));
        VLocationInfo here = new VLocationInfo();
        here.province = "Default Province";
        here.city = "Default City";
        assertNull(lib.repairMgr.handleSnMatch(lib.devMgr.getFilterPostDeviceList(), here));
        assertEquals(3, lib.repairMgr.queryByUuid(cam.devUuid).getCheckStatus());
        lib.devnetMgr.syncCloudDevice(true);
        until(() -> cam.isUploadToServer);
        return cam;
    }

    /** The repair list as the account page's warranty row opens it, over the main screen. */
    private static RepairActivity repairs() throws Exception {
        VCacheUtil.init(VApplication.getContext()); // as the splash does
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> main.findViewById(R.id.layout_electronic_warranty) != null);
        main.findViewById(R.id.layout_electronic_warranty).performClick();
        return next(main, RepairActivity.class);
    }

    /** The next screen of that type the given one started (others it started are passed over). */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Fills a repair form's fields in order and confirms it. */
    private static void fill(Activity form, String... values) {
        ViewGroup root = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < values.length; i++) {
            ((EditText) root.getChildAt(i)).setText(values[i]);
        }
        root.getChildAt(values.length).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aRepairIsAppliedForFromTheCameraCardAndShowsPending() throws Exception {
        camera("SNA0000000000001");
        RepairActivity screen = repairs();
        until(() -> screen.findViewById(R.id.btn_apply_repair) != null);
        screen.findViewById(R.id.btn_apply_repair).performClick();
        ApplyRepairActivity form = next(screen, ApplyRepairActivity.class);
        fill(form, "Does not record", "5550100", "1 Main Street");
        until(form::isFinishing);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        until(() -> screen.getString(R.string.repair_pending).equals(text(screen, R.id.tv_repair_status)));
    }

    @Test
    public void anApprovedRepairsReturnShipmentIsSavedAndListedInItsHistory() throws Exception {
        Device cam = camera("SNA0000000000002");
        AppLib lib = AppLib.getInstance();
        ApplyRepair apply = new ApplyRepair();
        apply.sn = cam.sn;
        apply.model = cam.model;
        apply.faultDes = apply.phoneNo = apply.address = "x";
        assertEquals(0, lib.repairMgr.saveRepair(apply));
        call("/standin/repair?code=" + lib.repairMgr.queryRepairDetails(cam.devUuid, 1, 10).get(0).code + "&status=2", null);
        Repair repair = lib.shoppingService.queryNewRepairList(Collections.singletonList(cam)).get(0);
        assertEquals(2, repair.quality.status);
        // the repair card's order button: the order screen in repair mode, found by the camera's bssid
        WareUtil.assembleWareActivity(lib.devMgr.getFilterPostDeviceList(), Collections.singletonList(repair), null, null);
        Intent order = new Intent(VApplication.getContext(), OrderDetailActivity.class)
                .putExtra(OrderDetailActivity.WARE_ACTIVITY_DEVICE_BSSID, cam.bssid);
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class, order).setup().get();
        screen.findViewById(R.id.bottom_view).performClick();
        LogisticDeviceActivity form = next(screen, LogisticDeviceActivity.class);
        fill(form, "Post", "TRACK1");
        until(form::isFinishing);
        Intent open = new Intent(VApplication.getContext(), RepairDetailActivity.class).putExtra("repairDetail", repair);
        RepairDetailActivity history = Robolectric.buildActivity(RepairDetailActivity.class, open).setup().get();
        ListView rows = ((PullToRefreshListView) history.findViewById(R.id.ptr_list_view)).getRefreshableView();
        RepairDetail[] row = new RepairDetail[1];
        until(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                row[0] = rows.getAdapter().getItem(i) instanceof RepairDetail ? (RepairDetail) rows.getAdapter().getItem(i) : row[0];
            }
            return row[0] != null;
        });
        assertEquals(4, row[0].status);
        assertEquals("TRACK1", row[0].logisticsCode);
    }

    /** The repair list's check: the warranty offer for the camera's model comes with its price, so the card offers it. */
    @Test
    public void aCamerasModelGetsItsWarrantyOffer() throws Exception {
        Device cam = camera("SNA0000000000004");
        GlobalViewModel vm = new GlobalViewModel();
        vm.checkWareActivity();
        WareActivityRule rule = await(() -> vm.wareActivityLiveData.getValue() == null ? null : cam.getWareActivityRule());
        assertEquals("cam_model_a", rule.activityDataBean.getWareDetailCode());
        assertEquals(1, rule.getActivityRuleType()); // no promotion: the plain offer
        assertEquals("9.0", rule.getWareRealPrice());
    }

    /** The order screens find their camera by the bssid alone (repair), the uuid alone (payment), and a 4G camera without bssid. */
    @Test
    public void theOrderScreensFindTheirCamera() throws Exception {
        AppLib lib = TestApp.init();
        Device wifi = new Device(), g4 = new Device();
        wifi.devUuid = "UW" + System.nanoTime();
        wifi.bssid = "02:00:00:00:00:aa";
        g4.devUuid = "UG" + System.nanoTime();
        g4.bssid = "";
        lib.devMgr.addDevsFromServer(new ArrayList<>(java.util.Arrays.asList(wifi, g4)));
        assertEquals(wifi, lib.devMgr.getDevByUuidAndBssid(wifi.bssid.toUpperCase(), wifi.bssid.toUpperCase()));
        assertEquals(wifi, lib.devMgr.getDevByUuidAndBssid(wifi.devUuid, wifi.devUuid));
        assertEquals(g4, lib.devMgr.getDevByUuidAndBssid(g4.devUuid, ""));
        assertNull(lib.devMgr.getDevByUuidAndBssid("none", ""));
    }

    @Test
    public void accessoriesOfTheModelAreListed() throws Exception {
        camera("SNA0000000000003");
        List<Accessories> parts = AppLib.getInstance().repairMgr.queryAccessories("cam_model_a");
        assertEquals("Suction mount", parts.get(0).name);
        assertTrue(AppLib.getInstance().repairMgr.queryAccessories("other").isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aStaffMessageIsFetchedListedAndThenRead() throws Exception {
        AppLib lib = TestApp.init();
        String login = TestApp.logInNewUser(lib, "reader").loginName;
        lib.userMgr.storageMgr.buildOpenLocationMsg("cam"); // the main screen's notice, location off: no title
        JsonRspMsg events = new JsonRspMsg(); // a collision and a parking alarm the camera lists: no title either
        events.device = new Device();
        events.jsonRstData = new JSONObject("{\"event\":[{\"type\":14,\"time\":\"20240101080000\"},{\"type\":13,\"time\":\"20240101070000\",\"name\":\"P.jpg\",\"latitude\":52.5,\"longitude\":13.4}]}");
        new DeviceMsgHandlerHepler().handleDevParkingEventList(events);
        // one also comes by push, which stores it before the list's fetch brings it again
        long id = new JSONObject(call("/standin/message", "{\"to\":\"" + login + "\",\"title\":\"Pushed notice\"}")).getJSONObject("error_info").getLong("msgId");
        VPushMsgHandler.handlerPushMessage(VApplication.getContext(), new JSONObject().put("extend", new JSONObject().put("msgId", id).toString()).toString());
        until(() -> lib.userMsgMgr.getNewPushMsgNum() == 2); // with the notice
        call("/standin/message", "{\"to\":\"" + login + "\",\"title\":\"Service notice\",\"detail\":\"Hello\"}");
        UsermsgListActivity screen = Robolectric.buildActivity(UsermsgListActivity.class).setup().get(); // fetches both
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                until(() -> list.getAdapter().getCount() > 4);
        assertEquals(5, list.getAdapter().getCount()); // each listed once
        assertEquals("Service notice", list.getAdapter().getItem(0));
        assertEquals("Camera alarm", list.getAdapter().getItem(4)); // the oldest
        assertEquals(0, lib.userMsgMgr.getNewPushMsgNum());
        until(() -> list.getChildCount() == 5);
        TestApp.tap(list.getChildAt(0)); // its text, which has no link, shows on a finger tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list clicks once the row's pressed state is over
        assertEquals("Hello", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_content)).getText().toString());
        TestApp.tap(list.getChildAt(((ArrayAdapter<String>) list.getAdapter()).getPosition("Turn on location to apply for repair")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the notice opens as the app's location prompt, naming the camera
        assertTrue(((SimpleDialog) ShadowDialog.getLatestDialog()).getSimpleDes().getText().toString().contains("Firmware cam "));
        TestApp.tap(list.getChildAt(((ArrayAdapter<String>) list.getAdapter()).getPosition("Camera alarm"))); // the parking alarm (the newer) opens its alarm screen
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(CameraAlarmDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The camera's alarms stored while the app was away: the main screen lists them by camera and time, and a finger opens each. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theMainScreenListsTheCameraAlarms() throws Exception {
        TestApp.init();
        JsonRspMsg events = new JsonRspMsg(); // a collision and a parking alarm the camera lists
        Device cam = new Device();
        cam.deviceName = "cam";
        events.device = cam;
        events.jsonRstData = new JSONObject("{\"event\":[{\"type\":14,\"time\":\"20240101080000\"},{\"type\":13,\"time\":\"20240101070000\",\"name\":\"P.jpg\",\"latitude\":52.5,\"longitude\":13.4}]}");
        new DeviceMsgHandlerHepler().handleDevParkingEventList(events);
        VCacheUtil.init(VApplication.getContext()); // as the splash does
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the main screen asks 2 s after it shows
        CameraAlarmDlg alarms = (CameraAlarmDlg) ShadowDialog.getLatestDialog();
        ListView rows = alarms.findViewById(R.id.lv_info_list);
        until(() -> rows.getChildCount() == 2);
        assertEquals("Camera alarm cam 2024-01-01 07:00:00", rows.getAdapter().getItem(0)); // the parking alarm at the camera's time
        assertEquals("Camera alarm cam 2024-01-01 08:00:00", rows.getAdapter().getItem(1));
        TestApp.tap(rows.getChildAt(1)); // the collision shows its camera and time
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("cam 2024-01-01 08:00:00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_content)).getText().toString());
        alarms.show();
        ShadowLooper.idleMainLooper(); // laid out again
        TestApp.tap(rows.getChildAt(0)); // the parking alarm opens its alarm screen
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(main, CameraAlarmDetailActivity.class);
    }
}
