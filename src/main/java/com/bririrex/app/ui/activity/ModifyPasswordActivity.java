/*
 * Runs a password-change screen with three inputs: the current password, a new password and a
 * repeat of the new one. Each input has a text watcher that shows or hides its clear and
 * show-password buttons and re-checks whether the confirm button is enabled, and a focus listener
 * that validates the field when focus leaves it. The three error flags are shared by the watchers,
 * the validators and the setXxxError methods, and all three fields share one error TextView, so
 * the last setter called decides what it shows. On confirm, modifyPassword validates in order,
 * checks that the two new entries match, then runs ModifyPasswordTask, whose integer result closes
 * the screen, marks the current password wrong or shows a toast.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = "ModifyPasswordActivity";

    /**
     * The clear and show-password buttons for a field only appear while that field holds text.
     * Each show-password button's tag holds a Boolean with the field's current visibility.
     */
    private EditText mEtOriginPassword;
    private ImageView mBtnClearOriginPassword;
    private ImageView mBtnOriginPasswordVisible;

    private EditText mEtNewPassword;
    private ImageView mBtnClearNewPassword;
    private ImageView mBtnNewPasswordVisible;

    private EditText mEtConfirmPassword;
    private ImageView mBtnClearConfirmPassword;
    private ImageView mBtnConfirmPasswordVisible;

    /**
     * One message line shared by all three fields. Whichever setXxxError call runs last decides
     * its text and whether it is visible.
     */
    private TextView mTvInputError;
    /**
     * Underline views below each field. The setXxxError methods recolour them with the error
     * colour or the normal grey.
     */
    private View mOriginPasswordLine;
    private View mNewPasswordLine;
    private View mConfirmPasswordLine;

    private TextView mBtnForgetPassword;
    private TextView mBtnConfirm;

    /**
     * 原旧密码是否有错误
     */
    private boolean mIsOriginPasswordError;
    /**
     * 新密码是否有错误
     */
    private boolean mIsNewPasswordError;
    /**
     * 确认新密码是否有错误
     */
    private boolean mIsConfirmPasswordError;

    /**
     * 用户旧密码编辑框文本监听事件
     */
    private final TextWatcher mOriginPasswordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The enabled state is recomputed on every keystroke, so the confirm button follows
            // whether all three fields hold non-blank text.
            updateButtonEnable(isInputNoEmpty());
            if (!mIsOriginPasswordError) {
                return;
            }
            // The flag is cleared here and again inside setOriginPasswordError(false). The visual
            // reset is only done when a flag was set, which avoids recolouring on every keystroke.
            mIsOriginPasswordError = false;
            setOriginPasswordError(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text has nothing to clear or reveal, so both helper buttons go GONE. Each
            // visibility check skips redundant setVisibility calls while typing continues.
            if (s.length() > 0) {
                if (mBtnClearOriginPassword.getVisibility() != View.VISIBLE) {
                    mBtnClearOriginPassword.setVisibility(View.VISIBLE);
                }
                if (mBtnOriginPasswordVisible.getVisibility() != View.VISIBLE) {
                    mBtnOriginPasswordVisible.setVisibility(View.VISIBLE);
                }
            } else {
                if (mBtnClearOriginPassword.getVisibility() != View.GONE) {
                    mBtnClearOriginPassword.setVisibility(View.GONE);
                }
                if (mBtnOriginPasswordVisible.getVisibility() != View.GONE) {
                    mBtnOriginPasswordVisible.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 用户旧密码编辑框焦点变化监听事件
     */
    private final View.OnFocusChangeListener mOriginPasswordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only losing focus triggers validation, so a field is never flagged while the user is
            // still in it.
            if (hasFocus) {
                return;
            }
            // Removes every existing error first, so after this listener runs only the field just
            // left can show an error.
            clearError();

            //校验登录密码合理性
            originPasswordValid();

        }
    };

    /**
     * 用户新密码编辑框文本监听事件
     */
    private final TextWatcher mNewPasswordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateButtonEnable(isInputNoEmpty());
            //如果新的密码与确认新密码都错误,在编辑时都要清除错误提示
            if (mIsNewPasswordError && mIsConfirmPasswordError) {
                setNewPasswordError(false);
                setConfirmPasswordError(false);
            }

            if (mIsNewPasswordError) {
                setNewPasswordError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                if (mBtnClearNewPassword.getVisibility() != View.VISIBLE) {
                    mBtnClearNewPassword.setVisibility(View.VISIBLE);
                }
                if (mBtnNewPasswordVisible.getVisibility() != View.VISIBLE) {
                    mBtnNewPasswordVisible.setVisibility(View.VISIBLE);
                }
            } else {
                if (mBtnClearNewPassword.getVisibility() != View.GONE) {
                    mBtnClearNewPassword.setVisibility(View.GONE);
                }
                if (mBtnNewPasswordVisible.getVisibility() != View.GONE) {
                    mBtnNewPasswordVisible.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * 用户新密码编辑框文本焦点变化监听事件
     */
    private final View.OnFocusChangeListener mNewPasswordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                return;
            }
            clearError();

            //校验新密码密码合理性
            newPasswordValid();

        }
    };

    /**
     * 确认新密码编辑框文本监听事件
     */
    private final TextWatcher mConfirmPasswordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Works like the new-password watcher. A mismatch flagged on both fields is cleared as
            // soon as either field is edited.
            updateButtonEnable(isInputNoEmpty());
            //如果新的密码与确认新密码都错误,在编辑时都要清除错误提示
            if (mIsNewPasswordError && mIsConfirmPasswordError) {
                setNewPasswordError(false);
                setConfirmPasswordError(false);
            }

            if (mIsConfirmPasswordError) {
                setConfirmPasswordError(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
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

    /**
     * 用户确认新密码编辑框焦点变化监听事件
     */
    private final View.OnFocusChangeListener mConfirmPasswordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                return;
            }
            clearError();

            //校验确认新密码合理性
            confirmPasswordValid();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child activity finishing with RESULT_OK passes
        // RESULT_OK on and closes this screen. In practice that child is the password-reset screen
        // started from the forget-password button.
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(Activity.RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear_origin_password:
                // Setting empty text fires the field's watcher, which hides the helper buttons and
                // disables the confirm button.
                mEtOriginPassword.setText("");
                break;
            case R.id.btn_origin_password_visible:
                // The unboxing relies on initViews having set the tag to false. An unset tag would
                // be null and throw here. The value read is the current state, and
                // setPasswordVisible flips it.
                boolean originPasswordVisible = (boolean) mBtnOriginPasswordVisible.getTag();
                setPasswordVisible(originPasswordVisible, mEtOriginPassword, mBtnOriginPasswordVisible);
                break;
            case R.id.btn_clear_new_password:
                mEtNewPassword.setText("");
                break;
            case R.id.btn_new_password_visible:
                boolean newPasswordVisible = (boolean) mBtnNewPasswordVisible.getTag();
                setPasswordVisible(newPasswordVisible, mEtNewPassword, mBtnNewPasswordVisible);
                break;
            case R.id.btn_clear_confirm_password:
                mEtConfirmPassword.setText("");
                break;
            case R.id.btn_confirm_password_visible:
                boolean confirmPasswordVisible = (boolean) mBtnConfirmPasswordVisible.getTag();
                setPasswordVisible(confirmPasswordVisible, mEtConfirmPassword, mBtnConfirmPasswordVisible);
                break;
            case R.id.btn_confirm:
                modifyPassword();
                break;
            case R.id.btn_forget_password:
                Intent intent = new Intent(this, SignResetActivity.class);
                // The request code is not checked in onActivityResult. Only the result code
                // matters there.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initViews looks up views. initViews must run before
        // initListener, which attaches listeners to the fields it assigns.
        setContentView(R.layout.activity_modify_password);

        initViews();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the watchers that were attached in initListener. The focus and click listeners
        // are left in place.
        mEtOriginPassword.removeTextChangedListener(mOriginPasswordTextWatcher);
        mEtNewPassword.removeTextChangedListener(mNewPasswordTextWatcher);
        mEtConfirmPassword.removeTextChangedListener(mConfirmPasswordTextWatcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen on the action-bar home button but still returns the superclass result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity. While a view holds focus, a tap
        // on empty space hides the keyboard.
        if (this.getCurrentFocus() != null) {
            hideSoftInput();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // Always returns false for this screen, whatever default the base activity uses.
        return false;
    }

    /**
     * 清除问题框误差范围
     */
    private void clearError() {
        // Each reset only runs for a field whose flag is set. Any reset hides the shared message
        // line.
        if (mIsOriginPasswordError) {
            setOriginPasswordError(false);
        }

        if (mIsNewPasswordError) {
            setNewPasswordError(false);
        }

        if (mIsConfirmPasswordError) {
            setConfirmPasswordError(false);
        }
    }

    /**
     * 确定密码框有效性
     **/
    private boolean confirmPasswordValid() {
        // Trimming means surrounding spaces neither count toward the length nor reach the server.
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();
        // The flag is raised before the check and only lowered on success. Both the failure path
        // (through the setter) and the success path leave it matching the result.
        mIsConfirmPasswordError = true;
        //如果确定密码框为空,或密码小于6位,或密码大于16位
        if (StringUtils.isEmpty(confirmPassword)
                || confirmPassword.length() < 6
                || confirmPassword.length() > 16) {
            setConfirmPasswordError(true);
            return false;
        }
        mIsConfirmPasswordError = false;

        return true;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called once for each field's window token so the keyboard is dismissed whichever field
        // opened it.
        inputMethodManager.hideSoftInputFromWindow(mEtOriginPassword.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(mEtNewPassword.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(mEtConfirmPassword.getWindowToken(), 0);
    }

    /**
     * 设置初始化监听控件
     */
    private void initListener() {
        mBtnClearOriginPassword.setOnClickListener(this);
        mBtnOriginPasswordVisible.setOnClickListener(this);

        mBtnClearNewPassword.setOnClickListener(this);
        mBtnNewPasswordVisible.setOnClickListener(this);

        mBtnClearConfirmPassword.setOnClickListener(this);
        mBtnConfirmPasswordVisible.setOnClickListener(this);
        mBtnForgetPassword.setOnClickListener(this);

        mBtnConfirm.setOnClickListener(this);
        // The confirm button starts unclickable. The text watchers turn it on through
        // updateButtonEnable once all three fields have content.
        mBtnConfirm.setClickable(false);

        mEtOriginPassword.addTextChangedListener(mOriginPasswordTextWatcher);
        mEtOriginPassword.setOnFocusChangeListener(mOriginPasswordFocusListener);

        mEtNewPassword.addTextChangedListener(mNewPasswordTextWatcher);
        mEtNewPassword.setOnFocusChangeListener(mNewPasswordFocusListener);

        mEtConfirmPassword.addTextChangedListener(mConfirmPasswordTextWatcher);
        mEtConfirmPassword.setOnFocusChangeListener(mConfirmPasswordFocusListener);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is only set when the theme provides an action bar.
            actionBar.setTitle(getString(R.string.password));
        }

        mTvInputError = (TextView) findViewById(R.id.tv_input_error);

        mEtOriginPassword = (EditText) findViewById(R.id.et_origin_password);
        mBtnClearOriginPassword = (ImageView) findViewById(R.id.btn_clear_origin_password);
        mBtnOriginPasswordVisible = (ImageView) findViewById(R.id.btn_origin_password_visible);
        mOriginPasswordLine = findViewById(R.id.origin_password_line);

        mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
        mBtnClearNewPassword = (ImageView) findViewById(R.id.btn_clear_new_password);
        mBtnNewPasswordVisible = (ImageView) findViewById(R.id.btn_new_password_visible);
        mNewPasswordLine = findViewById(R.id.new_password_line);

        mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        mBtnClearConfirmPassword = (ImageView) findViewById(R.id.btn_clear_confirm_password);
        mBtnConfirmPasswordVisible = (ImageView) findViewById(R.id.btn_confirm_password_visible);
        mConfirmPasswordLine = findViewById(R.id.confirm_password_line);

        mBtnForgetPassword = (TextView) findViewById(R.id.btn_forget_password);

        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);

        // Seeds every show-password tag with false, which onClick unboxes. All fields start
        // masked.
        mBtnOriginPasswordVisible.setTag(false);
        mBtnNewPasswordVisible.setTag(false);
        mBtnConfirmPasswordVisible.setTag(false);
    }

    /**
     * 输入框内容是否为空
     *
     * @return 内容是否为空
     */
    private boolean isInputNoEmpty() {
        // Trimmed, so a field holding only spaces counts as empty. For example, "   " in any field
        // keeps the confirm button disabled.
        String lastPassword = mEtOriginPassword.getText().toString().trim();
        String newPassword = mEtNewPassword.getText().toString().trim();
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();

        boolean isInputCompletion;
        // The three non-empty checks are ANDed together, so the result is true only when all three
        // fields hold non-blank text.
        isInputCompletion = lastPassword.length() != 0;
        isInputCompletion &= newPassword.length() != 0;
        isInputCompletion &= confirmPassword.length() != 0;

        return isInputCompletion;
    }

    /**
     * 界面有效则修改密码
     **/
    private void modifyPassword() {
        //判断旧密码,新密码,以及确认密码是否有效
        if (!originPasswordValid() || !newPasswordValid() || !confirmPasswordValid()) {
            return;
        }

        //新密码与确定密码框的密码是否相同
        if (!passwordSame()) {
            return;
        }

        // The keyboard is hidden before the waiting dialog appears in the task's onPreExecute.
        hideSoftInput();

        // The same trimmed values that passed validation are sent, not the raw field text.
        String originPassword = mEtOriginPassword.getText().toString().trim();
        String newPassword = mEtNewPassword.getText().toString().trim();
        //发起修改密码请求
        SystemUtils.asyncTaskExec(new ModifyPasswordTask(this, originPassword, newPassword));

    }

    /**
     * 新密码框有效性
     **/
    private boolean newPasswordValid() {
        String newPassword = mEtNewPassword.getText().toString().trim();
        mIsNewPasswordError = true;
        //如果新密码为空,或密码小于6位,或密码大于16位
        if (StringUtils.isEmpty(newPassword)
                || newPassword.length() < 6
                || newPassword.length() > 16) {
            setNewPasswordError(true);
            return false;
        }
        mIsNewPasswordError = false;

        return true;
    }

    /**
     * 旧密码框有效性
     **/
    private boolean originPasswordValid() {
        // Like the other validators, this raises the flag first and clears it only when the value
        // passes.
        String originPassword = mEtOriginPassword.getText().toString().trim();
        mIsOriginPasswordError = true;
        //如果登录密码为空,或密码小于6
        if (StringUtils.isEmpty(originPassword)
                || originPassword.length() < 6) {
            setOriginPasswordError(true);
            return false;
        }
        mIsOriginPasswordError = false;

        return true;
    }

    /**
     * 新密码框与确定密码框的密码是否相同
     **/
    private boolean passwordSame() {
        String newPassword = mEtNewPassword.getText().toString().trim();
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();
        // Both flags stay set after a mismatch. The new and repeat watchers rely on this to clear
        // the pair together once either field is edited.
        mIsNewPasswordError = true;
        mIsConfirmPasswordError = true;

        // The comparison is case-sensitive and uses the trimmed text. For example, "abc123 " and
        // "abc123" are treated as equal.
        if (!newPassword.equals(confirmPassword)) {
            // Both underlines turn red. Both calls set the same mismatch text, so the shared line
            // shows it either way.
            setNewPasswordError(true, getString(R.string.login_password_non_same_error));
            setConfirmPasswordError(true, getString(R.string.login_password_non_same_error));
            return false;
        }
        mIsNewPasswordError = false;
        mIsConfirmPasswordError = false;

        return true;
    }

    /**
     * 设置确定密码框有效误差
     */
    private void setConfirmPasswordError(boolean isError, String error) {
        // Setting the error writes the flag, colours the underline and fills the shared message.
        // Clearing sets INVISIBLE rather than GONE, so the message keeps its space and the layout
        // does not shift.
        if (isError) {
            mIsConfirmPasswordError = true;
            mConfirmPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(error);
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsConfirmPasswordError = false;
            mConfirmPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置确定密码框有效误差
     */
    private void setConfirmPasswordError(boolean isError) {
        // Uses the generic password-error text. passwordSame passes the mismatch text through the
        // two-argument form instead.
        setConfirmPasswordError(isError, getString(R.string.login_password_error));
    }

    /**
     * 设置新密码框有效误差
     */
    private void setNewPasswordError(boolean isError) {
        setNewPasswordError(isError, getString(R.string.login_password_error));
    }

    /**
     * 设置新密码框有效误差
     */
    private void setNewPasswordError(boolean isError, String error) {
        // Same pattern as the repeat field's setter. Clearing hides the shared message line
        // whatever the other flags hold.
        if (isError) {
            mIsNewPasswordError = true;
            mNewPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(error);
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsNewPasswordError = false;
            mNewPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置旧密码框有效误差
     */
    private void setOriginPasswordError(boolean isError) {
        setOriginPasswordError(isError, getString(R.string.login_password_error));
    }

    /**
     * 设置旧密码框有效误差
     */
    private void setOriginPasswordError(boolean isError, String error) {
        // This is also called from ModifyPasswordTask.onResult with a server-specific message, so
        // it must remain reachable from the nested class.
        if (isError) {
            mIsOriginPasswordError = true;
            mOriginPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
            mTvInputError.setText(error);
            mTvInputError.setVisibility(View.VISIBLE);
        } else {
            mIsOriginPasswordError = false;
            mOriginPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
            mTvInputError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 控制是否显示密码
     *
     * @param isVisible     密码是否可见
     * @param button        密码可见控制按钮
     */
    private void setPasswordVisible(boolean isVisible,
                                    EditText editText, ImageView button) {
        //密码是否可见
        isVisible = !isVisible;
        // The isVisible parameter receives the old state and is flipped above. For example, a tag
        // of false becomes true, which selects HideReturnsTransformationMethod for plain text, the
        // visible icon, and a new tag of true.
        editText.setTransformationMethod(isVisible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        button.setBackgroundResource(isVisible ? R.drawable.ic_password_visible : R.drawable.ic_password_invisible);
        button.setTag(isVisible);
        // Puts the caret back at the end of the text after the transformation change redraws it.
        editText.setSelection(editText.getText().length());
    }

    /**
     * 更新按钮可用状态
     * @param isEnable 按钮是否可用
     */
    private void updateButtonEnable(boolean isEnable) {
        if (isEnable) {
            // Returns early when the button already looks enabled, so restyling is not repeated on
            // every keystroke. The disable branch mirrors this check.
            if (mBtnConfirm.isClickable() || mBtnConfirm.isEnabled()) {
                return;
            }
            // Restores the selector-based text colour and background. The disable branch instead
            // sets a fixed grey colour and the unable background.
            mBtnConfirm.setTextColor(getResources().getColorStateList(R.color.textcolor_sel_comm_btn));
            mBtnConfirm.setBackgroundResource(R.drawable.login_button_selector);
            mBtnConfirm.setClickable(true);
            mBtnConfirm.setEnabled(true);
        } else {
            if (!mBtnConfirm.isClickable() || !mBtnConfirm.isEnabled()) {
                return;
            }
            mBtnConfirm.setTextColor(ContextCompat.getColor(this, R.color.color_afafaf));
            mBtnConfirm.setBackgroundResource(R.drawable.login_button_unable);
            mBtnConfirm.setClickable(false);
            mBtnConfirm.setEnabled(false);
        }
    }

    /**
     * 修改密码任务
     **/
    private static final class ModifyPasswordTask extends WAysnTask<ModifyPasswordActivity> {

        /**
         * Created in onPreExecute only when the activity is still available, and dismissed and
         * released in onResult.
         */
        private WaitingDialog waitingDialog;
        private String originPassword;
        private String newPassword;

        ModifyPasswordTask(ModifyPasswordActivity modifyPasswordActivity, String originPassword, String newPassword) {
            // The activity is handed to the WAysnTask base class and read back through getT().
            // onPreExecute treats a null result from getT() as the activity being gone.
            super(modifyPasswordActivity);
            this.originPassword = originPassword;
            this.newPassword = newPassword;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Returns the integer status from the user manager. onResult branches on that value.
            return AppLib.getInstance().userMgr.modifyPwd(originPassword, newPassword);//修改密码
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ModifyPasswordActivity activity = getT();
            if (activity != null) {
                waitingDialog = WaitingDialog.createGeneralDialog(activity,
                        activity.getString(R.string.comm_waiting));
                waitingDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {

            // The dialog is dismissed before the result is handled, so a failure toast or an error
            // underline is not hidden behind it.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }

            // Only an Integer result is handled. Any other object, or null, skips all feedback.
            if (result != null && result instanceof Integer) {
                Integer resultCode = (Integer) result;
                ModifyPasswordActivity activity = getT();
                if (activity == null) {
                    return;
                }

                switch (resultCode) {
                    // A status of 0 closes the screen without setting an activity result.
                    case 0:
                        activity.finish();
                        break;
                    // This status shows the distinct current-password error message in the shared
                    // line and turns the current-password underline red.
                    case 65541:
                        //旧密码错误
                        activity.setOriginPasswordError(true, activity.getString(R.string.login_origin_password_error));
                        break;
                    default:
                        // Every other status, success and the current-password case aside, shows
                        // the same long failure toast and leaves the fields unchanged.
                        VToast.makeLong(R.string.account_reset_pwd_falied);
                }
            }

        }
    }
}
