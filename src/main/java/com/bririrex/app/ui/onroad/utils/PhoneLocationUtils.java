/*
 * Finds the phone's location and posts it to the phoneLocation LiveData of the main activity's
 * GlobalViewModel. When both location permissions are granted, getLocation runs a two-task chain:
 * first the GPS manager, then an IP lookup. Otherwise it goes straight to the IP lookup. The IP
 * lookup parses the JSON reply into a VLocationInfo, caches and posts it when a city name is
 * present, and reports success or failure to its chain task when one is given.
 */
package com.bririrex.app.ui.onroad.utils;

import android.Manifest;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.async.ChainTask;
import com.bririrex.app.sdk.utils.async.TaskChain;
import com.bririrex.app.ui.activity.BaseMainActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PhoneLocationUtils {
    private static final String TAG = "PhoneLocationUtils";

    /**
     * Both coarse and fine location must be granted; holding only one is handled as not granted
     * and leads to the IP lookup. If there is no main activity, the method returns before anything
     * runs, because there is no view model to post to.
     */
    public static void getLocation(FragmentActivity activity) {
        // 是否已授权定位
        boolean isLocationGranted = PermissionX.isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                PermissionX.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        BaseMainActivity theMainActivity = MainActivity.getMainActivity();
        if (theMainActivity == null) {
            return;
        }

        GlobalViewModel globalViewModel = ViewModelUtils.getViewModel(theMainActivity, GlobalViewModel.class);
        // 已授权时先尝试设备定位，失败再走 IP 定位
        if (isLocationGranted) {
            ConnectDevTaskChain connectDevTask = new ConnectDevTaskChain(globalViewModel);
            connectDevTask.action();
        }
        // 未授权时直接用ip地址定位
        else {
            // With no chain task, the IP result is only cached and posted, and no follow-up step
            // runs.
            requestIpLocation(null, globalViewModel);
        }
    }

    /**
     * 请求 IP 定位
     */
    private static void requestIpLocation(@Nullable ChainTask chainTask, @Nullable GlobalViewModel viewModel) {
        // Fetches the city, province, country and optional coordinates for the device's IP.
        // chainTask and viewModel may each be null and are touched only when present. Each parse
        // outcome, including an exception, reports to chainTask when one exists.
        GetRequestParams getParams = NetRequestUtils.getGetParams();
        // The endpoint can be overridden through the app.ip_region_url system property; otherwise
        // the built-in default is used.
        String IP_REGION_URL = System.getProperty("app.ip_region_url", "http://appgw.example:18080/staticData/api/v1/region/searchIp");
        HttpHelper.getInstance().getCellular(TAG, IP_REGION_URL, getParams, new RawStringCallback() {
            @Override
            public void onSuccess(String data) {
                VLog.v(TAG, "Request IP Location Success->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing error_code counts as 0. The location fields sit under the
                    // error_info key, so a reply without it is a failure just like a non-zero
                    // code.
                    long errorCode = jsonObject.optLong("error_code", 0);
                    if (errorCode != 0 || !jsonObject.has("error_info")) {
                        // 处理错误情况
                        if (chainTask != null) {
                            chainTask.onTaskFailure();
                        }
                        return;
                    }

                    JSONObject errorInfo = jsonObject.optJSONObject("error_info");
                    if (errorInfo == null || !errorInfo.has("cityName")) {
                        if (chainTask != null) {
                            chainTask.onTaskFailure();
                        }
                        return;
                    }

                    // optString returns an empty string for a missing key, so the country and
                    // province may be empty even though the city key exists.
                    String cityName = errorInfo.optString("cityName");
                    String countryName = errorInfo.optString("countryName");
                    String provinceName = errorInfo.optString("provinceName");

                    // 默认坐标值
                    double lon = 0;
                    double lat = 0;
                    int gpsType = 0;
                    // Coordinates are optional. Without a latlng object, longitude, latitude and
                    // gpsType stay 0, and a missing field inside it also falls back to 0.
                    JSONObject latlng = errorInfo.optJSONObject("latlng");
                    if (latlng != null) {
                        lon = latlng.optDouble("longitude", 0);
                        lat = latlng.optDouble("latitude", 0);
                        gpsType = latlng.optInt("gpsType");
                    }

                    VLocationInfo vLocationInfo = new VLocationInfo();
                    vLocationInfo.city = cityName;
                    vLocationInfo.province = provinceName;
                    vLocationInfo.country = countryName;
                    vLocationInfo.latitude = lat;
                    vLocationInfo.longitude = lon;
                    vLocationInfo.gpsType = gpsType;

                    // Only a non-empty city is cached and posted. An empty city still reaches
                    // onTaskSuccess below, so the chain is told the task succeeded with no
                    // location posted.
                    if (!TextUtils.isEmpty(cityName)) {
                        // 缓存地理位置
                        VCacheUtil.putLocationCache(vLocationInfo);

                        if (viewModel != null) {
                            // postValue is used because the network callback may run off the main
                            // thread; observers receive the value on the main thread.
                            viewModel.phoneLocation.postValue(vLocationInfo);
                        }
                    }
                    if (chainTask != null) {
                        chainTask.onTaskSuccess();
                    }
                } catch (Exception e) {
                    // Malformed JSON lands here and is reported to the chain task as a failure.
                    e.printStackTrace();
                    if (chainTask != null) {
                        chainTask.onTaskFailure();
                    }
                }
            }
        });
    }

    /**
     * Builds an ordered pair of tasks that share one nullable view model, so both post to the same
     * phoneLocation LiveData.
     */
    private static class ConnectDevTaskChain extends TaskChain {
        @Nullable
        private final GlobalViewModel viewModel;

        public ConnectDevTaskChain(@Nullable GlobalViewModel viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        protected List<ChainTask> createTasks() {
            // 首先尝试获取设备定位
            ChainTask connectDevTask = new ChainTask() {
                @Override
                public void execute() {
                    // A non-null result is posted right away and reported with
                    // onTaskSuccess(true). A null result gets the no-argument onTaskSuccess(), and
                    // nothing is posted.
                    VLocationInfo location = AppLib.getInstance().gpsMgr.getLocation(5);
                    if (location != null) {
                        // 已获取到定位
                        if (viewModel != null) {
                            viewModel.phoneLocation.postValue(location);
                        }
                        onTaskSuccess(true);
                    } else {
                        // 未获取到定位，继续下一步
                        onTaskSuccess();
                    }
                }
            };

            // 请求 IP 定位
            ChainTask ipReqTask = new ChainTask() {
                @Override
                public void execute() {
                    // The task passes itself, so the IP reply's outcome completes this task.
                    requestIpLocation(this, viewModel);
                }
            };

            // The order matters: the device task comes first in the list, and the IP request comes
            // second.
            return Arrays.asList(connectDevTask, ipReqTask);
        }
    }
}
