/*
 * Loads per-device display data and stores it in LiveData for the UI. Both query methods collect
 * their results inside a lambda handed to AsyncUtils.runOnBg and publish them with postValue,
 * which LiveData delivers on the main thread. queryFirstAlbumAndTrack builds two fresh maps keyed
 * by devUuid and posts them. queryLocalPiStoreRes writes boot tone and watermark lists into the
 * passed Device objects themselves, then posts true as a completion signal. Observers of
 * piStoreResLiveData therefore read the results from those Device instances, not from the LiveData
 * value.
 */
package com.bririrex.app.ui.viewmodel.device;

import androidx.lifecycle.MutableLiveData;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.ware.WareDao;
import com.bririrex.app.sdk.bz.ware.WareStatusDao;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareStatusBean;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceViewModel extends BaseViewModel {

    /**
     * Maps devUuid to the localUrl of the newest image from getDeviceNewImage; a device with no
     * image has no key.
     */
    public MutableLiveData<Map<String, String>> imageMap = new MutableLiveData<>();

    /**
     * Maps devUuid to the Resfrag from getLastResFrags; it is absent when that call returns null.
     */
    public MutableLiveData<Map<String, Resfrag>> trackMap = new MutableLiveData<>();

    /**
     * Completion flag only; it is posted as true after every device in the list has been filled
     * in.
     */
    public MutableLiveData<Boolean> piStoreResLiveData = new MutableLiveData<>();


    /**
     * 查询第一张影像、最后一个轨迹
     *
     * @param deviceList 设备列表
     */
    public void queryFirstAlbumAndTrack(List<Device> deviceList) {
        Map<String, String> map = new HashMap<>();
        // This local map shadows the trackMap field; the field is only written through
        // this.trackMap when the result is posted.
        Map<String, Resfrag> trackMap = new HashMap<>();
        LocalResService localResMgr = AppLib.getInstance().localResMgr;
        LocalStoryService storyService = LocalStoryService.instance();
        AsyncUtils.runOnBg(() -> {
            CollectionUtils.foreach(deviceList, device -> {
                String devUUID = device.devUuid;
                VBaseFile deviceNewImage = localResMgr.getDeviceNewImage(device);
                if (deviceNewImage != null) {
                    map.put(devUUID, deviceNewImage.localUrl);
                }
                Resfrag lastResFrags = storyService.getLastResFrags();
                if (lastResFrags != null) {
                    trackMap.put(devUUID, lastResFrags);
                }
            });

            // Both maps are posted once, after the whole loop, so observers never see a partly
            // filled map.
            this.imageMap.postValue(map);
            this.trackMap.postValue(trackMap);
        });

        // This log runs after the task is handed to runOnBg and does not wait for the task's
        // results.
        VLog.d("DeviceViewModel", "queryFirstAlbumAndTrack");
    }

    /**
     * 查询本地的云店资源
     *
     * @param deviceList 设备列表
     */
    public void queryLocalPiStoreRes(List<Device> deviceList) {
        // A null or empty list returns early without posting, so piStoreResLiveData keeps its
        // previous value.
        if (CollectionUtils.isNullOrEmpty(deviceList)) {
            return;
        }
        // The loop runs over a copy of the list, so later adds or removes on the caller's list do
        // not affect it, although the Device objects themselves are shared and mutated.
        List<Device> tempList = new ArrayList<>(deviceList);
        WareDao wareDao = AppLib.getInstance().wareService.getWareDao();
        WareStatusDao wareStatusDao = AppLib.getInstance().wareService.getWareStatusDao();
        AsyncUtils.runOnBg(() -> {
            for (Device device : tempList) {
                // Ware entries are looked up by type key and device model, so devices of the same
                // model get equal lists.
                List<WareDetailInfoBean> allBootTone = wareDao.queryAll("bootTone", device.model);
                List<WareDetailInfoBean> allWatermark = wareDao.queryAll("watermark", device.model);

                WareStatusBean wareStatusBean = wareStatusDao.query(device.devUuid);
                // Unlock status is applied only when a status record exists for this devUuid and
                // its unlocked list is non-empty; otherwise each bean keeps the status queryAll
                // gave it.
                if (wareStatusBean != null && !CollectionUtils.isNullOrEmpty(wareStatusBean.getWareUnlockedBeans())) {
                    CollectionUtils.foreach(allBootTone, wareDetailInfoBean -> wareDetailInfoBean.setCurrentStatus(wareStatusBean.getWareUnlockedBeans()));
                    CollectionUtils.foreach(allWatermark, wareDetailInfoBean -> wareDetailInfoBean.setCurrentStatus(wareStatusBean.getWareUnlockedBeans()));
                }
                // These assignments replace the lists on the caller's Device instance; they are
                // the actual output of this method.
                device.bootToneList = allBootTone;
                device.watermarkList = allWatermark;
            }
            this.piStoreResLiveData.postValue(true);
        });
    }
}
