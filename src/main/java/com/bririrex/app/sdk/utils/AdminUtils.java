/*
 * Reports whether the app-wide account service has a logged-in user who is also an admin, checking
 * login first.
 */
package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;

public class AdminUtils {
    /** 已登录且为管理员账号 */
    public static boolean judgeIsAdminAndLogin() {
        AccountService userMgr = AppLib.getInstance().userMgr;
        return userMgr.isLogon() && userMgr.isAdmin(userMgr.getUser());
    }
}
