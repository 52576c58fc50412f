/*
 * Stacks three images in a frame: a padded circular avatar, a full-size pendant overlay and a
 * title badge at the bottom end. update picks the avatar path and looks up the pendant by ware
 * code, while reset shows the default avatar and clears both overlays. Pendant lookups run through
 * AsyncUtils. A request counter, shared by updatePendantByCode and reset, lets only the most
 * recent lookup change the pendant.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.ui.util.transform.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.cam.ddpai_overseas.R;

import java.io.File;

/**
 * 用户头像：圆形头像、头像挂件和右下角称号图标
 */
public class AvatarView extends FrameLayout {
    private final ImageView ivAvatar;
    private final ImageView ivPendant;
    private final ImageView ivDesignation;
    /**
     * Number of the latest pendant request; any increment causes the result of an earlier lookup
     * to be dropped.
     */
    private int pendantRequest;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivAvatar = new ImageView(context);
        ivPendant = new ImageView(context);
        ivDesignation = new ImageView(context);
        // Padding scales with screen width, for example 12 px on a 1080 px wide screen, leaving
        // room for the pendant around the avatar.
        int pad = getResources().getDisplayMetrics().widthPixels / 90;
        ivAvatar.setPadding(pad, pad, pad, pad);
        addView(ivAvatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(ivPendant, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(ivDesignation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        reset();
    }

    public void update(User user) {
        if (user == null) {
            reset();
            return;
        }
        // A locally saved cover is used instead of the remote cover path when it is non-empty.
        updateAvatar(!TextUtils.isEmpty(user.localCoverPath) ? user.localCoverPath : user.coverPath);
        updatePendantByCode(user.avatarPendant);
    }

    /** A new crop is written to the same path: the file's time and size tell its pictures apart. */
    public void updateAvatar(String path) {
        // String.valueOf turns null into the text null. For a path with no local file, File
        // reports 0 for both time and size, so the signature stays the same and caching depends on
        // the path alone.
        File file = new File(String.valueOf(path));
        Glide.with(getContext()).load(path).signature(new StringSignature(file.lastModified() + "_" + file.length())).placeholder(R.drawable.user_img_unknown_user)
                .error(R.drawable.user_img_unknown_user).transform(new GlideCircleTransform(getContext())).into(ivAvatar);
    }

    public void updateAvatar(int resId) {
        Glide.with(getContext()).load(resId).transform(new GlideCircleTransform(getContext())).into(ivAvatar);
    }

    /** 挂件图片的本地路径，为空时不显示挂件 */
    public void updatePendant(String path) {
        if (TextUtils.isEmpty(path)) {
            ivPendant.setImageDrawable(null);
            return;
        }
        Glide.with(getContext()).load(path).into(ivPendant);
    }

    /** 按商品编码显示挂件 */
    public void updatePendantByCode(final String code) {
        // The counter moves before the empty check, so a lookup still running for an earlier code
        // cannot bring back an old pendant.
        final int request = ++pendantRequest;
        if (TextUtils.isEmpty(code)) {
            updatePendant(null);
            return;
        }
        AsyncUtils.execute(() -> AppLib.getInstance().wareService.getWareDao().query(code),
                (WareDetailInfoBean bean) -> {
                    // Ignore results overtaken by a later request or by reset; a ware that is not
                    // found hides the pendant.
                    if (request == pendantRequest) {
                        updatePendant(bean == null ? null : bean.getFirstResPath());
                    }
                });
    }

    public void updateDesignation(int resId) {
        ivDesignation.setImageResource(resId);
        ivDesignation.setVisibility(VISIBLE);
    }

    /** 称号图片路径，为空时隐藏 */
    public void updateDesignation(String path) {
        if (TextUtils.isEmpty(path)) {
            ivDesignation.setImageDrawable(null);
            ivDesignation.setVisibility(GONE);
            return;
        }
        ivDesignation.setVisibility(VISIBLE);
        Glide.with(getContext()).load(path).into(ivDesignation);
    }

    public void reset() {
        ivAvatar.setImageResource(R.drawable.user_img_unknown_user);
        // Invalidate any pending pendant lookup so it cannot repaint the pendant after the reset.
        pendantRequest++;
        ivPendant.setImageDrawable(null);
        ivDesignation.setImageDrawable(null);
        ivDesignation.setVisibility(GONE);
    }
}
