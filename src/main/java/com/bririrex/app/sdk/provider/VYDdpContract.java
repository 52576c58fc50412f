/*
 * Holds the content-provider authority, the base content URI built from it, and a second authority
 * string for photo file sharing.
 */
package com.bririrex.app.sdk.provider;

import android.net.Uri;

public class VYDdpContract {
    /**
     * Content provider authority.
     */
    public static final String CONTENT_AUTHORITY = "com.ddpai_overseas.apps.camera.c05";

    /**
     * Base URI.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String TAKE_PHOTO_AUTHORITY = "com.ddpai_overseas.apps.camera.takephoto.fileprovider";
}
