/*
 * Immutable wrapper pairing a state code with data and an optional error. The constructor is
 * private, so instances come only from the static factories. Only error sets throwable, and any
 * factory accepts data, such as earlier items while loading.
 */
package com.bririrex.app.sdk.common.bean;

/**
 * 界面数据与状态: 1 加载中, 2 成功, 3 成功且没有更多数据, 4 成功且还有更多数据, 5 失败
 */
public class UIResource<T> {
    public static final int LOADING = 1;
    public static final int SUCCESS = 2;
    /**
     * SUCCESS_NO_MORE marks the last page and SUCCESS_HAS_MORE a page with more to fetch. Plain
     * SUCCESS says neither.
     */
    public static final int SUCCESS_NO_MORE = 3;
    public static final int SUCCESS_HAS_MORE = 4;
    public static final int ERROR = 5;

    private final int uiState;
    private final T data;
    private final Throwable throwable;

    private UIResource(int uiState, T data, Throwable throwable) {
        this.uiState = uiState;
        this.data = data;
        this.throwable = throwable;
    }

    public static <T> UIResource<T> loading(T data) {
        return new UIResource<>(LOADING, data, null);
    }

    public static <T> UIResource<T> success(T data) {
        return new UIResource<>(SUCCESS, data, null);
    }

    public static <T> UIResource<T> successNoMoreData(T data) {
        return new UIResource<>(SUCCESS_NO_MORE, data, null);
    }

    public static <T> UIResource<T> successHasMoreData(T data) {
        return new UIResource<>(SUCCESS_HAS_MORE, data, null);
    }

    /**
     * Keeps data alongside the error, so a screen can keep showing earlier results; getThrowable
     * is null for every other state.
     */
    public static <T> UIResource<T> error(T data, Throwable throwable) {
        return new UIResource<>(ERROR, data, throwable);
    }

    public int getUiState() {
        return uiState;
    }

    public T getData() {
        return data;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
