/*
 * Drives a two-step password reset screen. In step one the user enters a phone number and a
 * four-digit code. The code is requested through SMSSDK when VAccountChecker.getCodeStr(false) is
 * non-empty, and through userMgr otherwise, while a countdown keeps the request button disabled.
 * When step one passes, the phone code, number and code go to the host Activity in a Bundle
 * through OnResetPasswordStepListener.onStep, and setParameters later supplies them back together
 * with KEY_RESET_STEP. Step two checks both password fields, then resets the password and logs in
 * on a background task before calling onResetFinish. The validators, text watchers and focus
 * listeners share the per-field error flags and the two error TextViews.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VAccountChecker;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both step layouts are inflated into one view, and mCurrentStep decides which one is shown.
 * setParameters therefore has to run before onActivityCreated, because initViews and initData read
 * the step there. The host Activity must implement OnResetPasswordStepListener, or onAttach
 * throws.
 */
public class ResetPasswordFragment extends AbsTabFragment implements View.OnClickListener {

    /**
     * Keys shared by the Bundle sent to onStep and the Bundle read in setParameters.
     * KEY_PHONE_CODE is also the extra read from the Intent in onActivityResult.
     */
    public static final String KEY_RESET_STEP = "key_reset_step";
    public static final String KEY_PHONE_CODE = "key_phone_code";
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_VERIFY_CODE = "key_verify_code";

    /**
     * Only STEP1 is ever tested. Any other value, including the 0 that Bundle.getInt returns when
     * KEY_RESET_STEP is absent, runs the step-two branches.
     */
    public static final int RESET_PASSWORD_STEP1 = 2;
    public static final int RESET_PASSWORD_STEP2 = 4;

    private static final String TAG = "ResetPasswordFragment";

    /**
     * Start value of the countdown. Each tick decrements before it displays, so the button shows
     * 59 down to 1.
     */
    private static final int VERIFY_CODE_COUNT = 60;
    private static final int CURSOR_LOADER_ID = 0;
    /**
     * The cursor loader queries this inbox to fill in the code from the newest message. Of the
     * projected columns, onLoadFinished reads only "body".
     */
    private static final Uri URI = Uri.parse("content://sms/inbox");
    private static final String[] PROJECTION = new String[]{"_id", "address", "body", "read"};

    //按_id降序排列
    private static final String SORT_ORDER = "_id desc";

    /**
     * Joins the phone code and the number. Step one appends it after the code, and initViews
     * splits user.phoneNo on it.
     */
    private static final String PHONE_CODE_NUM_LINK = "-";

    /**
     * Host callback. onStep receives the step-one Bundle, and onResetFinish is called only when
     * both the reset and the login return 0.
     */
    public interface OnResetPasswordStepListener {

        void onStep(Bundle data);

        void onResetFinish();

    }

    private int mCurrentStep = RESET_PASSWORD_STEP1;

    private View mRootView;
    //重置密码第一步的布局
    private ViewGroup mResetPasswordStep1Layout;
    private TextView mTvStep1InputError;
    private EditText mEtPhoneCode;
    private EditText mEtPhoneNumber;
    private ImageView mBtnClearPhoneNumber;
    private View mPhoneNumberLine;
    private EditText mEtVerifyCode;
    private TextView mBtnGetVerifyCode;
    private View mVerifyCodeLine;
    //重置密码第二步的布局
    private ViewGroup mResetPasswordStep2Layout;
    private TextView mTvStep2InputError;
    private EditText mEtPassword;
    private ImageView mBtnClearPassword;
    private ImageView mBtnPasswordVisible;
    private View mPasswordLine;
    private EditText mEtConfirmPassword;
    private ImageView mBtnClearConfirmPassword;
    private ImageView mBtnConfirmPasswordVisible;
    private View mConfirmPasswordLine;
    private TextView mBtnConfirm;
    /**
     * Non-null exactly while a countdown runs. startVerifyCodeTimer ignores a second start, and
     * stopVerifyCodeTimer does nothing when no countdown is running.
     */
    private VTimer mVerifyCodeCounterTimer;
    private OnResetPasswordStepListener mOnResetPasswordStepListener;
    /**
     * Holds the waiting dialog from creation until dismissConfirmDialog dismisses it.
     */
    private WaitingDialog mWaitingDialog;
    /**
     * Filled only by setParameters and read only by the step-two branch of confirm.
     */
    private String mPhoneCode;
    private String mPhoneNumber;
    private String mVerifyCode;
    private SmsHandler mSmsHandler;
    private CursorLoader mCursorLoader;
    private SmsContentObserver mSmsContentObserver;
    /**
     * Set to true only when initViews fills in the number from the logged-in user. Otherwise
     * initListener starts the confirm button unclickable.
     */
    private boolean mIsButtonClickable;
    /**
     * Each flag mirrors whether its field's error line is shown. Validators set it to true first
     * and back to false only on success, and the watchers use it to clear the error once the text
     * changes.
     */
    private boolean mIsPhoneNumberError;
    private boolean mIsVerifyCodeError;
    private boolean mIsPasswordError;
    private boolean mIsConfirmPasswordError;

