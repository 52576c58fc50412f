/*
 * Backs a feedback submission screen: it publishes the devices to choose from, the feedback type
 * groups fetched from the feedback service, and a signal that a submission succeeded.
 * loadDeviceData builds its list at once and preselects the first device. loadFeedbackTypeData
 * fetches through AsyncUtils.execute, whose second lambda receives the first one's result, with a
 * progress indicator shown around the fetch. sendContent collects the chosen type ids, then either
 * uploads logs together with the feedback or sends the text alone. Both paths show a result
 * message and fire finishLiveData on success.
 */
package com.bririrex.app.ui.feedback.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackTypeGroup;
import com.bririrex.app.sdk.bz.feedback.service.FeedBackService;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.common.SelectItem;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackSubmitViewModel extends BaseViewModel {
    private static final String TAG = "FeedbackSubmitViewModel";
    private final DeviceService deviceService;
    private final FeedBackService fbServer;
    private final AccountService accountService;

    private final MutableLiveData<List<SelectItem<Device>>> deviceLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<FeedbackTypeGroup>> feedbackTypeLiveData = new MutableLiveData<>();
    /**
     * Carries no data; a new Object is set on each success, so observers see every success as a
     * fresh change.
     */
    private final MutableLiveData<Object> finishLiveData = new MutableLiveData<>();


    public FeedbackSubmitViewModel() {
        this.deviceService = AppLib.getInstance().devMgr;
        this.fbServer = AppLib.getInstance().fbserver;
        this.accountService = AppLib.getInstance().userMgr;
    }

    public LiveData<List<SelectItem<Device>>> deviceLiveData() {
        return deviceLiveData;
    }

    public LiveData<List<FeedbackTypeGroup>> feedbackTypeLiveData() {
        return feedbackTypeLiveData;
    }

    /**
     * Unlike the other two getters, this returns the mutable type, so callers can also set it.
     */
    public MutableLiveData<Object> getFinishLiveData() {
        return finishLiveData;
    }

    public void loadDeviceData() {
        List<Device> devices = deviceService.getFilterPostDeviceList();
        List<SelectItem<Device>> list = new ArrayList<>();
        for (Device device : devices) {
            list.add(SelectItem.create(device, false));
        }
        // The first device is checked by default; with no devices the list stays empty and nothing
        // is selected.
        if (!list.isEmpty()) {
            list.get(0).setCheck(true);
        }
        deviceLiveData.setValue(list);
    }

    public void loadFeedbackTypeData() {
        showProgress();
        AsyncUtils.execute(() -> {
            List<FeedbackTypeGroup> typeGroups = fbServer.loadFeedbackTypeData();
            // A null result becomes an empty list, so the callback can call isEmpty and observers
            // never receive null.
            if (typeGroups == null) {
                typeGroups = Collections.emptyList();
            }
            return typeGroups;
        }, typeGroups -> {
            if (typeGroups.isEmpty()) {
                VLog.d(TAG, "loadFeedbackTypeData isEmpty");
            }
            feedbackTypeLiveData.setValue(typeGroups);
            hideProgress();
        });
    }

    public void sendContent(Device selectDev, List<FeedbackTypeGroup.FeedbackType> types, String opinion, boolean logChecked) {
        List<Integer> ids = new ArrayList<>();
        // Only the numeric type of each selected entry is sent, in the same order; an empty types
        // list gives an empty id list.
        for (int i = 0; i < types.size(); i++) {
            ids.add(types.get(i).getType());
        }
        // Logs are attached only when a user is signed in; otherwise logChecked is ignored and the
        // text-only path runs.
        if (accountService.getUser() != null && logChecked) {
            fbServer.submitLogFile(selectDev, ids, opinion,new ISvrUploadListener<Void>() {
                @Override
                public void onStart(Void aVoid) {
                    showProgressWithMessage(R.string.user_feedback_submitting);
                }

                @Override
                public void onUploadSize(Void aVoid) {

                }

                @Override
                public void onFinish(Void aVoid) {
                    hideProgressWithMessage();
                    postMessage(R.string.user_feedback_ok);
                    // Uses postValue rather than setValue, so the signal works whichever thread
                    // invokes onFinish.
                    finishLiveData.postValue(new Object());
                }

                @Override
                public void onUpError(Void aVoid, Exception e) {
                    // On error the screen stays open; only the failure message is shown.
                    hideProgressWithMessage();
                    postMessage(R.string.user_feedback_failed);
                }
            });
        } else {
            submitFeedback(selectDev, ids, opinion);
        }
    }

    private void submitFeedback(Device device, List<Integer> ids, String opinion) {
        showProgressWithMessage(R.string.user_feedback_submitting);
        AsyncUtils.execute(()->{
           return fbServer.submitFeedback(opinion, ids, device);
        },errorCode -> {
            hideProgressWithMessage();
            // Zero from submitFeedback means success; any other code shows the failure message and
            // leaves the screen open.
            if(errorCode==0) {
                postMessage(R.string.user_feedback_ok);
                finishLiveData.setValue(new Object());
            }else{
                postMessage(R.string.user_feedback_failed);
            }
        });
    }
}
