/*
 * A plain holder for one third-party ad slot: position, ad type and frequency.
 */
package com.bririrex.app.sdk.bz.advertising.model;

/**
 * 第三方广告位配置；frequency为展示间隔(分钟)
 */
public class ThirdAdvertising {
    public int position;
    public int type;
    public int frequency;
}