    /**
     * Counts down once per timer tick. Each start builds a new task, so the count restarts at
     * VERIFY_CODE_COUNT every time.
     */
    private static final class VerifyCodeCounterTask extends WeakTimerTask<ResetPasswordFragment> {

        private int count = VERIFY_CODE_COUNT;

        VerifyCodeCounterTask(ResetPasswordFragment f) {
            super(f);
        }

        @Override
        protected void onTick(final ResetPasswordFragment fragment) {
            // The decrement and the button update are both posted with runOnUiThread, so they run
            // on the UI thread in order with other view changes.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    count--;
                    // Trace: the first tick sets count to 59 and shows 59. The sixtieth tick
                    // brings count to 0, and stopVerifyCodeTimer restores the button with the
                    // resend text.
                    if (count > 0) {
                        fragment.mBtnGetVerifyCode.setText(MessageFormat.format(fragment.getString(R.string.verify_code_resend), count));
                    } else {
                        fragment.stopVerifyCodeTimer();
                    }
                }
            });
        }

    }

    /**
     * Requests a verification code. Inputs are captured on the UI thread in onPreExecute, and the
     * request runs in doInBackground.
     */
    private static final class VerifyCodeTask extends WAysnTask<ResetPasswordFragment> {

        private String phoneCode;
        private String phoneNumber;

        VerifyCodeTask(ResetPasswordFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ResetPasswordFragment fragment = getT();
            if (fragment == null) {
                return;
            }
            // verifyCode has already disabled the button, so the timer only drives its countdown
            // text.
            fragment.startVerifyCodeTimer();
            phoneCode = VAccountChecker.getCodeStr(false);
            phoneNumber = fragment.mEtPhoneNumber.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(Object result) {
            ResetPasswordFragment fragment = getT();
            if (fragment == null) {
                return;
            }
            // A null or non-Integer result leaves the countdown running. Only a non-zero Integer
            // stops it and shows the failure toast.
            if (result != null && result instanceof Integer) {
                int res = (int) result;
                if (res != 0) {
                    fragment.stopVerifyCodeTimer();
                    VToast.makeLong(R.string.account_vcode_falied);
                }
            }

        }

        @Override
        protected Integer doInBackground(Object... params) {
            // With a non-empty phone code, the SMSSDK call returns 0 at once, and the real outcome
            // arrives later in SmsHandler as event 2. Otherwise the userMgr result is returned,
            // and onPostExecute acts on it.
            if (!StringUtils.isEmpty(phoneCode)) {
                SMSSDK.getVerificationCode(phoneCode, phoneNumber);
                return 0;
            }
            return AppLib.getInstance().userMgr.requestVertifyCode(phoneNumber);
        }
    }

    /**
     * Runs the reset and the follow-up login off the UI thread. The outcome is reported either
     * through the listener or through a toast.
     */
    private static final class ResetPasswordTask extends WAysnTask<ResetPasswordFragment> {

        private User user;

        ResetPasswordTask(ResetPasswordFragment fragment, User user) {
            super(fragment);
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ResetPasswordFragment fragment = getT();
            if (fragment == null) {
                return;
            }
            // confirm has already shown the dialog. showConfirmDialog does nothing while one
            // exists, so no second dialog appears.
            fragment.showConfirmDialog();
        }

        @Override
        protected void onPostExecute(Object result) {
            ResetPasswordFragment fragment = getT();
            if (fragment == null) {
                return;
            }
            // The dialog is dismissed before the result is checked, so it closes on every outcome,
            // including a null result.
            fragment.dismissConfirmDialog();
            if (result == null || !(result instanceof Integer)) {
                return;
            }
            int res = (int) result;
            // 0 finishes the flow through the listener, 65540 shows the account-not-found toast,
            // and any other code shows the generic failure toast.
            if (res == 0) {//success
                if (fragment.mOnResetPasswordStepListener != null) {
                    fragment.mOnResetPasswordStepListener.onResetFinish();
                }
            } else if (res == 65540) {//账号不存在 修改密码失败
                VToast.makeLong(R.string.login_account_non_exist);
            } else {//failed
                VToast.makeLong(R.string.account_reset_pwd_falied);
            }
        }

        /**
         * The login runs only when the reset returns 0, with loginName set to the same phoneNo
         * used for the reset. Its code then replaces res, so a failed login after a successful
         * reset still reaches onPostExecute as a failure.
         */
        @Override
        protected Integer doInBackground(Object... params) {
            //重置账号密码
            int res = AppLib.getInstance().userMgr.resetUserPwd(this.user.phoneNo, this.user.plainPassword, this.user.vcode);
            if (res == 0) {//重置成功后，登录更新session
                this.user.loginName = this.user.phoneNo;
                res = AppLib.getInstance().userMgr.requestUpdateSessionAndLogin(this.user);
            }
            return res;
        }
    }

    /**
     * Loads the SMS inbox and fills the verify-code field from the newest message.
     */
    private final class LoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            // The CursorLoader is built once and returned again on later onCreateLoader calls.
            if(mCursorLoader == null){
                //新建查询对象
                mCursorLoader = new CursorLoader(getActivity(), URI, PROJECTION, null, null, SORT_ORDER);
            }
            return mCursorLoader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // A null or empty cursor changes nothing. moveToNext moves from before the first row
            // to the first row, which is the highest _id under SORT_ORDER.
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                cursor.moveToNext();
                //从最新一条短信中取出4位数字作为验证码
                String strbody = cursor.getString(cursor.getColumnIndex("body"));
                String dynamicPassword = getDynamicPassword(strbody);
                // When the newest body has no four-character run, the field is left as it was.
                if (!StringUtils.isEmpty(dynamicPassword)) {
                    mEtVerifyCode.setText(dynamicPassword);
                    mEtVerifyCode.setFocusable(true);
                    mEtVerifyCode.setFocusableInTouchMode(true);
                    mEtVerifyCode.requestFocus();
                    // The cursor is moved to the end of the filled code. If that throws, focus is
                    // cleared instead.
                    try {
                        mEtVerifyCode.setSelection(dynamicPassword.length());
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mEtVerifyCode.clearFocus();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // NOP
        }

        /**
         * Scans every run of digits and dots and keeps the last run that is exactly four
         * characters long. For example, "Code 1234, resend in 60s" gives the runs "1234" and "60",
         * so the result is "1234". "12 34" gives "". Null or empty input returns "".
         */
        private String getDynamicPassword(String str) {
            if (StringUtils.isEmpty(str)) {
                return "";
            }
            String dynamicPassword = "";
            Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
            Matcher m = continuousNumberPattern.matcher(str);
            while (m.find()) {
                if (m.group().length() == 4) {
                    dynamicPassword = m.group();
                }
            }
            return dynamicPassword;
        }

    }

    /**
     * Watches for content changes and re-runs the inbox query. It is built with no Handler.
     */
    private final class SmsContentObserver extends ContentObserver {
        ResetPasswordFragment fragment;

        protected SmsContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //参数要与CursorLoader的唯一编号一致
            fragment.getLoaderManager().initLoader(CURSOR_LOADER_ID, null, fragment.new LoaderCallback());
        }
    }

    /**
     * Receives SMSSDK events. Each branch moves its view work onto the UI thread with
     * runOnUiThread, and event values not listed fall through the switch unhandled.
     */
    private final class SmsHandler extends EventHandler {

        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
            switch (event) {
                case 2: {//获取验证码
                    checkVerifyCodeGet(result, data);
                    break;
                }
                case 3: {//提交验证码
                    checkVerifyCodeSubmit(result, data);
                    break;
                }
                case 457: {//区号或手机号错误
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopVerifyCodeTimer();
                            // Uses the two-argument setter so the number field shows the
                            // code-or-number message instead of the default phone error.
                            setPhoneNumberError(true, getStrings(R.string.phone_code_or_number_error));
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Any result other than -1 stops the countdown. A toast follows only when data is a Throwable,
     * whose message is parsed as JSON.
     */
    private void checkVerifyCodeGet(final int result, final Object data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 表示成功
                if (result == -1) {
                    return;
                }
                // 根据服务器返回的网络错误，给toast提示
                stopVerifyCodeTimer();
                if (data != null && (data instanceof Throwable)) {
                    // Starting at -1 means a message that is not JSON still reaches
                    // handleVerifyStatus in finally and gives the generic toast. optInt returns 0
                    // when "status" is missing, which also lands in the default case.
                    int status = -1;
                    try {
                        Throwable throwable = (Throwable) data;
                        JSONObject object = new JSONObject(throwable.getMessage());
                        status = object.optInt("status");
                        VLog.v(TAG, "verify status = " + status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        handleVerifyStatus(status);
                    }
                }
            }
        });
    }

    /**
     * The seven listed statuses show the too-frequent message, and every other value shows the
     * generic code failure.
     */
    private void handleVerifyStatus(int status) {
        switch (status) {
            case 467:
            case 472:
            case 477:
            case 462:
            case 463:
            case 464:
            case 465: {
                VToast.makeLong(R.string.verify_frequently);
                break;
            }
            default: {
                VToast.makeLong(R.string.account_vcode_falied);
            }
        }
    }

    /**
     * On success, builds the same Bundle as the non-SMSSDK branch of confirm. The values are read
     * from the fields when the callback arrives, not when the code was submitted. On failure, the
     * Throwable is logged and the code field is marked.
     */
    private void checkVerifyCodeSubmit(final int result, final Object data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 表示提交验证码成功, 进入下一步
                if (result == -1) {
                    stopVerifyCodeTimer();
                    if (mCurrentStep == RESET_PASSWORD_STEP1 && mOnResetPasswordStepListener != null) {
                        Bundle data = new Bundle();
                        // If getCodeStr(true) gave "44", this stores "44-". With an empty
                        // phone-code field it stores "", and step two then sends the bare number.
                        data.putString(KEY_PHONE_CODE, !StringUtils.isEmpty(mEtPhoneCode.getText().toString()) ? VAccountChecker.getCodeStr(true) + PHONE_CODE_NUM_LINK : "");
                        data.putString(KEY_PHONE_NUMBER, mEtPhoneNumber.getText().toString().trim());
                        data.putString(KEY_VERIFY_CODE, mEtVerifyCode.getText().toString().trim());
                        mOnResetPasswordStepListener.onStep(data);
                    }
                } else {
                    if (data != null && (data instanceof Throwable)) {
                        VLog.e(TAG, (Throwable) data);
                    }
                    setVerifyCodeError(true);
                }
            }
        });
    }

    /**
     * Resets only the fields currently flagged. Focus listeners call it before re-validating, so a
     * message left by the other step-one field is cleared first.
     */
    private void clearStep1Error() {
        if (mIsPhoneNumberError) {
            setPhoneNumberError(false);
        }
        if (mIsVerifyCodeError) {
            setVerifyCodeError(false);
        }
    }

    private void clearStep2Error() {
        if (mIsPasswordError) {
            setPasswordError(false);
        }
        if (mIsConfirmPasswordError) {
            setConfirmPasswordError(false);
        }
    }

    /**
     * Runs when the confirm button is tapped, for whichever step is shown.
     */
    private void confirm() {
        if (mCurrentStep == RESET_PASSWORD_STEP1) {
            // The number is checked first, and the code is checked only if the number passes, so
            // at most one step-one message appears.
            if (!phoneNumberValid() || !verifyCodeValid()) {
                return;
            }
            if (mOnResetPasswordStepListener == null) {
                return;
            }
            String phoneCode = VAccountChecker.getCodeStr(false);
            String phoneNumber = mEtPhoneNumber.getText().toString().trim();
            String verifyCode = mEtVerifyCode.getText().toString().trim();
            // SMSSDK codes are checked with SMSSDK, and onStep follows from checkVerifyCodeSubmit.
            // Otherwise the code is passed on unchecked, to be sent with the reset in step two.
            if (!StringUtils.isEmpty(phoneCode)) {
                SMSSDK.submitVerificationCode(phoneCode, phoneNumber, verifyCode);
            } else {
                Bundle data = new Bundle();
                data.putString(KEY_PHONE_CODE, !StringUtils.isEmpty(mEtPhoneCode.getText().toString()) ? VAccountChecker.getCodeStr(true) + PHONE_CODE_NUM_LINK : "");
                data.putString(KEY_PHONE_NUMBER, mEtPhoneNumber.getText().toString().trim());
                data.putString(KEY_VERIFY_CODE, mEtVerifyCode.getText().toString().trim());
                mOnResetPasswordStepListener.onStep(data);
            }
        } else {
            // Lengths are checked before equality. On a mismatch, passwordSame replaces both
            // messages with the non-matching text.
            if (!passwordValid() || !confirmPasswordValid() || !passwordSame()) {
                return;
            }
            // Step 2 needs all three values from setParameters; if any is missing it stops here with
            // only a log line. The phone code may be "", which step 1 passes when no code was given.
            if (mPhoneCode == null || StringUtils.isEmpty(mPhoneNumber) || StringUtils.isEmpty(mVerifyCode)) {
                VLog.v(TAG, "phoneCode or phoneNumber or verifyCode is empty");
                return;
            }
            showConfirmDialog();
            String password = mEtPassword.getText().toString().trim();
            User user = new User();
            // For example, a phone code of "44-" and the number "7000000000" give "44-7000000000".
            // An empty phone code leaves just the number.
            user.phoneNo = mPhoneCode + mPhoneNumber;
            user.email = "";
            user.plainPassword = password;
            user.vcode = mVerifyCode;
            //重置账号密码
            resetPassword(user);

        }
    }

    /**
     * The confirm field must hold 6 to 16 characters after trimming. "abc12" (5 characters) fails.
     */
    private boolean confirmPasswordValid() {
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();
        mIsConfirmPasswordError = true;
        if (StringUtils.isEmpty(confirmPassword)
                || confirmPassword.length() < 6 || confirmPassword.length() > 16) {
            setConfirmPasswordError(true);
            return false;
        }
        mIsConfirmPasswordError = false;
        return true;
    }

    /**
     * Clearing the field lets the next showConfirmDialog build a fresh dialog.
     */
    private void dismissConfirmDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * Hides the keyboard for the window of each of the four inputs.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtPhoneNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEtVerifyCode.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEtConfirmPassword.getWindowToken(), 0);
    }

    /**
     * Only step one registers an SMSSDK handler. onDestroyView unregisters it when it is non-null.
     */
    private void initData() {
        if (mCurrentStep == RESET_PASSWORD_STEP1) {
            mSmsHandler = new SmsHandler();
            SMSSDK.registerEventHandler(mSmsHandler);
        }
    }

    /**
     * The root touch listener returns false, so touches still reach the views after the keyboard
     * is hidden.
     */
    private void initListener() {
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getActivity().getCurrentFocus() != null) {
                    hideSoftInput();
                }
                return false;
            }
        });
        mBtnClearPhoneNumber.setOnClickListener(this);
        mBtnGetVerifyCode.setOnClickListener(this);
        mBtnClearPassword.setOnClickListener(this);
        mBtnPasswordVisible.setOnClickListener(this);
        mBtnClearConfirmPassword.setOnClickListener(this);
        mBtnConfirmPasswordVisible.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mEtPhoneNumber.addTextChangedListener(mPhoneNumberTextWatcher);
        mEtPhoneNumber.setOnFocusChangeListener(mPhoneNumberFocusListener);
        mEtVerifyCode.addTextChangedListener(mVerifyCodeTextWatcher);
        mEtVerifyCode.setOnFocusChangeListener(mVerifyCodeFocusListener);
        mEtPassword.addTextChangedListener(mPasswordTextWatcher);
        mEtPassword.setOnFocusChangeListener(mPasswordFocusListener);
        mEtConfirmPassword.addTextChangedListener(mConfirmPasswordTextWatcher);
        mEtConfirmPassword.setOnFocusChangeListener(mConfirmPasswordFocusListener);
        // Without a prefilled number the confirm button starts unclickable. The watchers later
        // drive it through updateButtonEnable.
        if (!mIsButtonClickable) {
            mBtnConfirm.setClickable(false);
        }
    }

    /**
     * Shows one step's layout and sets the button text. In step one it also fills in the number
     * from the logged-in user.
     */
    private void initViews() {
        if (mCurrentStep == RESET_PASSWORD_STEP1) {
            mResetPasswordStep1Layout.setVisibility(View.VISIBLE);
            mResetPasswordStep2Layout.setVisibility(View.GONE);
            mBtnConfirm.setText(getStrings(R.string.do_next));
            User user = AppLib.getInstance().userMgr.getUser();
            if (user != null && !StringUtils.isEmpty(user.loginName)) {
                // Names with these prefixes get no prefill, and the confirm button stays
                // unclickable because mIsButtonClickable stays false.
                if (user.loginName.startsWith("wechat-")
                        || user.loginName.startsWith("weibo-") || user.loginName.startsWith("twitter-")
                        || user.loginName.startsWith("instagram-") || user.loginName.startsWith("facebook-")) {
                    return;
                }
                //登录名带"-"时取其后的手机号部分
                if (user.loginName.contains("-")) {
                    // "x-" splits into one part, since the trailing empty string is dropped, so
                    // the whole name is shown. "a-b-c" shows "b".
                    String[] split = user.loginName.split("-");
                    if (split.length >= 2) {
                        mEtPhoneNumber.setText(split[1]);
                    } else {
                        mEtPhoneNumber.setText(user.loginName);
                    }
                } else {
                    mEtPhoneNumber.setText(user.loginName);
                }
                // A phoneNo with exactly one "-" overrides both fields. For example,
                // "44-7000000000" gives the code "44" and the number "7000000000". Any other form
                // keeps the number taken from loginName.
                if (user.phoneNo != null) {
                    String[] phoneNo = user.phoneNo.split(PHONE_CODE_NUM_LINK);
                    if (phoneNo.length == 2) {
                        mEtPhoneCode.setText(phoneNo[0]);
                        mEtPhoneNumber.setText(phoneNo[1]);
                    }
                }
                // This runs before initListener adds the watchers, so these setText calls do not
                // fire them.
                mIsButtonClickable = true;
                updateButtonEnable(true);
            }
        } else {
            mResetPasswordStep1Layout.setVisibility(View.GONE);
            mResetPasswordStep2Layout.setVisibility(View.VISIBLE);
            mBtnConfirm.setText(getStrings(R.string.comm_ok));
            // Tags start at false. The first tap flips a tag to true and shows the text in plain
            // form.
            mBtnPasswordVisible.setTag(false);
            mBtnConfirmPasswordVisible.setTag(false);
        }
    }

    /**
     * Checks only the two fields of the current step, trimmed. For example, "  " counts as empty.
     */
    private boolean isInputNoEmpty() {
        String phoneNumber;
        String verifyCode;
        String password;
        String confirmPassword;
        if (mCurrentStep == RESET_PASSWORD_STEP1) {
            phoneNumber = mEtPhoneNumber.getText().toString().trim();
            verifyCode = mEtVerifyCode.getText().toString().trim();
            if (phoneNumber.length() == 0 || verifyCode.length() == 0) {
                return false;
            }
        } else {
            password = mEtPassword.getText().toString().trim();
            confirmPassword = mEtConfirmPassword.getText().toString().trim();
            if (password.length() == 0 || confirmPassword.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the trimmed texts. On a mismatch, both password fields are flagged so that the next
     * edit to either one clears both.
     */
    private boolean passwordSame() {
        mIsPasswordError = true;
        mIsConfirmPasswordError = true;
        if (!mEtPassword.getText().toString().trim().equals(mEtConfirmPassword.getText().toString().trim())) {
            setPasswordError(true, getStrings(R.string.login_password_non_same_error));
            setConfirmPasswordError(true, getStrings(R.string.login_password_non_same_error));
            return false;
        }
        mIsPasswordError = false;
        mIsConfirmPasswordError = false;
        return true;
    }

    /**
     * The 6 to 16 limit applies after trimming, so "  abc12  " (5 characters) fails.
     */
    private boolean passwordValid() {
        String password = mEtPassword.getText().toString().trim();
        mIsPasswordError = true;
        if (StringUtils.isEmpty(password)
                || password.length() < 6 || password.length() > 16) {//设置密码限制说明是6-16位
            setPasswordError(true);
            return false;
        }
        mIsPasswordError = false;
        return true;
    }

    /**
     * Fewer than 11 characters fail. Exactly 11 must also pass checkIsPhoneNumber, and longer
     * input passes with no further check. For example, "12345" fails, and a 12-digit entry passes.
     */
    private boolean phoneNumberValid() {
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        mIsPhoneNumberError = true;
        if (StringUtils.isEmpty(phoneNumber)
                || phoneNumber.length() < 11) {
            setPhoneNumberError(true);
            return false;
        }
        if (phoneNumber.length() == 11 && !VAccountChecker.checkIsPhoneNumber(phoneNumber)) {
            setPhoneNumberError(true);
            return false;
        }
        mIsPhoneNumberError = false;
        return true;
    }

    private void resetPassword(User user) {

        SystemUtils.asyncTaskExec(new ResetPasswordTask(this, user));
    }

    private void setConfirmPasswordError(boolean isError) {
        setConfirmPasswordError(isError, getStrings(R.string.login_password_error));
    }

    private void setPasswordError(boolean isError) {
        setPasswordError(isError, getStrings(R.string.login_password_error));
    }

    /**
     * isVisible is the current tag and is flipped first. The flipped value sets the
     * transformation, the icon and the new tag.
     */
    private void setPasswordVisible(boolean isVisible, EditText editText, ImageView imageView) {
        isVisible = !isVisible;
        editText.setTransformationMethod(isVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        imageView.setBackgroundResource(isVisible ? R.drawable.ic_password_visible : R.drawable.ic_password_invisible);
        imageView.setTag(isVisible);
        //光标移动至最后位置
        editText.setSelection(editText.getText().length());
    }

    private void setPhoneNumberError(boolean isError) {
        setPhoneNumberError(isError, getStrings(R.string.login_phone_number_error));
    }

    /**
     * Shares mTvStep1InputError with the phone-number error, so clearing this error hides the text
     * shown for either field.
     */
    private void setVerifyCodeError(boolean isError) {
        if (isError) {
            mIsVerifyCodeError = true;
            mVerifyCodeLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e60a14));
            mTvStep1InputError.setText(getStrings(R.string.login_verify_code_error));
            mTvStep1InputError.setVisibility(View.VISIBLE);
        } else {
            mIsVerifyCodeError = false;
            mVerifyCodeLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e2e2e2));
            mTvStep1InputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates and shows the dialog only when none is held.
     */
    private void showConfirmDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = WaitingDialog.createGeneralDialog(getActivity(), getStrings(R.string.comm_waiting));
            mWaitingDialog.show(60);
        }
    }

    private void startVerifyCodeTimer() {
        if (mVerifyCodeCounterTimer == null) {
            mVerifyCodeCounterTimer = new VTimer("verify_code_counter_timer");
            // The first tick fires at once, and each later tick comes 1000 ms after the previous
            // one.
            mVerifyCodeCounterTimer.schedule(new VerifyCodeCounterTask(this), 0, 1000L);
        }
    }

    /**
     * Cancels the countdown and restores the request button. It acts only while a timer is held.
     */
    private void stopVerifyCodeTimer() {
        if (mVerifyCodeCounterTimer != null) {
            mVerifyCodeCounterTimer.cancel();
            mVerifyCodeCounterTimer = null;
            mBtnGetVerifyCode.setClickable(true);
            mBtnGetVerifyCode.setEnabled(true);
            mBtnGetVerifyCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_full));
            mBtnGetVerifyCode.setText(getStrings(R.string.resend));
        }
    }

    /**
     * Changes the button only when its clickable and enabled states both match the opposite of the
     * request. Repeated calls with the same value change nothing.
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
                mBtnConfirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_afafaf));
                mBtnConfirm.setBackgroundResource(R.drawable.login_button_unable);
                mBtnConfirm.setClickable(false);
                mBtnConfirm.setEnabled(false);
            }
        }
    }

    /**
     * The number is validated first. The button is disabled and greyed before the task starts, and
     * only stopVerifyCodeTimer turns it back on.
     */
    private void verifyCode() {
        if (!phoneNumberValid()) {
            return;
        }
        mBtnGetVerifyCode.setClickable(false);
        mBtnGetVerifyCode.setEnabled(false);
        mBtnGetVerifyCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_afafaf));
        SystemUtils.asyncTaskExec(new VerifyCodeTask(this));
    }

    /**
     * The code must be exactly four characters after trimming, which matches the runs
     * getDynamicPassword picks.
     */
    private boolean verifyCodeValid() {
        String verifyCode = mEtVerifyCode.getText().toString().trim();
        mIsVerifyCodeError = true;
        if (StringUtils.isEmpty(verifyCode)
                || verifyCode.length() != 4) {
            setVerifyCodeError(true);
            return false;
        }
        mIsVerifyCodeError = false;
        return true;
    }

    private final TextWatcher mPhoneNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // An exactly 11-character entry is checked while typing. Any other change clears an
            // error already shown.
            updateButtonEnable(isInputNoEmpty());
            if (charSequence.length() == 11 && !VAccountChecker.checkIsPhoneNumber(charSequence.toString())) {
                setPhoneNumberError(true);
            } else if (mIsPhoneNumberError) {
                setPhoneNumberError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is shown only while there is text, and the visibility checks avoid
            // redundant updates.
            if (editable.length() > 0) {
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
        public void onFocusChange(View view, boolean b) {
            // On losing focus, earlier step-one errors are cleared and the number is checked
            // again.
            if (!b) {
                clearStep1Error();
                phoneNumberValid();
            }
        }
    };

    private final TextWatcher mVerifyCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Any edit clears a shown code error and re-evaluates the confirm button.
            updateButtonEnable(isInputNoEmpty());
            if (mIsVerifyCodeError) {
                setVerifyCodeError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private final View.OnFocusChangeListener mVerifyCodeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // On losing focus, the code is checked again once earlier step-one errors are cleared.
            if (!b) {
                clearStep1Error();
                verifyCodeValid();
            }
        }
    };

    private final TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateButtonEnable(isInputNoEmpty());
            // After a mismatch both flags are set, and this clears both fields together. Otherwise
            // only this field's error is cleared.
            if (mIsPasswordError
                    && mIsConfirmPasswordError) {
                setPasswordError(false);
                setConfirmPasswordError(false);
            }
            if (mIsPasswordError) {
                setPasswordError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear and visibility buttons are shown together only while the field has text.
            if (editable.length() > 0) {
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
        public void onFocusChange(View view, boolean b) {
            // On losing focus, step-two errors are cleared and the password length is checked
            // again.
            if (!b) {
                clearStep2Error();
                passwordValid();
            }
        }
    };

    private final TextWatcher mConfirmPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateButtonEnable(isInputNoEmpty());
            // Mirrors the password watcher. After a mismatch, an edit here clears both fields'
            // errors.
            if (mIsPasswordError
                    && mIsConfirmPasswordError) {
                setPasswordError(false);
                setConfirmPasswordError(false);
            }
            if (mIsConfirmPasswordError) {
                setConfirmPasswordError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                if (mBtnClearConfirmPassword.getVisibility() != View.VISIBLE) {
                    mBtnClearConfirmPassword.setVisibility(View.VISIBLE);
                }
                if (mBtnConfirmPasswordVisible.getVisibility() != View.VISIBLE) {
                    mBtnConfirmPasswordVisible.setVisibility(View.VISIBLE);
                }
            } else {
                if (mBtnClearConfirmPassword.getVisibility() != View.GONE) {
                    mBtnClearConfirmPassword.setVisibility(View.GONE);
                }
                if (mBtnConfirmPasswordVisible.getVisibility() != View.GONE) {
                    mBtnConfirmPasswordVisible.setVisibility(View.GONE);
                }
            }
        }
    };

    private final View.OnFocusChangeListener mConfirmPasswordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // On losing focus, step-two errors are cleared and the confirm length is checked
            // again.
            if (!b) {
                clearStep2Error();
                confirmPasswordValid();
            }
        }
    };

    @Override
    public void tabFragmentAppear(boolean appear) {

    }

    @Nullable
    @Override
    public String getTitle() {
        return getStrings(R.string.login_reset_password_title);
    }

    /**
     * Binds the views of both steps whatever the step. initViews later hides the unused layout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        mResetPasswordStep1Layout = mRootView.findViewById(R.id.reset_password_step1_layout);
        mTvStep1InputError = mRootView.findViewById(R.id.tv_step1_input_error);
        mEtPhoneCode = mRootView.findViewById(R.id.et_phone_code);
        mEtPhoneNumber = mRootView.findViewById(R.id.et_login_phone_number);
        mBtnClearPhoneNumber = mRootView.findViewById(R.id.btn_clear_phone_number);
        mPhoneNumberLine = mRootView.findViewById(R.id.phone_number_line);
        mEtVerifyCode = mRootView.findViewById(R.id.et_verify_code);
        mBtnGetVerifyCode = mRootView.findViewById(R.id.btn_get_verify_code);
        mVerifyCodeLine = mRootView.findViewById(R.id.verify_code_line);
        mResetPasswordStep2Layout = mRootView.findViewById(R.id.reset_password_step2_layout);
        mTvStep2InputError = mRootView.findViewById(R.id.tv_step2_input_error);
        mEtPassword = mRootView.findViewById(R.id.et_login_password);
        mBtnClearPassword = mRootView.findViewById(R.id.btn_clear_password);
        mBtnPasswordVisible = mRootView.findViewById(R.id.btn_password_visible);
        mPasswordLine = mRootView.findViewById(R.id.password_line);
        mEtConfirmPassword = mRootView.findViewById(R.id.et_login_confirm_password);
        mBtnClearConfirmPassword = mRootView.findViewById(R.id.btn_clear_confirm_password);
        mBtnConfirmPasswordVisible = mRootView.findViewById(R.id.btn_confirm_password_visible);
        mConfirmPasswordLine = mRootView.findViewById(R.id.confirm_password_line);
        mBtnConfirm = mRootView.findViewById(R.id.btn_confirm);
        return mRootView;
    }

    /**
     * initViews runs before initListener, so its prefill does not fire the watchers. initData
     * registers the SMSSDK handler for step one.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        initListener();
    }

    /**
     * For request 0 with RESULT_OK, the returned code is shown with a leading "+". An empty code
     * clears the field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String phoneCode = data.getStringExtra(KEY_PHONE_CODE);
            mEtPhoneCode.setText(StringUtils.isEmpty(phoneCode) ? "" : "+" + phoneCode);
        }
    }

    /**
     * The check runs before super.onAttach, so a host that does not implement the listener fails
     * right away.
     */
    @Override
    public void onAttach(Context context) {
        if (!(context instanceof OnResetPasswordStepListener)) {
            throw new RuntimeException(context.toString() + "must implements OnResetPasswordStepListener");
        }
        mOnResetPasswordStepListener = (OnResetPasswordStepListener) context;
        super.onAttach(context);
    }

    /**
     * The visibility toggles pass the current tag, which holds the Boolean set by initViews or
     * setPasswordVisible.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_clear_phone_number: {
                mEtPhoneNumber.setText("");
                break;
            }
            case R.id.btn_get_verify_code: {
                verifyCode();
                break;
            }
            case R.id.btn_clear_password: {
                mEtPassword.setText("");
                break;
            }
            case R.id.btn_password_visible: {
                setPasswordVisible((boolean) mBtnPasswordVisible.getTag(), mEtPassword, mBtnPasswordVisible);
                break;
            }
            case R.id.btn_clear_confirm_password: {
                mEtConfirmPassword.setText("");
                break;
            }
            case R.id.btn_confirm_password_visible: {
                setPasswordVisible((boolean) mBtnConfirmPasswordVisible.getTag(), mEtConfirmPassword, mBtnConfirmPasswordVisible);
                break;
            }
            case R.id.btn_confirm: {
                confirm();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hides the keyboard, closes the dialog, detaches the watchers and stops the countdown. It
     * then destroys the SMS loader and unregisters the SMSSDK handler and the content observer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        dismissConfirmDialog();
        mEtPhoneNumber.removeTextChangedListener(mPhoneNumberTextWatcher);
        mEtVerifyCode.removeTextChangedListener(mVerifyCodeTextWatcher);
        mEtPassword.removeTextChangedListener(mPasswordTextWatcher);
        mEtConfirmPassword.removeTextChangedListener(mConfirmPasswordTextWatcher);
        stopVerifyCodeTimer();
        getLoaderManager().destroyLoader(CURSOR_LOADER_ID);
        if (mSmsHandler != null) {
            SMSSDK.unregisterEventHandler(mSmsHandler);
        }
        if (null != mSmsContentObserver) {
            getActivity().getContentResolver().unregisterContentObserver(mSmsContentObserver);
        }
    }

    /**
     * Anything other than a Bundle is ignored. Missing strings become null, which the step-two
     * check in confirm rejects.
     */
    @Override
    public void setParameters(Object param) {
        if (param instanceof Bundle) {
            Bundle data = (Bundle) param;
            mCurrentStep = data.getInt(KEY_RESET_STEP);
            mPhoneCode = data.getString(KEY_PHONE_CODE);
            mPhoneNumber = data.getString(KEY_PHONE_NUMBER);
            mVerifyCode = data.getString(KEY_VERIFY_CODE);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Shares mTvStep2InputError with setPasswordError, so the message last set wins and clearing
     * either error hides it.
     */
    private void setConfirmPasswordError(boolean isError, String errorString) {
        if (isError) {
            mIsConfirmPasswordError = true;
            mConfirmPasswordLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e60a14));
            mTvStep2InputError.setText(errorString);
            mTvStep2InputError.setVisibility(View.VISIBLE);
        } else {
            mIsConfirmPasswordError = false;
            mConfirmPasswordLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e2e2e2));
            mTvStep2InputError.setVisibility(View.INVISIBLE);
        }
    }

    private void setPasswordError(boolean isError, String errorString) {
        if (isError) {
            mIsPasswordError = true;
            mPasswordLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e60a14));
            mTvStep2InputError.setText(errorString);
            mTvStep2InputError.setVisibility(View.VISIBLE);
        } else {
            mIsPasswordError = false;
            mPasswordLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e2e2e2));
            mTvStep2InputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The two-argument form lets SmsHandler show its own message, while the one-argument form uses
     * the default phone error.
     */
    private void setPhoneNumberError(boolean isError, String errorString) {
        if (isError) {
            mIsPhoneNumberError = true;
            mPhoneNumberLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e60a14));
            mTvStep1InputError.setText(errorString);
            mTvStep1InputError.setVisibility(View.VISIBLE);
        } else {
            mIsPhoneNumberError = false;
            mPhoneNumberLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e2e2e2));
            mTvStep1InputError.setVisibility(View.INVISIBLE);
        }
    }
}
