// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.capability.carservice;

import com.huawei.hicarsdk.capability.response.Response;

public class ConnectResponse extends Response {
    public ConnectResponse(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }
}
