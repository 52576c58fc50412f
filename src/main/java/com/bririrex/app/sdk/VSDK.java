/*
 * Keeps the SDK's server prefixes and cloud storage settings in public statics. At class load each
 * field is read from a "vsdk." system property named after the lowercased field, falling back to
 * an empty string, or to true for the abroad flag. The initXxx calls later overwrite the fields
 * with the passed values through pick, which keeps the property value whenever one is set. A set
 * property therefore wins both at load and after init, but only while prop and pick are given the
 * same name string.
 */
package com.bririrex.app.sdk;

/**
 * SDK的第三方与服务器配置. initXxx在启动时写入资源中的值; 同名的系统属性 "vsdk.<字段名小写>" 优先,
 * 供运行时把服务器指向别处(如 -Dvsdk.server_api_pre_release_http=http://127.0.0.1:8080).
 */
public class VSDK {
    public static String S3_UPLOAD_PRE_PATH = prop("S3_UPLOAD_PRE_PATH", "");
    public static String S3_BUCKET_NAMES = prop("S3_BUCKET_NAMES", "");
    public static String QINIU_COLUD_DOWN_PRE_VIDEO = prop("QINIU_COLUD_DOWN_PRE_VIDEO", "");
    public static String QINIU_COLUD_DOWN_PRE_OTHER = prop("QINIU_COLUD_DOWN_PRE_OTHER", "");
    public static String SERVER_UPDATE_PRE_RELEASE = prop("SERVER_UPDATE_PRE_RELEASE", "");
    public static String SERVER_UPDATE_PRE_BETA = prop("SERVER_UPDATE_PRE_BETA", "");
    public static String SERVER_API_PRE_RELEASE_HTTP = prop("SERVER_API_PRE_RELEASE_HTTP", "");
    public static String SERVER_API_PRE_RELEASE_HTTPS = prop("SERVER_API_PRE_RELEASE_HTTPS", "");
    public static String SERVER_API_SHARE_RELEASE_HTTP = prop("SERVER_API_SHARE_RELEASE_HTTP", "");
    public static String SERVER_API_SHOPPING_RELEASE_HTTP = prop("SERVER_API_SHOPPING_RELEASE_HTTP", "");
    /**
     * Boolean.parseBoolean, so only "true" in any case counts as true.
     */
    public static boolean SERVER_API_PRE_RELEASE_ABROAD = Boolean.parseBoolean(prop("SERVER_API_PRE_RELEASE_ABROAD", "true"));
    public static String SERVER_MICOR_API_PRE_RELEASE_HTTP = prop("SERVER_MICOR_API_PRE_RELEASE_HTTP", "");
    public static String SERVER_MICOR_API_PRE_RELEASE_HTTPS = prop("SERVER_MICOR_API_PRE_RELEASE_HTTPS", "");

    /**
     * The name is lowercased before lookup: "S3_BUCKET_NAMES" is read as "vsdk.s3_bucket_names".
     */
    private static String prop(String name, String dft) {
        return System.getProperty("vsdk." + name.toLowerCase(), dft);
    }

    private static boolean isSet(String name) {
        // A property set to an empty string still counts as set, and pick then returns that empty
        // string.
        return System.getProperty("vsdk." + name.toLowerCase()) != null;
    }

    private static String pick(String name, String value) {
        // Example: with -Dvsdk.s3_bucket_names=b, pick("S3_BUCKET_NAMES", "a") returns "b";
        // without that property it returns "a".
        return isSet(name) ? prop(name, value) : value;
    }

    public static void initBaiduAK(String mapKey, String transAppId, String transSecret) {
        // 地图与翻译的key只由各自的SDK从清单读取
    }

    public static void initQQ(String appId) {
        // 腾讯云appId由其SDK自行读取
    }

    /**
     * Stores the upload path and bucket names, and either one can be overridden by its property.
     */
    public static void initS3(String cognitoPoolId, String uploadPrePath, String bucketNames, String region) {
        S3_UPLOAD_PRE_PATH = pick("S3_UPLOAD_PRE_PATH", uploadPrePath);
        S3_BUCKET_NAMES = pick("S3_BUCKET_NAMES", bucketNames);
    }

    public static void initQiniu(String downPreVideo, String downPreOther) {
        QINIU_COLUD_DOWN_PRE_VIDEO = pick("QINIU_COLUD_DOWN_PRE_VIDEO", downPreVideo);
        QINIU_COLUD_DOWN_PRE_OTHER = pick("QINIU_COLUD_DOWN_PRE_OTHER", downPreOther);
    }

    public static void initServerUpdate(String release, String beta) {
        SERVER_UPDATE_PRE_RELEASE = pick("SERVER_UPDATE_PRE_RELEASE", release);
        SERVER_UPDATE_PRE_BETA = pick("SERVER_UPDATE_PRE_BETA", beta);
    }

    public static void initServerApi(String http, String https, String share, String shopping, boolean abroad,
                                     String micHttp, String micHttps) {
        SERVER_API_PRE_RELEASE_HTTP = pick("SERVER_API_PRE_RELEASE_HTTP", http);
        SERVER_API_PRE_RELEASE_HTTPS = pick("SERVER_API_PRE_RELEASE_HTTPS", https);
        SERVER_API_SHARE_RELEASE_HTTP = pick("SERVER_API_SHARE_RELEASE_HTTP", share);
        SERVER_API_SHOPPING_RELEASE_HTTP = pick("SERVER_API_SHOPPING_RELEASE_HTTP", shopping);
        // The flag passes through pick as text and is parsed back, so a property value other than
        // "true" (any case) turns it false even when abroad is true.
        SERVER_API_PRE_RELEASE_ABROAD = Boolean.parseBoolean(pick("SERVER_API_PRE_RELEASE_ABROAD", String.valueOf(abroad)));
        SERVER_MICOR_API_PRE_RELEASE_HTTP = pick("SERVER_MICOR_API_PRE_RELEASE_HTTP", micHttp);
        SERVER_MICOR_API_PRE_RELEASE_HTTPS = pick("SERVER_MICOR_API_PRE_RELEASE_HTTPS", micHttps);
    }
}
