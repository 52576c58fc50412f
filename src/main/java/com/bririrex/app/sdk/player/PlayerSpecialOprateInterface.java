/*
 * Declares one callback, singleFilePlayEnd, for players that join several files into one playback.
 */
package com.bririrex.app.sdk.player;

/**
 * 多个文件拼接播放的播放器: 一个文件播完时接着播下一个
 */
public interface PlayerSpecialOprateInterface {
    void singleFilePlayEnd();
}
