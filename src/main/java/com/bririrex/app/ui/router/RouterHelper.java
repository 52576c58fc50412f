/*
 * Starts the preview-setting, report and web screens, passing what they need as intent extras. The
 * web overloads chain down to the four-argument form, filling in an empty title and isLocal false.
 * That form silently starts nothing when the context is null or the URL is empty.
 */
package com.bririrex.app.ui.router;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.OnRoadReportActivity;
import com.bririrex.app.ui.activity.PreviewInterfaceSettingActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.router.onroad.OnRoadExtras;
import com.bririrex.app.ui.util.TextUtils;

public class RouterHelper {

    public static void routeToPreviewInterfaceSetting(Context context, Device device){
        Intent intent = new Intent(context, PreviewInterfaceSettingActivity.class);
        // Literal keys "extra_uuid" and "extra_bssid" are used here, the same ones the device
        // setting routes use, not the DeviceExtras constants.
        intent.putExtra("extra_uuid", device.devUuid);
        intent.putExtra("extra_bssid", device.bssid);
        context.startActivity(intent);
    }
    /**
     * 跳转至发布故事页面
     */
    public static void routeToReportActivity(Context context, long storyId){
        // Passing null for the city code and the description means neither optional extra is put.
        routeToReportActivity(context, storyId, null, null);
    }

    public static void routeToReportActivity(Context context, long storyId, Long city_code, String word){
        Intent intent = new Intent(context, OnRoadReportActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the report activity when it is already on top, instead
        // of creating a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(OnRoadExtras.KEY_STORY_ID, storyId);
        if (city_code != null) {
            intent.putExtra(OnRoadExtras.KEY_CITY_CODE, city_code);
        }

        if (word != null) {
            intent.putExtra(OnRoadExtras.KEY_REPORT_DES, word);
        }

        context.startActivity(intent);
    }

    public static void routeToWebActivity(@Nullable Context context,
                                          @Nullable String webUrl) {
        routeToWebActivity(context, webUrl, "");
    }
    public static void routeToWebActivity(@Nullable Context context,
                                          @Nullable String webUrl,
                                          String title) {
        routeToWebActivity(context, webUrl, title, false);
    }
    public static void routeToWebActivity(@Nullable Context context,
                                          @Nullable String webUrl,
                                          String title,
                                          boolean isLocal) {
        // Both guards must hold. A null context or an empty URL returns without any error, so
        // callers cannot tell that nothing opened.
        if (context != null && !TextUtils.isEmpty(webUrl)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(CommonExtras.KEY_WEB_URL, webUrl);
            // The title is put even when empty, and isLocal always goes in as a boolean under
            // KEY_IS_LOCAL.
            intent.putExtra(CommonExtras.KEY_TITLE, title);
            intent.putExtra(CommonExtras.KEY_IS_LOCAL, isLocal);
            context.startActivity(intent);
        }
    }
}
