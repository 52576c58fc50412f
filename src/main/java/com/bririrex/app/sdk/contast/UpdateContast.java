/*
 * Holds the firmware-update base URL and the URL of fw_version.xml under it, both starting from
 * the release prefix. init swaps them for a non-empty argument. Failing that, it uses the beta
 * prefix if the beta flag is set, or else the development prefix in debug mode. With no argument
 * and neither flag, both keep their current values.
 */
package com.bririrex.app.sdk.contast;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.VSDK;
import com.bririrex.app.sdk.utils.StringUtils;

public class UpdateContast {
    public static final String UPDATE_VER_NAME = "fw_version.xml";


    public static final String RELEASE_UPDATE_URL_PRE =
            VSDK.SERVER_UPDATE_PRE_RELEASE;
    public static final String BETA_UPDATE_URL_PRE =
            VSDK.SERVER_UPDATE_PRE_BETA;
	
    public static final String DEV_MODE_UPDATE_URL_PRE = "http://192.168.3.220/file/update_test/";
    public static final String THUMB_ZIP_SUF = ".tar";
    
    public static String UPDATE_URL_PRE = RELEASE_UPDATE_URL_PRE;
    public static String UPDATE_VER_URL = UPDATE_URL_PRE+UPDATE_VER_NAME;
    
    /**
     * The version URL is plain concatenation, so a url passed here needs its own trailing slash.
     */
    public static void init(String url) {
        if(!StringUtils.isEmpty(url)) {
            UPDATE_URL_PRE = url;
            UPDATE_VER_URL = UPDATE_URL_PRE+UPDATE_VER_NAME;
        } else {
            if(GlobalConfig.IS_BETA_VER){
                UPDATE_URL_PRE = BETA_UPDATE_URL_PRE;
                UPDATE_VER_URL = UPDATE_URL_PRE+UPDATE_VER_NAME;
            }else if(GlobalConfig.IS_DEBUG_MODE) {
                UPDATE_URL_PRE = DEV_MODE_UPDATE_URL_PRE;
                UPDATE_VER_URL = UPDATE_URL_PRE+UPDATE_VER_NAME;
            }
        }
    }
}
