package com.bririrex.app.ui.onroad.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jeremyliao.liveeventbus.core.Observable;

/**
 * Wrappers around LiveEventBus keyed by event name. Observers are bound to the owner's lifecycle.
 */
public class LiveEventBusUtils {

    /**
     * 注册事件
     *
     * @param observer 注册类
     * @param onEvent 事件名称
     * @param observe 观察者
     */
    public static void observe(LifecycleOwner observer, String onEvent, @NonNull Observer<Object> observe) {
        // Untyped channel. Events sent through post() arrive here with a null value.
        Observable<Object> objectObservable = LiveEventBus.get(onEvent);
        // 先移除再注册，避免重复注册同一观察者
        objectObservable.removeObserver(observe);
        objectObservable.observe(observer, observe);
    }

    /**
     * 注册事件
     *
     * @param observer   注册类
     * @param onEvent    事件名称
     * @param eventClass 事件传递的类
     * @param observe    观察者
     */
    public static <T> void observeEvent(LifecycleOwner observer, String onEvent, Class<T> eventClass, @NonNull Observer<T> observe) {
        Observable<T> tObservable = LiveEventBus.get(onEvent, eventClass);
        // 先移除再注册，避免重复注册同一观察者
        tObservable.removeObserver(observe);
        tObservable.observe(observer, observe);
    }

    /**
     * 注册可变事件(以int类型传递)
     *
     * @param observer 注册类
     * @param onEvent  事件名称
     * @param observe  观察者
     */
    public static void observeInt(LifecycleOwner observer, String onEvent, @NonNull Observer<Integer> observe) {
        Observable<Integer> iObservable = LiveEventBus.get(onEvent, Integer.class);
        // 先移除再注册，避免重复注册同一观察者
        iObservable.removeObserver(observe);
        iObservable.observe(observer, observe);
    }

    /**
     * 发送Event
     *
     * @param onEvent 事件名称
     */
    public static void post(String onEvent) {
        // The payload is always null, so observers of such events must ignore the value.
        LiveEventBus.get(onEvent).post(null);
    }

    /**
     * 发送Event
     *
     * @param onEvent 事件名称
     * @param clazz   事件传递的类
     * @param message 消息体
     */
    public static <T> void postEvent(String onEvent, Class<T> clazz, T message) {
        LiveEventBus.get(onEvent, clazz).post(message);
    }

    /**
     * 发送可变参数Event
     *
     * @param onEvent 事件名称
     * @param message 消息体
     */
    public static void postInt(String onEvent, Integer message) {
        // A null message is passed through as is; observeInt observers must handle null.
        LiveEventBus.get(onEvent, Integer.class).post(message);
    }

}
