/*
 * Shows a help screen for linking two cameras: it fills two tip texts with the number 5 and closes
 * when the confirm button or the action-bar home icon is tapped.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;

import java.text.MessageFormat;

public class DoubleCamerasLinkHelpActivity extends AbsActionbarActivity {

	private static final String TAG = "DoubleCamerasLinkHelpActivity";

	private Button confirmBtn;
	/**
	 * 初始化监听
	 * 
	 */
	private void initListener() {
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_link_confirm: // 确认
					finish();
					break;
				default:
					break;
				}
			}
		};
		confirmBtn.setOnClickListener(click);
	}

	/**
	 * 初始化view
	 * 
	 */
	private void initView() {
		confirmBtn = (Button) findViewById(R.id.btn_link_confirm);
		// 通过MessageFormat
		int length = 5;
		String msgCurrent = getString(R.string.double_camera_tip_help_text);
		String msg = MessageFormat.format(msgCurrent, length);
		TextView tv_tip_help_text = (TextView) findViewById(R.id.tip_help_text);
		tv_tip_help_text.setText(msg);
		
		String msg1=MessageFormat.format(getString(R.string.double_camera_tip_help_text1), length);
		TextView tv_tip_help_text1 = (TextView) findViewById(R.id.btn_click_num_text);
		tv_tip_help_text1.setText(msg1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar colour and the action-bar background and empty title are set before the
		// views are built, giving the screen its own header look.
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.black_2f3540));
		setContentView(R.layout.double_cameras_link_help_layout);

		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.link_title_bg));
		initView();
		initListener();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:// 点击返回图标
			finish();
			// Returns true so the home tap is treated as handled and does not also reach the
			// superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		// Always false: this screen never asks for the device Wi-Fi to be restored automatically.
		return false;
	}

}
