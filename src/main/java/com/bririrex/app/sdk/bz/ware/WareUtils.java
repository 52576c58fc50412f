/*
 * Static helpers for ware codes: stripping a code down to its group code, listing the known codes,
 * and reading a skill's on/off state from a device's parameters. WareStatusDao relies on
 * getDeviceSkillEnable for the enable flag it stores.
 */
package com.bririrex.app.sdk.bz.ware;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WareUtils {

    /**
     * Keeps only the letters of the code, in order, so "watermark2" gives "watermark"; a code with
     * no letters gives an empty string.
     */
    public static String getGroupCode(String wareCode) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < wareCode.length(); i++) {
            char charAt = wareCode.charAt(i);
            if (Character.isLetter(charAt)) {
                result.append(charAt);
            }
        }
        return result.toString();
    }

    public static List<String> genCommonCodeList() {
        return Collections.singletonList("avatarPendant");
    }


    /**
     * Builds a new mutable list on each call: the three listed codes followed by the common codes,
     * four entries in all.
     */
    public static List<String> genAllCodeList() {
        List<String> groupCodeList = new ArrayList<>(Arrays.asList("bootTone", "srSkin", "watermark"));
        List<String> commonCodeList = genCommonCodeList();
        groupCodeList.addAll(commonCodeList);
        return groupCodeList;
    }

    /**
     * 根据设备属性，推断技能的开关状态
     *
     * @param device
     * @param wareCode
     * @return
     */
    public static boolean getDeviceSkillEnable(Device device, String wareCode) {
        // Only bootTone and watermark map to a device parameter, each on when that value is
        // exactly 1; srSkin and any other code give false. wareCode must not be null, since
        // switching on a null string throws.
        switch (wareCode) {
            case "bootTone":
                return device.params.bootSound == 1;
            case "watermark":
                return device.params.videoOsd == 1;
        }
        return false;
    }

}
