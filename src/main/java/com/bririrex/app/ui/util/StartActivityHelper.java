/*
 * Builds explicit intents that start the app's video selection, preview, music and share screens,
 * packing each screen's inputs as string-keyed extras. Several routes carry state from a source
 * intent into the new one through IntentBean, so values held by the calling screen reach the next
 * one. The save-and-share routes write a shared set of extra keys, some values under two keys.
 * routeToAdminShare first extracts a cover image through AsyncUtils and opens the share screen
 * only when extraction does not return its failure code. Routes that check their inputs for null
 * return without starting anything.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.callback.DataRequestCallback;
import com.bririrex.app.sdk.utils.callback.DataResponseCallback;
import com.bririrex.app.ui.activity.MoreMusicActivity;
import com.bririrex.app.ui.activity.SaveAndShareActivity;
import com.bririrex.app.ui.activity.SelectVideoActivity;
import com.bririrex.app.ui.activity.SelectVideoAdminPreviewActivity;
import com.bririrex.app.ui.activity.SelectVideoPreviewActivity;

public class StartActivityHelper {
    /**
     * Key names for intent extras; VIDEO_DURATION and VIDEO_PATH are written by the routes below,
     * and a receiving screen must read these same strings.
     */
    public static String COMMON_KEY_TYPE = "type";
    
    public static String VIDEO_DURATION = "video_duration";

    public static String USE_OFTEN_FIRST = "use_often_first";

    public static String KEY_FOLDER_LIST = "folder_list";
    public static String VIDEO_PATH = "video_path";
    
    /**
     * Opens the share screen for a single image; IntentBean.toNewIntent gets both the new intent
     * and srcIntent so the calling screen's state is carried over before the start.
     */
    public static void routeToSaveAndShareActivity(Context context, String imagePath, Intent srcIntent) {

        Intent intent = new Intent(context, SaveAndShareActivity.class);
        intent.putExtra("extra_image_path", imagePath);
        IntentBean.toNewIntent(intent, srcIntent);
        context.startActivity(intent);
    }

    
    /**更多音乐页*/
    public static void routeToMoreMusicForResult(Activity activity, long duration) {
        if(activity == null){
            return;
        }
        Intent intent = new Intent(activity, MoreMusicActivity.class);
        intent.putExtra(VIDEO_DURATION, duration);

        // With CLEAR_TOP, if MoreMusicActivity is already in the task, the activities above it are
        // closed rather than a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller's onActivityResult sees request code 1 for this screen; another screen
        // started for result with 1 from the same activity would be indistinguishable.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Starts SelectVideoActivity with no extras; a null context does nothing.
     */
    public static void routeToSelectVideo(Context context){
        if(context == null){
            return;
        }
        Intent intent  = new Intent(context, SelectVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the share screen for an edited video, with each editing choice as its own extra.
     * duration is written under both extra_video_duration and key_crop_video_duration, while
     * srcVideoPath and videoPath go to different keys, so callers must pass the right path to
     * each.
     */
    public static void routeToSaveAndShareActivity(Context context, boolean videoFlag, long topId,
                                                   boolean sameCity, boolean topicIntent, String videoCover,
                                                   String srcVideoPath, long duration, boolean isOpenSport,
                                                   boolean isKeepQuality, boolean isMute,
                                                   String mixAudioPath, boolean isCropSuccess,String targetCropFile, String videoPath, String videoResolution,
                                                   Boolean isShareVideo, Boolean clip, Boolean preSr, long measureSpeedId, double measureSpeedOffset, Intent srcIntent) {

        Intent intent = new Intent(context, SaveAndShareActivity.class);
        intent.putExtra("extra_video_flag", videoFlag);
        intent.putExtra("same_city", sameCity);
        intent.putExtra("topic_intent", topicIntent);
        intent.putExtra("topic_id", topId);
        intent.putExtra("extra_video_cover", videoCover);
        intent.putExtra("extra_src_video_path", srcVideoPath);
        intent.putExtra("extra_video_duration", duration);
        intent.putExtra("extra_is_open_sport", isOpenSport);
        intent.putExtra("is_keep_quality", isKeepQuality);
        intent.putExtra("key_is_mute", isMute);
        intent.putExtra("key_mix_audio_path", mixAudioPath);
        intent.putExtra("KEY_Is_Crop_Success", isCropSuccess);
        intent.putExtra("key_target_crop_file", targetCropFile);
        intent.putExtra("key_src_video_path", videoPath);
        intent.putExtra("key_video_resolution", videoResolution);
        intent.putExtra("key_crop_video_duration", duration);
        // The boxed Boolean arguments bind to the Serializable overload of putExtra, which needs
        // no unboxing, so a null is stored as-is instead of throwing.
        intent.putExtra("key_is_share_video", isShareVideo);
        intent.putExtra("key_is_crop", clip);
        intent.putExtra("key_is_pre_sr", preSr);
        intent.putExtra("measure_speed_id", measureSpeedId);
        intent.putExtra("measure_speed_offset", measureSpeedOffset);

        // When srcIntent carries no IntentBean, no state is copied and intentSrState is not set.
        // Otherwise the bean is updated first and then applied to the new intent by
        // initIntentBean, so these two steps must stay in this order.
        IntentBean intentBean = IntentBean.getIntentBean(srcIntent);
        if (intentBean != null) {
            // A null preSr is treated as false here.
            intentBean.intentSrState = Boolean.TRUE.equals(preSr) ? 1 : 0;
            intentBean.initIntentBean(intent);
        }

        context.startActivity(intent);
    }

    /**
     * Requires a non-null context, because its resources are read before anything else. The cover
     * path from getDefualtCoverfile serves both as the extraction target and as the
     * extra_video_cover extra.
     */
    public static void routeToAdminShare(Context context, String filePath) {
        String coverFile = VideoOperateService.getDefualtCoverfile(filePath);
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        // The cover is sized from the shorter screen side at 16:9. A 1080x2340 display gives width
        // 1080 and height 1080*9/16 = 607 after integer division, in either orientation.
        int width = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        int height = width * 9 / 16;
        // Extraction runs in the request callback, and its Integer result goes to the response
        // callback. The share screen is opened only from there, after extraction has returned.
        AsyncUtils.execute(new DataRequestCallback<Integer>() {
            @Override
            public Integer onDataRequest() {
                return VideoOperateService.extractImgFromVideo(filePath, coverFile, width, height, 0);
            }
        }, new DataResponseCallback<Integer>() {
            @Override
            public void onDataResponse(Integer result) {
                // 封面提取失败
                if (result == 1118481) {
                    VToast.makeLong(R.string.video_unusual_text);
                    return;
                }
                // Duration is read from the file itself rather than passed in. The fixed flags
                // mark a shared video with keep-quality on and crop success off.
                long duration = VideoOperateService.getVideoDuration(filePath);
                Intent intent = new Intent(context, SaveAndShareActivity.class);
                intent.putExtra("extra_video_flag", true);
                intent.putExtra("extra_video_cover", coverFile);
                intent.putExtra("extra_src_video_path", filePath);
                intent.putExtra("key_src_video_path", filePath);
                intent.putExtra("extra_video_duration", duration);
                intent.putExtra("is_keep_quality", true);
                intent.putExtra("KEY_Is_Crop_Success",false);
                intent.putExtra("key_crop_video_duration", duration);
                intent.putExtra("key_is_share_video", true);
                context.startActivity(intent);
            }
        });
    }

    /**选择视频预览页*/
    public static void routeToSelectVideoPreview(Context context,String path){
        // Both context and path must be non-null or nothing starts; the path goes under
        // VIDEO_PATH.
        if(context == null || path == null){
            return;
        }
        Intent intent  = new Intent(context, SelectVideoPreviewActivity.class);
        intent.putExtra(VIDEO_PATH, path);
        context.startActivity(intent);
    }
    /**选择视频预览页*/
    public static void routeToAdminVideoPreview(Context context, String path , IntentBean intentBean){
        // Only context and path are checked. intentBean is dereferenced, so callers must pass a
        // non-null bean whose state initIntentBean applies to the new intent.
        if(context == null || path == null){
            return;
        }
        Intent intent  = new Intent(context, SelectVideoAdminPreviewActivity.class);
        intent.putExtra(VIDEO_PATH, path);
        intentBean.initIntentBean(intent);
        context.startActivity(intent);
    }
}
