/*
 * Abstract callback with no state or default behaviour: subclasses must implement both methods.
 */
package com.bririrex.app.sdk.bz.sharemgr;

import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;

/**
 * 分享资源的位置解析回调；onTransPhone为手机当前位置
 */
public abstract class AbsLocationTransListener {
    public abstract void onTransPhone(VLocationInfo info);

    public abstract void onFinish();
}
