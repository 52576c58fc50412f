/*
 * Public-field JSON model for a follow or fan entry; Jackson skips unknown properties instead of
 * failing.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 关注/粉丝列表项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attention {
    public long userId;
    public String nickName;
    public String coverPath;
    public int attentionType;
}
