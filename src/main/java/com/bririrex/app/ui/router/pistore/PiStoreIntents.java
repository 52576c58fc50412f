/*
 * Starts the store screens: orders, coupons, addresses, image pager, ware detail, order placing
 * and result, points, and the list or detail page for a store group code. Group-code routes map
 * the code to an activity and put the code and an optional device UUID as extras; codes with no
 * screen only log. Placing an order is gated twice. ServerUiUtils checks logon, then a network
 * connection task runs, and the order screen opens only when that task reports success, with a
 * waiting dialog shown meanwhile.
 */
package com.bririrex.app.ui.router.pistore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.bz.ware.constant.PiStoreGroupCode;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.OnroadImagesPagerActivity;
import com.bririrex.app.ui.pistore.activity.AvatarPendantDetailActivity;
import com.bririrex.app.ui.pistore.activity.BootToneDetailActivity;
import com.bririrex.app.ui.pistore.activity.BootToneListActivity;
import com.bririrex.app.ui.pistore.activity.DataScreenActivity;
import com.bririrex.app.ui.pistore.activity.HomeOrderActivity;
import com.bririrex.app.ui.pistore.activity.InterfaceDisplayActivity;
import com.bririrex.app.ui.pistore.activity.PointsCenterActivity;
import com.bririrex.app.ui.pistore.activity.PointsRecordActivity;
import com.bririrex.app.ui.pistore.activity.ScreensaverDetailActivity;
import com.bririrex.app.ui.pistore.activity.ScreensaverListActivity;
import com.bririrex.app.ui.pistore.activity.SrSkinDetailActivity;
import com.bririrex.app.ui.pistore.activity.SrSkinListActivity;
import com.bririrex.app.ui.pistore.activity.WaterMarkDetailActivity;
import com.bririrex.app.ui.pistore.address.activity.AddressEditActivity;
import com.bririrex.app.ui.pistore.address.activity.AddressManagerActivity;
import com.bririrex.app.ui.pistore.coupon.activity.MineCouponActivity;
import com.bririrex.app.ui.pistore.detail.activity.PiStoreWareDetailActivity;
import com.bririrex.app.ui.pistore.order.activity.MineOrderActivity;
import com.bririrex.app.ui.pistore.order.activity.PayResultActivity;
import com.bririrex.app.ui.pistore.order.activity.PlaceOrderActivity;
import com.bririrex.app.ui.router.CommonExtras;
import com.bririrex.app.ui.router.device.DeviceExtras;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class PiStoreIntents {
    /**
     * Log tag for the debug messages written when a group code maps to no screen.
     */
    private final static String TAG = "PiStoreIntents";

    public static void routeToHomeOrder(Context context) {
        context.startActivity(new Intent(context, HomeOrderActivity.class));
    }

    public static void routeToMineOrder(Context context) {
        context.startActivity(new Intent(context, MineOrderActivity.class));
    }

    public static void routeToDataScreen(Context context) {
        context.startActivity(new Intent(context, DataScreenActivity.class));
    }


    public static void routeToInterfaceDisplay(Context context) {
        context.startActivity(new Intent(context, InterfaceDisplayActivity.class));
    }

    public static void routeToMineCoupon(Context context) {
        context.startActivity(new Intent(context, MineCouponActivity.class));
    }

    public static void routeToAddressEdit(Context context, int launchType, @Nullable ReceiptAddress address) {
        Intent intent = new Intent(context, AddressEditActivity.class);
        intent.putExtra("launch_type", launchType);
        // launch_type and the address use literal keys; a null address is still put, as a null
        // extra value.
        intent.putExtra("launch_address", address);
        context.startActivity(intent);
    }

    /**
     * Same launch_type and address extras as the edit route, sent to the address manager instead.
     */
    public static void routeToAddressManager(Context context, int launchType, @Nullable ReceiptAddress address) {
        Intent intent = new Intent(context, AddressManagerActivity.class);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("launch_address", address);
        context.startActivity(intent);
    }

    public static void routeToImagesPager(Context context, List<ResObj> imgs, int position) {
        Intent intent = new Intent(context, OnroadImagesPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("img_pos", position);
        intent.putExtra("hide_download", true);
        intent.putExtra("hide_location", true);
        // imgs must be an ArrayList at runtime, since it is cast before being put as a parcelable
        // list under imgs_extr. The position goes in as img_pos, and download and location are
        // flagged hidden.
        intent.putParcelableArrayListExtra("imgs_extr", (ArrayList) imgs);
        context.startActivity(intent);
    }

    public static void routeToPiStoreWareDetail(Context context, WareInfoBean bean) {
        Intent intent = new Intent(context, PiStoreWareDetailActivity.class);
        // PiStoreNavigator calls this with a fresh bean holding only a code.
        intent.putExtra("WARE_DETAIL_INFO", bean);
        context.startActivity(intent);
    }

    public static void routeToPiStorePlaceOrder(Context context, WareOrderDetailBean bean) {
        // context is cast to Activity for the logon check, so callers must pass an Activity.
        // onLogon does not read its logon argument; every call starts the connection task.
        ServerUiUtils.checkLogonAndDoSomething((Activity) context, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean logon) {
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
                    // The dialog field belongs to this one anonymous listener, so each order
                    // attempt has its own dialog.
                    private WaitingDialog mWaitingDialog;
                    @Override
                    public boolean onPreConn(boolean isConning, boolean showMsg) {
                        // The null check makes repeated onPreConn calls create and show the dialog
                        // only once.
                        if (mWaitingDialog == null) {
                            mWaitingDialog = WaitingDialog.createGeneralDialog(
                                    context, context.getString(R.string.comm_waiting));
                            mWaitingDialog.show();
                        }

                        return false;
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }

                    @Override
                    public void onConnectResult(boolean bSucess, boolean dTokenExpir) {
                        // Relies on onPreConn having run first; if it did not, mWaitingDialog is
                        // still null here.
                        mWaitingDialog.dismiss();

                        // Only a successful connection opens PlaceOrderActivity with the bean. A
                        // failure, whether the token expired or not, just closes the dialog.
                        if (bSucess) {
                            Intent intent = new Intent(context, PlaceOrderActivity.class);
                            intent.putExtra("ware_order_detail", bean);
                            context.startActivity(intent);

                        }
                    }

                    @Override
                    public void onException(int errCode) {
                        // The error code is not used; the dialog closes and nothing opens.
                        mWaitingDialog.dismiss();
                    }
                });
            }
        });
    }

    public static void routeToPiStoreOrderResult(Context context, WareOrderDetailBean bean) {
        Intent intent = new Intent(context, PayResultActivity.class);
        // Uses the same ware_order_detail key as the place-order route.
        intent.putExtra("ware_order_detail", bean);
        context.startActivity(intent);
    }


    public static void routeToPiStoreList(Context context, @PiStoreGroupCode String groupCode) {
        // Delegates with a null device UUID.
        PiStoreIntents.routeToPiStoreList(context, groupCode, null);
    }

    public static void routeToPiStoreList(Context context, @PiStoreGroupCode String groupCode, @Nullable String devUuid) {
        Intent intent = null;
        // The first switch maps the group code to a number, leaving -1 for unknown codes, and the
        // second picks the list activity from that number. Only 0 to 2 have list screens.
        // dataScreen, avatarPendant and watermark are mapped to 3 to 5, so they leave intent null
        // and just log. Example: "srSkin" gives 1 and opens SrSkinListActivity.
        int type = -1;
        switch (groupCode) {
            case "bootTone":
                type = 0;
                break;
            case "srSkin":
                type = 1;
                break;
            case "screensaver":
                type = 2;
                break;
            case "dataScreen":
                type = 3;
                break;
            case "avatarPendant":
                type = 4;
                break;
            case "watermark":
                type = 5;
                break;
            default:
                break;
        }
        switch (type) {
            case 0: {
                intent = new Intent(context, BootToneListActivity.class);
            }
            break;
            case 1: {
                intent = new Intent(context, SrSkinListActivity.class);
            }
            break;
            case 2: {
                intent = new Intent(context, ScreensaverListActivity.class);
            }
            break;
            default:break;
        }
        if (intent != null) {
            // In the list route KEY_CODE carries the group code itself; the detail route puts the
            // item code there instead.
            intent.putExtra(CommonExtras.KEY_CODE, groupCode);
            // The device UUID is added only when TextUtils.isEmpty reports it as not empty.
            if (!TextUtils.isEmpty(devUuid)) {
                intent.putExtra(DeviceExtras.DEV_UUID, devUuid);
            }
            context.startActivity(intent);
        } else {
            // Unmatched codes end here with a debug log only; nothing starts and the caller is not
            // told.
            VLog.d(TAG, "intent == null, 请检查");
        }
    }

    public static void routeToPiStoreDetail(Context context, @PiStoreGroupCode String groupCode,
                                            String code) {
        // Delegates with a null device UUID.
        PiStoreIntents.routeToPiStoreDetail(context, groupCode, code, null);
    }

    public static void routeToPiStoreDetail(Context context, @PiStoreGroupCode String groupCode,
                                            String code, @Nullable String devUuid) {
        Intent intent = null;
        // Each of the six known group codes has a detail screen here, with dataScreen reusing
        // DataScreenActivity. Any other code leaves intent null and is only logged.
        switch (groupCode) {
            case "bootTone": {
                intent = new Intent(context, BootToneDetailActivity.class);
            }
            break;
            case "srSkin": {
                intent = new Intent(context, SrSkinDetailActivity.class);
            }
            break;
            case "screensaver": {
                intent = new Intent(context, ScreensaverDetailActivity.class);
            }
            break;
            case "dataScreen": {
                intent = new Intent(context, DataScreenActivity.class);
            }
            break;
            case "avatarPendant": {
                intent = new Intent(context, AvatarPendantDetailActivity.class);
            }
            break;
            case "watermark": {
                intent = new Intent(context, WaterMarkDetailActivity.class);
            }
            break;
            default:break;
        }
        if (intent != null) {
            // KEY_CODE carries the item code, which may be the empty string that PiStoreNavigator
            // passes for view type 11.
            intent.putExtra(CommonExtras.KEY_CODE, code);
            if (!TextUtils.isEmpty(devUuid)) {
                intent.putExtra(DeviceExtras.DEV_UUID, devUuid);
            }
            context.startActivity(intent);
        } else {
            VLog.d(TAG, "intent == null, 请检查");
        }
    }

    public static void routeToPointsCenter(Context context) {
        // PointsCenterActivity starts only when TouchUtils.debounce(1500) returns false; calls it
        // rejects open nothing.
        if (!TouchUtils.debounce(1500)) {
            context.startActivity(new Intent(context, PointsCenterActivity.class));
        }
    }

    public static void routeToPointsRecord(Context context) {
        context.startActivity(new Intent(context, PointsRecordActivity.class));
    }

}
