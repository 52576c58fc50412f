/*
 * Hosts the live view and the event lists of one camera device, picked from the intent's uuid and
 * bssid extras or else from the currently connected device. onCreate calls initViews, initData and
 * initListener in that order. initData resolves mDevice before initListener picks the starting tab
 * with a simulated click, which goes through onClick into switchTabFragment. Each tab is a
 * fragment added once and later hidden or shown, tagged with the tab button's view id as a string;
 * mCurrentFragmentTag records the visible one. Fragments drive the title bar through callbacks,
 * and the flags those callbacks set decide how the back key and the back button behave.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.router.IBaseDeviceRouter;
import com.bririrex.app.sdk.bz.devmgr.router.NPDDeviceRouterImpl;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.fragment.CameraLiveNewFragment;
import com.bririrex.app.ui.fragment.LiveTabFragment;
import com.bririrex.app.ui.fragment.PlaybackVideoFragment;
import com.bririrex.app.ui.fragment.SnapshotEventFragment;
import com.bririrex.app.ui.fragment.UrgentEventFragment;
import com.bririrex.app.ui.fragment.listener.OnMenuClickListener;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Camera video play page
 */
public class CameraLiveActivity extends AbsActionbarActivity implements View.OnClickListener, OnMenuClickListener, CameraLiveNewFragment.OnOrientationChangedListener, IDeviceStateListener {
    private static final String TAG = CameraLiveActivity.class.getSimpleName();
    /**
     * The four tab button ids; fragment tags are these ids as strings, so
     * updateFragmentRemindVisibility walks this array to reach every tab fragment.
     */
    private static final int[] sTabIds = new int[]{R.id.btn_live_playback, R.id.btn_playlive_video_event, R.id.btn_snapshot_event, R.id.btn_urgent_event};
    /**
     * Intent extra key that switchTabFragment copies unchanged into the live fragment's arguments,
     * defaulting to false when absent.
     */
    public static final String IS_FROM_DEVICE_SEARCH = "is_from_device_search";

    private RelativeLayout mTitleBarLayout;
    private TextView mBtnBackConnectDevice; // back connect camera device
    private TextView mTvLiveTitle;          // device title
    private TextView mBtnLiveMenu;          // setting or select file

    private LinearLayout mTabLayout;        // tab layout
    private TextView mBtnLivePlayback;      // live preview
    private TextView mBtnSnapshotEvent;     // snapshot event
    private TextView mbtnPlayliveVideoEvent;// playback live event
    private TextView mBtnUrgentEvent;       // urgent event
    private ImageView mIvHasNewUrgent;      // has new urgent tip

    /**
     * View id of the tab last switched to, doubling as its fragment tag via String.valueOf. Before
     * any switch it is 0, so lookups use the tag "0".
     */
    private int mCurrentFragmentTag;
    /**
     * Set only by onMenuClickCallback; while true, the back key and back button act on the
     * fragment's selection instead of leaving.
     */
    private boolean mIsInSelectMode;

    private DeviceService mDevMgr;
    private LocalResService mLocalResMgr;
    private Device mDevice;

    /**
     * Also set by onMenuClickCallback; in selection mode it chooses between updateSelectAll and
     * updateSelectMode.
     */
    private boolean mIsInSelectAll;

