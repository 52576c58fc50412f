/*
 * Observer for service messages: each call gets a message code and a payload object.
 */
package com.bririrex.app.sdk.framework;

/**
 * 服务消息的观察者; 在发出消息的线程上回调
 */
public interface IMsgObserver {
    boolean msgArrival(int what, Object obj);
}
