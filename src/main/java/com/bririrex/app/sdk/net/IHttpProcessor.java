/*
 * Contract for cloud HTTP calls in four verbs: GET, POST, PUT and DELETE. Each verb has an
 * asynchronous form and a cellular asynchronous form, and each also has a blocking form that
 * returns a BaseResponse, typed by the resType classes, instead of calling back. Every request
 * takes a taskId.
 */
package com.bririrex.app.sdk.net;

import com.bririrex.app.sdk.net.callback.BaseCallback;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.params.PostRequestParams;

/**
 * 云端HTTP请求. 异步方法经BaseCallback回报, *Syn在调用线程上阻塞并返回结果;
 * *Cellular走能上外网的网络(连着摄像头wifi时为移动数据).
 */
public interface IHttpProcessor {
    void get(String taskId, String url, GetRequestParams params, BaseCallback callback);

    void getCellular(String taskId, String url, GetRequestParams params, BaseCallback callback);

    void post(String taskId, String url, PostRequestParams params, BaseCallback callback);

    void postCellular(String taskId, String url, PostRequestParams params, BaseCallback callback);

    void put(String taskId, String url, PostRequestParams params, BaseCallback callback);

    void putCellular(String taskId, String url, PostRequestParams params, BaseCallback callback);

    /**
     * DELETE has no parameter object to carry the Cookie entry that NetRequestUtils adds, so the
     * delete forms take a useCookie flag instead.
     */
    void delete(String taskId, String url, boolean useCookie, BaseCallback callback);

    void deleteCellular(String taskId, String url, boolean useCookie, BaseCallback callback);

    <T> BaseResponse<T> getSyn(String taskId, String url, GetRequestParams params, Class<?>... resType);

    <T> BaseResponse<T> postSyn(String taskId, String url, PostRequestParams params, Class<?>... resType);

    <T> BaseResponse<T> putSyn(String taskId, String url, PostRequestParams params, Class<?>... resType);

    <T> BaseResponse<T> deleteSyn(String taskId, String url, boolean useCookie, Class<?>... resType);
}
