/*
 * Builds the ordered download task list for one ware spec from the bean: the device file first,
 * then each detail resource, then the config files. Every task gets the same bean.
 */
package com.bririrex.app.sdk.bz.ware;

import android.text.TextUtils;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.task.WareDownloadTask;
import com.bririrex.app.sdk.utils.async.ChainTask;
import com.bririrex.app.sdk.utils.async.TaskChain;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次下载一个商品规格的设备文件、详情资源与配置文件(皮肤只下载type为1的配置)
 */
public class WareDownloadChain extends TaskChain {
    private final WareDetailInfoBean bean;

    public WareDownloadChain(WareDetailInfoBean bean) {
        this.bean = bean;
    }

    @Override
    protected List<ChainTask> createTasks() {
        List<ChainTask> tasks = new ArrayList<>();
        // A null or empty device file adds no task. A null resource list or config list is skipped
        // the same way, so a bean with none of them yields an empty list.
        if (!TextUtils.isEmpty(bean.getDevFile())) {
            tasks.add(new WareDownloadTask(bean.getDevFile(), bean.getDevResPath(), bean));
        }
        if (bean.getResFiles() != null) {
            for (int i = 0; i < bean.getResFiles().size(); i++) {
                tasks.add(new WareDownloadTask(bean.getResFiles().get(i), bean.getDetailResPath(i), bean));
            }
        }
        if (bean.getConfigFiles() != null) {
            // For the skin group, only config entries of type 1 are queued. For any other group,
            // every entry is queued. Example: skin with types [1,2,1] queues indexes 0 and 2, and
            // passes the original index i, not a running count.
            boolean skin = "srSkin".equals(bean.getGroupCode());
            for (int i = 0; i < bean.getConfigFiles().size(); i++) {
                if (!skin || bean.getConfigFiles().get(i).getType() == 1) {
                    tasks.add(new WareDownloadTask(bean.getConfigFiles().get(i).getFile(), bean, i));
                }
            }
        }
        return tasks;
    }
}
