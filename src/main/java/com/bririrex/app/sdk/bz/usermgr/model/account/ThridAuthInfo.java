/*
 * Plain holder for a third-party platform's user profile; it has no logic.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

/**
 * 第三方平台返回的用户资料
 */
public class ThridAuthInfo {
    public String uid;
    public String nickName;
    public int sex;
    public String headImgUrl;
    public String location;
    public String des;
}
