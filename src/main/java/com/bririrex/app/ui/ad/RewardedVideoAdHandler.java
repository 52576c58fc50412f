package com.bririrex.app.ui.ad;

import android.app.Activity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.util.VToast;

/**
 * 激励视频广告：看完广告后回调 onRewarded。此构建不接入广告网络，广告加载失败，不发放奖励。
 */
public class RewardedVideoAdHandler {

    public RewardedVideoAdHandler(Activity activity, VoidAction onRewarded) {
        VToast.makeShort(R.string.svr_network_err);
    }

    /**
     * No ad was loaded, so there is nothing to release.
     */
    public void onDestroy() {
    }
}
