// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.util;

import android.content.Context;

public class CommonUtils {
    /** The car link: system property "hicar.channel", the car's "host:port", set while connected. */
    public static final String PROPERTY_CHANNEL = "hicar.channel";

    /** Whether the car service is running, i.e. a car is linked. */
    public static boolean checkRemoteServiceAlive(Context context) {
        String channel = System.getProperty(PROPERTY_CHANNEL);
        return channel != null && !channel.isEmpty();
    }
}
