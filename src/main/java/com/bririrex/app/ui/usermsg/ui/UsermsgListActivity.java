package com.bririrex.app.ui.usermsg.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.push2.db.UserMsgDao;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.CameraAlarmDetailActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.privatemsg.PrivateMsgActivity;
import com.bririrex.app.ui.widget.dialog.CommonDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages pushed to the user and the staff's messages, fetched from the cloud as the list loads, newest first, marked
 * read once shown; an operators' message opens the letters with the staff, another message with a link opens it, the
 * location notice the app's location prompt, a parking alarm its alarm screen; any other shows its text (an alarm without
 * one, its camera and time). The list reloads when a new message arrives (143400).
 */
public class UsermsgListActivity extends AbsActionbarActivity {
    private final List<UserMsg> msgs = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, UsermsgListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void navigationUserMsgList(Activity activity) {
        activity.startActivity(new Intent(activity, UsermsgListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.usermsg_list_title);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UserMsg msg = msgs.get(position);
            if (msg.getType() == UserMsgDao.TYPE_YUNYING) {
                // the operators' messages are the letters with the staff
                startActivity(new Intent(this, PrivateMsgActivity.class));
            } else if (!TextUtils.isEmpty(msg.getMsgLink())) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_url", msg.getMsgLink());
                intent.putExtra("title", msg.getTitle());
                startActivity(intent);
            } else if (msg.getType() == StorageService.MSG_TYPE_OPEN_LOCATION) {
                // the main screen's own notice: the cameras that need the phone's location
                DialogUitls.createRepairOpenLocationDialog(this, msg.getDetail()).show();
            } else if (msg.getPicName() != null) {
                // a parking alarm, read by its own screen as the offline alarm list opens it
                Intent intent = new Intent(this, CameraAlarmDetailActivity.class);
                intent.putExtra("extra_UserMsg", msg);
                startActivity(intent);
            } else {
                new CommonDialog.Builder(this)
                        .setTitleStr(titleOf(msg))
                        .setContentStr(msg.getDetail() != null ? msg.getDetail()
                                : msg.getDevicename() + " " + TimeUtils.formatFull(msg.getTime(), false))
                        .setPositiveStr(R.string.comm_btn_confirm1)
                        .setNegativeTextVisible(false)
                        .build().show();
            }
        });
        setContentView(listView);
        UserMsgService.getInstance().register(UserMsgService.MSG_NEW_USER_MSG, this);
        loadMsgs();
    }

    private void loadMsgs() {
        new VTask<Object, List<UserMsg>>() {
            @Override
            protected List<UserMsg> doBackground(Object param) {
                AppLib.getInstance().userMgr.storageMgr.queryNewComMsgs(); // the staff's messages not fetched yet
                List<UserMsg> list = UserMsgService.getInstance().queryMsgList();
                // shown messages are read
                for (UserMsg msg : list) {
                    if (msg.getStatus() == 0) {
                        msg.setStatus(1);
                        UserMsgService.getInstance().userMsgDao.update(msg);
                    }
                }
                return list;
            }

            @Override
            protected void doPost(List<UserMsg> result) {
                if (isDestroy() || result == null) {
                    return;
                }
                msgs.clear();
                msgs.addAll(result);
                adapter.clear();
                for (UserMsg msg : result) {
                    adapter.add(titleOf(msg));
                }
            }
        };
    }

    /** The app's location notice and the camera's events (alarms) are stored without a title: they are named by their kind. */
    private String titleOf(UserMsg msg) {
        if (msg.getType() == StorageService.MSG_TYPE_OPEN_LOCATION) {
            return getString(R.string.repair_open_location);
        }
        return msg.getTitle() != null ? msg.getTitle() : getString(R.string.camera_alarm_msg_theme);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        if (what == UserMsgService.MSG_NEW_USER_MSG) {
            runOnUi(this::loadMsgs);
        }
        return super.msgArrival(what, obj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserMsgService.getInstance().unRegister(this);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
