/*
 * Checked exception that carries only a message.
 */
package com.bririrex.app.sdk.player;

/**
 * 当前播放器不支持该视频
 */
public class UnsupportPlayerException extends Exception {
    public UnsupportPlayerException(String msg) {
        super(msg);
    }
}
