/*
 * Asks the user to confirm or decline a firmware update step and reports the choice through the
 * static userChooseCallBack. The caller must set the callback before starting this screen. Confirm
 * reports true; cancel, the home button and back each report false. Each path calls the callback
 * at most once and then clears it, so a later exit cannot report again.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.common.VCallBack;

/**
 * title : 固件升级提示
 * 
 */
public class UpdateWarnActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String ACTION_WARN_TYPE        = "action_warn_type";
    // 固件升级后须要格式化sd卡
    public static final int    WARN_TYPE_FORMAT_SDCARD = 1;

    /**
     * Static so the starting code can set it before the activity exists. It is cleared after its
     * first use.
     */
    public static VCallBack    userChooseCallBack;

    private TextView           tvWarnText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_warn_activity_layout);
        getSupportActionBar().setTitle(R.string.activity_title_update_warn);
        // Hides the home icon in the action bar; a home item selection is still handled as a
        // decline.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through home counts as a decline.
                if (userChooseCallBack != null) {
                    userChooseCallBack.callBack(false);
                    userChooseCallBack = null;
                }
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        // Both buttons close the screen after reporting; only confirm reports true.
        switch (v.getId()) {
        case R.id.cancel_btn:
        	if (userChooseCallBack != null) {
                userChooseCallBack.callBack(false);
                userChooseCallBack = null;
            }
        	finish();
            break;
        case R.id.confirm_btn:
        	if (userChooseCallBack != null) {
                userChooseCallBack.callBack(true);
                userChooseCallBack = null;
            }
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports false before super.onBackPressed closes the screen.
        if (userChooseCallBack != null) {
            userChooseCallBack.callBack(false);
            userChooseCallBack = null;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
