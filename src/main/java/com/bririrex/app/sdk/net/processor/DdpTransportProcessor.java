/*
 * Sends JSON HTTP requests and turns the replies into either callback events or BaseResponse
 * objects. The callback methods are get, post, put and delete, plus Cellular twins that use
 * HttpRequestInternet instead of HttpRequest. They attach a Cookie header when one is supplied
 * and, inside a started VRunnable, send a 200 body to callback.parseResponse, other statuses to
 * postFailure with a code from ServerUtils.handleErrRsp, and exceptions to postNetworkError. The
 * *Syn methods return on the calling thread through executeResponse, which also checks
 * handleErrRsp and parses the body with Gson into a BaseResponse typed by their Class arguments.
 */
package com.bririrex.app.sdk.net.processor;

import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.IHttpProcessor;
import com.bririrex.app.sdk.net.ParameterizedTypeImpl;
import com.bririrex.app.sdk.net.callback.BaseCallback;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.impl.http.HttpRequestInternet;
import com.bririrex.app.sdk.utils.GsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

public class DdpTransportProcessor implements IHttpProcessor {

    @Override
    public void post(final String taskId, final String url, PostRequestParams mParams, final BaseCallback callback) {
        // The worker edits and sends this new PostRequestParams filled from mParams, and no call
        // below touches mParams itself, unlike postSyn.
        final PostRequestParams params = new PostRequestParams();
        params.copy(mParams);
        // Everything after this runs in vrun of a VRunnable started at the end; the method returns
        // nothing, and results reach the caller only through callback.
        new VRunnable("DdpProcessorPost") {
            @Override
            public void vrun() {
                HttpRequest request = HttpRequest
                        .post(url);
                request.contentType("application/json");
                // A missing or empty Cookie param sends no Cookie header; any other value is used
                // as the header value.
                String cookie = params.optString("Cookie", "");
                if (!cookie.isEmpty()) {
                    request.header("Cookie", cookie);
                    VLog.d(taskId, "Cookie set");
                }
                // Removed after the header is set but before send and logging, so neither the JSON
                // body nor the logged params contain the Cookie entry.
                params.remove("Cookie");

                try {
                    request.send(params.toString());
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();

                    // The log holds the full reply body and the params as they were sent.
                    VLog.d(taskId, String
                            .format("url:%s | param:%s | rsp:%s | rbody:%s", url, params.toString(), rspCode,
                                    rspBody));
                    // Only status 200 counts as success: the raw body goes to parseResponse, which
                    // is called directly from vrun rather than posted, so the callback decides how
                    // to parse and which post* method to use.
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        // For any other status, handleErrRsp turns the body into an int code and
                        // postFailure pairs it with the HTTP status message; for example, a 404
                        // reply yields postFailure(handleErrRsp(body), message).
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void postCellular(final String taskId, final String url, PostRequestParams mParams, final BaseCallback callback) {
        final PostRequestParams params = new PostRequestParams();
        params.copy(mParams);
        new VRunnable("DdpProcessorPost") {
            @Override
            public void vrun() {
                // Same steps as post, except that HttpRequestInternet builds the request instead
                // of HttpRequest; the VRunnable label is also DdpProcessorPost.
                HttpRequestInternet request = HttpRequestInternet
                        .post(url);
                request.contentType("application/json");
                String cookie = params.optString("Cookie", "");
                if (!cookie.isEmpty()) {
                    request.header("Cookie", cookie);
                    VLog.d(taskId, "Cookie set");
                }
                params.remove("Cookie");

                try {
                    request.send(params.toString());
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();

                    VLog.d(taskId, String
                            .format("url:%s | param:%s | rsp:%s | rbody:%s", url, params.toString(), rspCode,
                                    rspBody));
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void put(final String taskId, final String url, PostRequestParams mParams, final BaseCallback callback) {
        final PostRequestParams params = new PostRequestParams();
        params.copy(mParams);
        new VRunnable("DdpProcessorPost") {
            @Override
            public void vrun() {
                // PUT with the same JSON body, Cookie handling and status rules as post; its
                // VRunnable is also labelled DdpProcessorPost.
                HttpRequest request = HttpRequest
                        .put(url);
                request.contentType("application/json");
                String cookie = params.optString("Cookie", "");
                if (!cookie.isEmpty()) {
                    request.header("Cookie", cookie);
                    VLog.d(taskId, "Cookie set");
                }
                params.remove("Cookie");

                try {
                    request.send(params.toString());
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();

                    VLog.d(taskId, String
                            .format("url:%s | param:%s | rsp:%s | rbody:%s", url, params.toString(), rspCode,
                                    rspBody));
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void putCellular(final String taskId, final String url, PostRequestParams mParams, final BaseCallback callback) {
        final PostRequestParams params = new PostRequestParams();
        params.copy(mParams);
        new VRunnable("DdpProcessorPost") {
            @Override
            public void vrun() {
                // PUT through HttpRequestInternet, otherwise the same as put.
                HttpRequestInternet request = HttpRequestInternet
                        .put(url);
                request.contentType("application/json");
                String cookie = params.optString("Cookie", "");
                if (!cookie.isEmpty()) {
                    request.header("Cookie", cookie);
                    VLog.d(taskId, "Cookie set");
                }
                params.remove("Cookie");

                try {
                    request.send(params.toString());
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();

                    VLog.d(taskId, String
                            .format("url:%s | param:%s | rsp:%s | rbody:%s", url, params.toString(), rspCode,
                                    rspBody));
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void delete(final String taskId, final String url, final boolean useCookie, final BaseCallback callback) {
        new VRunnable("DdpProcessorDelete") {
            @Override
            public void vrun() {
                // There is no params object here: when useCookie is true the header comes straight
                // from userMgr.cookie, read at the time vrun runs, and no body is written before
                // the reply is read.
                HttpRequest request = HttpRequest.delete(url);
                request.contentType("application/json");
                if (useCookie) {
                    request.header("Cookie", AppLib.getInstance().userMgr.cookie);
                }

                try {
                    // Nothing is sent first, so reading code() is the first step that touches the
                    // reply; the log below has no param field.
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();

                    VLog.d(taskId, String
                            .format("url:%s | rsp:%s | rbody:%s", url, rspCode, rspBody));
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void deleteCellular(final String taskId, final String url, final boolean useCookie, final BaseCallback callback) {
        new VRunnable("DdpProcessorDelete") {
            @Override
            public void vrun() {
                // HttpRequestInternet version of delete, with the same cookie and status rules.
                HttpRequestInternet request = HttpRequestInternet.delete(url);
                request.contentType("application/json");
                if (useCookie) {
                    request.header("Cookie", AppLib.getInstance().userMgr.cookie);
                }

                try {
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();

                    VLog.d(taskId, String
                            .format("url:%s | rsp:%s | rbody:%s", url, rspCode, rspBody));
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public <T> BaseResponse<T> postSyn(String taskId, String url, PostRequestParams params, Class<?>... tClass) {
        // Runs on the caller's thread and returns the BaseResponse instead of using a callback;
        // here Cookie is removed from the caller's own params object, so reusing that object later
        // sends no Cookie.
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");

        String cookie = params.optString("Cookie", "");
        if (!cookie.isEmpty()) {
            request.header("Cookie", cookie);
        }
        params.remove("Cookie");

        return executeResponse(taskId, url, request, params.toString(), tClass);
    }

    @Override
    public <T> BaseResponse<T> putSyn(String taskId, String url, PostRequestParams params, Class<?>... tClass) {
        // Same as postSyn but with PUT, for which executeResponse also sends a body.
        HttpRequest request = HttpRequest.put(url);
        request.contentType("application/json");

        String cookie = params.optString("Cookie", "");
        if (!cookie.isEmpty()) {
            request.header("Cookie", cookie);
        }
        params.remove("Cookie");

        return executeResponse(taskId, url, request, params.toString(), tClass);
    }

    @Override
    public <T> BaseResponse<T> deleteSyn(String taskId, String url, boolean useCookie, Class<?>... tClass) {
        HttpRequest request = HttpRequest.delete(url);
        request.contentType("application/json");

        if (useCookie) {
            request.header("Cookie", AppLib.getInstance().userMgr.cookie);
        }

        // The empty body is never written, because executeResponse only calls send for POST and
        // PUT.
        return executeResponse(taskId, url, request, "", tClass);
    }

    @Override
    public <T> BaseResponse<T> getSyn(String taskId, String url, GetRequestParams params, Class<?>... tClass) {
        // The query string is built from getPureParams(params), while Cookie is read from the
        // original params below, so a Cookie entry sets the header whatever that filtering does.
        GetRequestParams pureParams = NetRequestUtils.getPureParams(params);
        HttpRequest request = HttpRequest
                .get(NetRequestUtils.genGetUrlWithParams(url, pureParams));
        request.contentType("application/json");

        String cookie = params.getParamsOrDefault("Cookie", "");
        if (!cookie.isEmpty()) {
            request.header("Cookie", cookie);
        }

        // Passes the base url for logging, so the log leaves out the query string.
        return executeResponse(taskId, url, request, "", tClass);
    }

    /**
     * Shared core of the *Syn methods; it never throws, because every exception, whether from the
     * transport or from Gson, becomes a BaseResponse with errorCode -3 and the throwable attached.
     */
    private <T> BaseResponse<T> executeResponse(String taskId, String url, HttpRequest request, String param, Class<?>... tClass) {
        BaseResponse<T> response;
        try {
            String method = request.method();
            // The request's own method decides whether param is written, so GET and DELETE callers
            // can pass an empty string.
            if (Objects.equals(method, "POST") || Objects.equals(method, "PUT")) {
                request.send(param);
            }
            int rspCode = request.code();
            String rspBody = request.body();
            String rspMsg = request.message();

            VLog.d(taskId, String
                    .format("url:%s | param:%s | rsp:%s | rbody:%s", url, param, rspCode,
                            rspBody));
            // handleErrRsp runs on every reply, and success needs both status 200 and a result of
            // 0; a 200 whose body yields a non-zero result goes to the error branch with that
            // code.
            int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
            if (rspCode == 200 && handleErrRsp == 0) {
                // tClass picks the Gson target: an empty tClass gives BaseResponse<Object>,
                // {List.class, Foo.class} gives BaseResponse<List<Foo>> with the element type
                // taken from tClass[1], and {Foo.class} gives BaseResponse<Foo>.
                if (tClass.length <= 0) {
                    return fromJsonObject(rspBody, Object.class);
                } else if (List.class.isAssignableFrom(tClass[0])) {
                    if (tClass.length < 2) {
                        VLog.e(taskId, "Class<?>... tClass的长度小于2");
                    }
                    return fromJsonArray(rspBody, tClass[1]);
                } else {
                    return fromJsonObject(rspBody, tClass[0]);
                }
            } else {
                response = new BaseResponse<>();
                // errorCode is the handleErrRsp result even when the status is not 200, so it can
                // be 0 here when handleErrRsp returns 0 for that body.
                response.errorCode = handleErrRsp;
                // The body is used as the message when it is non-empty; only a null or empty body
                // falls back to the HTTP status message.
                response.message = TextUtils.isEmpty(rspBody) ? rspMsg : rspBody;
                return response;
            }
        } catch (Exception e) {
            // VLog.e gets the exception itself; the same -3 code covers connection failures and
            // bad JSON alike, and only throwable tells them apart.
            VLog.e(taskId, e);
            response = new BaseResponse<>();
            response.errorCode = -3;
            response.throwable = e;
            return response;
        }
    }

    /**
     * Gson needs the full generic type, so this builds BaseResponse<List<cls>> by hand; T is
     * unchecked and must match cls wherever the result is used.
     */
    public static <T> BaseResponse<T> fromJsonArray(String json, Class<?> cls) {
        Type type = new ParameterizedTypeImpl(BaseResponse.class,
                new Type[]{new ParameterizedTypeImpl(List.class, new Class[]{cls})});
        return GsonUtils.getGson().fromJson(json, type);
    }

    public static <T> BaseResponse<T> fromJsonObject(String json, Class<?> cls) {
        // Single-object form, where the runtime type is BaseResponse<cls>.
        Type type = new ParameterizedTypeImpl(BaseResponse.class, new Type[]{cls});
        return GsonUtils.getGson().fromJson(json, type);
    }

    @Override
    public void get(final String taskId, final String url, GetRequestParams mParams, final BaseCallback callback) {
        // Unlike the POST and PUT methods, mParams is not copied here; it is read inside vrun,
        // both for the filtered query and for the Cookie.
        new VRunnable("DdpProcessorGet") {
            @Override
            public void vrun() {
                GetRequestParams params = NetRequestUtils.getPureParams(mParams);
                HttpRequest request = HttpRequest
                        .get(NetRequestUtils.genGetUrlWithParams(url, params));
                request.contentType("application/json");

                // Cookie comes from the unfiltered mParams, as in getSyn.
                String cookie = mParams.getParamsOrDefault("Cookie", "");
                if (!cookie.isEmpty()) {
                    request.header("Cookie", cookie);
                }

                try {
                    // No body is written for GET; from code() onward the flow matches delete.
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();
                    VLog.d(taskId, String
                            .format("url:%s | rsp:%s | rbody:%s", url, rspCode, rspBody));
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void getCellular(final String taskId, final String url, GetRequestParams mParams, final BaseCallback callback) {
        new VRunnable("DdpProcessorGet") {
            @Override
            public void vrun() {
                // Same as get, except that the request goes through HttpRequestInternet and the
                // full URL is kept in requestUrl.
                GetRequestParams params = NetRequestUtils.getPureParams(mParams);
                String requestUrl = NetRequestUtils.genGetUrlWithParams(url, params);
                HttpRequestInternet request = HttpRequestInternet
                        .get(requestUrl);
                request.contentType("application/json");

                String cookie = mParams.getParamsOrDefault("Cookie", "");
                if (!cookie.isEmpty()) {
                    request.header("Cookie", cookie);
                }

                try {
                    int rspCode = request.code();
                    String rspBody = request.body();
                    String rspMsg = request.message();
                    // The log shows the full requestUrl with its query, while the network error
                    // below still reports only the base url.
                    VLog.d(taskId, String
                            .format("url:%s | rsp:%s | rbody:%s", requestUrl, rspCode, rspBody));
                    if (rspCode == 200) {
                        callback.parseResponse(rspBody);
                    } else {
                        int handleErrRsp = ServerUtils.handleErrRsp(rspBody);
                        callback.postFailure(handleErrRsp, rspMsg);
                    }
                } catch (Exception e) {
                    callback.postNetworkError("url:" + url + "  " + e.getMessage());
                }
            }
        }.start();
    }
}
