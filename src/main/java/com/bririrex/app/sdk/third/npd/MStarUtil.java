/*
 * Rewrites paging parameters in a request's ampersand-separated command and turns line-based
 * key=value replies into a map that getBoolean and getInt then read. Each parse and lookup catches
 * its own exceptions, logs them under TAG and returns a default.
 */
package com.bririrex.app.sdk.third.npd;

import android.text.TextUtils;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * sdk通用方法
 */
public class MStarUtil {
	private static final String TAG = "MStarUtil";
	
	/**
     * 修改分页指令：count固定为16，重置时from为0，否则from后移16
     */
	public static void concatApi(AbsApi api, boolean isReset) {
		// Segments are matched by substring, so any segment containing count= or from= is
		// replaced, and the segment order is kept. Example: a=1&from=32&count=5 with isReset false
		// becomes a=1&from=48&count=16.
		String[] cmdParamArray = api.nvtCmd.split("&");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < cmdParamArray.length; i++) {
			if (i > 0)
				builder.append("&");
			if (cmdParamArray[i].contains("count=")) {
				builder.append("count=");
				builder.append(16);
			}
			else if (cmdParamArray[i].contains("from=")) {
				builder.append("from=");
				if (isReset)
					builder.append(0);
				else
					builder.append((Integer.parseInt(cmdParamArray[i].split("=")[1]))+ 16);
			}
			else {
				builder.append(cmdParamArray[i]);
			}
		}
		api.nvtCmd = builder.toString();
	}
	
	private static void extractKeyValue(String line, Map<String, String> resultMap) {
        try {
            if (line.contains("=")) {
                // Only the first two pieces count: a=b=c stores a as b, a= splits into one piece
                // and is skipped, and a repeated key overwrites the earlier value.
                String[] keyValueArray = line.split("=");
                if (keyValueArray.length >= 2) {
                	resultMap.put(keyValueArray[0], keyValueArray[1]);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "extractKeyValue:" + e);
        }
    }
	
	public static boolean getBoolean(Map<String, String> resultMap, String key, String target) {
		try {
	    	String value = resultMap.get(key);
	    	if(!TextUtils.isEmpty(value)) {
				return target.equals(value);
			}
		} catch (Exception e) {
			VLog.e(TAG, "getBoolean exception:" + e);
		}
		return false;
	}
	
	public static int getInt(Map<String, String> resultMap, String key, String[] target, int result[]) {
		try {
	    	String value = resultMap.get(key);
	    	if(!TextUtils.isEmpty(value)) {
	    		for (int i = 0; i < target.length; i++) {
					if (target[i].equals(value)) {
						// Returns the result entry at the index of the first target equal to the
						// value. For example, targets ON,OFF with results 1,0 and the value OFF
						// give 0. A missing, empty or unmatched value gives -1.
						return result[i];
					}
				}
			}
		} catch (Exception e) {
			VLog.e(TAG, "getInt exception:" + e);
		}
		return -1;
	}
	
	public static Map<String,String> parseResult(String response) {
		Map<String,String> resultMap = new HashMap<String,String>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)),
                    		StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
            	extractKeyValue(line, resultMap);
            }
        } catch (Exception e) {
            VLog.e(TAG, "parseResult:" + e);
        }
        return resultMap;
    }
}
