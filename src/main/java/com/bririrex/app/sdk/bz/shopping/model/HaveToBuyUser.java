/*
 * Read-only holder of a recent buyer's nickname and cover path, exposing getters only.
 */
package com.bririrex.app.sdk.bz.shopping.model;


/**
 * 最近购买的用户
 */
public class HaveToBuyUser {
    private String nickname;
    private String coverPath;

    public String getNickname() {
        return nickname;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
