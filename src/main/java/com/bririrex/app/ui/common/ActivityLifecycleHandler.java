/*
 * Tracks whether the app is in the foreground by counting started activities, and decides whether
 * to launch an open-screen ad each time the app comes back to the front. The count goes up in
 * onActivityStarted and down in onActivityStopped. The first start after a count of zero runs a
 * chain of checks: HiCar mode, app initialisation, ignoring screens, network, ad type and a
 * frequency window. The public static state field exposes the latest transition.
 */
package com.bririrex.app.ui.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.advertising.model.ThirdAdvertising;
import com.bririrex.app.sdk.bz.advertising.service.IIgnoreAdShowComponent;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.OpenScreenADActivity;

import java.util.List;

/** 
 * 处理广告时，生命周期消息通知
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = "ActivityLifecycleHandle";

	public static final int STATE_BACK_TO_FRONT = 0;
	public static final int STATE_FRONT_TO_BACK = 1;
	/**
	 * Number of started but not yet stopped activities; a change from 0 to 1 means the app came to
	 * the front, and a change from 1 to 0 means it went to the back.
	 */
	private int activityCount = 0;
	public static int state = 0;
	/**
	 * Time the app last went to the background. At 0 the frequency check always passes, so the
	 * first return to the front can show an ad.
	 */
	private long lastExitFrontTime;
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
	
	private void checkShowAd(Activity showActivty){
		// 如果是Hicar模式，则不显示广告
		if(HicarServiceMgr.isHiCarMode) {
			return;
		}else if (!VApplication.getApplication().isInited) {
			// 初始化未完成时，不显示广告
			return;
		}
		
		// 忽略广告的界面不显示
		boolean ignoreComponent = ignoreAdShowComponent();
		if (ignoreComponent) return;
		
		if (!AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) return;

		ThirdAdvertising thirdAdByPosition = AppLib.getInstance().adService.getShowThirdAdByPosition(4);
		int thirdType = AppLib.getInstance().adService.getThirdType(thirdAdByPosition);
		// Only third-party type 1 leads to a splash. Any other type returns here.
		if(thirdType != 1) return;
		
		// Frequency is in minutes. With frequency 5 the window is 300000 ms, so a return 2 minutes
		// after leaving is skipped. A frequency below 1 turns the window off.
		if(thirdAdByPosition.frequency >= 1 && (System.currentTimeMillis() - lastExitFrontTime) < thirdAdByPosition.frequency * 60 * 1000L) {
			return;
		}
		
		VLog.d(TAG, "navigationAdSplash " + thirdType);
		OpenScreenADActivity.navigationAdSplash(showActivty, thirdType);
	}
	
	/**
	 * Walks the activity stack from the top and returns true when a live activity, or a visible
	 * fragment inside it, implements IIgnoreAdShowComponent.
	 */
	private boolean ignoreAdShowComponent() {
		List<AppCompatActivity> vActivityStack = AbsActionbarActivity.mActivities;
		for (int i = vActivityStack.size()-1; i >= 0; i--) {
			AppCompatActivity appCompatActivity = vActivityStack.get(i);
			if (appCompatActivity == null) {
				// A null entry, or one that is finishing or destroyed, ends the walk, so
				// activities below it are never checked.
				break;
			}
			
			if (appCompatActivity.isFinishing() || appCompatActivity.isDestroyed()) {
				break;
			}
			
			if (appCompatActivity instanceof IIgnoreAdShowComponent) {
				VLog.d(TAG, "ignoreComponent" + appCompatActivity.getClass());
				return true;
			} else {
				List<Fragment> fragments = appCompatActivity.getSupportFragmentManager().getFragments();
				for (Fragment fragment : fragments) {
					if (fragment instanceof IIgnoreAdShowComponent) {
						if (fragment.getUserVisibleHint()) {
							VLog.d(TAG, "ignoreComponent" + fragment.getClass());
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		if (++activityCount == 1) {
			state = STATE_BACK_TO_FRONT;
			// The check runs before state is logged and only on the 0→1 transition. Moving between
			// activities inside the app does not trigger an ad.
			checkShowAd(activity);
			VLog.d(TAG, "应用进入前台");
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (--activityCount == 0) {
			lastExitFrontTime = System.currentTimeMillis();
			state = STATE_FRONT_TO_BACK;
			VLog.d(TAG, "应用进入后台");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
