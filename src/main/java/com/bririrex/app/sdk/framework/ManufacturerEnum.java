/*
 * Lists known device makers and models, each with the HTTP communication type number to use for
 * it, and picks the entry that best fits a reported maker and model.
 */
package com.bririrex.app.sdk.framework;

public enum ManufacturerEnum {
    VYOU_WIFI_NOR("vYou Technology", "DDPai M5", 0),
    NVT_WIFI_NOR("nvt", "", 1),
    NPD_WIFI_NOR("npd", "DDPai S601", 2),
    DOD_WIFI_NOR("dod", "", 1),
    DOD_WIFI_HUM("dod", "humae", 1),
    Unknown("unknown", "unknown", 0),
    DDPAI_CAR("VM", "DDPai C100", 3);

    /**
     * 厂商名
     */
    public String mfgr;
    /**
     * 型号
     */
    public String model;
    /**
     * http通信类型
     */
    public int apitType;


    /**
     * 构造函数
     * @param mfgr     厂商名字
     * @param model    型号
     */
    ManufacturerEnum(String mfgr, String model, int apitType) {
        this.mfgr = mfgr;
        this.model = model;
        this.apitType = apitType;
    }

    /**
     * 根据设备信息获取设备类型
     * @param mfgrName 厂商名字
     * @param modelName 型号
     * @return 设备枚举
     */
    public static ManufacturerEnum getInfo(String mfgrName, String modelName) {
        // Scans every entry in declaration order. An entry whose maker matches, ignoring case,
        // becomes the answer, and the scan stops only when its model matches too. For example,
        // maker "dod" with an unlisted model returns DOD_WIFI_HUM, the last maker match, while an
        // unknown or null maker returns VYOU_WIFI_NOR.
        int length   = values().length;
        ManufacturerEnum retInfo = VYOU_WIFI_NOR;
        for (int i=0; i < length; i++) {
            if (values()[i].mfgr.equalsIgnoreCase(mfgrName)){
                retInfo = values()[i];
                if(values()[i].model.equalsIgnoreCase(modelName)){
                    break;
                }
            }
        }
        return retInfo;
    }
}
