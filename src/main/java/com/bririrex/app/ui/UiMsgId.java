/*
 * Receives a message id and payload object forwarded by UiMsgHandler.
 */
package com.bririrex.app.ui;

/**
 * 可接收界面消息的页面
 */
public interface UiMsgId {
    void onMsg(int what, Object obj);
}
