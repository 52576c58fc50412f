/*
 * Backs a store screen that shows five ware categories for one selected device. initData picks the
 * device. queryLocalData reads each category from the local dao, applies unlock status and posts
 * the lists to LiveData. queryRemoteData runs that read, asks wareService for remote unlock data,
 * then reads again and signals completion. observeResCount merges the five lists into one total,
 * and initData must run before either query because both dereference selectDevice.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.ware.WareDao;
import com.bririrex.app.sdk.bz.ware.WareStatusDao;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareStatusBean;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import java.util.List;
import java.util.Objects;

public class PiStoreChildViewModel extends BaseViewModel {
    private static final String TAG = PiStoreChildViewModel.class.getSimpleName();

    private final WareDao dao;
    private final WareStatusDao statusDao;
    /**
     * Stays null until initData runs, and remains null if no device matches.
     */
    private Device selectDevice;

    /**
     * Holds the sum of the five list sizes and is recomputed whenever any of those lists changes.
     */
    private final MediatorLiveData<Integer> resCountLiveDate = new MediatorLiveData<>();
    private final MutableLiveData<List<WareDetailInfoBean>> bootToneList = new MutableLiveData<>();
    private final MutableLiveData<List<WareDetailInfoBean>> srSkinList = new MutableLiveData<>();
    private final MutableLiveData<List<WareDetailInfoBean>> screensaverList = new MutableLiveData<>();
    private final MutableLiveData<List<WareDetailInfoBean>> avatarPendantList = new MutableLiveData<>();
    private final MutableLiveData<List<WareDetailInfoBean>> watermarkList = new MutableLiveData<>();
    /**
     * Posted true only after the remote unlock callback and the second local read have finished.
     */
    private final MutableLiveData<Boolean> loadFinish = new MutableLiveData<>();

    public PiStoreChildViewModel() {
        this.dao = AppLib.getInstance().wareService.getWareDao();
        statusDao = AppLib.getInstance().wareService.getWareStatusDao();
    }


    public Device getSelectDevice() {
        return selectDevice;
    }

    public void initData(String uuid) {
        // An empty uuid selects the entry whose devUuid is "dev_all". If no entry matches,
        // findOrNull yields null.
        selectDevice = CollectionUtils.findOrNull(PiStoreUtils.getPiStoreDeviceList(true), device -> Objects.equals(device.devUuid, TextUtils.isEmpty(uuid) ? "dev_all" : uuid));
    }

    public void observeAvatarPendant(LifecycleOwner lifecycleOwner, Observer<List<WareDetailInfoBean>> observer) {
        avatarPendantList.observe(lifecycleOwner, observer);
    }

    public void observeBootTone(LifecycleOwner lifecycleOwner, Observer<List<WareDetailInfoBean>> observer) {
        bootToneList.observe(lifecycleOwner, observer);
    }

    public void observeLoadFinish(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        loadFinish.observe(lifecycleOwner, observer);
    }

    public void observeResCount(LifecycleOwner lifecycleOwner, Observer<Integer> observer) {
        // Ignores the list it receives and reads every list's current value, so the total is the
        // same whichever source fired. For example, sizes 3, 2, 0, 1 and 4 post 10.
        Observer<List<WareDetailInfoBean>> sizeObserver = list -> {
            int bootToneListSize = CollectionUtils.size(bootToneList.getValue());
            int srSkinListSize = CollectionUtils.size(srSkinList.getValue());
            int screensaverListSize = CollectionUtils.size(screensaverList.getValue());
            int avatarPendantSize = CollectionUtils.size(avatarPendantList.getValue());
            int watermarkSize = CollectionUtils.size(watermarkList.getValue());

            resCountLiveDate.postValue(bootToneListSize + srSkinListSize + screensaverListSize + avatarPendantSize + watermarkSize);
        };
        // A new sizeObserver is created on each call. MediatorLiveData rejects a source that is
        // re-added with a different observer, so every source is removed first.
        resCountLiveDate.removeSource(bootToneList);
        resCountLiveDate.removeSource(srSkinList);
        resCountLiveDate.removeSource(screensaverList);
        resCountLiveDate.removeSource(avatarPendantList);
        resCountLiveDate.removeSource(watermarkList);

        resCountLiveDate.addSource(bootToneList, sizeObserver);
        resCountLiveDate.addSource(srSkinList, sizeObserver);
        resCountLiveDate.addSource(screensaverList, sizeObserver);
        resCountLiveDate.addSource(avatarPendantList, sizeObserver);
        resCountLiveDate.addSource(watermarkList, sizeObserver);

        // A MediatorLiveData only listens to its sources while it has an active observer, so the
        // count starts updating once the owner becomes active.
        resCountLiveDate.observe(lifecycleOwner, observer);
    }

    public void observeScreensaver(LifecycleOwner lifecycleOwner, Observer<List<WareDetailInfoBean>> observer) {
        screensaverList.observe(lifecycleOwner, observer);
    }

    public void observeSrSkin(LifecycleOwner lifecycleOwner, Observer<List<WareDetailInfoBean>> observer) {
        srSkinList.observe(lifecycleOwner, observer);
    }

    public void observeWaterMark(LifecycleOwner lifecycleOwner, Observer<List<WareDetailInfoBean>> observer) {
        watermarkList.observe(lifecycleOwner, observer);
    }

    /**
     * Runs every dao query synchronously on the calling thread. Results are handed over with
     * postValue so observers receive them on the main thread.
     */
    @WorkerThread
    public void queryLocalData() {
        // The all-devices entry's model "dev_all" becomes an empty model string, which is passed
        // to each queryAll.
        String dev = selectDevice.model.equals("dev_all") ? "" : selectDevice.model;

        List<WareDetailInfoBean> bootToneList = dao.queryAll("bootTone", dev);
        List<WareDetailInfoBean> srSkinList = dao.queryAll("srSkin", dev);
        List<WareDetailInfoBean> screensaverList = dao.queryAll("screensaver", dev);
        List<WareDetailInfoBean> pendantList = dao.queryAll("avatarPendant", dev);
        List<WareDetailInfoBean> watermarkList = dao.queryAll("watermark", dev);

        // Unlock status for four of the categories comes from the selected device's own record. If
        // that record is missing or has no unlocked beans, those lists keep the status they were
        // loaded with.
        WareStatusBean statusBean = statusDao.query(selectDevice.devUuid);
        if (statusBean != null && !CollectionUtils.isNullOrEmpty(statusBean.getWareUnlockedBeans())) {
            CollectionUtils.foreach(bootToneList, ware -> ware.setCurrentStatus(statusBean.getWareUnlockedBeans()));
            CollectionUtils.foreach(screensaverList, ware -> ware.setCurrentStatus(statusBean.getWareUnlockedBeans()));
            CollectionUtils.foreach(pendantList, ware -> ware.setCurrentStatus(statusBean.getWareUnlockedBeans()));
            CollectionUtils.foreach(watermarkList, ware -> ware.setCurrentStatus(statusBean.getWareUnlockedBeans()));
        }

        // skins are unlocked across all devices
        WareStatusBean allCarStatus = statusDao.query("dev_all");
        // Skin status is read from the "dev_all" record whatever device is selected, so skins
        // ignore the per-device record above.
        if (allCarStatus != null && !CollectionUtils.isNullOrEmpty(allCarStatus.getWareUnlockedBeans())) {
            CollectionUtils.foreach(srSkinList, ware -> ware.setCurrentStatus(allCarStatus.getWareUnlockedBeans()));
        }

        // Every list is posted even when nothing changed, so each list observer and the resCount
        // sum fire on every query.
        this.bootToneList.postValue(bootToneList);
        this.srSkinList.postValue(srSkinList);
        this.screensaverList.postValue(screensaverList);
        this.avatarPendantList.postValue(pendantList);
        this.watermarkList.postValue(watermarkList);
    }

    public void queryRemoteData() {
        // The local read comes first so cached data appears before the network answers. The
        // callback repeats the read to reflect what the remote query stored, and loadFinish is
        // posted only if that callback runs.
        AsyncUtils.runOnBg(() -> {
            queryLocalData();
            AppLib.getInstance().wareService.queryRemoteUnLockData(selectDevice, () -> {
                queryLocalData();
                loadFinish.postValue(true);
            });
        });
    }
}
