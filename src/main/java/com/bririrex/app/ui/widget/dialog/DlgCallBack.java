package com.bririrex.app.ui.widget.dialog;

/**
 * 等待对话框的结果回调
 */
public interface DlgCallBack {

    /**
     * @param ob       结果码
     * @param isFinish false表示已被取消
     */
    boolean numCallBack(Object ob, boolean isFinish);

    void isCancel();
}
