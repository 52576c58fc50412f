/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package com.bririrex.app.ui.common;

/**
 * 应用未经启动页完成初始化
 */
public class ApplicationBootException extends RuntimeException {
    public ApplicationBootException(String message) {
        super(message);
    }
}
