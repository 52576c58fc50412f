/*
 * Handles activation of SR skin wares for the "srSkin" store list. Activating a ware goes straight
 * to the local data update. Once the ware is active, the list is refreshed and the ware's extend
 * type becomes the default SR style. That style is saved in params, set on the resource manager
 * and written onto every existing video record.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import androidx.annotation.NonNull;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

public class SrSkinViewModel extends PiStoreListViewModel {
    private static final String TAG = "SrSkinViewModel";


    @Override
    public void activeWare(WareDetailInfoBean info, boolean requestApi, String wareCode) {
        // requestApi is not read here; activation always goes through the local update path.
        afterActiveWareUpdateLocalData(wareCode, info, 0);

    }

    @Override
    protected void afterActiveWare(String wareCode, WareDetailInfoBean info) {
        super.afterActiveWare(wareCode, info);
        refreshList();
        // 设置用户默认的srInfo
        final int srInfo = info.getExtendType();
        VLog.d(TAG,"设置默认 SR，srInfo = " + srInfo);
        // The same value is kept both in the saved params and on the in-memory resource manager.
        VParams.putParam("sr_style_tagint", srInfo);
        AppLib.getInstance().localResMgr.SRStyle = srInfo;
        // 立刻更新该用户本地的srInfo
        final List<VVideo> videos = AppLib.getInstance().localResMgr.videoDao.queryAllExist();
        // Every existing video record gets the new style, and each one is written back with its
        // own update call.
        for (VVideo video : videos) {
            video.srInfo = srInfo;
            AppLib.getInstance().localResMgr.videoDao.update(video);
        }
    }


    @NonNull
    @Override
    String getCode() {
        return "srSkin";
    }
}
