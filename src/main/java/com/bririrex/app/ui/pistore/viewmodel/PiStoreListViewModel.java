/*
 * Supplies a lifecycle-observable list of ware detail beans for the selected device, and each
 * subclass chooses the group through getCode. The list is a MediatorLiveData with two sources. A
 * change of selectedDev loads local rows, then asks wareService for remote unlock data and loads
 * again. A refresh event reloads local rows only. Local rows come from dao, filtered by group code
 * and device model, and are then marked with the unlock records stored under the device's uuid.
 * After an unlock, remote data is fetched again before the list refreshes and the dialog is shown.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareStatusBean;
import com.bririrex.app.sdk.bz.ware.constant.PiStoreGroupCode;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

/**
 * 模板：单一WareBean 列表
 */
public abstract class PiStoreListViewModel extends PiStoreDetailViewModel{

    private static final String TAG = "PiStoreListViewModel";
    //列表刷新事件
    private final MutableLiveData<Boolean> listRefreshEvent = new MutableLiveData<>();
    /**
     * Built once in the constructor. Every load posts into it from a background task, so observers
     * receive values on the main thread.
     */
    private final MediatorLiveData<List<WareDetailInfoBean>> list;

    public PiStoreListViewModel() {
        list = getMediatorList();
    }

    private MediatorLiveData<List<WareDetailInfoBean>> getMediatorList() {
        MediatorLiveData<List<WareDetailInfoBean>> data = new MediatorLiveData<>();
        data.removeSource(listRefreshEvent);
        // The event's value is ignored: each post, even a repeated true, triggers one reload for
        // whatever device is selected at that moment.
        data.addSource(listRefreshEvent, event -> AsyncUtils.runOnBg(() -> {
            Device currentSelectDev = selectedDev.getValue();
            if (currentSelectDev == null) {
                VLog.e(TAG, "listRefreshEvent currentSelectDev == null");
                return;
            }
            data.postValue(queryLocalData(currentSelectDev));
        }));

        data.removeSource(selectedDev);
        data.addSource(selectedDev, selectDev -> AsyncUtils.runOnBg(() -> {
            if (selectDev == null) {
                VLog.e(TAG, "listRefreshEvent currentSelectDev == null");
                return;
            }
            //先返回本地数据，再查询服务器的解锁数据，查询完成后再刷新UI
            data.postValue(queryLocalData(selectDev));
            // The callback reruns the local query, so one device change delivers the list twice:
            // first immediately, then after the remote call completes if the device is still selected.
            wareService.queryRemoteUnLockData(selectDev, () -> {
                if (selectDev == selectedDev.getValue()) {
                    data.postValue(queryLocalData(selectDev));
                }
            });
        }));

        return data;
    }



    /**
     * 查询本地数据
     */
    @WorkerThread
    private List<WareDetailInfoBean> queryLocalData(Device dev) {
        List<WareDetailInfoBean> list = dao.queryAll(getCode(), dev.model);
        WareStatusBean wareStatusBean = statusDao.query(dev.devUuid);
        // Statuses are applied only when unlock records exist; otherwise rows keep the status dao
        // returned.
        if (wareStatusBean != null && !CollectionUtils.isNullOrEmpty(wareStatusBean.getWareUnlockedBeans())) {
            CollectionUtils.foreach(list, detailPosBean -> detailPosBean.setCurrentStatus(wareStatusBean.getWareUnlockedBeans()));
        }
        return list;
    }

    @Override
    protected void afterUnlock(WareDetailInfoBean wareDetailBean) {
        VLog.d(TAG, "解锁完毕，查询服务器当前设备的解锁信息");
        super.afterUnlock(wareDetailBean);
        Device currentDevValue = selectedDev.getValue();
        if (currentDevValue == null) {
            VLog.e(TAG, "queryRemoteUnlockedWareData currentDevValue == null");
            return;
        }
        // The device is read before going to the background, so a later selection change does not
        // redirect this query.
        AsyncUtils.runOnBg(()-> wareService.queryRemoteUnLockData(currentDevValue, () -> {
            //刷新UI数据
            refreshList();
            //解锁完毕展示弹框
            showUnlockDialog();
        }));
    }

    public void observeList(LifecycleOwner lifecycleOwner, @NonNull Observer<List<WareDetailInfoBean>> observer) {
        list.observe(lifecycleOwner, observer);
    }


    public void refreshList() {
        // Because this uses postValue, it can be called from any thread, such as the background
        // callback in afterUnlock. Several quick calls before dispatch collapse into one reload.
        listRefreshEvent.postValue(true);
    }

    @NonNull
    @PiStoreGroupCode
    abstract String getCode();
}
