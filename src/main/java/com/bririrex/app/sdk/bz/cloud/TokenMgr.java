/*
 * Hands out upload tokens for two cloud stores: S3 tokens built from a bucket chosen by resource
 * type, and Qiniu tokens fetched from the server and cached in static fields. init must run before
 * getS3, because getS3 looks up the bucket in s3bucketMap, which init fills; before that the
 * lookup yields null. getQiniu(uploadInfo, refresh) returns the cached video or other token unless
 * it is missing, not ok, or a refresh is asked for. In those cases it requests both tokens in one
 * call and replaces both caches together.
 */
package com.bririrex.app.sdk.bz.cloud;

import com.ddpai.cloudutils.VTokenQiniu;
import com.ddpai.cloudutils.VTokenS3;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.VSDK;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云管理Token
 *
 */
public class TokenMgr {
    private static String TAG = "TokenMgr";
    public static HashMap<Integer, String> s3bucketMap = new HashMap<>();

    /**
     * The relative path is the type folder of resType plus the md5, so the same content of the
     * same type always maps to the same key; a resType with no mapping gives a null bucket.
     */
    public static VTokenS3 getS3(UploadInfo uploadInfo, String md5) {
        String bucket = s3bucketMap.get(uploadInfo.resType);
        String relativePath = VTokenS3.doCreateCommRelativePath(UploadInfo.getTypePath(uploadInfo.resType), md5);
        return new VTokenS3(bucket, VSDK.S3_UPLOAD_PRE_PATH, relativePath);
    }

    public static void init(){
        // S3_BUCKET must be set up from the configured name list before its name values are read
        // below.
        S3_BUCKET.init(VSDK.S3_BUCKET_NAMES.trim());
        // 资源类型 -> S3 bucket
        s3bucketMap.put(0, S3_BUCKET.IMG.name);
        // Types 0 and 1 share the image bucket; calling init again only overwrites the same keys.
        s3bucketMap.put(1, S3_BUCKET.IMG.name);
        s3bucketMap.put(2, S3_BUCKET.VIDEO.name);
        s3bucketMap.put(3, S3_BUCKET.GPS.name);
        s3bucketMap.put(4, S3_BUCKET.GIMG.name);
        s3bucketMap.put(5, S3_BUCKET.DRIVE.name);
        s3bucketMap.put(6, S3_BUCKET.AVATAR.name);
    }

    public static final int FILE_TYPE_QQCloud = 1; //文件
    public static final int PHOTO_TYPE_QQCloud = 2; //图片
    public static final int AUDIO_TYPE_QQCloud = 3; //音频
    public static final int VIDEO_TYPE_QQCloud = 4; //视频
    public static final int OTHER_TYPE_QQCloud = 5; //其他

    /**
     * 七牛
     * */
    private static VTokenQiniu qiniuVideo;
    private static VTokenQiniu qiniuOther;

    /**
     * Returns null when the status is not 200, the body is not JSON, or other_uptoken is empty; in
     * each of these cases the previously cached tokens are kept.
     */
    public static VTokenQiniu getQiniu(UploadInfo uploadInfo, boolean refresh) {
        VTokenQiniu tk = getQiniu(uploadInfo);
        if (tk != null && tk.isOk() && !refresh) {
            return tk;
        }

        String url = ServerApiV1.STO_UPTOKEN_QINIU;
        HttpRequest req = HttpRequest.get(url);
        req.contentType("application/json");
        req.header("Cookie", AppLib.getInstance().userMgr.cookie);
        int code = req.code();
        String rbody = req.body();
        // 响应中含上传token，不写入日志
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, "", code));

        if (code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(rbody);
                String qiniuOtherTk = StringUtils.removeNull(jsonObject.optString("other_uptoken"));
                String qiniuVideoTk = StringUtils.removeNull(jsonObject.optString("video_uptoken"));
                // Only the other token is checked here; the video token is stored whatever its
                // value.
                if(!StringUtils.isEmpty(qiniuOtherTk)){
                    VTokenQiniu vTokenQiniu = new VTokenQiniu(qiniuOtherTk, VSDK.QINIU_COLUD_DOWN_PRE_OTHER);
                    VTokenQiniu vTokenVideo = new VTokenQiniu(qiniuVideoTk, VSDK.QINIU_COLUD_DOWN_PRE_VIDEO);
                    setQiniu(vTokenVideo, vTokenQiniu);
                    // Reads back through the private selector, so a video upload gets the video
                    // token and any other upload gets the other token.
                    return getQiniu(uploadInfo);
                }
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }

        return null;
    }
    private static VTokenQiniu getQiniu(UploadInfo uploadInfo) {
        // A null uploadInfo falls through to the other token.
        if(uploadInfo != null && uploadInfo.isVideoFile()) {
            return qiniuVideo;
        }
        return qiniuOther;
    }
    private static void setQiniu(VTokenQiniu videoUploader, VTokenQiniu otherUploader) {
        qiniuVideo = videoUploader;
        qiniuOther = otherUploader;
    }
}
