// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.capability.carservice;

import com.huawei.hicarsdk.capability.response.Response;

public class OpenChannelResponse extends Response {
    private final String channelInfo;

    public OpenChannelResponse(int errorCode, String errorDesc, String channelInfo) {
        super(errorCode, errorDesc);
        this.channelInfo = channelInfo;
    }

    /** The car's address, "host:port". */
    public String getChannelInfo() {
        return channelInfo;
    }
}
