/*
 * Unpacks a ware resource archive in place as one step in a task chain. The archive path comes
 * from the detail bean for the given resource type, and its contents are extracted into the
 * archive's own directory. Both success and failure go to the optional callback and then to the
 * chain.
 */
package com.bririrex.app.sdk.bz.ware.task;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.async.ChainTask;
import com.bririrex.app.sdk.utils.callback.ResultCallback;

import java.io.File;

/**
 * 商品资源解锁解压
 */
public class WareUnlockUnzipTask extends ChainTask {

    private static final String TAG = "WareUnlockUnzipTask";

    private final WareDetailInfoBean detailInfoBean;
    private final String originUrl;
    @Nullable
    private final ResultCallback<WareDetailInfoBean, WareDetailInfoBean> resultCallback;

    public WareUnlockUnzipTask(WareDetailInfoBean wareDetailInfoBean, int resType) {
        this(wareDetailInfoBean, resType, null);
    }

    public WareUnlockUnzipTask(WareDetailInfoBean wareDetailInfoBean,
                               int resType, ResultCallback<WareDetailInfoBean, WareDetailInfoBean> callback) {
        this.detailInfoBean = wareDetailInfoBean;
        // Path is fixed at construction, so later changes to the bean do not affect this task.
        this.originUrl = wareDetailInfoBean.getResPath(resType);
        this.resultCallback = callback;
    }

    @Override
    public void execute() {
        File file = new File(originUrl);
        // Requires the path to have a parent directory; getParentFile returns null otherwise.
        String targetUrl = file.getParentFile().getPath();
        boolean unzipResult = CommonUtil.unZip(originUrl, targetUrl, false);
        if (unzipResult) {
            if (resultCallback != null) resultCallback.onSuccess(detailInfoBean);
            onTaskSuccess();
        } else {
            if (resultCallback != null) resultCallback.onFailure(detailInfoBean);
            onTaskFailure();
        }
    }
}
