package com.bririrex.app;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.VYProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What SplashActivity's init runs (AppLib.preUiInit and firstInit), on this test's application. */
public final class TestApp {
    private TestApp() {
    }

    /** The app's provider on this test's application: one an earlier test's thread made may have no context. */
    public static void provider() {
        Robolectric.setupContentProvider(VYProvider.class, VYDdpContract.CONTENT_AUTHORITY);
    }

    public static AppLib init() {
        provider();
        AppLib.getInstance().destroy();
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = VApplication.getApplication().globalUiHanlder;
        lib.preUiInit();
        lib.firstInit();
        return lib;
    }
}
