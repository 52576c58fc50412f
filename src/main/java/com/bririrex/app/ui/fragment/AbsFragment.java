package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;

/**
 * Base of the fragments that an activity swaps into its fragment container; the host asks
 * onBack first and closes the container with FragmentCloseExitAnimListener.
 */
public abstract class AbsFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected Activity activity;
    protected ActionBar actionBar;
    protected NetworkMgr netMgr;
    protected InputMethodManager imm;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public abstract String getTitle();

    // Return true if the camera AP wifi should be reconnected each time this fragment resumes.
    protected abstract boolean isAutoRestoreAPDeviceWifi();

    /** Hands the fragment what it shows; fragments that take something override this. */
    public void setParameters(Object parameters) {
    }

    /**
     * @return true when the fragment consumed the back press itself
     */
    public boolean onBack() {
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
        // a fragment's own items (a save button) join the host's action bar
        setHasOptionsMenu(true);
        if (activity instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        }
        if (AppLib.getInstance().phoneMgr != null) {
            netMgr = AppLib.getInstance().phoneMgr.netMgr;
        }
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        destroyed = false;
        if (isAutoRestoreAPDeviceWifi() && netMgr != null) {
            netMgr.reconnectApCameraNetwork();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public String getStrings(int resId) {
        return getRes().getString(resId);
    }

    public Resources getRes() {
        return isAdded() ? getResources() : VApplication.getApplication().getResources();
    }

    /** Puts getTitle() into the host's action bar. */
    public void showTittle() {
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
        }
    }

    /** Leaves this fragment the way the back key does. */
    public void finish() {
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }
    }

    public void runOnUi(Runnable r) {
        if (!destroyed) {
            uiHandler.post(r);
        }
    }

    public void post(Runnable r) {
        runOnUi(r);
    }

    public boolean isDestroy() {
        return destroyed;
    }

    public void runOnUiDelayed(Runnable r, long delayMillis) {
        if (!destroyed) {
            uiHandler.postDelayed(r, delayMillis);
        }
    }

    public void postDelayed(Runnable r, long delayMillis) {
        runOnUiDelayed(r, delayMillis);
    }

    /**
     * Ends the close animation of the fragment container: the container is hidden and the
     * fragments in it are popped.
     */
    public static class FragmentCloseExitAnimListener implements Animation.AnimationListener {
        private final FragmentManager fm;
        private final View container;

        public FragmentCloseExitAnimListener(FragmentManager fm, View container) {
            this.fm = fm;
            this.container = container;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.GONE);
            try {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
