/*
 * Static helpers for the store screens. It builds the skin resource directory under the app's
 * files dir, lists the devices whose model supports the store (optionally with an "all devices"
 * placeholder first), and maps numeric and string codes to label drawables or display text.
 * Unrecognised codes map to 0 or an empty string rather than throwing.
 */
package com.bririrex.app.ui.pistore.utils;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.CollectionUtils;

import java.util.List;

public class PiStoreUtils {
    /**
     * 获取新年皮肤解压目录
     */
    public static String getNewYearSrDir() {
        // The trailing slash lets callers append a file name directly.
        return AppLib.getInstance().appContext.getFilesDir().getAbsolutePath() + "/wareRes/srSkin/";
    }

    /**
     * 获取拾贝商品可用的设备列表
     */
    public static List<Device> getPiStoreDeviceList() {
        return getPiStoreDeviceList(false);
    }

    /**
     * 获取拾贝商品可用的设备列表
     *
     * @param addAllItem true:列表里添加一条全部设备，false：不添加
     */
    public static List<Device> getPiStoreDeviceList(boolean addAllItem) {
        // Keeps only the entries of getFilterPostDeviceList for which VerConstant.isSupportPiStore
        // returns true.
        List<Device> deviceList = CollectionUtils.filter(AppLib.getInstance().devMgr.getFilterPostDeviceList(),
                VerConstant::isSupportPiStore);
        // The placeholder uses "dev_all" as its model, name and UUID so callers can recognise it
        // by any of them. Inserting it at index 0 makes it the first entry.
        if (addAllItem) {
            Device dev = new Device();
            dev.model = "dev_all";
            dev.deviceName = "dev_all";
            dev.devUuid = "dev_all";
            deviceList.add(0, dev);
        }
        return deviceList;
    }

    /**
     * 获取商品标签图片
     *
     * @param label 标签：1 新品，2 热门，3 推荐
     */
    public static int getWareLabel(int label) {
        // Any label other than 1, 2 or 3 returns 0, which is never a valid Android resource id, so
        // callers can treat 0 as no tag.
        int labelIco = 0;
        switch (label) {
            case 1:
                labelIco = R.drawable.ic_pi_store_new_tag;
                break;
            case 2:
                labelIco = R.drawable.ic_pi_store_popular_tag;
                break;
            case 3:
                labelIco = R.drawable.ic_pi_store_recommend_tag;
                break;
        }
        return labelIco;
    }

    /**
     * 获取商品状态的描述字符串
     *
     * @param wareStatus 商品状态
     */
    public static String getWareStatusDesc(int wareStatus) {
        String str;
        // The accepted codes are 1 to 3 and 10 to 13. Any other value, such as 0, 4 or 14, gives
        // an empty string.
        switch (wareStatus) {
            case 10:
                str = "待发货";
                break;
            case 11:
                str = "已发货";
                break;
            case 12:
                str = "已收货";
                break;
            case 1:
                str = "已解锁";
                break;
            case 2:
                str = "已充值";
                break;
            case 13:
                str = "已退货";
                break;
            case 3:
                str = "已失效";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    /**
     * 获取支付渠道的描述字符串
     *
     * @param payChannel 支付渠道
     */
    public static String getPayChannelDesc(String payChannel) {
        String str;
        // payChannel must not be null, because a string switch calls hashCode on it and null
        // throws NullPointerException. Matching is exact and case-sensitive, so "ali" gives an
        // empty string.
        switch (payChannel) {
            case "ALI":
                str = "支付宝";
                break;
            case "WX":
                str = "微信";
                break;
            case "POINTS":
                str = "盯豆";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }
}
