/*
 * Builds a GET to the weather endpoint from the location's city, latitude and longitude, checks
 * the HTTP status and error_code, then copies the reply's two fields into a WeatherInfo.
 */
package com.bririrex.app.sdk.utils;

import android.content.Context;

import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.WeatherInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 按地点查天气(服务端 /weather/now, 回复 {"error_code":0,"error_info":{"weather","temperature"}}).
 * 同步网络请求, 在后台线程调用; 失败返回null.
 */
public class WeatherUtil {

    public static WeatherInfo fetchWeatherInfoByAddress(Context context, VLocationInfo location) {
        if (location == null) {
            // A null location returns at once, without a request.
            return null;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("city", location.city);
            params.put("lat", String.valueOf(location.latitude));
            params.put("lng", String.valueOf(location.longitude));
            HttpRequest req = HttpRequest.get(HttpRequest.append(ServerApiPre.SERVER_MICRO_URL_PRE + "/weather/now", params));
            // Any status other than 200 counts as failure, and the body is never read.
            if (req.code() != 200) {
                return null;
            }
            JSONObject json = new JSONObject(req.body());
            JSONObject info = json.optJSONObject("error_info");
            // A missing error_code defaults to -1 and so counts as failure, as does a missing
            // error_info object.
            if (json.optInt("error_code", -1) != 0 || info == null) {
                return null;
            }
            WeatherInfo w = new WeatherInfo();
            // optString gives an empty string for absent fields, so a WeatherInfo may hold empty
            // values.
            w.setWeather(info.optString("weather"));
            w.setTemperature(info.optString("temperature"));
            return w;
        } catch (Exception e) {
            VLog.e("WeatherUtil", "fetchWeatherInfoByAddress", e);
            // Network and JSON errors are logged and reported as null, like the other failures.
            return null;
        }
    }
}
