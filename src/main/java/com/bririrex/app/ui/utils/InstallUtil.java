/*
 * Static hooks for installing from an UpdateInfo and setting a privacy policy flag; both bodies
 * are empty, so calls return at once.
 */
package com.bririrex.app.ui.utils;

import android.content.Context;

import com.bririrex.app.sdk.bz.update.model.UpdateInfo;

public class InstallUtil {

    public static void doAppInstall(Context context, UpdateInfo updateInfo) {

    }

    public static void setPrivacyPolicyStrategy(Context context, boolean enable) {
    }
}
