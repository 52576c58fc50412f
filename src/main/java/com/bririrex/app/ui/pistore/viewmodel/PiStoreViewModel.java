package com.bririrex.app.ui.pistore.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.BannerData;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页：顶部 banner、可选设备列表与当前选中的设备、积分
 */
public class PiStoreViewModel extends PiStoreDetailViewModel {

    public final MutableLiveData<List<BannerData>> bannerList = new MutableLiveData<>();

    /* 当前选中的设备，与 selectedDev 为同一个 LiveData */
    public final MutableLiveData<Device> selectDeviceLiveData = selectedDev;

    /**
     * Loads the banner list in the background; a failed query (null) keeps the banners shown.
     */
    public void queryBanner() {
        AsyncUtils.execute(() -> {
            VLocationInfo location = VCacheUtil.getLocationCache();
            String city = location != null ? location.city : "";
            return AppLib.getInstance().userMgr.storageMgr.fragDao.queryBannerData(city);
        }, (List<BannerData> value) -> {
            if (value != null) {
                bannerList.setValue(value);
            }
        });
    }

    /**
     * Reloads the device list and selects again the current device, or the all-devices entry when
     * nothing is selected or the selected device is gone.
     */
    public void initPiStoreDevices() {
        queryDevList();
        String uuid = getSelectedUuid();
        Device stillThere = CollectionUtils.findOrNull(getPiStoreDeviceList(), it -> uuid.equals(it.devUuid));
        setSelectedDevUUid(stillThere != null ? uuid : "");
    }

    @NonNull
    public List<Device> getPiStoreDeviceList() {
        List<Device> value = devList.getValue();
        return value != null ? value : new ArrayList<>();
    }
}
