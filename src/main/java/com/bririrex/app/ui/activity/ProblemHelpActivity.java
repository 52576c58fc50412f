/*
 * Help menu screen whose rows open usage help, repair, feedback records and an online service
 * page, with onClick dispatching each tap by view id. The online service row is hidden at start.
 * The repair row is also hidden when GlobalConfig does not support repair. Repair first goes
 * through a logon check and an internet connection task, and shows a waiting dialog that is
 * dismissed on failure, on exception, or just before RepairActivity opens. mWaitingDialog is the
 * only state shared between those callbacks.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

public class ProblemHelpActivity extends AbsActionbarActivity implements View.OnClickListener {

    private WaitingDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.problem_help));
        setContentView(R.layout.activity_problem_help);
        if (!GlobalConfig.isSupportRepair()) {
            findViewById(R.id.repair_table_row).setVisibility(View.GONE);
        }
        // The row is passed false here unconditionally, yet initListener still attaches a click
        // handler to it.
        ViewUtils.fillVisibleOrGone(false, findViewById(R.id.online_service_table_row));
        initListener();
    }

    /**
     * All four rows share this activity as their listener, and onClick tells them apart by id.
     */
    private void initListener() {
        findViewById(R.id.use_help_table_row).setOnClickListener(this);
        findViewById(R.id.repair_table_row).setOnClickListener(this);
        findViewById(R.id.feedback_table_row).setOnClickListener(this);
        findViewById(R.id.online_service_table_row).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen and reports the event as handled; other items
        // go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.use_help_table_row:
                intent = new Intent(this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A system property named app.help_address_url, when set, overrides the URL from
                // resources. CLEAR_TOP clears any activities stacked above an existing WebActivity
                // in the task.
                intent.putExtra("web_url", System.getProperty("app.help_address_url", getString(R.string.app_help_address_url)));
                intent.putExtra("title", getString(R.string.sliderbar_lab_onlinehelp));
                startActivity(intent);
                break;
            case R.id.repair_table_row:
                ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {

                    @Override
                    public void onLogon(boolean success) {
                        // The connection task is started whatever success value onLogon receives.
                        netMgr.startInternetConnectTask(new NetworkConnectListener() {

                            @Override
                            public boolean onPreConn(boolean connect, boolean showHint) {
                                // The null check keeps repeated onPreConn calls from stacking
                                // several dialogs.
                                if (mWaitingDialog == null) {
                                    mWaitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_waiting));
                                    mWaitingDialog.show();
                                }
                                return false;
                            }

                            @Override
                            public boolean onConnecting() {
                                return false;
                            }

                            @Override
                            public void onConnectResult(boolean success, boolean canceled) {
                                // On success the dialog is dismissed inside jump2RepairActivity;
                                // on failure it is dismissed here, so it does not stay on screen
                                // either way.
                                if (success) {
                                    jump2RepairActivity();
                                } else {
                                    dismissDialog();
                                }
                            }

                            @Override
                            public void onException(int type) {
                                dismissDialog();
                            }

                        });
                    }
                });
                break;
            case R.id.feedback_table_row:
                // Unlike repair, the connection task gets no listener and the feedback screen
                // opens at once without waiting for a result.
                netMgr.startInternetConnectTask(null);
                intent = new Intent(this, FeedBackRecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.online_service_table_row:
                intent = new Intent(this, WebActivity.class);
                // app.online_service_url, when set as a system property, overrides the resource
                // URL; no CLEAR_TOP flag is set here.
                intent.putExtra("web_url", System.getProperty("app.online_service_url", getString(R.string.app_online_service_url)));
                intent.putExtra("title", getString(R.string.online_service));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void jump2RepairActivity() {
        dismissDialog();
        Intent intent = new Intent(getContext(), RepairActivity.class);
        startActivity(intent);
    }

    /**
     * The field is reset only when the dialog was showing, so a created but hidden dialog keeps
     * onPreConn from making a new one.
     */
    private void dismissDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

}
