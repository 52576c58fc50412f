/*
 * Turns a raw HTTP status and response body from the cloud service into an immutable result object
 * holding the status, an error code, a parsed payload and the original body. Each static factory
 * reads the same envelope shape, where an "error_code" field signals success at 0 and "error_info"
 * carries the payload, and differs only in how it parses that payload: a JSONObject, a
 * Jackson-mapped list, a list under a nested "data" array, a single mapped object, or a plain
 * string. On a non-200 status, a nonzero code or any parsing exception, the factories pass the
 * body or envelope to ServerUtils.handleErrRsp; in the non-200 and exception cases its return
 * value becomes the code.
 */
package com.bririrex.app.sdk.bz.devnet.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances come only from the static factories, because the constructor is private; all four
 * fields are final and set once.
 */
public class ServerRst<T> {
    public final        int       httpStatus;
    public final        int       code;
    public final        T         result;
    public final        String    original;
    public static final String    TAG   = "ServerRst";
    /**
     * One Jackson mapper shared by every factory that maps payloads into caller-supplied classes.
     */
    private static      ObjectMapper omapper = JsonUtils.getObjectMapper();

    private ServerRst(int httpStatus, int code, T result, String original) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.result = result;
        this.original = original;
    }
    /**
     * Gets server rst.
     *
     * @param httpStatus the http status
     * @param rbody      the rbody
     * @return the server rst
     */
    public static ServerRst<JSONObject> makeJson(int httpStatus, String rbody) {
        JSONObject json = null;
        int code = 0;
        try {
            // A non-200 status skips JSON parsing entirely, so result stays null and only the code
            // from handleErrRsp is kept.
            if (httpStatus == HttpURLConnection.HTTP_OK) {
                JSONObject rsp = new JSONObject(rbody);
                json = rsp;
                // If there is no "error_code" field, the whole parsed body is the result and code
                // stays 0.
                if (!rsp.isNull("error_code")) {
                    code = rsp.optInt("error_code");
                    if (code == 0) {
                        JSONObject info = rsp.optJSONObject("error_info");
                        // Handles "error_info" sent as a JSON string rather than an object, e.g.
                        // {"error_code":0,"error_info":"{\"a\":1}"} yields the object {"a":1}.
                        if (info == null) {
                            info = new JSONObject(rsp.optString("error_info"));
                        }
                        json = info;
                    } else {
                        // With a nonzero code the result stays the full envelope and the code is
                        // the server's own error_code, not handleErrRsp's return.
                        ServerUtils.handleErrRsp(rsp);
                    }
                }
            } else {
                code = ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            // An exception thrown after the body was parsed, such as an unparseable "error_info"
            // string, leaves json as the full envelope while the code comes from handleErrRsp.
            code = ServerUtils.handleErrRsp(rbody);
            VLog.e(TAG, e);
        }
        return new ServerRst<JSONObject>(httpStatus, code, json, rbody);
    }


	/**
	 * 用来请求json里有error_code情况下，error_info中对应的json列表
	 */
	public static <L extends ArrayList> ServerRst<L> makeListObj(int httpStatus, String rbody, Class clazz) {
		List t = null;
		int code = 0;
		try {
			if (httpStatus == HttpURLConnection.HTTP_OK) {
				// Only a body that looks like a JSON object and mentions "error_code" is read as
				// an envelope; anything else, such as a bare "[...]" array, is mapped straight
				// into the list.
				if (rbody.startsWith("{") && rbody.endsWith("}") && rbody.contains("error_code")) {
					JSONObject json = new JSONObject(rbody);
					if (!json.isNull("error_code")) {
						code = json.optInt("error_code");
						if (code == 0) {
							String data = json.optString("error_info");
							// Maps the "error_info" text into an ArrayList whose elements are of
							// clazz.
							t = JsonUtils.toObjectList(omapper, data, ArrayList.class, clazz);
						} else {
							ServerUtils.handleErrRsp(json);
						}
					}
				} else {
					t = JsonUtils.toObjectList(omapper, rbody, ArrayList.class, clazz);
				}
			} else {
				code = ServerUtils.handleErrRsp(rbody);
			}
		} catch (Exception e) {
			code = ServerUtils.handleErrRsp(rbody);
			VLog.e(TAG, e);
		}
		// The unchecked cast lets the caller pick the list type L; the object created is always an
		// ArrayList, or null.
		return new ServerRst<L>(httpStatus, code, (L) t, rbody);
	}


    public static ServerRst<ArrayList> makeListObjHasData(int httpStatus, String rbody, Class clazz) {
        List t = null;
        int code = 0;
        try {
            if (httpStatus == HttpURLConnection.HTTP_OK) {
                if (rbody.startsWith("{") && rbody.endsWith("}") && rbody.contains("error_code")) {
                    JSONObject json = new JSONObject(rbody);
                    if (!json.isNull("error_code")) {
                        code = json.optInt("error_code");
                        if (code == 0) {
                            String data = json.optString("error_info");
                            // This variant expects "error_info" to hold an object whose "data"
                            // array is the list to map.
                            JSONObject mdata = new JSONObject(data);
                            // If "data" is absent, the exception that follows lands in the catch
                            // block, giving a null result and handleErrRsp's code.
                            String dataList = mdata.optJSONArray("data").toString();
                            t = JsonUtils.toObjectList(omapper, dataList, ArrayList.class, clazz);
                        } else {
                            ServerUtils.handleErrRsp(json);
                        }
                    }
                } else {
                    t = JsonUtils.toObjectList(omapper, rbody, ArrayList.class, clazz);
                }
            } else {
                code = ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            code = ServerUtils.handleErrRsp(rbody);
            VLog.e(TAG, e);
        }
        return new ServerRst<ArrayList>(httpStatus, code, (ArrayList)t, rbody);
    }
    /**
     * 用来请求json里有error_code情况下，data中对应的json单项
     */
    public static ServerRst makeObj(int httpStatus, String rbody, Class clazz) {
        Object t = null;
        int code = 0;
        try {
            if (httpStatus == HttpURLConnection.HTTP_OK) {
                // Any occurrence of the text "error_code" in the body, even inside a value, sends
                // it down the envelope path.
                if (rbody.contains("error_code")) {
                    JSONObject json = new JSONObject(rbody);
                    if (!json.isNull("error_code")) {
                        code = json.optInt("error_code");
                        if (code == 0) {
                            String data = json.optString("error_info");
                            t = omapper.readValue(data, clazz);
                        } else {
                            ServerUtils.handleErrRsp(json);
                        }
                    }
                } else {
                    // A body without an envelope is mapped directly into clazz.
                    t = omapper.readValue(rbody, clazz);
                }
            } else {
                code = ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            code = ServerUtils.handleErrRsp(rbody);
            VLog.e(TAG, e);
        }
        return new ServerRst(httpStatus, code, t, rbody);
    }
    
    /**
     * 成功时取error_info字符串，其他情况返回原始内容
     */
    public static ServerRst<String> makeString(int httpStatus, String rbody) {
        // Outcomes: success gives the "error_info" text, a nonzero code or missing "error_code"
        // gives the raw body, a non-200 status gives null.
        String t = null;
        int code = 0;
        try {
            if (httpStatus == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(rbody);
                if (!json.isNull("error_code")) {
                    code = json.optInt("error_code");
                    if (code == 0) {
                        t = json.optString("error_info");
                    } else {
                        ServerUtils.handleErrRsp(json);
                        t = rbody;
                    }
                } else {
                	t = rbody;
                }
            } else {
                code = ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            // A 200 body that is not JSON still returns the raw body as the result, but the code
            // comes from handleErrRsp.
            if (httpStatus == HttpURLConnection.HTTP_OK) {
            	t = rbody;
            }
            code = ServerUtils.handleErrRsp(rbody);
            VLog.e(TAG, e);
        }
        return new ServerRst<String>(httpStatus, code, t, rbody);
    }

    /**
     * Success means no error code was recorded; code is also 0 when the body had no "error_code"
     * field at all.
     */
    public boolean isSuccess() {
        return code == 0;
    }
    @Override
    public String toString() {
        return "ServerRst{" +
                "original='" + original + '\'' +
                '}';
    }
}
