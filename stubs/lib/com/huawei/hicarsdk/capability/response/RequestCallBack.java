// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.capability.response;

public interface RequestCallBack<T extends Response> {
    void onResult(T response);
}
