/*
 * WebView client that routes link clicks. Non-http(s) URIs go to an ACTION_VIEW intent, main-frame
 * http(s) links are reloaded with a Referer header when one is set, and everything else loads
 * normally. Page start and finish events are passed on to an optional listener after the base
 * class runs.
 */
package com.bririrex.app.ui.widget;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面内跳转带上Referer，http(s)以外的链接交给系统处理，页面开始/结束通知监听
 */
public class VWebViewClient extends WebViewClient {

    public interface WebViewPageListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    private final WebViewPageListener listener;
    /**
     * Sent as the Referer header value; null turns header injection off.
     */
    private String refererHost;

    public VWebViewClient(WebViewPageListener listener) {
        this.listener = listener;
    }

    public void setRefererHost(String url) {
        this.refererHost = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            try {
                // If no activity handles the scheme, the exception is swallowed and the link still
                // counts as handled.
                view.getContext().startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
                // no app for this scheme
            }
            // Returning true stops the WebView from trying to load the URI itself.
            return true;
        }
        // Only main-frame navigations are reloaded with the header; subframe links fall through to
        // default loading.
        if (refererHost != null && request.isForMainFrame()) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", refererHost);
            view.loadUrl(uri.toString(), headers);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) listener.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) listener.onPageFinished(view, url);
    }
}
