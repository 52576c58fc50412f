/*
 * Two static helpers that read IntentBean fields: one maps the entry source to a statistics code,
 * the other tests the role.
 */
package com.bririrex.app.sdk.common;

import com.bririrex.app.sdk.common.bean.IntentBean;

public class IntentBeanUtils {

    /**
     * 统计用的素材来源: 从相册或剪辑进入为用户挑选的片段(4), 其余为自由创建(1)
     */
    public static int collentionStoryFrom(IntentBean bean) {
        // SHARE_ALBUM and SHARE_EDITE both fall through to 4. Any other intentFrom, including
        // unknown values, gives 1.
        switch (bean.intentFrom) {
            case IntentBean.SHARE_ALBUM:
            case IntentBean.SHARE_EDITE:
                return 4;
            default:
                return 1;
        }
    }

    public static boolean isAdmin(IntentBean bean) {
        return bean.intentRole == IntentBean.ROLE_ADMIN_NOMAL || bean.intentRole == IntentBean.ROLE_ADMIN_SUPER;
    }
}
