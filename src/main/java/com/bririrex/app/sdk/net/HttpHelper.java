/*
 * Gives the SDK one entry point for HTTP calls and passes each GET, POST, PUT or DELETE, in async,
 * cellular and synchronous forms, to a pluggable IHttpProcessor. The lazily created singleton
 * starts with a DdpTransportProcessor, which init can replace at any time. Before delegating,
 * every method drops requests whose URL contains "market": async calls return without touching the
 * callback and synchronous ones return null, just as when no processor is set.
 */
package com.bririrex.app.sdk.net;

import com.bririrex.app.sdk.net.callback.BaseCallback;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.processor.DdpTransportProcessor;
import com.bririrex.app.sdk.utils.VLog;

public class HttpHelper implements IHttpProcessor {
    /**
     * Target of every call; while it is null, each method silently does nothing.
     */
    private IHttpProcessor httpProcessor;
    /**
     * volatile lets other threads see a fully built instance in the double-checked getInstance.
     */
    private static volatile HttpHelper instance;

    private HttpHelper() {
        init(new DdpTransportProcessor());
    }

    public static HttpHelper getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two racing
        // threads from each building a helper.
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    private boolean isMarketAndOverseas(String url) {
        // A case-sensitive substring test anywhere in the URL. For example, "/v1/market/list" and
        // "/supermarket" both match but "/Market" does not, and a null url throws
        // NullPointerException.
        if (url.contains("market")) {
            VLog.v("HttpHelper", "isMarketAndOverseas:" + url);
            return true;
        }
        return false;
    }

    public void init(IHttpProcessor process) {
        // Later calls use the new processor, and passing null makes them do nothing.
        this.httpProcessor = process;
    }

    @Override
    public void get(String host, String url, GetRequestParams params, BaseCallback callback) {
        // A filtered request never calls the callback, so the caller gets neither success nor
        // failure.
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.get(host, url, params, callback);
        }
    }

    @Override
    public void getCellular(String host, String url, GetRequestParams params, BaseCallback callback) {
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.getCellular(host, url, params, callback);
        }
    }

    @Override
    public void post(String host, String url, PostRequestParams params, BaseCallback callback) {
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.post(host, url, params, callback);
        }
    }

    @Override
    public void postCellular(String host, String url, PostRequestParams params, BaseCallback callback) {
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.postCellular(host, url, params, callback);
        }
    }

    @Override
    public void put(String host, String url, PostRequestParams params, BaseCallback callback) {
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.put(host, url, params, callback);
        }
    }

    @Override
    public void putCellular(String host, String url, PostRequestParams params, BaseCallback callback) {
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.putCellular(host, url, params, callback);
        }
    }

    @Override
    public void delete(String host, String url, boolean isAddPublicParams, BaseCallback callback) {
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.delete(host, url, isAddPublicParams, callback);
        }
    }

    @Override
    public void deleteCellular(String host, String url, boolean isAddPublicParams, BaseCallback callback) {
        if (isMarketAndOverseas(url)) {
            return;
        }
        if (httpProcessor != null) {
            httpProcessor.deleteCellular(host, url, isAddPublicParams, callback);
        }
    }

    @Override
    public <T> BaseResponse<T> getSyn(String host, String url, GetRequestParams params, Class<?>... resType) {
        if (isMarketAndOverseas(url)) {
            return null;
        }
        if (httpProcessor != null) {
            return httpProcessor.getSyn(host, url, params, resType);
        }
        return null;
    }

    @Override
    public <T> BaseResponse<T> postSyn(String host, String url, PostRequestParams params, Class<?>... resType) {
        if (isMarketAndOverseas(url)) {
            return null;
        }
        if (httpProcessor != null) {
            return httpProcessor.postSyn(host, url, params, resType);
        }
        return null;
    }

    @Override
    public <T> BaseResponse<T> putSyn(String host, String url, PostRequestParams params, Class<?>... resType) {
        if (isMarketAndOverseas(url)) {
            return null;
        }
        if (httpProcessor != null) {
            return httpProcessor.putSyn(host, url, params, resType);
        }
        return null;
    }

    @Override
    public <T> BaseResponse<T> deleteSyn(String host, String url, boolean isAddPublicParams, Class<?>... resType) {
        if (isMarketAndOverseas(url)) {
            return null;
        }
        if (httpProcessor != null) {
            return httpProcessor.deleteSyn(host, url, isAddPublicParams, resType);
        }
        return null;
    }

}
