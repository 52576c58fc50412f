package com.bririrex.app.ui.activity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;

import java.util.List;

/**
 * The users who follow a user (extra_user); a tap opens that user's page.
 */
public class UserFansActivity extends UserFollowActivity {

    @Override
    protected int getTitleRes() {
        return R.string.user_fans_title;
    }

    @Override
    protected SvrRstWrapper<List<Attention>> query(long userId) {
        return attentionNao.queryAttentonFans(userId, 1, PAGE_SIZE);
    }
}
