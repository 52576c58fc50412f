/*
 * Shows one page of a product detail banner as either an image or a playable video, chosen by a
 * launch type that both getLayoutId and onBind read. setLaunchType must be called before the
 * layout is requested, so the inflated layout and the bind path agree. The holder observes the
 * activity's lifecycle: it forwards pause and resume to VideoOperateMgr for that activity and
 * destroys the last bound video view on destroy.
 */
package com.bririrex.app.ui.pistore.detail.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.pistore.bean.WareDetailBanner;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.widget.VVideoView;
import com.zhpan.bannerview.holder.ViewHolder;

/**
 * describe : 商品详情Banner ViewHolder
 **/
public class WareDetailBannerViewHolder implements ViewHolder<WareDetailBanner>, LifecycleObserver {
    private final Activity activity;
    /**
     * Holds only the most recently bound video view, which is the one onDestroy releases.
     */
    private VVideoView videoView;
    /**
     * 图片类型
     */
    public static final int LAUNCH_TYPE_IMAGE = 1;
    /**
     * 视频类型
     */
    public static final int LAUNCH_TYPE_VIDEO = 2;
    /**
     * Defaults to 0, which matches neither constant, so the image layout and image binding are
     * used until LAUNCH_TYPE_VIDEO is set.
     */
    private int launchType;

    public WareDetailBannerViewHolder(AbsActionbarActivity activity) {
        this.activity = activity;
        activity.getLifecycle().removeObserver(this);
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public int getLayoutId() {
        return launchType == LAUNCH_TYPE_VIDEO ? R.layout.item_pi_store_ware_detail_video_banner : R.layout.item_pi_store_ware_detail_banner;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    @Override
    public void onBind(View view, WareDetailBanner data, int position, int size) {
        // The view must come from the layout picked with the same launchType, or the findViewById
        // lookups below return null.
        if (launchType == LAUNCH_TYPE_VIDEO) {
            onBindVideo(view, data);
            return;
        }
        onBindImage(view, data);
    }

    private void onBindImage(View view, WareDetailBanner data) {
        ImageView ivCover = view.findViewById(R.id.iv_ware_cover);
        GlideUtils.loadImage(view.getContext(), data.resFiles, ivCover);
    }

    private void onBindVideo(View view, WareDetailBanner data) {
        // The view is registered with the manager for this activity before reInitVideoView loads
        // data.resFiles with data.videoCover, and only then is clickPlayBtn called.
        videoView = view.findViewById(R.id.video_view);
        videoView.setSupportSport(false);
        VideoOperateMgr.getInstance().registerVideoView(activity, videoView);
        VideoOperateMgr.getInstance()
                .reInitVideoView(
                        videoView,
                        null, data.resFiles,
                        "", 0, false, 0L
                        , data.videoCover
                        , null, 0, 0, 0, true
                );
        videoView.clickPlayBtn();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        if (videoView != null) {
            videoView.destroy();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause() {
        // Runs for the whole activity, even when this holder shows an image.
        VideoOperateMgr.getInstance().onPause(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        VideoOperateMgr.getInstance().onResume(activity);
    }
}
