/*
 * Runs a login screen that signs a user in with an email-style account name and password, or
 * through Weibo, WeChat or Facebook authorization. onCreate builds the views, then wires
 * listeners, then fills in the last saved account, in that order, because restoring text must
 * already fire the watchers that drive the button and clear icons. Typing drives validation, the
 * one shared error label and the login button's state. A click first waits for an internet
 * connection, then runs the chosen flow on a background task behind a waiting dialog. The screen
 * closes when a login succeeds, when the user manager posts message 655361, or when it resumes
 * already logged on, unless mIsJumpIntro keeps it open.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.ThridAuthInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.logonshare.VFacebookMgr;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.WechatUtil;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one handler, onClick, serves the register, forgot-password, login
 * and three third-party buttons. The phone-code field, the clear buttons, the visibility toggle
 * and the terms link use lambdas instead, so they bypass onClick's connection check.
 */
public class LoginActivity extends AbsActionbarActivity implements View.OnClickListener {
    //登录账号
    private EditText mEtPhoneNumber, mEtPassword, mEtPhoneCode;
    /**
     * The two error flags record whether each field is currently showing its error, so clearError
     * and the watchers reset only a flagged field. mIsJumpIntro comes from the isJumpIntro intent
     * extra; when true it keeps the screen open on the auto-close paths and sends a successful
     * password login to MainActivity.
     */
    private boolean mIsPhoneNumberError, mIsPasswordError, mIsJumpIntro;

