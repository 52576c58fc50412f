/*
 * Single shared factory whose splash and banner calls both return a NoAdHandler for the given
 * container, whatever platform is passed. A NoAdHandler never loads anything. Each load or
 * setAdListener call posts a failure to the main thread. When it runs, that post calls onLoadFail
 * if a listener is set, and hides the container if none is. onDestroy marks the handler destroyed
 * and drops its listener, so posts still queued then do nothing.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.bz.advertising.service.ADHandler;
import com.bririrex.app.sdk.bz.advertising.service.DDPaiADListener;

/**
 * 第三方广告位的创建入口。本版本不集成第三方广告SDK：开屏广告立即回报加载失败（走无广告流程），
 * 横幅广告位隐藏。
 */
public class ThirdADFactoryProxy {
    private static final ThirdADFactoryProxy instance = new ThirdADFactoryProxy();
    /**
     * Main-looper handler shared by every NoAdHandler, so the failure callbacks and the visibility
     * change run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ThirdADFactoryProxy getInstance() {
        return instance;
    }

    /**
     * @param platform 广告平台编号
     */
    public ADHandler createSplash(int platform, Activity activity, ViewGroup container) {
        return new NoAdHandler(container);
    }

    public ADHandler createBanner(int platform, Activity activity, ViewGroup container) {
        return new NoAdHandler(container);
    }

    private class NoAdHandler implements ADHandler {
        private final ViewGroup container;
        private DDPaiADListener listener;
        private boolean destroyed;

        NoAdHandler(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void load() {
            fail();
        }

        @Override
        public void setAdListener(DDPaiADListener listener) {
            this.listener = listener;
            fail();
        }

        @Override
        public void onDestroy() {
            destroyed = true;
            listener = null;
        }

        private void fail() {
            handler.post(() -> {
                // These checks run when the post executes, not when fail is called, so a later
                // setAdListener or onDestroy decides the outcome.
                if (destroyed) return;
                if (container != null && listener == null) {
                    container.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onLoadFail();
                }
            });
        }
    }
}
