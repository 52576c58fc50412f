/*
 * Binds the views of one story feed item and fills its header with the author details from a
 * Resfrag. The constructor looks up each child view once, sizes the track thumbnail to a 16:9 box
 * across the screen width, and creates a VVideoView that it registers with VideoOperateMgr for the
 * given activity. updateUserInfo is the public entry point. It chooses between showing the real
 * author and a masked, anonymous header. Both paths write to the same avatar, title, badge and
 * time/location views, so each binding overwrites what a recycled holder showed before.
 */
package com.bririrex.app.ui.onroad.holder;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.widget.StoryVideoExpandView;
import com.bririrex.app.ui.router.account.AccountIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.AvatarView;
import com.bririrex.app.ui.widget.BadgeWallView;
import com.bririrex.app.ui.widget.OnRoadDriveScoreLayout;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.story.SameModelView;
import com.bririrex.app.ui.widget.story.TopicTagView;

public class StoryFragHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "FragHolder";
    /**
     * Taken from the item view rather than from the activity argument. Used for resources, strings
     * and the avatar's click route.
     */
    private final Context context;
    /**
     * Public, and not read or written anywhere in this class, so whoever binds the holder owns its
     * value.
     */
    public int position;

    public AvatarView avatarView;
    public EmojiconTextView desTitle;
    public BadgeWallView badgeWallView;
    public TextView createLoc;
    public ImageView moreView;
    public TopicTagView topicTagView;
    public EmojiconTextView desContent;
    public SameModelView sameModelView;
    public LinearLayout llContainer;

    public CardView imgAreaRoundLayout;
    public LinearLayout imgsArea;   //普通视频/图片

    public View multiImgContainer;
    public LinearLayout multiImgArea;  //多拼图/微视频

    public TextView mainFragTag;
    public OnRoadDriveScoreLayout trackView; // 轨迹
    public CardView trackThumbRoundLayout;
    public ImageView trackThumb; //轨迹图片

    public LinearLayout shareArea;
    public ImageView ivShare;
    public TextView tvShare;
    public ImageView ivComment;
    public TextView tvComment;
    public ImageView ivLike;
    public TextView tvLike;
    public View videoExpandContainer;  // 视频图片、多拼图、微视频、轨迹 展开图
    /**
     * There is one expand view per media kind, and each is found inside the shared
     * videoExpandContainer.
     */
    public StoryVideoExpandView videoExpandView;
    public StoryVideoExpandView multiImgExpandView;
    public StoryVideoExpandView trackExpandView;

    /**
     * Created in code rather than inflated, so it has no parent until some caller adds it to a
     * view group.
     */
    public VVideoView videoView;

    /**
     * The activity is used only to register the video view. findViewById returns null for an id
     * that is missing from the item layout, and trackThumb is dereferenced below, so the layout
     * must contain it.
     */
    public StoryFragHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        context = itemView.getContext();

        avatarView = itemView.findViewById(R.id.avatar_view);
        desTitle = itemView.findViewById(R.id.etv_story_nick_name);
        badgeWallView = itemView.findViewById(R.id.badgeWallView);
        createLoc = itemView.findViewById(R.id.frag_create_loc);
        moreView = itemView.findViewById(R.id.iv_story_more);
        topicTagView = itemView.findViewById(R.id.topics_view_story_header);
        desContent = itemView.findViewById(R.id.etv_story_content);
        sameModelView = itemView.findViewById(R.id.same_model_view);
        llContainer = itemView.findViewById(R.id.ll_story_footer_container);

        imgAreaRoundLayout = itemView.findViewById(R.id.img_area_round_layout);
        imgsArea = itemView.findViewById(R.id.img_area); //普通视频/图片

        multiImgContainer = itemView.findViewById(R.id.fl_multi_img_area_container);
        multiImgArea = itemView.findViewById(R.id.multi_img_area); //多拼图/微视频

        mainFragTag = itemView.findViewById(R.id.main_frag_tag);
        trackView = itemView.findViewById(R.id.lay_track_drive_score);

        trackThumbRoundLayout = itemView.findViewById(R.id.track_thumb_round_layout);
        trackThumb = itemView.findViewById(R.id.img_track_thumb); //轨迹图片

        // The full display width is treated as the list width, and the spacing is subtracted on
        // both sides below.
        DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(itemView.getContext());
        Context ctx = itemView.getContext();
        // Pixel spacing on each side of a list item. It is subtracted twice from the screen width.
        int padding = ctx.getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        ViewGroup.LayoutParams imgLayoutParams;

        // 轨迹图按 16:9 铺满列表宽度
        int width = displayMetrics.widthPixels - padding * 2;
        // Integer division truncates. For example, a 1080 px screen with 24 px spacing gives
        // width = 1032 and height = 9288 / 16 = 580.
        int height = width * 9 / 16;

        // A placeholder colour shows until an image is loaded. CENTER_CROP fills the fixed 16:9
        // box and crops the overflow.
        int color = itemView.getContext().getResources().getColor(R.color.comm_image_unload_bg_color);
        trackThumb.setBackgroundColor(color);
        trackThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reuses the params created at inflation, so trackThumb must already sit in a parent.
        // Setting them again applies the new size.
        imgLayoutParams = trackThumb.getLayoutParams();
        imgLayoutParams.width = width;
        imgLayoutParams.height = height;
        trackThumb.setLayoutParams(imgLayoutParams);

        shareArea = itemView.findViewById(R.id.ll_story_area);
        ivShare = itemView.findViewById(R.id.iv_story_share);
        tvShare = itemView.findViewById(R.id.tv_story_share);
        ivComment = itemView.findViewById(R.id.iv_story_comment);
        tvComment = itemView.findViewById(R.id.tv_story_comment);
        ivLike = itemView.findViewById(R.id.iv_story_like);
        tvLike = itemView.findViewById(R.id.tv_story_like);
        videoExpandContainer = itemView.findViewById(R.id.cl_story_video_expand_container);
        videoExpandView = itemView.findViewById(R.id.sve_video_or_img);
        multiImgExpandView = itemView.findViewById(R.id.sve_multi_img);
        trackExpandView = itemView.findViewById(R.id.sve_track_img);

        // Each holder gets its own video view for its whole life. It is registered with
        // VideoOperateMgr under the activity passed in.
        videoView = new VVideoView(context);
        VideoOperateMgr.getInstance().registerVideoView(activity, videoView);
    }

    /**
     * Sets the avatar designation mark and the nickname colour from the user's designation type.
     * Only type 5 sets a drawable and red text. Any other type leaves -1, which fails the > 0
     * test, clears the mark with an empty string and restores black text, so a recycled holder
     * does not keep the previous user's mark or colour.
     */
    private void upDateUserDesignation(@NonNull User user) {

        int designationResId = -1;
        int textColor = R.color.comm_text_color_black;
        int type = user.getShowDesignationType();
        if (type == 5) {
            designationResId = R.drawable.icon_neice_user;
            textColor = R.color.comm_text_color_red;
        }
        if (designationResId > 0) {
            avatarView.updateDesignation(designationResId);
        } else {
            avatarView.updateDesignation("");
        }
        desTitle.setTextColor(context.getResources().getColor(textColor));
    }

    /**
     * Shows the real author: the avatar (clickable to the author's home page), nickname,
     * designation, badge wall and a "time · location" line. The avatar is updated and gets a
     * listener even when user is null. Nickname, designation and badges change only when user is
     * non-null; otherwise those views keep whatever they last showed.
     */
    private void updateRemoteUserInfo(Resfrag resfrag) {
        // 展示头像信息
        User user = resfrag.user;
        // Re-enabled here because updateSecretUserInfo disables the avatar, and this holder may
        // have been bound that way before.
        avatarView.setEnabled(true);
        // The lambda captures this binding's user, and setting a new listener replaces the one
        // from the previous binding.
        avatarView.setOnClickListener(view -> AccountIntents.toPersonalHomePage(context, user));
        avatarView.update(user);
        if (user != null) {
            upDateUserDesignation(user);
            desTitle.setString(user.getShowNickName());
            // With no badges the wall is hidden. Otherwise it is shown again, which undoes a GONE
            // left by the secret path or by an earlier user.
            if (CollectionUtils.isNullOrEmpty(user.badges)) {
                badgeWallView.setVisibility(View.GONE);
            } else {
                badgeWallView.setVisibility(View.VISIBLE);
                badgeWallView.updateBadgeWallView(user.badges, false);
            }
        }

        String locationStr = resfrag.location;
        // A suffix is added only when the cleaned location is non-empty. For example, location
        // "Paris" yields "<formatted time> · Paris", and an empty location yields only the
        // formatted time.
        String resfragLocation = StringUtils.isEmpty(StringUtils.removeNull(locationStr)) ? "" : " · " + resfrag.location;
        createLoc.setText(TimeUtils.formatSocailDateTime(context, resfrag.commitDate) + resfragLocation);
    }

    /**
     * Masks the author with a fixed avatar drawable, no pendant, no designation, no badges, a
     * stock name and a stock location after the real commit time. The avatar is disabled, so a
     * click listener left by an earlier remote binding of this recycled holder does not fire.
     */
    private void updateSecretUserInfo(Resfrag resfrag) {
        // 隐私模式,展示用户信息保密
        avatarView.updateAvatar(R.drawable.icon_traffic_protecter);
        avatarView.setEnabled(false);
        avatarView.updatePendantByCode("");
        avatarView.updateDesignation("");
        badgeWallView.setVisibility(View.GONE);

        desTitle.setVisibility(View.VISIBLE);
        desTitle.setString(R.string.traffic_secret_name);
        // Reset to black because a remote binding with designation type 5 may have turned the
        // title red.
        desTitle.setTextColor(context.getResources().getColor(R.color.comm_text_color_black));

        createLoc.setVisibility(View.VISIBLE);
        createLoc.setText(TimeUtils.formatSocailDateTime(context, resfrag.commitDate) + " · " +
                context.getString(R.string.traffic_secret_share_location));
    }

    /**
     * Items carrying a trafficEvt are masked unless the logged-in user is the author, which means
     * the ids are equal. Items without one always show the author. For example, a trafficEvt
     * viewed while logged out gives the secret header.
     */
    public void updateUserInfo(Resfrag resfrag) {
        if (resfrag.trafficEvt != null) {
            //是本人则展示用户信息
            AccountService mAccountSrv = AppLib.getInstance().userMgr;
            // Short-circuit evaluation means getUser() is read only after isLogon() returns true.
            if (mAccountSrv.isLogon() && mAccountSrv.getUser().id == resfrag.user.id) {
                updateRemoteUserInfo(resfrag);
            } else {
                updateSecretUserInfo(resfrag);
            }
        } else {
            updateRemoteUserInfo(resfrag);
        }
    }

}
