/*
 * Shows a LineChartView of usage frequency whose points come from setData as a list of
 * ShowCameraInfo; the fragment has no title and keeps no data of its own.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.LineChartView;

import java.util.List;

public class UseFrequencyFragment extends AbsFragment{
 private final String TAG = "UseFrequencyFragment";
 private LineChartView frequencyLineChartView;
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.v(TAG, "onCreateView");
        View inflate = inflater.inflate(R.layout.fragment_use_frequency, null);
        frequencyLineChartView = (LineChartView) inflate.findViewById(R.id.frequency_line_chart_view);
        return inflate;
    }

    public void setData(List<RemoteResStatis.ShowCameraInfo> showInfos){
        VLog.v(TAG, "setData");
        // Data passed before onCreateView has created the chart is dropped rather than stored, so
        // callers must set it after the view exists.
        if (frequencyLineChartView != null) {
            frequencyLineChartView.setShowInfos(showInfos);
        }
    }

}
