/*
 * Wraps a fixed data value with a check flag that can change; instances come only from create,
 * because the constructor is private.
 */
package com.bririrex.app.ui.common;

/**
 * 带选中状态的数据项
 */
public class SelectItem<T> {
    private final T data;
    private boolean check;

    private SelectItem(T data, boolean check) {
        this.data = data;
        this.check = check;
    }

    public static <T> SelectItem<T> create(T data, boolean check) {
        return new SelectItem<>(data, check);
    }

    public T getData() {
        return data;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
