/*
 * Shows where the device's car is on a map next to the phone's own position, and lets the user
 * start navigation there or open a remote live view. onCreate looks up the Device from the
 * intent's uuid and bssid, then initMap configures the map and calls doMapWork. doMapWork draws
 * the cached status and location at once through initData and starts onMapRefresh, which fetches
 * fresh values in the background and calls initData again. initData rebuilds the markers and hands
 * the car position to omitTask, which fills in the address text. The devnetStatus it saves decides
 * which wait dialog onMonitoring shows, and isRemoteConnecting blocks overlapping live-view
 * attempts until it is cleared.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.cam.ddpai_overseas.R;
import com.google.android.gms.maps.model.LatLng;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.OnDevnetConnectListener;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.service.DevnetMgr;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.OverlayMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VOmitTask;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.dialog.DeviceWakeUpDialog;
import com.bririrex.app.ui.widget.dialog.SimpleBottomDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchCarActivity extends InternetNeedActivity{
    private static final String TAG = "SearchCarActivity";

    /**
     * Location permissions checked by checkLocationPermission and requested under request code 1,
     * the code onRequestPermissionsResult tests for.
     */
    private static final String[] requestPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,};
    /**
     * Map wrapper taken from the VMapView in initView; every marker add, removal and camera move
     * in this class goes through it.
     */
    private AbsMapAdapter mapAdapter;
    private DevnetMgr devnetMgr;
    private DeviceService devService;
    /** 要操作的设备 */
    private Device device;
    private TextView tvAddressDetail;
    private TextView tvAddressRange;
    /**
     * carMarker is the car icon and myMarker the phone's position, and navigation needs both to be
     * set. carPup is the popup built from pupwindown and is rebuilt on each initData.
     */
    private OverlayMarker carMarker,myMarker,carPup;
    /**
     * Popup layout inflated once and reused as the icon view of every carPup marker, so its text
     * and thumbnail views are rewritten before each use.
     */
    private View pupwindown;
    private SimpleBottomDialog bottomDialog;
    private VDialog waitDlg;
    /**
     * Set when a live-view attempt starts in onMonitoring and cleared by dissmissDlg or by
     * dismissing the wake-up dialog; onStep reports its inverse back to devnetMgr.
     */
    private boolean isRemoteConnecting = false;
    /**
     * Only filled by checkLocationPermission. It is never cleared, so a later call would append
     * the same missing permissions again.
     */
    private final List<String> noGrantedPermissionList = new ArrayList<>();
    /**
     * Last status drawn by initData; onMonitoring reads it to choose between the wake-up dialog
     * and the plain waiting dialog.
     */
    private DevnetStatus devnetStatus;
    /**
     * Background address lookup for the car position that initData passes to start; the result is
     * written into the two address TextViews on the UI side.
     */
    private VOmitTask<VLatLng, VLocationInfo> omitTask = new VOmitTask<VLatLng, VLocationInfo>(1) {

        @Override
        protected VLocationInfo doInBackground(VLatLng arg) {
            // Reverse-geocodes the position through GpsUtils; a null result leads to the
            // unknown-address text in onPostExecute.
            return  GpsUtils.transLocation(arg);
        }

        @Override
        protected void onPostExecute(VLocationInfo result) {
            // Hidden first so that only the POI case below shows the second line; otherwise a
            // stale range line from an earlier lookup would stay visible.
            tvAddressRange.setVisibility(View.GONE);
            if(result != null){
                // With a POI list, the first POI name becomes the headline and the full address
                // goes on the second line. Without one, the address becomes the headline and the
                // range line stays hidden.
                if(result.poiname != null && !result.poiname.isEmpty()) {
                    tvAddressRange.setVisibility(View.VISIBLE);
                    tvAddressDetail.setText(result.poiname.get(0));
                    tvAddressRange.setText(result.getAddress());
                }else{
                    tvAddressDetail.setText(result.getAddress());
                }
            }else{

                tvAddressDetail.setText(R.string.comm_unknown);
            }
        }
    };


    /**
     * On API 23 and above, collects the location permissions not yet granted. It refreshes the map
     * without a dialog when none are missing, and otherwise requests them with code 1. Below API
     * 23 it does nothing.
     */
    private void checkLocationPermission() {
        if(Build.VERSION.SDK_INT>=23) {
            for (String permission : requestPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    noGrantedPermissionList.add(permission);
                }
            }

            if (noGrantedPermissionList.isEmpty()) {
                onMapRefresh(false);
            } else {
                String[] permissions = noGrantedPermissionList.toArray(new String[0]);
                requestPermissions(permissions, 1);
            }
        }
    }

    /**
     * The flag is cleared at once on the calling thread, but the dialog is dismissed on the UI
     * thread, because the live-preview callbacks that call this may arrive off the UI thread.
     */
    private void dissmissDlg() {
        isRemoteConnecting = false;
        runOnUi(new Runnable() {

            @Override
            public void run() {
                if(waitDlg != null) {
                    waitDlg.dismiss();
                }
            }
        });
    }

    /**
     * Starts a background refresh without a dialog and meanwhile draws the cached last status and
     * last location, so the map shows something at once. Nothing is done without a device.
     */
    private void doMapWork(){
        // Without a device there is no uuid to query, so the map stays empty.
        if(device == null){
            return;
        }
        // The background refresh is started before the cached data is drawn. Its later doPost
        // calls initData again, and that replaces the markers placed from the cache here.
        onMapRefresh(false);
        initData(devnetMgr.devnetDao.getLastStatus(device.devUuid),
                AppLib.getInstance().gpsMgr.bdLocMgr.getLastLocation());
    }

    /**
     * Redraws the car from a status snapshot. A moving car is placed at its current position and
     * shows a driving popup with no navigation button. A parked car is placed at its park position
     * and shows the time, plus a thumbnail when the status has an image path; navigation is
     * offered only if that position exists. The phone marker is replaced only when a location is
     * given, and the camera is then moved by onMapLocation.
     */
    private void initData(DevnetStatus devnetStatus,VLocationInfo locationInfo){
        this.devnetStatus = devnetStatus;
        // Old car overlays are removed first so that repeated refreshes never stack duplicate
        // markers on the map.
        if(carPup != null){
            carPup.remove();
            carPup =null;
        }

        if(carMarker != null){
            carMarker.remove();
            carMarker = null;
        }

        VLatLng latLng = null;
        // These views belong to the shared popup, so their visibility and text must be set here on
        // every pass.
        TextView tvModel = pupwindown.findViewById(R.id.tv_model);
        TextView tvTime = pupwindown.findViewById(R.id.tv_time);
        ImageView ivThumb = pupwindown.findViewById(R.id.iv_thumb);
        if(this.devnetStatus != null){
            if(this.devnetStatus.isMoving()){
                findViewById(R.id.btn_navigation).setVisibility(View.GONE);
                latLng = this.devnetStatus.getCurrLatlng();
                tvTime.setVisibility(View.GONE);
                ivThumb.setVisibility(View.GONE);
                tvModel.setText(R.string.car_title_driving);
                if(latLng != null) {
                    OptionMarker markerOption = new OptionMarker();
                    markerOption.iconView(pupwindown);
                    markerOption.position(latLng);
                    // Anchor at full height puts the popup's bottom edge on the car position, so
                    // it sits above the car icon.
                    markerOption.anchor(0.52f, 1f);
                    carPup = mapAdapter.addOption(markerOption);
                }
            }else{
                findViewById(R.id.btn_navigation).setVisibility(View.VISIBLE);
                latLng = this.devnetStatus.getParkLatlng();
                tvTime.setVisibility(View.VISIBLE);
                ivThumb.setVisibility(View.GONE);
                tvModel.setText(R.string.car_title_paring);
                if(latLng == null){
                    findViewById(R.id.btn_navigation).setVisibility(View.GONE);
                }else {
                    // Without an image, the popup is added at once showing the status time. With
                    // an image, it shows the image time and is added only after the thumbnail
                    // loads.
                    if(StringUtils.isEmpty(this.devnetStatus.imagePath)){
                        tvTime.setText(TimeUtils.formatFull(this.devnetStatus.lastTime,true));
                        OptionMarker markerOption = new OptionMarker();
                        markerOption.iconView(pupwindown);
                        markerOption.position(latLng);
                        markerOption.anchor(0.52f, 1f);
                        carPup = mapAdapter.addOption(markerOption);
                    }else{
                        tvTime.setText(TimeUtils.formatFull(this.devnetStatus.imageTime,true));
                        ivThumb.setVisibility(View.VISIBLE);
                        // Copied into a final local because the anonymous listener below can only
                        // capture effectively final variables, and latLng is reassigned.
                        final VLatLng latLngMarker = latLng;
                        VCacheUtil.cacheImageLoader.get(this.devnetStatus.imagePath, new ImageLoader.ImageListener() {

                            @Override
                            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                                // The popup is added on the UI thread after the bitmap is set, so
                                // the marker is created from the view with the thumbnail already
                                // in it.
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        VLog.v(TAG,"pupwindown image load sucess: "+SearchCarActivity.this.devnetStatus.imagePath);
                                        ivThumb.setImageBitmap(response.getBitmap());
                                        OptionMarker markerOption = new OptionMarker();
                                        markerOption.iconView(pupwindown);
                                        markerOption.position(latLngMarker);
                                        markerOption.anchor(0.52f, 1f);
                                        carPup = mapAdapter.addOption(markerOption);
                                    }
                                });

                            }

                            // On a failed image load nothing is added, so the parked car then has
                            // only its icon and no popup.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }, true);
                    }
                }
            }

        }
        // Started even when latLng is null, that is with no status or no position; the address
        // text then depends on what transLocation returns for null.
        omitTask.start(latLng);
        if(latLng != null) {
            OptionMarker markerOption = new OptionMarker();
            markerOption.iconDrawable(R.drawable.map_icon_mycar);
            markerOption.position(latLng);
            carMarker = mapAdapter.addOption(markerOption);
        }

        // With no location, the previous phone marker is kept rather than removed.
        if(locationInfo != null){
            if(myMarker != null){
                myMarker.remove();
                myMarker =null;
            }

            OptionMarker markerOption = new OptionMarker();
            markerOption.iconDrawable(R.drawable.onroad_mylocation_marker);
            markerOption.position(locationInfo.getLatLng());
            myMarker = mapAdapter.addOption(markerOption);
        }
        // Passes null for the view because onMapLocation does not use its argument.
        onMapLocation(null);
    }

    private void initMap(){
        // The map options are applied inside the ready callback, and doMapWork runs only after
        // that, so markers are never added before the map is initialised. Zoom is limited to
        // levels 4 to 16, and 16 is the level that onMapLocation animates to.
        mapAdapter.initData(() -> {
            mapAdapter.showScaleControl(false);
            mapAdapter.showZoomControls(false);
            mapAdapter.setRotateGesturesEnabled(false);
            mapAdapter.setOverlookingGesturesEnabled(false);
            mapAdapter.setMapZoomMaxAndMin(16f,4f);
            doMapWork();
        });
    }

    private void initView() {
        mapAdapter =  ((VMapView) findViewById(R.id.vmapview)).getAdapter();
        tvAddressDetail = (TextView) findViewById(R.id.tv_address_detail);
        tvAddressRange = (TextView) findViewById(R.id.tv_address_range);
        // Inflated without a parent because the view is not placed in the layout; it is only used
        // as a marker icon.
        pupwindown = View.inflate(this, R.layout.map_pupwindon_view, null);
        // Both dimensions are measured as UNSPECIFIED, so the popup takes its natural size before
        // the map turns it into a marker icon.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        pupwindown.measure(widthSpec, widthSpec);
    }

    /**
     * Runs on the VRunnable thread started by onMonitoring. It logs a statistics event when a
     * device exists, then asks devnetMgr to start a live stream, and the listener below reports
     * progress, failure, cancellation or the stream URL.
     */
    private void remotePreview() {
        if (device != null) {
            StatisticCountInfo countInfo = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.REMOTE_SPECIAL_MONITORING);
            countInfo.uuid = device.devUuid;
            countInfo.model = device.model;
            AppLib.getInstance().statisticMgr.addStatisticEvent(countInfo);
        }
        devnetMgr.liveStart(device, new OnDevnetConnectListener() {

            @Override
            public void onException(int step, int error) {
                VLog.e(TAG, "onException remote preview: " + step + "  error: " + error);
                dissmissDlg();
                // Default toast text, kept for any step or error value not matched below.
                int errorCode = R.string.svr_network_err;
                // Error -3 is checked before the step, so for every step it shows the network
                // message and skips the switch.
                if (error == -3) {
                    VToast.makeLong(R.string.svr_network_err);
                    return;
                }

                switch (step) {
                    case 1:
                        if (error == 101) { // Sim卡未启用
                            errorCode = R.string.vod_connect_SIMcard_disable;
                        } else if (error == 102) {// 余额小于等于0
                            // This case shows a dialog offering to open SimManage4UcpaasActivity
                            // for this device. errorCode keeps its default, so the network-error
                            // toast after the switch is shown as well.
                            runOnUi(new Runnable() {

                                @Override
                                public void run() {
                                    SimpleDialog dlg = new SimpleDialog(SearchCarActivity.this);
                                    dlg.setTitle(getString(R.string.modify_password));
                                    dlg.setSimpleConfirmTxt(getString(R.string.sim_flow_pruchase_btn_txt));
                                    dlg.setSimpleCancelTxt(getString(R.string.comm_btn_confirm1));
                                    dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {

                                        @Override
                                        public void onClose(SimpleDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirm(SimpleDialog dialog) {
                                            Intent intent = new Intent(SearchCarActivity.this, SimManage4UcpaasActivity.class);
                                            intent.putExtra("extra_uuid", device.devUuid);
                                            intent.putExtra("extra_bssid", device.bssid);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel(SimpleDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dlg.show();
                                }
                            });
                        } else if (error == 103) {// 请先开通sim卡远程监看功能
                            errorCode = R.string.sim_need_user_enable_tip;
                        }
                        break;
                    case 3:
                        errorCode = R.string.vod_device_not_online_text;
                        break;
                    case 2:
                        errorCode = R.string.devnet_title_authbind_hint;
                        // Both named errors give the same text as the default set just above; only
                        // 203 changes it to the not-online message.
                        if (error == 201 || error == 202) {
                            errorCode = R.string.devnet_title_authbind_hint;
                        } else if (error == 203) {
                            errorCode = R.string.vod_device_not_online_text;
                        }
                        break;
                }

                VToast.makeLong(errorCode);
            }

            @Override
            public void onCancel(int step) {
                VLog.v(TAG, "onCancel remote preview: " + step);
                dissmissDlg();
            }

            @Override
            public void onResult(String url) {
                VLog.v(TAG, "onResult remote preview: " + url);
                dissmissDlg();
                // On success the stream URL and the device keys go to RemoteLiveActivity. With
                // SINGLE_TOP, an instance already at the top of the task is reused instead of a
                // second one being stacked.
                Intent intent = new Intent(SearchCarActivity.this, RemoteLiveActivity.class);
                intent.putExtra("extra_uuid", device.devUuid);
                intent.putExtra("extra_bssid", device.bssid);
                intent.putExtra("live_url", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public boolean onStep(int step) {
                VLog.v(TAG, "onStep remote preview on doing: " + step);
                // Returns false while the attempt is still marked active, and true once
                // isRemoteConnecting has been cleared, for example by dismissing the wake-up
                // dialog.
                return !isRemoteConnecting;
            }
        });
    }

    /**
     * Offers the two external navigation apps only when both the car and the phone positions are
     * known; otherwise the tap does nothing.
     */
    private void showDialog()
    {
        if(carMarker == null || myMarker == null){
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.nearby_shop_map_baidu));
        list.add(getString(R.string.nearby_shop_map_gaode));
        bottomDialog = new SimpleBottomDialog(this, list);
        bottomDialog.setOutsideTouchDismiss(true);
        bottomDialog.setOnBackActionCancel(true);
        bottomDialog.setOnBottomDialogClickListener(new SimpleBottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onCancel(SimpleBottomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(SimpleBottomDialog dialog, View itemView, int position, String text) {
                dialog.dismiss();
                // Checked again because a refresh between showing the dialog and the tap can
                // remove the markers through initData.
                if(carMarker == null || myMarker == null){
                    return;
                }
                switch(position){
                    case 0:
                        startBaiduNavi(getString(R.string.car_lable_nav_mylocal),myMarker.getPosition(),
                                getString(R.string.car_lable_nav_carlocal),carMarker.getPosition());
                        break;
                    case 1:
                        startAmapNavi(getString(R.string.car_lable_nav_mylocal),myMarker.getPosition(),
                                getString(R.string.car_lable_nav_carlocal),carMarker.getPosition());
                        break;
                    default:
                        break;

                }
            }
        });
        bottomDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.car_title_search);
        setContentView(R.layout.activity_search_car);
        setIsShowNetworkWaitDlg(true);
        devnetMgr = AppLib.getInstance().devnetMgr;
        devService = AppLib.getInstance().devMgr;

        // device stays null when no device matches these extras; doMapWork then draws nothing and
        // the statistics event below is skipped.
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        device = devService.getDevByUuidAndBssid(uuid, bssid);
        initView();
        initMap();
        if (device != null) {
            StatisticCountInfo countInfo = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.REMOTE_SPECIAL_CHECK);
            countInfo.uuid = device.devUuid;
            countInfo.model = device.model;
            AppLib.getInstance().statisticMgr.addStatisticEvent(countInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the address task so that its onPostExecute does not write into the views of a
        // destroyed activity.
        omitTask.destroy();
        mapAdapter.onDestroy();
    }

    /**
     * Centers on the car at zoom 16 when its marker exists. Otherwise it shows a not-found toast
     * and falls back to the phone marker, and leaves the camera alone if neither marker exists.
     */
    public void onMapLocation(View v){
        if(carMarker != null){
            mapAdapter.animateMapStatus(carMarker.getPosition(), 16f, 300);
        }else{
            VToast.makeShort(R.string.car_msg_notfound_local);
            if(myMarker != null){
                mapAdapter.animateMapStatus(myMarker.getPosition(), 16f, 300);
            }
        }
    }

    /**
     * View-argument overload for the user-triggered refresh, which always shows the waiting
     * dialog.
     */
    public void onMapRefresh(View v){
        onMapRefresh(true);
    }

    /**
     * When disProgress is true, a waiting dialog is kept in waitDlg and dismissed when the result
     * arrives. The task then reads a fresh status for the device and the phone location in the
     * background, and hands both to initData on completion.
     */
    public void onMapRefresh(final boolean disProgress){
        if(disProgress) {
            waitDlg = WaitingDialog.createGeneralDialog(SearchCarActivity.this, getString(R.string.car_msg_update_info));
            waitDlg.dismiss();
            waitDlg.show(20);
        }
        new VTask<Object, Object>() {
            // Fields of the task rather than of the activity, so each refresh carries its own
            // results from doBackground to doPost.
            DevnetStatus devnetStatus;
            VLocationInfo location;

            @Override
            protected Object doBackground(Object arg) {
                if(device != null) {
                    devnetStatus = devnetMgr.devnetDao.checkStatus(device.devUuid,true);
                }
                location = AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(3);
                return null;
            }

            @Override
            protected void doPost(Object result) {
                VLog.v(TAG, "onMapRefresh.doPost:" + devnetStatus);
                // Once the activity is finishing, the results are dropped so that no view or
                // marker is touched.
                if(isFinishing()){
                    return;
                }
                VLog.v(TAG, "onMapRefresh.doPost:" + location);
                if(disProgress) {
                    dissmissDlg();
                }
                // A null status keeps whatever is already drawn, including cached markers, and
                // only shows a network toast.
                if(devnetStatus == null){
                    VToast.makeShort(R.string.svr_network_err);
                    return;
                }
                // A missing current position only triggers a toast; initData still runs, because a
                // parked status can be drawn from its park position.
                if(devnetStatus.getCurrLatlng() == null){
                    VToast.makeShort(R.string.car_msg_notfound_local);
                }
                initData(devnetStatus,location);
            }
        };
    }

    /**
     * Converts both points with getGoogle and builds a route-plan URI of the view intent. The
     * intent is limited to the package set on it, so if that app is absent startActivity throws
     * ActivityNotFoundException and a formatted not-installed toast is shown. Other exceptions are
     * only logged.
     */
    public void startAmapNavi(String szName, VLatLng szLatlng,String ezName, VLatLng ezLatlng){
        try {
            LatLng szLatLng = szLatlng.getGoogle();
            LatLng ezLatLng = ezLatlng.getGoogle();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("androidamap://route/plan/?sourceApplication="+getString(cn.smssdk.R.string.app_name)+"&slat="+szLatLng.latitude
                            +"&slon="+szLatLng.longitude
                            +"&sname="+szName
                            +"&dlat="+ezLatLng.latitude
                            +"&dlon="+ezLatLng.longitude
                            +"&dname="+ezName
                            +"&dev=0"
                            +"&m=3"
                            +"&t=2"));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception e) {
            VLog.e(TAG,"startAmapNavi: ", e);
            if(e instanceof ActivityNotFoundException){
                VToast.makeLong(String.format(getString(R.string.share_no_platform_client),
                        getString(R.string.map_gaode_phone)));
            }
        }
    }

    /**
     * Converts both points with getBaidu and opens a walking route through the imported route-plan
     * library. Any exception is only logged, so a failure shows nothing to the user.
     */
    public void startBaiduNavi(String szName, VLatLng szLatlng,String ezName, VLatLng ezLatlng){
        try {
            RouteParaOption paraOption = new RouteParaOption();
            paraOption.startPoint(szLatlng.getBaidu());
            paraOption.endPoint(ezLatlng.getBaidu());
            paraOption.startName(szName);
            paraOption.endName(ezName);
            BaiduMapRoutePlan.openBaiduMapWalkingRoute(paraOption, this);
        } catch (Exception e) {
            VLog.e(TAG, "startBaiduNavi: ", e);
        }
    }

    /**
     * Ignores taps while an attempt is in progress. If the last drawn status supports waking by
     * box, it shows the wake-up dialog, whose dismissal clears the flag. Otherwise it shows a
     * plain waiting dialog at the bottom. remotePreview then runs on a separate VRunnable thread.
     */
    public void onMonitoring(View v){
        if(isRemoteConnecting){
            return;
        }

        isRemoteConnecting = true;
        if(devnetStatus != null && devnetStatus.isSupportWakenByBox()){
            waitDlg = new DeviceWakeUpDialog(this);
            waitDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isRemoteConnecting = false;
                }
            });
            waitDlg.show();
        }else{
            waitDlg = WaitingDialog.createGeneralDialog(SearchCarActivity.this, getString(R.string.remote_camera_link_tip));
            waitDlg.dismiss();
            waitDlg.show(Gravity.BOTTOM);
        }
        new VRunnable("onMonitoring") {
            @Override
            public void vrun() {
                remotePreview();
            }

        }.start();
    }

    public void onNavigation(View v){
        showDialog();
    }

    public void onZoomIn(View v){
        VMapStatus mapStatus = mapAdapter.getMapStatus();
        // The zoom is truncated to an integer and lowered by one. For example, 12.6 becomes 12 and
        // the camera animates to level 11 at the same centre.
        int zoom = (int) mapStatus.getZoom();
        mapStatus = new VMapStatus(mapStatus.getLatlng(),zoom-1);
        mapAdapter.animateMapStatus(mapStatus, 300);
    }

    public void onZoomOut(View v){
        VMapStatus mapStatus = mapAdapter.getMapStatus();
        int zoom = (int) mapStatus.getZoom();
        // Refuses a step that would reach 16. For example, 14.8 truncates to 14 and animates to
        // 15, but 15.3 truncates to 15, and since 15 + 1 = 16 nothing happens.
        if(zoom + 1 >= 16){
            return;
        }
        mapStatus = new VMapStatus(mapStatus.getLatlng(),zoom+1);
        mapAdapter.animateMapStatus(mapStatus, 300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity lifecycle, so resume and pause are forwarded to the
        // adapter.
        mapAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapAdapter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        // Matches request code 1 from checkLocationPermission. An empty result, as when the
        // request is interrupted, leaves granted false and does nothing.
        if (requestCode == 1 && permissions.length > 0) {
            granted = true;
            // Every requested permission must be granted; one denial shows the tip toast instead
            // of refreshing.
            for (int i = 0; i < permissions.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    granted= false;
                }
            }

            if(granted){
                onMapRefresh(false);
            }else{
                VToast.makeShort(getString(R.string.request_permissions_result_tip));
            }
        }
    }

    /**
     * No action is taken on the connectivity result reported to this hook.
     */
    @Override
    protected void onInternetResult(boolean isAva) {
    }
}
