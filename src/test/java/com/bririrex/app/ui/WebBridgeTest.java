package com.bririrex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.util.DdpJavaScriptInterface;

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

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void leave() {
        AppLib.getInstance().destroy();
    }

    private static WebView couponPage() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        it.putExtra("web_url", COUPON);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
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
}
