/*
 * Used through Observable.compose, it moves subscription work to the RxJava IO scheduler and
 * delivers emissions on the Android main thread. Raw types let any element type pass through.
 */
package com.bririrex.app.sdk.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 在IO线程上执行, 在主线程上收结果. 不限定上下游的类型参数(原始类型), 供
 * 结果类型由后续订阅者决定的链使用.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class IoMainScheduler<T> implements ObservableTransformer {
    @Override
    public ObservableSource apply(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
