/*
 * Saves user messages as they arrive and answers unread counts. Messages that arrive before the
 * service is ready wait in a static list. preInit creates the DAO, and init, which must come after
 * it, saves the waiting messages without notifying the UI. Duplicates with a positive msgId are
 * skipped, and camera alarms are counted apart from other pushes.
 */
package com.bririrex.app.sdk.bz.push2.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.push2.db.UserMsgDao;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.framework.AbsService;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户消息：推送到达后保存，未读数统计，离线时到达的消息在初始化后补存
 */
public class UserMsgService extends AbsService {
    public static final int MSG_NEW_USER_MSG = 143400;
    private static final int TYPE_PARK_CRASH = 10101;
    private static final int TYPE_CRASH = 10102;
    private static volatile UserMsgService instance;
    private static final List<UserMsg> offlineMsgs = new ArrayList<>();

    public UserMsgDao userMsgDao;

    public UserMsgService(Context context) {
        super(context);
        // getInstance returns the most recently constructed service, or null before any exists.
        instance = this;
    }

    public static UserMsgService getInstance() {
        return instance;
    }

    /** 应用未初始化时收到的消息，先放在内存中 */
    public static void saveOfflineMsg(UserMsg msg) {
        synchronized (offlineMsgs) {
            offlineMsgs.add(msg);
        }
    }

    @Override
    public void preInit() {
        userMsgDao = new UserMsgDao(mContext);
    }

    @Override
    public void init() {
        synchronized (offlineMsgs) {
            for (UserMsg msg : offlineMsgs) {
                onPushMsgArrive(msg, false);
            }
            offlineMsgs.clear();
        }
    }

    /** 保存推送消息(按msgId只存一次)，notify为true时通知界面 */
    public void onPushMsgArrive(UserMsg msg, boolean notify) {
        if (msg.getMsgId() > 0) {
            // Reads the whole table to compare msgIds. A msgId of 0 or below skips the check and
            // is always inserted.
            for (UserMsg had : userMsgDao.queryAll()) {
                if (had.getMsgId() == msg.getMsgId()) {
                    return;
                }
            }
        }
        // A missing time becomes the current time, so the message still sorts into the
        // newest-first list.
        if (msg.getTime() == 0) {
            msg.setTime(System.currentTimeMillis());
        }
        userMsgDao.insert(msg);
        if (notify) {
            notifyMessage(MSG_NEW_USER_MSG, msg);
        }
    }

    public List<UserMsg> queryMsgList() {
        return userMsgDao.queryAll();
    }

    private static boolean isCamAlarm(UserMsg msg) {
        return msg.getType() == TYPE_PARK_CRASH || msg.getType() == TYPE_CRASH;
    }

    /** 未读消息数 */
    public int getNewMsgNum() {
        // Status 0 marks unread; every such row counts, alarms included.
        return userMsgDao.query("status=?", new String[]{"0"}).size();
    }

    /** 未读的推送消息数(不含设备告警) */
    public int getNewPushMsgNum() {
        int num = 0;
        for (UserMsg msg : userMsgDao.query("status=?", new String[]{"0"})) {
            if (!isCamAlarm(msg)) {
                num++;
            }
        }
        return num;
    }

    /** 未读的设备告警，取出后标记已读 */
    public List<UserMsg> getOfflineCamAlarmMsg() {
        List<UserMsg> list = new ArrayList<>();
        for (UserMsg msg : userMsgDao.query("status=?", new String[]{"0"})) {
            if (isCamAlarm(msg)) {
                // Each alarm returned is marked read and written back, so a second call returns
                // only alarms that arrived since the first.
                msg.setStatus(1);
                userMsgDao.update(msg);
                list.add(msg);
            }
        }
        return list;
    }
}
