/*
 * One dialog row. An icon id of 0 means no icon, and the whole object is passed back on click.
 */
package com.bririrex.app.ui.widget.selectlist;

import com.bririrex.app.sdk.bz.devnet.model.SimFlowPackage;

/**
 * 底部选择列表的一行
 */
public class SelectListBottomData {
    public String title;
    public String secondDesc;
    public String rightDesc;
    public int leftDrawableResultId;
    public int payType;
    public SimFlowPackage simFlowPackage;
}
