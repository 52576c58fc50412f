/*
 * Holds a server reply. Gson fills the code and the typed info from error_code and error_info, and
 * message and throwable can carry extra detail.
 */
package com.bririrex.app.sdk.net;

import androidx.annotation.Nullable;

import com.amazonaws.com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("error_info")
    public T errorInfo;

    /**
     * A code of 0 means success; any other value, including a negative one, means failure.
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }

    @Nullable
    public String message;
    @Nullable
    public Throwable throwable;
}
