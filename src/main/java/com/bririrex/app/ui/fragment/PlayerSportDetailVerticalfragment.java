/*
 * Hosts a VTrackPanelView that shows a GPS track for the currently connected device, with a dark
 * background set in onCreateView. The owning screen pushes later data in through the refresh and
 * update methods. Each of these forwards to the panel only once it exists, so calls made before
 * onCreateView or after the panel is gone are dropped. The panel reports preview state and close
 * clicks through the callback field, which reads the current media controller and close callback
 * each time.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.ui.player.VMediaController;
import com.bririrex.app.ui.widget.VTrackPanelView;

public class PlayerSportDetailVerticalfragment  extends AbsFragment {

    private static final String TAG = "PlayerSportDetailVerticalfragment";

    private GpsTrack gpsTrack;

    private VMediaController mediaCtrl;

    private CloseDetailCallback closeDetailCallback;

    private VTrackPanelView panelView;

    /**
     * isPreview is true when no media controller is set. A close click is forwarded only if a
     * CloseDetailCallback was supplied.
     */
    private VTrackPanelView.PanelCallback callback = new VTrackPanelView.PanelCallback() {

        /**
         * 判断是否是预览模式
         */
        @Override
        public boolean isPreview() {
            return mediaCtrl == null || mediaCtrl.isPreviewMode();
        }

        @Override
        public void onClickCloseBtn(View v) {
            if (closeDetailCallback != null)
                closeDetailCallback.callBack();
        }
    };

    public PlayerSportDetailVerticalfragment() {
        super();
    }

    /**
     * When the framework recreates a fragment it uses the no-argument constructor. In that case
     * gpsTrack and mediaCtrl stay null, so the panel gets a null track and isPreview returns true.
     */
    @SuppressLint("ValidFragment")
    public PlayerSportDetailVerticalfragment(GpsTrack gpsTrack, VMediaController mediaCtrl) {
        super();
        this.gpsTrack = gpsTrack;
        setMediaCtrl(mediaCtrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        panelView = new VTrackPanelView(inflater.getContext());
        panelView.setBackgroundColor(getRes().getColor(
                R.color.color_black_1a1c1e));
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        // The panel is given the device the manager reports as connected at creation time; it is
        // not updated if the connection changes later.
        panelView.setDevice(device, callback, true, true);
        panelView.refreshGpsTrack(gpsTrack);
        return panelView;
    }

    @Override
    public void onDestroy() {
        // The panel is released after the superclass teardown. The null check covers a fragment
        // whose view was never created.
        super.onDestroy();
        if (panelView != null) {
            panelView.destroy();
        }
    }

    public void refreshGpsRmcInfo(GpsRmcInfo rmcInfo) {
        if(panelView != null) {
            panelView.refreshGpsRmcInfo(rmcInfo);
        }
    }

    /** 刷新界面数据 */
    public void refreshGpsTrack(GpsTrack gpsTrack, VMediaController mediaCtrl) {
        // Only the controller is stored. The new track goes straight to the panel, so the gpsTrack
        // field keeps the value the constructor gave it.
        this.setMediaCtrl(mediaCtrl);
        if(panelView != null) {
            panelView.refreshGpsTrack(gpsTrack);
        }
    }

    /**
     * 设置关闭此对话框的回调
     */
    public void setCloseDetailCallback(CloseDetailCallback callback) {
        closeDetailCallback = callback;
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * gps信息更新
     */
    public void updateGpsInfo(GpsStateInfo gpsInfo) {
        if (panelView != null) {
            panelView.updateGpsInfo(gpsInfo);
        }
    }

    /**
     * 刷新视频时间
     */
    public void updateTime(long videoPlayTime) {
        if (panelView != null)
            panelView.updateTime(videoPlayTime);
    }

    /** 窗口关闭回调接口 */
    public interface CloseDetailCallback {
        void callBack();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
