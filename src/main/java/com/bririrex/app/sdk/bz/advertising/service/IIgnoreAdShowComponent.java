package com.bririrex.app.sdk.bz.advertising.service;

/**
 * 实现此接口的界面不显示回到前台时的广告
 */
public interface IIgnoreAdShowComponent {
}
