/*
 * Static startup hooks whose bodies are empty, so each call returns at once with no effect.
 */
package com.bririrex.app.ui.utils;

import android.content.Context;

public class InitUtils {

    public static void initADSDK(Context context) {
    }

    public static void initUmeng(Context context) {
    }

    public static void setSupportPersonalized(Boolean enable) {
    }
}
