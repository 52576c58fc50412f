/*
 * Shows the details of one traffic violation passed in as a ViolationInfo parcelable extra.
 * onCreate runs a fixed order: read the extra and finish if it is absent, look up the views, set
 * the action bar title, fill in the text fields, show or hide the pay row, then attach click
 * listeners. The text and visibility steps depend on the views that initView finds, and the
 * listeners depend on orderLy and payLy. Clicks on the order and pay rows are routed through
 * onClick to doShowOrderDetail and doHandleViolation.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.report.model.ViolationInfo;
import com.bririrex.app.sdk.utils.VLog;

import java.text.MessageFormat;

/**
 * 违章详情
 */
public class ViolationDetailActivity extends InternetNeedActivity implements View.OnClickListener {
	/**
	 * Log tag used when reading the intent extra fails.
	 */
	private static String TAG = "ViolationDetailActivity";
	/** 违章信息 */
	public final static String BUNDLE_DATA_INFO = "bundle_data_info";

	private ActionBar ationbar;
	
	private ViolationInfo violationInfo;
	private LinearLayout mapLy;
	private TextView violatinAddTitle;
	private TextView violatinAddTv;
	private TextView violatinReasonTitle;
	private TextView violatinReasonTv;
	private TextView violatinTimeTitle;
	private TextView violatinTimeTv;
	private TextView violatinFineTitle;
	private TextView violatinFineTv;
	private TextView violatinPointTitle;
	private TextView violatinPointTv;
	private TextView violationHandleStatuTitle;
	private TextView violationHandleStatuTv;
	private View orderMoreBtn;
	private View orderLy;
	private View payLy;
	
	/**
	 * Returns false to the base class's query for this screen.
	 */
	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}
	
	/**
	 * Returns true without inflating a menu, so the options menu has no items; the action bar's
	 * home button still reaches onOptionsItemSelected.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * 初始actionbar
	 */
	private void initActionbar() {
	     // Assumes the theme provides a support action bar; setTitle is called on the result
	     // directly.
	     ationbar = getSupportActionBar();
	     ationbar.setTitle(R.string.violation_detail_title);	     
	}
	
	/**
	 *  初始化成员变量
	 */
	private void initGlobleVariant() {
		try {
			Intent intent = getIntent();
			// Reads the value stored under BUNDLE_DATA_INFO; an exception while unparcelling is
			// logged and leaves violationInfo null.
			violationInfo = intent.getParcelableExtra(BUNDLE_DATA_INFO);
		} catch (Exception e) {
			VLog.e(TAG, e.toString());
		}
		
		// A missing extra closes the screen.
		if(violationInfo == null) {
			finish();
		}
	}
	
	private void initListener() {
		orderLy.setOnClickListener(this);
		payLy.setOnClickListener(this);
	}
	
	private void initView() {
		mapLy = (LinearLayout) findViewById(R.id.map_ly);
		violatinAddTitle = (TextView) findViewById(R.id.violatin_add_title);
		violatinAddTv = (TextView) findViewById(R.id.violatin_add_tv);
		violatinReasonTitle = (TextView) findViewById(R.id.violatin_reason_title);
		violatinReasonTv = (TextView) findViewById(R.id.violatin_reason_tv);
		violatinTimeTitle = (TextView) findViewById(R.id.violatin_time_title);
		violatinTimeTv = (TextView) findViewById(R.id.violatin_time_tv);
		violatinFineTitle = (TextView) findViewById(R.id.violatin_fine_title);
		violatinFineTv = (TextView) findViewById(R.id.violatin_fine_tv);
		violatinPointTitle = (TextView) findViewById(R.id.violatin_point_title);
		violatinPointTv = (TextView) findViewById(R.id.violatin_point_tv);
		violationHandleStatuTitle = (TextView) findViewById(R.id.violation_handle_statu_title);
		violationHandleStatuTv = (TextView) findViewById(R.id.violation_handle_statu_tv);
		orderMoreBtn = (View) findViewById(R.id.order_more_btn);
		orderLy = (View) findViewById(R.id.order_ly);
		payLy = (View) findViewById(R.id.pay_ly);
	}
	
	private void updatePayLY() {
		// The pay row is visible only while the violation is not yet handled.
		if(violationInfo.isHandled()) {
			payLy.setVisibility(View.GONE);
		}else {
			payLy.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateViolationInfo() {
		violatinAddTv.setText(violationInfo.violationLocation);
		violatinReasonTv.setText(violationInfo.violationBehavior);
		violatinTimeTitle.setText(getString(R.string.traffic_report_time));
		violatinTimeTv.setText(violationInfo.violationTime);
		violatinFineTitle.setText(getString(R.string.violation_fine_title_2));
		// Concatenating with an empty string always yields a String, so the CharSequence overload
		// of setText is chosen rather than setText(int), which treats its argument as a resource
		// id.
		violatinFineTv.setText(violationInfo.jkze + "");
		violatinPointTitle.setText(getString(R.string.violation_point_title_2));
		// Inserts violationPoints into the localized deduct-point template through MessageFormat.
		violatinPointTv.setText(MessageFormat.format(getString(R.string.violation_deduct_point), violationInfo.violationPoints));
		violationHandleStatuTitle.setText(getString(R.string.traffic_report_time));

		// Maps handleStatus codes to labels: 1 unpaid, 2 paid, 3 handling, 5 handled, 6 failed.
		switch (violationInfo.handleStatus) {
		case 1:
			violationHandleStatuTv.setText(R.string.violation_handle_status_un_pay);
			break;
		case 3:
			violationHandleStatuTv.setText(R.string.violation_handle_status_handling);
			break;
		case 5:
			violationHandleStatuTv.setText(R.string.violation_handle_status_handled);
			break;
		case 6:
			violationHandleStatuTv.setText(R.string.violation_handle_status_handle_faild);
			break;
		case 2:
			violationHandleStatuTv.setText(R.string.violation_handle_status_payed);
			break;

		// Any other code, such as 0 or 4, is shown as unhandled.
		default:
			violationHandleStatuTv.setText(R.string.violation_handle_status_un_handle);
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow simply closes this screen; other items fall through to the
		// superclass.
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Only the order and pay rows have this activity as their click listener, so other ids
		// reach the default branch and are ignored.
		switch (v.getId()) {
		case R.id.order_ly:
			doShowOrderDetail();
			break;
		case R.id.pay_ly:
			doHandleViolation();
			break;
		default:
			break;
		}
		
	}

	private void doShowOrderDetail() {
	}
	
	private void doHandleViolation() {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onInternetResult(boolean isConnected) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById looks up views in it.
		setContentView(R.layout.violtaton_activity_layout);
		initGlobleVariant();
		if(violationInfo == null) {
			return;
		}
		initView();
		initActionbar();
		updateViolationInfo();
		updatePayLY();
		initListener();

	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
