/*
 * Describes one navigation tab: its title as a string resource id or a plain string, drawable ids
 * for the normal and selected icons, and the fragment the tab shows. The four constructors fill
 * any value they are not given with 0 for ids and an empty string for titleStr. Since 0 is
 * Android's null resource id, 0 marks a missing title resource or icon. titleStr is the only field
 * that can change after construction, through setTitleStr. The fragment is stored as passed; it is
 * not created or copied.
 */
package com.bririrex.app.ui.onroad.bean;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * @describe 导航的通用bean
 *
 */
public class CommonTab {
    /**
     * 导航的 title 的 strId
     */
    @StringRes
    private final int titleId;
    /**
     * titleStr is not final, unlike the other fields, so a title can be renamed later through
     * setTitleStr.
     */
    private String titleStr;
    /**
     * 导航项正常态icon的ID
     */
    @DrawableRes
    private final int iconNormalId;
    /**
     * 导航项选中态iconID
     */
    @DrawableRes
    private final int iconSelectedId;
    /**
     * 此导航项对应的fragment对象
     */
    private final Fragment fragment;

    /**
     * 通过fragment,strId,drawableId构造导航
     *
     * @param titleId         此导航项的标题strId
     * @param iconNormalId    正常态图标的drawableId
     * @param iconSelectedId  选中态图标的drawableId
     * @param fragment        此导航项对应的fragment对象
     */
    public CommonTab(@StringRes int titleId, @DrawableRes int iconNormalId,
                     @DrawableRes int iconSelectedId, Fragment fragment) {
        this.titleId = titleId;
        // Use an empty string instead of null, so getTitleStr never returns null for a tab built
        // from a resource id.
        this.titleStr = "";
        this.iconNormalId = iconNormalId;
        this.iconSelectedId = iconSelectedId;
        this.fragment = fragment;
    }

    /**
     * 通过fragment,strId构造导航,不需要drawableId
     *
     * @param titleId         此导航项的标题strId
     * @param fragment        此导航项对应的fragment对象
     */
    public CommonTab(@StringRes int titleId, Fragment fragment) {
        this.titleId = titleId;
        this.titleStr = "";
        this.fragment = fragment;
        // 0 stands for "no icon" on this text-only tab.
        this.iconNormalId = 0;
        this.iconSelectedId = 0;
    }

    /**
     * 通过fragment,titleStr构造导航,不需要titleId和drawableId
     *
     * @param titleStr         此导航项的标题str
     * @param fragment        此导航项对应的fragment对象
     */
    public CommonTab(String  titleStr, Fragment fragment) {
        // titleId is 0 here, so the title text is available only through getTitleStr.
        this.titleId = 0;
        this.titleStr = titleStr;
        this.fragment = fragment;
        this.iconNormalId = 0;
        this.iconSelectedId = 0;
    }

    /**
     * 通过fragment,strId,titleStr,drawableId构造导航
     *
     * @param titleId         此导航项的标题strId
     * @param titleStr         此导航的名称
     * @param iconNormalId    正常态图标的drawableId
     * @param iconSelectedId  选中态图标的drawableId
     * @param fragment        此导航项对应的fragment对象
     */
    public CommonTab(@StringRes int titleId,String  titleStr,@DrawableRes int iconNormalId,
                     @DrawableRes int iconSelectedId, Fragment fragment) {
        // All values are stored as given with no checks, so both a title resource and a title
        // string can be set at once.
        this.titleId = titleId;
        this.titleStr = titleStr;
        this.iconNormalId = iconNormalId;
        this.iconSelectedId = iconSelectedId;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getIconNormalId() {
        return iconNormalId;
    }

    public int getIconSelectedId() {
        return iconSelectedId;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getTitleStr() {
        return titleStr;
    }

    /**
     * Accepts null, which replaces the empty-string default set by the id-based constructors.
     */
    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }
}
