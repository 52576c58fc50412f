// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.capability.response;

/** The answer to a car request; error code 0 is success. */
public class Response {
    private final int errorCode;
    private final String errorDesc;

    public Response(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
