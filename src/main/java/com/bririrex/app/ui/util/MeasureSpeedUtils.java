/*
 * Loads and formats speed-measurement results. Each result is a JSON text file cached under
 * StorageMgr.CACHE_TEMP_X5P, named from its remote url, and downloaded as a zip when it is not
 * cached. getLocalOrRemoteData checks the cached text path first. Otherwise it downloads the zip,
 * unzips it beside itself and parses the text file that results. getMeasureSpeedInfoFromTxt turns
 * that JSON into a MeasureSpeedInfo, and the remaining helpers map a measurement type to its
 * label, icon and per-node text.
 */
package com.bririrex.app.ui.util;

import androidx.annotation.DrawableRes;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.constant.MeasureSpeedType;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.WeatherInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.CommonFileUtils;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.HttpDownloadHelper;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.ResultAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureSpeedUtils {
    public static boolean isSupportMeasureSpeed = false;

    /**
     * An empty url returns without calling callback. A cached text file is parsed and delivered at
     * once on the calling thread. Otherwise callback runs from the listener's onFinish, and only
     * if unzipping produced the expected text file; a stop or download error never calls it.
     */
    public static void getLocalOrRemoteData(String url, ResultAction<MeasureSpeedInfo> callback) {
        if (url == null || url.isEmpty()) return;
        // The text and zip paths share the pure name given by CommonFileUtils.getPureName, so the
        // unzipped text file must carry the same base name as the url's file.
        final String txtPath = MeasureSpeedUtils.getX5PTxtPathByRemote(url);
        final String zipPath = MeasureSpeedUtils.getX5PZipPath(txtPath);
        final List<MeasureSpeedInfo.MeasureDataBean> list = new ArrayList<>();
        if (FileUtils.isFileExist(txtPath)) {
            callback.invoke(MeasureSpeedUtils.getMeasureSpeedInfoFromTxt(txtPath));
        } else {
            HttpDownloadHelper.download(url, zipPath, new DownloadProgressListener() {
                @Override
                public void onStart(long startTime) {
                }

                @Override
                public boolean isInterrupt() {
                    return false;
                }

                @Override
                public void onFinish(String filePath) {
                    // Unzips into the directory that holds the zip, which is the folder
                    // getX5PTxtPathByRemote points into.
                    CommonUtil.unZip(filePath, new File(filePath).getParentFile().getPath(), true);
                    String localTxt = MeasureSpeedUtils.getX5PTxtPathByRemote(url);
                    if (FileUtils.isFileExist(localTxt)) {
                        MeasureSpeedInfo info = MeasureSpeedUtils.getMeasureSpeedInfoFromTxt(localTxt);
                        callback.invoke(info);
                    }
                }

                @Override
                public void onDownloadSize(long curentSize) {

                }

                @Override
                public void onStopped(String url) {

                }

                @Override
                public void onDownError(TransportException transportExce) {

                }
            }, false);
        }
    }

    /**
     * Types 1 and 2 step 25 m per node; all other types step 20 km/h. Type 1 at index 3 gives
     * "0-100 m  <duration> s", and type 3 at index 4 gives "0-100 km/h  <duration> s". The index
     * must be valid for list.
     */
    public static String getMeasureNodeStr(List<MeasureSpeedInfo.MeasureDataBean> list, @MeasureSpeedType int type, int index) {
        boolean isMeters = false;
        // 1、2 为距离类测速，按米显示
        switch (type) {
            case 1:
            case 2:
                isMeters = true;
                break;
        }
        String unit = isMeters ? "m" : "km/h";
        int i2Value = isMeters ? 25 : 20;
        String text = "0-" + (index + 1) * i2Value + " " + unit;
        text += "  " + list.get(index).duration  + " s";
        return text;
    }

    public static MeasureSpeedInfo getMeasureSpeedInfoFromTxt(String path) {
        List<MeasureSpeedInfo.MeasureDataBean> list = new ArrayList<>();
        MeasureSpeedInfo measureSpeedInfo = new MeasureSpeedInfo();
        // A missing file yields an empty MeasureSpeedInfo, never null.
        if (!FileUtils.isFileExist(path)) return measureSpeedInfo;
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fi = new FileInputStream(path);
             InputStreamReader isr = new InputStreamReader(fi);
             BufferedReader br = new BufferedReader(isr)) {
            String line;
            while ((line = br.readLine()) != null) {
                VLog.v("TAG", "line data" + line);
                // Lines are joined without separators, which keeps the JSON text parseable.
                sb.append(line);
            }
        } catch (IOException e) {
            VLog.v("TAG", e.getMessage());
        }
        try {
            // Absent fields default to 0 or an empty string. If parsing fails partway, the extra
            // and weather info already set remain, and the data beans are not updated.
            JSONObject jsonObject = new JSONObject(sb.toString());
            double startOffset = jsonObject.optDouble("startOffset", 0);
            measureSpeedInfo.setExtra(new MeasureSpeedInfo.Extra(startOffset));
            String weather = jsonObject.optString("weather", "");
            String temperature = jsonObject.optString("temperature", "");

            WeatherInfo weatherInfo = new WeatherInfo();
            weatherInfo.setWeather(weather);
            weatherInfo.setTemperature(temperature);
            measureSpeedInfo.updateWeatherInfo(weatherInfo);

            JSONArray jsonArray = jsonObject.optJSONArray("part");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                double sectionValue = object.optDouble("sectionValue", 0);
                double acceleration = object.optDouble("acceleration", 0);
                double distance = object.optDouble("distance", 0);
                double duration = object.optDouble("duration", 0);
                list.add(new MeasureSpeedInfo.MeasureDataBean(sectionValue, acceleration, distance, duration));
            }
            measureSpeedInfo.updateDataBeans(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return measureSpeedInfo;
    }

    /**
     * Names the file from the current time in the pattern SpeedTest_yyyyMMddHHmmss.txt, in the
     * same cache folder as downloaded results.
     */
    public static String getX5PTxtPath() {
        String timeFormat = TimeUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss", true);
        return StorageMgr.CACHE_TEMP_X5P + "SpeedTest_" + timeFormat + ".txt";
    }

    public static String getX5PTxtPathByRemote(String url) {
        String pureName = CommonFileUtils.getPureName(url);
        return StorageMgr.CACHE_TEMP_X5P + pureName + ".txt";
    }

    public static String getX5PZipPath(String txtPath) {
        String pureName = CommonFileUtils.getPureName(txtPath);
        return StorageMgr.CACHE_TEMP_X5P + pureName + ".zip";
    }

    @DrawableRes
    public static int getMeasureSpeedResId(@MeasureSpeedType int type) {
        int resId = R.drawable.ic_measure_speed_1;
        switch (type) {
            case 1:
                resId = R.drawable.ic_measure_speed_2;
                break;
            case 2:
                resId = R.drawable.ic_measure_speed_3;
                break;
            case 3:
                resId = R.drawable.ic_measure_speed_4;
                break;
        }
        return resId;
    }

    /**
     * The labels agree with getMeasureNodeStr steps: 0-100m is four 25 m nodes, 0-200m eight,
     * 0-100km/h five 20 km/h nodes, and the default 0-60km/h three.
     */
    public static String getMeasureSpeedString(@MeasureSpeedType int type) {
        String text = "0-60km/h";
        switch (type) {
            case 1:
                text = "0-100m";
                break;
            case 2:
                text = "0-200m";
                break;
            case 3:
                text = "0-100km/h";
                break;
        }
        return text;
    }

}
