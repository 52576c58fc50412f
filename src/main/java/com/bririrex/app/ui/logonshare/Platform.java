/*
 * Lists the share targets and one error marker as enum constants.
 */
package com.bririrex.app.ui.logonshare;

/**
 * 分享目标平台；shareError 表示要分享的内容在服务端已不存在
 */
public enum Platform {
    OnRoad,
    WeChat,
    WeChat_Friend,
    QQ,
    QQZone,
    WeiBo,
    Facebook,
    OsCopy,
    shareError
}
