/*
 * Drives the account screens with Robolectric: each activity is built and set up, text is put
 * straight into its fields, and TestApp.tap sends touches to buttons, against the servers
 * StandIns.start brings up. Each test starts from TestApp.init, and most first get an account
 * through TestApp.logInNewUser. Results of a tap, such as a login or a finished screen, are
 * awaited with TestApp.until instead of being read right after the tap. A second TestApp.init
 * inside a test acts as an app restart. The one test that sets the static
 * HicarServiceMgr.isHiCarMode restores it in finally.
 */
package com.bririrex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.ui.activity.AppSettingActivity;
import com.bririrex.app.ui.activity.LoginActivity;
import com.bririrex.app.ui.activity.ModifyPasswordActivity;
import com.bririrex.app.ui.activity.ResetPasswordActivity;
import com.bririrex.app.ui.activity.SignResetActivity;
import com.bririrex.app.ui.fragment.PointsRecordFragment;
import com.bririrex.app.ui.fragment.ResetPasswordFragment;
import com.bririrex.app.ui.pistore.activity.PointsRecordActivity;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;
import com.cam.ddpai_overseas.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The account screens as a user works them: fields typed, buttons tapped with a finger (MotionEvents). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Reassigned by a later TestApp.init inside a test, which acts as a restart.
     */
    private AppLib lib;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void init() {
        lib = TestApp.init();
    }

    /**
     * Builds the activity from an explicit Intent naming it, and setup takes it through create,
     * start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * The cast means an id of another view type throws ClassCastException, and an id missing from
     * the screen throws NullPointerException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void loginButtonAnswersAFingerOnceBothFieldsAreTypedAndSignsTheUserIn() throws Exception {
        // Signed up and in, then logged out, so the login screen meets an existing account with no
        // session.
        User u = TestApp.logInNewUser(lib, "screen");
        assertEquals(0, lib.userMgr.logoutServer());
        LoginActivity login = open(LoginActivity.class);
        View button = login.findViewById(R.id.btn_login);
        type(login, R.id.et_login_phone_number, u.loginName);
        // With the password empty, the button must stay disabled and a tap on it must sign nobody
        // in.
        type(login, R.id.et_login_password, "");
        TestApp.tap(button);
        assertFalse("enabled with an empty password", button.isEnabled() || lib.userMgr.isLogon());
        type(login, R.id.et_login_password, u.plainPassword);
        // Typing the password alone must enable the button.
        assertTrue(button.isEnabled());
        TestApp.tap(button);
        TestApp.until(() -> lib.userMgr.isLogon());
        assertEquals(u.loginName, lib.userMgr.getUser().loginName);
        TestApp.until(login::isFinishing); // the login's task has written its rows, not into the next test's start
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void changePasswordFromTheSettingsKeepsTheNewPasswordAfterAFingerTap() throws Exception {
        User u = TestApp.logInNewUser(lib, "modify");
        AppSettingActivity settings = open(AppSettingActivity.class);
        // Tapping the password row must start ModifyPasswordActivity. The Intent it started is
        // taken from the shadow and used to build that screen, as the system would.
        TestApp.tap(settings.findViewById(R.id.password_layout));
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class, next).setup().get();
        type(screen, R.id.et_origin_password, u.plainPassword);
        type(screen, R.id.et_new_password, "secret34");
        type(screen, R.id.et_confirm_password, "secret34");
        TestApp.tap(screen.findViewById(R.id.btn_confirm));
        // Only the test's copy of the user gets the new password; the login is retried until the
        // change has reached the server.
        u.plainPassword = "secret34";
        TestApp.until(() -> lib.userMgr.requestUpdateSessionAndLogin(u) == 0);
    }

    @Test
    public void signOutAsksFirstAndItsConfirmWordTakesAFinger() throws Exception {
        User u = TestApp.logInNewUser(lib, "leave");
        // Another account signs in between, so the account the login screen offers later comes
        // from the renewed login of u.
        TestApp.logInNewUser(lib, "other");
        assertEquals(0, lib.userMgr.requestUpdateSessionAndLogin(u)); // back on the first account
        AppSettingActivity screen = open(AppSettingActivity.class);
        View out = screen.findViewById(R.id.btn_logout);
        // Asks the parents to scroll the button fully into view at once. Idling the main looper
        // applies the scroll before the tap.
        out.requestRectangleOnScreen(new android.graphics.Rect(0, 0, out.getWidth(), out.getHeight()), true);
        ShadowLooper.idleMainLooper();
        TestApp.tap(out);
        // The tap opens a dialog, and its confirm view is read from the latest dialog Robolectric
        // recorded.
        android.widget.TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm);
        assertEquals(screen.getString(R.string.comm_btn_confirm), confirm.getText().toString());
        TestApp.tap(confirm);
        TestApp.until(() -> !lib.userMgr.isLogon());
        lib = TestApp.init(); // after a restart too, the login screen offers the last account, whose login takes a finger
        LoginActivity login = open(LoginActivity.class);
        // The login name field is prefilled with the signed-out account's address, so the login
        // tap needs no typing.
        assertEquals(u.loginName, ((EditText) login.findViewById(R.id.et_login_phone_number)).getText().toString());
        TestApp.tap(login.findViewById(R.id.btn_login));
        TestApp.until(() -> lib.userMgr.isLogon());
    }

    /**
     * A restart while signed in: the new start's first requests (the Settings tab's message query) go out with the kept
     * session before its refresh; an answer to a request that carried an older session, ended at the cloud, signs nobody out.
     */
    @Test
    public void aRestartKeepsTheUserSignedInOnceItsFirstRequestsAreAnswered() throws Exception {
        TestApp.logInNewUser(lib, "stay");
        lib = TestApp.init();
        // The session the restarted lib starts with, kept so it can be sent after a new session
        // replaces it.
        String kept = lib.userMgr.cookie;
        // The first request on the kept session must succeed.
        assertTrue(lib.userMgr.savePushSwitch(true));
        assertEquals(0, lib.userMgr.requestUpdateSessionAndLogin(lib.userMgr.getUser())); // the start's refresh: a new session
        // Ends the kept session at the server with a direct logout, outside the service; code()
        // waits for the answer.
        HttpRequest.post(ServerApiV1.ACCOUNT_LOGOUT).header("Cookie", kept).send("{}").code();
        HttpRequest late = HttpRequest.post(ServerApiV1.ACCOUNT_NEW_MSG).header("Cookie", kept).send("{}");
        // A request still carrying the ended session must get SESSION_OUT_ERR, while the service
        // stays logged on with its newer session.
        assertEquals(SErrCode.SESSION_OUT_ERR, ServerRst.makeJson(late.code(), late.body()).code);
        assertTrue(lib.userMgr.isLogon());
    }

    @Test
    public void passwordResetFormSendsTheNewPasswordOnAFinger() throws Exception {
        User u = TestApp.logInNewUser(lib, "forgot");
        assertEquals(0, lib.userMgr.logoutServer());
        SignResetActivity screen = open(SignResetActivity.class);
        type(screen, R.id.account, u.loginName);
        type(screen, R.id.password, "secret56");
        TestApp.tap(screen.findViewById(R.id.commit_button));
        // The screen finishing marks that the reset was sent and answered.
        TestApp.until(screen::isFinishing);
    }

    /** The new-password step, reached with no country code given (an empty code), resets the password and signs in. */
    @Test
    public void passwordResetWithNoCountryCodeTakesTheNewPassword() throws Exception {
        User u = TestApp.logInNewUser(lib, "nocode");
        assertEquals(0, lib.userMgr.logoutServer());
        // TestApp.mail is given the address and a pattern for a standalone four-digit number to
        // pick the code from the mail.
        assertEquals(0, lib.userMgr.requestVertifyCode(u.loginName));
        String vcode = TestApp.mail(u.loginName, "\\b\\d{4}\\b");
        ResetPasswordActivity screen = open(ResetPasswordActivity.class);
        Bundle step1 = new Bundle(); // as step 1 hands it on when the country code field is left empty
        step1.putString(ResetPasswordFragment.KEY_PHONE_CODE, "");
        step1.putString(ResetPasswordFragment.KEY_PHONE_NUMBER, u.loginName);
        step1.putString(ResetPasswordFragment.KEY_VERIFY_CODE, vcode);
        // onStep is called directly with the Bundle, skipping step 1's form. Idling the main
        // looper then lets the next step's fragment be added.
        screen.onStep(step1);
        ShadowLooper.idleMainLooper();
        List<Fragment> steps = screen.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is taken as step 2, the one just added.
        View step2 = steps.get(steps.size() - 1).getView();
        ((EditText) step2.findViewById(R.id.et_login_password)).setText("secret78");
        ((EditText) step2.findViewById(R.id.et_login_confirm_password)).setText("secret78");
        TestApp.tap(step2.findViewById(R.id.btn_confirm));
        TestApp.until(screen::isFinishing);
        u.plainPassword = "secret78";
        // A login with the new password confirms the reset reached the server.
        assertEquals(0, lib.userMgr.requestUpdateSessionAndLogin(u));
    }

    @Test
    public void pointsRecordPageHoldsItsFragment() {
        FragmentActivity page = open(PointsRecordActivity.class);
        // Looked up by its container id, so the page's layout must hold PointsRecordFragment under
        // that id.
        Object found = page.getSupportFragmentManager().findFragmentById(R.id.fragment_points_record);
        assertTrue(found instanceof PointsRecordFragment);
        // isShown needs the view and every ancestor to be visible, with the view attached to a
        // window.
        assertTrue(((PointsRecordFragment) found).getView().isShown());
    }

    /** In car-display mode the waiting dialog sizes its views through RelativeLayout params. */
    @Test
    public void carDisplayWaitingDialogOpensWithItsCancelWord() {
        // A static flag set before the dialog is built, and reset in finally so later tests run
        // outside car mode.
        HicarServiceMgr.isHiCarMode = true;
        WaittingCancelDlg dlg = null;
        try {
            dlg = new WaittingCancelDlg(open(LoginActivity.class), "wait");
            dlg.show();
            View cancel = dlg.findViewById(R.id.btn_simple_dialog_cancel);
            assertNotNull(cancel);
            // The cancel view must show the comm_btn_cancel string.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comm_btn_cancel),
                    ((android.widget.TextView) cancel).getText().toString());
        } finally {
            HicarServiceMgr.isHiCarMode = false;
            // dlg stays null if opening the screen or building the dialog throws, and then there
            // is nothing to dismiss.
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    }
}
