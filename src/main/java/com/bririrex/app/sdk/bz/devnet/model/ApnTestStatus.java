package com.bririrex.app.sdk.bz.devnet.model;

import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * apn网络测试
 */
public class ApnTestStatus {

    //检测码，0：正常，1：没有安装模块，2：驱动节点不存在，3：没有设置APN，4：没有获取到IP，5：ping失败，6：无SIM卡，7：pin码错误
    public static final int CODE_OK=0;
    public static final int CODE_NO_MODULE=1;
    public static final int CODE_NO_DEVNODE=2;
    public static final int CODE_NO_APN=3;
    public static final int CODE_NO_IP=4;
    public static final int CODE_PING_FAILED=5;
    public static final int CODE_NO_SIM =6;
    public static final int CODE_PIN_ERR = 7;//pin码错误
    /**
     * Starts at CODE_OK, so a fresh status raises no SIM alarm.
     */
    public int code=CODE_OK;
    //错误描述
    public String msg="";
    public String ext = "";
    //at 命令详情
    public String detail="";
    public String imei = "";
    public String intensity = "";
    //频段
    public static final int FREQUENCY = 0;

    /**
     * Fills only fields that are still empty, so calling it again does not append twice. Each part
     * runs from the last echo of its AT command up to the next "OK". If "OK" is missing, that part
     * is skipped and parsing goes on with the next one.
     */
    public void analyDetailInfo() {
        if(detail == null || detail.isEmpty()) {
            return;
        }
        VLog.v("ApnTestStatus", "detail:" + detail);
        //查看解析结果串是否已解析
        try {
            if(intensity == null || intensity.isEmpty()) {
                //+COPS: 信号
                int i = detail.lastIndexOf("AT+COPS?   +COPS:");
                if (i >= 0 && i <= detail.length()) {
                    //查找以OK结束的结果
                    int j = detail.indexOf("OK", i);
                    if (j >= 0) {
                        intensity += detail.substring(i, j);
                        // Commas separate the parts; the CSQ part comes last and adds none.
                        intensity += ",";
                    }
                }

                //+QNWINFO: 频段
                int k = detail.lastIndexOf("AT+QNWINFO   +QNWINFO:");
                if (k >= 0 && k <= detail.length()) {
                    //查找以OK结束的结果
                    int l = detail.indexOf("OK", k);
                    if (l >= 0) {
                        intensity += detail.substring(k, l);
                        intensity += ",";
                    }
                }

                //+CSQ: : 4G信号强度
                int m = detail.lastIndexOf("AT+CSQ   +CSQ:");
                if (m >= 0 && m <= detail.length()) {
                    //查找以OK结束的结果
                    int n = detail.indexOf("OK", m);
                    if (n >= 0) {
                        intensity += detail.substring(m, n);
                    }
                }
            }

            if(imei == null || imei.isEmpty()) {
                int a = detail.lastIndexOf("AT+GSN");
                if (a >= 0 && a <= detail.length()) {
                    //查找以OK结束的结果
                    int b = detail.indexOf("OK", a);
                    // Skips the 6 characters of "AT+GSN", so imei keeps whatever follows the echo
                    // up to "OK", spacing included.
                    if (b >= 0) {
                        imei = detail.substring(a + 6, b);
                        VLog.v("ApnTestStatus", "imei:" + imei);
                    }
                }
            }
        }catch (Exception ignore){

        }
    }

    /**
     * Any code other than CODE_OK counts as an alarm.
     */
    public boolean isSimCardAlarm() {
        return CODE_OK != this.code;
    }

    public boolean isPinError() {
        return CODE_PIN_ERR == this.code;
    }

    /**
     * Gives 0 unless code is CODE_PIN_ERR. ext must be JSON holding tryRemainCnt; a missing key or
     * unreadable ext also gives 0.
     */
    public int getPinRetryCount() {
        if(!isPinError()) return 0;

        int cnt = 0;
        try {
            JSONObject jsonObject = new JSONObject(this.ext);
            cnt = jsonObject.optInt("tryRemainCnt");
        } catch (Exception e) {
        }

        return cnt;
    }
}
