/*
 * Plain holder for one locally recorded user action on a device, typed by the OPT_ constants; id
 * mirrors the table's _id and is set by LocalSaveUserOptBeanDao when reading, while the full
 * constructor leaves it 0.
 */
package com.bririrex.app.sdk.bz.vod.model;

/**
 * 本地记录的用户设备操作：0 待从云端删除，1 云端绑定信息，2 4G设备授权票据
 */
public class LocalSaveUserOptBean {
    public static final int OPT_NEED_DELETE = 0;
    public static final int OPT_REMOTE_BIND = 1;
    public static final int OPT_BIND_AUTHORITY = 2;

    public long id;
    public long userServerId;
    public String devUuid;
    public int optType;
    public boolean isUploadToServer;
    public long optTime;

    public LocalSaveUserOptBean() {
    }

    public LocalSaveUserOptBean(long userServerId, String devUuid, int optType, boolean isUploadToServer, long optTime) {
        this.userServerId = userServerId;
        this.devUuid = devUuid;
        this.optType = optType;
        this.isUploadToServer = isUploadToServer;
        this.optTime = optTime;
    }
}
