/*
 * Callbacks that an ad slot reports back: closed, or failed to load.
 */
package com.bririrex.app.sdk.bz.advertising.service;

/**
 * 广告展示回调
 */
public interface DDPaiADListener {
    void onClose();

    void onLoadFail();
}
