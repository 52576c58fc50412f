// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.capability.response;

public interface CarEventListener<T> {
    void onListener(T event);

    void onDisconnect();
}
