/*
 * Runs a sign-up screen in which the user enters an email address (in the field named for a phone
 * number), a password and a verification code, accepts the usage policy, and then confirms to
 * build a User that a background task sends to the user manager. Text watchers and focus listeners
 * keep the confirm button's state and the single shared error line in step with the input, and
 * three boolean flags record which field is currently marked wrong. Requesting a code starts a
 * one-second countdown on the resend button, and VerifyCodeTask, RegisterTask and the SMSSDK event
 * handler report back by stopping that countdown or marking a field as wrong. Policy acceptance
 * lives in the static PolicyMgr.isUserClickAuthor, which this screen shares with the policy page
 * it opens with request code 29.
 */
package com.bririrex.app.ui.activity;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends AbsActionbarActivity implements View.OnClickListener{
    private static final String TAG = "RegisterActivity";
    /**
     * Starting value of the resend countdown, shown as {0} in the verify_code_resend string. Each
     * tick decrements before displaying, so the button shows 59 down to 1 and the 60th tick stops
     * the timer.
     */
    private static final int VERIFY_CODE_COUNT = 60;
    private static final String PHONE_CODE_NUM_LINK = "-";

    //短信
    private final static Uri URI = Uri.parse("content://sms/inbox");

    private EditText mEtPhoneNumber;
    private ImageView mBtnClearPhoneNumber;
    /**
     * One error line serves all three fields, so each setXxxError call overwrites its text and
     * visibility.
     */
    private TextView mTvInputError;
    private View mPhoneNumberLine;
    private EditText mEtPassword;
    private ImageView mBtnClearPassword;
    /**
     * Its Boolean tag records whether the password is shown; initViews sets it before any click
     * can unbox it.
     */
    private ImageView mBtnPasswordVisible;
    private View mPasswordLine;
    private EditText mEtVerifyCode;
    private TextView mBtnGetVerifyCode;
    private View mVerifyCodeLine;
    private TextView mBtnConfirm;
    private TextView mTvRegisterTerms;
    /**
     * Last User built by register; checkVerifyCodeSubmit registers this same object again once
     * SMSSDK accepts a submitted code.
     */
    private User mUser;
    /**
     * Non-null only while a countdown runs; startVerifyCodeTimer tests for null to avoid a second
     * schedule, and stopVerifyCodeTimer sets it back to null.
     */
    private VTimer mVerifyCodeCounterTimer;
    /**
     * Null means no waiting dialog is active; showConfirmDialog creates one only in that state.
     */
    private WaitingDialog mWaitingDialog;
    private SmsHandler mSmsHandler;

    //无效的输入提示
    private boolean mIsPhoneNumberError;
    private boolean mIsPasswordError;
    private boolean mIsVerifyCodeError;

    //短信读取
    private CursorLoader mCursorLoader;
    /**
     * onLoadFinished reads only the body column of the first row.
     */
    private static final String[] PROJECTION = {
            "_id",
            "address",
            "body", // 短信内容
            "read" // 是否阅读 0未阅读 1已阅读
    };
    private static final String SORT_ORDER = "_id desc";
    /**
     * Id destroyed in onDestroy; SmsContentObserver passes the literal 0, which is the same
     * loader.
     */
    private static final int CURSOR_LOADER_ID = 0;
    private SmsContentObserver mSmsContentObserver;
    private CheckBox policyCb;//同意使用协议和隐私政策check
    private TextView acceptPolicyTv;//使用协议和隐私政策内容
    /**
     * Views must be looked up first, because initData and initListener dereference them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();
        initData();
        initListener();
    }

    /**
     * Undoes the setup made in onCreate: it removes the watchers, cancels the countdown, destroys
     * the loader and unregisters the SMSSDK handler and the observer, so later callbacks no longer
     * reach this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        dismissConfirmDialog();
        mEtPhoneNumber.removeTextChangedListener(mPhoneNumberTextWatcher);
        mEtPassword.removeTextChangedListener(mPasswordTextWatcher);
        mEtVerifyCode.removeTextChangedListener(mVerifyCodeTextWatcher);
        stopVerifyCodeTimer();

        getLoaderManager().destroyLoader(CURSOR_LOADER_ID);

        if (mSmsHandler != null) {
            SMSSDK.unregisterEventHandler(mSmsHandler);
        }
        if (mSmsContentObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsContentObserver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Touches that no child view consumes reach the activity, so tapping empty space hides the
     * keyboard while a view has focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.account_regist_title));
        }
        mTvInputError = (TextView) findViewById(R.id.tv_input_error);
        mEtPhoneNumber = (EditText) findViewById(R.id.et_login_phone_number);
        mBtnClearPhoneNumber = (ImageView) findViewById(R.id.btn_clear_phone_number);
        mPhoneNumberLine = findViewById(R.id.phone_number_line);
        mEtPassword = (EditText) findViewById(R.id.et_login_password);
        mBtnClearPassword = (ImageView) findViewById(R.id.btn_clear_password);
        mBtnPasswordVisible = (ImageView) findViewById(R.id.btn_password_visible);
        mPasswordLine = findViewById(R.id.password_line);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mBtnGetVerifyCode = (TextView) findViewById(R.id.btn_get_verify_code);
        mVerifyCodeLine = findViewById(R.id.verify_code_line);
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
        mTvRegisterTerms = (TextView) findViewById(R.id.tv_register_terms);
        policyCb = findViewById(R.id.checkbox_policy);
        acceptPolicyTv = findViewById(R.id.tv_policy);
        acceptPolicyTv.getPaint().setUnderlineText(true);
        // false means the password starts masked, which matches the first toggle in onClick
        // turning it visible.
        mBtnPasswordVisible.setTag(false);
    }

    private void initData() {
        // The hint asks for an email because phoneNumberValid checks this field with
        // simpleCheckEmail.
        mEtPhoneNumber.setHint(R.string.account_logon_email_hint);

        mSmsHandler = new SmsHandler();
        // Its callbacks post to runOnUiThread before touching views, and onDestroy unregisters it.
        SMSSDK.registerEventHandler(mSmsHandler);
        // The shared static acceptance flag is reset each time the screen is created, so
        // acceptance from an earlier visit is not carried over.
        PolicyMgr.isUserClickAuthor = false;
    }

    private void initListener() {
        mBtnClearPhoneNumber.setOnClickListener(this);
        mBtnClearPassword.setOnClickListener(this);
        mBtnPasswordVisible.setOnClickListener(this);
        mBtnGetVerifyCode.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // Confirm starts unclickable; updateButtonEnable turns clickable and enabled on or off
        // together once the required input is present or gone.
        mBtnConfirm.setClickable(false);
        mTvRegisterTerms.setOnClickListener(this);
        mEtPhoneNumber.addTextChangedListener(mPhoneNumberTextWatcher);
        mEtPhoneNumber.setOnFocusChangeListener(mPhoneNumberFocusListener);
        mEtPassword.addTextChangedListener(mPasswordTextWatcher);
        mEtPassword.setOnFocusChangeListener(mPasswordFocusListener);
        mEtVerifyCode.addTextChangedListener(mVerifyCodeTextWatcher);
        acceptPolicyTv.setOnClickListener(this);
        policyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The check state is part of isInputNoEmpty, so the confirm button is re-evaluated on
            // every change. When the box becomes checked, a task is built whose background step
            // queries the policy and whose post step sets the static flag to true, whatever code
            // the query returns.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateButtonEnable(isInputNoEmpty());
                if(isChecked){
                    new VTask<Object,Integer>(){
                        @Override
                        protected Integer doBackground(Object param) {
                            return AppLib.getInstance().userMgr.queryPolicy();
                        }

                        @Override
                        protected void doPost(Integer integer) {
                            PolicyMgr.isUserClickAuthor = true;
                        }
                    };
                }
            }
        });
    }

    /**
     * Both the terms label and the policy label lead to terms(). The visibility toggle flips the
     * tag: HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks
     * it. The icon and tag follow, and the caret is then put back at the end of the password.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_phone_number:

                mEtPhoneNumber.setText("");
                break;
            case R.id.btn_clear_password:

                mEtPassword.setText("");
                break;
            case R.id.btn_password_visible:

                boolean visible = !(Boolean) mBtnPasswordVisible.getTag();
                TransformationMethod method = visible ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance();
                mEtPassword.setTransformationMethod(method);
                mBtnPasswordVisible.setBackgroundResource(visible ?
                        R.drawable.ic_password_visible : R.drawable.ic_password_invisible);
                mBtnPasswordVisible.setTag(visible);
                mEtPassword.setSelection(mEtPassword.getText().length());
                break;
            case R.id.btn_get_verify_code:

                verifyCode();
                break;
            case R.id.btn_confirm:

                register();
                break;
            case R.id.tv_register_terms:

                terms();
                break;
            case R.id.tv_policy:
                terms();
                break;
        }
    }

    //是否已经点击了使用协议和隐私政策
    private void updatePolicyView(final boolean isUserClickAuthor){

        // setChecked fires the checkbox listener only when the state actually changes; that
        // listener recomputes the confirm button and, on true, builds the policy query task.
        if(isUserClickAuthor) {
            policyCb.setChecked(true);
        }else{
            policyCb.setChecked(false);
        }

    }

    /**
     * True only when the trimmed address and password are both non-empty and the policy box is
     * checked; the verification code plays no part. A password of three spaces trims to empty and
     * gives false.
     */
    private boolean isInputNoEmpty(){

        String phone = mEtPhoneNumber.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (phone.length() == 0 || password.length() == 0){
            return false;
        }

        if(!policyCb.isChecked()){
            return false;
        }
        return true;

    }

    /**
     * 29 is the request code used in terms(). The policy page's boolean extra, default false,
     * replaces the static flag. With no data the flag keeps the true value that terms() set before
     * opening the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 29){
            if(data != null)
                PolicyMgr.isUserClickAuthor = data.getBooleanExtra("policy_author_resutl", false);
            updatePolicyView(PolicyMgr.isUserClickAuthor);
        }
    }

    //点击阅读协议
    private void terms() {

        // Acts as a toggle. If the flag is already set, a tap withdraws acceptance and unchecks
        // the box. Otherwise the flag is set and the policy page opens, using the cached
        // PolicyInfo when there is one or running a query first.
        hideSoftInput();

        if(PolicyMgr.isUserClickAuthor) {
            PolicyMgr.isUserClickAuthor = false;
            updatePolicyView(false);
        }else {
            PolicyMgr.isUserClickAuthor = true;
            //本地缓存了数据
            PolicyInfo info = PolicyMgr.getNewsPolicyInfo();
            if (info != null) {
                startActivityForResult(PolicyWebActivity.getIntent(this, info.termslink, getString(R.string.about_btn_treaty_text), true), 29);
            } else {
                new VTask<Object, Integer>() {
                    @Override
                    protected Integer doBackground(Object param) {
                        return AppLib.getInstance().userMgr.queryPolicy();
                    }

                    @Override
                    protected void doPost(Integer integer) {
                        // A result of 0 means queryPolicy has filled PolicyMgr, so the info is
                        // read again from there for the terms link; any other code shows the
                        // network error toast.
                        if (integer == 0) {
                            Intent intent = PolicyWebActivity.getIntent(RegisterActivity.this, PolicyMgr.getNewsPolicyInfo().termslink, getString(R.string.about_btn_treaty_text), true);
                            startActivityForResult(intent, 29);
                        } else {
                            VToast.makeLong(R.string.svr_network_err);
                        }
                    }
                };
            }
        }
    }
    /**
     * 输入有效性验证
     * @return true, 输入有效；否则，false
     */
    private boolean phoneNumberValid() {
        // The error flag is raised before checking and cleared only on success, so any early
        // return leaves the field marked.
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        mIsPhoneNumberError = true;
        boolean isNumberError = !StringUtils.simpleCheckEmail(phoneNumber);
        if (isNumberError) {
            setPhoneNumberError(true, getString(R.string.account_email_error));
            return false;
        }
        mIsPhoneNumberError = false;
        return true;
    }

    private boolean passwordValid() {
        String password = mEtPassword.getText().toString().trim();
        mIsPasswordError = true;
        boolean isPasswordNull = StringUtils.isEmpty(password);
        // Accepts 6 to 16 characters after trimming: "abc12" (5) fails and "abcdef" (6) passes.
        boolean isPasswordError = isPasswordNull || password.length() < 6 || password.length() > 16;
        if (isPasswordError) {
            setPasswordError(true);
            return false;
        }
        mIsPasswordError = false;
        return true;
    }

    private boolean verifyCodeValid() {
        String verifyCode = mEtVerifyCode.getText().toString().trim();
        mIsVerifyCodeError = true;
        boolean isCodeNull = StringUtils.isEmpty(verifyCode);
        // Only the length is checked, exactly 4 after trimming, so "12a4" passes while "123" and
        // "12345" fail.
        boolean isCodeError = isCodeNull || verifyCode.length() != 4;
        if (isCodeError) {
            setVerifyCodeError(true);
            return false;
        }
        mIsVerifyCodeError = false;
        return true;
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEtPhoneNumber.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(mEtVerifyCode.getWindowToken(), 0);
    }

    private void startVerifyCodeTimer() {
        // The null check keeps a second tap from scheduling a second counter. The first tick runs
        // at once, then every 1000 ms.
        if (mVerifyCodeCounterTimer == null) {
            mVerifyCodeCounterTimer = new VTimer("verify_code_counter_timer");
            mVerifyCodeCounterTimer.schedule(new VerifyCodeCounterTask(this), 0, 1000);
        }
    }

    private void stopVerifyCodeTimer() {
        // Does nothing when no countdown exists. Otherwise it cancels the timer and restores the
        // button as clickable, with black text and the resend label.
        if (mVerifyCodeCounterTimer != null) {
            mVerifyCodeCounterTimer.cancel();
            mVerifyCodeCounterTimer = null;
            mBtnGetVerifyCode.setClickable(true);
            mBtnGetVerifyCode.setEnabled(true);
            mBtnGetVerifyCode.setTextColor(ContextCompat.getColor(this, R.color.black_full));
            mBtnGetVerifyCode.setText(getString(R.string.resend));
        }
    }

    /**
     *
     * 注册账户
     **/
    private void register() {
        // Only the address and the password are validated here. The entered address becomes
        // loginName and nickName, and the code field's text goes into vcode as typed.
        hideSoftInput();

        if (!phoneNumberValid()) return;
        if (!passwordValid()) return;

        String verifyCode = mEtVerifyCode.getText().toString().trim();

        User user = new User();
        user.phoneNo = "";
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        user.email = phoneNumber;
        user.loginName = phoneNumber;
        user.nickName = phoneNumber;
        user.email = "";
        user.plainPassword = mEtPassword.getText().toString().trim();
        user.language = LanguageMgr.getAppLanStr();
        user.vcode = verifyCode;

        // The dialog opens before the task starts; RegisterTask.onPreExecute calls
        // showConfirmDialog again, which finds the dialog non-null and does nothing.
        mUser = user;
        showConfirmDialog();
        registerAndLogin(mUser);
    }

    private void verifyCode() {
        // The button is disabled before the task runs. VerifyCodeTask.onPreExecute starts the
        // countdown, and stopVerifyCodeTimer re-enables the button when the countdown ends or a
        // request fails.
        if (!phoneNumberValid()) return;

        mBtnGetVerifyCode.setClickable(false);
        mBtnGetVerifyCode.setEnabled(false);
        mBtnGetVerifyCode.setTextColor(ContextCompat.getColor(this, R.color.color_afafaf));
        SystemUtils.asyncTaskExec(new VerifyCodeTask(this));
    }

    /* 注册并登录 */
    private void registerAndLogin(User user) {
        // Also reached from checkVerifyCodeSubmit, which passes the stored mUser once SMSSDK
        // accepts the submitted code.
        SystemUtils.asyncTaskExec(new RegisterTask(this, user));
    }

    private void checkVerifyCodeGet(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1: SMS SDK request completed
                if (result != -1) {
                    // Any result other than -1 ends the countdown. A Throwable's message is parsed
                    // as JSON for its "status" field. If parsing throws, status stays -1, and the
                    // finally block still calls handleVerifyStatus, which then shows the default
                    // failure toast. A missing field gives 0 from optInt, with the same outcome.
                    stopVerifyCodeTimer();
                    if (data != null && data instanceof Throwable) {
                        int status = -1;
                        try {
                            Throwable throwable = (Throwable) data;
                            JSONObject object = new JSONObject(throwable.getMessage());
                            status = object.optInt("status");
                            VLog.v(TAG, "verify status = " + status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            handleVerifyStatus(status);
                        }
                    }
                }
            }
        });
    }

    private void checkVerifyCodeSubmit(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1: SMS SDK request completed
                if (result == -1) {
                    // On success the countdown stops and the stored user is registered; on failure
                    // the waiting dialog closes and the code field is marked wrong.
                    stopVerifyCodeTimer();
                    registerAndLogin(mUser);
                } else {
                    if (data != null && data instanceof Throwable) {
                        VLog.e(TAG, (Throwable) data);
                    }
                    dismissConfirmDialog();
                    setVerifyCodeError(true);
                }
            }
        });
    }

    /**
     * Each listed status shows the verify_frequently toast. Every other value, including -1 from a
     * failed parse, shows account_vcode_falied.
     */
    private void handleVerifyStatus(int status) {
        switch (status) {
            case 462:
            case 463:
            case 464:
            case 465:
            case 467:
            case 472:
            case 477:
                VToast.makeLong(R.string.verify_frequently);
                break;
            default:
                VToast.makeLong(R.string.account_vcode_falied);
                break;
        }
    }

    /**
     * The reference is cleared even when the dialog was already closed, so showConfirmDialog can
     * create a new one.
     */
    private void dismissConfirmDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
        mWaitingDialog = null;
    }

    private void showConfirmDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_waiting));
            mWaitingDialog.show(60);
        }
    }

    /**
     * Resets only the fields whose flag is set. The focus listeners call it before re-validating,
     * so the error line reflects only the latest check.
     */
    private void clearError() {
        if (mIsPhoneNumberError) {
            setPhoneNumberError(false, null);
        }
        if (mIsPasswordError) {
            setPasswordError(false);
        }
        if (mIsVerifyCodeError) {
            setVerifyCodeError(false);
        }
    }

    /**
     * The flag mirrors what is drawn: an error gives a red underline and a visible message;
     * clearing it gives a grey underline and hides the message.
     */
    private void setPhoneNumberError(boolean error, String message) {
        if (error) {
            mIsPhoneNumberError = true;
            mPhoneNumberLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(message);
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsPhoneNumberError = false;
            mPhoneNumberLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    private void setPasswordError(boolean error) {
        if (error) {
            mIsPasswordError = true;
            mPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(getString(R.string.login_password_error));
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsPasswordError = false;
            mPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    private void setVerifyCodeError(boolean error) {
        if (error) {
            mIsVerifyCodeError = true;
            mVerifyCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(getString(R.string.login_verify_code_error));
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsVerifyCodeError = false;
            mVerifyCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only when clickable and enabled both disagree with the target, so a keystroke that
     * keeps the same state leaves colour and background untouched. For example, a button that is
     * already enabled ignores enable=true.
     */
    private void updateButtonEnable(boolean enable) {
        if (enable) {
            if (!mBtnConfirm.isClickable() && !mBtnConfirm.isEnabled()) {
                mBtnConfirm.setTextColor(getResources().getColorStateList(R.color.textcolor_sel_comm_btn));
                mBtnConfirm.setBackgroundResource(R.drawable.login_button_selector);
                mBtnConfirm.setClickable(true);
                mBtnConfirm.setEnabled(true);
            }
        } else {
            if (mBtnConfirm.isClickable() && mBtnConfirm.isEnabled()) {
                mBtnConfirm.setTextColor(ContextCompat.getColor(this, R.color.color_afafaf));
                mBtnConfirm.setBackgroundResource(R.drawable.login_button_unable);
                mBtnConfirm.setClickable(false);
                mBtnConfirm.setEnabled(false);
            }
        }
    }

    private final TextWatcher mPhoneNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke recomputes whether confirm may be pressed.
            updateButtonEnable(isInputNoEmpty());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the field holds text, and the visibility checks
            // avoid redundant setVisibility calls.
            if (s.length() > 0) {
                if (mBtnClearPhoneNumber.getVisibility() != View.VISIBLE) {
                    mBtnClearPhoneNumber.setVisibility(View.VISIBLE);
                }
            } else {
                if (mBtnClearPhoneNumber.getVisibility() != View.GONE) {
                    mBtnClearPhoneNumber.setVisibility(View.GONE);
                }
            }
        }
    };

    private final View.OnFocusChangeListener mPhoneNumberFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When focus leaves the field, all error markings are cleared first, then only this
            // field is re-validated.
            if (!hasFocus) {
                clearError();
                phoneNumberValid();
            }
        }
    };

    private final TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateButtonEnable(isInputNoEmpty());
            // Typing into the password field clears its error marking right away.
            if (mIsPasswordError) setPasswordError(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button and the visibility toggle appear and disappear together with the
            // password text.
            if (s.length() > 0) {
                if (mBtnClearPassword.getVisibility() != View.VISIBLE) {
                    mBtnClearPassword.setVisibility(View.VISIBLE);
                }
                if (mBtnPasswordVisible.getVisibility() != View.VISIBLE) {
                    mBtnPasswordVisible.setVisibility(View.VISIBLE);
                }
            } else {
                if (mBtnClearPassword.getVisibility() != View.GONE) {
                    mBtnClearPassword.setVisibility(View.GONE);
                }
                if (mBtnPasswordVisible.getVisibility() != View.GONE) {
                    mBtnPasswordVisible.setVisibility(View.GONE);
                }
            }
        }
    };

    private final View.OnFocusChangeListener mPasswordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                clearError();
                passwordValid();
            }
        }
    };

    private final TextWatcher mVerifyCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateButtonEnable(isInputNoEmpty());
            // Typing into the code field clears its error marking right away.
            if (mIsVerifyCodeError) setVerifyCodeError(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final View.OnFocusChangeListener mVerifyCodeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                clearError();
                verifyCodeValid();
            }
        }
    };

    private static final class VerifyCodeCounterTask extends WeakTimerTask<RegisterActivity> {
        /**
         * Each timer start builds a new task, so every countdown begins at 60 again.
         */
        private int count = VERIFY_CODE_COUNT;

        VerifyCodeCounterTask(RegisterActivity registerActivity) {
            super(registerActivity);
        }

        @Override
        protected void onTick(final RegisterActivity registerActivity) {
            registerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (--count > 0) {
                        registerActivity.mBtnGetVerifyCode.setText(MessageFormat.format(registerActivity.getString(R.string.verify_code_resend), count));
                    } else {
                        registerActivity.stopVerifyCodeTimer();
                    }
                }
            });
        }
    }

    private static final class VerifyCodeTask extends WAysnTask<RegisterActivity> {
        private String phoneCode;
        private String phoneNumber;

        VerifyCodeTask(RegisterActivity registerActivity) {
            super(registerActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RegisterActivity activity = getT();
            if (activity != null) {
                activity.startVerifyCodeTimer();
                phoneNumber = activity.mEtPhoneNumber.getText().toString().trim();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // A non-zero Integer result stops the countdown and shows the failure toast; 0 leaves
            // the countdown running.
            if (result != null && result instanceof Integer && (Integer) result != 0) {
                RegisterActivity activity = getT();
                if (activity != null) activity.stopVerifyCodeTimer();
                VToast.makeLong(R.string.account_vcode_falied);
            }
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // With a non-empty phoneCode the request goes through SMSSDK and 0 is returned.
            // Otherwise the user manager requests a code for the entered address, and its result
            // code is returned.
            if (!StringUtils.isEmpty(phoneCode)) {
                SMSSDK.getVerificationCode(phoneCode, phoneNumber);
            } else {
                return AppLib.getInstance().userMgr.requestVertifyCode(phoneNumber);
            }
            return 0;
        }
    }

     private final class SmsHandler extends EventHandler {
        @Override
        public void afterEvent(int event, final int result, final Object data) {
            super.afterEvent(event, result, data);
            switch (event) {
                // get verification code
                case 2:
                    checkVerifyCodeGet(result, data);
                    break;
                // submit verification code
                case 3:
                    checkVerifyCodeSubmit(result, data);
                    break;
                case 457:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopVerifyCodeTimer();
                            setPhoneNumberError(true, getString(R.string.phone_code_or_number_error));
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private final class LoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A single CursorLoader is cached in the field and returned for every id.
            if (mCursorLoader == null) {
                mCursorLoader = new CursorLoader(RegisterActivity.this, URI, PROJECTION, null, null, SORT_ORDER);
            }
            return mCursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            //填充数据
            if (cursor != null && cursor.getCount() > 0) {
                // moveToNext moves from before the first row onto the first one, which SORT_ORDER
                // makes the newest message. Its body is scanned for a code.
                ContentValues values = new ContentValues();
                values.put("read", "1");
                cursor.moveToNext();
                String smsBody = cursor.getString(cursor.getColumnIndex("body"));

                VLog.v(TAG, "sms received");

                String dynamicPassword = getDynamicPassword(smsBody);
                // When a code is found it fills the code field and takes focus. If setSelection
                // throws, focus is cleared instead.
                if (!StringUtils.isEmpty(dynamicPassword)) {
                    mEtVerifyCode.setText(dynamicPassword);
                    //光标获取焦点
                    mEtVerifyCode.setFocusable(true);
                    mEtVerifyCode.setFocusableInTouchMode(true);
                    mEtVerifyCode.requestFocus();
                    try{
                        mEtVerifyCode.setSelection(dynamicPassword.length());//将光标移至文字末尾
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                        mEtVerifyCode.clearFocus();
                    }

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        /**
         * Finds each run of digits and dots and keeps the last one that is exactly 4 characters
         * long. For "ref 12.5 code 4821" the runs are "12.5" and "4821", both of length 4, so the
         * result is "4821". For an empty body or no match the result is "".
         */
        private String getDynamicPassword(String sms) {
            if (StringUtils.isEmpty(sms)) return "";
            String dynamicPassword = "";
            String regEx = "[0-9\\.]+";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(sms);
            boolean result = matcher.find();
            while (result) {
                if (matcher.group().length() == 4) {
                    dynamicPassword = matcher.group();
                }
                result = matcher.find();
            }
            return dynamicPassword;
        }
    }

    /**
     * 监听短信变化的定义
     */
    private final class SmsContentObserver extends ContentObserver {

        /**
         * No Handler is passed to the superclass.
         */
        protected SmsContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every content change calls initLoader with id 0. Once that loader exists,
            // LoaderManager reuses it instead of creating a new one.
            super.onChange(selfChange);
            getLoaderManager().initLoader(0, null, new LoaderCallback());
        }
    }


    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * The background step calls registerUserByEmail. After it finishes, the dialog closes first.
     * Then 0 shows the activation toast, opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
     * finishes this screen; 65537 marks the address field with login_phone_number_exist; 65539
     * marks the code field; any other Integer shows the generic failure toast. A non-Integer
     * result shows nothing.
     */
    private final class RegisterTask extends WAysnTask<RegisterActivity>{
        private User user;

        RegisterTask(RegisterActivity activity, User user) {
            super(activity);
            this.user = user;
        }

        @Override
        protected void onPostExecute(Object result) {
            RegisterActivity registerActivity = getT();
            registerActivity.dismissConfirmDialog();

            if (result != null && result instanceof Integer) {
                Integer code = (Integer) result;
                if (code == 0) {
                    VToast.makeLong(R.string.account_email_to_active);
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (65537 == code) {
                    registerActivity.setPhoneNumberError(true, registerActivity.getString(R.string.login_phone_number_exist));
                } else if (65539 == code) {
                    registerActivity.setVerifyCodeError(true);
                } else {
                    VToast.makeLong(R.string.account_regist_failed);
                }
            }
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return AppLib.getInstance().userMgr.registerUserByEmail(user);
        }

        @Override
        protected void onPreExecute() {
            // Shows the waiting dialog if register has not already shown one.
            super.onPreExecute();
            if(getT() != null)
                ((RegisterActivity)getT()).showConfirmDialog();
        }
    }
}
