/*
 * The lifecycle of one ad slot: loading, a listener for its callbacks, and release.
 */
package com.bririrex.app.sdk.bz.advertising.service;

/**
 * 一个广告位的加载与释放
 */
public interface ADHandler {
    void load();

    void setAdListener(DDPaiADListener listener);

    void onDestroy();
}