    //错误提示
    private TextView mTvInputError;
    //登录按钮
    private TextView mBtnLogin, mBtnRegister, mBtnForgetPassword, mTvLoginTerms;
    //第三方登录
    private ViewGroup mThirdAutoLayout;
    /**
     * Created fresh by each weiBoLogin call and null until then, which is how onActivityResult
     * decides whether to forward results to it.
     */
    private IWBAPI wbApi;
    public static final String EXTRAS_LOGIN_CALL_BACK_KEY="extras_login_call_back_key";
    /**
     * Read from the intent extra; handed to ServerUiUtils.onLogonDo when the login message arrives
     * and to onLogonCancel in onDestroy.
     */
    private String mLoginCallbackKey;
    private final static String TAG = "LoginActivity";
    //登录相关
    private WaitingDialog mWaitingDialog;
    //其他登录方式
    private ImageView mBtnLoginFacebook;
    private ImageView mBtnLoginWeiBo;
    /**
     * App key, redirect URL and scope are loaded from string resources in initData; the key is
     * also sent as the source parameter of the user-info request.
     */
    private String SINA_WEIBO_APP_KEY;
    private String SINA_WEIBO_REDIRECT_URL;
    private String SINA_WEIBO_SCOPE;
    private ImageView mBtnLoginWeChat;//微信登录
    private WechatUtil mWeChatUtils;//微信登录授权
    //账号
    private View mPhoneNumberLine, mPasswordLine;
    /**
     * Flipped by the eye button; false means the password field uses the password input variation.
     */
    private boolean mIsPasswordVisible;
    //清空内容
    private ImageView mBtnClearPhoneNumber, mBtnClearPassword, mBtnPasswordVisible;
    //手机区号与号码的连接符
    private static final String PHONE_CODE_NUM_LINK = "-";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must run first because both later steps use the view fields; initListener
        // precedes initData so text set while restoring the last account fires the watchers.
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        dismissLoginDialog();
        mEtPhoneNumber.removeTextChangedListener(mPhoneNumberTextWatcher);
        mEtPassword.removeTextChangedListener(mPasswordTextWatcher);
        // Reports cancellation for the callback key. After msgArrival has handled the login
        // message the key is already null here, so the key passed to onLogonDo is not also passed
        // to onLogonCancel.
        ServerUiUtils.onLogonCancel(mLoginCallbackKey);
        // Balances the register call in initListener so message 655361 is no longer delivered to
        // this activity after it is destroyed.
        AppLib.getInstance().userMgr.unRegister(655361, this);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity's onTouchEvent only receives touches that no view consumed, so tapping
        // empty space dismisses the keyboard while something has focus.
        if (getCurrentFocus() != null) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("");
        }

        mTvInputError = findViewById(R.id.tv_input_error);
        //手机号码
        mEtPhoneCode = findViewById(R.id.et_phone_code);
        mEtPhoneNumber = findViewById(R.id.et_login_phone_number);
        mBtnClearPhoneNumber = findViewById(R.id.btn_clear_phone_number);
        mPhoneNumberLine = findViewById(R.id.phone_number_line);
        //密码
        mEtPassword = findViewById(R.id.et_login_password);
        mBtnClearPassword = findViewById(R.id.btn_clear_password);
        mBtnPasswordVisible = findViewById(R.id.btn_password_visible);
        mPasswordLine = findViewById(R.id.password_line);
        //注册
        mBtnRegister = findViewById(R.id.btn_login_register);
        //忘记密码
        mBtnForgetPassword = findViewById(R.id.btn_forget_password);
        //登录
        mBtnLogin = findViewById(R.id.btn_login);

        mThirdAutoLayout = findViewById(R.id.third_auth_layout);
        mBtnLoginWeiBo = findViewById(R.id.btn_login_weibo);//微博登录
        mBtnLoginWeChat = findViewById(R.id.btn_login_wechat);//微信登录
        mTvLoginTerms = findViewById(R.id.tv_login_terms);
        mBtnLoginFacebook = findViewById(R.id.btn_login_facebook);
    }

    /**
     * 初始化数据，并填入上次登录的账号信息
     */
    private void initData() {
        // The account field is hinted and validated as an email address, whatever the phone-number
        // field names suggest.
        mEtPhoneNumber.setHint(R.string.account_logon_email_hint);
        //禁用登录按钮
        mBtnLogin.setClickable(false);
        //登录成功后是否跳转到主页面
        mIsJumpIntro = getIntent().getBooleanExtra("isJumpIntro", false);
        //ui的回调key
        mLoginCallbackKey = getIntent().getStringExtra(EXTRAS_LOGIN_CALL_BACK_KEY);

        //如果不支持第三方登录，隐藏第三方登录
        if(!LanguageSupportChecker.isSupportThirdAuth(null)){
            mThirdAutoLayout.setVisibility(View.GONE);
        }
        SINA_WEIBO_APP_KEY = getString(R.string.vyou_sina_weibo_app_key);
        SINA_WEIBO_REDIRECT_URL = getString(R.string.vyou_sina_weibo_redirect_url);
        SINA_WEIBO_SCOPE = getString(R.string.vyou_sina_weibo_scope);
        //第三方微信
        mWeChatUtils = new WechatUtil();

        User mUser = AppLib.getInstance().userMgr.getUser();
        // Restores only accounts with a login name, skipping names with the wechat-, weibo-,
        // twitter-, instagram- or facebook- prefixes, so third-party accounts are never placed in
        // the password form.
        if (mUser != null && !StringUtils.isEmpty(mUser.loginName) && !mUser.loginName.startsWith("wechat-")
                && !mUser.loginName.startsWith("weibo-") && !mUser.loginName.startsWith("twitter-")
                && !mUser.loginName.startsWith("instagram-") && !mUser.loginName.startsWith("facebook-")) {
            // An email name is restored whole. Otherwise a name containing the dash is split and
            // its second piece is used: for example "+1-5550100" fills 5550100, and "a-b-c" fills
            // b.
            if (StringUtils.simpleCheckEmail(mUser.loginName)) {
                fillAccountInfo(mUser.loginName, mUser.plainPassword);
            }else if (mUser.loginName.contains(PHONE_CODE_NUM_LINK)) {
                String[] loginNameArray = mUser.loginName.split(PHONE_CODE_NUM_LINK);
                if (loginNameArray.length >= 2) {
                    fillAccountInfo(loginNameArray[1], mUser.plainPassword);
                }
            }
            //取得手机号，没有则使用登录名
            String loginPhone = mUser.phoneNo;
            // This second pass prefers phoneNo over the login name. For "+1-5550100" it sets the
            // code field to +1 and the number field to 5550100 again. A value that splits into
            // anything other than two pieces, such as a plain email, only moves focus to the
            // account field.
            if (StringUtils.isEmpty(loginPhone)) {
                loginPhone = mUser.loginName;
            }
            if (!StringUtils.isEmpty(loginPhone)) {
                String[] loginArray = loginPhone.split(PHONE_CODE_NUM_LINK);
                if (loginArray.length == 2) {
                    mEtPhoneCode.setText(loginArray[0]);
                    mEtPhoneNumber.setText(loginArray[1]);
                    if (!StringUtils.isEmpty(mUser.plainPassword)) {
                        mEtPassword.setText(mUser.plainPassword);
                        try {
                            // setSelection throws IndexOutOfBoundsException when the offset is
                            // beyond the field's current text; the catch drops focus instead of
                            // crashing.
                            mEtPassword.setSelection(mUser.plainPassword.length());
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            mEtPassword.clearFocus();
                        }
                    } else {
                        mEtPassword.requestFocus();
                    }
                } else {
                    mEtPhoneNumber.requestFocus();
                }
                // Forces the button on after the watchers have run, even when the password field
                // was left empty.
                updateButtonEnable(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If some other path has logged the user on by the time this screen resumes, it confirms
        // with a toast and closes, unless mIsJumpIntro keeps it open.
        if (AppLib.getInstance().userMgr.isLogon()) {
            if (!mIsJumpIntro) {
                VToast.makeLong(R.string.account_logon_ok);
                LoginActivity.this.finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        /* 返回登录页面时已登录，则关闭登录页面*/
        User mUser = AppLib.getInstance().userMgr.getUser();
        // Same auto-close check, but through the stored user's isLogon flag and without the toast.
        if (mUser != null && mUser.isLogon) {
            if (!mIsJumpIntro) {
                LoginActivity.this.finish();
            }
        }
    }

    private void initListener() {
        // The phone-code picker uses request code 0, which onActivityResult matches.
        mEtPhoneCode.setOnClickListener(view -> choosePhoneCode());

        mBtnClearPhoneNumber.setOnClickListener(view -> mEtPhoneNumber.setText(""));

        mBtnClearPassword.setOnClickListener(view -> mEtPassword.setText(""));

        //密码可见性
        mBtnPasswordVisible.setOnClickListener(view -> {
            mIsPasswordVisible = !mIsPasswordVisible;
            // Visible mode uses the plain text class; hidden mode adds the password variation.
            int pwdInputStyle = (mIsPasswordVisible) ? InputType.TYPE_CLASS_TEXT :
                    (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtPassword.setInputType(pwdInputStyle);
            mBtnPasswordVisible.setBackgroundResource(
                    mIsPasswordVisible ? R.drawable.ic_password_visible : R.drawable.ic_password_invisible);
            // Keeps the cursor at the end of the text after the input type switch.
            mEtPassword.setSelection(mEtPassword.getText().length());
        });
        mBtnRegister.setOnClickListener(this);
        mBtnForgetPassword.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnLoginWeiBo.setOnClickListener(this);
        mBtnLoginWeChat.setOnClickListener(this);
        // The terms link uses its own lambda, so it opens without onClick's internet-connection
        // gate.
        mTvLoginTerms.setOnClickListener(v -> terms());
        mBtnLoginFacebook.setOnClickListener(this);

        mEtPhoneNumber.addTextChangedListener(mPhoneNumberTextWatcher);
        mEtPhoneNumber.setOnFocusChangeListener(mPhoneNumberFocusListener);

        mEtPassword.addTextChangedListener(mPasswordTextWatcher);
        mEtPassword.setOnFocusChangeListener(mPasswordFocusListener);

        // Subscribes to message 655361 so msgArrival can close the screen; onDestroy unregisters.
        AppLib.getInstance().userMgr.register(655361, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home/up reports RESULT_CANCELED to the caller before closing.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View view) {
        // Every button routed here needs the network. Without a connection, a waiting dialog is
        // shown and a connect task is started. On success the same view is passed back through
        // onClick, so the tapped action runs then; on failure a network-error toast appears.
        // Either way the dialog is dismissed.
        if (!netMgr.isInternetConnected()) {
            WaitingDialog.createGeneralDialog(
                    this, getString(R.string.comm_con_wait_internet_switch)).show(50);
            netMgr.startInternetConnectTask(new NetworkConnectListener() {
                @Override
                public boolean onPreConn(boolean connected, boolean canceled) {
                    return false;
                }
                @Override
                public void onConnectResult(boolean connected, boolean canceled) {
                    if (connected) {
                        LoginActivity.this.onClick(view);
                    } else {
                        VToast.makeShort(R.string.svr_network_err);
                    }
                    WaitingDialog.dismissGeneralDialog();
                }
                @Override
                public boolean onConnecting() {
                    // Reports true once the activity is no longer shown; netMgr decides what to do
                    // with that.
                    return !isActivityShow();
                }
                @Override
                public void onException(int state) {}
            });
            return;
        }
        switch (view.getId()) {
            case R.id.btn_forget_password://忘记密码页面
                forgetPassword();
                break;
            case R.id.btn_login_register://注册
                register();
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.btn_login_facebook://facebook登录
                facebookLogin();
                break;
            case R.id.btn_login_weibo:
                weiBoLogin();
                break;
            case R.id.btn_login_wechat:
                weChatLogin();
                break;
            default:
                break;
        }
    }

    private void forgetPassword() {
        hideSoftInput();
        Intent intent = new Intent(this, SignResetActivity.class);
        startActivity(intent);
    }

    private void choosePhoneCode() {
        hideSoftInput();
        Intent intent = new Intent(this, ChoosePhoneCodeActivity.class);
        startActivityForResult(intent, 0);
    }

    private void register() {
        hideSoftInput();
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    //第三方登录，facebook登录
    private void facebookLogin() {
        // Unlike the other flows this does not hide the keyboard first; its result comes back
        // through onActivityResult, which always forwards to VFacebookMgr.
        VFacebookMgr.getInstance().doLogin();
    }

    //第三方登录，微信登录
    private void weChatLogin() {
        hideSoftInput();
        // Requests a WeChat login code only when the app is installed; otherwise a toast explains
        // why nothing happens.
        if (mWeChatUtils.isWxInstalled()) {
            mWeChatUtils.questCode(WechatUtil.REQUEST_CODE_LOGON);
        } else {
            VToast.makeLong(R.string.third_auth_wx_no_install);
        }
    }

    //第三方登录，微博登录
    private void weiBoLogin() {
        hideSoftInput();
        // A new API object is created and registered on every tap; the authorize result returns
        // via onActivityResult and lands in AuthListener.
        wbApi = WBAPIFactory.createWBAPI(this);
        AuthInfo authInfo = new AuthInfo(this, SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL, SINA_WEIBO_SCOPE);

        wbApi.registerApp(this,authInfo);
        wbApi.authorize(this, new AuthListener());
    }

    @Override
    public boolean msgArrival(int what, Object arg) {
        // Only message 655361 is acted on, and only when mIsJumpIntro is false. The closing work
        // is posted with runOnUiThread so the UI calls happen on the main thread regardless of the
        // caller.
        if(what == 655361){
            if(!mIsJumpIntro){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ServerUiUtils.onLogonDo(mLoginCallbackKey);
                        // Nulled before finish so onDestroy does not also report this key as
                        // cancelled.
                        mLoginCallbackKey=null;
                        LoginActivity.this.finish();
                    }
                });

            }
        }
        // Every message, handled or not, is still passed to the base class.
        return super.msgArrival(what, arg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the phone-code chooser. An empty code clears the field; otherwise it
        // is shown with a leading plus, so 86 becomes +86.
        if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
            String phoneCode = data.getStringExtra("key_phone_code");
            mEtPhoneCode.setText(StringUtils.isEmpty(phoneCode) ? "" : ("+" + phoneCode));
        }
        // The Weibo callback is forwarded only after weiBoLogin has created wbApi, while Facebook
        // receives every result, including request code 0.
        if (wbApi != null) {
            wbApi.authorizeCallback(this, requestCode, resultCode, data);
        }
        //返回的facebook参数
        VFacebookMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private boolean isValid() {
        // Short-circuits: when the account is invalid the password is not checked, so only the
        // account error is shown.
        return phoneNumberValid() && passwordValid();
    }

    private boolean phoneNumberValid() {
        boolean isValid;
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        // The account must pass simpleCheckEmail; a failure sets the red underline and puts the
        // email hint in the shared error label.
        if (!StringUtils.isEmpty(phoneNumber) && StringUtils.simpleCheckEmail(phoneNumber)) {
            isValid = true;
            mIsPhoneNumberError = false;
        } else {
            isValid = false;
            setPhoneNumberError(true);
        }
        return isValid;
    }

    private boolean passwordValid() {
        boolean isValid;
        String password = mEtPassword.getText().toString().trim();
        // Requires at least 6 characters after trimming; for example "  abc12 " trims to 5
        // characters and fails.
        if (!StringUtils.isEmpty(password) && password.length() >= 6) {
            isValid = true;
            mIsPasswordError = false;
        } else {
            isValid = false;
            mIsPasswordError = true;
            setPasswordError(true);
        }
        return isValid;
    }


    private void setPhoneNumberError(boolean error) {
        setPhoneNumberError(error, getString(R.string.account_logon_email_hint));
    }

    /**
     * Both error setters write to the one mTvInputError label, so the latest call decides its
     * text. Clearing either field hides the label even if the other field is still flagged.
     */
    private void setPhoneNumberError(boolean error, String msg) {
        if (error) {
            mIsPhoneNumberError = true;
            mPhoneNumberLine.setBackgroundColor(ContextCompat.
                    getColor(this, R.color.color_e60a14));
            mTvInputError.setText(msg);
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsPhoneNumberError = false;
            mPhoneNumberLine.setBackgroundColor(ContextCompat
                    .getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    private void setPasswordError(boolean error) {
        setPasswordError(error, getString(R.string.login_password_error));
    }

    private void setPasswordError(boolean error, String msg) {
        if (error) {
            mIsPasswordError = true;
            mPasswordLine.setBackgroundColor(ContextCompat.
                    getColor(this, R.color.color_e60a14));
            mTvInputError.setText(msg);
            mTvInputError.setVisibility(View.VISIBLE);

        } else {
            mIsPasswordError = false;
            mPasswordLine.setBackgroundColor(ContextCompat
                    .getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets only the fields whose flag is set, leaving unflagged underlines untouched.
     */
    private void clearError() {
        if (mIsPhoneNumberError) {
            setPhoneNumberError(false);
        }
        if (mIsPasswordError) {
            setPasswordError(false);
        }
    }

    /**
     * Checks only that both trimmed fields are non-empty; the format rules are left to isValid at
     * login time.
     */
    private boolean isInputNoEmpty() {
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        return phoneNumber.length() != 0 && password.length() != 0;
    }

    /**
     * Changes the button only when both its clickable and enabled flags show the opposite state,
     * so repeated calls with the same value do nothing and the styling is not reapplied on every
     * keystroke.
     */
    private void updateButtonEnable(boolean isEnable) {
        if (isEnable) {
            if (!mBtnLogin.isClickable() && !mBtnLogin.isEnabled()) {
                mBtnLogin.setTextColor(
                        getResources().getColorStateList(R.color.textcolor_sel_comm_btn));
                mBtnLogin.setBackgroundResource(R.drawable.login_button_selector);
                mBtnLogin.setClickable(true);
                mBtnLogin.setEnabled(true);
            }
        } else if (mBtnLogin.isClickable() && mBtnLogin.isEnabled()) {
            mBtnLogin.setTextColor(ContextCompat.getColor(this, R.color.color_afafaf));
            mBtnLogin.setBackgroundResource(R.drawable.login_button_unable);
            mBtnLogin.setClickable(false);
            mBtnLogin.setEnabled(false);
        }
    }

    //隐藏键盘
    private void hideSoftInput() {
        IBinder token = mEtPhoneNumber.getWindowToken();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
        imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
    }

    private void login() {
        hideSoftInput();
        // When validation fails, isValid has already shown the error and nothing else happens.
        // Otherwise a User carrying only the trimmed name and password goes to LoginTask, which
        // shows the waiting dialog.
        if (isValid()) {
            User user = new User();
            user.loginName = mEtPhoneNumber.getText().toString().trim();
            user.plainPassword = mEtPassword.getText().toString().trim();
            SystemUtils.asyncTaskExec(new LoginTask(this, user));
        }
    }

    private void showLoginDialog() {
        mWaitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.account_logon_wait));
        mWaitingDialog.show(20);
    }

    private void dismissLoginDialog() {
        // Only a showing dialog is dismissed and released; otherwise the reference stays until the
        // next showLoginDialog replaces it.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    private void terms() {
        hideSoftInput();
        PolicyInfo policyInfo = PolicyMgr.getNewsPolicyInfo();
        // Opens the cached terms link when a policy is already available.
        if (null != policyInfo) {
            Intent intent = PolicyWebActivity.getIntent(this, policyInfo.termslink,
                    getString(R.string.about_btn_treaty_text), false);
            startActivity(intent);
        } else {
            VTask<Object, Integer> vTask = new VTask<Object, Integer>() {
                @Override
                protected Integer doBackground(Object input) {
                    return AppLib.getInstance().userMgr.queryPolicy();
                }

                @Override
                protected void doPost(Integer result) {
                    if (result == 0) {
                        Intent intent = PolicyWebActivity.getIntent(LoginActivity.this,
                                PolicyMgr.getNewsPolicyInfo().termslink,
                                getString(R.string.about_btn_treaty_text), false);
                        startActivity(intent);
                    } else {
                        VToast.makeLong(R.string.svr_network_err);
                    }
                }
            };
        }
    }

    /**
     * Fills in the account name. If a password is known it is filled in with the cursor at its
     * end; with no password the password field takes focus. Either way the login button is forced
     * on.
     */
    private void fillAccountInfo(String phone, String password) {
        mEtPhoneNumber.setText(phone);
        if (!StringUtils.isEmpty(password)) {
            mEtPassword.setText(password);
            try {
                mEtPassword.setSelection(password.length());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                mEtPassword.clearFocus();
            }
        } else {
            mEtPassword.requestFocus();
        }
        updateButtonEnable(true);
    }

    //用微博用户信息登录自己的服务器
    private void loginSelfServer(String response) {
        //解析用户信息
        try {
            // Receives the user-info JSON from WeiBoAuthTask's background work. optString yields
            // an empty string for absent keys, and gender defaults to "n".
            JSONObject userInfo = new JSONObject(response);
            ThridAuthInfo thridUser = new ThridAuthInfo();

            thridUser.nickName = userInfo.optString("screen_name");
            String gender = userInfo.optString("gender", "n");
            // Both "m" and "f" set sex to 1; any other value, including the default "n", sets 0.
            switch (gender) {
                case "m":
                    thridUser.sex = 1;
                    break;
                case "f":
                    thridUser.sex = 1;
                    break;
                default:
                    thridUser.sex = 0;
                    break;
            }
            thridUser.headImgUrl = userInfo.optString("avatar_large");
            thridUser.uid = userInfo.optString("id");
            thridUser.location = userInfo.optString("location");
            thridUser.des = userInfo.optString("description");

            User user = new User();
            // The server login sends only authType 2, uid and the emoji-converted nickname; the
            // remaining profile fields are applied after success.
            user.authType = 2;
            user.uid = thridUser.uid;
            user.nickName = EmojiconHandler.phraseEmoji2Str(VApplication.getContext(), thridUser.nickName);
            // The previous user is captured before logonServer replaces it, so clearLastUserVCache
            // can compare the two.
            User lastUser = AppLib.getInstance().userMgr.getUser();
            // With an empty uid no login is attempted and no message is shown.
            if (!StringUtils.isEmpty(user.uid)) {
                int loginResult = AppLib.getInstance().userMgr.logonServer(user);
                if (loginResult == 0) {
                    User loginUser = AppLib.getInstance().userMgr.getUser();
                    VLog.v(TAG, "third logon success.");
                    VCacheUtil.clearLastUserVCache(loginUser, lastUser);
                    // When the server profile lacks a nickname or a cover, the Weibo profile fills
                    // in the stored user, which is then saved through the avatar update, the DAO
                    // and the manager. Otherwise only the avatar is refreshed, and only when
                    // isAvatarNeedUpdate allows it.
                    if (StringUtils.isEmpty(loginUser.nickName) || StringUtils.isEmpty(loginUser.coverPath)) {
                        user = loginUser;
                        user.authType = 2;
                        user.uid = thridUser.uid;
                        user.nickName = EmojiconHandler.phraseEmoji2Str(this, thridUser.nickName);
                        user.sex = thridUser.sex;
                        user.coverPath = thridUser.headImgUrl;
                        user.location = thridUser.location;
                        user.des = EmojiconHandler.phraseEmoji2Str(this, thridUser.des);
                        AppLib.getInstance().userMgr.updateUserAvatar(user);
                        AppLib.getInstance().userMgr.userDao.update(user);
                        AppLib.getInstance().userMgr.updateUser(user);
                    } else {
                        //只要用户的头像地址不同，就要重新取头像
                        if (isAvatarNeedUpdate(thridUser.headImgUrl, loginUser.coverPath)) {
                            loginUser.coverPath = thridUser.headImgUrl;
                            AppLib.getInstance().userMgr.updateUserAvatar(loginUser, true);
                            AppLib.getInstance().userMgr.updateUser(loginUser);
                        }
                    }
                } else if (65538 == loginResult) {
                    VToast.makeLong(R.string.account_logon_limt_error);
                } else {
                    VLog.v(TAG, "third logon failed.");
                    VToast.makeLong(R.string.account_logon_failed);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; WeiBoAuthTask still returns 0 and closes the dialog.
            VLog.e(TAG, e);
        }
    }

    /**
     * 第三方头像与我的头像是否需要更新,目前只针对新浪头像
     *
     * @param liveAvatar 第三方头像
     * @param myAvatar   我的头像
     */
    private boolean isAvatarNeedUpdate(String liveAvatar, String myAvatar) {
        // True only when both URLs are non-empty, differ ignoring case, and the stored one begins
        // with the fixed Sina image host. A stored avatar from any other host is never replaced,
        // and URLs differing only in letter case count as equal.
        if (!StringUtils.isEmpty(liveAvatar) && !StringUtils.isEmpty(myAvatar) && !liveAvatar.equalsIgnoreCase(myAvatar) && myAvatar.startsWith("http://tp2.sinaimg.cn")) {
            return true;
        }
        return false;
    }

    //微博登录
    private final class AuthListener implements WbAuthListener {

        @Override
        public void onComplete(Oauth2AccessToken token) {
            VLog.d(TAG, "weiBoLogin onComplete");
            // A null token is ignored without any message.
            if (token != null) {
                // 获取用户信息
                SystemUtils.asyncTaskExec(new WeiBoAuthTask(LoginActivity.this, token));
            }
        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK's own error message text.
            VToast.makeShort(e.errorMessage);
        }

        @Override
        public void onCancel() {
            VLog.d(TAG, "weiBoLogin onCancel");
        }
    }

    private static final class LoginTask extends WAysnTask<LoginActivity> {
        private User user;

        LoginTask(LoginActivity loginActivity, User user) {
            super(loginActivity);
            this.user = user;
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            // The previous user is read before requestUpdateSessionAndLogin, so
            // clearLastUserVCache compares the new account with the one that was logged in.
            User oldUser = AppLib.getInstance().userMgr.getUser();
            int result = AppLib.getInstance().userMgr.requestUpdateSessionAndLogin(this.user);
            VCacheUtil.clearLastUserVCache(user, oldUser);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoginActivity loginActivity = getT();
            if (null != loginActivity) {
                loginActivity.showLoginDialog();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Returns before dismissing the dialog when the result is null or not an Integer.
            if (null == o || !(o instanceof Integer)) {
                return;
            }
            Integer result = (Integer) o;
            LoginActivity loginActivity = getT();
            loginActivity.dismissLoginDialog();
            // 0 is success. 65540 marks the account field with the non-existent-email message,
            // 65541 marks the password with the wrong-credentials message, 65543 asks for email
            // activation, 65538 shows the login-limit message, and any other value shows a network
            // error.
            if (result == 0) {
                VToast.makeLong(R.string.account_logon_ok);
                if (loginActivity.mIsJumpIntro) {
                    Intent intent = new Intent(loginActivity, MainActivity.class);
                    // With mIsJumpIntro set, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP
                    // and message 987139 is posted before this screen finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginActivity.startActivity(intent);
                    AppLib.getInstance().userMgr.notifyMessage(987139, null);
                    loginActivity.finish();
                } else {
                    loginActivity.finish();
                }
            } else if (65540 == result) {
                loginActivity.setPhoneNumberError(true, loginActivity.getString(R.string.login_email_non_exist));
            } else if (65541 == result) {
                loginActivity.setPasswordError(true, loginActivity.getString(R.string.login_phone_number_or_password_error));
            } else if (65543 == result) {
                VToast.makeLong(R.string.account_logon_email_to_active);
            } else if (65538 == result) {
                VToast.makeLong(R.string.account_logon_limt_error);
            } else {
                VToast.makeLong(R.string.svr_network_err);
            }
        }
    }

    private static final class WeiBoAuthTask extends WAysnTask<LoginActivity> {
        private final Oauth2AccessToken token;

        WeiBoAuthTask(LoginActivity loginActivity, Oauth2AccessToken token) {
            super(loginActivity);
            this.token = token;
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            // Queries the user-info endpoint with the app key as source, plus the access token and
            // uid. Only a 2xx reply with a non-empty body reaches loginSelfServer. The task
            // returns 0 in every case, so onPostExecute only closes the dialog.
            LoginActivity loginActivity = getT();
            String uid = token.getUid();
            if (!StringUtils.isEmpty(uid)) {
                // 获取用户信息
                Map<String, String> map = new HashMap<>();
                map.put("source", loginActivity.SINA_WEIBO_APP_KEY);
                map.put("access_token", token.getAccessToken());
                map.put("uid", uid);
                String url = HttpRequest.append("https://api.weibo.com/2/users/show.json", map);
                HttpRequest httpRequest = HttpRequest.get(url);
                int code = httpRequest.code();
                // 200 through 299 count as success; a 204 passes this check, but its empty body
                // then stops the login.
                if (code >= 200 && code < 300) {
                    String json = httpRequest.body();
                    if (!StringUtils.isEmpty(json)) {
                        loginActivity.loginSelfServer(json);
                    }
                }
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoginActivity loginActivity = getT();
            if (null != loginActivity) {
                loginActivity.showLoginDialog();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            LoginActivity loginActivity = getT();
            loginActivity.dismissLoginDialog();
        }
    }

    private final TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every password edit recomputes the button state and clears a password error, so the
            // red state disappears as soon as the user types.
            updateButtonEnable(isInputNoEmpty());
            if (mIsPasswordError) {
                setPasswordError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //清空
            if (s.length() > 0) {
                // The clear and show-password buttons are visible only while the field has text,
                // and each is changed only when its visibility differs.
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
            // Leaving the password field clears all errors and rechecks only the password, so the
            // shared label ends up showing the password's error, if any.
            if (!hasFocus) {
                //clear all errors
                clearError();
                passwordValid();
            }
        }
    };

    private final TextWatcher mPhoneNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateButtonEnable(isInputNoEmpty());

            // Unlike the password watcher, this one validates while typing: non-empty text that
            // fails simpleCheckEmail shows the error on each keystroke until it passes, and
            // emptied text clears a flagged error.
            if (s.length() > 0 && !StringUtils.simpleCheckEmail(s.toString())) {
                setPhoneNumberError(true);
            } else if (mIsPhoneNumberError) {
                setPhoneNumberError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // The clear button is shown only while the account field has text.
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
            // Leaving the account field clears all errors and rechecks only the account, so a
            // password error shown earlier is replaced.
            if (!hasFocus) {
                //clear all errors
                clearError();
                phoneNumberValid();
            }
        }
    };
}
