/*
 * Lightweight base activity that uses fade transitions on open and close. When paused it reports
 * the length of each visible session, in seconds, as an online-time statistic. It does this
 * without the locale, network and init checks of AbsActionbarActivity.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.IAnimAdapter;

public class AbsDftActivity extends AppCompatActivity implements IAnimAdapter {
    private long onResumeTime, onPauseTime;
    private int onLineTime;
    
    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fade enter animation applies to this launch.
        overridePendingTransition(getOpenEnter(), getOpenExit());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseTime = System.currentTimeMillis();
        if (AppLib.getInstance().statisticMgr != null) {
            // Resumed at 0 ms and paused at 4,800 ms gives 4 s after integer division. Only 1 to
            // 3599 s are recorded; other values are just logged.
            onLineTime = (int) ((onPauseTime - onResumeTime) / 1000);
            if (onLineTime > 0 && onLineTime < 60 * 60) {
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                        StatisticConstant.STATISTIC_COUNT_INFO.OTHER_ONLINE_TIME, onLineTime));
            } else {
                VLog.v("AbsDftActivity","onLineTime error = " + onLineTime);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade close animation replaces the default exit transition after finishing.
        overridePendingTransition(getCloseEnter(), getCloseExit());
    }

    @Override
    public int getOpenEnter() {
        return R.anim.window_fade_open_enter;
    }


    @Override
    public int getOpenExit() {
        return R.anim.window_fade_open_exit;
    }

    @Override
    public int getCloseEnter() {
        return R.anim.window_fade_close_enter;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_fade_close_exit;
    }
}
