/*
 * Fills a storage-health screen from one RemoteResStatis snapshot. It sets a gauge value,
 * remaining days and hours, used time, and remaining and used write counts. onCreateView binds
 * every view field, and initData writes only to those fields, so initData must be called after the
 * view is created. The remaining-hours estimate also reads hsBitrate from the device that devMgr
 * reports as currently connected.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.HealthStatusView;

/**
 * 健康监测
 */
public class HealthMonitorFragment extends AbsFragment {
    /**
     * 健康状态
     */
    private HealthStatusView healthStatusView;
    /**
     * 剩余寿命时间
     */
    private TextView remainTimeTv;
    /**
     * 已使用时间
     */
    private TextView useTimeTv;
    /**
     * 剩余小时数
     */
    private TextView remainHoursTv;
    /**
     * 剩余写入次数
     */
    private TextView remainWriteTimesTv;
    /**
     * 当前已写入次数
     */
    private TextView useWriteTimesTv;
    private final String TAG = "HealthMonitorFragment";

    /**
     * 初始化数据
     * 公式: （目录总空间大小*（1-磨损度））*（总测试时长）*（磨损度）/（视频码率/8*1.1*3600）
     * */
    public void initData(RemoteResStatis remoteResStatis) {
        VLog.v(TAG, "initData totalwearTime"+remoteResStatis.totalweartime+":degreeeOfWear"+remoteResStatis.degreeOfWear+"consumeLifeTime"+remoteResStatis.consumeLifeTime);
        //角度
        healthStatusView.setValue((int) (remoteResStatis.remainlifeTimedegree*100.0));
        Device curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
        // The bitrate comes from the currently connected device, not from remoteResStatis.
        int hsBitrate=curConnectDev.params.hsBitrate;
        //储存空间总大小
        double storeAllSize=remoteResStatis.storeAllSize;
        double degreeOfWear=remoteResStatis.degreeOfWear;
        // hsBitrate/8.0 divides as doubles, so the remainder is kept. Example: size 64000, wear
        // 0.25, totalweartime 1000, hsBitrate 16 give 12000000 / (2*1.1*3600 = 7920), which the
        // int cast makes 1515.
        int residueTime= (int) (storeAllSize*(1-degreeOfWear)*remoteResStatis.totalweartime*degreeOfWear/(hsBitrate/8.0*1.1*3600.0));
        //剩余time
        remainTimeTv.setText(String.format(getStrings(R.string.value_remain_life_time),residueTime == 0 ? 0 : residueTime/24));
        remainHoursTv.setText(String.format(getStrings(R.string.title_remain_hours),residueTime));
        //已使用时间
        useTimeTv.setText(String.format(getStrings(R.string.title_has_use_time),remoteResStatis.consumeLifeTime));
        //剩余写入次数
        remainWriteTimesTv.setText(String.format(getString(R.string.title_times),remoteResStatis.totalweartime+""));
        //当前写入次数
        useWriteTimesTv.setText(String.format(getStrings(R.string.title_has_use_format_time),(int) (remoteResStatis.totalweartime*remoteResStatis.degreeOfWear)));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.v(TAG, "onCreateView");
        // With a null parent the root element's layout_* attributes are not applied when
        // inflating.
        View v = inflater.inflate(R.layout.fragmnet_health_monitor, null);
        healthStatusView = v.findViewById(R.id.health_view);
        remainTimeTv = v.findViewById(R.id.tv_remain_time_value);
        useTimeTv = v.findViewById(R.id.tv_use_time);
        remainWriteTimesTv = v.findViewById(R.id.tv_format_times_value);
        useWriteTimesTv = v.findViewById(R.id.tv_has_format_times);
        remainHoursTv = v.findViewById(R.id.tv_time_hours);
        // The empty listener still makes the gauge clickable, so it takes touches without acting
        // on them.
        healthStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
