/*
 * Runs a screen where the user enters a phone number, asks SMSSDK to send an SMS verification
 * code, and submits that code to bind the number to the logged-in user. Text watchers and focus
 * listeners validate the two fields and toggle the submit button. The retry button calls
 * getVerifyCode, and the SDK answers through the EventHandler registered in initView, which routes
 * to afterGet or to updateUserData and afterSubmit. Once a code is sent, a Timer counts retryCount
 * down from 60 and posts the worker runnable each second to relabel the retry button. In the force
 * bind type, back and home log the user out instead of returning.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VAccountChecker;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerfyPhoneActivity extends AbsActionbarActivity {
	/**
	 * EXTRA_NUMBER and EXTRA_AREA_CODE are read by initBundleData and written back into the result
	 * intent by activityResult and by the home-button cancel path.
	 */
	public static final String EXTRA_NUMBER = "extra_number";
	public static final String EXTRA_AREA_CODE = "extra_area_code";
	public static final String EXTRA_START_FLAG = "extra_start_flag";
	public static final String EXTRA_BIND_PHONE_TYPE_FLAG = "extra_bind_phone_type";
	/**
	 * activityFinsh switches on these start_flag values: 48, 49 and 50 set RESULT_OK with the
	 * number, 47 calls jump2CreateEventActivity, and any other value only finishes.
	 */
	public static final int FROM_ACTIVEMAIN_ACTIVITY = 47;// 代表从活动主界面跳转而来
	public static final int FROM_CREATEACTIVE_ACTIVITY = 48;// 代表从创建活动跳转而来
	public static final int FROM_EVENTDETAIL_ACTIVITY = 49;
	public static final int FROM_ONEKEYREPORTSETTING_ACTIVITY = 50;
	/**
	 * TEMP writes user.temporaryContact, FORCE and BIND_PHONE_TYPE write user.phoneNo, and DEFUALT
	 * (also the value when the extra is missing) makes updateUserData skip the server update.
	 * FORCE also turns back and home into logout.
	 */
	public static final int BIND_PHONE_TYPE_DEFUALT = 0;
	public static final int BIND_PHONE_TYPE_TEMP = 1;
	public static final int BIND_PHONE_TYPE_FORCE = 2;
	public static final int BIND_PHONE_TYPE = 3;
	/**
	 * Static, so it is shared by every instance; it is true from onCreate or onStart until onStop.
	 */
	protected static boolean activityShowing;
	private static final String TAG = "VerfyPhoneActivity";
	private static final String PHONE_CODE_NUM_LINK = "-";
	/**
	 * Seconds of countdown, since the timer ticks every 1000 ms.
	 */
	private static final int RETRY_COUNT = 60;
	private ReadSmsContentObserver readSmsContent;
	private TextView retryButton;
	private EditText phoneEdt;
	private TextView submitButton;
	private EditText verifyCodeEdt;
	private int start_flag = 0;// 默认初始值表示从其他地方跳过来

	private EventHandler handler;

	/**
	 * phoneNum comes from the extra and is replaced by the trimmed field text in getVerifyCode;
	 * bindPhone submits this value, not the field's current text.
	 */
	private String phoneNum, areaCode;
	private int bindUserPhoneType;

	private Timer localTimer;

	private EditText phoneCodeET;

	/**
	 * Set by bindPhone and stored as user.vcode by updateUserData and afterSubmit.
	 */
	private String code;
	/**
	 * Compared with the updateUser result to choose the already-registered toast over the generic
	 * bind failure.
	 */
	private static final int PHONE_EXSIT = 65544;

	private TextView mTvInputError;
	private ImageView mBtnClearPhoneNumber;
	private View mPhoneNumberLine;
	/**
	 * The error flags record whether error styling is showing, so clearError and the watchers
	 * reset only what is set.
	 */
	private boolean mIsPhoneNumberError;
	private View mVerifyCodeLine;
	private boolean mIsVerifyCodeError;
	/**
	 * Written by the timer thread in gettingVCode and read on the UI thread by worker and the
	 * failure paths.
	 */
	private int retryCount;// 重新验证码

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 with RESULT_OK (-1) fills the country field with a "+" prefix, so "86" becomes
		// "+86"; an empty or missing extra clears the field.
		switch (requestCode) {
		case 0:
			if (resultCode == -1 && data != null) {
				String keyPhoneCode = data.getStringExtra("key_phone_code");
				phoneCodeET.setText(StringUtils.isEmpty(keyPhoneCode) ? "" : "+" + keyPhoneCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created during field initialization on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	private Handler myHandler = new Handler();
	/**
	 * Each tick skips work once the activity is finishing or hidden; a positive count shows the
	 * formatted remaining seconds, and zero restores the clickable resend label.
	 */
	private Runnable worker = new Runnable() {

		public void run() {
			if (isFinishing()) {
				return;
			}
			if (!isActivityShow()) {
				return;
			}

			if (retryCount <= 0) {
				retryButton.setClickable(true);
				retryButton.setTextColor(ContextCompat.getColor(VerfyPhoneActivity.this, R.color.black_full));
				retryButton.setText(getString(R.string.resend));
			} else {
				retryButton.setText(MessageFormat.format(getString(R.string.verify_code_resend), retryCount));
			}
		}
	};

	private View.OnClickListener clearPhoneNumberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			phoneEdt.setText("");
			mBtnClearPhoneNumber.setVisibility(View.GONE);
		}
	};

	private final TextWatcher mPhoneNumberTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			// Submit follows whether both trimmed fields are non-empty.
			updateButtonEnable(isInputNoEmpty());

			// Only exactly 11 characters are checked while typing; shorter input is flagged only
			// on focus loss through phoneNumberValid, so typing "123" shows no error.
			if (charSequence.length() == 11 && !VAccountChecker.checkIsPhoneNumber(charSequence.toString())) {
				setPhoneNumberError(true);
			} else {
				if (mIsPhoneNumberError) {
					setPhoneNumberError(false);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The clear button is visible exactly while the field has text, and visibility is
			// changed only when it differs.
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
			// On focus loss both error states are cleared first and only the phone number is
			// revalidated, so an earlier code error disappears.
			if (!b) {
				clearError();
				phoneNumberValid();
			}
		}
	};

	private final TextWatcher mVerifyCodeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateButtonEnable(isInputNoEmpty());
			// Any edit of the code removes its error styling.
			if (mIsVerifyCodeError) {
				setVerifyCodeError(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private final View.OnFocusChangeListener mVerifyCodeFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean b) {
			if (!b) {
				clearError();
				verifyCodeValid();
			}
		}
	};

	/**
	 * Reads the newest inbox SMS when the observed content changes and puts its 4-character code
	 * into the given EditText.
	 */
	private class ReadSmsContentObserver extends ContentObserver {
		private Activity activity;
		private EditText editText;
		private Cursor cursor = null;

		public ReadSmsContentObserver(Handler handler, Activity act, EditText editText) {
			super(handler);
			this.activity = act;
			this.editText = editText;
		}

		public String getDynamicPassword(String str) {
			if (StringUtils.isEmpty(str))
				return "";

			String dynamicPassword = "";
			// The pattern matches runs of digits and dots, and the loop keeps the last run of
			// exactly 4 characters: "code 1234 valid 10 minutes" yields "1234", "codes 1234 and
			// 5678" yields "5678", and no such run yields "".
			Pattern pattern = Pattern.compile("[0-9\\.]+");// 正则表达式提取字符串中数字
			Matcher matcher = pattern.matcher(str);
			while (matcher.find()) {
				// 提取4位验证码
				if (matcher.group().length() == 4) {
					dynamicPassword = matcher.group();
				}
			}
			return dynamicPassword;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			VLog.v(TAG, "sms is change");
			try {
				// Sorting by _id descending makes the first row the newest message; moveToNext
				// moves from before the first row onto it.
				Cursor cursor = activity.managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "body", "read" }, null,
						null, "_id desc");
				this.cursor = cursor;
				if (cursor != null && cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("read", "1");
					cursor.moveToNext();
					int smsBodyColumn = cursor.getColumnIndex("body"); // 获取短信信息
					String smsBody = cursor.getString(smsBodyColumn);
					String code;
					Log.v(TAG, "smsBody received");
					code = getDynamicPassword(smsBody);
					// Without a 4-character run the field is left untouched.
					if (TextUtils.isEmpty(code))
						return;
					try {
						// 判断activity是否还活着
						if (isFinishing()) {
							return;
						}
					} catch (Exception e) {
						if (!isActivityShow()) {
							return;
						}
					}

					if (editText == null) {
						return;
					}
					// After filling, the field takes focus and the caret moves to the end of the
					// code.
					editText.setText(code);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					editText.setSelection(code.length());
				}
				// managedQuery ties the cursor to the activity, and it is closed here only below
				// API 14.
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			} catch (Exception e) {
				// Any failure in the query or update is logged and swallowed so the observer keeps
				// running.
				VLog.e(TAG, e);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before listeners attach, and listeners attach before initData prefills,
		// so the watchers react to the prefilled text; initView also registers the SDK handler.
		activityShowing = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_signup);
		getSupportActionBar().setTitle(R.string.verfy_phone);
		initView();
		initBundleData();
		initListener();
		initData();
	}

	private void initBundleData() {
		phoneNum = getIntent().getStringExtra(EXTRA_NUMBER);
		areaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
		start_flag = getIntent().getIntExtra(EXTRA_START_FLAG, 0);
		bindUserPhoneType = getIntent().getIntExtra(EXTRA_BIND_PHONE_TYPE_FLAG, 0);
		// A literal "null" string is treated like a missing area code.
		if (StringUtils.isEmpty(areaCode) || "null".equals(areaCode)) {
			areaCode = "";
		}
	}

	private void initListener() {
		phoneEdt.addTextChangedListener(mPhoneNumberTextWatcher);
		phoneEdt.setOnFocusChangeListener(mPhoneNumberFocusListener);
		verifyCodeEdt.addTextChangedListener(mVerifyCodeTextWatcher);
		verifyCodeEdt.setOnFocusChangeListener(mVerifyCodeFocusListener);

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getVerifyCode();
			}

		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bindPhone();
			}
		});
		submitButton.setClickable(false);
		mBtnClearPhoneNumber.setOnClickListener(clearPhoneNumberClickListener);
	}

	private void initView() {
		mTvInputError = findViewById(R.id.tv_input_error);
		mBtnClearPhoneNumber = findViewById(R.id.btn_clear_phone_number);
		mPhoneNumberLine = findViewById(R.id.phone_number_line);
		mVerifyCodeLine = findViewById(R.id.verify_code_line);
		phoneEdt = (EditText) findViewById(R.id.account);
		verifyCodeEdt = (EditText) findViewById(R.id.verify_code);
		retryButton = (TextView) findViewById(R.id.do_retry);
		phoneCodeET = (EditText) findViewById(R.id.country_code);
		submitButton = (TextView) findViewById(R.id.commit_button);
		phoneEdt.requestFocus();
		// For event 3, updateUserData runs first and afterSubmit follows only when it returns
		// true; false means the server update failed and was already reported, so only the code
		// error is shown. Other events are ignored.
		handler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				VLog.v(TAG, "register verification afterEvent:" + event + " result:" + result + " data:" + data);
				// 3: 提交验证码
				if (event == 3) {
					if (updateUserData(result)) {
						afterSubmit(result, data);
					} else {
						runOnUi(new Runnable() {
							@Override
							public void run() {
								setVerifyCodeError(true);
							}
						});
					}
					return;
				}
				// 2: 获取验证码
				if (event == 2) {
					afterGet(result, data);
				}
			}
		};

		// Registered once here and unregistered in onDestroy.
		SMSSDK.registerEventHandler(handler);
	}

	private void initData() {
		// Each setText triggers the watchers, which update the clear button and submit state.
		if (!StringUtils.isEmpty(areaCode)) {
			phoneCodeET.setText(areaCode);
			updateButtonEnable(true);
		}
		if (!StringUtils.isEmpty(phoneNum)) {
			phoneEdt.setText(phoneNum);
			phoneEdt.setSelection(phoneNum.length());
			updateButtonEnable(true);
		}
	}

	/**
	 * Result -1 is success: the number is saved to the user's local record and the screen finishes
	 * with activityFinsh; any other result restores the buttons and shows a toast.
	 */
	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (result == -1) {
					User user = AppLib.getInstance().userMgr.getUser();
					// Without a logged-in user the success path returns without finishing.
					if (user == null) {
						return;
					}
					if (!StringUtils.isEmpty(phoneNum) && !StringUtils.isEmpty(code)) {
						// Stored format is the country code string, "-", then the number.
						String phoneStr = VAccountChecker.getCodeStr(true) + PHONE_CODE_NUM_LINK;
						// Unlike updateUserData, every type other than FORCE and BIND_PHONE_TYPE,
						// including DEFUALT, writes temporaryContact here.
						if (bindUserPhoneType == BIND_PHONE_TYPE_FORCE || bindUserPhoneType == BIND_PHONE_TYPE) {
							user.phoneNo = phoneStr + phoneNum;
						} else {
							user.temporaryContact = phoneStr + phoneNum;
						}
						user.vcode = code;
						VLog.v(TAG, "更新的user phone:" + phoneStr + phoneNum);
						AppLib.getInstance().userMgr.userDao.update(user);
					}
					activityFinsh();
				} else {
					// Retry becomes clickable only once the countdown has reached zero.
					submitButton.setEnabled(true);
					retryButton.setClickable(retryCount > 0 ? false : true);
					retryButton.setTextColor(getResources().getColor(
							retryCount <= 0 ? R.color.comm_text_tips : R.color.comm_text_color_black));
					VToast.makeLong(R.string.account_vcode_noblank);
				}
			}
		});

	}

	private void jump2CreateEventActivity() {
	}

	/**
	 * Validates the 4-character code, keeps it in code, and submits it with phoneNum.
	 */
	private void bindPhone() {
		hideSoftInput();
		if (!verifyCodeValid()) {
			return;
		}
		code = verifyCodeEdt.getText().toString();
		submitVerificationCode(phoneNum, code);
	}

	/**
	 * Success starts the countdown; failure re-enables retry and, when data is a Throwable, reads
	 * "status" from its message as JSON.
	 */
	private void afterGet(final int result, final Object data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (result == -1) {
					gettingVCode();
				} else {
					retryButton.setClickable(true);
					retryButton.setTextColor(getResources().getColor(R.color.black_full));
					if (data != null && data instanceof Throwable) {
						int status = -1;
						try {
							Throwable throwable = (Throwable) data;
							String message = throwable.getMessage();
							// A null message becomes "", which throws JSONException, so status
							// stays -1; finally ensures a toast is shown even when parsing fails.
							JSONObject object = new JSONObject(message == null ? "" : message);
							status = object.optInt("status");
							VLog.v(TAG, "verify status = " + status);
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							handleVerifyStatus(status);
						}
					}

				}
			}
		});

	}

	/**
	 * The listed statuses show the too-frequent message; any other value, including -1 and the 0
	 * that optInt returns for a missing key, shows the generic failure.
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
	 * Retry stays disabled until afterGet handles the SDK callback; the request itself runs off
	 * the UI thread.
	 */
	private void getVerifyCode() {
		if (!phoneNumberValid()) {
			return;
		}
		retryButton.setClickable(false);
		phoneNum = phoneEdt.getText().toString().trim();
		// Uses the same getCodeStr(false) form as submitVerificationCode, so both SDK calls name
		// the country the same way.
		final String countryCode = VAccountChecker.getCodeStr(false);
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				VLog.v(TAG, "country:" + countryCode + " number:" + phoneNum);
				SMSSDK.getVerificationCode(countryCode, phoneNum);
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (isFinishing() || !isActivityShow()) {
					return;
				}
				if (result != 0) {
					retryCount = 0;
					VToast.makeLong(R.string.account_vcode_falied);
				}
			}
		});
	}

	/**
	 * The timer fires first with no delay, so 60 becomes 59 at once; the 60th tick, at 59 seconds,
	 * reaches 0, cancels and nulls the timer, and posts a final worker run that shows resend.
	 */
	private void gettingVCode() {
		retryButton.setClickable(false);
		retryButton.setTextColor(getResources().getColor(R.color.color_afafaf));
		retryCount = RETRY_COUNT;
		localTimer = new Timer();
		localTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				retryCount--;

				// Once the timer is nulled, a tick that still arrives posts nothing.
				if (localTimer != null) {
					if (retryCount <= 0) {
						localTimer.cancel();
						localTimer = null;
					}
					myHandler.post(worker);
				}
			}
		}, 0, 1000);
	}

	private void submitVerificationCode(String phone, String code) {
		// The buttons are disabled after the empty checks. They are re-enabled by afterSubmit on
		// failure or by the failure path in updateUserData.
		if (StringUtils.isEmpty(phone)) {
			return;
		}
		if (StringUtils.isEmpty(code)) {
			return;
		}
		submitButton.setEnabled(false);
		retryButton.setClickable(false);
		retryButton.setTextColor(ContextCompat.getColor(VerfyPhoneActivity.this, R.color.color_afafaf));
		SMSSDK.submitVerificationCode(VAccountChecker.getCodeStr(false), phone, code);

	}

	/**
	 * Unregistering stops SDK callbacks from reaching this activity after it is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			SMSSDK.unregisterEventHandler(handler);
		}
		if (readSmsContent != null) {
			getContentResolver().unregisterContentObserver(readSmsContent);
		}
		phoneEdt.removeTextChangedListener(mPhoneNumberTextWatcher);
		verifyCodeEdt.removeTextChangedListener(mVerifyCodeTextWatcher);
		// A local copy is used because the timer thread may null localTimer between the check and
		// the cancel.
		Timer timer = localTimer;
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			if (bindUserPhoneType == BIND_PHONE_TYPE_FORCE) {
				logout();
			} else {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_NUMBER, phoneNum);
				intent.putExtra(EXTRA_AREA_CODE, VAccountChecker.getCodeStr(true));
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
		return true;
	}

	/**
	 * Marks the user logged out in memory and notifies userMgr, persists the user and calls
	 * logoutServer in the background, then returns to MainActivity with SINGLE_TOP.
	 */
	private void logout() {

		// 设置用户退出
		User user = AppLib.getInstance().userMgr.getUser();
		if(user!=null){
			user.isLogon = false;
			user.isManualLogout = true;
			AppLib.getInstance().userMgr.notifyMessage(655362, null);
		}
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				AppLib.getInstance().userMgr.userDao.update(user);
				return AppLib.getInstance().userMgr.logoutServer();
			}
		});
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns false only when updateUser returns nonzero; no user, empty number or code, the
	 * DEFUALT type, or a non-success result all return true so afterSubmit runs.
	 */
	private boolean updateUserData(int result) {
		if (result == -1) {
			User user = AppLib.getInstance().userMgr.getUser();
			if (user == null) {
				return true;
			}
			if (StringUtils.isEmpty(phoneNum) || StringUtils.isEmpty(code)) {
				return true;
			}
			String phoneStr = VAccountChecker.getCodeStr(true) + PHONE_CODE_NUM_LINK;
			String oldCode = user.vcode;
			user.vcode = code;
			String oldPhone = null;
			switch (bindUserPhoneType) {
			case BIND_PHONE_TYPE_TEMP:
				oldPhone = user.temporaryContact;
				user.temporaryContact = phoneStr + phoneNum;
				break;
			case BIND_PHONE_TYPE_FORCE:
			case BIND_PHONE_TYPE:
				oldPhone = user.phoneNo;
				user.phoneNo = phoneStr + phoneNum;
				break;
			default:
				return true;
			}
			final int updateResult = AppLib.getInstance().userMgr.updateUser(user);
			// On failure both vcode and the changed phone field are restored. For example, with
			// TEMP and code "1234", a PHONE_EXSIT result puts back the old temporaryContact and
			// vcode and shows the already-registered toast.
			if (updateResult != 0) {
				user.vcode = oldCode;
				if (bindUserPhoneType == BIND_PHONE_TYPE_FORCE || bindUserPhoneType == BIND_PHONE_TYPE) {
					user.phoneNo = oldPhone;
				}
				if (bindUserPhoneType == BIND_PHONE_TYPE_TEMP) {
					user.temporaryContact = oldPhone;
				}
				// UI work is posted through the global handler, and submit is re-enabled there.
				AppLib.getInstance().globalHandler.post(new VRunnable("") {
					@Override
					public void vrun() {
						if (updateResult == PHONE_EXSIT) {
							VToast.makeLong(R.string.user_phone_has_been_register);
						} else {
							VToast.makeLong(R.string.user_phone_has_bind_faild);
						}
						submitButton.setEnabled(true);
						// Retry is clickable again only when the countdown has ended.
						retryButton.setClickable(retryCount <= 0);
						retryButton.setTextColor(getResources().getColor(
								retryCount <= 0 ? R.color.comm_text_tips : R.color.comm_text_color_black));
					}
				});
				return false;
			}
			VLog.v(TAG, "更新的user phone:" + phoneStr + phoneNum);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (permissions.length > 0) {
				boolean isAllSucc = false;
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						isAllSucc = true;
					}
				}
				if (!isAllSucc) {
					Toast.makeText(this, R.string.request_permissions_result_tip, Toast.LENGTH_LONG).show();
				} else {
					getVerifyCode();
				}
			} else {
				Toast.makeText(this, R.string.request_permissions_result_tip, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			Toast.makeText(this, R.string.request_permissions_result_tip, Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In force mode back logs out and consumes the event; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bindUserPhoneType == BIND_PHONE_TYPE_FORCE) {
				logout();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {
		// With onStop, keeps activityShowing true only between start and stop.
		activityShowing = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		activityShowing = false;
		super.onStop();
	}

	private void activityFinsh() {
		// Always finishes; only start flags 48 to 50 set a result first.
		switch (start_flag) {
		case FROM_ACTIVEMAIN_ACTIVITY:
			jump2CreateEventActivity();
			break;
		case FROM_CREATEACTIVE_ACTIVITY:
			activityResult(phoneNum);
			break;
		case FROM_EVENTDETAIL_ACTIVITY:
			activityResult(phoneNum);
			break;
		case FROM_ONEKEYREPORTSETTING_ACTIVITY:
			activityResult(phoneNum);
			break;
		}
		finish();
	}

	private void activityResult(String phone) {
		// Returns RESULT_OK with the bound number and the current country code string.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_NUMBER, phone);
		intent.putExtra(EXTRA_AREA_CODE, VAccountChecker.getCodeStr(true));
		setResult(RESULT_OK, intent);
	}

	/**
	 * True only when both trimmed fields have text.
	 */
	private boolean isInputNoEmpty() {
		String phoneNumber = phoneEdt.getText().toString().trim();
		String verifyCode = verifyCodeEdt.getText().toString().trim();
		if (phoneNumber.length() == 0 || verifyCode.length() == 0) {
			return false;
		}
		return true;
	}

	private void updateButtonEnable(boolean isEnable) {
		// Acts only when the state differs: enabling needs the button both unclickable and
		// disabled, and disabling needs it both clickable and enabled; mixed states are left as
		// they are.
		if (isEnable) {
			if (!submitButton.isClickable() && !submitButton.isEnabled()) {
				submitButton.setTextColor(getResources().getColorStateList(R.color.textcolor_sel_comm_btn));
				submitButton.setBackgroundResource(R.drawable.login_button_selector);
				submitButton.setClickable(true);
				submitButton.setEnabled(true);
			}
		} else {
			if (submitButton.isClickable() && submitButton.isEnabled()) {
				submitButton.setTextColor(ContextCompat.getColor(this, R.color.color_afafaf));
				submitButton.setBackgroundResource(R.drawable.login_button_unable);
				submitButton.setClickable(false);
				submitButton.setEnabled(false);
			}
		}
	}

	private void setPhoneNumberError(boolean isError) {
		setPhoneNumberError(isError, getString(R.string.login_phone_number_error));
	}

	/**
	 * mTvInputError is shared with the code error, so the last setter's text wins and clearing
	 * either hides it.
	 */
	private void setPhoneNumberError(boolean isError, String errorTip) {
		if (isError) {
			mIsPhoneNumberError = true;
			mPhoneNumberLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e60a14));
			mTvInputError.setText(errorTip);
			mTvInputError.setVisibility(View.VISIBLE);
		} else {
			mIsPhoneNumberError = false;
			mPhoneNumberLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e2e2));
			mTvInputError.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Under 11 characters fails, exactly 11 must pass checkIsPhoneNumber, and longer input passes
	 * without a check; a 10-digit number shows the error.
	 */
	private boolean phoneNumberValid() {
		String phoneNumber = phoneEdt.getText().toString().trim();
		mIsPhoneNumberError = true;
		if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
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

	/**
	 * The trimmed code must be exactly 4 characters, so "123" and "12345" both fail.
	 */
	private boolean verifyCodeValid() {
		String verifyCode = verifyCodeEdt.getText().toString().trim();
		mIsVerifyCodeError = true;
		if (StringUtils.isEmpty(verifyCode) || verifyCode.length() != 4) {
			setVerifyCodeError(true);
			return false;
		}
		mIsVerifyCodeError = false;
		return true;
	}

	private void setVerifyCodeError(boolean isError) {
		if (isError) {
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
	 * Hides the keyboard whichever field holds it.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(verifyCodeEdt.getWindowToken(), 0);
	}

	/**
	 * Resets only the error states whose flags are set.
	 */
	private void clearError() {
		if (mIsPhoneNumberError) {
			setPhoneNumberError(false);
		}
		if (mIsVerifyCodeError) {
			setVerifyCodeError(false);
		}
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi(){
		return false;
	}
}
