/*
 * Collects statistic events, saves each one on a background thread into the count or status table,
 * stamped with today's date, and uploads all pending rows as one JSON post. preInit must run
 * first, because a null dao makes the add methods return at once; initData then sends whatever
 * earlier runs left behind. save and upload are both synchronized on the service, so no event can
 * be written between reading the pending rows and deleting them after a successful post.
 */
package com.bririrex.app.sdk.bz.statistic.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.statistic.model.AbsStatisticInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能使用统计：事件先按天累计到本地库，启动后批量上传，上传成功即删除
 */
public class StatisticService extends AbsService {
    private static final String TAG = "StatisticService";
    private StatisticCountDao countDao;
    private StatisticStatusDao statusDao;

    public StatisticService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        countDao = new StatisticCountDao(mContext);
        statusDao = new StatisticStatusDao(mContext);
    }

    @Override
    public void initData() {
        upload();
    }

    /**
     * Returns local midnight of the current day in milliseconds, so all events of one day share a
     * date. Events at 08:00 and at 15:42 on the same day both get that day's 00:00.
     */
    private static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public void addStatisticEvent(AbsStatisticInfo info) {
        addStatisticEvent(info, false);
    }

    /** uploadNow为true时立即尝试上传 */
    public void addStatisticEvent(final AbsStatisticInfo info, final boolean uploadNow) {
        List<AbsStatisticInfo> list = new ArrayList<>();
        list.add(info);
        addStatisticEventList(list, uploadNow);
    }

    public void addStatisticEventList(List<AbsStatisticInfo> infos) {
        addStatisticEventList(infos, false);
    }

    /**
     * Does nothing when the service is not initialised or the list is null or empty. Otherwise it
     * saves the whole batch on one new thread and, with uploadNow, uploads after the last save.
     */
    private void addStatisticEventList(final List<AbsStatisticInfo> infos, final boolean uploadNow) {
        if (countDao == null || infos == null || infos.isEmpty()) {
            return;
        }
        new VRunnable("addStatisticEvent") {
            @Override
            public void vrun() {
                for (AbsStatisticInfo info : infos) {
                    save(info);
                }
                if (uploadNow) {
                    upload();
                }
            }
        }.start();
    }

    private synchronized void save(AbsStatisticInfo info) {
        // The date and the upload flag are overwritten here, so any values the caller set are
        // ignored.
        info.date = today();
        info.isNeedUpload = true;
        // The device model is looked up only when the caller gave a uuid but no model; an unknown
        // uuid leaves the model null.
        if (info.model == null && info.uuid != null && AppLib.getInstance().devMgr != null) {
            Device device = AppLib.getInstance().devMgr.getDevByUuid(info.uuid);
            info.model = device == null ? null : device.model;
        }
        // Subclasses of AbsStatisticInfo other than these two fall through both branches and are
        // not stored.
        if (info instanceof StatisticCountInfo) {
            StatisticCountInfo countInfo = (StatisticCountInfo) info;
            if (countDao.update(countInfo) < 0) {
                countDao.insert(countInfo);
            }
        } else if (info instanceof StatisticStatusInfo) {
            statusDao.insert((StatisticStatusInfo) info);
        }
    }

    private synchronized void upload() {
        if (countDao == null) {
            return;
        }
        // Any exception, from the database, the JSON building or the request, is logged and
        // swallowed. The rows stay in the tables and go out on the next upload.
        try {
            List<StatisticCountInfo> counts = countDao.queryAllNeedUpdate();
            List<StatisticStatusInfo> status = statusDao.queryAll();
            if (counts.isEmpty() && status.isEmpty()) {
                return;
            }
            JSONArray data = new JSONArray();
            for (StatisticCountInfo c : counts) {
                data.put(new JSONObject().put("name", c.name).put("code", c.code).put("count", c.count)
                        .put("date", c.date).put("uuid", c.uuid).put("model", c.model));
            }
            for (StatisticStatusInfo s : status) {
                data.put(new JSONObject().put("name", s.name).put("code", s.code).put("value", s.value)
                        .put("date", s.date).put("uuid", s.uuid).put("model", s.model));
            }
            String url = ServerApiV1.STATISTIC_COUNT_UPLOAD;
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            request.header("Cookie", AppLib.getInstance().userMgr.cookie);
            // The body has the shape {"data":[...]}, with count items (name, code, count, date,
            // uuid, model) first and status items (value instead of count) after them.
            String body = new JSONObject().put("data", data).toString();
            request.send(body);
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
            // Rows are deleted only when the server reports success, each by the key its dao uses,
            // so a failed post keeps them for a later attempt.
            if (ServerRst.makeJson(code, rbody).isSuccess()) {
                for (StatisticCountInfo c : counts) {
                    countDao.delect(c.name, c.code, c.date);
                }
                for (StatisticStatusInfo s : status) {
                    statusDao.delete(s);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
}
