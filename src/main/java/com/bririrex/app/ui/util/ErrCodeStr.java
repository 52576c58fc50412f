/*
 * Maps numeric error codes to localized messages and mobile country codes to recommended-operator
 * text, both loaded from XML resources into static maps. loadErrorInfo must run before any
 * getErrString lookup. Until then errorDic is empty, and every lookup, including the
 * KEY_COMM_UNKNOWN fallback, yields null. A key divided by OFFSET_FACTOR gives its type head, and
 * its low part modulo WEIGHT_FACTOR gives the plain code. getTypeByKeyHead and the two-argument
 * getErrString use this split to find a message by type and plain code. APN test statuses map
 * straight to string resources.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devnet.model.ApnTestStatus;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 错误码工具
 */
public class ErrCodeStr {

    public static final String TAG          = "ErrCodeStr";
    // 通用未知错误的key
    public static final int KEY_COMM_UNKNOWN = 0x10100000;
    // 值调整时的偏移量控制因子
    public static final int OFFSET_FACTOR   = 0x100000;
    // 值调整时的权值控制因子
    public static final int WEIGHT_FACTOR   = 0x1000;
    // 表头为流量上报类型的标识
    public static final int TYPE_KEY_HEAD_REPORT = 0x111;
    public static final int TYPE_KEY_HEAD_REPORT_CAR_SZ = 0x112;
    public static final int TYPE_KEY_HEAD_REPORT_CAR_NJ = 0x113;
    
    /**
     * Filled only by loadErrorInfo, which clears it first; keys are the hex values of the name
     * attributes.
     */
    private static final HashMap<Integer, String> errorDic = new HashMap<Integer, String>(100);
    private static final HashMap<String, String> recommendedOperators = new HashMap<String, String>(100);

    /**
     * Exact lookup: an unknown code, or one with an empty message, falls back to the generic
     * unknown message.
     */
    public static String getErrString(int nErrCode) {
    	String str = errorDic.get(nErrCode);
    	if(StringUtils.isEmpty(str))
    		str = errorDic.get(KEY_COMM_UNKNOWN);
    	
        return str;
    }
    
    /**
     * Finds a message by type head and plain code. Keys with this head are gathered, then each is
     * reduced modulo the head times OFFSET_FACTOR and then modulo WEIGHT_FACTOR. For type 0x111
     * and key 0x1110113B: 0x1110113B % 0x11100000 = 0x113B, and 0x113B % 0x1000 = 0x13B, so code
     * 0x13B matches. When two keys reduce to the same code, HashMap iteration order decides which
     * one wins.
     */
    public static String getErrString(int nErrCodeType, int nErrCode) {
    	Map<Integer, String> defErrString = getTypeByKeyHead(nErrCodeType);
    	String str = null;
    	int headOffset = nErrCodeType * OFFSET_FACTOR;
		int tmpCode = 0;
    	for(Map.Entry<Integer,String> entry : defErrString.entrySet()){
			tmpCode = entry.getKey() % headOffset;
    		if(nErrCode == tmpCode % WEIGHT_FACTOR){
                str = entry.getValue();
                break;
            }
        }
    	
        if(str == null) {
        	str = errorDic.get(KEY_COMM_UNKNOWN);
        }
        return str;
    }
    
    /**
     * Like the one-argument form, but the fallback is the string resource nErrCodeDefault read
     * through ctx, not the generic unknown message.
     */
    public static String getErrString(Context ctx, int nErrCode, int nErrCodeDefault) {
    	String str = errorDic.get(nErrCode);
    	if(StringUtils.isEmpty(str))
    		str = ctx.getResources().getString(nErrCodeDefault);
    	
        return str;
    }

    /**
     * Reads strings through the application context held by AppLib, so no Context argument is
     * needed. Codes 1 and 2 share a message. Any code outside 0-7 gets the same connect-failure
     * message as code 5.
     */
    public static String getAPNErrorType(ApnTestStatus status) {
        String type = "";
        Context context = AppLib.getInstance().appContext;
        switch (status.code) {
            case 0:
                type = context.getString(R.string.apn_msg_network_success);
                break;
            case 1:
            case 2:
                type = context.getString(R.string.apn_msg_network_moduel_nofound);
                break;
            case 3:
                type = context.getString(R.string.apn_msg_network_apn_nofound);
                break;
            case 4:
                type = context.getString(R.string.apn_msg_network_getip_failed);
                break;
            case 5:
                type = context.getString(R.string.device_network_conncet_failed);
                break;
            case 6:
                type = context.getString(R.string.apn_msg_sim_nofound);
                break;
            case 7:
                // For a SIM PIN error the message depends on whether any PIN retries remain.
                if (status.getPinRetryCount() > 0) {
                    type = context.getString(R.string.apn_msg_sim_pin_error);
                } else {
                    type = context.getString(R.string.apn_msg_sim_pin_error_no_frequency);
                }
                break;
            default:
                type = context.getString(R.string.device_network_conncet_failed);
                break;
        }
        return type;
    }

