/*
 * Shared string keys for intent extras, so a route and the screen it starts use the same names.
 * The router classes in this package put the web URL, title, local flag, position, request type
 * and code extras under these keys.
 */
package com.bririrex.app.ui.router;

public class CommonExtras {

    public static final String KEY_CODE = "code";
    public static final String KEY_IS_LOCAL = "islocal";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";
    public static final String KEY_REQUEST_TYPE = "request_type";

    public static final String KEY_TITLE = "title";

    public static final String KEY_ID = "id";

    public static final String KEY_CURRENT_POSITION = "current_position";

    public static final String KEY_POSITION = "position";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_INFO = "error_info";


    public static final String KEY_WEB_URL = "web_url";
}
