/*
 * Holds one collected event waiting to be reported: its destination path, JSON text, status, type
 * and creation time. Subclasses override makeUp to prepare data before it is sent.
 */
package com.bririrex.app.sdk.bz.collection.model;

/**
 * 一条待上报的收集事件：上报地址与json内容
 */
public class CollectionBusiness {
    private long id;
    private String data;
    private String path;
    private int status;         //CollectionConstants.EVENT_STATUS_*
    /**
     * Set when the object is built, in milliseconds since the epoch; setCreateTime can replace it
     * with a stored value.
     */
    private long createTime = System.currentTimeMillis();
    private int type;           //CollectionConstants.TYPE_*

    /** 上报前整理内容，成功返回true */
    public boolean makeUp() {
        // The base event needs no preparing; it counts as ready only when it has data.
        return data != null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
