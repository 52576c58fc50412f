/*
 * Starts the story-sharing select screens, story detail and trace detail. Each sharing route
 * builds an IntentBean recording the entry type and the current time in milliseconds, then passes
 * the intent to initIntentBean after the route's own extras are put. Story detail branches on the
 * show type: type 4 opens a web page at the ad link instead of the detail activity.
 */
package com.bririrex.app.ui.router.onroad;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.SharingExposureSelectActivity;
import com.bririrex.app.ui.activity.SharingImageSelectActivity;
import com.bririrex.app.ui.activity.SharingVedioSelectActivity;
import com.bririrex.app.ui.activity.TraceDetailActivity;
import com.bririrex.app.ui.onroad.activity.OnroadDetailActivity;
import com.bririrex.app.ui.router.CommonExtras;
import com.bririrex.app.ui.router.RouterHelper;

public class OnRoadIntents {

    public static void toSharingImageSelect(Context context, long topicId, boolean sameCity,
                                            boolean interEditPage, int entryType) {
        IntentBean intentBean = new IntentBean();
        intentBean.intentFrom = entryType;
        // At this point the field holds the launch time in wall-clock milliseconds, not an elapsed
        // duration.
        intentBean.intentStoryShareOptDuration = System.currentTimeMillis();
        Intent intent = new Intent(context, SharingImageSelectActivity.class);
        intent.putExtra(OnRoadExtras.KEY_SELECT_INTER_EDIT_PAGE,interEditPage);
        intent.putExtra(OnRoadExtras.KEY_TOPIC_ID, topicId);
        intent.putExtra(OnRoadExtras.KEY_SAME_CITY_INTENT, sameCity);
        // initIntentBean receives the intent only after the route's own extras are put; the entry
        // type and timestamp are not put on the intent directly here.
        intentBean.initIntentBean(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void toSharingVideoSelect(Context context, long topicId, boolean sameCity,
                                            boolean topic, boolean interEditPage, int entryType) {
        IntentBean intentBean = new IntentBean();
        intentBean.intentFrom = entryType;
        intentBean.intentStoryShareOptDuration = System.currentTimeMillis();
        Intent intent = new Intent(context, SharingVedioSelectActivity.class);
        intent.putExtra(OnRoadExtras.KEY_SELECT_INTER_EDIT_PAGE,interEditPage);
        // The video route always puts KEY_EXTRA_VIDEO_SHARE true and also passes the topic flag,
        // two extras the image route never sets.
        intent.putExtra(OnRoadExtras.KEY_EXTRA_VIDEO_SHARE, true);
        intent.putExtra(OnRoadExtras.KEY_TOPIC_ID, topicId);
        intent.putExtra(OnRoadExtras.KEY_SAME_CITY_INTENT, sameCity);
        intent.putExtra(OnRoadExtras.KEY_TOPIC_INTENT, topic);
        intentBean.initIntentBean(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Puts no topic, same-city or edit-page extras; only the IntentBean data goes with the intent.
     */
    public static void toSharingExposureSelect(Context context, int entryType) {
        IntentBean intentBean = new IntentBean();
        intentBean.intentFrom = entryType;
        intentBean.intentStoryShareOptDuration = System.currentTimeMillis();
        Intent intent = new Intent(context, SharingExposureSelectActivity.class);
        intentBean.initIntentBean(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void toStoryDetail(Context context, Resfrag resfrag, int requestType, boolean isComment) {
        // Every show type other than 4 opens OnroadDetailActivity with the Resfrag as a
        // Parcelable, the request type and the comment-jump flag.
        if(resfrag.storyShowType != 4) {
            Intent intent = new Intent(context, OnroadDetailActivity.class);
            intent.putExtra("extra_resfrag", (Parcelable) resfrag);
            intent.putExtra(CommonExtras.KEY_REQUEST_TYPE, requestType);
            intent.putExtra("iscomment_jump",isComment);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }else {//广告
            // The connection task is started with a null listener, so its result is not awaited.
            // The web route runs right away with an empty title and opens nothing if adLink is
            // empty.
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
            RouterHelper.routeToWebActivity(context, resfrag.adLink, "");
        }
    }

    public static void toTraceDetail(Context context, @Nullable Resfrag resfrag) {
        // A null resfrag returns quietly and opens nothing.
        if (resfrag == null) {
            return;
        }
        Intent intent = new Intent(context, TraceDetailActivity.class);
        intent.putExtra("extra_resfrag", (Parcelable) resfrag);
        VLog.d("toTraceDetail", "track = " + resfrag.track);
        context.startActivity(intent);
    }
}
