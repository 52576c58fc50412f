/*
 * Creates GET and POST parameter objects, optionally seeded with the logged-in user's session
 * under the key Cookie. It can also copy GET parameters without that key, and append GET
 * parameters to a URL as a query string. The session is read from AppLib's user manager on every
 * call, so a missing manager or an empty cookie gives parameters without it.
 */
package com.bririrex.app.sdk.net.utils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数的创建. 会话放在参数 "Cookie" 中, 发送时由处理器移到请求头.
 */
public class NetRequestUtils {
    private static final String COOKIE = "Cookie";

    private static String cookie() {
        return AppLib.getInstance().userMgr == null ? null : AppLib.getInstance().userMgr.cookie;
    }

    public static GetRequestParams getGetParams() {
        return getGetParams(true);
    }

    public static GetRequestParams getGetParams(boolean withCookie) {
        GetRequestParams p = new GetRequestParams();
        String c = cookie();
        // The entry is added only when the caller asks for it and the session is non-empty, so a
        // logged-out user gets no Cookie key.
        if (withCookie && !StringUtils.isEmpty(c)) {
            p.setParams(COOKIE, c);
        }
        return p;
    }

    public static PostRequestParams getPostParams() {
        return getPostParams(true);
    }

    public static PostRequestParams getPostParams(boolean withCookie) {
        PostRequestParams p = new PostRequestParams();
        String c = cookie();
        if (withCookie && !StringUtils.isEmpty(c)) {
            p.setParams(COOKIE, c);
        }
        return p;
    }

    /** 去掉会话后的查询参数 */
    public static GetRequestParams getPureParams(GetRequestParams params) {
        GetRequestParams pure = new GetRequestParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                if (!COOKIE.equals(e.getKey())) {
                    pure.setParams(e.getKey(), e.getValue());
                }
            }
        }
        return pure;
    }

    public static String genGetUrlWithParams(String url, GetRequestParams params) {
        // With nothing to append the URL comes back unchanged, so no bare "?" is added.
        if (params == null || params.getParams().isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // The first separator depends on whether the URL already has a query: "a?x=1" plus b=2
        // gives "a?x=1&b=2". A Cookie entry is appended like any other unless the parameters come
        // from getPureParams.
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                // Keys and values are form-encoded, so a space becomes "+" and "&" becomes "%26".
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException ignored) {
            // UTF-8 总是支持
        }
        return sb.toString();
    }
}
