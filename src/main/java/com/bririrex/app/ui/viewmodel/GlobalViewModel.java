/*
 * Holds app-wide LiveData shared across screens and checks which listed devices have a warranty
 * activity. checkWareActivity reads the device list and queries repair records through AsyncUtils.
 * It then collects the models of applied repairs. With no such models, it assembles the result
 * locally; otherwise it posts the models to the ware detail endpoint and assembles the result with
 * the returned activity data. Progress is shown at the start and hidden on each branch, and
 * wareActivityLiveData receives the assembled device list.
 */
package com.bririrex.app.ui.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityDataBean;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.shopping.util.WareUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class GlobalViewModel extends BaseViewModel {

    private static final String TAG = "GlobalViewModel";

    //HiCar 是否已连接
    public MediatorLiveData<Boolean> hicarConnected = new MediatorLiveData<>();
    //手机位置信息
    public MutableLiveData<VLocationInfo> phoneLocation = new MutableLiveData<>();
    //当前设备的质保
    public MutableLiveData<List<Device>> wareActivityLiveData = new MutableLiveData<>();
    //刷新底部导航栏
    public MutableLiveData<Boolean> refreshBottomTabStrip = new MutableLiveData<>();
    //是否开启PI商店大模块
    public MutableLiveData<Boolean> piStoreModuleLiveData = new MutableLiveData<>();


    /**
     * 检测当前设备是否在活动中
     */
    public void checkWareActivity() {
        // Progress is shown first. The empty, success and failure paths below hide it again.
        showProgress();
        final List<Device> devices = AppLib.getInstance().devMgr.getFilterPostDeviceList();
        if (devices.isEmpty()) {
            hideProgress();
            return;
        }
        AsyncUtils.execute(() -> AppLib.getInstance().shoppingService.queryNewRepairList(devices),
                (repairs) -> checkWareActivity(devices, repairs));
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread, so the AsyncUtils result
     * callback and the HTTP callbacks must deliver there.
     */
    private void checkWareActivity(final List<Device> devices, List<Repair> repairs) {
        if (CollectionUtils.isNullOrEmpty(repairs)) {
            hideProgress();
            return;
        }
        // A set, so several repairs of the same model give one entry: repairs for models A, A and
        // B send two codes.
        final Set<String> models = new HashSet<>();
        for (Repair repair : repairs) {
            // Only repairs with a non-empty model and applyStatus true count.
            if (!TextUtils.isEmpty(repair.model) && repair.applyStatus) {
                models.add(repair.model);
            }
        }
        if (models.isEmpty()) {
            hideProgress();
            // With no qualifying models, no request is made and both activity arguments are passed
            // as null.
            wareActivityLiveData.setValue(WareUtil.assembleWareActivity(devices, repairs, null, null));
            return;
        }
        // The JSONArray built from the HashSet sends the model codes in no fixed order.
        HttpHelper.getInstance().post(TAG, ServerApiV1.QUERY_WARE_DETAIL,
                NetRequestUtils.getPostParams(true)
                        .setParams("wareCode", "warranty")
                        .setParams("wareDetailCodes", new JSONArray(models)),
                new RawStringCallback() {

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // On failure, progress is hidden and error is set. wareActivityLiveData
                        // keeps its previous value.
                        hideProgress();
                        error().setValue(new Throwable(msg));
                    }

                    @Override
                    public void onSuccess(String response) {
                        hideProgress();
                        // The parsed result is cast to ArrayList, so the helper's list must be of
                        // that type.
                        final ArrayList<WareActivityDataBean> activityDataBeans = (ArrayList<WareActivityDataBean>) ServerRst
                                .makeListObjHasData(200, response, WareActivityDataBean.class).result;
                        wareActivityLiveData.setValue(WareUtil.assembleWareActivity(devices, repairs, activityDataBeans, null));
                    }
                });
    }
}
