/*
 * Converts between local text keys and server type codes, which are offset by 0x1000 (4096).
 */
package com.bririrex.app.sdk.bz.report.model;

/**
 * 举报类型：服务器类型码 = 本地文案键 + 权重0x1000
 */
public class ReportTypeCode {
    private static final int WEIGHT = 0x1000;

    public static int getKeyByTypeCode(int typeCode) {
        // Values below 4096 are treated as keys already; for example, 4099 gives 3 and 3 stays 3.
        return typeCode >= WEIGHT ? typeCode - WEIGHT : typeCode;
    }

    public static int getTypeCodeByKey(int key) {
        // For example, key 3 becomes 4099, while 4099 passes through unchanged.
        return key >= WEIGHT ? key : key + WEIGHT;
    }
}
