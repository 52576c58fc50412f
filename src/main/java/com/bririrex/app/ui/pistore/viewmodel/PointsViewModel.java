/*
 * Fetches the user's point balance, paged point history, regular tasks and duration tasks from the
 * server, and submits finished tasks, publishing every result through LiveData for the UI. The
 * network callbacks use postValue, so results can arrive from background threads. taskList and
 * durationTaskList both feed pendingPoint, the sum of points still to be claimed. The two handlers
 * share taskPending and durationPending so that each can replace only its own part of that sum.
 * Submits look up the task in the last published list, so queryTask or queryDurationTask should
 * have delivered a list first if submitResult is to carry a task.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.amazonaws.com.google.gson.reflect.TypeToken;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.PointsRecordBean;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.JsonCallback;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.pistore.bean.DurationTaskBean;
import com.bririrex.app.ui.pistore.bean.TaskBean;
import com.bririrex.app.ui.pistore.constants.TaskCode;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsViewModel extends BaseViewModel {
    private static final String TAG = "PointsViewModel";

    /**
     * One shared helper sends every request in this class, each tagged with TAG.
     */
    private final HttpHelper httpHelper = HttpHelper.getInstance();

    public final MutableLiveData<List<DurationTaskBean>> durationTaskList = new MutableLiveData<>();

    public final MutableLiveData<List<TaskBean>> taskList = new MutableLiveData<>();

    /**
     * Total of claimable points. It is recomputed whenever either task list emits, but its sources
     * are attached only inside observePendingPoint.
     */
    public final MediatorLiveData<Integer> pendingPoint = new MediatorLiveData<>();
    public final MutableLiveData<TaskBean> submitResult = new MutableLiveData<>();
    /**
     * Set to true after every submit attempt, whether it succeeds or fails; nothing in this class
     * sets it back to false.
     */
    public boolean isNeedRefreshSubmitTask;
    /**
     * Next page of point records to request, counted from 1. A refresh resets it, and it advances
     * only after a page parses into a list.
     */
    private int pageNum = 1;
    /**
     * Share of the total last computed from taskList; the durationTaskList handler starts its sum
     * from this value.
     */
    private int taskPending;
    /**
     * Share of the total from duration tasks, kept so that a later taskList emission can add it
     * back without recomputing it.
     */
    private int durationPending;

    private final MutableLiveData<List<PointsRecordBean>> recordList = new MutableLiveData<>();
    public MutableLiveData<Integer> points = new MutableLiveData<>();

    public void observeDurationTaskList(LifecycleOwner lifecycleOwner, Observer<List<DurationTaskBean>> observer) {
        durationTaskList.observe(lifecycleOwner, observer);
    }

    public void observeModel(LifecycleOwner lifecycleOwner, Observer<List<PointsRecordBean>> observer) {
        recordList.observe(lifecycleOwner, observer);
    }

    /**
     * Removing both sources first lets this method run again with new lambdas, since
     * MediatorLiveData throws IllegalArgumentException if a source already added is added again
     * with a different observer.
     */
    public void observePendingPoint(LifecycleOwner lifecycleOwner, Observer<Integer> observer) {
        pendingPoint.removeSource(taskList);
        pendingPoint.removeSource(durationTaskList);
        pendingPoint.addSource(taskList, list -> {
            // A null or empty list leaves the previous total in place rather than dropping the
            // task share to zero.
            if (CollectionUtils.isNullOrEmpty(list)) {
                return;
            }
            // Starts from zero; the durationTaskList share is added when the total is set, so each
            // emission replaces only the taskList share.
            int pending = 0;
            for (TaskBean task : list) {
                final String code = task.getTaskCode();
                final int point = task.getPoints();
                final boolean done = task.isDone();
                // Codes not listed here add nothing. For example, a "101" task worth 5 points and
                // done 2 of 4 times adds 5 × (4 − 2) = 10.
                switch (code) {
                    case "1":
                        if (!done) {
                            pending += point;
                        }
                        break;
                    // "302" counts only if an earlier task in this list is already pending, so its
                    // result depends on list order.
                    case "302":
                        if (pending > 0) {
                            pending += point;
                        }
                        break;
                    case "101":
                        if (!done) {
                            pending += point * (task.getMaxTimes() - task.getTimes());
                        }
                        break;
                }
            }
            // The share is stored before the total is set, so the durationTaskList handler can
            // build on it.
            taskPending = pending;
            pendingPoint.setValue(pending + durationPending);
        });
        pendingPoint.addSource(durationTaskList, list -> {
            if (CollectionUtils.isNullOrEmpty(list)) {
                return;
            }
            // The sum starts from the task share so that the result is the full total; the
            // duration share is then recovered below by subtraction.
            int pending = taskPending;
            for (DurationTaskBean task : list) {
                final String code = task.getTaskCode();
                int point = 0;
                // A "252" task counts only once its left time reaches zero, a "251" task adds its
                // points on the same condition, and any other code adds 0. Example: taskPending
                // 10, a "251" task worth 5 with left time 0 and a "252" task worth 3 with left
                // time 40 give a total of 15 and a durationPending of 5.
                if ("252".equals(code)) {
                    if (task.getLeftTime() != 0) {
                        continue;
                    }
                    point = task.getPoints();
                } else {
                    if ("251".equals(code)) {
                        if (task.getLeftTime() == 0) {
                            point = task.getPoints();
                        }
                    }
                }
                pending += point;
            }
            durationPending = pending - taskPending;
            pendingPoint.setValue(pending);
        });
        pendingPoint.observe(lifecycleOwner, observer);
    }

    public void observeSubmitTask(LifecycleOwner lifecycleOwner, Observer<TaskBean> observer) {
        submitResult.observe(lifecycleOwner, observer);
    }

    public void observeTaskList(LifecycleOwner lifecycleOwner, Observer<List<TaskBean>> observer) {
        taskList.observe(lifecycleOwner, observer);
    }

    /**
     * Requests only codes "251" and "252", the two codes the pendingPoint handler scores.
     */
    public void queryDurationTask() {
        final PostRequestParams params = NetRequestUtils.getPostParams(true);
        params.setParams("taskCodes", new JSONArray(Arrays.asList("251", "252")));
        httpHelper.postCellular(TAG, ServerApiV1.QUERY_DURATION_TASK, params, new JsonCallback() {
            @Override
            public void onFailure(int code, String error) {
                // A failure publishes an empty list, which the pendingPoint handler ignores, so
                // the previous total stays.
                durationTaskList.postValue(new LinkedList<>());
            }

            @Override
            public void onSuccess(JSONObject data) {
                // A nonzero error_code publishes nothing, so observers keep the old list.
                // Otherwise the payload is a JSON string under error_info.data, which is parsed
                // into beans.
                if (data.optInt("error_code") == 0) {
                    final JSONObject errorInfo = data.optJSONObject("error_info");
                    final String json = errorInfo.optString("data");
                    if (!TextUtils.isEmpty(json)) {
                        List<DurationTaskBean> list = gson.fromJson(json, new TypeToken<ArrayList<DurationTaskBean>>() {
                        }.getType());
                        if (list != null) {
                            durationTaskList.postValue(list);
                        }
                    } else {
                        durationTaskList.postValue(new LinkedList<>());
                    }
                }
            }
        });
    }

    public void queryPoints() {
        final GetRequestParams params = NetRequestUtils.getGetParams(true);
        // A failure and a missing "points" field both publish 0, while a nonzero error_code
        // publishes nothing.
        httpHelper.getCellular(TAG, ServerApiV1.QUERY_USER_POINTS, params, new JsonCallback() {
            @Override
            public void onFailure(int code, String error) {
                points.postValue(0);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (data.optInt("error_code") == 0) {
                    final JSONObject errorInfo = data.optJSONObject("error_info");
                    if (errorInfo != null && errorInfo.has("points")) {
                        points.postValue(errorInfo.optInt("points", 0));
                    } else {
                        points.postValue(0);
                    }
                }
            }
        });
    }

    /**
     * With isRefresh the request starts again at page 1; otherwise it asks for the page after the
     * last one that parsed, 10 records per page. Example: after two successful loads pageNum is 3,
     * and a failed load leaves it at 3, so the next call asks for the same page.
     */
    public void queryPointsRecord(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 1;
        }
        final PostRequestParams params = NetRequestUtils.getPostParams(true);
        params.setParams("pageNum", pageNum);
        params.setParams("pageSize", 10);
        httpHelper.post(TAG, ServerApiV1.QUERY_USER_POINTS_RECORD, params, new JsonCallback() {

            @Override
            public void onFailure(int code, String error) {
                // A failure publishes an empty list, the same value published for a page with no
                // data.
                recordList.postValue(new LinkedList<>());
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (data.optInt("error_code") == 0) {
                    final JSONObject errorInfo = data.optJSONObject("error_info");
                    final String json = errorInfo.optString("data", "");
                    if (!TextUtils.isEmpty(json)) {
                        List<PointsRecordBean> list = gson.fromJson(json, new TypeToken<ArrayList<PointsRecordBean>>() {
                        }.getType());
                        if (list != null) {
                            pageNum++;
                            recordList.postValue(list);
                        }
                    } else {
                        recordList.postValue(new LinkedList<>());
                    }
                }
            }
        });
    }

    public void queryTask() {
        final GetRequestParams params = NetRequestUtils.getGetParams(true);
        httpHelper.getCellular(TAG, ServerApiV1.QUERY_USER_TASK_NEW, params, new JsonCallback() {
            @Override
            public void onFailure(int code, String error) {
                // Of the queries here, only this one also shows a network error toast on failure.
                taskList.postValue(new LinkedList<>());
                VToast.makeLong(R.string.svr_network_err);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (data.optInt("error_code") == 0) {
                    final JSONObject errorInfo = data.optJSONObject("error_info");
                    final String json = errorInfo.optString("data");
                    if (!TextUtils.isEmpty(json)) {
                        List<TaskBean> list = gson.fromJson(json, new TypeToken<ArrayList<TaskBean>>() {
                        }.getType());
                        if (list != null) {
                            taskList.postValue(list);
                        }
                    } else {
                        taskList.postValue(new LinkedList<>());
                    }
                }
            }
        });
    }

    public void submitDurationTask(@TaskCode String taskCode) {
        final PostRequestParams params = NetRequestUtils.getPostParams(true);
        params.setParams("taskCode", taskCode);
        httpHelper.post(TAG, ServerApiV1.SUBMIT_DURATION_TASK, params, new JsonCallback() {
            @Override
            public void onFailure(int code, String error) {
                isNeedRefreshSubmitTask = true;
                submitResult.postValue(null);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The result is built from the cached duration task, carrying only its code and
                // points. It stays null if that code is not in the current list.
                TaskBean result = null;
                final DurationTaskBean task = CollectionUtils.findOrNull(durationTaskList.getValue(), durationTask -> durationTask.getTaskCode().equals(taskCode));
                if (task != null) {
                    result = new TaskBean();
                    result.setTaskCode(taskCode);
                    result.setPoints(task.getPoints());
                }
                // The flag is set before posting, so an observer that receives the result already
                // sees it as true.
                isNeedRefreshSubmitTask = true;
                // Null means the request failed or the code was not found in the cached list.
                submitResult.postValue(data.optInt("error_code") == 0 ? result : null);
            }
        });
    }

    public void submitTask(@TaskCode String taskCode) {
        final PostRequestParams params = NetRequestUtils.getPostParams(true);
        params.setParams("taskCode", taskCode);
        httpHelper.post(TAG, ServerApiV1.SUBMIT_TASK, params, new JsonCallback() {
            @Override
            public void onFailure(int code, String error) {
                isNeedRefreshSubmitTask = true;
                submitResult.postValue(null);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // On success the result is the TaskBean held in the current taskList value, or
                // null if no entry has this code.
                final TaskBean task = CollectionUtils.findOrNull(taskList.getValue(), taskBean -> taskBean.getTaskCode().equals(taskCode));
                isNeedRefreshSubmitTask = true;
                submitResult.postValue(data.optInt("error_code") == 0 ? task : null);
            }
        });
    }

}