    /**
     * Builds a new map on each call from every errorDic entry whose key divided by OFFSET_FACTOR
     * equals keyHead; changing the result leaves errorDic untouched.
     */
    public static HashMap<Integer, String> getTypeByKeyHead(int keyHead){
		Map<Integer, String> defErrString = null;
		defErrString = new HashMap<Integer, String>();
        for(Map.Entry<Integer,String> entry : errorDic.entrySet()){
    		if(entry.getKey() / OFFSET_FACTOR == keyHead)
    			defErrString.put(entry.getKey(), entry.getValue());
    	}
        
        return (HashMap<Integer, String>) defErrString;
    }
    
    /**
     * Returns the SZ head unless the plain code is 0x13B; in that case nVerifyType 0 picks SZ and
     * any other value picks NJ. With andWeight set, 0x113B first becomes 0x113B - 0x1000 = 0x13B.
     */
    public static int getTrafficTypeHead(int nErrCode, boolean andWeight, int nVerifyType) {
      int type = TYPE_KEY_HEAD_REPORT_CAR_SZ;
      int tmpCode = andWeight ? nErrCode - WEIGHT_FACTOR : nErrCode;

      if (tmpCode == 0x13B) {// 315
        type = nVerifyType == 0 ? TYPE_KEY_HEAD_REPORT_CAR_SZ : TYPE_KEY_HEAD_REPORT_CAR_NJ;
      }

      return type;
    }

    /**
     * Synchronized on the class, as are the other loaders, so reloads do not interleave. The map
     * is cleared first, so an exception leaves only the entries parsed before it.
     */
    public synchronized static void loadErrorInfo(Context ctx) {
        errorDic.clear();

        // English is used unless the language_country pair of GlobalConfig.curLocale matches one
        // below exactly, so zh_HK or pt_BR also get English.
        int defaultDic = R.xml.errcode_string_en_us;
        Locale locale = GlobalConfig.curLocale;
        if (locale != null) {
	        String lang = locale.getLanguage()+"_"+locale.getCountry();
	        if(lang.equals("zh_CN"))
	        	defaultDic = R.xml.errcode_string_zh_cn;
	        else if(lang.equals("zh_TW"))
	        	defaultDic = R.xml.errcode_string_zh_tw;
	        else if(lang.equals("ru_RU"))
	        	defaultDic = R.xml.errcode_string_ru_ru;
					else if(lang.equals("pt_PT"))
		        defaultDic = R.xml.errcode_string_pt_pt;
          else if(lang.equals("es_ES"))
            defaultDic = R.xml.errcode_string_es_es;
          else if(lang.equals("de_DE"))
            defaultDic = R.xml.errcode_string_de_de;
          else if(lang.equals("it_IT"))
            defaultDic = R.xml.errcode_string_it_it;
          else if(lang.equals("fr_FR"))
            defaultDic = R.xml.errcode_string_fr_fr;
          else if(lang.equals("ko_KR"))
            defaultDic = R.xml.errcode_string_ko_kr;
        }
        XmlResourceParser xmlParser = ctx.getResources().getXml(defaultDic);
        String key = "";
        String value = "";
        try {
            while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlResourceParser.START_TAG) {
                    if ("String".equalsIgnoreCase(xmlParser.getName())) {
                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                            if ("name".equals(xmlParser.getAttributeName(i))) {
                                key = xmlParser.getAttributeValue(i);
                                // Drops the first two characters of the name before parsing the
                                // rest as hex, so "0x10100000" becomes key 0x10100000.
                                key = key.substring(2);
                            } else if ("desc".equals(xmlParser.getAttributeName(i))) {
                                value = xmlParser.getAttributeValue(i);
                            }
                        }
                        // A name that is not valid hex throws here, which ends the whole load
                        // through the catch below.
                        errorDic.put(Integer.parseInt(key, 16), value);
                    }
                }
                xmlParser.next();
            }
        } catch (Exception ex) {
            VLog.e(TAG, ex);
        } finally {
            if (xmlParser != null)
                xmlParser.close();
        }
    }

    /**
     * Returns an empty string for a null or empty MCC, or when no key equals it.
     */
    public synchronized static String getRecommendedOperatorsByMCC(String MCC) {
        if (MCC == null || MCC.isEmpty()) return "";
        for (Map.Entry<String, String> entry : recommendedOperators.entrySet()) {
            if (entry.getKey().equals(MCC)) return entry.getValue();
        }
        return "";
    }

    /**
     * Uses the same parsing scheme as loadErrorInfo, but reads one resource with no locale choice
     * and keys entries by the mcc attribute as plain text.
     */
    public synchronized static void loadRecommendedOperatorsInfo(Context ctx) {
        recommendedOperators.clear();
        int defaultDic = R.xml.recommended_operators;

        XmlResourceParser xmlParser = ctx.getResources().getXml(defaultDic);
        String key = "";
        String value = "";
        try {
            while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlResourceParser.START_TAG) {
                    if ("String".equalsIgnoreCase(xmlParser.getName())) {
                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                            if ("mcc".equals(xmlParser.getAttributeName(i))) {
                                key = xmlParser.getAttributeValue(i);
                            } else if ("desc".equals(xmlParser.getAttributeName(i))) {
                                value = xmlParser.getAttributeValue(i);
                            }
                        }
                        recommendedOperators.put(key, value);
                    }
                }
                xmlParser.next();
            }
        } catch (Exception ex) {
            VLog.e(TAG, ex);
        } finally {
            if (xmlParser != null)
                xmlParser.close();
        }
    }

}
