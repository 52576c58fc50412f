/*
 * Runs the password-reset flow as a stack of ResetPasswordFragment screens. onCreate pushes the
 * first screen with step 2. When a fragment reports progress through onStep, a new fragment is
 * pushed with step 4, using the bundle that fragment supplied. Back and the home button return to
 * the previous screen, or end the activity from the first screen, and onResetFinish ends it with
 * RESULT_OK so the caller can tell a completed reset
 * from a cancel.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.ResetPasswordFragment;

/**
 * 标题：重置密码
 */
public class ResetPasswordActivity extends AbsActionbarActivity
        implements ResetPasswordFragment.OnResetPasswordStepListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.login_reset_password_title));
        }
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        // The fragment reads this key to decide which step to show; the first screen gets 2.
        bundle.putInt("key_reset_step", 2);
        fragment.setParameters(bundle);
        addBackStack(fragment);
    }

    private void addBackStack(AbsFragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The same enter and exit animations are used for both push and pop.
        fragmentTransaction.setCustomAnimations(getOpenEnter(), getCloseExit(), getOpenEnter(), getCloseExit());
        fragmentTransaction.add(R.id.fl_reset_password_container, fragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the push go ahead even after the activity's state has been
        // saved, at the cost of losing it if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pops one fragment when more than one is stacked; otherwise finish() runs, so going back
     * from the first screen leaves the activity.
     */
    private void popBackStack() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        popBackStack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onStep(Bundle bundle) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        // Reuses the bundle from the fragment and overwrites only the step key with 4, so any
        // other values it carries reach the next screen.
        bundle.putInt("key_reset_step", 4);
        fragment.setParameters(bundle);
        addBackStack(fragment);
    }

    @Override
    public void onResetFinish() {
        setResult(RESULT_OK);
        finish();
    }
}
