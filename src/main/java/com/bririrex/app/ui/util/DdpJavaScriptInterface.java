/*
 * Bridge object for web pages. Its @JavascriptInterface methods let page script get user info,
 * open a third-party app's coupon page, trigger warranty activation, set the activity title and
 * show toasts. Each exposed method first checks that the context is a WebActivity on its bridge
 * origin; otherwise it returns null or does nothing. ddpaiH5ToAppTransfer takes a JSON message
 * with a head and params, parseJsonInfo copies their fields into instance fields, and msgID picks
 * the action. Because those fields live on the object, each call can overwrite the previous call's
 * values.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.shopping.util.WareUtil;

import org.json.JSONObject;

public class DdpJavaScriptInterface {
    private static final String TAG = "JavaScriptUtils";
    private int appId;
    private int type;
    private String url;
    private boolean isAck;
    private boolean ackNeedResponse;
    private String transId;
    private final String GET_USER_INFO_TYPE = "GET_APP_USERINFO";// 获取信息类型
    private final String ACTIVATE_THIRD_APP = "ACTIVATE_THIRD_APP";// 激活第三方app
    private final String ACTIVATE_EXTENDED_WARRANTY = "ACTIVATE_EXTENDED_WARRANTY";// 激活延保
    private String msgId = "";
    private static DdpJavaScriptInterface javaScriptUtils;
    private final int APPID_JD = 1;//京东appId
    private final int TO_COMPON_PAGE = 3;//跳转到京东优惠券界面
    private Context context;
    private final String JD_PACKAGE_NAME = "com.jingdong.app.mall";//京东包名

    public DdpJavaScriptInterface(Context context) {
        this.context = context;
    }

    /**
     * The shared instance keeps the context from the first call; later calls ignore their
     * argument. The constructor is public, so other instances can also exist.
     */
    public static DdpJavaScriptInterface getInstance(Context context) {
        if (javaScriptUtils == null) {
            synchronized (DdpJavaScriptInterface.class) {
                if (javaScriptUtils == null) {
                    javaScriptUtils = new DdpJavaScriptInterface(context);
                }
            }
        }
        return javaScriptUtils;
    }

    public static String getHeadInfo() {
        new JSONObject();
        return null;
    }

    /**
     * Static and not annotated, so script reaches it only through the GET_APP_USERINFO message.
     * User fields are added only when someone is logged in. If a put fails, it is logged and the
     * partly filled object is still returned. Shape: terminal, the user fields, devinfo with
     * count, and isThereAnyExtendedWarrantyActivity.
     */
    public static String getUserInfo() {
        VLog.v(TAG, "getUserInfo");
        User user = AppLib.getInstance().userMgr.getUser();
        int devNum = AppLib.getInstance().devMgr.getDevs().size();
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("terminal", AppLib.getInstance().phoneMgr.getImei());
            if (user != null) {
                userInfo.put("username", user.loginName);
                userInfo.put("nickname", user.nickName);
                userInfo.put("phoneNo", user.phoneNo);
                userInfo.put("sex", user.sex);
                userInfo.put("location", user.location);
            }
            JSONObject devInfo = new JSONObject();
            devInfo.put("count", devNum);
            userInfo.put("devinfo", devInfo);
            userInfo.put("isThereAnyExtendedWarrantyActivity", WareUtil.isThereAnyExtendedWarrantyActivity());
        } catch (Exception e) {
            VLog.v(TAG, e.getMessage());
        }
        return userInfo.toString();
    }

    /** 只应答与优惠券页面同一来源的页面。 */
    private boolean isCalledFromBridgeOrigin() {
        // Gives false for any context that is not a WebActivity, so every script call is ignored
        // when the bridge was built from such a context.
        return context instanceof WebActivity && ((WebActivity) context).isOnBridgeOrigin();
    }

    private boolean hasAppInstall(String packageName) {
        try {
            // A package that is not installed raises NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * When the head parses, its fields are always set, with empty or false for absent keys. A head
     * that fails to parse leaves them unchanged. Params are read only when non-empty, so otherwise
     * appId, type and url keep values from an earlier call.
     */
    private void parseJsonInfo(String head, String param) {
        try {
            JSONObject jsonObject = new JSONObject(head);
            transId = jsonObject.optString("transID");
            msgId = jsonObject.optString("msgID");
            isAck = jsonObject.optBoolean("isAck");
            ackNeedResponse = jsonObject.optBoolean("needAck");
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }

        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject jsonObj = new JSONObject(param);
                appId = jsonObj.optInt("appid");
                type = jsonObj.optInt("type");
                url = jsonObj.optString("url");
            } catch (Exception e) {
                VLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 跳转第三方软件activity页面
     */
    private void toThirdAppActivity(int appId, int type, String url) {
        // Only appid 1 with type 3 is handled; any other pair does nothing. The url value is
        // embedded in a deep-link URI that is opened with ACTION_VIEW.
        if (appId == APPID_JD && type == TO_COMPON_PAGE) { // 跳转到京东优惠券界面
            if (!hasAppInstall(JD_PACKAGE_NAME)) {
                VToast.makeLong(context.getString(R.string.title_not_install_jd));
            } else {
                String path = "openapp.jdmobile://virtual?params={\"category\":\"jump\",\"des\":\"getCoupon\",\"url\":'" + url + "'}";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(path));
                context.startActivity(intent);
            }
        }
    }

    /**
     * 需要获取用户信息或者激活第三方的界面
     * 网页和app交互方式
     */
    @JavascriptInterface
    public String ddpaiH5ToAppTransfer(String msg) {
        VLog.v(TAG, "ddpaiH5ToAppTransfer;result:" + msg);
        // Empty input or a call from another origin gets null before any parsing.
        if (TextUtils.isEmpty(msg) || !isCalledFromBridgeOrigin()) {
            return null;
        }
        String head = "";
        String param = "";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            head = jsonObject.optString("head");
            param = jsonObject.optString("params");
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }
        // A message that is not JSON, or has no head, also returns null.
        if (TextUtils.isEmpty(head)) {
            return null;
        }
        // optString yields empty rather than null, so msgId can be compared directly below. Only
        // GET_APP_USERINFO returns data to the script; the other actions return null.
        parseJsonInfo(head, param);
        VLog.v(TAG, "ddpaiH5ToAppTransfer;head:" + head + "param" + param);
        //解析出来是需要哪种功能对应的界面
        if (msgId.equals(ACTIVATE_THIRD_APP)) {
            //激活第三方
            toThirdAppActivity(appId, type, url);
        } else if (msgId.equals(GET_USER_INFO_TYPE)) {
            //获取当前用户信息 js直接调用返回值
            return getUserInfo();
        } else if (msgId.equals(ACTIVATE_EXTENDED_WARRANTY)) {
            // Runs on the thread that invoked the bridge, not the UI thread.
            WareUtil.activateExtendedWarranty();
        }
        return null;
    }

    @JavascriptInterface
    public void postMessage(String data, String msg) {
        if (!isCalledFromBridgeOrigin()) {
            return;
        }
        //data,msg parameters passed from js method
        Toast.makeText(context, data + msg, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public String getUssid() {
        if (!isCalledFromBridgeOrigin()) {
            return null;
        }
        User user = AppLib.getInstance().userMgr.getUser();
        String ussid = user == null ? "" : user.id + "";
        // The id is returned as a string, or as empty when nobody is logged in, and is also shown
        // in a toast.
        Toast.makeText(context, ussid + "", Toast.LENGTH_LONG).show();
        return ussid;
    }

    @JavascriptInterface
    public void setTitle(String title) {
        if (isCalledFromBridgeOrigin()) {
            WebActivity web = (WebActivity) context;
            // Bridge calls arrive off the UI thread, so the title view is changed through
            // runOnUiThread.
            web.runOnUiThread(() -> web.tvTitle.setText(title));
        }
    }

}
