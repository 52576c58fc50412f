/*
 * Routes incoming push payloads to the right screen. A raw JSON message goes through
 * handlerPushMessage, and handleExtendData parses its "extend" string into a UserMsg. Type 100000
 * messages are handled at once, while others with a positive id are first fetched from the server
 * by queryUerMsgDetail. handleUserMsg then branches on whether the application has finished
 * initializing: if it has, the message goes to UserMsgService and may open a web page; if not, it
 * is stored offline and the app is restarted with the message attached.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.push2.db.UserMsgDao;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.service.RebootService;
import com.bririrex.app.ui.usermsg.ui.UsermsgListActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VPushMsgHandler {
    private static final String TAG = "VPushMsgHandler";

    /**
     * Returns null when there are no extras or the "extend" value is empty. Otherwise it always
     * returns the message list intent, whatever the payload holds.
     */
    public static Intent getTargetIntent(Bundle extras){
        if(extras ==null){
            return null;
        }
        String extend = (String) extras.get("extend");
        if(StringUtils.isEmpty(extend)){
            return null;
        }

        return UsermsgListActivity.getIntent(VApplication.getContext());
    }

    /**
     * 处理扩展数据
     */
    public static void handleExtendData(Context context, String extend) {
        // An unparsable payload gives null and is only logged. Type 100000 messages carry their
        // own content and are stamped with the local arrival time. A message that is not type
        // 100000 and has an id of 0 or below is dropped silently.
        UserMsg msg = JsonUtils.toObject(UserMsg.class, extend);
        if (msg == null) {
            VLog.i(TAG, "toObject UserMsg error");
            return;
        }
        if (msg.getType() == UserMsgDao.TYPE_YUNYING) {
            msg.setTime(System.currentTimeMillis());
            handleUserMsg(context, msg);
        } else if (msg.getMsgId() > 0) {
            queryUerMsgDetail(context, msg);
        }
    }

    /**
     * 主界面启动时处理push过来的消息
     */
    public static void handlePushIntent(Activity activity, Intent intent) {
        // The launching intent may carry a ready-built target intent under "push_extras". If it
        // points at the message list, navigationUserMsgList is used instead of starting it
        // directly.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Intent pushIntent = bundle.getParcelable("push_extras");
        if (pushIntent == null) {
            return;
        }
        if (pushIntent.getComponent().getClassName().equals(UsermsgListActivity.class.getName())) {
            UsermsgListActivity.navigationUserMsgList(activity);
        } else {
            activity.startActivity(pushIntent);
        }
    }

    /**
     * @param isAppInit        应用是否初始化完成
     * @param isJumpMainActivity 是否跳到主界面
     */
    public static void handleSwitchMsgShow(Context context, UserMsg msg, boolean isAppInit, boolean isJumpMainActivity) {
        VLog.i(TAG, "handleSwitchMsgShow ,isAppInit="+isAppInit+",isJumpMainActivity="+isJumpMainActivity+",msg="+msg);
        // With no message the user still lands somewhere: the main screen if the app is ready,
        // otherwise a restart. A message without a ready app goes to the launch screen through a
        // restart, and isJumpMainActivity is ignored on that path.
        if (msg == null) {
            jump2MainOrSplashActivity(context, isAppInit);
            return;
        }
        if (isAppInit) {
            jump2WebMsgActivity(context,msg,isJumpMainActivity);
        } else {
            jump2SplashActivity(context, msg);
        }
    }

    private static void handleUserMsg(Context context, UserMsg msg) {
        VLog.v(TAG, "推送过来的消息解析后:" + msg);
        // When the app is ready, the service records the message and the code 143400 is sent
        // through notifyMessage. When it is not, the message is saved offline and, for type 100000
        // only, the app is restarted carrying it.
        if (VApplication.getApplication() != null && VApplication.getApplication().isInited) {
            VLog.v(TAG, "UserMsgService.getInstance().onPushMsgArrive(msg, true);");
            UserMsgService.getInstance().onPushMsgArrive(msg, true);
            if (isNeedHandleSwitchMsgShow(msg)) {
                handleSwitchMsgShow(context, msg, true, false);
            }
            UserMsgService.getInstance().notifyMessage(143400, null);
        } else {
            VLog.v(TAG, "UserMsgService.saveOfflineMsg(msg);");
            UserMsgService.saveOfflineMsg(msg);
            if (isNeedHandleSwitchMsgShow(msg)) {
                handleSwitchMsgShow(context, msg, false, true);
            }
        }
    }

    public static void handlerPushMessage(Context context, String message) {
        try {
            // Only the "extend" field is used. A message without it is ignored, and malformed JSON
            // is logged rather than thrown.
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("extend")) {
                String extend = jsonObject.optString("extend");
                handleExtendData(context, extend);
            }
        } catch (JSONException e) {
            VLog.e(TAG, "解析推送json出错" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Messages fetched by id reach this check with whatever type the server returned.
     */
    private static boolean isNeedHandleSwitchMsgShow(UserMsg msg) {
        if (msg.getType() == UserMsgDao.TYPE_YUNYING) {
            return true;
        }
        return false;
    }

    /**
     * 通过重启应用跳到启动界面
     */
    private static void jump2SplashActivity(Context context, UserMsg msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("extra_start_from_flag", 1);
        params.put("extra_push_msg", msg);
        RebootService.reboot(context, params);
    }

    /**
     * 跳到主界面，应用未初始化时重启应用
     */
    private static void jump2MainOrSplashActivity(Context context, boolean isAppInit) {
        // setFlags replaces rather than adds, so with a non-Activity context only
        // FLAG_ACTIVITY_NEW_TASK remains set.
        if (isAppInit) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity)) {
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(mainIntent);
        } else {
            RebootService.reboot(context, null);
        }
    }


    /**
     * 跳到网页消息界面
     */
    private static void jump2WebMsgActivity(Context context, UserMsg msg, boolean isJumpMainActivity) {
        // Only story-link messages open anything; for others this does nothing.
        // extra_jumpInto_main passes on the caller's choice.
        if (msg.isisStoryLink()) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_url", msg.getMsgLink());
            intent.putExtra("title", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_jumpInto_main",isJumpMainActivity);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 查看消息内容
     */
    private static void queryUerMsgDetail(final Context context, final UserMsg msg) {
        // The message id is formatted into the detail URL, and the body is parsed by ServerRst
        // with status 200 passed in. A parsed message re-enters handleUserMsg; anything else is
        // only logged with the original message.
        String url = String.format(ServerApiV1.QUERY_MESSAGE_DETAIL_URL, msg.getMsgId());
        HttpHelper.getInstance().get(TAG, url, NetRequestUtils.getGetParams(), new RawStringCallback() {
            @Override
            public void onSuccess(String rspData) {
                ServerRst rst = ServerRst.makeObj(200, rspData, UserMsg.class);
                if (rst.isSuccess()) {
                    UserMsg usMsg = (UserMsg) rst.result;
                    if (usMsg != null) {
                        handleUserMsg(context, usMsg);
                        return;
                    }
                }
                VLog.i(TAG, "queryUerMsgDetail error:" + msg);
            }
        });
    }
}