    /**
     * Any mode other than DOWNLOAD_MODE, PREVIEW_MODE included, takes the default branch of
     * changeTitleBar and restores the normal title bar.
     */
    public final static int DOWNLOAD_MODE = 1;
    public final static int PREVIEW_MODE = 2;
    /**
     * True while the live fragment is in download mode; back handling then forwards to
     * CameraLiveNewFragment.onBackPressed.
     */
    private boolean isDownloadMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live);
        // The layout supplies its own title bar, so the framework action bar is hidden.
        getSupportActionBar().hide();
        // Both services are cached here because initData and initListener use them.
        mDevMgr = AppLib.getInstance().devMgr;
        mLocalResMgr = AppLib.getInstance().localResMgr;

        enableAutoGrivate(false, false);

        // Order matters: initData writes mTvLiveTitle, so views must exist first, and initListener
        // reads the mDevice that initData sets. When initData finishes early, initListener still
        // runs and skips tab selection because mDevice is null.
        initViews();
        initData();
        initListener();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi(){
        // Only devType 1 answers true; a missing device answers false.
        return mDevice != null && mDevice.devType == 1;
    }

    @Override
    protected void onDestroy() {
        // Leaves the device only through an NPDDeviceRouterImpl router, pairing with intoDevice in
        // initData; instanceof already rejects null.
        IBaseDeviceRouter router = DeviceRouterService.getInstance().deviceRouter;
        if (router != null && router instanceof NPDDeviceRouterImpl) {
            ((NPDDeviceRouterImpl) router).exitDevice(mDevice);
        }

        // Track cleanup runs on a pool thread and receives mDevice directly, so it keeps working
        // after this activity is gone.
        clearTrackCache();
        // Each registration made in initListener has its matching unregister here.
        mDevMgr.unRegisterDeviceStateListener(this);
        mLocalResMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegister(this);
        super.onDestroy();
    }

    /**
     * clear device old track log
     */
    private void clearTrackCache() {
        VThreadPool.start(new clearTrackRunnable("playback_track_delete", mDevice));
    }

    /**
     * Static so the queued task holds no reference to the activity, only the Device.
     */
    private static final class clearTrackRunnable extends VRunnable {
        private Device device;

        clearTrackRunnable(String name, Device device) {
            super(name);
            this.device = device;
        }

        @Override
        public void vrun() {
            // A null device, as when the activity finished before finding one, makes the task do
            // nothing.
            if (device != null) {
                // Collects the device's video file list and the local videos still present, then
                // passes both with the bssid of getCurOprDev() to
                // trackDeleteMgr.handleDeleteTrack.
                List<DevFileInfo> devFiles = AppLib.getInstance().liveMgr.getDevVideoFiles(device.getCurOprDev());
                List<VVideo> localVideos = AppLib.getInstance().localResMgr.videoDao.queryAllExist();
                AppLib.getInstance().trackDeleteMgr.handleDeleteTrack(devFiles, localVideos, device.getCurOprDev().bssid);
            }
        }
    }

    /**
     * init views
     */
    private void initViews() {
        mTitleBarLayout = findViewById(R.id.rl_title_layout);
        mBtnBackConnectDevice = findViewById(R.id.btn_back_connect_device);
        mTvLiveTitle = findViewById(R.id.tv_live_title);
        mBtnLiveMenu = findViewById(R.id.btn_live_menu);

        mTabLayout = findViewById(R.id.ll_tab_layout);
        mBtnLivePlayback = findViewById(R.id.btn_live_playback);
        mBtnSnapshotEvent = findViewById(R.id.btn_snapshot_event);
        mbtnPlayliveVideoEvent = findViewById(R.id.btn_playlive_video_event);
        mBtnUrgentEvent = findViewById(R.id.btn_urgent_event);
        mIvHasNewUrgent = findViewById(R.id.iv_has_new_urgent);
    }

    /**
     * Acts only while the current tab is a CameraLiveNewFragment; otherwise the call is ignored
     * and isDownloadMode is unchanged. Download mode swaps the title for the crop title and hides
     * the tabs and menu; any other mode shows the device name, tabs and menu again.
     */
    public void changeTitleBar(int mode) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof CameraLiveNewFragment) {
            switch (mode) {
                case DOWNLOAD_MODE: {
                    isDownloadMode = true;
                    mTvLiveTitle.setText(getString(R.string.player_title_media_crop));
                    mTabLayout.setVisibility(View.GONE);
                    mBtnLiveMenu.setVisibility(View.GONE);
                    break;
                }
                default: {
                    isDownloadMode = false;
                    mTvLiveTitle.setText(mDevice != null ? mDevice.getName() : "");
                    mTabLayout.setVisibility(View.VISIBLE);
                    mBtnLiveMenu.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

    }

    /**
     * init data
     */
    private void initData() {
        // Either extra may be absent, in which case null is passed to the lookup.
        String deviceUuid = getIntent().getStringExtra("extra_uuid");
        String deviceBssid = getIntent().getStringExtra("extra_bssid");
        mDevice = mDevMgr.getDevByUuidAndBssid(deviceUuid, deviceBssid);
        VLog.v(TAG, "deviceList = " + mDevMgr.getDevs());
        VLog.v(TAG, "uuid = " + deviceUuid + ", bssid = " + deviceBssid);
        // Falls back to the current connected device; if that is null too the activity finishes
        // and returns, leaving mDevice null.
        if (mDevice == null) {
            VLog.v(TAG, "device is null");
            mDevice = mDevMgr.getCurConnectDev();
            if (mDevice == null) {//error
                VLog.v(TAG, "device service curConnectDev is null");
                finish();
                return;
            } else {
                VLog.v(TAG, "device = " + mDevice);
            }
        }

        // The forced update uses the intent's uuid and bssid, not the ids of a fallback device.
        if (!mDevice.isConnected) {
            mDevMgr.forceUpdateDeviceConnected(deviceUuid, deviceBssid);
        }

        mTvLiveTitle.setText(mDevice.getName());

        // Counterpart of the exitDevice call in onDestroy.
        IBaseDeviceRouter router = DeviceRouterService.getInstance().deviceRouter;
        if(router instanceof NPDDeviceRouterImpl){
            ((NPDDeviceRouterImpl)router).intoDevice(mDevice);
        }
    }

    /**
     * init listener
     */
    private void initListener() {
        // All title and tab buttons route to onClick.
        mBtnBackConnectDevice.setOnClickListener(this);
        mBtnLiveMenu.setOnClickListener(this);

        mBtnLivePlayback.setOnClickListener(this);
        mBtnSnapshotEvent.setOnClickListener(this);
        mbtnPlayliveVideoEvent.setOnClickListener(this);
        mBtnUrgentEvent.setOnClickListener(this);

        // The numbers passed to register are the same codes matched in msgArrival's switch.
        mDevMgr.registerDeviceStateListener(this);
        mLocalResMgr.register(197896, this);

        AppLib.getInstance().devMgr.register(17825817,this);
		
        if (mDevice != null) {
            // A starting tab is chosen only for devApiType 0 or 2; other types open no tab, so
            // mCurrentFragmentTag stays 0. performClick goes through onClick to switchTabFragment
            // exactly like a tap. The live and playback tabs are exclusive: a device that supports
            // preview on a build without the GlobalConfig custom flag gets the live tab and the
            // playback tab is hidden, and otherwise the reverse.
            if (mDevice.devApiType == 0 || mDevice.devApiType == 2) {//select the initial tab
                if (VerConstant.isSupportPreview(mDevice) && !GlobalConfig.isYoumeraCustom()) {
                    mBtnLivePlayback.performClick();
                    mBtnLivePlayback.setVisibility(View.VISIBLE);
                    mbtnPlayliveVideoEvent.setVisibility(View.GONE);
                } else {
                    mbtnPlayliveVideoEvent.performClick();
                    mbtnPlayliveVideoEvent.setVisibility(View.VISIBLE);
                    mBtnLivePlayback.setVisibility(View.GONE);
                }
            }
        }

        // With no global view model no observer is added. The observer is tied to this activity's
        // lifecycle and finishes it only for a false value while the device reports that
        // connection type; null and true are ignored.
        GlobalViewModel globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (null != globalViewModel) {
            globalViewModel.hicarConnected.observe(this, aBoolean -> {
                if (null != aBoolean && !aBoolean && mDevice.isConnectByHicar()) {
                    finish();
                }
            });
        }
    }

    /**
     * UI work is posted with runOnUi so the handlers touch views on the main thread. Every case
     * falls through to super.msgArrival, whose result is returned.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case 197896:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Off the urgent tab, the tip is shown once, when still gone, and only for
                        // a VBaseFile of type 0; the flag is saved so updateNewUrgentVisibility
                        // can show the tip again later. On the urgent tab the tip is hidden
                        // instead.
                        if (!isUrgentTab()) {
                            if (mIvHasNewUrgent.getVisibility() == View.GONE
                                    && obj != null
                                    && obj instanceof VBaseFile && ((VBaseFile) obj).type == 0
                            ) {
                                VLog.v(TAG, "receive urgent msg");
                                //Save the prompt that you have new emergency event files
                                VParams.putParam("has_new_urgent_tagboolean", true);
                                mIvHasNewUrgent.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mIvHasNewUrgent.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case 17825817:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        killAll();
                    }
                });
                break;
            default:
                break;
        }
        return super.msgArrival(what, obj);
    }

    /**
     * Copies the shared activity list under its lock so finishing activities cannot disturb the
     * iteration. Walks from the end toward the start, finishing each activity up to and including
     * the first CameraLiveActivity. Example: [A, CameraLive, B] finishes B then CameraLive and
     * leaves A.
     */
    public void killAll() {
        List<?> mActivities = AbsActionbarActivity.mActivities;
        List<?> copy;

        synchronized (mActivities) {
            copy = new LinkedList<>(mActivities);
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            AppCompatActivity activity = (AppCompatActivity) copy.get(i);
            activity.finish();
            if (activity instanceof CameraLiveActivity)
                break;
        }
    }

    /**
     * is clicked urgent tab
     */
    private boolean isUrgentTab() {
        // True only after switchTabFragment ran with the urgent tab id.
        return mCurrentFragmentTag == R.id.btn_urgent_event;
    }

    @Override
    public void connected(Device dev) {

    }

    @Override
    public void disconnected(Device dev) {
        // Ignored while finishing, or while a device rename is in progress.
        if (isFinishing()) {
            return;
        }
        if (AppLib.getInstance().devMgr.isChangingDevName) {
            return;
        }
        // Uuids compare case-insensitively; a disconnect of any other device is ignored.
        if (mDevice != null && dev.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), dev.getName()));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is set again on every resume, so a rename made while another screen was in
        // front is shown.
        mTvLiveTitle.setText(mDevice.getName());
        // Each resume asks the device for its event list on a pool thread.
        refreshRemoteEventList();
    }

    private void refreshRemoteEventList() {
        VThreadPool.start(new QueryRemoteRunnable("query_remote", mDevice));
    }

    /**
     * Static for the same reason as clearTrackRunnable: only the Device is held.
     */
    private static final class QueryRemoteRunnable extends VRunnable {
        private Device device;

        QueryRemoteRunnable(String name, Device device) {
            super(name);
            this.device = device;
        }

        @Override
        public void vrun() {
            //Refresh the remote event list
            if (device != null) {
                // Rear-camera devices get the rear event query, all others the normal one; the
                // send is synchronous on the worker thread and its result is not used.
                if (device.isPostCamDev()) {
                    //Refresh remote rear camera event list
                    RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_QUERY_REAR, null);
                } else {
                    //Refresh remote event list
                    RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_QUERY, null);
                }
            }
        }
    }

    /**
     * switch fragment
     *
     * @param tag tab tag
     */
    private void switchTabFragment(int tag) {
        // Builds a single transaction: hide every fragment, then show the tagged fragment if it
        // exists, or create and add it with arguments. Tab styling, menu and tip updates follow,
        // and commitAllowingStateLoss avoids an exception when the switch happens after state was
        // saved.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(fragmentManager, transaction);
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(tag));
        // Set before the update helpers below, which all read it.
        mCurrentFragmentTag = tag;
        if (fragment != null) {
            transaction.show(fragment);
            // Remind visibility is refreshed only for an existing fragment.
            updateFragmentRemindVisibility();
        } else {
            switch (tag) {
                case R.id.btn_live_playback:
                    fragment = new CameraLiveNewFragment();
                    Bundle bundleLive = new Bundle();
                    // The fragment reads its device through the same extra keys this activity
                    // reads from its intent.
                    bundleLive.putString("extra_uuid", mDevice != null ? mDevice.devUuid : "");
                    bundleLive.putString("extra_bssid", mDevice != null ? mDevice.bssid : "");
                    bundleLive.putBoolean(IS_FROM_DEVICE_SEARCH, getIntent().getBooleanExtra(IS_FROM_DEVICE_SEARCH, false));
                    fragment.setArguments(bundleLive);
                    break;
                case R.id.btn_playlive_video_event:
                    fragment = new PlaybackVideoFragment();
                    Bundle bundlePlayback = new Bundle();
                    // The playback list is keyed by the album id VAlbum derives from the device,
                    // with play_back_list marking the list type.
                    int fileListKey = VAlbum.getIdByDevice(mDevice);
                    bundlePlayback.putString("extra_uuid", mDevice.devUuid);
                    bundlePlayback.putString("extra_bssid", mDevice.bssid);
                    bundlePlayback.putInt("file_list_key", fileListKey);
                    bundlePlayback.putBoolean("play_back_list", true);
                    fragment.setArguments(bundlePlayback);
                    break;
                case R.id.btn_snapshot_event:
                    fragment = new SnapshotEventFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("file_list_key", VAlbum.getIdByDevice(mDevice));
                    bundle.putString("extra_uuid", mDevice != null ? mDevice.devUuid : "");
                    bundle.putString("extra_bssid", mDevice != null ? mDevice.bssid : "");
                    bundle.putBoolean("is_from_live", true);
                    bundle.putBoolean("is_snapshot_event", true);
                    fragment.setArguments(bundle);
                    break;
                case R.id.btn_urgent_event:
                    fragment = new UrgentEventFragment();
                    Bundle bundleUrgent = new Bundle();
                    bundleUrgent.putInt("file_list_key", VAlbum.getIdByDevice(mDevice));
                    bundleUrgent.putString("extra_uuid", mDevice != null ? mDevice.devUuid : "");
                    bundleUrgent.putString("extra_bssid", mDevice != null ? mDevice.bssid : "");
                    bundleUrgent.putBoolean("is_from_live", true);
                    bundleUrgent.putBoolean("is_urgent_event", true);
                    fragment.setArguments(bundleUrgent);
                    break;
            }
            // Only onClick calls this method, and only with the four tab ids, so fragment is set.
            // The tag is the id as a string so findFragmentByTag finds it next time.
            transaction.add(R.id.fl_camera_container, fragment, String.valueOf(tag));
        }
        updateTab(mTabLayout, tag);
        updateMenu(tag);
        updateNewUrgentVisibility();
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hide all fragments
     */
    private void hideFragments(FragmentManager fm, FragmentTransaction ft) {
        // Hides every fragment the manager holds, skipping null entries.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment item : fragments) {
                if (item != null) {
                    ft.hide(item);
                }
            }
        }
    }

    /**
     * update tab
     */
    private void updateTab(ViewGroup viewGroup, int tag) {
        // Recurses so TextViews inside nested layouts are styled too; the urgent tip is an
        // ImageView and is left alone.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                setTabDrawable((TextView) child, tag);
            } else if (child instanceof ViewGroup) {
                updateTab((ViewGroup) child, tag);
            }
        }
    }

    /**
     * set tab drawable
     */
    private void setTabDrawable(TextView view, int tag) {
        // Selected tab: bold, black, 5dp padding above the bottom circle drawable; others: plain,
        // grey, no padding or drawable. applyDimension turns dp into pixels, so 5dp at density 3.0
        // gives 15px.
        if (view.getId() == tag) {
            view.getPaint().setFakeBoldText(true);
            view.setTextColor(ContextCompat.getColor(this, R.color.black_full));
            view.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            DrawableUtils.updateBottomDrawable(this, view, R.drawable.live_tab_selected_circle);
        } else {
            view.getPaint().setFakeBoldText(false);
            view.setTextColor(ContextCompat.getColor(this, R.color.color_6d6d6d));
            view.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
            DrawableUtils.updateNonDrawable(this, view);
        }
    }

    /**
     * Update tips visibility(urgent event menu)
     */
    private void updateFragmentRemindVisibility() {
        // Each tab fragment is cast to LiveTabFragment; the current one gets VISIBLE, every other
        // existing tab fragment INVISIBLE.
        LiveTabFragment currentFragment = (LiveTabFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentFragmentTag));
        for (int id : sTabIds) {
            if (currentFragment != null && id == mCurrentFragmentTag) {
                currentFragment.updateRemindVisibility(View.VISIBLE);
            } else {
                LiveTabFragment fragment = (LiveTabFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
                if (fragment != null) {
                    fragment.updateRemindVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * update menu
     */
    private void updateMenu(int tag) {
        // The live and playback tabs show a settings icon, invisible when GlobalConfig's custom
        // flag is set; the event tabs show the select text. Unknown ids leave the button
        // unchanged.
        switch (tag) {
            case R.id.btn_live_playback:
            case R.id.btn_playlive_video_event:
                if (GlobalConfig.isYoumeraCustom()) {
                    mBtnLiveMenu.setVisibility(View.INVISIBLE);
                } else {
                    mBtnLiveMenu.setVisibility(View.VISIBLE);
                    mBtnLiveMenu.setText("");
                    mBtnLiveMenu.setBackgroundResource(R.drawable.device_setting_button_selector);
                }
                break;
            case R.id.btn_snapshot_event:
            case R.id.btn_urgent_event:
                mBtnLiveMenu.setVisibility(View.VISIBLE);
                mBtnLiveMenu.setBackgroundDrawable(null);
                mBtnLiveMenu.setText(getString(R.string.share_already_select));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Priority: selection mode, then the live tab in landscape, then download mode, then
        // finish. In selection mode only snapshot and urgent fragments react; select-all state
        // calls updateSelectAll, otherwise updateSelectMode.
        Fragment currentFragment = getCurrentFragment();
        if (mIsInSelectMode) {
            if (currentFragment != null) {
                if (mIsInSelectAll) {
                    if (currentFragment instanceof SnapshotEventFragment) {
                        ((SnapshotEventFragment) currentFragment).updateSelectAll();
                    } else if (currentFragment instanceof UrgentEventFragment) {
                        ((UrgentEventFragment) currentFragment).updateSelectAll();
                    }
                } else {
                    if (currentFragment instanceof SnapshotEventFragment) {
                        ((SnapshotEventFragment) currentFragment).updateSelectMode();
                    } else if (currentFragment instanceof UrgentEventFragment) {
                        ((UrgentEventFragment) currentFragment).updateSelectMode();
                    }
                }
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && currentFragment instanceof CameraLiveNewFragment) {
            ((CameraLiveNewFragment) currentFragment).onBackPressed();
        } else if (isDownloadMode) {
            ((CameraLiveNewFragment) currentFragment).onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // In selection mode the back button shows select-all text from onMenuClickCallback and
        // toggles select all rather than going back.
        switch (v.getId()) {
            case R.id.btn_back_connect_device:
                if (mIsInSelectMode) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        if (fragment instanceof SnapshotEventFragment) {
                            ((SnapshotEventFragment) fragment).updateSelectAll();
                        } else if (fragment instanceof UrgentEventFragment) {
                            ((UrgentEventFragment) fragment).updateSelectAll();
                        }
                    }
                } else if (isDownloadMode) {
                    ((CameraLiveNewFragment) getCurrentFragment()).onBackPressed();
                } else {
                    finish();
                }
                break;
            case R.id.btn_live_menu:
                onMenuClick();
                break;
            case R.id.btn_live_playback:
            case R.id.btn_playlive_video_event:
            case R.id.btn_snapshot_event:
            case R.id.btn_urgent_event:
                switchTabFragment(v.getId());
                break;
        }
    }

    /**
     * menu click
     */
    private void onMenuClick() {
        // Does nothing when no tab is open yet. Live and playback tabs open device settings, using
        // DeviceSettingUI6S3Activity for devApiType 2; event tabs toggle selection mode, and the
        // cast matches the type switchTabFragment created for that tag.
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        switch (mCurrentFragmentTag) {
            case R.id.btn_live_playback:
            case R.id.btn_playlive_video_event:
                if (mDevice != null) {
                    Intent settingIntent;
                    if (mDevice.devApiType == 2) {
                        settingIntent = new Intent(this, DeviceSettingUI6S3Activity.class);
                    } else {
                        settingIntent = new Intent(this, DeviceSettingNewActivity.class);
                    }
                    //Device Settings
                    settingIntent.putExtra("extra_uuid", mDevice.devUuid);
                    settingIntent.putExtra("extra_bssid", mDevice.bssid);
                    startActivity(settingIntent);
                }

                break;
            case R.id.btn_snapshot_event:
                ((SnapshotEventFragment) fragment).updateSelectMode();
                break;
            case R.id.btn_urgent_event:
                ((UrgentEventFragment) fragment).updateSelectMode();
                break;
        }
    }

    /**
     * get current fragment
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentFragmentTag));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void backAction() {
        // Logs the calling stack to logcat before finishing.
        LogcatUtils.printStack(TAG, "backAction");
        finish();
    }

    @Override
    public void onItemClickCallback(int selectCount, int selectImage, int selectVideo) {
        // The text stays empty when both counts are 0. Example: selectCount 2, selectImage 2,
        // selectVideo 0 formats select_file_title with 2 and the image title.
        String text = "";
        if (selectImage != 0 && selectVideo != 0) {
            text = getString(R.string.select_file_project_title);
        }
        if (selectImage != 0 && selectVideo == 0) {
            text = getString(R.string.select_file_image_title);
        }
        if (selectImage == 0 && selectVideo != 0) {
            text = getString(R.string.select_file_video_title);
        }
        mTvLiveTitle.setText(MessageFormat.format(getString(R.string.select_file_title), selectCount, text));
    }

    @Override
    public void onMenuClickCallback(boolean isEnter, boolean isSelectAll) {
        // Entering selection mode hides the tabs, turns the back button into select-all or
        // unselect text and the menu into cancel; leaving restores tabs, back icon, select text
        // and device name.
        mIsInSelectMode = isEnter;
        mIsInSelectAll = isSelectAll;
        if (isEnter) {
            mTabLayout.setVisibility(View.INVISIBLE);
            mBtnBackConnectDevice.setText(getString(isSelectAll ? R.string.album_fragment_select_file_un_select : R.string.comm_btn_check_all));
            mBtnLiveMenu.setText(getString(R.string.comm_btn_cancel));
            DrawableUtils.updateNonDrawable(this, mBtnBackConnectDevice);
            DrawableUtils.updateNonDrawable(this, mBtnLiveMenu);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mBtnBackConnectDevice.setText("");
            mBtnLiveMenu.setText(getString(R.string.share_already_select));
            mTvLiveTitle.setText(mDevice != null ? mDevice.getName() : "");
            DrawableUtils.updateLeftDrawable(this, mBtnBackConnectDevice, R.drawable.common_nav_back);
            DrawableUtils.updateNonDrawable(this, mBtnLiveMenu);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Only the live tab reacts; portrait shows title bar and tabs, any other orientation hides
        // both.
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof CameraLiveNewFragment)) {
            return;
        }
        mTitleBarLayout.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
    }

    /**
     * Update urgent tips
     */
    private void updateNewUrgentVisibility() {
        // On the urgent tab with the tip showing, the saved flag is cleared and the tip hidden.
        // Otherwise the tip appears when the saved flag is true, the tip is gone, and no urgent
        // fragment exists yet; for example a flag set earlier shows the tip after switching to the
        // snapshot tab.
        if (isUrgentTab() && mIvHasNewUrgent.getVisibility() == View.VISIBLE) {
            //The urgent tab is shown, so clear the new urgent flag
            VParams.putParam("has_new_urgent_tagboolean", false);
            mIvHasNewUrgent.setVisibility(View.GONE);
        } else {
            //Show the tip if there are new urgent files and the urgent tab has not been created yet
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.btn_urgent_event));
            if ((boolean) VParams.getParam("has_new_urgent_tagboolean", false)
                    && mIvHasNewUrgent.getVisibility() == View.GONE && fragment == null) {
                mIvHasNewUrgent.setVisibility(View.VISIBLE);
            }
        }
    }
}
