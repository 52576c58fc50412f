/*
 * Lets the user pick a device, tick one or more problem types, write a remark and choose whether
 * to attach logs, then hands all of it to FeedbackSubmitViewModel for sending. The view model owns
 * the data: device and type lists arrive through LiveData observers that fill two ViewPager
 * adapters, and the adapters call back into selectDevices, selectType and reload when the user
 * taps. The selection state lives on the LiveData items themselves, so getSelectDevices and
 * getSelectTypes rebuild it by scanning those lists. Progress, message dialogs, toasts and
 * finishing are all driven by view-model LiveData.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackTypeGroup;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.common.SelectItem;
import com.bririrex.app.ui.feedback.adapter.FeedbackCategoryPageAdapter;
import com.bririrex.app.ui.feedback.adapter.FeedbackDevicePageAdapter;
import com.bririrex.app.ui.feedback.viewmodel.FeedbackSubmitViewModel;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.KeyboardUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MyViewPager;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;
import com.bririrex.app.ui.widget.github.magicindicator.indicator.ScaleCircleNavigator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 反馈界面
 */
@SuppressWarnings("deprecation")
public class FeedbackSubmitActivity extends AbsActionbarActivity implements View.OnClickListener, FeedbackCategoryPageAdapter.FeedbackCategoryCallBack, FeedbackDevicePageAdapter.FeedbackDeviceCallBack {
	public static final String TAG = "SlideFeedbackActivity";
	private EditText editArea;
	private ImageView logCheckBtn;
	private TextView logCheckText;
	private TextView commitBtn;
	private WaitingDialog waitingDialog;
	private WaitingDialog messageDialog;
	private TextWatcher editTextWatcher;
	private FeedbackSubmitViewModel viewModel;
	/**
	 * Cached count of checked types, refreshed in selectType; the text watcher reads it so the
	 * commit button highlight reflects both the remark and the type selection.
	 */
	private int selectFeedbackCount = 0;
	private TextView tvDeviceCountDesc;
	private TextView tvSelectProblemTypeCount;
	private ViewPager vpDeviceList;
	private MagicIndicator miDeviceIndicator;
	private FeedbackDevicePageAdapter devicePageAdapter;
	private MyViewPager vpFeedbackCategory;
	private TabLayout tbFeedbackCategory;
	private FeedbackCategoryPageAdapter categoryPageAdapter;

