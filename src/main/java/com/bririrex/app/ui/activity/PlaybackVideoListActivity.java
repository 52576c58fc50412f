/*
 * Shows the list of videos stored on a camera device and keeps it current. onCreate first resolves
 * the Device from the intent's UUID and BSSID extras while registering for device, live, thumbnail
 * and network events. Only when a device is found does it build the list view and wire up the
 * title bar. The list reloads through initData(false) on resume, when a playback-list change with
 * op 0 arrives, and when camera Wi-Fi reconnects, while thumbnail updates are posted to the UI
 * thread. The screen closes when the same device disconnects, on a left slide, or on back outside
 * select mode.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.MStarPlaybackAlbumView;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;
import java.util.List;

/**
 * @desc 播放列表activity
 */
public class PlaybackVideoListActivity extends AbsActionbarActivity implements IDeviceStateListener, PlaybackMgr.UpdateThumbListener, AlbumListDisplay.IFileSelectListener {
    private static final String TAG = PlaybackVideoListActivity.class.getSimpleName();

    private TextView tvPlaybackVideoTitle;
    private TextView tvPlaybackVideoMenu;
    private TextView tvPlaybackVideoBack;
    private AlbumListDisplay mPlaybackListView;

    private PlaybackMgr playbackMgr;

    /**
     * Set once in initListener. It stays null when the extras are missing or no device matches;
     * then no views are built, and the null checks on mPlaybackListView in the callbacks cover
     * that case.
     */
    private Device mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_video_list);
        getSupportActionBar().hide();

        // initListener has to run before initViews because it sets mDevice, and initViews uses
        // mDevice to choose the list implementation.
        initListener();
        if (mDevice == null){
            return;
        }
        initViews();
        initData();

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // True only for a resolved device whose devType is 1; with a null device this returns
        // false.
        return null != mDevice && 1 == mDevice.devType;
    }

    private void initData() {
        tvPlaybackVideoTitle.setText(getString(R.string.playback_video_list));
        // The menu text toggles select mode on and off, and selectNumCallBack then rewrites the
        // menu and title text to match the new state.
        tvPlaybackVideoMenu.setOnClickListener(view -> {
            if(mPlaybackListView.isSelectMode()){
                mPlaybackListView.exitSelectMode();
            }else{
                mPlaybackListView.intoSelectMode(null);
            }
        });
        tvPlaybackVideoBack.setOnClickListener(view -> finish());
        mPlaybackListView.setOnFileSelectListener(this);
    }

    private void initViews() {
        tvPlaybackVideoTitle = findViewById(R.id.tv_playback_video_title);
        tvPlaybackVideoMenu = findViewById(R.id.tv_playback_video_menu);
        tvPlaybackVideoBack = findViewById(R.id.tv_back_playback_video);
        // Devices that pass isSupportConcurrentDevice get the base AlbumListDisplay; every other
        // device gets MStarPlaybackAlbumView.
        if (VerConstant.isSupportConcurrentDevice(mDevice)) {
            mPlaybackListView = new AlbumListDisplay(this);
        }else{
            mPlaybackListView = new MStarPlaybackAlbumView(this);
        }
        LinearLayout llPlaybackVideoList = findViewById(R.id.ll_playback_video_list);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlaybackListView.setLayoutParams(layoutParams);
        llPlaybackVideoList.addView(mPlaybackListView);
        // The whole intent is handed over, so the list view can read the same extras the activity
        // used.
        mPlaybackListView.init(getIntent());
    }

    private void initListener() {
        // These two registrations and the network one below happen before the device check, so
        // onDestroy undoes them unconditionally. The live and thumbnail listeners are registered,
        // and later unregistered, only when a device was found.
        AppLib.getInstance().localResMgr.register(197635, this);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String deviceUUID = extras.getString("extra_uuid");
            String deviceBSSID = extras.getString("extra_bssid");
            mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(deviceUUID, deviceBSSID);
            if (mDevice != null) {
                AppLib.getInstance().liveMgr.registeLiveListener(4, new ILiveStateListener() {
                    @Override
                    public void liveVideoEnd(int closereason, int operId) {
                    }

                    @Override
                    public void liveVideoStarted(int startflag, int operId) {
                    }

                    @Override
                    public void recFrameData(int type, CacheBitmap mBitmap) {
                    }

                    @Override
                    public void playbackListUpdate(int op, Object obj) {
                        // Only op 0 reloads the list; other op values and obj are ignored. The
                        // null check covers a call that arrives while the list view does not
                        // exist.
                        if (op == 0) {
                            VLog.v(TAG, "receive playback video list changed");
                            if (mPlaybackListView != null) mPlaybackListView.initData(false);
                        }
                    }
                });
                // When no playback manager is returned, no thumbnail listener is registered and
                // updateThumb is never called from here.
                playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                if(playbackMgr != null){
                    VLog.v(TAG, "playbackMgr.registerUpdateThumbListener(this, true);");
                    playbackMgr.registerUpdateThumbListener(this, true);
                }
            }
        }
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(networkSwitchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VLog.v(TAG, "onResume");
        if (mPlaybackListView != null) {
            mPlaybackListView.onResume();
            // Reloading on every resume means files added or removed while another screen was
            // showing appear on return.
            mPlaybackListView.initData(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlaybackListView != null)mPlaybackListView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The list view is released and every registration made in initListener is undone before
        // super.onDestroy runs.
        if (mPlaybackListView != null)mPlaybackListView.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        if (mDevice != null) AppLib.getInstance().liveMgr.unRegisteLiveListener(4);
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(networkSwitchListener);
        if(playbackMgr != null){
            VLog.v(TAG, "playbackMgr.registerUpdateThumbListener(this, true);");
            playbackMgr.unRegisterUpdateThumbListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In select mode, back only leaves select mode, and a second back finishes the activity.
        if(mPlaybackListView != null && mPlaybackListView.isSelectMode()){
            mPlaybackListView.exitSelectMode();
        }else{
            finish();
        }
    }

    NetworkSwitchListener networkSwitchListener = new NetworkSwitchListener() {
        @Override
        public void onCameraWifiDisconnected(boolean enabled) {
        }

        @Override
        public void onCameraWifiConnected(Device device) {
            // Skips the reload once the activity is already finishing.
            if (PlaybackVideoListActivity.this.isFinishing()) {
                return;
            }
            if (mPlaybackListView != null) {
                VLog.v(TAG, "onCameraWifiConnected initData");
                mPlaybackListView.initData(false);
            }
        }

        @Override
        public void onInternetConnected(WifiHandler obj) {

        }
    };

    @SuppressLint("StringFormatInvalid")
    @Override
    public void disconnected(Device device) {
        // Ignores disconnect events that arrive after the activity has started finishing, so it
        // cannot toast or finish twice.
        if (PlaybackVideoListActivity.this.isFinishing()) {
            return;
        }
        // Devices are matched by UUID, ignoring case, so disconnects of other devices are ignored.
        // The device name is formatted into the message shown before the screen closes.
        if (mDevice != null && device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
            finish();
        }
    }

    @Override
    public void connected(Device device) {
    }

    @Override
    public boolean onHorizentalSlide(boolean fromLeft, int distance) {
        // A slide from the left closes the screen only outside select mode. Returning true marks
        // the gesture as handled, and false leaves it to the caller.
        if(mPlaybackListView != null && !mPlaybackListView.isSelectMode() && fromLeft){
            finish();
            return true;
        }
        return false;
    }

    //回退监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity, but the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void selectNumCallBack(int num, boolean isSelectMode, boolean isNotVideoList) {
        // For example, with 3 files selected the title becomes select_file_title formatted with 3
        // and the video label, and the menu shows cancel. Outside select mode both texts return to
        // their defaults.
        if (isSelectMode) {
            tvPlaybackVideoMenu.setText(getString(R.string.comm_btn_cancel));
            tvPlaybackVideoTitle.setText(MessageFormat.format(getString(R.string.select_file_title), num, getString(R.string.select_file_video_title)));
        }else{
            tvPlaybackVideoTitle.setText(getString(R.string.playback_video_list));
            tvPlaybackVideoMenu.setText(getString(R.string.share_already_select));
        }
    }

    @Override
    public void updateThumb(List<PlaybackMgr.ThumbInfo> list) {
        VLog.v(TAG, "updateThumb notify");
        if(mPlaybackListView != null){
            // This notification can come from outside the UI thread, so the view refresh is posted
            // with runOnUiThread.
            runOnUiThread(() -> mPlaybackListView.notifyUpdateThumb());
        }
    }
}
