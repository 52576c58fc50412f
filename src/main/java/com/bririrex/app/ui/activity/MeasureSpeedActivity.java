/*
 * Runs a speed-measurement session with a connected device. The user picks a measurement type,
 * confirms a risk notice, and the activity sends a start command, then shows a countdown, an
 * elapsed-time counter and a live GPS track on the map. Device events reach msgArrival after
 * initListener registers with trackMgr. They feed the live readings, start the elapsed timer and
 * deliver the track files that decide success or failure. currentMeasureStatus lets each start and
 * stop run once. Stored past results fill the summary and decide which types are unlocked, and on
 * a Baidu map the activity checks whether the current city's offline map is downloaded.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.cam.ddpai_overseas.R;
import com.google.android.material.appbar.AppBarLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.MapConsts;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.view.BaiduMapAdapter;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.RoundProgressBar;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.MeasureRiskInfoDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.popwindow.dropdown.CommonPopupData;
import com.bririrex.app.ui.widget.popwindow.dropdown.DropDownAdapter;
import com.bririrex.app.ui.widget.popwindow.dropdown.DropDownPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * 测速主页面
 */
public class MeasureSpeedActivity extends AbsActionbarActivity implements View.OnClickListener,
    DropDownAdapter.onClickItemListener {
    private static final String TAG = "MeasureSpeedActivity";
    // 请求获取定位权限
    private static final String[] requestPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION
    };
    // 未获取的权限
    private final List<String>    noGrantedPermissionList = new ArrayList<>();
    // 开始测速
    private static final int      STATUS_START            = 1;
    // 结束测速
    private static final int      STATUS_END              = 2;
    private AppBarLayout          appBarLayout;
    private Toolbar               toolbar;
    private ImageView             ivLeftTag;
    private ImageView             ivRightArrow;
    private TextView              tvTitle;
    private MeasureRiskInfoDialog riskInfoDialog;
    private LinearLayout          llMeasureSpeedStart;
    private FrameLayout           flMeasureSpeedRule;
    private TextView              tvLastMeasureSpeedTime;
    private TextView              tvMeasureSpeedTotalMileage;
    private TextView              tvMeasureCount;
    private TextView              tvMeasureSpeedDesc;
    private ConstraintLayout      clSpeedDataContain;
    private TextView              tvLastMeasureSpeedTimeDesc;
    private TextView              tvTotalMileageDesc;
    private TextView              tvMeasureCountDesc;
    private LinearLayout          llOffline;
    private VTimer                countdownTime;                                                          // 倒计时定时器
    private FrameLayout           flTimingContain;
    private TextView              tvAutoTimingDesc;
    private VTimer                measureSpeedTime;                                                       // 监听测速计时
    private LinearLayout          llLiveDataContain;
    private TextView              tvSpeedType;
    private TextView              tvSpeedDuration;
    private TextView              tvMeasureAcceleration;
    private TextView              tvMeasureSpeed;
    private TextView              tvMeasureElevation;
    private AbsMapAdapter         mapAdapter;
    // 设备管理
    private DeviceService         devService;
    /**
     * Resolved from the intent extras in initBundle; onCreate finishes the activity when it is
     * null, so the rest of the code assumes it is set.
     */
    private Device                device;
    private WaitingDialog         waitingDialog;
    // actionBar 下拉选项
    private DropDownPopup         dropDownPopup;
    /**
     * The live track line and its two end markers are kept so initLocation can remove them before
     * redrawing and updateLiveTrack can extend them in place.
     */
    private OverlayLine           overlayLine;
    private OverlayMarker         startMarker;
    private OverlayMarker         endMarker;
    /**
     * Starts at 0, which is neither STATUS_START nor STATUS_END, so before the first run both
     * startMeasureSpeed and endMeasureSpeed pass their guards.
     */
    private int                   currentMeasureStatus;                                                   // 测速开始：1 ；测速结束：2
    private RoundProgressBar      progressBar;
    // 当前已知测速中允许的最大测速项
    private int                   maxMeasureType 		  = 0;
    // 从百度地图获取当前所在城市，但未下载的离线地图数据
    private int                   noDownloadCityId 		  = 0;
    private CommonPopupData       currentSelectSpeedData;
    /**
     * Only assigned while null, so once set it keeps the first finished record seen, even when
     * loadLastMeasureSpeedData runs again after a run ends.
     */
    private MeasureSpeedInfo      lastMeasureSpeedInfo;
    /**
     * Only non-null while updateBaiDuMapOffline's task is pending; its doPost and onDestroy both
     * destroy it and clear the field.
     */
    private MKOfflineMap 		  offlineMap;

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // Runtime permission checks exist from API 23; on older versions the manifest grant is
        // enough and nothing is requested.
        if(Build.VERSION.SDK_INT >= 23){
            // 缺少的权限
            for (String permission : requestPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    noGrantedPermissionList.add(permission);
                }
            }
            if (!noGrantedPermissionList.isEmpty()) {
                // Request code 1 is the value onRequestPermissionsResult checks before reporting a
                // denial.
                requestPermissions(noGrantedPermissionList.toArray(new String[0]), 1);
            }
        }
    }

    /**
     * 圆放大动画
     */
    private void circleZoomInAnimation() {
        // Grows the start button to five times its size and fades it to 0.8 alpha over 300 ms. The
        // measuring layout and the start command wait until the animation ends; refreshMeasureView
        // later resets scale and alpha to 1 so the button reappears at normal size.
        llMeasureSpeedStart.animate()
                           .scaleX(5.0f)
                           .scaleY(5.0f)
                           .alpha(0.8f)
                           .setListener(new Animator.AnimatorListener() {
                               @Override
                               public void onAnimationStart(Animator animation) {}

                               @Override
                               public void onAnimationEnd(Animator animation) {
                                   refreshMeasureView(true);
                                   tvSpeedType.setCompoundDrawablesWithIntrinsicBounds(currentSelectSpeedData.getLeftDrawableResultId(), 0, 0, 0);
                                   tvSpeedType.setText(currentSelectSpeedData.getContent());
                                   startMeasureSpeed(currentSelectSpeedData.getType());
                               }

                               @Override
                               public void onAnimationCancel(Animator animation) {}

                               @Override
                               public void onAnimationRepeat(Animator animation) {}
                           })
                           .setDuration(300)
                           .start();
    }

    /**
     * 处理测速结束请求
     *
     * @param failTips 显示给用户的文字
     */
    private void endMeasureSpeed(String failTips) {
        // Guards against a second stop. The countdown timer can fire again before measureSpeedFail
        // cancels it, and without this check each tick would store another record and send another
        // stop command.
        if(currentMeasureStatus == STATUS_END){
            return;
        }
        currentMeasureStatus = STATUS_END;
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object params) {
                // The record's start is taken as now and its end is shifted by the elapsed time
                // shown on screen. For example, a display of "12.3" gives 12300 ms, so endTime =
                // startTime + 12300. Any text that fails to parse leaves endTime equal to
                // startTime.
                long endTime, startTime = System.currentTimeMillis();
                try {
                    // 取出测速时长 s（显示为一位小数）
                    long testDuration = (long) (Double.parseDouble(tvSpeedDuration.getText() + "") * 1000);
                    endTime = (long) (startTime + testDuration);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    endTime = startTime;
                }
                // 不管测速成功与否，写入数据库
                MeasureSpeedInfo measureSpeedInfo = MeasureSpeedInfo.buildUnDoneInfo(currentSelectSpeedData.getType(), startTime, endTime, device);
                // The record is stored whatever the outcome, so the history count from
                // loadLastMeasureSpeedData includes unfinished runs.
                LocalStoryService.instance().insertMeasureSpeedInfo(measureSpeedInfo);
                // 发布指令，完成测速
                devService.sendMeasureSpeed(device, 0, currentSelectSpeedData.getType());
                return Boolean.TRUE;
            }

            @Override
            protected void doPost(Boolean result) {
                // Reloads the summary so the new unfinished record shows in the count, then
                // returns the screen to idle with the given tip.
                loadLastMeasureSpeedData();
                measureSpeedFail(failTips);
            }
        };
    }

    /**
     * 获取第一次定位位置
     */
    private VLatLng getFirstLocation() {
        // Falls back in order: Baidu's last location if valid, then the connected device's last
        // GPS RMC sentence if valid, then the MapConsts default point. A non-null but invalid
        // Baidu fix still falls through to the device.
        VLatLng loc = null;
        VLocationInfo locationInfo = AppLib.getInstance().gpsMgr.bdLocMgr.getLastLocation();
        if (locationInfo != null) {
            loc = locationInfo.getLatLng();
            if (loc.isValid()) {
                return loc;
            }
        }
        if (AppLib.getInstance().devMgr.getCurConnectDev() != null) {
            GpsRmcInfo gpsRmcInfo = new GpsRmcInfo(AppLib.getInstance().devMgr.getCurConnectDev().getCurOprDev().lastGpsRmc);
            if (gpsRmcInfo.isValid) {
                return gpsRmcInfo.getLatLng();
            }
        }
        return MapConsts.VYOU_BD_LOCATION;
    }

    /**
     * toolbar & actionbar 基本设置
     */
    private void initActionBar() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            // Routes the toolbar's up arrow through onBackPressed so an active run shows the exit
            // prompt instead of closing the screen.
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * 初始化bundle
     */
    private void initBundle() {
        Intent data = getIntent();
        // Without an intent there is no uuid or bssid to resolve a device from, so the screen
        // closes at once.
        if (data == null) {
            finish();
            return;
        }
        final String uuid = data.getStringExtra("extra_uuid");
        final String bssid = data.getStringExtra("extra_bssid");
        devService = AppLib.getInstance().devMgr;
        // The extras are the ones navigationMeasureSpeed writes; a pair that matches no device
        // leaves device null, and onCreate then finishes.
        device = devService.getDevByUuidAndBssid(uuid, bssid);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 配置测试默认数据
        currentSelectSpeedData = new CommonPopupData().setType(0)
                                                      .setLeftDrawableResultId(R.drawable.ic_measure_speed_1)
                                                      .setContent(MeasureSpeedUtils.getMeasureSpeedString(0))
                                                      .setRightDrawableResultId(R.drawable.ic_black_lock);
        // Type 0 is shown first; loadLastMeasureSpeedData may replace it with the type of the
        // newest stored record once its task finishes.
        updateMeasureSpeedTypeView(currentSelectSpeedData);

        loadLastLocation();
        loadLastMeasureSpeedData();
    }

    /**
     * 初始化动作监听
     */
    private void initListener() {
        llMeasureSpeedStart.setOnClickListener(this);
        flMeasureSpeedRule.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        flTimingContain.setOnClickListener(this);
        tvLastMeasureSpeedTimeDesc.setOnClickListener(this);
        tvLastMeasureSpeedTime.setOnClickListener(this);
        tvMeasureSpeedTotalMileage.setOnClickListener(this);
        tvMeasureCount.setOnClickListener(this);
        tvTotalMileageDesc.setOnClickListener(this);
        tvMeasureCountDesc.setOnClickListener(this);
        llOffline.setOnClickListener(this);
        // 传感器数据、GPS数据、测速轨迹、测速开始
        AppLib.getInstance().trackMgr.register(721156, this);
        AppLib.getInstance().trackMgr.register(721158, this);
        AppLib.getInstance().trackMgr.register(720898, this);
        AppLib.getInstance().trackMgr.register(721159, this);
        AppLib.getInstance().trackMgr.register(721160, this);
    }

    /**
     * 画出两个标记点和路线
     */
    private void initLocation(VLatLng startLatLng, VLatLng endLatLng) {
        // The green start marker and black end marker are joined by a 10-pixel line. Both points
        // are the same on the first GPS fix, so the line starts with zero length.
        OptionMarker startOption = new OptionMarker().iconDrawable(R.drawable.ic_green_marker).position(startLatLng);
        OptionMarker endOption = new OptionMarker().iconDrawable(R.drawable.ic_black_marker).position(endLatLng);
        ArrayList<VLatLng> latLngList = new ArrayList<>();
        latLngList.add(startLatLng);
        latLngList.add(endLatLng);
        OptionLine overlayLineOption = new OptionLine().color(getResources().getColor(R.color.color_10B209))
                                                       .width(10)
                                                       .points(latLngList);
        // Old overlays are removed first so the map never holds more than one line and one pair of
        // markers from this method.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (overlayLine != null) {
            overlayLine.remove();
        }
        overlayLine = (OverlayLine) mapAdapter.addOption(overlayLineOption);
        startMarker = (OverlayMarker) mapAdapter.addOption(startOption);
        endMarker = (OverlayMarker) mapAdapter.addOption(endOption);
    }

    /**
     * 初始化view
     */
    private void initView() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        ivLeftTag = findViewById(R.id.iv_left_tag);
        ivRightArrow = findViewById(R.id.iv_arrow_down);
        tvTitle = findViewById(cn.smssdk.gui.R.id.tv_title);
        llMeasureSpeedStart = findViewById(R.id.fl_measure_speed_start);
        flMeasureSpeedRule = findViewById(R.id.fl_measure_speed_rule);
        tvLastMeasureSpeedTime = findViewById(R.id.tv_last_measure_speed_time);

        tvMeasureSpeedTotalMileage = findViewById(R.id.tv_measure_speed_total_mileage);
        tvMeasureCount = findViewById(R.id.tv_measure_count);
        tvMeasureSpeedDesc = findViewById(R.id.tv_measure_speed_desc);
        clSpeedDataContain = findViewById(R.id.cl_measure_speed_data_contain);
        tvLastMeasureSpeedTimeDesc = findViewById(R.id.tv_last_measure_speed_time_desc);
        tvTotalMileageDesc = findViewById(R.id.tv_measure_speed_total_mileage_desc);
        tvMeasureCountDesc = findViewById(R.id.tv_measure_count_desc);
        llOffline = findViewById(R.id.ll_offline);
        flTimingContain = findViewById(R.id.fl_timing_contain);
        progressBar = findViewById(R.id.round_progress_bar);
        tvAutoTimingDesc = findViewById(R.id.tv_car_start_auto_timing);
        llLiveDataContain = findViewById(R.id.ll_measure_speed_live_data_contain);
        tvSpeedType = findViewById(R.id.tv_measure_speed_type);
        tvSpeedDuration = findViewById(R.id.tv_live_measure_speed_duration);
        tvMeasureAcceleration = findViewById(R.id.tv_measure_acceleration);
        tvMeasureSpeed = findViewById(R.id.tv_measure_speed);
        tvMeasureElevation = findViewById(R.id.tv_measure_elevation);

        // Map settings go inside the initData callback so they are applied once the adapter
        // reports it is ready, not before.
        final VMapView mapView = findViewById(R.id.map_view);
        mapAdapter = mapView.getAdapter();
        mapAdapter.initData(() -> {
            mapAdapter.showScaleControl(false);// 不显示比例尺
            mapAdapter.showZoomControls(false);
            mapAdapter.setOverlookingGesturesEnabled(false);// 关闭俯视手势
            mapAdapter.setRotateGesturesEnabled(true);
            mapAdapter.setMyLocationEnabled(true);
            mapAdapter.setMyLocationButtonEnabled(false);
            mapAdapter.setMyLocationConfigeration(MapConsts.VlocationMode.FOLLOWING, true, null);
        });
    }

    /**
     * Matches by cityID against every offline package the SDK lists; a null list means nothing is
     * downloaded. offlineMap must already be initialised, which updateBaiDuMapOffline does before
     * calling this.
     */
    private boolean isOfflineMapDownloaded(MKOLSearchRecord record) {
        List<MKOLUpdateElement> downloadedList = offlineMap.getAllUpdateInfo();
        if (downloadedList == null) {
            return false;
        }
        for (MKOLUpdateElement ele : downloadedList) {
            if (record.cityID == ele.cityID) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载上次地理位置
     */
    private void loadLastLocation() {
        //更新第一次页面定位
        VLatLng loc = getFirstLocation();
        // The radius of 10 and the direction of 0 only seed the location dot; the FOLLOWING mode
        // set in initView then keeps the camera on later fixes.
        mapAdapter.setMyLocationData(10f, loc, 0);
        mapAdapter.zoomTo(MapConsts.MAP_ZOOM_17, 300);
        // 加载百度离线数据
        if(mapAdapter instanceof BaiduMapAdapter){
            updateBaiDuMapOffline();
        }
    }

    /**
     * 加载上次测速结果数据
     */
    private void loadLastMeasureSpeedData() {
        new VTask<Object, List<MeasureSpeedInfo>>() {
            @Override
            protected List<MeasureSpeedInfo> doBackground(Object params) {
                return LocalStoryService.instance()
                                        .queryByDevBssidMeasureSpeedInfo(device.bssid, true);
            }

            @Override
            protected void doPost(List<MeasureSpeedInfo> list) {
                // A finishing activity, a failed query and an empty history all show a count of 0
                // and skip the other fields.
                if (isFinishing() || list == null || list.isEmpty()) {
                    tvMeasureCount.setText("0");
                    return;
                }
                // The count includes every stored record, while distance, the last time and the
                // unlock level use only records whose finish type is 0.
                tvMeasureCount.setText(String.valueOf(list.size()));
                double distance = 0;
                for (MeasureSpeedInfo mSInfo : list) {
                    if (mSInfo.getFinishType() == 0) {
                        if (lastMeasureSpeedInfo == null) {
                            lastMeasureSpeedInfo = mSInfo;
                        }
                        // maxMeasureType only grows, so a type once completed stays unlocked in
                        // the drop-down even if later records are of lower types.
                        maxMeasureType = Math.max(maxMeasureType, mSInfo.getMeasureType());
                        distance += mSInfo.getDistance();
                    }
                }
                // The summed distance is divided by 1000 before unit conversion. For example, 1500
                // + 2500 = 4000 gives 4.0, which then shows as km or miles with one decimal.
                tvMeasureSpeedTotalMileage.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(distance / 1000)));
                if (lastMeasureSpeedInfo != null) {
                    // The duration is divided as a double, so 12340 gives "12.34s" with no
                    // rounding.
                    String time = (double) lastMeasureSpeedInfo.getMeasureDuration() / 1000 + "s";
                    tvLastMeasureSpeedTime.setText(time);
                }
                // The first record's type becomes the selected type if it matches an entry in the
                // drop-down list; otherwise the current selection stays.
                int measureType = list.get(0).getMeasureType();
                List<CommonPopupData> popupDataList = CommonPopupData.assemblyDropDownData(-1, true);
                for (CommonPopupData cpd : popupDataList) {
                    if (cpd.getType() == measureType) {
                        updateMeasureSpeedTypeView(cpd);
                        break;
                    }
                }
            }
        };
    }

    /**
     * 测速失败显示
     *
     * @param tips 显示给用户看的文字
     */
    private void measureSpeedFail(String tips) {
        // Sets the end state even when called outside endMeasureSpeed, so later GPS events are
        // ignored and a new start is allowed.
        currentMeasureStatus = STATUS_END;
        stopCountDownTime();
        refreshMeasureView(false);
        VToast.makeLong(tips);
    }

    /**
     * 测速成功
     *
     * @param trackMeasureSpeedList 新增的下载测速文件
     */
    private void measureSpeedSuccess(List<MeasureSpeedTrack> trackMeasureSpeedList) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        VLog.d(TAG, "measureSpeedSuccess " + trackMeasureSpeedList);
        // Only the first track in the list is checked. The success path runs only when it finished
        // downloading and its info has finish type 0; every other case ends with the
        // download-failure tip.
        if (!trackMeasureSpeedList.isEmpty()) {
            // 测速下载成功
            MeasureSpeedTrack msTrack = trackMeasureSpeedList.get(0);
            if (msTrack.isDownFinish()) {
                MeasureSpeedInfo speedInfo = msTrack.getMeasureSpeedInfo();
                if (speedInfo == null) {
                    measureSpeedFail("解析测速数据失败");
                    return;
                }
                if (speedInfo.getFinishType() == 0) {
                    // Stores a success flag in VParams before opening the result page, and this
                    // screen closes so back does not return to a finished run.
                    VParams.putParam("measure_speed_success_flag_tagboolean", true);
                    MeasureSpeedResultActivity.navigationMeasureSpeedResult(this, speedInfo.getDbId(), device);
                    finish();
                    return;
                }
            }
        }
        measureSpeedFail("测速文件下载失败，请检查设备是否连接正常！");
    }

    /**
     * 导航至测速页面
     *
     * @param context 上下文
     * @param device  设备
     */
    public static void navigationMeasureSpeed(Context context, Device device) {
        Intent measureSpeedInst = new Intent(context, MeasureSpeedActivity.class);
        // The extras come from the device's current connection and are read back by initBundle to
        // find the same device.
        measureSpeedInst.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
        measureSpeedInst.putExtra("extra_bssid", device.getCurConnectDev().bssid);
        context.startActivity(measureSpeedInst);
    }

    /**
     * 刷新界面显示
     *
     * @param isStartMeasure 是否处于测速状态
     */
    private void refreshMeasureView(boolean isStartMeasure) {
        // Every idle element shares one condition, and the three measuring elements use the
        // opposite, so exactly one group is visible.
        appBarLayout.setVisibility(isStartMeasure ? View.GONE : View.VISIBLE);
        tvMeasureSpeedDesc.setVisibility(isStartMeasure ? View.GONE : View.VISIBLE);
        clSpeedDataContain.setVisibility(isStartMeasure ? View.GONE : View.VISIBLE);
        flMeasureSpeedRule.setVisibility(isStartMeasure ? View.GONE : View.VISIBLE);
        llOffline.setVisibility(isStartMeasure ? View.GONE : View.VISIBLE);
        llMeasureSpeedStart.setVisibility(isStartMeasure ? View.GONE : View.VISIBLE);
        // Undoes the zoom from circleZoomInAnimation so the start button is at normal size and
        // opacity the next time it shows.
        llMeasureSpeedStart.setAlpha(1f);
        llMeasureSpeedStart.setScaleX(1f);
        llMeasureSpeedStart.setScaleY(1f);
        flTimingContain.setVisibility(isStartMeasure ? View.VISIBLE : View.GONE);
        tvAutoTimingDesc.setVisibility(isStartMeasure ? View.VISIBLE : View.GONE);
        llLiveDataContain.setVisibility(isStartMeasure ? View.VISIBLE : View.GONE);
        // Leaving measuring mode removes every map overlay, which wipes the live track drawn
        // during the run.
        if(!isStartMeasure){
            // 清除地图上的轨迹数据
            mapAdapter.clearOverlay();
        }
    }

    /**
     * 显示下拉菜单
     */
    private void showDropDownPopup() {
        // The popup is built once and reused; its dismiss listener resets the arrow icon that is
        // flipped up when it opens.
        if (dropDownPopup == null) {
            dropDownPopup = new DropDownPopup(this);
            dropDownPopup.setOnClickItemListener(this);
            // popupWindow消失
            dropDownPopup.setOnDismissListener(() -> ivRightArrow.setImageResource(R.drawable.icon_arrow_down));
        }
        List<CommonPopupData> list = CommonPopupData.assemblyDropDownData(currentSelectSpeedData.getType(), true);
        if (!list.isEmpty()) {
            for (CommonPopupData commonPopupData : list) {
                // Types above the best completed type are locked. For example, with maxMeasureType
                // 2, types 0 to 2 are open and 3 and up are locked.
                commonPopupData.setLock(commonPopupData.getType() > maxMeasureType);
            }
            dropDownPopup.setData(list);
            dropDownPopup.toggleDownView(appBarLayout, 0, 0);
            ivRightArrow.setImageResource(R.drawable.icon_arrow_up);
        }
    }

    /**
     * 显示即将结束测试弹窗
     */
    private void showEndSpeedDialog() {
        InfoSimpleDlg infoSimpleDlg = DialogUitls.createConfirmDlg(this, "您正在测速模式中，是否退出当前测速？");
        // Back cannot dismiss this prompt; the user has to pick continue, which only closes it, or
        // the callback, which stops the run with a "measurement ended" tip.
        infoSimpleDlg.isBackCancel = false;
        infoSimpleDlg.setConfirmBtnText("继续测速");
        infoSimpleDlg.setCancelBtnText("退出");
        infoSimpleDlg.setCallback(()-> endMeasureSpeed("测速结束"));
        infoSimpleDlg.setConfirmListener(v -> infoSimpleDlg.dismiss());
        infoSimpleDlg.show();
    }

    /**
     * 显示测速准备弹窗
     */
    private void showRiskInfoDialog() {
        // A disconnected device gets a toast and no dialog, so no start command is sent to it.
        if (!device.isConnected) {
            VToast.makeShort(R.string.comm_other_decice_not_connected1);
            return;
        }
        // 如果设置过了请勿再提示
        Boolean isSetFlag = (Boolean) VParams.getParam("measure_speed_risk_info_flag_tagboolean", false);
        // After the notice has been confirmed once, the persisted flag skips it and the animation
        // starts at once.
        if (isSetFlag) {
            circleZoomInAnimation();
            return;
        }

        // Created lazily and reused; confirming saves the flag, starts the animation and closes
        // the dialog.
        if (riskInfoDialog == null) {
            riskInfoDialog = new MeasureRiskInfoDialog(this);
            riskInfoDialog.setListener(new MeasureRiskInfoDialog.OnClickListener() {
                @Override
                public void onClose(MeasureRiskInfoDialog dialog) {
                    riskInfoDialog.dismiss();
                }

                @Override
                public void onConfirm(MeasureRiskInfoDialog dialog) {
                    VParams.putParam("measure_speed_risk_info_flag_tagboolean", true);
                    circleZoomInAnimation();
                    riskInfoDialog.dismiss();
                }
            });
        }
        if (!riskInfoDialog.isShowing()) {
            riskInfoDialog.show();
        }
    }

    /**
     * 启动测速
     *
     * @param measureType 当前测速项
     */
    private void startMeasureSpeed(int measureType) {
        // Prevents a second start command while one run is active, for example from a repeated
        // confirm.
        if(currentMeasureStatus == STATUS_START){
            return;
        }
        currentMeasureStatus = STATUS_START;
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object params) {
                // 返回结果，faultNo不为0则启动测速不成功
                return devService.sendMeasureSpeed(device, 1, measureType).faultNo == 0;
            }

            @Override
            protected void doPost(Boolean result) {
                // Only a faultNo of 0 starts the countdown; anything else returns the screen to
                // idle with a retry tip.
                if (result) {
                    // 启动测速成功
                    updateProgressBar();
                } else {
                    // 启动测速命令发送失败
                    currentMeasureStatus = STATUS_END;
                    measureSpeedFail("启动测速失败，请稍后再试");
                }
            }
        };
    }

    /**
     * 开始测试计时
     */
    private void startMeasureTime() {
        // An event that arrives after the run ended must not restart the elapsed counter.
        if (currentMeasureStatus == STATUS_END) {
            return;
        }
        if (measureSpeedTime != null) {
            measureSpeedTime.cancel();
            measureSpeedTime = null;
        }
        VToast.makeShort("开始测试");
        tvAutoTimingDesc.setVisibility(View.GONE);
        measureSpeedTime = new VTimer("measure_speed_time");
        // Ticks every 100 ms and shows elapsed seconds to one decimal. For example, 1234 ms since
        // the task was created shows "1.2". endMeasureSpeed later parses this text back.
        measureSpeedTime.schedule(new TimerTask() {
            final long startTimeMillis = System.currentTimeMillis();

            @Override
            public void run() {
                runOnUi(() -> {
                    double time = (System.currentTimeMillis() - startTimeMillis) / 1000.0;
                    tvSpeedDuration.setText(String.format(Locale.getDefault(), "%.1f", time));
                });
            }
        }, 0, 100);
    }

    /**
     * 停止倒计时定时器
     */
    private void stopCountDownTime() {
        // Cancels both the countdown and the elapsed-time timer and clears their fields, so both
        // are stopped by any success, failure or cleanup path.
        if (countdownTime != null) {
            countdownTime.cancel();
            countdownTime = null;
        }
        if (measureSpeedTime != null) {
            measureSpeedTime.cancel();
            measureSpeedTime = null;
        }
    }

    /**
     * 前往测速说明界面
     */
    private void toNavigationMeasureSpeedRule() {
        Intent intent = new Intent(this, WebActivity.class);
        // CLEAR_TOP reuses an existing WebActivity in the back stack instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("web_url", getString(R.string.url_test_play));
        intent.putExtra("title", getString(R.string.tips_measure_method));
        intent.putExtra("islocal", true);
        startActivity(intent);
    }

    /**
     * 加载百度地图离线数据更新
     */
    private void updateBaiDuMapOffline() {
        // 之前已记录过所在城市未下载离线地图，直接显示离线下载入口
        int savedNoDownloadCityId = (int) VParams.getParam("not_download_offline_map_tagint", 0);
        // A non-zero id saved by the offline-bar click shows the bar straight away, with no new
        // search.
        if (savedNoDownloadCityId != 0) {
            llOffline.setVisibility(View.VISIBLE);
            return;
        }
        // 检测当前城市是否被下载
        // 初始化离线地图
        offlineMap = new MKOfflineMap();
        // The init callback does nothing; the result comes only from the background search below.
        offlineMap.init((mStatusCode, mArg1) -> {
        });

        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void params) {
                VLocationInfo locationInfo = AppLib.getInstance().gpsMgr.bdLocMgr.getLastLocation();
                // Returns -2 when there is no location, no city name or no search result; doPost
                // shows the bar for any non-zero code, so these cases also show it.
                if (locationInfo == null || StringUtils.isEmpty(locationInfo.city)) {
                    return -2;
                }
                List<MKOLSearchRecord> offlineCityList = offlineMap.searchCity(locationInfo.city);
                if (offlineCityList == null) {
                    return -2;
                }

                int curCityId = 0;
                // Any downloaded match resets the id to 0 and stops the loop. Otherwise the id of
                // the last record seen remains. For example, records 101 (not downloaded) then 202
                // (downloaded) end at 0; an empty list also gives 0 and hides the bar.
                for (MKOLSearchRecord record : offlineCityList) {
                    if (isOfflineMapDownloaded(record)) {
                        // 已下载
                        curCityId = 0;
                        break;
                    }
                    curCityId = record.cityID;
                }
                noDownloadCityId = curCityId;
                // 有cityID, 离线数据未被下载，显示离线下载bar，否则隐藏
                return noDownloadCityId != 0 ? -1 : 0;
            }

            @Override
            protected void doPost(Integer errCode) {
                VLog.d(TAG, "ErrCode=" + errCode + " noDownloadCityId=" + noDownloadCityId);
                llOffline.setVisibility(errCode == 0 ? View.GONE : View.VISIBLE);

                // The offline-map object is only needed for this check, so it is released as soon
                // as the result is shown.
                offlineMap.destroy();
                offlineMap = null;
            }
        };
    }

    private void updateLiveTrack(VLatLng gcjLatLng) {
        if (gcjLatLng == null) {
            return;
        }
        // The first fix draws the markers and line through initLocation; later fixes move only the
        // end marker, append one point and pan the map over 300 ms.
        if (endMarker != null && overlayLine != null) {
            endMarker.setPosition(gcjLatLng);
            overlayLine.addPoint(gcjLatLng);
            mapAdapter.animateMapStatus(gcjLatLng, 300);
        } else {
            initLocation(gcjLatLng, gcjLatLng);
        }
    }

    /**
     * 更新测速项
     */
    private void updateMeasureSpeedTypeView(CommonPopupData speedData) {
        currentSelectSpeedData = speedData;
        ivLeftTag.setImageResource(currentSelectSpeedData.getLeftDrawableResultId());
        tvTitle.setText(currentSelectSpeedData.getContent());
        // The selected type's label is inserted into the hint text through the resource format
        // string.
        String measureSpeedDesc = String.format(getString(R.string.tips_click_into_measure_speed_desc), currentSelectSpeedData.getContent());
        tvMeasureSpeedDesc.setText(measureSpeedDesc);
    }

    /**
     * 更新测速进度条
     */
    private void updateProgressBar() {
        // Clears any earlier timers and resets the elapsed display, since a prior run's "x.x" text
        // would otherwise be parsed by endMeasureSpeed.
        stopCountDownTime();
        tvSpeedDuration.setText("0.0");
        countdownTime = new VTimer("countdown_time");
        countdownTime.schedule(new TimerTask() {
            // Counts down one step per second from the bar's maximum. For example, with a maximum
            // of 10 the bar shows 10 down to 1 over ten ticks; the eleventh tick finds 0 and ends
            // the run as a timeout.
            int time = progressBar.getMax();

            @Override
            public void run() {
                runOnUi(() -> {
                    if (time <= 0) {
                        endMeasureSpeed("测试未完成，您可能超时或未完成测试要求，再测一次吧！");
                        return;
                    }
                    progressBar.setProgress(time--);
                });
            }
        }, 0, 1000);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        // Runs off the UI thread; each branch moves its view work into runOnUi. It always returns
        // false.
        if (what == 720898) {
            // GPS数据
            if (currentMeasureStatus == STATUS_START) {
                GpsRmcInfo gpsRmcInfo = (GpsRmcInfo) obj;
                final VLatLng gcjLatLng = gpsRmcInfo.getLatLng();
                int speed = gpsRmcInfo.speed();
                double curElevation = gpsRmcInfo.elevation;
                runOnUi(() -> {
                    updateLiveTrack(gcjLatLng);
                    tvMeasureSpeed.setText(String.valueOf(speed));
                    // 10000.0 表示无海拔数据
                    if (curElevation != 10000.0) {
                        double measureElevation = LengthUtils.getMeterOrFoot(curElevation);
                        String s = StringUtils.getOnePointNum(measureElevation);
                        tvMeasureElevation.setText(s);
                    }
                });
            }
        } else if (what == 721156) {
            // 传感器数据
            final SensorDatas sensorData = (SensorDatas) obj;
            // Sensor readings update the acceleration text in any state, not only during a run.
            runOnUi(() -> tvMeasureAcceleration.setText(sensorData.getDesc()));
        } else if (what == 721159) {
            // 测速轨迹文件
            List<MeasureSpeedTrack> msTrackList = (List<MeasureSpeedTrack>) obj;
            runOnUi(() -> measureSpeedSuccess(msTrackList));
        } else if (what == 721158) {
            // Stops both timers and shows a reusable waiting dialog until measureSpeedSuccess
            // dismisses it or the screen is destroyed.
            runOnUi(() -> {
                stopCountDownTime();
                if (waitingDialog == null) {
                    waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_waiting));
                }
                if (!waitingDialog.isShowing()) {
                    waitingDialog.show(20);
                }
            });
        } else if (what == 721160) {
            // 测速开始
            runOnUi(this::startMeasureTime);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // During a run, back asks for confirmation; in any other state it closes the screen.
        if (currentMeasureStatus == STATUS_START) {
            showEndSpeedDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.fl_measure_speed_start) {
            showRiskInfoDialog();
        } else if (id == R.id.fl_measure_speed_rule) {
            toNavigationMeasureSpeedRule();
        } else if (id == R.id.toolbar) {
            showDropDownPopup();
        } else if (id == R.id.fl_timing_contain) {
            showEndSpeedDialog();
        } else if (id == R.id.tv_last_measure_speed_time || id == R.id.tv_last_measure_speed_time_desc) {
            if (lastMeasureSpeedInfo != null) {
                MeasureSpeedResultActivity.navigationMeasureSpeedResult(this, lastMeasureSpeedInfo.getDbId(), device);
            }
        } else if (id == R.id.tv_measure_speed_total_mileage || id == R.id.tv_measure_count || id == R.id.tv_measure_speed_total_mileage_desc || id == R.id.tv_measure_count_desc) {
            MeasureSpeedRecordActivity.navigationMeasureSpeedRecord(this);
        } else if(id == R.id.ll_offline){
            // 保存noDownloadCityId
            if(noDownloadCityId != 0){
                VParams.putParam("not_download_offline_map_tagint", noDownloadCityId);
            }
            // The offline screen is chosen from the GlobalConfig map flag, not from the adapter
            // type that loadLastLocation checks.
            Intent intent = new Intent(this, GlobalConfig.IS_GOOGLE_MAP ? GoogleMapOfflineActivity.class : MapOfflineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_speed);
        // initBundle must run first because every later step uses device; views are bound before
        // the action bar and listeners, and initData runs last because it needs the map adapter
        // and views.
        initBundle();
        if (device == null) {
            finish();
            return;
        }
        initView();
        initActionBar();
        initListener();
        checkLocationPermission();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Popups and dialogs are dismissed before the window goes away; the map adapter is
        // released, and the timers and event registration are cleared so no callback touches
        // destroyed views.
        if (dropDownPopup != null && dropDownPopup.isShowing()) {
            dropDownPopup.dismiss();
            dropDownPopup = null;
        }
        if (riskInfoDialog != null && riskInfoDialog.isShowing()) {
            riskInfoDialog.dismiss();
            riskInfoDialog = null;
        }
        if (mapAdapter != null) {
            mapAdapter.setMyLocationEnabled(false);
            mapAdapter.onDestroy();
        }
        if (llMeasureSpeedStart != null) {
            llMeasureSpeedStart.animate().cancel();
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        if (offlineMap != null) {
            offlineMap.destroy();
            offlineMap = null;
        }
        stopCountDownTime();
        AppLib.getInstance().trackMgr.unRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mapAdapter != null) {
            mapAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denied permission is enough to show the tip; the request is not repeated.
        if (requestCode == 1 && permissions.length > 0) {
            // 检测权限是否通过
            boolean grantedP = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    grantedP = false;
                    break;
                }
            }
            if (!grantedP) {
                // 提示权限问题
                VToast.makeShort(getString(R.string.request_permissions_result_tip));
            }
        }
    }

    @Override
    protected void onResume() {
        if (mapAdapter != null) {
            mapAdapter.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSelectItem(CommonPopupData commonPopupData) {
        // Only updates the displayed type; the lock flag set in showDropDownPopup is not checked
        // here.
        updateMeasureSpeedTypeView(commonPopupData);
        if (dropDownPopup != null && dropDownPopup.isShowing()) {
            dropDownPopup.dismiss();
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
