/*
 * Runs a form that binds a QR code to a phone number and a car series, or rebinds an existing
 * entry, after an SMS verification step. The user picks a car series in CarTypeSelectedActivity,
 * enters a phone number, requests a code, and types the 4-digit code. Confirm submits the code to
 * SMSSDK. Results come back on SmsHandler, which moves the work onto the UI thread. A successful
 * submit calls the bind or rebind request in the background and opens QRCodeListActivity. A
 * 60-tick counter locks the "get code" button until it runs out or a failure stops it.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeCheckCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeListBean;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VAccountChecker;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;

import org.json.JSONObject;

public class QRCodeBindActivity extends AbsActionbarActivity implements View.OnClickListener {

    public static final String TAG = "QRCodeBindActivity";
    /**
     * Request code for the car-series picker; onActivityResult matches on it to read the chosen
     * CarSeries.
     */
    public static final int SELECT_CAR_TYPE = 0x30;

    private ActionBar actionBar;
    private LinearLayout llQrCodeBindSelectCarType;
    private TextView tvQrCodeBindSelectCarType;
    private TextView tvConfirm;
    private TextView tvQrCodeBindInputError;
    private EditText etPhoneNumber;
    private EditText etVerifyCode;
    private ImageView ivClearPhoneNumber;
    private TextView mBtnGetVerifyCode;
    /**
     * When set from the intent, qrcodeBindOrRebind takes the bind path, and that path wins even if
     * the list bean is also present.
     */
    private QRCodeCheckCode mQRCodeCheckCode;
    /**
     * Set when an existing entry is being edited. It prefills the form in initData and selects the
     * rebind path when no check code was passed.
     */
    private QRCodeListBean mCurrentClickMoreQRCodeListBean;
    private WaitingDialog waitingDialog;

    /**
     * Starting value of the countdown. Each one-second tick decrements it before displaying, so
     * the button shows 59 down to 1.
     */
    private static final int VERIFY_CODE_COUNT = 60;
    private SmsHandler mSmsHandler;
    private VTimer mVerifyCodeCounterTimer;
    /**
     * Must be non-empty for isInputNoEmpty to pass. It is filled either from the list bean in
     * initData or from the picker result.
     */
    private String carSeriesName;

    private final TextWatcher mPhoneNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-evaluates the confirm button on every phone edit, since a valid phone number is
            // one of the three enabling conditions.
            updateButtonEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear icon only while there is text, and touches visibility only when it
            // actually changes.
            if (s.length() > 0) {
                if (ivClearPhoneNumber.getVisibility() != View.VISIBLE) {
                    ivClearPhoneNumber.setVisibility(View.VISIBLE);
                }
            } else {
                if (ivClearPhoneNumber.getVisibility() != View.GONE) {
                    ivClearPhoneNumber.setVisibility(View.GONE);
                }
            }
        }
    };

    private final TextWatcher mVerifyCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the code also revalidates the phone field. Entering a code while the phone
            // number is invalid therefore shows the phone error text.
            checkPhoneNumberError();
            updateButtonEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Validates the phone number when the field loses focus rather than on every keystroke, so the
     * error does not flash while the user is still typing.
     */
    private final View.OnFocusChangeListener mPhoneNumberFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                checkPhoneNumberError();
            }
        }
    };

    /**
     * Uses INVISIBLE rather than GONE for the valid case, so the error line keeps its space and
     * the layout does not shift when it toggles.
     */
    private void checkPhoneNumberError() {
        final String text = etPhoneNumber.getText().toString().trim();
        final boolean isPhoneNumber = VAccountChecker.checkIsPhoneNumber(text);
        if (isPhoneNumber) {
            tvQrCodeBindInputError.setVisibility(View.INVISIBLE);
        } else {
            tvQrCodeBindInputError.setText(getResources().getString(R.string.login_phone_number_error));
            tvQrCodeBindInputError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_bind);
        initActionBar();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watchers and the SMS handler that initView and initData attached. The
        // handler must be unregistered, or SMSSDK keeps calling back into this destroyed activity.
        etPhoneNumber.removeTextChangedListener(mPhoneNumberTextWatcher);
        etVerifyCode.removeTextChangedListener(mVerifyCodeTextWatcher);
        SMSSDK.unregisterEventHandler(mSmsHandler);
    }

    private void initView() {
        llQrCodeBindSelectCarType = (LinearLayout) findViewById(R.id.ll_qr_code_bind_select_car_type);
        tvQrCodeBindSelectCarType = (TextView) findViewById(R.id.tv_qr_code_bind_select_car_type);
        tvConfirm = (TextView) findViewById(R.id.btn_confirm);
        tvQrCodeBindInputError = (TextView) findViewById(R.id.tv_qr_code_bind_input_error);
        etPhoneNumber = (EditText) findViewById(R.id.et_login_phone_number);
        etVerifyCode = (EditText) findViewById(R.id.et_qr_code_bind_check_code);
        ivClearPhoneNumber = (ImageView) findViewById(R.id.iv_clear_phone_number);
        mBtnGetVerifyCode = (TextView) findViewById(R.id.btn_get_verify_code);

        llQrCodeBindSelectCarType.setOnClickListener(this);
        ivClearPhoneNumber.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        mBtnGetVerifyCode.setOnClickListener(this);

        etPhoneNumber.addTextChangedListener(mPhoneNumberTextWatcher);
        etPhoneNumber.setOnFocusChangeListener(mPhoneNumberFocusListener);
        etVerifyCode.addTextChangedListener(mVerifyCodeTextWatcher);
    }

    private void initData() {
        mSmsHandler = new SmsHandler();
        SMSSDK.registerEventHandler(mSmsHandler);
        // Which of these two extras is present decides between binding and rebinding later in
        // qrcodeBindOrRebind.
        mQRCodeCheckCode = getIntent().getParcelableExtra("extra_qrcode_check_code");
        mCurrentClickMoreQRCodeListBean = getIntent().getParcelableExtra("extra_qrcodelistbean");
        // Prefilling the phone field fires the phone watcher, which updates the clear icon and the
        // confirm button state.
        if(mCurrentClickMoreQRCodeListBean != null){
            etPhoneNumber.setText(mCurrentClickMoreQRCodeListBean.getPhoneNo());
            tvQrCodeBindSelectCarType.setText(mCurrentClickMoreQRCodeListBean.getCarSeries());
            carSeriesName = mCurrentClickMoreQRCodeListBean.getCarSeries();
        }
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.title_qr_code_bind));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qr_code_bind_select_car_type:
                doSelectCarType();
                break;
            case R.id.btn_confirm:
                // Confirm is normally disabled unless the input is valid, but the input is
                // rechecked here. If it fails, only the phone error is shown.
                if (isInputNoEmpty()) {
                    showConfirmDialog();
                    // Submits the code with the same fixed first argument used when the code was
                    // requested. The outcome arrives asynchronously as
                    // EVENT_SUBMIT_VERIFICATION_CODE on SmsHandler, while the waiting dialog stays
                    // up.
                    SMSSDK.submitVerificationCode("86", etPhoneNumber.getText().toString().trim(), etVerifyCode.getText().toString().trim());
                } else {
                    checkPhoneNumberError();
                }
                break;
            case R.id.btn_get_verify_code:
                verifyCode();
                break;
            case R.id.iv_clear_phone_number:
                etPhoneNumber.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results. A RESULT_OK from the picker must carry "extra_car_series",
        // because its name is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_CAR_TYPE:
                    CarSeries carSeries = data.getParcelableExtra("extra_car_series");
                    tvQrCodeBindSelectCarType.setText(carSeries.name);
                    tvQrCodeBindSelectCarType.setTextColor(getResources().getColor(R.color.color_6a6a6a));
                    carSeriesName = carSeries.name;
                    // The new series may be the last missing condition, so the confirm button is
                    // re-evaluated here.
                    updateButtonEnable();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It asks for confirmation instead, and only the dialog's
        // confirm button finishes the activity.
        showAddToBlackListDialog();
    }

    private void showAddToBlackListDialog() {
        int sw = getResources().getDisplayMetrics().widthPixels;
        // The dialog takes 80% of the screen width; for example, 1080 px gives 864 px.
        final int w = (int) ((float) sw * 0.8);
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setViewLayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setSimpleDes(getString(R.string.qr_code_bind_finish_tips));
        dialog.setSimpleConfirmTxt(R.string.exit_filter_dialog_confirm_txt);
        dialog.setSimpleCancelTxt(R.string.exit_filter_dialog_cancel_txt);
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // Leaves the screen without binding. Nothing entered so far is saved.
                finish();
            }
        });
        dialog.show();
    }

    private void showConfirmDialog() {
        // Only one waiting dialog shows at a time. A new one is created only when no dialog is
        // showing, such as after dismissConfirmDialog or after the previous one timed out or was
        // cancelled.
        if (waitingDialog == null || !waitingDialog.isShowing()) {
            waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_waiting));
            waitingDialog.show(60);
        }
    }

    /**
     * Clearing the reference lets the next showConfirmDialog create a fresh dialog.
     */
    private void dismissConfirmDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etVerifyCode.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showAddToBlackListDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 是选择车系的界面
     */
    private void doSelectCarType() {
        // SINGLE_TOP keeps repeated taps from stacking picker instances when the picker is already
        // on top.
        Intent intent = new Intent(this, CarTypeSelectedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, SELECT_CAR_TYPE);
    }

    /**
     * Switches both the look and the clickability of confirm together, so a disabled button also
     * shows the greyed colour and background.
     */
    private void updateButtonEnable() {
        if (isInputNoEmpty()) {
            //设置文字的颜色状态，按下和非按下
            tvConfirm.setTextColor(getResources().getColorStateList(R.color.textcolor_sel_comm_btn));
            tvConfirm.setBackgroundResource(R.drawable.login_button_selector);
            tvConfirm.setClickable(true);
            tvConfirm.setEnabled(true);
        } else {
            tvConfirm.setTextColor(ContextCompat.getColor(this, R.color.color_afafaf));
            tvConfirm.setBackgroundResource(R.drawable.login_button_unable);
            tvConfirm.setClickable(false);
            tvConfirm.setEnabled(false);
        }
    }

    /**
     * Returns true only when all three hold: a car series name is set, the trimmed phone number
     * passes the phone check, and the trimmed code is exactly 4 characters. A 5-digit code, for
     * example, keeps confirm disabled.
     */
    private boolean isInputNoEmpty() {
        final String phoneNumber = etPhoneNumber.getText().toString().trim();
        final String verifyCode = etVerifyCode.getText().toString().trim();
        return !StringUtils.isEmpty(carSeriesName) && VAccountChecker.checkIsPhoneNumber(phoneNumber) && verifyCode.length() == 4;
    }

    /**
     * An invalid number both shows the inline error and raises a toast, and no code is requested.
     */
    private void verifyCode() {
        checkPhoneNumberError();
        final String phoneNumber = etPhoneNumber.getText().toString().trim();
        final boolean isPhoneNumber = VAccountChecker.checkIsPhoneNumber(phoneNumber);
        if (!isPhoneNumber) {
            VToast.makeShort(R.string.login_phone_number_error);
            return;
        }
        // The button is locked before the task starts. It is unlocked only through
        // stopVerifyCodeTimer, on countdown end or on failure.
        mBtnGetVerifyCode.setClickable(false);
        mBtnGetVerifyCode.setEnabled(false);
        mBtnGetVerifyCode.setTextColor(ContextCompat.getColor(this, R.color.color_afafaf));
        SystemUtils.asyncTaskExec(new VerifyCodeTask(this));
    }

    /**
     * Handles the outcome of a code request. Success leaves the countdown running; failure stops
     * it and maps the error status to a message.
     */
    private void checkVerifyCodeGet(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //验证码已发送
                    return;
                }
                //如果失败，取消计时
                stopVerifyCodeTimer();
                // A failure whose data is not a Throwable stops the timer without showing any
                // toast.
                if (data != null && data instanceof Throwable) {
                    int status = -1;
                    try {
                        Throwable throwable = (Throwable) data;
                        // The error message is parsed as JSON to read "status". optInt yields 0
                        // when the key is absent, and a parse error leaves the status at -1; both
                        // fall to the default message.
                        JSONObject object = new JSONObject(throwable.getMessage());
                        status = object.optInt("status");
                        VLog.v(TAG, "verify status = " + status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally, so a message is shown even when the JSON parsing
                        // throws.
                        handleVerifyStatus(status);
                    }
                }
            }
        });
    }

    private void handleVerifyStatus(int status) {
        switch (status) {
            case 467:
            case 472:
            case 477:
            case 462:
            case 463:
            case 464:
            case 465:
                // These listed status codes share the "too frequent" message. Every other value,
                // including -1 and 0, gets the general failure message.
                VToast.makeLong(R.string.verify_frequently);
                break;
            default:
                VToast.makeLong(R.string.account_vcode_falied);
                break;
        }
    }

    /**
     * On success, the countdown is stopped before binding, which also re-enables the "get code"
     * button. On failure, the waiting dialog from the confirm click is closed and an error is
     * shown.
     */
    private void checkVerifyCodeSubmit(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    stopVerifyCodeTimer();
                    qrcodeBindOrRebind();
                } else {
                    if (data != null && data instanceof Throwable) {
                        VLog.e(TAG, (Throwable) data);
                    }
                    dismissConfirmDialog();
                    VToast.makeLong(R.string.login_verify_code_error);
                }
            }
        });
    }

    /**
     * 绑定或者重新绑定
     */
    private void qrcodeBindOrRebind(){
        // The background result is 0 on success. Any other value, including -1 when neither extra
        // was provided, shows the bind-failed toast and keeps the user on this screen.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Usually the dialog from the confirm click is still showing, so the guard in
                // showConfirmDialog keeps that one instead of stacking a second.
                showConfirmDialog();
            }

            @Override
            protected Integer doInBackground(Object... params) {
                // The car series is read from the label text, not from carSeriesName. Both hold
                // the same value after initData or the picker result.
                if (mQRCodeCheckCode != null) {
                    return AppLib.getInstance().userMgr.qrCodeNao.qrcodeBind(mQRCodeCheckCode, etPhoneNumber.getText().toString().trim(), tvQrCodeBindSelectCarType.getText().toString());
                } else if (mCurrentClickMoreQRCodeListBean != null) {
                    return AppLib.getInstance().userMgr.qrCodeNao.qrcodeReBind(mCurrentClickMoreQRCodeListBean, etPhoneNumber.getText().toString().trim(), tvQrCodeBindSelectCarType.getText().toString());
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                dismissConfirmDialog();
                // On success, this screen closes and the list screen opens.
                if (result != 0) {
                    VToast.makeLong(R.string.user_third_bind_failed);
                } else {
                    finish();
                    startActivity(new Intent(QRCodeBindActivity.this, QRCodeListActivity.class));
                }
            }
        });
    }

    /**
     * The null check prevents a second timer, and so a double-speed countdown, when a code is
     * requested while one is already running.
     */
    private void startVerifyCodeTimer() {
        if (mVerifyCodeCounterTimer == null) {
            mVerifyCodeCounterTimer = new VTimer("verify_code_counter_timer");
            mVerifyCodeCounterTimer.schedule(new VerifyCodeCounterTask(this), 0, 1000);
        }
    }

    /**
     * Idempotent: when no timer exists it does nothing, including leaving the button's state
     * alone.
     */
    private void stopVerifyCodeTimer() {
        if (mVerifyCodeCounterTimer != null) {
            mVerifyCodeCounterTimer.cancel();
            mVerifyCodeCounterTimer = null;
            // Restores the button and changes its label to the resend text, so the next tap
            // requests a new code.
            mBtnGetVerifyCode.setClickable(true);
            mBtnGetVerifyCode.setEnabled(true);
            mBtnGetVerifyCode.setTextColor(ContextCompat.getColor(this, R.color.black_full));
            mBtnGetVerifyCode.setText(getString(R.string.resend));
        }
    }

    /**
     * SMSSDK delivers its callbacks through this handler. Each branch hands UI work to
     * runOnUiThread before touching views.
     */
    private final class SmsHandler extends EventHandler {
        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
            switch (event) {
                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                    checkVerifyCodeSubmit(result, data);
                    break;
                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                    checkVerifyCodeGet(result, data);
                    break;
                // This event only stops the countdown, with no message shown.
                case 457:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopVerifyCodeTimer();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Static task that reaches the activity through getT, so the task does not keep the activity
     * alive while it runs. onPreExecute checks getT for null before use.
     */
    private static final class VerifyCodeTask extends WAysnTask<QRCodeBindActivity> {
        private String phoneNumber;

        VerifyCodeTask(QRCodeBindActivity t) {
            super(t);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Only issues the request. Its real outcome arrives later as
            // EVENT_GET_VERIFICATION_CODE in SmsHandler, not through this return value.
            SMSSDK.getVerificationCode("86", phoneNumber);
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final QRCodeBindActivity activity = getT();
            if (activity == null) {
                return;
            }
            activity.startVerifyCodeTimer();
            // The phone number is captured here on the UI thread, so doInBackground never reads
            // the EditText.
            phoneNumber = activity.etPhoneNumber.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only a non-zero Integer status stops the countdown and shows the failure toast.
            if (result == null) {
                return;
            }
            if (result instanceof Integer) {
                int status = (int) result;
                if (status != 0) {
                    QRCodeBindActivity activity = getT();
                    activity.stopVerifyCodeTimer();
                    VToast.makeLong(R.string.account_vcode_falied);
                }
            }
        }
    }

    /**
     * Ticks every 1000 ms from the start. For example, the first tick shows 59, the tick at about
     * 58 s shows 1, and the tick at about 59 s reaches 0 and stops the timer.
     */
    private static final class VerifyCodeCounterTask extends WeakTimerTask<QRCodeBindActivity> {
        /**
         * Per-task counter. A new task created by startVerifyCodeTimer starts again from
         * VERIFY_CODE_COUNT.
         */
        private int count = VERIFY_CODE_COUNT;

        VerifyCodeCounterTask(QRCodeBindActivity activity) {
            super(activity);
        }

        @Override
        protected void onTick(final QRCodeBindActivity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The decrement and the check run together on the UI thread, so the label
                    // update and stopVerifyCodeTimer never race with each other.
                    if (--count > 0) {
                        activity.mBtnGetVerifyCode.setText(MessageFormat.format(activity.getString(R.string.verify_code_resend), count));
                    } else {
                        activity.stopVerifyCodeTimer();
                    }
                }
            });
        }
    }
}
