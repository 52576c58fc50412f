package com.bririrex.app.ui.onroad.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 路上故事列表的请求类型
 */
public class OnRoadRequest {

    /**
     * 1 最新，2 最热，3 推荐，10000 关注，10001 不分页的固定列表
     */
    @IntDef({1, 2, 3, 10000, 10001})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
