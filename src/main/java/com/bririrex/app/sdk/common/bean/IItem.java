package com.bririrex.app.sdk.common.bean;

/**
 * 列表项的标记接口: 不同类型的项放在同一列表中, 由适配器按具体类型区分
 */
public interface IItem {
}
