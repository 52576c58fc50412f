/*
 * Builds per-device extended-warranty rules and tracks which warranty activities have already been
 * shown. assembleWareActivity matches each device to a repair record by uuid, to an activity
 * template by model and to an order by serial or uuid, and stores the combined rule on the device.
 * The other public methods read those rules back from the devices. The shown-list is loaded with
 * getLocalCacheShowBean, checked with isShowWareActivity and written back with
 * updateLocalCacheShowBean under the same preference key, so callers load, check, then update one
 * shared list. Show type 3 with rule type -1 is tracked by order id in one shared entry instead of
 * by device and activity.
 */
package com.bririrex.app.ui.shopping.util;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityDataBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityHaveReadBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityInfo;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.activity.OrderDetailActivity;
import com.bririrex.app.ui.widget.dialog.WarrantyDeviceListDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class WareUtil {

    /**
     * Opens the extended warranty purchase for devices that have an applicable activity rule.
     * @return true if a matching device was found, false otherwise
     */
    public static boolean activateExtendedWarranty() {
        // Keeps only devices whose rule type is -2, -1, 1, 2 or 3; devices with no rule, rule type
        // 0 or any other value are dropped.
        final List<Device> devices = CollectionUtils.filter(AppLib.getInstance().devMgr.getDevs(), item -> {
            WareActivityRule wareActivityRule = item.getWareActivityRule();
            if (wareActivityRule == null) return false;
            int rule = wareActivityRule.getActivityRuleType();
            if (rule == -2||rule == 3|| rule == 2||rule == 1||rule == -1) {
                return true;
            }
            return false;
        });

        if (CollectionUtils.isNullOrEmpty(devices)) {
            return false;
        }

        // The cast requires the current activity to be a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) VApplication.getApplication().curActivity;

        // With two or more candidates the user picks one from a list; with exactly one, its
        // activity data opens the order screen directly.
        if(devices.size() > 1){
            WarrantyDeviceListDialogFragment.showDialogFragment(activity, devices,
                    activity.getString(R.string.select_the_device_you_want_to_buy));
        }else {
            OrderDetailActivity.startOrderDetailActivity(activity, devices.get(0).getWareActivityRule().activityDataBean);
        }

        return true;
    }

    /**
     * Attaches a warranty activity rule to each device that has a matching repair record.
     */
    public static List<Device> assembleWareActivity(List<Device> devices, List<Repair> repairs, List<WareActivityDataBean> wareActivityDataBeans, List<WareOrderDetailBean> orderDetailBeans) {
        // The list is changed in place and returned. Devices without a matching repair keep
        // whatever rule they already had, because nothing clears it.
        for (Device device : devices) {
            Repair repair = getRepairByDevice(repairs, device);
            WareActivityDataBean wareActivityDataBean = getWareActivityByDevice(wareActivityDataBeans, repair, device);
            WareOrderDetailBean orderDetailBean = getOrderDetailByDevice(orderDetailBeans, repair, device);
            if (repair != null){
                device.setWareActivityRule(WareActivityRule.create(wareActivityDataBean, repair, orderDetailBean));
            }
        }
        return devices;
    }

    /**
     * Returns the first entry with show type 3 and a non-null order-id set. Otherwise it creates
     * one and inserts it at index 0, changing the caller's list.
     */
    private static WareActivityHaveReadBean findOrAddOrderShowBean(List<WareActivityHaveReadBean> wareActivityHaveReadBeans) {
        for (WareActivityHaveReadBean wareActivityHaveReadBean : wareActivityHaveReadBeans) {
            if (wareActivityHaveReadBean.showType == 3 && wareActivityHaveReadBean.orderIdList != null) {
                return wareActivityHaveReadBean;
            }
        }
        WareActivityHaveReadBean bean = new WareActivityHaveReadBean();
        bean.showType = 3;
        bean.orderIdList = new HashSet<>();
        wareActivityHaveReadBeans.add(0, bean);
        return bean;
    }

    /**
     * Reads the locally cached list of already shown activities.
     */
    public static List<WareActivityHaveReadBean> getLocalCacheShowBean() {
        // An unset key yields the empty default, and both empty JSON and a null parse result give
        // a new, modifiable empty list.
        String json = (String) VParams.getParam("ware_activity_dialog_tagstring", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<WareActivityHaveReadBean> wareActivityHaveReadBeans = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), json, ArrayList.class, WareActivityHaveReadBean.class);
        if (wareActivityHaveReadBeans == null)
            return new ArrayList<>();
        return wareActivityHaveReadBeans;
    }

    /**
     * Returns the first order in list order whose non-empty serial equals the device serial, or
     * whose non-empty uuid equals the device uuid. Blank fields never match.
     */
    private static WareOrderDetailBean getOrderDetailByDevice(List<WareOrderDetailBean> orderDetailBeans, Repair repair, Device device) {
        if (repair == null || CollectionUtils.isNullOrEmpty(orderDetailBeans)){
            return null;
        }
        for (WareOrderDetailBean orderDetailBean : orderDetailBeans) {
            if ((!StringUtils.isEmpty(orderDetailBean.getExtend().getSn()) && orderDetailBean.getExtend().getSn().equals(device.sn) ) ||
                    (!StringUtils.isEmpty(orderDetailBean.getExtend().getUuid()) &&orderDetailBean.getExtend().getUuid().equals(device.devUuid))) {
                return orderDetailBean;
            }
        }
        return null;
    }

    /**
     * Returns the first repair whose uuid equals the device uuid. Objects.equals accepts null on
     * either side.
     */
    private static Repair getRepairByDevice(List<Repair> repairs, Device device) {
        if (CollectionUtils.isNullOrEmpty(repairs)) return null;
        for (Repair repair : repairs) {
            if (Objects.equals(repair.uuid, device.devUuid)) {
                return repair;
            }
        }
        return null;
    }

    private static WareActivityDataBean getWareActivityByDevice(List<WareActivityDataBean> wareActivityDataBeans, Repair repair, Device device) {
        if (repair == null || CollectionUtils.isNullOrEmpty(wareActivityDataBeans)){
            return null;
        }
        for (WareActivityDataBean wareActivityDataBean : wareActivityDataBeans) {
            // The model is compared case-insensitively, and the first matching template wins.
            if (wareActivityDataBean.getWareDetailCode().equalsIgnoreCase(device.model)) {
                // copy the bean through JSON so the shared source is not modified
                String json = JsonUtils.toString(wareActivityDataBean);
                WareActivityDataBean result = JsonUtils.toObject(WareActivityDataBean.class, json);
                if (result == null) return null;
                // The copy is stamped with this device's bssid and uuid and with the monotonic
                // time since boot. If the copy fails, null is returned and no later template is
                // tried.
                result.setBssid(device.bssid);
                result.setUuid(device.devUuid);
                result.setElapsedRealtime(SystemClock.elapsedRealtime());
                return result;
            }
        }
        return null;
    }

    /**
     * Whether the device's activity should be shown for the given show type, i.e. it has not been shown yet.
     */
    public static boolean isShowWareActivity(Device device, List<WareActivityHaveReadBean> wareActivityHaveReadBeans, int showType) {
        WareActivityRule wareActivityRule = device.getWareActivityRule();
        // A device with no rule or no activity data is never shown.
        if (wareActivityRule == null) return false;
        if (wareActivityRule.activityDataBean == null) return false;
        WareActivityInfo wareActivityInfo = wareActivityRule.findSupportActivity();
        for (WareActivityHaveReadBean wareActivityHaveReadBean : wareActivityHaveReadBeans) {
            // Only show type 3 with rule type -1 against the show-type-3 entry is decided by order
            // id. Every other pairing compares device uuid, show type and activity id (-1 when no
            // supported activity). For example, an entry recording uuid U, show type 1 and
            // activity 7 hides U for show type 1 while findSupportActivity still yields 7.
            if (showType == 3 && wareActivityHaveReadBean.showType == 3 && wareActivityRule.getActivityRuleType() == -1) {
                if (wareActivityHaveReadBean.isEqualsOrderId(wareActivityRule.orderDetailBean.getOrderId())) {
                    return false;
                }
            } else {
                boolean isEquals = wareActivityHaveReadBean.isEquals(device.devUuid, showType, wareActivityInfo == null ? -1 : wareActivityInfo.getId());
                if (isEquals) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether any connected device has an extended warranty activity.
     */
    public static Boolean isThereAnyExtendedWarrantyActivity() {
        for (Device d : AppLib.getInstance().devMgr.getDevs()) {
            WareActivityRule wareActivityRule = d.getWareActivityRule();
            // Any non-zero rule type counts here, including values the filter in
            // activateExtendedWarranty leaves out.
            if (wareActivityRule != null && wareActivityRule.getActivityRuleType() != 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Marks the activities of the given devices as shown and persists the cache if it changed.
     */
    public static void updateLocalCacheShowBean(List<Device> devices, List<WareActivityHaveReadBean> wareActivityHaveReadBeans, int showType) {
        // The order-id entry is inserted into the caller's list even when nothing ends up
        // persisted.
        WareActivityHaveReadBean orderShowBean = findOrAddOrderShowBean(wareActivityHaveReadBeans);
        boolean isUpdate = false;

        for (Device device : devices) {
            WareActivityRule wareActivityRule = device.getWareActivityRule();
            if (wareActivityRule == null) continue;
            if (wareActivityRule.activityDataBean == null) continue;
            if (wareActivityRule.getActivityRuleType() == -1 && showType == 3) {
                // The flag is set even if the order id was already in the set, so the cache is
                // rewritten in that case.
                orderShowBean.orderIdList.add(wareActivityRule.orderDetailBean.getOrderId());
                isUpdate = true;
                continue;
            }
            WareActivityInfo wareActivityInfo = wareActivityRule.findSupportActivity();

            WareActivityHaveReadBean bean = new WareActivityHaveReadBean();
            bean.showType = showType;
            bean.devUUid = device.devUuid;
            bean.activityId = wareActivityInfo == null ? -1 : wareActivityInfo.getId();
            // Duplicates are detected through indexOf, so they depend on the bean's equals over
            // show type, uuid and activity id.
            int i = wareActivityHaveReadBeans.indexOf(bean);
            if (i == -1) {
                wareActivityHaveReadBeans.add(bean);
                isUpdate = true;
            }
        }
        if (!isUpdate) return;

        // The whole list is stored as JSON under the key that getLocalCacheShowBean reads.
        VParams.putParam("ware_activity_dialog_tagstring", JsonUtils.toString(wareActivityHaveReadBeans));
    }
}