	private TextWatcher getEditTextWatcher(){
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only toggles the button's selected look; sendContent still runs its own checks
				// when clicked, so an unhighlighted button does not block submission.
				commitBtn.setSelected(s.length() > 0 && selectFeedbackCount > 0);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_activity_feedback_layout);
		// initListener must run before initData, because it creates viewModel, which initData
		// dereferences.
		initView();
		initListener();
		initData();
	}

	private void initView(){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.setTitle(R.string.activity_title_feedback);
		tvDeviceCountDesc = findViewById(R.id.tv_device_count_desc);
		tvSelectProblemTypeCount = findViewById(R.id.tv_select_problem_type_count);
		vpDeviceList = findViewById(R.id.vp_device_list);
		vpFeedbackCategory = findViewById(R.id.vp_feedback_category);
		miDeviceIndicator = findViewById(R.id.mi_device_list_indicator);
		tbFeedbackCategory = findViewById(R.id.tb_feedback_category);
		editArea = findViewById(R.id.content_edit_area_edit);
		logCheckBtn = findViewById(R.id.log_check_btn);
		logCheckText = findViewById(R.id.log_check_text);
		commitBtn = findViewById(R.id.commit_btn);
		// The log checkbox state is kept as a Boolean tag, which onClick and sendContent cast
		// back, so the tag must be set before any click reaches them.
		logCheckBtn.setTag(false);//log选择框默认为不选中
		vpDeviceList.setOffscreenPageLimit(4);
		devicePageAdapter = new FeedbackDevicePageAdapter();
		devicePageAdapter.setCallback(this);
		vpDeviceList.setAdapter(devicePageAdapter);
		vpFeedbackCategory.setOffscreenPageLimit(4);
		// Swiping is switched off, so category pages change only through the TabLayout bound
		// below.
		vpFeedbackCategory.setScrollEenable(false);
		categoryPageAdapter = new FeedbackCategoryPageAdapter();
		categoryPageAdapter.setCallback(this);
		vpFeedbackCategory.setAdapter(categoryPageAdapter);
		tbFeedbackCategory.setupWithViewPager(vpFeedbackCategory);
		waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading));;
	}

	private void initData(){
		viewModel.loadDeviceData();
		viewModel.loadFeedbackTypeData();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener(){
		// NewInstanceFactory builds the view model with its no-argument constructor, and the
		// provider keeps one instance for this activity.
		viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(FeedbackSubmitViewModel.class);
		viewModel.deviceLiveData().observe(this, devices -> {
			tvDeviceCountDesc.setText(MessageFormat.format(getString(R.string.my_device), devices.size()));
			devicePageAdapter.update(devices);
			ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(this);
			// Dot count is zero for one device or fewer, otherwise capped at five: 1 device gives
			// 0, 3 give 3, 8 give 5.
			int circleCount = devicePageAdapter.getCount() > 1 ? devicePageAdapter.getCount() > 5 ? 5 : devicePageAdapter.getCount() : 0;
			scaleCircleNavigator.setCircleCount(circleCount);
			scaleCircleNavigator.setStayAtTheLast(true);
			scaleCircleNavigator.setNormalCircleColor(Color.LTGRAY);
			scaleCircleNavigator.setSelectedCircleColor(Color.BLACK);
			scaleCircleNavigator.setMaxRadius(DisplayUtils.dip2px(this, 4));
			scaleCircleNavigator.setMinRadius(DisplayUtils.dip2px(this, 3));
			miDeviceIndicator.setNavigator(scaleCircleNavigator);
			// A new navigator is created and bound each time the device list emits, so the
			// indicator always matches the current page count.
			ViewPagerHelper.bind(miDeviceIndicator, vpDeviceList);
		});
		viewModel.feedbackTypeLiveData().observe(this, feedbackTypeGroups -> categoryPageAdapter.update(feedbackTypeGroups));
		viewModel.progress().observe(this, isSending -> {
			if(isSending) {
				if(!waitingDialog.isShowing())
					waitingDialog.show();
			}
			else
				waitingDialog.dismiss();
		});
		viewModel.progressWithMessage().observe(this, msgId -> {
			// A message id of 0 means hide; any other id replaces a dialog that is still showing
			// with a new one carrying that string.
			if(msgId != 0){
				if(messageDialog != null && messageDialog.isShowing()){
					messageDialog.dismiss();
					messageDialog = null;
				}
				messageDialog = WaitingDialog.createGeneralDialog(FeedbackSubmitActivity.this, getResources().getString(msgId));
				messageDialog.show(30);
			}else {
				if(messageDialog != null)
					messageDialog.dismiss();
			}
		});
		viewModel.message().observe(this, VToast::makeShort);
		// Any emitted value closes the screen; the Boolean itself is ignored.
		viewModel.getFinishLiveData().observe(this, aBoolean -> finish());
		// The null check keeps the watcher from being added twice, and the same reference lets
		// onDestroy remove it.
		if(editTextWatcher == null){
			editTextWatcher = getEditTextWatcher();
			editArea.addTextChangedListener(editTextWatcher);
		}
		editArea.setOnTouchListener((v, event) -> {
			// While a finger is on the editor, parents are told not to steal the gesture so the
			// text area can scroll inside the page; returning false leaves normal EditText
			// handling in place.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
			}
			return false;
		});

		findViewById(R.id.log_check_layout).setOnClickListener(this);
		// The tag starts false, so this programmatic click flips it to true: log upload starts out
		// checked, with the matching icon and text color.
		findViewById(R.id.log_check_layout).performClick();
		commitBtn.setOnClickListener(this);
	}

	/**
	 * Returns the data of the first checked device item, or null when the list is absent or
	 * nothing is checked; the null is passed on to the view model unchanged.
	 */
	private Device getSelectDevices(){
		List<SelectItem<Device>> listLiveData = viewModel.deviceLiveData().getValue();
		if(listLiveData == null)
			return null;
		for (SelectItem<Device> selectItem : listLiveData) {
			if (selectItem.isCheck())
				return selectItem.getData();
		}
		return null;
	}

	/**
	 * Collects every checked type across all groups; it never returns null, so an empty list means
	 * no selection or no data yet.
	 */
	private List<FeedbackTypeGroup.FeedbackType> getSelectTypes(){
		List<FeedbackTypeGroup.FeedbackType> types = new ArrayList<>();
		List<FeedbackTypeGroup> feedbackTypeGroups = viewModel.feedbackTypeLiveData().getValue();
		if(feedbackTypeGroups == null)
			return types;
		for (FeedbackTypeGroup feedbackTypeGroup : feedbackTypeGroups) {
			for (FeedbackTypeGroup.FeedbackType type : feedbackTypeGroup.getTypes()) {
				if (type.isCheck())
					types.add(type);
			}
		}
		return types;
	}

	public static void navigationFeedBackSubmit(Context context){
		Intent intent = new Intent(context, FeedbackSubmitActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Validates in order (debounce, type selection, non-blank remark) and stops at the first
	 * failure, showing a toast for the last two.
	 */
	private void sendContent() {
		// When TouchUtils.debounce(1500) reports true the tap is dropped, which guards against
		// double submission.
		if (TouchUtils.debounce(1500))
			return;

		KeyboardUtils.hideSoftInput(this, editArea);
		List<FeedbackTypeGroup.FeedbackType> selectTypes = getSelectTypes();
		if (selectTypes.isEmpty()){
			VToast.makeShort(getString(R.string.no_feedback_type_is_selected));
			return;
		}
		String remark = editArea.getEditableText().toString();
		// The remark is tested after StringUtils.replaceBlank, so input made only of characters it
		// strips is rejected as blank, but the untouched text is what gets sent.
		if (StringUtils.isEmpty(StringUtils.replaceBlank(remark))) {
			VToast.makeShort(R.string.comm_msg_input_cannot_blank);
			return;
		}
		Device device = getSelectDevices();
		boolean isUpload = (boolean) logCheckBtn.getTag();
		viewModel.sendContent(device, selectTypes, remark, isUpload);
	}

	@Override
	public void reload() {
		viewModel.loadFeedbackTypeData();
	}

	@Override
	public void selectType(FeedbackTypeGroup.FeedbackType feedbackType) {
		// The count is recomputed from the LiveData rather than adjusted by the passed type, so it
		// stays correct for both check and uncheck.
		selectFeedbackCount = getSelectTypes().size();
		commitBtn.setSelected(editArea.getEditableText().toString().length() > 0 && selectFeedbackCount > 0);
		tvSelectProblemTypeCount.setText(selectFeedbackCount == 0 ? getString(R.string.unselected) : MessageFormat.format(getString(R.string.selected), selectFeedbackCount));
	}

	@Override
	public void selectDevices(SelectItem<Device> selectItem) {
		List<SelectItem<Device>> value = viewModel.deviceLiveData().getValue();
		if(value == null)
			return;
		for (SelectItem<Device> t : value) {
			t.setCheck(t.getData().equals(selectItem.getData()));
		}
		devicePageAdapter.update(value);
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.commit_btn) {
			sendContent();
		} else if (id == R.id.log_check_layout) {
			// Toggles the Boolean tag and updates the icon and text color so they always match the
			// value sendContent reads.
			boolean isChecked = (boolean) (logCheckBtn.getTag());
			if (isChecked) {
				logCheckBtn.setTag(false);
				logCheckBtn.setImageResource(R.drawable.feedback_log_check_off);
				logCheckText.setTextColor(getResources().getColor(R.color.comm_edit_hint_color));
			} else {
				logCheckBtn.setTag(true);
				logCheckBtn.setImageResource(R.drawable.feedback_log_check_on);
				logCheckText.setTextColor(getResources().getColor(R.color.comm_text_color_black));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Listener and dialogs are released before super.onDestroy so no callback or window
		// outlives the activity.
		if (editTextWatcher != null && editArea != null) {
			editArea.removeTextChangedListener(editTextWatcher);
		}
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
		if(messageDialog != null && messageDialog.isShowing()){
			messageDialog.dismiss();
			messageDialog = null;
		}
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
