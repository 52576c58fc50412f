/*
 * Implements the screen that resets an account password by email. onCreate binds the views,
 * pre-fills the account from the logged-in user, then calls initListener to wire clicks and text
 * watchers and displayView to switch the form to its email-only layout. Submit runs isDataOk,
 * shows a waiting dialog and hands a User to resetPwd, which calls userMgr.resetEmailPwd off the
 * main thread and maps the integer result to a message or, on 0, returns the credentials to the
 * caller. The retry button goes through isDataOk, onCallPermission and getVerifyCode. retryCount
 * is shared by the countdown timer thread, the worker Runnable and the result handlers.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VAccountChecker;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SignResetActivity extends AbsActionbarActivity implements View.OnClickListener{
    /**
     * EMAIL and PWD are the extra keys under which resetPwd puts the email and password into the
     * result intent.
     */
    public static final String EMAIL = "regist_email";
    public static final String PWD = "regist_pwd";
    private EditText accountET;
    private EditText phoneCodeET;
    private EditText passwordET;
    private EditText vertifyCodeET;
    private TextView submitButton;
    private TextView retryButton;
    private WaitingDialog waitDlg;
    private User user;
    /**
     * Separator that onCreate uses to split a stored phone number into country code and number.
     */
    private static final String PHONE_CODE_NUM_LINK = "-";
    /**
     * Length of the verification-code countdown in one-second ticks, so 120 ticks is two minutes.
     */
    private static final int RETRY_COUNT = 120;
    private int retryCount = RETRY_COUNT;
    public static final String TAG = "SignResetActivity";
    /**
     * Created when the activity is constructed, so it is bound to the main looper and lets the
     * timer thread post UI updates through it.
     */
    private Handler myHandler = new Handler();

    private ImageView ivCleanPhone;
    private ImageView ivCleanPassword;
    private ImageView ivVisiblePassword;
    private TextView mTvInputError;
    private View phoneNumberLine;
    private View passwordLine;
    private boolean mIsPhoneNumberError;
    private boolean mIsPasswordError;
    private TextWatcher phoneNumberTW;
    private TextWatcher passwordTW;

    /**
     * Posted once per timer tick; it only reads retryCount, so the label shows whatever value the
     * timer thread last wrote.
     */
    private Runnable worker = new Runnable() {
        @Override
        public void run() {
            // At zero or below, the countdown is over: the button becomes clickable again and
            // shows the get-code label; otherwise it shows the remaining seconds, e.g. 45 followed
            // by the seconds suffix.
            if (retryCount <= 0) {
                retryButton.setClickable(true);
                retryButton.setText(getString(R.string.get_vcode));
            } else
                retryButton.setText(retryCount + getString(R.string.comm_second));
        }

    };

    /**
     * 应用是否可以提供"sharesdk登录"
     */
    private static final boolean isUseShareSDK = true;
    /**
     * Empty, so onCallPermission finds nothing to request and goes straight to getVerifyCode.
     */
    private String[] needPermissions = {};

    /**
     * isUseShareSDK is a true constant, so this branch runs on every create, hiding the country
     * code and verification-code rows.
     */
    private void displayView() {
        if (isUseShareSDK) {
            // 1 is InputType.TYPE_CLASS_TEXT, a plain text field for the email address.
            accountET.setInputType(1);
            phoneCodeET.setVisibility(View.GONE);
            accountET.setHint(R.string.account_logon_email_hint);
            findViewById(R.id.verify_conde_layout).setVisibility(View.GONE);
            findViewById(R.id.logon_email_img).setVisibility(View.VISIBLE);
            findViewById(R.id.logon_password_img).setVisibility(View.VISIBLE);
            findViewById(R.id.button_layout1).setVisibility(View.VISIBLE);
            findViewById(R.id.button_layout2).setVisibility(View.VISIBLE);
            findViewById(R.id.view_divider).setVisibility(View.GONE);
            setHintTextSize((EditText)findViewById(R.id.account));
        }
    }

    private void getVerifyCode() {
        // Runs through SystemUtils.asyncTaskExec; the work is done in doInBackground and the
        // result is handled on the main thread in onPostExecute.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                String account = accountET.getText().toString().trim();
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A nonzero result sets retryCount to 0, so a running countdown stops on its next
                // tick and the retry button becomes clickable again.
                if (result != 0) {
                    retryCount = 0;
                    VToast.makeLong(R.string.account_vcode_falied);
                }
            }

        });
    }

    /**
     * Starts the countdown: the button is locked, the count is reset to 120 and a Timer ticks
     * every 1000 ms, the first tick firing at once.
     */
    private void gettingVCode() {
        retryButton.setClickable(false);
        retryCount = RETRY_COUNT;
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; the first tick turns 120 into 119, and the 120th tick
                // reaches 0 and cancels the timer.
                retryCount-- ;
                if (retryCount <= 0)
                    timer.cancel();
                // The cancel still lets this final post go through, so the worker sees 0 and
                // restores the button.
                myHandler.post(worker);
            }
        }, 0, 1000);
    }

    private void initListener() {
        ivCleanPhone.setOnClickListener(this);
        ivCleanPassword.setOnClickListener(this);
        ivVisiblePassword.setOnClickListener(this);
        // Validation runs before the button is locked, so bad input leaves it clickable for
        // another try.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDataOk()) {
                    return;
                }
                retryButton.setClickable(false);
                onCallPermission();
            }
        });

        submitButton.setClickable(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any validation failure stops here, before the dialog or the network call.
                if (!isDataOk())
                    return;
                String vcode = vertifyCodeET.getText().toString();
                String email = accountET.getText().toString();
                String pwd = passwordET.getText().toString();

                // Reuses an open dialog; resetPwd sets the field back to null after dismissing it,
                // so the next submit builds a fresh one.
                if(waitDlg == null) {
                    waitDlg = WaitingDialog.createGeneralDialog(SignResetActivity.this, getString(R.string.comm_waiting));
                }
                waitDlg.show(60);

                // phoneNo is blank because this screen resets by email only; the User is also kept
                // in the field for later use in the activity.
                User user = new User();
                user.email = email;
                user.phoneNo = "";
                user.plainPassword = pwd;
                user.vcode = vcode;
                SignResetActivity.this.user = user;
                resetPwd(user);

            }
        });

        // Shows the clear icon only while the account field has text, and the first edit after an
        // error clears that error state.
        phoneNumberTW = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    ivCleanPhone.setVisibility(View.VISIBLE);
                    // Checking the flag first avoids recoloring the underline and hiding the
                    // message on every keystroke when no error is shown.
                    if (mIsPhoneNumberError) {
                        setPhoneNumberError(false, null);
                    }
                } else {
                    ivCleanPhone.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        accountET.addTextChangedListener(phoneNumberTW);
        passwordTW = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    ivCleanPassword.setVisibility(View.VISIBLE);
                    ivVisiblePassword.setVisibility(View.VISIBLE);
                    if (mIsPasswordError) {
                        setPasswordError(false, null);
                    }
                } else {
                    ivCleanPassword.setVisibility(View.INVISIBLE);
                    ivVisiblePassword.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        passwordET.addTextChangedListener(passwordTW);


    }

    /**
     * Checks the email first and returns at the first failure, so at most one error message is
     * shown at a time.
     */
    private boolean isDataOk() {
        if (!VAccountChecker.isEmail(accountET.getText().toString())) {
            accountET.requestFocus();
            setPhoneNumberError(true, getString(R.string.account_email_error));
            return false;
        } else {
            setPhoneNumberError(false, null);
        }

        // A minimum of 6 characters; onCreate's LengthFilter caps input at 16, so valid passwords
        // are 6 to 16 characters long.
        if (passwordET.getText().toString().length() < 6) {
            passwordET.requestFocus();
            // MessageFormat fills the minimum, 6, into the resource's pattern.
            setPasswordError(true, MessageFormat.format(getString(R.string.account_pwd_noblank), 6));
            return false;
        } else {
            setPasswordError(false, null);
        }

        return true;
    }

    private void resetPwd(final User user) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // Runs on the background thread; the integer it returns is the only signal
                // onPostExecute uses to pick a branch.
                int result = AppLib.getInstance().userMgr.resetEmailPwd(user.email, user.plainPassword, LanguageMgr.getAppLanStr(), user.vcode);
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The dialog is dismissed before any branch, so it closes on success and on every
                // error code.
                if(waitDlg != null){
                    waitDlg.dismiss();
                    waitDlg = null;
                }
                if (result == 0) {
                    VToast.makeShort(R.string.account_logon_email_pwd_to_active);
                    // Reuses the intent that started this activity, adds the entered email and
                    // password under EMAIL and PWD, and returns it with RESULT_OK.
                    Intent intent = getIntent();
                    intent.putExtra(EMAIL, accountET.getText().toString());
                    intent.putExtra(PWD, passwordET.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (65539 == result) {
                    // verification code rejected
                    retryCount = 0;
                    vertifyCodeET.requestFocus();
                    vertifyCodeET.setError(getString(R.string.account_vcode_noblank));
                } else if (65540 == result) {
                    // account does not exist
                    retryCount = 0;
                    accountET.requestFocus();
                    accountET.setError(getString(R.string.account_none_exist));
                } else if (65538 == result){
                    // request limit reached
                    VToast.makeLong(R.string.account_logon_limt_error);
                }else {
                    VLog.v(TAG, "reset pwd falid, result=" +result);
                    retryCount = 0;
                    VToast.makeLong(R.string.account_reset_pwd_falied);
                }
            }

        });
    }

    /**
     * 根据字符长度来设置字体大小
     * @param edittext
     */
    private void setHintTextSize(EditText edittext) {
        // Only hints longer than 35 characters are shrunk; a 40-character hint gets the span, a
        // 30-character one keeps its layout size.
        int strLength = edittext.getHint().length();
        if (strLength > 35) {
            VLog.v(TAG, "SpannedString " + edittext.getHint().length());
            SpannableString ss = new SpannableString(edittext.getHint());
            // The second argument true makes 12 a dip size, so it scales with screen density.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span covers the whole hint, and the copy fixes it as immutable text before it is
            // set as the hint.
            SpannedString ss2 = new SpannedString(ss);
            edittext.setHint(ss2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though the account field requests
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.account_sign_reset);
        getSupportActionBar().setTitle(R.string.reset_password);
        phoneCodeET = (EditText) findViewById(R.id.country_code);
        accountET = (EditText) findViewById(R.id.account);
        accountET.requestFocus();
        passwordET = (EditText) findViewById(R.id.password);
        // Sets the 16-character upper bound that complements isDataOk's minimum of 6.
        passwordET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        retryButton = (TextView) findViewById(R.id.do_retry);
        vertifyCodeET = (EditText) findViewById(R.id.verify_code);
        submitButton = (TextView) findViewById(R.id.commit_button);
        ivCleanPhone = (ImageView) findViewById(R.id.iv_clear_phone_number);
        ivCleanPassword = (ImageView) findViewById(R.id.iv_clear_password_number);
        ivVisiblePassword = (ImageView) findViewById(R.id.iv_password_visible);
        mTvInputError = (TextView) findViewById(R.id.tv_input_error);
        phoneNumberLine = findViewById(R.id.phone_number_line);
        passwordLine = findViewById(R.id.password_line);
        // onClick casts this tag to boolean, so it must hold false before the first tap on the
        // visibility icon.
        ivVisiblePassword.setTag(false);
        User loginedUser = AppLib.getInstance().userMgr.getUser();
        if (loginedUser != null) {
            // Names that start with any of the five listed prefixes are skipped, so the fields
            // stay empty and the account field keeps focus.
            if (loginedUser.loginName != null &&
                    !loginedUser.loginName.startsWith("wechat-") &&
                    !loginedUser.loginName.startsWith("weibo-") &&
                    !loginedUser.loginName.startsWith("twitter-") &&
                    !loginedUser.loginName.startsWith("instagram-") &&
                    !loginedUser.loginName.startsWith("facebook-") ) {
                // Takes the part after the first dash, so "abc-def" gives "def"; "abc-" splits to
                // just ["abc"], which falls back to the whole name.
                if (loginedUser.loginName.contains("-")) {
                    String[] loginName = loginedUser.loginName.split("-");
                    if (loginName.length >= 2) {
                        accountET.setText(loginName[1]);
                    } else {
                        accountET.setText(loginedUser.loginName);
                    }
                } else {
                    accountET.setText(loginedUser.loginName);
                }
                // With the account filled in, focus moves to the password field.
                passwordET.requestFocus();
                String phoneCode = loginedUser.phoneNo;
                if (phoneCode != null) {
                    // Only an exact two-part value is used, e.g. "86-12345" sets code "86" and
                    // replaces the account text with "12345"; any other shape leaves the fields as
                    // set above.
                    String[] t = phoneCode.split(PHONE_CODE_NUM_LINK);
                    if (t.length == 2) {
                        phoneCodeET.setText(t[0]);
                        accountET.setText(t[1]);
                    }
                }
            }
        }
        // The prefilled text is set before the watchers are attached, so it does not trigger them;
        // displayView runs last so its visibility settings win.
        initListener();
        displayView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watchers added in initListener; the null checks cover a create that ended
        // before they were set.
        if (accountET != null && phoneNumberTW != null) {
            accountET.removeTextChangedListener(phoneNumberTW);
        }
        if (passwordET != null && passwordTW != null) {
            passwordET.removeTextChangedListener(passwordTW);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_phone_number:
                accountET.setText("");
                break;
            case R.id.iv_clear_password_number:
                passwordET.setText("");
                break;
            case R.id.iv_password_visible:
                // The tag holds the current visibility state; it is flipped and stored back below.
                boolean isPasswordVisible = (boolean) ivVisiblePassword.getTag();
                isPasswordVisible = !isPasswordVisible;
                // HideReturnsTransformationMethod shows the password as plain text, while
                // PasswordTransformationMethod masks it again.
                passwordET.setTransformationMethod(isPasswordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                ivVisiblePassword.setBackgroundResource(isPasswordVisible ? R.drawable.ic_password_visible : R.drawable.ic_password_invisible);
                ivVisiblePassword.setTag(isPasswordVisible);
                // Moves the cursor to the end of the text after the transformation method is
                // swapped.
                passwordET.setSelection(passwordET.getText().length());
                break;
        }
    }

    /**
     * 设置密码错误状态
     */
    private void setPasswordError(boolean isError, String errorTip) {
        // Both error setters write the same mTvInputError, so whichever runs last decides its text
        // and whether it is visible.
        if (isError) {
            mIsPasswordError = true;
            passwordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(errorTip);
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsPasswordError = false;
            passwordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置手机号错误状态
     */
    private void setPhoneNumberError(boolean isError, String errorTip) {
        // Turns the account underline red and shows the message; the false branch restores the
        // grey line and hides the shared message.
        if (isError) {
            mIsPhoneNumberError = true;
            phoneNumberLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(errorTip);
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsPhoneNumberError = false;
            phoneNumberLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    public void onCallPermission() {
        // Runtime permission checks exist only from API 23; below that it goes straight to
        // getVerifyCode.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> mPermissionList = new ArrayList<>();
            for (String permission : needPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
            // Every permission in needPermissions is already granted, so the code request proceeds
            // without prompting.
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                getVerifyCode();
            } else {//请求权限方法
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                requestPermissions(permissions, 1);
            }
        } else {
            getVerifyCode();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in onCallPermission; an empty permissions array, as
        // with a cancelled request, falls through to the tip.
        if (requestCode == 1 && permissions.length > 0) {
            // At least one granted permission is enough to continue; only when every permission is
            // denied is the tip shown.
            boolean hasPermissionGranted = false;//至少有一个权限被允许
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    hasPermissionGranted = true;
                }
            }
            if (!hasPermissionGranted) {//所有权限都被拒绝
                Toast.makeText(this, R.string.request_permissions_result_tip, Toast.LENGTH_LONG).show();
            } else {
                getVerifyCode();
            }
        } else {
            Toast.makeText(this, R.string.request_permissions_result_tip, Toast.LENGTH_LONG).show();
        }
    }
}
