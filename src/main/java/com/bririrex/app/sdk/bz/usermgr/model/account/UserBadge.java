/*
 * A badge on a user's profile: its type, display name and icon location.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 用户徽章
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserBadge {
    public int type;    //1 勋章墙入口徽章
    public String name;
    public String iconPath;
}
