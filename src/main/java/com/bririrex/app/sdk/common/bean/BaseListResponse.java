package com.bririrex.app.sdk.common.bean;

public class BaseListResponse {
    public int page;
    public int totalPage;

    /**
     * True while p is below totalPage.
     */
    public boolean hasMoreData(int p) {
        return p < totalPage;
    }
}
