package com.bririrex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.util.DdpJavaScriptInterface;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page's bridge to the app, which the web screen opens for a coupon page (its address asks for it with ddpjs=input). */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String COUPON = "https://coupons.example/get?ddpjs=input";
    private static final String TITLE = "My coupons\nThis week";

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void leave() {
        AppLib.getInstance().destroy();
    }

    private static WebActivity couponScreen() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        it.putExtra("web_url", COUPON);
        return Robolectric.buildActivity(WebActivity.class, it).setup().get();
    }

    private static WebView couponPage() {
        return webViewOf(couponScreen());
    }

    private static WebView webViewOf(WebActivity web) {
        return (WebView) TestApp.find(web.getWindow().getDecorView(), v -> v instanceof WebView);
    }

    /** The coupon site's pages get the user's information through the bridge; a page of another site the view goes on to does not. */
    @Test
    public void theBridgeAnswersTheCouponSiteOnly() throws Exception {
        TestApp.init();
        WebView view = couponPage();
        DdpJavaScriptInterface bridge = (DdpJavaScriptInterface) shadowOf(view).getJavascriptInterface("DdpAndroidJsInterface");
        String ask = "{\"head\":{\"msgID\":\"GET_APP_USERINFO\"}}";
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://coupons.example/list");
        assertNotNull(bridge.ddpaiH5ToAppTransfer(ask));
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://elsewhere.example/");
        assertNull(bridge.ddpaiH5ToAppTransfer(ask));
    }

    /** On a phone where nobody has signed in yet, the coupon page's user-id call answers with an empty id. */
    @Test
    public void theUserIdIsEmptyWithNobodySignedIn() throws Exception {
        TestApp.init();
        WebView view = couponPage();
        DdpJavaScriptInterface bridge = (DdpJavaScriptInterface) shadowOf(view).getJavascriptInterface("DdpAndroidJsInterface");
        assertEquals("", bridge.getUssid());
    }

    /** The page sets the screen's title (two lines) through the bridge, whose calls come on the bridge's own thread. */
    @Test
    public void thePageSetsTheTitleFromTheBridgeThread() throws Exception {
        TestApp.init();
        WebActivity web = couponScreen();
        DdpJavaScriptInterface bridge = (DdpJavaScriptInterface) shadowOf(webViewOf(web)).getJavascriptInterface("DdpAndroidJsInterface");
        // the screen laid out, as the page's call finds it
        shadowOf(web.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread call = new Thread(() -> bridge.setTitle(TITLE));
        call.setUncaughtExceptionHandler((t, e) -> failed.set(e));
        call.start();
        call.join();
        assertNull(failed.get());
        TestApp.until(() -> TITLE.equals(web.tvTitle.getText().toString()) && web.tvTitle.getLineCount() == 2);
    }

    /** On a phone with the shop app, the coupon page's jump opens the shop app's coupon page. */
    @Test
    public void theCouponJumpOpensTheInstalledShopApp() throws Exception {
        TestApp.init();
        WebActivity web = couponScreen();
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.jingdong.app.mall";
        shadowOf(web.getPackageManager()).installPackage(shop);
        DdpJavaScriptInterface bridge = (DdpJavaScriptInterface) shadowOf(webViewOf(web)).getJavascriptInterface("DdpAndroidJsInterface");
        bridge.ddpaiH5ToAppTransfer("{\"head\":{\"msgID\":\"ACTIVATE_THIRD_APP\"},\"params\":{\"appid\":1,\"type\":3,\"url\":\"https://coupons.example/c1\"}}");
        Intent jump = shadowOf(web).getNextStartedActivity();
        assertNotNull(jump);
        assertEquals("openapp.jdmobile", jump.getData().getScheme());
    }
}
