/*
 * Process-wide static store, with no synchronization, for the last policy info fetched and the
 * agreement flag. The info is null until it is set, and the flag starts false.
 */
package com.bririrex.app.sdk.bz.policy.bs;

import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;

/**
 * 保存最近一次查询到的协议信息与用户是否勾选同意
 */
public class PolicyMgr {
    public static boolean isUserClickAuthor;
    private static PolicyInfo newsPolicyInfo;

    public static PolicyInfo getNewsPolicyInfo() {
        return newsPolicyInfo;
    }

    public static void setNewsPolicyInfo(PolicyInfo info) {
        newsPolicyInfo = info;
    }
}
