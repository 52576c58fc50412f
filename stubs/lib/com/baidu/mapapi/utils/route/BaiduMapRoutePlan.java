// Stand-in for the Baidu map SDK (host not rebuilt): only the members this app calls.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands a route to the installed map app through its public URI; throws when none can take it. */
public class BaiduMapRoutePlan {
    public static void openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
        if (option.startPoint == null || option.endPoint == null) {
            throw new IllegalArgumentException("start and end points are required");
        }
        String uri = "baidumap://map/direction?mode=walking&coord_type=bd09ll"
                + "&origin=" + point(option.startName, option.startPoint.latitude, option.startPoint.longitude)
                + "&destination=" + point(option.endName, option.endPoint.latitude, option.endPoint.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String point(String name, double lat, double lng) {
        String latLng = lat + "," + lng;
        return name == null ? latLng : "latlng:" + latLng + "|name:" + Uri.encode(name);
    }
}
