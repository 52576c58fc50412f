package com.bririrex.app.sdk.common.bean;

public class BaseListResponse {
    public int page;
    public int totalPage;

    /**
     * True while p is below page; totalPage is never read here.
     */
    public boolean hasMoreData(int p) {
        return p < page;
    }
}
