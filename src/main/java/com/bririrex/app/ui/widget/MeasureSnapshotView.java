/*
 * Fills a share template with a content image and the user's avatar, nickname and location.
 * getLayoutId names the layout, and initView binds its four views. The update methods write into
 * those views, so initView must have run before they are called.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;

//description: 测速快照分享模板View
public class MeasureSnapshotView extends BaseCustomView {
    /**
     * Shows the bitmap passed to updateContentImage.
     */
    private ImageView mIvContent;
    private CircleNetworkImageView mIvPersonalHead;
    private TextView mTvPersonNickname;
    /**
     * Shows the user's location, or the unknown-place string when it is empty.
     */
    private TextView mTvPersonLocation;


    public MeasureSnapshotView(@NonNull Context context) {
        super(context);
    }

    public MeasureSnapshotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureSnapshotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.measure_snapshot_layout;
    }

    @Override
    protected void initView() {
        mIvPersonalHead = findViewById(R.id.iv_personal_head_img);
        mTvPersonNickname = findViewById(R.id.tv_person_nickname);
        mTvPersonLocation = findViewById(R.id.tv_person_location);
        mIvContent = findViewById(R.id.iv_content);
    }


    /**
     * @param bitmap:
     * @Description: 更新内容图片
     */
    public void updateContentImage(Bitmap bitmap) {
        mIvContent.setImageBitmap(bitmap);
    }

    /**
     * @param me:
     * @Description: 更新用户信息
     */
    public void updateUserInfo(User me) {
        //头像
        if (!StringUtils.isEmpty(me.localCoverPath) && new File(me.localCoverPath).exists()) {
            // A local avatar file is used only when its path is set and the file exists; otherwise
            // the remote cover is loaded after setting a placeholder.
            mIvPersonalHead.setImageDrawable(Drawable.createFromPath(me.localCoverPath));
        } else if (!StringUtils.isEmpty(me.coverPath)) {
            mIvPersonalHead.setDefaultImageResId(R.drawable.user_img_unknown_user);
            // If neither path is set, the head image keeps whatever it showed before.
            mIvPersonalHead.setImageUrl(RemoteUtils.getImgDownUrls(me.coverPath));
        }
        //昵称
        mTvPersonNickname.setText(StringUtils.getAnonymousName(me.getShowNickName(), me.id));
        //位置
        mTvPersonLocation.setText(StringUtils.isEmpty(me.location) ? getContext().getString(R.string.comm_unknown)
                : me.location);
    }


}
