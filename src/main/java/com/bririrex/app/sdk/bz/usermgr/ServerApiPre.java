/*
 * Holds the server address prefixes that the rest of the SDK reads, as public static fields. They
 * start at the release values from VSDK and may be replaced at startup by init. init takes
 * explicit prefixes from the caller, or picks defaults from GlobalConfig's debug and beta flags
 * when either base prefix is missing. isOnAbroad reports whether the overseas server set is in
 * use. Anything read before init runs sees the release prefixes.
 */
package com.bririrex.app.sdk.bz.usermgr;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.VSDK;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 服务器API预定义
 * 
 *
 */
public class ServerApiPre {
    private static String TAG = "ServerApiPre";

	//网络连接调试模式
    private static final boolean INTRANET_DEBUG = false; ///公司内网调试
	private static final boolean DEV_MODE_SERVER_URL_ABROAD = false;//开发模式时，是否海外服务器
	private static final String DEV_MODE_SERVER_URL_PRE = "http://192.168.3.12:80";
	private static final String DEV_MODE_SERVER_URL_SSL_PRE = "http://192.168.3.12:80";
	private static final String DEV_MODE_SERVER_MICRO_URL_PRE = "http://192.168.3.12:18080";
	private static final String DEV_MODE_SERVER_MICRO_URL_SSL_PRE = "http://192.168.3.12:18080";

	private static final String DEV_MODE_OVERSEAS_SERVER_URL_PRE = "http://192.168.3.220/h";
	private static final String DEV_MODE_OVERSEAS_SERVER_URL_SSL_PRE = "http://192.168.3.220/h";


	//基本服务器地址
	private static final String RELEASE_SERVER_URL_PRE = VSDK.SERVER_API_PRE_RELEASE_HTTP;
	private static final String RELEASE_SERVER_URL_SSL_PRE = VSDK.SERVER_API_PRE_RELEASE_HTTPS;
	//微服务
	private static final String RELEASE_SERVER_MICRO_URL_PRE = VSDK.SERVER_MICOR_API_PRE_RELEASE_HTTP;
	private static final String RELEASE_SERVER_MICRO_URL_SSL_PRE = VSDK.SERVER_MICOR_API_PRE_RELEASE_HTTPS;

	private static final String RELEASE_SERVER_URL_SHARE = VSDK.SERVER_API_SHARE_RELEASE_HTTP;

	private static final String RELEASE_SERVER_URL_SHOPPING = VSDK.SERVER_API_SHOPPING_RELEASE_HTTP;

	/**
	 * 是否连接海外服务器
	 */
	private static final boolean RELEASE_SERVER_URL_ABROAD = VSDK.SERVER_API_PRE_RELEASE_ABROAD;

	public static String SERVER_URL_PRE = RELEASE_SERVER_URL_PRE;
	public static String SERVER_URL_SSL_PRE = RELEASE_SERVER_URL_SSL_PRE;
	public static String SERVER_MICRO_URL_PRE = RELEASE_SERVER_MICRO_URL_PRE;
	public static String SERVER_MICRO_URL_SSL_PRE = RELEASE_SERVER_MICRO_URL_SSL_PRE;
	public static String SERVER_URL_SHARE = RELEASE_SERVER_URL_SHARE;
	public static String SERVER_URL_SHOPPING = RELEASE_SERVER_URL_SHOPPING;

	public static boolean SERVER_ABROAD = RELEASE_SERVER_URL_ABROAD;
	// 4G内网测试
	public static boolean SERVER_4G_INNER_TEST = false;

	/**
	 * Both base prefixes must be non-empty for the caller's values to apply. If either is empty,
	 * every argument, including share, shopping, abroad and isIner4GTest, is ignored.
	 */
	public static void init(String apiHttpPre, String apiHttpsPre, String apiHttpPreMic, String apiHttpsPreMic, String share, String shopping, boolean abroad, boolean isIner4GTest) {
		if (StringUtils.isEmpty(apiHttpPre) || StringUtils.isEmpty(apiHttpsPre)) {
			// 未提供地址时按调试/测试模式选择默认地址
			if (GlobalConfig.IS_DEBUG_MODE) {
				VLog.v(TAG, "GlobalConfig.IS_DEBUG_MODE:" + GlobalConfig.IS_DEBUG_MODE);
				// Debug mode points the base and micro-service prefixes and the abroad flag at the
				// development constants; share and shopping keep their release values.
				SERVER_URL_PRE = DEV_MODE_SERVER_URL_PRE;
				SERVER_URL_SSL_PRE = DEV_MODE_SERVER_URL_SSL_PRE;
				SERVER_MICRO_URL_PRE = DEV_MODE_SERVER_MICRO_URL_PRE;
				SERVER_MICRO_URL_SSL_PRE = DEV_MODE_SERVER_MICRO_URL_SSL_PRE;
				SERVER_ABROAD = DEV_MODE_SERVER_URL_ABROAD;
			} else if (GlobalConfig.IS_BETA_VER) {
				// Beta builds restore the release base, share and abroad values and leave the
				// micro-service and shopping prefixes alone. With neither flag set, nothing
				// changes.
				SERVER_URL_PRE = RELEASE_SERVER_URL_PRE;
				SERVER_URL_SSL_PRE = RELEASE_SERVER_URL_SSL_PRE;
				SERVER_URL_SHARE = RELEASE_SERVER_URL_SHARE;
				SERVER_ABROAD = RELEASE_SERVER_URL_ABROAD;
			}
			return;
		}
		VLog.v(TAG, "apiHttpPre:" + apiHttpPre + " ,apiHttpsPre:" + apiHttpsPre);
		VLog.v(TAG, "apiHttpPreMic:" + apiHttpPreMic + " ,apiHttpsPreMic:" + apiHttpsPreMic);
		ServerApiPre.SERVER_URL_PRE = apiHttpPre;
		ServerApiPre.SERVER_URL_SSL_PRE = apiHttpsPre;
		// The secure micro-service prefix is taken along with the plain one when apiHttpPreMic is
		// non-empty, even if apiHttpsPreMic is empty.
		if (!StringUtils.isEmpty(apiHttpPreMic)) {
			ServerApiPre.SERVER_MICRO_URL_PRE = apiHttpPreMic;
			ServerApiPre.SERVER_MICRO_URL_SSL_PRE = apiHttpsPreMic;
		}
		// An empty share or shopping argument keeps the current prefix, while abroad and the 4G
		// test flag below are always overwritten.
		if (!StringUtils.isEmpty(share)) {
			ServerApiPre.SERVER_URL_SHARE = share;
		}
		if (!StringUtils.isEmpty(shopping)) {
			ServerApiPre.SERVER_URL_SHOPPING = shopping;
		}
		ServerApiPre.SERVER_ABROAD = abroad;
		ServerApiPre.SERVER_4G_INNER_TEST = isIner4GTest;
	}

	public static boolean isOnAbroad(){
		// The Custom_roadeyes app mode always counts as abroad, whatever init set SERVER_ABROAD
		// to.
		if(GlobalConfig.appMode== GlobalConfig.APP_MODE.Custom_roadeyes){
			return true;
		}

		return SERVER_ABROAD;
	}
}
