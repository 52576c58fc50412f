/*
 * Shows one device's playback video list inside a live tab by embedding an AlbumListDisplay in the
 * inflated layout and keeping it current. onCreateView builds the view first and then registers
 * listeners, because every callback reloads or refreshes mPlaybackListView. The list reloads when
 * the live manager reports a playback list change in mode 0 and when the camera Wi-Fi reconnects.
 * Thumbnails refresh when the device's PlaybackMgr reports new ones. The device comes from the
 * "extra_uuid" and "extra_bssid" arguments, and every listener registered here is released again
 * in onDestroy.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.router.NPDDeviceRouterImpl;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;

import java.util.List;

public class PlaybackVideoFragment extends LiveTabFragment implements IDeviceStateListener, PlaybackMgr.UpdateThumbListener {

    private static final String TAG = "PlaybackVideoFragment";

    public static final String KEY_IS_SPECIAL_CONFIG_CAM = "is_special_config_cam";

    public static final String FILE_LIST_KEY = "file_list_key";

    @SuppressWarnings("unused")
    private TextView mTvBack;

    private AlbumListDisplay mPlaybackListView;

    /**
     * Null when there are no arguments or no device matches them; in that case neither the live
     * listener nor the thumbnail listener is registered.
     */
    private Device mDevice;
    private NetworkSwitchListener swihListener;
    /**
     * Kept so that onDestroy unregisters the thumbnail listener from the same manager it was
     * registered with; it stays null if the device has none.
     */
    private PlaybackMgr playbackMgr;

    private void initListener() {
        //注册监听
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        Bundle bundle = this.getArguments();
        if(bundle != null){
            String uuid = bundle.getString("extra_uuid");
            String bssid = bundle.getString("extra_bssid");
            mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
            if(mDevice != null) {
                // The listener is registered under key 3, and onDestroy removes it by that same
                // key rather than by instance, so the two numbers must stay in step.
                AppLib.getInstance().liveMgr.registeLiveListener(3, new ILiveStateListener() {

                    @Override
                    public void recFrameData(int previewMode, CacheBitmap cacheBitmap) {
                    }

                    @Override
                    public void playbackListUpdate(int previewMode, Object toUpdateList) {
                        // Only mode 0 reloads the list; initData(false) is the same call the Wi-Fi
                        // reconnect path uses.
                        if (previewMode == 0) {
                            VLog.v(TAG,"receive playback video list changed");
                            mPlaybackListView.initData(false);
                        }
                    }

                    @Override
                    public void liveVideoStarted(int previewMode, int liveType) {
                    }

                    @Override
                    public void liveVideoEnd(int previewMode, int liveType) {
                    }
                });
                playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                if(playbackMgr != null){
                    VLog.v(TAG,"playbackMgr.registerUpdateThumbListener(this, true);");
                    playbackMgr.registerUpdateThumbListener(this, true);
                }
            }
        }

        swihListener = new NetworkSwitchListener() {
            @Override
            public void onInternetConnected(WifiHandler subHandler) {
            }

            @Override
            public void onCameraWifiDisconnected(boolean timeout) {
                // With any other router type a camera Wi-Fi drop is ignored here; otherwise the
                // device currently reported as connected is marked disconnected in the device
                // manager.
                if (!(DeviceRouterService.getInstance().deviceRouter instanceof NPDDeviceRouterImpl)) {
                    return;
                }

                Device device = AppLib.getInstance().devMgr.getCurConnectDev();
                AppLib.getInstance().devMgr.deviceDisconnected(device);
            }

            @Override
            public void onCameraWifiConnected(Device device) {
                // Skips the reload when the hosting activity is already finishing or the list view
                // has not been built yet.
                if(!getActivity().isFinishing() && mPlaybackListView != null){
                    VLog.v(TAG,"onCameraWifiConnected initData");
                    mPlaybackListView.initData(false);
                }
            }
        };
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(swihListener);
    }

    /**
     * The list view is created in code and stretched to fill ll_playback_video_list, and the
     * layout's own title bar is hidden.
     */
    private void initViews(View contentView) {
        mPlaybackListView = new AlbumListDisplay(getActivity());
        LinearLayout llLayout = (LinearLayout) contentView.findViewById(R.id.ll_playback_video_list);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPlaybackListView.setLayoutParams(param);
        llLayout.addView(mPlaybackListView);

        contentView.findViewById(R.id.rl_title_layout).setVisibility(View.GONE);
    }

    @Override
    public void enableGravity(boolean enabl, boolean smoot) {
        // Does nothing when the activity is gone, finishing or not an AbsActionbarActivity;
        // otherwise both flags are passed on unchanged.
        if (activity == null || activity.isFinishing())
            return;

        if (activity instanceof AbsActionbarActivity) {
            AbsActionbarActivity actionbarActivity = (AbsActionbarActivity) activity;
            actionbarActivity.enableAutoGrivate(enabl, smoot);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.v(TAG, "onCreateView");
        View contentView = View.inflate(getContext(), R.layout.activity_playback_video_list, null);
        initViews(contentView);
        initListener();
        // The fragment arguments are copied into a fresh Intent because AlbumListDisplay.init
        // takes an Intent; with no arguments it gets an empty one.
        Intent intent = new Intent();
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        mPlaybackListView.init(intent);
        mPlaybackListView.setEmptyText(getRes().getString(R.string.no_video_file_yet));
        // Called with false, false here and again in onHiddenChanged each time the tab is shown,
        // so the setting is reapplied whenever this tab returns.
        enableGravity(false, false);
        return contentView;
    }

    @Override
    public void connected(Device dev) {
        //本地设备连接
    }

    @Override
    public void disconnected(Device dev) {
        //本地设备断线
    }

    @Override
    public void updateRemindVisibility(
            int type) {
        //什么都不做
    }

    @Override
    public void onDestroy() {
        // Assumes onCreateView has run, since mPlaybackListView is only created there.
        mPlaybackListView.onDestroy();
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        if(mDevice!=null) {
            AppLib.getInstance().liveMgr.unRegisteLiveListener(3);
        }
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(swihListener);
        if(playbackMgr != null){
            VLog.v(TAG,"playbackMgr.registerUpdateThumbListener(this, true);");
            playbackMgr.unRegisterUpdateThumbListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            enableGravity(false, false);
        }
    }

    @Override
    public void updateThumb(List<PlaybackMgr.ThumbInfo> thumbList) {
        // The list is not reloaded here; notifyUpdateThumb is posted to the UI thread so the view
        // only redraws its thumbnails.
        VLog.v(TAG,"updateThumb notify");
       if(mPlaybackListView != null){
           // 可能回调不在UI线程，所以添加线程转换操作
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   mPlaybackListView.notifyUpdateThumb();
               }
           });
       }
    }
}
