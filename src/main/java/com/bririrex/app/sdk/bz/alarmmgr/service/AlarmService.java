package com.bririrex.app.sdk.bz.alarmmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The camera alarms in force (alarmMap, by alarm id). An alarm id is its module key (id >> 8)
 * and a number; the storage alarms are module 0x501.
 */
public class AlarmService extends AbsService implements IMsgObserver {
    /** Alarm ids this service follows: storage 327936-327944, and 327953. */
    private static final int FIRST_ID = 327936;
    private static final int LAST_ID = 327944;
    private static final int EXTRA_ID = 327953;
    public final Map<Integer, Alarm> alarmMap = new ConcurrentHashMap<>();

    public AlarmService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        for (int id = FIRST_ID; id <= LAST_ID; id++) {
            register(id, this);
        }
        register(EXTRA_ID, this);
    }

    @Override
    public boolean msgArrival(int msgId, Object obj) {
        if (obj instanceof Alarm) {
            if (((Alarm) obj).state == Alarm.STATE_RAISE) {
                alarmMap.put(msgId, (Alarm) obj);
            } else {
                alarmMap.remove(msgId);
            }
        }
        return false;
    }

    /** Clears every alarm of a module. */
    public void cleanWarnByModeKey(int modeKey) {
        for (Integer id : alarmMap.keySet()) {
            if (id >> 8 == modeKey) {
                alarmMap.remove(id);
            }
        }
    }
}
