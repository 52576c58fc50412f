/*
 * Hosts a WebView with JavaScript and DOM storage enabled. A tab that is never shown never fetches
 * the page. While the tab is showing, back presses step through the page history, and the WebView
 * is destroyed together with the view.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cam.ddpai_overseas.R;

/**
 * The store tab of the brand edition that has no community: the online store's page, loaded
 * when the tab is first shown.
 */
public class FanttikShopFragment extends AbsTabFragment {
    private WebView webView;
    private boolean loaded;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Reset with every new view, so a recreated WebView loads the page again the next time the
        // tab appears.
        loaded = false;
        setRootView(webView);
        return webView;
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {
        isShowing = isAppear;
        if (isAppear && webView != null && !loaded) {
            loaded = true;
            webView.loadUrl(getStrings(R.string.ddp_youzan_url));
        }
    }

    @Override
    public boolean onBack() {
        // Back is consumed only while this tab is showing and the page has history. Returning
        // false lets the host handle it.
        if (webView != null && isShowing && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.sliderbar_lab_store);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
