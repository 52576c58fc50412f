/*
 * Subclass that opens its connections on a cellular network with internet capability when one is
 * found. The factories return this type, so the chained API is unchanged.
 */
package com.bririrex.app.sdk.transport.impl.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.bririrex.app.VApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 走能上外网的网络(连着摄像头wifi时走移动数据)的HttpRequest
 */
public class HttpRequestInternet extends HttpRequest {

    protected HttpRequestInternet(String url, String method) {
        super(url, method);
    }

    public static HttpRequestInternet get(String url) {
        return new HttpRequestInternet(url, "GET");
    }

    public static HttpRequestInternet post(String url) {
        return new HttpRequestInternet(url, "POST");
    }

    public static HttpRequestInternet put(String url) {
        return new HttpRequestInternet(url, "PUT");
    }

    public static HttpRequestInternet delete(String url) {
        return new HttpRequestInternet(url, "DELETE");
    }

    @Override
    protected HttpURLConnection openConnection(URL u) throws IOException {
        // Without an application or a ConnectivityManager, the cellular search is skipped and the
        // default route is used.
        ConnectivityManager cm = VApplication.getApplication() == null ? null
                : (ConnectivityManager) VApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Takes the first cellular network with INTERNET capability. If opening on it fails,
            // the loop stops and falls back to the default route instead of trying further
            // networks.
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    try {
                        return (HttpURLConnection) network.openConnection(u);
                    } catch (IOException | RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return super.openConnection(u);
    }
}
