/*
 * Takes one value of type T through invoke and returns nothing.
 */
package com.bririrex.app.sdk.utils.callback;

public interface ResultAction<T> {
    void invoke(T value);
}
