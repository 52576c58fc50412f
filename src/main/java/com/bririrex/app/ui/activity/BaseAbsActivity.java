/*
 * Gives subclasses a fixed startup order and shared helpers for a loading dialog and Rx
 * subscriptions. onCreate passes the intent extras to initVariants. Only if that returns true does
 * it set the layout from getLayoutId and run initView, initListener and loadData in that order;
 * otherwise the activity finishes without a layout. Both the disposables added through
 * addDisposable and the loading dialog are released in onDestroy.
 */
package com.bririrex.app.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseAbsActivity extends AbsActionbarActivity {

    private WaitingDialog waitDlg;
    private CompositeDisposable compositeDisposable;

    /**
     * Creates the container on first use, which is why onDestroy checks it for null.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Drops the reference after dismissing, so the next showLoading builds a new dialog; a dialog
     * that exists but isn't showing is kept.
     */
    public void dismissLoading() {
        if (null != waitDlg && waitDlg.isShowing()) {
            waitDlg.dismiss();
            waitDlg = null;
        }
    }

    /**
     * Hides the support action bar and wires the layout's own back button and title when those ids
     * exist; missing views are skipped.
     */
    protected void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        ImageView back = (ImageView)findViewById(R.id.common_back);
        TextView title = (TextView)findViewById(R.id.common_title);
        if (null != actionBar) {
            actionBar.hide();
        }
        if (null != back) {
            back.setOnClickListener(view -> finish());
        }
        if (null != title) {
            title.setText(genTitle());
        }
    }

    public void initListener() {}

    public boolean initVariants(@Nullable Bundle bundle) {
        return true;
    }

    public void initView() {
        initActionBar();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    public void loadData() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initVariants(getIntent().getExtras())) {
            setContentView(getLayoutId());
            initView();
            initListener();
            loadData();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (compositeDisposable != null) {
            // clear disposes every added subscription but leaves the container usable.
            compositeDisposable.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses one dialog and never shows it twice; duration goes to WaitingDialog.show, whose units
     * that class defines, and the no-argument overload passes 20.
     */
    public void showLoading(int duration) {
        if (null == waitDlg) {
            waitDlg = WaitingDialog.createGeneralDialog(this,
                    getString(R.string.device_con_upgrade_bar_tip));
        }
        if (!waitDlg.isShowing()) {
            waitDlg.show(duration);
        }
    }

    public void showLoading() {
        showLoading(20);
    }

    protected String genTitle() {
        return "";
    }

    protected abstract int getLayoutId();
}
