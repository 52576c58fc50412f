/*
 * Drives the store's view models and screens under Robolectric, with a new app and a newly
 * registered user logged in before each test, and with the watermark catalog already in the local
 * ware table. Most steps poll through TestApp.await, whose lambdas return null until the awaited
 * thing is ready and then the value that await hands back. The listed helper subscribes a list
 * view model with an always-resumed owner and returns the first ware of the latest list. The
 * opened helper follows the next started activity of a given class and builds it, and priced waits
 * for the unlock button to settle. Several tests run an order up to payment and check that the
 * refused payment leaves the order at status 0 and the ware's status unchanged.
 */
package com.bririrex.app.ui.pistore;

import static com.bririrex.app.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.shopping.model.RecommendProductEntity;
import com.bririrex.app.ui.pistore.bean.WareDetailPrice;
import com.bririrex.app.ui.pistore.bean.WareDetailParameterCount;
import com.bririrex.app.ui.pistore.detail.activity.PiStoreWareDetailActivity;
import com.bririrex.app.ui.pistore.detail.viewmodel.PiStoreWareDetailViewModel;
import com.bririrex.app.ui.pistore.order.activity.MineOrderActivity;
import com.bririrex.app.ui.pistore.order.adapter.MineOrderAdapter;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailTypeBean;
import com.bririrex.app.sdk.common.bean.IItem;
import com.bririrex.app.ui.pistore.coupon.activity.MineCouponActivity;
import com.bririrex.app.ui.pistore.coupon.adapter.MineCouponAdapter;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;
import com.bririrex.app.ui.pistore.coupon.fragment.MineCouponFragment;
import com.bririrex.app.ui.pistore.coupon.viewmodel.MineCouponViewModel;
import com.bririrex.app.ui.pistore.viewmodel.AvatarPendantViewModel;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreDetailViewModel;
import com.bririrex.app.ui.widget.dialog.WallBadgeDialog;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.pay.business.AliPay;
import com.bririrex.app.sdk.bz.pay.business.PayService;
import com.bririrex.app.sdk.bz.pay.listener.PayCallback;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.ui.pistore.viewmodel.WaterMarkViewModel;
import com.bririrex.app.ui.pistore.activity.BootToneDetailActivity;
import com.bririrex.app.ui.pistore.activity.BootToneListActivity;
import com.bririrex.app.ui.pistore.activity.PointsCenterActivity;
import com.bririrex.app.ui.pistore.activity.ScreensaverListActivity;
import com.bririrex.app.ui.pistore.order.activity.PlaceOrderActivity;
import com.bririrex.app.ui.pistore.viewmodel.BootToneViewModel;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreListViewModel;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.sdk.utils.VCacheUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The store as its screens drive it: wares from the cloud stand-in's catalog, the watermark list
 * with its unlock state, an order made and paid for; the stand-in's billing answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {
    /**
     * The library that TestApp.init returns before each test; the tests read its services (wares,
     * shopping, goods, user, devices) to check what the screens stored.
     */
    private AppLib lib;

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any app() call.
        StandIns.start();
    }

    /** What SplashActivity's init runs, and a new user registered (mailed code, activation link) and logged in. */
    @Before
    public void app() throws Exception {
        lib = TestApp.init();
        // Each test works under a user created here, which the checks for an empty order list, a
        // single coupon and no used coupon rely on.
        TestApp.logInNewUser(lib, "store");
        lib.wareService.checkAndUpdate();
        // checkAndUpdate does not wait for the catalog, so this polls until at least one watermark
        // row is in the local table; listed() and the order tests start from the first watermark.
        await(() -> lib.wareService.getWareDao().queryAll("watermark").isEmpty() ? null : true);
    }

    /** The first of the ware list (watermarks, boot tones) for all cameras, as its screen shows it once the unlock list is in. */
    private static WareDetailInfoBean listed(PiStoreListViewModel vm) throws InterruptedException {
        // getLifecycle sets RESUMED each time it is asked, so observeList's subscription sees an
        // active owner at once without any activity; the registry is created in the field
        // initialiser with this object as its owner.
        LifecycleOwner screen = new LifecycleOwner() {
            final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

            public Lifecycle getLifecycle() {
                lifecycle.setCurrentState(Lifecycle.State.RESUMED);
                return lifecycle;
            }
        };
        // Every list the view model posts is appended, so the entries after the first are what the
        // screen shows after later updates.
        List<List<WareDetailInfoBean>> shown = new ArrayList<>();
        vm.observeList(screen, shown::add);
        vm.queryDevList();
        vm.setSelectedDevUUid("");
        // Waits for at least two posted lists, the first list and the one after the unlock list is
        // in.
        await(() -> shown.size() >= 2 ? true : null);
        // Takes the latest list rather than the second, since more updates may arrive while
        // polling; an empty list fails here with an assertion rather than an index error.
        List<WareDetailInfoBean> last = shown.get(shown.size() - 1);
        assertFalse(last.isEmpty());
        return last.get(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aListedWareIsOrderedUnpaidAndItsRefusedPaymentLeavesItUnpaidAndLocked() throws Exception {
        WaterMarkViewModel vm = new WaterMarkViewModel();
        WareDetailInfoBean item = listed(vm);
        // Status 2 is the value before ordering, checked again after the refused payment to show
        // that nothing changed.
        assertEquals(2, item.getCurrentStatus());
        vm.currentPiStoreItem.setValue(item);
        vm.doCreateWareOrder();
        // The lambda calls getUiState on the current value, so doCreateWareOrder must have set a
        // value, at least LOADING, before the first poll; otherwise getValue() is null and the
        // call throws.
        UIResource<WareOrderDetailBean> made = await(() -> vm.orderCreateLiveData.getValue().getUiState() == UIResource.LOADING
                ? null : vm.orderCreateLiveData.getValue());
        assertEquals(UIResource.SUCCESS, made.getUiState());
        WareOrderDetailBean order = made.getData();
        // A new order has status 0, the value it must still have after the refused payment.
        assertEquals(0, order.getStatus());

        // as the order screen pays: the billing's answer comes back to the callback
        AtomicReference<String> paid = new AtomicReference<>();
        // Each callback records its outcome in paid, so await(paid::get) returns as soon as any of
        // the three has run.
        PayService.pay(new AliPay(null, order.getOrderId(), "pay", order.getNoUsePointPriceInCent(), 0, 0), new PayCallback() {
            public void onSuccess() {
                paid.set("paid");
            }

            public void onError(int errorCode) {
                paid.set("refused " + errorCode);
            }

            public void onCancel() {
                paid.set("cancelled");
            }
        });
        // Java evaluates paid.get() for the message before await runs, so the message may be null
        // on failure; only the awaited value is tested, and it must start with "refused ", which
        // only onError writes.
        assertTrue(paid.get(), await(paid::get).startsWith("refused "));
        // Re-read through the shopping service instead of taken from the earlier LiveData value,
        // so this checks the order as queried after the error.
        WareOrderDetailBean after = lib.shoppingService.queryLogisticDetail(order.getOrderId());
        assertNotNull(after);
        assertFalse(after.isPaid());
        assertEquals(0, after.getStatus());
        // A fresh view model lists the wares again, so the status comes from a new query, not from
        // the bean this test already holds.
        assertEquals(2, listed(new WaterMarkViewModel()).getCurrentStatus());
        // My orders lists the paid orders: this one is not among them
        MineOrderActivity mine = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
        // A visible DDPFooter is taken as the sign that the order list has finished loading.
        TestApp.until(() -> TestApp.find(mine.getWindow().getDecorView(), v -> v instanceof DDPFooter && v.isShown()) != null);
        // Position 0 being TYPE_EMPTY means the adapter shows its empty row, so the unpaid order
        // is not listed.
        assertEquals(MineOrderAdapter.TYPE_EMPTY, ((RecyclerView) mine.findViewById(R.id.recycler_view)).getAdapter().getItemViewType(0));
    }

    /** The detail screen's buy button lies on the screen; a finger on it, before a specification is chosen, opens the spec popup. */
    @Test
    public void theDetailScreensBuyButtonIsOnScreenAndOpensTheSpecPopup() throws Exception {
        // The ware code passed under WARE_DETAIL_CODE tells the activity which ware to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PiStoreWareDetailActivity.class)
                .putExtra(PiStoreWareDetailActivity.WARE_DETAIL_CODE, "rearCam");
        PiStoreWareDetailActivity screen = Robolectric.buildActivity(PiStoreWareDetailActivity.class, intent).setup().get();
        View buy = screen.findViewById(R.id.bottom_view).findViewById(R.id.ll_single_btn);
        // Until the button is shown and laid out its height is 0, and the location read below
        // would mean nothing.
        TestApp.until(() -> buy.isShown() && buy.getHeight() > 0);
        int[] at = new int[2];
        buy.getLocationInWindow(at);
        // getLocationInWindow puts x at index 0 and y at 1; the bottom edge, y plus height, must
        // not pass the decor view's height, so y 1200 with height 80 passes only in a window at
        // least 1280 px high.
        assertTrue(at[1] + buy.getHeight() <= screen.getWindow().getDecorView().getHeight());
        TestApp.tap(buy);
        // Robolectric keeps the latest popup on the application's shadow; the spec popup is
        // recognised by its rv_parameter_list.
        PopupWindow popup = await(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing() ? shown : null;
        });
        assertNotNull(popup.getContentView().findViewById(R.id.rv_parameter_list));
    }

    /** The ware detail's spec popup: the first combination by default, another by its type, and the order made for it (unpaid). */
    @Test
    public void aWaresCombinationIsChosenByItsTypesAndOrdered() throws Exception {
        PiStoreWareDetailViewModel vm = new PiStoreWareDetailViewModel();
        // Only the ware code is given; loadWareDetailData fills the parameter list in the
        // background, which the await then waits for.
        vm.initData(null, "rearCam");
        vm.loadWareDetailData();
        await(() -> vm.getAllWareParameterList().isEmpty() ? null : true);
        vm.resetDefaultWareDetail(); // as the popup's first opening does
        assertEquals("rearCam00001", vm.getSelectWareDetail().getCode());
        WareDetailParameterCount count = null;
        // One pass both selects the in-stock type named "9 m" and keeps the last
        // WareDetailParameterCount it meets; if the list has no count item, count stays null and
        // the stepper line throws.
        for (IItem item : vm.getAllWareParameterList()) {
            if (item instanceof WareDetailTypeBean && "9 m".equals(((WareDetailTypeBean) item).getDetailName())) {
                assertTrue(((WareDetailTypeBean) item).isInventory());
                vm.handleSelectWareParameter((WareDetailTypeBean) item);
            }
            count = item instanceof WareDetailParameterCount ? (WareDetailParameterCount) item : count;
        }
        // Choosing "9 m" moves the selection from rearCam00001 to rearCam00002.
        assertEquals("rearCam00002", vm.getSelectWareDetail().getCode());
        // The count item is changed in place and handed back as the stepper would, so the order
        // below is for one unit.
        count.setCurValue(1); // the popup's number stepper
        vm.handleSelectWareCount(count);
        assertTrue(vm.doCreateWareOrder(false));
        WareOrderDetailBean order = await(() -> vm.orderCreateLiveData.getValue().getUiState() == UIResource.LOADING
                ? null : vm.orderCreateLiveData.getValue().getData());
        assertEquals(0, order.getStatus());
        // The fee is a double, hence the 0.001 tolerance.
        assertEquals(45.0, order.getPayableFee(), 0.001);
    }

    /** True once the app's toast has shown the text. */
    private static Boolean toasted(String text) {
        // Gives true or null, never false, so it can be passed to await, which keeps polling on
        // null; the toast is matched as a custom toast whose R.id.message view shows the text.
        return ShadowToast.showedCustomToast(text, R.id.message) ? true : null;
    }

    @Test
    public void aLockedWareIsPricedButNeitherPointsNorEnablingItUnlocksIt() throws Exception {
        WareDetailInfoBean item = listed(new WaterMarkViewModel());
        PiStoreDetailViewModel vm = new PiStoreDetailViewModel();
        vm.loadWareDetailPrice(item);
        WareDetailPrice price = await(() -> vm.warePriceLiveData.getValue().getUiState() == UIResource.LOADING ? null : vm.warePriceLiveData.getValue()).getData();
        assertEquals(1.5, price.getPayableFee(), 0.001);
        // Both the 1.5 fee and 0 points are expected for this ware before the two unlock attempts
        // below.
        assertEquals(0, price.getFactPoints());

        vm.unlockByPoints(item);
        // Each attempt is judged by the toast it raises.
        await(() -> toasted("解锁类型错误"));
        vm.activeWare(item, true, "");
        await(() -> toasted("商品未解锁"));
        // Afterwards the status is still 2, and the goods order list, queried with 1, 10 and -1 as
        // they stand, is empty, so neither attempt made an order.
        assertEquals(2, listed(new WaterMarkViewModel()).getCurrentStatus());
        assertTrue(lib.goodsService.queryOrderList(1, 10, -1).isEmpty());
    }

    /** An owned screensaver not in use: a finger on its list's Enable starts enabling it, which first asks for a store camera. */
    @Test
    public void anOwnedScreensaversEnableStartsEnablingIt() throws Exception {
        WareDetailInfoBean owned = new WareDetailInfoBean();
        owned.setCode("screensaver00001");
        owned.setCurrentStatus(0);
        // Written straight into the local ware table, so the list has this row without any order.
        lib.wareService.getWareDao().insert(owned);
        ScreensaverListActivity list = Robolectric.buildActivity(ScreensaverListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_screensaver);
        // Waits for the first row to be laid out, then taps its button.
        TestApp.tap(await(() -> rows.getChildAt(0)).findViewById(R.id.tv_btn));
        await(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Either outcome passes: a popup that is showing, or the toast asking for a device
            // first; this test connects no camera.
            return shown != null && shown.isShowing() ? Boolean.TRUE : toasted("请先添加支持π-store设备，再来解锁设备资源哦！");
        });
    }

    @Test
    public void theAvatarPendantIsTakenOff() throws Exception {
        // Set on the in-memory user first so that the removal has something to clear; success is
        // seen both in the toast and in the field becoming null or empty.
        lib.userMgr.getUser().avatarPendant = "avatarPendant00001";
        new AvatarPendantViewModel().removeAvatarPendant("dev_all");
        await(() -> toasted("启用成功"));
        await(() -> lib.userMgr.getUser().avatarPendant == null || lib.userMgr.getUser().avatarPendant.isEmpty() ? true : null);
    }

    @Test
    public void theCatalogsWareIsRecommendedForTheCamerasModel() throws Exception {
        ArrayList<Device> devs = new ArrayList<>();
        for (String model : Arrays.asList("cam_model_a", "cam_model_b")) {
            Device dev = new Device();
            dev.model = model;
            // The address ends in the list index and nanoTime mod 90; index 1 with a remainder of
            // 37 gives "02:00:00:00:01:37".
            dev.bssid = "02:00:00:00:0" + devs.size() + ":" + System.nanoTime() % 90;
            devs.add(dev);
        }
        lib.devMgr.addDevsFromServer(devs);
        lib.shoppingService.asyncQueryRecommendProduct();
        // hasRecommendProduct is polled until the asynchronous query gives a recommendation for
        // cam_model_a; cam_model_b must get null.
        RecommendProductEntity shown = await(() -> lib.shoppingService.hasRecommendProduct("cam_model_a"));
        assertEquals("Rear camera", shown.getWare().getName());
        assertNull(lib.shoppingService.hasRecommendProduct("cam_model_b"));
    }

    /**
     * The seed's store banner on the Community square, tapped by a finger, opens its personalise list (boot tones), whose
     * finger-high "Your points" opens the points centre; with
     * the store camera kept, a tone's detail offers unlock (not "go upgrade"), which, the camera picked, orders the tone,
     * whose payment is refused: the refusal is shown and the tone stays locked.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSquaresStoreBannersToneUnlocksUpToTheRefusedPayment() throws Exception {
        Device cam = new Device();
        // Reads standin.camera.ssid with the same default the camera side uses, so the phone asks
        // for the SSID that camera reports; connectToDev must return 0.
        cam.ssid = System.getProperty("standin.camera.ssid", "standin_cam_0001");
        cam.bssid = "02:00:00:00:00:01";
        assertEquals(0, lib.devMgr.connectToDev(cam, cam.loginLevel, false));
        // Done by hand because no splash activity runs in this test.
        VCacheUtil.init(lib.appContext); // as the splash does
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false); // the Community tab
        TestApp.tap(await(() -> {
            View banner = main.findViewById(R.id.vf_square_banner);
            return banner != null && banner.isShown() && banner.getHeight() > 0 ? banner : null;
        }));
        BootToneListActivity list = opened(main, BootToneListActivity.class);
        View points = list.findViewById(R.id.tv_current_points);
        // The points label must be at least 48 dp tall: 48 times the density, which is 96 px at
        // the xhdpi density of 2.0 set by @Config.
        assertTrue(points.getHeight() >= 48 * list.getResources().getDisplayMetrics().density);
        TestApp.tap(points);
        // getNextStartedActivity pops the intent, so the later opened(list, ...) call no longer
        // meets the points centre's start.
        assertEquals(PointsCenterActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        TestApp.tap(await(() -> ((RecyclerView) list.findViewById(R.id.rv_boot_tone)).getChildAt(0)));
        BootToneDetailActivity detail = opened(list, BootToneDetailActivity.class);
        View unlock = detail.findViewById(R.id.bottom_view).findViewById(R.id.ll_single_btn);
        // Tapping before the button settles could reach a button with no listener yet.
        priced(unlock);
        TestApp.tap(unlock);
        // The camera picker is the showing popup whose content holds rv_dialog_bottom_device; its
        // first row is then tapped.
        RecyclerView cameras = await(() -> { // the camera picker
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing() ? shown.getContentView().findViewById(R.id.rv_dialog_bottom_device) : null;
        });
        TestApp.tap(cameras.getChildAt(0));
        // The second tap needs the same settled button after the camera has been chosen.
        priced(unlock);
        TestApp.tap(unlock);
        PlaceOrderActivity order = opened(detail, PlaceOrderActivity.class);
        TestApp.tap(order.findViewById(R.id.cb_select_pay_ali));
        TestApp.tap(order.findViewById(R.id.tv_go_pay));
        // The refusal is shown as the toast with the sim_rateplan_pay_invalid_state text.
        await(() -> toasted(order.getString(R.string.sim_rateplan_pay_invalid_state)));
        assertEquals(2, listed(new BootToneViewModel()).getCurrentStatus());
    }

    /** Runs until unlock has kept its listener (the price in) for a second: the tones load twice, from the phone and the cloud. */
    private static void priced(View unlock) throws InterruptedException {
        int[] still = {0};
        // still counts consecutive polls in which the button is shown with a listener and falls
        // back to 0 on any other poll, so a listener that is dropped and set again during the
        // second load restarts the count; 20 in a row are needed, and an array holds the count
        // because a lambda cannot assign a local.
        TestApp.until(() -> (still[0] = unlock.isShown() && unlock.hasOnClickListeners() ? still[0] + 1 : 0) >= 20);
    }

    /** The screen of this class that from started, as the system opens it (from's other starts passed over). */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) throws InterruptedException {
        Intent next = await(() -> {
            // Each poll pops one started intent, so starts of other screens are dropped until one
            // whose component names this class; intents without a component are skipped.
            Intent started = shadowOf(from).getNextStartedActivity();
            return started != null && started.getComponent() != null && screen.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        // The found intent builds and sets up the screen, as the system would have started it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void aBadgesCouponIsReceivedAndListedAmongMine() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WallBadgeDialog badge = new WallBadgeDialog(2025, "Road year");
        badge.show(screen.getSupportFragmentManager(), "badge");
        View coupon = await(() -> badge.getView() == null ? null : badge.getView().findViewById(R.id.coupon_value));
        // The coupon value the badge shows must read "5", the amount checked on My coupons below.
        assertEquals("5", ((TextView) coupon).getText().toString());
        badge.getView().findViewById(R.id.tv_single_cancel_btn).performClick();
        // Tapping tv_single_cancel_btn receives the coupon, and the success toast confirms it.
        await(() -> toasted(screen.getString(R.string.label_go_and_get_success)));

        MineCouponViewModel mine = new MineCouponViewModel();
        mine.initData(MineCouponFragment.LAUNCH_TYPE_USABLE);
        mine.refreshData();
        // Polls until the refresh has posted a list; the usable list must then hold exactly this
        // coupon, worth 5 and ending after now.
        List<CouponEntity> list = await(() -> mine.couponListLiveData.getValue() == null ? null : mine.couponListLiveData.getValue().getData());
        assertEquals(1, list.size());
        assertEquals(5, list.get(0).getAmount());
        assertTrue(list.get(0).getEndTime() > System.currentTimeMillis());
        mine.queryNum();
        // Waits until queryNum sets the sum; with one coupon of 5 the sum is 5.
        assertEquals(5, await(mine.couponShowLiveData::getValue).getSumAmount(), 0.001);
    }

    /** A received coupon, on My coupons, counts in the Usable title and is not listed on the Used page a finger turns to. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aReceivedCouponIsUsableAndNotListedAsUsed() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WallBadgeDialog badge = new WallBadgeDialog(2025, "Road year");
        badge.show(screen.getSupportFragmentManager(), "badge");
        // Same receiving step as in the previous test, tapped by finger rather than by
        // performClick.
        TestApp.tap(await(() -> badge.getView() == null ? null : badge.getView().findViewById(R.id.tv_single_cancel_btn)));
        await(() -> toasted(screen.getString(R.string.label_go_and_get_success)));

        MineCouponActivity mine = Robolectric.buildActivity(MineCouponActivity.class).setup().get();
        View strip = mine.findViewById(R.id.indicator);
        ViewPager pager = mine.findViewById(R.id.viewpager);
        // The tab strip must be laid out before it is searched for the tab whose text is the Used
        // label.
        TestApp.until(() -> strip.getHeight() > 0);
        TestApp.tap(TestApp.find(strip, v -> v instanceof TextView && mine.getString(R.string.label_used).contentEquals(((TextView) v).getText())));
        View used = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        // A visible DDPFooter on the Used page is taken as the end of its loading.
        TestApp.until(() -> TestApp.find(used, v -> v instanceof DDPFooter && v.isShown()) != null);
        assertEquals("the Used page lists no coupon", MineCouponAdapter.TYPE_EMPTY, ((RecyclerView) used.findViewById(R.id.recycler_view)).getAdapter().getItemViewType(0));
        // label_usable formatted with 1 is the title the usable tab shows with one coupon counted.
        assertNotNull("the Usable title counts the coupon", TestApp.find(strip, v -> v instanceof TextView && mine.getString(R.string.label_usable, 1).contentEquals(((TextView) v).getText())));
    }
}
