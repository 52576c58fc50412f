package com.bririrex.app.ui.pistore.constants;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 任务代号：1 签到，2 注册，1xx/2xx/3xx 其他积分任务与时长任务
 */
@StringDef({"1", "2", "101", "201", "202", "251", "252", "301", "302"})
@Retention(RetentionPolicy.SOURCE)
public @interface TaskCode {
}
